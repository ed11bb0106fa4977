/*
 * Shows a centered debug dialog listing the build mode, which server the app points at with its
 * HTTP address, and the signed-in user's id and phone, plus inputs for a room id and a URL.
 * Tapping the enter-room text is handled by a SubmitClickListener that receives this dialog, and
 * enterRoom turns the typed id into a classroom request whose result goes to a ClassRoomCallback.
 * Closing hides the soft keyboard for both inputs first.
 */
package com.calmevex.student4.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;

import lib.common.base.net.ApiClient;
import lib.common.base.net.RxSchedulers;
import app.util.AppUtils;
import app.util.ScreenUtils;

import com.gyf.immersionbar.ImmersionBar;
import com.calmevex.student4.R;
import com.calmevex.student4.config.AppConfig;
import com.calmevex.student4.config.ServerEndpoint;
import com.calmevex.student4.network.ApiService;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.TabletUtil;

public class RoomDebugDialog extends BaseDialog {
    Context context;
    private TextView infoText;
    private EditText roomIdInput;
    EditText urlInput;

    private TextView enterRoomText;

    public RoomDebugDialog(@NonNull Context context) {
        super(context, R.style.translucentDialogTheme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is cast to Activity, so this dialog needs an Activity context or onCreate
        // throws ClassCastException.
        ImmersionBar.with((Activity) context, this).init();
        setContentView(R.layout.dialog_main_debug);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);

        // Height is 80% of the screen on both paths and only the width differs; for a tablet
        // screen 2000 wide and 1200 high this gives 960 high and 800 wide, with fractions dropped
        // by the int cast.
        if (TabletUtil.isTablet()){
            params.height = (int) (ScreenUtils.getScreenHeight() * 0.8F);
            params.width = (int) (ScreenUtils.getScreenWidth() * 0.4F);
        }else{
            params.height = (int) (ScreenUtils.getScreenHeight() * 0.8F);
            params.width = (int) (ScreenUtils.getScreenWidth() * 0.9F);
        }
        window.setAttributes(params);
        initViews();
    }

    private void initViews() {
        infoText = findViewById(R.id.tvInfo);
        roomIdInput = findViewById(R.id.etRoomID);
        urlInput = findViewById(R.id.etUrl);
        enterRoomText = findViewById(R.id.tvEnterRoom);

        StringBuilder infoBuilder = new StringBuilder();
        // Starts with the 正式服 label; the checks below run in order, so if several server flags are
        // true the first match among dev, debug and pre wins.
        String serverLevel = "正式服：";
        if (AppConfig.isDebugMode()) {
            infoBuilder.append("Debug模式；");
        } else {
            infoBuilder.append("Release模式；");
        }
        if (AppConfig.isDevServer()) {
            serverLevel = "开发服：";
        } else if (AppConfig.isDebugServer()) {
            serverLevel = "测试服：";
        } else if (AppConfig.isPreServer()) {
            serverLevel = "预发服：";
        }
        infoBuilder.append("\n");
        infoBuilder.append(serverLevel).append(ServerEndpoint.HTTP_SERVER.getUrl());
        infoBuilder.append("\n");
        infoBuilder.append("User_ID：").append(AppPrefs.getInstance().getUserInfo().getId());
        infoBuilder.append("\n");
        infoBuilder.append("Phone：").append(AppPrefs.getInstance().getUserInfo().getPhone());
        infoText.setText(infoBuilder.toString());

        enterRoomText.setOnClickListener(new SubmitClickListener(this));
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden for both inputs before super.dismiss() so it does not stay open
        // once the dialog's views are gone.
        AppUtils.hideSoftInput(context, roomIdInput);
        AppUtils.hideSoftInput(context, urlInput);
        super.dismiss();
    }

    public void enterRoom() {
        // Any exception while parsing or building the request, such as NumberFormatException for a
        // blank or non-numeric id, is printed and no request is sent.
        try {
            int CRma;
            // Trimming lets an id typed with surrounding spaces still parse.
            String CRid = this.roomIdInput.getText().toString().trim();
            CRma = Integer.parseInt(CRid);
            // The parsed id is used both for the request and for the callback, which also receives
            // this dialog.
            ApiClient.getInstance().create(ApiService.class)
                    .getClassRoom(CRma)
                    .compose(RxSchedulers.applySchedulers())
                    .subscribe(new ClassRoomCallback(this,CRma));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
