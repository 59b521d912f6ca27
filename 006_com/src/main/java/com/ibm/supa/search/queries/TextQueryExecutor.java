/*
 * Runs text searches over one or more search wrappers and turns them into a ResultSetImpl.
 * subParse splits the raw string at the first "@@" into a span part and a document part. For SPAN
 * queries the Executor parses the span part into fragments and group queries, expands multi-word
 * synonyms, and combines the inclusive clauses into near queries with far-query exclusions. It
 * then adds document-level and security constraints. The scorer field is recreated at the start of
 * subExecute, and every builder method registers scorers and weightings on it, so query building
 * must follow that step. Results are scored per wrapper, counted into facets, copied out as one
 * page, loaded and post-processed.
 */
package com.ibm.supa.search.queries;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.common.Message;
import com.ibm.es.nuvo.configuration.CollectionConfiguration;
import com.ibm.es.nuvo.configuration.ConfigurationManagerException;
import com.ibm.es.nuvo.configuration.IndexDescriptor;
import com.ibm.es.nuvo.facet.CountSelectedFacets;
import com.ibm.es.nuvo.facet.FacetHitCollector;
import com.ibm.es.nuvo.facet.WorkingFacetCounter;
import com.ibm.es.nuvo.facet.taxi.TaxonomyIndexerException;
import com.ibm.es.nuvo.search.FacetSearcher;
import com.ibm.es.nuvo.search.ResultSetImpl;
import com.ibm.es.nuvo.synonym.index.SynonymIndexSearcher;
import com.ibm.es.nuvo.tokenizer.TokenizedDocument;
import com.ibm.siapi.SiapiException;
import com.ibm.siapi.search.ResultSet;
import com.ibm.siapi.search.SpellCorrection;
import com.ibm.supa.common.SUPAConstants;
import com.ibm.supa.search.BaseQueryExecutor;
import com.ibm.supa.search.QueryFragment;
import com.ibm.supa.search.ResultsProcessor;
import com.ibm.supa.search.SearchSnapshot;
import com.ibm.supa.search.SearchUtils;
import com.ibm.supa.search.SearchWrapper;
import com.ibm.supa.search.SpanResultImpl;
import com.ibm.supa.search.SupaQuery;
import com.ibm.supa.search.SupaQueryImpl;
import com.ibm.supa.search.filter.ACLResultFilter;
import com.ibm.supa.search.filter.ResultFilter;
import com.ibm.supa.search.spans.SpanResult;
import com.ibm.supa.search.spans.SpanResultUtils;
import com.ibm.supa.search.spans.extended.AlignedDocExtSpanQuery;
import com.ibm.supa.search.spans.extended.DocExtSpanScorer;
import com.ibm.supa.search.spans.extended.ExtSpanAllNearQuery;
import com.ibm.supa.search.spans.extended.ExtSpanContainsQuery;
import com.ibm.supa.search.spans.extended.ExtSpanQueryFieldChanger;
import com.ibm.supa.search.spans.extended.ExtSpanQueryScorer;
import com.ibm.supa.search.spans.extended.ExtSpanQuerySelector;
import com.ibm.supa.search.spans.extended.ExtSpanScorer;
import com.ibm.supa.search.spans.extended.ExtSpanUtils;
import com.ibm.supa.search.spans.extended.ExtSpanVint8Query;
import com.ibm.supa.search.spans.extended.ExtSpanWildcardQuery;
import com.ibm.supa.search.spans.extended.ExtSpansRepeaterQuery;
import com.ibm.supa.search.spans.extended.MultiExtSpanScorer;
import com.ibm.supa.search.spans.extended.NumSubSpansScorer;
import com.ibm.supa.search.spans.extended.QueryOrderScorer;
import com.ibm.supa.search.spans.extended.RecursiveExtSpanScorer;
import com.ibm.supa.search.spans.extended.SimpleExtSpanScorer;
import com.ibm.supa.search.spans.extended.SlopExtSpanScorer;
import com.ibm.supa.search.spans.extended.SpanLengthExtSpanScorer;
import com.ibm.supa.search.spans.extended.SpanResultExtSpanScorer;
import com.ibm.supa.search.spans.extended.tags.DiffIDExtSpanQuery;
import com.ibm.supa.search.spans.extended.tags.ExtSpanTermTagQuery;
import com.ibm.supa.search.spans.extended.tags.SameIDExtSpanQuery;
import com.ibm.supa.search.spans.extended.tags.TagExtSpans;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import org.apache.lucene.index.Term;
import org.apache.lucene.search.HitCollector;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.search.Similarity;
import org.apache.lucene.search.spans.extended.ExtSpanDocBitSetQuery;
import org.apache.lucene.search.spans.extended.ExtSpanDocQuery;
import org.apache.lucene.search.spans.extended.ExtSpanFarQuery;
import org.apache.lucene.search.spans.extended.ExtSpanOrQuery;
import org.apache.lucene.search.spans.extended.ExtSpanQuery;
import org.apache.lucene.search.spans.extended.ExtSpans;
import org.apache.lucene.search.spans.extended.ExtSpansDocHashFilter;

/**
 * The text query executor executes text queries
 */
public class TextQueryExecutor extends BaseQueryExecutor
{

  /**
   * Passed to ExtSpanQueryScorer.setMaxResults in subExecute; not final, so a change affects later
   * executions.
   */
  private static int MAX_RESULTS = 1000;	
  /**
   * Derived once at class initialisation: 2 * 1000 = 2000. Reassigning MAX_RESULTS later does not
   * update this value.
   */
  private static int MAX_IN_MEMORY_RESULTS = 2 * MAX_RESULTS;
  
  /**
   * Text query
   */
  public static class TextQuery
  extends SupaQueryImpl{

    private static final long serialVersionUID = -8644914099079989114L;
    /**
     * Read only when useMaxGlobalSlop is true; createInclusiveQuery then picks the
     * ExtSpanAllNearQuery constructor that takes a global slop.
     */
    private int maxGlobalSlop = 0;
    private boolean useMaxGlobalSlop = false;
    /**
     * Default maximum slop of top-level and grouping near queries; also feeds the top-level
     * SlopExtSpanScorer as 10 / max(1, slop), which is 0.5 at the default of 20.
     */
    private int maxLocalSlop = 20;
    /**
     * Slop used for far queries built from '!'-prefixed exclusions, at the top level and inside
     * groups; '-' exclusions always use slop 0.
     */
    private int minFarLocalSlop = 5;
    /**
     * Passed to SearchUtils.load as the load-texts flag, except when results are COMPLETE_DOC,
     * where subExecute forces false and builds a summary instead.
     */
    private boolean descriptionsLoaded = false;
    public TextQuery(String... collectionIds)
    throws SiapiException {
	  super(collectionIds);
  }
  
	  	  
    public int getMaxLocalSlop() {
		return maxLocalSlop;
	}
    
    /**
     * A value of zero or below still scores without division by zero, because the scorer uses
     * max(1, slop); the near queries receive the raw value.
     */
    public void setMaxLocalSlop(int maxLocalSlop) {
		this.maxLocalSlop = maxLocalSlop;
	}
    
    public int getMinFarLocalSlop() {
		return minFarLocalSlop;
	}
    
    public void setMinFarLocalSlop(int minFarLocalSlop) {
		this.minFarLocalSlop = minFarLocalSlop;
	}
          
    public boolean areDescriptionsLoaded() {
		return descriptionsLoaded;
	}
    
    /**
     * When results are returned whether descriptions will be loaded or not
     * @param loadDescriptions
     */
    public void setDescriptionsLoaded(boolean loadDescriptions) {
		this.descriptionsLoaded = loadDescriptions;
	}
    
	public int getMaxGlobalSlop() {
		return maxGlobalSlop;
	}
	
	public void setMaxGlobalSlop(int maxGlobalSlop) {
		this.maxGlobalSlop = maxGlobalSlop;
	}
	
	public boolean useMaxGlobalSlop() {
		return useMaxGlobalSlop;
	}
	
	public void setUseMaxGlobalSlop(boolean useMaxGlobalSlop) {
		this.useMaxGlobalSlop = useMaxGlobalSlop;
	}
	
  }
  
