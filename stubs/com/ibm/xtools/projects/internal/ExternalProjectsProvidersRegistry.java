// Stand-in for the external-projects plug-in com.ibm.xtools.projects (no registry serves it).
package com.ibm.xtools.projects.internal;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;

import com.ibm.xtools.projects.ExternalProjectsPlugin;
import com.ibm.xtools.projects.IExternalProjectsProvider;

/**
 * The providers contributed to the extension point {@value #EXTENSION_POINT}: each "provider"
 * element gives an id, a name and the class of the provider, made on first use.
 */
public class ExternalProjectsProvidersRegistry {

	public static final String EXTENSION_POINT = ExternalProjectsPlugin.ID + ".providers"; //$NON-NLS-1$

	private static ExternalProjectsProvidersRegistry instance;

	public static synchronized ExternalProjectsProvidersRegistry instance() {
		if (instance == null) {
			instance = new ExternalProjectsProvidersRegistry();
		}
		return instance;
	}

	/**
	 * A contributed provider.
	 */
	public static class ProviderDesc {
		public final String id;
		public final String name;
		private final IConfigurationElement element;
		private IExternalProjectsProvider provider;

		ProviderDesc(String id, String name, IConfigurationElement element) {
			this.id = id;
			this.name = name;
			this.element = element;
		}

		/**
		 * The provider, made on first use; null when it cannot be made (the error is logged).
		 */
		public synchronized IExternalProjectsProvider getProvider() {
			if (provider == null) {
				try {
					provider = (IExternalProjectsProvider) element.createExecutableExtension("class"); //$NON-NLS-1$
				} catch (CoreException e) {
					Status status = new Status(IStatus.ERROR, ExternalProjectsPlugin.ID,
							"Cannot make the external projects provider " + id, e); //$NON-NLS-1$
					if (ExternalProjectsPlugin.DEFAULT != null) {
						ExternalProjectsPlugin.DEFAULT.getLog().log(status);
					} else {
						System.err.println(status);
					}
				}
			}
			return provider;
		}
	}

	private final List<ProviderDesc> providers = new ArrayList<ProviderDesc>();

	private ExternalProjectsProvidersRegistry() {
		IExtensionPoint point = Platform.getExtensionRegistry() == null ? null
				: Platform.getExtensionRegistry().getExtensionPoint(EXTENSION_POINT);
		if (point == null) {
			return;
		}
		for (IConfigurationElement element : point.getConfigurationElements()) {
			if ("provider".equals(element.getName())) { //$NON-NLS-1$
				String id = element.getAttribute("id"); //$NON-NLS-1$
				String name = element.getAttribute("name"); //$NON-NLS-1$
				providers.add(new ProviderDesc(id, name == null ? id : name, element));
			}
		}
	}

	public ProviderDesc[] getProviders() {
		return providers.toArray(new ProviderDesc[providers.size()]);
	}

	/**
	 * The provider of that id, or null.
	 */
	public IExternalProjectsProvider getProvider(String id) {
		for (ProviderDesc desc : providers) {
			if (desc.id != null && desc.id.equals(id)) {
				return desc.getProvider();
			}
		}
		return null;
	}
}
