/*
 * Runs a free-text search limited to the request's project context and a namespace under the
 * front-side URL, then, when the view state enables reuse, turns hits on core artifacts into their
 * module bindings, and finally caps the list at a configured size. Subclasses implement search and
 * build their result from textSearch, which runs the search, binding and trimming steps in that
 * order. setViewState and setMaxResultsOverride must be called before textSearch to affect it.
 * Trimming sets partialResults, which callers read through isPartialResults.
 */
package com.ibm.rdm.fronting.server.services.query.internal;

import com.google.common.base.Optional;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.views.ViewState;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.request.async.ICommandRunnerService;
import com.ibm.rdm.fronting.server.rrs.modules.internal.binding.IBindingFinder;
import com.ibm.rdm.fronting.server.rrs.modules.internal.binding.impl.BindingFinder;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.IModuleStorage;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleStorage;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.IConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper class to perform text searches.
 *
 * @param <R>
 *            command specific search result
 */
public abstract class TextSearch<R> {

    private static Log logger = LogFactory.getLog(TextSearch.class);
    /**
     * Key in the parameter map passed to the text search, filled only when the request has a
     * non-empty project context.
     */
    protected static final String RESOURCE_CONTEXT = "http://galbenia.net/xmlns/foundation/1.0/resourceContext";
    /**
     * Key in the parameter map that limits hits to the namespace built from the front-side URL and
     * getNamespaceToSearch.
     */
    protected static final String IS_PART_OF = "http://purl.org/dc/terms/isPartOf";
    private static final String DEFAULT_PART = RRCConstants.Service.Resources.getName();
    /**
     * Number of bound artifacts sent to the binding finder in one lookup.
     */
    private static final int ADD_BINDINGS_PAGE_SIZE = 512;


    /**
     * Set to true when trimming drops hits; nothing in this class sets it back to false.
     */
    protected boolean partialResults;
    protected InternalHttpExecutionContext context;
    protected ICommandRunnerService commandRunner;
    protected static int searchNumber;
    protected ViewState viewState;
    protected boolean includeBindings = false;
    /**
     * Absent means the configured module or general limit applies.
     */
    private Optional<Integer> maxTextSearchResultsOverrideFromViewState = Optional.absent();
    /**
     * When true, hits outside a module are replaced by their bindings rather than extended with
     * them.
     */
    private boolean includeOnlyBindings = false;

    private IConfig configService = Activator.getInstance().getService(IConfig.class);


    /**
     * Create a new instance
     *
     * @param context
     *            the execution context
     */
    public TextSearch(final InternalHttpExecutionContext context) {
        this.context = context;
        commandRunner = Activator.getInstance().getService(ICommandRunnerService.class);

        // parseBoolean yields false for a missing parameter or any value other than "true" in any
        // case, so includeOnlyBindings is true only for searchInModules=true with searchInFolders
        // absent or not true.
        boolean searchInModules = Boolean.parseBoolean(this.context.getRestParams().getURI().getFirstParamValue("searchInModules"));
        boolean searchInFolders = Boolean.parseBoolean(this.context.getRestParams().getURI().getFirstParamValue("searchInFolders"));

        this.includeOnlyBindings = searchInModules && !searchInFolders;    }

    /**
     * Execute a search
     *
     * @param searchString
     *            the search string
     * @param moduleURL
     *            module url if search within module, otherwise null
     * @return search result
     */
    public abstract R search(String searchString, String moduleURL);

    /**
     * Subclasses may override this; the value is appended after "/" to the front-side URL to form
     * the isPartOf filter.
     */
    protected String getNamespaceToSearch(){
        return DEFAULT_PART;
    }
    /**
     * Perform the text search, add the bindings and trim the results to the maximum size.
     */
    protected List<SearchResult> textSearch(String searchString, String moduleURL) {

        // A null result from the search becomes an empty list, so the later steps never see null.
        List<SearchResult> results = luceneSearch(searchString);
        if(results == null){
            results = new ArrayList<SearchResult>();
        }

        // Bindings are added before trimming, so the size limit also counts binding results.
        results = addBindingsToSearchResults(results, moduleURL);
        // Any non-null moduleURL, even a blank one, selects the module limit, while the binding
        // step treats a blank URL as no module.
        results = trimResults(results, moduleURL != null);

        return results;
    }

