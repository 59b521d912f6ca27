/*
 * Holds the change set UUIDs and the string-keyed lists of outputs that packaging works with, as
 * two plain mutable properties behind the IPackagingChangesetsAndOutputs interface.
 */
package com.ibm.team.enterprise.packaging.common.util;

import com.ibm.team.enterprise.packaging.common.IPackagingChangesetsAndOutputs;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackagingChangesetsAndOutputsImpl implements IPackagingChangesetsAndOutputs {
    
    private List<UUID> changeSetUuids;
    private Map<String, List<Output>> outputs;

    /**
     * Starts with empty, modifiable collections, so the getters return null only after a setter or
     * the other constructor has passed null.
     */
    public PackagingChangesetsAndOutputsImpl() {
        this.changeSetUuids = new ArrayList<UUID>();
        this.outputs = new HashMap<String, List<Output>>();
    }
    
    /**
     * Argument order is outputs first, then UUIDs, the reverse of the field order; both are stored
     * by reference, so later changes by the caller show through the getters.
     */
    public PackagingChangesetsAndOutputsImpl(Map<String, List<Output>> outputs, List<UUID> changeSetUuids) {
        this.changeSetUuids = changeSetUuids;
        this.outputs = outputs;
    }
    
    @Override
    public List<UUID> getChangeSetUuids() {
        return changeSetUuids;
    }

    @Override
    public void setChangeSetUuids(List<UUID> changeSetUuids) {
        this.changeSetUuids = changeSetUuids;
    }

    @Override
    public Map<String, List<Output>> getOutputs() {
        return outputs;
    }

    @Override
    public void setOutputs(Map<String, List<Output>> outputs) {
        this.outputs = outputs;
    }

}
