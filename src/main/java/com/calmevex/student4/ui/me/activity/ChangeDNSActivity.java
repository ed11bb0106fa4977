/*
 * Lets the user pick which network line, a named set of host names, the app uses. Each onResume
 * requests the line config from the server. applyLineData caches a config in AppPrefs, passes the
 * original hosts and the selected replacement to LineReplacer, marks the selection and hands the
 * list to the adapter. loadLineConfig feeds that same method from the cached JSON or a built-in
 * default. Picking a row stores its id and JSON, sets it as the replacement and rebuilds the HTTP
 * client.
 */
package com.calmevex.student4.ui.me.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.common.base.net.ApiClient;
import lib.common.base.net.RxSchedulers;
import app.util.ToastUtils;
import com.google.gson.Gson;

import com.calmevex.library.base.BaseActivity;
import com.calmevex.student4.PDApplication;
import com.calmevex.student4.R;
import com.calmevex.student4.entity.LineBean;
import com.calmevex.student4.network.ApiService;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.LineReplacer;
import com.calmevex.student4.util.TabletUtil;
import com.calmevex.student4.widget.TitleBar;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

public class ChangeDNSActivity extends BaseActivity {

    private TitleBar titleBar;
    private ChangeDNSAdapter lineAdapter;
    private RecyclerView lineList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (TabletUtil.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_cdn);
        titleBar = findViewById(R.id.tbTitle);
        titleBar.getLeftButton().setOnClickListener(v -> onBackPressed());
        if (TabletUtil.isPhone()) {
            titleBar.setTitle(R.string.me_change_cdn);
        }
        lineList = findViewById(R.id.rvList);
        // The id and JSON are stored before LineReplacer and the HTTP client change, so a later
        // applyLineData reselects the same row; the client is rebuilt only after the new line is
        // set.
        lineAdapter = new ChangeDNSAdapter(this, repl -> {
            AppPrefs.getInstance().setDnsId(repl.id);
            AppPrefs.getInstance().setDnsRep(new Gson().toJson(repl));
            LineReplacer.setReplacement(repl);
            PDApplication.initHttpClient();
            ToastUtils.showToastById(R.string.dns_change_success);


        });
        lineList.setLayoutManager(new LinearLayoutManager(this));
        lineList.setAdapter(lineAdapter);
        lineList.setHasFixedSize(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        immersionBar.titleBar(titleBar)
                .statusBarDarkFont(true)
                .navigationBarEnable(false)
                .init();
        // Fetched on every resume, not just on creation, so returning to the screen refreshes the
        // list.
        fetchLines();
    }

    private void fetchLines() {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        apiService
                .getLineConfig()
                .compose(RxSchedulers.applySchedulers())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new ChangeDnsLineCallback(this));
    }

    /**
     * Uses the config JSON cached by an earlier applyLineData when there is one. Otherwise it
     * parses the built-in default, which holds the original hosts and three replacement lines with
     * ids 1, 2 and 3. With no stored id, applyLineData then selects id 1, the first entry.
     */
    final void loadLineConfig() {
        final String localDns = "{\"errorCode\":0,\"data\":{\"original\":{\"name\":\"原始地址\",\"oss\":\"oss.school.example\",\"api\":\"api.school.example\",\"ws\":\"socket.school.example\",\"kj\":\"kj.school.example\",\"client\":\"client.school.example\"},\"replacement\":[{\"id\":1,\"desc\":\"原站地址\",\"name\":\"原始地址\",\"type\":0,\"oss\":\"oss.school.example\",\"api\":\"api.school.example\",\"ws\":\"socket.school.example\",\"kj\":\"kj.school.example\",\"client\":\"client.school.example\"},{\"id\":2,\"desc\":\"原站地址\",\"name\":\"线路1\",\"type\":1,\"oss\":\"media-prod.oss.example\",\"api\":\"api.school.example\",\"ws\":\"socket.school.example\",\"kj\":\"kj0.school.example\",\"client\":\"client0.school.example\"},{\"id\":3,\"desc\":\"阿里云加速\",\"name\":\"线路2\",\"type\":1,\"oss\":\"oss2.school.example\",\"api\":\"api.school.example\",\"ws\":\"socket.school.example\",\"kj\":\"kj2.school.example\",\"client\":\"client2.school.example\"}]},\"currentTime\":\"2019-08-3014: 50: 49\",\"currentTimestamp\":1567147849460,\"success\":true}";
        final Gson jsonConverter = new Gson();

        LineBean lineBean = TextUtils.isEmpty(AppPrefs.getInstance().getDnsJson()) ? jsonConverter.<LineBean>fromJson(localDns, LineBean.class) :
                jsonConverter.<LineBean>fromJson(AppPrefs.getInstance().getDnsJson(), LineBean.class);
        applyLineData(lineBean);
    }

    /**
     * Does nothing unless the config has data and a replacement list. It caches the config and the
     * original hosts, then chooses the selection from the stored id. An id of 0 or less picks the
     * first entry, and an empty list throws at get(0). A positive id marks each entry with that id
     * and applies it. If no entry matches, none is marked and LineReplacer keeps its earlier
     * replacement; with duplicate ids all matches are marked and the last one is applied.
     */
    final void applyLineData(LineBean config) {
        if (config != null && config.data != null && config.data.replacement != null) {
            AppPrefs.getInstance().setDnsJson(new Gson().toJson(config));
            final LineBean.original original = config.data.original;
            AppPrefs.getInstance().setDnsOri(new Gson().toJson(original));
            LineReplacer.setOriginal(original);
            final int selectId = AppPrefs.getInstance().getDnsId();

            if (selectId <= 0) {
                for (int i = 0; i < config.data.replacement.size(); i++) {
                    config.data.replacement.get(i).isSelected = (i == 0);
                }
                final LineBean.replacement replacement =
                        config.data.replacement.get(0);
                AppPrefs.getInstance().setDnsRep(new Gson().toJson(replacement));
                LineReplacer.setReplacement(replacement);
            } else {
                for (int i = 0; i < config.data.replacement.size(); i++) {
                    config.data.replacement.get(i).isSelected =
                            (config.data.replacement.get(i).id == selectId);
                    if (config.data.replacement.get(i).id == selectId) {
                        final LineBean.replacement replacement =
                                config.data.replacement.get(i);
                        AppPrefs.getInstance().setDnsRep(new Gson().toJson(replacement));
                        LineReplacer.setReplacement(replacement);
                    }
                }
            }
            // Passed only after the isSelected flags are set, so the first bind already shows the
            // chosen row.
            lineAdapter.setReplacements(config.data.replacement);
        }
    }
}
