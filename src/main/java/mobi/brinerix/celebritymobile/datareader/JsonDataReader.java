/*
 * Reads videos, news, chat messages, one notification item and start-up configuration from a web
 * service and maps the JSON into model objects. Each method builds its URL from the host and
 * source strings loaded from resources in the constructor. It then opens an HttpURLConnection,
 * parses the body with javax.json, copies fields with "" as the default for missing keys, and
 * disconnects in finally. The paged variants take a date or id as an extra path segment; an empty
 * argument requests the first page.
 */
package mobi.brinerix.celebritymobile.datareader;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonException;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonValue;

import mobi.brinerix.celebritymobile.R;
import mobi.brinerix.celebritymobile.model.InitialConfig;
import mobi.brinerix.celebritymobile.model.Message;
import mobi.brinerix.celebritymobile.model.Notice;
import mobi.brinerix.celebritymobile.model.User;
import mobi.brinerix.celebritymobile.model.Video;

/**
 * Blocking HTTP readers for the chat API. Every URL is host, a fixed path, then source. Calls must
 * run off the Android main thread. An IOException while connecting, or an answer that is not the
 * expected JSON, yields an empty result rather than an exception, so callers cannot tell failure
 * from no data.
 */
public class JsonDataReader {
	
	/**
	 * Fixed for the instance's lifetime and taken from string resources.
	 */
	private String host;
	private String source;
	
	/**
	 * Hidden so that every instance gets its host and source from a Context.
	 */
	@SuppressWarnings("unused")
	private JsonDataReader(){}
	
	public JsonDataReader(Context ctx){
		host = ctx.getResources().getString(R.string.HOST);
		source = ctx.getResources().getString(R.string.SOURCE);
	}
	
	public List<Video> getVideos(){
		// The empty string selects the URL without a trailing date segment.
		return this.getVideos("");
	}
	
	public List<Video> getVideos(String fromData){

		 HttpURLConnection urlConnection = null;
		 
		 List<Video> videosList = new ArrayList<Video>();
		 
		    try {
		    	 URL url;
		 		 	       
		    	if (fromData.isEmpty()){
	        	 url = new URL(host+"/chat-api-ws/videos/get/"+source);
		    	}else{
		    		// Only spaces are escaped, so "a b" becomes "a%20b"; any other reserved
		    		// character goes into the path as is.
		    		String s = fromData.replace(" ", "%20");
		    		url = new URL(host+"/chat-api-ws/videos/get/"+source+"/"+s);
		    	}    	
		        urlConnection = (HttpURLConnection) url.openConnection();
		        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
		 
		        JsonReader rdr = Json.createReader(in);
		 
		
		        // The body must be a top-level array, otherwise a JsonException is caught. A
		        // non-object element throws ClassCastException partway through, and the videos
		        // added before it are still returned.
		        JsonArray resultArray = rdr.readArray();
		        
		    	for (JsonValue jsonObject : resultArray) {
		        	JsonObject result = (JsonObject) jsonObject;
		        	
		        	Video video = new Video();
		        	// Missing keys give "", so a video can have an empty id link, title or date.
		        	video.setIdLink(result.getString("idLink", ""));
		        	video.setTitle(result.getString("title", ""));
		        	video.setData(result.getString("data", ""));
		        	
		        	videosList.add(video);
		        }
		    	    		 		 
		    } catch (IOException | JsonException | ClassCastException e) {
		      e.printStackTrace();
		    }		    
		    finally {
		      if (urlConnection != null) {
		        urlConnection.disconnect();
		      }
		    }	    
		    
		    return videosList;
		    
	}
	
	public List<Notice> getNews(){
		return this.getNews("");
	}
	
