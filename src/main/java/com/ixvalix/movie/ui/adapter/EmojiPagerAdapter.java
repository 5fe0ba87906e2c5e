/*
 * Splits the EmojiFactory list into pages of PAGE_SIZE and builds each page in code as a
 * GridLayout of tappable TextViews. The ViewPager creates and removes pages through
 * instantiateItem and destroyItem, and the grid itself is each page's key. A tap reports its index
 * within the page together with that page's sub-list, so the listener can map the tap back to an
 * emoji.
 */
package com.ixvalix.movie.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.emoji.core.EmojiFactory;

import java.util.List;

/**
 * The emoji panel's pages, 8 emoji a page in 2 rows; a tap hands the emoji's page and position on.
 */
public class EmojiPagerAdapter extends PagerAdapter {

    private static final int PAGE_SIZE = 8;

    public interface OnEmojiClickListener {
        void onEmojiClick(View view, int position, List<EmojiFactory.EmojiItem> page);
    }

    private final Context context;
    /**
     * Read once, when the adapter is created.
     */
    private final List<EmojiFactory.EmojiItem> items = EmojiFactory.getInstance().getEmojiItems();
    private OnEmojiClickListener listener;

    public EmojiPagerAdapter(Context context) {
        this.context = context;
    }

    public void setOnEmojiClickListener(OnEmojiClickListener listener) {
        this.listener = listener;
    }

    public int getPageCount() {
        // Ceiling division: 17 emoji give (17 + 7) / 8 = 3 pages, with one emoji on the last. No
        // emoji give 0 pages.
        return (items.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public int getCount() {
        return getPageCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int pageIndex) {
        // For 17 emoji, page 2 is subList(16, 17). Math.min keeps the last page's end inside the
        // list.
        final List<EmojiFactory.EmojiItem> page = items.subList(pageIndex * PAGE_SIZE,
                Math.min(items.size(), (pageIndex + 1) * PAGE_SIZE));
        GridLayout grid = new GridLayout(context);
        // Four columns, so eight cells wrap into two rows. A short last page leaves its second row
        // partial or empty.
        grid.setColumnCount(PAGE_SIZE / 2);
        for (int i = 0; i < page.size(); i++) {
            // Copied into a final local, so each click listener keeps its own index.
            final int position = i;
            TextView cell = new TextView(context);
            cell.setText(page.get(i).getEmoji());
            cell.setTextSize(24);
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(24, 16, 24, 16);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the tap happens, so one set after the page was
                    // built still hears it.
                    if (listener != null) {
                        listener.onEmojiClick(v, position, page);
                    }
                }
            });
            grid.addView(cell);
        }
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the grid itself, so the key and the page view are the same
        // object.
        return view == object;
    }
}
