package com.ibm.team.repository.migration.internal.service;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.blackboard.IDynamicItem;
import com.ibm.team.repository.migration.blackboard.IDynamicItemHandle;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.migration.internal.events.MigrationEventDispatcher;
import com.ibm.team.repository.migration.internal.impl.IDataMigrationHandler;
import com.ibm.team.repository.migration.internal.impl.IMigrationHandler;
import com.ibm.team.repository.migration.internal.nls.Messages;
import com.ibm.team.repository.migration.internal.util.DataMigrationHandlerRegistry;
import com.ibm.team.repository.migration.internal.util.ItemMigrationHandlerRegistry;
import com.ibm.team.repository.migration.internal.util.MigrationUtil;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.mapping.ecore2xml.XMLMap;

/**
 * Encapsulates the migration handler support in the repository. Retrieves the registered migration handlers and 
 * dispatches them and handles their lifecycle. 
 * 
 */
public class MigrationHandlerDispatcher {
	    
	private static final String ERROR_RUNNING_PRE_IMPORT = "MigrationHandlerDispatcher.ErrorRunningPreImport"; //$NON-NLS-1$
	private static final String PACKAGE_MUST_NOT_BE_NULL = "MigrationHandlerDispatcher.PackageMustNotBeNull"; //$NON-NLS-1$
	private static final String ERROR_RUNNING_POST_IMPORT_HANDLER = "MigrationHandlerDispatcher.ErrorRunningPostImportHandler"; //$NON-NLS-1$
	private static final String ERROR_RUNNING_POST_IMPORT_HANDLER_FOR_NAMESPACE = "MigrationHandlerDispatcher.ErrorRunningPostImportHandlerForNamespace"; //$NON-NLS-1$
	private static final String ERROR_RUNNING_PRE_IMPORT_HANDLER = "MigrationHandlerDispatcher.ErrorRunningPreImportHandler"; //$NON-NLS-1$
	private static final String ERROR_GETTING_MAPPING_INFORMATION = "MigrationHandlerDispatcher.ErrorGettingMappingInformation"; //$NON-NLS-1$
    /**
     * Handlers with a null namespace URI. These are never matched against the exported metadata.
     */
    private List<IMigrationHandler> bridgeMigrationHandlers; 
    
    private List<IDataMigrationHandler> dataMigrationHandlers;

    /**
     * Maintains the current namespace uri to migration handler mapping. 
     */
    private Map<String, IMigrationHandler> namespaceURIToMigrationHandler;   
    
    /**
     * Maintains a mapping from both old and the current namespace uri to the migration handler. 
     */
    private Map<String, IMigrationHandler> oldOrCurrentNamespaceURIToMigrationHandler;
    
    /**
     * Stores the names of the items whose types have been changed from being of type IAuditable
     * to being of type ITeamRepositoryItem. This is maintained in a map where the key is the
     * namespace uri and the value is a list of fully qualified type names which have been modified
     * from IAuditable to only TeamRepositoryItem. 
     */
    private Map<String, List<String>> auditableToSimpleItemMapping; 
    
    /**
     * Valid only once isMToMMigrationInitialized is true; read it through isMToMMigration.
     */
    private boolean isMToMMigration;
    
    private boolean isMToMMigrationInitialized = false;

    /**
     * dataMigrationHandlers and auditableToSimpleItemMapping stay null until their initialize
     * methods run.
     */
    MigrationHandlerDispatcher() {
       this.bridgeMigrationHandlers = new ArrayList<IMigrationHandler>(10); 
       this.oldOrCurrentNamespaceURIToMigrationHandler = new HashMap<String, IMigrationHandler>(25);
       this.namespaceURIToMigrationHandler = new HashMap<String, IMigrationHandler>(25);
    }
    
