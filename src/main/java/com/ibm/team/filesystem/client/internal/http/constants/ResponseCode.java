package com.ibm.team.filesystem.client.internal.http.constants;

/**
 * HTTP response status codes that the filesystem clients look for.
 */
public enum ResponseCode {

    /** 101: the server agrees to the protocol named in the request's Upgrade header. */
    SWITCHING_PROTOCOLS(101);

    private final int code;

    private ResponseCode(int code) {
        this.code = code;
    }

    /**
     * @return the numeric status code, as it stands in the status line of a response
     */
    public int getCode() {
        return code;
    }
}