  /**
   * Holds all state for one execution: it parses the span string, builds the query tree per
   * wrapper, scores it into an ExtSpanQueryScorer and assembles results. Its fields are mutated
   * while queries are built, so an instance serves one subExecute run.
   */
  static class Executor
  extends BaseExecutor{

    /**
     * Parser state for one bracketed group that is still open. Groups form a stack in
     * parseQueryFragments, and closeGroup turns a group's collected clauses into a single query.
     */
    static class Group{
      
          
      /**
       * Chosen by the opening character: '{' gives UIMA, '(' GROUPING, '<' XML and '"' PHRASE.
       */
      enum Type {
        UIMA,
        GROUPING,
        XML,
        PHRASE
      }
      /**
       * For GROUPING and PHRASE this is set at opening to a prefix, a colon and a field, and
       * getValueField reads the field after the colon. For UIMA and XML it stays null until the
       * next token supplies the tag name.
       */
      String name;
      /**
       * The list that receives the group's finished query: inclQueries, notQueries or exclQueries,
       * depending on any '-' or '!' prefix, or an enclosing group's attribute list for '@' groups.
       */
      List<ExtSpanQuery> queryList;
      /**
       * Filled by nested '@' groups of the same type. closeGroup requires all inclusive attributes
       * on the same tag through SameIDExtSpanQuery and rejects the exclusive ones through
       * DiffIDExtSpanQuery.
       */
      List<ExtSpanQuery> inclAttributes;
      List<ExtSpanQuery> exclAttributes;
      /**
       * These record the list sizes when the group opened. closeGroup extracts everything added
       * after them and then trims the lists back to these sizes.
       */
      int notQueryStart;
      int exclQueryStart;
      int inclQueryStart;
      int fragmentStart;
      /**
       * Set when '~' immediately precedes the closing character; closeGroup then turns off the
       * container in the contains query.
       */
      boolean excludeContainer;//only used for uima and xml
      /**
       * Set by markGroupForClosing once an unescaped closing character is found; the parser then
       * closes the group before reading further tokens.
       */
      boolean closing;
      /**
       * Set by a '?' directly after the closing character; copied onto the group's opening
       * fragment.
       */
      boolean optional;
      /**
       * Set by '@' after the opening character (and optional '~'). Such groups search the
       * attribute fields instead of the tag fields.
       */
      boolean attribute;
      Type type;
    }     
    TextQuery tQuery;
    ResultsProcessor processor;
    /**
     * Scales the two penalty scorers built in the constructor: synonyms get 2 * 3 = 6 and lemmas 1
     * * 3 = 3, so synonym matches are penalised more than lemma matches.
     */
    double penaltyScaleFactor = 3;
    ExtSpanScorer synScorer;
    ExtSpanScorer lemmaScorer;
    /**
     * Its clauseList is cleared at each createInclusiveQuery call and collects every near-query
     * alternative before they are ORed. It is also handed to builder.buildQuery, so it is shared
     * between group and top-level building.
     */
    QueryBuilder.WorkCollections topLevelCollections;
    QueryBuilder builder;
    /**
     * Always starts with "en"; a different non-null query language is appended as the second
     * entry.
     */
    private String[] languages;    
    /**
     * Recreated in every subExecute; each addScorer, addWeighting and direct registration in the
     * builders attaches per-query scoring to this instance.
     */
    RecursiveExtSpanScorer scorer;
    /**
     * Set by buildSpanRootQuery and buildDocRootQuery before anything else. getIDF,
     * addDocLevelQuery and addSecurePreFilterQuery read it, so they depend on one of those having
     * run first.
     */
    SearchWrapper currentWrapper;    
    /**
     * Identity map from each generated query to the fragments it came from. It is rebuilt per span
     * root query and handed to the ResultsProcessor. Identity keys keep equal but distinct queries
     * apart.
     */
    Map<ExtSpanQuery, List<QueryFragment>> fragmentLookup;
    int numInclusiveClauses;
    /**
     * Page of results copied out by extractResults; it remains null when the result builder found
     * nothing.
     */
    private ArrayList<SpanResult> spanResults;
    private int totalResults;
    /**
     * Derived from the query and start time in subExecute; execute lengthens it by the time spent
     * fetching previous snapshot results.
     */
    long evalTimeout;
    private boolean resultsTruncated  = false;//is true, if results are trunced
    /**
     * Constructor, requires the query
     * @param query
     * @throws SiapiException 
     */
    public Executor(SupaQuery query, ResultsProcessor processor, SearchWrapper[] wrappers) 
    throws SiapiException{
      super(query, processor, wrappers);
      this.tQuery = (TextQuery)query;
      this.processor = processor;      
      // The null second argument is passed unchanged to SimpleExtSpanScorer; the penalties are 6
      // for synonyms and 3 for lemmas.
      synScorer = new SimpleExtSpanScorer(2 * penaltyScaleFactor, null);
      lemmaScorer = new SimpleExtSpanScorer(1 * penaltyScaleFactor, null);
      topLevelCollections = new QueryBuilder.WorkCollections();
      // Example: language "de" gives {"en", "de"}, while null or "en" gives just {"en"}, so
      // English is never listed twice.
      if( (tQuery.getQueryLanguage()!=null) && (!tQuery.getQueryLanguage().equals("en")) ){
        languages = new String[]{"en", tQuery.getQueryLanguage()};
      }
      else{
        languages = new String[]{"en"};
      }
      
    }
    
    
    /**
     * When true, title and filename additions are appended to the document query by
     * DocLevelQueryUtilities, even when the user gave only a span string.
     */
    boolean enableAutoDocLevelQuerying =true;
    /**
     * Gates addScorer and addWeighting, plus the history scoring in execute. The document-level
     * scorers in addDocLevelQuery and buildDocRootQuery register directly on scorer and are not
     * gated.
     */
    boolean enableScoringAdjustments =true;    
    /**
     * When true, buildInclusiveQueries ORs the clauses instead of requiring them near each other
     * and treats every clause as optional.
     */
    boolean forceOrInsteadOfNear = false;//Force Or query
    /**
     * Together with termsAreOptional, overrides each top-level clause's optional flag during
     * alternative building; nested groups keep their own flags.
     */
    boolean forceOptionals = false;
    boolean termsAreOptional = false;
    boolean partialsAllowed = false;
    
    /**
     * Passed to resultBuilder.score for every wrapper; the default places no limit.
     */
    double maxPenalty = Double.MAX_VALUE;
    /**
     * When set, top-level alternatives with optionals and at least two mandatory clauses are
     * additionally confined to documents holding all mandatory clauses.
     */
    boolean createConstrainingDocQuery = false;

    /**
     * Scratch set shared by getIDF calls; emptied in its finally block so terms from one query
     * never leak into the next.
     */
    Set<Term> terms = new HashSet<Term>();
    /**
     * Both helpers do nothing when enableScoringAdjustments is false; the scorer field must
     * already exist, which subExecute ensures.
     */
    void addScorer(ExtSpanQuery query, ExtSpanScorer scorer){
      if(enableScoringAdjustments){
        this.scorer.addScorer(query, scorer);
      }
    }

    void addWeighting(ExtSpanQuery query, double weight){
      if(enableScoringAdjustments){
        scorer.addWeighting(query, weight);
      }
    }

    
    
    /**
     * Scores every wrapper into one ExtSpanQueryScorer and stops at the first timeout. It then
     * counts facets, pages out results, and loads texts or summaries. PARTIAL_DOC results alone go
     * on to get same-document spans and the ResultsProcessor.
     */
    @Override
    protected ResultSet subExecute() throws SiapiException {

      long startTime = System.currentTimeMillis();
      try
      {
        // Must precede execute, because building the root query registers scorers and weightings
        // on this instance; a fresh one keeps scoring from earlier runs out.
        scorer = new RecursiveExtSpanScorer();
        ExtSpanQueryScorer resultBuilder = new ExtSpanQueryScorer(scorer);
        resultBuilder.setMaxResults(MAX_RESULTS);
        resultBuilder.setMaxInMemoryResults(MAX_IN_MEMORY_RESULTS);
                      
        this.evalTimeout = getEvalTimeout(tQuery, startTime);
        
        boolean evalTimeOk = true;
        // A false return means the evaluation time ran out. The remaining wrappers are skipped,
        // and the flag later marks the result set as truncated.
        for(int i=0; (i < wrappers.length) && evalTimeOk; i++)
        {
          evalTimeOk = execute(wrappers[i], resultBuilder);
        }

        //Get facets
        CountSelectedFacets [] countedFacets = new  CountSelectedFacets [wrappers.length]; 
        // Entries stay null for wrappers without a facet index; extractResults also fills
        // spanResults and totalResults.
        extractResults(resultBuilder, countedFacets);

        long evalTime = System.currentTimeMillis() - startTime;
        SpellCorrection[] spellCorrections = null;
        String[] queriedFields = new String[0];
        // With no hits, an empty result set is returned that still carries the total count and the
        // timeout flag.
        if(spanResults == null || spanResults.isEmpty()){
          return new ResultSetImpl(null, null,null, null,
              spellCorrections, evalTime, 0, totalResults, 
              queriedFields, !evalTimeOk);
        }

        final SpanResultImpl results[];
        // Throws if the page mixes result types or has an untyped result; the single type decides
        // loading and post-processing below.
        final SpanResult.Type spanType = evaluateSpanResults(); 
        boolean loadTexts = tQuery.areDescriptionsLoaded();
        // Whole-document hits get a computed summary in the visitor below, so loading their stored
        // texts would be wasted work.
        if(spanType == SpanResult.Type.COMPLETE_DOC){
          loadTexts = false;
        }
        results = SearchUtils.load(spanResults, tQuery, loadTexts, 
            (wrappers.length > 1), new SpanResultImpl.Visitor(){
          public void visit(SpanResultImpl resultImpl)
          throws IOException, SiapiException {

            SearchWrapper wrapper = resultImpl.getSpanResult().getSearchWrapper();
            // Whole-document results show a score and a summary built from the user queries: the
            // current document query when no snapshot exists, else all queries in the snapshot
            // history.
            if(resultImpl.getSpanType() == SpanResult.Type.COMPLETE_DOC){
              resultImpl.setShowScore(true);
            
              //compute the doc level summary
              SearchSnapshot snapshot = tQuery.getSearchSnapshot();
              String summary = null;             
              List<String> userQueries = null;             
              if(snapshot == null){
                userQueries = new ArrayList<String>();
                userQueries.add(((TextQuery)tQuery).getDocumentQueryString());
              }
              else{
                userQueries = snapshot.getPreviousAndCurrentUserQueries();                
              }
              try {
                DocLevelQueryUtilities docLevelQueryUtilities = new DocLevelQueryUtilities(wrapper,languages);                    
                summary = docLevelQueryUtilities.getSummary(userQueries,"_plain", 
                    resultImpl.getTokenizedDocument().getDocument(),
                    resultImpl.getDocId());
              } catch (ExtendedException e) {
                summary="";
              }
              resultImpl.setDescription(summary);
              
            }
            else if(resultImpl.getSpanType() == SpanResult.Type.PARTIAL_DOC){
              resultImpl.setShowScore(true);
            }
            // Runs for every result type, after the description and score flag are set.
            wrapper.updateCachedProperty(resultImpl);
          
            
          }                   
        });
        // Only span-level results carry per-span data worth sharing and processing.
        if(spanType == SpanResult.Type.PARTIAL_DOC){ 
          if(saveSameDocExtSpans){
            saveSameDocExtSpans(resultBuilder, results);

          }
          if(processor != null){
            // DOC queries build no fragments, so the processor gets an empty map rather than a map
            // left over from another run.
            if(tQuery.getType() == SupaQuery.Type.DOC){
              fragmentLookup = Collections.emptyMap();
            }
            processor.process(results, tQuery, fragmentLookup);
          }

        }
        // Runs after the processor, which may still need the non-exportable data.
        for(SpanResultImpl result: results){
          result.clearNonExporables();
        }
        
        // Truncation is flagged on timeout, or when a document hash filter exists and reports
        // removed duplicates; addDocLevelQuery resets that filter to null.
        this.resultsTruncated |= !evalTimeOk; 
        if (this.docHashFilter != null) {
        	this.resultsTruncated |= this.docHashFilter.dupsRemoved();
        }
        // Only the first wrapper's facet counts are returned, and they are null when that wrapper
        // has no facet index.
        return new ResultSetImpl(results, null, countedFacets[0],//only the facets of the first wrapper are returned
            null, spellCorrections, 
            evalTime, resultBuilder.size(), resultBuilder.getTotalResults(), 
            queriedFields, this.resultsTruncated);          
      }
      catch(IOException e){
        // Checked IO and parsing failures are rethrown unchecked; SiapiException passes through as
        // declared.
        throw new RuntimeException(e);
      }
      catch(ExtendedException e){
        throw new RuntimeException(e);
      }
    }



    /**
     * Example: types [PARTIAL_DOC, PARTIAL_DOC] give PARTIAL_DOC, while [PARTIAL_DOC,
     * COMPLETE_DOC] or any null type throws ExtendedException. An empty or null list gives null.
     */
    private SpanResult.Type evaluateSpanResults()
  throws ExtendedException {
    if(spanResults == null || spanResults.isEmpty()){
      return null;
    }
    SpanResult.Type retType = spanResults.get(0).getType();
    
    for(SpanResult curResult: spanResults){
      if(curResult.getType() == null || curResult.getType() != retType){
        throw new ExtendedException("All span results must have the same type");
      }
    }
    return retType;
  }



  /**
   * Returns true when the evaluation time was not exceeded, so a skipped wrapper counts as
   * success. With a snapshot that needs previous results, the new root query is joined with a
   * replay of those spans.
   */
  private boolean execute(SearchWrapper wrapper, ExtSpanQueryScorer resultBuilder)
    throws SiapiException, IOException, ExtendedException {

  // Wrappers that cannot search their collection are skipped without stopping the loop in
  // subExecute.
  if(!wrapper.canSearchCollection()){
    return true;
  }    
  SearchSnapshot snapshot = tQuery.getSearchSnapshot();      
  
  SearchSnapshot prevSnapshot = (snapshot != null) ? snapshot.getPreviousSnapshot() : null;
  ExtSpanQuery prevQuery = null;

  if(SearchUtils.needsPrevResults(snapshot)){
    long start = System.currentTimeMillis();
    SearchSnapshot.Results prevResults = SearchUtils.getPrevResults(snapshot, wrapper);
    // The time spent fetching previous results is added to the timeout, so this lookup does not
    // eat into the evaluation budget.
    this.evalTimeout = evalTimeout + (System.currentTimeMillis() - start);
    // If no previous results exist for this wrapper, nothing can match the combined query, so the
    // wrapper is skipped.
    if(prevResults == null){   
      return true;
    }

    ExtSpans [] extSpans = new ExtSpans[prevResults.getSpanResults().size()];
    int i = 0;
    for(SpanResult spanResult: prevResults.getSpanResults()){
      extSpans[i++] = spanResult.getExtSpans();
    }
    
    // Replays the stored spans as a query; the SpanResultExtSpanScorer carries their earlier
    // scores into the new ranking.
    prevQuery = new ExtSpansRepeaterQuery(extSpans);
    if(enableScoringAdjustments){
      scorer.addScorer(prevQuery, new SpanResultExtSpanScorer(prevResults.getSpanResults(), true));
    }

  }
  ExtSpanQuery rootQuery = buildRootQuery(wrapper);               

  if(prevQuery != null){
    ExtSpanAllNearQuery nQuery = new ExtSpanAllNearQuery(-1, false, false, rootQuery, prevQuery);
    
    ExtSpanQuery targetQuery = rootQuery;
    // For NOT_RETURNED, the previous query's spans are the sort target and become the returned
    // spans; in every other case the new root query's spans are.
    switch (snapshot.getAssociationToPreviousQuery()){
    case NOT_RETURNED:                
      targetQuery = prevQuery;
      break;
    default:
      break;
    }
    nQuery.setSubSpanQuerySortOrder(targetQuery);                
    if(enableScoringAdjustments){
      // historyLength counts this snapshot plus every predecessor. Example: two earlier snapshots
      // give 3, so previous spans weigh 2/3 and the new query 1/3; one earlier snapshot gives 0.5
      // each.
      int historyLength = 1;
      //get the length of the history
      while(prevSnapshot != null){
        historyLength++;
        prevSnapshot=prevSnapshot.getPreviousSnapshot();
      }                
      scorer.addWeighting(prevQuery, (historyLength - 1.0) / historyLength);
      scorer.addWeighting(rootQuery, 1.0/historyLength);
    }
    // The selector returns only the target query's spans, but only where the combined near query
    // matched.
    rootQuery = new ExtSpanQuerySelector(nQuery, targetQuery);
  }          

  // The boolean from score becomes evalTimeOk in subExecute.
  ExtSpans extSpans = rootQuery.getExtSpans(wrapper.getTextIndexReader());
  return resultBuilder.score(evalTimeout, extSpans, 
      wrapper, snapshot, tQuery, maxPenalty);
}

    /**
     * A null result set yields an OR query with no clauses. Otherwise the stored spans are
     * replayed as a repeater query, scored by their earlier results when scoring adjustments are
     * on.
     */
    ExtSpanQuery buildQueryFromSnapshotResults(
        SearchSnapshot.Results results){
      if(results == null){
        return new ExtSpanOrQuery(new ExtSpanQuery[0]);
      }
      else{
        ExtSpans [] extSpans = new ExtSpans[results.getSpanResults().size()];  
        int i = 0;
        for(SpanResult spanResult: results.getSpanResults()){
          extSpans[i++] = spanResult.getExtSpans();
        }
        
        ExtSpanQuery result = new ExtSpansRepeaterQuery(extSpans);
        if(enableScoringAdjustments){
          scorer.addScorer(result, new SpanResultExtSpanScorer(results.getSpanResults(), true));
        }
        return result;
      }
    }




    boolean saveSameDocExtSpans = true;
    /**
     * Orders results, groups them per document and gives all results of one document the same list
     * of spans. The list is filled once, by copySameDocExtSpans from the first result of that
     * document.
     */
    private void saveSameDocExtSpans(final ExtSpanQueryScorer resultBuilder, final SpanResultImpl[] results)
  throws ExtendedException, IOException, SiapiException {

  //Get the tokenized docs
  TreeSet<SpanResultImpl> orderedImpls = SpanResultUtils.toTreeSet(results);
  TokenizedDocument [][] tDocs = SpanResultImpl.toTokenizedDocuments(orderedImpls);
  SpanResultUtils.visit(orderedImpls, tDocs, new SpanResultUtils.VisitHandler<SpanResultImpl>(){
    List<ExtSpans> docSpans;
    public void handleNewDoc(TokenizedDocument tDoc)
        throws ExtendedException, IOException, SiapiException{
      // Resetting per document makes the next handle call build a fresh list, so lists are never
      // shared across documents.
      docSpans = null;
    }

    public void handle(SpanResultImpl spanResultFetcher, TokenizedDocument tDoc)
        throws ExtendedException, IOException, SiapiException{
          if(docSpans == null){
            docSpans = new ArrayList<ExtSpans>();
            resultBuilder.copySameDocExtSpans(docSpans, spanResultFetcher.getSpanResult());             
          }
          spanResultFetcher.getSpanResult().setSameDocExtSpans(docSpans);
    }    
  });  


}
    ExtSpansDocHashFilter docHashFilter;


    /**
     * Does nothing when nothing was scored, leaving spanResults null. Otherwise it counts facets
     * per wrapper and builds post-filters. It then copies the requested page, applying those
     * filters.
     */
    private void extractResults(final ExtSpanQueryScorer resultBuilder,
        CountSelectedFacets[] countedFacets)
  throws SiapiException, TaxonomyIndexerException, 
    IOException, ConfigurationManagerException, ExtendedException
  {        
        
        if(!resultBuilder.isEmpty()) {
		        	           
		    	  for (int i = 0; i < wrappers.length; i++){
			       
		    		  // Facets are counted for the "categorization" category to depth 2, from the
		    		  // hits each wrapper contributed.
		    		  FacetSearcher taxiSearcher = (FacetSearcher) wrappers[i].getIndexSearcher(IndexDescriptor.IndexType.Facet);
			  
		    		  if ( taxiSearcher != null) {		   
		    			  WorkingFacetCounter [] workingFacetArray = new WorkingFacetCounter[1];
		    			  String category = "categorization";
		    			  int maxDepth = 2;
		    			  workingFacetArray[0] = new WorkingFacetCounter(taxiSearcher.getTaxiReader(), category); 
			  
		    			  countedFacets[i] = new CountSelectedFacets(taxiSearcher.getTaxiReader(),
				  wrappers[i].getTextIndexReader(),
				  workingFacetArray, maxDepth);
				
				  FacetHitCollector facetHitCollector = new FacetHitCollector(countedFacets[i]);
				  resultBuilder.collectHits(facetHitCollector, wrappers[i].getCollectionId());
	    		  }//no taxonomy index -> no facet information
		    	  }//next wrapper
		    	  // filters[i] stays null for wrappers without secure post-filtering; only those
		    	  // with both secure search and post-filter get an ACLResultFilter.
		    	  ResultFilter[][] filters = new ResultFilter[wrappers.length][];
		    	  for(int i = 0; i < wrappers.length; i++){
		    		  CollectionConfiguration collectionConfig = wrappers[i].getCollectionConfig();
		    		  if(collectionConfig.isSecureSearch() && collectionConfig.isSecureSearchPostFilter()){
		    			  filters[i] = new ResultFilter[]{
		    					  new ACLResultFilter(wrappers[i].getTextIndexReader(), wrappers[i].getCollectionId(), tQuery.getCredentials())};	    			  
		    		  }
		    	  }
			  // Capacity equals the requested page size; copyOut returns the overall total, which
			  // becomes totalResults.
			  spanResults = new ArrayList<SpanResult>(tQuery.getNumRequestedResults());
	    	  totalResults = resultBuilder.copyOut(spanResults, tQuery.getFirstRequestedResult(), 
		            tQuery.getNumRequestedResults(), tQuery.getCollectionIds(), filters);
		                    
		    	}
  }

    /**
     * Confines finalQuery to documents matching a document-level query. That query is built from
     * the user's document query plus automatic title and filename additions from both query parts.
     * Returns finalQuery unchanged when there is nothing to search.
     */
    ExtSpanQuery addDocLevelQuery(ExtSpanQuery finalQuery, SearchWrapper wrapper)
  throws ExtendedException, SiapiException {
	  
    String userDocQueryString = ((TextQuery)tQuery).getDocumentQueryString();
    String userSpanQueryString = tQuery.getSpanQueryString();
    // With auto querying off and no document query text there is nothing to add.
    if (
        ( !enableAutoDocLevelQuerying ) && ( userDocQueryString==null || userDocQueryString.length() == 0)
        ){
      return finalQuery;
    }
    DocLevelQueryUtilities docLevelQueryUtilities = 
      new DocLevelQueryUtilities(currentWrapper, languages);
    if (userDocQueryString == null){
      userDocQueryString="";
    }
    if (userSpanQueryString == null){
      userSpanQueryString="";
    }
    userDocQueryString= userDocQueryString.trim();
    userSpanQueryString= userSpanQueryString.trim();
    if (enableAutoDocLevelQuerying){

      if (!userDocQueryString.equals("")){ 
        // Example: document part "x" and span part "y" give "x", plus the title/filename addition
        // for "x", plus the addition for "y". The span-derived addition uses the
        // WITH_PLAINTEXT_ONLY_PHRASE_OPTIONAL configuration.
        userDocQueryString = userDocQueryString + " " + docLevelQueryUtilities.buildAutoDocQueryAddition(
            userDocQueryString
            ,DocLevelQueryUtilities.AutoDocQueryConfig.WITHOUT_PLAINTEXT,"title","filename");
      }
      if (!userSpanQueryString.equals("")){        
        userDocQueryString = userDocQueryString + " " + docLevelQueryUtilities.buildAutoDocQueryAddition(
            userSpanQueryString,DocLevelQueryUtilities.AutoDocQueryConfig.WITH_PLAINTEXT_ONLY_PHRASE_OPTIONAL,"title","filename");
      }
    }       
    userDocQueryString = userDocQueryString.trim();    
    // Auto querying may still leave an empty string, for example when both parts are empty; then
    // no document constraint is added.
    if(userDocQueryString.length() == 0){
      return finalQuery;
    }
    
    Query docLevelQuery = docLevelQueryUtilities.parseQuery(userDocQueryString, "_plain");
    final List<ScoreDoc> scoreDocs = new ArrayList<ScoreDoc>();

    //Get the highest score
    class SetableFloat{
      private float val = 0.0f;

      public SetableFloat(){
        super();
      }

      public float getVal() {
        return val;
      }

      public void setVal(float val) {
        this.val = val;
      }    
    }
    final SetableFloat highestScore = new SetableFloat();
    final BitSet bitSet = new BitSet();
    // Float.MIN_VALUE is the smallest positive float, so zero scores never replace it; with no
    // positive hits, the scorer receives this tiny value as the highest score.
    highestScore.setVal(Float.MIN_VALUE);

    try {      
      Searcher searcher = currentWrapper.getTextIndexSearcher();

      searcher.search(docLevelQuery, new HitCollector() {
        public void collect(int doc, float score) {
          // A negative score drops the document entirely: it is neither scored nor marked in the
          // bitset, so the contains query excludes it.
          if (score < 0.0){ //Ignore negative scores
            return;
          }
          scoreDocs.add(new ScoreDoc(doc, score));
          bitSet.set(doc); //flag document as matching
          if (score >= highestScore.getVal()){
            highestScore.setVal(score);
          }
        }
      });  

    }  catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }

    // The bitset of matching documents becomes a span query on finalQuery's field, so the
    // containment below compares spans in the same field.
    ExtSpanDocBitSetQuery extSpanDocQuery = new ExtSpanDocBitSetQuery(bitSet, true);
    extSpanDocQuery.setField(finalQuery.getField());

    // Registered directly on scorer, so document scores count even when enableScoringAdjustments
    // is false.
    scorer.addScorer(extSpanDocQuery, 
      new DocExtSpanScorer(
        null, 
        scoreDocs, 
        true, 
        highestScore.getVal()));    

      
    // Keeps only spans of finalQuery that lie in documents matched by the document-level search.
    ExtSpanQuery result = new ExtSpanContainsQuery(extSpanDocQuery, finalQuery, false).optimize(false);
    // Reset here, so the duplicate check in subExecute is skipped for runs that reach this line.
    docHashFilter = null;
    Boolean.valueOf(this.tQuery.getProperty("filter")).booleanValue();

    return result;
  }

    
    /**
     * SPAN queries go through the fragment parser; DOC queries are just a document search. Any
     * other type throws.
     */
    ExtSpanQuery buildRootQuery(SearchWrapper wrapper)
  throws ExtendedException, SiapiException, IOException{
    if(tQuery.getType() == SupaQuery.Type.SPAN){
      return buildSpanRootQuery(wrapper);
    }
    else if(tQuery.getType() == SupaQuery.Type.DOC){
      return buildDocRootQuery(wrapper);
    }
    throw new ExtendedException("Unknown query type");      

  }
  
