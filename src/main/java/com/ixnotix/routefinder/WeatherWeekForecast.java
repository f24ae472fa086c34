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

    private static final String OPEN_WEATHER_MAP_API = "YOUR_OPENWEATHERMAP_API_KEY";

    public interface AsyncResponse {
        void processFinish(ArrayList<String> dates, ArrayList<String> min, ArrayList<String> max, ArrayList<String> weatherType);
    }

    public static class placeIdTask extends AsyncTask<String, Void, ArrayList<ArrayList<String>>> {

        public AsyncResponse delegate;

        public placeIdTask(AsyncResponse asyncResponse) {
            delegate = asyncResponse;
        }

        /** Gives dates (yyyy-MM-dd), whole-degree min and max, and descriptions; null when the call or the JSON fails. */
        @Override
        protected ArrayList<ArrayList<String>> doInBackground(String... params) {
            ArrayList<ArrayList<String>> days = new ArrayList<>();
            for (int i = 0; i < 4; i++) {
                days.add(new ArrayList<String>());
            }
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            try {
                URL url = new URL(System.getProperty("openweathermap.url", "https://api.openweathermap.org/data/2.5/")
                        + "forecast/daily?lat=" + params[0] + "&lon=" + params[1] + "&units=metric&appid=" + OPEN_WEATHER_MAP_API);
                try (InputStream in = url.openStream()) {
                    JSONArray list = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject day = list.getJSONObject(i);
                        days.get(0).add(format.format(new Date(day.getLong("dt") * 1000)));
                        days.get(1).add(String.valueOf(Math.round(day.getJSONObject("temp").getDouble("min"))));
                        days.get(2).add(String.valueOf(Math.round(day.getJSONObject("temp").getDouble("max"))));
                        days.get(3).add(day.getJSONArray("weather").getJSONObject(0).getString("description"));
                    }
                }
            } catch (Exception e) {
                return null;
            }
            return days;
        }

        @Override
        protected void onPostExecute(ArrayList<ArrayList<String>> days) {
            if (days != null) {
                delegate.processFinish(days.get(0), days.get(1), days.get(2), days.get(3));
            }
        }
    }
}
