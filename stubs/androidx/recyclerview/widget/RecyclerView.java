package androidx.recyclerview.widget;

import android.content.Context;
import android.widget.FrameLayout;

/** Stand-in for androidx.recyclerview's RecyclerView (an AAR no reachable registry serves): a plain ViewGroup. */
public class RecyclerView extends FrameLayout {

    public RecyclerView(Context context) {
        super(context);
    }
}
