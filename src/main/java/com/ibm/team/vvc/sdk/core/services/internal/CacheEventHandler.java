/*
 * Keeps an IConfigurationCache in step with configuration and changeset events. Most handlers take
 * the URI from the event, and some first fetch the current server state through
 * ConfigurationResourceClient or ChangeSetClient using the caller's IRequestExecutor. Changes are
 * then applied through CacheAdapter, which turns CacheUpdateException into VvcRuntimeException. An
 * immutable configuration is cached as a snapshot when it is added, a mutable one as a workspace
 * when it is completed, and a changeset only if it isn't committed when it is added. Several
 * handlers treat a failure whose message contains "404 NOT FOUND" as a vanished resource and skip
 * it.
 */
package com.ibm.team.vvc.sdk.core.services.internal;

import com.ibm.team.vvc.sdk.CacheUpdateException;
import com.ibm.team.vvc.sdk.IConfigurationCache;
import com.ibm.team.vvc.sdk.IEventHandler;
import com.ibm.team.vvc.sdk.IRequestExecutor;
import com.ibm.team.vvc.sdk.core.clients.internal.ChangeSetClient;
import com.ibm.team.vvc.sdk.core.clients.internal.ConfigurationResourceClient;
import com.ibm.team.vvc.sdk.core.models.internal.VvcRuntimeException;
import com.ibm.team.vvc.sdk.model.Factory;
import com.ibm.team.vvc.sdk.model.IChangeSet;
import com.ibm.team.vvc.sdk.model.IConfiguration;
import com.ibm.team.vvc.shared.core.models.ChangeSetInfo;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;
import com.ibm.team.vvc.shared.core.models.events.ChangesetEvent;
import com.ibm.team.vvc.shared.core.models.events.ConfigurationEvent;
import com.ibm.team.vvc.shared.core.models.events.ContributionEvent;
import com.ibm.team.vvc.shared.core.models.events.DependencyEvent;
import com.ibm.team.vvc.shared.core.models.events.VersionEvent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheEventHandler implements IEventHandler {
	/**
	 * Every cache write goes through this adapter, so callers only ever see unchecked exceptions.
	 */
	private final CacheAdapter cache;
	
	public CacheEventHandler(IConfigurationCache cache) {
		this.cache = new CacheAdapter(cache);
	}
	
	@Override
	public void handleConfigurationAdded(IRequestExecutor client,
			ConfigurationEvent event) {
		String configUri = event.getConfiguration();
		ConfigurationResource config = null;
		
		try {
			// A rejected HTTP status from this fetch reaches the catch below as a
			// VvcRuntimeException.
			config = new ConfigurationResourceClient(client).get(configUri);
		}
		catch(VvcRuntimeException e) {
			// The match is on message text, so only failures whose message carries this exact
			// status text are skipped; every other failure is wrapped again and rethrown.
			if(e.getMessage().contains("404 NOT FOUND")) { //$NON-NLS-1$
				// The configuration no longer exists, so there is nothing to cache.
				return;
			}
			else {
				// The new exception keeps e as its cause, and its message is e's toString, so the
				// original status text still appears for outer handlers.
				throw new VvcRuntimeException(e);
			}
		}
		
		if(config == null) {
			return;
		}
		
		// Configurations with a base are kept out of the cache here.
		boolean bCsConfig = isConfigCsConfig(config, client);
		if(bCsConfig) {
			return;
		}
		
		// Only immutable configurations are cached on add, as snapshots; mutable ones enter later
		// through handleConfigurationCompleted.
		if(config.isMutable() == false) {
			cache.add(com.ibm.team.vvc.sdk.model.Factory.createSnapshot(configUri));	
		}
	}
	
	@Override
	public void handleConfigurationDeleted(IRequestExecutor client,
			ConfigurationEvent event) {
	}

	@Override
	public void handleConfigurationArchived(IRequestExecutor client,
			ConfigurationEvent event) {
		// The archived flag is set by URI whether or not this handler ever cached that
		// configuration.
		cache.setArchived(event.getConfiguration(), true);		
	}

	@Override
	public void handleConfigurationUnarchived(IRequestExecutor client,
			ConfigurationEvent event) {
		cache.setArchived(event.getConfiguration(), false);
	}

	@Override
	public void handleConfigurationUpdated(IRequestExecutor client,
			ConfigurationEvent event) {
		String configurationUri = event.getConfiguration();
		ChangeSetClient changeSetClient = new ChangeSetClient(client);
		// Looks up the changeset, if any, that is tied to the updated configuration.
		String changesetUri = changeSetClient.getFromConfiguration(configurationUri);
		// The changeset's mappings are refreshed only if that changeset is already cached. This
		// happens before the configuration check below, so it runs even when the configuration
		// itself isn't cached.
		if(changesetUri != null && cache.contains(changesetUri)) {
			// we need to update the changeset contribution list
			Map<String, String> mappings = changeSetClient.getChangeSetMappings(changesetUri);
			if (mappings != null)
				cache.replace(changesetUri, mappings);
		}
		
		// Version, dependency and contribution changes are applied only to configurations already
		// in the cache.
		if(cache.contains(configurationUri) == false) {
			// then we do nothing
			return;
		}
		
		//Update Versions
		List<VersionEvent> vEvents = event.getVersionEvents();
		if(vEvents != null && vEvents.isEmpty() == false) {
			// Builds concept-to-version pairs; when two events name the same concept, the later
			// one wins. For example, events (A,v1), (B,v2), (A,v3) give {A=v3, B=v2}.
			Map<String, String> mappings = new HashMap<String, String>(vEvents.size());
			for (VersionEvent v : vEvents) {
				mappings.put(v.getConcept(), v.getVersion());
			}
			// update receives only the concepts named by these events, while changesets above get
			// their whole mapping through replace.
			cache.update(configurationUri, mappings);
		}
		
		//Dependencies
    	List<DependencyEvent> dEvents = event.getDependencyEvents();
    	if(dEvents != null && dEvents.isEmpty() == false) {
    		for(DependencyEvent d : dEvents) {
    			// Event types other than ADDED and REMOVED are ignored, here and for contributions
    			// below.
    			switch(d.getEventType()) {
    			case ADDED:
    				cache.addDependency(configurationUri, d.getDependency());
    				break;
    			case REMOVED:
    				cache.removeDependency(configurationUri, d.getDependency());
    				break;
    			default:
    				break;
    			}
    		}
    	}
    	
    	//Contributions
    	List<ContributionEvent> cEvents = event.getContributionEvents();
    	if(cEvents != null && cEvents.isEmpty() == false) {
    		for(ContributionEvent ce : cEvents) {
    			switch(ce.getEventType()) {
    			case ADDED:
    				cache.addContribution(configurationUri, ce.getContribution());
    				break;
    			case REMOVED:
    				cache.removeContribution(configurationUri, ce.getContribution());
    				break;
    			default:
    				break;
    			}
    		}
    	}  	
	}

	@Override
	public void handleConfigurationCompleted(IRequestExecutor client,
			ConfigurationEvent event) {
		String configUri = event.getConfiguration();
		ConfigurationResource config = null;
		
				
		// Unlike handleConfigurationAdded, this fetch has no 404 handling, so any failure
		// propagates to the caller.
		config = new ConfigurationResourceClient(client).get(configUri);

		if(config == null) {
			return;
		}
		
		// Mutable configurations enter the cache as workspaces only once they are completed.
		if(config.isMutable()) {
			cache.add(Factory.createWorkspace(configUri));
		}
	}

	@Override
	public void handleChangesetAddedEvent(IRequestExecutor client,
			ChangesetEvent event) {
		String changeSetUri = event.getChangeset();
		ChangeSetClient csClient = null;
		ChangeSetInfo csi = null;
		Map<String, String> mappings = null;
		IChangeSet.State state = IChangeSet.State.Open;
		try {
			csClient = new ChangeSetClient(client);
			// The changeset is fetched by the last path segment of its URI (see getIdFromUri),
			// while the mappings below use the full URI.
			csi = csClient.getChangeset(this.getIdFromUri(changeSetUri));
			if(csi == null) {
				return;
			}
			// Mappings are fetched only for non-committed changesets. The fetch sits inside the
			// try, so a 404 here also ends the handler without changing the cache.
			if(csi.state != ChangeSetInfo.States.COMMITTED) {
				mappings = new ChangeSetClient(client).getChangeSetMappings(changeSetUri);
			}
		}
		catch(VvcRuntimeException e) {
			if(e.getMessage().contains("404 NOT FOUND")) { //$NON-NLS-1$
				// The changeset no longer exists, so there is nothing to cache.
				return;
			}
			else {
				throw new VvcRuntimeException(e);
			}
		}
		
		// Committed changesets are not added to the cache.
		if(csi.state != ChangeSetInfo.States.COMMITTED) {
			state = IChangeSet.State.Open;
			// The entry is cached in the Open state. Its mappings are replaced only when the fetch
			// returned some, so a null or empty map leaves the new entry without mappings.
			cache.add(Factory.createChangeSet(changeSetUri, state));
			if(mappings != null && mappings.isEmpty() == false) {
				cache.replace(changeSetUri, mappings);
			}
		}
	}

	@Override
	public void handleChangesetUpdatedEvent(IRequestExecutor client,
			ChangesetEvent event) {
		String changeSetUri = event.getChangeset();
		ChangeSetInfo csi = null;
		try {
			csi = new ChangeSetClient(client).getChangeset(this.getIdFromUri(changeSetUri));
			// Only a COMPLETED state is pushed to the cache; any other state leaves the entry
			// unchanged.
			if(csi.state == ChangeSetInfo.States.COMPLETED) {
				cache.setState(event.getChangeset(), IChangeSet.State.Complete);
			}
		}
		catch(VvcRuntimeException e) {
			// A changeset that no longer exists on the server is skipped.
			if(e.getMessage().contains("404 NOT FOUND")) {
				return;
			}
			else {
				throw new VvcRuntimeException(e);
			}
		}
	}

	@Override
	public void handleChangesetDeletedEvent(IRequestExecutor client,
			ChangesetEvent event) {
		cache.remove(event.getChangeset());		
	}

	@Override
	public void handleChangesetCommittedEvent(IRequestExecutor client,
			ChangesetEvent event) {
		// A committed changeset stays in the cache with a new state rather than being removed.
		cache.setState(event.getChangeset(), IChangeSet.State.Comitted);		
	}

	/**
	 * Standalone dependency events leave the cache alone; dependency changes are applied only from
	 * the lists in configuration update events.
	 */
	@Override
	public void handleDependencyAddedEvent(IRequestExecutor client,
			DependencyEvent event) {
		//No OP
	}

	@Override
	public void handleDependencyRemovedEvent(IRequestExecutor client,
			DependencyEvent event) {
		//No OP	
	}
	
	/**
	 * The decision rests on getBase alone; client is not consulted.
	 */
	private boolean isConfigCsConfig(ConfigurationResource config, IRequestExecutor client) {
		// A configuration with a base is treated as a changeset configuration.
		if(config.getBase() != null) {
			return true;
		}
		return false;
	}
	
	private String getIdFromUri(String uri) {
		int end = uri.indexOf('?');
		if(end < 0) {
			end = uri.length();
		}
		return uri.substring(uri.lastIndexOf('/', end-1) + 1);
	}
	
	/**
	 * Forwards each call to the wrapped cache and rethrows CacheUpdateException as
	 * VvcRuntimeException; contains is passed straight through.
	 */
	private static class CacheAdapter {
		private final IConfigurationCache cache;
		
		public CacheAdapter(IConfigurationCache cache) {
			this.cache = cache;
		}
		
		public void add(IConfiguration configuration) {
			try {
				cache.add(configuration);
			} catch (CacheUpdateException e) {
				throw new VvcRuntimeException(e);
			}
		}
		
		public void setArchived(String configurationUri, boolean isArchived) {
			try {
				cache.setArchived(configurationUri, isArchived);
			} catch (CacheUpdateException e) {
				throw new VvcRuntimeException(e);
			}
		}
		
		/**
		 * Replaces the stored mappings with the given map; handleConfigurationUpdated and
		 * handleChangesetAddedEvent use it for changeset mappings.
		 */
		public void replace(String configurationUri, Map<String, String> mappings) {
			try {
				cache.replace(configurationUri, mappings);
			} catch (CacheUpdateException e) {
				throw new VvcRuntimeException(e);
			}
		}
		
		public boolean contains(String configurationUri) {
			return cache.contains(configurationUri);
		}
		
		public void update(String configurationUri, Map<String, String> mappings) {
			try {
				cache.update(configurationUri, mappings);
			} catch (CacheUpdateException e) {
				throw new VvcRuntimeException(e);
			}
		}

		public void addDependency(String configurationUri, String dependencyUri) {
			try {
				cache.addDependency(configurationUri, dependencyUri);
			} catch (CacheUpdateException e) {
				throw new VvcRuntimeException(e);
			}
		}
		
		public void removeDependency(String configurationUri, String dependencyUri) {
			try {
				cache.removeDependency(configurationUri, dependencyUri);
			} catch (CacheUpdateException e) {
				throw new VvcRuntimeException(e);
			}
		}
		
		public void addContribution(String configurationUri, String contributionUri) {
			try {
				cache.addContribution(configurationUri, contributionUri);
			} catch (CacheUpdateException e) {
				throw new VvcRuntimeException(e);
			}
		}
		
		public void removeContribution(String configurationUri, String contributionUri) {
			try {
				cache.removeContribution(configurationUri, contributionUri);
			} catch (CacheUpdateException e) {
				throw new VvcRuntimeException(e);
			}
		}
		
		public void setState(String configurationUri, IChangeSet.State state) {
			try {
				cache.setState(configurationUri, state);
			} catch (CacheUpdateException e) {
				throw new VvcRuntimeException(e);
			}
		}
		
		public void remove(String configurationUri) {
			try {
				cache.remove(configurationUri);
			} catch (CacheUpdateException e) {
				throw new VvcRuntimeException(e);
			}
		}
	}

}
