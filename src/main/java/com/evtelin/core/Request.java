/*
 * Serializable description of an HTTP or segment request, defaulting to an HTTP request with an
 * empty url.
 */
package com.evtelin.core;

import java.io.Serializable;

public class Request implements Serializable {

    /**
     * False for both null and the default empty url.
     */
    public boolean hasUrl() {
        return url != null && !url.isEmpty();
    }

    public enum RequestType {
        HTTP_REQUEST(1),
        SEGMENT_REQUEST(2);

        private final int value;

        RequestType(final int newValue) {
            this.value = newValue;
        }
    }

    public String url = "";
    public String payload;
    public double duration = 0;
    public RequestType type = RequestType.HTTP_REQUEST;
}
