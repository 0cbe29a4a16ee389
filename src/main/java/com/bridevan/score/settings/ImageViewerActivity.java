/*
 * Shows a list of images as swipeable full-screen pages on a black background. onCreate reads the
 * URL list and start index from the intent, makes a ViewPager2 in code as the whole content view,
 * and gives it an inner adapter that reads the activity's pictures list. Each page is a photo view
 * that loads its URL when bound and closes the activity when tapped.
 */
package com.bridevan.score.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.quademex.base.activity.BaseActivity;
import cn.quademex.common.imageloader.YSPhotoView;

import java.util.ArrayList;

/**
 * Full-screen image viewer. Extras: "pictures" (ArrayList of image URLs) and "position" (the
 * index shown first). Pages swipe horizontally; a tap on an image closes the viewer.
 */
public class ImageViewerActivity extends BaseActivity {
    public ArrayList<String> pictures = new ArrayList<>();
    public int position = 0;
    public ViewPager2 pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra the list stays empty and the pager shows no pages.
        ArrayList<String> list = getIntent().getStringArrayListExtra("pictures");
        if (list != null) {
            pictures = list;
        }
        position = getIntent().getIntExtra("position", 0);

        pager = new ViewPager2(this);
        pager.setBackgroundColor(Color.BLACK);
        pager.setAdapter(new PictureAdapter());
        setContentView(pager);
        // Only an index inside the list moves the pager: with 3 pictures, position 2 opens the
        // third image, while 5 or -1 leave it on the first. false jumps there with no scroll
        // animation.
        if (position > 0 && position < pictures.size()) {
            pager.setCurrentItem(position, false);
        }
    }

    /**
     * An inner class, so the adapter and its pages can read pictures and call finish on the
     * activity.
     */
    public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.PictureHolder> {
        @NonNull
        @Override
        public PictureHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            YSPhotoView photoView = new YSPhotoView(parent.getContext());
            // ViewPager2 needs each page to fill it completely, so both sizes are match_parent.
            photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            photoView.setOnClickListener(v -> finish());
            return new PictureHolder(photoView);
        }

        @Override
        public void onBindViewHolder(@NonNull PictureHolder holder, int position) {
            // This position is the adapter's page index, not the activity's start index field of
            // the same name.
            holder.photoView.loadUrl(pictures.get(position));
        }

        @Override
        public int getItemCount() {
            // Follows the list read in onCreate; an empty list gives no pages.
            return pictures.size();
        }

        public class PictureHolder extends RecyclerView.ViewHolder {
            public final YSPhotoView photoView;

            public PictureHolder(@NonNull YSPhotoView photoView) {
                super(photoView);
                this.photoView = photoView;
            }
        }
    }
}
