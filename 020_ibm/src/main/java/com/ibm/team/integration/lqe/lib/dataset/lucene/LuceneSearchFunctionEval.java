/*
 * Runs a Lucene full-text search as a SPARQL property function and yields one binding per distinct
 * matching document. execEvaluated builds a LuceneQueryIterator, which does all of the work at
 * construction. It parses the object literal, opens a reader on the index directory named in the
 * query context, and collects the top hits. Those hits pass through LuceneHitIterator, which wraps
 * each one as a LuceneHit, and then through LuceneBindingGenerator, which filters them and maps
 * each to a binding. LuceneBindingIterator caps how many bindings come out. The match variable,
 * score variable, minimum score, sort and cap are all read from the context. The reader stays open
 * until closeIterator, because documents are loaded from it lazily.
 */
package com.ibm.team.integration.lqe.lib.dataset.lucene;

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
import com.ibm.team.integration.lqe.lib.dataset.LuceneSearchException;
import com.ibm.team.integration.lqe.lib.dataset.tdb.QueryContext;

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

/**
 * Property function that evaluates a Lucene query against a Lucene index.
 * 
 * <pre>
 *   ( ?lex [?score] ) predicate "LUCENE-QUERY" .
 * </pre>
 * 
 * The subject is a list of one or two variables: the first is bound to the
 * matched literal, the second (optional) to the match score. The object must be
 * a plain literal holding the Lucene query. Scores are relative to the score of
 * the first hit.
 */
public class LuceneSearchFunctionEval extends PropertyFunctionEval {
	private static final Log _log = LogFactory.getLog(LuceneSearchFunctionEval.class);


	class LuceneLexNode {
		final String _lex;
		final String _lang;
		final String _dt;

		public LuceneLexNode(String lex, String lang, String dt) {
			_lex = lex; 
			_lang = lang;
			_dt = dt;
		}
			
		/**
		 * A null datatype name gives a literal with no datatype; otherwise the datatype is looked
		 * up by its URI in the TypeMapper.
		 */
		public Node asNode() { return NodeFactory.createLiteral( _lex , _lang, (_dt==null) ? null : TypeMapper.getInstance().getTypeByName(_dt)); }
	}

	/**
	 * Binding that exposes the match variable on top of its parent without storing it in the map.
	 * The value is built from the Lucene Document on the first lookup and cached in _node.
	 */
	class LuceneBindingMap extends BindingHashMap {
		final Var _matchVar;
		final Document _doc;
        Node _node;
        
		public LuceneBindingMap(Binding parent, Var matchVar, Document doc) {
			super(parent);
			_matchVar = matchVar;
			_doc = doc;
		}
		
		/**
		 * Counts the match variable in addition to the stored entries, so a binding holding only
		 * the match variable still has size 1 and is never empty.
		 */
		@Override
		protected int size1() { return 1+super.size1(); }
		@Override
		protected boolean isEmpty1() { return false; }
		
		@Override
		@SuppressWarnings("unchecked")
		public Iterator<Var> vars1() {
			// Adds the match variable after the stored variables with a one-shot iterator, so it
			// is listed exactly once and always last.
			return WrappedIterator.create(super.vars1()).andThen(new Iterator<Var>() {
				boolean hasNext = true;
				
				@Override
                public boolean hasNext() { return hasNext; }
				@Override
                public Var next() {
					if (!hasNext())
						throw new NoSuchElementException();
					hasNext=false;
					return _matchVar;
                }
				@Override
                public void remove() { throw new UnsupportedOperationException(); }}
			);
		}
		
		@Override
		public boolean contains1(Var var) {
			return _matchVar.equals(var) ? true : super.contains1(var);
		}

		@Override
		public Node get1(Var var) {
			if (_matchVar.equals(var)) {
			    // Create up to 1 literal node
			    if (_node != null)
			    	return _node;

				// The lex field is required, while lang and datatype may be absent. This runs when
				// a consumer reads the variable, not inside LuceneBindingGenerator.accept, so the
				// exception for a missing lex field reaches the caller instead of being logged.
				String lex = _doc.get("lex");
				if (lex == null)
					throw new IllegalStateException(new CorruptIndexException("Missing lex field for Document " + _doc.toString()) );			
				String lang = _doc.get("lang");
				String datatype = _doc.get("datatype");
				_node = NodeFactory.createLiteral( lex, lang, (datatype==null) ? null : TypeMapper.getInstance().getTypeByName(datatype));
				return _node;
			}
			return super.get1(var);
		}
		
		@Override
		protected void checkAdd1(Var v, Node n) {
			// Refuses any explicit add of the match variable, so the lazily built value cannot be
			// shadowed by a second entry.
			if (_matchVar.equals(v))
				throw new IllegalStateException();
			super.checkAdd1(v, n);
		}

	}
	
