/*
 * On click, opens H5Activity with UrlConfig.agreementUrl in the "url" extra, so the web screen
 * knows which page to load.
 */
package com.calmevex.student4.ui.me.activity;

import android.content.Intent;
import android.view.View;

import com.calmevex.student4.util.UrlConfig;

class AboutUsLinkListener implements View.OnClickListener {
    final AboutUsActivity activity;

    AboutUsLinkListener(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, H5Activity.class);
        intent.putExtra("url", UrlConfig.agreementUrl);
        activity.startActivity(intent);
    }
}
