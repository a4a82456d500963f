// Stand-in for Play services' com.google.android.gms.common.SignInButton: a Button that is its own text child.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class SignInButton extends Button {

    public SignInButton(Context context) {
        super(context);
    }

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The button shows its text itself, so it counts as its one child. */
    public int getChildCount() {
        return 1;
    }

    public View getChildAt(int index) {
        return index == 0 ? this : null;
    }
}
