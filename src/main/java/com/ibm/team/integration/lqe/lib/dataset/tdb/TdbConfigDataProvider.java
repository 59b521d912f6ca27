/*
 * Serves configuration data from a Jena TDB dataset and turns dataset change events into calls on
 * configuration listeners. Each read method checks that the provider is open, runs one SPARQL
 * query inside a read transaction and collects resource URIs into a new map or set. The change
 * events graphUpdated, graphPatched, graphDeleted and patchRejected sort the graph by its rdf:type
 * and call the matching handle method. That method notifies every registered listener while
 * holding listenersLock. open creates the dataset and connects the config helper as a listener;
 * close waits for transactions to finish, detaches the helper and drops the dataset, after which
 * the read methods throw IllegalStateException.
 */
package com.ibm.team.integration.lqe.lib.dataset.tdb;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ReadWrite;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.tdb.TDBFactory;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetListener;
import com.ibm.team.integration.lqe.lib.dataset.NamedModelPatch;
import com.ibm.team.integration.lqe.lib.dataset.configurations.IConfigurationChangeListener;
import com.ibm.team.integration.lqe.lib.dataset.configurations.IConfigurationDataProvider;
import com.ibm.team.integration.lqe.lib.dataset.configurations.IConfigurationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TdbConfigDataProvider implements IConfigurationDataProvider, IDatasetListener {

	/**
	 * Trace logger for selections handling, named after the provider interface with a Selections
	 * suffix so it can be enabled separately from the class logger.
	 */
	protected static final class DevDump {
		private DevDump() {
		}

		private static final Log devLogger = LogFactory.getLog(IConfigurationDataProvider.class.getName() + ".Selections");

		public static void debug(String m) {
			if (!devLogger.isDebugEnabled()) {
				return;
			}
			devLogger.debug(m);
		}
	}

	private static final Log logger = LogFactory.getLog(TdbConfigDataProvider.class);

	static {
		// Runs when the class loads, so the one-time Jena settings are in place before open
		// creates any dataset.
		TdbInitializer.init();
	}

	/**
	 * Format templates whose %s is filled by formatWithIri with a checked IRI; the ASK forms only
	 * answer whether the resource has the given type.
	 */
	protected static final String QUERY_IS_CONFIGURATION = "ASK { <%s> a <http://open-services.net/ns/config#Configuration> }";

	protected static final String QUERY_IS_SELECTIONS = "ASK { <%s> a <http://open-services.net/ns/config#Selections> }";

	protected static final String QUERY_IS_VERSIONED = "ASK { <%s> a <http://open-services.net/ns/config#VersionResource> }";

	protected static final String QUERY_GET_VERSIONED_RESOURCES = "SELECT ?versioned WHERE { ?versioned a <http://open-services.net/ns/config#VersionResource> }";

	/**
	 * Rows are sorted by configuration and then by contribution order, and
	 * getConfigurationToSubconfigMap depends on that sort to build each list in order.
	 */
	protected static final String QUERY_GET_ALL_CONFIGS_SUBCONFIGS = "SELECT ?config ?subconfig ?order WHERE { "
			+ "?config a <http://open-services.net/ns/config#Configuration> . "
			+ "?config <http://open-services.net/ns/config#contribution> ?contrib . "
			+ "?contrib <http://open-services.net/ns/config#configuration> ?subconfig . "
			+ "?contrib <http://open-services.net/ns/config#contributionOrder> ?order "
			+ "} ORDER BY ASC(?config) ASC(?order)";

	protected static final String QUERY_GET_ALL_CONFIGS_COMPONENT = "SELECT ?config ?component WHERE { "
			+ "?config a <http://open-services.net/ns/config#Configuration> . "
			+ "?config <http://open-services.net/ns/config#component> ?component "
			+ "}";

	protected static final String QUERY_GET_ALL_CONFIGS_SELECTIONS = "SELECT ?config ?selections WHERE { "
			+ "?config a <http://open-services.net/ns/config#Configuration> . "
			+ "?config <http://open-services.net/ns/config#selections> ?selections "
			+ "}";

	protected static final String QUERY_GET_SELECTIONS_FROM_SELECTED = "SELECT ?selections WHERE { "
			+ "?selections <http://open-services.net/ns/config#selects> <%s> "
			+ "}";

	protected static final String QUERY_GET_SELECTED_FROM_SELECTIONS = "SELECT ?selected WHERE { "
			+ "<%s> <http://open-services.net/ns/config#selects> ?selected "
			+ "}";

	protected static final String QUERY_GET_COMPONENT_FOR_CONFIGURATION = "SELECT ?component WHERE { "
			+ "<%s> <http://open-services.net/ns/config#component> ?component "
			+ "}";

	protected static final String QUERY_GET_SELECTIONS_FOR_CONFIGURATION = "SELECT ?selections WHERE { "
			+ "<%s> <http://open-services.net/ns/config#selections> ?selections "
			+ "}";

	protected static final String QUERY_GET_SUBCONFIGS_FOR_CONFIGURATION = "SELECT ?subconfig WHERE { "
			+ "<%s> <http://open-services.net/ns/config#contribution> ?contrib . "
			+ "?contrib <http://open-services.net/ns/config#configuration> ?subconfig . "
			+ "?contrib <http://open-services.net/ns/config#contributionOrder> ?order "
			+ "} ORDER BY ASC(?order)";

	/**
	 * Used by graphPatched and getConfiguration to classify a graph by the types of the resource
	 * that has the graph's name.
	 */
	protected static final String QUERY_RESOURCE_TYPES = "SELECT DISTINCT ?type WHERE { "
			+ "<%s> a ?type "
			+ "}";

	protected static final String TYPE_OSLC_CONFIG_CONFIGURATION = "http://open-services.net/ns/config#Configuration";

	protected static final String TYPE_OSLC_CONFIG_SELECTIONS = "http://open-services.net/ns/config#Selections";

	/**
	 * Null while closed; volatile so that a close on one thread is visible to verifyOpen on
	 * another.
	 */
	private volatile Dataset ds;

	private final String tdbLocation;

	/**
	 * Guarded by listenersLock. Callbacks run while this set is being iterated, so a listener must
	 * not register or unregister from inside a callback: the HashSet iterator would then throw
	 * ConcurrentModificationException.
	 */
	private final Set<IConfigurationChangeListener> listeners = new HashSet<IConfigurationChangeListener>();

	private final Object listenersLock = new Object();

	/**
	 * setConfigHelper and open register it as a listener, open opens it and close closes it; it is
	 * null until setConfigHelper is called.
	 */
	private CachingTdbConfigHelper _configHelper;

	/**
	 * The TDB dataset at the given location is created when the provider is opened.
	 *
	 * @param tdbLocation
	 */
	public TdbConfigDataProvider(String tdbLocation) {
		this.tdbLocation = tdbLocation;
	}

	@Override
	public Set<String> getVersionedResources() {
		// Returns a new set of every resource in the dataset with type VersionResource, or an
		// empty set if there are none. The timer starts inside the transaction, so the logged time
		// covers only the query and the iteration.
		verifyOpen();
		long start = 0L;
		final Set<String> versioned = new HashSet<String>();
		ds.begin(ReadWrite.READ);
		try {
			start = System.nanoTime();
			final QueryExecution getVersionedResources = QueryExecutionFactory.create(QUERY_GET_VERSIONED_RESOURCES, ds);
			final ResultSet rs = getVersionedResources.execSelect();
			while (rs.hasNext()) {
				versioned.add(rs.next().getResource("versioned").getURI());
			}
		} finally {
			// Every read method ends its transaction in finally so that a failing query does not
			// leave a transaction open; close keeps polling until none is open.
			ds.end();
		}
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("Fetched all versioned resources in %dms", (System.nanoTime() - start) / 1000000L));
		}
		return versioned;
	}

	@Override
	public Map<String, List<String>> getConfigurationToSubconfigMap() {
		verifyOpen();
		// Maps each configuration URI to its subconfiguration URIs in contribution order. Because
		// rows arrive sorted by config and then by order, appending keeps each list ordered:
		// contributions with orders 1 and 2 give [sub1, sub2]. A configuration with no ordered
		// contribution gets no entry.
		final Map<String, List<String>> configToSubconfigs = new HashMap<String, List<String>>();
		long start = 0L;
		ds.begin(ReadWrite.READ);
		try {
			start = System.nanoTime();
			final QueryExecution getConfigurationToSubconfigs = QueryExecutionFactory.create(QUERY_GET_ALL_CONFIGS_SUBCONFIGS, ds);
			final ResultSet rs = getConfigurationToSubconfigs.execSelect();
			while (rs.hasNext()) {
				QuerySolution qs = rs.next();
				String config = qs.getResource("config").getURI();
				String subconfig = qs.getResource("subconfig").getURI();
				// The first row for a configuration creates its list, and later rows append to it.
				if (!configToSubconfigs.containsKey(config)) {
					configToSubconfigs.put(config, new ArrayList<String>());
				}
				configToSubconfigs.get(config).add(subconfig);
			}
		} finally {
			ds.end();
		}
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("Fetched all configurations and subconfigurations in %dms", (System.nanoTime() - start) / 1000000L));
		}
		return configToSubconfigs;
	}

	@Override
	public Map<String, String> getConfigurationToComponentMap() {
		verifyOpen();
		long start = 0L;
		// Maps each configuration to one component. If a configuration has several component
		// triples, the last row read overwrites the earlier ones.
		final Map<String, String> configToComponent = new HashMap<String, String>();
		ds.begin(ReadWrite.READ);
		try {
			start = System.nanoTime();
			final QueryExecution getConfigurationToComponent = QueryExecutionFactory.create(QUERY_GET_ALL_CONFIGS_COMPONENT, ds);
			final ResultSet rs = getConfigurationToComponent.execSelect();
			while (rs.hasNext()) {
				QuerySolution qs = rs.next();
				String config = qs.getResource("config").getURI();
				String component = qs.getResource("component").getURI();
				configToComponent.put(config, component);
			}
		} finally {
			ds.end();
		}
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("Fetched the configurations to contributions map in %dms", (System.nanoTime() - start) / 1000000L));
		}
		return configToComponent;
	}

	@Override
	public Map<String, String> getConfigurationToSelectionsMap() {
		verifyOpen();
		long start = 0L;
		// Built the same way as the component map: one selections URI per configuration, with the
		// last row winning when there are several.
		final Map<String, String> configToSelections = new HashMap<String, String>();
		ds.begin(ReadWrite.READ);
		try {
			start = System.nanoTime();
			final QueryExecution getConfigurationToSelections = QueryExecutionFactory.create(QUERY_GET_ALL_CONFIGS_SELECTIONS, ds);
			final ResultSet rs = getConfigurationToSelections.execSelect();
			while (rs.hasNext()) {
				QuerySolution qs = rs.next();
				String config = qs.getResource("config").getURI();
				String selections = qs.getResource("selections").getURI();

				configToSelections.put(config, selections);
			}
		} finally {
			ds.end();
		}
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("Fetched the configurations to selections map in %dms", (System.nanoTime() - start) / 1000000L));
		}
		return configToSelections;
	}

	@Override
	public Set<String> getSelectionsForSelect(String selects) {
		verifyOpen();
		long start = 0L;
		// Returns every Selections resource whose selects triple points at the given IRI, which is
		// the reverse lookup of getSelectsFromSelections.
		final Set<String> selections = new HashSet<String>();
		ds.begin(ReadWrite.READ);
		try {
			start = System.nanoTime();
			// formatWithIri can throw IllegalArgumentException here; because this is inside the
			// try, the finally still ends the transaction.
			final QueryExecution getSelected = QueryExecutionFactory.create(formatWithIri(QUERY_GET_SELECTIONS_FROM_SELECTED, selects), ds);
			final ResultSet rs = getSelected.execSelect();
			while (rs.hasNext()) {
				selections.add(rs.next().getResource("selections").getURI());
			}
		} finally {
			ds.end();
		}
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("Fetched the selections resources for a selects in %dms", (System.nanoTime() - start) / 1000000L));
		}
		return selections;
	}

	@Override
	public Set<String> getSelectsFromSelections(String selections) {
		verifyOpen();
		long start = 0L;
		// Returns the resources that the given Selections resource selects; the set is empty if it
		// selects nothing or is not in the dataset.
		final Set<String> selected = new HashSet<String>();
		ds.begin(ReadWrite.READ);
		try {
			start = System.nanoTime();
			final QueryExecution getSelected = QueryExecutionFactory.create(formatWithIri(QUERY_GET_SELECTED_FROM_SELECTIONS, selections), ds);
			final ResultSet rs = getSelected.execSelect();
			while (rs.hasNext()) {
				selected.add(rs.next().getResource("selected").getURI());
			}
		} finally {
			ds.end();
		}
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("Fetched the selected resources from a selection in %dms", (System.nanoTime() - start) / 1000000L));
		}
		return selected;
	}

	@Override
	public void graphDeleted(final String name) {
		// Deleted graphs are not classified by type; every listener just receives resourceRemoved.
		synchronized (listenersLock) {
			for (IConfigurationChangeListener listener : listeners) {
				listener.resourceRemoved(name);
			}
		}
	}

	@Override
	public void graphUpdated(final String name, final Model value) {
		// Both ASK queries run against the supplied model rather than the dataset, so no
		// transaction is opened and verifyOpen is not called. The configuration check comes first,
		// so a resource with both types takes the configuration path; the selections query runs
		// only when the first answer is false.
		final QueryExecution isConfigurationQuery = QueryExecutionFactory.create(formatWithIri(QUERY_IS_CONFIGURATION, name), value);
		final QueryExecution isSelectionsQuery = QueryExecutionFactory.create(formatWithIri(QUERY_IS_SELECTIONS, name), value);
		if (isConfigurationQuery.execAsk()) {
			handleConfigurationUpdated(name, value);
		} else if (isSelectionsQuery.execAsk()) {
			DevDump.debug("TdbConfigDataProvider.graphUpdated() " + name);
			handleSelectionsUpdated(name, value);
		} else {
			handleOtherUpdated(name, value);
		}
	}

	@Override
	public void graphPatched(NamedModelPatch patch) {
		DevDump.debug("TdbConfigDataProvider.graphPatched() " + patch.getName());
		verifyOpen();
		// A patch carries no model, so the graph's types are read from the dataset instead.
		final String graphUri = patch.getName();
		Model m = null;
		boolean isConfiguration = false;
		boolean isSelections = false;
		ds.begin(ReadWrite.READ);
		try {
			// The loop stops at the first Configuration or Selections type it finds and skips all
			// other types; a graph with neither type goes to handleOtherPatched.
			final ResultSet rs = QueryExecutionFactory.create(formatWithIri(QUERY_RESOURCE_TYPES, graphUri), ds).execSelect();
			while (rs.hasNext()) {
				QuerySolution qs = rs.next();
				String type = qs.getResource("type").getURI();
				if (TYPE_OSLC_CONFIG_CONFIGURATION.equals(type)) {
					isConfiguration = true;
					// Only configurations need the full graph, so only this branch loads the named
					// model.
					m = ds.getNamedModel(graphUri);
					break;
				} else if (TYPE_OSLC_CONFIG_SELECTIONS.equals(type)) {
					isSelections = true;
					break;
				}
			}
		} finally {
			ds.end();
		}
		if (isConfiguration) {
			handleConfigurationUpdated(graphUri, m);
		} else if (isSelections) {
			handleSelectionsPatched(patch);
		} else {
			handleOtherPatched(patch);
		}
	}

	@Override
	public boolean selectionsInTdb() {
		return true;
	}

	/**
	 * Reads the configuration's component, selections and subconfigurations from the given model
	 * and passes them to every listener. Only the first component row and the first selections row
	 * are used, and each of the two is null when absent.
	 */
	protected void handleConfigurationUpdated(String name, Model value) {
		String component = null;
		String selections = null;
		List<String> subconfigs = null;
		// Component, selections and ordered subconfigurations are each read with a separate query
		final QueryExecution getComponentQuery = QueryExecutionFactory.create(formatWithIri(QUERY_GET_COMPONENT_FOR_CONFIGURATION, name), value);
		final ResultSet componentResult = getComponentQuery.execSelect();
		if (componentResult.hasNext()) {
			component = componentResult.next().getResource("component").getURI();
		}
		final QueryExecution getSelectionsQuery = QueryExecutionFactory.create(formatWithIri(QUERY_GET_SELECTIONS_FOR_CONFIGURATION, name), value);
		final ResultSet selectionsResult = getSelectionsQuery.execSelect();
		if (selectionsResult.hasNext()) {
			selections = selectionsResult.next().getResource("selections").getURI();
		}
		final QueryExecution getSubconfigsQuery = QueryExecutionFactory.create(formatWithIri(QUERY_GET_SUBCONFIGS_FOR_CONFIGURATION, name), value);
		final ResultSet subconfigsResult = getSubconfigsQuery.execSelect();
		// When the query returns no rows, subconfigs stays null, so listeners receive null rather
		// than an empty list.
		if (subconfigsResult.hasNext()) {
			subconfigs = new ArrayList<String>();
			while (subconfigsResult.hasNext()) {
				subconfigs.add(subconfigsResult.next().getResource("subconfig").getURI());
			}
		}
		synchronized (listenersLock) {
			for (IConfigurationChangeListener listener : listeners) {
				listener.configurationUpdated(name, component, selections, subconfigs);
			}
		}
	}

	protected void handleSelectionsRemoved(String name) {
		DevDump.debug("TdbConfigDataProvider.handleSelectionsRemoved() " + name);
		synchronized (listenersLock) {
			for (IConfigurationChangeListener listener : listeners) {
				listener.selectionsRemoved(name);
			}
		}
	}

	/**
	 * The model is not inspected; listeners receive only the graph name.
	 */
	protected void handleSelectionsUpdated(String name, Model value) {
		DevDump.debug("TdbConfigDataProvider.handleSelectionsUpdated() " + name);
		synchronized (listenersLock) {
			for (IConfigurationChangeListener listener : listeners) {
				listener.selectionsUpdated(name);
			}
		}
	}

	/**
	 * Listeners receive the patch name and its after-etag, plus an empty list for each of the two
	 * list arguments.
	 */
	protected void handleSelectionsPatched(NamedModelPatch patch) {
		DevDump.debug("TdbConfigDataProvider.handleSelectionsPatched() " + patch.getName());
		synchronized (listenersLock) {
			for (IConfigurationChangeListener listener : listeners) {
				listener.selectionsPatched(patch.getName(), patch.getAfterEtag(), Collections.<String> emptyList(), Collections.<String> emptyList());
			}
		}
	}

	/**
	 * For patches to graphs that are neither configurations nor selections, only the name and the
	 * after-etag are passed on.
	 */
	protected void handleOtherPatched(NamedModelPatch patch) {
		DevDump.debug("TdbConfigDataProvider.handleSelectionsPatched() " + patch.getName());
		synchronized (listenersLock) {
			for (IConfigurationChangeListener listener : listeners) {
				listener.otherPatched(patch.getName(), patch.getAfterEtag());
			}
		}
	}

	/**
	 * Listeners receive the rejected patch's name, the supplied etag, and the patch's before-etag
	 * and after-etag.
	 */
	protected void handleSelectionsPatchRejected(String etag, NamedModelPatch patch) {
		DevDump.debug("TdbConfigDataProvider.handleSelectionsPatchRejected() " + patch.getName());
		synchronized (listenersLock) {
			for (IConfigurationChangeListener listener : listeners) {
				listener.selectionsPatchRejected(patch.getName(), etag, patch.getBeforeEtag(), patch.getAfterEtag());
			}
		}
	}

	/**
	 * Passes the same four values on through the same listener call as
	 * handleSelectionsPatchRejected.
	 */
	protected void handleOtherPatchRejected(String etag, NamedModelPatch patch) {
		DevDump.debug("TdbConfigDataProvider.handleSelectionsPatchRejected() " + patch.getName());
		synchronized (listenersLock) {
			for (IConfigurationChangeListener listener : listeners) {
				listener.selectionsPatchRejected(patch.getName(), etag, patch.getBeforeEtag(), patch.getAfterEtag());
			}
		}
	}

	protected void handleOtherUpdated(String name, Model value) {
		// The ASK query runs on the supplied model, so the versioned flag reflects the new graph
		// content and not the dataset.
		final QueryExecution isVersionedQuery = QueryExecutionFactory.create(formatWithIri(QUERY_IS_VERSIONED, name), value);
		final boolean isVersioned = isVersionedQuery.execAsk();
		synchronized (listenersLock) {
			for (IConfigurationChangeListener listener : listeners) {
				listener.resourceUpdated(name, isVersioned);
			}
		}
	}

	@Override
	public void registerListener(IConfigurationChangeListener listener) {
		synchronized (listenersLock) {
			// Because listeners is a set, registering an equal listener again adds nothing, so
			// when open registers the helper that setConfigHelper already added, only one entry
			// remains.
			listeners.add(listener);
		}
	}

	@Override
	public void unregisterListener(IConfigurationChangeListener listener) {
		synchronized (listenersLock) {
			listeners.remove(listener);
		}
	}

	/**
	 * Called first by every method that reads the dataset; only open makes ds non-null and only
	 * close sets it back to null.
	 */
	protected void verifyOpen() {
		if (ds == null) {
			throw new IllegalStateException("TdbConfigDataProvider is closed.");
		}
	}

	private static String formatWithIri(String query, String iri) {
		if (iri != null) {
			for (int i = 0; i < iri.length(); i++) {
				char c = iri.charAt(i);
				if (c <= 0x20 || "<>\"{}|^`\\".indexOf(c) >= 0) {
					throw new IllegalArgumentException("Invalid IRI: " + iri);
				}
			}
		}
		return String.format(query, iri);
	}

	/**
	 * Returns the named graph's model only when its resource has type Configuration, and null
	 * otherwise; returning from inside the try still runs the finally that ends the transaction.
	 */
	protected Model getConfiguration(String graphUri) {
		verifyOpen();
		ds.begin(ReadWrite.READ);
		try {
			final ResultSet rs = QueryExecutionFactory.create(formatWithIri(QUERY_RESOURCE_TYPES, graphUri), ds).execSelect();
			while (rs.hasNext()) {
				QuerySolution qs = rs.next();
				String type = qs.getResource("type").getURI();
				if (TYPE_OSLC_CONFIG_CONFIGURATION.equals(type)) {
					return ds.getNamedModel(graphUri);
				}
			}
		} finally {
			ds.end();
		}
		return null;
	}

	@Override
	public void open() {
		if (logger.isDebugEnabled()) {
			logger.debug("Opening Tdb config provider.");
		}
		// The dataset is created only when none exists, so repeated open calls reuse the same one.
		if (ds == null) {
			ds = TDBFactory.createDataset(tdbLocation);
		}
		// The helper is opened and registered on every open call because close unregisters and
		// closes it.
		if (ds != null && _configHelper != null) {
			// Open the config helper and register it as a listener
			_configHelper.open();
			registerListener(_configHelper);
			if (logger.isDebugEnabled()) {
				logger.debug("Tdb config provider registered config helper as a listener.");
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Tdb config provider is open");
		}
	}

	@Override
	public void close() {
		if (logger.isDebugEnabled()) {
			logger.debug("Closing Tdb config provider.");
		}
		if (ds != null) {
			// Polls every 500 ms until no transaction is open.
			while (ds.isInTransaction()) {
				try {
					Thread.sleep(500L);
				} catch (InterruptedException e) {
					// Continue waiting;
				}
			}
			// ds is cleared in finally, so the provider counts as closed even if closing the
			// helper or the dataset throws.
			try {
				if (_configHelper != null) {
					unregisterListener(_configHelper);
					_configHelper.close();
					if (logger.isDebugEnabled()) {
						logger.debug("Tdb config provider unregistered config helper as a listener.");
					}
				}
				ds.close();
			} finally {
				ds = null;
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Tdb config provider is closed.");
		}
	}

	@Override
	public void deleteTrsSelections(String trsUrl) {
		// Not needed for this implementation
	}

	public void setConfigHelper(CachingTdbConfigHelper configHelper) {
		// Rejects null with IllegalStateException. Only the listener registration changes here:
		// the previous helper is unregistered, while opening and closing helpers is left to open
		// and close.
		if (configHelper == null) {
			throw new IllegalStateException("Configuration Helper must be valid.");
		}
		if (_configHelper != null) {
			unregisterListener(_configHelper);
		}
		_configHelper = configHelper;
		registerListener(_configHelper);
	}

	@Override
	public IConfigurationHelper getConfigHelper() {
		// Null until setConfigHelper has been called.
		return this._configHelper;
	}

	@Override
	public void patchRejected(NamedModelPatch patch, String etag) {
		// Every rejection goes through handleOtherPatchRejected, and the graph's type is not
		// checked here.
		handleOtherPatchRejected(etag, patch);
	}

}
