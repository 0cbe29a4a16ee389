/*
 * Renders a chat message card of related news: a rounded avatar and title above two lists built
 * from separate JSON arrays, one laid out in a horizontal row and one stacked vertically. setData
 * stores both arrays, and NewsAdapter.refresh reconciles each container with its array, adding or
 * removing child views so the counts match and then rebinding every child by position. Both item
 * types keep the bound link in href and open the web view screen with it as the "url" extra when
 * tapped. Avatar taps go to clickListener when it is set.
 */
package com.bridevan.score.ai;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.quademex.common.imageloader.YSNetImageView;

import com.bridevan.score.R;
import com.bridevan.score.web.YSWebviewActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import util.DensityUtil;

public class ChatRelationNewsView extends RelativeLayout {

    public Context context;

    public View rootView;
    public YSNetImageView headerImage;
    public HorizontalScrollView horizontalScrollView;
    public LinearLayout horizontalContainer;

    public TextView titleText;

    public LinearLayout verticalContainer;

    /**
     * Items for the horizontal row and the vertical list; either may be null, which empties its
     * container on refresh.
     */
    public JSONArray horizontalArray;
    public JSONArray verticalArray;

    public NewsAdapter adapter;


    public ChatRelationNewsView(Context context) {
        super(context);
        initView(context);
    }

    public ChatRelationNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChatRelationNewsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Static accessors that the adapter and item views use to reach the outer view's arrays,
     * containers and context; "primary" is the horizontal side and "secondary" the vertical one.
     */
    public static JSONArray getPrimaryItems(ChatRelationNewsView view) {
        return view.horizontalArray;
    }

    public static LinearLayout getPrimaryContainer(ChatRelationNewsView view) {
        return view.horizontalContainer;
    }

    public static Context getOwnerContext(ChatRelationNewsView view) {
        return view.context;
    }

    public static JSONArray getSecondaryItems(ChatRelationNewsView view) {
        return view.verticalArray;
    }

    public static LinearLayout getSecondaryContainer(ChatRelationNewsView view) {
        return view.verticalContainer;
    }

    /**
     * Final, so no subclass override runs from the constructors. The layout is attached to this
     * view, and the header, both containers and the adapter are ready once any constructor
     * returns.
     */
    public final void initView(Context context) {
        this.context = context;
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.e0, this);

        // ===== 头部 =====
        headerImage = rootView.findViewById(R.id.p0);
        headerImage.setImageRoundedPixel(DensityUtil.dpToPx(context, 4.0F));

        // ===== 横向 =====
        horizontalScrollView = rootView.findViewById(R.id.j0);
        horizontalContainer = rootView.findViewById(R.id.i0);

        titleText = rootView.findViewById(R.id.N4);

        // ===== 纵向 =====
        verticalContainer = rootView.findViewById(R.id.b5);

        // Reads clickListener on each tap, so it can be assigned later; while it is null, taps do
        // nothing.
        headerImage.setOnClickListener(view -> {
            if (clickListener != null) clickListener.onAvatarClick();
        });

