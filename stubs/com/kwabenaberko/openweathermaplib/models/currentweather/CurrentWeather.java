// Stand-in for the OpenWeatherMap client library (no registry here serves it): the current
// weather answer, read from the API's JSON, with only the members the app calls.
package com.kwabenaberko.openweathermaplib.models.currentweather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CurrentWeather {

    private final String name;
    private final Main main;
    private final List<Weather> weather = new ArrayList<>();

    public CurrentWeather(JSONObject json) throws JSONException {
        name = json.getString("name");
        main = new Main(json.getJSONObject("main").getDouble("temp"));
        JSONArray list = json.getJSONArray("weather");
        for (int i = 0; i < list.length(); i++) {
            weather.add(new Weather(list.getJSONObject(i).getString("description")));
        }
    }

    public String getName() {
        return name;
    }

    public Main getMain() {
        return main;
    }

    public List<Weather> getWeather() {
        return weather;
    }

    public static class Main {
        private final double temp;

        Main(double temp) {
            this.temp = temp;
        }

        public double getTemp() {
            return temp;
        }
    }

    public static class Weather {
        private final String description;

        Weather(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }
}
