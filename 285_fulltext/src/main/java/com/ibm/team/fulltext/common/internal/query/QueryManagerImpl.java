/*
 * Builds Lucene queries for plain full-text search, duplicate detection, related-item lookup and
 * container lookup, runs them through IIndexAccess, and converts the matched documents into scored
 * URI reference results. The single shared instance listens for queryProvider extensions, maps
 * each declared token type to its extension element, and creates each provider only when a search
 * first needs it. Public entry points that take a language set it on the shared DelegatingAnalyzer
 * before building queries and reset it in a finally block, so this analyzer state is shared by
 * every call on the instance. Every search path ends in execute, which adds a filter from
 * contexts, owners and front-side URIs, runs the search, merges hits for the same reference,
 * applies the result limit and can sort by index date.
 */
package com.ibm.team.fulltext.common.internal.query;

import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.fulltext.common.FulltextException;
import com.ibm.team.fulltext.common.IQueryProvider;
import com.ibm.team.fulltext.common.ITokenGroup;
import com.ibm.team.fulltext.common.IndexConfig;
import com.ibm.team.fulltext.common.internal.TokenGroup;
import com.ibm.team.fulltext.common.internal.analysis.DelegatingAnalyzer;
import com.ibm.team.fulltext.common.internal.analysis.QuoteAnalyzer;
import com.ibm.team.fulltext.common.internal.index.IIndexAccess;
import com.ibm.team.fulltext.common.internal.index.IndexManagerImpl;
import com.ibm.team.fulltext.common.internal.result.ResultFactory;
import com.ibm.team.fulltext.common.internal.result.ScoredResultDTO;
import com.ibm.team.fulltext.common.internal.result.URIReferenceDTO;
import com.ibm.team.fulltext.common.internal.util.AnalyzerDebugUtils;
import com.ibm.team.fulltext.common.internal.util.QueryUtils;
import com.ibm.team.fulltext.common.model.IFilter;
import com.ibm.team.fulltext.common.model.IScoredResult;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.ExtensionRegistryReaderListener;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.BoostQuery;
import org.apache.lucene.search.DisjunctionMaxQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.spans.SpanNearQuery;
import org.apache.lucene.search.spans.SpanQuery;
import org.apache.lucene.search.spans.SpanTermQuery;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Execute queries
 * 
 */
public class QueryManagerImpl implements IQueryManager, ExtensionRegistryReaderListener<Object> {
    
    private static final Log logger = LogFactory.getLog("com.ibm.team.fulltext.common");
    
    /**
     * Filled by the constructor from the index manager's setting and also pushed into Lucene's
     * static BooleanQuery limit, so it caps clauses for every BooleanQuery in the JVM, not only
     * those built here.
     */
    private static int MAX_CLAUSE_COUNT;
    /**
     * Used only as the threshold for the performance warning; it does not limit anything.
     */
    private static final int DEFAULT_MAX_CLAUSE_COUNT = 10000;
    
    /**
     * Multiplier for conversion float scores (range [0.0, 1.0]) to
     * the score of a {@link ScoredResultDTO} which is a long value
     */
    public static final long SCORE_TO_LONG_MULTIPLIER = 100000;
    
    /**
     * Id of the extension point read in the constructor; each contributing element names its
     * provider class in the attribute below.
     */
    private static final String QUERY_PROVIDER_EXTENSION_POINT= "queryProvider";
    private static final String QUERY_PROVIDER_CLASS_ATTRIBUTE= "class";
    
    /**
     * Child element of a queryProvider extension; its id attribute is the token type the extension
     * handles, and one extension may declare several.
     */
    private static final String TOKEN_TYPE= "tokenType";
    private static final String TOKEN_TYPE_ID= "id";
    
    /**
     * Created when the class is initialized, so the clause limit and stemmer setting are read from
     * the index manager once at that point.
     */
    private static QueryManagerImpl fgSingleton= new QueryManagerImpl();
    
    /**
     * Both wildcard characters are used by doFind to reject input made only of wildcards.
     */
    public static final String ASTERISK = "*";
    public static final String QMARK = "?";
    
    /**
     * Passed as minScoreFactor to the index search by the duplicate and related searches; plain
     * find passes 0 instead.
     */
    static float MIN_SCORE_FACTOR_DUPLICATE = 0.3f;
    /**
     * A factor of 1.0 that leaves scores unscaled when used as maxScoreRatio;
     * findByContainerReferences also passes it as minScoreFactor.
     */
    private static final float DEFAULT_SCORE_FACTOR = 1.0f;
    
    public static IQueryManager getInstance() {
        return fgSingleton;
    }
    
    /**
     * Fallback for every token type that no extension has claimed.
     */
    private final IQueryProvider fDefaultQueryProvider= new DefaultQueryProvider();
    /**
     * Token type id to the extension element that declared it; both maps are ConcurrentHashMap
     * because extension callbacks and searches can touch them at any time.
     */
    private final Map<String, IConfigurationElement> fQueryProviders= new ConcurrentHashMap<String, IConfigurationElement>();
    /**
     * Providers already built from fQueryProviders, keyed by token type, so
     * createExecutableExtension runs once per type until the extension is removed.
     */
    private final Map<String, IQueryProvider> fResolvedQueryProvidersCache= new ConcurrentHashMap<String, IQueryProvider>();
    /**
     * One analyzer shared by all searches; the per-call language override is its only per-search
     * state and is cleared after each call.
     */
    private final DelegatingAnalyzer fDelegatingAnalyzer;
    
