/*
 * Each public method builds a JSON object from its arguments and hands it to post. post opens a
 * connection to host plus path plus source, writes the body and reduces the answer to a success
 * flag. host and source are read once in the constructor, so a sender keeps the strings of the
 * context it was built with.
 */
package mobi.brinerix.celebritymobile.datareader;

import android.content.Context;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonWriter;

import mobi.brinerix.celebritymobile.R;
import mobi.brinerix.celebritymobile.model.User;

/**
 * Blocking HTTP writers for the chat API, beside JsonDataReader: host, a fixed path, then source.
 * Calls must run off the Android main thread. They return whether the server answered 2xx.
 */
public class JsonDataSender {

	private String host;
	private String source;

	public JsonDataSender(Context ctx){
		host = ctx.getResources().getString(R.string.HOST);
		source = ctx.getResources().getString(R.string.SOURCE);
	}

	/**
	 * Posts email and message as one JSON object; the result is true only on a 2xx answer.
	 */
	public boolean sendMessage(String email, String message){
		return post("/chat-api-ws/messages/add/", Json.createObjectBuilder()
				.add("email", email)
				.add("message", message)
				.build());
	}

	/**
	 * Email, name and nickname must be non-null, because the JSON-P builder's add throws
	 * NullPointerException on a null value, and post's IOException catch does not cover that.
	 */
	public boolean sendUser(User user){
		return post("/chat-api-ws/users/add/", Json.createObjectBuilder()
				.add("email", user.getEmail())
				.add("name", user.getName())
				.add("nickname", user.getNickname())
				.build());
	}

	private boolean post(String path, JsonObject body){

		 HttpURLConnection urlConnection = null;

		    try {
		    	// Plain concatenation with no separator added: host "H", path
		    	// "/chat-api-ws/users/add/" and source "S" give "H/chat-api-ws/users/add/S".
		    	URL url = new URL(host+path+source);
		        urlConnection = (HttpURLConnection) url.openConnection();
		        // Enabling output makes HttpURLConnection send the request as a POST once the body
		        // is written.
		        urlConnection.setDoOutput(true);
		        urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");

		        JsonWriter writer = Json.createWriter(urlConnection.getOutputStream());
		        writer.writeObject(body);
		        // Closing the writer flushes and closes the output stream, completing the body
		        // before the response is read.
		        writer.close();

		        // Integer division keeps the hundreds digit: 201 gives 2, which is true; 404 gives
		        // 4, which is false.
		        return urlConnection.getResponseCode() / 100 == 2;
		    } catch (IOException e) {
		      e.printStackTrace();
		      return false;
		    }
		    finally {
		      if (urlConnection != null) {
		        // Runs after both the return and the catch, so the connection is released on
		        // success and on failure.
		        urlConnection.disconnect();
		      }
		    }
	}
}
