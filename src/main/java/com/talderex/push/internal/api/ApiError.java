package com.talderex.push.internal.api;

/**
 * An error answer of the API.
 */
public class ApiError extends Exception {
}
