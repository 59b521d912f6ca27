/*
 * Reads the startupChecker extensions contributed to this service bundle and wraps each
 * configuration element in a StartupCheckerElementDescriptor. It returns the checkers of those
 * descriptors whose enablement holds.
 */
package com.ibm.team.repository.service.internal.startup;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Registry that provides (configure) the startup Checkers.
 */
public class StartupCheckerRegistry extends ExtensionRegistryReader<IStartupCheckerElementDescriptor> {

    public static final String EXTENSION_ID = "startupChecker"; //$NON-NLS-1$

    public StartupCheckerRegistry() {
        super(RepoServiceBundleActivator.getBundleSymbolicName(), EXTENSION_ID);
    }

    public Iterator<IStartupCheckerElementDescriptor> iterator() {
        return getDescriptors().iterator();
    }
    
    public List<IStartupChecker> getStartupCheckers() {
        List<IStartupChecker> checkers = new ArrayList<IStartupChecker>();
        // Keeps descriptor order, and checks isEnabled first, so a disabled checker's class is not
        // instantiated here. The result of getChecker is added exactly as returned.
        for (IStartupCheckerElementDescriptor descriptor : getDescriptors()) {
            if (descriptor.isEnabled()) {
                checkers.add(descriptor.getChecker());
            }
        }
        return checkers;
    }

    @Override
    protected IStartupCheckerElementDescriptor handleExtensionAdded(IConfigurationElement e) throws Exception {
        return new StartupCheckerElementDescriptor(e);
    }

}
