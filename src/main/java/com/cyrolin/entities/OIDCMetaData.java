/*
 * Holds endpoint URLs that Jackson reads from an OpenID Connect discovery JSON document, one field
 * per endpoint key. Unknown keys are ignored, so a full discovery response maps without error.
 * Null fields are left out when the object is written back to JSON.
 */
package com.cyrolin.entities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * This class represents the OIDC meta data as received from the well-known openid-configuration
 * endpoint response
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class OIDCMetaData implements Serializable {

    /**
     * Jackson fills these private fields through the annotations; a key missing from the JSON
     * leaves its field, and its getter's result, null.
     */
    @JsonProperty("authorization_endpoint")
    private String authorizeEndpoint;

    @JsonProperty("token_endpoint")
    private String tokenEndpoint;

    @JsonProperty("userinfo_endpoint")
    private String userInfoEndpoint;

    @JsonProperty("revocation_endpoint")
    private String revokeEndPoint;


    /**
     * Gets authorize end point
     *
     * @return value of authorize endpoint
     */
    public String getAuthorizeEndpoint() {
        return authorizeEndpoint;
    }

    /**
     * Gets token end point
     *
     * @return value of token endpoint
     */
    public String getTokenEndpoint() {
        return tokenEndpoint;
    }

    /**
     * Gets user info endpoint
     *
     * @return value of user info endpoint
     */
    public String getUserInfoEndpoint() {
        return userInfoEndpoint;
    }

    /**
     * Gets revoke end point
     *
     * @return value of revoke endpoint
     */
    public String getRevokeEndPoint() {
        return revokeEndPoint;
    }
}
