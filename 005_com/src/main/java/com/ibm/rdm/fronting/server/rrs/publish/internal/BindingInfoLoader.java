/*
 * Loads module binding details by running one RQL grid-view query per module. Each query selects
 * the binding alias R1 and property paths off it, restricted to a single module URI. updateInfo
 * writes depth, section, book order, heading flag and parent into the ModuleContext of the binding
 * entries already present in a describe map. getAllBindings instead builds a ContextBinding list
 * for one module. When version labels are shown, it adds core-artifact ETags through a further
 * describe call. Both paths build the view the same way and get execution contexts, configurations
 * and describe results from the shared PubResourceContext.
 */
package com.ibm.rdm.fronting.server.rrs.publish.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.views.GridView;
import com.ibm.rdm.fronting.server.common.views.GridViewState;
import com.ibm.rdm.fronting.server.common.views.IGridViewExecutor;
import com.ibm.rdm.fronting.server.common.views.IViewExecutionService;
import com.ibm.rdm.fronting.server.common.views.ViewNs;
import com.ibm.rdm.fronting.server.common.views.ViewQueryResults;
import com.ibm.rdm.fronting.server.common.views.ViewQuerySolution;
import com.ibm.rdm.fronting.server.common.views.ViewState;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.rrs.publish.PublishService;
import com.ibm.rdm.fronting.server.rrs.publish.internal.PubResourceContext.DescribeInfo;
import com.ibm.rdm.fronting.server.rrs.publish.internal.PubResourceContext.InfoType;
import com.ibm.rdm.fronting.server.rrs.publish.internal.PubResourceContext.ModuleContext;
import com.ibm.rdm.fronting.server.rrs.publish.utils.BadConfigurationException;
import com.ibm.rdm.fronting.server.rrs.publish.utils.ReportingConfiguration;
import com.ibm.rdm.fronting.server.util.CharUtil;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.rql.expr.RqlQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Responsible for getting information about bindings,
 * necessary for preparing document for publishing.
 */
public class BindingInfoLoader {
    /**
     * Supplies the reporting configuration, the per-project execution contexts and the describe
     * calls used by both loading paths.
     */
    private PubResourceContext pubContext;
  
    /**
     * Row alias of the binding; every other field is a property path written as R1.<propertyURI>,
     * for example R1.<title URI> for the title column.
     */
    private String BINDING_FIELD = "R1";
    private String MODULE_FIELD = BINDING_FIELD+".<"+com.ibm.rdm.fronting.server.common.jena.core.RRMModules.module+">";
    private String DEPTH_FIELD = BINDING_FIELD+".<"+com.ibm.rdm.fronting.server.common.jena.core.RRMModules.depth+">";
    private String SECTION_FIELD = BINDING_FIELD+".<"+com.ibm.rdm.fronting.server.common.jena.core.RRMModules.section+">";
    private String IS_HEADING_FIELD = BINDING_FIELD+".<"+com.ibm.rdm.fronting.server.common.jena.core.RRMModules.isHeading+">";
    private String PARENT_FIELD = BINDING_FIELD+".<"+RRMModules.parentBinding+">";
    private String ARTIFACT_FORMAT = BINDING_FIELD+".<"+XmlNamespaces.RRS30Types.getURL()+"ArtifactFormat"+">";
    private String TITLE_FIELD = BINDING_FIELD+".<"+DCTerms.title+">";
    private String IDENTIFIER_FIELD = BINDING_FIELD+".<"+RRMModules.boundIdentifier+">";
    private String BOOK_ORDER_FIELD = BINDING_FIELD+".<"+com.ibm.rdm.fronting.server.common.jena.core.RRMModules.bookOrder+">";
    private String CORE_ARTIFACT_FIELD = BINDING_FIELD+".<"+com.ibm.rdm.fronting.server.common.jena.core.RRMModules.boundArtifact+">";
    /**
     * The select list has one indented line per field; createRowQuery appends the module where
     * clause, and rows are read back by these same field strings.
     */
    private String SELECT_RQL = "select "+BINDING_FIELD+",\n"+
                                "       "+MODULE_FIELD+",\n"+
                                "       "+DEPTH_FIELD+",\n"+
                                "       "+SECTION_FIELD+",\n"+
                                "       "+IS_HEADING_FIELD+",\n"+
                                "       "+PARENT_FIELD+",\n"+
                                "       "+ARTIFACT_FORMAT+",\n"+
                                "       "+TITLE_FIELD+",\n"+
                                "       "+IDENTIFIER_FIELD+",\n"+
                                "       "+CORE_ARTIFACT_FIELD+",\n"+
                                "       "+BOOK_ORDER_FIELD;
    
