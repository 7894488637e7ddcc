/*
 * Exercises the create-task form and its address picker against the backend. Leg addresses come
 * from GetAddress, which the form opens for a result. The tests start the picker from the captured
 * intent and hand its result back with returnResult, as a real launch would. Saved legs are listed
 * in rvTasks, a row can be reopened for editing, and Submit sends all legs. The first test then
 * finds them among the backend's tasks by a group name starting with "created-".
 */
package com.obvalin.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvalin.AppTestBase;
import com.obvalin.R;
import com.obvalin.activities.addNewTask.GetAddress;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CreateTaskActivityTest extends AppTestBase {

    /**
     * J34: a pick-up and a delivery leg, each address picked on the map, the first leg edited
     * from its row, then submitted: the server stores both legs as one task group.
     */
    @Test
    public void composedLegsAreCreatedOnServer() throws Exception {
        signIn(AGENT);
        CreateTaskActivity create = start(CreateTaskActivity.class, null);
        EditText etName = create.findViewById(R.id.etName);
        etName.setText("Ana Ruiz");
        // pickAddress returns the address_type extra the form put on the picker intent. With the
        // task type left at its default, the form asks for a pick-up address.
        assertEquals("pickup", pickAddress(create));
        // Saves the pick-up leg. The type radio is then switched to delivery, so the next picker
        // asks for a delivery address, as the check below shows.
        create.findViewById(R.id.btnSaveLeg).performClick();
        ((RadioGroup) create.findViewById(R.id.rgTaskType)).check(R.id.rbDelivery);
        etName.setText("Ben Cole");
        assertEquals("delivery", pickAddress(create));
        create.findViewById(R.id.btnSaveLeg).performClick();

        RecyclerView legs = create.findViewById(R.id.rvTasks);
        // Tapping a row loads that leg back into the form, and saving replaces it in place. That
        // is why the count below stays at 2.
        row(legs, 0).findViewById(R.id.rlTask).performClick();
        assertEquals("Ana Ruiz", etName.getText().toString());
        etName.setText("Ana Ruiz-Lee");
        create.findViewById(R.id.btnSaveLeg).performClick();
        assertEquals(2, count(legs));
        // The address line starts with the customer name, so the edited name shows there; the
        // second row's time-and-type text ends with its type label.
        assertTrue(text(row(legs, 0), R.id.tvAddress).startsWith("Ana Ruiz-Lee, "));
        assertTrue(text(row(legs, 1), R.id.tvTimeAndType).endsWith(" - Delivery"));

        create.findViewById(R.id.tvSubmit).performClick();
        // Submit goes through the network, so the test waits for the activity to finish before
        // reading the backend.
        waitFor(create::isFinishing);
        List<JsonObject> created = new ArrayList<>();
        // Only tasks whose group begins with "created-" are counted, so tasks already on the
        // backend are left out; the created ones come back in leg order.
        for (JsonElement task : backend.state().getAsJsonArray("tasks")) {
            if (task.getAsJsonObject().has("group") && task.getAsJsonObject().get("group").getAsString().startsWith("created-")) {
                created.add(task.getAsJsonObject());
            }
        }
        assertEquals(2, created.size());
        assertEquals("Ana Ruiz-Lee", created.get(0).get("customer_username").getAsString());
        // job_type 0 is the pick-up leg and 1 the delivery leg, matching each leg's radio choice.
        assertEquals(0, created.get(0).get("job_type").getAsInt());
        assertEquals("Ben Cole", created.get(1).get("customer_username").getAsString());
        assertEquals(1, created.get(1).get("job_type").getAsInt());
    }

    /**
     * Backing out of the map picker leaves no address; saving a leg needs one; submitting no
     * legs shows the server's refusal.
     */
    @Test
    public void legNeedsAddressAndTaskNeedsLeg() throws Exception {
        signIn(AGENT);
        CreateTaskActivity create = start(CreateTaskActivity.class, null);
        create.findViewById(R.id.tvAddress).performClick();
        GetAddress picker = start(GetAddress.class, shadowOf(create).getNextStartedActivityForResult().intent);
        // Waits until the picker shows an address, so the cancel is checked on a picker that had
        // something it could return.
        waitFor(() -> !text(picker, R.id.tvAddress).isEmpty());
        picker.onBackPressed();
        // Back yields RESULT_CANCELED, and after returnResult the form's address field must still
        // be empty.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        returnResult(create, picker);
        assertEquals("", text(create, R.id.tvAddress));
        // Saving without an address sets an error on the address view and adds no leg.
        create.findViewById(R.id.btnSaveLeg).performClick();
        assertEquals("Pick the address", ((TextView) create.findViewById(R.id.tvAddress)).getError().toString());
        assertEquals(0, count(create.findViewById(R.id.rvTasks)));
        create.findViewById(R.id.tvSubmit).performClick();
        // The snackbar appears only after the request returns, so its text is polled before being
        // compared.
        waitFor(() -> text(create, R.id.snackbar_text) != null);
        assertEquals("Add at least one address", text(create, R.id.snackbar_text));
    }

    /**
     * GetAddress: a search result moves the map there and Pick returns it; dragging the map
     * clears the address and hides Pick until the map settles, then Pick returns the new centre.
     */
    @Test
    public void pickReturnsSearchResultOrDraggedCentre() {
        // Started directly with address_type "address", which the picker turns into the title
        // "Address".
        GetAddress picker = start(GetAddress.class, new Intent().putExtra("address_type", "address"));
        View btnPick = picker.findViewById(R.id.btnPickThisLocation);
        waitFor(() -> !text(picker, R.id.tvAddress).isEmpty());
        assertEquals("Address", text(picker, R.id.title));

        picker.findViewById(R.id.tvAddress).performClick();
        Intent search = shadowOf(picker).getNextStartedActivityForResult().intent;
        // Feeds back a place-search result with a position and a name. The picker then shows the
        // coordinates, not the name, e.g. "40.75, -73.99", and makes Pick visible.
        shadowOf(picker).receiveResult(search, Activity.RESULT_OK, new Intent()
                .putExtra(PlaceAutocomplete.EXTRA_LAT_LNG, new LatLng(40.75, -73.99)).putExtra(PlaceAutocomplete.EXTRA_ADDRESS, "Penn Station"));
        waitFor(() -> text(picker, R.id.tvAddress).equals("40.75, -73.99") && btnPick.getVisibility() == View.VISIBLE);

        View map = picker.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        long down = SystemClock.uptimeMillis();
        // A press at x 100 followed by a move to x 40 drags the map 60 pixels left. Mid-drag, the
        // address is cleared and Pick is hidden.
        map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 40, 100, 0));
        assertEquals("", text(picker, R.id.tvAddress));
        assertEquals(View.GONE, btnPick.getVisibility());
        // Lifting the finger lets the map settle, after which Pick reappears for the new centre.
        map.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 40, 100, 0));
        waitFor(() -> btnPick.getVisibility() == View.VISIBLE);
        btnPick.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        LatLng picked = shadowOf(picker).getResultIntent().getParcelableExtra("selected_latlng");
        assertEquals(40.75, picked.latitude, 1e-9);
        // Dragging the map left moves the centre east, so longitude rises above -73.99. Latitude
        // stays at 40.75 because the drag was purely horizontal.
        assertTrue(picked.longitude > -73.99);
        // The returned address text is the two returned coordinates joined by a comma and a space.
        assertEquals(picked.latitude + ", " + picked.longitude, shadowOf(picker).getResultIntent().getStringExtra("selected_address"));
    }

    /**
     * Opens GetAddress from the form, picks where the map starts once its address is shown and
     * hands the result back; returns the address type the form asked for.
     */
    private static String pickAddress(CreateTaskActivity create) {
        create.findViewById(R.id.tvAddress).performClick();
        GetAddress picker = start(GetAddress.class, shadowOf(create).getNextStartedActivityForResult().intent);
        // Pick is pressed only once an address shows, so the returned result always carries one.
        waitFor(() -> !text(picker, R.id.tvAddress).isEmpty());
        picker.findViewById(R.id.btnPickThisLocation).performClick();
        returnResult(create, picker);
        // A non-empty form address shows that the picker's result reached the form.
        assertNotEquals("", text(create, R.id.tvAddress));
        return picker.getIntent().getStringExtra("address_type");
    }
}
