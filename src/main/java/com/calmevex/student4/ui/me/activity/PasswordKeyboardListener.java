/*
 * Passes keyboard show and hide events to PasswordActivity, using the landscape layout routine on
 * tablets and the portrait one otherwise.
 */
package com.calmevex.student4.ui.me.activity;

import com.gyf.immersionbar.OnKeyboardListener;
import com.calmevex.student4.util.TabletUtil;

class PasswordKeyboardListener implements OnKeyboardListener {
    final PasswordActivity activity;

    PasswordKeyboardListener(PasswordActivity activity) {
        this.activity = activity;
    }

    private boolean keyboardVisible = false;

    @Override
    public void onKeyboardChange(boolean isPopup, int keyboardHeight) {
        // keyboardVisible starts false, so a repeated report of the same state, such as a height
        // change while the keyboard is shown, is ignored; only real show or hide transitions move
        // the form.
        if (keyboardVisible == isPopup) {
            return;
        }
        keyboardVisible = isPopup;
        if (TabletUtil.isTablet()) {
            activity.adjustLayoutForKeyboardLandscape(isPopup, keyboardHeight);
        } else {
            activity.adjustLayoutForKeyboardPortrait(isPopup, keyboardHeight);
        }
    }
}
