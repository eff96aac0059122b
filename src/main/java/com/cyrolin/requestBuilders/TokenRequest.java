/*
 * Builds a form-encoded token endpoint call whose reply Jackson maps to TokenHolder. Each setter
 * stores one fixed OAuth form field in the parameters map inherited from BaseRequest and returns
 * this for chaining. execute then sends all stored fields as the request body. Only the fields
 * that were set are sent, so the caller picks the ones the chosen grant needs. For example, an
 * authorization code grant uses code, redirect_uri and code_verifier, and a refresh uses
 * refresh_token.
 */
package com.cyrolin.requestBuilders;

import com.cyrolin.entities.TokenHolder;
import com.fasterxml.jackson.core.type.TypeReference;

import okhttp3.OkHttpClient;

/**
 * This is the wrapper to the base request class to handle the requests
 * related to OIDC token request and refresh.
 */
public class TokenRequest extends BaseRequest<TokenHolder> {

    /**
     * The client constructor for the token request
     * @param client The HTTP client
     * @param url The URL in which this request is sent
     * @param method The method of this request
     */
    public TokenRequest(OkHttpClient client, String url, String method) {
        // The empty anonymous subclass lets TypeReference keep TokenHolder as the target type for
        // the response.
        super(client, url, method, new TypeReference<TokenHolder>() {});
    }

    /**
     * Set client id to the additional parameters
     * @param clientId client id
     * @return instance of TokenRequest
     */
    public TokenRequest setClientId(String clientId) {
        // Setting the same field twice keeps the last value; a null value is stored here but fails
        // when the form body is built.
        super.addAdditionalParameter("client_id",clientId);
        return this;
    }

    /**
     * Set client secret to the additional parameters
     * @param clientSecret client secret
     * @return instance of TokenRequest
     */
    public TokenRequest setClientSecret(String clientSecret) {
        super.addAdditionalParameter("client_secret",clientSecret);
        return this;
    }

    /**
     * Set the given authorization code to additional parameters
     * @param authorizationCode authorization code
     * @return instance of TokenRequest
     */
    public TokenRequest setAuthorizationCode(String authorizationCode){
        super.addAdditionalParameter("code",authorizationCode);
        return this;
    }

    /**
     * Set grant type to the additional parameters
     * @param grantType grant type
     * @return instance of TokenRequest
     */
    public TokenRequest setGrantType(String grantType){
        super.addAdditionalParameter("grant_type",grantType);
        return this;
    }

    /**
     * Sets the redirect URI to the redirect_uri parameter
     * @param redirectURI The redirect URI for this request
     * @return instance of TokenRequest
     */
    public TokenRequest setRedirectURI(String redirectURI){
        super.addAdditionalParameter("redirect_uri",redirectURI);
        return this;
    }

    /**
     * Set the code challenge verifier for the token request
     * @param codeVerifier the code verifier sent by the end user
     * @return instance of TokenRequest
     */
    public TokenRequest setCodeVerifier(String codeVerifier){
        // Sent as code_verifier so the server can check it against the code_challenge given on the
        // authorize URL.
        super.addAdditionalParameter("code_verifier", codeVerifier);
        return this;
    }

    /**
     * The refresh token to generate and refresh access token
     * @param refreshToken The refresh token
     * @return instance of TokenRequest
     */
    public TokenRequest setRefreshToken(String refreshToken) {
        super.addAdditionalParameter("refresh_token",refreshToken);
        return this;
    }
}
