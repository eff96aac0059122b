/*
 * Sends one HTTP call with OkHttp and turns the reply into a Jackson-mapped object. execute calls
 * createRequest, which gets a form body from createRequestBody and adds the headers. parseResponse
 * then maps the reply and hands non-2xx replies to createResponseException. Subclasses fix the
 * result type and may override these protected steps. The header and parameter maps persist after
 * execute, so the same request can be sent again.
 */
package com.cyrolin.requestBuilders;

import com.cyrolin.exception.CyroLinIdentityException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.MapType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The class at the lowest level of the hierarchy which calls the HTTP request framework
 * @param <T> The type of the response expected
 */
public class BaseRequest<T> implements APIRequest<T> {

    private final OkHttpClient client;
    private final ObjectMapper mapper;
    /**
     * Carries the full generic type of T so Jackson can map the payload into it; subclasses pass
     * an anonymous TypeReference subclass.
     */
    private final TypeReference<T> tType;
    private final Map<String,String> headers;
    private final Map<String,Object> parameters;

    private final String url;
    private final String method;

    private static final String CONTENT_TYPE_APPLICATION_FORM_URLENCODED = "application/x-www-form-urlencoded";


    /**
     * Configures the request with the given required parameters
     * @param client The HTTP client to send the request and collect the response
     * @param url The URL of the API of the CyroLin Identity to send the request to
     * @param method The method of the API http request (POST or GET)
     * @param tType The type of the response object
     */
    public BaseRequest(OkHttpClient client, String url, String method,
                       TypeReference<T> tType){
        this.client = client;
        this.url = url;
        this.method = method;
        this.tType = tType;
        this.mapper = new ObjectMapper();
        this.headers= new HashMap<>();
        this.parameters = new HashMap<>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public T execute() throws CyroLinIdentityException {
        Request request = createRequest();
        // try-with-resources closes the Response once parsing ends or fails; createRequest runs
        // before it, so its exception propagates unwrapped.
        try (Response response = client.newCall(request).execute()){
                return parseResponse(response);
        }catch (CyroLinIdentityException e){
            // Exceptions raised by parseResponse are rethrown as they are, keeping their own
            // message and status instead of becoming "Failed to execute request".
            throw e;
        } catch (IOException e) {
            throw new CyroLinIdentityException("Failed to execute request",e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BaseRequest<T> addHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BaseRequest<T> addAdditionalParameter(String key, Object value) {
        parameters.put(key,value);
        return this;
    }

    /**
     * This method sets the content type header and receives the request body
     * from the {@link #createRequestBody()}
     * @return The request instance for the given url, method and headers
     */
    protected Request createRequest()
            throws CyroLinIdentityException {
        RequestBody requestBody;
        try {
            requestBody = createRequestBody();
        } catch (IOException ex) {
            throw new CyroLinIdentityException("Couldn't create the request body.",ex);
        }
        // OkHttp requires a body for POST and forbids one for GET, so a POST with no parameters,
        // or a GET with parameters, fails at this call.
        Request.Builder builder = new Request.Builder()
                .url(url)
                .method(method, requestBody);
        for (Map.Entry<String,String> e: headers.entrySet()){
            builder.addHeader(e.getKey(),e.getValue());
        }
        // Appended after the caller's headers with addHeader, so a Content-Type set by the caller
        // is not replaced but sent alongside this one.
        builder.addHeader("Content-Type",
                CONTENT_TYPE_APPLICATION_FORM_URLENCODED);
        return builder.build();
    }

    /**
     * Configures the request body
     * @return The request body if any parameters are passed to the request, otherwise null
     * @throws IOException If there is any exception in constructing the request
     */
    protected RequestBody createRequestBody() throws IOException {
        if(this.parameters.isEmpty()){
            return null;
        }
        FormBody.Builder formBody = new FormBody.Builder();
        for (Map.Entry<String,Object> entry: parameters.entrySet()){
            // Values are sent through toString(), so a null value fails here with a
            // NullPointerException; grant_type=authorization_code and code=c1, for example, become
            // a form-encoded body in HashMap order.
            formBody.add(entry.getKey(),entry.getValue().toString());
        }
        return formBody.build();
    }

    /**
     * Parsing the response alone to the expected type
     * @param response The response of the HTTP request
     * @return The object type specified for the response
     * @throws CyroLinIdentityException If the response is not successful or the response cannot
     * be parsed to the expected type
     */
    protected T parseResponse(Response response) throws CyroLinIdentityException {
        if(!response.isSuccessful()){
            throw createResponseException(response);
        }
        try (ResponseBody body = response.body()) {
            // Reads the whole body as text and maps it with tType; a body that doesn't fit T
            // raises IOException, which is reported as a parse failure.
            String payload = body.string();
            return mapper.readValue(payload, this.tType);
        } catch (IOException ex) {
            throw new CyroLinIdentityException("Failed to parse the response body.",ex);
        }
    }

    /**
     * Called when the response status code is not successful (not 2xx)
     * @param response The response object of the HTTP request
     * @return The exception with the specific error description
     */
    protected CyroLinIdentityException createResponseException(Response response) {
        String payload = null;
        try (ResponseBody body = response.body()) {
            payload = body.string();
            MapType mapType = mapper.getTypeFactory().constructMapType(
                    HashMap.class, String.class, Object.class);
            // A JSON object body becomes a map of values; for example, a 400 reply of
            // {"error":"invalid_grant"} yields a map with key error and code 400.
            Map<String, Object> values = mapper.readValue(payload, mapType);
            return new CyroLinIdentityException(values, response.code());
        } catch (IOException e) {
            // Reached when the body is not a JSON object, such as a plain-text error page; the raw
            // text is kept, or null if reading the body itself failed.
            return new CyroLinIdentityException(payload, response.code(), e);
        }
    }
}
