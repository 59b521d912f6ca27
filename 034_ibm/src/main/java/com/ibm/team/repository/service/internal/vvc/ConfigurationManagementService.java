/*
 * Creates and updates versioned configurations: root streams, child streams branched from
 * baselines, and baselines cut from streams. It also copies one item's version row from a baseline
 * into a stream and looks up a default configuration through a provider registry. Every public
 * operation first checks a capability flag on SimpleServerDescription and then validates its
 * arguments. Creation methods cast the working copy to the internal Configuration model to set
 * type, parent, context and a unique creation timestamp, then persist it through the repository
 * item service. Stream creation and copying run inside a transaction and use its JDBC connection
 * and database provider to work on version tables, whose full list is built lazily and cached.
 * activate and deactivate start and stop the default configuration provider registry.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IComponentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.SimpleServerDescription;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.RdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.UniqueTimestampProvider;
import com.ibm.team.repository.service.internal.dataaccess.VersionTable;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.verticalRegistry.MappingException;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationType;
import com.ibm.team.repository.service.vvc.IConfigurationManagementService;
import com.ibm.team.repository.service.vvc.IDefaultConfigurationProvider;
import com.ibm.team.repository.service.vvc.model.IConfiguration;
import com.ibm.team.repository.service.vvc.model.IConfigurationHandle;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;

/**
 * The implementation of the Configuration Management service offered by the Version Control and
 * Configuration component.
 */