    /**
     * Initializes all the registered migration handlers. 
     * 
     * @param exportedRepositoryMetadata Contains the repository metadata of the exported data. 
     *                                   A mapping from each namespace uri that has data in the
     *                                   exported dump to the model version. 
     * @return Returns a mapping from each old namespace uri in use to its EPackage, or null if
     *         no migration handlers are registered. 
     */
    public Map<String, EPackage> initializeMigrationHandlers(Map<String, String> exportedRepositoryMetadata) {
        List<IMigrationHandler> migrationHandlers = ItemMigrationHandlerRegistry.INSTANCE.getMigrationHandlers();
        // The namespace mapping is created only for packages whose old namespace uri
        // is used by a migration handler. 
        Map<String, EPackage> namespaceMapping = new HashMap<String, EPackage>(20); 
        // With no handlers this returns null, not the empty map. It also leaves
        // dataMigrationHandlers unassigned, because that field is set only after the loop.
        if(migrationHandlers == null || migrationHandlers.size() == 0) {
            return null; 
        }
        Map<String, Map<String, IMigrationHandler>> migrationHandlersByPackageURI = 
                                                    arrangeMigrationHandlers(migrationHandlers);
        for(String namespaceURI: migrationHandlersByPackageURI.keySet()) {
            Map<String, IMigrationHandler> migrationHandlersByVersion = 
                                                 migrationHandlersByPackageURI.get(namespaceURI); 
            if(migrationHandlersByVersion == null || migrationHandlersByVersion.size() == 0) {
                continue;
            }
            // HashMap iteration order is unspecified, so ALL_VERSIONS may be visited before or
            // after a specific version. The check further down lets an exact version win in either
            // order. Example: export version "2" with keys "2" and ALL_VERSIONS populates only the
            // "2" handler.
            for(String supportedVersion: migrationHandlersByVersion.keySet()) {
                IMigrationHandler migrationHandler = migrationHandlersByVersion.get(supportedVersion); 
                String oldNamespaceURI = migrationHandler.getOldNamespaceURI(); 
                String currentNamespaceURI = migrationHandler.getNamespaceURI(); 
                // Only if the old namespace uri is different from the current 
                // one that we will introduce that into the mapping 
                String namespaceURIToUse = currentNamespaceURI;
                boolean isOldNamespaceURIUsed = false;                 
                if(oldNamespaceURI != null && !oldNamespaceURI.equals(currentNamespaceURI)){
                    namespaceURIToUse =  oldNamespaceURI;
                    isOldNamespaceURIUsed = true; 
                }
                boolean namespaceURIPresent = 
                    exportedRepositoryMetadata.containsKey(namespaceURIToUse);
                // When the exported data has nothing under this namespace, an ALL_VERSIONS handler
                // still goes into the current-URI map, so start, preImport and postImport reach
                // it. It is not put in the old-or-current map and gets no exported version, so the
                // item hooks never find it. Specific-version handlers are dropped here.
                if(!namespaceURIPresent) {
                    // if the namespaceURI is not present at all and if the supported 
                    // version is preset as all versions then initialize this migration handler. 
                    if(supportedVersion.equals("ALL_VERSIONS")) { //$NON-NLS-1$
                        this.namespaceURIToMigrationHandler.put(currentNamespaceURI, migrationHandler); 
                    }
                    continue; 
                }
                String exportModelVersion = exportedRepositoryMetadata.get(namespaceURIToUse);
                if(supportedVersion.equals(exportModelVersion)) {
                    populateNamespaceMaps(migrationHandler, namespaceURIToUse, currentNamespaceURI, oldNamespaceURI,
                                        isOldNamespaceURIUsed, exportModelVersion, namespaceMapping);
                    continue; 
                }
            	
                // Since we have not run into a model version that exactly matches
                // the version that is present in the package, let us set this
                // as the model version of this migration handler using the all versions
                // supported entry. 
                if(supportedVersion.equals("ALL_VERSIONS")) { //$NON-NLS-1$
                    // If a specific supported version is present then all versions
                    // doesn't become a candidate.
                    if(isSpecificSupportedVersionPresent(migrationHandlersByVersion, namespaceURIToUse, exportModelVersion)) {
                        continue;
                    }
                    populateNamespaceMaps(migrationHandler, namespaceURIToUse, currentNamespaceURI, oldNamespaceURI,
                                        isOldNamespaceURIUsed, exportModelVersion, namespaceMapping);
                }
            }
        }
        this.dataMigrationHandlers = DataMigrationHandlerRegistry.INSTANCE.getDataMigrationHandlers(); 
        MigrationEventDispatcher.INSTANCE.logMigrationHandlersUsed(this.namespaceURIToMigrationHandler, 
                            this.bridgeMigrationHandlers, this.dataMigrationHandlers);
        return namespaceMapping; 
    }
    
