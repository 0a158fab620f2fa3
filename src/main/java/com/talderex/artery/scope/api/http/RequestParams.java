package com.talderex.artery.scope.api.http;

import java.util.LinkedHashMap;

/**
 * Form fields of a request, in the order they are put.
 */
public class RequestParams extends LinkedHashMap<String, String> {
}
