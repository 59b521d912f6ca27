/*
 * Caches the current state of managed items per configuration: a configuration-aware handle is
 * keyed by its item id together with the id of the configuration it was looked up in, and other
 * handles by item id with a null configuration. Each overridden lookup, replace, delete and
 * invalidate method first wraps a configuration-aware handle in WrappedHandleWithConfiguration,
 * which captures the configuration of the current TeamServiceContext, then passes it to the
 * inherited cache. The helper's toInternalKey turns the wrapper into a UUIDPair and rejects a
 * configuration-aware handle that was not wrapped, so wrapping must happen before any key is
 * computed.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ObjectSizer;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.ITransactionStatus;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

import java.util.ArrayList;
import java.util.Collection;

public class TransactionalConfigurationAwareCurrentStateCache extends AbstractTransactionalCurrentStateCache<UUIDPair> {
    static final String CACHE_NAME = "Configuration-aware Current State Cache";

    /**
     * Supplies the key mapping and the handle conversion used by the inherited cache.
     */
    private static class ConfigurationAwareCurrentCacheHelper
        extends AbstractCurrentCacheHelper<UUIDPair>
        implements TransactionalCache.PolicyForUncacheable<IManagedItemHandle, UUID> {

        public ConfigurationAwareCurrentCacheHelper(IComponentMetadataProviderManagerService cmpms, ICounterService counterService, TransactionalStateCache stateCache) {
            super(cmpms, counterService, stateCache, CACHE_NAME);
        }

        @Override
        protected IManagedItemHandle convertToHandle(ManagedItem item) {
            /* Configuration aware handles are wrapped so that they carry the current configuration. */
            IManagedItemHandle handle = (IManagedItemHandle) item.getItemHandle();
            // Already wrapped handles are kept; otherwise the configuration comes from the context
            // current at conversion time.
            handle = TransactionalConfigurationAwareCurrentStateCache.wrapHandleIfNecessary(handle);
            return handle;
        }

        public UUIDPair toInternalKey(IManagedItemHandle key) {
            if (key.isConfigurationAware()) {
                if (!(key instanceof WrappedHandleWithConfiguration))
                    throw new IllegalArgumentException("Unwrapped configuration aware key");
                IConfiguration config = ((WrappedHandleWithConfiguration) key).getConfiguration();
                UUID configId = config == null ? null : config.getItemId();
                return new UUIDPair(key.getItemId(), configId);
            } else {
                // Items that are not configuration aware are keyed with a null configuration
                return new UUIDPair(key.getItemId(), null);
            }
        }
    }

    public TransactionalConfigurationAwareCurrentStateCache(
            IComponentMetadataProviderManagerService cmpms,
            ICounterService counterService,
            IDistributedOperationService distributedOperationService,
            TransactionalStateCache stateCache)
            throws TeamRepositoryException {
        super(new ConfigurationAwareCurrentCacheHelper(cmpms, counterService, stateCache), distributedOperationService, stateCache, new UUIDPairSerializer());
    }

    @Override
    public ManagedItem get(IManagedItemHandle handle, IConnectionProvider connProvider, ITransactionStatus curTxnStatus, boolean makeCopy) throws TeamRepositoryException {
        // Wrapped here so the lookup is keyed by the configuration current for this call.
        handle = wrapHandleIfNecessary(handle);
        return super.get(handle, connProvider, curTxnStatus, makeCopy);
    }
    @Override
    public ManagedItem getIfPresent(IManagedItemHandle handle, ITransactionStatus curTxnStatus, boolean makeCopy) throws TeamRepositoryException {
        handle = wrapHandleIfNecessary(handle);
        return super.getIfPresent(handle, curTxnStatus, makeCopy);
    }
    @Override
    public ArrayList<ManagedItem> get(Collection<? extends IManagedItemHandle> handles, IConnectionProvider connProvider, ITransactionStatus curTxnStatus, boolean makeCopy) throws TeamRepositoryException {
        // Each handle is wrapped separately; the new list keeps the input order and size.
        Collection<IManagedItemHandle> wrappedHandles = new ArrayList<IManagedItemHandle>(handles.size());
        for (IManagedItemHandle handle : handles) {
            wrappedHandles.add(wrapHandleIfNecessary(handle));
        }
        return super.get(wrappedHandles, connProvider, curTxnStatus, makeCopy);
    }

    @Override
    public void replace(ManagedItem item, ITransactionStatus curTxnStatus) throws TeamRepositoryException {
        // Works on stateCache and cache directly rather than through super.replace: the full item
        // goes into the state cache, then its state id is recorded as current for the wrapped key
        // within this transaction.
        IManagedItemHandle handle = (IManagedItemHandle)item.getStateHandle();
        handle = wrapHandleIfNecessary(handle);
        stateCache.add(item, curTxnStatus);
        cache.replaceInTxn(handle, item.getStateId(), curTxnStatus);
    }

    @Override
    public void delete(IManagedItemHandle handle, ITransactionStatus curTxnStatus) throws TeamRepositoryException {
        handle = wrapHandleIfNecessary(handle);
        super.delete(handle, curTxnStatus);
    }

    @Override
    public void invalidate(IManagedItemHandle handle, ITransactionStatus curTxnStatus)
            throws TeamRepositoryException {
        handle = wrapHandleIfNecessary(handle);
        super.invalidate(handle, curTxnStatus);
    }
    
    @Override
    public void invalidateGlobal(IManagedItemHandle handle) throws TeamRepositoryException {
        handle = wrapHandleIfNecessary(handle);
        super.invalidateGlobal(handle);
    }

    private static IManagedItemHandle wrapHandleIfNecessary(IManagedItemHandle handle) {
        // An already wrapped handle keeps the configuration it captured; wrapping it again would
        // replace that with the configuration of the current context.
        if (handle.isConfigurationAware() && !(handle instanceof WrappedHandleWithConfiguration)) {
            handle = new WrappedHandleWithConfiguration(handle);
        }
        return handle;
    }

    /**
     * Delegates each handle method to the wrapped handle and adds the configuration current when
     * it was built.
     */
    @SuppressWarnings("unchecked")
    private static class WrappedHandleWithConfiguration implements IManagedItemHandle {

        private final IManagedItemHandle handle;
        private final IConfiguration configuration;

        public WrappedHandleWithConfiguration(IManagedItemHandle handleToWrap) {
            this.handle = handleToWrap;
            // Captured once at construction, so later context changes do not alter this handle's
            // key; a null value is mapped by toInternalKey to a null configuration id.
            this.configuration = TeamServiceContext.getCurrent().getConfiguration();
        }

        public IConfiguration getConfiguration() {
            return configuration;
        }

        public UUID getItemId() {
            return handle.getItemId();
        }

        public boolean hasStateId() {
            return handle.hasStateId();
        }

        public UUID getStateId() {
            return handle.getStateId();
        }

        public boolean sameStateId(IItemHandle other) {
            return handle.sameStateId(other);
        }

        public IItemType getItemType() {
            return handle.getItemType();
        }

        public Object getOrigin() {
            return handle.getOrigin();
        }

        public boolean isImmutable() {
            return handle.isImmutable();
        }

        public void makeImmutable() {
            handle.makeImmutable();
        }

        public void protect() {
            handle.protect();
        }

        public boolean sameItemId(IItemHandle other) {
            return handle.sameItemId(other);
        }

        public boolean hasFullState() {
            return handle.hasFullState();
        }

        public IItem getFullState() {
            return handle.getFullState();
        }

        public boolean isAuditable() {
            return handle.isAuditable();
        }

        public boolean isUnmanaged() {
            return handle.isUnmanaged();
        }

        public boolean isSimple() {
            return handle.isSimple();
        }

        public boolean isConfigurationAware() {
            return handle.isConfigurationAware();
        }

        public Object getAdapter(Class clazz) {
            return handle.getAdapter(clazz);
        }

        /**
         * Measures the wrapped handle only; the captured configuration is not counted.
         */
        public long size() {
            return ObjectSizer.getSize(handle);
        }
    }
}
