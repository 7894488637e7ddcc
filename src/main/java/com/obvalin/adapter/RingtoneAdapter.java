/*
 * Lists the device's ringtones in a RecyclerView, with a leading "default" row, and saves the
 * tapped one as the notification tone. getRingtoneList, which the constructor calls twice, queries
 * RingtoneManager and fills two parallel lists, one of titles and one of uri strings. The rows
 * show the title list, so a row's position indexes both lists. Binding highlights the row whose
 * title matches the tone name stored through AppManager. A tap saves that uri and name there, then
 * tells the hosting SettingsActivity to close the chooser.
 */
package com.obvalin.adapter;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvalin.R;
import com.obvalin.SettingsActivity;
import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Constants;

import java.util.ArrayList;

public class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.ViewHolder> {

    private Constants.AppLanguage[] appLanguages;
    private Context context;
    /**
     * Each of these holds the title list from a separate getRingtoneList call; only mFilteredList
     * drives the rows and the item count.
     */
    private ArrayList<String> mArrayList, mFilteredList;
    private RingtoneManager ringtoneManager;
    /**
     * Parallel to ringtoneUriList: index i in both describes the same tone, and index 0 is the
     * default entry.
     */
    private ArrayList<String> ringtoneNameList;
    private ArrayList<String> ringtoneUriList;
    private AppManager appManager;

    public RingtoneAdapter(Context context) {
        this.context = context;

        // Each call rebuilds ringtoneNameList and ringtoneUriList, so after the second call those
        // fields are the lists behind mFilteredList, which keeps row positions aligned with the
        // uris.
        mArrayList = getRingtoneList();
        mFilteredList = getRingtoneList();
        appManager = AppManager.getInstance();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // create a new view
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.ringtone_row, viewGroup, false);
        // create ViewHolder

        return new ViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        viewHolder.tvRingtone.setText(mFilteredList.get(position));

        // Picks the blue arrow only for the row whose text equals the saved tone name; for
        // example, if the saved name is the default text, row 0 is highlighted.
        if (appManager.getNotificationToneName(context).equals(mFilteredList.get(position))){
            viewHolder.imgRightArrow.setImageResource(R.drawable.ic_right_traingle_blue);
        }else {
            viewHolder.imgRightArrow.setImageResource(R.drawable.ic_right_triangle_black);
        }

        viewHolder.rlRingtone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position was captured at bind time and indexes ringtoneUriList in step with
                // mFilteredList; tapping row 0 stores the null uri of the default entry.
                appManager.setNotificationTone(context, ringtoneUriList.get(position));
                // The constructor's context must be a SettingsActivity, because the click casts it
                // to hand the row's text to closeNotificationSoundChooser.
                appManager.setNotificationToneName(context, ringtoneNameList.get(position));
                ((SettingsActivity) context).closeNotificationSoundChooser(
                        viewHolder.tvRingtone.getText().toString());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFilteredList.size();
    }

    public ArrayList<String> getRingtoneList() {
        String ringtoneUri;
        // The manager is kept in a field because getRingtoneUri below resolves uris through the
        // same instance and its cursor.
        ringtoneManager = new RingtoneManager(context);
        ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
        Cursor cursor = ringtoneManager.getCursor();

        ringtoneUriList = new ArrayList<String>();
        ringtoneNameList = new ArrayList<String>();
        // first entry stands for the default tone, which has no uri
        ringtoneNameList.add(context.getString(R.string.default_text));
        ringtoneUriList.add(null);

        while (cursor.moveToNext()) {
            String notificationTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            Log.e("getRingtoneList: ", notificationTitle);
            // getRingtoneUri takes the cursor's current position, so it must run inside the loop
            // before the next moveToNext; the string concatenation stores the Uri's text form.
            ringtoneUri = "" + ringtoneManager.getRingtoneUri(cursor.getPosition());
            Log.e("getRingtoneUriList: ", ringtoneUri);
            ringtoneNameList.add(notificationTitle);
            ringtoneUriList.add(ringtoneUri);
        }
        cursor.close();

        // Returns the field object itself, so the caller's list and ringtoneNameList are the same
        // list.
        return ringtoneNameList;

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlRingtone;
        private ImageView imgRightArrow;
        private TextView tvRingtone;


        public ViewHolder(View view) {
            super(view);
            rlRingtone = (RelativeLayout) view.findViewById(R.id.rlRingtone);
            imgRightArrow = (ImageView) view.findViewById(R.id.imgRightArrow);
            tvRingtone = (TextView) view.findViewById(R.id.tvRingtone);


        }

    }

    /**
     * Describes a host that closes the chooser given the picked tone name; the adapter reaches its
     * host through the SettingsActivity cast, not through this type.
     */
    public interface RingtoneSelected {
        void closeNotificationSoundChooser(String toneName);
    }

}
