/*
 * Full-screen dialog for picking a unit. In major mode (typeName 2 or 5) it shows level tabs above
 * a unit list; in minor mode it shows one flat list taken from the first level entry. Callers set
 * the mode and title, optionally change them with updateParams, and then supply data through
 * setLevelData or setNoUnitMode. refreshVisibility then shows the matching section, at once if the
 * dialog is showing, otherwise on the next show. The adapters hold the dialog's own levelStates,
 * units and minorUnits lists, so data changes refill those lists in place and then notify. A tap
 * travels from a row click listener through the adapter callback to listener.onUnitChosen, after
 * which the dialog dismisses.
 */
package com.calmevex.student4.ui.course;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.calmevex.library.widget.MultiShapeView;
import com.calmevex.student4.R;
import com.calmevex.student4.entity.LevelBean;
import com.calmevex.student4.entity.LevelStateBean;
import com.calmevex.student4.util.AppPrefs;
import com.calmevex.student4.util.ImageLoader;
import com.calmevex.student4.util.TabletUtil;
import com.calmevex.student4.widget.BaseDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * UnitChooseDialog — 单元/等级选择弹窗。
 *
 * <p>展示当前等级下的单元列表。
 * 支持 Major 单元和 Minor 单元两种模式的切换，
 * 以及无单元空状态的展示。
 *
 */
public class UnitChooseDialog extends BaseDialog {
    private RelativeLayout unitWindowLayout, majorClassLayout, minorClassLayout;
    private ImageView dismissButton;
    private RecyclerView levelList, minorUnitList, unitList;
    private RelativeLayout majorNoUnitLayout, minorNoUnitLayout;
    private LinearLayout titleLayout;
    private TextView titleView;
    private Context context;
    /**
     * True for typeName 2 or 5. It decides which path setLevelData takes and which section
     * refreshVisibility shows.
     */
    boolean majorMode;
    /**
     * Returned unchanged as the first argument of onUnitChosen.
     */
    int unitType = -1;

    /**
     * The initial -1 means no saved level. setLevelDataM treats any negative value as no saved
     * selection, and LevelSelectListener overwrites the field on each tab tap.
     */
    int majorLevel = -1;
    /**
     * Set by setLevelData to the level of the first data entry, or by a tab tap in minor mode.
     */
    int minorLevel = -1;

    /**
     * Shown in titleView and returned in onUnitChosen.
     */
    String title;
    /**
     * Shared with unitAdapter. Reassigning this field would leave the adapter drawing the old
     * list, so it is only cleared and refilled.
     */
    List<LevelBean.Units> units;
    private List<LevelBean.Units> minorUnits;
    /**
     * Holds one entry per levelData entry, in the same order, so index i in both lists refers to
     * the same level.
     */
    List<LevelStateBean> levelStates;
    LevelAdapter levelAdapter;
    UnitAdapter unitAdapter;
    private MinorUnitAdapter minorUnitAdapter;
    /**
     * Replaced on every setLevelData and scanned by LevelSelectListener when a tab is tapped.
     */
    List<LevelBean.Data> levelData;
    UnitSelectedListener listener;
    private LevelBean.Data selectedLevel;
    /**
     * Empty-state flag. setNoUnitMode sets it and setLevelData clears it.
     */
    private boolean noUnit = false;
    private int position = 0;
    /**
     * Cleared after the first major-mode refresh that has data, and re-armed through
     * setScrollPending.
     */
    private boolean scrollPending = true; // 下次刷新时是否滚动到当前学习的单元

    /**
     * Only fields are set here, because views are looked up later in onCreate. The three lists
     * start empty so that setLevelData can fill them even before the dialog is first shown.
     */
    public UnitChooseDialog(@NonNull Context context, int typeName, String title, int type, int level, UnitSelectedListener listener) {
        super(context, R.style.translucentDialogTheme);
        this.context = context;
        // typeName 2 or 5 selects major mode and any other value selects minor mode. updateParams
        // repeats the same rule.
        if (typeName == 2 || typeName == 5) {
            this.majorMode = true;
        } else {
            this.majorMode = false;
        }
        this.title = title;
        this.unitType = type;
        this.listener = listener;
        levelStates = new ArrayList<>();
        units = new ArrayList<>();
        minorUnits = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ImmersionBar hides the system bars for this dialog's window. The cast means the context
        // must be an Activity, or a ClassCastException is thrown.
        ImmersionBar.with((Activity) context, this).hideBar(BarHide.FLAG_HIDE_BAR).fullScreen(true).init();
        setContentView(R.layout.unit_choose_dialog);
        if (getWindow() != null) {
            getWindow().setGravity(Gravity.CENTER);
            // The window is stretched to match the parent in both directions, so the dialog fills
            // the screen.
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(attributes);
        }

        // Runs after setContentView, because initViews finds every child by id.
        initViews();
    }
    @Override
    public void show() {
        // On the first show, super.show() runs onCreate, so every view exists before
        // refreshVisibility touches it.
        super.show();
        // show() 时刷新界面状态
        refreshVisibility();
    }