public class ConfigurationManagementService extends AbstractService
        implements IConfigurationManagementService {

    @Override
    protected void activate() {
        // Base activation runs before the registry starts, so getDefaultConfiguration can rely on
        // a started registry only after the service itself is active.
        super.activate();
        // start the default config provider registry when this service activates
        DefaultConfigurationProviderRegistry.INSTANCE.start();
    }

    @Override
    protected void deactivate() {
        // stop the default config provider registry when this service deactivates
        DefaultConfigurationProviderRegistry.INSTANCE.stop();
        // Shutdown mirrors activation in reverse: the registry stops first, then the base service
        // is torn down.
        super.deactivate();
    }

    /**
     * Validates parameters, sets some internal state and delegates to
     * IRepositoryItemService.saveItem() to persist the configuration.
     *
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     *             in the following cases:
     *             <ul>
     *             <li>streamWorkingCopy is null
     *             <li>context is null
     *             </ul>
     * @see IConfigurationManagementService#createRootStream(IConfiguration, UUID)
     */
    @Override
    public IConfiguration createRootStream(IConfiguration streamWorkingCopy, UUID context)
            throws TeamRepositoryException {
        // The capability check comes before argument validation, so on a server that is not
        // configuration-aware even null arguments produce IllegalStateException, not
        // IllegalArgumentException.
        if (!SimpleServerDescription.INSTANCE.isConfigurationAware()) {
            throw new IllegalStateException(
                    "Attempt to invoke configuration functionality on server that is not configuration-aware"); //$NON-NLS-1$
        }

        if (streamWorkingCopy == null) {
            throw new IllegalArgumentException("streamWorkingCopy must not be null"); //$NON-NLS-1$
        }

        if (context == null) {
            throw new IllegalArgumentException("context must not be null"); //$NON-NLS-1$
        }

        // The cast requires the working copy to be the internal Configuration implementation; any
        // other IConfiguration implementation fails here with ClassCastException.
        Configuration internalCopy = (Configuration) streamWorkingCopy;
        internalCopy.setContext(context);
        internalCopy.setType(ConfigurationType.STREAM_LITERAL);
        // A root stream's creation timestamp is keyed on the stream's own item id.
        internalCopy.setCreationTime(
                UniqueTimestampProvider.INSTANCE.getNextTimestampForKey(streamWorkingCopy.getItemId()));

        // The configuration returned by saveItem is handed back to the caller.
        return getRepositoryItemService().saveItem(internalCopy);
    }

    /**
     * Validates parameters, sets some internal state, duplicates version table entries from parent
     * baseline, and delegates to IRepositoryItemService.saveItem() to persist the configuration.
     *
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     *             in the following cases:
     *             <ul>
     *             <li>streamWorkingCopy is null
     *             <li>parentBaseline is null
     *             <li>parentBaseline is not a baseline
     *             </ul>
     * @see IConfigurationManagementService#createStream(IConfiguration, IConfigurationHandle)
     */
    @Override
    public IConfiguration createStream(final IConfiguration streamWorkingCopy,
            final IConfigurationHandle parentBaseline) throws TeamRepositoryException {

        // Child streams need the stricter multiple-configurations flag, not just configuration
        // awareness as root streams do.
        if (!SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled()) {
            throw new IllegalStateException(
                    "Attempt to create a child stream on server that is not enabled for multiple configurations"); //$NON-NLS-1$
        }

        if (streamWorkingCopy == null) {
            throw new IllegalArgumentException("streamWorkingCopy must not be null"); //$NON-NLS-1$
        }

        if (parentBaseline == null) {
            throw new IllegalArgumentException(
                    "parentBaseline must not be null.  Use createRootStream() to create a stream with no parent."); //$NON-NLS-1$
        }

        Configuration fullParent = null;

        // A handle that already carries full state is used directly as the parent; otherwise the
        // complete item is fetched and must be an unarchived baseline.
        if (parentBaseline.hasFullState()) {
            fullParent = (Configuration) parentBaseline;
        } else {
            fullParent = (Configuration) getRepositoryItemService().fetchItem(parentBaseline,
                    IRepositoryItemService.COMPLETE);

            if (!fullParent.isBaseline()) {
                throw new IllegalArgumentException("Streams can only inherit from baselines"); //$NON-NLS-1$
            }

            if (fullParent.isArchived()) {
                throw new IllegalArgumentException(
                        "Cannot create a new configuration with an archived parent"); //$NON-NLS-1$
            }
        }

        // The anonymous runnable below can only capture a final local, so the resolved parent is
        // copied here.
        final Configuration finalFullParent = fullParent;

        // Saving the stream and duplicating its version rows run in one transaction, so both are
        // committed together or neither is.
        IRepositoryRunnable<IConfiguration> createBaselineBlock =
                new IRepositoryRunnable<IConfiguration>() {
                    public IConfiguration run(IRepositoryDataMediator txMediator)
                            throws TeamRepositoryException {

                        // These casts assume the transaction mediator is the relational
                        // implementation, which supplies the JDBC connection and provider that
                        // VersionTable needs.
                        Connection c = ((IRdbRepositoryDataMediator) txMediator).getTxConnection();
                        IDbProvider p = ((IRdbRepositoryDataMediator) txMediator).getProvider();

                        // The timestamp is taken inside the transaction and keyed on the new
                        // stream's item id, as in createRootStream.
                        Timestamp streamTimestamp =
                                UniqueTimestampProvider.INSTANCE.getNextTimestampForKey(streamWorkingCopy.getItemId());

                        // update the working copy
                        Configuration internalCopy = (Configuration) streamWorkingCopy;
                        // The parent is recorded as the handle passed in, while the context is
                        // inherited from the resolved parent baseline rather than supplied by the
                        // caller.
                        internalCopy.setParent(parentBaseline);
                        internalCopy.setType(ConfigurationType.STREAM_LITERAL);
                        internalCopy.setCreationTime(streamTimestamp);
                        internalCopy.setContext(finalFullParent.getContext());

                        // The stream must be saved before duplicating rows, because the
                        // duplication needs the saved item's id.
                        IConfiguration saved = getRepositoryItemService()
                                .saveItem(internalCopy);

                        // VersionTable is built over the version tables of every component, so
                        // rows of all item types are duplicated into the new stream.
                        VersionTable vt = new VersionTable(c, p,
                                getAllVersionTables());
                        // The arguments are the parent baseline's creation time, the new stream's
                        // id and the id of the baseline's own parent; getParent() must be non-null
                        // here, which holds for baselines made by createBaseline, since that
                        // method always sets a parent stream.
                        vt.duplicateRowsForStream(finalFullParent.getCreationTime(),
                                saved.getItemId(), finalFullParent.getParent().getItemId());
                        return saved;
                    }
                };
        // The saved stream returned from the block becomes this method's result.
        return getInternalTransactionService().runInTransaction(false, createBaselineBlock);
    }

    /**
     * Performs some validation, sets some internal state, and delegates to
     * IRepositoryItemService.saveItem() to persist the configuration.
     *
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     *             in the following cases:
     *             <ul>
     *             <li>baselineWorkingCopy is null
     *             <li>parentStream is null
     *             <li>parentStream is archived
     *             </ul>
     * @see IConfigurationManagementService#createBaseline(IConfiguration, IConfigurationHandle)
     */
    @Override
    public IConfiguration createBaseline(IConfiguration baselineWorkingCopy,
            IConfigurationHandle parentStream) throws TeamRepositoryException {

        // Like child streams, baselines need the multiple-configurations flag.
        if (!SimpleServerDescription.INSTANCE.isMultipleConfigurationsEnabled()) {
            throw new IllegalStateException(
                    "Attempt to create a baseline on server that is not enabled for multiple configurations"); //$NON-NLS-1$
        }

        if (baselineWorkingCopy == null) {
            throw new IllegalArgumentException("streamWorkingCopy must not be null"); //$NON-NLS-1$
        }

        if (parentStream == null) {
            throw new IllegalArgumentException("parentStream must not be null"); //$NON-NLS-1$
        }

        // Unlike createStream, the parent is always fetched complete, even when the handle already
        // has full state, so the stream and archive checks below always see stored data.
        Configuration fullParent = (Configuration) getRepositoryItemService()
                .fetchItem(parentStream, IRepositoryItemService.COMPLETE);

        if (!fullParent.isStream()) {
            throw new IllegalArgumentException("Baselines can only inherit from streams"); //$NON-NLS-1$
        }

        if (fullParent.isArchived()) {
            throw new IllegalArgumentException(
                    "Cannot create a new configuration with an archived parent"); //$NON-NLS-1$
        }

        Configuration internalCopy = (Configuration) baselineWorkingCopy;
        internalCopy.setParent(parentStream);
        // The caller's working copy is modified in place: parent, type, timestamp and context
        // overwrite any values it already held.
        internalCopy.setType(ConfigurationType.BASELINE_LITERAL);
        // A baseline's timestamp is keyed on the parent stream's item id, not on the baseline's
        // own id as streams are.
        internalCopy.setCreationTime(
                UniqueTimestampProvider.INSTANCE.getNextTimestampForKey(fullParent.getItemId()));
        // The baseline inherits its context from the parent stream, so a stream, its baselines and
        // streams branched from them all share one context.
        internalCopy.setContext(fullParent.getContext());

        return getRepositoryItemService().saveItem(internalCopy);
    }

    /**
     * Performs some validation, sets some internal state, and delegates to
     * IRepositoryItemService.saveItem() to persist the configuration.
     *
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     *             if workingCopy is null
     * @see IConfigurationManagementService#updateConfiguration(IConfiguration)
     */
    @Override
    public IConfiguration updateConfiguration(IConfiguration workingCopy)
            throws TeamRepositoryException {
        if (!SimpleServerDescription.INSTANCE.isConfigurationAware()) {
            throw new IllegalStateException(
                    "Attempt to invoke configuration functionality on server that is not configuration-aware"); //$NON-NLS-1$
        }

        if (workingCopy == null) {
            throw new IllegalArgumentException("workingCopy must not be null"); //$NON-NLS-1$
        }

        // No fields are set here; the working copy is saved exactly as the caller left it.
        return getRepositoryItemService().saveItem(workingCopy);
    }

    /**
     * @throws TeamRepositoryException {@inheritDoc}
     * @see IConfigurationManagementService#deleteConfiguration(IConfigurationHandle)
     */
    @Override
    public void deleteConfiguration(IConfigurationHandle configurationHandle)
            throws TeamRepositoryException {

        if (!SimpleServerDescription.INSTANCE.isConfigurationAware()) {
            throw new IllegalStateException(
                    "Attempt to invoke configuration functionality on server that is not configuration-aware"); //$NON-NLS-1$
        }

        // Capability and null checks run before anything else in this method.
        if (configurationHandle == null) {
            throw new IllegalArgumentException("configurationHandle must not be null"); //$NON-NLS-1$
        }

        throw new RuntimeException("Not yet implemented"); //$NON-NLS-1$
    }

    /**
     * @see com.ibm.team.repository.service.vvc.IConfigurationManagementService#getDefaultConfiguration(IItemHandle)
     */
    @Override
    public IConfiguration getDefaultConfiguration(IItemHandle itemHandle) throws TeamServiceRegistryException {
        if (!SimpleServerDescription.INSTANCE.isConfigurationAware()) {
            throw new IllegalStateException(
                    "Attempt to invoke configuration functionality on server that is not configuration-aware"); //$NON-NLS-1$
        }

        // The registry is started in activate; it may have no provider registered.
        IDefaultConfigurationProvider providerDescriptor =
            DefaultConfigurationProviderRegistry.INSTANCE.getProvider();


        // With no registered provider the method returns null instead of throwing, so callers must
        // handle a null default configuration.
        if (providerDescriptor == null) {
            return null;
        }
        return providerDescriptor.getDefaultConfiguration(itemHandle);
    }

    /**
     * {@inheritDoc}
     *
     * @throws TeamRepositoryException
     * @throws IllegalArgumentException
     *             in the following cases:
     *             <ul>
     *             <li>sourceBaseline is null
     *             <li>targetStream is null
     *             </ul>
     */
    @Override
    public void copyToStream(IConfigurationHandle sourceBaseline, IConfigurationHandle targetStream,
            IItemHandle itemHandle) throws TeamRepositoryException {
        if (!SimpleServerDescription.INSTANCE.isConfigurationAware()) {
            throw new IllegalStateException(
                    "Attempt to invoke configuration functionality on server that is not configuration-aware"); //$NON-NLS-1$
        }

        if (sourceBaseline == null) {
            throw new IllegalArgumentException("sourceBaseline must not be null"); //$NON-NLS-1$
        }

        if (targetStream == null) {
            throw new IllegalArgumentException("targetStream must not be null"); //$NON-NLS-1$
        }

        Configuration fullSourceBaseline = null;
        // Each handle is resolved to a full Configuration, fetching the complete item only when
        // the handle lacks state.
        if (sourceBaseline.hasFullState()) {
            fullSourceBaseline = (Configuration) sourceBaseline;
        } else {
            fullSourceBaseline = (Configuration) getRepositoryItemService()
                    .fetchItem(sourceBaseline, IRepositoryItemService.COMPLETE);
        }

        Configuration fullTargetStream = null;
        if (targetStream.hasFullState()) {
            fullTargetStream = (Configuration) targetStream;
        } else {
            fullTargetStream = (Configuration) getRepositoryItemService()
                    .fetchItem(targetStream, IRepositoryItemService.COMPLETE);
        }

        // Final copies are needed so the anonymous runnable can capture the resolved
        // configurations.
        final Configuration finalfullSourceBaseline = fullSourceBaseline;
        final Configuration finalfullTargetStream = fullTargetStream;

        IRepositoryRunnable copyToStreamBlock = new IRepositoryRunnable<Object>() {
            public Object run(IRepositoryDataMediator txMediator)
                    throws TeamRepositoryException {

                Connection c = ((IRdbRepositoryDataMediator) txMediator).getTxConnection();
                IDbProvider p = ((IRdbRepositoryDataMediator) txMediator).getProvider();
                // Only the one version table for the item's type is needed, hence a list sized for
                // a single entry.
                List<Table> vTables = new ArrayList<Table>(1);
                vTables.add(getVersionTable(itemHandle));
                VersionTable vt = new VersionTable(c, p, vTables);

                // The row is located by the source baseline's creation time and its parent
                // stream's id, then copied to the target stream; the baseline must have a non-null
                // parent.
                vt.copyRowFromBaselineToStream(itemHandle,
                        finalfullSourceBaseline.getCreationTime(),
                        finalfullSourceBaseline.getParent().getItemId(),
                        finalfullTargetStream.getItemId());
                
                // The current service context is switched to the target stream so that cache
                // invalidation applies to the item as seen in that stream.
                IConfiguration originalConfig = TeamServiceContext.getCurrent().getConfiguration();
                TeamServiceContext.getCurrent().setConfiguration(finalfullTargetStream);
                try {
                    // need to flush the entry from all relevant caches
                    ((RdbRepositoryDataMediator) txMediator).invalidateCachedItem(itemHandle);
                } finally {
                    // The finally block restores the caller's original configuration even if
                    // invalidation throws, so the shared context is never left pointing at the
                    // target stream.
                    TeamServiceContext.getCurrent().setConfiguration(originalConfig);                    
                }
                return null;
            }
        };
        // The block returns nothing useful, so its result is discarded.
        getInternalTransactionService().runInTransaction(false, copyToStreamBlock);
    }

    /**
     * Declared volatile so the double-checked locking in getAllVersionTables publishes the
     * reference across threads; null until the first call.
     */
    private volatile List<Table> allVersionTables;

    /**
     * Get a listing of all version tables for all components/namespaces.
     *
     * @return list of version tables
     * @throws MappingException
     */
    private List<Table> getAllVersionTables() throws MappingException {
        // The unsynchronized null test skips locking once the list exists; the second test under
        // the lock keeps two racing threads from both building it.
        if (allVersionTables == null) {
            synchronized (this) {
                if (allVersionTables == null) {
                    // The list is built once and never rebuilt, so components registered after the
                    // first call are not reflected.
                    allVersionTables = new ArrayList<Table>(10);
                    // For each component package, the metadata provider is found by the package's
                    // namespace URI and contributes all of its version tables.
                    Collection<EPackage> packages = getComponentService().getComponentPackages();
                    for (EPackage aPackage : packages) {
                        IComponentMetadataProvider provider =
                            getComponentMetadataProviderManagerService()
                                    .getProviderForPackage(aPackage.getNsURI());

                        // The provider returned for a package is used without a null check, so
                        // every component package must have a registered provider.
                        allVersionTables.addAll(provider.getAllVersionTables());

                    }
                }
            }
        }
        return allVersionTables;
    }

    /**
     * Returns the version table used for the given interface.
     *
     * @param itemHandle
     *            to determine the componentMetadataProvider
     * @return associated version table
     * @throws MappingException
     */
    private Table getVersionTable(IItemHandle itemHandle) throws MappingException {
        // The provider is chosen by the item type's namespace URI; the item type's EClass then
        // selects a table map within that provider's schema map, and that map names the version
        // table.
        IComponentMetadataProvider provider =
            getComponentMetadataProviderManagerService()
                    .getProviderForPackage(itemHandle.getItemType().getNamespaceURI());
        EClass eClass = ItemUtil.getItemEClass((ItemType) itemHandle.getItemType());
        /*
         * The following call to provider.getSchemaMap() is not safe because the schema map for that
         * provider might not have been loaded yet. However, it seems risky to change it to use
         * getSchemaMapInSingeDBCtx because a version table for an item type in one schema map might
         * be missing from the schema map in another schema map.
         */
        ItemTableMap map = provider.getSchemaMap().getTableMap(eClass);
        Table vt = map.getVersionTable();
        return vt;
    }

    /**
     * Each accessor looks its service up again on every call instead of caching it in a field.
     */
    private IComponentMetadataProviderManagerService getComponentMetadataProviderManagerService() {
        return getService(IComponentMetadataProviderManagerService.class);
    }

    private IComponentService getComponentService() {
        return getService(IComponentService.class);
    }

    private IInternalTransactionService getInternalTransactionService() {
        return getService(IInternalTransactionService.class);
    }

    private IRepositoryItemService getRepositoryItemService() {
        return getService(IRepositoryItemService.class);
    }
}
