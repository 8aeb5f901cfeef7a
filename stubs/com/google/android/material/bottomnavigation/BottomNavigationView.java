package com.google.android.material.bottomnavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ActionMenuView;

/**
 * Stand-in for Material's BottomNavigationView (an AAR no reachable registry serves): the framework's
 * ActionMenuView shows the items of the menu that the layout gives as app:menu.
 */
public class BottomNavigationView extends ActionMenuView {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    public BottomNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new MenuInflater(context).inflate(
                attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "menu", 0), getMenu());
    }

    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        setOnMenuItemClickListener(listener::onNavigationItemSelected);
    }
}
