/*
 * Maintains a Lucene full-text index over the literal values of RDF named graphs, kept in a
 * directory on disk. open reports a leftover write.lock from an abnormal shutdown, then creates an
 * IndexWriter whose analyzer runs in indexing mode with the locale and umlaut setting read from
 * the configuration. updateNamedModel replaces a graph's entries by deleting every document tagged
 * with its graph name, then adding one document per qualifying literal statement. Changes become
 * durable only when commit or flush calls the writer's commit, which is timed by the shared
 * RunningStat. Flushing and updating throw DatasetClosedException unless open has succeeded.
 */
package com.ibm.team.jis.lqe.dataset.lucene;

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
import com.ibm.team.jis.lqe.dataset.tdb.DatasetClosedException;
import com.ibm.team.jis.lqe.dataset.tdb.DatasetStateException;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.LockFile;
import com.ibm.team.jis.lqe.util.RunningStat;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

public class LuceneIndexBuilder implements ILuceneIndexBuilder {
	/**
	 * Same name as the lock file Lucene's IndexWriter keeps in the index directory, so the check
	 * in open sees a lock left by a writer that was never closed.
	 */
	public final static String LOCK_FILE_NAME = "write.lock"; 
	private static Log _log = LogFactory.getLog(LuceneIndexBuilder.class);
	protected final LockFile _lockFile;
	protected final Configuration _config;
	/**
	 * Set only after the IndexWriter has been created, and cleared in close even when closing the
	 * writer fails.
	 */
	protected final AtomicBoolean _isOpen = new AtomicBoolean(false);
	protected final AtomicBoolean _isValid = new AtomicBoolean(false);
	private final RunningStat fLuceneWriteTimeStat = new RunningStat();
	protected final File _file;
	protected IndexWriter _writer;

	protected Locale _locale;
	protected boolean _expandUmlaut;
	
	protected Object _lock = new Object();
	
	public LuceneIndexBuilder(final Configuration config, final File fileDir) {
		if (fileDir == null) {
			throw new IllegalArgumentException("fileDir must not be null");
		}
		_file = fileDir;
		_lockFile = new LockFile(new File(_file, LOCK_FILE_NAME), "rws");
		_config = config;
		// Read once at construction, so every writer this instance opens uses the same analysis
		// settings.
		_locale = LuceneUtil.getLocale(config);
		_expandUmlaut = LuceneUtil.expandUmlaut(config);
	}	
	
	
	@Override
	public boolean isOpen() {
		return _isOpen.get();
	}

	@Override
	public void open() throws DatasetProviderException {
		// A second open is a no-op and does not create a second writer on the same directory.
		if (isOpen())
			return;
		
		/* a leftover lock file indicates an abnormal shutdown;
		 * report it and release the lock
		 */
		try {
			if (_lockFile.exists()) {
				_log.error(new DatasetStateException(MessageFormat.format(
						Messages.getServerString("LuceneIndexBuilder.abnormalShutdownInit"), //$NON-NLS-1$
						_file)));
				// Any failure while checking, locking or unlocking lands in the catch below, which
				// makes a best-effort release and reports a lock failure instead of opening.
				_lockFile.lock();
				_lockFile.unlock(true);
			}
		} catch (Exception e) {
			try {
				// Failures of this release are swallowed so the original cause is the one wrapped
				// and thrown.
				_lockFile.unlock(false);
			} catch (Exception e2) {
				// ignore
			}
			throw new DatasetStateException(MessageFormat.format(
					"Lucene Lock Failure [location={0}]", _file), e); //$NON-NLS-1$
		}
		
 		try {
			Directory directory = FSDirectory.open(_file);
			// INDEXING mode fixes the analyzer's MultiCharacterFilter mode at 1 whatever the
			// umlaut setting.
			IndexWriterConfig conf = new IndexWriterConfig(Version.LUCENE_43, new LQEAnalyzer(LQEAnalyzer.Mode.INDEXING, _locale, _expandUmlaut));
			_writer =  new IndexWriter(directory, conf);
		} catch (Exception e1) {
			throw new DatasetStateException(MessageFormat.format(
					"Lucene Initialization Failure [location={0}]", _file), e1); //$NON-NLS-1$
		}

		// Reached only once the writer exists, so a failed open leaves the builder closed and open
		// can be called again.
		_isOpen.set(true);
	}


	@Override
	public void close() throws DatasetProviderException {
		if (!isOpen()) {
			return;
		}
		try {
			_writer.close();			
		} catch (Exception e) {
			throw new DatasetStateException(MessageFormat.format(
					"Error closing Lucene index [location={0}]", _file), e); //$NON-NLS-1$
		} finally {
			// In finally, so a failed close still marks the builder closed, and a later close
			// returns at once without retrying.
			_isOpen.set(false);
		}

	}


