/*
 * Builds an HttpGet that reaches its target through the carrier proxy when the active mobile
 * access point is a WAP one. newHttpGet first calls isUserProxy, whose network check also
 * refreshes this class's static proxy host and port for WAP access points; getProxyUrl then reads
 * those statics, so the check must run first. A proxy host equal to NetworkStory.PROXY_CTWAP is
 * set as the request's default route. Any other proxy gets the URL rewritten onto the proxy, with
 * the real host in X-Online-Host.
 */
package com.dorronex.story.http;

import android.content.Context;
import android.net.ConnectivityManager;

import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.client.methods.HttpGet;

public class FirstVisit {
	
	private Context context;
	
	public FirstVisit(Context context){
		this.context = context;
	}
	
	public HttpGet newHttpGet(String url) throws Exception {
		
		HttpGet mothedget = new HttpGet(url);
		mothedget.setHeader("accept", "*/*");
		if (isUserProxy()) {
			URL targetUrl = new URL(url);
			String host_name = targetUrl.getHost();
			int host_port = targetUrl.getPort() != -1 ? targetUrl.getPort() : targetUrl.getDefaultPort();
			String url_path = targetUrl.getFile();
			String host_url = getProxyUrl();
			if (host_url != null) {
				if (NetworkStory.PROXY_CTWAP.equals(sProxy_host)) {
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
	
	private boolean isUserProxy() {
		int netType = getNetWorkType(context);
		return (netType == NetworkStory.MPROXYTYPE_CMWAP) || (netType == NetworkStory.MPROXYTYPE_UNIWAP)
				|| (netType == NetworkStory.MPROXYTYPE_WAP);
	}
	
	private static String sProxy_host = null;
	private static int sProxy_port = 0;

	/**
	 * Any exception, such as getActiveNetworkInfo returning null with no active network, leaves
	 * -1, which isUserProxy treats as no proxy. Exact names are tested before the "wap" and "net"
	 * substrings, so "3gwap" maps to MPROXYTYPE_WAP, and names containing neither stay -1.
	 */
	private int getNetWorkType(Context ctx) {
		int netType = -1;	
		try
		{
			ConnectivityManager connectivityManager = (ConnectivityManager)ctx.getSystemService("connectivity");
			String typeName = connectivityManager.getActiveNetworkInfo().getTypeName();
			if (typeName.toUpperCase().equals("WIFI"))
			{
				netType = NetworkStory.MPROXYTYPE_WIFI;
			}else
			{
				String aproxnname = connectivityManager.getActiveNetworkInfo().getExtraInfo();
				if (aproxnname == null)
				{
					netType = NetworkStory.MPROXYTYPE_NET;
				}else
				{
					aproxnname = aproxnname.toLowerCase();
					if (aproxnname.equals("cmwap"))
					{
						netType = NetworkStory.MPROXYTYPE_CMWAP;
						setProxyInfo();
					}else if ((aproxnname.equals("cmnet")) || (aproxnname.equals("epc.tmobile.com")))
					{
						netType = NetworkStory.MPROXYTYPE_CMNET;
					}else if (aproxnname.equals("uniwap"))
					{
						netType = NetworkStory.MPROXYTYPE_UNIWAP;
						setProxyInfo();
					}else if (aproxnname.equals("uninet"))
					{
						netType = NetworkStory.MPROXYTYPE_UNINET;
					}else if (aproxnname.indexOf("wap") != -1)
					{
						//其他wap接入点，走代理
						netType = NetworkStory.MPROXYTYPE_WAP;
						setProxyInfo();
					}else if (aproxnname.indexOf("net") != -1)
					{
						//其他net接入点
						netType = NetworkStory.MPROXYTYPE_NET;
					}
				}
			}
		}catch (Exception e) {
			
		}
		return netType;
	}
	
	/**
	 * Null when no proxy host is known or the port is not positive, in which case newHttpGet
	 * leaves the request unchanged.
	 */
	private String getProxyUrl() {
		String url = null;

		if ((sProxy_host != null) && (sProxy_host.length() != 0)&& (sProxy_port > 0)) {
			url = "http://" + sProxy_host + ":" + sProxy_port;
		}
		return url;
	}
	
	private void setProxyInfo() {
		sProxy_host = android.net.Proxy.getDefaultHost();
		sProxy_port = android.net.Proxy.getDefaultPort();
	}
}
