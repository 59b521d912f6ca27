/*
 * Finds configurations (a connection plus a component) whose content would end up spread over more
 * than one sandbox. Callers store each sandbox's pending requests with setRequests, hand over the
 * locations to load and the detected collisions through the two setters, and then call
 * getMultipleSandboxLoads. That method gathers every configuration named in the stored requests
 * and asks the SharingManager which sandboxes already hold each one. It then groups the pending
 * and colliding load locations by configuration and returns one IMultipleSandboxLoad for each
 * configuration that touches two or more sandboxes. setRequests and both setters have to run
 * before getMultipleSandboxLoads.
 */
package com.ibm.team.enterprise.metadata.ui.query.wizard;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.load.LoadLocation;
import com.ibm.team.filesystem.client.internal.load.LoadRequest;
import com.ibm.team.filesystem.client.internal.operations.MultipleSandboxLoad;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.ILoadLocation;
import com.ibm.team.filesystem.client.operations.IMultipleSandboxLoad;
import com.ibm.team.scm.client.IConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Tracks the mappings to load in the selected copy file areas
 * to determine if any are under a different copy file area.
 */
public class MultipleSandboxLoadEvaluator {

	/**
	 * Nested as sandbox, then connection, then configuration, then requests. It is created lazily
	 * by the first setRequests call, and later only its configuration keys are read.
	 */
	private Map<ISandbox,Map<IConnection, Map<ConfigurationFacade, Set<LoadRequest>>>> requestsByCFA;

	/**
	 * Each collision contributes its locations to the grouping, just like the items to load.
	 */
	private Collection<ICollision> collisionsValues;
	private Collection<LoadLocation> treesToLoadValues;

	public MultipleSandboxLoadEvaluator() {
		super();
	}

	public void setCollisionsValues(Collection<ICollision> collisionsValues) {
		this.collisionsValues = collisionsValues;
	}

	public void setTreesToLoadValues(Collection<LoadLocation> treesToLoadValues) {
		this.treesToLoadValues = treesToLoadValues;
	}

	public final Collection<ICollision> getCollisionsValues() {
		return collisionsValues;
	}

	/**
	 * Returns the collection stored by setTreesToLoadValues, despite the different name.
	 */
	public final Collection<LoadLocation> getItemsToLoadValues() {
		return treesToLoadValues;
	}

	/**
	 * Progress is split 10 to 90: the cheap key gathering plus the SharingManager lookups get 10
	 * ticks, and the grouping and comparison get 90.
	 */
	public final Collection<IMultipleSandboxLoad> getMultipleSandboxLoads(IProgressMonitor progress) throws FileSystemException {
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		Set<ConfigurationFacade> affectedConfigurations = getAffectedConfigurations();
		Map<ConfigurationFacade, Set<ISandbox>> configurationSandboxes = getConfigurationSandboxes_PF(affectedConfigurations, monitor.newChild(10));
		return validateMultipleCopyFileAreas(configurationSandboxes, monitor.newChild(90));
	}

	/**
	 * Copies the caller's maps level by level and copies each request set into a new HashSet, so
	 * later edits to the caller's maps or sets don't change what is stored here; the LoadRequest
	 * objects themselves are shared. A second call for the same sandbox replaces its earlier
	 * entry.
	 */
	public void setRequests(ISandbox sandbox, Map<IConnection, Map<ConfigurationFacade, Set<LoadRequest>>> requests) {
		if (requestsByCFA == null) {
			requestsByCFA = new HashMap<ISandbox, Map<IConnection, Map<ConfigurationFacade, Set<LoadRequest>>>>();
		}
		Map<IConnection, Map<ConfigurationFacade, Set<LoadRequest>>> bySandbox = new HashMap<IConnection, Map<ConfigurationFacade,Set<LoadRequest>>>();
		requestsByCFA.put(sandbox, bySandbox);
		for (Map.Entry<IConnection, Map<ConfigurationFacade, Set<LoadRequest>>> entry : requests.entrySet()) {
			Map<ConfigurationFacade, Set<LoadRequest>> byConnection = new HashMap<ConfigurationFacade, Set<LoadRequest>>();
			bySandbox.put(entry.getKey(), byConnection);
			for (Map.Entry<ConfigurationFacade, Set<LoadRequest>> entry2 : entry.getValue().entrySet()) {
				byConnection.put(entry2.getKey(), new HashSet<LoadRequest>(entry2.getValue()));
			}
		}
	}

