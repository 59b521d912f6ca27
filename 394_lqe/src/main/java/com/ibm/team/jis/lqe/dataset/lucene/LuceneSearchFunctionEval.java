/*
 * Implements a SPARQL property function that runs a Lucene full-text query and yields one binding
 * per matching indexed literal. build checks the argument shapes when the query is built.
 * execEvaluated then passes the object's lexical form to LuceneQueryIterator, which parses it,
 * searches the index directory named in the query Context and hands the top hits to
 * LuceneBindingIterator. That iterator feeds LuceneHitIterator's normalized hits through
 * LuceneBindingGenerator, which drops low-scoring and already-seen nodes and wraps each remaining
 * hit in a LuceneBindingMap that decodes the literal only when asked. The index reader opened by
 * the query iterator stays open until closeIterator runs.
 */
package com.ibm.team.jis.lqe.dataset.lucene;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.TypeMapper;
import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.graph.NodeFactory;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.binding.BindingHashMap;
import com.hp.hpl.jena.sparql.engine.binding.BindingMap;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIter;
import com.hp.hpl.jena.sparql.pfunction.PropFuncArg;
import com.hp.hpl.jena.sparql.pfunction.PropFuncArgType;
import com.hp.hpl.jena.sparql.pfunction.PropertyFunctionEval;
import com.hp.hpl.jena.sparql.util.Context;
import com.hp.hpl.jena.util.iterator.MapFilter;
import com.hp.hpl.jena.util.iterator.MapFilterIterator;
import com.hp.hpl.jena.util.iterator.NiceIterator;
import com.hp.hpl.jena.util.iterator.WrappedIterator;
import com.ibm.team.jis.lqe.dataset.LuceneSearchException;
import com.ibm.team.jis.lqe.dataset.tdb.QueryContext;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopFieldCollector;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

public class LuceneSearchFunctionEval extends PropertyFunctionEval {

	private static final Log _log = LogFactory.getLog(LuceneSearchFunctionEval.class);

	public LuceneSearchFunctionEval() {
		// Declares the subject as an argument list and the object as a single node, which are the
		// shapes build then checks in detail.
		super(PropFuncArgType.PF_ARG_LIST, PropFuncArgType.PF_ARG_SINGLE);
	}

	@Override
	public void build(PropFuncArg argSubject, Node predicate, PropFuncArg argObject, ExecutionContext execCxt) {
		super.build(argSubject, predicate, argObject, execCxt);

		// A list of one or two members passes: either the match variable alone, or the match
		// variable followed by a score variable.
		if (!argSubject.isList() || argSubject.getArgListSize() == 0 || argSubject.getArgListSize() > 2)
			throw new LuceneSearchException("Subject requires a list with 2 arguments");

		if (!argSubject.getArg(0).isVariable())
			throw new LuceneSearchException("First argument (matched literal) must be a variable");

		if (argSubject.getArgListSize() == 2 && !argSubject.getArg(1).isVariable())
			throw new LuceneSearchException("Second argument (match score) must be a variable");

		if (argObject.isList() || !isParsableQueryNode(argObject.getArg()))
			throw new LuceneSearchException("Object must be a valid Lucene Query literal");
	}

	/**
	 * Only a literal with no datatype counts; a null node, an IRI, a blank node or a typed literal
	 * fails.
	 */
	protected boolean isParsableQueryNode(Node n) {
		return n != null && n.isLiteral() && (n.getLiteralDatatype() == null);
	}

	@Override
	public QueryIterator execEvaluated(Binding binding, PropFuncArg argSubject, Node predicate, PropFuncArg argObject,
			ExecutionContext context) {
		// Only the object's lexical form is used here; the variables that get bound are read from
		// the Context through QueryContext, not from argSubject.
		return new LuceneQueryIterator(binding, argObject.getArg().getLiteralLexicalForm(), context);
	}

	/**
	 * Does all the searching in the constructor, so the hit list is fixed before the first binding
	 * is requested; later calls only step through it.
	 */
	class LuceneQueryIterator extends QueryIter {

		final Context _context;
		final Query _query;
		final LuceneBindingIterator _iterator;
		final IndexReader _reader;




