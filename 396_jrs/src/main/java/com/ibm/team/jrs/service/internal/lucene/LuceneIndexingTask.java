package com.ibm.team.jrs.service.internal.lucene;

import com.ibm.team.jrs.service.IJRSLuceneService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IScheduledTask;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.Field.Index;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.Directory;

/**
 * Drains the shared work queue into one IndexWriter that stays open from activate() to
 * deactivate(). Adds and deletes are counted so that an optimize runs after every optimizeInterval
 * of them.
 */
public class LuceneIndexingTask extends AbstractAutoScheduledTask implements IScheduledTask {
		
	public static final String CFG_LUCENE_MERGE_FACTOR="lucene.mergefactor";			//$NON-NLS-1$
	public static final String CFG_LUCENE_MAX_BUFFERED_DOCS="lucene.maxbuffereddocs";	//$NON-NLS-1$
	public static final String CFG_LUCENE_MAX_FIELD_LEN="lucene.maxfieldlen";			//$NON-NLS-1$
	public static final String CFG_LUCENE_OPTIMIZE_INTERVAL="lucene.optimizeinterval";	//$NON-NLS-1$

	private Class<?> luceneAnalyzerClass;			// Lucene analyzer class the indexing process should use
	private Directory luceneStorageDirectory;	    // the Lucene index directory
	// The operations queue to Lucene
	private ArrayBlockingQueue<LuceneOperation> workQueue;
	// The Writer we use to add/update/remove documents from the Lucene index
	private IndexWriter writer = null;
	// Lucene tuning parameters
	private boolean useCompoundFile=true;
	private int mergeFactor=10;
	private int maxBufferedDocs=10;
	private int maxFieldLength=10000;
	private int optimizeInterval=10;
	/**
	 * How many documents since the last Lucene optimize was run
	 */
	private int optimizeCount=0;
	
	public String getTaskId(){
		return getClass().getSimpleName();
	}	
		
