/*
 * Click handler that starts H5Activity from a LoginActivity, putting UrlConfig.privacyUrl under
 * the "url" extra. LoginActivity attaches it to its privacy text view.
 */
package com.calmevex.student4.ui.login;

import android.content.Intent;
import android.view.View;

import com.calmevex.student4.ui.me.activity.H5Activity;
import com.calmevex.student4.util.UrlConfig;

class H5OpenClickListener implements View.OnClickListener {
    final LoginActivity activity;

    H5OpenClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.activity, H5Activity.class);
        intent.putExtra("url", UrlConfig.privacyUrl);
        this.activity.startActivity(intent);
    }
}
