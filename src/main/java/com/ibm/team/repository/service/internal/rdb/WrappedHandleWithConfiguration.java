package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ObjectSizer;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

/**
 * A class for wrapping an IItemHandle with a UUID, the UUID being an identifier
 * for a configuration. It is used by the repository internals for fetching 
 * configuration aware items.
 */
public class WrappedHandleWithConfiguration implements IManagedItemHandle {
    private final IManagedItemHandle handle;
    /**
     * Stays null when no configuration is current at construction.
     */
    private UUID configurationId  = null;

    /**
     * @param handle - a handle to be wrapped if the associated item supports
     * configuration awareness
     * @return a {@link WrappedHandleWithConfiguration}, if the associated item is
     * configuration aware, the initial item handle otherwise.
     */
    static IManagedItemHandle wrapHandleIfNecessary(IManagedItemHandle handle) {
        // A handle that is already wrapped is returned as is, so its configuration id is not
        // replaced by the current context's. Handles that are not configuration aware are returned
        // unchanged.
        if (handle.isConfigurationAware() && !(handle instanceof WrappedHandleWithConfiguration)) {
            handle = new WrappedHandleWithConfiguration(handle);
        }
        return handle;
    }

    /**
     * Same rules with an explicit configuration id. An already wrapped handle keeps its own id and
     * confId is ignored.
     */
    static IManagedItemHandle wrapHandleIfNecessary(IManagedItemHandle handle, UUID confId) {
        if (handle.isConfigurationAware() && !(handle instanceof WrappedHandleWithConfiguration)) {
            handle = new WrappedHandleWithConfiguration(handle, confId);
        }
        return handle;
    }
    
    /**
     * @param handleToWrap the configuration-aware handle to wrap
     */
    public WrappedHandleWithConfiguration(IManagedItemHandle handleToWrap) {
        this.handle = handleToWrap;
        
        // The configuration is captured once, from the current service context, when the wrapper
        // is built. A later change of context does not alter it.
        IConfiguration configuration = TeamServiceContext.getCurrent().getConfiguration();
        if (configuration != null)
            configurationId = configuration.getItemId();
    }

    public WrappedHandleWithConfiguration(IManagedItemHandle handleToWrap,
            UUID confUuid) {
        this.handle = handleToWrap;
        // confUuid is stored as given; a null leaves the wrapper without a configuration id.
        this.configurationId = confUuid;
    }

    public UUID getConfigurationIetmId() {
        return configurationId;
    }

    //
    // All the methods are simply using the wrapped handle
    //
    public UUID getItemId() {
        return this.handle.getItemId();
    }
    public boolean hasStateId() {
        return this.handle.hasStateId();
    }
    public UUID getStateId() {
        return this.handle.getStateId();
    }
    public boolean sameStateId(IItemHandle other) {
        return this.handle.sameStateId(other);
    }
    public IItemType getItemType() {
        return this.handle.getItemType();
    }
    public Object getOrigin() {
        return this.handle.getOrigin();
    }
    public boolean isImmutable() {
        return this.handle.isImmutable();
    }
    public void makeImmutable() {
        this.handle.makeImmutable();
    }
    public void protect() {
        this.handle.protect();
    }
    public boolean sameItemId(IItemHandle other) {
        return this.handle.sameItemId(other);
    }
    public boolean hasFullState() {
        return this.handle.hasFullState();
    }
    public IItem getFullState() {
        return this.handle.getFullState();
    }
    public boolean isAuditable() {
        return this.handle.isAuditable();
    }
    public boolean isUnmanaged() {
        return this.handle.isUnmanaged();
    }
    public boolean isSimple() {
        return this.handle.isSimple();
    }
    public boolean isConfigurationAware() {
        return this.handle.isConfigurationAware();
    }
    public Object getAdapter(@SuppressWarnings("rawtypes") Class clazz) {
        return this.handle.getAdapter(clazz);
    }
    public long size() {
        return ObjectSizer.getSize(this.handle);
    }

}