  /**
   * Runs only the document query against "_plain" and returns its bitset as spans, with the same
   * scoring as addDocLevelQuery. The document query string is trimmed without a null check, so DOC
   * queries need a document part.
   */
  ExtSpanQuery buildDocRootQuery(SearchWrapper wrapper)
  throws ExtendedException, SiapiException, IOException {    

      String userDocQueryString = ((TextQuery)tQuery).getDocumentQueryString();      
      
      currentWrapper = wrapper;
      DocLevelQueryUtilities docLevelQueryUtilities = 
        new DocLevelQueryUtilities(currentWrapper, languages);
      
      userDocQueryString= userDocQueryString.trim();      
      // Only the title/filename addition for the document text is appended; DOC queries have no
      // span part to expand.
      if (enableAutoDocLevelQuerying && !userDocQueryString.equals("")){ 
        userDocQueryString = userDocQueryString + " " + docLevelQueryUtilities.buildAutoDocQueryAddition(
            userDocQueryString
            ,DocLevelQueryUtilities.AutoDocQueryConfig.WITHOUT_PLAINTEXT,"title","filename");
      }
      
      userDocQueryString = userDocQueryString.trim();      
      Query docLevelQuery = 
        docLevelQueryUtilities.parseQuery(userDocQueryString, "_plain");
      final List<ScoreDoc> scoreDocs = new ArrayList<ScoreDoc>();

      //Get the highest score
      class SetableFloat{
        private float val = 0.0f;

        public SetableFloat(){
          super();
        }

        public float getVal() {
          return val;
        }

        public void setVal(float val) {
          this.val = val;
        }    
      }
      final SetableFloat highestScore = new SetableFloat();
      final BitSet bitSet = new BitSet();
      highestScore.setVal(Float.MIN_VALUE);

      try {      
        Searcher searcher = currentWrapper.getTextIndexSearcher();

        searcher.search(docLevelQuery, new HitCollector() {
          public void collect(int doc, float score) {
            if (score < 0.0){ //Ignore negative scores
              return;
            }
            scoreDocs.add(new ScoreDoc(doc, score));
            bitSet.set(doc);
            if (score >= highestScore.getVal()){
              highestScore.setVal(score);
            }
          }
        });  

      } catch (IOException e) {
        e.printStackTrace();
        throw new RuntimeException(e);
      }

      ExtSpanDocBitSetQuery extSpanDocQuery =  new ExtSpanDocBitSetQuery(bitSet, true);
      extSpanDocQuery.setField("_plain");
      scorer.addScorer(extSpanDocQuery, 
        new DocExtSpanScorer(
          null, 
          scoreDocs, 
          true, 
          highestScore.getVal()));    

      // Pre-filter security is still applied, so access limits hold for document-level results
      // too.
      return addSecurePreFilterQuery(extSpanDocQuery);
      
    }



