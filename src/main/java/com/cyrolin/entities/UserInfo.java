/*
 * Collects every member of the userinfo JSON response into one map, because @JsonAnySetter makes
 * Jackson put each name and value there. getValues gives that same map, not a copy.
 */
package com.cyrolin.entities;

import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * This class represents the claims of the end user as received from the userinfo endpoint response
 */
public class UserInfo implements Serializable {

    @JsonAnySetter
    private final Map<String, Object> values = new HashMap<>();

    /**
     * Gets the claims of the end user (sub, name, email, ...) by name
     *
     * @return value of the claims
     */
    public Map<String, Object> getValues() {
        return values;
    }
}
