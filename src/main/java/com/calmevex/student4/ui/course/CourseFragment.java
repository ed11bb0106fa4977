/*
 * Shows the user's courses. onCreateView builds the views, the clickable offline message and a
 * page analytics event. onViewCreated picks a horizontal list on tablets or a vertical one on
 * phones, then calls loadData. loadData either shows the offline error state or shows the loading
 * dialog and requests the course list, whose result goes to CourseListCallback while the
 * fragment's lifecycle allows. Pull-to-refresh exists only on phones, so refreshLayout stays null
 * elsewhere and each use checks it.
 */
package com.calmevex.student4.ui.course;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.ToastUtils;
import lib.common.base.util.analytics.AnalyticsTracker;

import lib.common.base.net.ApiClient;
import lib.common.base.net.RxSchedulers;

import com.calmevex.library.base.BaseFragment;
import com.calmevex.student4.R;
import com.calmevex.student4.network.ApiService;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.TabletUtil;
import com.calmevex.student4.widget.LoadingDialog;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import java.util.HashMap;
import java.util.Map;

public class CourseFragment extends BaseFragment {
    RefreshLayout refreshLayout;
    RecyclerView recyclerView;
    CourseAdapter adapter;
    ImageView emptyImage;
    LinearLayout errorLayout;
    TextView errorText;
    private TextView retryButton;
    private SpannableString errorMessage;
    boolean retried = false; // when set, going offline only shows a toast

    private LoadingDialog loadingDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.course_fragment, container, false);

        // Only phones get a refresh layout; its refresh listener reruns loadData, and load-more is
        // enabled on it.
        if(TabletUtil.isPhone()) {
            refreshLayout = view.findViewById(R.id.refreshLayout);
            refreshLayout.setEnableLoadMore(true);
            refreshLayout.setOnRefreshListener(layout -> loadData());
        }

        recyclerView = view.findViewById(R.id.rvList);
        emptyImage = view.findViewById(R.id.ivNone);
        errorLayout = view.findViewById(R.id.llNetError);
        errorText = view.findViewById(R.id.tvNetError);
        retryButton = view.findViewById(R.id.tvRetry);
        // Retry goes through the same loadData path, so while offline with retried unset it just
        // shows the error state again.
        retryButton.setOnClickListener(v -> loadData());

        errorMessage = new SpannableString(getResources().getString(R.string.network_disconnect_retry));
        // Characters 13 to 17 of the network_disconnect_retry text become one link that opens
        // Wi-Fi settings, drawn in a fixed colour with an explicit underline; setSpan throws if
        // the string is shorter than 17 characters.
        errorMessage.setSpan(new WifiSettingsSpan(this), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        errorMessage.setSpan(new ForegroundColorSpan(Color.parseColor("#FCBA31")), 13, 17,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        errorMessage.setSpan(new UnderlineSpan(), 13, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod routes taps on the text to the ClickableSpan; without it the link
        // would not respond.
        errorText.setMovementMethod(LinkMovementMethod.getInstance());
        Map<String, String> params = new HashMap<>();
        // The page event carries the stored user id under stuid.
        params.put("stuid", String.valueOf(AppPrefs.getInstance().getUserId()));
        AnalyticsTracker.trackPage(getContext(),"page_mycourse", params);
        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the fragment.
        if(loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops any running refresh animation when leaving the screen; refreshLayout is null on
        // tablets.
        if(refreshLayout != null) {
            this.refreshLayout.finishRefresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an attached activity, the dialog, adapter and layout manager are skipped, but
        // loadData still runs.
        if(getActivity() != null) {
            loadingDialog = new LoadingDialog(getActivity());
            adapter = new CourseAdapter(getContext(), SharedCourseAdapterListener.INSTANCE);
            // Tablets scroll horizontally with CourseItemDecoration. Phones scroll vertically with
            // CourseItemDecoration2.
            if(TabletUtil.isTablet()) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                        LinearLayoutManager.HORIZONTAL, false));
                recyclerView.addItemDecoration(new CourseItemDecoration(this));
            } else {
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                        LinearLayoutManager.VERTICAL, false));
                recyclerView.addItemDecoration(new CourseItemDecoration2(this));
            }

            recyclerView.setAdapter(adapter);
        }

        loadData();
    }

    /**
     * Hides the dialog only while the activity exists and is not finishing; it is package-private,
     * so classes in this package can call it.
     */
    final void dismissLoading() {
        if((getActivity() != null) && !getActivity().isFinishing()) {
            if(loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    private void loadData() {
        // Offline with retried set only shows a toast and stops the refresh. Offline otherwise
        // swaps the list and the empty image for the error layout. Both branches return before any
        // request is sent.
        if(!AppUtils.isNetworkAvailable()) {
            if (retried) {
                ToastUtils.showToastById(R.string.network_disconnect);
                if(refreshLayout !=null ) {
                    refreshLayout.finishRefresh();
                }
                return;
            }
            recyclerView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorText.setText(errorMessage);
            if (refreshLayout != null) {
                refreshLayout.finishRefresh();
            }
            return;
        }
        showLoading();

        // AutoDispose drops the subscription when the fragment's lifecycle ends, so
        // CourseListCallback is not delivered to a destroyed fragment.
        ApiClient.getInstance().create(ApiService.class).listCourses()
                .compose(RxSchedulers.ioToMain())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(new CourseListCallback(this));
    }

    /**
     * Shows the dialog only if the activity is alive and the dialog is not already showing, so
     * repeated loads do not call show twice.
     */
    private void showLoading() {
        if((getActivity() != null) && !getActivity().isFinishing()) {
            if(loadingDialog != null && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * Before the view exists recyclerView is null, and the call does nothing.
     */
    public void scrollToTop()
    {
        if(recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }
}
