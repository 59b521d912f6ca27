/*
 * Collects migration helper contributions from an extension point and turns them into helper
 * objects on request. handleExtensionAdded sorts each contributed element into a started service
 * descriptor or a plain configuration element. getProcessMigrationHelpers then builds one array
 * from both lists, service-based helpers first. Both methods synchronize on the reader, so the
 * lists are not read while being filled.
 */
package com.ibm.team.process.internal.service.migration;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ProcessMigrationHelperRegistryReader extends ExtensionRegistryReader<ExtensionServiceElementDescriptor<IProcessMigrationHelper>> {

    /**
     * Holds only descriptors whose start succeeded, in the order their elements were handled.
     */
    private List<ExtensionServiceElementDescriptor<IProcessMigrationHelper>> fServiceBasedHelpers = new ArrayList<ExtensionServiceElementDescriptor<IProcessMigrationHelper>>();
    /**
     * Elements without an extensionService child; a new instance is created from each one on every
     * getProcessMigrationHelpers call.
     */
    private List<IConfigurationElement> fNonServiceBasedHelpers = new ArrayList<IConfigurationElement>();

    private static final String ATTR_CLASS = "class"; //$NON-NLS-1$

    protected ProcessMigrationHelperRegistryReader(String pluginId, String extensionPointId) {
        super(pluginId, extensionPointId);
    }

    @Override
    protected synchronized ExtensionServiceElementDescriptor<IProcessMigrationHelper> handleExtensionAdded(IConfigurationElement element) {

        ExtensionServiceElementDescriptor<IProcessMigrationHelper> serviceBasedHelper = null;
        IConfigurationElement[] serviceElements = element.getChildren("extensionService"); //$NON-NLS-1$

        // Only the first extensionService child is used; any further ones are ignored.
        if (serviceElements.length > 0) {
            // this is a service-based helper
            serviceBasedHelper = new ExtensionServiceElementDescriptor<IProcessMigrationHelper>(serviceElements[0],
                    IProcessMigrationHelper.class);
    
            try {
                serviceBasedHelper.start();
            } catch (Exception e) {
                // A failed start leaves the descriptor out of the list, so this helper is never
                // returned.
                logError(Messages.getString("ProcessMigrationHelperRegistryReader.1"), e); //$NON-NLS-1$

                return null;
            }

            fServiceBasedHelpers.add(serviceBasedHelper);
        }
        else {
            // this is a regular helper
            fNonServiceBasedHelpers.add(element);
        }

        // Also null for regular helpers, so a null result does not by itself mean failure.
        return serviceBasedHelper;
    }

    public synchronized IProcessMigrationHelper[] getProcessMigrationHelpers() throws CoreException {

        List<IProcessMigrationHelper> helpers = new ArrayList<IProcessMigrationHelper>();

        for (ExtensionServiceElementDescriptor<IProcessMigrationHelper> descriptor : fServiceBasedHelpers) {
            try {
                // The first descriptor that cannot supply its implementation aborts the whole call
                // with a CoreException, discarding helpers gathered so far.
                helpers.add(descriptor.getImplementation());
            } catch (TeamServiceRegistryException e) {
                throw new CoreException(new Status(IStatus.ERROR, ProcessMigrationPlugin.PLUGIN_ID,
                        Messages.getString("ProcessMigrationHelperRegistryReader.0"), e)); //$NON-NLS-1$
            }
        }

        for (IConfigurationElement element : fNonServiceBasedHelpers) {
            // A CoreException from creating the instance propagates unchanged.
            helpers.add((IProcessMigrationHelper) element.createExecutableExtension(ATTR_CLASS));
        }

        // Yields an empty array when nothing was registered.
        return helpers.toArray(new IProcessMigrationHelper[helpers.size()]);
    }
}
