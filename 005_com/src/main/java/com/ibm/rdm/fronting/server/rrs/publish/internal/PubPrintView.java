/*
 * Builds the XML data source that a printed or published view is rendered from: a ds:dataSource
 * root holding an info block, column headers and one ds:artifact per query result. The constructor
 * reads the request parameters and loads the view definition, from storage or from the view cache.
 * execute() then resolves the columns into headers and columnsReference, computes an optional page
 * of module artifacts, rebuilds and runs the view, and converts each result row into fields that
 * are formatted and appended as XML. Instance fields carry state between these steps, so
 * resolveViewClientData must run before results are read, and getPageArtifacts must run before
 * getViewResults, which reads hasNextPage.
 */
package com.ibm.rdm.fronting.server.rrs.publish.internal;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.globalization.GlobalizationUtils;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModules;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.WellKnownAttributeDefinition;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.WellKnownLinkType;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.tag.Tag;
import com.ibm.rdm.fronting.server.common.util.RDFWriterUtil;
import com.ibm.rdm.fronting.server.common.views.GridView;
import com.ibm.rdm.fronting.server.common.views.GridView.GridColumnProperties;
import com.ibm.rdm.fronting.server.common.views.ViewQuerySolution;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.internal.IInternalDomainService;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.links.internal.util.LinkedResourceTitleRetriever;
import com.ibm.rdm.fronting.server.rrs.publish.PublishMessages;
import com.ibm.rdm.fronting.server.rrs.publish.PublishService;
import com.ibm.rdm.fronting.server.rrs.publish.internal.PubResourceContext.DescribeInfo;
import com.ibm.rdm.fronting.server.rrs.publish.internal.PubResourceContext.LinkTypeInfo;
import com.ibm.rdm.fronting.server.rrs.publish.internal.rpe.PublishRPEDSXFiles;
import com.ibm.rdm.fronting.server.rrs.publish.utils.ReportingConfiguration;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.RRCConstants.Service;
import com.ibm.rdm.fronting.server.services.configure.ConfigureMessages;
import com.ibm.rdm.fronting.server.services.process.internal.ProjectAreaService;
import com.ibm.rdm.fronting.server.services.tags.internal.ArtifactTagger;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.internal.ProjectTypesFeed;
import com.ibm.rdm.fronting.server.util.CharUtil;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.PubUtils;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One instance serves one request: the constructor captures parameters and the view definition,
 * then execute() is called to fill the document and write it to the response.
 */
public class PubPrintView extends PubResourceBase 
{
	private PubResourceContext context = null;
	private final IInternalDomainService domainService;
	private final static String UNUSED = "unused"; //$NON-NLS-1$
	private final String pattern;
	private String projectURI;
	/**
	 * Set only by getPageArtifacts, when artifacts remain after the requested page; getViewResults
	 * reads it to add the next-page link.
	 */
	private boolean hasNextPage = false;
	/**
	 * Rows per page, kept as the raw parameter string; null or empty turns paging off and makes
	 * getPageArtifacts return null.
	 */
	private final String size;
	/**
	 * One-based page number as a string; the constructor sets it to "1" when size is given without
	 * a page.
	 */
	private String page;
	private final String moduleURI;
	private final String viewURI;
	private final String viewCacheId;
	private final String showAttributes;
	private Locale locale;
	private GridView gridView;
	/**
	 * Root ds:dataSource element; the info block, headers, artifacts, totalCount and the next-page
	 * href/rel all attach here.
	 */
	private PubElement dataSourcePubElement;
	// column uri -> view column
	private Map<String,ViewColumn> columnsReference;
	/**
	 * URI of the column treated as primary text; fields with this key are rendered as artifact
	 * content, and image fields for non-text artifacts are keyed by it.
	 */
	private String contentColumnURI = null;
	/**
	 * Feed entry URI that the module content column resolves to; addFieldElement maps
	 * MODULE_CONTENT_COL fields to it.
	 */
	private String contentAliasColumnURI = null;
	
	private final IProjectTypeSystem typeSystem;
	/**
	 * Loaded in the constructor and replaced in execute by a copy restored from its Turtle
	 * snapshot.
	 */
	private Model viewDefinitionModel = null;
	/**
	 * Types feed model, loaded lazily by resolveLinkLabel and reused for every later column.
	 */
	private Model feedModel = null;
	
	private static String MODULE_CONTENT_COL = "http://com.ibm.rdm/viewdata#moduleContentColumn"; //$NON-NLS-1$
	private final LinkedResourceTitleRetriever retriever4Title;
	
	/**
	 * viewURI takes precedence over viewCacheId; if neither yields a model the constructor throws
	 * a bad request, after the type system has already been resolved.
	 */
	public PubPrintView(IInternalDomainService domainService, PubResourceContext context) throws Exception {
		
		this.context = context;
		this.domainService = domainService;
		URLDisector request = new URLDisector(context.getExecutionContext().getRequest());
		this.retriever4Title = new LinkedResourceTitleRetriever(context.getExecutionContext());

		PublishService.logger.debug("Serving:\n " + context.getExecutionContext().getRequest().toString()); //$NON-NLS-1$

		// top level parameters
		this.size = request.getFirstValue("size", null); // number of rows per page AND IF page is not specified assume the first page (page == 1)
		this.page = request.getFirstValue("page", null); // page number
		// With size=20 and no page, page becomes "1", so getPageArtifacts slices from index 0.
		if ((size != null) && (page == null))
			this.page = "1"; //$NON-NLS-1$

		this.viewURI = request.getFirstValue("viewURI", null); // process resources to view definition object
		this.viewCacheId = request.getFirstValue("viewCacheId", null); //$NON-NLS-1$ //cache id of the view definition
		this.moduleURI = request.getFirstValue("moduleURI", null); // moduleURI
		this.projectURI = request.getFirstValue("projectURI", null); //$NON-NLS-1$ // project context for view
		this.showAttributes = request.getFirstValue("showAttributes",Boolean.FALSE.toString()); //$NON-NLS-1$

		// get View data then query
		if (viewURI != null && !viewURI.isEmpty()) {
			// getViewContent may also set projectURI from the stored view's project, which must
			// happen before getTypeSystem below reads it.
			viewDefinitionModel = getViewContent(Model.class, viewURI);
		} else if (viewCacheId != null && !viewCacheId.isEmpty()) {
			viewDefinitionModel = getViewContentFromCache(Model.class, viewCacheId);
		}
		
		String resourceURI = request.getFirstValue("resourceURI", null); //$NON-NLS-1$
		
		//fall back to the module uri when no resource uri is given
		if (CharUtil.isNullOrBlank(resourceURI) && !(CharUtil.isNullOrBlank(moduleURI))){
			// A module print has no resourceURI, so the module's URI is used to pick the type
			// system.
			resourceURI = moduleURI;
		}
		
		this.typeSystem = context.getTypeSystem(resourceURI, projectURI);

		if (viewDefinitionModel == null) {
			throw RRSException.newBadRequestException(NLS.bind(RRSNLS.getNLS(PublishMessages.class).PrintView_MissingView, "")); //$NON-NLS-1$
		}

		// set up locale time zone for date formatting
		Header acceptLocale = context.getExecutionContext().getRequest().getFirstHeader("Accept-Language"); //$NON-NLS-1$
		// Without an Accept-Language header the server's default locale is used for all date
		// formatting.
		this.locale = Locale.getDefault();
		if (acceptLocale != null)
			this.locale = GlobalizationUtils.getLocaleForAcceptHeader(acceptLocale.getValue());
		// Long date-time pattern for the chosen locale; resolveFieldValue uses it to reformat date
		// values.
		pattern = PublishRPEDSXFiles.getDateTimePattern(DateFormat.LONG, locale, true, true);
	}

	/**
	 * Fetches a serialized view definition by cache id and parses it into a fresh RRM model. It
	 * returns that model, or a GridView over it, depending on clazz, and null for any other class.
	 * A missing cache entry throws not found, while a parse failure returns null, which the
	 * constructor turns into a bad request.
	 */
	private <T> T getViewContentFromCache(Class<T> clazz, String viewCacheId) 
	{

		String content = ViewDefinitionsCache.getInstance(Activator.getInstance()).getFromCache(viewCacheId);

		if (content == null) {
			throw RRSException.newNotFoundException(NLS.bind(RRSNLS.getNLS(PublishMessages.class).PrintView_MissingViewFromCache, "")); //$NON-NLS-1$
		}

		Model model = RRMModel.initialiseRRMModel();

		try {
			// Parsed with Jena's default reader for Model.read(InputStream, base), with an empty
			// base URI; the cached text is turned into UTF-8 bytes first.
			model.read(new ByteArrayInputStream(content.getBytes(CharSet.Utf8.getJavaCanonicalForm())), ""); //$NON-NLS-1$

		} catch (Exception e) {
			return null;
		}

		if (Model.class.isAssignableFrom(clazz)) {
			return (T)model;

		} else if (GridView.class.isAssignableFrom(clazz)) {
			GridView view = new GridView(model);
			return (T)view;
		} else {
			return null;
		}
	}

	/**
	 * Reads the view resource through the storage service using the request's storage params, then
	 * returns its model or a GridView over it according to clazz; any other class gives null.
	 */
	public <T> T getViewContent(Class<T> clazz, String viewURI)
	{
		if (context.getExecutionContext() == null) {
			PublishService.logger.debug("Dummy interface is null"); //$NON-NLS-1$
		}

		IStorageService storageRead = ((IStorageService)Activator.getInstance().getService(IStorageService.class));
		StorageParams params = context.getExecutionContext().getStorageParams();
		// Both match conditions are cleared before the fetch so the view is retrieved without
		// conditions.
		params.setIfDoesNotMatch(null);
		params.setIfMatches(null);

		IServiceResponse response = null;
		response = storageRead.retrieveResource(params.setURI(viewURI));

		// Derives the project from the response: the part of the project context from its last '/'
		// on (for example "/_p1") is appended to the configured project areas URL.
		if (projectURI == null)
			projectURI =  Config.getInstance().getJFSProjectAreasUrl() + response.getProjectContext().substring(response.getProjectContext().lastIndexOf('/'));

		if (Model.class.isAssignableFrom(clazz)) {
			return (T)response.getAdapter(Model.class);
		} 
		else if (GridView.class.isAssignableFrom(clazz)) {
			GridView view = new GridView((Model)response.getAdapter(Model.class));
			return (T)view;
		} else {
			return null;
		}
	}

