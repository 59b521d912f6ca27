package com.ibm.team.jfs.app.distributed.objectgrid.internal;

import java.util.Enumeration;
import java.util.Locale;

/** 
 * This is a checker for the presence of a fix for WXS APAR IFPM69146.
 */
public interface IExtremeScaleVersionChecker {

    /** Checks if IBM eXtreme Scale version 7.1.1.1-WS-WXS-IFPM69146 or later 
     * is available on this server.
     * 
     * @throws IllegalStateException if the check cannot be answered */
    boolean has_7111_WS_WXS_IFPM69146_fix() throws IllegalStateException;

    /** 
     * 
     * @param locales list of allowable locales, fitting
     *     for use in {@link Messages#getClientString(String, Enumeration)}
     * @return explanation for why the fix is not available
     */
    String getExplanation(Enumeration<Locale> locales);

}
