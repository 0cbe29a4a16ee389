package base;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: keeps the context it is attached to.
 */
public class BaseFragment extends Fragment {
    /**
     * Null until onAttach.
     */
    public Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Set after super, so subclasses overriding onAttach can use it once their own super call
        // returns.
        this.context = context;
    }
}
