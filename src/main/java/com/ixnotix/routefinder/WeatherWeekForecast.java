/*
 * Fetches a daily forecast off the UI thread and hands it to a callback on that thread. A
 * placeIdTask is built with an AsyncResponse and executed with latitude and longitude strings.
 * doInBackground fills four parallel lists with one entry per day, in the answer's order.
 * onPostExecute passes them to the delegate only when every step succeeded, so after any failure
 * the delegate is never called.
 */
package com.ixnotix.routefinder;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;

/**
 * Fetches the daily forecast for a latitude and longitude from the OpenWeatherMap API at the
 * system property openweathermap.url.
 */
public class WeatherWeekForecast {

    private static final String OPEN_WEATHER_MAP_API_KEY = "YOUR_OPENWEATHERMAP_API_KEY";

    public interface AsyncResponse {
        void processFinish(ArrayList<String> dates, ArrayList<String> min, ArrayList<String> max, ArrayList<String> weatherType);
    }

    public static class placeIdTask extends AsyncTask<String, Void, Boolean> {

        public AsyncResponse delegate;
        private final ArrayList<String> dates = new ArrayList<>();
        private final ArrayList<String> min = new ArrayList<>();
        private final ArrayList<String> max = new ArrayList<>();
        private final ArrayList<String> weatherType = new ArrayList<>();

        public placeIdTask(AsyncResponse asyncResponse) {
            delegate = asyncResponse;
        }

        /** Reads each day's date (yyyy-MM-dd), whole-degree min and max, and description; false when the call or the JSON fails. */
        @Override
        protected Boolean doInBackground(String... params) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            try {
                // params[0] goes in as lat and params[1] as lon, unchecked; with fewer than two
                // params the index error is caught below and the task ends as false.
                URL url = new URL(System.getProperty("openweathermap.url", "https://api.openweathermap.org/data/2.5/")
                        + "forecast/daily?lat=" + params[0] + "&lon=" + params[1] + "&units=metric&appid=" + OPEN_WEATHER_MAP_API_KEY);
                try (InputStream in = url.openStream()) {
                    // The \A delimiter makes next() return the whole body as one token; an empty
                    // body makes next() throw, which also ends the task as false.
                    JSONArray list = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject day = list.getJSONObject(i);
                        // dt is in seconds since the epoch, so it is scaled to milliseconds and
                        // then formatted in the default time zone.
                        dates.add(format.format(new Date(day.getLong("dt") * 1000)));
                        // Math.round turns the degrees into whole numbers as text, so a min of 2.6
                        // becomes "3" and a max of 7.4 becomes "7".
                        min.add(String.valueOf(Math.round(day.getJSONObject("temp").getDouble("min"))));
                        max.add(String.valueOf(Math.round(day.getJSONObject("temp").getDouble("max"))));
                        weatherType.add(day.getJSONArray("weather").getJSONObject(0).getString("description"));
                    }
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean read) {
            if (read) {
                delegate.processFinish(dates, min, max, weatherType);
            }
        }
    }
}