    /**
     * This method will arrange the list of migration handlers into a map where the 
     * key would be the package namespace uri and the value would again be a 
     * map where the key would be the model version supported and the value will be 
     * the migration handler itself. Migration handlers without a namespace uri are
     * collected as bridge migration handlers instead.
     * 
     * @param migrationHandlers The migration handlers to arrange. 
     * 
     * @return The Map containing the migration handlers by package and version. 
     */
    private Map<String, Map<String, IMigrationHandler>> arrangeMigrationHandlers(List<IMigrationHandler> migrationHandlers) {
        Map<String, Map<String, IMigrationHandler>> migrationHandlersByPackageURI = 
            new HashMap<String, Map<String, IMigrationHandler>>(20);

        for(IMigrationHandler migrationHandler: migrationHandlers) {
            if(isPostImportMigrationHandler(migrationHandler)) {
                // The bridge list is only appended to, so a second initializeMigrationHandlers
                // call adds the same handlers again.
                this.bridgeMigrationHandlers.add(migrationHandler); 
                continue; 
            }
            String namespaceURI = migrationHandler.getNamespaceURI(); 
            // Must be non-null for handlers with a namespace URI, because
            // initializeMigrationHandlers calls equals on each version key.
            String supportVersion = migrationHandler.getMigrateFromVersion();
            Map<String, IMigrationHandler> migrationHandlersByVersion = 
                migrationHandlersByPackageURI.get(namespaceURI); 
            if(migrationHandlersByVersion == null) {
                migrationHandlersByVersion = new HashMap<String, IMigrationHandler>(7); 
                migrationHandlersByPackageURI.put(namespaceURI, 
                                migrationHandlersByVersion);
            }
            // Two handlers with the same namespace and version keep only the later one.
            migrationHandlersByVersion.put(supportVersion, migrationHandler); 
        }
        return migrationHandlersByPackageURI; 
    }
    
    /**
     * Tells if the migration handler is a post import migration handler. If the
     * getNamespaceURI is null then we will treat the migration handler as a 
     * post import migration handler. 
     * 
     * @param migrationHandler The migration handler to check. 
     * 
     * @return Returns true if this is a migration handler that is post import. 
     */
    private boolean isPostImportMigrationHandler(IMigrationHandler migrationHandler) {
        // A null namespace URI is the only marker for a bridge handler. Such handlers skip version
        // matching and are always started and run in the bridge pre- and post-import passes.
        if(migrationHandler.getNamespaceURI() == null) {
            return true;
        }
        return false;
    }
    
    /**
     * This method will be responsible for populating the namespace maps. 
     * 
     * @param migrationHandler The migration handler for the package and version. 
     * @param namespaceURIToUse The namespace uri to use. 
     * @param currentNamespaceURI The current namespace uri. 
     * @param oldNamespaceURI The old namespace uri. 
     * @param isOldNamespaceURIUsed True if the old namespace uri is used instead of the 
     *                              current namespace uri. 
     * @param exportModelVersion The model version of the exported data. 
     * @param namespaceMapping The namespace mapping. 
     */
    private void populateNamespaceMaps(IMigrationHandler migrationHandler, 
                                                 String namespaceURIToUse,
                                                 String currentNamespaceURI, 
                                                 String oldNamespaceURI, 
                                                 boolean isOldNamespaceURIUsed, 
                                                 String exportModelVersion,
                                                 Map<String, EPackage> namespaceMapping) {
        // Only handlers that reach here get the exported version and an entry in the
        // old-or-current map used by the item hooks. The current-URI map holds one handler per
        // current namespace, and a later put replaces an earlier one.
        migrationHandler.setVersionOfExportedData(exportModelVersion); 
        this.namespaceURIToMigrationHandler.put(currentNamespaceURI, migrationHandler); 
        // Keyed by the old URI when it differs, so a lookup by the current URI then misses this
        // handler.
        this.oldOrCurrentNamespaceURIToMigrationHandler.put(namespaceURIToUse, 
                                                       migrationHandler);
        if(isOldNamespaceURIUsed) {
            // The EPackage registry returns null for an unregistered URI, and that null is stored
            // as the value.
            EPackage ePackage = EPackage.Registry.INSTANCE.getEPackage(oldNamespaceURI); 
            namespaceMapping.put(oldNamespaceURI, ePackage);
        }
    }
    