	/**
	 * Takes the union of the configuration keys across all sandboxes and connections. A
	 * configuration requested in two sandboxes appears once, because the HashSet relies on
	 * ConfigurationFacade equality.
	 */
	private Set<ConfigurationFacade> getAffectedConfigurations() {
		Set<ConfigurationFacade> configurationsAffected = new HashSet<ConfigurationFacade>();
		for (Map<IConnection, Map<ConfigurationFacade, Set<LoadRequest>>> requestsByConnection : requestsByCFA.values()) {
			for (Map<ConfigurationFacade, Set<LoadRequest>> requestsByConfig : requestsByConnection.values()) {
				configurationsAffected.addAll(requestsByConfig.keySet());
			}
		}
		return configurationsAffected;
	}

	private Map<ConfigurationFacade, Set<ISandbox>> getConfigurationSandboxes_PF(Set<ConfigurationFacade> affectedConfigurations, IProgressMonitor progress) throws FileSystemException {
		// Gives one tick per configuration, and each SharingManager lookup consumes its tick.
		SubMonitor monitor = SubMonitor.convert(progress, affectedConfigurations.size());
		Map<ConfigurationFacade, Set<ISandbox>> result = new HashMap<ConfigurationFacade, Set<ISandbox>>();
		for (ConfigurationFacade configuration : affectedConfigurations) {
			Collection<ISandbox> sandboxes = SharingManager.getInstance().getSandboxes(configuration, monitor.newChild(1));
			result.put(configuration, new HashSet<ISandbox>(sandboxes));
		}
		return result;
	}

	/**
	 * Merges the pending sandboxes with the already-loaded ones for each configuration. For
	 * example, if configuration C has a location to load in sandbox A and the SharingManager
	 * reports C already in sandbox B, the set becomes {A, B} with size 2, so a MultipleSandboxLoad
	 * is reported. If C is loaded only in A and is loaded again into A, the set is {A}, so nothing
	 * is reported.
	 */
	private Collection<IMultipleSandboxLoad> validateMultipleCopyFileAreas(Map<ConfigurationFacade, Set<ISandbox>> configurationSandboxes,
			IProgressMonitor monitor) throws FileSystemException {
		// Determine if multiple copy file areas are selected for the same configuration
		Map<ConfigurationFacade, Set<ISandbox>> multipleCFA = new HashMap<ConfigurationFacade, Set<ISandbox>>();
		// Kept in step with multipleCFA by recordSandbox, so every configuration key there also
		// has its locations here for the MultipleSandboxLoad constructor.
		Map<ConfigurationFacade, Set<ILoadLocation>> loadLocations = new HashMap<ConfigurationFacade, Set<ILoadLocation>>();
		recordSandbox(getItemsToLoadValues(), multipleCFA, loadLocations);
		for (ICollision collision : getCollisionsValues()) {
			recordSandbox(collision.getLocations(), multipleCFA, loadLocations);
		}

		Collection<IMultipleSandboxLoad> result = new ArrayList<IMultipleSandboxLoad>();
		for (Map.Entry<ConfigurationFacade, Set<ISandbox>> entry : multipleCFA.entrySet()) {
			ConfigurationFacade configuration = entry.getKey();
			// Null when a location's configuration never appeared in the stored requests; then
			// only the pending sandboxes are counted.
			Set<ISandbox> loadedSandboxes = configurationSandboxes.get(configuration);
			Set<ISandbox> sandboxes = entry.getValue();
			if (loadedSandboxes != null) {
				// This adds into the set held by the local multipleCFA map; the caller's sets and
				// the configurationSandboxes values are not touched.
				sandboxes.addAll(loadedSandboxes);
			}
			if (sandboxes.size() > 1) {
				MultipleSandboxLoad multipleSandboxLoad = new MultipleSandboxLoad(configuration, sandboxes, loadLocations.get(configuration));
				result.add(multipleSandboxLoad);
			}
		}
		return result;
	}

	/**
	 * Records the sandbox and the location under a configuration key built from the location's
	 * connection and component.
	 */
	private void recordSandbox(Collection<? extends ILoadLocation> toLoad, Map<ConfigurationFacade, Set<ISandbox>> multipleCFA,
			Map<ConfigurationFacade, Set<ILoadLocation>> loadLocations) {
		for (ILoadLocation loadLocation : toLoad) {
			// A new key object is built for each location, so the lookups below find earlier
			// entries only through ConfigurationFacade's equals and hashCode.
			ConfigurationFacade configuration = new ConfigurationFacade(loadLocation.getConnection(), loadLocation.getComponent());
			Set<ISandbox> sandboxes = multipleCFA.get(configuration);
			if (sandboxes == null) {
				sandboxes = new HashSet<ISandbox>();
				multipleCFA.put(configuration, sandboxes);
			}
			sandboxes.add(loadLocation.getSandbox());
			Set<ILoadLocation> locations = loadLocations.get(configuration);
			if (locations == null) {
				locations = new HashSet<ILoadLocation>();
				loadLocations.put(configuration, locations);
			}
			locations.add(loadLocation);
		}
	}

}
