/*
 * Keeps the set of item type names contributed to the autoArchiveLinks extension point of the
 * repository service plugin, adding a descriptor's name when its extension is added and removing
 * it when the extension goes away. Callers ask whether a given item type is in the set, or whether
 * any name is registered at all.
 */
package com.ibm.team.links.service.internal;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;

public class AutoArchiveLinksRegistry extends ExtensionRegistryReader<IAutoArchiveLinksDescriptor> {
	
    private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
    private static final String MIGRATION_EXTENSION_POINT = "autoArchiveLinks"; //$NON-NLS-1$

    public static final AutoArchiveLinksRegistry INSTANCE = new AutoArchiveLinksRegistry();
    
    /**
     * Static, so INSTANCE and any other instance read and change the same set of names.
     */
    private static Set<String> archivingTypes = new HashSet<String>();
    
    public AutoArchiveLinksRegistry() {
        super(PLUGIN_ID, MIGRATION_EXTENSION_POINT);
    }

	@Override
	protected IAutoArchiveLinksDescriptor handleExtensionAdded(IConfigurationElement element) {
		IAutoArchiveLinksDescriptor d = new AutoArchiveLinksDescriptor(element);
		// Because the set keeps one entry per name, two extensions giving the same name share it,
		// and removing either one drops the name for both.
		archivingTypes.add(d.getNameAttribute());
		return d;
	}

	@Override
	protected void handleExtensionRemoved(IConfigurationElement element, IAutoArchiveLinksDescriptor descriptor) throws Exception {
		archivingTypes.remove(descriptor.getNameAttribute());
	}
	
	public boolean isLinksArchivedOnType(String itemType) {
		return archivingTypes.contains(itemType);
	}
	
	public boolean archiveTypesExist() {
		// True as soon as one extension has registered a name, and false again once every
		// registered name has been removed.
		if (archivingTypes.size() > 0) {
			return true;
		}
		return false;
	}

}