    /**
     * This method determines whether a specific supported version is present in the migration
     * handlers map or not. Only when a specific supported version is not present then 
     * the all versions will be used for this migration handler. 
     * 
     * @param migrationHandlersByVersion The Map containing the migration handlers by version. 
     * @param namespaceURIToUse The namespace uri to use. 
     * @param exportModelVersion The exportModelVersion. 
     * 
     * @return Returns true if a specific version is present that supports this namespace uri. 
     */
    private boolean isSpecificSupportedVersionPresent(Map<String, IMigrationHandler> migrationHandlersByVersion, 
                                                      String namespaceURIToUse, 
                                                      String exportModelVersion) {
        // Keys are unique, so at most one version equals the export version, and the loop returns
        // on it. The result is true only when that handler also resolves to the same namespace
        // URI, so a specific handler under another old URI does not block ALL_VERSIONS.
        for(String supportedVersion: migrationHandlersByVersion.keySet()) {
            if(!supportedVersion.equals(exportModelVersion)) {
                continue;
            }
            IMigrationHandler migrationHandler = migrationHandlersByVersion.get(supportedVersion);
            String oldNamespaceURI = migrationHandler.getOldNamespaceURI(); 
            String currentNamespaceURI = migrationHandler.getNamespaceURI(); 
            // Only if the old namespace uri is different from the current one that
            // we will introduce that into the mapping 
            String newNamespaceURIToUse = currentNamespaceURI;
            if(oldNamespaceURI != null && !oldNamespaceURI.equals(currentNamespaceURI)){
                newNamespaceURIToUse =  oldNamespaceURI;
            }
            return newNamespaceURIToUse.equals(namespaceURIToUse);
        }
        return false;
    }
    
    /**
     * Start all the registered migration handlers.
     */
    public void start() {
        // The order is namespace handlers, then bridge handlers, then data handlers. A handler
        // that matched no version is not in the first map and is never started.
        for(IMigrationHandler migrationHandler: this.namespaceURIToMigrationHandler.values()) {
            start(migrationHandler);
        }
        for(IMigrationHandler migrationHandler: this.bridgeMigrationHandlers) {
            start(migrationHandler); 
        }
        for(IDataMigrationHandler dataMigrationHandler: this.dataMigrationHandlers) {
            start(dataMigrationHandler); 
        }
    }
    
    /**
     * Start a specified migration handler. 
     * 
     * @param migrationHandler The migration handler to start. 
     */
    private void start(IMigrationHandler migrationHandler) { 
        // A failure is reported as an event and the remaining handlers still start. Only Exception
        // is caught, so an Error propagates.
        try {
            migrationHandler.start(); 
        } catch(Exception exception) {
            MigrationEventDispatcher.INSTANCE.fireErrorStartingMigrationHandlerEvent(
                        migrationHandler, exception);
        }
    }
    
    private void start(IDataMigrationHandler dataMigrationHandler) {
        try { 
            dataMigrationHandler.start();
        } catch(Exception exception) {
            MigrationEventDispatcher.INSTANCE.fireErrorStartingDataMigrationHandlerEvent(
                dataMigrationHandler, exception);
        }
    }
    
    /**
     * @return Tells if this is an MToM migration or not. 
     */
    public boolean isMToMMigration() {
        // Computed once and cached. It reads namespaceURIToMigrationHandler, so it must not run
        // before initializeMigrationHandlers has filled that map; otherwise the early answer is
        // kept.
        if(!this.isMToMMigrationInitialized) {
            initializeIsMToMMigration(); 
        }
        return isMToMMigration;
    }

    /**
     * It is an MToM migration only if every migration handler reports one.
     */
    private void initializeIsMToMMigration() {
        // An empty map ends the loop without a veto, so having no handlers gives true.
        for(IMigrationHandler migrationHandler: this.namespaceURIToMigrationHandler.values()) {
            boolean isComponentMToMMigration = migrationHandler.isMToMMigration();
            if(!isComponentMToMMigration) {
                this.isMToMMigration = false;
                this.isMToMMigrationInitialized = true;
                return;
            }
        }
        this.isMToMMigration = true; 
        this.isMToMMigrationInitialized = true;
    }

