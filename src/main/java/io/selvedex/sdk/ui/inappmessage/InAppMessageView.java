/*
 * A FrameLayout with the Context and AttributeSet constructor needed for inflation from XML. It
 * adds no behaviour of its own.
 */
package io.selvedex.sdk.ui.inappmessage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class InAppMessageView extends FrameLayout {
    public InAppMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
