/*
 * Dataset whose graph view is a HybridDatasetGraph, so code that works through asDatasetGraph sees
 * graphs wrapped with this filter.
 */
package com.ibm.team.jfs.rdf.internal.jena.tdb;

import com.hp.hpl.jena.sparql.core.DatasetGraph;
import com.hp.hpl.jena.sparql.core.DatasetImpl;
import com.ibm.team.jfs.rdf.internal.jena.IHybridFilter;

public class DatasetWrapper extends DatasetImpl {

    private IHybridFilter filter;
    
    public DatasetWrapper(DatasetGraph ds,IHybridFilter filter) {
        super(ds);
        this.filter = filter;
    }
    
    
    @Override
    public DatasetGraph asDatasetGraph() {
       
        return new HybridDatasetGraph(super.asDatasetGraph(), filter);
    }
  

}
