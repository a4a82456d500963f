/*
 * Callback that passes an implementer a position index together with the View involved in the
 * event.
 */
package com.ss.tarang.potluck.interfaces;

import android.view.View;

public interface RvItemComponentClickInterface {
    void onRvItemClick(int position, View componentView);
}