    /**
     * Construct
     */
    private QueryManagerImpl() {
        fDelegatingAnalyzer = new DelegatingAnalyzer(true);
        // The reader is subclassed anonymously with an empty body; this instance is added as
        // listener before start() so that handleExtensionAdded fills fQueryProviders.
        ExtensionRegistryReader<Object> extensionReader = new ExtensionRegistryReader<Object>("com.ibm.team.fulltext.common", QUERY_PROVIDER_EXTENSION_POINT) {};
        extensionReader.addListener(this);
        extensionReader.start();
        
        IndexManagerImpl indexManager = IndexManagerImpl.getInstance();
        MAX_CLAUSE_COUNT = indexManager.getMaxClauseInQuery();
        // Example: a configured value of 20000 becomes the global limit and triggers the warning
        // below; exactly 10000 logs nothing because the check is strictly greater.
        BooleanQuery.setMaxClauseCount(MAX_CLAUSE_COUNT);
        if (MAX_CLAUSE_COUNT > DEFAULT_MAX_CLAUSE_COUNT) {
            logger.warn("The default value for Maximum number of clauses used in full-text search is 10,000 and you have set " + indexManager.getMaxClauseInQuery() 
                + " that can impact the performance of full text search");
        }
        
        // Read once here; changing the index manager's stemmer setting later does not reach this
        // analyzer.
        fDelegatingAnalyzer.setUseLanguageStemmer(indexManager.getUseLanguageStemmer());
    }
    
    /**
     * Maps each tokenType id to the whole extension element, so one element may serve several
     * types; a second extension with the same id replaces the mapping through put.
     */
    public void handleExtensionAdded(IConfigurationElement element, Object descriptor) throws Exception {
        IConfigurationElement[] tokenTypes= element.getChildren(TOKEN_TYPE);
        for (IConfigurationElement tokenType : tokenTypes) {
            String tokenTypeId= tokenType.getAttribute(TOKEN_TYPE_ID);
            fQueryProviders.put(tokenTypeId, element);
        }
    }
    
    /**
     * Drops both the mapping and any cached provider for each declared id, so the next search for
     * that type falls back to fDefaultQueryProvider.
     */
    public void handleExtensionRemoved(IConfigurationElement element, Object descriptor) throws Exception {
        IConfigurationElement[] tokenTypes= element.getChildren(TOKEN_TYPE);
        for (IConfigurationElement tokenType : tokenTypes) {
            String tokenTypeId= tokenType.getAttribute(TOKEN_TYPE_ID);
            fQueryProviders.remove(tokenTypeId);
            fResolvedQueryProvidersCache.remove(tokenTypeId);
        }
    }
    
    /**
     * Nothing to do per bundle; extensions are handled element by element in the two callbacks
     * above.
     */
    public void handleBundleStarted(String bundleSymbolicName, List<IConfigurationElement> elements, List<Object> descriptors) throws Exception {
    }
    
    public void handleBundleStopped(String bundleSymbolicName, List<IConfigurationElement> elements, List<Object> descriptor) throws Exception {
    }
    
    /**
     * Find
     */
    @Override
    public List<IScoredResult> find(Collection<com.ibm.team.repository.common.UUID> context, com.ibm.team.repository.common.UUID[] owners, String[] frontSideUris, String text, String language, String[] searchScope, String constrainType, int resultLimit, int searchDuration, boolean sortByDate, IFilter userFilter) throws FulltextException {
        // The index access is fetched on each call rather than stored, so the manager's current
        // access object is used.
        IndexManagerImpl indexManager = IndexManagerImpl.getInstance();
        IIndexAccess indexAccess = indexManager.getIndexAccess();
        
        List<IScoredResult> result = Collections.emptyList();
        try {
            // The language override and the PorterStemmingCache must be set up before doFind,
            // since createSpanQuery consults and clears that cache; the finally block undoes both
            // even when doFind throws.
            fDelegatingAnalyzer.setOverridenLanguage(language);
            PorterStemmingCache.initialize();
            result = doFind(context, owners, frontSideUris, text, searchScope, constrainType, indexAccess, fDelegatingAnalyzer, resultLimit, searchDuration, sortByDate, userFilter);
        } catch (BooleanQuery.TooManyClauses clauses) {
            // too many clauses: return an empty result
        } finally {
            PorterStemmingCache.close();
            fDelegatingAnalyzer.setOverridenLanguage(null);
        }
        // Still the immutable empty list when Lucene throws TooManyClauses, so an over-large query
        // yields no hits instead of an error.
        return result;
    }
    
    @Override
    public List<IScoredResult> findByContainerReferences(Set<com.ibm.team.repository.common.UUID> contexts, com.ibm.team.repository.common.UUID[] owners, URIReference[] containerReferences, String[] searchScope, String constrainType, int resultLimit, int searchDuration, IFilter userFilter) throws FulltextException {
        IndexManagerImpl indexManager = IndexManagerImpl.getInstance();
        IIndexAccess indexAccess = indexManager.getIndexAccess();
        
        // Zero references skip the loop and the method returns null rather than an empty list.
        int length = containerReferences.length;
        List<IScoredResult> result = null;
        // Example: 25000 references with a limit of 10000 give three batches, covering indexes 0
        // to 9999, 10000 to 19999 and 20000 to 24999, so no single BooleanQuery exceeds the global
        // clause limit.
        int maxClauseCount = BooleanQuery.getMaxClauseCount();
        
        // query the containers in batches of at most maxClauseCount clauses
        for (int index = 0; index < length; index += maxClauseCount) {
            BooleanQuery.Builder qb = new BooleanQuery.Builder();
            int max = Math.min(index + maxClauseCount, length);
            for (int i = index; i < max; i++) {
                URIReference container = containerReferences[i];
                // Each reference becomes an optional term on _containerId, so a document matches
                // when it lists any container of the batch.
                qb = qb.add(new TermQuery(new Term("_containerId", container.getURI().toString())), BooleanClause.Occur.SHOULD);
            }
            try {
                // The first batch's list becomes the result and later batches are appended to it;
                // resultLimit is applied inside each execute call, so the combined list can hold
                // up to one limit's worth of hits per batch.
                if (result == null) {
                    result = execute(contexts, owners, null, qb.build(), null, searchScope, indexAccess, constrainType, DEFAULT_SCORE_FACTOR, DEFAULT_SCORE_FACTOR, resultLimit, searchDuration, false, userFilter);
                } else {
                    result.addAll(execute(contexts, owners, null, qb.build(), null, searchScope, indexAccess, constrainType, DEFAULT_SCORE_FACTOR, DEFAULT_SCORE_FACTOR, resultLimit, searchDuration, false, userFilter));
                }
            } catch (IOException e) {
                // The log details carry an empty text because this search has no query text.
                throw new FulltextException(NLS.bind(Messages.getString("QueryManagerImpl.ERROR_EXECUTING_QUERY"), getLogDetails(null, null, "", searchScope, constrainType)), e); //$NON-NLS-1$
            } catch (TeamRepositoryException e) {
                throw new FulltextException(NLS.bind(Messages.getString("QueryManagerImpl.ERROR_EXECUTING_QUERY"), getLogDetails(null, null, "", searchScope, constrainType)), e); //$NON-NLS-1$
            }
        }
        return result;
    }
    