	/**
	 * Maps each hit to a binding, or to null to drop it. The MapFilterIterator skips the null
	 * results.
	 */
	class LuceneBindingGenerator implements MapFilter<LuceneHit, Binding> {
		final Binding _parent;
		final Var _matchVar;
		final Var _scoreVar;
		final float _minScore;
		/**
		 * nodeHash values already emitted by this generator. Hits arrive in collector order, so
		 * the first hit for a given hash wins and every later hit with the same hash is dropped.
		 */
		private Set<String> _nodeHashes = new HashSet<String>();

		LuceneBindingGenerator(final Binding parent, final Context context) {
			_parent = parent;
			_matchVar = QueryContext.getLuceneMatchVar(context);
			_scoreVar = QueryContext.getLuceneScoreVar(context);
			_minScore = QueryContext.getLuceneMinScore(context);

		}
		
		@Override
        public Binding accept(final LuceneHit hit) {
			try {
				final float score = hit.getScore();
				// The comparison uses the normalised score. For example, if the first hit scored
				// 4.0, a hit that scored 1.0 becomes 0.25 and is dropped when the minimum score is
				// 0.3.
				if (score < _minScore)
					return null;

				final Document doc = hit.getDocument();
				
				String nodeHash = doc.get("nodeHash");
				if (nodeHash == null) {
					throw new IllegalStateException("Missing nodeHash field for " + doc.toString() );
				}
				nodeHash = nodeHash.intern();

				if (_nodeHashes.contains(nodeHash)) {
					return null;
				}
				_nodeHashes.add(nodeHash);
				
				final BindingMap bindingMap = new LuceneBindingMap(_parent, _matchVar, doc);
				
				if (_scoreVar != null) {
					RDFDatatype dt = TypeMapper.getInstance().getTypeByClass(Float.class);
					// The score is bound as a typed literal, using the datatype that TypeMapper
					// maps to Float and its unparse lexical form.
					bindingMap.add( _scoreVar, NodeFactory.createLiteral( dt.unparse( Float.valueOf(score) ), dt) );
				}
				return bindingMap;
			} catch (Exception e) {
				_log.warn(e);
				return null;
			
			}
					
		}
	}
	
    /**
     * Counts only the bindings actually returned, so hits dropped by the generator do not use up
     * the _maxBindings allowance.
     */
    class LuceneBindingIterator extends MapFilterIterator<LuceneHit,Binding> {
		final int _maxBindings;
		int _bindings = 0;
		
		public LuceneBindingIterator(IndexReader reader, Binding parent, ScoreDoc[] hits, Context context) {
			super(new LuceneBindingGenerator(parent, context), new LuceneHitIterator(reader, hits) );
			_maxBindings = QueryContext.getLuceneMaxBindings(context);
		}
		
	    /**
	     * Once the cap is reached, this returns false without touching the remaining hits.
	     */
	    @Override
        public synchronized boolean hasNext() { return _bindings < _maxBindings ? super.hasNext() : false; }
	    
	    @Override
	    public synchronized Binding next() { Binding next = super.next(); _bindings++; return next; }

	    @Override
	    public void close() {
	    	super.close();
	     }
	}
    
    class LuceneHitIterator extends NiceIterator<LuceneHit> {
    	private final IndexReader _reader;
    	private final ScoreDoc[] _hits;
    	private int _index = 0;
    	private final float _scoreDiv;
    	
    	public LuceneHitIterator(final IndexReader reader, final ScoreDoc[] hits) {
    		_reader = reader;
    		_hits = hits;
    		// The divisor is the first hit's score when it is positive, otherwise 1. Scores 2.0
    		// and 1.0 therefore become 1.0 and 0.5. An empty array or a non-positive first score
    		// leaves the raw scores unchanged. When the context sort is not by relevance, the
    		// first hit need not be the best one, so normalised scores can exceed 1.
    		_scoreDiv = hits.length > 0 && hits[0].score > 0 ? hits[0].score : 1;
    	}
    	
		@Override
        public boolean hasNext() {
	    	if (_index < _hits.length)
	    		return true;
	    	return false;
        }

	    @Override
	    public LuceneHit next() { 
	    	ensureHasNext();
	    	// ensureHasNext throws NoSuchElementException once the array is exhausted.
	    	return new LuceneHit(_reader, _hits[_index++], _scoreDiv);
	    }
    }
    
    class LuceneHit {
    	private final ScoreDoc _scoreDoc;
    	private final IndexReader _reader;
    	private final float _scoreDiv;
    	private Document _doc = null;
    	
    	protected LuceneHit(final IndexReader reader, final ScoreDoc scoreDoc, final float scoreDiv) {
    		_scoreDoc = scoreDoc;
    		_reader = reader;
    		_scoreDiv = scoreDiv;
    	}
    	