    public BindingInfoLoader(PubResourceContext context){
        this.pubContext = context;
    }
    
    /**
     * Creates Where clause for rql
     * 
     */
    private String createWhere(String moduleId){
        // The module URI is placed unchanged between angle brackets, so moduleId "m1" yields
        // "where R1.<module URI> = <m1>".
        StringBuilder where = new StringBuilder();
        
        where.append("where ");
        where.append(MODULE_FIELD);
        where.append(" = <");
        where.append(moduleId);
        where.append(">");
        
        return where.toString();
    }
    
    /**
     * Creates Row query clause
     * 
     */
    private String createRowQuery(String moduleId){
        StringBuilder rowQuery = new StringBuilder();
        
        // The query is the select list, a newline, the where clause and a trailing newline.
        rowQuery.append(SELECT_RQL);
        rowQuery.append("\n");
        rowQuery.append(createWhere(moduleId));
        rowQuery.append("\n");
        
        return rowQuery.toString();
    }
    
    /*
     * Collects the module URIs of the bindings, grouped by project area.
     */
    private static Map<String, List<String>> getModulesForBindings(final Map<String, DescribeInfo> results){
        // Only entries of type Binding count, and each module URI is listed once per project area;
        // two bindings of module M in project P give P mapped to [M]. The duplicate check is a
        // linear scan of the list.
        Map<String, List<String>> projectBindings = new HashMap<String, List<String>>();
        
        for(DescribeInfo info : results.values()){
            if(info.infoType == InfoType.Binding){
                List<String> bindings = projectBindings.get(info.projectArea);
                if(bindings==null){
                    bindings = new ArrayList<String>();
                    projectBindings.put(info.projectArea, bindings);
                }
                if(!bindings.contains(info.getModuleContext().moduleUri)){
                    bindings.add(info.getModuleContext().moduleUri);
                }
            }
        }
        
        return projectBindings;
    }
    
    private GridView createView(String moduleId){
        //Create a Grid View
        GridView view = new GridView();
                
        //Need to create GridViewState to pass to the GridViewExecutor
        ViewState viewState = new GridViewState(view.getModel());
        // The view only needs row values, so large fetches and full objects are both turned off.
        viewState.setFetchLargeEnabled(false);
        viewState.setFullObjectEnabled(false);
        view.setViewState(viewState);
        // Prefixes are registered on the view's own model, and the row query is then parsed
        // against that same model.
        Model viewModel = view.getModel(); 
        
        //Set prefixes on the model
        ViewNs.setPrefixes(viewModel);
        
        //Set rowQuery on view
        String rowQuery = createRowQuery(moduleId);
        RqlQuery rowQueryExpr = RqlQuery.parse(viewModel, rowQuery);
        view.setRowQuery(rowQueryExpr);
        
        //Default view values
        view.setTitle("");
        view.setDescription("");
        view.setOfType("GridView");
        view.setScope("public");
        
        return view;
    }
    
    /**
     * Updates describe info with details about all bindings
     * 
     * @throws BadConfigurationException 
     * 
     */
    public void updateInfo(Map<String, DescribeInfo> results) throws BadConfigurationException{
        // One query runs per distinct project and module pair; unlike getAllBindings, the context
        // configuration is used as is, with no fallback when it is null.
        Map<String, List<String>> projectModules = getModulesForBindings(results);
        ReportingConfiguration configuration = this.pubContext.getContextConfiguration();
        for(String projectUrl : projectModules.keySet()){
            List<String> moduleUris = projectModules.get(projectUrl);
            for(String moduleUri : moduleUris){
                GridView view = createView(moduleUri);
                
                IViewExecutionService viewExecutionService = (IViewExecutionService) Activator.getInstance().getService(IViewExecutionService.class);
                InternalHttpExecutionContext context = pubContext.getProperExecutionContext(configuration, projectUrl, moduleUri);
                IGridViewExecutor viewExecutor = viewExecutionService.createGridViewExecutor(context, view);
                ViewQueryResults resultSet = viewExecutor.executeGridViewRequest(view);
                // The results map is updated in place, and only entries whose IDs match returned
                // rows change.
                updateResults(results, resultSet);
            }
        }
    }
    
