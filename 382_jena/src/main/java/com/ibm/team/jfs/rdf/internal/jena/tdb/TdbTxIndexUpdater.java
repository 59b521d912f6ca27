/*
 * Sets a new index version for one TDB index, both inside the triple store and in the index
 * property file. update opens the store with the file mode recorded in the properties (default
 * "direct"), replays any pending journal, then releases and reopens the store. It then rewrites
 * the version literal in the info graph named for the consumer, or in the unsuffixed fallback
 * graph. Finally it releases the store again and rewrites the property file with the new version.
 */
package com.ibm.team.jfs.rdf.internal.jena.tdb;

import com.hp.hpl.jena.query.ARQ;
import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.sparql.core.DatasetGraph;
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
import com.ibm.team.jfs.rdf.internal.jena.ICallbackService;
import com.ibm.team.jfs.resource.service.internal.util.JFSConstants;

public class TdbTxIndexUpdater {

	ICallbackService owningService;
	
	public TdbTxIndexUpdater(ICallbackService owningService) {
		this.owningService = owningService;
	}
	
	public final boolean update(MergeIndexService.IndexInfo indexInfo, float indexVersion) throws IIndexPropertyManager.IndexPropertyException {
		Location location = new Location(indexInfo.directory.getAbsolutePath());
		
		IIndexPropertyManager propertyManager = new IndexPropertyManager(location.getDirectoryPath(), null);
		String jenaTdbMode = propertyManager.readPropertyValue(IIndexPropertyManager.IndexProperty.JENA_FILE_MODE);
		// The file mode is placed in the ARQ context before createDataset below, which opens the
		// store.
		if (jenaTdbMode != null) {
			ARQ.getContext().set(SystemTDB.symFileMode, jenaTdbMode);
		} else {
			ARQ.getContext().set(SystemTDB.symFileMode, "direct");
		}
		
		Dataset dataset = TDBFactory.createDataset(location);
	
		// Replay any pending journal before touching the store
		DatasetGraph datasetGraph = dataset.asDatasetGraph();
		if (datasetGraph instanceof DatasetGraphTransaction) {
			DatasetGraphTDB tdbDatasetGraph = ((DatasetGraphTransaction) datasetGraph).getBaseDatasetGraph();
			JournalControl.recovery(tdbDatasetGraph);
		}
		

		// Releasing the cached connection for this location means the following createDataset
		// opens the recovered store afresh.
		StoreConnection.release(location);
		
		dataset = TDBFactory.createDataset(location);
		datasetGraph = dataset.asDatasetGraph();
		String consumerKey = indexInfo.consumerKey;
    	String appId = null;
		// For the internal consumer appId stays null, and appending null yields the text "null",
		// so the graph name ends in "-null"; any other key is hashed into the suffix.
		if (!"internal_consumer".equals(consumerKey)) {
			appId = IndexingContext.secureHashNoCache(consumerKey);
		}
		String systemGraphUri = new StringBuilder(String.valueOf(JFSConstants.JAZZ_INDEX_INFO_TRIPLE)).append("-").append(appId).toString();
		Model timestampModel = dataset.getNamedModel(systemGraphUri);
		StmtIterator statements = timestampModel.listStatements();
						
		// An empty suffixed graph sends the update to the unsuffixed graph instead; if that is
		// empty too, the store is left unchanged, but the property file below is still rewritten.
		if (statements.hasNext()) {
			Resource subject = timestampModel.createResource(systemGraphUri);
			Property predicate = timestampModel.createProperty(JFSConstants.JAZZ_INDEX_VERSION);
			// Removing every value for this subject and predicate first leaves the float literal
			// added next as the only version.
			timestampModel.removeAll(subject, predicate, null);
			timestampModel.addLiteral(subject, predicate, indexVersion);
		} else {
			systemGraphUri = JFSConstants.JAZZ_INDEX_INFO_TRIPLE;
			timestampModel = dataset.getNamedModel(systemGraphUri);
			statements = timestampModel.listStatements();
			if (statements.hasNext()) {
				Resource subject = timestampModel.createResource(systemGraphUri);
				Property predicate = timestampModel.createProperty(JFSConstants.JAZZ_INDEX_VERSION);
				timestampModel.removeAll(subject, predicate, null);
				timestampModel.addLiteral(subject, predicate, indexVersion);
			}
		}
		StoreConnection.release(location);
		// Five properties are read back and written unchanged; only INDEX_VERSION takes the new
		// value, e.g. 2.2f becomes "2.2".
		propertyManager.writePropertyValues(new IIndexPropertyManager.IndexProperty[] {
				IIndexPropertyManager.IndexProperty.INDEX_LAST_PERSISTED,
				IIndexPropertyManager.IndexProperty.INDEX_VERSION,
				IIndexPropertyManager.IndexProperty.INDEX_SIZE,
				IIndexPropertyManager.IndexProperty.PUBLIC_URL,
				IIndexPropertyManager.IndexProperty.VVCGC_LAST_RUN,
				IIndexPropertyManager.IndexProperty.INDEX_REPOSITORY_ROOT_ID
			},
			new String[] {
					propertyManager.readPropertyValue(IIndexPropertyManager.IndexProperty.INDEX_LAST_PERSISTED),
					String.valueOf(indexVersion),
					propertyManager.readPropertyValue(IIndexPropertyManager.IndexProperty.INDEX_SIZE),
					propertyManager.readPropertyValue(IIndexPropertyManager.IndexProperty.PUBLIC_URL),
					propertyManager.readPropertyValue(IIndexPropertyManager.IndexProperty.VVCGC_LAST_RUN),
					propertyManager.readPropertyValue(IIndexPropertyManager.IndexProperty.INDEX_REPOSITORY_ROOT_ID)
			});
		// Failures surface as exceptions, so a normal return is always true.
		return true;
	}
}