	public List<Notice> getNews(String fromData){

		 HttpURLConnection urlConnection = null;
		 
		 List<Notice> noticesList = new ArrayList<Notice>();
		 
		    try {
		    	 URL url;
		    	 
		    	if (fromData.isEmpty()){
	        	 url = new URL(host+"/chat-api-ws/news/get/"+source);
		    	}else{		    		
		    		String s = fromData.replace(" ", "%20");
		    		url = new URL(host+"/chat-api-ws/news/get/"+source+"/"+s);
		    	}    	
		        urlConnection = (HttpURLConnection) url.openConnection();
		        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
		 
		        JsonReader rdr = Json.createReader(in);
		 
		
		        JsonArray resultArray = rdr.readArray();
		    	String lineSeparator = System.getProperty("line.separator"); 		
		        
		    	for (JsonValue jsonObject : resultArray) {
		        	JsonObject result = (JsonObject) jsonObject;
		        	Notice news = new Notice();
		        	// Every line separator in the content is doubled. With "\n" as the separator,
		        	// "a\nb" becomes "a\n\nb".
		        	news.setContent( result.getString("content", "").replace(lineSeparator, lineSeparator+lineSeparator));
		        	news.setData(result.getString("data", ""));
		        	news.setIdLink(result.getString("idLink",""));
		        	news.setTitle(result.getString("title", ""));
		        	news.setSource(result.getString("source",""));
		        
		        	noticesList.add(news);
		        }
		    	    		 		 
		    } catch (IOException | JsonException | ClassCastException e) {
		      e.printStackTrace();
		    }		    
		    finally {
		      if (urlConnection != null) {
		        urlConnection.disconnect();
		      }
		    }	    
		    
		    return noticesList;
		    
	}	
	
	
	public List<Message> getMessages(){
		return this.getMessages("");
	}
	
	public List<Message> getMessages(String fromId){

		 HttpURLConnection urlConnection = null;
		 
		 List<Message> messagesList = new ArrayList<Message>();		 
		    try {
		    	 URL url;
		    	 
		    	if (fromId.isEmpty()){
	        	 url = new URL(host+"/chat-api-ws/messages/get/"+source);
		    	}else{
		    		// Unlike the date-based readers, the id is put into the path without escaping
		    		// spaces.
		    		url = new URL(host+"/chat-api-ws/messages/get/"+source+"/"+fromId);
		    	}    	
		        urlConnection = (HttpURLConnection) url.openConnection();
		        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
		 
		        JsonReader rdr = Json.createReader(in);
		 
		
		        JsonArray resultArray = rdr.readArray();
		        
		    	for (JsonValue jsonObject : resultArray) {
		        	JsonObject result = (JsonObject) jsonObject;
		        	Message message = new Message();
		        	// A missing id gives 0, which is stored as the string "0".
		        	message.setId(Integer.valueOf(result.getInt("id", 0)).toString());
		        	message.setMessage(result.getString("message", ""));
		        	message.setDate(result.getString("date", ""));
		        	
		        	JsonObject resultUser = result.getJsonObject("user");
		        	
		        	User user = new User();
		        	// Missing user fields default to "".
		        	user.setEmail(resultUser.getString("email",""));
		        	user.setName(resultUser.getString("name",""));
		        	user.setNickname(resultUser.getString("nickname",""));
		        	user.setFacebookId(resultUser.getString("facebookId",""));
		        	
		        	message.setUser(user);
		        	
		        	messagesList.add(message);
		        }
		    	    		 		 
		    } catch (IOException | JsonException | ClassCastException e) {
		      e.printStackTrace();
		    }		    
		    finally {
		      if (urlConnection != null) {
		        urlConnection.disconnect();
		      }
		    }	    
		    
		    return messagesList;
		    
	}	
	
	/**
	 * This reads a single object, not an array. On failure both fields are forced to "", so an
	 * empty string means no configured value.
	 */
	public InitialConfig getInitialConfig(){

		 HttpURLConnection urlConnection = null;
		 
		 InitialConfig initialConfig = new InitialConfig();		 
		    try {
		    	 URL url;	
		    	 
		    	 url = new URL(host+"/chat-api-ws/initialconfig/get/"+source);  	
		        urlConnection = (HttpURLConnection) url.openConnection();
		        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
		 
		        JsonReader rdr = Json.createReader(in);
		 
		        JsonObject result = rdr.readObject();

		           // Missing keys give "", the same value the catch block sets on failure.
		           initialConfig.setAdMobKey( result.getString("adMobKey", ""));		        		        						        
		    	   initialConfig.setClassificationUrl( result.getString("classificationUrl", ""));
		    	    		 		 
		    } catch (IOException | JsonException e) {
		       e.printStackTrace();
		       initialConfig.setAdMobKey("");
		       initialConfig.setClassificationUrl("");
		    }		    
		    finally {
		      if (urlConnection != null) {
		        urlConnection.disconnect();
		      }
		    }	    
		    
		    return initialConfig;
		    
	}	
	
