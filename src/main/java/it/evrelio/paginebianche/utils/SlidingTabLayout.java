/*
 * setViewPager clears the strip, registers a page listener and inflates one tab per adapter page
 * into TabStrip, a LinearLayout inside this horizontal scroller. As the pager scrolls, the
 * listener passes the page and the fraction scrolled to TabStrip, which blends the bar between the
 * current tab and the next one. The listener also scrolls this view to keep that tab in sight.
 * setCustomTabView and setDistributeEvenly affect only tabs inflated after them, so call them
 * before setViewPager.
 */
package it.evrelio.paginebianche.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Striscia delle schede sopra un {@link ViewPager}: una scheda per pagina, con il titolo della
 * pagina (getPageTitle), e una barra sotto la scheda selezionata che segue lo scorrimento.
 * Un tocco su una scheda porta il pager alla sua pagina.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Colore della barra sotto la scheda in una posizione.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * Converted in TabStrip by truncation: at density 2.625, 3 dp is 7.875 and becomes 7 px.
     */
    private static final int INDICATOR_HEIGHT_DP = 3;

    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private boolean distributeEvenly;
    private ViewPager viewPager;
    private final TabStrip tabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to this view's width when the tabs are narrower, which the equal
        // weights of setDistributeEvenly need in order to share the width out.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Layout di una scheda; con textViewId 0 la radice del layout e' il TextView del titolo.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    /**
     * Con true le schede si dividono la larghezza in parti uguali.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        // Without a colorizer, TabStrip draws no bar at all.
        tabStrip.colorizer = tabColorizer;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Tabs of a previous pager are dropped first; a null pager leaves the strip empty.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageListener());
            // The pager's adapter must already be set, because populateTabStrip reads it.
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = inflater.inflate(tabViewLayoutId, tabStrip, false);
            // The cast needs the view found by the id, or the layout root when the id is 0, to be
            // a TextView.
            TextView title = (TextView) (tabViewTextViewId != 0 ? tabView.findViewById(tabViewTextViewId) : tabView);
            title.setText(adapter.getPageTitle(i));
            if (distributeEvenly) {
                // Inflating with tabStrip as parent gives LinearLayout parameters; width 0 and
                // weight 1 on every tab split the width equally.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }
            // Copied into a final local so the click listener can use it.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabView.setSelected(i == viewPager.getCurrentItem());
            tabStrip.addView(tabView);
        }
        // Places the bar under the current page before any scroll event arrives.
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Brings the current page's tab into view once the view is attached.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        View selected = tabStrip.getChildAt(tabIndex);
        if (selected != null) {
            // Puts the tab's left edge, moved right by positionOffset pixels, at the scroller's
            // left edge.
            scrollTo(selected.getLeft() + positionOffset, 0);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Ignores positions that have no matching tab.
            if (position < 0 || position >= tabStrip.getChildCount()) {
                return;
            }
            tabStrip.onPageScrolled(position, positionOffset);
            View tab = tabStrip.getChildAt(position);
            // The scroll follows the fraction of the tab's width: an offset of 0.4 on a 150 px tab
            // scrolls 60 px past its left edge.
            scrollToTab(position, tab != null ? (int) (positionOffset * tab.getWidth()) : 0);
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                // Only the new page's tab keeps the selected state.
                tabStrip.getChildAt(i).setSelected(i == position);
            }
            tabStrip.onPageScrolled(position, 0f);
            scrollToTab(position, 0);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Riga delle schede; disegna la barra della scheda selezionata.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint paint = new Paint();
        private final int indicatorHeight;
        private TabColorizer colorizer;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; this turns drawing back on so the bar appears.
            setWillNotDraw(false);
            indicatorHeight = (int) (INDICATOR_HEIGHT_DP * getResources().getDisplayMetrics().density);
        }

        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selected = getChildAt(selectedPosition);
            if (selected == null || colorizer == null) {
                return;
            }
            int left = selected.getLeft();
            int right = selected.getRight();
            // durante lo scorrimento la barra va verso la scheda successiva
            View next = getChildAt(selectedPosition + 1);
            if (selectionOffset > 0f && next != null) {
                // Blends toward the next tab: with the selected tab at 0-150, the next at 150-300
                // and an offset of 0.4, the bar runs from 60 to 210.
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
            }
            // The colour stays the one for selectedPosition throughout the scroll.
            paint.setColor(colorizer.getIndicatorColor(selectedPosition));
            // The bar fills the bottom indicatorHeight pixels of the strip.
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
        }
    }
}