    	/**
    	 * Loads the stored fields on the first call and caches them. This needs the shared reader
    	 * to still be open.
    	 */
    	public Document getDocument() throws CorruptIndexException, IOException {
    		if (_doc == null)
    			return _doc = _reader.document(_scoreDoc.doc);
    		return _doc;
    	}
    	
    	public float getScore() {
    		return _scoreDoc.score / _scoreDiv;
    	}
    	
    }

	public LuceneSearchFunctionEval() {
		// The subject must be a list and the object a single node; build then narrows both.
		super(PropFuncArgType.PF_ARG_LIST, PropFuncArgType.PF_ARG_SINGLE);
	}

	@Override
    public void build(PropFuncArg argSubject, Node predicate, PropFuncArg argObject, ExecutionContext execCxt) {
		super.build(argSubject, predicate, argObject, execCxt);
		
		// Accepts a subject list of one or two elements.
		if ( !argSubject.isList() || argSubject.getArgListSize() == 0 || argSubject.getArgListSize() > 2) {
			throw new IllegalArgumentException("Subject requires a list with 2 arguments");
		}

        if (!argSubject.getArg(0).isVariable()) {
			throw new IllegalArgumentException("First argument (matched literal) must be a variable");
        }

		if (argSubject.getArgListSize() == 2 && !argSubject.getArg(1).isVariable()) {
			throw new IllegalArgumentException("Second argument (match score) must be a variable");
		}

		// The object must be a literal with no datatype, and its lexical form is used as the query
		// text.
		if (argObject.isList() || !isParsableQueryNode(argObject.getArg()))  {
			throw new IllegalArgumentException("Object must be a valid Lucene Query literal");
		}
	}
	
	protected boolean isParsableQueryNode(Node node) {
		return node!=null && node.isLiteral() && node.getLiteralDatatype() == null ? true : false;
	}

    public QueryIterator execEvaluated(final Binding binding, PropFuncArg argSubject, Node predicate,
           PropFuncArg argObject, final ExecutionContext context) {
    	// Each evaluation for an incoming binding runs its own search and opens its own reader.
    	return new LuceneQueryIterator(binding, argObject.getArg().getLiteralLexicalForm(), context);
    }
    

    /**
     * Bridges the Lucene results into Jena's QueryIter protocol. Search happens eagerly in the
     * constructor, and hasNextBinding and moveToNextBinding only drain the prepared
     * LuceneBindingIterator.
     */
    class LuceneQueryIterator extends QueryIter {
        final Context _context;
        final Query _query;
        final IndexReader _reader;
        final LuceneBindingIterator _iterator;

	    public LuceneQueryIterator(final Binding parent, final String query, ExecutionContext execCxt) {
	    	super(execCxt);
	    	
            _context = execCxt.getContext();
            if (_context == null)
            	throw new IllegalStateException("Context missing from ExecutionContext");

            final File location = QueryContext.getLuceneDirectory(_context);
            if (location == null)
            	throw new IllegalStateException("Lucene location missing from Context");
            
            try {
                // The default field is lex, so query terms without a field name match the indexed
                // lexical forms. The analyzer comes from the context.
                QueryParser parser = new QueryParser(Version.LUCENE_43, "lex",  QueryContext.getLuceneQueryAnalyzer(_context) );
                _query = parser.parse(query);
        		
        		Directory directory = FSDirectory.open(location);
        		_reader = DirectoryReader.open(directory);
    			IndexSearcher searcher = new IndexSearcher(_reader);
    			final Sort sort = QueryContext.getLuceneQuerySort(_context);
    			final int maxBindings = QueryContext.getLuceneMaxBindings(_context);
    			// Collects at most maxBindings hits in the context's sort order, with per-hit
    			// scores tracked so that getScore has values even when the sort is not by
    			// relevance.
    			TopFieldCollector topField = TopFieldCollector.create(sort, maxBindings, true, true, true, true);
    			searcher.search(_query, topField);
    			final ScoreDoc[] hits = topField.topDocs().scoreDocs;
    			
    			_iterator = new LuceneBindingIterator(_reader, parent, hits, _context);
            } catch (Exception e) {
            	// A parse, open or search failure reaches the query engine as a
            	// LuceneSearchException.
            	throw new LuceneSearchException(e);
            }
			
	    }
	    
	    @Override
	    protected boolean hasNextBinding() { return _iterator.hasNext(); }
	    
	    @Override
	    protected Binding moveToNextBinding() { return _iterator.next(); }
	    
	    @Override
	    protected void closeIterator() {
			try {
				// After this, any LuceneHit whose document has not been loaded can no longer read
				// from the index.
				_reader.close();
			} catch (IOException e) {
				_log.warn(e);
			}
	    }
	    
	    @Override
	    protected void requestCancel() { }
    }
	    
}
