/*
 * Merges several TDB index directories into a target TDB index and rewrites the target's
 * bookkeeping. merge first runs journal recovery on the target, reopens it, and drops the target's
 * own index-info graph. Then, for each source, it recovers and reopens the source, streams all its
 * quads into the target in batches, and removes that source's info graph from the target. Finally
 * it writes a fresh info graph and the index property file. indexSize and vvcGCLastStartTime are
 * instance state carried through the whole call.
 */
package com.ibm.team.jfs.rdf.internal.jena.tdb;

import com.hp.hpl.jena.graph.Graph;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.Triple;
import com.hp.hpl.jena.query.ARQ;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.sparql.core.DatasetGraph;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.tdb.StoreConnection;
import com.hp.hpl.jena.tdb.TDBFactory;
import com.hp.hpl.jena.tdb.base.file.Location;
import com.hp.hpl.jena.tdb.store.DatasetGraphTDB;
import com.hp.hpl.jena.tdb.sys.SystemTDB;
import com.hp.hpl.jena.tdb.transaction.DatasetGraphTransaction;
import com.hp.hpl.jena.tdb.transaction.JournalControl;
import com.ibm.team.jfs.indexing.service.IIndexPropertyManager;
import com.ibm.team.jfs.indexing.service.internal.IndexPropertyManager;
import com.ibm.team.jfs.indexing.service.internal.IndexingContext;
import com.ibm.team.jfs.indexing.service.internal.MergeIndexService;
import com.ibm.team.jfs.indexing.service.internal.task.AbstractIndexAgent;
import com.ibm.team.jfs.rdf.internal.jena.ICallbackService;
import com.ibm.team.jfs.resource.service.internal.util.JFSConstants;
import com.ibm.team.repository.common.utils.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TdbTxIndexMerger {

	ICallbackService owningService;
	/**
	 * Counts distinct graphs buffered before a flush, not triples.
	 */
	private static final int BUFFER_SIZE = 1000;
	/**
	 * Running count of quads in the target, adjusted as graphs are removed and batches added, and
	 * written into the info graph and the property file at the end.
	 */
	private long indexSize = 0;
	private long vvcGCLastStartTime;

	public TdbTxIndexMerger(ICallbackService owningService) {
		this.owningService = owningService;
	}
	
	public final boolean merge(MergeIndexService.MergedIndexInfo mergedIndexInfo, MergeIndexService.IndexInfo targetIndex, List<MergeIndexService.IndexInfo> indexesToMerge) throws IIndexPropertyManager.IndexPropertyException {
		Location destLocation = new Location(targetIndex.directory.getAbsolutePath());
		IIndexPropertyManager propertyManager = new IndexPropertyManager(destLocation.getDirectoryPath(), null);
		// A file mode stored in the target's properties is applied to the global ARQ context;
		// without one, direct mode is used.
		String mode = propertyManager.readPropertyValue(IIndexPropertyManager.IndexProperty.JENA_FILE_MODE);
		if (mode != null) {
			ARQ.getContext().set(SystemTDB.symFileMode, mode);			
		} else {
		    ARQ.getContext().set(SystemTDB.symFileMode, "direct");
		}
		Dataset destDataset = TDBFactory.createDataset(destLocation);
		DatasetGraph destDatasetGraph = destDataset.asDatasetGraph();
		// Journal recovery runs on the base store before any merge writes. The connection is then
		// released, so the next createDataset opens a new one on the recovered store.
		if (destDatasetGraph instanceof DatasetGraphTransaction) {
			DatasetGraphTDB baseDatasetGraph = ((DatasetGraphTransaction) destDatasetGraph).getBaseDatasetGraph();
			JournalControl.recovery(baseDatasetGraph);
		}
		StoreConnection.release(destLocation);
		
		destDataset = TDBFactory.createDataset(destLocation);
		destDatasetGraph = destDataset.asDatasetGraph();
		String consumerKey = targetIndex.consumerKey;
		String internalKey = null;
		// The internal consumer keeps a null key, so its info graph name ends in "-null"; every
		// other consumer uses a hash of its key.
		if (!"internal_consumer".equals(consumerKey)) {
		    internalKey = IndexingContext.secureHashNoCache(consumerKey);
		}
        // Starts from the target's full quad count, then subtracts the info graph about to be
        // removed; for example, 500 quads with a 4-triple info graph leave indexSize at 496.
        indexSize = destDatasetGraph.size();
        String graphName = JFSConstants.JAZZ_INDEX_INFO_TRIPLE + "-" + internalKey;
        Node graphNode = Node.createURI(graphName); 
        Graph graph = destDatasetGraph.getGraph(graphNode);
        int size = graph == null ? 0 : graph.size();
        destDatasetGraph.removeGraph(graphNode);
        indexSize -= size;
		
		for (MergeIndexService.IndexInfo sourceIndex : indexesToMerge) {
			String sourceConsumerKey = sourceIndex.consumerKey;
			String sourceKey = null;
			if (!"internal_consumer".equals(sourceConsumerKey)) {
				sourceKey = IndexingContext.secureHashNoCache(sourceConsumerKey);
			}
			// Each source is merged, in list order, into the same open target dataset graph.
			merge(sourceIndex.directory.getAbsolutePath(), sourceKey, destDatasetGraph);
		}
		// The timestamp and URIs from mergedIndexInfo go into the new info graph, which replaces
		// the ones removed above.
		saveLastProcessedTimestampForMergedIndex(destLocation, destDataset, mergedIndexInfo.lastProcessedTimestamp, mergedIndexInfo.lastProcessedTimestampURIs, this.vvcGCLastStartTime);
		StoreConnection.release(destLocation);
		
		return true;
	}
	
	private final boolean merge(String location, String internalKey, DatasetGraph destDatasetGraph) throws IIndexPropertyManager.IndexPropertyException {
		Location sourceLocation = new Location(location);
		// The same recover, release and reopen sequence as for the target, applied to the source.
		Dataset sourceDataset = TDBFactory.createDataset(sourceLocation);
		DatasetGraph sourceDatasetGraph = sourceDataset.asDatasetGraph();
		if (sourceDatasetGraph instanceof DatasetGraphTransaction) {
			DatasetGraphTDB sourceBaseDatasetGraph = ((DatasetGraphTransaction) sourceDatasetGraph).getBaseDatasetGraph();
			JournalControl.recovery(sourceBaseDatasetGraph);
		}
		StoreConnection.release(sourceLocation);
		
		sourceDataset = TDBFactory.createDataset(sourceLocation);
		sourceDatasetGraph = sourceDataset.asDatasetGraph();

		// Copies every quad of the source, including its own info graph, which is taken out of the
		// target right after.
		pushQuadsToNewDestination(sourceDatasetGraph, destDatasetGraph, BUFFER_SIZE);

		// remove the source's index info graph
		String graphName = JFSConstants.JAZZ_INDEX_INFO_TRIPLE + "-" + internalKey;
		Node graphNode = Node.createURI(graphName);
		Graph graph = destDatasetGraph.getGraph(graphNode);
		// The removed graph's triples were added to indexSize during the flush, so they are
		// subtracted again here.
		long size = graph == null ? 0 : graph.size();
		destDatasetGraph.removeGraph(graphNode);
		indexSize -= size;
		
		StoreConnection.release(sourceLocation);
		IIndexPropertyManager propertyManager = new IndexPropertyManager(sourceLocation.getDirectoryPath(), null);
		// The property holds an RFC 3339 time; a value that fails to parse is ignored and leaves
		// the current value.
		String vvcGCLastStartTimeString = propertyManager.readPropertyValue(IIndexPropertyManager.IndexProperty.VVCGC_LAST_RUN);
		if (vvcGCLastStartTimeString != null) {
			try {
				long newVvcGCLastStartTime = DateUtils.parseTimeRFC3339(vvcGCLastStartTimeString).getTime();
				// Keeps the earlier of the held time and the source's time.
				vvcGCLastStartTime = vvcGCLastStartTime < newVvcGCLastStartTime ? vvcGCLastStartTime : newVvcGCLastStartTime;
			} catch (ParseException e) { } // do nothing
		}
		
		return true;
	}

	/**
	 * Files a quad's triple under its graph node. It returns true only when the graph was not yet
	 * in the map, which is how the caller counts distinct graphs.
	 */
	private boolean send(Quad item, Map<Node, List<Triple>> quadsTriplesMap) {
		boolean cacheIncreases = false;
		Node graph = item.getGraph();
		Triple triple = item.asTriple();
		List<Triple> buffer = quadsTriplesMap.get(graph);
		if (buffer == null) {
			buffer = new ArrayList<Triple>();
			quadsTriplesMap.put(graph, buffer);
			cacheIncreases = true;
		}
		buffer.add(triple);
		return cacheIncreases;
	}
	
	private void flushQuads(DatasetGraph destDatasetGraph, Map<Node, List<Triple>> quadsTriplesMap) {
		for (Map.Entry<Node, List<Triple>> entry : quadsTriplesMap.entrySet()) {
			List<Triple> triples = entry.getValue();
			// Each flushed triple is counted into indexSize before the batch goes to the graph's
			// bulk add.
			indexSize += triples.size();
			destDatasetGraph.getGraph(entry.getKey()).getBulkUpdateHandler().add(triples);
		}
	}
	
	/**
	 * Buffers triples per graph and flushes once the map holds bufferSize distinct graphs, then
	 * starts a new map. With 1000, the flush comes when the 1000th distinct graph is first seen,
	 * however many triples the earlier graphs hold.
	 */
	private void pushQuadsToNewDestination(DatasetGraph sourceDatasetGraph, DatasetGraph destDatasetGraph, int bufferSize) {
		Iterator<Quad> it = sourceDatasetGraph.find(Node.ANY, Node.ANY, Node.ANY, Node.ANY);
		int cacheSize = 0;
		Map<Node, List<Triple>> quadsTriplesMap = new HashMap<Node, List<Triple>>(bufferSize);
		while (it.hasNext()) {
			Quad quad = it.next();
			boolean cacheIncreases = send(quad, quadsTriplesMap);
			if (cacheIncreases) {
				cacheSize++;
			}
			if (cacheSize >= bufferSize) {
				flushQuads(destDatasetGraph, quadsTriplesMap);
				quadsTriplesMap = new HashMap<Node, List<Triple>>(bufferSize);
				cacheSize = 0;
			}
		}
		// cacheSize is above zero whenever the map holds anything, so this flushes the tail of the
		// iteration.
		if (cacheSize > 0) {
			flushQuads(destDatasetGraph, quadsTriplesMap);
		}
	}
	
	private void saveLastProcessedTimestampForMergedIndex(Location location, Dataset dataset, long newLastProcessed, List<String> newLastProcessedURIs, long vvcGCLastStartTime) throws IIndexPropertyManager.IndexPropertyException {
		// The key is null, so the merged index's info graph gets the same "-null" name the
		// internal consumer uses.
		String providerKey = null;
		String graphName = JFSConstants.JAZZ_INDEX_INFO_TRIPLE + "-" + providerKey;
		Model graphModel = dataset.getNamedModel(graphName);
		// The graph name doubles as the subject of every state triple, which is the subject
		// getIndexStoreInfo filters on.
		Resource graphSubject = graphModel.createResource(graphName);
		Property property = graphModel.createProperty(JFSConstants.JAZZ_LAST_PROCESSED_TIMESTAMP);
		graphModel.addLiteral(graphSubject, property, newLastProcessed);
        property = graphModel.createProperty(JFSConstants.JAZZ_LAST_PROCESSED_URI);
        for (String lastProcessedURI : newLastProcessedURIs) {
            graphModel.add(graphSubject, property, graphModel.createResource(lastProcessedURI));
        }
        property = graphModel.createProperty(JFSConstants.JAZZ_INDEX_VERSION);
        graphModel.addLiteral(graphSubject, property, AbstractIndexAgent.INDEX_VERSION);
        property = graphModel.createProperty(JFSConstants.JAZZ_INDEX_SIZE);
        // the extra one counts the index size statement added below
        indexSize += graphModel.size() + 1;
        graphModel.addLiteral(graphSubject, property, indexSize);

        // The store connection is released after all graph writes and before the property file is
        // written.
        StoreConnection.release(location);
        IIndexPropertyManager propertyManager = new IndexPropertyManager(location.getDirectoryPath(), owningService.getServiceLog());
        // The two arrays pair up by position: each property receives the value at the same index.
        propertyManager.writePropertyValues(
                new IIndexPropertyManager.IndexProperty[]{IIndexPropertyManager.IndexProperty.INDEX_LAST_PERSISTED, 
                		IIndexPropertyManager.IndexProperty.INDEX_VERSION, 
                		IIndexPropertyManager.IndexProperty.INDEX_SIZE, 
                		IIndexPropertyManager.IndexProperty.PUBLIC_URL, 
                		IIndexPropertyManager.IndexProperty.VVCGC_LAST_RUN,
                		IIndexPropertyManager.IndexProperty.INDEX_REPOSITORY_ROOT_ID}, 
                new String[]{DateUtils.formatTimeRFC3339(new Date(newLastProcessed)),
                		String.valueOf(AbstractIndexAgent.INDEX_VERSION),
                		String.valueOf(indexSize),
                		owningService.getJtsJPIUriRoot(),
                		DateUtils.formatTimeRFC3339(new Date(vvcGCLastStartTime)),
                		owningService.getResourceServiceInternal().getRepositoryRootId()});
	}

}
