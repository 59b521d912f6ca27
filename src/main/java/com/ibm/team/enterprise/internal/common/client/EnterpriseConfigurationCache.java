package com.ibm.team.enterprise.internal.common.client;

import com.ibm.team.enterprise.common.client.Activator;
import com.ibm.team.enterprise.common.client.IEnterpriseConfigurationClient;
import com.ibm.team.enterprise.common.common.IEnterpriseConfiguration;
import com.ibm.team.enterprise.common.common.IEnterpriseConfigurationHandle;
import com.ibm.team.enterprise.internal.common.client.nls.Messages;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A convenience mechanism to cache repository save/fetch operations
 */
public class EnterpriseConfigurationCache {
	// singleton instance of the configuration cache
	private static EnterpriseConfigurationCache instance = null;
	// map of project area item IDs to EC items
	private final Map<String, IEnterpriseConfiguration> configurationMap = new HashMap<String, IEnterpriseConfiguration>();

	/**
	 * Private constructor for singleton implementation.
	 */
	private EnterpriseConfigurationCache() { /* empty constructor */ }

	/**
	 * Get the singular instance of the configuration cache.
	 *
	 * @return The single {@link EnterpriseConfigurationCache} instance.
	 */
	public synchronized static EnterpriseConfigurationCache getInstance() {
		// Lazy creation happens under the class lock, so concurrent first calls still share one
		// cache.
		if (instance == null) {
			instance = new EnterpriseConfigurationCache();
		}
		return instance;
	}

	/**
	 * A lite-creation of an Enterprise Configuration item.
	 * 
	 * @param createFor - the project area as owner of the item
	 * @return the newly instantiated EC item with the members initialized.
	 */
	public final IEnterpriseConfiguration create(IProjectArea createFor) {
		IEnterpriseConfiguration config = null;
		
		// The item is only built here; it is not cached or saved, and its code page is left unset.
		String name = createFor.getName();
		config = (IEnterpriseConfiguration)IEnterpriseConfiguration.ITEM_TYPE.createItem();
		config.setName(String.format("%s - Enterprise Extensions Configuration", name)); //$NON-NLS-1$
		config.setDescription(String.format(
				"Enterprise Extensions configuration information for the %s project area.", //$NON-NLS-1$
				name));
		config.setProjectArea(createFor);
		
		return config;
	}
	
	/**
	 * Load the cache with a default EC item, even if a project area handle does not
	 * exist. When the handle does not exist, the item is cached under the "Default" key.
	 * Newly created items are flagged as "default-item".
	 * 
	 * This is a convenience method for populating another context with a default (new)
	 * item.
	 * 
	 * @param createFor - the project area handle of the item, or <code>null</code>
	 * @return the cached or newly created default {@link IEnterpriseConfiguration}
	 */
	public final synchronized IEnterpriseConfiguration createDefault(IProjectAreaHandle createFor) {
		IEnterpriseConfiguration config = null;
		
		// The key is the handle's UUID string, the same key that has, get and fetch use; a null
		// handle goes under the shared "Default" key.
		String projectAreaId = (createFor == null) ? "Default" : createFor.getItemId().getUuidValue(); //$NON-NLS-1$

		// Every default item is named "Default", not after its project area.
		String name = "Default"; //$NON-NLS-1$
		// The constructor is private and getInstance is the only creator, so instance is this
		// object here.
		if (instance.has(projectAreaId)) {
			// A repeated call returns the same cached object rather than a fresh default.
			config = instance.get(projectAreaId);
		} else {
			config = (IEnterpriseConfiguration)IEnterpriseConfiguration.ITEM_TYPE.createItem();
			config.setName(String.format("%s - Enterprise Extensions Configuration", name)); //$NON-NLS-1$
			config.setDescription(String.format(
					"Enterprise Extensions configuration information for the %s project area.", //$NON-NLS-1$
					name));
			// Unlike create, the default item gets the default code page and the default-item
			// flag, and it is cached.
			config.setCodePage(IEnterpriseConfiguration.EC_DEFAULT_CODEPAGE);
			config.setDefaultItem(true);
			config.setProjectArea(createFor);
			
			configurationMap.put(projectAreaId, config);
		}
		
		return config;
	}

