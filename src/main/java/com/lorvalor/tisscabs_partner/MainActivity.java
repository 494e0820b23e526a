/*
 * Main screen with a live map, ride controls, the driver's position and a navigation drawer.
 * onCreate binds the views into static fields, registers a broadcast receiver and checks
 * permissions and overlay access; onMapReady then sets up the map. Each onResume stops the
 * floating-mode services, starts fused location updates every 3 s, refreshes the header, may run
 * DriverStatusTask and runs locationPoller. onClick checks the network and then starts a
 * background task for each ride or availability button. onStop removes the location updates and
 * starts the FloatingWindow service, unless an action has cleared shouldShowFloatingWindow.
 */
package com.lorvalor.tisscabs_partner;

import a.b.a.c_2;
import a.b.a.q;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import app.util.IntentHelper;
import app.core.LocationServiceStarter;
import app.core.MainLocationCallback;
import app.core.MainOverlayPermissionListener;
import app.core.MapCameraIdleListener;
import app.core.MyLocationButtonListener;
import app.core.TokenRegistrationListener;
import app.data.DatabaseHelper;
import app.driver.DriverStatusTask;
import app.driver.RideCheckTask;
import app.driver.RideResponseTask;
import app.driver.RideStatusTask;
import app.driver.RideStatusUpdateTask;
import app.driver.SetAvailabilityTask;
import app.model.AlertHelper;
import app.model.AppConstants;
import app.model.DirectionsPathDecoder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.maps.GeoApiContext;
import com.lorvalor.tisscabs_partner.auth.Login;
import com.lorvalor.tisscabs_partner.cpf.Register;
import com.lorvalor.tisscabs_partner.floatingwindow.FloatingWindow;
import com.lorvalor.tisscabs_partner.receivers.FirebaseReceiver;
import com.lorvalor.tisscabs_partner.services.LocationBackgroundServiceFloating;

@SuppressWarnings("ALL")
public class MainActivity extends q implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, OnMapReadyCallback {
    /**
     * These views and map are static, so every instance of this class shares one value, reachable
     * as MainActivity.x without an instance. Each onCreate rebinds the views, and onDestroy resets
     * only map.
     */
    public static ImageButton optionsMenuButton;
    public static ImageButton backArrowButton;
    public SupportMapFragment mapFragment;
    public static GoogleMap map;
    public static boolean shouldDrawRoute;
    public View mapView;
    public static boolean isInTrip = false;
    /**
     * Set true on every onResume. onStop starts FloatingWindow only while it is still true and
     * then clears it, so reject, end trip and drawer navigation, which clear it first, leave the
     * screen without starting that service.
     */
    public static boolean shouldShowFloatingWindow = true;
    public static DirectionsPathDecoder pathDecoder;
    public static GeoApiContext geoApiContext;
    public static ImageButton callUserButton;
    public static TextView userNameView;
    public static TextView phoneView;
    public static LinearLayout userLayout;
    public static Button acceptButton;
    public static Button rejectButton;
    public static Button startTripButton;
    public static Button endTripButton;
    public FusedLocationProviderClient locationClient;
    /**
     * The same final instance goes to requestLocationUpdates in onResume and to
     * removeLocationUpdates in onStop, so the removal matches the registration.
     */
    public final LocationCallback locationCallback = new MainLocationCallback(this);
    public static LinearLayout onlineLayout;
    public static LinearLayout offlineLayout;
    public Location lastLocation;
    public TextView headerNameView;
    public TextView headerEmailView;
    public LocationManager locationManager;
    public Criteria criteria;
    public GoogleMap.OnCameraIdleListener  cameraIdleListener;

    public DrawerLayout drawerLayout;
    public AlertDialog overlayDialog;
    public static AlertHelper overlayPermissionChecker;
    /**
     * Created and run once in each onResume; onPause and onStop remove any posting of it still
     * queued on handler.
     */
    public static Runnable locationPoller;
    public static Runnable pendingRunnable;
    public static Handler handler;
    public static Handler backgroundHandler;