    /**
     * Phone layout: a horizontal level bar with no decoration and a two-column unit grid. The grid
     * decoration gives each cell a negative 18dp bottom offset except the last unit, which draws
     * the rows up over one another.
     */
    private void setupGridLists() {
        levelAdapter = new LevelAdapter(context, levelStates);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        levelList.setLayoutManager(linearLayoutManager);
        levelList.setAdapter(levelAdapter);

        unitAdapter = new UnitAdapter(context, units);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        unitList.setLayoutManager(gridLayoutManager);
        unitList.setAdapter(unitAdapter);
        unitList.addItemDecoration(new GridUnitItemDecoration(this));
    }

    /**
     * Tablet layout: both the level bar and the unit list scroll horizontally. Each list has its
     * own spacing decoration, 27dp after each level and 5dp after each unit, plus a wider left
     * inset on the first item.
     */
    private void setupLinearLists() {
        levelAdapter = new LevelAdapter(context, levelStates);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        levelList.setLayoutManager(mLayoutManager);
        levelList.setAdapter(levelAdapter);

        levelList.addItemDecoration(new LevelItemDecoration(this));

        unitAdapter = new UnitAdapter(context, units);
        LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(context);
        mLayoutManager1.setOrientation(RecyclerView.HORIZONTAL);
        unitList.setAdapter(unitAdapter);
        unitList.setLayoutManager(mLayoutManager1);
        unitList.addItemDecoration(new UnitItemDecoration(this));
    }

    private void initViews() {
        this.unitWindowLayout = (RelativeLayout) this.findViewById(R.id.rlUnitWindow);
        this.dismissButton = (ImageView) this.findViewById(R.id.ivUnitWindowDismiss);
        this.levelList = (RecyclerView) this.findViewById(R.id.lvUnitLevel);
        this.unitList = (RecyclerView) this.findViewById(R.id.rlUnitContent);
        this.titleLayout = (LinearLayout) this.findViewById(R.id.llUnitWindowTitle);
        this.majorClassLayout = (RelativeLayout) this.findViewById(R.id.majorClass);
        this.minorClassLayout = (RelativeLayout) this.findViewById(R.id.minorClass);
        this.titleView = (TextView) this.findViewById(R.id.tvUnitWindowTitle);
        this.minorUnitList = (RecyclerView) this.findViewById(R.id.rlMinorUnit);
        this.majorNoUnitLayout = (RelativeLayout) this.findViewById(R.id.rlUnitMajorNoUnit);
        this.minorNoUnitLayout = (RelativeLayout) this.findViewById(R.id.rlUnitMinorNoUnit);

        titleView.setText(title);

        // The layout is chosen once, at creation. Both setup methods assign levelAdapter and
        // unitAdapter, which bindListeners and refreshVisibility require to be non-null.
        if (TabletUtil.isTablet()) {
            setupLinearLists();
        } else {
            setupGridLists();
        }

        // The minor list is horizontal on phones and tablets alike.
        LinearLayoutManager minorLayoutManager = new LinearLayoutManager(context);
        minorLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        minorUnitAdapter = new MinorUnitAdapter(context, minorUnits);
        minorUnitList.setLayoutManager(minorLayoutManager);
        minorUnitList.setAdapter(minorUnitAdapter);

        // Must run after all three adapters exist, since it sets a callback on each of them.
        bindListeners();
    }

