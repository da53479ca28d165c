/*
 * Sends GET and POST requests through a caller-supplied Apache HttpClient and returns the response
 * body as bytes only for status 200, otherwise null. Both request builders first classify the
 * active network. For WAP access points that classification also loads the system default proxy
 * into static fields shared by every NetworkStory instance. The builders then either route the
 * request through that proxy or rewrite its URL onto it. The caller owns the client and its
 * connection manager, and each request is aborted once its body has been copied.
 */
package com.dorronex.story.http;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetworkStory {

	private Context context;
	/**
	 * Network kinds returned by getNetWorkType; distinct powers of two, also read by FirstVisit
	 * from the same package.
	 */
	static final int MPROXYTYPE_WIFI        = 2;
	static final int MPROXYTYPE_CMWAP       = 1;
	static final int MPROXYTYPE_CMNET       = 4;
	static final int MPROXYTYPE_UNIWAP      = 16;
	static final int MPROXYTYPE_UNINET      = 8;
	static final int MPROXYTYPE_WAP         = 64;
	static final int MPROXYTYPE_NET         = 32;
	/**
	 * Proxy host that is set as the client's default route instead of rewriting the URL.
	 */
	public static final String PROXY_CTWAP			  = "10.0.0.200";
	
	public NetworkStory(Context context){
		this.context = context;
	}
	
	/**
	 * Buffers the whole entity into memory and returns null for any status other than 200. Below
	 * 200000 bytes of free heap it asks for a collection first, and an OutOfMemoryError while
	 * buffering yields null instead of propagating.
	 */
	public byte[] executeGet(String url, int flag, HttpClient httpclient){
		
		byte[] resData = null;
		HttpGet mothedget = null;
	
		try {
			mothedget = newHttpGet(url, flag);
			HttpResponse response = httpclient.execute(mothedget);
			if (response.getStatusLine().getStatusCode() == 200) {
				Runtime runtime = Runtime.getRuntime();
				long freeSize = runtime.freeMemory();
				if (freeSize < 200000L) {
					System.gc();
				}
				HttpEntity entity = response.getEntity();
				resData = EntityUtils.toByteArray(entity);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError er) {
			System.gc();
			er.printStackTrace();
		} finally {
			// After the body was fully read this releases the connection back to the client's
			// manager; after an early failure it discards the unfinished request.
			if (mothedget != null)
				mothedget.abort();
		}
		return resData;
	}
	
	/**
	 * A null or empty params map sends a POST with no body. Otherwise the entries become a UTF-8
	 * form-encoded body, in the map's iteration order.
	 */
	public byte[] executePost(String url, Map<String, String> params, HttpClient httpClient){
		
		byte[] response = null;
		HttpPost httpPost = null;
		try {
			httpPost = newHttpPost(url);
			if(params != null && params.size() > 0){
				Set<Entry<String, String>> entrys = params.entrySet();
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				for(Entry<String, String> entry : entrys){
					nvps.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
				}
				httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
			}
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if(httpResponse.getStatusLine().getStatusCode() == 200)
				response = EntityUtils.toByteArray(httpResponse.getEntity());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if (httpPost != null)
				httpPost.abort();
		}
		return response;
	}

	/**
	 * Same proxy handling as FirstVisit.newHttpGet, but with this class's own static proxy fields.
	 * Malformed URLs or URIs propagate to executeGet, which then returns null.
	 */
	private HttpGet newHttpGet(String url, int flag) throws Exception {

		HttpGet mothedget = new HttpGet(url);
		mothedget.setHeader("accept", "*/*");
		if (isUserProxy()) {
			URL targetUrl = new URL(url);
			String host_name = targetUrl.getHost();
			int host_port = targetUrl.getPort() != -1 ? targetUrl.getPort() : targetUrl.getDefaultPort();
			String url_path = targetUrl.getFile();
			String host_url = getProxyUrl();
			if (host_url != null) {
				if (PROXY_CTWAP.equals(sProxy_host)) {
					HttpHost proxy = new HttpHost(sProxy_host, sProxy_port);
					mothedget.getParams().setParameter("http.route.default-proxy", proxy);
				} else {
					targetUrl = new URL(host_url + url_path);
					mothedget.setURI(targetUrl.toURI());
					mothedget.setHeader("X-Online-Host", host_name + ":"
							+ host_port);
				}

			}
		}
		return mothedget;
	}
	
	private HttpPost newHttpPost(String url){
		
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("accept", "*/*");
		// Unlike newHttpGet, URL and URI errors are logged here, and the request keeps its
		// original target without the X-Online-Host header.
		if(isUserProxy()){
			URL targetUrl = null;
			try {
				targetUrl = new URL(url);
				String host_name = targetUrl.getHost();
				int host_port = targetUrl.getPort() != -1 ? targetUrl.getPort() : targetUrl.getDefaultPort();
				String url_path = targetUrl.getFile();
				String host_url = getProxyUrl();
				if (host_url != null) {
					if (PROXY_CTWAP.equals(sProxy_host)) {
						
						HttpHost proxy = new HttpHost(sProxy_host, sProxy_port);
						httpPost.getParams().setParameter("http.route.default-proxy", proxy);
					} else {
						targetUrl = new URL(host_url + url_path);
						httpPost.setURI(targetUrl.toURI());
						httpPost.setHeader("X-Online-Host", host_name + ":" + host_port);
					}

				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
		return httpPost;
	}
	
	private boolean isUserProxy() {
		int netType = getNetWorkType(context);
		return (netType == MPROXYTYPE_CMWAP) || (netType == MPROXYTYPE_UNIWAP) || (netType == MPROXYTYPE_WAP);
	}
	
	private static String sProxy_host = null;
	private static int sProxy_port = 0;

	/**
	 * Any exception, for example getActiveNetworkInfo returning null with no active network,
	 * leaves -1. A WAP access point refreshes the static proxy fields as a side effect, so
	 * isUserProxy must run before getProxyUrl reads them.
	 */
	private int getNetWorkType(Context ctx) {
		int netType = -1;	
		try
		{
			ConnectivityManager connectivityManager = (ConnectivityManager)ctx.getSystemService("connectivity");
			String typeName = connectivityManager.getActiveNetworkInfo().getTypeName();
			if (typeName.toUpperCase().equals("WIFI"))
			{
				netType = MPROXYTYPE_WIFI;
			}else
			{
				String aproxnname = connectivityManager.getActiveNetworkInfo().getExtraInfo();
				if (aproxnname == null)
				{
					netType = MPROXYTYPE_NET;
				}else
				{
					aproxnname = aproxnname.toLowerCase();
					if (aproxnname.equals("cmwap"))
					{
						netType = MPROXYTYPE_CMWAP;
						setProxyInfo();
					}else if ((aproxnname.equals("cmnet")) || (aproxnname.equals("epc.tmobile.com")))
					{
						netType = MPROXYTYPE_CMNET;
					}else if (aproxnname.equals("uniwap"))
					{
						netType = MPROXYTYPE_UNIWAP;
						setProxyInfo();
					}else if (aproxnname.equals("uninet"))
					{
						netType = MPROXYTYPE_UNINET;
					}else if (aproxnname.indexOf("wap") != -1)
					{
						//其他wap接入点，走代理
						netType = MPROXYTYPE_WAP;
						setProxyInfo();
					}else if (aproxnname.indexOf("net") != -1)
					{
						//其他net接入点
						netType = MPROXYTYPE_NET;
					}
				}
			}
		}catch (Exception e) {
			
		}
		return netType;
	}
	
	private String getProxyUrl() {
		String url = null;

		if ((sProxy_host != null) && (sProxy_host.length() != 0)&& (sProxy_port > 0)) {
			url = "http://" + sProxy_host + ":" + sProxy_port;
		}
		return url;
	}
	
	/**
	 * android.net.Proxy reports a null host and -1 as port when no default proxy is set, which
	 * getProxyUrl then rejects.
	 */
	private void setProxyInfo() {
		sProxy_host = android.net.Proxy.getDefaultHost();
		sProxy_port = android.net.Proxy.getDefaultPort();
	}
}