    /**
     * @param preserveRootId 
     * @return Returns the mapping from each namespace uri to the corresponding
     *         ecore to ecore mapping.
     */
    public Map<String, XMLMap> getMapping(boolean preserveRootId) {
        Map<String, XMLMap> ecore2ecoreMap = new HashMap<String, XMLMap>(); 
        // An MToM migration with preserveRootId yields an empty map rather than any handler
        // mapping.
        if(isMToMMigration() && preserveRootId) {
        	// In this case we cannot use the mapping, or in other words will have to revert to at least some degree
        	// to useMapping = false. 
            return ecore2ecoreMap;
        }
        
        // Declared outside the try so the catch can put it in the error message.
        String namespaceURI = null;
        for(IMigrationHandler migrationHandler: this.namespaceURIToMigrationHandler.values()) {
            try {
                namespaceURI = migrationHandler.getNamespaceURI();
                // A mapping of another type fails this cast. The catch reports it and the loop
                // continues with the next handler.
                XMLMap xmlMap = (XMLMap) migrationHandler.getMapping(); 
                if(xmlMap != null) {
                    ecore2ecoreMap.put(namespaceURI, xmlMap); 
                }
            } catch(Exception exception) {
                //We need to report the error back to the repository as a log. 
                String pattern = Messages.getServerString(
                            ERROR_GETTING_MAPPING_INFORMATION);
                String message = NLS.bind(pattern, new Object[] {namespaceURI});
                MigrationEventDispatcher.INSTANCE.fireMigrationHandlerError(
                                                message, exception);
            }
        }
        return ecore2ecoreMap; 
    }
    
    /**
     * Initializes the auditable to simple item mapping. 
     */
    public void initializeAuditableToSimpleItemMapping() {
        // Runs once, and later calls keep the first result even if the handler maps have changed.
        if(this.auditableToSimpleItemMapping != null) {
            return;
        }
        // The map is created before the early returns below, so
        // isItemTypeChangedFromAuditableToSimpleItem finds an empty map rather than null.
        this.auditableToSimpleItemMapping = 
            new HashMap<String, List<String>>(20);
        if(this.namespaceURIToMigrationHandler == null || this.namespaceURIToMigrationHandler.size() == 0) {
            return;
        }
        if(this.isMToMMigration()) {
            return; 
        }
        for(IMigrationHandler migrationHandler: this.namespaceURIToMigrationHandler.values()) {
            List<String> auditablesChangedToSimpleItems = migrationHandler.getAuditableToSimpleItemMapping(); 
            if(auditablesChangedToSimpleItems != null) {
                // Keyed by the current namespace URI, which is what callers must pass.
                auditableToSimpleItemMapping.put(migrationHandler.getNamespaceURI(), auditablesChangedToSimpleItems);
            }
        }
    }
    
    /**
     * This method tells if the item type specified was changed from Auditable to Simple item or not. The namespace uri will be 
     * the current uri. 
     * 
     * @param namespaceURI The namespace uri of the item. 
     * @param itemTypeName The item type name to check. 
     * 
     * @return true if a previously auditable item is now only a simple item and not an auditable item. 
     */
    public boolean isItemTypeChangedFromAuditableToSimpleItem(String namespaceURI, String itemTypeName) {
        if(isMToMMigration()) {
            return false; 
        }
        // Dereferences the map, so for non-MToM migrations initializeAuditableToSimpleItemMapping
        // must have run first.
        List<String> auditablesChangedToSimpleItems = this.auditableToSimpleItemMapping.get(namespaceURI); 
        if(auditablesChangedToSimpleItems == null || auditablesChangedToSimpleItems.size() == 0) {
            return false; 
        } 
        return auditablesChangedToSimpleItems.contains(itemTypeName);
    }

    /**
     * @param handle The handle of the item to determine if it has to be imported or not. 
     * @param preserveRootId 
     * @return Should the item with this handle be imported into the system or not. 
     * @throws TeamRepositoryException 
     */
    public boolean shouldImportItem(IDynamicItemHandle handle, boolean preserveRootId) throws TeamRepositoryException {
        // If this is a MToM scenario then this handle will not have been registered with the migration handlers at all
        // but regardless that we will need to return false always if the id signifies an initialization item. 
        if(isMToMMigration()) {
            // For MToM migrations we will always simply import all items if present. 
            return !MigrationUtil.INSTANCE.isRepositoryInitializationItem(handle);
        }
        // The handle carries the namespace it was exported under, which may be the old URI; that
        // is why the old-or-current map is searched. With no handler, the item is imported.
        String nsURI = handle.getNamespaceURI(); 
        IMigrationHandler migrationHandler = getMigrationHandler(nsURI); 
        if(migrationHandler != null) {
            return migrationHandler.shouldImportItem(handle.getTypeName(), handle.getItemId().getUuidValue(), preserveRootId);
        }
        return true;
    }
    
