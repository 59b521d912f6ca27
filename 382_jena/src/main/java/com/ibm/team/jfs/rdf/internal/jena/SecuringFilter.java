/*
 * Filters TDB index tuples so a query sees only the named graphs that match the caller's context
 * IDs, application ID and baseline list. accept resolves a tuple's graph NodeId to a Node, then
 * runs the context, app ID and baseline checks in that order. Each check passes when its
 * restriction was not supplied. The context and app ID are read from quads inside the graph
 * itself, and baseline membership needs a baseline resource to reference the graph URI. Verdicts
 * are cached per graph NodeId for the life of the filter.
 */
package com.ibm.team.jfs.rdf.internal.jena;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.tdb.TDBException;
import com.hp.hpl.jena.tdb.store.NodeId;
import com.hp.hpl.jena.tdb.transaction.DatasetGraphTransaction;
import com.ibm.team.jfs.rdf.internal.jena.nls.Messages;
import com.ibm.team.jfs.rdf.internal.jena.provider.IQueryContext;
import com.ibm.team.jfs.resource.service.internal.util.JFSConstants;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.UUID;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.eclipse.osgi.util.NLS;
import org.openjena.atlas.iterator.Filter;
import org.openjena.atlas.iterator.Iter;
import org.openjena.atlas.lib.Tuple;

public class SecuringFilter implements Filter<Tuple<NodeId>> {

	private final DatasetGraphTransaction datasetGraphTransaction;
	/**
	 * Holds the verdict for each graph NodeId so that each graph is resolved and checked once;
	 * this code only adds entries and never removes them.
	 */
	private final HashMap<NodeId, Boolean> knownGraphs = new HashMap<NodeId, Boolean>();

	/**
	 * Literal nodes of the permitted context UUIDs; when empty, contexts are not restricted.
	 */
	private final HashSet<Node> contexts = new HashSet<Node>();
	private final Node appId;
	private final Model[] baselineModels;
	private final Resource[] baselineResources;
	private final Log log;

	private static final Node CONTEXT_PREDICATE = Node.createURI(JFSConstants.JAZZ_RESOURCE_CONTEXT_ID);
	private static final Node APP_ID_PREDICATE = Node.createURI(JFSConstants.JAZZ_APP_ID);
	/**
	 * A graph whose app ID equals this literal passes the app ID check whatever app ID was
	 * requested.
	 */
	private static final Node PUBLIC_UUID = Node.createLiteral(IContext.PUBLIC.getUuidValue());
	private static final Property PROP_DC_REFERENCES = ResourceFactory.createProperty(JFSConstants.DC_REFERENCES);

	public SecuringFilter(IQueryContext queryContext, Log log) {
		this.datasetGraphTransaction = (DatasetGraphTransaction) queryContext.getDataset().asDatasetGraph();
		this.log = log;
		if (queryContext.getAppID() != null) {
			this.appId = Node.createLiteral(queryContext.getAppID());
		} else
			this.appId = null;
		if (queryContext.getContextIDs() != null)
			for (UUID context : queryContext.getContextIDs())
				contexts.add(Node.createLiteral(context.getUuidValue()));
		// The two arrays run in parallel: entry i holds the named model for baseline i and the
		// resource with the same URI inside that model.
		if (queryContext.getBaselineJPIs() != null) {
			String[] queryBaselineJPIs = queryContext.getBaselineJPIs();
			this.baselineModels = new Model[queryBaselineJPIs.length];
			this.baselineResources = new Resource[queryBaselineJPIs.length];
			for (int i = 0; i < queryBaselineJPIs.length; i++) {
				this.baselineModels[i] = queryContext.getDataset().getNamedModel(
						queryBaselineJPIs[i]);
				this.baselineResources[i] = this.baselineModels[i]
						.getResource(queryBaselineJPIs[i]);
			}
		} else {
			baselineModels = null;
			baselineResources = null;
		}
	}

	@Override
	public boolean accept(Tuple<NodeId> nodeIds) {
		// Only four-slot tuples carry a graph in slot 0; tuples of any other size are passed
		// through unfiltered.
		if (nodeIds.size() != 4)
			return true;
		// first node is the graph
		NodeId nodeId = nodeIds.get(0);
		Boolean visible = knownGraphs.get(nodeId);
		// A cached verdict, true or false, is returned without looking up the node table again.
		if (visible != null)
			return visible.booleanValue();
		Node graphNode = datasetGraphTransaction.getBaseDatasetGraph().getQuadTable().getNodeTupleTable().getNodeTable().getNodeForNodeId(nodeId);
		// The && short-circuits, so once an earlier check fails, the later ones skip their dataset
		// lookups.
		boolean check = 
				checkContextFor(graphNode) 
				&& checkAppIdFor(graphNode) 
				&& checkBaselineUrlFor(graphNode);
		knownGraphs.put(nodeId, check);
		return check;
	}

	private boolean checkAppIdFor(Node graphNode) {
		if (appId == null)
			return true;
		Node graphAppId = getAppIdFor(graphNode);
		// When an app ID was requested, a graph with no app ID quad is hidden.
		if (graphAppId == null)
			return false;
		return appId.equals(graphAppId) || PUBLIC_UUID.equals(graphAppId);
	}
	
	private boolean checkBaselineUrlFor(Node graphNode) {
		if (baselineModels == null)
			return true;
		String graphNodeURI = graphNode.getURI();
		// One matching baseline is enough; for example, with two baselines, a graph referenced
		// only by the second still passes.
		for (int i = 0; i < baselineModels.length; i++) {
			Model validBaselineModel = baselineModels[i];
			Resource baselineResource = baselineResources[i];
			RDFNode rdfNode = validBaselineModel.createResource(graphNodeURI);
			if (validBaselineModel.contains(baselineResource, PROP_DC_REFERENCES, rdfNode))
				return true;
		}
		return false;
	}

	private boolean checkContextFor(Node graphNode) {
		if (contexts.isEmpty())
			return true;
		Node context = getContextFor(graphNode);
		// When contexts were requested, a graph with no context quad is hidden.
		if (context == null)
			return false;
		return contexts.contains(context);
	}

	private Node getAppIdFor(Node graphNode) {
		return getPropertyFor(graphNode, APP_ID_PREDICATE, 0);
	}

	private Node getContextFor(Node graphNode) {
		return getPropertyFor(graphNode, CONTEXT_PREDICATE, 0);
	}

	/**
	 * Returns the object of the first quad in graphNode with the given predicate, whatever its
	 * subject, and ignores any further matches; returns null if none is found or the lookup fails.
	 */
	private Node getPropertyFor(Node graphNode, Node property, int attempts) {
		Iterator<Quad> results = null;
		try {
			results = datasetGraphTransaction.find(graphNode, Node.ANY, property, Node.ANY);
			if (!results.hasNext())
				return null;
			return results.next().getObject();
		} catch (ConcurrentModificationException e) {
			log.error(NLS.bind(Messages.getServerString("SecuringFilter.TDBException"), graphNode.getURI()), e); //$NON-NLS-1$
			return null;
		}  catch (TDBException e) {
			log.error(NLS.bind(Messages.getServerString("SecuringFilter.TDBException"), graphNode.getURI()), e); //$NON-NLS-1$
			return null;
		} finally {
			// Closes the iterator on every exit path, including the early returns.
			Iter.close(results);
		}
	}

}