  /**
   * Returns the query's idf relative to the largest possible idf, averaged per term. With Lucene's
   * DefaultSimilarity, 100 documents and two terms each in 9 documents, that is (3.30 + 3.30) / (2
   * * 4.91), about 0.67. Non-IO failures yield 1.0.
   */
  protected float getIDF(Query query)
  throws SiapiException{
  	try{
  		query.extractTerms(terms);
  		IndexSearcher searcher = currentWrapper.getTextIndexSearcher();
  		Similarity similarity = searcher.getSimilarity();
  		// Each max(1, ...) guards against tiny or zero idf values and an empty term set, so the
  		// divisor is never below 1.
  		return (float)Math.max(1.0f, similarity.idf(terms, searcher))/
  				(float)(Math.max(1, terms.size()) * 
  						Math.max(1.0f, similarity.idf(1, searcher.getIndexReader().numDocs())));
  	}
  	catch(IOException e){
  		throw new SiapiException(1, 25, e);
  	}
  	catch(Exception e){
  		//NOOP
  	}
  	finally{
  		// Clears the shared term set on every exit path, including the thrown and fallback cases.
  		terms.clear();
  	}
  	return 1.0f;
  }
  
    /**
     * Plain term queries are weighted by relative idf only; rarer terms count more.
     */
    protected void handleRegularQueryCreated(ExtSpanQuery query) throws SiapiException{
    	addWeighting(query, getIDF(query));
    }

    
    
  /**
   * Lemma matches get the lemma penalty of 3 plus the idf weighting.
   */
  protected void handleLemmaQueryCreated(ExtSpanQuery query) throws SiapiException{
    addScorer(query, lemmaScorer);  
	addWeighting(query, getIDF(query));
	}

  
  /**
   * A multi-word synonym is scored by how tightly its parts lie, weight 0.25, and whether they
   * keep the clause order, weight 0.1, then by idf.
   */
  protected void handleInternalMultiSynQueryCreated(
      ExtSpanQuery query, 
      ExtSpanQuery[] clauses) throws SiapiException
  {
    addScorer(query,
      new MultiExtSpanScorer(
          new SlopExtSpanScorer(.25),
          new QueryOrderScorer(clauses, .1, true)));
    
  	addWeighting(query, getIDF(query));
  }
  
  /**
   * Subword matches favour shorter spans, weight 5.0, plus a flat penalty of 0.25, then idf.
   */
  protected void handleSubwordQueryCreated(ExtSpanQuery query, ExtSpanQuery[] clauses) throws SiapiException{
    addScorer(query, new MultiExtSpanScorer(
        new SpanLengthExtSpanScorer(5.0),
        new SimpleExtSpanScorer(.25, null)));
    
  	addWeighting(query, getIDF(query));
	}
  
