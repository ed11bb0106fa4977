/*
 * Forwards soft keyboard show and hide events to the forced password screen. It uses the tablet
 * layout adjustment on tablets and the margin adjustment on phones.
 */
package com.calmevex.student4.ui.login;

import com.gyf.immersionbar.OnKeyboardListener;
import com.calmevex.student4.util.TabletUtil;

class ForceModifyKeyboardListener implements OnKeyboardListener {
    final ForceModifyPasswordActivity activity;

    /**
     * This is the last visibility acted on. It starts false, so a first event reporting a hidden
     * keyboard is ignored.
     */
    private boolean keyboardVisible;

    ForceModifyKeyboardListener(ForceModifyPasswordActivity ac) {
        this.activity = ac;
        keyboardVisible = false;
    }

    @Override
    public void onKeyboardChange(boolean visible, int height) {
        // Repeated events with the same visibility are dropped, including height changes while the
        // keyboard stays up.
        if (this.keyboardVisible == visible) {
            return;
        }
        this.keyboardVisible = visible;

        if (TabletUtil.isTablet()) {
            activity.adjustLayoutForKeyboardHide(visible, height);
        } else {
            activity.adjustMarginForKeyboard(visible, height);
        }
    }
}
