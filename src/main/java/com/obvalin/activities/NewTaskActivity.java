/*
 * Shows pending new-task offers in two lists: tasks flagged just_now and earlier ones. The data is
 * a NewTaskData taken from AppManager's shared cache, or fetched from the getNewTasks endpoint
 * when that cache is empty. The data is a list of groups, one per job. populateData flattens the
 * groups into the two lists and tags each task with its link position and parent job. render then
 * builds the adapters, the counter, the label and section visibility. refreshTaskList removes one
 * job's group from the screen and the cache, and status callbacks from AppManager either reuse the
 * cache or refetch. Every exit sends a local refresh_data broadcast before finishing.
 */
package com.obvalin.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.adapter.NewTasksAdapter;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;
import com.obvalin.appdata.Dependencies;
import com.obvalin.dialog.TaskNotificationDialog;
import com.obvalin.model.NewTask;
import com.obvalin.model.NewTaskData;
import com.obvalin.plugin.LinearLayoutManagerWithSmoothScroller;
import com.obvalin.retrofit2.APIError;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.CommonResponse;
import com.obvalin.retrofit2.ResponseResolver;
import com.obvalin.retrofit2.RestClient;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.DateUtils;
import com.obvalin.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class NewTaskActivity extends BaseActivity implements View.OnClickListener, TaskNotificationDialog.Listener {

    private RecyclerView rvNewTasks, rvLatestTask;
    private NewTasksAdapter latestTasksAdapter;
    /**
     * Flattened lists built by populateData; refreshTaskList filters them in place by parent job
     * id.
     */
    private ArrayList<NewTask> timeSortedTasksList;
    private ArrayList<NewTask> latestTaskList;
    private TextView tvNewTasks;
    private TextView tvNewTaskLabel;
    private TextView tvJustNow;
    private TextView tvEarlier;
    private NewTaskData newTaskData;
    private LinearLayout llNewTasks;
    private AppManager appManager;
    /**
     * Counts job groups, not single tasks: it is set from the size of the outer list and lowered
     * by one for each job removed.
     */
    private int newTasksCount;
    /**
     * True while a fetch or re-render is pending, so refreshData will not start a second one;
     * render clears it at its end.
     */
    private boolean isRefreshing;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_task);
        initializeData();
    }

    private void initializeData() {
        appManager = getAppManager();

        rvNewTasks = (RecyclerView) findViewById(R.id.rvNewTasks);
        rvNewTasks.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(NewTaskActivity.this));

        rvLatestTask = (RecyclerView) findViewById(R.id.rvLatestTask);
        rvLatestTask.setLayoutManager(new LinearLayoutManagerWithSmoothScroller(NewTaskActivity.this));

        tvNewTasks = (TextView) findViewById(R.id.tvNewTasks);

        tvNewTaskLabel = (TextView) findViewById(R.id.tvNewTaskLabel);
        String callTask;
        // English builds the label from new_text and AppManager's task wording; other languages
        // use the fixed new_tasks string.
        if (getAppManager().isEnglishLanguage(this))
            callTask = getString(R.string.new_text) + " "+ getAppManager().callTaskas(this);
        else callTask = getString(R.string.new_tasks);
        tvNewTaskLabel.setText(callTask);
        tvJustNow = (TextView) findViewById(R.id.tvJustNow);
        tvEarlier = (TextView) findViewById(R.id.tvEarlier);
        llNewTasks = (LinearLayout) findViewById(R.id.llNewTasks);
        RelativeLayout rlClose = (RelativeLayout) findViewById(R.id.rlClose);
        rlClose.setOnClickListener(this);
        // Reuses the shared cache when it is set, so no request is made on open.
        if(appManager.getGlobalNewTaskData()!=null){
            newTaskData = appManager.getGlobalNewTaskData();
            newTasksCount = newTaskData.getNewTasks().size();
            populateData();
        } else {
            loadTasksFor(true);
        }

    }

    private void loadTasksFor(boolean isShowLoading) {
        // Keeps the text before the first space of today's date string, so a value of the form
        // "date time" sends only the date part.
        String currentDate = DateUtils.getInstance().getTodaysDate().split(" ")[0];
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("date", currentDate)
                .build();

        RestClient.getApiInterface(this).getNewTasks(commonParams.getMap())
                .enqueue(new ResponseResolver<CommonResponse>(this, isShowLoading, false) {
                    @Override
                    public void success(CommonResponse commonResponse) {
                        // Any exception while converting or populating ends in the catch below,
                        // which shows a parse-failure snackbar.
                        try {
                            newTaskData = commonResponse.toResponseModel(NewTaskData.class);

                            newTasksCount = newTaskData.getNewTasks().size();
                            populateData();

                            // Stores the fresh data as the shared cache, fetching AppManager first
                            // if this field is still unset.
                            if (appManager != null) {
                                appManager.setGlobalNewTaskData(newTaskData);
                            } else {
                                appManager = getAppManager();
                                appManager.setGlobalNewTaskData(newTaskData);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();

                            // With null lists, render's first check throws, so its catch hides the
                            // panel and closes the screen after 100 ms.
                            render(null, null, 100, false);
                            Utils.snackBar(NewTaskActivity.this, getString(R.string.failed_to_parse_response), getWindow()
                                    .getDecorView().findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
                        }

                    }

                    @Override
                    public void failure(APIError error) {
                        // A failed request takes the same route: the panel is hidden and the
                        // screen closes after 100 ms.
                        render(null, null, 100, false);
                    }
                });
    }


    private void populateData() {
        try {

            // New list objects are made on every call, which is why render builds new adapters
            // around them.
            timeSortedTasksList = new ArrayList<>();
            latestTaskList = new ArrayList<>();

            timeSortedTasksList.clear();
            latestTaskList.clear();

            // With exactly one job group, the Earlier header and list are hidden here, but render
            // afterwards recomputes visibility from the list contents.
            if (newTaskData.getNewTasks().size() == 1) {
                List<NewTask> tasks = newTaskData.getNewTasks().get(0);

                for (int i = 0; i < tasks.size(); i++) {
                    NewTask task = tasks.get(i);

                    // A lone task is ONLY_TASK; the first and last tasks of a longer group are
                    // FIRST_TASK and LAST_TASK. Tasks in between get no status here, so a group of
                    // three is tagged FIRST, nothing, LAST.
                    if (tasks.size() == 1) {
                        task.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.ONLY_TASK.status);
                    } else {
                        if (i == 0) {
                            task.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.FIRST_TASK.status);
                        } else if (i == tasks.size() - 1) {
                            task.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.LAST_TASK.status);
                        }
                    }

                    // Every task in a group takes the first task's job_id as its parent, which is
                    // the id refreshTaskList matches to drop the whole group.
                    task.setParentJobID(Utils.toInt(tasks.get(0).getJob_id()));
                    // The parent timer copies this task's own remaining seconds.
                    task.setParentJobTimer(task.getTime_left_in_seconds());

                    // A just_now value of 1 puts the task in the Just now list; any other value
                    // puts it in Earlier.
                    if (task.getJust_now() == 1) {
                        latestTaskList.add(tasks.get(i));
                    } else {
                        timeSortedTasksList.add(tasks.get(i));
                    }
                }

                tvEarlier.setVisibility(View.GONE);
                tvJustNow.setVisibility(View.GONE);
                rvNewTasks.setVisibility(View.GONE);

            } else {
                // With several groups, each one is flattened in order using the same tagging as
                // the single-group case.
                for (int index = 0; index < newTaskData.getNewTasks().size(); index++) {

                    List<NewTask> tasks = newTaskData.getNewTasks().get(index);

                    for (int i = 0; i < tasks.size(); i++) {
                        NewTask task = tasks.get(i);

                        if (tasks.size() == 1) {
                            task.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.ONLY_TASK.status);
                        } else {
                            if (i == 0) {
                                task.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.FIRST_TASK.status);
                            } else if (i == tasks.size() - 1) {
                                task.setLinkedLineStatus(Constants.TASK_LINKING_STATUS.LAST_TASK.status);
                            }
                        }

                        task.setParentJobID(Utils.toInt(tasks.get(0).getJob_id()));
                        task.setParentJobTimer(task.getTime_left_in_seconds());

                        if (task.getJust_now() == 1) {
                            latestTaskList.add(tasks.get(i));
                        } else {
                            timeSortedTasksList.add(tasks.get(i));
                        }
                    }
                }

                tvEarlier.setVisibility(View.VISIBLE);
                tvJustNow.setVisibility(View.VISIBLE);
                rvNewTasks.setVisibility(View.VISIBLE);

            }

            // A timer of 100 means an empty result closes the screen after 100 ms.
            render(timeSortedTasksList, latestTaskList, 100, true);
        } catch (Exception e) {
            e.printStackTrace();
            render(null, null, 100, false);
            Utils.snackBar(NewTaskActivity.this, getString(R.string.failed_to_parse_response), getWindow()
                    .getDecorView().findViewById(android.R.id.content), Snackbar.LENGTH_LONG);
        }
    }

    /**
     * Rebuilds the counter, the label and both sections from the given lists. When both lists are
     * empty, it hides the panel and schedules performBackAction after timer milliseconds on a
     * Handler for the calling thread's looper.
     */
    private void render(ArrayList<NewTask> timeSortedTasksList, ArrayList<NewTask> latestTasksList, int timer, boolean refreshing) {
        try {
            // Hiding the panel does not stop the method: the counter and sections below are still
            // updated before the delayed close runs.
            if (timeSortedTasksList.isEmpty() && latestTasksList.isEmpty()) {
                llNewTasks.setVisibility(View.GONE);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        performBackAction();
                    }
                }, timer);
            }

            tvNewTasks.setText(String.valueOf(newTasksCount));
            // More than one job gives the plural label, which in English is new_text, a space,
            // AppManager's wording and s_word; a count of zero or one gives the singular forms.
            if (newTasksCount > 1) {
                String callTasks;
                if (getAppManager().isEnglishLanguage(this))
                    callTasks = getString(R.string.new_text) + " " + getAppManager().callTaskas(this) + getString(R.string.s_word);
                else callTasks = getString(R.string.new_tasks);
                tvNewTaskLabel.setText(callTasks);
            } else {
                String callTasks;
                if (getAppManager().isEnglishLanguage(this))
                    callTasks = getString(R.string.new_text) + " "+ getAppManager().callTaskas(this);
                else callTasks = getString(R.string.new_task);
                tvNewTaskLabel.setText(callTasks);
            }

            if (timeSortedTasksList != null) {
                if (!timeSortedTasksList.isEmpty()) {
                    tvEarlier.setVisibility(View.VISIBLE);
                    rvNewTasks.setVisibility(View.VISIBLE);
                    // A new adapter is built on every render instead of updating the previous one.
                    NewTasksAdapter newTasksAdapter = new NewTasksAdapter(this, timeSortedTasksList);
                    rvNewTasks.setAdapter(newTasksAdapter);
                    newTasksAdapter.notifyDataSetChanged();
                } else {
                    tvEarlier.setVisibility(View.GONE);
                    rvNewTasks.setVisibility(View.GONE);
                }

            } else {
                tvEarlier.setVisibility(View.GONE);
                rvNewTasks.setVisibility(View.GONE);
            }

            if (latestTasksList != null) {
                if (!latestTasksList.isEmpty()) {

                    tvJustNow.setVisibility(View.VISIBLE);
                    rvLatestTask.setVisibility(View.VISIBLE);

                    latestTasksAdapter = new NewTasksAdapter(this, latestTasksList);
                    rvLatestTask.setAdapter(latestTasksAdapter);
                    latestTasksAdapter.notifyDataSetChanged();

                } else {
                    tvJustNow.setVisibility(View.GONE);
                    rvLatestTask.setVisibility(View.GONE);
                }

            } else {
                tvJustNow.setVisibility(View.GONE);
                rvLatestTask.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();


            // Any failure above, including null lists, hides the panel and closes the screen after
            // timer milliseconds.
            llNewTasks.setVisibility(View.GONE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    performBackAction();
                }
            }, timer);
        }
        // Runs after both the normal path and the exception path, so refreshData can fetch again.
        isRefreshing = false;
    }


    @Override
    public void onBackPressed() {
        // Only the system back key logs this analytics event; the close row exits without it.
        getAppManager().logFirebaseEvent("action_settings_android_back");
        performBackAction();
    }


    private void performBackAction() {
        // The local broadcast goes out before finish, so receivers in this process get it as the
        // screen closes.
        Intent intent = new Intent("refresh_data");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        finish();
        // The stay animation keeps the screen underneath in place while this one slides down.
        overridePendingTransition(R.anim.stay, R.anim.slide_out_down);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlClose:
                performBackAction();
                break;
        }
    }

    /**
     * called to only refresh the data of the activity.
     */
    public void refreshData() {
        // Ignores calls while a fetch is pending; render clears the flag when the success or
        // failure callback is handled.
        if (!isRefreshing) {
            isRefreshing = true;
            loadTasksFor(true);
        }
    }

    /**
     * used to remove the tasks of the given job from the list.
     */
    public void refreshTaskList(int jobID, int justNow, int timer, boolean autoAllocated) {

        // Removes the job's tasks from the section chosen by justNow, lowers the group count by
        // one and prunes the cache. It then either re-renders everything or, for auto-allocated
        // jobs, patches the existing views.
        try {
            // Afterwards the cache holds every group but the job's, from both sections.
            List<List<NewTask>> new_tasks = new ArrayList<>();
            // A justNow of 1 filters the Just now list and any other value filters Earlier. Each
            // section keeps its list object, which is emptied and refilled with the tasks of other
            // jobs.
            if (justNow == 1) {

                ArrayList<NewTask> itemsToBeAdded = new ArrayList<>();
                for (NewTask newTask : latestTaskList) {
                    if (newTask.getParentJobID() != jobID)
                        itemsToBeAdded.add(newTask);
                }
                latestTaskList.clear();
                if (itemsToBeAdded.size() > 0)
                    latestTaskList.addAll(itemsToBeAdded);

                // One decrement per call, because a job is a single group however many tasks it
                // holds; for example, a count of 3 becomes 2 after removing a job with two tasks.
                newTasksCount--;
                if (autoAllocated) {
                    // Auto-allocated removals notify the existing adapter instead of rebuilding
                    // it.
                    latestTasksAdapter.notifyDataSetChanged();
                }
            } else {
                ArrayList<NewTask> itemsToBeAdded = new ArrayList<>();
                for (NewTask newTask : timeSortedTasksList) {
                    if (newTask.getParentJobID() != jobID)
                        itemsToBeAdded.add(newTask);
                }
                timeSortedTasksList.clear();
                timeSortedTasksList.addAll(itemsToBeAdded);

                newTasksCount--;
                // The adapter check covers the case where render never set an adapter because
                // Earlier was empty.
                if (autoAllocated && rvNewTasks.getAdapter() != null) {
                    rvNewTasks.getAdapter().notifyDataSetChanged();
                }
            }


            if (appManager != null && newTaskData != null) {
                // Groups are matched by their first task's parent id, the id populateData gave
                // every task in the group; groups for jobs 7 and 9 with jobID 9 leave only job 7's
                // group.
                for (List<NewTask> tasks : newTaskData.getNewTasks()) {
                    if (tasks.get(0).getParentJobID() != jobID)
                        new_tasks.add(tasks);
                }
                newTaskData.setNewTasks(new_tasks);
                appManager.setGlobalNewTaskData(newTaskData);
            }

            if (!autoAllocated) {
                isRefreshing = true;
                // If both lists are now empty, render closes the screen after timer milliseconds.
                render(timeSortedTasksList, latestTaskList, timer, true);
            } else {
                tvNewTasks.setText(String.valueOf(newTasksCount));
                // When the last job is removed, the screen closes immediately rather than after
                // render's delay.
                if (newTasksCount == 0)
                    performBackAction();
                if (latestTaskList == null || latestTaskList.isEmpty()) {
                    tvJustNow.setVisibility(View.GONE);
                }

                if (timeSortedTasksList == null || timeSortedTasksList.isEmpty()) {
                    tvEarlier.setVisibility(View.GONE);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the full render is used as a fallback, with the same delayed close
            // when both lists are empty.
            isRefreshing = true;
            render(timeSortedTasksList, latestTaskList, timer, true);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registers each time the screen comes to the foreground, so AppManager's task status
        // changes reach onTaskStatusChanged.
        appManager.registerTaskNotificationListener(this);
    }



    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onTaskStatusChanged(int purpose, Bundle backpack) {
        // Purposes 1 and 2 rebuild the lists from AppManager's cache without a request when it is
        // set; any other purpose, or an empty cache, refetches through refreshData.
        if (1 == purpose || 2 == purpose) {
            if(appManager.getGlobalNewTaskData()!=null){
                newTaskData = appManager.getGlobalNewTaskData();
                newTasksCount = newTaskData.getNewTasks().size();
                populateData();
            } else {
                refreshData();
            }

        } else {

            refreshData();
        }
    }
}