  /**
   * Synonym matches get the synonym penalty of 6 plus idf.
   */
  protected void handleSynQueryCreated(ExtSpanQuery query) throws SiapiException{
  	addScorer(query, synScorer);
  	addWeighting(query, getIDF(query));
  }
  
  /**
   * Builds the span query in this order: parse fragments, near queries over synonym alternatives,
   * '-' exclusions anywhere, '!' exclusions within minFarLocalSlop. The result is then held inside
   * the _plainendpos container, the document-level constraint and the security pre-filter.
   */
  ExtSpanQuery buildSpanRootQuery(SearchWrapper wrapper)
  throws ExtendedException, SiapiException, IOException {    

      currentWrapper = wrapper;
      
      //Set span query mechanism...
      builder = new QueryBuilder(currentWrapper, new QueryBuilder.QueryCreationHandler(){

		public void handleRegularQueryCreated(ExtSpanQuery query)
		throws SiapiException{
			Executor.this.handleRegularQueryCreated(query);
		}
		public void handleLemmaQueryCreated(ExtSpanQuery query)
		throws SiapiException{
			Executor.this.handleLemmaQueryCreated(query);
		}
		
		public void handleInternalMultiSynQueryCreated(ExtSpanQuery query, ExtSpanQuery[] clauses)
		throws SiapiException{
			Executor.this.handleInternalMultiSynQueryCreated(query, clauses);
		}
		
		public void handleSubwordQueryCreated(ExtSpanQuery query, ExtSpanQuery[] clauses)
		throws SiapiException{
			Executor.this.handleSubwordQueryCreated(query, clauses);
		}
		
		public void handleSynQueryCreated(ExtSpanQuery query)
		throws SiapiException{
			Executor.this.handleSynQueryCreated(query);
		}

    
  }, languages);

      
      List<ExtSpanQuery> queries = new LinkedList<ExtSpanQuery>();
      List<ExtSpanQuery> exclQueries = new LinkedList<ExtSpanQuery>();
      List<ExtSpanQuery> notQueries = new LinkedList<ExtSpanQuery>();
      // A fresh map per wrapper, so fragments from a previous wrapper's queries are not mixed in.
      fragmentLookup = new IdentityHashMap<ExtSpanQuery, List<QueryFragment>>();
      QueryFragment[] fragments = parseQueryFragments(queries, exclQueries, notQueries);
      ExtSpanQuery [] clauses = queries.toArray(new ExtSpanQuery[queries.size()]);
      
      this.numInclusiveClauses = clauses.length;
      
      boolean enableSynonyms = true;
      boolean enableLemmatization = true;
      ExtSpanQuery finalQuery = 
        createInclusiveQuery(
            "_plain", clauses, fragments, 
            enableSynonyms, enableLemmatization);
      
      
      
      // Favours tighter matches, 0.5 per slop unit at the default local slop of 20, and applies a
      // very slight bias toward shorter spans.
      addScorer(finalQuery,
        new MultiExtSpanScorer(
          new SlopExtSpanScorer(
              10.0/ Math.max(1, tQuery.getMaxLocalSlop())), 
          new SpanLengthExtSpanScorer(0.001)));//slight bias toward shorter queries...
      
      
      // Not queries ('-') use start 0 and slop 0, so they must not occur anywhere in the document.
      finalQuery = addFarQuery(finalQuery, notQueries, 0, 0); //Must not occur *anywhere* in the document
      // Excluded queries ('!') use minFarLocalSlop, so they only need to be at least that far from
      // the match.
      finalQuery = addFarQuery(finalQuery, exclQueries, 0,
          tQuery.getMinFarLocalSlop());//This is the minimum slop 
      ExtSpanQuery iQuery = 
        new ExtSpanVint8Query("_plainendpos", 
            "_plain", Integer.MAX_VALUE);
      // Applied before the document-level and security wrappers, so both constrain the already
      // contained query.
      finalQuery = new ExtSpanContainsQuery(iQuery, finalQuery, false).optimize(false);
      finalQuery = addDocLevelQuery(finalQuery, wrapper);
      finalQuery = addSecurePreFilterQuery(finalQuery);
      return finalQuery;
     
    }



    


    /**
     * Uses the query's own slop settings and unordered matching. buildSpanRootQuery passes true
     * for both booleans, so fragments are recorded and top-level options apply.
     */
    private ExtSpanQuery createInclusiveQuery(String field, 
                                          ExtSpanQuery [] clauses, 
                                          QueryFragment [] fragments,
                                          boolean addToFragmentLookup,
                                          boolean topLevel) throws SiapiException{
      return createInclusiveQuery(field, clauses, fragments, addToFragmentLookup, topLevel, 
          tQuery.getMaxLocalSlop(), tQuery.getMaxGlobalSlop(), tQuery.useMaxGlobalSlop(),
          false);
    }    
    
    private ExtSpanQuery createInclusiveQuery(String field, 
        ExtSpanQuery [] clauses, 
        QueryFragment [] fragments,
        boolean addToFragmentLookup,
        boolean topLevel,
        int maxSlop,
        int globalSlop,
        boolean useGlobalSlop,
        boolean inOrder) throws SiapiException{
    	
      // Clears the shared collection; every alternative found below lands here and is ORed at the
      // end.
      topLevelCollections.clauseList.clear();
      
      // Maps clause positions to fragment positions, skipping exclusive fragments. Example:
      // fragments [a, -b, c] with clauses [a, c] give [0, 2]. Too few inclusive fragments raise
      // IndexOutOfBoundsException, which the parser reports as bad syntax.
      int[] fragmentIndeces = new int[clauses.length];
      //Build fragmentIndeces array to only have the inclusive fragments
      for(int i = 0, index =0; index < clauses.length; i++){
        if(!fragments[i].isExclusive()){
          fragmentIndeces[index++] = i;
        }
      }
      
      //Build the synonym queries
      ExtSpanQuery[][] synQueries = 
        getSynQueries(field, clauses, fragmentIndeces, fragments, addToFragmentLookup);
      // optionals[i][j] is true only if fragments i through i+j are all optional. Example: "a? b"
      // with a synonym for "a b" gives optionals[0] = [true, false], because the two-word synonym
      // covers the mandatory b.
      boolean[][] optionals = new boolean[synQueries.length][];
      
      
      for(int i=0; i < clauses.length; i++){ 
        optionals[i] = new boolean[synQueries[i].length];
        optionals[i][0] = fragments[fragmentIndeces[i]].isOptional();
        for(int j=1; j < optionals[i].length; j++){
        	optionals[i][j] = optionals[i][j-1] && fragments[fragmentIndeces[i+j]].isOptional();
        }
      }        
      // Enumerates every way to cover the clauses with single clauses or multi-word synonyms,
      // adding one near query per way.
      buildInclusiveQueries(synQueries,optionals, new LinkedList<ExtSpanQuery>(), new LinkedList<Boolean>(), 
      	new LinkedList<ExtSpanQuery>(), 0,
          topLevel, maxSlop, globalSlop, useGlobalSlop, inOrder);        
      
    
      // All alternatives are ORed, so a document matching any of them is found.
      return QueryBuilder.buildOrQuery(topLevelCollections.clauseList, true);//Collapsed version                         
      
    }
        


    



