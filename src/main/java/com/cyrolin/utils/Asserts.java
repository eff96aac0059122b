/*
 * Static checks that the library runs on a caller's arguments. Each throws
 * IllegalArgumentException naming the argument, so a bad value fails before any request is sent.
 * The private constructor keeps the class from being instantiated.
 */
package com.cyrolin.utils;

import okhttp3.HttpUrl;

/**
 * This class checks the arguments that a caller hands to the library, before any request is sent
 */
public final class Asserts {

    private Asserts() {
    }

    /**
     * Checks that the given value is not null
     *
     * @param value The value to check
     * @param name The name of the value, told in the exception
     * @throws IllegalArgumentException If the value is null
     */
    public static void assertNotNull(Object value, String name) {
        if (value == null) {
            throw new IllegalArgumentException(name + " must not be null");
        }
    }

    /**
     * Checks that the given value is a valid http or https URL
     *
     * @param url The URL to check
     * @param name The name of the URL, told in the exception
     * @throws IllegalArgumentException If the URL is null or not a valid http or https URL
     */
    public static void assertValidUrl(String url, String name) {
        // HttpUrl.parse gives null for anything but a well-formed http or https URL, such as "not
        // a url" or an ftp URL. The null test comes first, so a null URL gets the same
        // IllegalArgumentException.
        if (url == null || HttpUrl.parse(url) == null) {
            throw new IllegalArgumentException(name + " must be a valid http or https URL");
        }
    }
}
