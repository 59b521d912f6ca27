/*
 * Sets up full-text indexing for the client plugin and keeps one ArtifactHistoryProvider per
 * connected team repository. start points the index base location at the plugin state folder, then
 * starts an extension reader on the artifactFactory extension point, which fills
 * fArtifactFactories through handleExtensionAdded and handleExtensionRemoved. It then schedules a
 * background job that hooks every known repository and registers a listener so repositories added
 * or removed later are hooked or unhooked too. Providers are keyed by repository UUID, or by URI
 * when there is no id, and each provider receives the shared factory map. stop reverses these
 * steps, and restartFullTextIndexing repeats the unhook and hook pair.
 */
package com.ibm.team.fulltext.client.internal;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.fulltext.client.IClientFullText;
import com.ibm.team.fulltext.common.IndexConfig;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.ExtensionRegistryReaderListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.BundleContext;

public class FullTextClientPlugin extends Plugin implements ExtensionRegistryReaderListener<Object> {

	public static final String ID = "com.ibm.team.fulltext.client"; //$NON-NLS-1$

	private static final String ARTIFACT_FACTORY_EXTENSION_POINT = "artifactFactory"; //$NON-NLS-1$
	private static final String ARTIFACT_FACTORY_ID_ATTRIBUTE = "id"; //$NON-NLS-1$
	static final String ARTIFACT_FACTORY_CLASS_ATTRIBUTE = "class"; //$NON-NLS-1$

	/**
	 * Singleton set by the constructor and cleared at the end of stop, so getDefault returns null
	 * and isStopped returns true once the plugin has stopped.
	 */
	private static FullTextClientPlugin fgPlugin;

	private ExtensionRegistryReader<Object> fExtensionReader;
	/**
	 * Keyed by repository UUID string, or by repository URI when the id is null; it is touched
	 * from the scheduled job, listener callbacks and stop.
	 */
	private Map<String, ArtifactHistoryProvider> fArtifactProviders = new ConcurrentHashMap<String, ArtifactHistoryProvider>();
	/**
	 * Keyed by the extension's id attribute; a second extension with the same id replaces the
	 * first.
	 */
	private Map<String, ArtifactFactoryContribution> fArtifactFactories = new ConcurrentHashMap<String, ArtifactFactoryContribution>();
	private ITeamRepositoryService.IRepositoryServiceListener fRepositoryServiceListener;

	public FullTextClientPlugin() {
		fgPlugin = this;
	}

	public static FullTextClientPlugin getDefault() {
		return fgPlugin;
	}

