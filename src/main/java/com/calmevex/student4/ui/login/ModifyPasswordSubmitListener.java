/*
 * Click handler that passes the confirm tap to the activity's submit method. It keeps no state of
 * its own.
 */
package com.calmevex.student4.ui.login;

import android.view.View;

class ModifyPasswordSubmitListener implements View.OnClickListener {
    final ModifyPasswordActivity activity;

    ModifyPasswordSubmitListener(ModifyPasswordActivity ac) {
        this.activity = ac;
    }

    @Override
    public void onClick(View v) {
        activity.submit();
    }
}