		public LuceneQueryIterator(Binding parent, String query, ExecutionContext execCxt) {
			super(execCxt);

			_context = execCxt.getContext();
			if (_context == null)
				throw new LuceneSearchException("Context missing from ExecutionContext");

			File location = QueryContext.getLuceneDirectory(_context);
			if (location == null)
				throw new LuceneSearchException("Lucene location missing from Context");

			try {
				// Terms without an explicit field search the lex field, which holds each literal's
				// lexical form, as LuceneBindingMap.get1 reads it back.
				QueryParser parser = new QueryParser(Version.LUCENE_43, "lex", QueryContext.getLuceneQueryAnalyzer(_context));
				_query = parser.parse(query);

				Directory directory = FSDirectory.open(location);
				_reader = DirectoryReader.open(directory);
				IndexSearcher searcher = new IndexSearcher(_reader);

				Sort sort = QueryContext.getLuceneQuerySort(_context);
				int maxBindings = QueryContext.getLuceneMaxBindings(_context);
				// Keeps at most maxBindings top hits in the given sort order. The first three
				// flags fill the sort fields and track each hit's score and the maximum score, so
				// scores stay real numbers even under a field sort, which LuceneHitIterator needs
				// for normalizing.
				TopFieldCollector topField = TopFieldCollector.create(sort, maxBindings, true, true, true, true);
				searcher.search(_query, topField);
				ScoreDoc[] hits = topField.topDocs().scoreDocs;

				_iterator = new LuceneBindingIterator(_reader, parent, hits, _context);

			} catch (Exception e) {
				throw new LuceneSearchException(e);
			}
		}




		@Override
		protected boolean hasNextBinding() {
			return _iterator.hasNext();
		}

		@Override
		protected Binding moveToNextBinding() {
			return _iterator.next();
		}

		/**
		 * Once the reader is closed, a hit whose Document was not yet loaded can no longer read
		 * its stored fields.
		 */
		@Override
		protected void closeIterator() {
			try {
				_reader.close();
			} catch (IOException e) {
				_log.warn(e);
			}
		}

		@Override
		protected void requestCancel() {
		}
	}


	/**
	 * Pairs a hit with its reader and the normalizing divisor. The stored Document is loaded on
	 * first request and cached, so a hit dropped on score never touches stored fields.
	 */
	class LuceneHit {
		private final ScoreDoc _scoreDoc;
		private final IndexReader _reader;
		private final float _scoreDiv;
		private Document _doc = null;

		protected LuceneHit(IndexReader reader, ScoreDoc scoreDoc, float scoreDiv) {
			super();
			this._scoreDoc = scoreDoc;
			this._reader = reader;
			this._scoreDiv = scoreDiv;
		}

		public Document getDocument() throws CorruptIndexException, IOException {
			return _doc == null ? (_doc = _reader.document(_scoreDoc.doc)) : _doc;
		}

		public float getScore() {
			return _scoreDoc.score / _scoreDiv;
		}
	}

	class LuceneHitIterator extends NiceIterator<LuceneHit> {
		private final IndexReader _reader;
		private final ScoreDoc[] _hits;
		private int _index = 0;
		private final float _scoreDiv;

		/**
		 * Example: hits scoring 4.0 then 1.0 normalize to 1.0 and 0.25. An empty array, or a first
		 * score of zero or less, keeps the divisor at 1, so scores pass through unchanged.
		 */
		public LuceneHitIterator(IndexReader reader, ScoreDoc[] hits) {
			super();
			this._reader = reader;
			this._hits = hits;
			// Scores are normalized relative to the first hit's score
			_scoreDiv = hits.length > 0 && hits[0].score > 0 ? hits[0].score : 1f;
		}

		@Override
		public boolean hasNext() {
			return _index < _hits.length;
		}

		@Override
		public LuceneHit next() {
			// ensureHasNext throws NoSuchElementException past the end, so _index never indexes
			// beyond the array.
			ensureHasNext();

			return new LuceneHit(_reader, _hits[_index++], _scoreDiv);
		}
	}

	/**
	 * Maps each hit through LuceneBindingGenerator; MapFilterIterator skips hits for which accept
	 * returns null, so _bindings counts only bindings actually returned.
	 */
	class LuceneBindingIterator extends MapFilterIterator<LuceneHit, Binding> {

		final int _maxBindings;
		int _bindings = 0;

		public LuceneBindingIterator(IndexReader reader, Binding parent, ScoreDoc[] hits, Context context) {
			super(new LuceneBindingGenerator(parent, context), new LuceneHitIterator(reader, hits));
			this._maxBindings = QueryContext.getLuceneMaxBindings(context);
		}

		@Override
		public synchronized boolean hasNext() {
			// Stops after maxBindings bindings have been returned. The count rises in next, so
			// calling hasNext without a following next does not use up the budget.
			return _bindings < _maxBindings ? super.hasNext() : false;
		}

		@Override
		public synchronized Binding next() {
			Binding next = super.next();
			_bindings++;
			return next;
		}

		@Override
		public void close() {
			super.close();
		}
	}

	/**
	 * Extends the parent binding with one extra variable, the match variable, which is never
	 * stored in the hash map. Its literal is built from the stored Document on the first get1 and
	 * cached in _node, while size, emptiness, the variable list and contains all report it as
	 * present.
	 */
	class LuceneBindingMap extends BindingHashMap {
		final Var _matchVar;
		final Document _doc;
		Node _node;