	/**
	 * Drives the whole response. It builds the root and info block, resolves columns, optionally
	 * pages over the module structure, rebuilds and runs the view, and finally writes the DOM to
	 * the response. The steps depend on each other's side effects on the instance fields, so their
	 * order matters.
	 */
	public void execute() throws Exception 
	{

		// The DOM starts empty; the root element is created with the ds prefix and appended once
		// its namespace declarations are in place.
		Document dom = PublishServiceUtil.loadDOMInputStream(null);
		Element rootelm = dom.createElementNS("http://galbenia.net/xmlns/alm/rm/datasource/v0.1", "dataSource"); //$NON-NLS-1$ //$NON-NLS-2$
		rootelm.setPrefix("ds"); //$NON-NLS-1$

		dataSourcePubElement = new PubElement(rootelm,dom);

		// Of the PubResourceXmlNs values, only the five listed are declared on the root.
		for (PubResourceXmlNs namespace : PubResourceXmlNs.values())
		{

			if (namespace.equals(PubResourceXmlNs.DS) ||
					namespace.equals(PubResourceXmlNs.H) ||
					namespace.equals(PubResourceXmlNs.ATTRIBUTE) ||
					namespace.equals(PubResourceXmlNs.RRM) ||
					namespace.equals(PubResourceXmlNs.RDF))
				dataSourcePubElement.addAttributeNS(namespace.getTagName(), namespace.getNamespaceUri());

		}
		// The view and field prefixes are declared directly because header and field elements
		// written later use the field: prefix.
		dataSourcePubElement.addAttributeNS("xmlns:view","http://galbenia.net/xmlns/alm/rm/view/v0.1"); //$NON-NLS-1$ //$NON-NLS-2$
		dataSourcePubElement.addAttributeNS("xmlns:field","http://galbenia.net/xmlns/alm/rm/field/v0.1"); //$NON-NLS-1$ //$NON-NLS-2$

		dom.appendChild(rootelm);

		PubElement info = dataSourcePubElement.addPubElement("rrm:info", null); //$NON-NLS-1$

		// The project location is adopted under rrm:info/ds:location only when it has content, so
		// an empty result leaves no location element.
		PubElement projectLocation = doProjectLocation(context, projectURI);
		if (!projectLocation.isEmpty()){	
			PubElement location = info.addPubElement("ds:location", null); //$NON-NLS-1$
			location.adoptNode(projectLocation.getElement(), true);
			// add the project location and its content as dataSource/rrm:info/ds:location/ds:subLocation
		}

		if (moduleURI != null)
		{
			// The module UUID is the last path segment of moduleURI, for example "_m1" from
			// ".../resources/_m1".
			String moduleUUID =  moduleURI.substring(moduleURI.lastIndexOf('/') + 1);
			
			//get project for module
			String moduleProjectURL = projectURI;
			// With no project parameter, the project is looked up from the module's resource URL.
			if (CharUtil.isNullOrBlank(moduleProjectURL)){
				moduleProjectURL = context.getResourceProject(Service.Resources.getFrontingUrl() + '/' + moduleUUID);
			}

			DescribeInfo dinfo = context.getDescribeInfo(moduleUUID, true, moduleProjectURL);

			info.addPubElement("rrm:title", dinfo.title);				     //$NON-NLS-1$
			info.addPubElement("rrm:about", dinfo.uri);					 //$NON-NLS-1$

			// only add versionLabel if configured to do so
			if (context.shouldDisplayVersionLabel() && !CharUtil.isNullOrBlank(dinfo.eTag))
				info.addPubElement("rrm:versionLabel", dinfo.eTag);		 //$NON-NLS-1$

			info.addPubElement("rrm:format", dinfo.format);		 //$NON-NLS-1$

			// showAttributes defaults to "false"; Boolean.parseBoolean accepts "true" in any case
			// and treats anything else as false.
			if (Boolean.parseBoolean(showAttributes))
				doCollaboration(info,context,0,dom,moduleUUID,projectURI,null);
		}

		// build grid view
		gridView = new GridView(viewDefinitionModel);

		// resolve the view columns and headers
		this.resolveViewClientData();

		//Log the view definition that was submitted
		StringBuilder sb = new StringBuilder("Recieved view before re-building:\n"); //NON-NLS-1$
		sb.append(gridView.toRdfXml());
		PublishService.logger.debug(sb.toString());

		//Before (re)building the view, keep a serialized copy of viewDefinitionModel.
		Map<String, String[]> parameterFilters = new HashMap<String, String[]>();
		PubViewBuilder viewBuilder = new PubViewBuilder(moduleURI);
		// The definition is snapshotted as Turtle so that any changes buildModuleStructureView
		// makes to the model can be undone at the restore step below.
		byte[] viewTemp = RDFWriterUtil.serializeModelToUTF8(RDFWriterUtil.RDFLanguage.TURTLE, viewDefinitionModel, ""); //$NON-NLS-1$
		GridView moduleStructure = viewBuilder.buildModuleStructureView(new GridView(viewDefinitionModel), parameterFilters);

		//get page based on module structure
		List<String> pageArtifacts = getPageArtifacts(moduleStructure);

		// Restore the view definition from the serialized copy
		viewDefinitionModel = RDFWriterUtil.deserializeModelFromUTF8(RDFWriterUtil.RDFLanguage.TURTLE, viewTemp, "");
		// Builds the view that is actually executed from the current gridView, the resolved
		// columns, the filters gathered by the structure step and the page list.
		gridView = viewBuilder.buildView(gridView, columnsReference, parameterFilters, pageArtifacts);

        // Chooses the configuration for the query. A global default with a known project becomes
        // that project's default configuration. A non-default global configuration becomes a
        // working configuration for the module, or for resourceURI when there is no module. Any
        // other configuration is used as is.
        ReportingConfiguration contextConfig = context.getContextConfiguration();
        if (contextConfig.isGlobalDefault() && projectURI != null){
        	contextConfig = context.getDefaultConfiguration(projectURI);
        }else if (contextConfig.isGlobal() && !contextConfig.isGlobalDefault()){
            if (CharUtil.isNullOrBlank(moduleURI)){
            	URLDisector request = new URLDisector(context.getExecutionContext().getRequest());
            	String resourceURI = request.getFirstValue("resourceURI", null); //$NON-NLS-1$
            	if (!CharUtil.isNullOrBlank(resourceURI)){
            		// A bare id is made absolute, for example "_r1" becomes the front-side URL
            		// plus "/resources/_r1", before the working configuration is looked up.
            		if (!resourceURI.startsWith(Config.getInstance().getRDMFrontSideURL()))
            			resourceURI = Config.getInstance().getRDMFrontSideURL() + "/resources/" + resourceURI; //$NON-NLS-1$
            		contextConfig = context.getWorkingConfiguration(contextConfig.getGlobalUri(), resourceURI);
            	}
            }else{
            	contextConfig = context.getWorkingConfiguration(contextConfig.getGlobalUri(), moduleURI);
            }
        	
        }
        
        // Runs after getPageArtifacts so that hasNextPage is already known when the next-page link
        // is written.
        getViewResults(contextConfig);
		
		PublishServiceUtil.setResponse(
				context.getExecutionContext().getResponse(), dom);

	}
	