    /**
     * Recursive step at clause position length: option i uses synQueries[length][i] and advances
     * i+1 positions. Example: clauses a b c with a synonym s for "a b" produce near queries [a, b,
     * c] and [s, c]. The three lists act as stacks restored after each branch.
     */
    private void buildInclusiveQueries(ExtSpanQuery[][] synQueries,
                                       boolean[][] synOptionals,
                                       LinkedList<ExtSpanQuery> current, 
                                       LinkedList<Boolean> currentOptionals,
                                       LinkedList<ExtSpanQuery> mandatories,
                                       int length,
                                       boolean topLevel,
                                       int maxSlop,
                                       int globalSlop,
                                       boolean useGlobalSlop,
                                       boolean inOrder){
      
      // All positions are covered; the chosen clauses become one near-query alternative.
      if(length == synQueries.length){
        ExtSpanQuery [] clauses = 
          current.toArray(new ExtSpanQuery[current.size()]);
        boolean[] optionals = new boolean[clauses.length];
        int i = 0;
        int numOptionals = 0;
        for(Boolean opt: currentOptionals){
          optionals[i++] = opt;
          numOptionals += opt.booleanValue() ? 1 : 0;
        }
        
        ExtSpanQuery nQuery = null;
        
        // The OR variant counts every clause as optional, so the sub-span count scorer below
        // always applies when there are several clauses.
        if (forceOrInsteadOfNear){
        	nQuery = new ExtSpanOrQuery(clauses);
        	numOptionals = clauses.length;
        }
        else{
	        if(useGlobalSlop){
	          nQuery = new ExtSpanAllNearQuery(clauses, optionals, maxSlop, globalSlop, inOrder);
	        }
	        else{
	          nQuery = new ExtSpanAllNearQuery(clauses, optionals, maxSlop, inOrder);
	        }
	        // Partial matches can only be enabled when at least one clause is optional.
	        if (numOptionals!=0){
	          ((ExtSpanAllNearQuery)nQuery).setAllowPartialResults(partialsAllowed);
	        }
        }
        ExtSpanQuery baseQuery = nQuery.optimize(false);
        // Rewards matches whose sub-spans keep the query's clause order, weight 0.5.
        addScorer(baseQuery, new QueryOrderScorer(clauses, 0.5, true));
        
        // Weight is min(10, 80 / numOptionals) in integer division. Examples: 1 to 8 optionals
        // give 10, 16 give 5 and 30 give 2.
        if(numOptionals != 0 && clauses.length > 1){
          addScorer(baseQuery, new NumSubSpansScorer(clauses.length, Math.min(10, 80/numOptionals)));
        }
        
        
        // Mandatory clauses are those whose synonym option is not flagged optional; at least two
        // are needed for the aligned document constraint.
        if (createConstrainingDocQuery && topLevel && mandatories.size() >1 && numOptionals != 0){
        	clauses = mandatories.toArray(new ExtSpanQuery[mandatories.size()]);
        	ExtSpanQuery docQuery = new AlignedDocExtSpanQuery(clauses).optimize(false);
        	baseQuery = new ExtSpanContainsQuery(docQuery, 
        			baseQuery, false).optimize(false);
        }
        topLevelCollections.clauseList.add(baseQuery);
        
        return;
      }
      for(int i=0; i < synQueries[length].length; i++){
      	int newLength = length+(i+1);
      	// Options are ordered by length, so once one would run past the last clause, all later
      	// ones would too.
      	if (newLength > synQueries.length){
      		break;
      	}
        // Null entries are multi-word spans with no synonyms found and are skipped.
        if(synQueries[length][i] != null){
          current.addLast(synQueries[length][i]);
          if (!synOptionals[length][i]){
        	  mandatories.addLast(synQueries[length][i]);
          }
          Boolean optional;
          // At the top level, forceOptionals replaces each clause's own flag with
          // termsAreOptional.
          if (topLevel && forceOptionals){
            optional = (termsAreOptional)?Boolean.TRUE:Boolean.FALSE ;
          }
          else{
            optional = synOptionals[length][i];
          }
          currentOptionals.addLast(optional);          
          buildInclusiveQueries(synQueries, synOptionals, current, currentOptionals, 
        	mandatories, newLength, topLevel, maxSlop, globalSlop, useGlobalSlop, inOrder);          
          // Undo the choices in reverse, so the next option starts from the same prefix;
          // mandatories is popped only if it was pushed.
          current.removeLast();
          if (!synOptionals[length][i]){
        	mandatories.removeLast();
          }
          currentOptionals.removeLast();
        }       
      }
      
    }

       
    /**
     * For each clause, entry 0 is the clause itself and entry j a synonym query covering j+1
     * consecutive fragments. Entries are null where no synonym exists. Only fragments that allow
     * synonyms and are adjacent inclusive fragments may be joined.
     */
    private ExtSpanQuery[][] 
        getSynQueries(String field, ExtSpanQuery[] clauses, 
        int[] fragmentIndeces, QueryFragment[] fragments, 
        boolean addToFragmentLookup)
  throws SiapiException
  {

    ExtSpanQuery[][] result = 
      new ExtSpanQuery[clauses.length][]; 
        
    SynonymIndexSearcher synSearcher = null;
    if(builder.initSynSearcher()){
    	synSearcher = builder.getSynSearcher();        
    }
    for(int i=0; i < clauses.length; i++){
      QueryFragment fragment = fragments[fragmentIndeces[i]];
      
      int candLength;
      if(synSearcher != null && fragment.areSynonymsAllowed()){
        // Values of 1 or less mean single-word only. Larger values are capped at the run of
        // following fragments that are adjacent and allow synonyms; an exclusive fragment between
        // them breaks the run.
        candLength = synSearcher.identifyCandidate(fragment.getBaseTermText());
        if(candLength <= 1){
          candLength = 1;
        }
        else{//Find max allowable mulit synonym
          int numConsecutive = 1;
          for(int j = i + 1; j < clauses.length; j++){
            if( fragmentIndeces[j] == fragmentIndeces[j-1] + 1   
                && fragments[fragmentIndeces[j]].areSynonymsAllowed()){
              numConsecutive++;
            }
            else{
              break;
            }
          }
          // Example: identifyCandidate returns 3, but only the next fragment is adjacent and
          // allows synonyms, so numConsecutive is 2 and candLength 2.
          candLength = Math.min(candLength, numConsecutive);          
        }
      }
      else{
        candLength = 1;
      }
      // The clause and all its included subqueries are mapped back to this fragment.
      if(addToFragmentLookup){
        addFragmentLookup(clauses[i], fragment);  
      }
      
      result[i] = new ExtSpanQuery[candLength];
      result[i][0] = clauses[i];
      StringBuilder sBuf = new StringBuilder();
      sBuf.append(fragment.getBaseTermText());
      // Example with candLength 3 and fragments "new", "york", "city": j=1 looks up "new york" and
      // j=2 looks up "new york city". synSearcher is non-null here, since candLength exceeds 1
      // only when it exists.
      for(int j=1; j < candLength; j++){ 
        sBuf.append(' ');
        sBuf.append(fragments[fragmentIndeces[i + j]].getBaseTermText());
        String[] syns = synSearcher.getSynonyms(sBuf.toString());
        if(syns != null && syns.length > 0){
          // Subword handling follows the first fragment of the run; the synonym query is mapped to
          // all j+1 fragments it covers.
          result[i][j] = builder.buildSynQuery(field, syns, true, true, fragment.areSubwordsAllowed()); 
          if(addToFragmentLookup){
            addFragmentLookup(result[i][j], fragments, fragmentIndeces, i, j+1);
          }
        }               
      }      
    }

    return result;
  }


    /**
     * With secure search and pre-filtering configured, only spans in documents matching the
     * credentials' security query are kept. Post-filtering is handled separately in
     * extractResults.
     */
    ExtSpanQuery addSecurePreFilterQuery(ExtSpanQuery finalQuery)
    throws ConfigurationManagerException {
    
      //Configuration... 
      CollectionConfiguration collectionConfig = currentWrapper.getCollectionConfig();      
      if(collectionConfig.isSecureSearch() && collectionConfig.isSecureSearchPreFilter()) {
        Query secQuery = com.ibm.es.nuvo.search.security.QueryBuilder.buildSecurity(tQuery.getCredentials());
      
        ExtSpanQuery extSpanSecQuery = 
          new ExtSpanDocQuery(secQuery, true, finalQuery.getField());
      
        return new ExtSpanContainsQuery(
            extSpanSecQuery, 
            finalQuery, false).optimize(false);
      }
      else{
        return finalQuery;
      }
    
    }



    /**
     * Tokens come from a whitespace split and are cut further, with the rest pushed back onto the
     * queue front. Prefixes: '-' not, '!' exclude, '=' no synonyms, quotes around a term no
     * subwords. A trailing '?' means optional; '(', '{', '<' and '"' open groups.
     * IndexOutOfBoundsException becomes the bad-syntax error.
     */
    private QueryFragment[] parseQueryFragments(List<ExtSpanQuery> inclQueries,
                                              List<ExtSpanQuery> exclQueries,
                                              List<ExtSpanQuery> notQueries)
  throws ExtendedException, SiapiException {

    LinkedList<QueryFragment> fragments = new LinkedList<QueryFragment>();
    LinkedList<Group> openGroups = new LinkedList<Group>();
    Group openGroup = null;
    LinkedList<String> nextTokens = new LinkedList<String>();
    StringBuilder newTokenText = new StringBuilder();

    
    StringTokenizer sTok = new StringTokenizer(tQuery.getSpanQueryString());
    while(sTok.hasMoreTokens()){
     nextTokens.addLast(sTok.nextToken());
    }    
    try{
      while(!nextTokens.isEmpty()){
        String tokenText = nextTokens.removeFirst().trim();
        if(tokenText.length() == 0){
          continue;
        }
        //Get first base token
        tokenText = getFirstBaseToken(tokenText, nextTokens, newTokenText);
        // A group's closing character usually arrives as its own token; the remainder after it is
        // pushed back and the group is closed without creating a fragment.
        if(openGroup != null && !openGroup.closing){
          markGroupForClosing(openGroup, tokenText, nextTokens);
          if(openGroup.closing){
            assert(openGroup.name != null);
            openGroup = closeAndPopGroup(openGroup, openGroups, 
              inclQueries, exclQueries, notQueries, fragments);
            continue;//No token was removed...
          }
          
        }
        // UIMA and XML groups take their name from the first token. Example: "{person:john}" names
        // the group "person" and pushes back "john", which becomes a term inside it.
        if(openGroup != null && openGroup.name == null){//Must be an uima or xml group
        
          assert(openGroup.type != Group.Type.GROUPING && tokenText.length() > 0);
          int index = tokenText.indexOf(':');
          if(index < 0){
            openGroup.name = tokenText;
            continue;
          }
          openGroup.name = tokenText.substring(0,index);          
          nextTokens.addFirst(tokenText.substring(index+1));
          continue;
        }
        // Every token, including a group-opening token, gets a fragment; closeGroup later reuses
        // the opening token's fragment to describe the whole group.
        QueryFragment fragment = new QueryFragment(fragments.size(), tokenText);
        fragments.add(fragment);
        ExtSpanQuery query = null;
        List<ExtSpanQuery> queryList = inclQueries; 
        fragment.setExclusive(false);
      
        // Phrase tokens are taken literally as normalised exact terms, with no prefix, wildcard,
        // synonym or subword handling.
        if(openGroup != null && openGroup.type == Group.Type.PHRASE ){
          fragment.setExact(true);          
          fragment.setBaseTermText(builder.normalize(tokenText));
          query = QueryBuilder.buildTermQuery(
              getValueField(openGroup), fragment.getBaseTermText(), true);
          queryList.add(query);
          //May need to close query group...
          if(openGroup != null && openGroup.closing){
            openGroup = closeAndPopGroup(openGroup, openGroups, 
              inclQueries, exclQueries, notQueries, fragments);
          }
          continue;
        }
      
      
        // A leading '-' sends the query to notQueries and '!' to exclQueries. A group opened after
        // the prefix inherits that list.
        if(charAt(tokenText,0,'-')|| charAt(tokenText, 0, '!')){
          queryList = (charAt(tokenText, 0, '!')) ? exclQueries : notQueries;          
          fragment.setExclusive(true);
          tokenText = tokenText.substring(1);
        }
        if(charAt(tokenText, 0, '{')|| charAt(tokenText, 0, '(') || charAt(tokenText, 0, '<')||
          charAt(tokenText, 0, '"')){
          //Inside a new group
          
          openGroup = new Group();
          openGroup.queryList = queryList;
          openGroup.exclQueryStart = exclQueries.size();
          openGroup.inclQueryStart = inclQueries.size();
          // fragmentStart comes after the opening token's fragment, so closeGroup can find that
          // fragment as the last one after trimming.
          openGroup.fragmentStart = fragments.size();
          openGroup.closing = false;
          int subStart = 1; //Start after the group type character...
          if(charAt(tokenText, 0, '(')){            
            // The group's type is not set yet when getValueField runs, so the field resolves to
            // "_plain" and the name becomes "():_plain".
            openGroup.name = "():"+getValueField(openGroup); //Unique name for grouping 
            openGroup.type = Group.Type.GROUPING;
          }
          else if(charAt(tokenText, 0, '"')){            
            openGroup.name = "\"\":"+getValueField(openGroup); //unique name for phrase       
            openGroup.type = Group.Type.PHRASE;
          }
          else{
            openGroup.type = (charAt(tokenText,0, '{')) ? Group.Type.UIMA : Group.Type.XML;
            // A '~' right after the opening character is skipped by starting the pushed-back text
            // one character later.
            if(tokenText.length() > 1 && charAt(tokenText, 1, '~')){
              subStart = 2;
            }
            // An '@' group attaches to the nearest enclosing open group of the same type. Its
            // query goes to that group's inclusive or exclusive attribute list, depending on any
            // exclusion prefix. Without such a group, the list from the prefix stays.
            if(tokenText.length() > subStart && charAt(tokenText, subStart, '@')){            
              //Attribute Group
              openGroup.attribute = true;//Attribute group
              ListIterator<Group> it = openGroups.listIterator(openGroups.size());
              while(it.hasPrevious()) {
                Group group = it.previous();
                if(group.type != openGroup.type){
                  continue;
                }
                if(openGroup.queryList == inclQueries){
                  if(group.inclAttributes == null){
                    group.inclAttributes = new LinkedList<ExtSpanQuery>();
                  }
                  openGroup.queryList = group.inclAttributes;
                }
                else{
                  if(group.exclAttributes == null){
                    group.exclAttributes = new LinkedList<ExtSpanQuery>();
                  }
                  openGroup.queryList = group.exclAttributes;
                }
                break;
              }
            
              subStart++;          
              
            }
          }
          openGroups.addLast(openGroup);
          // Text after the opening characters is pushed back, so "(a" continues with "a" inside
          // the new group.
          nextTokens.addFirst(tokenText.substring(subStart));
        }
        else{  
          if(tokenText.length() == 0){
            continue;
          }                  
          String field = getValueField(openGroup);
          // A second prefix is stripped here as well, and the later one decides the list. Example:
          // "-!x" ends in exclQueries.
          if(charAt(tokenText,0,'-')|| charAt(tokenText, 0, '!')){
            queryList = (charAt(tokenText, 0, '!')) ? exclQueries : notQueries;          
            fragment.setExclusive(true);
            tokenText = tokenText.substring(1);               
          }
          // A bare prefix leaves an empty string, where this index check throws and the input is
          // reported as bad syntax.
          if(charAt(tokenText, -1, '?')){
            fragment.setOptional(true);
            tokenText = tokenText.substring(0, tokenText.length()-1);
          }
          if(ExtSpanWildcardQuery.containsWildcard(tokenText)){
            fragment.setWildcard(true);            
            tokenText = builder.normalize(tokenText, false);
            fragment.setBaseTermText(tokenText);
            // A wildcard made only of optional characters is rejected as bad syntax.
            if(!ExtSpanWildcardQuery.containsNonOptional(tokenText)){
              throw new IndexOutOfBoundsException("Wildcard search can't contain all optionals");
            }
            query = new ExtSpanWildcardQuery(field, tokenText, SUPAConstants.INDEXED_LEMMA_MARKER).optimize(false);
          }
          else{//Normal Query
            boolean subWords = true;
            boolean syns = true;
            // '=' must come before any quotes: "='foo'" disables both synonyms and subwords.
            if (charAt(tokenText, 0, '=')){
            	syns = false;
            	tokenText = tokenText.substring(1);
            }
            if(charAt(tokenText, 0, '\'') 
              && charAt(tokenText, -1, '\'')){
              subWords = false;
              tokenText = tokenText.substring(1, tokenText.length()-1);
            }
            fragment.setBaseTermText(builder.normalize(tokenText));
            fragment.setSubwordsAllowed(subWords);
            fragment.setSynonymsAllowed(syns);
            query = builder.buildQuery(
                topLevelCollections, field, tokenText,
                true, true, true, subWords, syns);                        
          }        
          queryList.add(query);
          if(openGroup != null && openGroup.closing){
            openGroup = closeAndPopGroup(openGroup, openGroups, 
              inclQueries, exclQueries, notQueries, fragments);
          }
        }  
      }
      // Groups still open at the end of input are closed innermost first, so missing closing
      // characters are tolerated.
      while(openGroup != null){
        openGroup = closeAndPopGroup(openGroup, openGroups, 
            inclQueries, exclQueries, notQueries, fragments);
      }
      return fragments.toArray(new QueryFragment[fragments.size()]);
    }
    catch(IndexOutOfBoundsException e){
      throw new ExtendedException(new Message("S0032E.QUERY_BAD_SYNTAX"));
    }
  }



    
    
