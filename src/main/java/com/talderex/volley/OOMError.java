/*
 * Distinct VolleyError subtype whose four constructors just forward message and cause, so callers
 * can tell this failure apart by its type.
 */
package com.talderex.volley;

import com.android.volley.VolleyError;

public class OOMError extends VolleyError {

    public OOMError() {
        super();
    }

    public OOMError(String exceptionMessage, Throwable reason) {
        super(exceptionMessage, reason);
    }

    public OOMError(String exceptionMessage) {
        super(exceptionMessage);
    }

    public OOMError(Throwable cause) {
        super(cause);
    }
}
