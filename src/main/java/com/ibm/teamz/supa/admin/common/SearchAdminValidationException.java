/*
 * Declares a checked throwable type holding no state beyond Throwable's.
 */
package com.ibm.teamz.supa.admin.common;

public class SearchAdminValidationException extends Throwable {
    private static final long serialVersionUID = 1L;
}