	/**
	 * Get the configuration for a project area handle.
	 * 
	 * @param forItem - the project area handle of the item
	 * 
	 * @return the {@link IEnterpriseConfiguration} for the project area
	 */
	public final IEnterpriseConfiguration get(IProjectAreaHandle forItem) {
		// check the project area cache
		return configurationMap.get(forItem.getItemId().getUuidValue());

	}

	/**
	 * Get the configuration for a project area handle.
	 * 
	 * @param forItem - the project area handle as a string of its ID.
	 * 
	 * @return the {@link IEnterpriseConfiguration} for the project area
	 */
	public final IEnterpriseConfiguration get(String forItem) {
		// The key must be the project area UUID string; any other string misses.
		return configurationMap.get(forItem);
	}
	

	
	/**
	 * Indicates whether a project area handle is in the cache
	 * 
	 * @param handle - {@link IProjectAreaHandle} project area handle of the project area
	 *                 to inquire
	 * 
	 * @return <code>true</code> when the Enterprise Configuration for the project area is
	 *         in the cache.
	 */
	public final boolean has(IProjectAreaHandle handle) {
		return configurationMap.containsKey(handle.getItemId().getUuidValue());
	}

	/**
	 * Indicates whether a project area handle is in the cache
	 * 
	 * @param itemId - the project area item ID as a string
	 * @return <code>true</code> when the cache has an entry for the ID.
	 */
	public final boolean has(String itemId) {
		return configurationMap.containsKey(itemId);
	}
	
