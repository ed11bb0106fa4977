/*
 * On click, opens H5Activity with UrlConfig.privacyUrl in the "url" extra; it differs from the
 * agreement-link listener only in which URL it passes.
 */
package com.calmevex.student4.ui.me.activity;

import android.content.Intent;
import android.view.View;

import com.calmevex.student4.util.UrlConfig;

class AboutUsSecondLinkListener implements View.OnClickListener {
    final AboutUsActivity activity;

    AboutUsSecondLinkListener(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, H5Activity.class);
        intent.putExtra("url", UrlConfig.privacyUrl);
        activity.startActivity(intent);
    }
}
