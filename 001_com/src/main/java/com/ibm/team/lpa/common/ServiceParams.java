/*
 * Static helpers that read and write three boolean flags in an HttpParams object. Values are boxed
 * with Boolean.valueOf on write and read back through getBooleanParameter, which is given a
 * fallback for when the flag is unset. Anonymous access falls back to enabled, while both admin
 * flags fall back to off.
 */
package com.ibm.team.lpa.common;

import com.ibm.team.lpa.common.http.params.AbstractParams;

import unnamed.HttpParams;

public class ServiceParams extends AbstractParams {

    public ServiceParams() {
    }

    public static void setAnonymousAccessEnabled(HttpParams params, boolean value) {
        params.setParameter(ServicePNames.ANONYMOUS_ACCESS, Boolean.valueOf(value));
    }

    public static boolean isAnonymousAccessEnabled(HttpParams params) {
        // An unset parameter reads as true, so anonymous access stays on unless it is explicitly
        // disabled.
        return getBooleanParameter(params, ServicePNames.ANONYMOUS_ACCESS, true);
    }

    public static void setAdminService(HttpParams params, boolean value) {
        params.setParameter(ServicePNames.ADMIN_SERVICE, Boolean.valueOf(value));
    }

    public static boolean isAdminService(HttpParams params) {
        return getBooleanParameter(params, ServicePNames.ADMIN_SERVICE, false);
    }

    public static void setProjectAdminService(HttpParams params, boolean value) {
        params.setParameter(ServicePNames.PROJECT_ADMIN_SERVICE, Boolean.valueOf(value));
    }

    public static boolean isProjectAdminService(HttpParams params) {
        return getBooleanParameter(params, ServicePNames.PROJECT_ADMIN_SERVICE, false);
    }
}
