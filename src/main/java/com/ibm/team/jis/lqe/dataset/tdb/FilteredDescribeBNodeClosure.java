/*
 * Builds a DESCRIBE result by copying a resource's blank-node closure into one accumulating model.
 * It copies from the default graph, then from each named graph that has the resource as a subject,
 * and last from the resource's own model. When a TDB tuple filter is present, named graphs it
 * rejects are skipped. start must run before describe, because describe reads the accumulator,
 * dataset, filter and node table that start takes from the context.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.QuerySolutionMap;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.sparql.ARQConstants;
import com.hp.hpl.jena.sparql.core.describe.DescribeHandler;
import com.hp.hpl.jena.sparql.util.Closure;
import com.hp.hpl.jena.sparql.util.Context;
import com.hp.hpl.jena.tdb.nodetable.NodeTable;
import com.hp.hpl.jena.tdb.store.NodeId;
import com.hp.hpl.jena.tdb.sys.SystemTDB;
import com.ibm.team.integration.lqe.lib.dataset.util.DatasetConstants;

import org.apache.jena.atlas.iterator.Filter;
import org.apache.jena.atlas.lib.Tuple;

public class FilteredDescribeBNodeClosure implements DescribeHandler {
    /*
     * Use blank node closure to describe a result.
     */

    Model           acc;
    Dataset         dataset;
    Filter<Tuple<NodeId>> tupleFilter;
    NodeTable       nodeTable;


    public FilteredDescribeBNodeClosure() {}

    public void start(Model accumulateResultModel, Context cxt) {
        acc = accumulateResultModel;
        dataset = (Dataset) cxt.get(ARQConstants.sysCurrentDataset);
        // The filter is optional, but once it is set the node table is needed to turn graph names
        // into NodeIds.
        tupleFilter = (Filter<Tuple<NodeId>>) cxt.get(SystemTDB.symTupleFilter);
        nodeTable = (NodeTable) cxt.get(DatasetConstants.symNodeTable);
    }

    /**
     * Parsed once and shared by all handlers; ?s is bound per call, so the query lists each
     * distinct named graph holding a triple with the described resource as subject.
     */
    private static Query query = QueryFactory.create("SELECT DISTINCT ?g { GRAPH ?g { ?s ?p ?o } }");

    public void describe(Resource r) {
        // Fails here so the filter check below never dereferences a null node table.
        if (tupleFilter != null && nodeTable == null) {
            throw new IllegalStateException("Missing nodeTable for tupleFilter");
        }

        Model m1 = dataset.getDefaultModel();
        Resource r2 = otherModel(r, m1);
        Closure.closure(r2, false, acc);	                // Default bnode closure
        QuerySolutionMap qsm = new QuerySolutionMap();
        qsm.add("s", r);
        QueryExecution qExec = QueryExecutionFactory.create(query, dataset, qsm);
        ResultSet rs	    = qExec.execSelect();
        for ( ; rs.hasNext() ; )
        {
            QuerySolution qs = rs.next() ;
            Resource gResource    = qs.getResource("g") ;
            String   gName  = gResource.getURI() ;
            if (tupleFilter != null) {
                NodeId gNodeId = nodeTable.getNodeIdForNode(gResource.asNode());
                // A graph name with no stored id cannot pass the filter, so that graph contributes
                // nothing.
                if (gNodeId == null || gNodeId.equals(NodeId.NodeDoesNotExist)) {
                    continue;
                }
                // The graph id with wildcards in the other three slots asks the filter about the
                // graph as a whole; a rejected graph is not read.
                if (!tupleFilter.accept(Tuple.create(gNodeId, NodeId.NodeIdAny, NodeId.NodeIdAny, NodeId.NodeIdAny))) {
                    continue;
                }
            }

            Model model1 = dataset.getNamedModel(gName);
            r2 = otherModel(r, model1);
            Closure.closure(r2, false, acc);
        }
        Closure.closure(r, false, acc);	    // closure in the resource's own model
    }

    /**
     * Re-creates r inside the target model by URI or blank-node id, so Closure walks that model's
     * triples instead of the resource's own.
     */
    private static Resource otherModel(Resource r, Model model) {
        if ( r.isURIResource() ) {
            return model.createResource(r.getURI()) ;
        } else if ( r.isAnon() ){
            return model.createResource(r.getId()) ;
        } else
        {
            // literal
            return r ;
        }
    }

    public void finish() {}
}
