/*
 * Loads module-binding details for published artifacts by building an RQL grid-view query over the
 * properties of each binding R1 whose module equals a given module URI, running it through the
 * view execution service obtained from the Activator, and reading the result rows. updateInfo
 * writes those details into the ModuleContext of DescribeInfo entries the caller already holds,
 * matching rows to entries by the last path segment of the binding URI. getAllBindings turns the
 * rows of a single module into ContextBinding beans and, when the configuration shows version
 * labels, adds the ETags of their core artifacts via one DESCRIBE request. The execution context
 * given to the constructor is used both to run the views and as the source of query parameters for
 * that request.
 */
package com.ibm.rdm.fronting.server.rrs.publish.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.jena.core.JFSFoundationVocabulary;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.common.query.DescribeResults;
import com.ibm.rdm.fronting.server.common.views.GridView;
import com.ibm.rdm.fronting.server.common.views.GridViewState;
import com.ibm.rdm.fronting.server.common.views.IGridViewExecutor;
import com.ibm.rdm.fronting.server.common.views.IViewExecutionService;
import com.ibm.rdm.fronting.server.common.views.ViewNs;
import com.ibm.rdm.fronting.server.common.views.ViewQueryResults;
import com.ibm.rdm.fronting.server.common.views.ViewQuerySolution;
import com.ibm.rdm.fronting.server.common.views.ViewState;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.query.IQueryService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.rrs.publish.PublishService;
import com.ibm.rdm.fronting.server.rrs.publish.internal.PubModules.ContextBinding;
import com.ibm.rdm.fronting.server.rrs.publish.internal.PubResourceContext.DescribeInfo;
import com.ibm.rdm.fronting.server.rrs.publish.internal.PubResourceContext.InfoType;
import com.ibm.rdm.fronting.server.rrs.publish.internal.PubResourceContext.ModuleContext;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.rql.expr.RqlQuery;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class deals with loading binding info for artifacts.
 *
 */
public class BindingInfoLoader {

    // query parts
    private String BINDING_FIELD = "R1";
	/**
	 * Each field is a property path "R1.<predicate URI>" from the binding variable; the same
	 * string is a column of the select and the key used to read that column from each
	 * ViewQuerySolution, so a field must keep both roles in step.
	 */
	private String MODULE_FIELD = BINDING_FIELD + ".<"
			+ RRMModules.module + ">";
	private String DEPTH_FIELD = BINDING_FIELD + ".<"
			+ RRMModules.depth + ">";
	private String SECTION_FIELD = BINDING_FIELD + ".<"
			+ RRMModules.section + ">";
	private String IS_HEADING_FIELD = BINDING_FIELD + ".<"
			+ RRMModules.isHeading + ">";
	private String PARENT_FIELD = BINDING_FIELD + ".<"
			+ RRMModules.parentBinding + ">";
	private String ARTIFACT_FORMAT = BINDING_FIELD + ".<" + XmlNamespaces.RRS30Types.getURL() + "ArtifactFormat" + ">";
	private String TITLE_FIELD = BINDING_FIELD + ".<" + DCTerms.title
			+ ">";
	private String IDENTIFIER_FIELD = BINDING_FIELD + ".<" + RRMModules.boundIdentifier + ">";
    private String BOOK_ORDER_FIELD = BINDING_FIELD + ".<" + RRMModules.bookOrder + ">";
    private String CORE_ARTIFACT_FIELD = BINDING_FIELD + ".<" + RRMModules.boundArtifact + ">";

	
	/**
	 * Select clause listing every field column, with no where clause; createRowQuery appends the
	 * module filter to make a complete query.
	 */
	private String SELECT_RQL = "select " + BINDING_FIELD + ",\n"
			+ "       " + MODULE_FIELD + ",\n" 
			+ "       " + DEPTH_FIELD + ",\n" 
			+ "       " + SECTION_FIELD + ",\n" 
			+ "       " + IS_HEADING_FIELD + ",\n" 
			+ "       " + PARENT_FIELD + ",\n" 
			+ "       " + ARTIFACT_FORMAT + ",\n"
			+ "       " + TITLE_FIELD + ",\n" 
			+ "       " + IDENTIFIER_FIELD + ",\n" 
			+ "       " + CORE_ARTIFACT_FIELD + ",\n" 
			+ "       " + BOOK_ORDER_FIELD;

    private InternalHttpExecutionContext context;

    public BindingInfoLoader(InternalHttpExecutionContext context) {
        this.context = context;
    }
    
	/**
	 * Builds the filter that keeps only bindings whose module property is the given URI, e.g.
	 * "where R1.<module> = <moduleUri>".
	 */
	private String createWhere(String moduleUri) {
		StringBuilder where = new StringBuilder();
		where.append("where ");
		where.append(MODULE_FIELD);
		where.append(" = <");
		where.append(moduleUri);
		where.append(">");
		return where.toString();
	}
	
	/**
	 * The full query is the shared select, a newline, the module filter and a trailing newline.
	 */
	private String createRowQuery(String moduleUri) {
		StringBuilder rowQuery = new StringBuilder();
		rowQuery.append(SELECT_RQL);
		rowQuery.append("\n");
		rowQuery.append(createWhere(moduleUri));
		rowQuery.append("\n");
		return rowQuery.toString();
	}
	
