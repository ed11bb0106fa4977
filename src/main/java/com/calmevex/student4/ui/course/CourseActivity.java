/*
 * Hosts the course list screen. It locks orientation by device class, inflates the layout, and
 * reuses or creates the single CourseFragment under the tag fragment_course. It also wires the
 * title bar's back button to onBackPressed, and reapplies the status bar styling on every resume.
 */
package com.calmevex.student4.ui.course;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calmevex.student4.R;
import com.calmevex.student4.ui.BaseAdaptActivity;
import com.calmevex.student4.util.TabletUtil;
import com.calmevex.student4.widget.LoadingDialog;
import com.calmevex.student4.widget.TitleBar;

public class CourseActivity extends BaseAdaptActivity {
    private TitleBar titleBar;
    private LoadingDialog loadingDialog;
    private CourseFragment courseFragment;

    private void initFragment()
    {
        // Looking the fragment up by tag keeps the instance the fragment manager restored after
        // recreation, instead of adding a second one.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("fragment_course");
        if (fragment == null) {
            courseFragment = new CourseFragment();
        } else {
            courseFragment = (CourseFragment)fragment;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.flCourse, courseFragment, "fragment_course").commit();
        titleBar.getLeftButton().setOnClickListener(v -> onBackPressed());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation is requested before super.onCreate, so the activity starts in the intended
        // orientation.
        if (TabletUtil.isTablet()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_activity);

        titleBar = findViewById(R.id.tbTitle);

        loadingDialog = new LoadingDialog(this);

        // This call must follow the titleBar lookup, because initFragment attaches the back-button
        // listener to titleBar.
        initFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        immersionBar.titleBar(titleBar).statusBarDarkFont(true).navigationBarEnable(false).init();
    }
}
