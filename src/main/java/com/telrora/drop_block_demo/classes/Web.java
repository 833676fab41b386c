/*
 * Performs one HTTP request to the game server on a background thread and reports the outcome to
 * an Android Handler. A GET is sent when only an action is given, and a POST with form fields when
 * parameters are supplied. The response body is read as text, parsed as JSON and stored in static
 * fields, then the handler gets message 0 on success or -1 on failure. A watchdog thread marks the
 * request stopped and sends -1 if it has not finished after ten seconds, and stop() lets the
 * caller suppress later messages from run.
 */
package com.telrora.drop_block_demo.classes;

import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class Web implements Runnable {
	
	/**
	 * Base address, overridable with the drop_block.server system property; each action is
	 * appended to it.
	 */
	public static final String URL = System.getProperty("drop_block.server", "http://game-server.example/drop_block/");
	private Handler handler;
	/**
	 * stopped silences run's handler messages and ends reading in fetch; stillGoing tells the
	 * watchdog whether the request has finished.
	 */
	private boolean stopped, stillGoing;
	private String action;
	private String[] params;
	private boolean put = false;
	/**
	 * These fields are static, so the last request from any instance overwrites them; read them
	 * after message 0 arrives.
	 */
	public static String responseText;
	public static JSONObject obj;
	
	private DefaultHttpClient client;
	private HttpResponse response;
	private HttpGet get;
	private HttpPost post;
	
	public Web(Handler handler, String action) {
		this.handler = handler;
		this.action = URL + action;
	}
	
	/**
	 * params holds alternating names and values, e.g. {"name","a","score","5"} posts name=a and
	 * score=5.
	 */
	public Web(Handler handler, String action, String[] params) {
		this(handler, action);
		put = true;
		this.params = params;
	}
	
	/**
	 * Only sets a flag: a request in flight keeps running, but run skips its success and failure
	 * messages once the flag is set.
	 */
	public void stop() {
		stopped = true;
	}

	@Override
	public void run() {
		client = new DefaultHttpClient();
		
		if (!put) {
			System.out.println(" @@@@@@@@@@@@@@@@@@@ " + action);
			get = new HttpGet(action);
			stillGoing = true;
			// Watchdog: reports failure if the request is still running after 10 seconds
			new Thread(new Runnable() {
				public void run() {
					try { Thread.sleep(10000); } catch (Exception e) {}
					if (stillGoing) {
						stopped = true;
						handler.sendEmptyMessage(-1);
					}
				}
			}).start();
			try {
				HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
				response = client.execute(get);
				responseText = fetch(response);
				obj = new JSONObject(responseText);
				if (!stopped) handler.sendEmptyMessage(0);
				stillGoing = false;
			} catch (Exception e) {
				e.printStackTrace();
				stillGoing = false;
				if (!stopped) handler.sendEmptyMessage(-1);
			}
		} else {
			try {
				System.out.println(" ################### " + action);
				post = new HttpPost(action);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
				// With an odd-length array, params[i+1] throws, and the catch turns that into
				// message -1.
				for (int i = 0; i < params.length; i += 2) {
					nameValuePairs.add(new BasicNameValuePair(params[i], params[i+1]));
					System.out.println("Adding " + params[i] + " -- " + params[i+1]);
				}
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				stillGoing = true;
				// Watchdog: reports failure if the request is still running after 10 seconds
				new Thread(new Runnable(){
					public void run() {
						try { Thread.sleep(10000); } catch (Exception e) {}
						if (stillGoing) {
							stopped = true;
							handler.sendEmptyMessage(-1);
						}
					}
				}).start();
				
				HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000);
				response = client.execute(post);
				responseText = fetch(response);
				obj = new JSONObject(responseText);
				if (!stopped) handler.sendEmptyMessage(0);
				stillGoing = false;
			} catch (Exception e) {
				e.printStackTrace();
				stillGoing = false;
				if (!stopped) handler.sendEmptyMessage(-1);
			}
		}
	}
	
	public String fetch(HttpResponse response) throws Exception {
		String buff;
		try {
			InputStream in = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder str = new StringBuilder();
			
			// Checking stopped before each line lets a timed-out or stopped request quit reading
			// early.
			while (!stopped) {
				String line = reader.readLine();
				if (line == null) break;
				str.append(line + "\n");
			}
			in.close();
			buff = str.toString();
		} catch (Exception ex) {
			// Any read error is rethrown without its cause, so run only sees a generic failure.
			throw new Exception();
		}
		// When stopped, returns null rather than the partial text.
		return (stopped) ? null : buff;
	}
}