    public NavigationView navigationView;
    public FirebaseReceiver receiver;

    // Centers the map on the given location.
    public final void moveCamera(Location location) {
        // Reads the static map, so it needs onMapReady to have run and onDestroy not yet to have
        // cleared it.
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(latLng).zoom(16)
                .build()));
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.f(Gravity.START)) {
            drawer.a(Gravity.START);
        } else {
            mOnBackPressedDispatcher.a();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);

        View headerView = navigationView.getHeaderView(0);
        headerNameView = headerView.findViewById(R.id.user);
        headerEmailView = headerView.findViewById(R.id.email);
        onlineLayout = findViewById(R.id.online);
        offlineLayout = findViewById(R.id.offline);

        // The header is filled from the stored user before the login check below, and onResume
        // refills it on every return.
        headerNameView.setText(BradWill.userDao.getUserField(DatabaseHelper.columnUserName));
        headerEmailView.setText(BradWill.userDao.getUserField(DatabaseHelper.columnUserEmail));

        overlayPermissionChecker = new AlertHelper(this);
        overlayPermissionChecker.attach(this);

        // Setup continues after this redirect; nothing here returns early when no user is stored.
        if (!BradWill.userDao.hasUser()) {
            IntentHelper.navigate(this, Login.class);
        }
        // Both availability layouts start hidden, and no code in this file makes them visible
        // again.
        onlineLayout.setVisibility(View.GONE);
        offlineLayout.setVisibility(View.GONE);

        navigationView = findViewById(R.id.nav_view);
        c_2 toggle = new c_2(this, drawerLayout, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.a(toggle);
        // Sync the drawer indicator with the current drawer state
        toggle.a(toggle.b.f(Gravity.START) ? 1f : 0);
        if (toggle.e) {
            int res = toggle.b.f(Gravity.START) ? toggle.g : toggle.f;
            if (!toggle.i && !toggle.a_5.a()) {
                Log.w("ActionBarDrawerToggle", "DrawerToggle may not show up because NavigationIcon" +
                        " is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
                toggle.i = true;
            }
            toggle.a_5.a(toggle.c, res);
        }
        navigationView.setNavigationItemSelectedListener(this);

        // Get the SupportMapFragment and request notification
        // when the map is ready to be used.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().b(R.id.map);
        // map is assigned only in the onMapReady callback, not here.
        mapFragment.getMapAsync(this);
        mapView = mapFragment.getView();
        pathDecoder = new DirectionsPathDecoder(this);

        optionsMenuButton = findViewById(R.id.optionsMenu);
        backArrowButton = findViewById(R.id.backArrow);
        callUserButton = findViewById(R.id.callUser);
        userLayout = findViewById(R.id.userLayout);
        userNameView = findViewById(R.id.userName);
        TextView rating = findViewById(R.id.rating);
        phoneView = findViewById(R.id.phone);
        acceptButton = findViewById(R.id.accept);
        rejectButton = findViewById(R.id.reject);
        startTripButton = findViewById(R.id.startTrip);
        endTripButton = findViewById(R.id.endTrip);


        // These seven listeners and the two below all point at onClick, which dispatches on the
        // view id.
        onlineLayout.setOnClickListener(MainActivity.this);
        offlineLayout.setOnClickListener(MainActivity.this);
        acceptButton.setOnClickListener(MainActivity.this);
        rejectButton.setOnClickListener(MainActivity.this);
        callUserButton.setOnClickListener(MainActivity.this);
        startTripButton.setOnClickListener(MainActivity.this);
        endTripButton.setOnClickListener(MainActivity.this);

        final ImageView locationMarker = findViewById(R.id.locationMarker);


        optionsMenuButton.setOnClickListener(MainActivity.this);
        backArrowButton.setOnClickListener(MainActivity.this);
        // Used only by the back arrow, which asks for the best provider with these empty criteria
        // and reads its last known fix.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        criteria = new Criteria();

        cameraIdleListener = new MapCameraIdleListener(this);

        // Initialize the SDK
        if (!Places.isInitialized()) {
            // The isInitialized guard makes initialize run once per process, even when this screen
            // is recreated.
            Places.initialize(getApplicationContext(), AppConstants.GOOGLE_MAPS_KEY);
        }

        try {
            // If building fails, the exception is dropped and geoApiContext keeps its previous
            // value, which is null the first time.
            geoApiContext = new GeoApiContext.Builder().apiKey(AppConstants.GOOGLE_PLACES_KEY).baseUrlOverride(AppConstants.MAPS_URL).build();
        } catch (Exception ignored) {

        }

        String[] permissions = {
                Manifest.permission.INTERNET,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.VIBRATE,
                Manifest.permission.GET_TASKS,
                Manifest.permission.WAKE_LOCK,
        };

        // Below API 23 the loop is skipped and granted stays true, so nothing is requested.
        // Otherwise the loop stops at the first permission whose check is not PERMISSION_GRANTED;
        // a single missing one is enough to set false.
        boolean granted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (a.g.b.a_2.a(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }

        if (!granted) {
            a.g.a.c_2.a(this, permissions, 1000);
        }
        userLayout.setVisibility(View.GONE);
        // A token fetch runs only when no active token is stored; TokenRegistrationListener
        // receives the completed task.
        if (!BradWill.fcmTokenDao.hasActiveToken()) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new TokenRegistrationListener(this));
        }


        try {
            // Listens for broadcasts whose action is AppConstants.APP_PACKAGE until onDestroy; a
            // failure is only logged.
            IntentFilter filter = new IntentFilter();
            filter.addAction(AppConstants.APP_PACKAGE);

            receiver = new FirebaseReceiver();

            registerReceiver(receiver, filter);
        } catch (Exception error) {
            Log.d("RECEIVER_REGISTER", error.getMessage());
        }
        // Both handlers are built without a looper argument, so they bind to the looper of the
        // thread running onCreate, the main thread.
        handler = new Handler();
        backgroundHandler = new Handler();


        // Without overlay access, the dialog and a long toast both appear at startup. onStop
        // repeats this when it would otherwise start the floating window.
        if (!overlayPermissionChecker.canDrawOverlays()) {
            showOverlayPermissionDialog();
            Toast.makeText(MainActivity.this, AppConstants.MSG_OVERLAY_PERMISSION,
                    Toast.LENGTH_LONG).show();
        }

        try {
            // Opening this screen stops both floating-mode services. onResume does the same, and
            // onStop may start FloatingWindow again.
            stopService(new Intent(MainActivity.this, FloatingWindow.class));
            stopService(new Intent(MainActivity.this, LocationBackgroundServiceFloating.class));
        } catch (Exception e) {
            Log.d("FLOATING_ERROR", e.getMessage());
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Kept in the static field so that moveCamera and onClick can use it.
        map = googleMap;
        map.setOnCameraIdleListener(cameraIdleListener);

        // If neither fine nor coarse location is granted, the method returns here. The location
        // layer, the button move, the map style and the my-location click listener are then all
        // skipped.
        if (a.g.b.a_2.a(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && a.g.b.a_2.a(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(true);

        // The block runs only when mapView exists and the first id lookup finds a view; the layout
        // params come from a sibling found under that view's parent.
        if (mapView != null &&
                mapView.findViewById(Integer.parseInt("1")) != null) {
            // Get the button view

            // and next place it, on bottom right (as Google Maps app)
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) ((View) mapView
                    .findViewById(Integer.parseInt("1")).getParent())
                    .findViewById(Integer.parseInt("2")).getLayoutParams();


            // position on right bottom
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            // Margins are in pixels: 100 from the right and 100 from the bottom, with none at the
            // top or left.
            rlp.setMargins(0, 0, 100, 100);

        }

        if (map != null) {
            try {
                // Customise the styling of the base map using a JSON object defined
                // in a raw resource file.
                map.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(
                                this, R.raw.uber_style));
            } catch (Resources.NotFoundException exception) {
                Log.e("MapsActivity", "Cannot find style.", exception);
            }
        }


        // Set after the style step, so a missing style resource, which is only logged, does not
        // keep this listener from being installed.
        map.setOnMyLocationButtonClickListener(new MyLocationButtonListener(this));

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reset on every return to this screen, so the next onStop starts the floating window
        // unless an action clears the flag first.
        shouldShowFloatingWindow = true;
        try {
            stopService(new Intent(MainActivity.this, FloatingWindow.class));
            stopService(new Intent(MainActivity.this, LocationBackgroundServiceFloating.class));
        } catch (Exception e) {
            Log.d("FLOATING_ERROR", e.getMessage());
        }

        int playServices = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        // When Play services are unavailable, no location updates are requested and locationClient
        // keeps its old value; a toast appears only for errors the user can resolve.
        if (playServices != ConnectionResult.SUCCESS) {
            GoogleApiAvailability instance = GoogleApiAvailability.getInstance();

            if (instance.isUserResolvableError(playServices)) {
                Toast.makeText(this, "Please Install google play services to use this application", Toast.LENGTH_LONG).show();
            }
        } else {
            locationClient = LocationServices.getFusedLocationProviderClient(this);

            // High-accuracy fixes every 3000 ms are delivered to locationCallback on the looper of
            // the calling thread.
            LocationRequest locationRequest = new LocationRequest()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(3000);

            // Only on API 23 or later, and only when both fine and coarse are denied, is fine
            // location requested here. Otherwise updates start, and any exception from that call
            // is dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && a.g.b.a_2.a(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED && a.g.b.a_2.a(this, Manifest
                    .permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                String[] permissions = new String[1];
                permissions[0] = Manifest.permission.ACCESS_FINE_LOCATION;

                a.g.a.c_2.a(this, permissions, 5445);
            } else {
                try {
                    locationClient.requestLocationUpdates(
                            locationRequest,
                            locationCallback,
                            Looper.myLooper()
                    );
                } catch (Exception e) {

                }
            }
        }

        try {
            // Unlike onCreate, this opens Login with startActivity directly, and the header
            // refresh still runs afterwards.
            if (!BradWill.userDao.hasUser()) {
                startActivity(new Intent(MainActivity.this, Login.class));
            }
            headerEmailView.setText(BradWill.userDao.getUserField(DatabaseHelper.columnUserEmail));
            headerNameView.setText(BradWill.userDao.getUserField(DatabaseHelper.columnUserName));

            // The status task runs only when RideCheckTask.state is set and the network is
            // reachable, with true passed to DriverStatusTask. Any exception in this block is
            // dropped.
            if (RideCheckTask.state != null) {
                if (BradWill.networkChecker.isOnline()) {
                    new DriverStatusTask(this, true).execute();
                } else {
                    Toast.makeText(MainActivity.this, AppConstants.MSG_CHECK_INTERNET,
                            Toast.LENGTH_LONG).show();
                }
            }
        } catch (Exception e) {

        }

        locationPoller = new LocationServiceStarter(this);
        // run is called directly rather than posted, so its first pass happens before onResume
        // returns.
        locationPoller.run();
    }


    /**
     * Called from onCreate and onStop. Each call builds and shows a new dialog and replaces
     * overlayDialog, and MainOverlayPermissionListener handles the positive button.
     */
    public void showOverlayPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle("Screen Overlay Permission Needed");
        builder.setMessage("Enable 'Display over other apps' from System Settings.");
        builder.setPositiveButton("Open Settings", new MainOverlayPermissionListener(MainActivity.this));
        overlayDialog = builder.create();
        overlayDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only forwards to the superclass; no result is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    @SuppressLint("MissingPermission")
    public void onClick(View v) {
        // Each of the nine ids registered in onCreate has a case; any other id matches no case and
        // does nothing.
        switch (v.getId()) {
            case R.id.optionsMenu:
                if (drawerLayout != null) {
                    if (drawerLayout.f(Gravity.START)) {
                        drawerLayout.a(Gravity.START, true);
                    } else {
                        drawerLayout.h(Gravity.START);
                    }
                }
                break;

            case R.id.backArrow:
                optionsMenuButton.setVisibility(View.VISIBLE);
                backArrowButton.setVisibility(View.GONE);
                // Removes every marker, polyline and other overlay from the map before the camera
                // returns to the driver.
                map.clear();

                // Passing false lets getBestProvider return a provider even when it is disabled.
                // Its last fix may be null, and the camera then stays where it is.
                String provider = locationManager.getBestProvider(criteria, false);
                Location location = locationManager.getLastKnownLocation(provider);

                if (location != null) {
                    // Two animations start on the same point: first zoom 13, then the zoom 17,
                    // bearing 90, tilt 40 view below.
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 13));
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(location.getLatitude(), location.getLongitude()))      // Sets the center of the map to location user
                            .zoom(17)                   // Sets the zoom
                            .bearing(90)                // Sets the orientation of the camera to east
                            .tilt(40)                   // Sets the tilt of the camera to 40 degrees
                            .build();                   // Creates a CameraPosition from the builder
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
                break;

            case R.id.callUser:
                if (phoneView != null) {
                    try {
                        // A blank or whitespace-only number shows MSG_CALL_ERROR. Otherwise the
                        // untrimmed text is dialled with ACTION_CALL, and any exception while
                        // starting the call shows the same message.
                        if (phoneView.getText().toString().trim().length() > 0) {
                            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneView.getText().toString()));

                            startActivity(callIntent);
                        } else {
                            Toast.makeText(MainActivity.this, AppConstants.MSG_CALL_ERROR, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(MainActivity.this, AppConstants.MSG_CALL_ERROR, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, AppConstants.MSG_CALL_ERROR, Toast.LENGTH_SHORT).show();
                }
                break;


            case R.id.reject:
                // Rejecting needs RideStatusTask.rawJson to be set; accept below has no such
                // check.
                if (RideStatusTask.rawJson != null) {
                    if (BradWill.networkChecker.isOnline()) {
                        try {
                            // The floating window is stopped and the flag cleared before the task
                            // starts, so leaving the screen afterwards does not start it again.
                            // RideResponseTask gets 2 here and 1 for accept.
                            stopService(new Intent(MainActivity.this, FloatingWindow.class));
                            shouldShowFloatingWindow = false;
                        } catch (Exception e) {
                        }

                        new RideResponseTask(MainActivity.this, 2).execute();
                    } else {
                        Toast.makeText(MainActivity.this, AppConstants.MSG_CHECK_INTERNET,
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(MainActivity.this, AppConstants.MSG_GENERIC_ERROR,
                            Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.accept:
                if (BradWill.networkChecker.isOnline()) {
                    new RideResponseTask(this, 1).execute();
                } else {
                    Toast.makeText(MainActivity.this, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.online:
                // A tap on the online layout sends "0" to SetAvailabilityTask, and a tap on the
                // offline layout sends "1".
                if (BradWill.networkChecker.isOnline()) {
                    new SetAvailabilityTask(this, "0").execute();
                } else {
                    Toast.makeText(MainActivity.this, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.offline:
                if (BradWill.networkChecker.isOnline()) {
                    new SetAvailabilityTask(this, "1").execute();
                } else {
                    Toast.makeText(MainActivity.this, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.startTrip:
                if (BradWill.networkChecker.isOnline()) {
                    // RideStatusUpdateTask gets 1 to start the trip and 2 to end it.
                    new RideStatusUpdateTask(this, 1).execute();
                } else {
                    Toast.makeText(MainActivity.this, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.endTrip:
                if (BradWill.networkChecker.isOnline()) {
                    try {
                        // As with reject, the floating window is stopped and suppressed before the
                        // end-trip update.
                        stopService(new Intent(MainActivity.this, FloatingWindow.class));
                        shouldShowFloatingWindow = false;
                    } catch (Exception e) {

                    }
                    new RideStatusUpdateTask(this, 2).execute();
                } else {
                    Toast.makeText(MainActivity.this, AppConstants.MSG_CHECK_INTERNET, Toast.LENGTH_SHORT).show();
                }
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // map is static, so setting it to null is seen by every reader of MainActivity.map.
        locationClient = null;
        map = null;

        // Exceptions are dropped here, for example when the receiver was never registered because
        // registration failed in onCreate.
        try {
            stopService(new Intent(MainActivity.this, FloatingWindow.class));
            unregisterReceiver(receiver);
        } catch (Exception error) {

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with the drawer closed sends the user to the home screen instead of finishing, so
        // this screen and its state stay alive; with it open, onBackPressed closes it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && !drawerLayout.f(Gravity.START)) {

            Intent main = new Intent(Intent.ACTION_MAIN);
            main.addCategory(Intent.CATEGORY_HOME);
            main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(main);

            return true; // consumed.
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks
        int id = item.getItemId();


        /**
         * @start Navigation options activities
         *
         */
        try {
            // Stopped and suppressed for every selection, including ids that open nothing.
            stopService(new Intent(MainActivity.this, FloatingWindow.class));
            shouldShowFloatingWindow = false;
        } catch (Exception e) {

        }

        // Stays null for an unknown id. Both branches below close the drawer and return true, so
        // every selection is consumed.
        Intent newActivity = null;
        if (id == R.id.trips) {
            newActivity = new Intent(MainActivity.this, TripsHistory.class);
        } else if (id == R.id.about) {
            newActivity = new Intent(MainActivity.this, About.class);
        } else if (id == R.id.remittance) {
            newActivity = new Intent(MainActivity.this, Remittance.class);
        } else if (id == R.id.withdrawal) {
            newActivity = new Intent(MainActivity.this, Withdrawals.class);
        } else if (id == R.id.cpf) {
            newActivity = new Intent(MainActivity.this, Register.class);
        } else if (id == R.id.nhif) {
            newActivity = new Intent(MainActivity.this, NHIF.class);
        } else if (id == R.id.logout) {
            // The driver is cleared before Welcome opens, so the next login check on this screen
            // sends the user to Login.
            BradWill.userDao.clearUsers();
            newActivity = new Intent(MainActivity.this, Welcome.class);
        }


        /**
         * @end Navigation options activities
         *
         */

        if (newActivity != null) {
            startActivity(newActivity);
            DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
            drawerLayout.a(Gravity.START);
            return true;
        } else {
            DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
            drawerLayout.a(Gravity.START);
            return true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Only the pending posting on handler is removed here; location updates keep running until
        // onStop.
        if (locationPoller != null) {
            handler.removeCallbacks(locationPoller);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // requestCode is ignored, so results from both requests are handled alike. The first
        // denied entry opens this app's details page in system settings and shows a long toast,
        // and then the loop stops; with three denials, for example, the page still opens only
        // once.
        for (int i = 0; i < permissions.length; i++) {
            if (BradWill.fieldValidator.hasDenied(new int[]{grantResults[i]})) {
                Intent appSettingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                appSettingsIntent.setData(Uri.fromParts("package", this.getPackageName(), null));
                this.startActivity(appSettingsIntent);

                Toast.makeText(MainActivity.this, AppConstants.MSG_PERMISSION_NAVIGATE,
                        Toast.LENGTH_LONG).show();
                break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (locationClient != null) {
            // locationClient is null when Play services were never available or after onDestroy,
            // and the removal is then skipped.
            locationClient.removeLocationUpdates(locationCallback);
        }

        if (locationPoller != null) {
            handler.removeCallbacks(locationPoller);
        }

        // The flag is cleared before the overlay check, so a second onStop without an onResume
        // between them does nothing. Without overlay access, the dialog is shown instead of
        // starting the service.
        if (shouldShowFloatingWindow) {
            shouldShowFloatingWindow = false;

            if (overlayPermissionChecker.canDrawOverlays()) {
                startService(new Intent(MainActivity.this, FloatingWindow.class));
            } else {
                showOverlayPermissionDialog();
                Toast.makeText(MainActivity.this, AppConstants.MSG_OVERLAY_PERMISSION,
                        Toast.LENGTH_LONG).show();
            }
        }
    }



}