    /**
     * This method passes the unknown item to the migration handler of its namespace. 
     * 
     * @param dynamicItem The item to analyze and store as an unknown item. 
     * @param isCurrent Tells if the item is the current state or not.
     * @throws TeamRepositoryException 
     */
    public void handleUnknownItem(IDynamicItem dynamicItem, boolean isCurrent) throws TeamRepositoryException {
        if(isMToMMigration()) {
            // We don't want to affect the MToM migration in any way. 
            return; 
        }
        String nsURI = dynamicItem.getNamespaceURI(); 
        IMigrationHandler migrationHandler = getMigrationHandler(nsURI); 
        // Without a handler for the namespace, the unknown item is passed nowhere.
        if(migrationHandler != null) {
            migrationHandler.handleUnknownItem(dynamicItem, isCurrent);
        }
    }
    
    /**
     * This method will return the updated item that has to be persisted instead of the object passed into
     * this method. 
     * 
     * @param item The item that is to be updated and returned as the item that needs to be persisted in the system. 
     * @param isCurrent Tells if the item is the current state or not.
     * @param unknownProperties Unknown properties collected during import. 
     * @param preserveRootId 
     * @return The object that is updated and returned that needs to be persisted in the system. 
     * @throws TeamRepositoryException 
     */
    public IItem preSave(IItem item, boolean isCurrent, 
        IUnknownProperties unknownProperties, boolean preserveRootId) throws TeamRepositoryException {
        // Unlike preDelete, an MToM migration without preserveRootId still goes through the
        // handlers.
        if(isMToMMigration() && preserveRootId) {
            //In this case we will simply return back the item as is. This shouldn't affect any of the migration handlers at all. 
            return item; 
        }
        
        // A null item is returned as null without consulting any handler.
        if(item != null) {
            String namespaceURI = item.getItemType().getNamespaceURI();
            IMigrationHandler migrationHandler = getMigrationHandler(namespaceURI); 
            if(migrationHandler != null) {
                return migrationHandler.preSave(item, isCurrent, unknownProperties, preserveRootId);
            }
        }
        return item; 
    }
    
    /**
     * This method is to perform any operations on a delete. 
     * 
     * @param handle The handle of the item to perform any delete operations. 
     * @throws TeamRepositoryException
     */
    public void preDelete(IDynamicItemHandle handle) throws TeamRepositoryException {
        // Skips the handlers for every MToM migration. preSave and preDeferredSave skip only when
        // preserveRootId is also set.
        if(isMToMMigration()) {
            // At this point in time we simply want the deletions to be carried out completely and so we will simply return. 
            return; 
        }
        if(handle != null) {
            String namespaceURI = handle.getNamespaceURI();
            IMigrationHandler migrationHandler = getMigrationHandler(namespaceURI); 
            if(migrationHandler != null) {
                migrationHandler.preDelete(handle);
            }
        }
    }
    
    /**
     * This method would be called just before a deferred item is persisted to the database. 
     * 
     * @param item The item about to be imported. 
     * @param isCurrent Tells if the item is the current state or not. 
     * @param unknownProperties
     * @param preserveRootId
     * @return The object that is updated and returned that needs to be persisted in the system. 
     * @throws TeamRepositoryException 
     */
    public IItem preDeferredSave(IItem item, boolean isCurrent, 
        IUnknownProperties unknownProperties, boolean preserveRootId) throws TeamRepositoryException {
        if(isMToMMigration() && preserveRootId) {
            //In this case we will simply return back the item as is. This shouldn't affect any of the migration handlers at all. 
            return item; 
        }
        if(item != null) {
            String namespaceURI = item.getItemType().getNamespaceURI();
            IMigrationHandler migrationHandler = getMigrationHandler(namespaceURI); 
            if(migrationHandler != null) {
                return migrationHandler.preDeferredSave(item, isCurrent, 
                                         unknownProperties, preserveRootId);
            }
        }
        return item; 
    }
    
    /**
     * This method returns the migration handler for an old or current namespace uri or null if not found. 
     * @param namespaceURI
     * @return
     */
    public IMigrationHandler getMigrationHandler(String namespaceURI) {
        // Searches by the URI the handler was matched under: the old URI when it differs,
        // otherwise the current one.
        IMigrationHandler migrationHandler = this.oldOrCurrentNamespaceURIToMigrationHandler.get(namespaceURI);
        return migrationHandler;
    }
    
