/*
 * Shows the locally stored notifications newest-first in a list, reloading them from the
 * notification database on pull-to-refresh, after a confirmed clear-all, and whenever the app
 * manager reports a task status change. getAdapter is the single place where the list and its
 * adapter are rebuilt. refreshNotificationsData installs the result, then setMessage updates the
 * empty-state text and the clear-all label from that same list. Leaving through back or the close
 * control deletes all stored notifications if the list shown was non-empty, sets RESULT_OK and
 * slides the screen down.
 */
package com.obvalin;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.adapter.NotificationsAdapter;
import com.obvalin.appdata.AppManager;
import com.obvalin.database.NotificationOperations;
import com.obvalin.dialog.OptionsDialog;
import com.obvalin.dialog.TaskNotificationDialog;
import com.obvalin.model.AppNotification;
import com.obvalin.structure.BaseActivity;

import java.util.ArrayList;

public class NotificationsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, TaskNotificationDialog.Listener {
	private AppManager appManager;
	private SwipeRefreshLayout srlRefreshNotification;
	private TextView tvClearNotifications;
	private RecyclerView rvNotificationsList;
	private TextView tvMessage;
	private ArrayList<AppNotification> appNotificationsList;
	private final String TAG = "NotificationsFragment";
	private final String APP_NOTIFICATIONS_LIST = "app_notifications_list";
	/**
	 * Resource ids are held as constant fields so they can serve as case labels in the switch in
	 * onClick.
	 */
	private final int iClearNotifications = R.id.tvClearNotifications, iClose = R.id.rlCloseMenu;
	private TextView tvNotificationText;
	private NotificationsAdapter notificationsListAdapter;
	/**
	 * Created lazily by getNotificationsDatabase and reused for every later read or delete.
	 */
	private NotificationOperations operations;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notifications);
		// Only a recreated activity carries the list written in onSaveInstanceState; on a first
		// launch the field stays null until getAdapter assigns it.
		if (savedInstanceState != null) {
			appNotificationsList = savedInstanceState.getParcelableArrayList(APP_NOTIFICATIONS_LIST);
		}
		initData();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList(APP_NOTIFICATIONS_LIST, appNotificationsList);
		super.onSaveInstanceState(outState);
	}

	private void initData() {

		appManager = getAppManager();
		tvNotificationText = (TextView) findViewById(R.id.tvNotificationText);
		srlRefreshNotification = (SwipeRefreshLayout) findViewById(R.id.srlRefreshNotification);
		tvClearNotifications = (TextView) findViewById(R.id.tvClearNotifications);
		tvClearNotifications.setOnClickListener(this);
		tvMessage = (TextView) findViewById(R.id.tvMessage);
		rvNotificationsList = (RecyclerView) findViewById(R.id.rvNotificationsList);
		rvNotificationsList.setLayoutManager(new LinearLayoutManager(this));
		rvNotificationsList.setAdapter(getAdapter());
		srlRefreshNotification.setOnRefreshListener(this);
		RelativeLayout rlClose = (RelativeLayout) findViewById(R.id.rlCloseMenu);
		rlClose.setOnClickListener(this);
		setMessage();
	}

	/**
	 * Reads all saved notifications and copies them into a new list in reverse order, so the last
	 * one stored appears first; for example, stored [A, B, C] becomes [C, B, A]. The field is
	 * replaced by this new list and the adapter is kept in notificationsListAdapter, so a later
	 * setMessage reflects exactly what the adapter shows.
	 */
	private RecyclerView.Adapter getAdapter() {
		ArrayList<AppNotification> savedAppNotifications = getNotificationsDatabase().getAllNotifications();
		appNotificationsList = new ArrayList<>();
		for (int position = savedAppNotifications.size() - 1; position >= 0; position--) {
			appNotificationsList.add(savedAppNotifications.get(position));
		}
		return notificationsListAdapter = new NotificationsAdapter(this, appNotificationsList);
	}

	private NotificationOperations getNotificationsDatabase() {
		if (operations == null) {
			operations = new NotificationOperations(this);
		}
		return operations;
	}

	/**
	 * The no-notifications message is set only when the list is empty, and the clear-all label
	 * only when it is not; whichever view does not apply gets R.string.empty instead.
	 */
	public void setMessage() {
		tvMessage.setText(((appNotificationsList.isEmpty()) ? R.string.no_notifications_for_now : R.string.empty));
		tvClearNotifications.setText(((!appNotificationsList.isEmpty()) ? R.string.clear_all_text : R.string.empty));
	}

	@Override
	public void onRefresh() {
		refreshNotificationsData();
	}


	/**
	 * Rebuilds the list from the database, installs a fresh adapter, and stops the swipe spinner,
	 * which matters when the refresh came from a swipe. setMessage must run after getAdapter so
	 * that it reads the new list.
	 */
	private void refreshNotificationsData() {
		appNotificationsList = null;
		rvNotificationsList.setAdapter(getAdapter());
		srlRefreshNotification.setRefreshing(false);
		setMessage();
	}

	@Override
	public void onBackPressed() {
		performBackAction();
	}
	/**
	 * Deletion happens only if at least one notification was listed, so leaving an empty screen
	 * does no database write.
	 */
	private void performBackAction() {
		if (appNotificationsList != null && !appNotificationsList.isEmpty())
			getNotificationsDatabase().deleteAllNotifications();
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.stay, R.anim.slide_out_down);
	}

	@Override
	protected void onResume() {
		super.onResume();
		 // Registers for task status callbacks each time the activity returns to the foreground;
		 // onTaskStatusChanged then reloads the list.
		 appManager.registerTaskNotificationListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Called when a view has been clicked.
	 *
	 * @param view The view that was clicked.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case iClose:
				performBackAction();
				break;
			case iClearNotifications:
				askUserToClearAllNotifications();
				break;
		}
	}
	/**
	 * Only the positive button deletes every stored notification and then calls onRefresh to
	 * reload the list, which is now empty; cancel does nothing.
	 */
	private void askUserToClearAllNotifications() {
		new OptionsDialog.Builder(this)
				.message(R.string.clear_all_notifications_text)
				.positiveButton(R.string.clear_text)
				.negativeButton(R.string.cancel_text)
				.listener(new OptionsDialog.Listener() {
					@Override
					public void performPositiveAction(int purpose, Bundle backpack) {
						getNotificationsDatabase().deleteAllNotifications();
						onRefresh();
					}

					@Override
					public void performNegativeAction(int purpose, Bundle backpack) {

					}
				})
				.build()
				.show();
	}
	@Override
	public void onTaskStatusChanged(int purpose, Bundle backpack) {
		refreshNotificationsData();
	}
}