    private List<IScoredResult> doFind(Collection<com.ibm.team.repository.common.UUID> context, com.ibm.team.repository.common.UUID[] owners, String[] frontSideUris, String text, String[] searchScope, String constrainType, IIndexAccess indexAccess, Analyzer analyzer, int resultLimit, int searchDuration, boolean sortByDate, IFilter userFilter) throws FulltextException {
        try {
            BooleanQuery.Builder qb = new BooleanQuery.Builder();
            
            // Trimming first makes the wildcard test and the quote test below ignore leading and
            // trailing blanks.
            text = text.trim();
            
            // The character class holds asterisk, question mark and space, and matches() needs the
            // whole string to fit: "**" or "* ?" return nothing, as does a lone "?", while a lone
            // "*" passes on to the token branch and is allowed through later.
            if ((text.length() > 1 && text.matches("[" + ASTERISK + " " + QMARK + " ]*$" )) || text.equals(QMARK)) {
                // only wildcard characters, return empty
                return Collections.emptyList();
            } else if (text.startsWith("\"") && text.endsWith("\"") && text.length() > 1) {
                // Quoted text is matched as an exact phrase: slop 0 and MUST, across the four
                // fields that createSpanQuery searches.
                QuoteAnalyzer quoteAnalyzer = new QuoteAnalyzer();
                DisjunctionMaxQuery spanQuery = createSpanQuery(text, quoteAnalyzer, 0);
                qb = qb.add(spanQuery, BooleanClause.Occur.MUST);
            } else {
                // Splits the text into typed tokens; each type then gets its own query from the
                // matching provider.
                ITokenGroup tokenGroup = TokenGroup.createTokenGroup(analyzer, "com.ibm.team.fulltext.service.internal.analysis.DelegatingAnalyzer.ContentWildcardAware", new StringReader(text)); //$NON-NLS-1$
                Set<String> tokenTypes= tokenGroup.getTokenTypes();
                for (String tokenType : tokenTypes) {
                    IQueryProvider queryProvider= fDefaultQueryProvider;
                    // An extension provider is created on first use and cached; types with no
                    // extension use the default provider.
                    if (fQueryProviders.containsKey(tokenType)) {
                        if (fResolvedQueryProvidersCache.containsKey(tokenType)) {
                            queryProvider= fResolvedQueryProvidersCache.get(tokenType);
                        } else {
                            queryProvider = (IQueryProvider) fQueryProviders.get(tokenType).createExecutableExtension(QUERY_PROVIDER_CLASS_ATTRIBUTE);
                            fResolvedQueryProvidersCache.put(tokenType, queryProvider);
                        }
                    }
                    Query tokenQuery = queryProvider.createQuery(tokenType, analyzer, tokenGroup);
                    // A provider may return null for its type, in which case that type adds no
                    // requirement.
                    if (tokenQuery != null) {
                        qb = QueryUtils.conditionalAdd(qb, tokenQuery, BooleanClause.Occur.MUST);
                    }
                }
                
                // Adds an optional ordered proximity match with slop 2 that only raises the score
                // of hits where the terms lie close together; it is skipped when no field produced
                // a term.
                DisjunctionMaxQuery spanQuery = createSpanQuery(text, analyzer, 2);
                if (!spanQuery.getDisjuncts().isEmpty()) {
                    qb = QueryUtils.conditionalAdd(qb, spanQuery, BooleanClause.Occur.SHOULD);
                }
            }
            
            // A query with no clauses would match nothing useful, so it ends here, except for a
            // lone "*", which continues with only the scope, type and filter restrictions.
            if (!text.equals(ASTERISK) && qb.build().clauses().isEmpty()) {
                return Collections.emptyList();
            }
            
            // Scope terms are added to the query in single-index mode, or when the query is still
            // empty as in the "*" case; in every case searchScope is also passed to execute and
            // the index search.
            if (searchScope != null && (!IndexConfig.useMultipleIndexes() || qb.build().clauses().isEmpty())) {
                BooleanQuery.Builder scopesQb = new BooleanQuery.Builder();
                for (String scope : searchScope) {
                	// Null scope entries are skipped, and if every entry is null no scope clause
                	// is added.
                	if (scope != null) {
	                    TermQuery artifactTypeQuery = new TermQuery(new Term("_artifactType", scope));
	                    scopesQb = QueryUtils.conditionalAdd(scopesQb, artifactTypeQuery, BooleanClause.Occur.SHOULD);
                	}
                }
                if (!scopesQb.build().clauses().isEmpty()) {
	                // Boost 0 makes the scope a pure restriction that adds nothing to the score.
	                Query scopesQuery = new BoostQuery(scopesQb.build(), 0);
	                qb = QueryUtils.conditionalAdd(qb, scopesQuery, BooleanClause.Occur.MUST);
                }
            }
            
            // The hit must have the type either as its own _artifactType or as a _containerType;
            // execute later swaps such a hit for its matching container.
            if (constrainType != null) {
                BooleanQuery.Builder constrainTypeQb = new BooleanQuery.Builder();
                TermQuery artifactTypeQuery = new TermQuery(new Term("_artifactType", constrainType));
                constrainTypeQb = QueryUtils.conditionalAdd(constrainTypeQb, artifactTypeQuery, BooleanClause.Occur.SHOULD);
                TermQuery containerTypeQuery = new TermQuery(new Term("_containerType", constrainType));
                constrainTypeQb = QueryUtils.conditionalAdd(constrainTypeQb, containerTypeQuery, BooleanClause.Occur.SHOULD);
                Query constrainTypeQuery = new BoostQuery(constrainTypeQb.build(), 0);
                qb = QueryUtils.conditionalAdd(qb, constrainTypeQuery, BooleanClause.Occur.MUST);
            }
            
            // minScoreFactor 0 and maxScoreRatio 1 leave plain search scores as the index returns
            // them.
            return execute(context, owners, frontSideUris, qb.build(), null, searchScope, indexAccess, constrainType, 0, DEFAULT_SCORE_FACTOR, resultLimit, searchDuration, sortByDate, userFilter);
        } catch (IOException e) {
            // All three checked failures are wrapped with the same message, which includes the
            // trimmed text, scope and type constraint.
            throw new FulltextException(NLS.bind(Messages.getString("QueryManagerImpl.ERROR_EXECUTING_QUERY"), getLogDetails(null, null, text, searchScope, constrainType)), e); //$NON-NLS-1$
        } catch (CoreException e) {
            throw new FulltextException(NLS.bind(Messages.getString("QueryManagerImpl.ERROR_EXECUTING_QUERY"), getLogDetails(null, null, text, searchScope, constrainType)), e); //$NON-NLS-1$
        } catch (TeamRepositoryException e) {
            throw new FulltextException(NLS.bind(Messages.getString("QueryManagerImpl.ERROR_EXECUTING_QUERY"), getLogDetails(null, null, text, searchScope, constrainType)), e); //$NON-NLS-1$
        }
    }
    
