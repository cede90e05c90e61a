package mobi.brinerix.celebritymobile.services;

import android.content.Context;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonWriter;

import mobi.brinerix.celebritymobile.R;

/**
 * Asks the URL shortener named by R.string.SHORTENER for a short link. Blocking: call it off the
 * main thread.
 */
public class ShortnerURL {

    /**
     * Posts {"longUrl": urlLong} and returns the "id" of the answer, the short link; "" on any
     * failure.
     */
    public static String getJSONFromUrl(String urlLong, Context ctx) {
        HttpURLConnection urlConnection = null;
        String shortUrl = "";
        try {
            URL url = new URL(ctx.getResources().getString(R.string.SHORTENER));
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

            JsonWriter writer = Json.createWriter(urlConnection.getOutputStream());
            writer.writeObject(Json.createObjectBuilder().add("longUrl", urlLong).build());
            writer.close();

            JsonObject result = Json.createReader(new BufferedInputStream(urlConnection.getInputStream())).readObject();
            shortUrl = result.getString("id", "");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return shortUrl;
    }
}
