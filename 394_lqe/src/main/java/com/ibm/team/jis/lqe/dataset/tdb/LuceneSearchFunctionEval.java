/*
 * Implements a SPARQL property function that runs a Lucene query over the literal index and binds
 * each matching literal, and optionally its score, to variables. build() checks the shape of the
 * call once: a subject list of one or two variables and a plain-literal query string as object.
 * For each incoming binding, execEvaluated() takes the index builder registered in ARQ's global
 * context, opens a new reader, searches the lex field, drops repeated literals by node hash and
 * turns each remaining hit into a binding that extends the incoming one. The reader is closed when
 * the result iterator closes, or at once when nothing matches.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.hp.hpl.jena.graph.Node;
import com.hp.hpl.jena.query.ARQ;
import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.engine.ExecutionContext;
import com.hp.hpl.jena.sparql.engine.QueryIterator;
import com.hp.hpl.jena.sparql.engine.binding.Binding;
import com.hp.hpl.jena.sparql.engine.binding.BindingHashMap;
import com.hp.hpl.jena.sparql.engine.binding.BindingMap;
import com.hp.hpl.jena.sparql.engine.iterator.QueryIterPlainWrapper;
import com.hp.hpl.jena.sparql.pfunction.PropFuncArg;
import com.hp.hpl.jena.sparql.pfunction.PropFuncArgType;
import com.hp.hpl.jena.sparql.pfunction.PropertyFunctionEval;
import com.hp.hpl.jena.sparql.util.IterLib;
import com.hp.hpl.jena.sparql.util.NodeFactory;
import com.hp.hpl.jena.sparql.util.Symbol;
import com.hp.hpl.jena.util.iterator.Filter;
import com.hp.hpl.jena.util.iterator.Map1;
import com.hp.hpl.jena.util.iterator.Map1Iterator;
import com.ibm.team.jis.lqe.dataset.ILuceneIndexBuilder;
import com.ibm.team.jis.lqe.dataset.LuceneSearchException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Hit;
import org.apache.lucene.search.HitIterator;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;

public class LuceneSearchFunctionEval extends PropertyFunctionEval {
		
		/**
		 * Key in ARQ's global context, not a per-query one, so the registered builder is shared by
		 * every evaluation that calls getDefaultIndexBuilder().
		 */
		protected static final Symbol DEFAULT_BUILDER = Symbol.create("lqe.dataset.defaultLuceneIndexBuilder");
		/**
		 * Default field lex, with the analyzer the index builder writes with, so unqualified query
		 * words search the literal's lexical form and are normalised like the indexed text.
		 */
		protected final QueryParser _parser =  new QueryParser("lex",new LuceneAnalyzer());
		
		public static ILuceneIndexBuilder getDefaultIndexBuilder() {
			// Returns null when no builder is registered; execEvaluated() then yields no results
			// instead of failing.
			return (ILuceneIndexBuilder) ARQ.getContext().get(DEFAULT_BUILDER);		
		}
		
		public static void setDefaultIndexBuilder(ILuceneIndexBuilder builder) {
			if (builder == null)
				ARQ.getContext().unset(DEFAULT_BUILDER);
			else
				ARQ.getContext().set(DEFAULT_BUILDER,builder);
		}
			
		public LuceneSearchFunctionEval() {
			super(PropFuncArgType.PF_ARG_LIST, PropFuncArgType.PF_ARG_SINGLE);	    	
		}
		
		@Override
		public void build(PropFuncArg argSubject, Node predicate, PropFuncArg argObject, 
	                      ExecutionContext execCxt)
	    {
			super.build(argSubject, predicate, argObject, execCxt) ;
			// The subject must be a list of one or two elements: the variable for the matched
			// literal and, optionally, one for the score.
			if ( !argSubject.isList() || argSubject.getArgListSize() == 0 || argSubject.getArgListSize() > 2 )
				throw new LuceneSearchException("Subject requires a list with 2 arguments") ;


			if (!argSubject.getArg(0).isVariable())
				throw new LuceneSearchException("First argument (matched literal) must be a variable");
			if (argSubject.getArgListSize() == 2 && !argSubject.getArg(1).isVariable())
				throw new LuceneSearchException("Second argument (match score) must be a variable");
			
			// The query must be a single literal without datatype, such as "red AND car" or a
			// language-tagged string; a typed literal or a variable is rejected here, at build
			// time.
			if (argObject.isList() || !isParsableQueryNode(argObject.getArg()))
				throw new LuceneSearchException("Object must be a valid Lucene Query literal");
	    }

	    protected boolean isParsableQueryNode(Node node)
	    {
	    	return (node != null && node.isLiteral() && node.getLiteralDatatype() == null);
	    }
		
		/* Keeps only the first hit for each node hash. */
		static class HitFilter extends Filter<Hit>
		{
			/**
			 * Hashes seen in one search; a new filter is made per execEvaluated() call. Hits
			 * arrive in Lucene's score order, so the hit kept for a literal is its best-scoring
			 * one. Example: "red" indexed in graphs A and B gives two hits with one hash and a
			 * single result.
			 */
			private Set<String> _nodes = new HashSet<String>(); 

			@Override
			public boolean accept(Hit hit)
			{
				try
				{
					String h = hit.get("nodeHash");

					if (h == null)
						return false;
					
					if (_nodes.contains(h))
						return false;
					
					_nodes.add(h);
					return true;
				}
				catch (Exception ex)
				{
					// A hit whose stored fields cannot be read is dropped rather than ending the
					// search.
					return false;
				}
			}
		}
		

		
		static class BindingGenerator implements Map1<Hit, Binding>
		{
			private Binding _initial;
			private Var _matchVar;
			private Var _scoreVar;
			
			
			BindingGenerator( Binding initial , Var matchVar, Var scoreVar)
			{
				_initial = initial;
				_matchVar = matchVar;
				_scoreVar = scoreVar;
			}
			
			@Override
			public Binding map1(Hit hit)
			{
				Binding ret = null;
				try
				{
					// Rebuilds the literal from its stored fields; a hit without lex, or any
					// error, gives null instead of a binding.
					String lex = hit.get("lex");
					if (lex == null)
						return null;
					
					String lang = hit.get("lang");
					String dtype = hit.get("datatype");
					
					Node lit = NodeFactory.createLiteralNode(lex, lang, dtype);
					// Uses the incoming binding as parent so variables already bound upstream stay
					// visible in each result.
					BindingMap b = new BindingHashMap(_initial);
					
					b.add(_matchVar,lit);
					// The score is bound as a float literal only when a score variable was given.
					if (_scoreVar != null)
						b.add(_scoreVar, NodeFactory.floatToNode(hit.getScore()));
						
					ret = b;
				}
				catch (Exception ignored) {}
				
				return ret;
			}
		}
		
		@Override
		public QueryIterator execEvaluated(Binding binding, PropFuncArg argSubject, Node predicate, PropFuncArg argObject, ExecutionContext execCxt) 
		{
			try
			{
				ILuceneIndexBuilder builder = getDefaultIndexBuilder();
				if (builder == null)
					return IterLib.noResults(execCxt);
				// May flush the builder's writer first if the index was invalidated; the reader is
				// owned here and closed either below or when the results iterator closes.
				final IndexReader reader = builder.createIndexReader();
				if (reader == null)
					return IterLib.noResults(execCxt);
				
				
				Query queryObj = _parser.parse(argObject.getArg().getLiteralLexicalForm());

				IndexSearcher searcher = new IndexSearcher(reader);
			
				// Cast to HitIterator for length(), the total hit count, read before any hit is
				// consumed.
				HitIterator hits = (HitIterator) searcher.search(queryObj).iterator();
				
				// No iterator will be returned to close the reader, so it is closed here.
				if (hits.length() == 0)
				{
					try { reader.close(); } catch (Exception ex) {}
					return IterLib.noResults(execCxt);
				}

				
				Var nodeVar = Var.alloc(argSubject.getArg(0));
				// The score variable is left null when the subject list has only one element.
				Var scoreVar = argSubject.getArgListSize() < 2 || argSubject.getArg(1) == null ? null : Var.alloc(argSubject.getArg(1));
				
				// Hits are deduplicated first and then mapped to bindings lazily, as the query
				// engine pulls results.
				Iterator<Binding> results =
				new Map1Iterator(new BindingGenerator(binding,nodeVar,scoreVar),new HitFilter().filterKeep(hits));
				
				// Closing the results iterator also closes the reader; errors while closing are
				// ignored.
				return new QueryIterPlainWrapper(results, execCxt)
				{
					@Override
					protected void closeIterator()
					{
						try { reader.close(); } catch (Exception ex) {}
						super.closeIterator();
					}
				};
			}
			catch (Exception ex)
			{
				// Any failure, including a query string that QueryParser cannot parse, is rethrown
				// as LuceneSearchException.
				throw new LuceneSearchException(ex);
			}
		}
		
	}