    /**
     * Builds one span clause per field and keeps the best-scoring field through a
     * DisjunctionMaxQuery with tie-breaker 0, so matches in several fields do not add up.
     */
    private DisjunctionMaxQuery createSpanQuery(String text, Analyzer analyzer, int slop) throws IOException {
         List<Query> disjuncts = new ArrayList<Query>();
         for (String field : new String[]{"_name", "_content", "_meta", "_tags"}) {
             List<SpanQuery> spans = new ArrayList<SpanQuery>();
             // The text is analyzed again for each field, so per-field analysis can yield
             // different terms.
             TokenStream tokenStream = analyzer.tokenStream(field, new StringReader(text));
             CharTermAttribute termAtt = (CharTermAttribute) tokenStream.getAttribute(CharTermAttribute.class);
             // Lucene requires reset() before the first incrementToken(), and end() before
             // close().
             tokenStream.reset();
             try {
                while (tokenStream.incrementToken()) {
                	// Tokens that PorterStemmingCache reports as a stored value get no span term.
                	if (!PorterStemmingCache.containsValue(QueryUtils.termText(termAtt))) {
                		spans.add(new SpanTermQuery(new Term(field, QueryUtils.termText(termAtt))));
                	}
                }
                // Two or more terms become an ordered near query with the given slop; one term is
                // used on its own; zero terms add nothing for that field.
                if (spans.size() > 1) {
                	SpanNearQuery spanNearQuery = new SpanNearQuery(spans.toArray(new SpanQuery[spans.size()]), slop, true);
                    // Reference comparison works here because field always holds one of the string
                    // literals from the array above; a _name match gets boost 2.
                    if (field == "_name") {
                        disjuncts.add(new BoostQuery(spanNearQuery, 2));
                    } else {
                        disjuncts.add(spanNearQuery);
                    }
                } else if (spans.size() == 1) {
                    disjuncts.add(spans.get(0));
                }
                tokenStream.end();
            } finally {
                tokenStream.close();
                // The cache is cleared after every field, even on failure, so one field's analysis
                // does not affect the next field's filtering.
                PorterStemmingCache.clear();
            }
        }
         // An empty disjunct list is possible; doFind checks for it before adding the query.
         DisjunctionMaxQuery spanQuery = new DisjunctionMaxQuery(disjuncts, 0.0f);
         return spanQuery;
    }
    