    //assumes tokens are split by white spaces
    private String getFirstBaseToken(String tokenText, 
        LinkedList<String> nextTokens, 
        StringBuilder newTokenText) {
      // Returns the leading part of tokenText up to its first unescaped reserved character and
      // pushes the rest back onto nextTokens. Tokens starting with a reserved character, or with
      // '-' or '!' followed by one, are returned unchanged. The caller guarantees non-empty text.
      String delims = "(){}<>~\"";
      
      if(delims.contains(""+ tokenText.charAt(0))){
        return tokenText;//First character is a reserved character...
      }

      if((tokenText.charAt(0) == '-' || tokenText.charAt(0) == '!') && tokenText.length() > 1
          && delims.contains(""+ tokenText.charAt(1))){
        return tokenText;//First real character is a reserved character...
      }
      //Get string, and split the token before the first reserved character
      //that is using tokinizer
      StringTokenizer tokenTok = new StringTokenizer(tokenText, delims, true);
      
      newTokenText.delete(0, newTokenText.length());
      boolean escapeEnabled = false;
      while(tokenTok.hasMoreTokens()){
        String currToken = tokenTok.nextToken();
        // An odd count of trailing backslashes escapes the next delimiter. Example: "a\(b" stays
        // whole, while "ab(c" returns "ab" and pushes back "(c".
        if(escapeEnabled || !delims.contains(currToken)){
          newTokenText.append(currToken);
          escapeEnabled = false;
          //determine if escape now enabled
          for(int i=newTokenText.length()-1; i >= 0 && newTokenText.charAt(i)=='\\';i--){
            escapeEnabled = !escapeEnabled;
          }
          continue;
        }    
        if(newTokenText.length()==0){//First token is reserved character return as is
          return tokenText;
        }      
        nextTokens.addFirst(tokenText.substring(newTokenText.length()));
        tokenText = newTokenText.toString();
        break;
      }
      newTokenText.delete(0, newTokenText.length());
      return tokenText;
    }



    /**
     * Index -1 means the last character. A match directly after a backslash does not count, so
     * charAt("a\?", -1, '?') is false. Out-of-range indexes throw and surface as bad syntax.
     */
    private boolean charAt(String str, int index, char ch) {
      if(index == -1){
        index = index + str.length();
      }
      return (str.charAt(index)==ch) && (index == 0 || str.charAt(index-1) != '\\')/*escape sequence */;
    }



    /**
     * Scans for the group's unescaped closing character and stops early at another opening
     * character. For phrases both are '"', and the closing check comes first. A following '?'
     * marks the group optional; for UIMA and XML, a preceding '~' sets excludeContainer. The
     * remainder is pushed back.
     */
    private void markGroupForClosing(Group openGroup, String tokenText, LinkedList<String> nextTokens) {
      char openChar;
      char closeChar;
      if(openGroup.type == Group.Type.GROUPING){
        openChar = '(';
        closeChar = ')';
      }
      else if(openGroup.type == Group.Type.UIMA){
        openChar = '{';
        closeChar = '}';
      }
      else if(openGroup.type == Group.Type.XML){
        openChar = '<';
        closeChar = '>';
      }
      else{//PHRASE
        openChar = '"';
        closeChar = '"';
      }
      for(int i=0; i < tokenText.length(); i++){
        if(charAt(tokenText, i, closeChar)){
          openGroup.closing = true;
          int nextIndex = i + 1;
          if(nextIndex <tokenText.length() && charAt(tokenText, nextIndex, '?')){
            openGroup.optional = true;
            nextIndex++;
          }
          if(openGroup.type == Group.Type.UIMA||openGroup.type == Group.Type.XML){//UIMA or XML
            if(i > 0 && charAt(tokenText, i-1, '~')){
              openGroup.excludeContainer = true; 
            }
          }
          // Example: "~}?" sets excludeContainer and optional and pushes back an empty string,
          // which the main loop skips.
          nextTokens.addFirst(tokenText.substring(nextIndex));
          break;
        }
        else if(charAt(tokenText, i, openChar)){
          break;
        }
      }
      
    }



    /**
     * No group gives "_plain"; attribute groups give "_uimavals" or "_xmlvals"; GROUPING and
     * PHRASE give the part of the name after its first colon. Other UIMA and XML groups also give
     * "_plain".
     */
    private String getValueField(Group openGroup) {
      
      String field = "_plain";
      if(openGroup != null){
      if(openGroup.attribute){
        if(openGroup.type == Group.Type.UIMA){
          field = "_uimavals";
        }
        else{//XML
          field = "_xmlvals";
        }
      }
      else if(openGroup.type == Group.Type.GROUPING || openGroup.type == Group.Type.PHRASE){
        field = openGroup.name.substring(openGroup.name.indexOf(":")+1);
      }
    }
      return field;
    }



    /**
     * Returns the enclosing group after closing, or null once the stack is empty.
     */
    private Group closeAndPopGroup(Group openGroup, 
                                          LinkedList<Group> openGroups, 
                                          List<ExtSpanQuery> inclQueries, 
                                          List<ExtSpanQuery> exclQueries, 
                                          List<ExtSpanQuery> notQueries, 
                                          LinkedList<QueryFragment> fragments)
    throws SiapiException 
  {
    closeGroup(openGroup, openGroups, inclQueries, exclQueries, notQueries, fragments);
    openGroups.removeLast();
    openGroup =  openGroups.isEmpty() ? null : openGroups.getLast(); 
    return openGroup;
  }



