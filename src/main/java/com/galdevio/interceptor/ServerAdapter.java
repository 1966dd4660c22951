/*
 * Talks to one remote HTTPS API for tag lookups and product lists, and holds two static network
 * helpers. Each fetch method builds its own HttpClient on a fresh single-connection manager for
 * https on port 443 with a custom hostname verifier. It then sets basic credentials for that host,
 * sends the request, reads the whole body with convertStreamToString, parses it as JSON and shuts
 * the manager down in finally. The constructor's context and device id are the only shared state,
 * and both fetch methods log any exception and return whatever result they had built by then.
 */
package com.galdevio.interceptor;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class ServerAdapter
{
	private Context context;
	/**
	 * Sent as a form field in tag requests and placed in the URL path of product requests; the
	 * constructor overwrites the empty default.
	 */
	private String deviceid = "";
	
	public ServerAdapter(Context ctx, String deviceId)
	{
		context = ctx;
		deviceid = deviceId;
	}

	/**
	 * Returns null when the call fails before a tag is built, when the body is empty, or when
	 * actionTag is missing or not above zero, or action is missing. An exception after the tag is
	 * created returns it holding only the data entries read so far.
	 */
	public ServerTag getTagFromAPI(String tag)
	{
		ServerTag srv_tag = null;
		SingleClientConnManager mgr = null;
		try
		{
			
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(getHostnameVerifier());
			schemeRegistry.register(new Scheme("https", sf, 443));
			HttpParams params = new BasicHttpParams();
			mgr = new SingleClientConnManager(params, schemeRegistry);
			DefaultHttpClient client = new DefaultHttpClient(mgr, params);

			Credentials credentials = new UsernamePasswordCredentials("YOUR_API_USER", "YOUR_API_PASSWORD");
			client.getCredentialsProvider().setCredentials( new AuthScope("www.tagvendor.example", 443), credentials);
			
			HttpPost httppost = new HttpPost("https://www.tagvendor.example/store/manager/index.php?route=v1/api/engagements");
			String version = GlobalData.getVersionName(context);
			LocationData location = new LocationData(context);
			Location gps_loc = location.getLastLocation();
			// Fallback coordinates sent when the device has no last known location; accuracy then
			// stays null and its field is left out.
			String latitude = "47.6062095", longitude = "-122.3320708";
			String accuracy = null;
			// Initial list capacity: the 15 fixed fields, or 16 when a location adds the accuracy
			// field.
			int count = 15;
			
			if (gps_loc!=null)
			{
				//has location
				latitude = Double.valueOf(gps_loc.getLatitude()).toString(); 
				longitude = Double.valueOf(gps_loc.getLongitude()).toString();
				accuracy = Float.valueOf(gps_loc.getAccuracy()).toString();
				count = 16;
			}			
			
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(count);
			nameValuePairs.add(new BasicNameValuePair("tag", tag));
			nameValuePairs.add(new BasicNameValuePair("appname", "interceptor"));
			nameValuePairs.add(new BasicNameValuePair("latitude", latitude));
			nameValuePairs.add(new BasicNameValuePair("longitude", longitude));
			nameValuePairs.add(new BasicNameValuePair("input", "tap"));
			nameValuePairs.add(new BasicNameValuePair("mfr", android.os.Build.MANUFACTURER)); 
			nameValuePairs.add(new BasicNameValuePair("model", android.os.Build.MODEL)); 
			nameValuePairs.add(new BasicNameValuePair("product", android.os.Build.PRODUCT)); 
			nameValuePairs.add(new BasicNameValuePair("device", android.os.Build.DEVICE)); 
			nameValuePairs.add(new BasicNameValuePair("brand", android.os.Build.BRAND)); 
			nameValuePairs.add(new BasicNameValuePair("sdk", Integer.valueOf(android.os.Build.VERSION.SDK_INT).toString())); 
			nameValuePairs.add(new BasicNameValuePair("locale", Locale.getDefault().toString()));
			nameValuePairs.add(new BasicNameValuePair("deviceid", deviceid)); 
			nameValuePairs.add(new BasicNameValuePair("version", version));
			nameValuePairs.add(new BasicNameValuePair("package", context.getPackageName())); 
			if (accuracy!=null) nameValuePairs.add(new BasicNameValuePair("accuracy", accuracy));
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			
			HttpResponse response = client.execute(httppost);
			HttpEntity entity = response.getEntity();
			
			if (entity!=null)
			{
				InputStream instream = entity.getContent();
				
				// A body that is not a JSON object makes the next line throw, so the method
				// returns null.
				String result = convertStreamToString(instream);
			
				// A Simple JSON Response Read
				JSONObject json = new JSONObject(result); 
			
				instream.close();				
				
				if (json.has("actionTag"))
				{
					// Only a positive actionTag counts; zero or a negative value leaves srv_tag
					// null.
					if (json.getInt("actionTag")>0)
					{
						if (json.has("action"))
						{
							// The tag keeps the caller's tag string, not one from the reply.
							srv_tag = new ServerTag(tag, json.getInt("action"));
							if (json.has("product")) srv_tag.setProduct(json.getInt("product"));
							if (json.has("data"))
							{
								// data must be a JSON array; entries lacking tag_id, action, name
								// or value are skipped.
								JSONArray action = new JSONArray(json.get("data").toString());
								int alen = action.length();
								for(int j = 0; j < alen; j++)
								{
									json = action.getJSONObject(j);
									if (json.has("tag_id"))
									{
										// The value is not kept, but a tag_id that cannot be read
										// as an int throws and ends the loop, leaving only the
										// entries added before it.
										json.getInt("tag_id");
										if (json.has("action"))
										{
											if (json.has("name") && json.has("value"))
											{
												ServerTagData std = new ServerTagData(json.getInt("action"), json.getString("name"), json.getString("value"));
												srv_tag.addData(std);
											}
										}
									}
								}
							}							
						}						
					}
				}
			}
		}
		catch (Exception e)
		{
			Log.e("interceptor", "getTagFromAPI error =", e);
		}
		finally
		{
			// Releases the manager built for this call whether the request succeeded or threw.
			if (mgr != null) mgr.shutdown();
		}
		return srv_tag;
	}

	/**
	 * Never returns null: the list is empty when the request fails or the body is empty, and holds
	 * the entries read so far if parsing throws midway.
	 */
	public List<Product> getProductsFromAPI(String products)
	{
		List<Product> productlist = new ArrayList<Product>();
		SingleClientConnManager mgr = null;
		
		try
		{
			
			SchemeRegistry schemeRegistry = new SchemeRegistry();
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
			sf.setHostnameVerifier(getHostnameVerifier());
			schemeRegistry.register(new Scheme("https", sf, 443));
			HttpParams params = new BasicHttpParams();
			mgr = new SingleClientConnManager(params, schemeRegistry);
			DefaultHttpClient client = new DefaultHttpClient(mgr, params);

			Credentials credentials = new UsernamePasswordCredentials("YOUR_API_USER", "YOUR_API_PASSWORD");
			client.getCredentialsProvider().setCredentials( new AuthScope("www.tagvendor.example", 443), credentials);
			
			List<NameValuePair> qparams = new ArrayList<NameValuePair>(2);
			qparams.add(new BasicNameValuePair("products", products));
			qparams.add(new BasicNameValuePair("groupby","code"));
			// For products "12,34" this gives products=12%2C34&groupby=code, joined with & because
			// the route already sits in the query string.
			String qstr = URLEncodedUtils.format(qparams, "utf-8");

			HttpGet httpget = new HttpGet("https://www.tagvendor.example/store/manager/index.php?route=v1/api/devices/" + deviceid +"&"+ qstr);

			HttpResponse response = client.execute(httpget);
			HttpEntity entity = response.getEntity();
			
			if (entity!=null)
			{
				InputStream instream = entity.getContent();
				
				String result = convertStreamToString(instream);
			
				// A Simple JSON Response Read
				JSONObject json = new JSONObject(result); 
			
				instream.close();
				
				// A reply without an engagements array throws here and the method returns the
				// empty list; an entry without code still yields a Product with an empty code.
				JSONArray traffic = new JSONArray(json.get("engagements" ).toString()); 
				int len = traffic.length();
				for(int i = 0; i < len; i++)
				{
					json = traffic.getJSONObject(i);
					String code = "";
					if (json.has("code")) code = json.getString("code");
					if (json.has("product")) productlist.add(new Product(json.getInt("product"), code));
				}
				return productlist;
			}
		}
		catch (Exception e)
		{
			Log.e("interceptor", "getProductFromAPI error =", e);
		}
		finally
		{
			if (mgr != null) mgr.shutdown();
		}
		return productlist;
	}


	/**
	 * The socket and certificate overloads hand off to HttpClient's browser-compatible verifier;
	 * the session overload accepts only the exact API host name with a valid session.
	 */
	private X509HostnameVerifier getHostnameVerifier() 
	{
		return new X509HostnameVerifier()
		{
			// certificate host checks use the standard verifier
			@Override
			public void verify(String host, SSLSocket ssl) throws IOException
			{
				SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, ssl);
			}
	
			@Override
			public void verify(String host, X509Certificate cert) throws SSLException
			{
				SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, cert);
			}
			
			@Override
			public void verify(String host, String[] cns,String[] subjectAlts) throws SSLException
			{
				SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER.verify(host, cns, subjectAlts);
			}
			
			@Override
			public boolean verify(String hostname, SSLSession session)
			{
				boolean flg = false;
				// Case-sensitive exact match; any other host name returns false.
				if (hostname.equals("www.tagvendor.example"))
				{
					if (session.isValid()) flg = true;
				}
				return flg;
			}
		};
	}

	/**
	 * Returns false when there is no active network or it is not connected; any connected network
	 * gives true, roaming or not.
	 */
	public static boolean haveInternet(Context ctx)
	{
	    NetworkInfo info = ((ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	    if (info == null || !info.isConnected()) return false;
	    return info.isRoaming()||true;
	}
	
	/**
	 * Appends \n after every line read, so CRLF endings become \n and a final newline is added:
	 * "a\r\nb" yields "a\nb\n". The stream is closed in every case, and a read error returns the
	 * text gathered before it.
	 */
	public static String convertStreamToString(InputStream is) 
	{
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try
	    {
	        while ((line = reader.readLine()) != null)
	        {
	            sb.append(line + "\n");
	        }
	    }
	    catch (IOException e)
	    {
	        e.printStackTrace();
	    }
	    finally
	    {
	        try
	        {
	            is.close();
	        }
	        catch (IOException e)
	        {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();
	}
}
