/*
 * Dataset graph that hands out each default or named graph wrapped in a HybridGraph with the
 * shared filter. When an effective graph has been set, it replaces the wrapped default graph.
 * listGraphNodes, find and findNG go straight to the wrapped dataset without the filter or any
 * generated triples.
 */
package com.ibm.team.jfs.rdf.internal.jena.tdb;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.sparql.core.DatasetGraph;
import com.hp.hpl.jena.sparql.core.DatasetGraphBase;
import com.hp.hpl.jena.sparql.core.Quad;
import com.ibm.team.jfs.rdf.internal.jena.IHybridFilter;

import java.util.Iterator;

public class HybridDatasetGraph extends DatasetGraphBase {

    public Graph effectiveGraph =null;
    public DatasetGraph wrapped =null;
    IHybridFilter filter;
    public HybridDatasetGraph(DatasetGraph dsg,IHybridFilter filter) {
        wrapped=dsg;
        this.filter = filter;
        
    }
    @Override
    public Graph getDefaultGraph() {
        
        // Each call builds a new HybridGraph, which repeats its OSGi service lookups.
        if (effectiveGraph!=null) {
            return new HybridGraph(effectiveGraph, filter);
        }
       return new HybridGraph(getWrapped().getDefaultGraph(), filter);
    }
    
    public void setEffectiveGraph(Graph g) {
        this.effectiveGraph=g;
    }

    public DatasetGraph getWrapped() {
      return wrapped;
    }
    
    
    @Override
    public Iterator<Node> listGraphNodes() {
       return wrapped.listGraphNodes();
    }
    @Override
    public Iterator<Quad> find(Node g, Node s, Node p, Node o) {
       return wrapped.find(g, s, p, o);
    }
    
    
    @Override
    public Iterator<Quad> findNG(Node g, Node s, Node p, Node o) {
       
        return wrapped.findNG(g, s, p, o);
    }

   

   

    @Override
    public Graph getGraph(Node graphNode) {
      return new  HybridGraph(wrapped.getGraph(graphNode), filter);
    }

   
  
}
