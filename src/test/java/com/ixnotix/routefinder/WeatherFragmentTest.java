/*
 * Checks the weather screen end to end through Launcher.open, which serves the app a places file
 * through ApiServer. Two tests share a temporary file of two places, with a fix nearest the
 * second, so every expected text and icon comes from that place's line. The third test opens with
 * location off under a German default locale. It checks that the date stays English, that one ad
 * request was made and that the location dialog leads to the location settings.
 */
package com.ixnotix.routefinder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WeatherFragmentTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Opens the screen with location on at a fix near Nearton, the second of two places. */
    private weatherFragment openNearNearton() throws Exception {
        // The fix 10.2, 19.9 is 0.2² + 0.1² = 0.05 squared degrees from Nearton at 10, 20, and
        // thousands from Farton at 60, 100, so ApiServer answers with Nearton.
        File places = folder.newFile("places.txt");
        // After the name, position, temperature and description, each Nearton day is
        // min,max,description: day one is 2.6, 7.4 and overcast clouds, and day five is 5, 10 and
        // moderate rain.
        Files.write(places.toPath(), ("Farton,60,100,-3,snow,-9,-2,snow,-9,-2,snow,-9,-2,snow,-9,-2,snow,-9,-2,snow\n"
                + "Nearton,10,20,21.5,light rain,2.6,7.4,overcast clouds,3,8,light rain,1,6,light snow,4,9,thunderstorm,5,10,moderate rain\n")
                .getBytes("UTF-8"));
        return Launcher.open(true, places.getPath(), 10.2, 19.9);
    }

    private static int drawable(ImageView imageView) {
        return shadowOf(imageView.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void opensWithEnglishDateAdAndLocationOffDialog() throws Exception {
        Locale locale = Locale.getDefault();
        // Under a German default, a formatter using the default locale would give German names;
        // the finally block restores the previous default for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            weatherFragment activity = Launcher.open(false, "stubs/openweathermap/places.txt", 0, 0);
            assertEquals(new SimpleDateFormat("EEEE, MMMM d", Locale.ENGLISH).format(new Date()), activity.dateTextView.getText().toString());
            // The AdView stub logs one "Ads" line per loadAd call, so one entry means exactly one
            // banner request.
            assertEquals(1, ShadowLog.getLogsForTag("Ads").size());

            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Location Permission", shadowOf(dialog).getTitle().toString());
            TextView settings = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals(activity.getResources().getColor(R.color.colorPrimary), settings.getCurrentTextColor());
            settings.performClick();
            // Runs the work posted by the click before the started intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void showsCurrentWeatherOfNearestPlace() throws Exception {
        weatherFragment activity = openNearNearton();
        assertEquals("Nearton", activity.cityTextView.getText().toString());
        // The file's 21.5 °C is expected to appear rounded, as 22°C.
        assertEquals("22°C", activity.temperatureTextView.getText().toString());
        assertEquals("light rain", activity.weatherTypeTextView.getText().toString());
        assertEquals(R.drawable.drizzle, drawable(activity.weatherTypeImageView));
        assertEquals(R.drawable.cloudy_bg, (int) ReflectionHelpers.getField(activity.constraintLayout, "mBackgroundResource"));
    }

    @Test
    public void fillsFiveForecastSlots() throws Exception {
        weatherFragment activity = openNearNearton();
        TextView[] days = {activity.day1TextView, activity.day2TextView, activity.day3TextView, activity.day4TextView, activity.day5TextView};
        TextView[] temps = {activity.tempDay1TextView, activity.tempDay2TextView, activity.tempDay3TextView, activity.tempDay4TextView, activity.tempDay5TextView};
        ImageView[] icons = {activity.day1ImageView, activity.day2ImageView, activity.day3ImageView, activity.day4ImageView, activity.day5ImageView};
        // Day one's 2.6 and 7.4 become 3 and 7 through Math.round in WeatherWeekForecast; the
        // other days are already whole numbers.
        int[] min = {3, 3, 1, 4, 5};
        int[] max = {7, 8, 6, 9, 10};
        int[] icon = {R.drawable.cloudy, R.drawable.drizzle, R.drawable.snow, R.drawable.thunder, R.drawable.rain};
        for (int i = 0; i < 5; i++) {
            // Slot i should name the weekday i days from now, matching ApiServer's dt, which steps
            // by 86400 seconds from the current time.
            assertEquals(new SimpleDateFormat("EEE", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + i * 86400000L)), days[i].getText().toString());
            assertEquals(min[i] + "/" + max[i] + "°", temps[i].getText().toString());
            assertEquals(icon[i], drawable(icons[i]));
        }
        assertEquals(View.GONE, activity.progressbar.getVisibility());

        // A date text such as "16 December" is expected to give an empty string from getDay.
        assertEquals("", activity.getDay("16 December"));
    }
}