	/**
	 * Runs the view currently held in gridView, with fetchLarge=false, and collects the R1 URI of
	 * every result that carries the artifact id binding. It then cuts that list down to the
	 * requested page. The moduleStructure argument is not read in this method.
	 */
	private List<String> getPageArtifacts(GridView moduleStructure) throws Exception {

		//no size or page parameters - don't use paging
		if (size == null || size.isEmpty()){
			return null;
		}
		
		//Step 1: Execute
		//Build query
		StringBuilder resultRequest = new StringBuilder(Config.getInstance().getRDMFrontSideURL());
		resultRequest.append('/');
		resultRequest.append("views").append("?execute=true&fullObject=false").append("&fetchLarge=false&extrinsicReuse=false"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		ViewExecutor viewExecutor = new ViewExecutor(domainService, context);

		StringBuilder sb = new StringBuilder("Executing view:\n"); //NON-NLS-1$
		sb.append("Request: ").append(resultRequest.toString()); //$NON-NLS-1$
		sb.append("\nProject: ").append(projectURI).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append(gridView.toRdfXml());
		PublishService.logger.debug(sb.toString());

		// Only the global-default case is swapped for the project default here; other
		// configurations are passed through unchanged.
		ReportingConfiguration contextConfig = context.getContextConfiguration();
        if (contextConfig.isGlobalDefault() && projectURI != null)
        	contextConfig = context.getDefaultConfiguration(projectURI);
        
		//do query
		QueryResults viewResults = viewExecutor.getViewResults(
				projectURI, resultRequest.toString(), gridView.toRdfXml(), contextConfig);

		//Step 2
		//Iterate over bindings
		List<Result> results = viewResults.getResults();
		List<String> artifacts = new ArrayList<String>();
		for (Result result : results){
			// Results without the artifact id binding are left out of paging.
			Binding binding = result.getBindingByName(PubViewBuilder.ARTIFACT_ID_FIELD);
			if (binding != null)
				artifacts.add(result.getUri("R1")); //$NON-NLS-1$
		}

		
		//Step 3
		//get artifact URLs that we need by only taking as many elements as we need for the requested page
		int pageSize = Integer.parseInt(size);
		// When all artifacts fit in one page, the full list is returned whatever page was asked
		// for, and hasNextPage stays false.
		if (artifacts.size() > pageSize){
			hasNextPage = true;
			int iStartIndex = 0;
			int iStopIndex = 0;
			int pageNumber = Integer.parseInt(page);
			// Example with 25 artifacts and size 10: page 2 gives indexes 10..20 and a next page;
			// page 3 gives start 20, stop min(30,25)=25, so 5 artifacts and no next page.
			if (pageNumber == 1)
				iStartIndex = 0;
			else
				iStartIndex = (pageNumber-1) * pageSize;
			
			iStopIndex = iStartIndex + pageSize;
			iStopIndex = (artifacts.size()<iStopIndex) ? artifacts.size() : iStopIndex;
			
			// Reaching the end of the list means this is the last page, so no next link is
			// written.
			if  (iStopIndex == artifacts.size())
				hasNextPage = false;
			
			// subList returns a view over the collected list, sized to the page.
			artifacts = artifacts.subList(iStartIndex, iStopIndex);
		}

		PublishService.logger.debug("Found " + artifacts.size() + " artifacts in module page"); //$NON-NLS-1$ //$NON-NLS-2$
		return artifacts;
	}

	/**
	 * Turns each client-data column of the view into a ViewColumn, resolves its title, type and
	 * URI, and writes it as a field:name header. Ids are handed out from 1 and only advance for
	 * columns that get a header. A view without client data columns is rejected as a bad request.
	 */
	public void resolveViewClientData() throws Exception{
		columnsReference = new HashMap<String,ViewColumn>();
		int nId = 1;

		List<Resource> clientDataColumns = gridView.getClientDataColumns();

		if (clientDataColumns == null)
			throw RRSException.newBadRequestException(NLS.bind(RRSNLS.getNLS(PublishMessages.class).PrintView_MissingClientData,"")); //$NON-NLS-1$

		//add headers tag
		PubElement headersElement = dataSourcePubElement.addPubElement("rrm:headers", null); //$NON-NLS-1$

		//build columns
		String primaryTextUri = RRMType.WellKnownAttributeDefinition.PrimaryText.getResource().getURI().toString();

		for (Resource clientDataColumn : clientDataColumns){

			GridColumnProperties gridColumnProperties = gridView.getPropertiesFromColumn(clientDataColumn);
			// The column takes the current nId, which is only incremented once the column has been
			// accepted below.
			ViewColumn viewColumn = new ViewColumn(nId, null, null, gridColumnProperties);
			resolveColumnInfo(viewColumn);
			
			// Skip a PrimaryText column whose uri is already in the headers, to avoid duplicate entries.
			if (viewColumn.columnUri != null && !(primaryTextUri.equals(viewColumn.getSameAsUri()) 
					&& columnsReference.containsKey(viewColumn.columnUri))){
				// add report columns to headers collection
				addHeaderElement(headersElement, viewColumn);
				
				nId++;
			}
		}
		// The count is the size of columnsReference, so two columns with the same URI count once
		// even though each gets a header element.
		headersElement.addAttribute("rrm:totalCount", String.valueOf(columnsReference.size()));		 //$NON-NLS-1$
	}

	/**
	 * Fills in title and dataType for one column and may rewrite its columnUri. The checks run in
	 * order: fixed dynamic columns, then the module content column, well-known attributes,
	 * well-known link types, project link types, and finally project attribute definitions.
	 * Anything not found in the types feed gets its URI as its title, and any column still without
	 * a type becomes TEXT.
	 */
	private void resolveColumnInfo(ViewColumn viewColumn) throws Exception {

		WellKnownAttributeDefinition wkproperty = null;
		WellKnownLinkType wklink = null;
		Resource feedEntryType = null;
		boolean isContentColumn = false;
		boolean isLinkColumn = false;

		ConfigureMessages nls = (ConfigureMessages) RRSNLS.getNLS(ConfigureMessages.class);

		// Comment count, reuse count, section, type, lock and tag columns are not in the type
		// system, so they get a localized title and TEXT type and return at once.
		if ("http://www.ibm.com/xmlns/rdm/rdf/commentCount".equals(viewColumn.columnUri)) { //$NON-NLS-1$
			
			viewColumn.title = nls.CommentsCount_title; 
			viewColumn.dataType = FieldType.TEXT;
			return;

		} else if ("http://www.ibm.com/xmlns/rdm/rdf/reuseCount".equals(viewColumn.columnUri)) { //$NON-NLS-1$

			viewColumn.title = nls.ReusedCount_title; //$NON-NLS-1$
			viewColumn.dataType = FieldType.TEXT;
			return;

		} else if ("http://www.ibm.com/xmlns/rdm/rdf/section".equals(viewColumn.columnUri)) { //$NON-NLS-1$

			viewColumn.title = RRMModules.section.getLocalName();
			viewColumn.dataType = FieldType.TEXT;
			return;

		} else if ("http://www.ibm.com/xmlns/rdm/rdf/ofType".equals(viewColumn.columnUri)) { //$NON-NLS-1$

			viewColumn.title = nls.ArtifactType_title; //$NON-NLS-1$
			viewColumn.dataType = FieldType.TEXT;
			return;

			//For LockedBy/LockedOn fields. These are available as dynamic fields in views, so we post process them.
		}else if ("http://www.ibm.com/xmlns/rdm/rdf/lockedBy".equals(viewColumn.columnUri)) { //$NON-NLS-1$

			viewColumn.title = nls.LockedBy_title; //$NON-NLS-1$
			viewColumn.dataType = FieldType.TEXT;
			return;
		}else if ("http://www.ibm.com/xmlns/rdm/rdf/lockedOn".equals(viewColumn.columnUri))	{ //$NON-NLS-1$

			viewColumn.title = nls.LockedOn_title; //$NON-NLS-1$
			viewColumn.dataType = FieldType.TEXT;
			return;
		}else if ("http://com.ibm.rdm/navigation#tag".equals(viewColumn.columnUri)){ //$NON-NLS-1$
			viewColumn.title = nls.Tags_title;
			viewColumn.dataType = FieldType.TEXT;
			return;
		}

		// special module content column
		if (MODULE_CONTENT_COL.equals(viewColumn.columnUri))
		{		
			wkproperty = WellKnownAttributeDefinition.PrimaryText;
			isContentColumn = true;

		}else{

			wkproperty = WellKnownAttributeDefinition.findWellKnownAttributeDefinition(viewColumn.columnUri);
			if (wkproperty == null)
				wklink = WellKnownLinkType.findWellKnownLinktType(viewColumn.columnUri);
		}

		if (wkproperty != null)  
		{

			viewColumn.dataType = FieldType.TEXT;

			// PrimaryText columns become RICHTEXT content; contentColumnURI is first set to the
			// column URI and is overwritten with the feed entry URI further down when the entry is
			// found.
			if (wkproperty == WellKnownAttributeDefinition.PrimaryText)
			{
				isContentColumn = true;
				viewColumn.dataType = FieldType.RICHTEXT;
				contentColumnURI = viewColumn.columnUri;
			}

			viewColumn.title = getHeaderName(wkproperty, nls);

			try
			{

				// A failed lookup leaves feedEntryType null, and then the final else branch
				// replaces the localized title with the column URI.
				feedEntryType = typeSystem.getWellKnownAttributeDefinition(wkproperty);

			} catch (Exception e)
			{
			}
		}
		else if (wklink != null)
		{

			// Well-known link columns use the enum constant's name as their title.
			viewColumn.title = wklink.name();
			viewColumn.dataType = FieldType.LINK;

		} else
		{
			//Get link definitions
			try 
			{

				// Project link columns end in a direction suffix. For example ".../types/_L1_SUB"
				// gets suffix "_SUB", its label is looked up for ".../types/_L1", and its URI
				// becomes ".../types/_L1#out"; "_OBJ" maps to "#in" and "_BI" to no fragment.
				resolveLinkSuffix(viewColumn);					
				viewColumn.title = resolveLinkLabel(stripSuffix(viewColumn), viewColumn.linkSuffix);


				//remove the link direction suffix for Derives links
				if (viewColumn.title.equalsIgnoreCase("Derives"))
					viewColumn.linkSuffix = "";


				// A non-null label marks a link column, and the method returns without consulting
				// attribute definitions; a null label falls through to the attribute lookup.
				if (viewColumn.title != null) 
				{
					viewColumn.columnUri = new StringBuilder(stripSuffix(viewColumn)).append(mapSuffix(viewColumn.linkSuffix)).toString();
					isLinkColumn = true;
					viewColumn.dataType = FieldType.LINK;
					return;
				}

			} catch (Exception e) 
			{
				//failed to be a link
			}

			try
			{

				// Any exception from the lookup is swallowed, leaving feedEntryType null.
				feedEntryType = typeSystem.getAttributeDefinition(viewColumn.columnUri);

			} catch (Exception e)
			{
			}
		}

		// Now lets try to validate what we have, and modify the column definition as needed
		if (feedEntryType != null) //will be null for properties that cannot be found in the feed
		{

			// Columns without a title yet take the title stored on their feed entry.
			if (viewColumn.title == null)
			{

				Statement propertyTitle = feedEntryType.getProperty(RRMType.title);
				viewColumn.title = propertyTitle.getString();
			}
			// The owl:sameAs target is kept on the column; resolveViewClientData compares it with
			// PrimaryText to drop duplicate content columns.
			Statement sameAs = feedEntryType.getProperty(OWL.sameAs);
			if (sameAs != null)
			{

				viewColumn.setSameAsUri(sameAs.getObject().toString());
			}
			// A project attribute declared sameAs PrimaryText is promoted to the content column
			// with the localized PrimaryText title.
			if (!isLinkColumn && !isContentColumn && sameAs != null)
			{
				// check whether this is a PrimaryText column
				wkproperty = WellKnownAttributeDefinition.findWellKnownAttributeDefinition(sameAs.getObject().toString());
				if (wkproperty == WellKnownAttributeDefinition.PrimaryText )
				{
					isContentColumn = true;
					viewColumn.title = nls.PrimaryText_title;
				}
			}

			// The module content column is renamed to its feed entry URI so that result bindings,
			// which use that URI, match columnsReference; the alias lets later code map
			// MODULE_CONTENT_COL back to it.
			if (MODULE_CONTENT_COL.equals(viewColumn.columnUri))
			{
				contentAliasColumnURI = feedEntryType.getURI();
				viewColumn.columnUri = feedEntryType.getURI();
				viewColumn.dataType = FieldType.RICHTEXT;

			} else if (isContentColumn) {
				contentColumnURI = feedEntryType.getURI();
				viewColumn.dataType = FieldType.RICHTEXT;
			}
		} else { // otherwise use the column uri as the title
			viewColumn.title = viewColumn.columnUri;
		}

		// Link columns always end as LINK even if an earlier branch set a different type.
		if (isLinkColumn)
		{
			viewColumn.dataType = FieldType.LINK;
		} else if (viewColumn.dataType == null) {
			viewColumn.dataType = FieldType.TEXT;
		}
	}

	/*
	 * Records the link direction suffix (_SUB, _OBJ or _BI) of the column uri.
	 */
	private void resolveLinkSuffix(ViewColumn viewColumn) {

		// When none of the suffixes match, linkSuffix keeps its previous value.
		if (viewColumn.columnUri.endsWith("_SUB")) //$NON-NLS-1$
			viewColumn.linkSuffix = "_SUB"; //$NON-NLS-1$
		else if (viewColumn.columnUri.endsWith("_OBJ")) //$NON-NLS-1$)
			viewColumn.linkSuffix = "_OBJ"; //$NON-NLS-1$ 
		else if (viewColumn.columnUri.endsWith("_BI")) //$NON-NLS-1$
			viewColumn.linkSuffix = "_BI"; //$NON-NLS-1$

	}

	/**
	 * Turns an export direction suffix into the fragment used in link column URIs: "_SUB" gives
	 * "#out", "_OBJ" gives "#in", and "_BI", null or anything else gives an empty string.
	 */
	private String mapSuffix(String exportSuffix) {

		if (exportSuffix == null)
			return ""; //$NON-NLS-1$
		else if (exportSuffix.equals("_SUB")) //$NON-NLS-1$
			return "#out"; //$NON-NLS-1$
		else if (exportSuffix.equals("_OBJ")) //$NON-NLS-1$
			return "#in"; //$NON-NLS-1$
		else
			return "";
	}

	/**
	 * Returns the column URI without a trailing "_SUB", "_OBJ" or "_BI". A URI with no suffix, or
	 * one that would strip to nothing (such as "_BI" alone), comes back unchanged.
	 */
	private String stripSuffix(ViewColumn viewColumn) {

		String out = ""; //$NON-NLS-1$

		if (viewColumn.columnUri.endsWith("_SUB")) //$NON-NLS-1$
			out = viewColumn.columnUri.substring(0, viewColumn.columnUri.lastIndexOf("_SUB")); //$NON-NLS-1$
		else if (viewColumn.columnUri.endsWith("_OBJ")) //$NON-NLS-1$)
			out = viewColumn.columnUri.substring(0, viewColumn.columnUri.lastIndexOf("_OBJ")); //$NON-NLS-1$ 
		else if (viewColumn.columnUri.endsWith("_BI")) //$NON-NLS-1$
			out = viewColumn.columnUri.substring(0, viewColumn.columnUri.lastIndexOf("_BI")); //$NON-NLS-1$

		if (out.isEmpty())
			return viewColumn.columnUri;
		else
			return out;

	}

	/**
	 * Finds a display label for a link type. It first asks the context for the link type info and
	 * picks the subject-to-object, object-to-subject or plain title according to the suffix.
	 * Failing that, it scans the types feed for a LinkType whose owl:sameAs equals typeid and
	 * returns its non-empty dc title. It returns null when nothing matches or any lookup throws,
	 * which the caller reads as "not a link".
	 */
	private String resolveLinkLabel(String typeid, String linkSuffix){

		LinkTypeInfo linkInfo = null;

		try {
			linkInfo = context.getLinkTypeInfo(typeid, null, true);
		} catch (Exception e) {
			//ignore cant resolve
		}

		// With a null or unrecognised suffix the context result is not used and the feed scan
		// decides.
		if (linkInfo != null && linkSuffix != null){
			if (linkSuffix.equals("_SUB")) //$NON-NLS-1$
				return linkInfo.subjectToObjectLabel;
			else if (linkSuffix.equals("_OBJ")) //$NON-NLS-1$
				return linkInfo.objectToSubjectLabel;
			else if (linkSuffix.equals("_BI")) //$NON-NLS-1$
				return linkInfo.title;
		}

		//resolve title or not
		try
		{

			// The feed is fetched once per instance and reused for every following link column.
			if (feedModel == null)
			{						
				ProjectTypesFeed typesFeed = typeSystem.getTypesFeed();
				feedModel = typesFeed.getFeedModel();
			}	

			// for each resource in the feed that is a link find the one that has the sameAs uri of or typeid
			ResIterator links = feedModel.listResourcesWithProperty(RDF.type, feedModel.createResource(RRMType.LinkType.getURI()));
			while (links.hasNext()){
				Resource link = links.next();
				Statement sameAs1 = link.getProperty(OWL.sameAs);
				String sameAs = sameAs1 != null ? sameAs1.getObject().asResource().getURI() : null;
				if (typeid.equals(sameAs)){	
					Statement linkTitle1 = link.getProperty(DCTerms.title);
					Literal linkTitle = linkTitle1.getObject().as(Literal.class);

					if (linkTitle != null){
						String label = linkTitle.getLexicalForm();
						if (label != null && !label.isEmpty())
							return label;
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		return null;	
	}
	
	/**
	 * Maps the well-known attribute definitions that have export titles to their localized
	 * strings; any other definition yields null, leaving resolveColumnInfo to take the title from
	 * the feed entry.
	 */
	private String getHeaderName(WellKnownAttributeDefinition wkproperty, ConfigureMessages rrsnls)
	{

		switch(wkproperty){
		case PrimaryText:
			return rrsnls.PrimaryText_title; //$NON-NLS-1$
		case Title:
			return rrsnls.Title_export_title; //$NON-NLS-1$ 
		case Description:
			return rrsnls.Description_title; //$NON-NLS-1$
		case Creator:
			return rrsnls.Creator_export_title; //$NON-NLS-1$
		case CreatedOn:
			return rrsnls.CreatedOn_export_title; //$NON-NLS-1$
		case Contributor:
			return rrsnls.Contributor_export_title; //$NON-NLS-1$
		case ModifiedOn:
			return rrsnls.ModifiedOn_export_title; //$NON-NLS-1$
		case ArtifactFormat:
			return rrsnls.ArtifactFormat_title; //$NON-NLS-1$
		case Identifier:
			return rrsnls.Identifier_export_title; //$NON-NLS-1$
		default:
			return null;
		}	
	}


	/**
	 * Runs the final view with fetchLarge=true and count=false, then turns each result into a
	 * ViewsArtifact. Each artifact gets lock fields, fields from the bindings whose columns are in
	 * columnsReference, and resolved display values before it is appended as ds:artifact. The
	 * root's rrm:totalCount is the number of results that became artifacts.
	 */
	public void getViewResults(ReportingConfiguration contextConfig) throws Exception{

		StringBuilder resultRequest = new StringBuilder(Config.getInstance().getRDMFrontSideURL());
		resultRequest.append('/');
		resultRequest.append("views").append("?execute=true&fullObject=false&count=false").append("&fetchLarge=true&extrinsicReuse=false"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		ViewExecutor viewExecutor = new ViewExecutor(domainService, context);
		StringBuilder sb = new StringBuilder("Executing view:\n"); //NON-NLS-1$
		sb.append("Request: ").append(resultRequest.toString()); //$NON-NLS-1$
		sb.append("\nProject: ").append(projectURI).append("\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sb.append(gridView.toRdfXml());
		PublishService.logger.debug(sb.toString());


		QueryResults viewResults = viewExecutor.getViewResults(projectURI, resultRequest.toString(), gridView.toRdfXml(),contextConfig);

		// The next-page link is attached to the root before any artifact is appended.
		if (hasNextPage)
			generateNextPageUrl();

		List<Result> results;
		// A null result set adds no artifacts and no rrm:totalCount attribute.
		if (viewResults != null)
		{
			results = viewResults.getResults();

			ViewsArtifact artifact;
			Map<String, LinkBinding> linkBindings;
			Map<String, String> tagBindings;

			int trueArtifactCount = results.size();

			for (Result result : results)
			{

				// results that resolve to neither a bound nor an unbound artifact are skipped
				artifact = getArtifactFromResult(result);
				if (artifact == null){
					artifact = getUnboundArtifactFromResult(result);					
					if (artifact == null){
						trueArtifactCount--;
						continue;
					}
				}

				// Regroups bindings so that "R1.<p>_0", "R1.<p>_1" end up in one list under
				// "R1.<p>".
				Map<String, List<Binding>> solutionMap = toMultiValueMap(new ViewQuerySolution(result));

				//gather up links - it is possible to have 0-n links/tag per field so build it seperately and use a map to resolve later
				linkBindings = extractLinkBindings(solutionMap);
				tagBindings = extractTagBindings(solutionMap);


				//add locked on/by fields. These are available as dynamic fields in views, so we post process them.
				for(List<Binding> bindings : solutionMap.values()){
					for(Binding binding : bindings){
						// The lock created date becomes a LOCKEDON field keyed by the lockedOn
						// column URI, holding the raw literal. It only reaches the output if that
						// column is part of the view, because addFieldElement ignores unknown
						// URIs.
						if (binding.getName().matches("^R1.<http://www.ibm.com/xmlns/rdm/rdf/lock>.<http://purl.org/dc/terms/created>") && (binding.getLiteral()!= null) && (binding.getLiteral().getContent() != null)){ //$NON-NLS-1$
							String lockedOnString = null;
							Field lockedOnField = null;

							lockedOnString = binding.getLiteral().getContent();
							lockedOnField = new Field();
							lockedOnField.title = artifact.getTitle();
							lockedOnField.fieldURI = "http://www.ibm.com/xmlns/rdm/rdf/lockedOn"; //$NON-NLS-1$
							lockedOnField.type = FieldType.LOCKEDON; //$NON-NLS-1$
							lockedOnField.addValue(lockedOnString);
							artifact.addField(lockedOnField);

						}
						if (binding.getName().matches("^R1.<http://www.ibm.com/xmlns/rdm/rdf/lock>.<http://purl.org/dc/terms/creator>") && (binding.getUri()!= null)){ //$NON-NLS-1$
							String lockedByName = null;
							Field lockedByField = null;

							lockedByName = binding.getUri();
							// The locker is shown as the last path segment of the user URI, for
							// example "u1" from ".../users/u1".
							lockedByName = lockedByName.substring(lockedByName.lastIndexOf("/")+1);
							lockedByField = new Field();
							lockedByField.title = artifact.getTitle();
							lockedByField.fieldURI = "http://www.ibm.com/xmlns/rdm/rdf/lockedBy"; //$NON-NLS-1$
							lockedByField.type = FieldType.LOCKEDBY; //$NON-NLS-1$
							lockedByField.addValue(lockedByName);
							artifact.addField(lockedByField);
						}
					}
				}

				//build up the feild table for this result
				for(List<Binding> bindings : solutionMap.values()){

					for(Binding binding : bindings){
						// Normalises the binding name to a column URI. For example "R1.<p>_2"
						// loses "R1.<" to give "p>_2", then matches the trailing ">_digits"
						// pattern and is cut at its last '>' to "p". A bound-artifact hop is also
						// removed so those values land on the column itself.
						String key = binding.getName();

						if (key.startsWith("R1.<")) //$NON-NLS-1$
							key = key.substring(4);

						if (key.startsWith(RRMModules.boundArtifact + ">.<")) //$NON-NLS-1$
							key = key.replace(RRMModules.boundArtifact + ">.<", ""); //$NON-NLS-1$ $NON-NLS-2$

						if (key.matches("^.*>(_\\d*)?$")) //$NON-NLS-1$
							key = key.substring(0,key.lastIndexOf('>'));

						// Only columns that got a header are kept, so extra bindings such as link
						// titles or tag titles are dropped here.
						if (!columnsReference.containsKey(key)) //only add fields which are in our query view
							continue;

						Field field = null;

						// Repeated bindings for the same column add further values to the field
						// already on the artifact.
						if (artifact.containsField(key) )
						{
							field = artifact.getField(key);

						}
						else
						{
							field = new Field();
							field.fieldURI = key;
							field.type = columnsReference.get(key).dataType;
						}

						// Only URI and literal bindings contribute a value; other binding types
						// still leave the field registered.
						switch (binding.getBindingType())
						{
						case URI:
							field.addValue(binding.getUri());
							break;

						case LITERAL:
							field.addValue(binding.getLiteral().getContent());
							break;

						default:
							break;
						}
						artifact.addField(field);

					}
				}

				// Values must be resolved, for example enum URIs to titles and links to anchors,
				// before appendAsXML reads them.
				this.resolveFieldValues(artifact,linkBindings,tagBindings);
				appendAsXML(artifact, dataSourcePubElement);
			}
			dataSourcePubElement.addAttribute("rrm:totalCount", String.valueOf(trueArtifactCount)); //$NON-NLS-1$
		}		
	}

	/**
	 * Rebuilds the request URL with page replaced by the next number (page "2" gives page=3) and
	 * sets it as href with rel="next" on the root element.
	 */
	private void generateNextPageUrl() throws Exception {
		
		//get the current page
		int currentPage = Integer.parseInt(page);
		
		//disect, update and generate the page URL
		URLDisector disector = new URLDisector(context.getExecutionContext().getRequest());
		//increment page and replace
		currentPage++;
		disector.replaceKey("page", new String[] { String.valueOf(currentPage) }); //$NON-NLS-1$
		
		//add NEXT to dataSourcePubElement
		dataSourcePubElement.addAttribute("href",disector.toString(true)); //$NON-NLS-1$
		dataSourcePubElement.addAttribute("rel","next"); //$NON-NLS-1$ //$NON-NLS-2$
		
	}

	/**
	 * Pairs tag URIs with their titles from the tag bindings of one result. The bindings are
	 * grouped by the text after the last '_' in the binding name, or "0" when there is none. In
	 * each group the direct tag binding supplies the URI and the dc title binding supplies the
	 * title; other nested properties are skipped. Returns a map from tag URI to title, which
	 * resolveFieldValue uses to avoid a tag service call.
	 */
	private Map<String, String> extractTagBindings(Map<String, List<Binding>> solution)
	{
		Map<String, String[]> tags = new HashMap<String, String[]>();
		String[] tag;

		String tagURI, title, prefix;

		for( List<Binding> bindings : solution.values() )
		{
			for(Binding binding : bindings)
			{
				if( binding.getName().matches("^R1.<http://com.ibm.rdm/navigation#tag.*") ) //$NON-NLS-1$
				{
					title = null; tagURI = null;

					// The title check comes before the ">.<" check because title bindings are
					// themselves nested names.
					if(binding.getName().contains("http://purl.org/dc/terms/title")){ //$NON-NLS-1$
						title = binding.getLiteral().getContent();
					}else if(binding.getName().contains(">.<")){ //$NON-NLS-1$
						continue;
					}else{
						tagURI = binding.getUri();
					}

					prefix = "0"; //$NON-NLS-1$
					int prefixPos = binding.getName().lastIndexOf('_');
					if(prefixPos != -1){
						prefix = binding.getName().substring(prefixPos+1);
					}

					tag=null;
					if( tags.containsKey(prefix) ){
						tag = tags.get(prefix);
					} else {
						tag = new String[2];
					}

					if( title != null )
						tag[1] = title;

					if( tagURI != null )
						tag[0] = tagURI;					

					tags.put(prefix, tag);
				}
			}
		}

		Map<String, String> out = new HashMap<String, String>();

		for(String[] t : tags.values())
		{
			// A group whose direct tag binding was missing is stored under a null URI key.
			out.put(t[0], t[1]);
		}

		return out;
	}

	// link bindings begin with <server>/types; bindings of one link share a prefix and are merged into a single LinkBinding
	private Map<String, LinkBinding> extractLinkBindings(Map<String, List<Binding>> solution)
	{
		Map<String, LinkBinding> links = new HashMap<String, LinkBinding>();

		LinkBinding link = null;
		String linkURI, title, direction, prefix, identifier;

		for( List<Binding> bindings : solution.values() )
		{

			for(Binding binding : bindings)
			{
				// Only bindings whose names start with R1 and a front-side types URI are treated
				// as link data.
				if( binding.getName().matches("^R1.<"+Config.getInstance().getRDMFrontSideURL()+"/types/.*") ) //$NON-NLS-1$
				{
					title = null; linkURI = null; direction = null; identifier = null;

					if(binding.getName().contains("http://purl.org/dc/terms/title")){ //$NON-NLS-1$
						// A title such as "12:Spec" is split into identifier "12" and title
						// "Spec". If the part before ':' is not a number, as in "ab:c", the
						// identifier becomes empty and the whole literal is kept as the title.
						title = binding.getLiteral().getContent();
						// the title may be prefixed with a numeric identifier
						if (title != null && title.contains(":"))
						{

							identifier = title.substring(0, title.indexOf(":"));
							title = title.substring(title.indexOf(":")+1);

							try {
								Integer.parseInt(identifier); 
							} catch (Exception e) {
								identifier = ""; title =  binding.getLiteral().getContent();                 
							}
						}

					}else if(binding.getName().contains("http://purl.org/dc/terms/identifier")){ //$NON-NLS-1$
						// An explicit identifier binding supplies the identifier directly.
						identifier = binding.getLiteral().getContent();                    
					}else if(!binding.getName().contains(">.<")){ //$NON-NLS-1$
						// A binding with no nested property is the link target itself and supplies
						// its URI.
						linkURI = binding.getUri();
					}else{
						// Any other nested property is taken as the link direction literal.
						direction = binding.getLiteral().getContent();
					}

					prefix = ""; //$NON-NLS-1$
					// The grouping key runs from the last "/_" to the next '>'. For example a name
					// ending "/types/_L1>_0" gives "_L1>_0" and then "_L1", so all bindings of
					// that link type share one LinkBinding.
					int prefixPos = binding.getName().lastIndexOf("/_"); //$NON-NLS-1$
					if(prefixPos != -1){
						prefix = binding.getName().substring(prefixPos+1);
					}

					prefix = prefix.substring(0,prefix.indexOf('>'));

					link=null;
					if( links.containsKey(prefix) ){
						link = links.get(prefix);
					} else {
						link = new LinkBinding();
					}

					link.setValues(linkURI, identifier, title, direction);

					links.put(prefix, link);
				}
			}
		}

		Map<String, LinkBinding> out = new HashMap<String, LinkBinding>();

		for(LinkBinding l : links.values())
		{
			// The result is re-keyed by link URI so resolveFieldValue can look links up by the
			// field value.
			out.put(l.linkURI, l);
		}

		return out;
	}


	/**
	 * Convert a single valued query solution to a multi-valued Map.
	 * Multi values are indicated by column names with suffixes '_0', '_1', etc.
	 * 
	 * @param solution
	 * @return
	 */
	private Map<String, List<Binding>> toMultiValueMap(ViewQuerySolution solution) {
		Set<String> keys = solution.getVarNames();

		Map<String, List<Binding>> bindings = new HashMap<String, List<Binding>>();
		for (String key : keys) {
			if (key.startsWith("R1.<")) { //$NON-NLS-1$
				String mapKey = key;
				int i = 0;

				// Example: "R1.<p>_2" gives mapKey "R1.<p>" and index 2. The list is padded with
				// nulls up to size 3 and the binding is set at index 2; names without ">_" go to
				// index 0, names not starting with "R1.<" are ignored, and a non-numeric index
				// throws.
				int suffix = key.lastIndexOf(">_"); //$NON-NLS-1$
				if (suffix >= 0) {
					mapKey = key.substring(0, suffix + 1);
					String index = key.substring(suffix + 2);
					i = Integer.parseInt(index);
				}

				Binding value = (Binding) solution.get(key);
				List<Binding> values = bindings.get(mapKey);
				if (values == null) {
					values = new ArrayList<Binding>();
					bindings.put(mapKey, values);
				}
				while (i >= values.size()) {
					values.add(null);
				}
				values.set(i, value);
			}
		}
		return bindings;
	}

	/**
	 * Returns null when the result has no artifact id binding, which makes the caller try
	 * getUnboundArtifactFromResult instead. Otherwise it fills id, title, etag, wrapped-resource
	 * data, format and module position from their named bindings.
	 */
	private ViewsArtifact getArtifactFromResult(Result result)
	{
		ViewsArtifact artifact = new ViewsArtifact();
		Binding bind = result.getBindingByName("R1"); //$NON-NLS-1$
		if (bind != null )
			artifact.setURI(bind.getUri());

		// Grab additional data if artifact instance is valid
		bind = result.getBindingByName(PubViewBuilder.ARTIFACT_ID_FIELD);
		if (bind != null)
		{

			artifact.setId(bind.getLiteral().getContent());

			// grab title
			bind = result.getBindingByName(PubViewBuilder.ARTIFACT_TITLE_FIELD);
			if (bind != null )
				artifact.setTitle(bind.getLiteral().getContent());
			bind = result.getBindingByName("R1.<http://galbenia.net/xmlns/foundation/1.0/etag>"); //$NON-NLS-1$
			if (bind != null )
				artifact.setEtag(bind.getLiteral().getContent());
			// grab wrapped resource URI -- used to handle wrapped resources
			bind = result.getBindingByName("R1.<http://www.ibm.com/xmlns/rdm/rdf/wrappedResourceURI>"); //$NON-NLS-1$
			if (bind != null )
			{
				artifact.setWrappedResourceURI(bind.getUri());
				bind = result.getBindingByName("R1.<http://www.ibm.com/xmlns/rdm/rdf/wrappedResourceMimeType>"); //$NON-NLS-1$
				if (bind != null ){
					artifact.setWrapperMimeType(bind.getLiteral().getContent());
				}
			}
			// grab Artifact Format
			bind = result.getBindingByName(PubViewBuilder.ARTIFACT_FORMAT_FIELD);
			if (bind != null )
			{

				// the format is the fragment of the format uri
				artifact.setFormatString(bind.getUri().substring(bind.getUri().lastIndexOf('#')+1));
			}

			//Is the artifact also a module
			bind = result.getBindingByName(PubViewBuilder.MODULE_DEPTH_FIELD);
			// A module depth binding marks the artifact as a module member; section and heading
			// default to null and false when their bindings are absent.
			if (bind != null )
			{
				artifact.isModule = true;
				artifact.depth = bind.getLiteral().getContent();

				//grab section nr
				bind = result.getBindingByName(PubViewBuilder.MODULE_SECTION_FIELD);
				artifact.section = bind != null ? bind.getLiteral().getContent() : null;

				bind = result.getBindingByName(PubViewBuilder.MODULE_IS_HEADING_FIELD);
				artifact.isHeading = bind != null ? Boolean.parseBoolean(bind.getLiteral().getContent()) : false;
			}

		}
		else
		{
			artifact = null;
		}
		return artifact;
	}
	
	/**
	 * Builds an artifact from R1 alone for results that lack the artifact id binding. It is marked
	 * unbound and given the text format, with no id or title, so resolveFieldValues writes only a
	 * warning for it. Returns null when R1 is missing too.
	 */
	private ViewsArtifact getUnboundArtifactFromResult(Result result)
	{
		ViewsArtifact artifact = new ViewsArtifact();
		Binding bind = result.getBindingByName("R1"); //$NON-NLS-1$
		if (bind != null )
		{
			artifact.setURI(bind.getUri());
			artifact.setFormatString(PubType.TEXT.format);
			artifact.isUnbound = true;
			
			// grab etag
			bind = result.getBindingByName("R1.<http://galbenia.net/xmlns/foundation/1.0/etag>"); //$NON-NLS-1$
			if (bind != null )
				artifact.setEtag(bind.getLiteral().getContent());
			// grab wrapped resource URI -- used to handle wrapped resources
			bind = result.getBindingByName("R1.<http://www.ibm.com/xmlns/rdm/rdf/wrappedResourceURI>"); //$NON-NLS-1$
			if (bind != null )
			{
				artifact.setWrappedResourceURI(bind.getUri());
				bind = result.getBindingByName("R1.<http://www.ibm.com/xmlns/rdm/rdf/wrappedResourceMimeType>"); //$NON-NLS-1$
				if (bind != null ){
					artifact.setWrapperMimeType(bind.getLiteral().getContent());
				}
			}
			
			//Is the artifact also a module
			bind = result.getBindingByName(PubViewBuilder.MODULE_DEPTH_FIELD);
			if (bind != null )
			{
				artifact.isModule = true;
				artifact.depth = bind.getLiteral().getContent();

				//grab section nr
				bind = result.getBindingByName(PubViewBuilder.MODULE_SECTION_FIELD);
				artifact.section = bind != null ? bind.getLiteral().getContent() : null;

				bind = result.getBindingByName(PubViewBuilder.MODULE_IS_HEADING_FIELD);
				artifact.isHeading = bind != null ? Boolean.parseBoolean(bind.getLiteral().getContent()) : false;
			}

		}
		else
		{
			artifact = null;
		}
		return artifact;
	}

	/**
	 * Adds a content field for artifacts whose content is not text, then resolves the display
	 * value of every field. Unbound artifacts instead get a single warning field. Image content
	 * fields are keyed by contentColumnURI, so appendAsXML treats them as the artifact's content.
	 */
	private void resolveFieldValues(ViewsArtifact artifact, Map<String,LinkBinding> links, Map<String, String> tags) throws Exception {
	    String frameIndex = ""; //$NON-NLS-1$
		switch (artifact.getFormatType())
		{
		case TEXT:
		case TERM:
			break;
		case STORYBOARD:
		    // STORYBOARD falls through into default and so gets the same rendered image, with
		    // frame index 0 appended to its URL.
		    frameIndex = "&storyboardFrameIndex=" +"0";
		default:
		{
			Field field = new Field();
			field.fieldURI = contentColumnURI;
			field.type = FieldType.IMAGE;
			
			field.addValue(context.generateImageRendering(artifact.getURI(), artifact.getFormat(), artifact.getEtag()) + frameIndex); 
			
			artifact.addField(field);
		}
			break;
		case WRAPPER:
			// Wrapped files that are not images are shown through the embedded-documents image
			// service, addressed by the resource revision URL with its default port removed and
			// URL-encoded.
			if (artifact.getWrapperMimeType() != null && !artifact.getWrapperMimeType().startsWith("image/"))
			{
			    Field field = new Field();
				String artifactResourceUUID = artifact.getURI().substring(artifact.getURI().lastIndexOf("/") + 1);
				DescribeInfo info = context.getDescribeInfo(artifactResourceUUID, true);
				String encodedRmUrl = URLEncoder.encode(PublishServiceUtil.removeDefaultPort(info.uri), "UTF-8");
				
				field.fieldURI = contentColumnURI;
				field.type = FieldType.IMAGE;
				field.addValue(Config.getInstance().getRDMFrontSideURL() + "/" + Service.EmbeddedDocuments.getName() +"/image?resourceRevisionURL="+encodedRmUrl+"&accept=*&private=true"); 
				
				artifact.addField(field);
			} else {
			    Field field = new Field();
				field.fieldURI = contentColumnURI;
				
				// In this branch the MIME type is null or starts with "image/"; image types become
				// IMAGE fields, the rest WRAPPED_RESOURCE links.
				if ( HttpContentTypes.existsInGroup(artifact.getWrapperMimeType(), new String[]{"image"}))
				    field.type = FieldType.IMAGE;
				else
				    field.type = FieldType.WRAPPED_RESOURCE;
				field.title = artifact.getTitle();
				// The configuration parameter name depends on whether the context configuration is
				// global; its URI is appended to the wrapped resource URL.
				String configurationURIKey = "vvc.configuration"; //no constant available //$NON-NLS-1$
				if (context.getContextConfiguration().isGlobal())
				    configurationURIKey = "Configuration-Context"; //$NON-NLS-1$
				field.addValue(artifact.getWrappedResourceURI() + "?private=true&accept=true&" + configurationURIKey + "=" + context.getContextConfiguration().getUri()); //$NON-NLS-1$ $NON-NLS-2$ 
				artifact.addField(field);
			}
		break;
		case DIAGRAM:
		{
			Field field = new Field();
			String artifactResourceUUID = artifact.getURI().substring(artifact.getURI().lastIndexOf("/") + 1);
			// Diagrams are shown through the same embedded-documents image URL as non-image
			// wrapped files.
			DescribeInfo info = context.getDescribeInfo(artifactResourceUUID, true);
			String encodedRmUrl = URLEncoder.encode(PublishServiceUtil.removeDefaultPort(info.uri), "UTF-8");
			
			field.fieldURI = contentColumnURI;
			field.type = FieldType.IMAGE;
			field.addValue(Config.getInstance().getRDMFrontSideURL() + "/" + Service.EmbeddedDocuments.getName() +"/image?resourceRevisionURL="+encodedRmUrl+"&accept=*&private=true"); 
			
			artifact.addField(field);
		}
		break;
		
		}
		if (!artifact.isUnbound){
			for(String key : artifact.getFieldsKeySet())
			{
				//add node			
				resolveFieldValue(artifact.getField(key), links, tags);
			}
		}else{
			//get some column to populate with message
			ArrayList<String> arr = new ArrayList<String>();
			// columnsReference is a HashMap, so which column carries the unbound warning is not
			// fixed; with no columns no warning is written.
			arr.addAll(columnsReference.keySet());
			if (arr.size() > 0){
				String key = arr.get(0);
				ViewColumn vc = columnsReference.get(key);
				
				String message = NLS.bind(((ConfigureMessages) RRSNLS.getNLS(ConfigureMessages.class)).Unbound_Artifact_Warning, new Object[] { artifact.getURI()});
				Field field = new Field();
				field.title = vc.title;
				field.fieldURI = vc.columnUri;
				field.type = vc.dataType;
				field.addValue(message);
				artifact.addField(field);
			}	
		}
	}

	/**
	 * Rewrites a field's values into display form. Type URIs become enum value titles or the
	 * attribute's own title, tag URIs become tag titles, user URIs become user names, and link
	 * values become anchor markup. Other values are reformatted as dates when they parse as one.
	 * RICHTEXT fields are left untouched, and the value list is replaced at the end.
	 */
	private void resolveFieldValue(Field field, Map<String, LinkBinding> links, Map<String, String> tags) throws Exception
	{

		ViewColumn columnRef = columnsReference.get(field.fieldURI);
		List<String> valueList = new ArrayList<String>(field.getValueList().size());

		/*
		 * Potential Values
		 * 1. Rich Text / no change required
		 * 2. Fixed Enum values
		 * 3. Tagging
		 * 4. People
		 * 5. Link fields (display name)
		 */
		// no work needs to be done on rich text values so return 
		if (field.type == FieldType.RICHTEXT) 
			return;

		for(String value : field.getValueList())
		{

			if (value.startsWith(Config.getInstance().getRDMFrontSideURL() + "/" + Service.Types.getName()))//Type/Enumeration uri? //$NON-NLS-1$
			{
				field.type = columnRef.dataType;

				String propertyURI = value;				
				// The fragment is dropped to reach the attribute definition, for example
				// ".../types/_a#v1" becomes ".../types/_a".
				if (propertyURI.contains("#"))
					propertyURI = propertyURI.substring(0, propertyURI.indexOf('#'));

				Resource feedEntry = typeSystem.getAttributeDefinition(propertyURI);

				Resource enumValues = feedEntry.getPropertyResourceValue(RRMType.enumEntries);
				if (enumValues != null)
				{

					StmtIterator iter = enumValues.listProperties();
					Statement enumStmt;
					StmtIterator iter2;
					// Enum entries are matched by URI and only entries with properties are
					// considered; a value with no matching entry is left out of the new list.
					while(iter.hasNext()){
						enumStmt = iter.next();
						iter2 = enumStmt.getResource().listProperties();

						if (iter2.hasNext())
							if (enumStmt.getResource().getURI().equals(value)) {
								valueList.add(enumStmt.getResource().getProperty(DCTerms.title).getString());
								break;
							}

					}
					
				} else 
				{// Text or Date Field

					// Without enum entries the definition's own title is shown instead of the
					// value.
					Statement title1 = feedEntry.getRequiredProperty(RRMType.title);
					valueList.add(title1.getString());
				}

			} else if (value.startsWith(Config.getInstance().getRDMFrontSideURL() + "/" + Service.Tags.getName())) { //$NON-NLS-1$
				
				// The title usually comes from this result's tag bindings; the tag service is only
				// asked when it is missing.
				String tagTitle = tags.get(value); //value is tag url


				//tag is value (uri) and title passed in extras
				if (tagTitle == null) {
					//need to query the service
					field.type = columnRef.dataType;

					ArtifactTagger tagLookup = ((ArtifactTagger)Activator.getInstance().getService(ArtifactTagger.class));
					Tag tag = tagLookup.getTag(value, context.getExecutionContext());
					tagTitle = tag.getTitle();

				}
				valueList.add(tagTitle);
			} else if (value.startsWith(Config.getInstance().getJFSUsersUrl())) { // user uri
				field.type = columnRef.dataType;
				valueList.add( LegacyPublishService.getUserNameFromURL(value, context.getExecutionContext()) ); //we have a URL		
			} else { 

				if( field.type == FieldType.LINK ){
					// field with a link representation will always be defined with markup

					PubElement a = new PubElement("a"); //$NON-NLS-1$ 
					StringBuilder linkTitle = null;
					// Links present in the result bindings use "identifier:title", or only the
					// title when the identifier is empty.
					if( links.containsKey(value) && links.get(value) != null && links.get(value).identifier != null ){
						LinkBinding lkb = links.get(value);

						if( lkb.identifier.length() > 0 ){

							linkTitle = new StringBuilder(lkb.identifier);  
							linkTitle.append(':').append(lkb.title);

						}else{
							linkTitle = new StringBuilder(lkb.title);
						}
					}else{

						//Set a boolean if link titles are optin on the project
						boolean optIn = false;
						// The project parameter decides whether titles come from the linked
						// resource retriever; without it the context's project is checked.
						if (!CharUtil.isNullOrBlank(projectURI)){
							optIn = ProjectAreaService.isCMEnabled(projectURI);
						}else if (!CharUtil.isNullOrBlank(context.getContextProjectUrl())){
							optIn = ProjectAreaService.isCMEnabled(context.getContextProjectUrl());
						}

						//Get artifact info
						if (optIn){
							linkTitle = new StringBuilder(retriever4Title.getResourceTitle(value));
						}else{
							//get Artifact info from RRS Service
							String uuid = value.substring(value.lastIndexOf('/') + 1);
							// Otherwise the describe info for the last path segment gives
							// "identifier:title", and an OSLC link label is the last resort.
							DescribeInfo linkInfo = context.getDescribeInfo(uuid, true);
							if (linkInfo != null){	
								linkTitle = new StringBuilder(linkInfo.identifier);
								linkTitle.append(':').append(linkInfo.title);
							}else{

								//If info isn't available, use the value again to look up an OSLC link label
								String label = context.getOSLCLinkLabel(value);
								if (label != null)
									linkTitle = new StringBuilder(label);
							}
						}
					}
					// When no title could be found, the raw link URI is used as the anchor text.
					a.setText( (linkTitle == null) ? value : linkTitle.toString()); //$NON-NLS-1$

					a.addAttribute("href", value); //$NON-NLS-1$
					valueList.add(getNodeAsString(a.getElement())); //assume markup

				} else { //if its not a link type

					if( field.type == null ){ //if no type is defined, take the field's type.
						field.type = columnRef.dataType;
					} 

					/* only support standard datetime format */    	  
					try {
						// Values that do not parse as dates stay unchanged because the exception
						// is ignored.
						Date date = PubUtils.parseDate(value, true);
						value = PubUtils.getInstance().convertDateToLocale(date, locale, pattern);

					} catch (Exception ex) {
						// ignore exception
					}

					valueList.add(value);

				}
			}
		}
		field.setValueList(valueList);
	}

	/**
	 * Writes one rrm:field with its column's field id and a typed field:value. Fields whose URI is
	 * not in columnsReference produce an empty rrm:field element with no id or value. Module
	 * content fields are looked up under contentAliasColumnURI.
	 */
	private void addFieldElement(PubElement fieldsElement, Field f, boolean isContent) throws Exception
	{

		PubElement field = fieldsElement.addPubElement("rrm:field", null); //$NON-NLS-1$
		String uri = f.fieldURI;
		if (MODULE_CONTENT_COL.equals(uri))
			uri = contentAliasColumnURI;

		if (columnsReference.get(uri) != null)
		{

			field.addAttribute("field:fieldId", String.valueOf(columnsReference.get(uri).id)); //$NON-NLS-1$

			PubElement vals = field.addPubElement("field:value", null); //$NON-NLS-1$

			switch (f.type) //adapt attributes
			{
			// Markup types are adopted as DOM nodes and then reported as richtext, so LINK, IMAGE
			// and lock fields all appear with field:type "richtext".
			case IMAGE: case RICHTEXT:
			case LINK:
			case LOCKEDBY:
			case LOCKEDON:
				vals.adoptNode(f.getValueAsNode(), true);
				f.type = FieldType.RICHTEXT;
				break;
			case TEXT:
				vals.setText(f.getValue(false));
				break;
			default:
				break;
			}

			// The type attribute is the lower-cased enum name, for example "text".
			vals.addAttribute("field:type", f.type.toString().toLowerCase()); //$NON-NLS-1$
			field.addAttribute("field:isContent", String.valueOf(isContent)); //$NON-NLS-1$
		}
	}

	/**
	 * Appends one ds:artifact with its URI, optional version label, format, title, identifier and
	 * fields. The content field is rewritten before it is written: text artifacts get their rich
	 * text wrapped in a div, with headings numbered by section and sized by depth. Other artifacts
	 * get a div holding an image or link. A heading with no RICHTEXT field gets a synthetic module
	 * content field carrying only its section number.
	 */
	public void appendAsXML(ViewsArtifact artifact, PubElement rootNode) throws Exception
	{
		PubElement artifactNode = rootNode.addPubElement("ds:artifact", null); //$NON-NLS-1$
		PubElement fieldsElement = artifactNode.addPubElement("rrm:fields", null); //$NON-NLS-1$

		//Set the Artifacts RMuri
		artifactNode.addAttribute("rdf:about", artifact.getURI()); //$NON-NLS-1$

		// only add versionLabel if configured to do so
		if (context.shouldDisplayVersionLabel() && !CharUtil.isNullOrBlank(artifact.getEtag()))
			artifactNode.addAttribute("rrm:versionLabel", artifact.getEtag()); //$NON-NLS-1$

		//set the format
		artifactNode.addAttribute("rrm:format", artifact.getFormat()); //$NON-NLS-1$

		//set the Artifact title
		artifactNode.addPubElement("rrm:title", artifact.getTitle()); //$NON-NLS-1$
		artifactNode.addPubElement("rrm:identifier", artifact.getId()); //$NON-NLS-1$

		// Explicit: <rrm:field field:fieldId="[Article Name]">
		for (String key : artifact.getFieldsKeySet())
		{
			Field f = artifact.getField(key);

			boolean isContent = isViewContentColumn(key);

			if (isContent){

				if (artifact.getFormatType().format.equals(PubType.TEXT.format)){

					//need to have the navigation indentation
					StringBuilder navigationIndent_str = new StringBuilder("<div>"); //$NON-NLS-1$
					Element childNode;
					try
					{

						Node valueNode = f.getValueAsNode();
						childNode = (Element)valueNode;
						//get the attributes from the parent node after it has been changed
						if(artifact.isHeading){	
							NodeList nodes = valueNode.getChildNodes();
							String navigationIndent_content = null;
							for(int i = 0; i < nodes.getLength(); i++){
								//only find the first child node to change it
								//don't include additional paragraphs 
								//or main content that may be included in the old syntax
								if(nodes.item(i).getNodeType() == Element.ELEMENT_NODE){
									if(i == 0){
										childNode = (Element)nodes.item(i);
									}else{
										//in the rare case where there is no section but there is content, 
										//make sure that goes into the same paragraph.
										if(CharUtil.isNullOrBlank(childNode.getTextContent())){
											navigationIndent_content = nodes.item(i).getTextContent();
											childNode.setTextContent(navigationIndent_content);
										}else{
											navigationIndent_content = childNode.getTextContent() + " " + nodes.item(i).getTextContent(); //$NON-NLS-1$
											childNode.setTextContent(navigationIndent_content);
										}
									}
								}
							}
						}
						PubText pubText = new PubText();
						PubElement pubElement = new PubElement (childNode, valueNode.getOwnerDocument());
						// Embedded artifacts are resolved using the content column's width; the
						// key must be present in columnsReference.
						pubText.embeddArtifacts(pubElement, context, valueNode.getOwnerDocument(), columnsReference.get(key).colWidth);

						String artifact_str = null;
						// Add the indentation field only if the artifact is a heading
						if (artifact.isHeading && childNode.getNodeName().contains("h")){ //$NON-NLS-1$
							artifact_str = getNodeAsString(childNode);
							artifact_str = artifact_str.replaceFirst(">", ">"+artifact.section+" "); //$NON-NLS-1$ //$NON-NLS-2$
							artifact_str = artifact_str.replace("<" + childNode.getNodeName(),"<h"+artifact.depth);
							artifact_str = artifact_str.replace("</" + childNode.getNodeName(),"</h"+artifact.depth);
							navigationIndent_str.append(artifact_str);
						} else if(artifact.isHeading && ( childNode.getNodeName().contains("p") || childNode.getFirstChild().getFirstChild() == null)) { //$NON-NLS-1$
							navigationIndent_str.append("<h").append(artifact.depth).append('>'); //$NON-NLS-1$
							navigationIndent_str.append(artifact.section).append(" "); //$NON-NLS-1$
							navigationIndent_str.append(getNodeAsString(childNode));
							navigationIndent_str.append("</h").append(artifact.depth).append('>'); //$NON-NLS-1$
						} else { //need to add inline style to images if needed.
							// Non-heading content passes through exposeWrappedResInf, which may
							// add inline image styling.
							childNode=(Element)exposeWrappedResInf(context,childNode,childNode.getOwnerDocument());
							artifact_str = getNodeAsString(childNode);
							navigationIndent_str.append(artifact_str);
						}
					} catch (Exception e)
					{
						// couldn't parse the richtext to xml
						navigationIndent_str.append(f.getValue(true));
					}
					navigationIndent_str.append("</div>"); //$NON-NLS-1$
					f.setValue(navigationIndent_str.toString());
					f.type = FieldType.RICHTEXT;
				} else {

					//When PrimaryText is not selected, we want to conserve UI navigation 
					PubElement divElement = new PubElement("div"); //$NON-NLS-1$
					if(artifact.isHeading)
						divElement.addPubElement("h"+artifact.depth, artifact.section); //$NON-NLS-1$
								
					switch (f.type) //adapt attributes
					{
					
					case IMAGE:
							//Need to replace the field with a new field
							PubElement image = divElement.addPubElement("img",null); //$NON-NLS-1$

							image.addAttribute("src", f.getValueList().get(0)); //$NON-NLS-1$									
							image.addAttribute("alt", f.title); //$NON-NLS-1$

							// The image width comes from the alias column when one exists, since
							// the content column may be registered under that URI.
							String referenceKey = contentAliasColumnURI !=null ? contentAliasColumnURI : key;
							ViewColumn viewColumnReference = columnsReference.get(referenceKey);

							if (viewColumnReference != null)
							{

								image.addAttribute("style", "max-width:" + String.valueOf(viewColumnReference.colWidth)); //$NON-NLS-1$ //$NON-NLS-2$
							}
							
						break;
						
						case LINK: // iterate all values of linkURI
                            for( String linkURI : f.getValueList() ){
                                String uuid = linkURI.substring(0,linkURI.lastIndexOf('?'));
                                DescribeInfo linkInfo = context.getDescribeInfo(uuid, true);
                                StringBuilder linkTitle = null;
                                if (linkInfo != null) 
                                {
                                    linkTitle = new StringBuilder(linkInfo.identifier);
                                    linkTitle.append(':').append(linkInfo.title);        
                                }
                                PubElement a = divElement.addPubElement("a", (linkTitle == null) ? linkURI : linkTitle.toString()); //$NON-NLS-1$
                                a.addAttribute("href", f.getValueList().get(0)); //$NON-NLS-1$
                            }
                            break;
                            
						case WRAPPED_RESOURCE:
							//generic link
							PubElement link = divElement.addPubElement("a",null); //$NON-NLS-1$
							link.setText(f.title);
							link.addAttribute("href", f.getValueList().get(0)); //$NON-NLS-1$

							break;
						case LOCKEDBY:
							PubElement lockedbyElement = divElement.addPubElement("a",null); //$NON-NLS-1$
							lockedbyElement.setText(f.title);
							lockedbyElement.addAttribute("href", f.getValueList().get(0)); //$NON-NLS-1$

							break;	
						case LOCKEDON:
							PubElement lockedOnElement = divElement.addPubElement("a",null); //$NON-NLS-1$
							lockedOnElement.setText(f.title);
							lockedOnElement.addAttribute("href", f.getValueList().get(0)); //$NON-NLS-1$

							break;
						default:
							//do nothing for text types
							break;
					}
					// A br closes the block so the next content starts on its own line.
					divElement.addPubElement("br",null); //$NON-NLS-1$

					f.type = FieldType.RICHTEXT;
					f.setValue(getNodeAsString(divElement.getElement()));
				}
			}

			addFieldElement(fieldsElement, f, isContent);
		}

		// Case where it's a module and module content column is not specified.
		if (artifact.isHeading && !artifact.getFields().toString().contains("RICHTEXT")){ //$NON-NLS-1$
			// Create the module content column and add the heading
			Field f = new Field();
			f.fieldURI = MODULE_CONTENT_COL;
			if (artifact.getFormatType().format.equals(PubType.TEXT.format)){

				//need to have the navigation indentation
				StringBuilder navigationIndent_str = new StringBuilder("<div>"); //$NON-NLS-1$
				navigationIndent_str.append("<h").append(artifact.depth).append('>'); //$NON-NLS-1$
				navigationIndent_str.append(artifact.section).append(" "); //$NON-NLS-1$
				navigationIndent_str.append("</h").append(artifact.depth).append('>'); //$NON-NLS-1$
				navigationIndent_str.append("</div>"); //$NON-NLS-1$
				f.setValue(navigationIndent_str.toString());
				f.type = FieldType.RICHTEXT;
				// The synthetic field is written under MODULE_CONTENT_COL, which addFieldElement
				// maps to the alias column.
				addFieldElement(fieldsElement,f,true);
			}
		}
	}

	/**
	 * True when key equals either the content column URI or the module content alias; null keys
	 * and unset URIs never match.
	 */
	private boolean isViewContentColumn(String key)
	{
		if (key == null)
			return false;

		if (contentColumnURI != null && contentColumnURI.equals(key))
			return true;

		if (contentAliasColumnURI != null && contentAliasColumnURI.equals(key))
			return true;

		return false;
	}

	/**
	 * Serializes a node and strips the XML declaration, then removes one outer div or p wrapper.
	 * For example "<div><b>x</b></div>" becomes "<b>x</b>".
	 */
	private String getNodeAsString(Node childNode){
		String nodeAsString = PubUtils.getInstance().parseNodeToString(childNode).replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?>", ""); //$NON-NLS-1$ $NON-NLS-2$

		//remove the starting and ending divs that have been added by richtext conversion
		if (nodeAsString.matches("^<div.*>.*</div>$") || nodeAsString.matches("^<p.*>.*</p>$")){ //$NON-NLS-1$ //$NON-NLS-2$
			nodeAsString = nodeAsString.substring(nodeAsString.indexOf('>')+1);
			nodeAsString =  nodeAsString.substring(0,nodeAsString.lastIndexOf('<'));
			nodeAsString = nodeAsString.trim();
		}
		return nodeAsString;
	}

	/**
	 * Writes a field:name header with the column's title, width and id, and registers the column
	 * in columnsReference; a column with the same URI replaces the earlier entry.
	 */
	private void addHeaderElement(PubElement headers, ViewColumn viewColumn)
	{

		PubElement columnElement = headers.addPubElement("field:name", viewColumn.title); //$NON-NLS-1$
		columnElement.addAttribute("field:width", String.valueOf(viewColumn.colWidth)); //$NON-NLS-1$
		columnElement.addAttribute("field:fieldId", String.valueOf(viewColumn.id)); //$NON-NLS-1$
		columnsReference.put(viewColumn.columnUri	,viewColumn);
	}
}
