/*
 * Lets the user pick an address on a map. The camera starts at LocationUtils' coordinates.
 * Whenever the map settles or a search result arrives, the centre point is stored in the static
 * currentLatLng, and a background task turns it into text for tvAddress through
 * MapUtils.getGAPIAddress. Touching the map clears the address and hides the pick button, which
 * reappears once an address is shown. Picking returns the coordinates and address text with
 * RESULT_OK, back returns RESULT_CANCELED, and the title follows the "address_type" extra.
 */
package com.obvalin.activities.addNewTask;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.obvalin.R;
import com.obvalin.appdata.AppManager;
import com.obvalin.location.LocationUtils;
import com.obvalin.mapfiles.LocationDialogs;
import com.obvalin.mapfiles.MapStateListener;
import com.obvalin.mapfiles.OnSearchResultSelected;
import com.obvalin.mapfiles.TouchableMapFragment;
import com.obvalin.metering.utils.MapUtils;
import com.obvalin.structure.BaseActivity;
import com.obvalin.utility.Log;
import com.obvalin.utility.Transition;
import com.obvalin.utility.Utils;

public class GetAddress extends BaseActivity implements OnSearchResultSelected, View.OnClickListener, OnMapReadyCallback {
    /**
     * Shared by the map callbacks and SetAddress, which reads it on its background thread.
     * onCreate resets it each time.
     */
    public static LatLng currentLatLng;
    /**
     * onCreate stores this activity here as the search-result callback.
     */
    static OnSearchResultSelected onSearchResultSelected;
    Button btnPickThisLocation;
    GoogleMap map;
    TextView tvAddress;
    /**
     * Passed to the autocomplete search and matched in onActivityResult.
     */
    private int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);
        onSearchResultSelected = this;

        btnPickThisLocation = (Button) findViewById(R.id.btnPickThisLocation);
        btnPickThisLocation.setOnClickListener(this);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvAddress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startSearchAddressActivity();
            }
        });

        RelativeLayout relativeBack = (RelativeLayout) findViewById(R.id.rlBack);
        relativeBack.setOnClickListener(this);


        TextView tvTitle = (TextView) findViewById(R.id.title);
        // "pickup" and "address" get their own titles. Any other value gets the delivery address
        // title.
        String type = getIntent().getExtras().getString("address_type");
        switch (type) {
            case "pickup":
                tvTitle.setText(getString(R.string.pickup_address));
                break;
            case "address":
                tvTitle.setText(getString(R.string.address));
                break;
            default:
                tvTitle.setText(getString(R.string.delivery_address));
                break;
        }


        // onMapReady moves the camera to this point once the map loads.
        currentLatLng = new LatLng(LocationUtils.LATITUDE, LocationUtils.LONGITUDE);

        // The location alert is shown first; the map loads asynchronously after it and calls
        // onMapReady.
        checkLocationRequirements();
        initializeMap();

    }

    public void initializeMap() {

        SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));
        mapFragment.getMapAsync(this);

    }

    public void checkLocationRequirements() {

        // When Play services is available, shows the location settings alert. Otherwise it logs
        // the result code and shows the Play services error alert.
        int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        if (resp == ConnectionResult.SUCCESS) {
            new LocationDialogs().showLocationSettingsAlert(this);
        } else {
            Log.e("Google Play Service", "=" + resp);
            new LocationDialogs().showGooglePlayErrorAlert(this);
        }
    }

    public void startSearchAddressActivity() {
        // The result comes back to onActivityResult under PLACE_AUTOCOMPLETE_REQUEST_CODE.
        Utils.searchPlace(this, PLACE_AUTOCOMPLETE_REQUEST_CODE, PlaceAutocomplete.RESULT_ERROR);
    }

    @Override
    public void moveMapWithSearchResult(final LatLng searchLatLng) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (searchLatLng != null) {
                    map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(searchLatLng.latitude, searchLatLng.longitude)));
                    // The address is looked up off the UI thread, as for a settled camera.
                    currentLatLng = searchLatLng;
                    new SetAddress().execute();
                }
            }
        });
    }

    public void managePickLocationVisibility() {
        // The pick button is shown only when the text is non-null and not equal to "".
        // onMapTouched clears the text, which hides it.
        if (tvAddress.getText() != null && !tvAddress.getText().equals("")) {
            btnPickThisLocation.setVisibility(View.VISIBLE);
        } else {
            btnPickThisLocation.setVisibility(View.GONE);
        }
    }

    /**
     * Only animates the camera. It does not update currentLatLng or the address text itself.
     */
    public void moveMap(final LatLng searchLatLng, String address) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (searchLatLng != null) {
                    map.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(searchLatLng.latitude, searchLatLng.longitude)));
                }
            }
        });
    }

    private boolean checkLocationPermissions() {
        String[] permissionsRequired = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // Uses request code 1. The boolean result decides whether onMapReady turns on the
        // my-location layer.
        return AppManager.getInstance().askUserToGrantPermission(this, permissionsRequired, getString(R.string.please_grant_permission_location_text)
                , 1);
    }

    @Override
    public void onBackPressed() {
        performBackAction();
    }

    /**
     * Back returns RESULT_CANCELED with an empty extras bundle.
     */
    private void performBackAction() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        setResult(RESULT_CANCELED, intent);
        Transition.exit(this);
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.btnPickThisLocation:
                // Returns the current centre as "selected_latlng" and the shown text as
                // "selected_address".
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("selected_latlng", currentLatLng);
                bundle.putString("selected_address", tvAddress.getText().toString());
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                Transition.exit(this);
                break;

            case R.id.rlBack:
                performBackAction();
                break;

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Hides the button before the camera moves to the chosen place.
                btnPickThisLocation.setVisibility(View.GONE);
                Place place = PlaceAutocomplete.getPlace(this, data);
                moveMap(place.getLatLng(), place.getAddress().toString());
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // On an error result the status is read, and nothing else is done.
                PlaceAutocomplete.getStatus(this, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Zoom and tilt gestures are turned off, so the user can only pan to choose a point.
        map = googleMap;
        TouchableMapFragment mapFragment = (TouchableMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (map != null) {


            map.getUiSettings().setZoomGesturesEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);
            if (checkLocationPermissions()) {
                try {
                    // setMyLocationEnabled can throw SecurityException without location
                    // permission. It is caught and printed so map setup continues.
                    map.setMyLocationEnabled(true);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
            map.getUiSettings().setTiltGesturesEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            // Moves to the start point at zoom 17, then reads the camera target back so
            // currentLatLng is the camera's actual centre before the first lookup.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, 17));
            currentLatLng = map.getCameraPosition().target;
            new SetAddress().execute();
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                @Override
                public void onMapClick(LatLng latLng) {
                    Log.e("arg0", "=" + latLng);
                }
            });
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Returning true consumes marker clicks, so the Maps default handling for them
                    // is skipped.
                    return true;
                }
            });
            // A touch clears the address and hides the pick button. A settle stores the new centre
            // and starts a fresh lookup.
            new MapStateListener(map, mapFragment, this) {

                @Override
                public void onMapTouched() {
                    tvAddress.setText("");
                    managePickLocationVisibility();

                }

                @Override
                public void onMapReleased() {
                    Log.e("Map released", "===");
                }

                @Override
                public void onMapUnsettled() {
                    Log.e("Map unsettled", "===");
                }

                @Override
                public void onMapSettled() {
                    currentLatLng = map.getCameraPosition().target;
                    new SetAddress().execute();
                }
            };
        }
    }

    /**
     * doInBackground reads the static currentLatLng when it runs, not when the task is created.
     * onPostExecute runs on the UI thread, writes the address, and then updates the pick button.
     */
    private class SetAddress extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            Log.i("doInBackground", "doInBackground");
            return MapUtils.getGAPIAddress(currentLatLng);
        }

        @Override
        protected void onPostExecute(String address) {

            tvAddress.setText(address);
            managePickLocationVisibility();

        }
    }


}
