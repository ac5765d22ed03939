package io.selvedex.sdk.inappmessage.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes touches on the overlay so that they don't reach the screen beneath the modal.
 */
public class ModalOverlayTouchListener implements View.OnTouchListener {
    public final ModalInAppMessagePresenter presenter;

    public ModalOverlayTouchListener(ModalInAppMessagePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
