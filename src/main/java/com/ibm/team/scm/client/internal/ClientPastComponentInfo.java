/*
 * Immutable pair of a component handle and the number of bases in its history, both fixed at
 * construction and returned as given.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IPastComponentInfo;

public class ClientPastComponentInfo implements IPastComponentInfo {
    
    public ClientPastComponentInfo(IComponentHandle component, long numBasesInHistory) {
        this.component = component;
        this.numBasesInHistory = numBasesInHistory;
    }

    public IComponentHandle component() {
        return component;
    }
    
    public long numBasisInHistory() {
        return numBasesInHistory;
    }

    private final IComponentHandle component;
    private final long numBasesInHistory;
}