    /**
     * This method returns the migration handler for the current namespace uri or null if not found. 
     *
     * @param namespaceURI
     * @return
     */
    private IMigrationHandler getMigrationHandlerUsingNewNamespaceURI(String namespaceURI) {
        // Holds only current URIs, including ALL_VERSIONS handlers whose namespace had no exported
        // data.
        IMigrationHandler migrationHandler = this.namespaceURIToMigrationHandler.get(namespaceURI);
        return migrationHandler;
    }
    
    /**
     * Calls the pre import of the migration handlers. 
     * 
     * @param ePackage The EPackage to run the migration handlers for. 
     */
    public void preImport(EPackage ePackage) {
        // Looked up by the package's current URI, so a handler is found here even when the item
        // hooks key it under its old URI.
        IMigrationHandler migrationHandler = this.getMigrationHandler(ePackage); 
        if(migrationHandler != null) {
            preImport(migrationHandler, ePackage.getNsURI()); 
        }
    }
    
    /**
     * @param migrationHandler The migration handler to execute the pre import method for. 
     * @param namespaceURI The namespace uri. 
     */
    private void preImport(IMigrationHandler migrationHandler, String namespaceURI) { 
        // The begin and end events stay paired through finally. If the handler throws something
        // that is not an Exception, the status stays null and the end event carries null.
        IStatus status = null; 
        try {  
            MigrationEventDispatcher.INSTANCE.fireBeginPreImport(namespaceURI);
            status = migrationHandler.preImport();
        } catch(Exception exception) {
            // we need to log an error to the model indicating this error that happened in the 
            // code. 
            status = createErrorStatus(namespaceURI, exception);
        } finally {
            MigrationEventDispatcher.INSTANCE.fireEndPreImport(namespaceURI, status);
        }
    }
    
    /**
     * Calls the pre import of the migration handlers. 
     */
    public void preImport() {
        // A failing bridge handler is reported in its end event, and the loop moves on to the next
        // one.
        for(IMigrationHandler bridgeMigrationHandler: this.bridgeMigrationHandlers) {
            IStatus status = null; 
            try {  
                MigrationEventDispatcher.INSTANCE.fireBeginBridgePreImport(bridgeMigrationHandler);
                status = bridgeMigrationHandler.preImport();
            } catch(Exception exception) {
                // we need to log an error to the model indicating this error that happened in the 
                // code. 
                String pattern = Messages.getServerString(ERROR_RUNNING_PRE_IMPORT_HANDLER);
                String message = NLS.bind(pattern, new Object[] {bridgeMigrationHandler.getName()}); 
                status = new Status(IStatus.ERROR, 
                    RepoServiceBundleActivator.getBundleSymbolicName(), message, exception);
            } finally {
                MigrationEventDispatcher.INSTANCE.fireEndBridgePreImport(bridgeMigrationHandler, status);         
            }
        }
    }
    
    /**
     * Calls the post import methods of the current migration handlers.
     * 
     * @param ePackage The EPackage to run the migration handlers for.
     * @param preserveRootId
     */
    public void postImport(EPackage ePackage, boolean preserveRootId) {
        IMigrationHandler migrationHandler = this.getMigrationHandler(ePackage);
        if(migrationHandler != null) {
            postImport(migrationHandler, ePackage.getNsURI(), preserveRootId);
        }
    }
    
    /**
     * @param migrationHandler The migration handler to run the post import methods for. 
     * @param namespaceURI The namespace uri of the model for which we will run this method. 
     * @param preserveRootId
     */
    private void postImport(IMigrationHandler migrationHandler, 
        String namespaceURI, boolean preserveRootId) { 
        IStatus status = null; 
        try {        
            MigrationEventDispatcher.INSTANCE.fireBeginPostImport(namespaceURI);
            status = migrationHandler.postImport(preserveRootId);
        } catch(Exception exception) {
            // we need to log an error to the model indicating this error that happened in the 
            // code. 
            String pattern = Messages.getServerString(ERROR_RUNNING_POST_IMPORT_HANDLER_FOR_NAMESPACE);
            String message = NLS.bind(pattern, new Object[] {namespaceURI}); 
            status = new Status(IStatus.ERROR, 
                RepoServiceBundleActivator.getBundleSymbolicName(), message, exception);
        } finally {
            MigrationEventDispatcher.INSTANCE.fireEndPostImport(namespaceURI, status);            
        }
    }

