/*
 * Maintains a Lucene full-text index of string-like RDF literals, one document per literal, keyed
 * by graph name and by a hash of the literal node. open() first checks for a write.lock file left
 * by an unclean shutdown, then creates an IndexWriter that analyzes text with LQEAnalyzer in
 * INDEXING mode. The public update and flush methods throw DatasetClosedException unless the
 * builder is open. A whole named model is replaced by deleting every document for its graph name
 * and re-adding its literals, while TRS patch lines add or delete single documents matched by
 * graph name and hash. flush and commit both call IndexWriter.commit, timed either locally or
 * through a shared stat manager.
 */
package com.ibm.team.integration.lqe.lib.dataset.lucene;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.datatypes.xsd.impl.XMLLiteralType;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.sparql.core.Quad;
import com.hp.hpl.jena.sparql.core.QuadAction;
import com.hp.hpl.jena.tdb.lib.NodeLib;
import com.ibm.team.integration.lqe.lib.dataset.DatasetProviderException;
import com.ibm.team.integration.lqe.lib.dataset.ILuceneIndexBuilder;
import com.ibm.team.integration.lqe.lib.dataset.NamedModelPatch;
import com.ibm.team.integration.lqe.lib.dataset.nls.Messages;
import com.ibm.team.integration.lqe.lib.dataset.tdb.DatasetClosedException;
import com.ibm.team.integration.lqe.lib.dataset.tdb.DatasetStateException;
import com.ibm.team.integration.lqe.lib.dataset.util.DatasetConstants;
import com.ibm.team.integration.lqe.lib.dataset.util.LockFile;
import com.ibm.team.integration.lqe.lib.trspatch.PatchLine;
import com.ibm.team.integration.lqe.lib.trspatch.RDFPatchUtils;
import com.ibm.team.integration.lqe.lib.utils.RunningStat;
import com.ibm.team.integration.lqe.lib.utils.RunningStatTransactionManager;
import com.ibm.team.integration.lqe.lib.utils.RunningStatType;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 * A local implementation of a Lucene text indexer
 */
public class LuceneIndexBuilder implements ILuceneIndexBuilder {

    public static final String LOCK_FILE_NAME = "write.lock"; //$NON-NLS-1$

    private static Log _log = LogFactory.getLog(LuceneIndexBuilder.class);

    protected final LockFile _lockFile;

    /**
     * Set to true only after the writer exists and reset in close(), so isOpen() implies a usable
     * _writer.
     */
    protected final AtomicBoolean _isOpen = new AtomicBoolean(false);

    protected final AtomicBoolean _isValid = new AtomicBoolean(false);
    
    private final RunningStat fLuceneWriteTimeStat = new RunningStat();
    /**
     * May be null, in which case timings go to fLuceneWriteTimeStat instead.
     */
    private final RunningStatTransactionManager fStatManager;

    protected final File _file;
    protected IndexWriter _writer;
    protected Locale _locale;
    protected boolean _expandUmlaut;
    protected Object _lock = new Object();

    /**
     * Timing falls back to the local stat because no stat manager is given.
     */
    public LuceneIndexBuilder(String ftsLang, File fileDir) {
    	this(ftsLang, fileDir, null);
    }

    public LuceneIndexBuilder(String ftsLang, File fileDir, RunningStatTransactionManager statManager) {
    	if (fileDir == null) {
            throw new IllegalArgumentException("fileDir must not be null"); //$NON-NLS-1$
        }

        _file = fileDir;

        _lockFile = new LockFile(new File(_file, LOCK_FILE_NAME), "rws"); //$NON-NLS-1$

        // The locale decides which LQEAnalyzer chain open() builds for the lex field.
        _locale = LuceneUtil.getLocale(ftsLang);

        // Because open() builds the analyzer in INDEXING mode, this flag does not change the
        // expansion, which stays 1 for indexing.
        _expandUmlaut = true;

        fStatManager = statManager;
    }

    /*
     * ILuceneIndexBuilder interface methods
     */

    @Override
    public boolean isOpen() {
        return _isOpen.get();
    }