	@Override
	public void invalidate() throws DatasetProviderException {
		_isValid.compareAndSet(false, true);		
	}


	@Override
	public void commit() throws DatasetProviderException {
		// commit and flush both end in IndexWriter.commit; there is no separate buffered step.
		flush();
	}


	@Override
	public void flush() throws DatasetProviderException {
		// Started before the open check and stopped in finally, so calls that fail are timed too.
		fLuceneWriteTimeStat.start();
		try {
			if (!isOpen()) {
				throw new DatasetClosedException();
			}
			
			try {
			    _writer.commit();
			    
			} catch (Exception e) {
				throw new DatasetStateException(MessageFormat.format(
						"Error flushing Lucene index [location={0}]", _file), e);
			}	
		} finally {
			fLuceneWriteTimeStat.stop();
		}
	}


	@Override
	public void optimize() throws DatasetProviderException {
		// no-op
	}

	@Override
	public void updateNamedModel(NamedModel namedModel) throws DatasetProviderException {
		if (!isOpen()) {
			throw new DatasetClosedException();
		}
		
		try {
		    // Deleting first makes a re-index replace the graph's old documents instead of
		    // duplicating them. Both changes stay uncommitted until flush or commit, and if
		    // indexing fails partway, the delete and any added documents are still pending in the
		    // writer.
		    unindexNamedModel(namedModel.getName());
		    indexNamedModel(namedModel);
		} catch(Exception e) {
			throw new DatasetProviderException(e);
		}
		
	}

	/**
	 * Index all of the statements in the {@link NamedModel}.
	 */
	protected void indexNamedModel(NamedModel namedModel) throws CorruptIndexException, IOException {
		String name = namedModel.getName();
		Model model = namedModel.getModel();
		// A graph without a Model ends with no documents, since updateNamedModel has already
		// deleted its old ones.
		if(model == null)
			return;
	
		StmtIterator stmts = model.listStatements();
		while(stmts.hasNext()) {
			Statement stmt = stmts.next();
			indexStatement(name, stmt);
		}
	}
	
	/**
	 * Index a {@link Statement}.
	 */
	protected  void indexStatement(String graphName, Statement stmt) throws CorruptIndexException, IOException {
		RDFNode o = stmt.getObject();
		// A statement whose object is a resource yields no document; only literal objects become
		// searchable.
		if(! o.isLiteral())
			return;     // s-p-URI

		Literal lit = o.asLiteral();     // s-p-literal
		if(!indexThisLiteral(lit))
			return;

		Document doc = new Document();

		// Stored untokenized so the exact graph name matches the Term used by unindexNamedModel.
		doc.add(new Field("graphKey", graphName, Field.Store.YES, Field.Index.NOT_ANALYZED));
		
		Node node = o.asNode();
		
		// Stored but not indexed, so it can be read from a hit but not searched.
		doc.add(new Field("nodeHash", NodeLib.hash(node).toString(), Field.Store.YES, Field.Index.NO));
		
		String lex = node.getLiteralLexicalForm();
		String datatype = node.getLiteralDatatypeURI();
		String lang = node.getLiteralLanguage();
		
		
		// Only this field is analyzed, so full-text queries match the literal's lexical form;
		// datatype and lang are stored for retrieval only.
		doc.add(new Field("lex",  lex, Field.Store.YES, Field.Index.ANALYZED));
		
		if (datatype != null)
			doc.add(new Field("datatype", datatype, Field.Store.YES, Field.Index.NO));

		if (lang != null)
			doc.add(new Field("lang", lang, Field.Store.YES, Field.Index.NO));

		_writer.addDocument(doc);
	
	}
	
	/**
	 * Delete all documents associated with the specified graph name
	 */
	protected void unindexNamedModel(String name) throws CorruptIndexException, IOException {
		_writer.deleteDocuments(new Term("graphKey", name));
	}
	
	/**
	 * Tests whether the given literal is to be indexed. Only plain literals,
	 * xsd:string literals and XML literals are applicable.
	 */
	protected boolean indexThisLiteral(Literal literal)
	{
		RDFDatatype dtype = literal.getDatatype();
		// For example, a plain or language-tagged literal "hello"@en is indexed, while "42" typed
		// as xsd:int reaches the final false and is skipped.
		if ( dtype == null )
			// Plain literal
			return true;
		
		if ( dtype.getURI().equals(XSDDatatype.XSDstring.getURI()) )
			return true;
		
		if ( dtype.getURI().equals(XMLLiteralType.theXMLLiteralType.getURI()) )
			return true;
	
		return false;
	}


	@Override
	public RunningStat getWriteStat() {
		return fLuceneWriteTimeStat;
	}
}
