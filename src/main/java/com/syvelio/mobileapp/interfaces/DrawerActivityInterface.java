/*
 * Declares a single accessor through which an implementer exposes its DrawerLayout.
 */
package com.syvelio.mobileapp.interfaces;

import android.support.v4.widget.DrawerLayout;

public interface DrawerActivityInterface {
    DrawerLayout getDrawer();
}
