/*
 * Reads and writes three boolean service flags in HttpParams (anonymous access, admin service and
 * project admin service) through the JfsAppParams helpers; each reads false when unset.
 */
package com.ibm.team.lpa.common;

import com.ibm.team.lpa.common.http.params.AbstractParams;
import com.ibm.team.lpa.common.http.params.JfsAppParams;

import org.apache.http.params.HttpParams;

/**
 * Service parameters.
 */
public class ServiceParams extends AbstractParams {
    /**
     * Each setter and getter pair shares one key string; changing one without the other makes the
     * flag unreadable.
     */
    public static void setAnonymousAccessEnabled(HttpParams params, boolean enable) {
        JfsAppParams.setBooleanParameter(params, "com.ibm.team.sandbox.service.anonymousAccessEnabled", enable);
	}
    public static boolean isAnonymousAccessEnabled(HttpParams params) {
        return JfsAppParams.getBooleanParameter(params, "com.ibm.team.sandbox.service.anonymousAccessEnabled", false);
    }

    public static void setAdminService(HttpParams params, boolean adminService) {
        JfsAppParams.setBooleanParameter(params, "com.ibm.team.sandbox.service.adminService", adminService);
	}
    /**
     * The admin and project-admin flags use separate keys, so setting one leaves the other false
     * unless it is set too.
     */
    public static boolean isAdminService(HttpParams params) {
        return JfsAppParams.getBooleanParameter(params, "com.ibm.team.sandbox.service.adminService", false);
    }

    public static void setProjectAdminService(HttpParams params, boolean adminService) {
        JfsAppParams.setBooleanParameter(params, "com.ibm.team.sandbox.service.projectAdminService", adminService);
	}
    public static boolean isProjectAdminService(HttpParams params) {
        return JfsAppParams.getBooleanParameter(params, "com.ibm.team.sandbox.service.projectAdminService", false);
    }



}
