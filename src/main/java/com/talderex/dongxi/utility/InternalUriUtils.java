/*
 * Extracts a numeric id from URIs whose path is exactly a resource name followed by an id.
 */
package com.talderex.dongxi.utility;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class InternalUriUtils {

    public static String getStoryId(Uri uri) {
        return getSubjectId("show", uri);
    }

    public static String getDoulistId(Uri uri) {
        return getSubjectId("doulist", uri);
    }

    private static String getSubjectId(String resource, Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments == null) {
            return null;
        }
        // For "show", "/SHOW/123" gives "123", while "/show/12a" or "/show/123/x" give null.
        if (segments.size() == 2
                && segments.get(0).equalsIgnoreCase(resource)) {
            String id = segments.get(1);
            if (TextUtils.isEmpty(id)) {
                return null;
            }

            if (!TextUtils.isDigitsOnly(id)) {
                return null;
            }

            return id;
        }
        return null;
    }

}