	/**
	 * Returns one object rather than a list. Every field is preset to "", so a failed request
	 * returns a Notice with all fields empty instead of null.
	 */
	public Notice getNew(String fromData){

		 HttpURLConnection urlConnection = null;
		 
		 Notice news = new Notice();		 
		 
		    news.setTitle("");
	    	news.setData("");
	    	news.setContent("");
	    	news.setIdLink("");
	    	news.setSource("");
		    try {
		    	 URL url;	
		    	 
		    	 // fromData is always appended unescaped. An empty value gives a URL ending in
		    	 // source followed by "/".
		    	 url = new URL(host+"/chat-api-ws/news/getToNotify/"+source+"/"+fromData);  	
		        urlConnection = (HttpURLConnection) url.openConnection();
		        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
		 
		        JsonReader rdr = Json.createReader(in);
		 
		
		        JsonObject result = rdr.readObject();
		    	String lineSeparator = System.getProperty("line.separator"); 		
		        
		        	
		        	news.setContent( result.getString("content", "").replace(lineSeparator, lineSeparator+lineSeparator));
		        	news.setData(result.getString("data", ""));
		        	news.setIdLink(result.getString("idLink",""));
		        	news.setTitle(result.getString("title", ""));
		        	news.setSource(result.getString("source", ""));
		        
		    	    		 		 
		    } catch (IOException | JsonException e) {
		      e.printStackTrace();
		    }		    
		    finally {
		      if (urlConnection != null) {
		        urlConnection.disconnect();
		      }
		    }	    
		    
		    return news;
		    
	}	
	
	/**
	 * An empty fromData uses the getSoccer path; otherwise getSoccerFromDate is used with spaces
	 * in the date escaped.
	 */
	public List<Notice> getNewsSoccerWithFilterSource(String fromData, String filters){

		 HttpURLConnection urlConnection = null;
		 
		 List<Notice> noticesList = new ArrayList<Notice>();
		 
		    try {
		    	 URL url;
		    	 
		    	 String urlToConnect ="";
		    	if (fromData.isEmpty()){
	        	 urlToConnect = host+"/chat-api-ws/news/getSoccer/"+source;
		    	}else{		    		
		    		String s = fromData.replace(" ", "%20");
		    		urlToConnect = host+"/chat-api-ws/news/getSoccerFromDate/"+source+"/"+s;
		    	}
		    	
		    	if (!filters.isEmpty()){
		    		// filters is appended with no separator, and a trailing "/" is added in both
		    		// branches. With filters "/x" the URL ends ".../getSoccer/" + source + "/x/";
		    		// with no filters it ends in source + "/".
		    		urlToConnect = urlToConnect+filters+"/"; 		    	
		    	}else{
		    		urlToConnect = urlToConnect+"/";
		    	}
		    	   
		    	
		    	url = new URL(urlToConnect);
		        urlConnection = (HttpURLConnection) url.openConnection();
		        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
		 
		        JsonReader rdr = Json.createReader(in);
		 
		
		        JsonArray resultArray = rdr.readArray();
		    	String lineSeparator = System.getProperty("line.separator"); 		
		        
		    	// Each element is mapped like getNews, including the doubled line separators in
		    	// the content.
		    	for (JsonValue jsonObject : resultArray) {
		        	JsonObject result = (JsonObject) jsonObject;
		        	Notice news = new Notice();
		        	news.setContent( result.getString("content", "").replace(lineSeparator, lineSeparator+lineSeparator));
		        	news.setData(result.getString("data", ""));
		        	news.setIdLink(result.getString("idLink",""));
		        	news.setTitle(result.getString("title", ""));
		        	news.setSource(result.getString("source",""));
		        
		        	noticesList.add(news);
		        }
		    	    		 		 
		    } catch (IOException | JsonException | ClassCastException e) {
		      e.printStackTrace();
		    }		    
		    finally {
		      if (urlConnection != null) {
		        urlConnection.disconnect();
		      }
		    }	    
		    
		    return noticesList;
		    
	}		
	
}
