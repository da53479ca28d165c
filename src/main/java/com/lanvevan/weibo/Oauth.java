/*
 * Holds the mutable OAuth 1.0 state for one client: fixed consumer credentials plus the
 * per-request nonce, timestamp and signature, and the current token pair. OauthClient and
 * WeiboQQAPI fill it in before each signed request and read it back to build the query or form.
 * After a successful call, the token fields hold whatever pair was parsed last, which is either
 * the request token or the access token.
 */
package com.lanvevan.weibo;

public class Oauth {
	/**
	 * The consumer key and secret have no setters; the secret becomes the first half of every HMAC
	 * key, joined to the token secret with "&".
	 */
	private String consumerKey = "YOUR_CONSUMER_KEY";
	private String consumerSecret = "YOUR_CONSUMER_SECRET";
        
    /**
     * Both token calls reset this to false on entry and set it true only after a token pair has
     * been parsed from the response.
     */
    public boolean status=false;
    /**
     * This is the four-character text null, not a null reference, so it is encoded, signed and
     * sent as is.
     */
    private String oauthCallback = "null";
    private String oauthVersion = "1.0";        
    private String oauthSignatureMethod="HMAC-SHA1";				
    private String oauthSignature;           
    private String oauthNonce;        
    private String timestamp;   
    /**
     * Overwritten by each successful token call and then persisted by TokenStore.
     */
    private String oauthToken;       
    private String oauthTokenSecret;
    /**
     * This is read only by accessToken and must be set before that call, since encoding a null
     * verifier throws a NullPointerException that is not caught there.
     */
    private String oauthVerifier;

    public String getConsumerKey() {
        return consumerKey;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public String getOauthNonce() {
        return oauthNonce;
    }

    public void setOauthNonce(String nonce) {
            oauthNonce = nonce;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getOauthSignatureMethod() {
        return oauthSignatureMethod;
    }

    public void setOauthSignatureMethod(String signatureMethod) {
        oauthSignatureMethod = signatureMethod;
    }

    public String getOauthSignature() {
        return oauthSignature;
    }

    public void setOauthSignature(String oauthSignature) {
        this.oauthSignature = oauthSignature;
    }

    public String getOauthToken() {
        return oauthToken;
    }

    public void setOauthToken(String oauthToken) {
        this.oauthToken = oauthToken;
    }

    public String getOauthTokenSecret() {
        return oauthTokenSecret;
    }

    public void setOauthTokenSecret(String oauthTokenSecret) {
        this.oauthTokenSecret = oauthTokenSecret;
    }

    public String getOauthVersion() {
        return oauthVersion;
    }

    public void setOauthVersion(String version) {
            oauthVersion = version;
    }

    public String getOauthCallback() {
        return oauthCallback;
    }

    public void setOauthCallback(String callback) {
        oauthCallback = callback;
    }

    public String getOauthVerifier() {
        return oauthVerifier;
    }

    public void setOauthVerifier(String oauthVerifier) {
        this.oauthVerifier = oauthVerifier;
    }
}