	/**
	 * Fetch the {@link IEnterpriseConfiguration} for the given project area handle.
	 * 
	 * Implementation detail:
	 * Fetch the configuration where the cache does not have it. When the cache has
	 * the configuration, returns the cached item. The cache is implemented as
	 * a <em>hash-map</em> of {@link IEnterpriseConfiguration} objects keyed by project
	 * area item identifiers. The cache is a singleton and not destroyed.
	 * 
	 * @param teamRepository - {@link ITeamRepository} reference
	 * @param projectAreaHandle - {@link IProjectAreaHandle} reference
	 * 
	 * @return an {@link IEnterpriseConfiguration} item for the project area
	 * 
	 * @throws TeamRepositoryException when repository communication encounters a 
	 *          problem
	 */
	public final synchronized IEnterpriseConfiguration fetch(ITeamRepository teamRepository, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {
		IEnterpriseConfiguration config = null;
		
		// A cached item is returned without contacting the repository; call remove first to force
		// a refetch.
		if (instance.has(projectAreaHandle)) {
			config = instance.get(projectAreaHandle);
		} else {
			Job job = fetchJob(teamRepository, projectAreaHandle);
			
			try {
				// The caller blocks until the background job ends, while still holding this
				// cache's lock.
				job.schedule();
				job.join();
				
				// The job only reports through the map. A null result means the fetch failed, was
				// logged, or found no configuration; repository errors are not thrown from this
				// path.
				config = instance.get(projectAreaHandle);
			} catch (InterruptedException e) {
				// When interrupted, the method logs and returns null without waiting for the job.
				Activator.log(e);
			}
		
		}
		return config;
	}
	
	/**
	 * Create and configure a fetch {@link Job}. This internal generator is used to create a job that fetches, in the background,
	 * the {@link IEnterpriseConfiguration} item for a project area handle.
	 * 
	 * @param teamRepository - a user's {@link ITeamRepository}
	 * @param projectAreaHandle - the project area handle for the {@link IEnterpriseConfiguration}
	 * 
	 * @return the configured, not yet scheduled {@link Job} object.
	 */
	private static Job fetchJob(final ITeamRepository teamRepository, final IProjectAreaHandle projectAreaHandle) {
		// The job runs on another thread while fetch holds the cache lock in join. It writes the
		// map directly, because calling a synchronized cache method here would wait for that lock
		// forever.
		Job fetchJob = new Job(Messages.EnterpriseConfigurationCache_FETCHING_ITEM) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				final IEnterpriseConfigurationClient ecc = (IEnterpriseConfigurationClient)
						teamRepository.getClientLibrary(IEnterpriseConfigurationClient.class);
				
				IEnterpriseConfiguration config = null;
				
				try {
					config = ecc.fetchProjectArea(projectAreaHandle, monitor);
					
					if (config != null) {
						// A null result is not cached, so a later fetch asks the repository again.
						instance.configurationMap.put(projectAreaHandle.getItemId().getUuidValue(), config);
					}
				} catch (TeamRepositoryException teX) {
					Activator.log(teX);
				}
				// OK is returned even after a logged failure; callers find out by the entry being
				// absent from the map.
				return Status.OK_STATUS;
			}
		};
		return fetchJob;
	}

	/**
	 * Synchronously fetch an {@link IEnterpriseConfiguration} item for the given project area
	 * from the {@link ITeamRepository} and put it in the cache.
	 * 
	 * @param teamRepository - a repository instance
	 * @param projectAreaHandle - {@link IProjectAreaHandle} reference
	 * @param monitor - {@link IProgressMonitor} reference
	 * 
	 * @return the {@link IEnterpriseConfiguration} item
	 *          
	 * @throws TeamRepositoryException when a repository error occurs
	 */
	public final IEnterpriseConfiguration fetch(ITeamRepository teamRepository, IProjectAreaHandle projectAreaHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		final IEnterpriseConfigurationClient ecc = (IEnterpriseConfigurationClient)
				teamRepository.getClientLibrary(IEnterpriseConfigurationClient.class);
		
		IEnterpriseConfiguration config = null;
		
		try {
			// This variant runs on the caller's thread and takes no cache lock or cache lookup; it
			// always goes to the repository.
			config = ecc.fetchProjectArea(projectAreaHandle, monitor);
			
			if (config != null) {
				configurationMap.put(projectAreaHandle.getItemId().getUuidValue(), config);
			}
		} catch (TeamRepositoryException teX) {
			Activator.log(teX);
			// The error is logged and also rethrown wrapped, unlike the job-based fetch, which
			// only logs.
			throw new TeamRepositoryException(teX);
		}
		
		return config;
	}
	
	/**
	 * Removes an {@link IEnterpriseConfiguration} specified for the {@link IProjectArea} from cache.
	 * 
	 * @param forItem - {@link IProjectAreaHandle} reference
	 */
	public final void remove(IProjectAreaHandle forItem) {
		// remove the mapped item
		configurationMap.remove(forItem.getItemId().getUuidValue());
	}

	
	/**
	 * Save and refresh an {@link IEnterpriseConfiguration} item.
	 * 
	 * Synchronously save changes the specified configuration item to the repository specified
	 * by the {@link ITeamRepository} interface. Also fetches the complete item and puts it in the
	 * cache. 
	 * 
	 * @param teamRepository - a repository instance
	 * @param configuration - the IEnterpriseConfiguration modified item
	 * @param monitor - {@link IProgressMonitor} reference
	 * 
	 * @return the repository updated {@link IEnterpriseConfiguration} item
	 * 
	 * @throws TeamRepositoryException when fetch/save fail or an error occurs
	 */
	public final IEnterpriseConfiguration save(ITeamRepository teamRepository, IEnterpriseConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
		final IEnterpriseConfigurationClient ecc = (IEnterpriseConfigurationClient)
				teamRepository.getClientLibrary(IEnterpriseConfigurationClient.class);

		try {
			// Save returns only a handle, so the full item is fetched afterwards to get the
			// repository's saved state.
			IEnterpriseConfigurationHandle handle = (IEnterpriseConfigurationHandle)
					ecc.save(configuration, monitor);
			
			configuration = ecc.fetchComplete(handle, monitor);
			
			// The cache key comes from the fetched item's project area, replacing any earlier
			// entry for that area. Callers should use the returned item, not the one they passed
			// in.
			instance.configurationMap.put(configuration.getProjectArea().getItemId().getUuidValue(), configuration);
		} catch (TeamRepositoryException teX) {
			Activator.log(teX);
			throw new TeamRepositoryException(teX);
		}
		
		return configuration;
	}
}
