package com.ixvoza.dialer.ui;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Talks to the API: a form POST whose answer is one key=value pair a line.
 */
public class Balance {
	public static HashMap<String, String> getLogin(Context context, String user,
			String pass, String api) throws IOException {
		return execute(form(api, "login", "username", user, "password", pass));
	}

	public static HashMap<String, String> getMsg(Context context, String url)
			throws IOException {
		return execute(new HttpGet(url));
	}

	/** The url comes without a scheme; null where the answer is not the API's. */
	public static String getCheckApi(Context context, String url) throws IOException {
		return execute(form("http://" + url, "check")).get("status");
	}

	private static HttpPost form(String url, String action, String... pairs) throws IOException {
		List<NameValuePair> fields = new ArrayList<NameValuePair>();
		fields.add(new BasicNameValuePair("action", action));
		// Pairs come as name then value; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < pairs.length; i += 2)
			fields.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(fields, "UTF-8"));
		return post;
	}

	/** An answer other than 200 OK holds no pairs. */
	private static HashMap<String, String> execute(HttpUriRequest request) throws IOException {
		HttpResponse response = new DefaultHttpClient().execute(request);
		String body = EntityUtils.toString(response.getEntity(), "UTF-8");
		HashMap<String, String> values = new HashMap<String, String>();
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
			return values;
		// The body "status=1\nbal=12.50\n" gives {status=1, bal=12.50}. Lines with no '=' or
		// starting with '=' are skipped, a later duplicate key wins, and trim drops a trailing \r.
		for (String line : body.split("\n")) {
			int eq = line.indexOf('=');
			if (eq > 0)
				values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
		return values;
	}
}
