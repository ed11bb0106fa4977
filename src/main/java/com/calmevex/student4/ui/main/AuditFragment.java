/*
 * Fragment that requests schedules and class lists from ApiService, shows classes in a
 * RecyclerView, and lets the user open a room by typing its id. bindViews wires every widget once
 * from onCreateView. onViewCreated then sets up the status bar and loading dialog and calls
 * loadClassList. loadClassList hands its response to ScheduleCallback, and loadSchDetail posts the
 * current schId and hands its response to SchClassCallback; AutoDispose ties both subscriptions to
 * this fragment's lifecycle. When offline, either loader swaps the list for an error panel whose
 * retry runs that same loader again. Tapping a row or entering an id forwards the room id to the
 * hosting MainActivity.
 */
package com.calmevex.student4.ui.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.common.base.net.ApiClient;
import lib.common.base.net.RxSchedulers;
import app.util.ToastUtils;
import app.util.AppUtils;

import com.google.android.material.tabs.TabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.calmevex.library.base.BaseFragment;
import com.calmevex.student4.R;
import com.calmevex.student4.config.AppConfig;
import com.calmevex.student4.network.ApiService;
import com.calmevex.student4.util.TabletUtil;
import com.calmevex.student4.util.ClickGuard;
import com.calmevex.student4.entity.SchBean;
import com.calmevex.student4.ui.me.activity.MeActivity;
import com.calmevex.student4.widget.RoomDebugDialog;
import com.calmevex.student4.widget.LoadingDialog;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import org.json.JSONException;
import org.json.JSONObject;

public class AuditFragment extends BaseFragment {
    private RelativeLayout rootLayout;
    private ImmersionBar immersionBar;
    /**
     * Fields without private are package-private, so same-package classes that are built with this
     * fragment can read and write them.
     */
    TextView enterRoomButton;
    EditText roomIdInput;
    ImageView deleteButton;
    TextView todayText;
    View auditLine;
    TabLayout tabLayout;
    RecyclerView auditList;
    TextView emptyText;
    private RoomDebugDialog tipDialog;
    private RelativeLayout settingLayout;
    private ImageView updateButton;
    private ImageView refreshButton;
    LinearLayout netErrorLayout;
    TextView netErrorText;
    TextView retryText;
    /**
     * Built once in bindViews and reused by the offline branch of both loaders.
     */
    private SpannableString retryMessage;
    private LoadingDialog loadingDialog;
    /**
     * Last room id parsed from roomIdInput by the enter button's click or long click.
     */
    private int roomId;
    SchBean schBean;
    /**
     * Sent as the "schId" value by loadSchDetail, so it must be assigned before that call; an
     * unassigned int field sends 0.
     */
    int schId;
    /**
     * Kept so onDestroy can remove the same watcher instance that bindViews added.
     */
    private TextWatcher roomIdWatcher;
    AuditListAdapter adapter;

    /**
     * Null-checked because updateButton is only assigned in bindViews, so calls made before the
     * view exists do nothing.
     */
    public void showUpdateIcon() {
        if (this.updateButton != null) {
            this.updateButton.setVisibility(View.VISIBLE);
        }
    }

    public void hideUpdateIcon() {
        if (this.updateButton != null) {
            this.updateButton.setVisibility(View.GONE);
        }
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_audit_fragment, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Dismisses a visible loading dialog, detaches roomIdWatcher and closes the keyboard; the
     * roomIdInput check skips the last two steps if bindViews never ran.
     */
    public void onDestroy() {
        super.onDestroy();
        hideLoading();
        if (this.roomIdInput != null) {
            this.roomIdInput.removeTextChangedListener(this.roomIdWatcher);
            AppUtils.hideSoftInput(getContext(), this.roomIdInput);
        }
    }

    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Status bar setup and the loading dialog need an attached activity; without one,
        // loadingDialog stays null and showLoading then does nothing.
        if (getActivity() != null) {
            this.immersionBar = ImmersionBar.with(this);
            this.immersionBar.titleBar(view.findViewById(R.id.llTitle)).statusBarDarkFont(true).navigationBarEnable(false).init();
            this.loadingDialog = new LoadingDialog(getActivity());
        }

        // Runs every time the view is created, so a recreated view requests the list again.
        loadClassList();
    }

