/*
 * Runs the signed-in agent's home screen. init finds the views, sends every fixed click to one
 * onClick switch and registers the refresh receiver. render then picks the agent, builds the
 * side-menu rows and template filter rows, shows the saved duty status and loads today's tasks
 * into the shared tasks list that TasksAdapter draws. Tasks reload through loadTasks from the
 * broadcast, the task-status callback and an applied filter; ticks live in the templates'
 * isSelected flags until applyFilter saves them. The tutorial overlay is driven by selectedItem
 * and by chains of animation listeners, each holding the one before, that pass a TutorialStep
 * along and turn taps back on only at the end.
 */
package com.obvalin;

import android.Manifest;
import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.obvalin.activities.CreateTaskActivity;
import com.obvalin.activities.DynamicSideMenuWebView;
import com.obvalin.activities.EarningsActivity;
import com.obvalin.activities.ProfileActivity;
import com.obvalin.activities.TaskDetailsActivity;
import com.obvalin.appdata.Dependencies;
import com.obvalin.database.NotificationOperations;
import com.obvalin.dialog.TaskNotificationDialog;
import com.obvalin.model.DynamicMenuOptions;
import com.obvalin.model.Filters;
import com.obvalin.model.FleetInfo;
import com.obvalin.model.Task;
import com.obvalin.model.Template;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Home screen of the signed-in agent, opened with the agent's FleetInfo under
 * FleetInfo.class.getName(): the day's tasks from the server (a tap opens the task), the on/off
 * duty switch, the notification badge, the template filter, the side menu and the tutorial that
 * steps over the top menu. The list reloads on the "refresh_data" broadcast and on task status
 * changes.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, TaskNotificationDialog.Listener {

    /**
     * These are final ints set from resource ids, which lets onClick use them directly as case
     * labels in its switch.
     */
    private final int iMenu = R.id.rlMenu, iDuty = R.id.swDuty, iFilter = R.id.tvFilter,
            iNotifications = R.id.rlNotifications, iClearTemplates = R.id.tvClearTemplates, iApplyFilter = R.id.btnApplyFilter,
            iProfile = R.id.tvMenuProfile, iSettings = R.id.tvMenuSettings, iChangePassword = R.id.tvMenuChangePassword,
            iEarnings = R.id.tvMenuEarnings, iCreateTask = R.id.tvMenuCreateTask, iTutorial = R.id.tvMenuTutorial;
    /**
     * Request codes let onActivityResult and onRequestPermissionsResult tell which request is
     * being answered.
     */
    private final int REQUEST_PROFILE = 531, REQUEST_NOTIFICATIONS = 532, REQUEST_LOCATION = 533;
    /**
     * Both coarse and fine location are requested before going on duty, and
     * onRequestPermissionsResult only proceeds when every one of them is granted.
     */
    private final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Templates of the current fleetInfo, in the same order as the rows added to llTemplates.
     * Their isSelected flags hold the unsaved filter choice, which clearTemplates and applyFilter
     * read by index and by name.
     */
    List<Template> templateList;
    View btnApplyFilter;
    /**
     * Badge text written by NotificationBadgeUpdater; it is left empty instead of showing zero.
     */
    TextView tvNotificationsCount;
    /**
     * The agent shown in the side menu; it is replaced when ProfileActivity returns an updated
     * one.
     */
    private FleetInfo fleetInfo;
    private SwitchCompat swDuty;
    private TextView tvNoTasks, tvClearTemplates, tvMenuName;
    private View llFilter, rlMenuPanel, rlTutorial, tvMenuEarnings;
    private LinearLayout llTemplates, llMenuOptions;
    private RecyclerView rvTasks;
    // The tutorial's steps in order: side menu, duty, filter, notifications.
    private View[] tutorialTopMenus, tutorialArrows, tutorialTexts;
    /**
     * Index of the tutorial step on screen, 0 to 3 for the four steps. The animation chains change
     * it, not the tap that starts a step.
     */
    private int selectedItem;
    /**
     * Backing list read directly by TasksAdapter; a successful load replaces its whole contents.
     */
    private final ArrayList<Task> tasks = new ArrayList<>();

    /**
     * Any local broadcast with the action "refresh_data" reloads the list with the current filter;
     * the intent's extras are not read.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadTasks();
        }
    };

    @Override
    protected void init(int layoutResourceId) {
        // The layout handed to the base class is always activity_home, whatever id was passed in.
        super.init(R.layout.activity_home);
        swDuty = findViewById(R.id.swDuty);
        tvNotificationsCount = findViewById(R.id.tvNotificationsCount);
        tvNoTasks = findViewById(R.id.tvNoTasks);
        tvClearTemplates = findViewById(R.id.tvClearTemplates);
        tvMenuName = findViewById(R.id.tvMenuName);
        tvMenuEarnings = findViewById(R.id.tvMenuEarnings);
        btnApplyFilter = findViewById(R.id.btnApplyFilter);
        llFilter = findViewById(R.id.llFilter);
        llTemplates = findViewById(R.id.llTemplates);
        llMenuOptions = findViewById(R.id.llMenuOptions);
        rlMenuPanel = findViewById(R.id.rlMenuPanel);
        rlTutorial = findViewById(R.id.rlTutorial);
        rvTasks = findViewById(R.id.rvTasks);
        // The adapter reads the shared tasks list, so after a load a notifyDataSetChanged is all
        // the list needs.
        rvTasks.setLayoutManager(new LinearLayoutManager(this));
        rvTasks.setAdapter(new TasksAdapter());
        // The three arrays are parallel: index i of each belongs to the same tutorial step, and
        // startTutorial and both step methods rely on that alignment.
        tutorialTopMenus = views(R.id.imgTutorialMenu, R.id.tvTutorialDuty, R.id.tvTutorialFilter, R.id.imgTutorialNotifications);
        tutorialArrows = views(R.id.imgArrowMenu, R.id.imgArrowDuty, R.id.imgArrowFilter, R.id.imgArrowNotifications);
        tutorialTexts = views(R.id.tvTutorialTextMenu, R.id.tvTutorialTextDuty, R.id.tvTutorialTextFilter, R.id.tvTutorialTextNotifications);
        // Dynamic menu rows, template rows and task rows get their own listeners elsewhere; every
        // view here goes through onClick.
        Utils.setOnClickListener(this, findViewById(iMenu), rlMenuPanel, swDuty, findViewById(iFilter), findViewById(iNotifications),
                tvClearTemplates, btnApplyFilter, findViewById(iProfile), findViewById(iSettings), findViewById(iChangePassword),
                tvMenuEarnings, findViewById(iCreateTask), findViewById(iTutorial));
        // Registered here and only unregistered in onDestroy, so refreshes arrive even while
        // another screen is on top of this one.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("refresh_data"));
    }

    /**
     * Looks each id up in argument order, so slot i holds the view for the i-th id; an id missing
     * from the layout leaves null in its slot.
     */
    private View[] views(int... ids) {
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = findViewById(ids[i]);
        }
        return views;
    }

    /**
     * Without a FleetInfo extra (opened from a notification's "open" action) the stored login
     * data gives the agent.
     */
    @Override
    protected void render(Bundle savedInstanceState) {
        Bundle extras = getIntent().getExtras();
        // Both a missing extras bundle and a bundle without the key leave fleetInfo null, and then
        // fall through to the stored data.
        fleetInfo = extras == null ? null : (FleetInfo) extras.getParcelable(FleetInfo.class.getName());
        if (fleetInfo == null) {
            fleetInfo = Dependencies.getFleetInfo(this);
        }
        tvMenuName.setText(Utils.assign(fleetInfo.getName()));
        tvMenuEarnings.setVisibility(fleetInfo.isEarningsEnable() ? View.VISIBLE : View.GONE);
        // One styled row is appended per dynamic option. Each row's lambda captures its own
        // option, so a tap opens that option's page.
        for (DynamicMenuOptions option : fleetInfo.getDynamic_menu_options()) {
            TextView tvOption = new TextView(this, null, 0, R.style.MenuRow);
            tvOption.setText(option.getName());
            tvOption.setOnClickListener(view -> openMenuPage(option));
            llMenuOptions.addView(tvOption);
        }
        renderTemplates();
        // The locally saved duty status is shown first, before any server call has been made.
        setFleetStatus(getAppManager().getFleetStatus(this));
        loadTasks();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen for task-status changes, which arrive in onTaskStatusChanged. It
        // also recounts the badge on every return to the screen.
        getAppManager().registerTaskNotificationListener(this);
        manageNotificationBadge();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no broadcast triggers a load for a screen that is
        // going away.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /**
     * One row per template of the fleet, ticked when the saved filter holds it.
     */
    private void renderTemplates() {
        // The saved filter stores template names, and ticks are restored by exact, case-sensitive
        // match. For example, a saved "A" ticks a template named "A" but not one named "a".
        List<String> chosen = getFilters().getTemplates();
        templateList = fleetInfo.getTemplates();
        for (Template template : templateList) {
            template.setIsSelected(chosen.contains(template.getTemplateName()) ? 1 : 0);
            View row = getLayoutInflater().inflate(R.layout.layout_home_template_row, llTemplates, false);
            // The tag carries the template name so TemplateRowListener can find the template
            // behind a tapped row.
            row.setTag(template.getTemplateName());
            ((TextView) row.findViewById(R.id.tvTemplate)).setText(template.getTemplateName());
            showTemplateRow(row, template.getIsSelected() == 1);
            row.setOnClickListener(new TemplateRowListener(this));
            llTemplates.addView(row);
        }
        checkForClearTemplateVisibility();
    }

    /**
     * Gives a row the same look TemplateRowListener gives a toggled row: a tick and semi-bold text
     * when selected, light text otherwise.
     */
    private void showTemplateRow(View row, boolean selected) {
        row.findViewById(R.id.imgTick).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        ((TextView) row.findViewById(R.id.tvTemplate)).setTextAppearance(this,
                selected ? R.style.CustomTextAppearance_SemiBold : R.style.CustomTextAppearance_Light);
    }

    /**
     * "Clear" shows while any template is ticked.
     */
    void checkForClearTemplateVisibility() {
        // Ors every flag together. For example, flags 0,1,0 show the clear control and 0,0,0 hide
        // it; an empty template list hides it too.
        boolean anySelected = false;
        for (Template template : templateList) {
            anySelected |= template.getIsSelected() == 1;
        }
        tvClearTemplates.setVisibility(anySelected ? View.VISIBLE : View.GONE);
    }

    private void clearTemplates() {
        // Row i of llTemplates belongs to template i because renderTemplates added them in list
        // order.
        for (int i = 0; i < templateList.size(); i++) {
            templateList.get(i).setIsSelected(0);
            showTemplateRow(llTemplates.getChildAt(i), false);
        }
        checkForClearTemplateVisibility();
        // Clearing changes only the unsaved choice; the saved filter and the task list change when
        // apply is tapped.
        btnApplyFilter.setVisibility(View.VISIBLE);
    }

    /**
     * Saves the ticked templates as the filter and reloads; no template ticked shows all tasks.
     */
    private void applyFilter() {
        // Names are collected in template order. For example, ticks on the first and third of A, B
        // and C save [A, C].
        ArrayList<String> chosen = new ArrayList<>();
        for (Template template : templateList) {
            if (template.getIsSelected() == 1) {
                chosen.add(template.getTemplateName());
            }
        }
        Filters filters = getFilters();
        filters.setTemplates(chosen);
        // The filter is saved before loadTasks, because loadTasks reads it back from storage
        // through getFilters.
        Dependencies.saveFilters(this, filters);
        // Applying hides the apply button and closes the filter panel.
        btnApplyFilter.setVisibility(View.GONE);
        llFilter.setVisibility(View.GONE);
        loadTasks();
    }

    private Filters getFilters() {
        Filters filters = Dependencies.getFilters(this);
        // When nothing has been saved yet, a new Filters is used instead of null.
        return filters == null ? new Filters() : filters;
    }

    /**
     * Today's tasks, only those of the filter's templates (names sent comma-separated) when it
     * has any.
     */
    private void loadTasks() {
        CommonParams.Builder builder = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("date", DateUtils.getInstance().getTodaysDate().split(" ")[0]);
        List<String> templates = getFilters().getTemplates();
        if (!templates.isEmpty()) {
            // With no saved templates the parameter is left out. Otherwise templates A and B are
            // sent as "A,B".
            builder.add("templates", TextUtils.join(",", templates));
        }
        RestClient.getApiInterface(this).getTasks(builder.build().getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, false, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        // The list is cleared only on success, so a failed load keeps the previous
                        // tasks on screen.
                        tasks.clear();
                        // The response is read as an array of Task, and the server's order is
                        // kept.
                        tasks.addAll(Arrays.asList(commonResponse.toResponseModel(Task[].class)));
                        rvTasks.getAdapter().notifyDataSetChanged();
                        // The empty message shows exactly when the loaded list has no tasks.
                        tvNoTasks.setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void failure(APIError error) {
                    }
                });
    }

    /**
     * Asks the server to change duty. Going on duty first needs location access: without it the
     * permissions are requested and the change waits for the answer (onRequestPermissionsResult).
     * The switch follows the status AppManager actually saved.
     */
    private void changeDuty(final boolean isOnline) {
        // A false result from askUserToGrantPermission ends the call, and the change waits for the
        // permission answer. Going off duty never asks.
        if (isOnline && !getAppManager().askUserToGrantPermission(this, LOCATION_PERMISSIONS,
                getString(R.string.please_grant_permission_location_text), REQUEST_LOCATION)) {
            return;
        }
        CommonParams params = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("is_available", isOnline ? 1 : 0)
                .build();
        RestClient.getApiInterface(this).changeAvailability(params.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, true, true) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        // The event is logged only after the server accepts the change.
                        getAppManager().logFirebaseEvent(isOnline ? "hamburger_on_duty" : "hamburger_off_duty");
                        // AppManager's setFleetStatus returns the status it stored. That value,
                        // not isOnline, drives the switch.
                        setFleetStatus(getAppManager().setFleetStatus(HomeActivity.this, isOnline));
                    }

                    @Override
                    public void failure(APIError error) {
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION) {
            // granted starts true only when at least one result came back, and then every result
            // must be PERMISSION_GRANTED. For example, coarse granted but fine denied counts as
            // refused.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                // On a grant the duty change is retried, and this time it passes the permission
                // check.
                changeDuty(true);
            } else {
                Utils.snackBar(this, getString(R.string.please_grant_permission_location_text), 0);
            }
        }
    }

    /**
     * Shows the duty status, e.g. after a push changed it (flag 7).
     */
    public void setFleetStatus(boolean isOnline) {
        // setChecked does not go through onClick, so showing a status here never sends a request
        // to the server.
        swDuty.setChecked(isOnline);
        swDuty.setText(isOnline ? R.string.on_duty_text : R.string.off_duty_text);
    }

    /**
     * Refreshes the badge with the number of stored notifications; safe from any thread.
     */
    public void manageNotificationBadge() {
        // The update is posted to the main thread because it writes to tvNotificationsCount.
        runOnUiThread(new NotificationBadgeUpdater(this));
    }

    @Override
    public void onTaskStatusChanged(int purpose, Bundle backpack) {
        // Any status change reloads the whole list; purpose and backpack are not read.
        loadTasks();
    }

    @Override
    public void onClick(View view) {
        // While the side menu is open every tap lands on it (an item or beside it): it closes.
        rlMenuPanel.setVisibility(View.GONE);
        // The panel has just been hidden, so a tap on the menu button reopens it and every other
        // case leaves it closed.
        switch (view.getId()) {
            case iMenu:
                rlMenuPanel.setVisibility(View.VISIBLE);
                break;
            case iDuty:
                // The click has already flipped the switch; it shows the old status until the
                // server agrees.
                boolean wanted = swDuty.isChecked();
                // Reverting here means a refused permission or a failed request leaves the old
                // status showing; only a successful change in changeDuty moves the switch.
                swDuty.setChecked(!wanted);
                changeDuty(wanted);
                break;
            case iFilter:
                // Toggles the filter panel. Unsaved ticks stay in templateList while it is hidden.
                llFilter.setVisibility(llFilter.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case iNotifications:
                // The result only matters for refreshing the badge when this screen comes back.
                startActivityForResult(new Intent(this, NotificationsActivity.class), REQUEST_NOTIFICATIONS);
                overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
                break;
            case iClearTemplates:
                clearTemplates();
                break;
            case iApplyFilter:
                applyFilter();
                break;
            case iProfile:
                Bundle bundle = new Bundle();
                // ProfileActivity gets the current agent and can send an updated one back under
                // the same key.
                bundle.putParcelable(FleetInfo.class.getName(), fleetInfo);
                Transition.transitForResult(this, ProfileActivity.class, REQUEST_PROFILE, bundle);
                break;
            case iSettings:
                Transition.transit(this, SettingsActivity.class, null);
                break;
            case iChangePassword:
                Transition.transit(this, ChangePasswordActivity.class, null);
                break;
            case iEarnings:
                Transition.transit(this, EarningsActivity.class, null);
                break;
            case iCreateTask:
                Transition.transit(this, CreateTaskActivity.class, null);
                break;
            case iTutorial:
                startTutorial();
                break;
        }
    }

    private void openMenuPage(DynamicMenuOptions option) {
        // The side menu is closed here because these dynamic rows do not go through onClick.
        rlMenuPanel.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        bundle.putParcelable("dynamic_options", option);
        Transition.transit(this, DynamicSideMenuWebView.class, bundle);
    }

    private void openTask(Task task) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(Task.class.getName(), task);
        Transition.transit(this, TaskDetailsActivity.class, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_PROFILE:
                // The menu name changes only for an OK result that carries a FleetInfo; any other
                // return keeps the current agent.
                if (resultCode == RESULT_OK && data != null && data.getParcelableExtra(FleetInfo.class.getName()) != null) {
                    fleetInfo = data.getParcelableExtra(FleetInfo.class.getName());
                    tvMenuName.setText(Utils.assign(fleetInfo.getName()));
                }
                break;
            case REQUEST_NOTIFICATIONS:
                // The badge is recounted whatever result code came back.
                manageNotificationBadge();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Panels close one per back press, in this order: tutorial, side menu, filter. Only when
        // all three are hidden does back leave the screen. For example, with the menu and filter
        // both open, the first press closes the menu, the second the filter and the third leaves.
        View[] panels = {rlTutorial, rlMenuPanel, llFilter};
        for (View panel : panels) {
            if (panel.getVisibility() == View.VISIBLE) {
                panel.setVisibility(View.GONE);
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * Opens the tutorial on its first step, every step's views reset from earlier runs.
     */
    private void startTutorial() {
        // Every step's views get full alpha and zero offset, undoing what the fades and slides
        // left on them. Only step 0's views are made visible.
        for (int i = 0; i < tutorialTexts.length; i++) {
            for (View view : new View[]{tutorialTopMenus[i], tutorialArrows[i], tutorialTexts[i]}) {
                view.setVisibility(i == 0 ? View.VISIBLE : View.GONE);
                view.setAlpha(1f);
                view.setTranslationX(0f);
            }
        }
        rlTutorial.setVisibility(View.VISIBLE);
        // selectedItem is reset so the next tap steps from 0. The touch listener is installed
        // again in case a closed run left it off.
        setSelectedItem(0);
        startTutorialTouchListener();
    }

    void setSelectedItem(int position) {
        selectedItem = position;
    }

    /**
     * The first step's arrow: the one under the side-menu button.
     */
    View getArrowImageView() {
        // BackwardMenuFadeOutListener compares against this arrow to choose between INVISIBLE and
        // GONE.
        return tutorialArrows[0];
    }

    /**
     * Lets the overlay take a tap again: on the right half it steps forward (past the last step it
     * closes), on the left half back. A step turns this off until its animations end.
     */
    void startTutorialTouchListener() {
        rlTutorial.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // The width is halved as a float. For example, on a 1080-pixel-wide overlay, lifts
                // at x greater than 540 go forward and the rest go back.
                if (event.getX() > view.getWidth() / 2f) {
                    stepTutorialForward();
                } else {
                    stepTutorialBack();
                }
            }
            // Returning true consumes every event, so taps on the overlay never reach the views
            // beneath it.
            return true;
        });
    }

    /**
     * The current arrow fades and its text slides out; the Forward..Listener chain then brings in
     * the next arrow, top-menu item and text, and moves the selection on.
     */
    private void stepTutorialForward() {
        // At the last step (index 3 of four) a forward tap closes the overlay without any
        // animation.
        if (selectedItem == tutorialTexts.length - 1) {
            rlTutorial.setVisibility(View.GONE);
            return;
        }
        // Taps are ignored until ForwardTextSlideInListener installs the listener again, so two
        // steps never run at once.
        rlTutorial.setOnTouchListener(null);
        TutorialStep step = new TutorialStep(this);
        // position is the step being left; the chain later sets selectedItem to position + 1.
        step.position = selectedItem;
        step.previousArrowImage = tutorialArrows[selectedItem];
        step.previousText = tutorialTexts[selectedItem];
        step.nextArrowImage = tutorialArrows[selectedItem + 1];
        step.nextTopMenu = tutorialTopMenus[selectedItem + 1];
        step.nextText = tutorialTexts[selectedItem + 1];
        // Both animations start together. The 100 ms arrow fade only hides the old arrow, while
        // the end of the 300 ms text slide starts the rest of the chain. So the next arrow begins
        // about 300 ms after the tap.
        YoYo.with(Techniques.FadeOut).withListener(new ForwardArrowFadeOutListener(step)).duration(100L).playOn(step.previousArrowImage);
        YoYo.with(Techniques.SlideOutRight).withListener(new ForwardTextSlideOutListener(step)).duration(300L).playOn(step.previousText);
    }

    /**
     * The current arrow and top-menu item fade and the text slides out; the Backward..Listener
     * chain then brings back the previous step.
     */
    private void stepTutorialBack() {
        // Back from step 0 does nothing, and the touch listener stays in place.
        if (selectedItem == 0) {
            return;
        }
        rlTutorial.setOnTouchListener(null);
        TutorialStep step = new TutorialStep(this);
        step.position = selectedItem;
        step.previousArrowImage = tutorialArrows[selectedItem];
        // Unlike the forward step, the backward step also removes the current top-menu item,
        // because forward steps only ever show top-menu items and never hide them.
        step.previousTopMenu = tutorialTopMenus[selectedItem];
        step.previousText = tutorialTexts[selectedItem];
        step.nextArrowImage = tutorialArrows[selectedItem - 1];
        step.nextTopMenu = tutorialTopMenus[selectedItem - 1];
        step.nextText = tutorialTexts[selectedItem - 1];
        // Only this arrow fade runs without a listener. The menu fade and the 300 ms text slide
        // decide what happens next.
        YoYo.with(Techniques.FadeOut).duration(100L).playOn(step.previousArrowImage);
        YoYo.with(Techniques.FadeOut).withListener(new BackwardMenuFadeOutListener(step)).duration(100L).playOn(step.previousTopMenu);
        YoYo.with(Techniques.SlideOutLeft).withListener(new BackwardTextSlideOutListener(step)).duration(300L).playOn(step.previousText);
    }

    /**
     * Static, with the activity held explicitly. Each row gets its own instance, and all of them
     * share templateList.
     */
    private static class TemplateRowListener implements View.OnClickListener {
        final HomeActivity activity;

        TemplateRowListener(HomeActivity activity) {
            this.activity = activity;
        }

        /**
         * Toggles one template row in the filter list and then refreshes the clear and apply controls.
         */
        public void onClick(View view) {
            for (Template template : this.activity.templateList) {
                // The row is matched to a template by its tag, ignoring case; only the first match is
                // toggled, and the loop stops there.
                if (template.getTemplateName().equalsIgnoreCase(view.getTag().toString())) {
                    ImageView imgTick = (ImageView) view.findViewById(R.id.imgTick);
                    // A visible tick means the template was selected, so it becomes 0; otherwise
                    // it becomes 1.
                    template.setIsSelected(imgTick.getVisibility() == View.VISIBLE ? 0 : 1);
                    // An unselected row hides its tick with View.INVISIBLE, which keeps its space
                    // so the row does not shift.
                    imgTick.setVisibility(template.getIsSelected() == 0 ? View.INVISIBLE : View.VISIBLE);
                    // The text style follows the new flag, matching what showTemplateRow gives.
                    TextView tv = (TextView) view.findViewById(R.id.tvTemplate);
                    tv.setTextAppearance(this.activity, template.getIsSelected() == 0 ? R.style.CustomTextAppearance_Light : R.style.CustomTextAppearance_SemiBold);
                    this.activity.checkForClearTemplateVisibility();
                    // The apply button appears after any toggle, even when nothing is left selected.
                    this.activity.btnApplyFilter.setVisibility(View.VISIBLE);
                    break;
                }
            }

        }
    }

    /**
     * Runnable posted by manageNotificationBadge; it counts the stored notifications again each
     * time it runs.
     */
    private static class NotificationBadgeUpdater implements Runnable {
        final HomeActivity activity;

        NotificationBadgeUpdater(HomeActivity activity) {
            this.activity = activity;
        }

        /**
         * Refreshes the badge with the count of stored notifications; a count of zero leaves the badge
         * empty instead of showing 0.
         */
        public void run() {
            try {
                // The count is the size of the full list that NotificationOperations loads from
                // storage.
                int notiCount = (new NotificationOperations(this.activity)).getAllNotifications().size();
                if (notiCount > 0) {
                    // Formatting with the default locale renders the digits in the user's own number
                    // style.
                    this.activity.tvNotificationsCount.setText(String.format(Locale.getDefault(), "%d", notiCount));
                } else {
                    this.activity.tvNotificationsCount.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * One step of the tutorial, forward or back: the step it leaves (position) and the views that go
     * and come, read by the animation listeners below.
     */
    private static class TutorialStep {
        final HomeActivity activity;
        /**
         * Captured at the tap, so the listeners below work from it rather than from selectedItem,
         * which changes partway through the forward chain.
         */
        int position;
        /**
         * A forward step leaves previousTopMenu null, since only the backward chain reads it.
         */
        View previousArrowImage, previousTopMenu, previousText, nextArrowImage, nextTopMenu, nextText;

        TutorialStep(HomeActivity activity) {
            this.activity = activity;
        }
    }

    /**
     * One of the two listeners that stepTutorialForward starts. It only hides the old arrow and
     * starts nothing further.
     */
    private static class ForwardArrowFadeOutListener implements Animator.AnimatorListener {
        final TutorialStep parent;

        ForwardArrowFadeOutListener(TutorialStep parent) {
            this.parent = parent;
        }

        public void onAnimationStart(Animator animator) {
        }

        /**
         * Once its animation finishes, the previous arrow is hidden with View.GONE, so it stops
         * taking layout space.
         */
        public void onAnimationEnd(Animator animator) {
            this.parent.previousArrowImage.setVisibility(View.GONE);
        }

        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }
    }

    /**
     * Listens on the 300 ms slide-out of the old text; its end is where the forward chain carries
     * on.
     */
    private static class ForwardTextSlideOutListener implements Animator.AnimatorListener {
        final TutorialStep parent;

        ForwardTextSlideOutListener(TutorialStep parent) {
            this.parent = parent;
        }

        public void onAnimationStart(Animator animator) {
        }

        /**
         * After the outgoing animation, the previous text is removed (View.GONE) and the next
         * arrow fades in over 100 ms, which starts the forward chain.
         */
        public void onAnimationEnd(Animator animator) {
            this.parent.previousText.setVisibility(View.GONE);
            YoYo.with(Techniques.FadeIn).withListener(new ForwardArrowFadeInListener(this)).duration(100L).playOn(this.parent.nextArrowImage);
        }

        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }
    }

    /**
     * Reaches the TutorialStep through two parent links.
     */
    private static class ForwardArrowFadeInListener implements Animator.AnimatorListener {
        final ForwardTextSlideOutListener parent;

        ForwardArrowFadeInListener(ForwardTextSlideOutListener parent) {
            this.parent = parent;
        }

        public void onAnimationStart(Animator animator) {
        }

        /**
         * After the arrow fades in, the next menu fades in over 100 ms and the selection moves forward
         * one item, e.g. from position 2 to 3.
         */
        public void onAnimationEnd(Animator animator) {
            // selectedItem moves on here, before the menu and text have arrived, but taps stay off
            // until the chain ends.
            YoYo.with(Techniques.FadeIn).withListener(new ForwardMenuFadeInListener(this)).duration(100L).playOn(this.parent.parent.nextTopMenu);
            this.parent.parent.activity.setSelectedItem(this.parent.parent.position + 1);
        }

        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }
    }

    /**
     * Reaches the TutorialStep through three parent links.
     */
    private static class ForwardMenuFadeInListener implements Animator.AnimatorListener {
        final ForwardArrowFadeInListener parent;

        ForwardMenuFadeInListener(ForwardArrowFadeInListener parent) {
            this.parent = parent;
        }

        /**
         * The next menu and arrow become visible as soon as the fade starts.
         */
        public void onAnimationStart(Animator animator) {
            this.parent.parent.parent.nextTopMenu.setVisibility(View.VISIBLE);
            this.parent.parent.parent.nextArrowImage.setVisibility(View.VISIBLE);
        }

        /**
         * When the fade ends, the next text slides in from the left over 500 ms, and the final
         * listener takes over from there.
         */
        public void onAnimationEnd(Animator animator) {
            YoYo.with(Techniques.SlideInLeft).withListener(new ForwardTextSlideInListener(this)).duration(500L).playOn(this.parent.parent.parent.nextText);
        }

        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }
    }

    /**
     * Last step of the forward chain: it shows the next text as the slide starts, then re-enables
     * tutorial touch handling.
     */
    private static class ForwardTextSlideInListener implements Animator.AnimatorListener {
        /**
         * Reaches the TutorialStep through four parent links.
         */
        final ForwardMenuFadeInListener parent;

        ForwardTextSlideInListener(ForwardMenuFadeInListener parent) {
            this.parent = parent;
        }

        public void onAnimationStart(Animator animator) {
            this.parent.parent.parent.parent.nextText.setVisibility(View.VISIBLE);
        }

        public void onAnimationEnd(Animator animator) {
            // Taps are accepted again about 1000 ms after the forward tap: a 300 ms slide-out, a
            // 100 ms arrow fade, a 100 ms menu fade and a 500 ms slide-in.
            this.parent.parent.parent.parent.activity.startTutorialTouchListener();
        }

        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }
    }

    /**
     * Listens on the 100 ms fade of the top-menu item that stepTutorialBack starts.
     */
    private static class BackwardMenuFadeOutListener implements Animator.AnimatorListener {
        final TutorialStep parent;

        BackwardMenuFadeOutListener(TutorialStep parent) {
            this.parent = parent;
        }

        public void onAnimationStart(Animator animator) {
        }

        /**
         * The previous menu stays INVISIBLE and keeps its space only when its arrow is the
         * activity's current arrow view; otherwise it is set GONE.
         */
        public void onAnimationEnd(Animator animator) {
            if (this.parent.previousArrowImage == this.parent.activity.getArrowImageView()) {
                this.parent.previousTopMenu.setVisibility(View.INVISIBLE);
            } else {
                this.parent.previousTopMenu.setVisibility(View.GONE);
            }
        }

        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }
    }

    /**
     * Listens on the 300 ms slide-out of the text that stepTutorialBack starts.
     */
    private static class BackwardTextSlideOutListener implements Animator.AnimatorListener {
        final TutorialStep parent;

        BackwardTextSlideOutListener(TutorialStep parent) {
            this.parent = parent;
        }

        public void onAnimationStart(Animator animator) {
        }

        /**
         * The previous text is removed (View.GONE) and the next arrow fades in over 100 ms; every
         * later backward step hangs off this fade.
         */
        public void onAnimationEnd(Animator animator) {
            this.parent.previousText.setVisibility(View.GONE);
            YoYo.with(Techniques.FadeIn).withListener(new BackwardArrowFadeInListener(this)).duration(100L).playOn(this.parent.nextArrowImage);
        }

        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }
    }

    /**
     * Unlike the forward chain, the backward chain starts the menu fade together with the arrow
     * fade instead of after it.
     */
    private static class BackwardArrowFadeInListener implements Animator.AnimatorListener {
        final BackwardTextSlideOutListener parent;

        BackwardArrowFadeInListener(BackwardTextSlideOutListener parent) {
            this.parent = parent;
        }

        /**
         * The next menu fades in over 100 ms while the arrow fade is still running.
         */
        public void onAnimationStart(Animator animator) {
            YoYo.with(Techniques.FadeIn).withListener(new BackwardMenuFadeInListener(this)).duration(100L).playOn(this.parent.parent.nextTopMenu);
        }

        /**
         * Only after the arrow fade ends does the next text slide in from the right over 500 ms, so
         * the text arrives after the arrow.
         */
        public void onAnimationEnd(Animator animator) {
            YoYo.with(Techniques.SlideInRight).withListener(new BackwardTextSlideInListener(this)).duration(500L).playOn(this.parent.parent.nextText);
        }

        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }
    }

    /**
     * Only the start of the fade does work; nothing waits for this menu fade to end.
     */
    private static class BackwardMenuFadeInListener implements Animator.AnimatorListener {
        final BackwardArrowFadeInListener parent;

        BackwardMenuFadeInListener(BackwardArrowFadeInListener parent) {
            this.parent = parent;
        }

        /**
         * The next menu and arrow are made visible as soon as their fade starts, so the fade plays on
         * views that are shown.
         */
        public void onAnimationStart(Animator animator) {
            this.parent.parent.parent.nextTopMenu.setVisibility(View.VISIBLE);
            this.parent.parent.parent.nextArrowImage.setVisibility(View.VISIBLE);
        }

        public void onAnimationEnd(Animator animator) {
        }

        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }
    }

    /**
     * Last link of the backward chain, reached after the arrow fade ends.
     */
    private static class BackwardTextSlideInListener implements Animator.AnimatorListener {
        final BackwardArrowFadeInListener parent;

        BackwardTextSlideInListener(BackwardArrowFadeInListener parent) {
            this.parent = parent;
        }

        public void onAnimationStart(Animator animator) {
            this.parent.parent.parent.nextText.setVisibility(View.VISIBLE);
        }

        /**
         * After the next text slides in, tutorial touch handling is re-enabled and the selection moves
         * back one item, e.g. from position 3 to 2.
         */
        public void onAnimationEnd(Animator animator) {
            // Taps come back about 900 ms after the backward tap: a 300 ms slide-out, a 100 ms
            // arrow fade with the menu fade running alongside it, and a 500 ms slide-in. Both
            // lines run in one main-thread callback, so no tap sees the old index.
            this.parent.parent.parent.activity.startTutorialTouchListener();
            this.parent.parent.parent.activity.setSelectedItem(this.parent.parent.parent.position - 1);
        }

        public void onAnimationCancel(Animator animator) {
        }

        public void onAnimationRepeat(Animator animator) {
        }
    }

    /**
     * Rows of the day's tasks: time and type, then customer and address.
     */
    private class TasksAdapter extends RecyclerView.Adapter<TasksAdapter.ViewHolder> {

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView tvTimeAndType, tvAddress;
            private final View rlTask;

            ViewHolder(View itemView) {
                super(itemView);
                tvTimeAndType = itemView.findViewById(R.id.tvTimeAndType);
                tvAddress = itemView.findViewById(R.id.tvAddress);
                rlTask = itemView.findViewById(R.id.rlTask);
                ((ImageView) itemView.findViewById(R.id.imgDot)).setBackgroundResource(R.drawable.black_color_oval);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.layout_task_item, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Task task = tasks.get(position);
            // The pattern hh:mm aa gives a 12-hour time with an AM/PM marker, for example 02:05 PM
            // for a pickup at 14:05:00.
            String time = DateUtils.getInstance().parseDateAs(task.getJob_pickup_datetime(), "yyyy-MM-dd HH:mm:ss", "hh:mm aa");
            // The task type's resourceId names a string resource that is shown after the time and
            // a dash.
            holder.tvTimeAndType.setText(time + " - " + getString(task.getTaskType().resourceId));
            // An empty customer name leaves just the address; otherwise the row shows "name,
            // address".
            holder.tvAddress.setText(task.getCustomer_username().isEmpty() ? task.getJob_address()
                    : task.getCustomer_username() + ", " + task.getJob_address());
            // Each bind captures that position's Task, so a tap opens the task the row was last
            // bound to.
            holder.rlTask.setOnClickListener(view -> openTask(task));
        }

        @Override
        public int getItemCount() {
            // The row count comes straight from the shared list, which is why loadTasks has to
            // notify the adapter after changing it.
            return tasks.size();
        }
    }
}
