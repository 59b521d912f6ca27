/*
 * Maintains a Lucene full-text index of the literal values in RDF named graphs, kept in one
 * directory on disk. open() checks for a lock file left by an earlier run, then creates the
 * IndexWriter that every other operation uses, and close() releases it. The write and read
 * operations throw DatasetClosedException while the builder is closed. updateNamedModel() replaces
 * all index documents of one graph, and createIndexReader() hands out a new reader, flushing
 * buffered writes first whenever the index was marked invalid. Flush times are collected in a
 * RunningStat exposed through getWriteStat().
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.datatypes.xsd.impl.XMLLiteralType;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.tdb.lib.NodeLib;
import com.ibm.team.jis.lqe.dataset.DatasetProviderException;
import com.ibm.team.jis.lqe.dataset.ILuceneIndexBuilder;
import com.ibm.team.jis.lqe.dataset.NamedModel;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.LockFile;
import com.ibm.team.jis.lqe.util.RunningStat;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;

public class LuceneIndexBuilder implements ILuceneIndexBuilder {

	private static Log _log = LogFactory.getLog(LuceneIndexBuilder.class);

	/**
	 * Marker file named write.lock inside the index directory, opened in mode "rws"; finding it
	 * already present at open() is taken as a sign of an abnormal shutdown.
	 */
	protected final LockFile _lockFile;

	/**
	 * Both flags are atomic, so each check or transition is a single operation; _isOpen is set
	 * only after the writer is created and is cleared by close().
	 */
	protected final AtomicBoolean       _isOpen = new AtomicBoolean(false);
	/**
	 * Starts false, so the first createIndexReader() flushes; invalidate() drops it back to false
	 * to force another flush before the next reader.
	 */
	protected final AtomicBoolean       _isValid = new AtomicBoolean(false);
	
	/**
	 * Times flush() calls only, and commit() goes through flush(); adding or deleting documents is
	 * not timed.
	 */
	private final RunningStat 			fLuceneWriteTimeStat = new RunningStat();

	protected final File  				 _file;
	protected       IndexWriter _writer;
	protected       Object               _lock   = new Object();

	public LuceneIndexBuilder(File fileDir) {
		if (fileDir == null)
			throw new IllegalArgumentException("fileDir must not be null");
		_file = fileDir;
		_lockFile = new LockFile(new File(_file, "write.lock"), "rws");
	}
	
	
	
	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.dataset.ILuceneIndexBuilder#isOpen()
	 */
	
	public boolean isOpen() {
		return _isOpen.get();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.dataset.ILuceneIndexBuilder#open()
	 */
	
	public void open() throws DatasetProviderException {
		// Opening twice is a no-op, so the existing writer is kept rather than replaced.
		if (isOpen())
			return;

		// check for abnormal shutdown
		try {
			// A lock file surviving from a previous run is logged as an error but does not stop
			// open(); it is then locked and unlocked with true before the index directory is
			// touched.
			if (_lockFile.exists()) {
				_log.error( new DatasetStateException(MessageFormat.format( Messages.getServerString("LuceneIndexBuilder.abnormalShutdownInit"),_file)));
				_lockFile.lock();
				_lockFile.unlock(true);
			}
		} catch (Exception e) {
			// something wicked happened
			try {
				// Best-effort release so a failed check does not leave the lock held; any error
				// here is dropped so the original cause is the one reported.
				_lockFile.unlock(false);
			} catch (Exception ignored) {}

			throw new DatasetStateException(MessageFormat.format("Lucene Lock Failure [location={0}]", _file), e);
		}

		try {
			Directory directory = FSDirectory.getDirectory(_file);
			// The writer uses the same LuceneAnalyzer that the search function parses queries
			// with, so indexed text and query words are split and normalised alike. When debug
			// logging is on, Lucene's internal diagnostics go to standard output.
			_writer = new IndexWriter(directory, true, new LuceneAnalyzer());
			if (_log.isDebugEnabled()) _writer.setInfoStream(System.out);
		} catch (Exception e) {
			throw new DatasetStateException(MessageFormat.format("Lucene Initialization Failure [location={0}]", _file), e);
		}

		// Set last so that a failure in either step above leaves the builder closed and open() can
		// be retried.
		_isOpen.set(true);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.dataset.ILuceneIndexBuilder#close()
	 */
	
	public void close() throws DatasetProviderException {
		if (!isOpen())
			return;

		try {
			_writer.close();
		} catch (Exception e) {
			throw new DatasetStateException(
					MessageFormat.format("Error closing Lucene index [location={0}]", _file), e);
		} finally {
			// Cleared even when closing the writer throws, so the builder is reported closed and a
			// later open() creates a new writer.
			_isOpen.set(false);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.dataset.ILuceneIndexBuilder#invalidate()
	 */
	
	public void invalidate() throws DatasetProviderException {
		// Only a true-to-false change; calling it on an already invalid index does nothing, and it
		// writes nothing itself.
		_isValid.compareAndSet(true, false);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.dataset.ILuceneIndexBuilder#commit()
	 */
	
	public void commit() throws DatasetProviderException
	{
		// A commit is just a flush of the writer's buffered changes, timed the same way.
		flush();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.dataset.ILuceneIndexBuilder#flush()
	 */
	
	public void flush() throws DatasetProviderException
	{
		// The stop in finally records the call even when it fails, including the closed case.
		fLuceneWriteTimeStat.start();
		try
		{
			if (!isOpen())
				throw new DatasetClosedException();
			try 
			{
				_writer.flush();
			} catch (Exception e) 
			{
				throw new DatasetStateException(MessageFormat.format("Error flushing Lucene index [location={0}]", _file), e);
			}
		} 
		finally { fLuceneWriteTimeStat.stop(); }
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.dataset.ILuceneIndexBuilder#optimize()
	 */
	
	public void optimize() throws DatasetProviderException
	{
		if (!isOpen())
			throw new DatasetClosedException();
		try 
		{
			_writer.optimize();
		} catch (Exception e) 
		{
			throw new DatasetStateException(MessageFormat.format("Error flushing Lucene index [location={0}]", _file), e);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.dataset.ILuceneIndexBuilder#createIndexReader()
	 */
	
	public IndexReader createIndexReader() throws DatasetProviderException,CorruptIndexException,IOException
	{
		if (!isOpen())
			throw new DatasetClosedException();
		
		// The flag is set back to valid before flushing, so only the first reader after an
		// invalidate, or the very first reader, triggers the flush.
		if (_isValid.compareAndSet(false, true))
			flush();
		
		// Each call opens a new reader over the directory; the caller owns it and has to close it.
		Directory directory = FSDirectory.getDirectory(_file);
		return IndexReader.open(directory);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.dataset.ILuceneIndexBuilder#updateNamedModel(com.ibm.team.jis.lqe.dataset.NamedModel)
	 */
	
	public void updateNamedModel(NamedModel namedModel) throws DatasetProviderException
	{
		if (!isOpen())
			throw new DatasetClosedException();
		
		try
		{
			// Deletion must come first: Lucene applies a delete by term to documents added before
			// it, so the reverse order would also remove the graph's new documents. A failure part
			// way leaves the delete queued and only some documents re-added, and is rethrown as
			// DatasetProviderException.
			unindexNamedModel(namedModel.getName());
			indexNamedModel(namedModel);
		}
		catch (Exception ex)
		{
			throw new DatasetProviderException(ex);
		}
	}
	
	protected void indexNamedModel(NamedModel namedModel) throws CorruptIndexException, IOException
	{
		String name = namedModel.getName();
		Model model = namedModel.getModel();
		
		// A graph without a model is simply left empty in the index, since updateNamedModel() has
		// already deleted its old documents.
		if (model == null)
			return;
		
		StmtIterator stmts = model.listStatements();
		while (stmts.hasNext())
			indexStatement(name, stmts.next());
	}
	
	protected void indexStatement(String graphName, final Statement stmt) throws CorruptIndexException, IOException
	{
		RDFNode o = stmt.getObject();
		
		// Only literal objects are indexed; statements whose object is a resource or blank node
		// produce no document.
		if (!o.isLiteral())
			return;
		
		Literal lit = o.asLiteral();
		if (!indexThisLiteral(lit))
			return;
		
		Document doc = new Document();
		
		// One document per qualifying statement. graphKey is indexed as a single untokenised term
		// so unindexNamedModel() can delete a whole graph by its exact name.
		doc.add(new Field("graphKey", graphName, Field.Store.YES, Field.Index.UN_TOKENIZED));
		
		Node node = o.asNode();
		// Stored but not searchable; the search function uses this hash to collapse several
		// documents for the same literal node into one result.
		doc.add(new Field("nodeHash", NodeLib.hash(node).toString(), Field.Store.YES, Field.Index.NO));
		
		String lex = node.getLiteralLexicalForm();
		String datatype = node.getLiteralDatatypeURI();
		String lang = node.getLiteralLanguage();
	
		// Only the lexical form is tokenised and searchable; datatype and language are stored so
		// the literal can be rebuilt from a hit.
		doc.add(new Field("lex", lex, Field.Store.YES, Field.Index.TOKENIZED));
		if (datatype != null)
			doc.add(new Field("datatype", datatype, Field.Store.YES, Field.Index.NO));
		if (lang != null)
			doc.add(new Field("lang", lang, Field.Store.YES, Field.Index.NO));
		
		_writer.addDocument(doc);
	}
	
	protected void unindexNamedModel(String name) throws CorruptIndexException, IOException
	{
		_writer.deleteDocuments(new Term("graphKey",name));
	}
	
	/**
	 * Accepts plain literals with no datatype, xsd:string and XML literals; any other typed
	 * literal, such as "42"^^xsd:int or a date, is skipped.
	 */
	protected boolean indexThisLiteral(Literal literal)
	{
		RDFDatatype dtype = literal.getDatatype();
		if (dtype == null)
			return true;
		if (dtype.getURI().equals(XSDDatatype.XSDstring.getURI()))
			return true;
		if (dtype.getURI().equals(XMLLiteralType.theXMLLiteralType.getURI()))
			return true;
		
		return false;
	}

	@Override
	public RunningStat getWriteStat() 
	{
		// Returns the live statistics object itself, so callers see later updates.
		return fLuceneWriteTimeStat;
	}
}