	/**
	 * Adds a document built from the operation's content to the index.
	 * @param op
	 */
	private void add(LuceneOperation op){
		getLog().debug("Lucene add: "+op.getUri()+" ct:"+op.getFormat()+" scope:"+op.getScope()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		
		// Make a Lucene document from the new content
		Document doc = new Document();
		// The URL Fields are not searchable, just queryable
		doc.add(new Field("uri", op.getUri(), Store.YES, Index.UN_TOKENIZED)); //$NON-NLS-1$
		// The content itself is indexed/tokenized and searchable but not added to 'stored fields'.
		doc.add(new Field("content", op.getContent(), Store.NO, Index.TOKENIZED)); //$NON-NLS-1$
		// The format, lower-cased and without punctuation
		doc.add(new Field("format", op.getFormat().toLowerCase().replaceAll("[/\\-\\.\\+]",""), Store.YES, Index.UN_TOKENIZED)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		// The ID of the resource's container
		if( op.getProjectArea() != null ){
			doc.add(new Field("processArea", op.getProjectArea().toLowerCase() , Store.YES, Index.UN_TOKENIZED)); //$NON-NLS-1$
		}
		// The scope of the content
		doc.add(new Field("_scope", op.getScope().toLowerCase() , Store.YES, Index.UN_TOKENIZED)); //$NON-NLS-1$
		// Additional properties are indexed as separately boosted fields
		if( op.getProperties() != IJRSLuceneService.NO_PROPERTIES ){
			for( LuceneProperty luceneProperty : op.getProperties() ){
				Field pf = new Field(luceneProperty.getName(),luceneProperty.getContent(),Store.NO,Index.TOKENIZED);
				pf.setBoost(luceneProperty.getBoost());
				doc.add(pf);
			}
		}
		try {
			// Only adds. Replacing a document needs a delete op for the same URI queued first.
			// Errors are logged so one bad document does not stop the queue.
			writer.addDocument(doc);
		} catch (Exception e) {
 	        getLog().error("Error adding Lucene index for "+op.getUri(), e); //$NON-NLS-1$
		}
	}
	
	
	private void remove(LuceneOperation op){

		// Delete any existing documents using this URI
		Term urlTerm = new Term("uri", op.getUri());  //$NON-NLS-1$
		try {
			// Removes every document whose whole uri value equals this one, since uri is indexed
			// untokenized.
			writer.deleteDocuments(urlTerm);
		} catch (IOException e) {
		    	getLog().error("Error deleting Lucene index for "+op.getUri(), e); //$NON-NLS-1$
		}
	}
	
	private void optimize(){
		try {
			// Buffered documents are written out before merging.
			writer.flush();
			writer.optimize();
		} catch (Exception e) {
			getLog().error("Error optimizing Lucene.", e); //$NON-NLS-1$
		}		
	}
	

	@Override
	protected void activate() {
		super.activate();
	  	   
	  	IJRSLuceneService luceneService = (IJRSLuceneService)this.getService(IJRSLuceneService.class);	
	  	  
	  	// Get the Lucene analyzer class from the service
	  	luceneAnalyzerClass = luceneService.getLuceneAnalyzerClass(); 
	  	// Get the directory where the search index is stored
	  	luceneStorageDirectory = luceneService.getLuceneStorageDirectory();  	
	    // The work queue for this service
		workQueue = (ArrayBlockingQueue<LuceneOperation>) luceneService.getWorkQueue();
		
		Integer mf = this.getIntegerConfigProperty(CFG_LUCENE_MERGE_FACTOR);
		if( mf != null ){
			mergeFactor = mf.intValue();
		}
		Integer mbd = this.getIntegerConfigProperty(CFG_LUCENE_MAX_BUFFERED_DOCS);
		if( mbd != null ){
			maxBufferedDocs = mbd.intValue();
		}
		Integer mfl = this.getIntegerConfigProperty(CFG_LUCENE_MAX_FIELD_LEN);
		if( mfl != null ){
			maxFieldLength = mfl.intValue();
		}
		Integer oi = this.getIntegerConfigProperty(CFG_LUCENE_OPTIMIZE_INTERVAL);
		if( oi != null ){
			this.optimizeInterval = oi.intValue();
		}			
		
		optimizeCount = 0;
		try{
			boolean create = true;
			   	
	    	// Is there already an index?
	    	if (IndexReader.indexExists(luceneStorageDirectory)) {	    	   
	    		// Unlock the index if it is somehow locked.
	    		if(IndexReader.isLocked(luceneStorageDirectory)) {
	    			// A leftover write lock would make the IndexWriter constructor fail to obtain
	    			// its lock, so it is cleared first.
	    			IndexReader.unlock(luceneStorageDirectory);
	    		}
	    		// Is an exising, usable lucene index
	    		create = false;
	    	}
		   	   
	    	getLog().debug("Opening IndexWriter("+luceneStorageDirectory.toString()+", "+luceneAnalyzerClass.getSimpleName()+"(), "+create+")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	    	
	    	// create the index writer with the current search analyzer.
	 	    writer = new IndexWriter(luceneStorageDirectory , (Analyzer) luceneAnalyzerClass.newInstance(),create);
	 	    
	 	    // Tuning is applied after construction. Configured values replace the defaults only
	 	    // when the property is present.
	 	    writer.setUseCompoundFile(this.useCompoundFile);
	 	    writer.setMergeFactor(this.mergeFactor);
	 	    writer.setMaxBufferedDocs(this.maxBufferedDocs);
	 	    writer.setMaxFieldLength(this.maxFieldLength);
	    }catch(Exception e){
	    	getLog().error("Opening writer",e); //$NON-NLS-1$
	    }
	  
	}

	@Override
	protected void deactivate() {
	 	try {
	 		// If activate could not open the writer, the exception raised here is logged and
	 		// shutdown continues.
	 		writer.close();
	 	} catch (Exception x) {
	 		getLog().error("Error closing Lucene.",x); //$NON-NLS-1$
	 	}
	 	getLog().debug("Lucene indexing task terminated."); //$NON-NLS-1$	 	
		luceneAnalyzerClass = null;
		luceneStorageDirectory = null;	
		workQueue = null;
		writer = null;
		super.deactivate();
	}
	
	protected void runTask() throws TeamRepositoryException{
		
		// Get the first operation on the queue
		LuceneOperation op = workQueue.poll();
		boolean running = (op != null);
		
		// Runs until the queue is empty or an OP_TERMINATE is taken. Anything queued after a
		// terminate stays in the queue for the next run.
		while(running){ 						
			switch(op.getOperation()){
			case LuceneOperation.OP_ADD:
				add(op);
				optimizeCount += 1;
				break;
			case LuceneOperation.OP_DELETE:
				remove(op);
				optimizeCount += 1;
				break;
			case LuceneOperation.OP_OPTIMIZE:
				optimize();
				break;
			case LuceneOperation.OP_TERMINATE:
				running = false;
				break;
			default:
				getLog().warn("Invalid operation request: "+op.getOperation());
			}
			
			// Optimize after updating the index.
			// Update, optimize, update, update, optimize is better than 
			// update, update, optimize, update, update, optimize....
			if( optimizeCount >= optimizeInterval ){
				optimize();
				optimizeCount = 0;
			}
			
			// get the next operation if we need one
			if(running){
				op = workQueue.poll();
				running = (op != null);
			}
		}
		// flush the writer to disk every time we perform updates. 
		// Otherwise the searcher will not have access to the newly indexed documents
		try {
			// Runs even when nothing was polled.
			writer.flush();
		} catch (Exception e) {
			getLog().error("Error flushing to Lucene.", e); //$NON-NLS-1$ 
		}
				
	}

}