    /**
     * Builds one query from all clauses added since the group opened and wraps UIMA and XML groups
     * in their tag query. It then restores the lists to their size at opening and records the
     * result in the group's target list.
     */
    private void closeGroup(Group openGroup, LinkedList<Group> openGroups, 
                          List<ExtSpanQuery> inclQueries, List<ExtSpanQuery> exclQueries, 
                          List<ExtSpanQuery> notQueries, LinkedList<QueryFragment> fragments)
  throws SiapiException 
  {
    ExtSpanQuery inclQuery = null;

                
    ExtSpanQuery[] clauses = extract(inclQueries, openGroup.inclQueryStart, ExtSpanQuery.class);
    QueryFragment[] groupFragments = extract(fragments, openGroup.fragmentStart, QueryFragment.class);
    
    if(clauses.length != 0){
      boolean inOrder = false;
      int slop = tQuery.getMaxLocalSlop();
      // Phrases need their words in order within slop 5; other groups use the unordered local
      // slop.
      if(openGroup.type == Group.Type.PHRASE){
        inOrder = true;
        slop = 5;
      }
      inclQuery = createInclusiveQuery(getValueField(openGroup), 
        clauses, 
        groupFragments, 
        false, false, slop, tQuery.getMaxGlobalSlop(), tQuery.useMaxGlobalSlop(),
        inOrder);//Already created fragments once...
    }
      
    // Exclusions written inside the group become far queries around the group's own inclusive
    // query.
    inclQuery = addFarQuery(inclQuery, notQueries, openGroup.notQueryStart, 0); //Must not occur *anywhere* in group
    inclQuery = addFarQuery(inclQuery, exclQueries, openGroup.exclQueryStart, 
        tQuery.getMinFarLocalSlop());

    if(openGroup.type != Group.Type.GROUPING && openGroup.type != Group.Type.PHRASE){   
      String baseField;
      String name;
      // UIMA tag names are lowercased before lookup; XML names keep their case.
      if(openGroup.type == Group.Type.UIMA){
        baseField = "_uimatags";
        name = openGroup.name.toLowerCase();
      }
      else{
        baseField = "_xmltags";
        name = openGroup.name;
      }
      String field;
      if(!openGroup.attribute){
        field = baseField;
      }
      else if(openGroup.type == Group.Type.UIMA){
        field = "_uimaatts";
      }
      else{
        field = "_xmlatts";
      }        
      
      ExtSpanQuery tagQuery = new ExtSpanTermTagQuery(
          new Term(field, name));
        
    
  
    
      // Attribute constraints only apply to real tag groups; '@' groups contribute them through
      // the lists filled when they closed.
      if(!openGroup.attribute){
        //OK, adding a tag attribute requirement, so attributes and id are available...
        if(openGroup.inclAttributes != null){
          ExtSpanQuery [] attrClauses = 
            openGroup.inclAttributes.toArray(new ExtSpanQuery[openGroup.inclAttributes.size()]);
          //With multiple attributes, they simply all need to be found
          tagQuery = new SameIDExtSpanQuery(tagQuery, attrClauses);
        }
        if(openGroup.exclAttributes !=null){
          ExtSpanQuery exclAttr = QueryBuilder.buildOrQuery(openGroup.exclAttributes);
          tagQuery = new DiffIDExtSpanQuery(tagQuery, exclAttr);
        }
      }
    
      //Now have constructed the tag query, now need only to 
      //intersect it with the positional query...
      String containingField;
      if(!openGroup.attribute){
        containingField = getValueField(openGroup);          
      }
      else if(openGroup.type == Group.Type.UIMA){    
        containingField = "_uimavals";
      }
      else{
        containingField = "_xmlvals";
      }
     
      // The tag spans are moved to the containing field so they can be compared with the
      // positional query's spans.
      tagQuery = new ExtSpanQueryFieldChanger(tagQuery, containingField);  
    
      tagQuery = addIdSupport(tagQuery);
      // A tag group with no inner terms, such as "{person}", matches the tag alone.
      if(inclQuery == null){
        inclQuery = tagQuery;
      }
      else{  
        ExtSpanContainsQuery cQuery = new ExtSpanContainsQuery(tagQuery, inclQuery);
      
        // Attribute groups do not request all spans; tag groups include the container unless '~'
        // appeared before the closing character.
        if(openGroup.attribute){
          cQuery.setAllSpans(false);
        }
        else{
          cQuery.setIncludeContainer(!openGroup.excludeContainer);
        }    
        tagQuery = cQuery.optimize(false);
        if(cQuery.isIncludeContainer()){
          tagQuery = addIdSupport(tagQuery);
        }
      }
      inclQuery = tagQuery;
    }
   
    else if(inclQuery == null){//grouping or phrase query
      // Thrown as IndexOutOfBoundsException so the parser reports bad syntax.
      throw new IndexOutOfBoundsException("No inclusive queries in grouping / phrase");
    }
    
    //Restore lists to their state prior to the group
    trimToSize(inclQueries, openGroup.inclQueryStart);
    trimToSize(fragments, openGroup.fragmentStart);
    trimToSize(exclQueries, openGroup.exclQueryStart);   
    
    // After trimming, the last fragment is the one created for the group's opening token.
    QueryFragment fragment = fragments.getLast();
    // Exclusive whenever the group's query goes somewhere other than inclQueries: not, exclude or
    // an attribute list.
    fragment.setExclusive(openGroup.queryList != inclQueries);
    fragment.setOptional(openGroup.optional);
    fragment.setInGroup(true);
    if (groupFragments.length != 0){
    	fragment.setChildren(groupFragments);
    }
    
    //Add the inclusive query that was constructed 
    openGroup.queryList.add(inclQuery);
    

  }



    /**
     * closeGroup applies this adapter to tag queries, and to containing queries that keep their
     * container.
     */
    private ExtSpanUtils.ExtSpanQueryAdapter addIdSupport(ExtSpanQuery tagQuery) {
      return new ExtSpanUtils.ExtSpanQueryAdapter(tagQuery, TagExtSpans.class);
    }



    /**
     * Returns inclQuery unchanged if nothing was added past start. Otherwise the new exclusions
     * are ORed and must stay at least slopLength away. A null inclQuery throws, since exclusions
     * alone match nothing.
     */
    private ExtSpanQuery addFarQuery(ExtSpanQuery inclQuery, 
        List<ExtSpanQuery> exclQueries, 
        int start, int slopLength) {
      if(exclQueries.size() != start){
        if(inclQuery == null){
          throw new IndexOutOfBoundsException("Can't have all exclusive queries");
        }
        ExtSpanQuery[] clauses =  extract(exclQueries, start, ExtSpanQuery.class);         
        ExtSpanQuery exclQuery = new ExtSpanOrQuery(clauses).optimize(false);
        int slop = clauses.length == 0 ? 0 : slopLength;
        inclQuery = new ExtSpanFarQuery(inclQuery, exclQuery,  slop).optimize(false);          
      }
      return inclQuery;
    }

 
    /**
     * Copies the tail of list from start into an array of the given runtime class. Example: size 5
     * and start 3 give 2 elements.
     */
    private <E> E[] extract(List<E> list, int start, Class<? extends E> clazz) {
      @SuppressWarnings("unchecked")
      E[] result = (E[])Array.newInstance(clazz, list.size()-start);
      for(int i=0; i < result.length; i++){
        result[i] = list.get(start+i);
      }
      return result;
    }



    /**
     * Removes from the end until the list has size elements; a list already that short is
     * untouched.
     */
    private void trimToSize(List<?> list, int size) {
      while(list.size() > size){
        list.remove(list.size()-1);
      }
    }


    
    /**
     * Maps the query and, recursively, every included clause to the fragment, so results from any
     * subquery can be traced back to it.
     */
    private void addFragmentLookup(ExtSpanQuery query, QueryFragment fragment) {
      List<QueryFragment> fragmentList = getFragmentList(query);
      fragmentList.add(fragment);
      
      for(int i=0; i < query.numIncludedClauses() ;i++){
        addFragmentLookup(query.includedClause(i), fragment);
      }
    }
    
    /**
     * Maps a multi-word synonym and its included clauses to the len fragments it covers. Example:
     * off 2, len 2 adds the fragments at fragmentIndeces[2] and fragmentIndeces[3].
     */
    private void addFragmentLookup(ExtSpanQuery query,
        QueryFragment[] fragments, int[] fragmentIndeces, int off, int len) {

        List<QueryFragment> fragmentList = getFragmentList(query);
        for(int i=off; i < off + len; i++){
          fragmentList.add(fragments[fragmentIndeces[i]]);
        }        
        for(int i=0; i < query.numIncludedClauses();i++){
          addFragmentLookup(query.includedClause(i), fragments, fragmentIndeces, off, len);
        }
    }



    /**
     * Creates and stores an empty list on first use, so callers can always append.
     */
    private List<QueryFragment> getFragmentList(ExtSpanQuery query) {
      List<QueryFragment> fragmentList = fragmentLookup.get(query);
      if(fragmentList == null){
        fragmentList = new LinkedList<QueryFragment>();
        fragmentLookup.put(query, fragmentList);
      }
      return fragmentList;
    }    
  }



  /**
   * The query must be a TextQuery, because the Executor constructor casts it.
   */
  @Override
  protected BaseExecutor createBaseExecutor(SupaQuery query,
      ResultsProcessor processor, SearchWrapper[] wrappers)
      throws SiapiException {
    return new Executor(query, processor, wrappers);
    
  }


  /**
   * Separator between the span part and the document part of a raw query string; only its first
   * occurrence splits.
   */
  public static String DIVIDER = "@@";
  @Override
  protected SupaQuery subParse(String[] collectionIds, String queryString)
      throws SiapiException {
    
    TextQuery result = (TextQuery) subCreateQuery(collectionIds);

    int index = queryString.indexOf(DIVIDER);
    result.setText(queryString);
    if(index < 0){
      result.setSpanQueryString(queryString);
    }
    else{
      result.setSpanQueryString(queryString.substring(0, index));
      result.setDocumentQueryString(queryString.substring(index + DIVIDER.length()));
    }
    
    return result;
  }



  /**
   * Each parse and create call returns a new TextQuery with default slop settings.
   */
  @Override
  protected SupaQuery subCreateQuery(String[] collectionIds)
      throws SiapiException {
   
    return new TextQuery(collectionIds);
  }

  /**
   * TextQuery is the query type that subParse and subCreateQuery produce.
   */
  public Class<? extends SupaQuery> getQueryClass() {
    return TextQuery.class;
  }

 

}