        adapter = new NewsAdapter();
    }

    /**
     * A null block returns with the previous content left in place. Both arrays are stored before
     * refresh because refresh reads them through the outer fields; an exception anywhere is
     * printed and not rethrown.
     */
    public void setData(String imageUrl, ChatMessage.NewsBlock newsBlock) {
        try {
            if (newsBlock == null) return;

            headerImage.loadUrlWithDefaults(imageUrl);
            titleText.setText(newsBlock.title);

            horizontalArray = newsBlock.horizontalList;
            verticalArray = newsBlock.verticalList;

            adapter.refresh();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class NewsAdapter {
        public NewsAdapter() {
        }

        /**
         * Updates the horizontal row first and then the vertical list; each side is sized only
         * from its own array.
         */
        public void refresh() {
            refreshPrimary();
            refreshSecondary();
        }

        /**
         * Makes the horizontal container hold exactly one child per item: 1 child and 4 items adds
         * 3, and 4 children and 1 item removes 3. All children are then rebound so reused ones
         * show current data. Children get WRAP_CONTENT width, so each keeps its own size in the
         * row.
         */
        public final void refreshPrimary() {

            int count = 0;
            if (horizontalArray != null)
                count = getPrimaryItems(ChatRelationNewsView.this).length();

            int realChildCount = getPrimaryContainer(ChatRelationNewsView.this).getChildCount();

            if (realChildCount < count) {
                for (int idx = realChildCount; idx < count; idx++) {
                    NewsItemView view = new NewsItemView(getOwnerContext(ChatRelationNewsView.this));
                    getPrimaryContainer(ChatRelationNewsView.this).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            } else if (realChildCount > count) {
                for (int idx = count; idx < realChildCount; idx++) {
                    // Removing at index count each time works because the following children shift
                    // down; from 4 children with count 1, index 1 is removed three times.
                    getPrimaryContainer(ChatRelationNewsView.this).removeViewAt(count);
                }
            }

            for (int idx = 0; idx < count; idx++) {
                ((NewsItemView) getPrimaryContainer(ChatRelationNewsView.this).getChildAt(idx)).bindItem(idx);
            }
        }

        /**
         * The same reconciliation for the vertical list, but children get MATCH_PARENT width, so
         * each card spans the list.
         */
        public final void refreshSecondary() {

            int count = 0;
            if (verticalArray != null)
                count = getSecondaryItems(ChatRelationNewsView.this).length();

            int realChildCount = getSecondaryContainer(ChatRelationNewsView.this).getChildCount();

            if (realChildCount < count) {
                for (int idx = realChildCount; idx < count; idx++) {
                    NewsCardItemView view =
                            new NewsCardItemView(getOwnerContext(ChatRelationNewsView.this));
                    getSecondaryContainer(ChatRelationNewsView.this).
                            addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }

            } else if (realChildCount > count) {
                for (int idx = count; idx < realChildCount; idx++) {
                    getSecondaryContainer(ChatRelationNewsView.this).removeViewAt(count);
                }
            }

            // Rebinding every position, not only new views, is what replaces the content of reused
            // cards.
            for (int idx = 0; idx < count; idx++) {
                ((NewsCardItemView) getSecondaryContainer(ChatRelationNewsView.this).getChildAt(idx)).bindItem(idx);
            }
        }

        public class NewsItemView extends RelativeLayout {

            /**
             * Link of the bound item, read by the click listener; empty when the item has no
             * "href".
             */
            public String href = "";
            public Context context;

            public NewsItemView(Context context) {
                super(context);
                initView(context);
            }

            public YSNetImageView image;
            public TextView title;

            public final void initView(Context context) {
                this.context = context;
                View root = LayoutInflater.from(context)
                        .inflate(R.layout.f0, this);

                image = root.findViewById(R.id.p0);
                title = root.findViewById(R.id.N4);

                // Set once, but it reads href when tapped, so it follows later rebinds of this
                // view.
                root.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Context context = getContext();
                        Intent intent = new Intent(context, YSWebviewActivity.class);
                        intent.putExtra("url", href);
                        context.startActivity(intent);
                    }
                });
            }

            /**
             * Reads from the horizontal array, so position must be a valid index there. A missing
             * link, image or headline falls back to an empty string.
             */
            public void bindItem(int position) {
                JSONObject item = getPrimaryItems(ChatRelationNewsView.this).optJSONObject(position);

                href = item.optString("href", "");
                image.loadUrlWithDefaults(item.optString("image", ""));
                title.setText(item.optString("headline", ""));
            }
        }

        /**
         * Card for the vertical list. It differs from NewsItemView only in its layout and in
         * reading the vertical array, so a change to one usually needs the same change in the
         * other.
         */
        public class NewsCardItemView extends RelativeLayout {

            public String href = "";
            public Context context;

            public NewsCardItemView(Context context) {
                super(context);
                initView(context);
            }

            public YSNetImageView image;
            public TextView title;

            public final void initView(Context context) {
                this.context = context;
                View root = LayoutInflater.from(context)
                        .inflate(R.layout.g0, this);

                image = root.findViewById(R.id.p0);
                title = root.findViewById(R.id.N4);

                // As in the horizontal item, href is read at tap time, so the card opens its most
                // recently bound link.
                root.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Context context = getContext();
                        Intent intent = new Intent(context, YSWebviewActivity.class);
                        intent.putExtra("url", href);
                        context.startActivity(intent);
                    }
                });
            }

            /**
             * Position indexes the vertical array; refreshSecondary only binds positions 0 to
             * count-1.
             */
            public void bindItem(int position) {
                JSONObject item = getSecondaryItems(ChatRelationNewsView.this).optJSONObject(position);

                href = item.optString("href", "");
                image.loadUrlWithDefaults(item.optString("image", ""));
                title.setText(item.optString("headline", ""));
            }
        }
    }

    /**
     * Receives avatar taps from the header image; null until assigned.
     */
    public ChatAdapter.ActionListener clickListener = null;

}
