/*
 * Posts a message as the signed-in user through one OAuth 1.0 signed form POST to a fixed
 * endpoint. It takes its access token and secret from the Oauth object passed in, not from
 * TokenStore, so that object must already hold the access pair. It returns the raw JSON body on
 * HTTP 200 and otherwise the text "false".
 */
package com.lanvevan.weibo;

import android.content.Context;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class WeiboQQAPI {
	/**
	 * Callers tell success from failure only by comparing the result with "false"; any exception
	 * is swallowed and also yields "false".
	 */
	public static String sendMessage(Oauth oauth,String content,String clientip,String jing,String wei,Context context) 
	{
		String result = "false";//发送失败返回值等于false 
		String url = "http://open.t.qq.com/api/t/add";
		//01、随机数（nonce）
        oauth.setOauthNonce(Utils.getRandomString(32));
        //时间戳
        oauth.setTimestamp(String.valueOf(System.currentTimeMillis() / 1000L));
        //02、生成签名基串
        HttpBaseString httpBaseString = new HttpBaseString();
        httpBaseString.setHttpMethod("POST");
        httpBaseString.setUrl(url);
        httpBaseString.addParams("oauth_consumer_key", oauth.getConsumerKey());
        // The token and its secret come from the passed object, for example one just returned by
        // OauthClient.accessToken.
        httpBaseString.addParams("oauth_token", oauth.getOauthToken()); 
        httpBaseString.addParams("oauth_nonce", oauth.getOauthNonce());
        httpBaseString.addParams("oauth_timestamp", oauth.getTimestamp());
        // The signature method and version are hard-coded here, so the values stored in Oauth do
        // not affect this request.
        httpBaseString.addParams("oauth_signature_method", "HMAC-SHA1");
        httpBaseString.addParams("oauth_version", "1.0");
        httpBaseString.addParams("format", "json");
        // The base string receives content already run through URLEncoder with the platform
        // default charset, while the form below carries the raw text; a change to either side
        // changes what the signature covers.
        httpBaseString.addParams("content",URLEncoder.encode(content));
        httpBaseString.addParams("clientip",clientip);
	    httpBaseString.addParams("jing",jing);
	    httpBaseString.addParams("wei",wei); 
        //03、生成签名
        //签名密钥包括app_secret和access_token_secret, POST请求，串联使用&符号连接
        String oauthSignature = Utils.getSignature(httpBaseString.getBaseString(),oauth.getConsumerSecret()+"&"+oauth.getOauthTokenSecret());
        oauth.setOauthSignature(oauthSignature);
        //发送微博api
        try {
            DefaultHttpClient httpclient = new DefaultHttpClient();  
            HttpPost httppost = new HttpPost(url);
            // Only a 20 s socket read timeout is set here; no connect timeout is configured.
            httppost.getParams().setParameter("http.socket.timeout", new Integer(20000));
            //组织参数
            List <NameValuePair> nvps = new ArrayList <NameValuePair>();
            
            // The form must repeat every signed parameter from the base string, plus
            // oauth_signature.
            nvps.add(new BasicNameValuePair("oauth_consumer_key", oauth.getConsumerKey()));
            nvps.add(new BasicNameValuePair("oauth_token", oauth.getOauthToken()));
            nvps.add(new BasicNameValuePair("oauth_version", "1.0"));
            nvps.add(new BasicNameValuePair("oauth_signature_method", "HMAC-SHA1"));
            nvps.add(new BasicNameValuePair("oauth_signature", oauth.getOauthSignature()));
            nvps.add(new BasicNameValuePair("oauth_nonce", oauth.getOauthNonce()));
            nvps.add(new BasicNameValuePair("oauth_timestamp",oauth.getTimestamp()));
            nvps.add(new BasicNameValuePair("format","json"));
            nvps.add(new BasicNameValuePair("content", content));
            nvps.add(new BasicNameValuePair("clientip",clientip));
            nvps.add(new BasicNameValuePair("jing",jing));  
            nvps.add(new BasicNameValuePair("wei",wei));        
            
      		HttpEntity	httpEntity = new UrlEncodedFormEntity(nvps,"UTF-8");
			httppost.setEntity(httpEntity);
			HttpResponse response = httpclient.execute(httppost);
			StatusLine statusLine = response.getStatusLine();
			// For a non-200 status the body is discarded.
			if (statusLine.getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				result = EntityUtils.toString(entity);//成功返回json字符串
			} else {
				result = "false";//失败返回字符串false
			}
			httpclient.getConnectionManager().shutdown();
        }
        catch (Exception e) {
        }        
        // Still "false" if anything in the try block threw.
        return result;
    }
}
