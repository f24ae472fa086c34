/*
 * Shows an activity screen with the current weather and a forecast of up to five days for the
 * device's location. onCreate binds every view, starts an ad request and writes today's date, then
 * checks the system location setting. If location is on, MyLocation delivers a fix, and that
 * callback starts two independent requests: OpenWeatherMapHelper for current conditions and
 * WeatherWeekForecast.placeIdTask for the daily forecast. Each request writes into the bound views
 * from its own callback. If location is off, a dialog offers to open the system location settings
 * instead.
 */
package com.ixnotix.routefinder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.kwabenaberko.openweathermaplib.implementation.OpenWeatherMapHelper;
import com.kwabenaberko.openweathermaplib.implementation.callbacks.CurrentWeatherCallback;
import com.kwabenaberko.openweathermaplib.models.currentweather.CurrentWeather;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * Extends AppCompatActivity, so Android creates it and drives it through onCreate; the view fields
 * below are null until onCreate has called findViewById for them.
 */
public class weatherFragment extends AppCompatActivity {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    ImageView weatherTypeImageView;
    TextView cityTextView;
    TextView dateTextView;
    TextView temperatureTextView;
    TextView weatherTypeTextView;
    ConstraintLayout constraintLayout;
    TextView day1TextView;
    TextView day2TextView;
    TextView day3TextView;
    TextView day4TextView;
    TextView day5TextView;
    TextView tempDay1TextView;
    TextView tempDay2TextView;
    TextView tempDay3TextView;
    TextView tempDay4TextView;
    TextView tempDay5TextView;
    ImageView day1ImageView;
    ImageView day2ImageView;
    ImageView day3ImageView;
    ImageView day4ImageView;
    ImageView day5ImageView;
    MaterialProgressBar progressbar;
    /**
     * Forecast task created inside the location callback; it stays null until a location fix has
     * arrived.
     */
    WeatherWeekForecast.placeIdTask weekAsyncTask;

    /**
     * Stay 0 until gotLocation overwrites them with the fix; the current-weather request reads
     * these fields, while the forecast task is given the location's coordinates directly.
     */
    double latitude=0,longitude=0;


    public weatherFragment() {
    }

    /**
     * Builds a Bundle holding both strings under ARG_PARAM1 and ARG_PARAM2, but returns the
     * instance without attaching that Bundle to it.
     */
    public static weatherFragment newInstance(String param1, String param2) {
        weatherFragment fragment = new weatherFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        return fragment;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_weather);

        // The ad request is started before the views are bound and runs independently of the
        // weather lookups.
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequestTop = new AdRequest.Builder().build();
        adView.loadAd(adRequestTop);

        weatherTypeImageView = findViewById(R.id.weatherTypeImageView);
        cityTextView = findViewById(R.id.cityTextView);
        dateTextView = findViewById(R.id.dateTextView);
        temperatureTextView = findViewById(R.id.temperatureTextView);
        weatherTypeTextView = findViewById(R.id.weatherTypeTextView);
        constraintLayout = findViewById(R.id.constraintLayout);
        day1TextView = findViewById(R.id.day1TextView);
        day2TextView = findViewById(R.id.day2TextView);
        day3TextView = findViewById(R.id.day3TextView);
        day4TextView = findViewById(R.id.day4TextView);
        day5TextView = findViewById(R.id.day5TextView);
        tempDay1TextView = findViewById(R.id.tempDay1TextView);
        tempDay2TextView = findViewById(R.id.tempDay2TextView);
        tempDay3TextView = findViewById(R.id.tempDay3TextView);
        tempDay4TextView = findViewById(R.id.tempDay4TextView);
        tempDay5TextView = findViewById(R.id.tempDay5TextView);
        day1ImageView = findViewById(R.id.day1ImageView);
        day2ImageView = findViewById(R.id.day2ImageView);
        day3ImageView = findViewById(R.id.day3ImageView);
        day4ImageView = findViewById(R.id.day4ImageView);
        day5ImageView = findViewById(R.id.day5ImageView);
        // The progress bar is hidden only when the forecast result arrives; a current-weather
        // failure leaves it visible.
        progressbar = findViewById(R.id.progressbar);

