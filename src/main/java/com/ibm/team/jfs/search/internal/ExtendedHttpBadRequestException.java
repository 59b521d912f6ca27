/*
 * A 400 bad-request exception that also carries a code string, set once in the constructor and
 * read back through getJfsCode.
 */
package com.ibm.team.jfs.search.internal;

import com.ibm.team.jfs.app.http.HttpBadRequestException;

public class ExtendedHttpBadRequestException extends HttpBadRequestException {

    private static final long serialVersionUID = 6617442179948156472L;
    private final String      jfsCode;

    public ExtendedHttpBadRequestException(String jfsCode, String message) {
        super(message);
        this.jfsCode = jfsCode;
    }

    public String getJfsCode() {
        return jfsCode;
    }
}
