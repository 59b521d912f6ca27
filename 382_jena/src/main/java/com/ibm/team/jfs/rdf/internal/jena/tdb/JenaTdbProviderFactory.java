/*
 * Supplies the transactional TDB flavour of the Jena provider. It builds JenaTxTdbProvider
 * instances and parses SPARQL text into Query objects. Index merging and version updates go to
 * TdbTxIndexMerger and TdbTxIndexUpdater. getIndexStoreInfo inspects an index directory on disk:
 * it checks a delete marker file, then runs two separate read transactions, one to test for any
 * triple and one to read the info graph. The store connection is released on every path.
 */
package com.ibm.team.jfs.rdf.internal.jena.tdb;

import com.hp.hpl.jena.query.ARQ;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.QueryParseException;
import com.hp.hpl.jena.query.ReadWrite;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.Syntax;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.tdb.StoreConnection;
import com.hp.hpl.jena.tdb.TDB;
import com.hp.hpl.jena.tdb.TDBFactory;
import com.hp.hpl.jena.tdb.base.file.Location;
import com.hp.hpl.jena.tdb.sys.SystemTDB;
import com.ibm.team.jfs.indexing.service.IIndexPropertyManager;
import com.ibm.team.jfs.indexing.service.internal.MergeIndexService;
import com.ibm.team.jfs.indexing.service.internal.task.AbstractIndexAgent;
import com.ibm.team.jfs.indexing.service.internal.task.IndexStoreInfo;
import com.ibm.team.jfs.rdf.api.IRDFService;
import com.ibm.team.jfs.rdf.internal.jena.ICallbackService;
import com.ibm.team.jfs.rdf.internal.jena.provider.IJenaProvider;
import com.ibm.team.jfs.rdf.internal.jena.provider.IJenaProviderFactory;
import com.ibm.team.jfs.rdf.internal.jena.provider.IJenaQueryMonitor;
import com.ibm.team.jfs.rdf.internal.jena.provider.SparqlSyntaxException;
import com.ibm.team.jfs.resource.service.internal.util.JFSConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.openjena.riot.system.IRIResolver;

public class JenaTdbProviderFactory implements IJenaProviderFactory {
	
	public JenaTdbProviderFactory() {
	}
	
	@Override
	public IJenaProvider createJenaProvider(ICallbackService owningService, String indexName, String consumerIndexRoot, 
	        String contextRoot, int revision, boolean live, String internalKey, IJenaQueryMonitor jenaQueryMonitor) {
	    // The live flag picks the directory name: true gives the live index name, false the
	    // history one.
	    return new JenaTxTdbProvider(owningService, indexName, consumerIndexRoot, contextRoot, 
	            getLocationName(live), revision, jenaQueryMonitor, internalKey);
	}
	
	private String getLocationName(boolean live) {
	    return live ? "jfs-rdfindex" : "jfs-rdfhistory";
	}
	
	@Override
	public Query createQuery(String queryString, Syntax syntax) throws SparqlSyntaxException {
	    // Parse failures are rethrown as SparqlSyntaxException, so callers handle a single checked
	    // exception type.
	    try {
	        return QueryFactory.create(queryString, syntax);
	    } catch (QueryParseException e) {
	        throw new SparqlSyntaxException(e);
	    }
	}

	@Override
	public IRDFService.JenaProviderType getProviderType() {
		return IRDFService.JenaProviderType.Tx;
	}

	@Override
	public boolean providerPossible() {
	    return true;
	}

    @Override
    public boolean mergeIndex(MergeIndexService.MergedIndexInfo mergedIndexInfo, MergeIndexService.IndexInfo targetIndex,
            List<MergeIndexService.IndexInfo> indexesToMerge, ICallbackService owningService)
            throws IIndexPropertyManager.IndexPropertyException {
        return new TdbTxIndexMerger(owningService).merge(mergedIndexInfo, targetIndex, indexesToMerge);
    }

    @Override
    public boolean updateIndexVersion(MergeIndexService.IndexInfo info,
            ICallbackService callbackService) throws IIndexPropertyManager.IndexPropertyException {
        return new TdbTxIndexUpdater(callbackService).update(info, AbstractIndexAgent.INDEX_VERSION);
    }
    