    /**
     * Calls the post import methods of the current migration handlers.
     * 
     * @param preserveRootId
     */
    public void postImport(boolean preserveRootId) {
        for(IMigrationHandler bridgeMigrationHandler: this.bridgeMigrationHandlers) {
            IStatus status = null; 
            try {        
                MigrationEventDispatcher.INSTANCE.fireBeginBridgePostImport(bridgeMigrationHandler);
                status = bridgeMigrationHandler.postImport(preserveRootId);
            } catch(Exception exception) {
                // we need to log an error to the model indicating this error that happened in the 
                // code. 
                String pattern = Messages.getServerString(ERROR_RUNNING_POST_IMPORT_HANDLER);
                String message = NLS.bind(pattern, new Object[] {bridgeMigrationHandler.getName()}); 
                status = new Status(IStatus.ERROR, 
                    RepoServiceBundleActivator.getBundleSymbolicName(), message, exception);
            } finally {
                MigrationEventDispatcher.INSTANCE.fireEndBridgePostImport(bridgeMigrationHandler, status);
            }
        }
    }
    
    /**
     * this is the place where we determine whether there is a data migration handler
     * for the component id specified or not. If not then an error event is fired and
     * the data is not imported.
     * 
     * @param componentId 
     * @param exportedFileName 
     * @param inputStream input stream
     * @throws TeamRepositoryException 
     */
    public void importData(String componentId, String exportedFileName, 
                       InputStream inputStream) throws TeamRepositoryException {
        // The end event fires even when no handler exists or importData throws. Exceptions from
        // the handler are not caught here and reach the caller.
        try {
            MigrationEventDispatcher.INSTANCE.fireBeginImportingData(componentId,exportedFileName);
            // Looked up in the registry on each call, not taken from the list captured during
            // initialization.
            IDataMigrationHandler dataMigrationHandler = 
                DataMigrationHandlerRegistry.INSTANCE.getDataMigrationHandler(componentId);
            if(dataMigrationHandler == null) {
                MigrationEventDispatcher.INSTANCE.fireDataMigrationHandlerForComponentNotPresentError(
                            componentId, exportedFileName);
                return; 
            }
            dataMigrationHandler.importData(inputStream);
        } finally {
            MigrationEventDispatcher.INSTANCE.fireEndImportingData(componentId,exportedFileName);
        }
    }
    
    /**
     * @param oldNamespaceURI 
     * @return The new namespace uri to use. 
     */
    public String getNewNamespaceURI(String oldNamespaceURI) {
        // An MToM migration keeps the URI unchanged. Otherwise the result is null when no handler
        // lists this URI as its old one, including when it is already current. Example: a handler
        // with old "a" and current "b" maps "a" to "b".
        if(isMToMMigration()) {
            return oldNamespaceURI;
        }
        for(IMigrationHandler migrationHandler: this.namespaceURIToMigrationHandler.values()) {
            String candidateOldNamespaceURI = migrationHandler.getOldNamespaceURI(); 
            if(candidateOldNamespaceURI != null && candidateOldNamespaceURI.equals(oldNamespaceURI)) {
                return migrationHandler.getNamespaceURI();
            }
        }
        return null; 
    }
    
    /**
     * Returns the migration handler for the package passed in.  
     * 
     * @param ePackage The EPackage object. 
     * 
     * @return The migration handler for this package or null if not found. 
     */
    private IMigrationHandler getMigrationHandler(EPackage ePackage) {
        if(ePackage == null) {
            // A null package is rejected rather than treated as having no handler.
            throw new IllegalArgumentException(Messages.getServerString(PACKAGE_MUST_NOT_BE_NULL)); 
        }
        String packageURI = ePackage.getNsURI(); 
        return getMigrationHandlerUsingNewNamespaceURI(packageURI);
    }
        
    /**
     * Creates an error status object to signify an error status. All creation of error status 
     * objects should be from this method so we can have a consistent entry point to log errors
     * into our framework. 
     * 
     * @param namespaceURI The namespace uri of the migration handler generating the error. 
     * @param exception The exception object that occurred. 
     */
    private IStatus createErrorStatus(String namespaceURI, 
        Exception exception) { 
        // Uses the namespace URI as the status plug-in id, where the other error statuses use the
        // bundle symbolic name.
        return new Status(IStatus.ERROR, namespaceURI, 
            Messages.getServerString(ERROR_RUNNING_PRE_IMPORT), exception);
    }

}
