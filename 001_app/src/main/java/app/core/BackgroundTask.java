/*
 * Worker started on its own thread by kind. Kind 4 is the weather fetch that
 * ShellChannel.refreshWeather hands the city to: it looks the city up, reads its current weather
 * and today's high and low from the plain-HTTP weather service, publishes a WeatherState into
 * AppState and stamps ShellChannel.lastFetchTime. An unknown city publishes the city with no
 * temperature and -1 (no data) for humidity and wind; a failed fetch publishes nothing, so the
 * next refresh tries again. Either way weatherFetching is cleared at the end. Kind 1 (arg:
 * SettingsActivity) refreshes the membership: GET me.ashx with the stored token, and the reply
 * (null on a network error) goes to MembershipTask kind 0 on the UI thread.
 */
package app.core;

import dev.selsanor.launcher.settings.SettingsActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackgroundTask implements Runnable {
    public static final String GEO_URL = "http://geocoding-api.open-meteo.com/v1/search?count=1&name=";
    public static final String FORECAST_URL = "http://api.open-meteo.com/v1/forecast?current=temperature_2m,relative_humidity_2m,weather_code,wind_speed_10m&daily=temperature_2m_max,temperature_2m_min&forecast_days=1&timezone=auto";

    public final int kind;
    public final Object arg;

    public BackgroundTask(int kind, Object arg) {
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public void run() {
        if (kind == 4) {
            String city = (String) arg;
            try {
                JSONArray found = new JSONObject(get(GEO_URL + URLEncoder.encode(city, "UTF-8"))).optJSONArray("results");
                WeatherState weather;
                if (found == null || found.length() == 0) {
                    weather = new WeatherState(city, null, "", null, null, -1, -1);
                } else {
                    JSONObject place = found.getJSONObject(0);
                    JSONObject json = new JSONObject(get(FORECAST_URL + "&latitude=" + place.getDouble("latitude") + "&longitude=" + place.getDouble("longitude")));
                    JSONObject now = json.getJSONObject("current");
                    JSONObject daily = json.getJSONObject("daily");
                    weather = new WeatherState(city, (int) Math.round(now.getDouble("temperature_2m")),
                            ShellChannel.weatherText(now.getInt("weather_code")),
                            (int) Math.round(daily.getJSONArray("temperature_2m_max").getDouble(0)),
                            (int) Math.round(daily.getJSONArray("temperature_2m_min").getDouble(0)),
                            now.getInt("relative_humidity_2m"), (int) Math.round(now.getDouble("wind_speed_10m")));
                }
                AppState.INSTANCE.update(new MappingFunction(3, weather));
                ShellChannel.lastFetchTime = System.currentTimeMillis();
            } catch (Throwable ignored) {
            } finally {
                ShellChannel.weatherFetching = false;
            }
        } else if (kind == 1) {
            SettingsActivity act = (SettingsActivity) arg;
            String body = null;
            try {
                body = UiUtilsKt.readAll(new java.io.InputStreamReader(new URL(act.apiBase + "me.ashx?token="
                        + URLEncoder.encode(act.getAppState().getLoginToken(), "UTF-8")).openStream(), Charsets2.UTF_8));
            } catch (Throwable ignored) {
            }
            act.runOnUiThread(new MembershipTask(act, body, 0));
        }
    }

    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(8000);
        conn.setReadTimeout(8000);
        try (InputStream in = conn.getInputStream()) {
            return UiUtilsKt.readAll(new java.io.InputStreamReader(in, Charsets2.UTF_8));
        } finally {
            conn.disconnect();
        }
    }
}
