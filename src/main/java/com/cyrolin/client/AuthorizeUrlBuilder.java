/*
 * Builds an OAuth authorize URL as a string. getInstance fixes the base URL, redirect_uri and
 * client_id in an OkHttp HttpUrl.Builder. The chained setters collect optional query values in a
 * map, and build merges both into one URL. The setters only store values, so they can be called in
 * any order before build. build can be called more than once, because it works on a copy of the
 * fixed builder.
 */
package com.cyrolin.client;

import com.cyrolin.utils.Asserts;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * Builder class to generate the authorize URL attributes, to be used in requesting the
 * access tokens
 */
public class AuthorizeUrlBuilder {

    /**
     * Holds the base URL with redirect_uri and client_id already appended; build reads it but
     * never adds to it.
     */
    private final HttpUrl.Builder builder;
    /**
     * Optional query values keyed by name; a repeated name keeps only the last value, and HashMap
     * iteration decides their order in the URL.
     */
    private final Map<String,String> parameters;

    /**
     * Returns the authorize URL Builder instance
     * @param baseUrl The base url
     * @param clientId The client id
     * @param clientSecret The client secret
     * @param redirectUri The redirect uri
     * @return The authorize URL Builder instance
     */
    static AuthorizeUrlBuilder getInstance(HttpUrl baseUrl, String clientId, String clientSecret,
                                           String redirectUri){
        return new AuthorizeUrlBuilder(baseUrl, clientId, clientSecret,redirectUri);
    }

    private AuthorizeUrlBuilder(HttpUrl url, String clientId, String clientSecret,
                                String redirectUri){
        // Each argument goes through Asserts.assertNotNull with a label naming it; clientSecret is
        // only checked here and is never placed in the URL.
        Asserts.assertNotNull(url,"authorize Url");
        Asserts.assertNotNull(clientId,"client id");
        Asserts.assertNotNull(clientSecret,"client Secret");
        Asserts.assertNotNull(redirectUri,"redirect uri");
        this.parameters = new HashMap<>();
        // redirect_uri is added as already-encoded text, so OkHttp does not percent-encode it
        // again, while addQueryParameter encodes client_id.
        this.builder = url.newBuilder()
                .addEncodedQueryParameter("redirect_uri", redirectUri)
                .addQueryParameter("client_id",clientId);
    }

    /**
     * Sets the state of the request
     * @param state The state of the request
     * @return The authorize URL Builder instance
     */
    public AuthorizeUrlBuilder setState(String state) {
        Asserts.assertNotNull(state, "state");
        this.parameters.put("state",state);
        return this;
    }

    /**
     * Sets the scope of the request.
     * @param scope The info required from a end user that he/she wants to share with the
     *              third party
     * @return The authorize URL Builder instance
     */
    public AuthorizeUrlBuilder setScope(String scope) {
        Asserts.assertNotNull(scope, "scope");
        this.parameters.put("scope",scope);
        return this;
    }

    /**
     * Sets the response type to the return the authorization code.
     *
     * @param responseType Specifies the response type to return the authorization code
     * @return The authorize URL Builder instance
     */
    public AuthorizeUrlBuilder setResponseType(String responseType) {
        Asserts.assertNotNull(responseType,"response type");
        this.parameters.put("response_type",responseType);
        return this;
    }

    /**
     * Sets the code challenge to the request.
     * <p>
     * This is used in PKCE flow to prevent authorization code replay attack
     *
     * @param codeChallenge Code challenge was in the request body should match with the code_verifier
     * @return The authorize URL Builder instance
     */
    public AuthorizeUrlBuilder setCodeChallenge(String codeChallenge){
        Asserts.assertNotNull(codeChallenge,"code challenge");
        this.parameters.put("code_challenge",codeChallenge);
        return this;
    }

    /**
     * Sets the code challenge method to the request.
     * <p>
     * This is used in PKCE flow to prevent authorization code replay attack
     *
     * @param codeChallengeMethod Code challenge method was in the request body should match with the code_verifier
     * @return The authorize URL Builder instance
     */
    public AuthorizeUrlBuilder setCodeChallengeMethod(String codeChallengeMethod){
        Asserts.assertNotNull(codeChallengeMethod,"code challenge method");
        this.parameters.put("code_challenge_method",codeChallengeMethod);
        return this;
    }

    /**
     * Adds additional parameters if any to the request
     *
     * @param name Name of the additional argument
     * @param value The value of the additional argument
     * @return The authorize URL Builder instance
     */
    public AuthorizeUrlBuilder addAdditionalParameter(String name, String value){
        Asserts.assertNotNull(name,"name");
        Asserts.assertNotNull(value,"value");
        // Shares the map with the named setters, so passing "state" here replaces a value from
        // setState; passing "client_id" or "redirect_uri" adds a second copy, because those two
        // live in the fixed builder.
        this.parameters.put(name,value);
        return this;
    }

    /**
     * Builds the authorize URL
     * @return The authorize URL
     */
    public String build(){
        // Building and reopening the fixed builder gives a fresh copy, so the map entries added
        // below never pile up in this.builder across repeated build calls.
        HttpUrl.Builder urlBuilder = this.builder.build().newBuilder();
        for (Map.Entry<String,String> p: this.parameters.entrySet()){
            urlBuilder.addQueryParameter(p.getKey(),p.getValue());
        }
        return urlBuilder.build().toString();
    }
}