    protected List<SearchResult> addBindingsToSearchResults(List<SearchResult> results, String moduleURL) {

        boolean searchInModule = moduleURL != null && moduleURL.trim().length() > 0;
        // Without a view state that enables reuse, the list comes back unchanged and no bindings
        // are looked up.
        boolean reuse = (viewState != null && viewState.isReuseEnabled());
        boolean addBindings = reuse;

        if(addBindings){
            try {
                // Within a module, the core artifact hits are replaced by the module's bindings of them.
                if(searchInModule){
                    // Hits with no binding in the module are dropped. A hit bound twice yields two
                    // results that share its score, in the order of the hits.
                    Iterator<SearchResult> luceneResultsIt =  results.iterator();
                    List<SearchResult> scopedLuceneResults = Lists.newArrayList();

                    Module module = ModuleStorage.create(this.context).getModuleStructureStorage().getModuleStructure(moduleURL, false);

                    ArrayListMultimap<String, Binding> mapBoundArtifactToBinding = module.getRoot().toMapBoundArtifactToBinding();

                    while(luceneResultsIt.hasNext()){
                        SearchResult currentLuceneHit = luceneResultsIt.next();
                        List<Binding> bindingURLsForCA = mapBoundArtifactToBinding.get(currentLuceneHit.url);
                        if(bindingURLsForCA != null && !bindingURLsForCA.isEmpty()){
                            for(Binding currentBinding : bindingURLsForCA){
                                // Found a match, add it to the returned search results.
                                SearchResult newSearchResult = new SearchResult();
                                newSearchResult.url  = currentBinding.getUrl();
                                newSearchResult.score = currentLuceneHit.score;
                                scopedLuceneResults.add(newSearchResult);
                            }
                        }
                    }
                    results = scopedLuceneResults;
                } else  {
                    // In the else branch the binding results are appended to the same list object
                    // that was passed in.
                    if(includeOnlyBindings){
                        results = getBindingsForCoreArtifacts(results);
                    }else{
                        results.addAll(getBindingsForCoreArtifacts(results));
                    }
                }
            }catch(Throwable t){
                logger.debug("Something went wrong when attempting to scope the lucene query to a module", t );
            }
        }

        return results;
    }

    private List<SearchResult> luceneSearch(String searchString)
    {
        Map<String, String[]> paramMap = new HashMap<String, String[]>();
        String resourceContext = context.getProjectContext();
        if(resourceContext != null && !resourceContext.equals("")) {
            paramMap.put(RESOURCE_CONTEXT, new String[] {resourceContext});
        }
        // With a default namespace of N, this builds "<front-side URL>/N".
        String isPartOf = Config.getInstance().getRDMFrontSideURL() + "/" + getNamespaceToSearch();
        paramMap.put(IS_PART_OF, new String[] {isPartOf});
        // call lucene to do text search

        HashMap<String, String> returnedProps = new HashMap<String, String>();
        List<SearchResult> results = null;
        try {
            long t1 = System.currentTimeMillis();
            try {
                results = QueryServiceUtil.performTextSearch(searchString, null, context, returnedProps, paramMap, 0);
            }finally{
                // Timing is logged in a finally block so it is recorded even when the search
                // throws.
                if(logger.isDebugEnabled()){
                    logger.debug("Free text search took: " + (System.currentTimeMillis() - t1) + "ms and returned " + results.size() + " results");
                }
            }

        } catch (Exception e) {
            throw new RuntimeException("Error during text search: " + e, e);
        }
        return results;
    }

    /**
     * The maximum number of results: the override from the view state if set,
     * otherwise the configured limit for module or general text searches.
     */
    private int calculateMaxResultsForFinalQuery(boolean inAModule)
    {
        // The override takes precedence over both configured limits, even for a module search.
        if(this.maxTextSearchResultsOverrideFromViewState.isPresent()){
            return this.maxTextSearchResultsOverrideFromViewState.get();
        }

        if(inAModule){
            return this.configService.getModuleTextSearchMaxResults();
        }

        return this.configService.getGeneralTextSearchMaxResults();
    }