    private void updateResults(Map<String, DescribeInfo> results, ViewQueryResults resultSet){
        Iterator<ViewQuerySolution> it = resultSet.iterator();
        while(it.hasNext()) {
            ViewQuerySolution result = it.next();
            String binding = ((Binding)result.get(BINDING_FIELD)).getUri();
            String id = binding.replaceFirst(".*/", "");
            DescribeInfo info = results.get(id);
            // The query returns every binding of the module, so rows for bindings that were not
            // requested are skipped.
            if(info == null){
                // skip bindings that were not requested
                continue;
            }
            
            //In order to make things simple the data from RQL will be saved in a ModuleContext even it's binding related.
            String depth = ((Binding)result.get(DEPTH_FIELD)).getLiteral().getContent();
            String bookOrder = ((Binding)result.get(BOOK_ORDER_FIELD)).getLiteral().getContent();
            String section = ((Binding)result.get(SECTION_FIELD)).getLiteral().getContent();
            String heading = ((Binding)result.get(IS_HEADING_FIELD))==null?"false":((Binding)result.get(IS_HEADING_FIELD)).getLiteral().getContent();
            Binding parent = (Binding)result.get(PARENT_FIELD);
            
            // Earlier values in the entry's ModuleContext are overwritten by this row's values.
            ModuleContext ctx = info.getModuleContext();
            ctx.depth = depth;
            ctx.isHeading = heading;//Default to false
            ctx.bookOrder = bookOrder;
            ctx.section = section;
            ctx.parentUri = parent==null?null:parent.getUri();
        }
    }
    
    /*
     * Returns list with details for each binding returned from RQL
     */
    public List<PubModules.ContextBinding> getAllBindings(String projectId,String modelUri) throws Exception{
        
        GridView view = createView(modelUri);
       //retrieve view contents
        ReportingConfiguration configuration = this.pubContext.getContextConfiguration();       
        // When no context configuration is set, the default configuration of the given project is
        // used.
        if(configuration == null){
        	configuration = this.pubContext.getDefaultConfiguration(projectId);
        }     
        
        IViewExecutionService viewExecutionService = (IViewExecutionService) Activator.getInstance().getService(IViewExecutionService.class);
        InternalHttpExecutionContext context = pubContext.getProperExecutionContext(configuration, projectId, modelUri);
        IGridViewExecutor viewExecutor = viewExecutionService.createGridViewExecutor(context, view);
        ViewQueryResults resultSet = viewExecutor.executeGridViewRequest(view);
        // Bindings are built from the rows first, then decorated with core ETags, which the query
        // does not return.
        List<PubModules.ContextBinding> bindings = getAllModuleBindings(resultSet,modelUri);
        decorateWithCoreETags(bindings);
        return bindings;
     }
    