    private void showTipDialog() {
        // Acts only in debug mode; the dialog is built on first use, and later calls show that
        // same instance.
        if (AppConfig.isDebugMode() && getActivity() != null) {
            if (this.tipDialog == null) {
                this.tipDialog = new RoomDebugDialog(getActivity());
            }

            this.tipDialog.show();
        }
    }

    private void showLoading() {
        // Skips when detached, finishing, never created or already visible, so repeated loads
        // never call show on a dialog that is already up.
        if (getActivity() != null && !getActivity().isFinishing() && this.loadingDialog != null && !this.loadingDialog.isShowing()) {
            this.loadingDialog.show();
        }
    }

    private void bindViews(View view) {
        this.rootLayout = view.findViewById(R.id.rlRoot);
        this.enterRoomButton = view.findViewById(R.id.tvEnterRoom);
        this.roomIdInput = view.findViewById(R.id.etRoomID);
        this.deleteButton = view.findViewById(R.id.ivDelete);
        this.todayText = view.findViewById(R.id.tvToday);
        this.auditLine = view.findViewById(R.id.vAuditLine);
        this.tabLayout = view.findViewById(R.id.tlTabs);
        this.auditList = view.findViewById(R.id.rvAuditList);
        this.emptyText = view.findViewById(R.id.tvAuditNone);
        this.settingLayout = view.findViewById(R.id.rlSetting);
        this.updateButton = view.findViewById(R.id.ivUpdate);
        this.refreshButton = view.findViewById(R.id.ivRefresh);
        this.netErrorLayout = view.findViewById(R.id.llNetError);
        this.netErrorText = view.findViewById(R.id.tvNetError);
        this.retryText = view.findViewById(R.id.tvRetry);
        // setSpan treats the start as inclusive and the end as exclusive, so characters 13 to 16
        // of the resource string get the click span, colour and underline; the string must have at
        // least 17 characters or setSpan throws. Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
        this.retryMessage = new SpannableString(getResources().getString(R.string.network_disconnect_retry));
        this.retryMessage.setSpan(new WifiSettingsSpan2(this), 13, 17, 33);
        this.retryMessage.setSpan(new ForegroundColorSpan(Color.parseColor("#4CC69F")), 13, 17, 33);
        this.retryMessage.setSpan(new UnderlineSpan(), 13, 17, 33);
        // LinkMovementMethod is what lets the click span inside netErrorText receive touches.
        this.netErrorText.setMovementMethod(LinkMovementMethod.getInstance());
        this.tabLayout.addOnTabSelectedListener(new AuditTabSelectedListener(this));
        // A row tap goes to MainActivity.onLessonSelected with a null second argument, but only
        // when ClickGuard.isAllowed() returns true; the cast throws if the host activity is not a
        // MainActivity.
        this.adapter = new AuditListAdapter(getContext(), (ClassRoomId) -> {
            if (ClickGuard.isAllowed() && getActivity() != null) {
                ((MainActivity) getActivity()).onLessonSelected(ClassRoomId, null);
            }
        });
        this.auditList.setLayoutManager(new LinearLayoutManager(getContext()));
        this.auditList.setAdapter(this.adapter);
        this.auditList.setHasFixedSize(true);
        this.rootLayout.setVisibility(View.VISIBLE);
        this.refreshButton.setOnClickListener(refresh -> loadClassList());
        this.rootLayout.setOnClickListener(new AuditActionClickListener(this));
        // The button starts disabled, and a disabled view delivers no clicks, so the enter action
        // waits until something enables it.
        this.enterRoomButton.setEnabled(false);
        this.enterRoomButton.setOnClickListener(v -> {
            try {
                // Empty or blank input shows the input prompt toast. A non-number or an
                // out-of-range value, such as "12a" or "99999999999", makes parseInt throw, and
                // the catch shows the room-id toast instead.
                if (!TextUtils.isEmpty(this.roomIdInput.getText().toString().trim())) {
                    this.roomId = Integer.parseInt(this.roomIdInput.getText().toString().trim());
                    if (getContext() != null) {
                        AppUtils.hideSoftInputNow(getContext(), this.roomIdInput);
                    }
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).onLessonSelected(this.roomId, null);
                    }
                } else {
                    ToastUtils.showToastById(R.string.main_class_enter_room_input);
                }
            } catch (Exception e) {
                ToastUtils.showToastById(R.string.main_class_room_id_right);
            }

        });
        this.enterRoomButton.setOnLongClickListener(v -> {
            // Debug-only path that parses the same input and calls onClassRoomSelected with 3;
            // returning true consumes the long press, so no normal click follows, even outside
            // debug mode.
            if (AppConfig.isDebugMode()) {
                try {
                    this.roomId = Integer.parseInt(this.roomIdInput.getText().toString().trim());
                } catch (NumberFormatException e) {
                    ToastUtils.showToastById(R.string.main_class_room_id_right);
                    return true;
                }
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).onClassRoomSelected(3, this.roomId);
                }
            }
            return true;
        });
        this.roomIdWatcher = new SearchTextWatcher(this);
        this.roomIdInput.addTextChangedListener(this.roomIdWatcher);
        this.deleteButton.setOnClickListener(delete -> this.roomIdInput.setText(""));
        // The settings entry is made visible only when TabletUtil.isTablet() is false; on tablets
        // it keeps the visibility set in the layout.
        if (!TabletUtil.isTablet()) {
            this.settingLayout.setVisibility(View.VISIBLE);
        }
        this.settingLayout.setOnClickListener(setting -> startActivity(new Intent(getActivity(), MeActivity.class)));
        // A long press opens the debug dialog, which showTipDialog limits to debug mode.
        this.settingLayout.setOnLongClickListener(setting -> {
            showTipDialog();
            return true;
        });
    }

    /**
     * Package-private so classes in this package can end the spinner; it uses the same guards as
     * showLoading, except that the dialog must be showing.
     */
    final void hideLoading() {
        if (getActivity() != null && !getActivity().isFinishing() && this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    final void loadClassList() {
        // When offline, hides the list and the empty text, shows the error panel with the retry
        // message, and points retry back at this method; no request is sent.
        if (!AppUtils.isNetworkAvailable()) {
            this.auditList.setVisibility(View.GONE);
            this.emptyText.setVisibility(View.GONE);
            this.netErrorLayout.setVisibility(View.VISIBLE);
            this.netErrorText.setText(this.retryMessage);
            this.retryText.setOnClickListener(view -> loadClassList());
        } else {
            // Nothing in this method dismisses the spinner on the online path.
            showLoading();
            // AutoDispose disposes the subscription when this fragment's lifecycle scope ends, so
            // ScheduleCallback stops receiving events after that.
            ApiClient.getInstance().create(ApiService.class).listSchedules().compose(RxSchedulers.ioToMain()).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe(new ScheduleCallback(this));
        }

    }

    /**
     * Unlike loadClassList, the offline branch here also hides the loading dialog, and retry
     * re-runs this method rather than the schedule request.
     */
    final void loadSchDetail() {
        if (!AppUtils.isNetworkAvailable()) {
            this.auditList.setVisibility(View.GONE);
            this.emptyText.setVisibility(View.GONE);
            this.netErrorLayout.setVisibility(View.VISIBLE);
            this.netErrorText.setText(this.retryMessage);
            this.retryText.setOnClickListener(schDetail -> loadSchDetail());
            hideLoading();
        } else {
            try {
                // The request body is a JSON object holding only schId, for example {"schId":12}
                // when schId is 12.
                JSONObject obj = new JSONObject();
                obj.put("schId", this.schId);
                ApiClient.getInstance().create(ApiService.class).listSupervisedClasses(ApiClient.toRequestBody(obj)).compose(RxSchedulers.ioToMain()).as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this))).subscribe(new SchClassCallback(this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
