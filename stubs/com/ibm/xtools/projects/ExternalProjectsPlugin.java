// Stand-in for the external-projects plug-in com.ibm.xtools.projects (no registry serves it).
package com.ibm.xtools.projects;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

import com.ibm.xtools.projects.internal.ExternalProjectsProvidersRegistry;

/**
 * The plug-in: its preferences (in the instance scope under {@link #ID}) name the chosen
 * provider ({@link #PROVIDER_KEY}) and the folders a folder-based provider looks in
 * ({@link #DIR_LIST}); {@link #getProjectsRegistry()} gives the chosen provider's projects.
 */
public class ExternalProjectsPlugin extends Plugin {

	public static final String ID = "com.ibm.xtools.projects"; //$NON-NLS-1$

	/** Preference: the id of the chosen provider. */
	public static final String PROVIDER_KEY = "provider"; //$NON-NLS-1$

	/** Preference: the folders to find projects in, separated by the path separator. */
	public static final String DIR_LIST = "dirList"; //$NON-NLS-1$

	/** The running plug-in. */
	public static ExternalProjectsPlugin DEFAULT;

	private static final IExternalProjectsRegistry REGISTRY = new IExternalProjectsRegistry() {

		private IExternalProjectsProvider provider() {
			String id = Platform.getPreferencesService().getString(ID, PROVIDER_KEY, null, null);
			return id == null ? null : ExternalProjectsProvidersRegistry.instance().getProvider(id);
		}

		public boolean hasExternalProjects() {
			return provider() != null;
		}

		public IExternalProjectData[] getProjects(boolean all) {
			IExternalProjectsProvider provider = provider();
			return provider == null ? new IExternalProjectData[0] : provider.getProjects(all);
		}

		public IExternalProjectData getProject(Path path) {
			for (IExternalProjectData project : getProjects(true)) {
				if (project.getPath().equals(path)) {
					return project;
				}
			}
			return null;
		}

		public Map<String, Set<IExternalProjectData>> resolveDependencies(IExternalProjectData project, boolean intermidiate) {
			IExternalProjectsProvider provider = provider();
			if (provider == null) {
				return Collections.emptyMap();
			}
			return provider.resolveDependencies(project, intermidiate);
		}
	};

	public static IExternalProjectsRegistry getProjectsRegistry() {
		return REGISTRY;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		DEFAULT = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		DEFAULT = null;
		super.stop(context);
	}
}