	/**
	 * Collects the module URI of each Binding-type entry once, in first-seen order; an empty map
	 * or one with no Binding entries gives an empty list, so updateInfo then runs no query.
	 */
	private static List<String> getModulesForBindings(Map<String, DescribeInfo> results) {
		List<String> bindings = new ArrayList<String>();
		for (DescribeInfo info : results.values()) {
			if (info.infoType == InfoType.Binding) {
				if (!bindings.contains(info.getModuleContext().moduleUri))
					bindings.add(info.getModuleContext().moduleUri);
			}
		}
		return bindings;
	}
	
	/**
	 * Prefixes are set on the view's own model before parsing, because the row query is parsed
	 * against that model; fetch-large and full-object retrieval are turned off for this view.
	 */
	private GridView createView(String moduleUri) {
        GridView view = new GridView();
        ViewState viewState = new GridViewState(view.getModel());
        viewState.setFetchLargeEnabled(false);
        viewState.setFullObjectEnabled(false);

        view.setViewState(viewState);

        Model viewModel = view.getModel();
        ViewNs.setPrefixes(viewModel);

        String rowQuery = createRowQuery(moduleUri);
        RqlQuery rowQueryExpr = RqlQuery.parse(viewModel, rowQuery);

        view.setRowQuery(rowQueryExpr);
        view.setTitle("");
        view.setDescription("");
        view.setOfType("GridView");
        view.setScope("public");
        return view;
	}
	
	/**
	 * Runs one grid-view query per distinct module and updates the caller's map in place, so
	 * entries from several modules are filled by separate queries over the same map.
	 */
	public void updateInfo(Map<String, DescribeInfo> results) {
		List<String> moduleUris = getModulesForBindings(results);
		
		for (String moduleUri : moduleUris) {
		    GridView view = createView(moduleUri);

		    IViewExecutionService viewExecutionService = (IViewExecutionService) Activator.getInstance().getService( IViewExecutionService.class );
		    IGridViewExecutor viewExecutor = viewExecutionService.createGridViewExecutor( context, view );
		    ViewQueryResults resultSet = viewExecutor.executeGridViewRequest(view);
		    
		    updateResults(results, resultSet);
		}
		
	}

	/**
	 * Fills ModuleContext fields for rows whose binding matches an entry in the map; rows for
	 * bindings not in the map are skipped.
	 */
	private void updateResults(Map<String, DescribeInfo> results, ViewQueryResults resultSet) {
		Iterator<ViewQuerySolution> it = resultSet.iterator();
		while (it.hasNext()) {
			ViewQuerySolution result = it.next();
			
			final String binding = ((Binding)result.get(BINDING_FIELD)).getUri();
			// The greedy pattern removes everything up to the last slash, so a binding URI ending
			// in "/B12" gives the key "B12", which must match the map's keys.
			String id = binding.replaceFirst(".*/", "");
			DescribeInfo info = results.get(id);
			if (info == null)
				continue;
			
			// Depth, book order and section are read without a null check, so each row is expected
			// to carry them as literals.
			String depth = ((Binding)result.get(DEPTH_FIELD)).getLiteral().getContent();
			String bookOrder = ((Binding)result.get(BOOK_ORDER_FIELD)).getLiteral().getContent();
			String section = ((Binding)result.get(SECTION_FIELD)).getLiteral().getContent();
			// A missing isHeading value is recorded as the string "false".
			String heading = result.get(IS_HEADING_FIELD) == null ? "false" : ((Binding)result.get(IS_HEADING_FIELD)).getLiteral().getContent();
			Binding parent = (Binding)result.get(PARENT_FIELD);
			
			ModuleContext ctx = info.getModuleContext();
			
			ctx.depth = depth;
			ctx.isHeading = heading;
			ctx.bookOrder = bookOrder;
			ctx.section = section;
			// A binding without a parent gets a null parent URI.
			ctx.parentUri = (parent == null ? null : parent.getUri());
		}
	}

	/**
	 * This method retrieves all the bindings in a module, decorated with
	 * the ETags of their core artifacts when version labels are shown.
	 * 
	 * @param moduleUri the URI of the module
	 * @return the bindings of the module
	 */
	public List<ContextBinding> getAllBindings (String moduleUri) {
	    // Same view as updateInfo, but for a single module whose rows become new beans rather than
	    // updates to existing entries.
	    GridView view = createView(moduleUri);

	    IViewExecutionService viewExecutionService = (IViewExecutionService) Activator.getInstance().getService( IViewExecutionService.class );
	    IGridViewExecutor viewExecutor = viewExecutionService.createGridViewExecutor( context, view );
	    ViewQueryResults resultSet = viewExecutor.executeGridViewRequest(view);
		
		List<ContextBinding> bindings = getAllModuleBindings(resultSet, moduleUri);
		decorateWithCoreETags(bindings);
		
		return bindings;
	}
	
