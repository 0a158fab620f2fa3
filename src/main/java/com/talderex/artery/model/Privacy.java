/*
 * Holds the API key, secret and salt as public mutable static strings.
 */
package com.talderex.artery.model;

public class Privacy {
    public static String API_KEY = "YOUR_API_KEY";
    public static String API_SECRET = "YOUR_API_SECRET";

    public static String CK_SALT = "YOUR_CK_SALT";
}