    /**
     * Combines the caller's filter with up to three optional groups (contexts, owners, front-side
     * URIs); each group is an OR of its terms, the groups are ANDed, and every wrapper has boost 0
     * so the filter never changes scores.
     */
    private Query getQueryFilter(BooleanQuery filter, Collection<com.ibm.team.repository.common.UUID> contexts, com.ibm.team.repository.common.UUID[] owners, String[] frontSideUris) {
        BooleanQuery.Builder contextsQb = null;
        if (contexts != null && !contexts.isEmpty()) {
            contextsQb = new BooleanQuery.Builder();
            for (com.ibm.team.repository.common.UUID context : contexts) {
                TermQuery contextQuery = new TermQuery(new Term("_context", context.getUuidValue()));
                contextsQb = QueryUtils.conditionalAdd(contextsQb, contextQuery, BooleanClause.Occur.SHOULD);
            }
        }
        
        BooleanQuery.Builder ownersQb = null;
        // Owners also admit older documents that have no _owner field at all, when their _context
        // equals one of the owner UUIDs.
        if (owners != null && owners.length > 0) {
            ownersQb = new BooleanQuery.Builder();            
            for (com.ibm.team.repository.common.UUID owner : owners) {                
                TermQuery ownerQuery = new TermQuery(new Term("_owner", owner.getUuidValue()));
                ownersQb = QueryUtils.conditionalAdd(ownersQb, ownerQuery, BooleanClause.Occur.SHOULD);
            }
                
            // include documents with no owner (old document format) - puts no owner documents when context UUID is used as owner UUID
            //  if (context:<uuid> AND NOT owner:[* TO *]) add to allowed owners clause
            BooleanQuery.Builder oldOwnersQb = new BooleanQuery.Builder();
            BooleanQuery.Builder oldContextsQb = new BooleanQuery.Builder();
            for (com.ibm.team.repository.common.UUID owner : owners) {
                TermQuery oldContextQuery = new TermQuery(new Term("_context", owner.getUuidValue()));
                oldContextsQb = QueryUtils.conditionalAdd(oldContextsQb, oldContextQuery, BooleanClause.Occur.SHOULD);
            }
            Query oldContextsQuery = new BoostQuery(oldContextsQb.build(), 0);
            oldOwnersQb = QueryUtils.conditionalAdd(oldOwnersQb, oldContextsQuery, BooleanClause.Occur.MUST);
            // A TermRangeQuery with both bounds null matches any term in _owner, so MUST_NOT on it
            // keeps only documents with no owner value.
            Query allOwnersRangeQuery = new BoostQuery(new TermRangeQuery("_owner", null, null, true, true), 0);
            oldOwnersQb = QueryUtils.conditionalAdd(oldOwnersQb, allOwnersRangeQuery, BooleanClause.Occur.MUST_NOT);
            Query oldOwnersQuery = new BoostQuery(oldOwnersQb.build(), 0);
            // Example: owners [O1] give _owner:O1 OR (_context:O1 AND NOT any _owner).
            ownersQb = QueryUtils.conditionalAdd(ownersQb, oldOwnersQuery, BooleanClause.Occur.SHOULD);
        }
        
        BooleanQuery.Builder fronSideUrisQb = null;
        if (frontSideUris != null && frontSideUris.length > 0) {
            fronSideUrisQb = new BooleanQuery.Builder();            
            for (String frontSideUri : frontSideUris) {                
              TermQuery fronSideUrisQuery = new TermQuery(new Term("_frontsideuri", frontSideUri));
              fronSideUrisQb = QueryUtils.conditionalAdd(fronSideUrisQb, fronSideUrisQuery, BooleanClause.Occur.SHOULD);
            }
        }
        
        // With no contexts, owners or URIs, the caller's filter is returned as is, which may be
        // null.
        if (contextsQb == null && ownersQb == null && fronSideUrisQb == null) {
            return filter;
        }
        
        Query contextsQuery = null;
        if (contextsQb != null) {
            contextsQuery = new BoostQuery(contextsQb.build(), 0);
        }
        
        Query ownersQuery = null;
        if (ownersQb != null) {
            ownersQuery = new BoostQuery(ownersQb.build(), 0);
        }
        
        Query fronSideUrisQuery = null;
        if (fronSideUrisQb != null) {
            fronSideUrisQuery = new BoostQuery(fronSideUrisQb.build(), 0);
        }
        
        // The filter's clauses are copied with their original occurrence and each present group is
        // added as MUST.
        if (filter != null) {
            BooleanQuery.Builder filterQb = new BooleanQuery.Builder();
            for (BooleanClause clause : filter.clauses()) {
                filterQb = QueryUtils.conditionalAdd(filterQb, clause.getQuery(), clause.getOccur());
            }
            if (contextsQuery != null) {
                filterQb = QueryUtils.conditionalAdd(filterQb, contextsQuery, BooleanClause.Occur.MUST);
            }
            if (ownersQuery != null) {
                filterQb = QueryUtils.conditionalAdd(filterQb, ownersQuery, BooleanClause.Occur.MUST);
            }
            if (fronSideUrisQuery != null) {
                filterQb = QueryUtils.conditionalAdd(filterQb, fronSideUrisQuery, BooleanClause.Occur.MUST);
            }
            return new BoostQuery(filterQb.build(), 0);
        } else if (contextsQuery != null && ownersQuery == null && fronSideUrisQuery == null) {
            return contextsQuery;
        } else if (ownersQuery != null && contextsQuery == null && fronSideUrisQuery == null) {
            return ownersQuery;
        } else if (fronSideUrisQuery != null && ownersQuery == null && contextsQuery == null) {
            return fronSideUrisQuery;
        }
        
        // Reached only when at least two groups exist and no filter was given; conditionalAdd
        // receives null for any group that is absent.
        BooleanQuery.Builder contextOwnerAndFrontsideuriQb = new BooleanQuery.Builder();
        contextOwnerAndFrontsideuriQb = QueryUtils.conditionalAdd(contextOwnerAndFrontsideuriQb, contextsQuery, BooleanClause.Occur.MUST);
        contextOwnerAndFrontsideuriQb = QueryUtils.conditionalAdd(contextOwnerAndFrontsideuriQb, ownersQuery, BooleanClause.Occur.MUST);
        contextOwnerAndFrontsideuriQb = QueryUtils.conditionalAdd(contextOwnerAndFrontsideuriQb, fronSideUrisQuery, BooleanClause.Occur.MUST);
        return new BoostQuery(contextOwnerAndFrontsideuriQb.build(), 0);
    }
    
    @Override
    public List<IScoredResult> findDuplicateByReference(Collection<com.ibm.team.repository.common.UUID> context, com.ibm.team.repository.common.UUID[] owners, String id, String name, String content, String language, String type, String[] searchScope, int resultLimit, int searchDuration, IFilter userFilter) throws FulltextException {
        IndexManagerImpl indexManager = IndexManagerImpl.getInstance();
        IIndexAccess indexAccess = indexManager.getIndexAccess();
        
        // With neither name nor content, duplicates are found from the indexed item named by id,
        // with no analyzer and no language override.
        if (name == null && content == null) {
            return doFindDuplicate(context, owners, id, type, searchScope, indexAccess, resultLimit, searchDuration, userFilter);
        }
        
        try {
            // As in find, the language override is cleared in finally so it does not carry over to
            // later calls.
            fDelegatingAnalyzer.setOverridenLanguage(language);
            return doFindDuplicate(context, owners, id, name, content, type, searchScope, indexAccess, fDelegatingAnalyzer, resultLimit, searchDuration, userFilter);
        } finally {
            fDelegatingAnalyzer.setOverridenLanguage(null);
        }
    }

    @Override
    public List<IScoredResult> findDuplicate(Collection<com.ibm.team.repository.common.UUID> context, com.ibm.team.repository.common.UUID[] owners, String name, String content, String language, String type, String[] searchScope, int resultLimit, int searchDuration, IFilter userFilter) throws FulltextException {
        IndexManagerImpl indexManager = IndexManagerImpl.getInstance();
        IIndexAccess indexAccess = indexManager.getIndexAccess();
        
        try {
            fDelegatingAnalyzer.setOverridenLanguage(language);
            return doFindDuplicate(context, owners, name, content, type, searchScope, indexAccess, fDelegatingAnalyzer, resultLimit, searchDuration, userFilter);
        } finally {
            fDelegatingAnalyzer.setOverridenLanguage(null);
        }
    }
    
