/*
 * Defines the contract for a configurable HTTP call: headers and extra parameters are added
 * through chained calls that return the same instance, then execute sends the request and returns
 * the parsed result of type T or throws CyroLinIdentityException.
 */
package com.cyrolin.requestBuilders;

import com.cyrolin.exception.CyroLinIdentityException;

public interface APIRequest<T> {
    /**
     * Executes the request that is authenticated
     *
     * @return The response of the executed request
     * @throws CyroLinIdentityException If the request execution could not be completed successfully
     */
    T execute() throws CyroLinIdentityException;

    /**
     * Adds header parameters to the request
     *
     * @param name Name of the header parameter to be added
     * @param value Value of the header parameter to be added
     * @return The same request instance
     */
    APIRequest<T> addHeader(String name, String value);

    /**
     * Adds additional parameters if any to the request
     *
     * @param name Name of the additional argument
     * @param value The value of the additional argument
     * @return The same request instance
     */
    APIRequest<T> addAdditionalParameter(String name, Object value);
}