    private <T> List<T> trimResults(List<T> results, boolean scopedToAModule)
    {
        final int maxHits = calculateMaxResultsForFinalQuery(scopedToAModule);

        // For example, with maxHits 100 and 150 results, the first 100 are kept, partialResults
        // becomes true and a warning is logged. With exactly 100 results nothing is trimmed.
        if(maxHits < results.size())
        {
            this.partialResults = true;

            logger.warn(RRSNLS.getNLS(ServerMessages.class).TextSearch_Trim);

            // subList returns a view backed by the original list rather than a new list.
            return results.subList(0, Math.min(maxHits, results.size()));
        }

        return results;
    }

    private List<SearchResult> getBindingsForCoreArtifacts(List<SearchResult> results){

        // A URL that appears twice stays twice in the artifact list, but the score map keeps only
        // its last score.
        List<String> allBoundArtifacts = new ArrayList<String>();
        Map<String,String> artifactToScoreMap = new HashMap<String,String>();

        for(SearchResult result : results){
            allBoundArtifacts.add(result.url);
            artifactToScoreMap.put(result.url, result.score);
        }

        List<SearchResult> listToReturn = new ArrayList<SearchResult>(); // just the bindings

        // Shared by all pages, so a binding found for several artifacts or on several pages is
        // added once.
        Set<String> resultsSet = new HashSet<String>(); // for efficiency (to speed up things like if resultsSet.contains(SearchResult)), but keep the list as well for ordering

        // For 1200 artifacts the pages are 0–511, 512–1023 and 1024–1199, which makes three finder
        // calls.
        for(int i = 0; i < allBoundArtifacts.size(); i+=ADD_BINDINGS_PAGE_SIZE){

            List<String> boundArtifacts = allBoundArtifacts.subList(i, Math.min(allBoundArtifacts.size(), i+ADD_BINDINGS_PAGE_SIZE));

            addPageOfBindings(listToReturn, resultsSet, artifactToScoreMap, boundArtifacts);

        }

        return listToReturn;

    }

    private void addPageOfBindings(List<SearchResult> results, Set<String> resultsSet, Map<String,String> artifactToScoreMap, List<String> boundArtifacts) {
        try {

            // A new storage and finder are created for each page.
            IModuleStorage moduleStorage=  ModuleStorage.create(context);
            IBindingFinder bindingFinder = new BindingFinder(moduleStorage);

            QueryResults queryResults = bindingFinder.findByBoundArtifacts(boundArtifacts);

            if(queryResults != null && queryResults.getResults() != null){

                for(Result result : queryResults.getResults()){
                    // Each row pairs a binding with the artifact it binds. The binding's score is
                    // copied from that artifact, and it is null if the artifact was not among the
                    // hits.
                    String binding = result.getBindingByName("binding").getUri();
                    String boundArtifact = result.getBindingByName("boundArtifact").getUri();

                    SearchResult sr = new SearchResult();
                    sr.url = binding;
                    sr.score = artifactToScoreMap.get(boundArtifact);

                    // The first occurrence of a binding wins, which keeps the order in which
                    // bindings were found.
                    if(!resultsSet.contains(binding)){
                        results.add(sr);
                        resultsSet.add(binding);
                    }
                }
            }
        }catch(Exception e){
            // Lookup failures are rethrown unchecked. The catch in addBindingsToSearchResults then
            // logs them and keeps the hits it already had.
            throw new RuntimeException("Error during text search: " + e, e);
        }
    }
    /** Do nothing special by default. Can be overridden by subclass */
    public void cleanup(){

    }


    public boolean isPartialResults()
    {
        return this.partialResults;
    }

    /**
     * Passing null clears the override, so the configured limits apply again.
     */
    public void setMaxResultsOverride(Integer maxResultsOverride){
        this.maxTextSearchResultsOverrideFromViewState = Optional.fromNullable(maxResultsOverride);
    }

    /**
     * A null view state, or one without reuse enabled, turns off the binding step in
     * addBindingsToSearchResults.
     */
    public void setViewState(ViewState viewState)
    {
        this.viewState = viewState;
    }

    public void setIncludeBindings(boolean include){
        this.includeBindings = include;
    }

}