    private List<IScoredResult> doFindDuplicate(Collection<com.ibm.team.repository.common.UUID> context, com.ibm.team.repository.common.UUID[] owners, String id, String type, String[] searchScope, IIndexAccess indexAccess, int resultLimit, int searchDuration, IFilter userFilter) throws FulltextException {
        try {
            String constrainType = type;
            FindRelatedQueryBuilder queryBuilder = new FindRelatedQueryBuilder();
            // In single-index mode the single-index type key replaces the caller's type for
            // building the query, while the original type is still used as the constraint.
            QueryUtils.Pair<BooleanQuery, BooleanQuery> queries = queryBuilder.buildQuery(id, IndexConfig.useMultipleIndexes() ? type : "com.ibm.team.fulltext.service.internal.index.SingleIndexType", constrainType, searchScope, indexAccess);
            // Scores of new results are scaled by the known-term ratio from the builder, computed
            // after buildQuery has counted the terms.
            return execute(context, owners, null, queries.getFirst(), queries.getSecond(), searchScope, indexAccess, constrainType, MIN_SCORE_FACTOR_DUPLICATE, getScoreNormalizationFactor(queryBuilder), resultLimit, searchDuration, false, userFilter);
        } catch (IOException e) {
            throw new FulltextException(NLS.bind(Messages.getString("QueryManagerImpl.ERROR_EXECUTING_QUERY"), getLogDetails(id, type, null, searchScope, null)), e); //$NON-NLS-1$            
        } catch (TeamRepositoryException e) {
            throw new FulltextException(NLS.bind(Messages.getString("QueryManagerImpl.ERROR_EXECUTING_QUERY"), getLogDetails(id, type, null, searchScope, null)), e); //$NON-NLS-1$
        }
    }

    private List<IScoredResult> doFindDuplicate(Collection<com.ibm.team.repository.common.UUID> context, com.ibm.team.repository.common.UUID[] owners, String id, String name, String content, String type, String[] searchScope, IIndexAccess indexAccess, Analyzer analyzer, int resultLimit, int searchDuration, IFilter userFilter) throws FulltextException {
        try {
            FindRelatedQueryBuilder queryBuilder = new FindRelatedQueryBuilder();
            // This overload analyzes the given name and content and also passes id to the builder.
            QueryUtils.Pair<BooleanQuery, BooleanQuery> queries = queryBuilder.buildQuery(id, name, content, type, searchScope, indexAccess, analyzer);

            return execute(context, owners, null, queries.getFirst(), queries.getSecond(), searchScope, indexAccess, type, MIN_SCORE_FACTOR_DUPLICATE, getScoreNormalizationFactor(queryBuilder), resultLimit, searchDuration, false, userFilter);
        } catch (IOException e) {
            // Name and content joined by a blank line stand in as the query text in the log
            // details.
            throw new FulltextException(NLS.bind(Messages.getString("QueryManagerImpl.ERROR_EXECUTING_QUERY"), getLogDetails(id, type, name + "\n\n" + content, searchScope, null)), e); //$NON-NLS-1$            
        } catch (TeamRepositoryException e) {
            throw new FulltextException(NLS.bind(Messages.getString("QueryManagerImpl.ERROR_EXECUTING_QUERY"), getLogDetails(id, type, name + "\n\n" + content, searchScope, null)), e); //$NON-NLS-1$
        }
        
    }
    
    private List<IScoredResult> doFindDuplicate(Collection<com.ibm.team.repository.common.UUID> context, com.ibm.team.repository.common.UUID[] owners, String name, String content, String type, String[] searchScope, IIndexAccess indexAccess, Analyzer analyzer, int resultLimit, int searchDuration, IFilter userfFilter) throws FulltextException {
        try {
            FindRelatedQueryBuilder queryBuilder = new FindRelatedQueryBuilder();
            // Same as the overload above, but without an id.
            QueryUtils.Pair<BooleanQuery, BooleanQuery> queries = queryBuilder.buildQuery(name, content, type, searchScope, indexAccess, analyzer);

            return execute(context, owners, null, queries.getFirst(), queries.getSecond(), searchScope, indexAccess, type, MIN_SCORE_FACTOR_DUPLICATE, getScoreNormalizationFactor(queryBuilder), resultLimit, searchDuration, false, userfFilter);
        } catch (IOException e) {
            throw new FulltextException(NLS.bind(Messages.getString("QueryManagerImpl.ERROR_EXECUTING_QUERY"), getLogDetails(null, type, name + "\n\n" + content, searchScope, null)), e); //$NON-NLS-1$            
        } catch (TeamRepositoryException e) {
            throw new FulltextException(NLS.bind(Messages.getString("QueryManagerImpl.ERROR_EXECUTING_QUERY"), getLogDetails(null, type, name + "\n\n" + content, searchScope, null)), e); //$NON-NLS-1$
        }
        
    }

    @Override
    public List<IScoredResult> findRelatedByReference(Collection<com.ibm.team.repository.common.UUID> context, String id, String type, int resultLimit, int searchDuration, IFilter userFilter) throws FulltextException {
        IndexManagerImpl indexManager = IndexManagerImpl.getInstance();
        IIndexAccess indexAccess = indexManager.getIndexAccess();
        // Unlike the duplicate search, this lookup passes no owners, scope or type constraint to
        // execute.
        return doFindRelated(context, id, type, indexAccess, resultLimit, searchDuration, userFilter);
    }
    
    @Override
    public List<IScoredResult> findRelated(Collection<com.ibm.team.repository.common.UUID> context, String name, String content, String language, int resultLimit, int searchDuration, IFilter userFilter) throws FulltextException {
        IndexManagerImpl indexManager = IndexManagerImpl.getInstance();
        IIndexAccess indexAccess = indexManager.getIndexAccess();
        
        try {
            fDelegatingAnalyzer.setOverridenLanguage(language);
            return doFindRelated(context, name, content, indexAccess, fDelegatingAnalyzer, resultLimit, searchDuration, userFilter);
        } finally {
            fDelegatingAnalyzer.setOverridenLanguage(null);
        }
    }
    
