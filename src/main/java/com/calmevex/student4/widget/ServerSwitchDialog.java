/*
 * Bottom-anchored, full-width dialog for choosing the build mode and the backend server, both kept
 * in AppConfig. Switches start from AppConfig's current values; after that each switch that turns
 * on writes its choice to AppConfig, turns off the other switches in its group and rewrites the
 * summary text. The mode group has two switches and the server group four, so each group acts as a
 * single choice. Pressing confirm clears stored user data and, a second later, ends the process.
 */
package com.calmevex.student4.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.ExitHelper;

import com.calmevex.library.widget.SwitchButton;
import com.calmevex.student4.R;
import com.calmevex.student4.config.AppConfig;
import com.calmevex.student4.config.ServerEndpoint;
import com.calmevex.student4.util.AppPrefs;

public class ServerSwitchDialog extends BaseDialog {

    private Context context;

    private TextView infoText, confirmText;
    private SwitchButton debugSwitch, releaseSwitch;
    private SwitchButton devServerSwitch;
    private SwitchButton debugServerSwitch;
    private SwitchButton preServerSwitch;
    private SwitchButton releaseServerSwitch;

    public ServerSwitchDialog(@NonNull Context context) {
        super(context, R.style.translucentDialogTheme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_channel);

        Window window = getWindow();
        // Gravity and size are set on the window after setContentView, giving a sheet that spans
        // the screen width and wraps its content height.
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        bindViews();
    }

    private void bindViews() {
        infoText = (TextView) findViewById(R.id.tvDetail);

        debugSwitch = findViewById(R.id.sDebug);
        releaseSwitch = findViewById(R.id.sRelease);

        devServerSwitch = findViewById(R.id.sDevServer);
        debugServerSwitch = findViewById(R.id.sDebugServer);
        preServerSwitch = findViewById(R.id.sPreServer);
        releaseServerSwitch = findViewById(R.id.sReleaseServer);

        confirmText = (TextView) findViewById(R.id.tvConfirm);

        // Initial states are set before any listener is attached, so these calls write nothing to
        // AppConfig.
        if (AppConfig.isDebugMode()) {
            debugSwitch.setChecked(true);
            releaseSwitch.setChecked(false);
        } else {
            debugSwitch.setChecked(false);
            releaseSwitch.setChecked(true);
        }

        // Server precedence matches refreshInfo: dev, then debug, then pre, otherwise release.
        if (AppConfig.isDevServer()) {
            devServerSwitch.setChecked(true);
            debugServerSwitch.setChecked(false);
            preServerSwitch.setChecked(false);
            releaseServerSwitch.setChecked(false);
        } else if (AppConfig.isDebugServer()) {
            devServerSwitch.setChecked(false);
            debugServerSwitch.setChecked(true);
            preServerSwitch.setChecked(false);
            releaseServerSwitch.setChecked(false);
        } else if (AppConfig.isPreServer()) {
            devServerSwitch.setChecked(false);
            debugServerSwitch.setChecked(false);
            preServerSwitch.setChecked(true);
            releaseServerSwitch.setChecked(false);
        } else {
            devServerSwitch.setChecked(false);
            debugServerSwitch.setChecked(false);
            preServerSwitch.setChecked(false);
            releaseServerSwitch.setChecked(true);
        }

        refreshInfo();

        debugSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only a switch turning on acts; any callback for a switch turning off does nothing,
            // so unchecking a switch by hand leaves AppConfig on its last choice and the group may
            // show nothing checked.
            if (isChecked) {
                AppConfig.setDebugMode();
                releaseSwitch.setChecked(false);
                refreshInfo();
            }
        });

        releaseSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                AppConfig.setReleaseMode();
                debugSwitch.setChecked(false);
                refreshInfo();
            }
        });

        devServerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Same pattern for the four server switches: the chosen server goes to AppConfig
            // first, then the other three are unchecked and the summary redrawn.
            if (isChecked) {
                AppConfig.useDevServer();
                debugServerSwitch.setChecked(false);
                preServerSwitch.setChecked(false );
                releaseServerSwitch.setChecked(false);
                refreshInfo();
            }
        });
        debugServerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                AppConfig.useDebugServer();
                devServerSwitch.setChecked(false);
                preServerSwitch.setChecked(false );
                releaseServerSwitch.setChecked(false);
                refreshInfo();
            }
        });
        preServerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                AppConfig.usePreServer();
                devServerSwitch.setChecked(false);
                debugServerSwitch.setChecked(false );
                releaseServerSwitch.setChecked(false);
                refreshInfo();
            }
        });
        releaseServerSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                AppConfig.useReleaseServer();
                devServerSwitch.setChecked(false);
                debugServerSwitch.setChecked(false );
                preServerSwitch.setChecked(false);
                refreshInfo();
            }
        });

        confirmText.setOnClickListener(v -> {
            // The dialog closes first, then the exit is scheduled.
            dismiss();
            exitApp();
        });
    }

    private void exitApp() {
        // User data is cleared at once; the cleanup and System.exit run 1000 ms later through the
        // handler inherited from BaseDialog, ending the whole process.
        AppPrefs.getInstance().clearUserData();
        handler.postDelayed(() -> {
            ExitHelper.cleanUp();
            System.exit(0);
        }, 1000);
    }

    private void refreshInfo() {

        // Rebuilt from AppConfig on each call, so the text shows the choice a switch has just
        // written.
        String dMode = AppConfig.isDebugMode() ? "Debug" : "Release";

        // URLs are read from ServerEndpoint at call time, so they show what that class reports
        // after the AppConfig change.
        String httpServer = ServerEndpoint.HTTP_SERVER.getUrl();
        String httpServerType;
        if (AppConfig.isDevServer()) {
            httpServerType = "开发服";
        } else if (AppConfig.isDebugServer()) {
            httpServerType = "测试服";
        } else if (AppConfig.isPreServer()) {
            httpServerType = "预发服";
        } else{
            httpServerType = "正式服";
        }

        String socketServer = ServerEndpoint.SOCKET_SERVER.getUrl();

        String channel = AppConfig.getChannelFullString();

        // Lines hold the mode and server label, fixed build strings, the HTTP URL, the socket URL
        // and the channel.
        String info = "模式：" + dMode +"--"+httpServerType+
                "\n版本："+"1.7.5_21031713_dca332d1_release"+
                "\n时间："+"2021-03-17 13:46"+
                "\n地址："+httpServer+
                "\n" + socketServer +
                "\n渠道：" + channel;

        infoText.setText(info);
    }
}
