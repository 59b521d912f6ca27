/*
 * Keeps one lazily created shared collection; getInstance builds it on first use, and
 * staticMemoryReset discards it so the next getInstance call creates a new instance.
 */
package com.ibm.team.enterprise.build.common.buildreport;

import com.ibm.team.build.common.IStaticReset;

public class ReturnCodeResourceCollection extends AbstractResourceCollection<ReturnCodeResource> implements IStaticReset {
    private static ReturnCodeResourceCollection singleton;
    
    public static ReturnCodeResourceCollection getInstance() {
        if (singleton == null) {
            singleton = new ReturnCodeResourceCollection();
        }
        return singleton;
    }

    public static void staticMemoryReset() {
        singleton = null;
    }
}
