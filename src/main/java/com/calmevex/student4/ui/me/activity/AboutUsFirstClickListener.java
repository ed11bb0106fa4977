/*
 * Forwards each click on its view to the activity's onLogoTapped handler and keeps no state of its
 * own.
 */
package com.calmevex.student4.ui.me.activity;

import android.view.View;

class AboutUsFirstClickListener implements View.OnClickListener {
    final AboutUsActivity activity;

    AboutUsFirstClickListener(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onLogoTapped();
    }
}