	public static boolean isStopped() {
		if (fgPlugin == null)
			return true;
		return false;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Runs before the extension reader and the hook job are started below, so the location is
		// already set when providers are created.
		IndexConfig.setIndexBaseLocation(getStateLocation().makeAbsolute().toOSString());

		fExtensionReader = new ExtensionRegistryReader<Object>(ID, ARTIFACT_FACTORY_EXTENSION_POINT) {
			// nothing to implement
		};
		fExtensionReader.addListener(this);
		fExtensionReader.start();

		// Hooking runs in a background system job, hidden from progress views, instead of blocking
		// the bundle start thread.
		FoundationJob job = new FoundationJob("") { //$NON-NLS-1$
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				hookAllArtifactHistoryProviders();
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.setUser(false);
		job.schedule();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// Stops reading extensions and releases every provider before the framework stop, and
		// clears the singleton last.
		fExtensionReader.stop();
		unhookAllArtifactProviders();
		super.stop(context);
		fgPlugin = null;
	}

	public IClientFullText getClientFullText() {
		return ClientFullTextImpl.fgInstance;
	}

	/**
	 * Causes full text search to be shutdown and restarted.
	 */
	public void restartFullTextIndexing() {
		// A full restart drops every provider and the listener, then creates them again from the
		// current repository list.
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				FullTextClientPlugin.this.unhookAllArtifactProviders();
				FullTextClientPlugin.this.hookAllArtifactHistoryProviders();
			}
		};
		// Outside a job the work is scheduled as a system job; when already inside a job it runs
		// on the current thread.
		if (Job.getJobManager().currentJob() == null) {
			FoundationJob job = new FoundationJob("") { //$NON-NLS-1$
				@Override
				protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
					runnable.run();
					return Status.OK_STATUS;
				}
			};
			job.setSystem(true);
			job.setUser(false);
			job.schedule();
		} else {
			runnable.run();
		}
	}

	@Override
	public void handleBundleStarted(String bundleSymbolicName, List<IConfigurationElement> elements, List<Object> descriptors) throws Exception {
	}

	@Override
	public void handleBundleStopped(String bundleSymbolicName, List<IConfigurationElement> elements, List<Object> descriptors) throws Exception {
	}

	@Override
	public void handleExtensionAdded(IConfigurationElement element, Object descriptor) throws Exception {
		// ConcurrentHashMap rejects null keys, so an extension without an id attribute makes put
		// or remove throw NullPointerException.
		String id = element.getAttribute(ARTIFACT_FACTORY_ID_ATTRIBUTE);
		ArtifactFactoryContribution contribution = new ArtifactFactoryContribution(element);
		fArtifactFactories.put(id, contribution);
	}

	@Override
	public void handleExtensionRemoved(IConfigurationElement element, Object descriptor) throws Exception {
		String id = element.getAttribute(ARTIFACT_FACTORY_ID_ATTRIBUTE);
		fArtifactFactories.remove(id);
	}

	private void hookAllArtifactHistoryProviders() {
		ITeamRepositoryService service = TeamPlatform.getTeamRepositoryService();
		ITeamRepository[] repositories = service.getTeamRepositories();
		for (ITeamRepository repository : repositories) {
			hookArtifactProvider(repository);
		}
		// Each call makes a new listener and overwrites the field, which
		// unhookAllArtifactProviders later uses to unregister it.
		fRepositoryServiceListener = new ITeamRepositoryService.IRepositoryServiceListener() {
			@Override
			public void addedRepository(ITeamRepository repository) {
				hookArtifactProvider(repository);
			}

			@Override
			public void removedRepository(ITeamRepository repository) {
				unhookArtifactProvider(repository);
			}
		};
		service.addRepositoryServiceListener(fRepositoryServiceListener);
	}

	private void hookArtifactProvider(ITeamRepository repository) {
		// The UUID is the preferred key and the URI is the fallback, matching the lookup done in
		// unhookArtifactProvider.
		String repositoryId = repository.getId() != null ? repository.getId().getUuidValue() : null;
		String repositoryURI = repository.getRepositoryURI();
		// Skips a repository with neither id nor URI, or one already hooked under either key; a
		// repository with id "A" is stored under "A", so hooking it again returns here.
		if ((repositoryId == null && repositoryURI == null) || (repositoryId != null && fArtifactProviders.containsKey(repositoryId)) || (repositoryURI != null && fArtifactProviders.containsKey(repositoryURI)))
			return;

		ArtifactHistoryProvider instance = new ArtifactHistoryProvider(repository, getClientFullText(), fArtifactFactories);
		if (repositoryId != null) {
			fArtifactProviders.put(repositoryId, instance);
		} else {
			fArtifactProviders.put(repositoryURI, instance);
		}
	}

	private void unhookArtifactProvider(ITeamRepository repository) {
		String repositoryId = (repository.getId() != null) ? repository.getId().getUuidValue() : null;
		String repositoryUri = repository.getRepositoryURI();
		if (repositoryId == null && repositoryUri == null)
			return;

		// Only a provider that was actually in the map is stopped, so unhooking an unknown
		// repository does nothing.
		ArtifactHistoryProvider instance = null;
		if (repositoryId != null) {
			instance = fArtifactProviders.remove(repositoryId);
		} else {
			instance = fArtifactProviders.remove(repositoryUri);
		}
		if (instance != null) {
			instance.stop();
		}
	}

	private void unhookAllArtifactProviders() {
		ITeamRepositoryService service = TeamPlatform.getTeamRepositoryService();
		// The listener is removed first, then each currently known repository is unhooked; the
		// field is not cleared.
		if (fRepositoryServiceListener != null) {
			service.removeRepositoryServiceListener(fRepositoryServiceListener);
		}

		ITeamRepository[] repositories = service.getTeamRepositories();
		for (ITeamRepository repository : repositories) {
			unhookArtifactProvider(repository);
		}
	}

	/**
	 * Records the throwable with ERROR severity under this plugin's ID in the plugin log.
	 */
	public void log(Throwable e) {
		getLog().log(new Status(IStatus.ERROR, ID, e.getLocalizedMessage(), e));
	}
}
