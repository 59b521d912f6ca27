/*
 * Unchecked IllegalArgumentException subtype that carries only a caller-supplied message.
 */
package com.ibm.team.repository.service.internal.license;

public class UnknownLicenseId extends IllegalArgumentException {
    private static final long serialVersionUID = 1680242565226469774L;

    public UnknownLicenseId(String message) {
        super(message);
    }

}