		public LuceneBindingMap(Binding parent, Var matchVar, Document doc) {
			super(parent);
			this._matchVar = matchVar;
			this._doc = doc;
		}

		@Override
		protected int size1() {
			return super.size1() + 1;
		}

		@Override
		protected boolean isEmpty1() {
			return false;
		}

		@Override
		public Iterator<Var> vars1() {
			// Yields the variables stored in the map, then the match variable exactly once.
			return WrappedIterator.create(super.vars1()).andThen(new Iterator<Var>() {
				boolean hasNext = true;

				@Override
				public boolean hasNext() {
					return hasNext;
				}

				@Override
				public Var next() {
					if (!hasNext())
						throw new NoSuchElementException();
					hasNext = false;
					return _matchVar;
				}

				@Override
				public void remove() {
					throw new UnsupportedOperationException();
				}
			});
		}

		@Override
		public boolean contains1(Var var) {
			return _matchVar.equals(var) ? true : super.contains1(var);
		}

		@Override
		public Node get1(Var var) {
			if (_matchVar.equals(var)) {
				if (_node != null)
					return _node;
				// Rebuilds the literal from the stored lex, lang and datatype fields, resolving a
				// datatype name through TypeMapper; a missing lex field is reported as a corrupt
				// index.
				String lex = _doc.get("lex");
				if (lex == null)
					throw new LuceneSearchException(new CorruptIndexException("Missing lex field for Document " + _doc.toString()));
				String lang = _doc.get("lang");
				String datatype = _doc.get("datatype");
				_node =
						NodeFactory.createLiteral(lex, lang,
								datatype == null ? null : TypeMapper.getInstance().getTypeByName(datatype));
				return _node;
			}
			return super.get1(var);
		}

		@Override
		protected void checkAdd1(Var v, Node node) {
			// The match variable's value comes from the document, so adding it explicitly is
			// refused.
			if (_matchVar.equals(v))
				throw new IllegalStateException();
			super.checkAdd1(v, node);
		}
	}

	/**
	 * Holds the three literal parts and turns them into a node the same way LuceneBindingMap.get1
	 * does.
	 */
	class LuceneLexNode {

		final String _lex;
		final String _lang;
		final String _dt;

		public LuceneLexNode(String lex, String lang, String dt) {
			_lex = lex;
			_lang = lang;
			_dt = dt;
		}

		public Node asNode() {
			return NodeFactory.createLiteral(_lex, _lang, _dt == null ? null : TypeMapper.getInstance().getTypeByName(_dt));
		}
	}

	/**
	 * Turns each hit into a binding, or into null to skip it. One generator serves a whole query,
	 * so _nodeHashes spans every hit of that query.
	 */
	class LuceneBindingGenerator implements MapFilter<LuceneHit, Binding> {
		final Binding _parent;

		final Var _matchVar;
		final Var _scoreVar;
		final float _minScore;
		private Set<String> _nodeHashes = new HashSet<String>();

		LuceneBindingGenerator(Binding parent, Context context) {
			_parent = parent;
			_matchVar = QueryContext.getLuceneMatchVar(context);
			_scoreVar = QueryContext.getLuceneScoreVar(context);
			_minScore = QueryContext.getLuceneMinScore(context);
		}

		@Override
		public Binding accept(LuceneHit hit) {
			try {

				float score = hit.getScore();
				// Hits below the configured minimum normalized score are dropped before the
				// document is loaded. For example, a minimum of 0.5 keeps hits scoring at least
				// half of the first hit's score.
				if (score < _minScore)
					return null;

				Document doc = hit.getDocument();
				String nodeHash = doc.get("nodeHash");
				// This exception is caught below, so a hit without a nodeHash is logged and
				// skipped rather than failing the query.
				if (nodeHash == null)
					throw new CorruptIndexException("Missing nodeHash field for " + doc.toString());
				nodeHash = nodeHash.intern();
				// Skip documents for nodes that were already bound
				if (_nodeHashes.contains(nodeHash))
					return null;
				// The hash is recorded only after the score check, so a low-scoring duplicate
				// never blocks a later hit for the same node; the first hit in sort order that
				// passes wins.
				_nodeHashes.add(nodeHash);

				BindingMap bindingMap = new LuceneBindingMap(_parent, _matchVar, doc);

				if (_scoreVar != null) {
					RDFDatatype dt = TypeMapper.getInstance().getTypeByClass(Float.class);
					// Binds the score as a typed literal, using the datatype that TypeMapper
					// registers for Float and writing the value with that datatype's unparse.
					bindingMap.add(_scoreVar, NodeFactory.createLiteral(dt.unparse(score), dt));
				}

				return bindingMap;

			} catch (Exception e) {
				// Any failure, including the index errors above, is logged, and the hit is skipped
				// by returning null.
				_log.warn(e);
				return null;
			}
		}

	}
}
