/*
 * Persists the OAuth token pair in a private SharedPreferences file, so the token exchange can
 * resume across calls. store writes both keys, fetch returns them as {token, secret}, and clear
 * wipes the file.
 */
package com.lanvevan.weibo;

import android.content.Context;
import android.content.SharedPreferences;

public class TokenStore {

    public 	static String fileName = "token_store";
	public static void store(Context context,Oauth oauth)
    {
        SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();       
        editor.putString("oauth_token", oauth.getOauthToken());
        editor.putString("oauth_token_secret", oauth.getOauthTokenSecret());
        // commit writes synchronously, so a fetch issued afterwards sees the new pair.
        editor.commit();
    }
    
    public static String[] fetch(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // A missing key comes back as null, so before the first store both array slots are null.
        String oauth_token = settings.getString("oauth_token", null);
        String oauth_token_secret = settings.getString("oauth_token_secret", null);  
        return new String[]{oauth_token, oauth_token_secret};
    }
    
    public static void clear(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();       
        // This removes every key in the file, not only the two token entries.
        editor.clear();
        editor.commit();
    }

}