    /*
     * Do "DESCRIBE" query to get the ETags of the core artifacts
     * 
     */
	private void decorateWithCoreETags(List<ContextBinding> bindings) {
	    // Runs only when version labels are shown and there is at least one binding; otherwise
	    // coreTag stays as getAllModuleBindings left it.
	    if( Config.getInstance().isShowingVersionLabel() && bindings != null && !bindings.isEmpty() ) {
            String[] uris = new String[bindings.size()];
            for( int i=0; i < bindings.size(); i++ ) {
                uris[i] = bindings.get(i).coreUrl;
            }
            // create the query parameters.
            QueryParams qParams = (QueryParams)context.getQueryParams().copy(new QueryParams());
            // All core artifact URIs go into one DESCRIBE request rather than one request per
            // binding.
            qParams.setURIs(uris);

            // create and execute a DESCRIBE request
            IServiceResponse describe = IQueryService.DESCRIBE.create(qParams).execute();
            DescribeResults results = (DescribeResults)describe.getAdapter(DescribeResults.class);
            // The result map is looked up by each binding's core URL, the same values sent as
            // URIs.
            Map<String, DescribeResult> describeMap = results.getDescribeResultMap();
            
            // get the relevant eTag and assign it to the bean
            for( ContextBinding binding : bindings ) {
                DescribeResult result =  describeMap.get(binding.coreUrl);
                // Takes the first etag entry in the Jfs namespace from the core artifact's
                // description.
                String describeValue = result.getFirstDescribeEntryNS(JFSFoundationVocabulary.etag.getLocalName(), XmlNamespaces.Jfs.getURL()).getValue();
                // Empty or null etags become "", otherwise all double quotes are stripped, e.g.
                // the value "\"42\"" becomes "42".
                if( PublishServiceUtil.isNullOrEmpty(describeValue)) {
                    binding.coreTag = "";
                }else{
                    // remove the quotation marks
                    binding.coreTag = describeValue.replaceAll("\"", "");
                }
            }
	    }
	}
	
	/**
	 * Return all bindings for this module
	 */
	private List<ContextBinding> getAllModuleBindings(ViewQueryResults resultSet, String moduleUri) {
		// The list is presized to the row count since each row yields one bean.
		List<ContextBinding> list = new ArrayList<ContextBinding>(resultSet.length());
		
        Iterator<ViewQuerySolution> it = resultSet.iterator();
        while( it.hasNext() ) {
        	ViewQuerySolution result = it.next();
			final String binding = ((Binding)result.get(BINDING_FIELD)).getUri();
			final String depth = ((Binding)result.get(DEPTH_FIELD)).getLiteral().getContent();
			String identifier = null;
			// The identifier is optional and stays null when the row lacks it.
			if( result.get(IDENTIFIER_FIELD) != null ) {
			    identifier = ((Binding)result.get(IDENTIFIER_FIELD)).getLiteral().getContent();
			}
			final String bookOrder = ((Binding)result.get(BOOK_ORDER_FIELD)).getLiteral().getContent();
			final String section = ((Binding)result.get(SECTION_FIELD)).getLiteral().getContent();
			String coreUrl = null;
            // Rows without a bound core artifact keep a null core URL.
            if( result.get(CORE_ARTIFACT_FIELD) != null ) {
                coreUrl = ((Binding)result.get(CORE_ARTIFACT_FIELD)).getUri();
            }
			String artifactFormat = null;
			Object format = result.get(ARTIFACT_FORMAT);
			// Only a Binding value is used as the format; any other value, including a missing
			// one, is logged as a warning and leaves the format null.
			if (format instanceof Binding) {
                artifactFormat = ((Binding)format).getUri();
                // Keeps the text after the first '#', e.g. a URI ending "#Text" gives "Text";
                // without '#', indexOf returns -1 and the whole URI is kept.
                if (artifactFormat != null)
					artifactFormat = artifactFormat.substring(artifactFormat.indexOf("#") + 1);
			} else {
			    PublishService.logger.warn(binding + " has null format");
			}
			final String heading = result.get(IS_HEADING_FIELD) == null ? "false" : ((Binding)result.get(IS_HEADING_FIELD)).getLiteral().getContent();
			final Binding parent = (Binding)result.get(PARENT_FIELD);
			final String title = result.get(TITLE_FIELD) == null ? null : ((Binding)result.get(TITLE_FIELD)).getLiteral().getContent();
			
			final ContextBinding contextBinding = new ContextBinding();
			// Book order must be an integer literal, as Integer.parseInt throws
			// NumberFormatException otherwise.
			contextBinding.bookOrder = Integer.parseInt(bookOrder);
			contextBinding.depth = depth;
			contextBinding.identifier = identifier;
			contextBinding.isHeading = heading;
			// The module URL comes from the argument, not the row, and coreTag is left for
			// decorateWithCoreETags.
			contextBinding.moduleUrl = moduleUri;
			contextBinding.parentUrl = parent == null ? null : parent.getUri();
			contextBinding.section = section;
			contextBinding.artifactFormat = artifactFormat;
			contextBinding.title = title;
			contextBinding.url = binding;
			contextBinding.coreUrl = coreUrl;
			list.add(contextBinding);
        }

        return list;
    }
	
}