    /**
     * Shows one of the major and minor sections for the current mode, then, inside that section,
     * either the empty-state view or the lists. The first block sets the section visibility, and
     * the branches below set it again together with the inner views.
     */
    private void refreshVisibility() {
        titleView.setText(title);
        if (majorMode) {
            majorClassLayout.setVisibility(View.VISIBLE);
            minorClassLayout.setVisibility(View.GONE);
        } else {
            majorClassLayout.setVisibility(View.GONE);
            minorClassLayout.setVisibility(View.VISIBLE);
        }

        // In the empty state the lists are hidden and the adapters are not notified.
        if (noUnit) {
            if (majorMode) {
                majorClassLayout.setVisibility(View.VISIBLE);
                minorClassLayout.setVisibility(View.GONE);
                majorNoUnitLayout.setVisibility(View.VISIBLE);
                levelList.setVisibility(View.GONE);
                unitList.setVisibility(View.GONE);
            } else {
                majorClassLayout.setVisibility(View.GONE);
                minorClassLayout.setVisibility(View.VISIBLE);
                minorNoUnitLayout.setVisibility(View.VISIBLE);
                minorUnitList.setVisibility(View.GONE);
            }
        } else if (majorMode) {
            // Notified here because setLevelDataM refills levelStates and units without notifying
            // anyone.
            levelAdapter.notifyDataSetChanged();
            unitAdapter.notifyDataSetChanged();
            majorClassLayout.setVisibility(View.VISIBLE);
            minorClassLayout.setVisibility(View.GONE);
            // Hides an empty-state view that an earlier setNoUnitMode may have shown.
            majorNoUnitLayout.setVisibility(View.GONE);
            levelList.setVisibility(View.VISIBLE);
            unitList.setVisibility(View.VISIBLE);
            // Scrolls to the first current-study unit, or to 0 when there is none. For example, if
            // that unit is at index 3, scrollToPosition(3) runs. Clearing the flag stops later
            // refreshes from moving the list until setScrollPending(true) is called.
            if (scrollPending) {
                unitList.getLayoutManager().scrollToPosition(unitAdapter.findCurrentStudyPosition());
                scrollPending = false;
            }

        } else {
            // minorUnits was refilled by setLevelData without a notification, so the redraw
            // happens here.
            minorUnitAdapter.notifyDataSetChanged();
            majorClassLayout.setVisibility(View.GONE);
            minorClassLayout.setVisibility(View.VISIBLE);
            minorNoUnitLayout.setVisibility(View.GONE);
            minorUnitList.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Each listener keeps a reference to this dialog and reads its fields at click time, so later
     * changes from updateParams or setLevelData take effect without rebinding.
     */
    private void bindListeners() {
        dismissButton.setOnClickListener(new DismissClickListener(this));
        levelAdapter.setCallback(new LevelSelectListener(this));
        unitAdapter.setCallback(new MajorUnitSelectListener(this));
        minorUnitAdapter.setCallback(new MinorUnitSelectListener(this));
    }

    /**
     * 更新 Dialog 参数。
     *
     * @param typeName 2/5 = Major，其他 = Minor
     * @param title    弹窗标题
     * @param unitType 单元类型
     */
    public void updateParams(int typeName, String title, int unitType, int level) {
        // Only the mode, title and unitType change here. Nothing is redrawn until the next
        // refreshVisibility, which comes from show, or from setLevelData or setNoUnitMode while
        // the dialog is showing.
        if (typeName == 2 || typeName == 5) {
            this.majorMode = true;
        } else {
            this.majorMode = false;
        }
        this.title = title;
        this.unitType = unitType;
    }

    /**
     * Call this after any updateParams that changes the mode, because the current mode decides
     * which branch stores the data. It also clears the empty state.
     */
    public void setLevelData(LevelBean data, int unitType) {
        position = unitType;
        noUnit = false;
        if (majorMode) {
            setLevelDataM(data);
        } else {

            // Minor mode uses only the first Data entry: its level becomes minorLevel and its
            // units replace minorUnits. If levelData is empty, or that entry has null units,
            // minorUnits and minorLevel keep their previous values.
            levelData = data.getData();
            if (levelData.size() != 0 && levelData.get(0).getUnits() != null) {
                minorLevel = levelData.get(0).getLevel();
                minorUnits.clear();
                minorUnits.addAll(levelData.get(0).getUnits());
            }
        }
        // When the dialog is not showing, show() performs the refresh later.
        if (isShowing()) {
            refreshVisibility();
        }
    }

    /**
     * Chooses the selected level in three steps: keep majorLevel if levelData still contains it;
     * otherwise flag each level that holds a current-study unit; otherwise fall back to the first
     * level. It then rebuilds levelStates to mirror levelData and copies the selected level's
     * units into units. Example: majorLevel -1 and levels 1, 2, 3 with the current-study unit in
     * level 2 give tabs Level 1, Level 2 (selected), Level 3, with majorLevel 2 and level 2's
     * units.
     */
    private void setLevelDataM(LevelBean data) {
        // A null data returns at once, leaving levelData, levelStates and units untouched.
        if (data == null)
            return;
        boolean levelSelected = false;

        levelData = data.getData();
        levelStates.clear();
        selectedLevel = null;
        // A negative majorLevel, such as the initial -1, skips this match entirely.
        if (majorLevel >= 0) {
            for (int i = 0; i < levelData.size(); i++) {
                if (majorLevel == levelData.get(i).getLevel()) {
                    levelData.get(i).isSelected = true;
                    levelSelected = true;
                } else {
                    levelData.get(i).isSelected = false;
                }
            }
        }

        // 未匹配到已选等级时，选中含当前学习单元的等级
        if (!levelSelected) {
            // If several levels hold a current-study unit, each one is flagged. The last flagged
            // level ends up as selectedLevel and majorLevel in the loop below.
            for (int i = 0; i < levelData.size(); i++) {
                boolean enable = false;
                for (LevelBean.Units unit : levelData.get(i).getUnits()) {
                    if (unit.getCurrentStudy()) {
                        enable = true;
                        break;
                    }
                }

                if (enable) {
                    levelData.get(i).isSelected = true;

                    levelSelected = true;
                } else {
                    levelData.get(i).isSelected = false;

                }
            }
        }
        //构造 LevelStateBean
        for (int i = 0; i < levelData.size(); i++) {
            if (levelData.get(i).isSelected) {
                levelStates.add(new LevelStateBean("Level " + levelData.get(i).getLevel(), levelData.get(i).getLevel(), true));
                selectedLevel = levelData.get(i);
                // levelStates.get(i) is the entry just appended for this same level, because
                // states are added in levelData order.
                majorLevel = levelStates.get(i).getNoLevel();

            } else {
                levelStates.add(new LevelStateBean("Level " + levelData.get(i).getLevel(), levelData.get(i).getLevel(), false));
            }
        }
        // Falls back to the first level. With an empty levelData nothing is selected,
        // selectedLevel stays null and units ends empty.
        if (!levelSelected) {
            if (levelData.size() > 0) {
                levelStates.get(0).setSelected(true);
                selectedLevel = levelData.get(0);
                majorLevel = levelData.get(0).getLevel();
            }

        }

        // 刷新ui数据
        units.clear();
        if (selectedLevel != null) {
            units.addAll(selectedLevel.getUnits());
        }
    }


    /**
     * The empty state lasts until the next setLevelData clears it.
     */
    public void setNoUnitMode() {
        noUnit = true;
        if (isShowing()) {
            refreshVisibility();

        }

    }

    /**
     * Re-arms the one-time scroll to the current-study unit for the next major-mode refresh that
     * has data.
     */
    public void setScrollPending(boolean b) {
        this.scrollPending = b;
    }


    /**
     * 单元选择回调接口。
     *
     * @param type  单元类型
     * @param title 弹窗标题
     * @param level 选择的等级
     * @param unit  选择的单元编号
     */
    interface UnitSelectedListener {
        /**
         * Called before dismiss(), so the dialog is still showing while the callback runs.
         */
        void onUnitChosen(int type, String title, int level, int unit);
    }

    interface SelectCallback {
        /**
         * Used for both level tabs and major unit cells. LevelSelectListener receives a level
         * number, and MajorUnitSelectListener receives a unit number.
         */
        void onSelect(int level);
    }

    interface MinorSelectCallback {
        void onMinorSelect(int unit);
    }

    class LevelViewHolder extends RecyclerView.ViewHolder {
        TextView levelView;

        public LevelViewHolder(View itemView) {
            super(itemView);
            levelView = (TextView) itemView.findViewById(R.id.unitLevel);

        }
    }

    /**
     * Holds one unit cell. avatarContainer shows the user's portrait only on the current-study
     * unit.
     */
    class UnitViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        MultiShapeView avatarView;

        RelativeLayout avatarContainer;

        ImageView coverView;

        RelativeLayout itemLayout;


        public UnitViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvUnit);
            avatarView = (MultiShapeView) itemView.findViewById(R.id.unitContentAvatar);
            avatarContainer = (RelativeLayout) itemView.findViewById(R.id.rlAvatarContainer);
            coverView = (ImageView) itemView.findViewById(R.id.ivCover);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rlUnit);
        }


    }

    class MinorUnitViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        ImageView iconView;

        RelativeLayout itemLayout;

        public MinorUnitViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tvMinorUnitTitle);
            iconView = (ImageView) itemView.findViewById(R.id.ivMinorUnit);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.rlUnit);

        }
    }

    /**
     * Draws one tab per LevelStateBean. Its list is the dialog's levelStates, so selection changes
     * made there appear after notifyDataSetChanged.
     */
    public class LevelAdapter extends RecyclerView.Adapter<LevelViewHolder> {

        private Context context;
        SelectCallback callback;

        List<LevelStateBean> levelStates;

        public LevelAdapter(Context context, List<LevelStateBean> levelStates) {
            this.context = context;
            this.levelStates = levelStates;
        }

        @Override
        public int getItemCount() {
            return levelStates.size();
        }

        @NonNull
        @Override
        public LevelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.main_class_unit_level, null);
            LevelViewHolder levelViewHolder = new LevelViewHolder(view);
            return levelViewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull LevelViewHolder holder, int position) {
            holder.levelView.setText(levelStates.get(position).getLevel());
            // Both branches set the text colour because holders are recycled and may still carry
            // the previous row's colour.
            if (levelStates.get(position).isSelected()) {
                holder.levelView.setTextColor(ContextCompat.getColor(context, R.color.level_select));
            } else {
                holder.levelView.setTextColor(ContextCompat.getColor(context, R.color.level_unSelect));
            }

            // A new listener is created on each bind, so it carries this row's position.
            holder.levelView.setOnClickListener(new LevelClickListener(this, position));
        }

        public void setCallback(SelectCallback callback) {
            this.callback = callback;
        }
    }

    /**
     * Cells for the major-mode units. Its list is the dialog's units, which setLevelDataM and
     * LevelSelectListener refill.
     */
    public class UnitAdapter extends RecyclerView.Adapter<UnitViewHolder> {

        private Context context;

        SelectCallback callback;

        List<LevelBean.Units> units;

        public UnitAdapter(Context context, List<LevelBean.Units> units) {
            this.context = context;
            this.units = units;
        }

        @Override
        public int getItemCount() {
            return units.size();
        }

        @NonNull
        @Override
        public UnitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.main_class_unit_content, null);
            UnitViewHolder viewHolder = new UnitViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull UnitViewHolder holder, int position) {
            holder.titleView.setText(units.get(position).getUnitName());
            ImageLoader.loadRoundedImage(context, holder.coverView,
                    units.get(position).getIconUrl(), R.drawable.review_unit_default_gb);

            // Both branches set avatarContainer visibility because a recycled holder may still
            // show the previous row's avatar.
            if (units.get(position).getCurrentStudy()) {
                holder.avatarContainer.setVisibility(View.VISIBLE);
                // getSex() equal to 2 selects the me_avatar_female placeholder; any other value
                // selects me_avatar_male. The portrait URL is loaded in both cases.
                if (AppPrefs.getInstance().getUserInfo().getSex() == 2) {
                    ImageLoader.loadImageWithPlaceholder(context, holder.avatarView,
                            AppPrefs.getInstance().getUserInfo().getPortrait(), R.drawable.me_avatar_female);
                } else {
                    ImageLoader.loadImageWithPlaceholder(context, holder.avatarView,
                            AppPrefs.getInstance().getUserInfo().getPortrait(), R.drawable.me_avatar_male);
                }
            } else {
                holder.avatarContainer.setVisibility(View.GONE);
            }
            holder.itemLayout.setOnClickListener(new UnitClickListener(this, position));


        }

        /**
         * 返回第一个当前学习单元的位置，没有时返回 0。
         */
        public int findCurrentStudyPosition() {
            // The scan stops at the first match, so only the earliest current-study unit counts.
            for (int i = 0; i < units.size(); i++) {
                if (units.get(i).getCurrentStudy()) {
                    return i;
                }
            }
            return 0;
        }

        public void setCallback(SelectCallback callback) {
            this.callback = callback;
        }
    }


    /**
     * Cells for minor mode, fed by minorUnits. A tap yields only a unit number, which
     * MinorUnitSelectListener combines with minorLevel.
     */
    public class MinorUnitAdapter extends RecyclerView.Adapter<MinorUnitViewHolder> {

        private Context context;

        List<LevelBean.Units> units;

        MinorSelectCallback callback;

        public MinorUnitAdapter(Context context, List<LevelBean.Units> units) {
            this.context = context;
            this.units = units;
        }

        @Override
        public int getItemCount() {
            return units.size();
        }

        public void setCallback(MinorSelectCallback minorSelectCallback) {
            callback = minorSelectCallback;
        }

        @NonNull
        @Override
        public MinorUnitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.main_class_minor_unit, null);
            // Each item's layout params are set explicitly to MATCH_PARENT, because inflating with
            // a null parent does not apply the XML root's layout params.
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            MinorUnitViewHolder viewHolder = new MinorUnitViewHolder(view);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull MinorUnitViewHolder holder, int position) {
            holder.titleView.setText(units.get(position).getUnitName());
            ImageLoader.loadRoundedImage(context,
                    holder.iconView, units.get(position).getIconUrl(), R.drawable.main_class_unit_default);
            // A new listener is created on each bind, so it carries this row's position.
            holder.itemLayout.setOnClickListener(new MinorUnitClickListener(this, position));
        }
    }

}
