/*
 * Builds, on first use, a map from purchase id to version out of the "licenseVersionMap" extension
 * point and answers lookups from it. getVersion is synchronized, so only one caller builds the
 * map: it starts the registry, reads its descriptors and then stops it. After that the map is
 * never rebuilt, so extensions added later are not seen.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Implementation for managing the registered extension points for mapping purchases to versions.
 *
 */
public class LicenseVersionExtensionRegistry extends ExtensionRegistryReader<LicenseVersionMapElementDescriptor> {

	private static final String EXTENSION_POINT_ID = "licenseVersionMap"; //$NON-NLS-1$
	
	/**
	 * Null until the first getVersion call; filled once and only read afterwards.
	 */
	private Map<String, String> m_versionMap = null;

	/**
	 * The single shared registry; the constructor is private.
	 */
	public static LicenseVersionExtensionRegistry INSTANCE = new LicenseVersionExtensionRegistry();
	

	private LicenseVersionExtensionRegistry() {
		super(RepoServiceBundleActivator.getBundleSymbolicName(), EXTENSION_POINT_ID);
	}

	@Override
	protected LicenseVersionMapElementDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
		return new LicenseVersionMapElementDescriptor(element);
	}
	
	/**
	 * Return the version associated with the given purchase id, or null if it was not found.
	 */
	public synchronized String getVersion(String purchaseId) {
		
		if (m_versionMap == null) {
			m_versionMap = new HashMap<String, String>();
			start();
			for (LicenseVersionMapElementDescriptor versionMap : getDescriptors()) {
				for (LicenseVersionMapElementDescriptor.LicenseVersionElementDescriptor versionDescriptor : versionMap.getLicenseVersionElementDescriptors()) {
					String id = versionDescriptor.getPurchaseId();
					String version = versionDescriptor.getVersion();
					// Pairs with a null purchase id or version are skipped, and a purchase id
					// listed twice keeps the version read last.
					if (id != null && version != null)
					{
						m_versionMap.put(id, version);
					}
				}
			}
			stop();
		}
		
		return m_versionMap.get(purchaseId);
	}


}
