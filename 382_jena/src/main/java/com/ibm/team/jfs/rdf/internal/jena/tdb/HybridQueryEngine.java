/*
 * Plugs a custom SPARQL engine into Jena ARQ for datasets wrapped in HybridDatasetGraph. register
 * adds the shared factory to the engine registry. The factory then accepts only queries over a
 * HybridDatasetGraph and returns the plan of a new HybridQueryEngine. The constructor decides once
 * whether the query names its own dataset. That flag steers modifyOp, which converts to quad form
 * only for the store-wide dataset. It also steers eval, which sets up a union default graph only
 * for that dataset, and only when the context asks for one.
 */
package com.ibm.team.jfs.rdf.internal.jena.tdb;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.sparql.algebra.Algebra;
import com.hp.hpl.jena.sparql.algebra.Op;
import com.hp.hpl.jena.sparql.core.DatasetDescription;
import com.hp.hpl.jena.sparql.core.DatasetGraph;
import com.hp.hpl.jena.sparql.core.DynamicDatasets;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.sparql.core.Substitute;
import com.hp.hpl.jena.sparql.engine.Plan;
import com.hp.hpl.jena.sparql.engine.QueryEngineFactory;
import com.hp.hpl.jena.sparql.engine.QueryEngineRegistry;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.main.QueryEngineMain;
import com.hp.hpl.jena.sparql.util.Context;
import com.hp.hpl.jena.tdb.TDB;
import com.hp.hpl.jena.tdb.migrate.A2;
import com.hp.hpl.jena.tdb.store.DatasetGraphTDB;
import com.hp.hpl.jena.tdb.store.GraphNamedTDB;
import com.hp.hpl.jena.tdb.sys.SystemTDB;
import com.hp.hpl.jena.tdb.transaction.DatasetGraphTransaction;
import com.ibm.team.jfs.rdf.internal.jena.IHybridFilter;

public class HybridQueryEngine extends QueryEngineMain {
    /**
     * One factory instance is shared by register, unregister and getFactory, so removal finds the
     * same object that was added.
     */
    static QueryEngineFactory factory = new HybridQueryEngineFactory();
    /**
     * Kept so modifyOp can substitute these values into the algebra before optimisation.
     */
    private Binding initialBinding;
    
    public static QueryEngineFactory getFactory() {
        return factory;
    }
    
    public static void register() {
        QueryEngineRegistry.addFactory(factory) ;
    }
    
    public static void unregister() {
        QueryEngineRegistry.removeFactory(factory);
    }

    /**
     * True when the query or context yields a dataset description (FROM / FROM NAMED). The dataset
     * is then built per query, and the quad-form and union-graph steps are skipped.
     */
    private boolean dynamicDataset = false;
    
    public HybridQueryEngine(Query query, DatasetGraph dataset, Binding input, Context context) {
        super(query, dataset, input, context);
        DatasetDescription datasetDescription = DatasetDescription.create(query, context);
        if (datasetDescription != null) {
            dynamicDataset = true;
            // Replaces the dataset handed to super with a dynamic view over the described graphs,
            // still wrapped in HybridDatasetGraph with the tuple filter taken from the context.
            super.dataset = new HybridDatasetGraph(DynamicDatasets.dynamicDataset(datasetDescription, dataset, context.isTrue(TDB.symUnionDefaultGraph)),
                    (IHybridFilter) context.get(SystemTDB.symTupleFilter));
        }
        initialBinding = input;
    }

    @Override
    public QueryIterator eval(Op op, DatasetGraph dsg, Binding initial, Context ctx) {
        Op opWrapped = op;
        // Union default graph handling applies only to the store-wide dataset; a dynamic dataset
        // already got its union setting when it was built in the constructor.
        if (ctx.isTrue(TDB.symUnionDefaultGraph) && !dynamicDataset) {
            opWrapped = A2.unionDefaultGraphQuads(op);
            // dsg is expected to be a HybridDatasetGraph over a transactional TDB dataset; any
            // other wrapped type ends the query with a RuntimeException.
            if (! (((HybridDatasetGraph)dsg).getWrapped() instanceof DatasetGraphTransaction)) {
                throw new RuntimeException();
            }
            DatasetGraphTransaction t = (DatasetGraphTransaction)((HybridDatasetGraph)dsg).getWrapped();
            // The effective default graph is set on a duplicate of the base TDB dataset, not on
            // the base itself, and the same union graph is handed to the hybrid wrapper.
            DatasetGraphTDB ds = t.getBaseDatasetGraph().duplicate();
            GraphNamedTDB g = new GraphNamedTDB(ds,Quad.unionGraph);
            ds.setEffectiveDefaultGraph(g);
            ((HybridDatasetGraph)dsg).setEffectiveGraph(g);
        }
        
        return super.eval(opWrapped, dsg, initial, ctx);
    }

    @Override
    protected Op modifyOp(Op op) {
        // Binds the initial values as constants first, so the optimisation in super.modifyOp sees
        // them.
        op = Substitute.substitute(op, initialBinding);
        op = super.modifyOp(op);
        
        if (!dynamicDataset) {
            // Turns triple patterns into quad patterns so they run against the quad store.
            op = Algebra.toQuadForm(op);
        }
        // Records the rewritten op so the plan is built from it.
        setOp(op);
        return op;
    }
    
    static class HybridQueryEngineFactory implements QueryEngineFactory {
        
        /**
         * Claims a query only when its dataset is a HybridDatasetGraph; other datasets are left to
         * the other registered engines.
         */
        public boolean accept(Query query, DatasetGraph dataset, Context context) {
            if (dataset instanceof HybridDatasetGraph) {
                return true;
            }
            return false;
        }

        public Plan create(Query query, DatasetGraph dataset, Binding binding, Context context) {
            HybridQueryEngine engine = new HybridQueryEngine(query, dataset, binding, context);
            return engine.getPlan();
        }

        /**
         * The op-based route is always declined, and create for an Op throws if it is called.
         */
        public boolean accept(Op op, DatasetGraph dataset, Context context) {
            return false;
        }

        public Plan create(Op op, DatasetGraph dataset, Binding binding,
                Context context) {
            throw new RuntimeException();
        }
        
    }
}