    private List<IScoredResult> doFindRelated(Collection<com.ibm.team.repository.common.UUID> context, String id, String type, IIndexAccess indexAccess, int resultLimit, int searchDuration, IFilter userFilter) throws FulltextException {
        try {
            FindRelatedQueryBuilder queryBuilder = new FindRelatedQueryBuilder();
            // Related lookup by reference passes null constraint type and scope to the builder, so
            // only context and the builder's own queries restrict hits.
            QueryUtils.Pair<BooleanQuery, BooleanQuery> queries = queryBuilder.buildQuery(id, IndexConfig.useMultipleIndexes() ? type : "com.ibm.team.fulltext.service.internal.index.SingleIndexType", null, null, indexAccess);
            return execute(context, null, null, queries.getFirst(), queries.getSecond(), null, indexAccess, null, MIN_SCORE_FACTOR_DUPLICATE, getScoreNormalizationFactor(queryBuilder), resultLimit, searchDuration, false, userFilter);
        } catch (IOException e) {
            throw new FulltextException(NLS.bind(Messages.getString("QueryManagerImpl.ERROR_EXECUTING_QUERY"), getLogDetails(id, type, null, null, null)), e); //$NON-NLS-1$            
        } catch (TeamRepositoryException e) {
            throw new FulltextException(NLS.bind(Messages.getString("QueryManagerImpl.ERROR_EXECUTING_QUERY"), getLogDetails(id, type, null, null, null)), e); //$NON-NLS-1$
        }
    }
    
    private List<IScoredResult> doFindRelated(Collection<com.ibm.team.repository.common.UUID> context, String name, String content, IIndexAccess indexAccess, Analyzer analyzer, int resultLimit, int searchDuration, IFilter userFilter) throws FulltextException {
        try {
            FindRelatedQueryBuilder queryBuilder = new FindRelatedQueryBuilder();
            // Null type and scope make the builder search without those restrictions.
            QueryUtils.Pair<BooleanQuery, BooleanQuery> queries = queryBuilder.buildQuery(name, content, null, null, indexAccess, analyzer);

            return execute(context, null, null, queries.getFirst(), queries.getSecond(), null, indexAccess, null, MIN_SCORE_FACTOR_DUPLICATE, getScoreNormalizationFactor(queryBuilder), resultLimit, searchDuration, false, userFilter);
        } catch (IOException e) {
            throw new FulltextException(NLS.bind(Messages.getString("QueryManagerImpl.ERROR_EXECUTING_QUERY"), getLogDetails(null, null, name + "\n\n" + content, null, null)), e); //$NON-NLS-1$            
        } catch (TeamRepositoryException e) {
            throw new FulltextException(NLS.bind(Messages.getString("QueryManagerImpl.ERROR_EXECUTING_QUERY"), getLogDetails(null, null, name + "\n\n" + content, null, null)), e); //$NON-NLS-1$
        }
    }
    
    /**
     * Returns the share of known terms, floored at 0.1: 7 known and 3 unknown give 1 - 0.3 = 0.7;
     * 0 known and 10 unknown give 0.1; no terms at all give 1.0.
     */
    private float getScoreNormalizationFactor(FindRelatedQueryBuilder builder) {
        float unknownTermCount = builder.getUnknownTermCount();
        float knownTermCount = builder.getKnownTermCount();

        float allTermCount = unknownTermCount + knownTermCount;
        if (allTermCount == 0) {
            return 1.0f;
        }
        
        float unknownTermRatio = unknownTermCount/allTermCount;
        
        return Math.max(0.1f, 1.0f - unknownTermRatio);
    }
    
