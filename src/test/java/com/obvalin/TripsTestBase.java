package com.obvalin;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obvalin.appdata.AppManager;
import com.obvalin.appdata.Dependencies;
import com.obvalin.model.Task;
import com.obvalin.retrofit2.CommonParams;
import com.obvalin.retrofit2.RestClient;

import org.junit.Before;

import java.lang.reflect.Field;

/**
 * Test support for the ride, linked tasks, earnings, create-task and tracking tests: a fresh
 * AppManager per test (the test process keeps statics between tests, a real app starts with
 * none), tasks as the server sends them, and the rows and texts on screen.
 */
public abstract class TripsTestBase extends AppTestBase {

    @Before
    public void freshAppManager() throws Exception {
        Field field = AppManager.class.getDeclaredField("appManager");
        field.setAccessible(true);
        field.set(null, null);
    }

    protected Task fetchTask(String jobId) throws Exception {
        return RestClient.getApiInterface(app).viewTaskViaId(new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(app))
                .add("job_id", jobId).build().getMap()).execute().body().toResponseModel(Task[].class)[0];
    }

    /**
     * The row of the list at the position, once the list has laid it out.
     */
    protected static View row(RecyclerView list, int position) {
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(android.app.Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