    @Override
    public void open() throws DatasetProviderException {
        // Repeated calls return without creating a second writer.
        if (isOpen()) {
            return;
        }


        // use the lock file to see if the lucene index failed to shut down last
        // time
        try {
            if (_lockFile.exists()) {
                // lucene index failed to shut down right last time
                _log.error(MessageFormat
                        .format(Messages
                                .getServerString("LuceneIndexBuilder.abnormalShutdownInit"), //$NON-NLS-1$
                                new Object[] { _file }));
                // The lock file is acquired and released before any writer is created; any failure
                // here aborts open() with DatasetStateException.
                _lockFile.lock();
                _lockFile.unlock(true);
            }
        } catch (Exception e) {
            try {
                // Best-effort release whose own failure is swallowed so the first cause is the one
                // reported.
                _lockFile.unlock(false);
            } catch (Exception e1) {
            }
            throw new DatasetStateException(
                    MessageFormat
                            .format(Messages
                                    .getServerString("LuceneIndexBuilder.lockFailure"), //$NON-NLS-1$
                                    new Object[] { _file }), e);

        }

        // try to open index for writing
        try {
            // If this block fails, _isOpen stays false, so a later open() runs the lock check and
            // writer creation again.
            Directory directory = FSDirectory.open(_file);
            IndexWriterConfig writerConfig = new IndexWriterConfig(
            		Version.LUCENE_43, new LQEAnalyzer(
            				LQEAnalyzer.Mode.INDEXING, _locale,
            				_expandUmlaut));
            _writer = new IndexWriter(directory, writerConfig);
        } catch (Exception e) {
            throw new DatasetStateException(
                    MessageFormat
                            .format(Messages
                                    .getServerString("LuceneIndexBuilder.initFailure"), //$NON-NLS-1$
                                    new Object[] { _file }), e);
        }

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
            throw new DatasetStateException(
                    MessageFormat
                            .format(Messages
                                    .getServerString("LuceneIndexBuilder.closeFailure"), //$NON-NLS-1$
                                    new Object[] { _file }), e);
        } finally {
            // The builder counts as closed even when the writer fails to close, so a later open()
            // builds a new writer rather than returning early.
            _isOpen.set(false);
        }
    }

    /**
     * compareAndSet leaves the flag true on repeated calls.
     */
    @Override
    public void invalidate() throws DatasetProviderException {
        // Record the invalidation if not already recorded
        _isValid.compareAndSet(false, true);
    }

    @Override
    public void commit() throws DatasetProviderException {
    	flush();
    }
    
    @Override
    public void flush() throws DatasetProviderException {
    	// Timing starts before the open check, so a closed-builder call is still timed, and the
    	// finally block always stops the stat.
    	startWriteStat();
        try {
            if (!isOpen()) {
                throw new DatasetClosedException();
            }
            try {

                _writer.commit();
            } catch (Exception e) {
                throw new DatasetStateException(
                        MessageFormat
                                .format(Messages
                                        .getServerString("LuceneIndexBuilder.flushFailure"), //$NON-NLS-1$
                                        new Object[] { _file }), e);
            }
        } finally {
        	// On the local path, stop() is divided by 1,000,000 with integer division; for example
        	// 2,500,000 becomes 2, and the trace reports that as ms.
        	long diff = stopWriteStat();
            if (_log.isTraceEnabled()) {
                _log.trace("Committing write operation to Lucene index took "+diff+" ms.");
            }
        }
    }

    @Override
    public void optimize() throws DatasetProviderException {
        // no-op
    }

    @Override
    public void updateNamedModel(String name, Model model)
            throws DatasetProviderException {
        if (!isOpen()) {
            throw new DatasetClosedException();
        }
        try {
            // Deleting by graph name first keeps a re-indexed model from duplicating documents of
            // its earlier version; neither change is committed here. If indexing fails after the
            // delete, the exception is wrapped and the deletion stays pending in the writer.
            unindexNamedModel(name);
            indexNamedModel(name, model);
        } catch (Exception e) {
            throw new DatasetProviderException(e);
        }
    }

    @Override
    public void updatePatch(NamedModelPatch patch, com.hp.hpl.jena.graph.Node g)
            throws DatasetProviderException {
        if (!isOpen()) {
            throw new DatasetClosedException();
        }
        try {
            // extract the patch lines
            List<PatchLine> patchLines = RDFPatchUtils
                    .getPatchLineListFromPatchLine(g, patch.getPatchString());
            // Each line's own quad graph becomes the graph key, which must equal the name
            // updateNamedModel used for that graph or later deletes will not find these documents;
            // actions other than ADD and DELETE are ignored.
            for (PatchLine patchLine : patchLines) {
                Quad quad = patchLine.getQuad();
                if (patchLine.getQuadAction() == QuadAction.ADD) {
                    indexStatement(quad.getGraph().toString(),
                            quad.getObject());
                } else if (patchLine.getQuadAction() == QuadAction.DELETE) {
                    unindexPatchStatement(quad.getGraph().toString(),
                            quad.getObject());
                }
            }
        } catch (Exception e) {
            throw new DatasetProviderException(e);
        }
    }

    /*
     * Internal helper methods
     */

    protected void indexNamedModel(String name, Model model)
            throws CorruptIndexException, IOException {
        // A null model adds nothing, so updateNamedModel with null just removes the graph's
        // documents.
        if (model == null) {
            return;
        }
        StmtIterator stmts = model.listStatements();
        while (stmts.hasNext()) {
            Statement st = (Statement) stmts.next();
            // Predicates are compared by string form, and TRS ETag statements are never indexed.
            if (st.getPredicate().toString()
                    .equals(DatasetConstants.TRS_ETAG_PROPERTY.toString())) {
                continue;
            }
            indexStatement(name, st);
        }
    }

    protected void indexStatement(String graphName, Statement stmt)
            throws CorruptIndexException, IOException {

        // Each literal statement yields its own document, so one literal appearing in two
        // statements of a graph gives two documents.
        RDFNode o = stmt.getObject();

        if (!o.isLiteral()) {
            return;
        }

        Literal lit = o.asLiteral();

        // index only string literals and plain literals
        if (!indexThisLiteral(lit)) {
            return;
        }

        // asNode() lets both overloads share createDocument, so a literal indexed from a model and
        // the same one deleted by a patch hash alike.
        Document doc = createDocument(graphName, o.asNode());
        _writer.addDocument(doc);
    }

    /**
     * Used for patch quads; applies the same datatype filter as the Statement overload.
     */
    protected void indexStatement(String graphName, Node node)
            throws CorruptIndexException, IOException {
        if (!node.isLiteral()) {
            return;
        }

        if (!allowedDataType(node.getLiteralDatatype())) {
            return;
        }

        Document doc = createDocument(graphName, node);
        _writer.addDocument(doc);
    }

    private Document createDocument(String graphName, Node node) {
        Document doc = new Document();
        // Stored unanalyzed so that a term delete on the exact graph name matches.
        doc.add(new Field("graphKey", graphName, Field.Store.YES, //$NON-NLS-1$
                Field.Index.NOT_ANALYZED));

        // add calculated node hash for later finding of TRS patch nodes
        doc.add(new Field("nodeHash", NodeLib.hash(node).toString(), //$NON-NLS-1$
                Field.Store.YES, Field.Index.NOT_ANALYZED));

        String lex = node.getLiteralLexicalForm();
        String datatype = node.getLiteralDatatypeURI();
        String lang = node.getLiteralLanguage();

        // The only field passed through the writer's LQEAnalyzer.
        doc.add(new Field("lex", lex, Field.Store.YES, Field.Index.ANALYZED)); //$NON-NLS-1$

        // Datatype and language are stored for reading back but not indexed, so queries cannot
        // match on them.
        if (datatype != null) {
            doc.add(new Field("datatype", datatype, Field.Store.YES, //$NON-NLS-1$
                    Field.Index.NO));
        }

        if (lang != null) {
            doc.add(new Field("lang", lang, Field.Store.YES, Field.Index.NO)); //$NON-NLS-1$
        }

        return doc;
    }

    protected void unindexNamedModel(String name) throws CorruptIndexException,
            IOException {
        // Removes every document of the graph, regardless of its literal.
        _writer.deleteDocuments(new Term("graphKey", name)); //$NON-NLS-1$
    }

    protected void unindexPatchStatement(String name, Node object)
            throws DatasetProviderException {
        // A variable node is not a concrete literal to match, so nothing is deleted.
        if (object.isVariable()) {
            // no-op
            return;
        }

        TermQuery graphQuery = new TermQuery(new Term("graphKey", name)); //$NON-NLS-1$
        TermQuery hashQuery = new TermQuery(new Term("nodeHash", //$NON-NLS-1$
                NodeLib.hash(object).toString()));
        // Both clauses are required: the same literal in another graph stays, but every copy of it
        // in this graph is removed, so deleting one of two statements that share a literal removes
        // both documents.
        BooleanQuery query = new BooleanQuery();
        query.add(graphQuery, BooleanClause.Occur.MUST);
        query.add(hashQuery, BooleanClause.Occur.MUST);

        try {
            _writer.deleteDocuments(query);
        } catch (Exception e) {
            throw new DatasetProviderException(e);
        }
    }

    protected boolean indexThisLiteral(Literal literal) {
        RDFDatatype dtype = literal.getDatatype();
        return allowedDataType(dtype);
    }

    /**
     * A null datatype is accepted, and xsd:string and rdf:XMLLiteral are matched by URI; any other
     * type is rejected, for example "42"^^xsd:integer is not indexed.
     */
    protected boolean allowedDataType(RDFDatatype dtype) {
        if (dtype == null) {
            return true;
        }

        if (dtype.getURI().equals(XSDDatatype.XSDstring.getURI())) {
            return true;
        }

        if (dtype.getURI().equals(XMLLiteralType.theXMLLiteralType.getURI())) {
            return true;
        }

        return false;
    }

	@Override
	public RunningStat getWriteStat() {
		// This stat receives timings only when no stat manager was supplied.
		return fLuceneWriteTimeStat;
	}

	/**
	 * Each start must be paired with stopWriteStat() on the same path; flush() does this in a
	 * finally block.
	 */
	private long startWriteStat() {
		if(fStatManager == null) {
			return fLuceneWriteTimeStat.start();
		} else {
			return fStatManager.startStat(RunningStatType.LUCENE_WRITE);
		}
	}
	
	private long stopWriteStat() {
		if(fStatManager == null) {
			return fLuceneWriteTimeStat.stop(true, true)/1000000;
		} else {
			return fStatManager.stopStat(RunningStatType.LUCENE_WRITE);
		}
	}
}
