/*
 * Runs the app in Robolectric, with its network answers and its location supplied on this machine.
 * open is shared with WeatherFragmentTest: it sets the location switch, starts ApiServer and sets
 * openweathermap.url before the activity exists, since the activity's requests read that property
 * each time they are made. It stops the server only after the looper has delivered the answers.
 * start takes its inputs from system properties, calls open, then reads back each view of the
 * layout, any showing dialog and a rendering of the whole window.
 */
package com.ixnotix.routefinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;

import openweathermap.ApiServer;

/**
 * The README's start command, left out of the test run: does the device's part, starts the screen,
 * prints what it shows and writes target/weather.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /**
     * Switches location on or off, serves the places file from the API stand-in, starts the
     * launcher activity, hands it the fix and runs the main looper until the forecast and the
     * current weather arrive or ten seconds pass.
     */
    static weatherFragment open(boolean location, String places, double latitude, double longitude) throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        // With this off no fix is simulated below, and WeatherFragmentTest expects the screen to
        // show its location dialog instead.
        shadowOf(locationManager).setLocationEnabled(location);
        HttpServer server = ApiServer.start(places);
        // ApiServer binds to port 0, so the port it actually got is read back from the running
        // server here.
        System.setProperty("openweathermap.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/");
        try {
            // The activity class comes from the manifest's launcher entry; the cast throws
            // ClassCastException if that class is not a weatherFragment.
            Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
            // setup() takes the activity through create, start and resume and makes it visible, so
            // its start-up work has run before the fix arrives.
            weatherFragment activity = (weatherFragment) Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            if (location) {
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(latitude);
                fix.setLongitude(longitude);
                // simulateLocation delivers the fix to listeners registered with
                // requestLocationUpdates, such as the one MyLocation adds.
                shadowOf(locationManager).simulateLocation(fix);
                long end = System.currentTimeMillis() + 10000;
                // The answers are posted to the main looper from other threads, and Robolectric
                // runs those posts only when the looper is idled. So this loop idles the looper
                // and sleeps 20 ms until the progress bar is gone and the city text is set. After
                // 10000 ms it stops, and the screen is returned as it is.
                while ((activity.progressbar.getVisibility() != View.GONE || activity.cityTextView.length() == 0)
                        && System.currentTimeMillis() < end) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
            }
            // Runs any posts that came in after the last check; with location off, this runs the
            // screen's pending start-up work.
            shadowOf(Looper.getMainLooper()).idle();
            return activity;
        } finally {
            // The server is stopped even when starting the activity throws; requests made after
            // open returns find no server.
            server.stop(0);
        }
    }

    @Test
    public void start() throws Exception {
        // Location is off only when the property is exactly "off"; otherwise the defaults are the
        // shipped places file and the point 5.6, -0.2.
        weatherFragment activity = open(!"off".equals(System.getProperty("location")),
                System.getProperty("places", "stubs/openweathermap/places.txt"),
                Double.parseDouble(System.getProperty("latitude", "5.6")),
                Double.parseDouble(System.getProperty("longitude", "-0.2")));
        ViewGroup layout = activity.constraintLayout;
        // mBackgroundResource is View's private field holding the id given to
        // setBackgroundResource; it is 0 when none was given, which prints as "(none)".
        System.out.println("background: " + drawableName(activity, ReflectionHelpers.getField(layout, "mBackgroundResource")));
        for (int i = 0; i < layout.getChildCount(); i++) {
            View view = layout.getChildAt(i);
            // getResourceEntryName throws Resources.NotFoundException for a child that has no id.
            String name = activity.getResources().getResourceEntryName(view.getId()) + ": ";
            if (view instanceof TextView) {
                System.out.println(name + ((TextView) view).getText());
            } else if (view instanceof ImageView) {
                Drawable image = ((ImageView) view).getDrawable();
                System.out.println(name + drawableName(activity, image == null ? 0 : shadowOf(image).getCreatedFromResId()));
            } else if (view == activity.progressbar) {
                System.out.println(name + (view.getVisibility() == View.VISIBLE ? "visible" : "gone"));
            }
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage() + " / ["
                    + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "] ["
                    + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "]");
        }
        View screen = activity.getWindow().getDecorView();
        // The window must already be laid out: a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target folder is relative to the working directory and must already exist.
        try (FileOutputStream out = new FileOutputStream("target/weather.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String drawableName(Activity activity, int id) {
        return id == 0 ? "(none)" : activity.getResources().getResourceEntryName(id);
    }
}
