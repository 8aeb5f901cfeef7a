package androidx.drawerlayout.widget;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for androidx.drawerlayout's DrawerLayout (an AAR no reachable registry serves): a plain ViewGroup. */
public class DrawerLayout extends FrameLayout {

    public DrawerLayout(Context context) {
        super(context);
    }
}
