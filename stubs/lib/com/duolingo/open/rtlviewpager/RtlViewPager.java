// Stand-in for com.duolingo.open.rtlviewpager.RtlViewPager (library rtl-viewpager), which no
// registry here serves. Under a right-to-left layout direction the pages run from right to left:
// pager position i shows adapter page count-1-i, and the current item and page-change callbacks
// use adapter positions.
package com.duolingo.open.rtlviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

public class RtlViewPager extends ViewPager {

    private final Map<OnPageChangeListener, ReversingListener> listeners = new HashMap<>();
    @Nullable
    private PagerAdapter userAdapter;
    // Above zero while ViewPager's own code runs; it works in pager positions.
    private int internalDepth;

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isRtl() {
        if (isLayoutDirectionResolved())
            return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        return getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    private boolean isReversed() {
        return super.getAdapter() instanceof ReversingAdapter;
    }

    private int reverse(int position) {
        PagerAdapter adapter = super.getAdapter();
        return adapter == null ? position : adapter.getCount() - 1 - position;
    }

    /**
     * The layout direction is read only here, when an adapter is set. If the direction changes
     * later, the pages keep their old order, whereas the library re-orders them when the view's
     * RTL properties change.
     */
    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        PagerAdapter previous = super.getAdapter();
        if (previous instanceof ReversingAdapter)
            ((ReversingAdapter) previous).detach();
        userAdapter = adapter;
        if (adapter != null && isRtl()) {
            ReversingAdapter reversing = new ReversingAdapter(adapter);
            super.setAdapter(reversing);
            super.setCurrentItem(reversing.getCount() - 1, false);
        } else {
            super.setAdapter(adapter);
        }
    }

    @Nullable
    @Override
    public PagerAdapter getAdapter() {
        return userAdapter;
    }

    @Override
    public int getCurrentItem() {
        int item = super.getCurrentItem();
        return internalDepth == 0 && isReversed() ? reverse(item) : item;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(internalDepth == 0 && isReversed() ? reverse(item) : item);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(internalDepth == 0 && isReversed() ? reverse(item) : item, smoothScroll);
    }

    @Override
    public void addOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        ReversingListener reversing = new ReversingListener(listener);
        listeners.put(listener, reversing);
        super.addOnPageChangeListener(reversing);
    }

    @Override
    public void removeOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        ReversingListener reversing = listeners.remove(listener);
        if (reversing != null)
            super.removeOnPageChangeListener(reversing);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener == null ? null : new ReversingListener(listener));
    }

    // ViewPager's key, accessibility and resize handling move by pager positions.
    @Override
    public boolean executeKeyEvent(@NonNull KeyEvent event) {
        internalDepth++;
        try {
            return super.executeKeyEvent(event);
        } finally {
            internalDepth--;
        }
    }

    @Override
    public boolean arrowScroll(int direction) {
        internalDepth++;
        try {
            return super.arrowScroll(direction);
        } finally {
            internalDepth--;
        }
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        internalDepth++;
        try {
            return super.performAccessibilityAction(action, arguments);
        } finally {
            internalDepth--;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        internalDepth++;
        try {
            super.onSizeChanged(w, h, oldw, oldh);
        } finally {
            internalDepth--;
        }
    }

    private class ReversingListener implements OnPageChangeListener {
        private final OnPageChangeListener listener;

        ReversingListener(OnPageChangeListener listener) {
            this.listener = listener;
        }

        // The listener is outside code, so it sees adapter positions even while ViewPager's own
        // code runs.
        private int enterListener() {
            int depth = internalDepth;
            internalDepth = 0;
            return depth;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int depth = enterListener();
            try {
                dispatchScrolled(position, positionOffset, positionOffsetPixels);
            } finally {
                internalDepth = depth;
            }
        }

        private void dispatchScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (!isReversed()) {
                listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            } else if (positionOffset == 0f) {
                listener.onPageScrolled(reverse(position), 0f, 0);
            } else {
                // Between pager pages p and p+1 lies the span from adapter page count-2-p to
                // count-1-p, covered by the remaining fraction.
                int pageWidth = Math.round(positionOffsetPixels / positionOffset);
                listener.onPageScrolled(reverse(position) - 1, 1f - positionOffset,
                        pageWidth - positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            int depth = enterListener();
            try {
                listener.onPageSelected(isReversed() ? reverse(position) : position);
            } finally {
                internalDepth = depth;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            int depth = enterListener();
            try {
                listener.onPageScrollStateChanged(state);
            } finally {
                internalDepth = depth;
            }
        }
    }

    private static class ReversingAdapter extends PagerAdapter {
        private final PagerAdapter adapter;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };

        ReversingAdapter(PagerAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(observer);
        }

        void detach() {
            adapter.unregisterDataSetObserver(observer);
        }

        private int reverse(int position) {
            return adapter.getCount() - 1 - position;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return adapter.isViewFromObject(view, object);
        }

        @Override
        public void startUpdate(@NonNull ViewGroup container) {
            adapter.startUpdate(container);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            return adapter.instantiateItem(container, reverse(position));
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            adapter.destroyItem(container, reverse(position), object);
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            adapter.setPrimaryItem(container, reverse(position), object);
        }

        @Override
        public void finishUpdate(@NonNull ViewGroup container) {
            adapter.finishUpdate(container);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            int position = adapter.getItemPosition(object);
            return position >= 0 ? reverse(position) : position;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return adapter.getPageTitle(reverse(position));
        }

        @Override
        public float getPageWidth(int position) {
            return adapter.getPageWidth(reverse(position));
        }

        @Nullable
        @Override
        public Parcelable saveState() {
            return adapter.saveState();
        }

        @Override
        public void restoreState(@Nullable Parcelable state, @Nullable ClassLoader loader) {
            adapter.restoreState(state, loader);
        }
    }
}
