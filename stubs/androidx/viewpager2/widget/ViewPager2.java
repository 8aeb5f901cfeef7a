package androidx.viewpager2.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for androidx.viewpager2's ViewPager2 (an AAR no reachable registry serves): a ViewGroup
 * whose children are its pages; it shows the current one, and the others stay alive, hidden.
 */
public class ViewPager2 extends FrameLayout {
    private int currentItem;

    public ViewPager2(Context context) {
        super(context);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        currentItem = Math.max(0, Math.min(item, getChildCount() - 1));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == currentItem ? VISIBLE : GONE);
        }
    }

    @Override
    public void onViewAdded(View child) {
        setCurrentItem(currentItem);
    }
}
