/*
 * Holds the token endpoint's JSON response as Jackson reads it. Each field is filled from the
 * snake_case name in its @JsonProperty, and members not listed are skipped rather than failing the
 * read. A member missing from the response leaves its field null, so getRefreshToken or getIdToken
 * may give null. expiresIn is a Long rather than a long for the same reason.
 */
package com.cyrolin.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * This class represents the tokens as received from the token endpoint response
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenHolder implements Serializable {

    /**
     * There are no setters; Jackson writes these private fields directly because of their
     * annotations.
     */
    @JsonProperty("access_token")
    private String accessToken;

    @JsonProperty("refresh_token")
    private String refreshToken;

    @JsonProperty("id_token")
    private String idToken;

    @JsonProperty("token_type")
    private String tokenType;

    @JsonProperty("expires_in")
    private Long expiresIn;

    /**
     * Gets access token
     *
     * @return value of access token
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Gets refresh token
     *
     * @return value of refresh token
     */
    public String getRefreshToken() {
        return refreshToken;
    }

    /**
     * Gets id token
     *
     * @return value of id token
     */
    public String getIdToken() {
        return idToken;
    }

    /**
     * Gets token type
     *
     * @return value of token type
     */
    public String getTokenType() {
        return tokenType;
    }

    /**
     * Gets the lifetime of the access token
     *
     * @return value of expires in, in seconds
     */
    public Long getExpiresIn() {
        return expiresIn;
    }
}