    /**
     * Runs the query with the combined filter, then turns each returned document into a
     * ScoredResultDTO in hit order, merging hits that map to an equal reference.
     */
    private List<IScoredResult> execute(Collection<com.ibm.team.repository.common.UUID> context, com.ibm.team.repository.common.UUID[] owners, String[] frontSideUris, Query query, BooleanQuery filter, String[] searchScope, IIndexAccess indexAccess, String constrainType, float minScoreFactor, float maxScoreRatio, int resultLimit, int searchDuration, boolean sortByDate, IFilter userFilter) throws IOException, TeamRepositoryException, FulltextException {
        List<IScoredResult> allResults = new ArrayList<IScoredResult>();
        
        // Debug output of the query; the filter is printed only when one exists.
        AnalyzerDebugUtils.printQuery(query);
        
        Query filterQuery = getQueryFilter(filter, context, owners, frontSideUris);
        
        if (filterQuery != null) {
            AnalyzerDebugUtils.printQuery(filterQuery);
        }
        
        List<QueryUtils.Pair<Document, Float>> documents = indexAccess.search(searchScope, query, filterQuery, minScoreFactor, resultLimit, searchDuration, userFilter);
       
        Map<URIReferenceDTO, ScoredResultDTO> mapRefToResult = new HashMap<URIReferenceDTO, ScoredResultDTO>(documents.size());
        // Dates are collected only when sortByDate is set, so otherwise a small initial capacity
        // is enough.
        Map<IScoredResult, String> mapResultToDate = new HashMap<IScoredResult, String>(sortByDate ? documents.size() : 10);
        
        for(int i = 0; i < documents.size(); i++) {
            Document document = documents.get(i).getFirst();
            
            String id = document.get("_id");
            String type = document.get("_artifactType");
            String name = document.get("_artifactName");
            String details = document.get("_artifactDetails");
            
            // fall back to the _name field when no details are stored
            if (details == null) {
            	// Example: a document stored without _artifactDetails shows its _name value as
            	// details.
            	details = document.get("_name");
            }
            
            URIReferenceDTO resultReference = ResultFactory.eINSTANCE.createURIReferenceDTO();
            resultReference.setName(name);
            resultReference.setDetails(details);
            resultReference.setTypeVal(type);
            resultReference.setUriVal(id);
            
            // Float scores are scaled to longs: 0.73456 becomes 73456, and 1.0 becomes 100000.
            long score = Math.round(documents.get(i).getSecond() * SCORE_TO_LONG_MULTIPLIER);
            
            List<URIReferenceDTO> containerReferences = null;
            // The container fields are parallel multi-valued arrays read by position j; types,
            // details and names must be at least as long as the ids, while contexts may be shorter
            // or missing.
            String[] containerIds =  document.getValues("_containerId");
            if (containerIds != null) {
                containerReferences = new ArrayList<URIReferenceDTO>(containerIds.length);
                
                String[] containerContexts =  document.getValues("_containerContext");
                String[] containerTypes = document.getValues("_containerType");
                String[] containerDetails = document.getValues("_containerDetails");
                String[] containerNames = document.getValues("_containerName");
                
                for (int j = 0; j < containerIds.length; j++) {
                    
                    String containerId = containerIds[j];
                    String containerContext = containerContexts != null && containerContexts.length > j ? containerContexts[j] : null;
                    String containerType = containerTypes[j];
                    String containerDetail = containerDetails[j];
                    String containerName = containerNames[j];
                        
                    // A container is kept when it carries no context, when the caller gave no
                    // contexts, or when its context is one of the caller's.
                    if (containerContext == null || context == null || context.isEmpty() || context.contains(com.ibm.team.repository.common.UUID.valueOf(containerContext))) {
                        URIReferenceDTO containerReference = ResultFactory.eINSTANCE.createURIReferenceDTO();
                        containerReference.setName(containerName);
                        containerReference.setDetails(containerDetail);
                        containerReference.setTypeVal(containerType);
                        containerReference.setUriVal(containerId);
                        containerReferences.add(containerReference);
                    }
                }
            }
            
            // When the hit is not of the constrained type, the first container of that type
            // becomes the result and the container list is dropped; if none matches, the hit keeps
            // its containers.
            if (constrainType != null && !type.equals(constrainType) && containerReferences != null) {
                // find a container which has the required type
                // ignore other containers
                for (URIReferenceDTO containerReference : containerReferences) {
                    if (containerReference.getTypeVal().equals(constrainType)) {
                        resultReference = containerReference;
                        containerReferences = null;
                        break;
                    }
                }
            }
                     
            // Hits are merged by URIReferenceDTO equality, which matters when several documents
            // map to the same container.
            ScoredResultDTO existingResult = mapRefToResult.get(resultReference);
            if (existingResult != null) {
                long existingScore = existingResult.getScore();
                // Example: 60000 plus 50000 caps at 100000; the added score is not scaled by
                // maxScoreRatio and the second hit's containers are not merged in.
                long newScore = Math.min(SCORE_TO_LONG_MULTIPLIER, score + existingScore);
                existingResult.setScore(newScore);
            }
            else {
                ScoredResultDTO result = ResultFactory.eINSTANCE.createScoredResultDTO();
                
                result.setResultValue(resultReference);
                // Only a result's first score is scaled: 73456 with a ratio of 0.7 gives 51419
                // after the cast truncates.
                result.setScore((long) (score * maxScoreRatio));
                if (containerReferences != null) {
                    result.getContainerValues().addAll(containerReferences);
                }
                
                allResults.add(result);
                mapRefToResult.put(result.getResultValue(), result);
                
                if(sortByDate) {
                    String indexDate = document.get("_indexDate");
                    if (indexDate != null) {
                        mapResultToDate.put(result, indexDate);
                    }
                }
            }
        }
        
        // The limit is applied after merging, so it counts distinct results; a limit of 0 or less
        // keeps all of them, and subList returns a view of the list.
        if ((resultLimit > 0) && (allResults.size() > resultLimit)) {
            allResults = allResults.subList(0, resultLimit);
        }
        
        // Sorting happens after truncation, so it reorders the first resultLimit hits in search
        // order rather than choosing the newest ones.
        if(sortByDate) {
            Collections.sort(allResults, new Comparator<IScoredResult>() {
                @Override
                public int compare(IScoredResult o1, IScoredResult o2) {
                    // Dated results come before undated ones, and dates sort by descending string
                    // order, which is chronological only if the stored date strings sort
                    // lexically; Collections.sort is stable, so ties keep their order.
                    String date1 = mapResultToDate.get(o1);
                    String date2 = mapResultToDate.get(o2);
                    if (date1 != null && date2 == null) {
                        return -1;
                    }
                    if (date1 == null && date2 != null) {
                        return 1;
                    }
                    if (date1 == null && date2 == null) {
                        return 0;
                    }
                    
                    if (date1.equals(date2) == false) {
                        return (date1.compareTo(date2) * -1);
                    }
                    return 0;
                }
            });
        }
        
        return allResults;
    }
    
    /**
     * Builds one string for the error message; null values print as "null", and scope entries are
     * joined with a trailing space each.
     */
    private String getLogDetails(String id, String type, String text, String[] searchScope, String constrainType) {
        String details = ""; //$NON-NLS-1$
        details += (" [Text: " + text + "] "); //$NON-NLS-1$ //$NON-NLS-2$
        details += (" [Constrain Type: " + constrainType + "] "); //$NON-NLS-1$ //$NON-NLS-2$
        details += (" [ID: " + id + "] "); //$NON-NLS-1$ //$NON-NLS-2$
        details += (" [Type: " + type + "] "); //$NON-NLS-1$ //$NON-NLS-2$
        
        if (searchScope == null || searchScope.length == 0) {
            details += (" [Search Scope: null] "); //$NON-NLS-1$
        } else {
            StringBuilder scopeVal = new StringBuilder();
            for(String scope : searchScope) {
                scopeVal.append(scope);
                scopeVal.append(" "); //$NON-NLS-1$
            }
            details += (" [Search Scope: " + scopeVal.toString() + "] ");  //$NON-NLS-1$//$NON-NLS-2$
        }
        return details;
    }
}
