/*
 * Carries a failed request to the caller as an IOException, in one of three forms. A call with no
 * response has status -1 and a null error and description. An OAuth error body has its error and
 * error_description members read. A body that is not JSON is kept whole as the description. Both
 * response constructors go through the private one, which builds the message from the status,
 * error and description.
 */
package com.cyrolin.exception;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

/**
 * This exception tells the caller that a request to the CyroLin Identity failed: either the call
 * itself, or the server refused it with the given status code and error
 */
public class CyroLinIdentityException extends IOException {

    private final int statusCode;
    private final String error;
    private final String description;

    /**
     * Used when the call itself failed, before any response could be read
     *
     * @param message The description of the failure
     * @param cause The cause of the failure
     */
    public CyroLinIdentityException(String message, Throwable cause) {
        super(message, cause);
        // -1 marks that no response was read, so a caller can tell this form from a server
        // refusal.
        this.statusCode = -1;
        this.error = null;
        this.description = null;
    }

    /**
     * Used when the server refused the request with an OAuth error body
     *
     * @param values The values of the error body (error, error_description)
     * @param statusCode The status code of the response
     */
    public CyroLinIdentityException(Map<String, Object> values, int statusCode) {
        // Objects.toString(x, null) gives null for a missing member, and otherwise the value's
        // text, so a non-string error still becomes a String.
        this(Objects.toString(values.get("error"), null),
                Objects.toString(values.get("error_description"), null), statusCode, null);
    }

    /**
     * Used when the server refused the request with a body that is not JSON
     *
     * @param payload The raw body of the response
     * @param statusCode The status code of the response
     * @param cause The cause of the failure to read the body
     */
    public CyroLinIdentityException(String payload, int statusCode, Throwable cause) {
        this(null, payload, statusCode, cause);
    }

    private CyroLinIdentityException(String error, String description, int statusCode,
                                     Throwable cause) {
        // Example: status 400, error invalid_grant and description "bad" give "Request failed with
        // status code 400: invalid_grant (bad)". With a null error only the description follows
        // the colon. With a null description and an error, the text reads "invalid_grant (null)".
        super("Request failed with status code " + statusCode + ": "
                + (error == null ? description : error + " (" + description + ")"), cause);
        this.statusCode = statusCode;
        this.error = error;
        this.description = description;
    }

    /**
     * Gets the status code of the response
     *
     * @return value of the status code, -1 when the call itself failed
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Gets the error that the server answered
     *
     * @return value of the error, null when the body was not an OAuth error
     */
    public String getError() {
        return error;
    }

    /**
     * Gets the description of the error that the server answered
     *
     * @return value of the error description, or the raw body when it was not JSON
     */
    public String getDescription() {
        return description;
    }
}
