/*
 * Reads extensions of the newTypeHandlers extension point of com.ibm.team.repository.service and
 * keeps a list of descriptors whose handler service has started. Adding an extension builds the
 * descriptor, starts its service and appends it; removing one takes it off the list and stops the
 * service. getNewTypeHandlers walks that list for a migration and picks the handlers that should
 * run, keyed by the item class each one migrates from. The INSTANCE singleton shares one list for
 * all of these calls.
 */
package com.ibm.team.repository.migration.internal.util;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.Version;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.migration.internal.impl.INewTypeHandler;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.rdb.UpdateResults;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * The registry used to keep track of INewTypeHandler SPI implementations.
 */
public class NewTypeHandlerRegistry extends ExtensionRegistryReader<INewTypeHandlerDescriptor> {
    private final JazzLog log = JazzLog.getLog(NewTypeHandlerRegistry.class);
    private static final String PLUGIN_ID = "com.ibm.team.repository.service";
    private static final String MIGRATION_EXTENSION_POINT = "newTypeHandlers";
    private static final String NLS_itemTypeForHandlerNotFoundInDb = "NewTypeHandlerRegistry.itemTypeForHandlerNotFoundInDb"; //$NLS-NewTypeHandlerRegistry.itemTypeForHandlerNotFoundInDb-1$
    public static final NewTypeHandlerRegistry INSTANCE = new NewTypeHandlerRegistry();
    /**
     * Iteration order is insertion order, so if two handlers name the same old item class, the
     * later one wins in the map built by getNewTypeHandlers.
     */
    private List<INewTypeHandlerDescriptor> descriptors;

    public NewTypeHandlerRegistry() {
        super(PLUGIN_ID, MIGRATION_EXTENSION_POINT);
        descriptors = new LinkedList<INewTypeHandlerDescriptor>();
    }

    @Override
    protected INewTypeHandlerDescriptor handleExtensionAdded(IConfigurationElement element) {
        INewTypeHandlerDescriptor d = new NewTypeHandlerDescriptor(element);
        IExtensionServiceElementDescriptor<INewTypeHandler> esed = d.getExtensionServiceElementDescriptor();
        // A failed start is logged and returns null before the descriptor is added, so that
        // handler is never offered by getNewTypeHandlers.
        try {
            esed.start();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return null;
        }
        descriptors.add(d);
        return d;
    }

    @Override
    protected void handleExtensionRemoved(IConfigurationElement element, INewTypeHandlerDescriptor descriptor)
            throws Exception {
        IExtensionServiceElementDescriptor<INewTypeHandler> esed = descriptor.getExtensionServiceElementDescriptor();
        // The descriptor leaves the list before stopping, so it is no longer offered even when
        // stop fails; that failure is only logged.
        descriptors.remove(descriptor);
        try {
            esed.stop();
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * svrData is read as package URI to old version string, and updateResults.newVersions as
     * package URI to new version string; the result maps each chosen handler's old item class to
     * the handler.
     */
    public Map<Class<? extends IItem>, INewTypeHandler> getNewTypeHandlers(UpdateResults updateResults,
            boolean isFullOfflineMigration, Map<String, String> svrData) throws TeamRepositoryException {
        Map<Class<? extends IItem>, INewTypeHandler> m = new HashMap<Class<? extends IItem>, INewTypeHandler>();
        for (INewTypeHandlerDescriptor d : descriptors) {
            // During a full offline migration, handlers whose skipDuringFullOfflineMigration
            // attribute is true are left out before any implementation is fetched.
            if (isFullOfflineMigration && d.skipDuringFullOfflineMigration())
                continue;
            INewTypeHandler h = getHandlerFromDescriptor(d);
            String packageURI = d.getPackageUriAttribute();
            String oldVersionString = svrData.get(packageURI);
            Version oldVersion = Version.getVersion(oldVersionString);
            // The handler decides first: a non-null answer is final, and null hands the decision
            // to the version checks below.
            Boolean shouldRun = h.executeHandlerForVersion(oldVersion);
            // Fallback example: old version 1.0, addedInVersion 2.0, and a new version listed for
            // the package; the handler then runs if its old item type has a database id and is
            // configuration aware or newVersions is non-empty; otherwise a warning is logged.
            if (shouldRun == null) {
                shouldRun = false;
                String newVersionString = updateResults.newVersions.get(packageURI);
                if (newVersionString != null) {
                    Version addedInVersion = Version.getVersion(d.getAddedInVersion());
                    if (addedInVersion.isGreaterThan(oldVersion)) {
                        IItemType oldType = ItemUtil.itemTypeFor(h.getOldItemClass());
                        if (ItemTypesToDBIDs.INSTANCE.hasDBID(oldType)
                                && (oldType.isConfigurationAware() || !updateResults.newVersions.isEmpty()))
                            shouldRun = true;
                        else
                            log.warn(NLS_itemTypeForHandlerNotFoundInDb,
                                    new Object[] {oldType, h.getClass().getName()});
                    }
                }
            }
            if (shouldRun) {
                // The old version is set on the handler before it is returned, so the handler
                // knows which version it migrates from.
                h.setMigratingFromVersion(oldVersion);
                m.put(h.getOldItemClass(), h);
            }
        }
        return m;
    }

    /**
     * A TeamServiceRegistryException is rethrown as TeamRepositoryException, so one failing
     * handler ends the whole getNewTypeHandlers call.
     */
    private INewTypeHandler getHandlerFromDescriptor(INewTypeHandlerDescriptor d) throws TeamRepositoryException {
        IExtensionServiceElementDescriptor<INewTypeHandler> esed = d.getExtensionServiceElementDescriptor();

        try {
            return esed.getImplementation();
        } catch (TeamServiceRegistryException e) {
            throw new TeamRepositoryException(
                    "Error occurred while trying to create implementation for INewTypeHandler", e);
        }

    }

}
