/*
 * Feeds a RecyclerView chat list from a list of ChatMessage objects, with a loading header at
 * position 0 and a footer after the last message. getItemViewType maps each message's sender and
 * type code to a view type, onCreateViewHolder builds the matching holder, and onBindViewHolder
 * passes it the item index (adapter position minus one) so it reads its message from the shared
 * items list. Assistant text is rendered as markdown by a Markwon instance with table styling and
 * ChatStyleConfig. Long-pressing text opens one shared copy popup, and other taps go out through
 * MenuListener or ActionListener. setItems, setLoading and setListener only store state, and
 * setListener must run before the schedule, comparison and news views are created.
 */
package com.bridevan.score.ai;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.quademex.common.imageloader.YSNetImageView;

import com.bridevan.score.R;
import com.bridevan.score.match.MatchDetailActivity;

import util.DensityUtil;
import app.core.ErrorLogger;
import sports.feed.Match;

import io.noties.markwon.Markwon;
import io.noties.markwon.ext.tables.TablePlugin;

import java.util.ArrayList;

import org.json.JSONObject;

public class ChatAdapter extends RecyclerView.Adapter {
  final Context context;
  private final View rootView;
  private final Markwon textRenderer;
  /**
   * Holds ChatMessage objects, cast on every read. Element 0 is shown at adapter position 1. While
   * this is null the list has no rows at all, not even the header or footer.
   */
  protected ArrayList items = null;
  private final MenuListener clickListener;
  /**
   * View-type ids. 41 to 45 equal the message type codes they come from; the others do not:
   * message type 7 gives typeTip (3), and message type 8 gives typeTextOnly (7).
   */
  protected final int typeText = 1;
  protected final int typeImage = 2;
  protected final int typeTip = 3;
  protected final int typeEmpty = 4;
  protected final int typeMatchSchedule = 41;
  protected final int typeTeamComparison = 42;
  protected final int typeMatchCard = 43;
  protected final int typeRelationNews = 44;
  protected final int typeButtons = 45;
  protected final int typeUserText = 5;
  protected final int typeFooter = 6;
  protected final int typeTextOnly = 7;
  protected final int typeLoading = 8;
  /**
   * Read only when position 0 is bound, so a change shows after that row is rebound.
   */
  private boolean loading = false;
  /**
   * The popup and its view are built on the first long press and reused for every later one.
   */
  private View popupView = null;
  private PopupWindow popupWindow = null;
  /**
   * Ten dp converted to pixels; showPopup also uses it to work out the popup width (seven times
   * this).
   */
  private final int padding;
  private final int cornerRadius;
  private ActionListener listener = null;
  /**
   * Last view found by updateTextByTag, kept so that repeated updates to the same tag skip the
   * tree search.
   */
  private TextView cachedTextView = null;

  public ChatAdapter(Context context, View rootView, MenuListener clickListener) {
    this.context = context;
    this.rootView = rootView;
    this.clickListener = clickListener;
    this.padding = DensityUtil.dpToPx(context, 10.0f);
    this.cornerRadius = DensityUtil.dpToPx(context, 4.0f);
    // context is assigned above before build() runs because ChatStyleConfig reads adapter.context
    // while Markwon is being built.
    this.textRenderer = Markwon.builder(context).usePlugin(TablePlugin.create(b -> {
      // Even rows get colour 0, which is transparent; border width 2 and cell padding 15 are
      // passed to Markwon as given.
      b.tableBorderColor(context.getColor(R.color.i)).tableBorderWidth(2).tableCellPadding(15).tableEvenRowBackgroundColor(0).tableHeaderRowBackgroundColor(context.getColor(R.color.j));
    })).usePlugin(new ChatStyleConfig(this)).build();
  }

  public void release() {
  }

  public void setListener(ActionListener listener) {
    this.listener = listener;
  }

  /**
   * Only stores the flag; the adapter is not notified here.
   */
  public void setLoading(boolean loading) {
    this.loading = loading;
  }