        // Locale.ENGLISH keeps the weekday name in English whatever the device language is,
        // matching the hard-coded English month names below.
        SimpleDateFormat simpledateformat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        Date date = new Date(System.currentTimeMillis());
        String day = simpledateformat.format(date) + ", ";
        String currentDate;

        // Calendar.MONTH is zero-based, so 0 maps to January and 11 to December; the final text
        // has the shape "<weekday>, <month> <day-of-month>", with the day as a plain number.
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        if(month==0){
            day+="January ";
        }else if(month==1){
            day+="February ";
        }else if(month==2){
            day+="March ";
        }else if(month==3){
            day+="April ";
        }else if(month==4){
            day+="May ";
        }else if(month==5){
            day+="June ";
        }else if(month==6){
            day+="July ";
        }else if(month==7){
            day+="August ";
        }else if(month==8){
            day+="September ";
        }else if(month==9){
            day+="October ";
        }else if(month==10){
            day+="November ";
        }else if(month==11){
            day+="December ";
        }

        currentDate = day + calendar.get(Calendar.DATE);
        dateTextView.setText(currentDate);



        // Only the system-wide location switch is checked here; when it is off, no location or
        // weather request is started.
        if(isLocationEnabled(getApplicationContext())) {
            // Callback object handed to MyLocation; everything network-related starts only once
            // gotLocation is invoked with a fix.
            MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
                @Override
                public void gotLocation(Location location) {

                    latitude = location.getLatitude();
                    longitude = location.getLongitude();



                    // Units are set to metric before the request so the returned temperature is in
                    // Celsius, matching the "°C" suffix added in onSuccess.
                    OpenWeatherMapHelper helper = new OpenWeatherMapHelper("YOUR_OPENWEATHERMAP_API_KEY");
                    helper.setUnits("metric");
                    helper.getCurrentWeatherByGeoCoordinates(latitude, longitude, new CurrentWeatherCallback() {
                        @Override
                        public void onSuccess(CurrentWeather currentWeather) {
                            cityTextView.setText(currentWeather.getName());
                            // The temperature is rounded to the nearest whole degree, so 21.5
                            // shows as "22°C" and 21.4 as "21°C".
                            temperatureTextView.setText(Math.round(currentWeather.getMain().getTemp()) + "°C");
                            // Only the first weather entry's description is used to pick the icon
                            // and background.
                            String weatherType = currentWeather.getWeather().get(0).getDescription();
                            weatherTypeTextView.setText(weatherType);

                            Date date = new Date();
                            int hour = date.getHours();

                            // The order of these checks decides the icon. Descriptions are
                            // lower-cased and tested for "clear", "clouds", then "drizzle" or an
                            // exact "light rain", then "rain", "snow" and "thunder". So "light
                            // rain" gets the drizzle icon, "moderate rain" the rain icon, and a
                            // description such as "thunderstorm with rain" reaches the rain branch
                            // before the thunder check. A description matching none of these
                            // leaves the image and background unchanged.
                            if(weatherType.toLowerCase().contains("clear")){
                                // Hours 6 to 18 inclusive count as daytime, so any time from 06:00
                                // up to 18:59 gets the day icon and background. At night only the
                                // icon changes and the background stays as it was.
                                if (hour >= 6 && hour <= 18) {
                                    weatherTypeImageView.setImageResource(R.drawable.clear_day);
                                    constraintLayout.setBackgroundResource(R.drawable.clear_day_bg);
                                } else {
                                    weatherTypeImageView.setImageResource(R.drawable.clear_night);
                                }
                            }else if(weatherType.toLowerCase().contains("clouds")){
                                weatherTypeImageView.setImageResource(R.drawable.cloudy);
                                constraintLayout.setBackgroundResource(R.drawable.cloudy_bg);
                            }else if(weatherType.toLowerCase().contains("drizzle") || weatherType.toLowerCase().equals("light rain")){
                                weatherTypeImageView.setImageResource(R.drawable.drizzle);
                                constraintLayout.setBackgroundResource(R.drawable.cloudy_bg);
                            }else if(weatherType.toLowerCase().contains("rain")){
                                weatherTypeImageView.setImageResource(R.drawable.rain);
                                constraintLayout.setBackgroundResource(R.drawable.cloudy_bg);
                            }else if(weatherType.toLowerCase().contains("snow")){
                                weatherTypeImageView.setImageResource(R.drawable.snow);
                                constraintLayout.setBackgroundResource(R.drawable.cloudy_bg);
                            }else if(weatherType.toLowerCase().contains("thunder")){
                                weatherTypeImageView.setImageResource(R.drawable.thunder);
                                constraintLayout.setBackgroundResource(R.drawable.cloudy_bg);
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            // A failure is only logged, with the message passed through
                            // String.valueOf so a null message logs as "null". The city,
                            // temperature and description views keep their previous contents.
                            Log.v("abc", String.valueOf(throwable.getMessage()));
                        }
                    });


                    // This callback receives four parallel lists. Entry i in dates, min, max and
                    // weatherType describes the same day, so all four must be at least as long as
                    // dates or get(i) will throw.
                    weekAsyncTask =new WeatherWeekForecast.placeIdTask(new WeatherWeekForecast.AsyncResponse() {
                        @Override
                        public void processFinish(ArrayList<String> dates, ArrayList<String> min, ArrayList<String> max, ArrayList<String> weatherType) {
                            // The spinner is hidden as soon as the result arrives, before any row
                            // is filled in.
                            progressbar.setVisibility(View.GONE);

                            // Index 0 to 4 each fill one fixed row of views. Entries past index 4
                            // are ignored, and if fewer than five dates arrive, the remaining rows
                            // keep their layout defaults.
                            for(int i=0;i<dates.size();i++){

                                if(i==0){

                                    // The day/night choice uses the current clock hour, not the
                                    // forecast day's time, so every "clear" row shows the same day
                                    // or night icon at a given moment.
                                    Date date = new Date();
                                    int hour = date.getHours();

                                    // Uses the same ordered keyword checks as the current-weather
                                    // icon, but only the row's image is set here; the background
                                    // is never touched by the forecast.
                                    if(weatherType.get(i).toLowerCase().contains("clear")){
                                        if (hour >= 6 && hour <= 18) {
                                            day1ImageView.setImageResource(R.drawable.clear_day);
                                        } else {
                                            day1ImageView.setImageResource(R.drawable.clear_night);
                                        }
                                    }else if(weatherType.get(i).toLowerCase().contains("clouds")){
                                        day1ImageView.setImageResource(R.drawable.cloudy);
                                    }else if(weatherType.get(i).toLowerCase().contains("drizzle") || weatherType.get(i).toLowerCase().equals("light rain")){
                                        day1ImageView.setImageResource(R.drawable.drizzle);
                                    }else if(weatherType.get(i).toLowerCase().contains("rain")){
                                        day1ImageView.setImageResource(R.drawable.rain);
                                    }else if(weatherType.get(i).toLowerCase().contains("snow")){
                                        day1ImageView.setImageResource(R.drawable.snow);
                                    }else if(weatherType.get(i).toLowerCase().contains("thunder")){
                                        day1ImageView.setImageResource(R.drawable.thunder);
                                    }

                                    // The row text is "min/max°". The min string is shown as
                                    // received, while max is passed through Integer.parseInt, so a
                                    // max value that is not a plain integer string such as "24"
                                    // throws NumberFormatException. The weekday label comes from
                                    // getDay, which expects a yyyy-MM-dd date.
                                    tempDay1TextView.setText(min.get(i) + "/" + Integer.parseInt(max.get(i)) + "°");
                                    day1TextView.setText(getDay(dates.get(i)));
                                }
                                else if(i==1){
                                    Date date = new Date();
                                    int hour = date.getHours();

                                    if(weatherType.get(i).toLowerCase().contains("clear")){
                                        if (hour >= 6 && hour <= 18) {
                                            day2ImageView.setImageResource(R.drawable.clear_day);
                                        } else {
                                            day2ImageView.setImageResource(R.drawable.clear_night);
                                        }
                                    }else if(weatherType.get(i).toLowerCase().contains("clouds")){
                                        day2ImageView.setImageResource(R.drawable.cloudy);
                                    }else if(weatherType.get(i).toLowerCase().contains("drizzle") || weatherType.get(i).toLowerCase().equals("light rain")){
                                        day2ImageView.setImageResource(R.drawable.drizzle);
                                    }else if(weatherType.get(i).toLowerCase().contains("rain")){
                                        day2ImageView.setImageResource(R.drawable.rain);
                                    }else if(weatherType.get(i).toLowerCase().contains("snow")){
                                        day2ImageView.setImageResource(R.drawable.snow);
                                    }else if(weatherType.get(i).toLowerCase().contains("thunder")){
                                        day2ImageView.setImageResource(R.drawable.thunder);
                                    }

                                    tempDay2TextView.setText(min.get(i) + "/" + Integer.parseInt(max.get(i)) + "°");
                                    day2TextView.setText(getDay(dates.get(i)));
                                }
                                else if(i==2){
                                    Date date = new Date();
                                    int hour = date.getHours();

                                    if(weatherType.get(i).toLowerCase().contains("clear")){
                                        if (hour >= 6 && hour <= 18) {
                                            day3ImageView.setImageResource(R.drawable.clear_day);
                                        } else {
                                            day3ImageView.setImageResource(R.drawable.clear_night);
                                        }
                                    }else if(weatherType.get(i).toLowerCase().contains("clouds")){
                                        day3ImageView.setImageResource(R.drawable.cloudy);
                                    }else if(weatherType.get(i).toLowerCase().contains("drizzle") || weatherType.get(i).toLowerCase().equals("light rain")){
                                        day3ImageView.setImageResource(R.drawable.drizzle);
                                    }else if(weatherType.get(i).toLowerCase().contains("rain")){
                                        day3ImageView.setImageResource(R.drawable.rain);
                                    }else if(weatherType.get(i).toLowerCase().contains("snow")){
                                        day3ImageView.setImageResource(R.drawable.snow);
                                    }else if(weatherType.get(i).toLowerCase().contains("thunder")){
                                        day3ImageView.setImageResource(R.drawable.thunder);
                                    }

                                    tempDay3TextView.setText(min.get(i) + "/" + Integer.parseInt(max.get(i)) + "°");
                                    day3TextView.setText(getDay(dates.get(i)));
                                }
                                else if(i==3){
                                    Date date = new Date();
                                    int hour = date.getHours();

                                    if(weatherType.get(i).toLowerCase().contains("clear")){
                                        if (hour >= 6 && hour <= 18) {
                                            day4ImageView.setImageResource(R.drawable.clear_day);
                                        } else {
                                            day4ImageView.setImageResource(R.drawable.clear_night);
                                        }
                                    }else if(weatherType.get(i).toLowerCase().contains("clouds")){
                                        day4ImageView.setImageResource(R.drawable.cloudy);
                                    }else if(weatherType.get(i).toLowerCase().contains("drizzle") || weatherType.get(i).toLowerCase().equals("light rain")){
                                        day4ImageView.setImageResource(R.drawable.drizzle);
                                    }else if(weatherType.get(i).toLowerCase().contains("rain")){
                                        day4ImageView.setImageResource(R.drawable.rain);
                                    }else if(weatherType.get(i).toLowerCase().contains("snow")){
                                        day4ImageView.setImageResource(R.drawable.snow);
                                    }else if(weatherType.get(i).toLowerCase().contains("thunder")){
                                        day4ImageView.setImageResource(R.drawable.thunder);
                                    }

                                    tempDay4TextView.setText(min.get(i) + "/" + Integer.parseInt(max.get(i)) + "°");
                                    day4TextView.setText(getDay(dates.get(i)));
                                }
                                else if(i==4){
                                    Date date = new Date();
                                    int hour = date.getHours();

                                    if(weatherType.get(i).toLowerCase().contains("clear")){
                                        if (hour >= 6 && hour <= 18) {
                                            day5ImageView.setImageResource(R.drawable.clear_day);
                                        } else {
                                            day5ImageView.setImageResource(R.drawable.clear_night);
                                        }
                                    }else if(weatherType.get(i).toLowerCase().contains("clouds")){
                                        day5ImageView.setImageResource(R.drawable.cloudy);
                                    }else if(weatherType.get(i).toLowerCase().contains("drizzle") || weatherType.get(i).toLowerCase().equals("light rain")){
                                        day5ImageView.setImageResource(R.drawable.drizzle);
                                    }else if(weatherType.get(i).toLowerCase().contains("rain")){
                                        day5ImageView.setImageResource(R.drawable.rain);
                                    }else if(weatherType.get(i).toLowerCase().contains("snow")){
                                        day5ImageView.setImageResource(R.drawable.snow);
                                    }else if(weatherType.get(i).toLowerCase().contains("thunder")){
                                        day5ImageView.setImageResource(R.drawable.thunder);
                                    }

                                    tempDay5TextView.setText(min.get(i) + "/" + Integer.parseInt(max.get(i)) + "°");
                                    day5TextView.setText(getDay(dates.get(i)));
                                }

                            }
                        }
                    });

                    // The coordinates are passed as strings by concatenating with an empty string;
                    // they come from the same fix that set latitude and longitude above. The task
                    // runs alongside the current-weather request, so either callback may finish
                    // first.
                    weekAsyncTask.execute(location.getLatitude() + "", location.getLongitude() + "");


                }
            };

            // The application context is passed rather than the activity, and the result comes
            // back through locationResult.gotLocation.
            MyLocation myLocation = new MyLocation();
            myLocation.getLocation(getApplicationContext(), locationResult);

        }
        else {
            // Shown only when the location switch is off; no weather data is loaded in that case.
            showAlertDialog();
        }



    }


    /**
     * Decides from system settings alone whether location is on; it does not check this app's
     * runtime permission.
     */
    public static boolean isLocationEnabled(Context context) {

        // KitKat and later expose a single LOCATION_MODE value. Any mode other than
        // LOCATION_MODE_OFF counts as enabled, and a missing setting counts as disabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int locationMode = 0;
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;

        } else {
            // Before KitKat, the allowed-providers setting is a list of enabled providers; a null
            // or empty value means no provider is enabled.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }

    }

    /**
     * Builds a cancellable dialog. "Settings" opens the system location-source screen, and
     * "Cancel" just dismisses the dialog because its listener is null.
     */
    private void showAlertDialog() {
        AlertDialog mAlertDialog = new AlertDialog.Builder(weatherFragment.this)
                .setTitle("Location Permission")
                .setMessage("Please enable Location permission from Settings to use this feature")
                .setCancelable(true)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
        mAlertDialog.show();
        // getButton is called only after show(), because an AlertDialog creates its buttons when
        // it is shown and returns null for them before that.
        mAlertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Turns a yyyy-MM-dd string into a three-letter English weekday abbreviation.
     */
    public String getDay(String dateString) {
        // The formatter uses the default time zone and locale, and only the calendar day it parses
        // matters for the weekday.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String day = "";
        try {
            Date date = sdf.parse(dateString);
            // Date.getDay numbers weekdays from 0 for Sunday to 6 for Saturday, and each value
            // maps to one abbreviation; the trailing "" is never reached for a parsed date.
            day = ((date.getDay() == 0) ? "Sun" :
                    (date.getDay() == 1) ? "Mon" :
                            (date.getDay() == 2) ? "Tue" :
                                    (date.getDay() == 3) ? "Wed" :
                                            (date.getDay() == 4) ? "Thu" :
                                                    (date.getDay() == 5) ? "Fri" :
                                                            (date.getDay() == 6) ? "Sat" : "");
        } catch (Exception e) {

        }
        // If parsing fails, for example on null or an input not in yyyy-MM-dd form, the exception
        // is swallowed and the empty string is returned, so the row's day label is blank.
        return day;
    }


}
