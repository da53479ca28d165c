/*
 * Runs the two token exchanges of an OAuth 1.0 flow against fixed HTTP endpoints, with both
 * requests sent as signed GET queries. requestToken signs with the consumer secret alone and
 * obtains a temporary token pair, which it saves through TokenStore. accessToken reads that saved
 * pair back, signs with the consumer secret and the saved token secret, and trades it together
 * with the verifier for a new pair, which replaces the old one in storage. The calls must
 * therefore run in that order, with the verifier set in between. Both calls mutate and return the
 * same Oauth, and they report failure only through its status flag, because exceptions are printed
 * rather than thrown.
 */
package com.lanvevan.weibo;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class OauthClient {
    public static Oauth requestToken(Oauth oauth, Context context){
        oauth.status = false;
        // A fresh nonce and timestamp are generated on every call; the timestamp is in whole
        // seconds, so for example 1234567 ms gives "1234".
        oauth.setOauthNonce(Utils.getRandomString(32));
        oauth.setTimestamp(String.valueOf(System.currentTimeMillis() / 1000L));
        HttpBaseString httpBaseString = new HttpBaseString();
        httpBaseString.setHttpMethod("GET");
        httpBaseString.setUrl("http://open.t.qq.com/cgi-bin/request_token");
        // The base string must hold exactly the parameters sent in the query below, apart from
        // oauth_signature; if a parameter is added to one but not the other, the signature no
        // longer covers the request.
        httpBaseString.addParams("oauth_consumer_key", oauth.getConsumerKey());
        httpBaseString.addParams("oauth_signature_method", oauth.getOauthSignatureMethod());
        httpBaseString.addParams("oauth_callback", oauth.getOauthCallback());
        httpBaseString.addParams("oauth_version", oauth.getOauthVersion());
        httpBaseString.addParams("oauth_timestamp", oauth.getTimestamp());
        httpBaseString.addParams("oauth_nonce", oauth.getOauthNonce());      
        // No token exists yet, so the key is the consumer secret followed by a bare "&".
        String oauthSignature = Utils.getSignature(httpBaseString.getBaseString(),oauth.getConsumerSecret()+"&");
        oauth.setOauthSignature(oauthSignature);           
        // Stays null if encoding fails, which cannot happen for UTF-8 because every Java platform
        // supports that charset.
        String params=null;
		try {
			params = "oauth_consumer_key="+URLEncoder.encode(oauth.getConsumerKey(),"UTF-8")+
			"&oauth_signature_method="+URLEncoder.encode(oauth.getOauthSignatureMethod(),"UTF-8")+
			"&oauth_timestamp="+URLEncoder.encode(oauth.getTimestamp(),"UTF-8")+
			"&oauth_nonce="+URLEncoder.encode(oauth.getOauthNonce(),"UTF-8")+
			"&oauth_version="+URLEncoder.encode(oauth.getOauthVersion(),"UTF-8")+
			"&oauth_signature="+URLEncoder.encode(oauth.getOauthSignature(),"UTF-8")+
			"&oauth_callback="+URLEncoder.encode(oauth.getOauthCallback(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}		
        URL reqURL = null;
        try {
            	reqURL = new URL("http://open.t.qq.com/cgi-bin/request_token"+"?"+params);
        		HttpURLConnection conn = (HttpURLConnection)reqURL.openConnection();
        		conn.setRequestMethod("GET");
        		// A connect timeout of 30 s and a read timeout of 20 s apply; a timeout surfaces
        		// as an IOException, which leaves status false.
        		conn.setConnectTimeout(30000);
        		conn.setReadTimeout(20000);
        		conn.setDoInput(true);
        		int resCode = conn.getResponseCode();
        		// For any non-200 response the body is ignored, nothing is stored, and status
        		// stays false.
        		if(resCode==200){
        			InputStream dis = conn.getInputStream();
        			BufferedReader br = new BufferedReader(new InputStreamReader(dis,"UTF-8"));
        			String line = null;
        			StringBuffer sb = new StringBuffer();
        			while((line=br.readLine())!=null){
        				sb.append(line).append("\n");
        			}
        			br.close();
        			String response_str = sb.toString();
        			// The parse is positional: it assumes the body starts with oauth_token and
        			// that oauth_token_secret comes next. For example, in
        			// "oauth_token=ab&oauth_token_secret=cd&oauth_callback_confirmed=true", the
        			// first '&' is at 14, so the token is substring(12,14)="ab"; the secret starts
        			// at 14+20=34 and runs to the '&' at 36, giving "cd".
        			if(response_str.contains("oauth_callback_confirmed=true")) {
        				int len = response_str.length();
        				int index;
        				for(index = 0; index<len && response_str.charAt(index) != '&' ; index++) { 
				        }
        			   oauth.setOauthToken(response_str.substring("oauth_token=".length(),index));
        			   int end;
				       for(end = index + 1; end<len && response_str.charAt(end) != '&' ; end++) {//过滤掉&字符
				         }
				         oauth.setOauthTokenSecret(response_str.substring(index+"&oauth_token_secret=".length(),end));
				         oauth.status=true;
        				//存储token
        				TokenStore.store(context, oauth);
        			}
        		}
        		conn.disconnect();
        } catch (IOException e) {                      
        	e.printStackTrace();
        } 
        return oauth;
    }   
    
    /**
     * The stored pair is read with TokenStore.fetch; if nothing was stored, preferences[0] is null
     * and the encoding below throws an uncaught NullPointerException.
     */
    public static Oauth accessToken(Oauth oauth, Context context){
        oauth.status = false;
        oauth.setOauthNonce(Utils.getRandomString(32));
        oauth.setTimestamp(String.valueOf(System.currentTimeMillis() / 1000L));
        HttpBaseString httpBaseString = new HttpBaseString();
        httpBaseString.setHttpMethod("GET");
        httpBaseString.setUrl("http://open.t.qq.com/cgi-bin/access_token");
        httpBaseString.addParams("oauth_consumer_key", oauth.getConsumerKey());
        httpBaseString.addParams("oauth_nonce", oauth.getOauthNonce());
        httpBaseString.addParams("oauth_signature_method", oauth.getOauthSignatureMethod());
        httpBaseString.addParams("oauth_timestamp", oauth.getTimestamp());
        String[] preferences = TokenStore.fetch(context);
        httpBaseString.addParams("oauth_token", preferences[0]);
        httpBaseString.addParams("oauth_verifier", oauth.getOauthVerifier());
        httpBaseString.addParams("oauth_version", oauth.getOauthVersion());       
        // The key joins the consumer secret and the stored request-token secret with "&".
        String oauthSignature = Utils.getSignature(httpBaseString.getBaseString(),oauth.getConsumerSecret()+"&"+preferences[1]);
        oauth.setOauthSignature(oauthSignature);     
        
        String paramsString1 ="";
        try {
			paramsString1 = "oauth_consumer_key="+URLEncoder.encode(oauth.getConsumerKey(),"UTF-8")+
					"&oauth_token="+URLEncoder.encode(preferences[0],"UTF-8")+
					"&oauth_signature_method="+URLEncoder.encode(oauth.getOauthSignatureMethod(),"UTF-8")+
					"&oauth_timestamp="+URLEncoder.encode(oauth.getTimestamp(),"UTF-8")+
					"&oauth_nonce="+URLEncoder.encode(oauth.getOauthNonce(),"UTF-8")+
					"&oauth_version="+URLEncoder.encode(oauth.getOauthVersion(),"UTF-8")+
					"&oauth_signature="+URLEncoder.encode(oauth.getOauthSignature(),"UTF-8")+
					"&oauth_verifier="+URLEncoder.encode(oauth.getOauthVerifier(),"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        URL  reqURL = null;
        try {                        
            		reqURL = new URL("http://open.t.qq.com/cgi-bin/access_token?"+paramsString1);
            		// only the endpoint is logged, the query carries the token, verifier and signature
            		Log.d("tag~~~", ">>>--------------getUrl---------"+reqURL.getHost()+reqURL.getPath());
            		HttpURLConnection conn = (HttpURLConnection)reqURL.openConnection();
            		conn.setRequestMethod("GET");
            		conn.setConnectTimeout(30000);
            		conn.setReadTimeout(20000);
            		conn.setDoInput(true);
            		int resCode = conn.getResponseCode();
            		
            		if(resCode==200){
            			InputStream dis = conn.getInputStream();
            			BufferedReader br = new BufferedReader(new InputStreamReader(dis,"UTF-8"));
            			String line = null;
            			StringBuffer sb = new StringBuffer();
            			while((line=br.readLine())!=null){
            				sb.append(line).append("\n");
            			}
            			br.close();
            			String response_str = sb.toString();
            			// Success requires the body to contain both "oauth_token" and "name"; the
            			// same positional parse as in requestToken then extracts the first two
            			// fields.
            			if(response_str.contains("oauth_token")&&response_str.contains("name"))
                    		{
                    			int len = response_str.length();
                        		int index;//记录oauth_token的结束下标
                        		for(index = 0; index<len && response_str.charAt(index) != '&' ; index++) { 
                        		}
                        		oauth.setOauthToken(response_str.substring("oauth_token=".length(),index));
                        		int end;
                        		for(end = index + 1; end<len && response_str.charAt(end) != '&' ; end++) {//过滤掉&字符
                        		}
                        		oauth.setOauthTokenSecret(response_str.substring(index+"&oauth_token_secret=".length(),end));
                        		oauth.status = true;
                        		//存储新的token
                        		TokenStore.store(context, oauth);
                    		}
            		}
            		conn.disconnect();
        } catch (IOException e) {
			e.printStackTrace();
		}
        return oauth;
    }
}
