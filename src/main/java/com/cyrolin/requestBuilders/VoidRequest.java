/*
 * Sends form-encoded calls whose reply body is not needed, such as handing a token to an endpoint.
 * The setters store client_id, client_secret and token in the inherited parameters map.
 * parseResponse is replaced, so a 2xx reply returns null without any JSON parsing, while other
 * replies still go through createResponseException.
 */
package com.cyrolin.requestBuilders;

import com.cyrolin.exception.CyroLinIdentityException;
import com.fasterxml.jackson.core.type.TypeReference;

import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Wrapper to the BaseRequest class to handle requests and responses of type void.
 * This mainly supports the requests of the nature that doesn't have any response
 * beyond the error
 */
public class VoidRequest extends BaseRequest<Void> {

    /**
     * The auth API request that returns no response body
     * @param client The HTTP client
     * @param url The URL of this request
     * @param method The method of this request
     */
    public VoidRequest(OkHttpClient client, String url, String method) {
        super(client, url, method, new TypeReference<Void>() {});
    }

    /**
     * Adds client id to the request
     * @param clientId client id
     * @return instance of VoidRequest
     */
    public VoidRequest setClientId(String clientId) {
        super.addAdditionalParameter("client_id",clientId);
        return this;
    }

    /**
     * Adds client secret to the request
     * @param clientSecret client secret
     * @return instance of VoidRequest
     */
    public VoidRequest setClientSecret(String clientSecret) {
        super.addAdditionalParameter("client_secret",clientSecret);
        return this;
    }

    /**
     * Adds access token that need to be revoked
     * @param accessToken access token
     * @return instance of VoidRequest
     */
    public VoidRequest setAccessToken(String accessToken){
        // The value is sent under the form field name token, not access_token.
        super.addAdditionalParameter("token",accessToken);
        return this;
    }

    /**
     * With the void request, there is normally no body to parse. If the response status code
     * is not 2xx, the super class createResponseException method is used to build the exception.
     * @param response The response of HTTP request
     * @return Always returns NULL, except for exception scenario
     * @throws CyroLinIdentityException If the response is not successful
     */
    @Override
    protected Void parseResponse(Response response) throws CyroLinIdentityException {
        if(!response.isSuccessful()){
            // Non-2xx replies still have their body read and turned into an exception carrying the
            // status code, so errors are reported as in BaseRequest.
            throw super.createResponseException(response);
        }
        // Closes the response without reading its body; execute's try-with-resources closes it
        // again afterwards.
        response.close();
        return null;
    }
}