  /**
   * The list is kept by reference and no change notification is sent, so the caller must notify
   * the adapter after setting or editing it.
   */
  public void setItems(ArrayList items) {
    this.items = items;
  }

  /**
   * Re-renders markdown into the text view whose tag equals tag. AvatarTextViewHolder and
   * TipViewHolder set that tag to the message's createdAt value. If no view under rootView has the
   * tag, the cache becomes null and nothing is drawn.
   */
  public void updateTextByTag(String tag, String text) {
    TextView textView = null;
    // The tag is checked again on every call because a recycled cached view may since have been
    // bound to another message.
    if (cachedTextView != null && cachedTextView.getTag().toString().equals(tag)) {
      textView = cachedTextView;
    } else if (rootView != null) {
      textView = rootView.findViewWithTag(tag);
      cachedTextView = textView;
    }
    if (textView != null) {
      textRenderer.setMarkdown(textView, text);
    }
  }

  /**
   * Shows the copy popup below the pressed view and records which item index a copy tap should
   * report.
   */
  private void showPopup(View view, int position) {
    if (popupWindow == null) {
      popupView = LayoutInflater.from(context).inflate(R.layout.l0, null);
      // The third argument makes the popup focusable so that it takes input while shown.
      popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
      popupWindow.setBackgroundDrawable(new ColorDrawable(0));
      popupView.findViewById(R.id.p4).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            // The tag is read at tap time, so the reused popup reports the index from the latest
            // showPopup call.
            Object tag = popupView.getTag();
            if (tag != null) {
              int index = Integer.parseInt(tag.toString());
              if (clickListener != null) {
                clickListener.onCopy(index);
              }
            }
          } catch (Exception e) {
            // A parse or listener failure is logged, and the popup is still dismissed below.
            ErrorLogger.logException(e);
          }
          popupWindow.dismiss();
        }
      });
    }
    // The position is boxed into an Integer; the handler reads it back through toString and parseInt.
    popupWindow.getContentView().setTag(position);
    // Centre the popup horizontally over the pressed view
    int popupWidth = padding * 7;
    // Example: a 300 px wide view with padding of 30 px gives popupWidth 210, so the x offset is
    // 150 − 105 = 45 px.
    popupWindow.showAsDropDown(view, view.getMeasuredWidth() / 2 - popupWidth / 2, 0);
  }

  @Override
  public int getItemCount() {
    if (items == null) return 0;
    // One extra row for the loading header and one for the footer. Example: 3 items give 5 rows: 0
    // header, 1 to 3 messages, 4 footer.
    return items.size() + 2;
  }

  @Override
  public int getItemViewType(int position) {
    // Position 0 is the loading header; positions past the items are the footer
    if (position < 1) return typeLoading;
    // Turns the adapter position into an index into items.
    int index = position - 1;
    if (index < (items != null ? items.size() : 0)) {
      ChatMessage item = (ChatMessage) items.get(index);
      // A user's message is always shown in the user's bubble, whatever its type value.
      if (item.fromUser) {
        return typeUserText;
      } else {
        // Assistant messages: the type code picks the layout.
        switch (item.type) {
          case 2:
            return typeImage;
          case 4:
            return typeEmpty;
          case 7:
            return typeTip;
          case 8:
            return typeTextOnly;
          case 41:
            return typeMatchSchedule;
          case 42:
            return typeTeamComparison;
          case 43:
            return typeMatchCard;
          case 44:
            return typeRelationNews;
          case 45:
            return typeButtons;
          // Covers type 1 and any code not listed above.
          default:
            return typeText;
        }
      }
    } else {
      // Any position past the last item, which is only position items.size() + 1.
      return typeFooter;
    }
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    try {
      int viewType = getItemViewType(position);
      // Holders receive this index, not the adapter position. Example: position 3 binds
      // items.get(2).
      int index = position - 1;
      if (viewType == typeLoading) {
        LoadingViewHolder h = (LoadingViewHolder) holder;
        h.showLoading(loading);
        return;
      }
      if (viewType == typeText) {
        AvatarTextViewHolder h = (AvatarTextViewHolder) holder;
        h.bind(index);
        return;
      }

      if (viewType == typeTip) {
        TipViewHolder h = (TipViewHolder) holder;
        h.bind(index);
        return;
      }

      if (viewType == typeImage) {
        ImageViewHolder h = (ImageViewHolder) holder;
        h.bind(index);
        return;
      }

      if (viewType == typeUserText) {
        UserTextViewHolder h = (UserTextViewHolder) holder;
        h.bind(index);
        return;
      }

      if (viewType == typeMatchSchedule) {
        MatchScheduleViewHolder h = (MatchScheduleViewHolder) holder;
        h.bind(index);
        return;
      }
      if (viewType == typeTeamComparison) {
        TeamComparisonViewHolder h = (TeamComparisonViewHolder) holder;
        h.bind(index);
        return;
      }
      if (viewType == typeMatchCard) {
        MatchCardViewHolder h = (MatchCardViewHolder) holder;
        h.bind(index);
        return;
      }
      if (viewType == typeRelationNews) {
        RelationNewsViewHolder h = (RelationNewsViewHolder) holder;
        h.bind(index);
        return;
      }
      if (viewType == typeButtons) {
        ButtonsViewHolder h = (ButtonsViewHolder) holder;
        h.bind(index);
        return;
      }
      if (viewType == typeTextOnly) {
        TextViewHolder h = (TextViewHolder) holder;
        h.bind(index);
        return;
      }
    } catch (Exception e) {
      ErrorLogger.logException(e);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == typeLoading) {
      View view = LayoutInflater.from(context).inflate(R.layout.j0, parent, false);
      return new LoadingViewHolder(view);
    }
    // The footer and the typeEmpty rows both use EmptyViewHolder but inflate different layouts,
    // and bind nothing.
    if (viewType == typeFooter) {
      View view = LayoutInflater.from(context).inflate(R.layout.V, parent, false);
      return new EmptyViewHolder(view);
    }
    if (viewType == typeImage) {
      View view = LayoutInflater.from(context).inflate(R.layout.Z, parent, false);
      return new ImageViewHolder(view);
    }
    if (viewType == typeTip) {
      View view = LayoutInflater.from(context).inflate(R.layout.d0, parent, false);
      return new TipViewHolder(view);
    }
    if (viewType == typeUserText) {
      View view = LayoutInflater.from(context).inflate(R.layout.c0, parent, false);
      return new UserTextViewHolder(view);
    }
    if (viewType == typeEmpty) {
      View view = LayoutInflater.from(context).inflate(R.layout.X, parent, false);
      return new EmptyViewHolder(view);
    }
    if (viewType == typeMatchSchedule) {
      // These three card views are built in code rather than inflated from a layout, so parent
      // layout params are not applied to them.
      View view = new ChatMatchScheduleView(context);
      return new MatchScheduleViewHolder(view);
    }
    if (viewType == typeTeamComparison) {
      View view = new ChatTeamComparisonView(context);
      return new TeamComparisonViewHolder(view);
    }
    if (viewType == typeMatchCard) {
      View view = LayoutInflater.from(context).inflate(R.layout.k0, parent, false);
      return new MatchCardViewHolder(view);
    }
    if (viewType == typeRelationNews) {
      View view = new ChatRelationNewsView(context);
      return new RelationNewsViewHolder(view);
    }
    if (viewType == typeButtons) {
      View view = LayoutInflater.from(context).inflate(R.layout.W, parent, false);
      return new ButtonsViewHolder(view);
    }
    if (viewType == typeTextOnly) {
      View view = LayoutInflater.from(context).inflate(R.layout.Y, parent, false);
      return new TextViewHolder(view);
    }
    // Falls through for typeText.
    View view = LayoutInflater.from(context).inflate(R.layout.U, parent, false);
    return new AvatarTextViewHolder(view);
  }

  private static class EmptyViewHolder extends RecyclerView.ViewHolder {
    public EmptyViewHolder(View view) {
      super(view);
    }
  }

  private static class LoadingViewHolder extends RecyclerView.ViewHolder {
    private final ProgressBar progressBar;

    public LoadingViewHolder(View view) {
      super(view);
      this.progressBar = view.findViewById(R.id.b2);
    }

    /**
     * Visibility is changed only when it differs from the wanted state.
     */
    public void showLoading(boolean visible) {
      if (visible) {
        if (this.progressBar.getVisibility() != View.VISIBLE) {
          this.progressBar.setVisibility(View.VISIBLE);
        }
      } else {
        if (this.progressBar.getVisibility() != View.GONE) {
          this.progressBar.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * Records the item index at bind time. Click listeners are set once in constructors and read
   * this field when a tap happens, so a recycled holder reports its current item.
   */
  private abstract static class BaseViewHolder extends RecyclerView.ViewHolder {
    protected int position;

    public BaseViewHolder(View itemView) {
      super(itemView);
    }

    public void bind(int position) {
      this.position = position;
    }
  }

  private class AvatarTextViewHolder extends BaseViewHolder {
    private TextView textView;
    private YSNetImageView avatar;
    private RelativeLayout container;

    public AvatarTextViewHolder(View itemView) {
      super(itemView);
      container = itemView.findViewById(R.id.n2);
      textView = itemView.findViewById(R.id.i4);
      avatar = itemView.findViewById(R.id.p0);
      // The corner radius is 4 dp in pixels, shared by every avatar in the list.
      avatar.setImageRoundedPixel(cornerRadius);
      avatar.setOnClickListener((v) -> {
        if (listener != null) {
          listener.onAvatarClick();
        }
      });
      textView.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          if (clickListener != null) {
            clickListener.onLongPress();
          }
          // position is the item index, which ends up in MenuListener.onCopy.
          showPopup(v, position);
          return true;
        }
      });
    }

    @Override
    public void bind(int position) {
      super.bind(position);
      ChatMessage item = (ChatMessage) items.get(position);
      avatar.loadUrlWithDefaults(item.avatarUrl);
      // Assistant text goes through Markwon, so markdown and tables are rendered, unlike tip and
      // user rows.
      textRenderer.setMarkdown(textView, item.text.toString());
      // This tag lets updateTextByTag find this view later.
      textView.setTag(String.valueOf(item.createdAt));
    }
  }

  private class TipViewHolder extends BaseViewHolder {
    private TextView tipText;

    public TipViewHolder(View itemView) {
      super(itemView);
      tipText = itemView.findViewById(R.id.i4);
      // Reports the tapped view with the item index, not the adapter position.
      tipText.setOnClickListener((v) -> {
        if (clickListener != null) {
          clickListener.onItemClick(v, position);
        }
      });
    }

    @Override
    public void bind(int position) {
      super.bind(position);
      ChatMessage item = (ChatMessage) items.get(position);
      tipText.setText(item.text.toString());
      tipText.setTag(String.valueOf(item.createdAt));
    }
  }

  private class ImageViewHolder extends BaseViewHolder {
    private final YSNetImageView avatar;
    private final YSNetImageView image;

    public ImageViewHolder(View itemView) {
      super(itemView);

      avatar = itemView.findViewById(R.id.p0);
      avatar.setImageRoundedPixel(cornerRadius);
      image = itemView.findViewById(R.id.q0);
      avatar.setOnClickListener((v) -> {
        if (listener != null) {
          listener.onAvatarClick();
        }
      });
      itemView.setOnClickListener((v) -> {
        if (clickListener != null) {
          clickListener.onItemClick(v, position);
        }
      });
    }

    @Override
    public void bind(int position) {
      super.bind(position);
      ChatMessage item = (ChatMessage) items.get(position);
      avatar.loadUrlWithDefaults(item.avatarUrl);
      if (item.image != null) {
        image.loadUrlWithDefaults(item.image.url);
        // Only a width and a height that are both nonzero are applied, as pixel sizes. Example:
        // width 0 and height 200 fall through to wrap_content below.
        if (item.image.width != 0 && item.image.height != 0) {
          RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) image.getLayoutParams());
          lp.width = item.image.width;
          lp.height = item.image.height;
          image.setLayoutParams(lp);
          // Returning here skips the wrap_content reset that follows.
          return;
        }
      } else {
        // A message without an image shows a placeholder drawable.
        image.setImageResource(R.drawable.e);
      }
      // Reset so a recycled holder does not keep the fixed size of an earlier image.
      ViewGroup.LayoutParams lp = image.getLayoutParams();
      lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
      lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      image.setLayoutParams(lp);
    }
  }

  private class UserTextViewHolder extends BaseViewHolder {
    private final YSNetImageView avatar;
    private final TextView text;
    private final ImageView retryButton;

    public UserTextViewHolder(View itemView) {
      super(itemView);
      avatar = itemView.findViewById(R.id.p0);
      avatar.setImageRoundedPixel(cornerRadius);
      text = itemView.findViewById(R.id.i4);
      retryButton = itemView.findViewById(R.id.s2);
      text.setOnLongClickListener((v) -> {
        if (clickListener != null) {
          clickListener.onLongPress();
        }
        showPopup(v, position);
        return true;
      });
      retryButton.setOnClickListener((v) -> {
        if (clickListener != null) {
          // The retry button is hidden only when a listener exists to handle the retry.
          clickListener.onRetry(position);
          retryButton.setVisibility(View.GONE);
        }
      });
    }

    @Override
    public void bind(int position) {
      super.bind(position);
      ChatMessage item = (ChatMessage) items.get(position);
      this.avatar.loadUrlWithDefaults(item.avatarUrl);
      // The user's text is set as given, without markdown rendering.
      this.text.setText(item.text);
      // Set on every bind so a recycled row does not keep the previous message's retry state.
      this.retryButton.setVisibility(item.showRetry ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Row-level callbacks. Every int passed is an index into items, not an adapter position.
   */
  public interface MenuListener {
    void onRetry(int position);

    void onCopy(int index);

    void onItemClick(View view, int position);

    void onLongPress();
  }

  /**
   * Content callbacks from avatars, action buttons and the card views built in code.
   */
  public interface ActionListener {
    void onLinkClick(String url);

    void onAvatarClick();

    void onFollowClick(String itemType, String itemId);
  }

  private class MatchScheduleViewHolder extends BaseViewHolder {
    private final ChatMatchScheduleView scheduleView;

    public MatchScheduleViewHolder(View itemView) {
      super(itemView);
      scheduleView = (ChatMatchScheduleView) itemView;
      // The listener is copied in when the holder is created, so a later setListener call does not
      // reach this view.
      scheduleView.clickListener = listener;
    }

    @Override
    public void bind(int position) {
      super.bind(position);
      ChatMessage item = (ChatMessage) items.get(position);
      scheduleView.setData(item.avatarUrl, item.matchSchedule);
    }
  }

  private class TeamComparisonViewHolder extends BaseViewHolder {
    private final ChatTeamComparisonView comparisonView;

    public TeamComparisonViewHolder(View itemView) {
      super(itemView);
      comparisonView = (ChatTeamComparisonView) itemView;
      comparisonView.clickListener = listener;
    }

    @Override
    public void bind(int position) {
      super.bind(position);
      ChatMessage item = (ChatMessage) items.get(position);
      comparisonView.setData(item.avatarUrl, item.teamComparison);
    }
  }

  /**
   * Match score card; tapping the main area opens MatchDetailActivity for the bound match.
   */
  private class MatchCardViewHolder extends BaseViewHolder {
    private final YSNetImageView homeLogo;
    private final YSNetImageView awayLogo;
    private final TextView homeName;
    private final TextView awayName;
    private final TextView homeScore;
    private final TextView awayScore;
    private final TextView statusText;
    private final TextView timeText;
    private final ImageView homeMark;
    private final ImageView awayMark;
    private final YSNetImageView avatar;
    private String matchId;

    public MatchCardViewHolder(View itemView) {
      super(itemView);
      avatar = itemView.findViewById(R.id.p0);
      avatar.setImageRoundedPixel(cornerRadius);
      homeLogo = itemView.findViewById(R.id.P0);
      awayLogo = itemView.findViewById(R.id.y2);
      homeName = itemView.findViewById(R.id.Q0);
      awayName = itemView.findViewById(R.id.z2);
      homeScore = itemView.findViewById(R.id.W0);
      awayScore = itemView.findViewById(R.id.F2);
      statusText = itemView.findViewById(R.id.P);
      timeText = itemView.findViewById(R.id.T2);
      homeMark = itemView.findViewById(R.id.L0);
      awayMark = itemView.findViewById(R.id.u2);
      avatar.setOnClickListener(click -> {
        if (listener != null) {
          listener.onAvatarClick();
        }
      });
      View mainView = itemView.findViewById(R.id.n2);
      mainView.setOnClickListener(click -> {
        // Nothing opens until a bind has stored a non-empty match id.
        if (!TextUtils.isEmpty(matchId)) {
          Intent intent = new Intent(context, MatchDetailActivity.class);
          intent.putExtra("id", matchId);
          context.startActivity(intent);
        }
      });
    }

    @Override
    public void bind(int position) {
      super.bind(position);
      ChatMessage item = (ChatMessage) items.get(position);
      avatar.loadUrlWithDefaults(item.avatarUrl);
      if (item.matchScore != null) {
        this.matchId = item.matchScore.id;
        homeName.setText(item.matchScore.homeTeamName);
        awayName.setText(item.matchScore.awayTeamName);
        homeLogo.loadUrlWithDefaults(item.matchScore.homeTeamLogo);
        awayLogo.loadUrlWithDefaults(item.matchScore.awayTeamLogo);
        homeScore.setText(String.valueOf(item.matchScore.homeTeamScore));
        awayScore.setText(String.valueOf(item.matchScore.awayTeamScore));
        // Finished matches (POST_STATE) get status colour f; all other states get colour k.
        if (item.matchScore.state.equals(Match.POST_STATE)) {
          statusText.setTextColor(context.getColor(R.color.f));
        } else {
          statusText.setTextColor(context.getColor(R.color.k));
        }
        statusText.setText(item.matchScore.displayState);

        timeText.setText(item.matchScore.latestGoalOrEndTime);
        // latestGoalTeam 1 marks the home side and 2 the away side; any other value hides both
        // marks. The marked side's score gets colour k and the other gets n.
        if (item.matchScore.latestGoalTeam == 1) {
          homeMark.setVisibility(View.VISIBLE);
          awayMark.setVisibility(View.INVISIBLE);
          homeScore.setTextColor(context.getColor(R.color.k));
          awayScore.setTextColor(context.getColor(R.color.n));
        } else if (item.matchScore.latestGoalTeam == 2) {
          homeMark.setVisibility(View.INVISIBLE);
          awayMark.setVisibility(View.VISIBLE);
          homeScore.setTextColor(context.getColor(R.color.n));
          awayScore.setTextColor(context.getColor(R.color.k));
        } else {
          homeMark.setVisibility(View.INVISIBLE);
          awayMark.setVisibility(View.INVISIBLE);
          homeScore.setTextColor(context.getColor(R.color.n));
          awayScore.setTextColor(context.getColor(R.color.n));
        }
      }
    }
  }

  private class RelationNewsViewHolder extends BaseViewHolder {
    private final ChatRelationNewsView relationView;

    public RelationNewsViewHolder(View itemView) {
      super(itemView);
      relationView = (ChatRelationNewsView) itemView;
      relationView.clickListener = listener;
    }

    @Override
    public void bind(int position) {
      super.bind(position);
      ChatMessage item = (ChatMessage) items.get(position);
      relationView.setData(item.avatarUrl, item.news);
    }
  }

  /**
   * Title text with up to two action buttons; each button's JSON is kept in a field so its click
   * handler uses the last bound entry.
   */
  private class ButtonsViewHolder extends BaseViewHolder {
    private final YSNetImageView avatar;
    private final TextView titleText;
    private final LinearLayout buttonContainer;
    private final TextView button1;
    private final TextView button2;
    private JSONObject button1Params;
    private JSONObject button2Params;

    public ButtonsViewHolder(View itemView) {
      super(itemView);
      avatar = itemView.findViewById(R.id.p0);
      avatar.setImageRoundedPixel(cornerRadius);
      titleText = itemView.findViewById(R.id.A);
      buttonContainer = itemView.findViewById(R.id.r);
      button1 = itemView.findViewById(R.id.o);
      button2 = itemView.findViewById(R.id.p);
      button1.setOnClickListener((v) -> {
        onButtonClick(button1Params);
      });
      button2.setOnClickListener((v) -> {
        onButtonClick(button2Params);
      });
      avatar.setOnClickListener(click -> {
        if (listener != null) {
          listener.onAvatarClick();
        }
      });
    }

    /**
     * Does nothing without a button or a listener. A "follow" button needs params.item_type and
     * params.item_id; any other button_type needs params.link.
     */
    private void onButtonClick(JSONObject button) {
      try {
        if (button != null && listener != null) {
          // A missing button_type becomes "", which takes the link branch.
          String type = button.optString("button_type", "");
          if (type.equals("follow")) {
            JSONObject params = button.optJSONObject("params");
            if (params == null) {
              return;
            }
            String item_type = params.optString("item_type", "");
            String item_id = params.optString("item_id", "");
            // Both values must be non-empty before onFollowClick is called.
            if (TextUtils.isEmpty(item_type) || TextUtils.isEmpty(item_id)) {
              return;
            }
            listener.onFollowClick(item_type, item_id);
          } else {
            JSONObject params = button.optJSONObject("params");
            if (params == null) return;
            // optString without a fallback returns "" for a missing key, which the check below
            // rejects.
            String url = params.optString("link");
            if (TextUtils.isEmpty(url)) {
              return;
            }
            listener.onLinkClick(url);
          }
        }
      } catch (Exception e) {
        ErrorLogger.logException(e);
      }
    }

    @Override
    public void bind(int position) {
      super.bind(position);
      ChatMessage item = (ChatMessage) items.get(position);
      avatar.loadUrlWithDefaults(item.avatarUrl);
      titleText.setText(item.text.toString());
      // A null buttons array counts as zero, which hides the whole button area.
      int count = item.buttons != null ? item.buttons.length() : 0;
      if (count < 1) {
        buttonContainer.setVisibility(View.GONE);
        return;
      }
      buttonContainer.setVisibility(View.VISIBLE);
      try {
        // Only entries 0 and 1 are shown; any further entries are ignored. Errors while filling
        // the buttons are logged.
        button1Params = item.buttons.optJSONObject(0);
        button1.setText(button1Params.optString("text", ""));
        // A nonzero is_color picks the coloured background o; zero or missing picks n.
        if (button1Params.optInt("is_color", 0) != 0) {
          button1.setBackgroundResource(R.drawable.o);
        } else {
          button1.setBackgroundResource(R.drawable.n);
        }
        button1.setVisibility(View.VISIBLE);
        // With a single entry the second button is hidden.
        if (count > 1) {
          button2Params = item.buttons.optJSONObject(1);
          button2.setText(button2Params.optString("text", ""));
          if (button2Params.optInt("is_color", 0) != 0) {
            button2.setBackgroundResource(R.drawable.o);
          } else {
            button2.setBackgroundResource(R.drawable.n);
          }
          button2.setVisibility(View.VISIBLE);
        } else {
          button2.setVisibility(View.GONE);
        }
      } catch (Exception e) {
        ErrorLogger.logException(e);
      }
    }
  }

  /**
   * Plain text row with no avatar and no click handling.
   */
  private class TextViewHolder extends BaseViewHolder {
    private final TextView textView;

    public TextViewHolder(View itemView) {
      super(itemView);
      textView = itemView.findViewById(R.id.A);
    }

    @Override
    public void bind(int position) {
      super.bind(position);
      ChatMessage item = (ChatMessage) items.get(position);
      textView.setText(item.text.toString());
    }
  }
}