    /**
     * decorate collected binding info with the etags of the core artifacts. extra roundtrip required as core artifact ETag
     * not obtained by RQL
     * 
     * 
     */
    private void decorateWithCoreETags(List<PubModules.ContextBinding> bindings) throws Exception{
    	// When version labels are not shown or the list is empty, no describe call is made and
    	// coreTag stays unset.
    	if(! pubContext.shouldDisplayVersionLabel()){
    		return ;// not applicable
    	}
    	if(bindings == null || bindings.isEmpty()){
    		return ;// nothing to do
    	}
    	// Describe results are keyed by the core URL minus this prefix; "<front
    	// URL>/resources/TX1" maps to "TX1". Only the prefix length is removed, so every core URL
    	// must start with it.
    	String resourcesPrefix = Config.getInstance().getRDMFrontSideURL() + "/resources/";
      	List<String> uris = new ArrayList<String>(bindings.size());
    	for(int n = 0; n < bindings.size(); n++){
    		uris.add(bindings.get(n).coreUrl);
    	}
    	// A single describe call covers the core URLs of all bindings in list order, including
    	// null ones for bindings that have no core artifact.
    	Map<String, DescribeInfo> describeMap = pubContext.describe(uris);
    	for(PubModules.ContextBinding binding : bindings){
   
    		DescribeInfo result = describeMap.get(binding.coreUrl.substring(resourcesPrefix.length()));
    		 // A blank ETag becomes an empty tag; otherwise every double quote is removed, so
    		 // "\"abc\"" becomes abc.
    		 if(CharUtil.isNullOrBlank(result.eTag)){
    			 binding.coreTag = "";
    		 }
    		 else{
    			 binding.coreTag = result.eTag.replaceAll("\"", "");
    		 }
    	}
    }
    

    private List<PubModules.ContextBinding> getAllModuleBindings(ViewQueryResults resultSet, String modelUri){
        // The list capacity is sized from the number of rows in the result set.
        List<PubModules.ContextBinding> list = new ArrayList<PubModules.ContextBinding>(resultSet.length());
               
        Iterator<ViewQuerySolution> it = resultSet.iterator();
        while(it.hasNext()) {
            ViewQuerySolution result = it.next();
            String binding = ((Binding)result.get(BINDING_FIELD)).getUri();
            
            // Depth, book order and section are required in every row; identifier, core URL,
            // format, title and parent are optional and stay null when absent.
            String depth = ((Binding)result.get(DEPTH_FIELD)).getLiteral().getContent();
            
            String identifier = null;
            if (result.get(IDENTIFIER_FIELD) != null) { 
            	identifier = ((Binding)result.get(IDENTIFIER_FIELD)).getLiteral().getContent();
            } 
            
            String bookOrder = ((Binding)result.get(BOOK_ORDER_FIELD)).getLiteral().getContent();
            String section = ((Binding)result.get(SECTION_FIELD)).getLiteral().getContent();
            
            String coreUrl = null;
            if (result.get(CORE_ARTIFACT_FIELD) != null) { 
            	coreUrl = ((Binding)result.get(CORE_ARTIFACT_FIELD)).getUri();
            } 
            
            String artifactFormat = null;
            Object format = result.get(ARTIFACT_FORMAT);
            // The format is read only when the value is a Binding, keeping the text after the
            // first '#', so "ns#Text" gives "Text"; a URI without '#' is kept whole because
            // indexOf returns -1. Any other value is logged and left null.
            if (format instanceof Binding) {
            	artifactFormat = ((Binding)format).getUri();
            	if (artifactFormat != null) {
            		artifactFormat = artifactFormat.substring(artifactFormat.indexOf("#")+1, artifactFormat.length());
            	}
            } else {
            	PublishService.logger.warn(binding + " has null format");
            }
            
            String heading = ((Binding)result.get(IS_HEADING_FIELD))==null?"false":((Binding)result.get(IS_HEADING_FIELD)).getLiteral().getContent();
            Binding parent = (Binding)result.get(PARENT_FIELD);
            
            String title = ((Binding)result.get(TITLE_FIELD)) ==null? null:((Binding)result.get(TITLE_FIELD)).getLiteral().getContent();
            
            PubModules.ContextBinding ctx = new PubModules.ContextBinding();
            // Book order is parsed as an int, so a non-numeric value throws NumberFormatException
            // and aborts the whole list.
            ctx.bookOrder = Integer.parseInt(bookOrder);
            ctx.depth = depth;
            ctx.identifier = identifier;
            ctx.isHeading =heading;//Default to false
            // The module URL is the module URI that was queried, not the module column of the row.
            ctx.moduleUrl = modelUri;
            
            ctx.parentUrl = parent==null?null:parent.getUri();
            ctx.section = section;
            ctx.artifactFormat = artifactFormat;
            ctx.title = title;
            ctx.url = binding;
            ctx.coreUrl = coreUrl;
            list.add(ctx);
        }

        return list;
    }
}