    /*
	*  Reads the index state stored on disk: whether a delete is in progress, whether the index is empty,
	*  and the last processed timestamp, URIs and version from the index info graph.
    */
	@Override
	public IndexStoreInfo getIndexStoreInfo(String indexLocationName, String providerKey) {
	    // Use direct file mode for TDB.
	    ARQ.getContext().set(SystemTDB.symFileMode, "direct");

	    // Query the union of the named graphs as the default graph.
	    TDB.getContext().set(TDB.symUnionDefaultGraph, true);

		// Ignore IRI errors instead of throwing.
		IRIResolver.suppressExceptions();
		// The location is released in the outer finally, which covers every return below,
		// including the early ones.
		Location location = new Location(indexLocationName);
		try {
			Dataset ds = TDBFactory.createDataset(location);
	        // A marker file in the index directory means a delete began; the index is then
	        // reported as corrupted without being queried.
	        File deleteOnly = new File(indexLocationName + "/.deleteInProgress");
	        if (deleteOnly.exists()) {
	            return IndexStoreInfo.CORRUPTED_DISK_INDEX;
	        }
		    boolean hasAny = false;
		    QueryExecution exec = null;
		    try {
		    	// LIMIT 1 makes this an existence test, since one solution proves the store holds
		    	// data. With the union default graph set above, triples in any named graph count.
		    	String query = "SELECT ?s \n" +
		        	            "WHERE { \n" +
		        				"  ?s ?p ?o" + " ." + 
		        			    "} LIMIT 1 \n";
		    	ds.begin(ReadWrite.READ);
		        exec = QueryExecutionFactory.create(query, ds);
		        ResultSet rs = exec.execSelect();
		        if (rs.hasNext()) {
		            hasAny = true;
		        }
		    } catch (Throwable e) {
		    	// Any failure while probing is rethrown unchecked, after the finally closes the
		    	// execution and ends the read transaction.
		    	throw new RuntimeException(e);
		    } finally {
		        if (exec != null) {
		            exec.close();
		        }
		        if (ds != null) {
		            ds.end();
		        }
		    }
		    // With no triple at all the index is empty, and the info graph is never read.
		    if (!hasAny) {
                return IndexStoreInfo.EMPTY_DISK_INDEX;
		    }
			try {
			    ds.begin(ReadWrite.READ);
                // The info graph is named per provider key, and the same string is the subject the
                // state triples must carry.
                String infoGraph = JFSConstants.JAZZ_INDEX_INFO_TRIPLE + "-" + providerKey;
                Model model = ds.getNamedModel(infoGraph);
                // A missing or empty info graph means no progress was ever recorded.
                if (model == null || model.isEmpty()) {
                    return IndexStoreInfo.TIMESTAMP_MISSING_IN_INDEX;
                }
                // -1 marks that no timestamp was found and is tested after the loop; 0 is the
                // version kept when no version triple exists.
                long lastProcessedTS = -1;
                float indexVersion = 0f;
                List<String> lastProcessedURIs = new ArrayList<String>(2);
                StmtIterator iter = model.listStatements();
                try {
                    while(iter.hasNext()) {
                        Statement stmt = iter.next();
                        // Statements about any other subject in the info graph are ignored.
                        if (!infoGraph.equals(stmt.getSubject().getURI())) {
                            continue;
                        }
                        String predicate = stmt.getPredicate().getURI();
                        if (JFSConstants.JAZZ_LAST_PROCESSED_TIMESTAMP.equals(predicate)) {
                            // getLong and getFloat fail on non-numeric literals; such failures
                            // reach the outer catch and the index is reported as corrupted.
                            lastProcessedTS = stmt.getLong();
                        } else if (JFSConstants.JAZZ_INDEX_VERSION.equals(predicate)) {
                            indexVersion = stmt.getFloat();
                        } else if (JFSConstants.JAZZ_LAST_PROCESSED_URI.equals(predicate)) {
                            RDFNode obj = stmt.getObject();
                            // Only URI objects are collected; literal or blank objects for this
                            // predicate are skipped.
                            if (obj.isURIResource()) {
                                lastProcessedURIs.add(((Resource)obj).getURI());
                            }
                        }
                    } // end iterator loop
                } finally {
                    iter.close();
                }
                if (lastProcessedTS != -1) {
                    // The stored version is put on the result only when it differs from the
                    // current INDEX_VERSION; when it matches, the result keeps its default
                    // version.
                    if (indexVersion != AbstractIndexAgent.INDEX_VERSION) {
                        IndexStoreInfo info = new IndexStoreInfo();
                        info.setIndexVersion(indexVersion);
                        info.setLastProcessedTimestamp(lastProcessedTS);
                        info.setLastProcessedTimestampURIs(lastProcessedURIs);
                        return info;
                    } else {
                        IndexStoreInfo info = new IndexStoreInfo();
                        info.setLastProcessedTimestamp(lastProcessedTS);
                        info.setLastProcessedTimestampURIs(lastProcessedURIs);
                        return info;
                    }
                } else {
                    // A graph that holds other data but no timestamp triple is reported the same
                    // way as a missing graph.
                    return IndexStoreInfo.TIMESTAMP_MISSING_IN_INDEX;
                }
			} catch (Exception e) {
			    // Any exception while reading the info graph is reported as a corrupted index
			    // instead of being thrown.
			    return IndexStoreInfo.CORRUPTED_DISK_INDEX;
			} finally {
		        if (ds != null) {
		            ds.end();
		        }
			}
		} finally {
            // Release the store connection opened for this check
	        StoreConnection.release(location);
		}
	}
	
}
