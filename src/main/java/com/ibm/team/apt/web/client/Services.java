/*
 * Holds the fully qualified names of planning REST service interfaces, used as the target name of
 * service requests; only the plan service name is visible outside the package.
 */
package com.ibm.team.apt.web.client;

import com.ibm.jdojo.lang.DojoObject;

public final class Services extends DojoObject {
	
    static final String LINK_SVC="com.ibm.team.apt.internal.service.rest.ILinkRestService"; //$NON-NLS-1$

    public static final String PLAN_SVC="com.ibm.team.apt.internal.service.rest.IPlanRestService"; //$NON-NLS-1$
    
    static final String PLAN_PROCESS_SVC="com.ibm.team.apt.internal.service.rest.IPlanProcessRestService"; //$NON-NLS-1$

    static final String SNAPSHOT_SVC="com.ibm.team.apt.internal.service.rest.ISnapshotRestService"; //$NON-NLS-1$
	
}
