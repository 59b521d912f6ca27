/*
 * Decides whether a named graph is visible to the current query by combining up to four checks
 * built from the query context: context IDs, application ID, baseline membership and query-scope
 * configurations. The constructor turns the context's settings into nodes, models and an executor.
 * Both accept methods run the checks in that order and stop at the first failure. The tuple form
 * resolves a quad's graph id and caches the verdict per id, while the node form recomputes it each
 * call. abortQuery sets a flag that makes the next accept call throw Jena's cancellation
 * exception.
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
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.vvc.IQueryFilterExecutor;
import com.ibm.team.repository.service.vvc.sdk.internal.IInternalConfigurationManagementService;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.eclipse.osgi.util.NLS;
import org.openjena.atlas.iterator.Filter;
import org.openjena.atlas.iterator.Iter;
import org.openjena.atlas.lib.Tuple;

public class QueryFilter implements Filter<Tuple<NodeId>>, IHybridFilter {

    private final DatasetGraphTransaction datasetGraphTransaction;
    /**
     * Verdict per graph node id, filled by the tuple accept and never removed, so a graph's
     * visibility stays fixed for this filter's lifetime.
     */
    private final HashMap<NodeId,Boolean> knownGraphs = new HashMap<NodeId,Boolean>();
    /**
     * Allowed context literals; an empty set lifts the context restriction.
     */
    private final HashSet<Node> contexts = new HashSet<Node>();
    /**
     * Literal of the query's app ID, or null to skip the app check.
     */
    private final Node appId;
    private IQueryFilterExecutor qfExecutor;
    /**
     * Parallel to baselineResources: index i holds a baseline's named model and the resource with
     * the same URI inside it. Both are null when the context gives no baselines.
     */
    private final Model[] baselineModels;
    private final Resource[] baselineResources;
    private final Log log;
    /**
     * null turns the query-scope check off.
     */
    private final List<String> qsConfigurations;
    private boolean abortQuery = false;
    
    
    private static final Node CONTEXT_PREDICATE = Node.createURI(JFSConstants.JAZZ_RESOURCE_CONTEXT_ID);
    private static final Node APP_ID_PREDICATE = Node.createURI(JFSConstants.JAZZ_APP_ID);
    /**
     * A graph whose app ID equals this public literal passes the app check for any app.
     */
    private static final Node PUBLIC_UUID = Node.createLiteral(IContext.PUBLIC.getUuidValue());
    private static final Property PROP_DC_REFERENCES = ResourceFactory.createProperty(JFSConstants.DC_REFERENCES);
    /**
     * Per-instance id made of a fixed prefix and a freshly generated UUID.
     */
    private String id = "DynTripleCache" + UUID.generate().getUuidValue(); //$NON-NLS-1$

    
    public QueryFilter(IQueryContext queryContext, Log log, IInternalConfigurationManagementService internalConfigMgmtService) {
        // The dataset graph must be a DatasetGraphTransaction, or this cast throws
        // ClassCastException.
        datasetGraphTransaction = (DatasetGraphTransaction) queryContext.getDataset().asDatasetGraph();
        this.log = log;

        if(queryContext.getAppID() != null){
            appId = Node.createLiteral(queryContext.getAppID());
        }
        else{
            appId = null;
        }
        
        qsConfigurations = queryContext.getQueryScopeConfigurations();
        // If the executor cannot be obtained, the error is logged and construction goes on with
        // qfExecutor unset.
        try {
			qfExecutor = internalConfigMgmtService.getQueryFilterExecutor(qsConfigurations);
		} catch (TeamRepositoryException e) {
			this.log.error(e);
		}
        
        if(queryContext.getContextIDs() != null){
            for (UUID context : queryContext.getContextIDs()) {
                // Context UUIDs are stored as literal nodes of their UUID value, the form
                // checkContextFor matches against.
                contexts.add(Node.createLiteral(context.getUuidValue()));
            }
        }

        if (queryContext.getBaselineJPIs() != null) {
            String[] queryBaselineJPIs = queryContext.getBaselineJPIs();
            baselineModels = new Model[queryBaselineJPIs.length];
            baselineResources = new Resource[queryBaselineJPIs.length];
            for (int i = 0; i < queryBaselineJPIs.length; i++) {
            	// Each baseline URI names both a graph in the dataset and, inside it, the subject
            	// whose dc references statements checkBaselineUrlFor looks up.
            	baselineModels[i] = queryContext.getDataset().getNamedModel(queryBaselineJPIs[i]);
            	baselineResources[i] = baselineModels[i].getResource(queryBaselineJPIs[i]);
            }
        } else {
            baselineModels = null;
            baselineResources = null;
        }
    }

    public void abortQuery() {
    	this.abortQuery = true;
    }

    @Override
    public boolean accept(Tuple<NodeId> nodeIds) {
    	if (abortQuery)
    		throw new com.hp.hpl.jena.query.QueryCancelledException();
        // Only 4-slot tuples are filtered, with slot 0 taken as the graph id; any other tuple
        // passes.
        if(nodeIds.size() != 4){
            return true;
        }
        NodeId nodeId = nodeIds.get(0);
        
        // Visibility is cached per graph
        Boolean visible = knownGraphs.get(nodeId);
        if(visible != null){
            return visible.booleanValue();
        }
        
        // Resolves the graph id to its node through the base dataset's quad node table.
        Node graphNode = datasetGraphTransaction.getBaseDatasetGraph().getQuadTable().getNodeTupleTable().getNodeTable().getNodeForNodeId(nodeId);
        // && stops at the first failing check, so a graph outside the allowed contexts never
        // reaches the app lookup or the query-scope executor.
        boolean check = checkContextFor(graphNode)
        		&& checkAppIdFor(graphNode)
                && checkBaselineUrlFor(graphNode)
                && checkQueryScopeFor(graphNode);
        // Rejections are cached as well as acceptances.
        knownGraphs.put(nodeId, check);
        return check;
    }

    @Override
    public boolean accept(Node graphNode){
    	if (abortQuery)
    		throw new com.hp.hpl.jena.query.QueryCancelledException();

    	boolean check = checkContextFor(graphNode)
	    		&& checkAppIdFor(graphNode)
	            && checkBaselineUrlFor(graphNode)
	            && checkQueryScopeFor(graphNode);
	    return check;
	}

	/**
	 * Passes when no app ID is set. Otherwise the graph needs an app ID triple whose value is the
	 * query's app ID or the public literal; a graph with no such triple fails.
	 */
	private boolean checkAppIdFor(Node graphNode) {
        if(appId == null){
            return true;
        }
        Node graphAppId = getAppIdFor(graphNode);
        if(graphAppId == null){
            return false;
        }
        if(!appId.equals(graphAppId) && !PUBLIC_UUID.equals(graphAppId)){
            return false;
        }
        return true;
    }

    /**
     * Passes when no baselines were given. Otherwise the graph passes if any baseline model states
     * that its baseline resource dc references the graph's URI, and fails when none does.
     */
    private boolean checkBaselineUrlFor(Node node) {
        if (baselineModels == null) {
            return true;
        }
        String nodeURI = node.getURI();
        for (int i = 0; i < baselineModels.length; i++) {
        	Model validBaselineModel = baselineModels[i];
        	Resource baselineResource = baselineResources[i];
	        // createResource here only builds the node to match; it adds no statement to the
	        // model.
	        RDFNode rdfNode = validBaselineModel.createResource(nodeURI);
	        if (validBaselineModel.contains(baselineResource, PROP_DC_REFERENCES, rdfNode)) {
	            return true;
	        }
        }
        return false;
    }

    /**
     * Delegates to the executor by graph URI; an executor error is logged and the graph is
     * rejected.
     */
    private boolean checkQueryScopeFor(Node graphNode) {
		if(qsConfigurations == null){
            return true;
        }
        String nodeURI = graphNode.getURI();
        try {
			return qfExecutor.checkQueryScopeFor(nodeURI);
		} catch (TeamRepositoryException e) {
			log.error(e);
			return false;
		}
	}

	/**
	 * Passes when no contexts were given. A graph with no context triple fails; otherwise its
	 * context must be in the set.
	 */
	private boolean checkContextFor(Node graphNode) {
        if(contexts.isEmpty()){
            return true;
        }
        Node context = getContextFor(graphNode);
        if(context == null){
            return false;
        }
        return contexts.contains(context);
    }
    
    private Node getAppIdFor(Node graphNode) {
        return getPropertyFor(graphNode, APP_ID_PREDICATE, 0);
    }

    private Node getContextFor(Node graphNode) {
        return getPropertyFor(graphNode, CONTEXT_PREDICATE, 0);
    }
    
    /**
     * Searches only inside graphNode (find takes graph, subject, predicate, object) and returns
     * the object of the first quad with the given predicate. Any further matches are ignored.
     * Returns null when there is no match, or when the store throws a concurrent-modification or
     * TDB error, which is logged.
     */
    private Node getPropertyFor(Node graphNode, Node property, int attempts){
        Iterator<Quad> results = null;
        try{
            results = datasetGraphTransaction.find(graphNode, Node.ANY, property, Node.ANY);
            if(! results.hasNext()){
                return null;
            }
            return results.next().getObject();
        } catch(ConcurrentModificationException e) {
            log.error(NLS.bind(Messages.getServerString("QueryFilter.TDBException"), graphNode.getURI()), e); //$NON-NLS-1$
            return null;
        } catch(TDBException e){
            log.error(NLS.bind(Messages.getServerString("QueryFilter.TDBException"), graphNode.getURI()), e); //$NON-NLS-1$
            return null;
        } finally{
            // Closes the find iterator on every return path, including the early null return.
            Iter.close(results);
        }
    }

    @Override
    public String getFilterId() {
        return id;
    }
    
}
