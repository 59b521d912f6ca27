package com.ibm.team.calm.foundation.common.internal;

import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription;

import java.util.Properties;

/**
 * Utility for access to OSLC resources.  Contains utilities for accessing knowledge
 * about and manipulating OSLC content.
 */
public class OSLCResourceAccess {
	
    /**
     * System property names that force OSLC version 1 for the oslc_cm, oslc_rm and oslc_qm
     * domains.
     */
    public static final String OSLC_CM_VERSION1_PROPERTY = "com.ibm.team.workitem.use.oslc-cm1";
    public static final String OSLC_RM_VERSION1_PROPERTY = "com.ibm.team.workitem.use.oslc-rm1";
    public static final String OSLC_QM_VERSION1_PROPERTY = "com.ibm.team.workitem.use.oslc-qm1";
        
    private OSLCResourceAccess() {
    	// static utility, no instances
    }

    // defaults used when the corresponding system property is not set
    private static boolean fgUseOslcCMVersion1 = false;
    private static boolean fgUseOslcQMVersion1 = false;
    private static boolean fgUseOslcRMVersion1 = false;
    
    // Check whether to use OSLC version 1 or 2 for the domain of the given resource
    public static boolean useOslcVersion1(OSLCResourceDescription resourceType) {
        // Read on every call, so a changed property takes effect on the next lookup.
        Properties properties = System.getProperties();
        
        String domain = resourceType.getOSLCDomain();
        if("oslc_cm".equals(domain)) { //$NON-NLS-1$
            // A set property always wins over the default. Any value other than "true" (ignoring
            // case), including an empty one, gives false.
            return (properties.containsKey(OSLC_CM_VERSION1_PROPERTY)) ? 
                Boolean.parseBoolean(properties.getProperty(OSLC_CM_VERSION1_PROPERTY)) : fgUseOslcCMVersion1;
        } else if("oslc_qm".equals(domain)) { //$NON-NLS-1$
            return (properties.containsKey(OSLC_QM_VERSION1_PROPERTY)) ? 
                Boolean.parseBoolean(properties.getProperty(OSLC_QM_VERSION1_PROPERTY)) : fgUseOslcQMVersion1;
        } else if("oslc_rm".equals(domain)) { //$NON-NLS-1$
            return (properties.containsKey(OSLC_RM_VERSION1_PROPERTY)) ? 
                Boolean.parseBoolean(properties.getProperty(OSLC_RM_VERSION1_PROPERTY)) : fgUseOslcRMVersion1;
        } else {
            // Any other domain, including null, returns false.
            return false;
        }
    }
}
