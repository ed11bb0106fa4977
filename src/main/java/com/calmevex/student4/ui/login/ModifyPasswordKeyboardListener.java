/*
 * Forwards soft keyboard changes on the password change screen. It uses the centered layout
 * adjustment on tablets and the top margin adjustment on phones.
 */
package com.calmevex.student4.ui.login;

import com.gyf.immersionbar.OnKeyboardListener;
import com.calmevex.student4.util.TabletUtil;

class ModifyPasswordKeyboardListener implements OnKeyboardListener {
    final ModifyPasswordActivity activity;

    /**
     * This is the last visibility handled. It starts false, so an initial hidden event does
     * nothing.
     */
    private boolean keyboardVisible;

    ModifyPasswordKeyboardListener(ModifyPasswordActivity ac) {
        this.activity = ac;
        keyboardVisible = false;
    }

    @Override
    public void onKeyboardChange(boolean visible, int height) {
        // Events that repeat the current visibility are skipped, even when the reported height
        // differs.
        if (this.keyboardVisible == visible) {
            return;
        }
        this.keyboardVisible = visible;

        if (TabletUtil.isTablet()) {
            activity.adjustCenteredLayout(visible, height);
        } else {
            activity.adjustTopMargin(visible, height);
        }
    }
}
