// Stand-in for the OpenWeatherMap client library (no registry here serves it): only what the app
// calls. It asks the API at the system property openweathermap.url off the main thread and
// answers on the main thread.
package com.kwabenaberko.openweathermaplib.implementation;

import android.os.Handler;
import android.os.Looper;

import com.kwabenaberko.openweathermaplib.implementation.callbacks.CurrentWeatherCallback;
import com.kwabenaberko.openweathermaplib.models.currentweather.CurrentWeather;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

public class OpenWeatherMapHelper {

    private final String apiKey;
    private String units = "standard";

    public OpenWeatherMapHelper(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void getCurrentWeatherByGeoCoordinates(final double latitude, final double longitude, final CurrentWeatherCallback callback) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                // Unlike the published library, which calls the OpenWeatherMap service directly,
                // this reads its base URL from openweathermap.url, so Launcher.open can point it
                // at ApiServer.
                URL url = new URL(System.getProperty("openweathermap.url", "https://api.openweathermap.org/data/2.5/")
                        + "weather?lat=" + latitude + "&lon=" + longitude + "&units=" + units + "&appid=" + apiKey);
                try (InputStream in = url.openStream()) {
                    CurrentWeather weather = new CurrentWeather(new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()));
                    mainThread.post(() -> callback.onSuccess(weather));
                }
            } catch (Exception e) {
                mainThread.post(() -> callback.onFailure(e));
            }
        }).start();
    }
}
