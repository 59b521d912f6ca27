/*
 * Builds an XML data-source document for printing a view, one page at a time. The constructor
 * reads the request parameters, loads the view definition as an RDF model either from storage or
 * from the view-definitions cache, and picks the locale and date pattern. execute writes a
 * ds:dataSource root with info and header entries, runs the view once to pick the artifact URIs of
 * the requested page, then runs a rebuilt view for those artifacts and turns each result row into
 * a ds:artifact element. Column metadata gathered while writing headers is kept in
 * columnsReference and read again when field values are resolved and written, so headers must be
 * resolved before any rows. The paging flag set by the first query decides whether the second one
 * writes a next-page link.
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
import com.ibm.rdm.fronting.server.common.views.ViewQuerySolution;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.internal.IInternalDomainService;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.publish.PublishMessages;
import com.ibm.rdm.fronting.server.rrs.publish.PublishService;
import com.ibm.rdm.fronting.server.rrs.publish.internal.rpe.PublishRPEDSXFiles;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.configure.ConfigureMessages;
import com.ibm.rdm.fronting.server.services.tags.internal.ArtifactTagger;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.services.types.internal.ProjectTypesFeed;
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
 * Handles publishing a View resource.
 * The view can be loaded from a given uri or kept as a
 * view definition on the cache.
 */
public class PubPrintView extends PubResourceBase {

	/**
	 * Request context supplied at construction; every storage, describe-info, link-type and
	 * response call goes through its execution context.
	 */
	private PubResourceContext context = null;
	private final IInternalDomainService domainService;
	private final String baselineURI;
	/**
	 * Page number as text; the constructor sets it to "1" when a size is given without a page, and
	 * it is only parsed when paging applies.
	 */
	private String page; //the page number to send back
	/**
	 * Page size as text; null or empty turns paging off, so every artifact of the view is printed.
	 */
	private final String size;
	/**
	 * Set by getPageArtifacts when more artifacts follow the requested page, and read later by
	 * getViewResults to decide on the next-page link.
	 */
	private boolean hasNextPage = false;
	// view uri
	private final String viewURI;
	/**
	 * Key into ViewDefinitionsCache, used only when viewURI is null or empty.
	 */
	private final String viewCacheId;
	/**
	 * When present, its last path segment is the describe-info id for the info block; it is also
	 * passed to the view builder.
	 */
	private final String moduleURI;
	// view result
	private GridView gridView;
	/**
	 * Root ds:dataSource element created in execute; header, info and artifact elements are all
	 * appended to it, so methods that write to it need execute to have created it first.
	 */
	private PubElement dataSourcePubElement;
	/**
	 * Taken from the request, or derived from the retrieved view's project context in
	 * getViewContent when absent; used for the type system and for view execution.
	 */
	private String projectURI;
	// columns definition
	private Map<String, ViewColumn> columnsReference;
	// Pattern for Date values
	private final String pattern;
	/**
	 * Accept-Language locale when that header is sent, otherwise the JVM default; used with
	 * pattern to format date values.
	 */
	private Locale locale;
	/**
	 * URI of the column that holds artifact content; after the module content column is resolved
	 * it holds MODULE_CONTENT_COL, while contentAliasColumnURI holds the real attribute URI.
	 */
	private String contentColumnURI = null;
	/**
	 * Real attribute URI that replaced MODULE_CONTENT_COL as a column key; addFieldElement maps
	 * MODULE_CONTENT_COL fields to it.
	 */
	private String contentAliasColumnURI = null;
	private final IProjectTypeSystem typeSystem;
	/**
	 * Kept as text and parsed with Boolean.parseBoolean in execute; defaults to "false".
	 */
	private final String showAttributes;
	/**
	 * Loaded by the constructor; execute replaces it with a copy read back from a Turtle snapshot
	 * once the structure view is built.
	 */
	private Model viewDefinitionModel = null;
	/**
	 * Project types feed model, loaded by resolveLinkLabel on its first feed lookup and reused for
	 * every later column.
	 */
	private Model feedModel = null;
	/**
	 * Pseudo column URI for module content; resolveColumnInfo treats it as primary text and, when
	 * the definition is found, re-keys the column to the real attribute URI.
	 */
	private static String MODULE_CONTENT_COL = "http://com.ibm.rdm/viewdata#moduleContentColumn";

	/**
	 * Reads the request parameters, loads the view definition and resolves the type system and
	 * locale. It throws a bad-request error when no definition was loaded, either because neither
	 * viewURI nor viewCacheId was given or because the cached text failed to parse.
	 */
	public PubPrintView(IInternalDomainService domainService, PubResourceContext pubResourceContext) throws Exception {
		context = pubResourceContext;
		this.domainService = domainService;
		URLDisector requestUrl = new URLDisector(context.getExecutionContext()
				.getRequest());
		PublishService.logger.debug("Serving:\n "
				+ context.getExecutionContext().getRequest().toString());

		size = requestUrl.getFirstValue("size", null);
		page = requestUrl.getFirstValue("page", null);
		// A size with no page means the first page, so later Integer.parseInt(page) calls always
		// have a value.
		if (size != null && page == null) {
			page = "1";
		}

		viewURI = requestUrl.getFirstValue("viewURI", null); // view or module view
		viewCacheId = requestUrl.getFirstValue("viewCacheId", null);
		moduleURI = requestUrl.getFirstValue("moduleURI", null);
		baselineURI = requestUrl.getFirstValue("baselineURI", null);
		projectURI = requestUrl.getFirstValue("projectURI", null);
		showAttributes = requestUrl.getFirstValue("showAttributes", Boolean.FALSE.toString());

		// viewURI wins over viewCacheId when both are given. The storage lookup may fill
		// projectURI, so it has to run before the type-system lookup below for that value to be
		// used.
		if (viewURI != null && !viewURI.isEmpty()) {
			// get view as model
			viewDefinitionModel = getViewContent(Model.class, viewURI);
		} else {
			if (viewCacheId != null && !viewCacheId.isEmpty()) {
				viewDefinitionModel = getViewContentFromCache(Model.class, viewCacheId);
			}
		}
		IProjectTypeSystemProvider tsProvider = (IProjectTypeSystemProvider) Activator.getInstance()
				.getService(IProjectTypeSystemProvider.class);

		// projectURI may be the value derived in getViewContent; with viewCacheId and no
		// projectURI parameter it stays null and is passed on as null.
		IProjectTypeSystem ts = tsProvider.getProjectTypesystem(projectURI);
		typeSystem = ts;
		// A null model from either source, including a cache entry that failed to parse, ends the
		// request here.
		if (viewDefinitionModel == null) {
			throw RRSException.newBadRequestException(NLS.bind(
					RRSNLS.getNLS(PublishMessages.class).PrintView_MissingView, ""));
		}

		Header langHeader = context.getExecutionContext().getRequest()
				.getFirstHeader("Accept-Language");
		locale = Locale.getDefault();
		if (langHeader != null) {
			locale = GlobalizationUtils.getLocaleForAcceptHeader(langHeader.getValue());
		}

		// Long date-time pattern for the chosen locale; resolveFieldValue applies it to every
		// value that parses as a date.
		pattern = PublishRPEDSXFiles.getDateTimePattern(DateFormat.LONG, locale, true, true);
	}

	/**
	 * Gets a printed view definition from the cache
	 *
	 * @param <T>
	 * @param key
	 * @return view object instance
	 */
	@SuppressWarnings("unchecked")
	private <T> T getViewContentFromCache(Class<T> clazz, String key) {
		// A missing key raises a not-found error; text that Jena cannot read gives null, which the
		// constructor turns into a bad-request error.
		ViewDefinitionsCache viewCache = ViewDefinitionsCache.getInstance(Activator.getInstance());
		String viewStr = viewCache.getFromCache(key);

		if (viewStr == null) {
			throw RRSException.newNotFoundException(NLS.bind(
					RRSNLS.getNLS(PublishMessages.class).PrintView_MissingViewFromCache,
					""));
		}
		Model model = RRMModel.initialiseRRMModel();
		try {
			// Model.read with no language argument parses RDF/XML, here with an empty base URI.
			model.read(new ByteArrayInputStream(viewStr.getBytes()), "");
		} catch (Exception e) {
			return null;
		}

		// Only Model and GridView are handled; any other class yields null.
		if (Model.class.isAssignableFrom(clazz)) {
			return (T) model;
		} else if (GridView.class.isAssignableFrom(clazz)) {
			GridView view = new GridView(model);
			return (T) view;
		}
		return null;
	}

	/**
	 * Gets a printed view from a given view url
	 *
	 * @param <T>
	 * @param viewURI
	 * @return view object instance
	 */
	@SuppressWarnings("unchecked")
	public <T> T getViewContent(Class<T> clazz, String viewURI) {

		IStorageService storageService = (IStorageService) Activator.getInstance()
				.getService(IStorageService.class);

		// The shared storage params are reused, so both conditional match values are cleared
		// before the retrieval to keep values already set on them from applying to it.
		StorageParams params = context.getExecutionContext().getStorageParams();
		// reset any caching params to null
		params.setIfDoesNotMatch(null);
		params.setIfMatches(null);

		IServiceResponse response = storageService.retrieveResource(params.setURI(viewURI));

		// Derives the project URI from the last path segment of the response's project context,
		// slash included: a context ending in "/p1" gives the project-areas URL plus "/p1".
		if (projectURI == null) {
			projectURI = Config.getInstance().getJFSProjectAreasUrl()
			+ response.getProjectContext().substring(response.getProjectContext().lastIndexOf('/'));
		}

		if (Model.class.isAssignableFrom(clazz)) {
			return (T) response.getAdapter(Model.class);
		} else if (GridView.class.isAssignableFrom(clazz)) {
			GridView view = new GridView((Model) response.getAdapter(Model.class));
			return (T) view;
		}
		return null;
	}

	/**
	 * Builds the whole response document and sets it on the response. Headers are written before
	 * rows because row processing reads columnsReference.
	 */
	public void execute() throws Exception {
		// Creating the dataSource Element
		// Create an instance of the DOM Table Document
		Document dataSourceDOM = PublishServiceUtil.loadDOMInputStream(null);
		Element dataSourceElement = dataSourceDOM.createElementNS(
				"http://galbenia.net/xmlns/alm/rm/datasource/v0.1", "dataSource");
		dataSourceElement.setPrefix("ds");

		dataSourcePubElement = new PubElement(dataSourceElement, dataSourceDOM);

		// Only the five listed namespaces are declared on the root; the switch passes over every
		// other PubResourceXmlNs value.
		for (PubResourceXmlNs ns : PubResourceXmlNs.values()) {
			switch (ns) {
			case DS:
			case H:
			case ATTRIBUTE:
			case RRM:
			case RDF:
				dataSourcePubElement.addAttributeNS(ns.getTagName(), ns.getNamespaceUri());

				break;
			}
		}
		dataSourcePubElement.addAttributeNS("xmlns:view", "http://galbenia.net/xmlns/alm/rm/view/v0.1");
		dataSourcePubElement.addAttributeNS("xmlns:field", "http://galbenia.net/xmlns/alm/rm/field/v0.1");
		dataSourceDOM.appendChild(dataSourceElement);

		// rrm:info holds the project location and, for a module, its title, URI, version label,
		// format and optional collaboration data.
		PubElement infoElement = dataSourcePubElement.addPubElement("rrm:info", null);
		PubElement locationElement = doProjectLocation(context, projectURI);

		// The location is adopted into a ds:location wrapper only when doProjectLocation produced
		// content, so no empty wrapper is written.
		if (!locationElement.isEmpty()) {
			PubElement dsElement = infoElement.addPubElement("ds:location", null);
			dsElement.adoptNode(locationElement.getElement(), true);
		}

		if (moduleURI != null) {
			// The last path segment of the module URI is the id used for describe info and
			// collaboration.
			String moduleId = moduleURI.substring(moduleURI.lastIndexOf('/') + 1);

			PubResourceContext.DescribeInfo info = context.getDescribeInfo(moduleId, true);
			infoElement.addPubElement("rrm:title", info.title);
			infoElement.addPubElement("rrm:about", info.uri);
			// The version label (the etag) is written only when configuration enables it and the
			// etag is non-empty.
			if (Config.getInstance().isShowingVersionLabel()
					&& !PublishServiceUtil.isNullOrEmpty(info.eTag)) {
				infoElement.addPubElement("rrm:versionLabel", info.eTag);
			}

			infoElement.addPubElement("rrm:format", info.format);

			// Any value other than a case-insensitive "true" skips the collaboration block.
			if (Boolean.parseBoolean(showAttributes)) {
				this.doCollaboration(infoElement, context, 0, dataSourceDOM, moduleId, projectURI, null);
			}
		}

		gridView = new GridView(viewDefinitionModel);

		// columns info
		resolveViewClientData();

		PublishService.logger.debug("Recieved view before re-building:\n" + gridView.toRdfXml());

		//NB: We must store two versions of the view, because buildModuleStructureView
		//alters the input so we need a fresh one
		Map<String,String[]> params = new HashMap<String, String[]>();
		// The baseline is passed to both view builds under the "baseline" key; without one the map
		// stays empty.
		if(baselineURI != null){
			params.put("baseline",  new String[]{baselineURI});
		}

		final PubViewBuilder builder = new PubViewBuilder(moduleURI);
		// Snapshot of the unmodified view definition in Turtle, taken before
		// buildModuleStructureView changes its input.
		final byte[] viewTemp = RDFWriterUtil.serializeModelToUTF8(RDFWriterUtil.RDFLanguage.TURTLE,
				viewDefinitionModel, ""); // save temp version

		// The structure view is built before the page is chosen; getPageArtifacts then runs the
		// query and returns the page's artifact URIs, or null when paging is off.
		GridView structureView = builder.buildModuleStructureView(new GridView(viewDefinitionModel), params);

		//get page slice
		List<String> pageArtifacts = getPageArtifacts(structureView);

		//Create a new view that will generate the rows we need
		viewDefinitionModel = RDFWriterUtil.deserializeModelFromUTF8(RDFWriterUtil.RDFLanguage.TURTLE, viewTemp, "");
		// buildView receives the page's artifact list (null when paging is off), the resolved
		// columns and the baseline params; its result is the view that getViewResults executes.
		gridView = builder.buildView(gridView, columnsReference, params, pageArtifacts);

		// rows and columns data
		getViewResults();

		// final result
		PublishServiceUtil.setResponse(context.getExecutionContext().getResponse(),
				dataSourceDOM);
	}

	/**
	 * Runs the current gridView, collects each row's "R1" URI in result order and slices out the
	 * requested page.
	 */
	private List<String> getPageArtifacts(GridView structureView) throws Exception {

		// No size means no paging: null is returned and hasNextPage stays false.
		if ((size == null || size.isEmpty()))
			return null;

		StringBuilder viewRequest = new StringBuilder(Config.getInstance().getRDMFrontSideURL());
		viewRequest.append('/');
		// fetchLarge=false here, unlike the row query; only the R1 URIs are read from this query.
		viewRequest.append("views").append("?execute=true&fullObject=false")
				.append("&fetchLarge=false&extrinsicReuse=false");
		if(baselineURI != null){
			// The baseline is stored in the execution context under BASELINE_CONTEXT and is also
			// appended, URL-encoded, as the baseline query parameter.
			context.getExecutionContext().putObject("BASELINE_CONTEXT", baselineURI);
			// encode the baselineURI incoming part
			viewRequest.append("&baseline=").append(URLEncoder.encode(baselineURI, "UTF-8"));
		}

		ViewExecutor pubExecutor = new ViewExecutor(this.domainService, context.getExecutionContext());
		PublishService.logger.info("Executing view:\nRequest: " + viewRequest.toString()
				+ "\nProject: " + projectURI + "\n"
				+ gridView.toRdfXml());

		QueryResults queryResults = pubExecutor.getViewResults(context.getExecutionContext().getOauthToken(),projectURI,viewRequest.toString(), gridView.toRdfXml());

		List<Result> pageResults = queryResults.getResults();
		List<String> resultList = new ArrayList<String>(pageResults.size());
		for (Result result : pageResults) {
			resultList.add(result.getUri("R1"));
		}

		// A non-numeric size makes Integer.parseInt throw NumberFormatException; page is only
		// parsed when there are more results than fit on one page.
		int artifactPageSize = Integer.parseInt(size);
		// With at most size results everything is one page: the full list is returned and
		// hasNextPage stays false.
		if (resultList.size() > artifactPageSize) {
			hasNextPage = true;
			int currentPage = Integer.parseInt(page);
			// The start index is size times (page minus one), which gives 0 for page 1 either way.
			// With 25 results, size 10 and page 2: start 10, end 20, and hasNextPage stays true.
			int pos = currentPage == 1 ? 0 : (artifactPageSize * (currentPage - 1));
			//fetch the page elements
			int startPos = pos;
			int endPos = startPos + artifactPageSize;
			// End is clipped to the list size. Page 3 of the same 25 results gives start 20 and
			// end 25, and because the end reaches the list size hasNextPage turns false.
			endPos = (resultList.size() < endPos) ? resultList.size() : endPos;
			//no more pages if we have gone over the bounds of the artifact list
			if (endPos == resultList.size()) {
				hasNextPage = false;
			}
			// A page past the end, such as page 4 of 25 results at size 10, gives a start of 30,
			// beyond the list size, and subList throws IndexOutOfBoundsException.
			resultList = resultList.subList(startPos, endPos);
		}
		PublishService.logger.debug("Found " + resultList.size() + " artifacts in module page");
		return resultList;
	}

	/**
	 * Creates the header fields entries for given view
	 * @throws Exception
	 *
	 */
	public void resolveViewClientData() throws Exception {
		// Rebuilt on each call; keyed by each column's final URI and read during field resolution
		// and output.
		columnsReference = new HashMap<String, ViewColumn>();

		List<Resource> clientDataColumns = gridView.getClientDataColumns();
		// A view without client-data columns is rejected, because headers and fields are matched
		// against those columns.
		if (clientDataColumns == null) {
			throw RRSException.newBadRequestException(NLS.bind(
					RRSNLS.getNLS(PublishMessages.class).PrintView_MissingClientData,
					""));
		}
		PubElement headerFieldsElement = dataSourcePubElement.addPubElement(
				"rrm:headers", null);
		// rrm:totalCount on the headers element is the column count; the data-source root gets its
		// own totalCount for rows later.
		headerFieldsElement.addAttribute("rrm:totalCount",
				String.valueOf(clientDataColumns.size()));
		// Column ids are 1-based in client-data order and become field:fieldId on both header and
		// field elements.
		int i = 1;
		for (Resource col : clientDataColumns) {

			GridView.GridColumnProperties properties = gridView.getPropertiesFromColumn(col);
			ViewColumn viewColumn = new ViewColumn(i, null, null, properties);
			// resolveColumnInfo must run before addHeaderElement: it may rewrite columnUri, which
			// is the map key, and it sets the title written in the header.
			resolveColumnInfo(viewColumn);
			addHeaderElement(headerFieldsElement, viewColumn);
			i++;
		}
	}

	/**
	 * Sets the column's title and data type, sometimes rewrites its URI, and records
	 * contentColumnURI/contentAliasColumnURI for primary-text columns. The checks run in order:
	 * fixed system columns, well-known attributes, well-known link types, other link types, then
	 * project attribute definitions.
	 */
	private void resolveColumnInfo(ViewColumn viewColumn) throws Exception {

		WellKnownAttributeDefinition wellKnownAttribute = null;
		WellKnownLinkType wellknownLink = null;
		Resource columnRes = null;
		boolean isContent = false;
		boolean isLink = false;
		ConfigureMessages configureMessages = RRSNLS.getNLS(ConfigureMessages.class);
		// Fixed system columns get a localized title and TEXT and return at once, skipping all
		// type-system lookups.
		if ("http://www.ibm.com/xmlns/rdm/rdf/commentCount".equals(viewColumn.columnUri)) {
			viewColumn.title = (configureMessages.CommentsCount_title);
			viewColumn.dataType = FieldType.TEXT;
			return;
		}
		if ("http://www.ibm.com/xmlns/rdm/rdf/reuseCount".equals(viewColumn.columnUri)) {
			viewColumn.title = (configureMessages.ReusedCount_title);
			viewColumn.dataType = FieldType.TEXT;
			return;
		}

		// Custom Modules Columns
		if ("http://www.ibm.com/xmlns/rdm/rdf/section".equals(viewColumn.columnUri)) {
			viewColumn.title = (RRMModules.section.getLocalName());
			viewColumn.dataType = FieldType.TEXT;
			return;
		}
		if ("http://www.ibm.com/xmlns/rdm/rdf/ofType".equals(viewColumn.columnUri)) {
			viewColumn.title = (configureMessages.ArtifactType_title);
			viewColumn.dataType = FieldType.TEXT;
			return;
		}
		if ("http://www.ibm.com/xmlns/rdm/rdf/lockedBy".equals(viewColumn.columnUri)) {
			viewColumn.title = (configureMessages.LockedBy_title);
			viewColumn.dataType = FieldType.TEXT;
			return;
		}
		if ("http://www.ibm.com/xmlns/rdm/rdf/lockedOn".equals(viewColumn.columnUri)) {
			viewColumn.title = (configureMessages.LockedOn_title);
			viewColumn.dataType = FieldType.TEXT;
			return;
		}
		if("http://com.ibm.rdm/navigation#tag".equals(viewColumn.columnUri)){
			viewColumn.title = (configureMessages.Tags_title);
			viewColumn.dataType = FieldType.TEXT;
			return;

		}

		// The module content pseudo column is handled as primary text; other URIs try well-known
		// attributes first and only then well-known link types.
		if (MODULE_CONTENT_COL.equals(viewColumn.columnUri)) {
			wellKnownAttribute = WellKnownAttributeDefinition.PrimaryText;
			isContent = true;
		} else {
			wellKnownAttribute = RRMType.WellKnownAttributeDefinition.findWellKnownAttributeDefinition(viewColumn.columnUri);
			if (wellKnownAttribute == null) {
				wellknownLink = WellKnownLinkType.findWellKnownLinktType(viewColumn.columnUri);
			}
		}

		/*********************************
		 * RRM well known attributes and links
		 **********************************/
		if (wellKnownAttribute != null) {
			// Well-known attributes default to TEXT. Primary text becomes RICHTEXT and marks the
			// content column, which for MODULE_CONTENT_COL records that pseudo URI.
			viewColumn.dataType = FieldType.TEXT;

			if (wellKnownAttribute == WellKnownAttributeDefinition.PrimaryText) {
				isContent = true;
				viewColumn.dataType = FieldType.RICHTEXT;
				contentColumnURI = viewColumn.columnUri;
			}
			// getHeaderName returns null for attributes outside its nine cases; such a title is
			// filled from the definition's title further down when a definition is found.
			viewColumn.title = getHeaderName(wellKnownAttribute,configureMessages);
			// A failed definition lookup is ignored and leaves columnRes null.
			try {
				columnRes = typeSystem.getWellKnownAttributeDefinition(wellKnownAttribute);
			} catch (Exception e) {
			}

		} else if (wellknownLink != null) {
			// Well-known links take the enum constant name as title; because columnRes is still
			// null, the else branch further down replaces it with the column URI.
			viewColumn.title = wellknownLink.name();
			viewColumn.dataType = FieldType.LINK;

			/*********************************
			 * Link Types
			 **********************************/
		} else {

			// Columns that are neither a well-known attribute nor a well-known link are tried as
			// link types, using their export suffix.
			String title=null;
			try {
				resolveLinkSuffix(viewColumn);
				// When no label resolves, title is null and equalsIgnoreCase throws
				// NullPointerException. The empty catch absorbs it, so the column falls through to
				// the attribute-definition lookup.
				title = resolveLinkLabel(stripSuffix(viewColumn),viewColumn.linkSuffix);
				viewColumn.title = title;
				// A "Derives" label drops the suffix, so mapSuffix adds nothing to the rewritten
				// URI.
				if(title.equalsIgnoreCase("Derives")){
					viewColumn.linkSuffix="";
				}
			} catch (Exception e) {
			}

			if (title != null) {

				// Link columns are re-keyed to the bare link type URI plus "#out" for the subject
				// suffix, "#in" for the object suffix, or nothing otherwise. For example, a URI
				// ending in SUFFIX_OBJ becomes the stripped URI plus "#in". These columns return
				// before any attribute-definition handling.
				viewColumn.columnUri =  stripSuffix(viewColumn) + mapSuffix(viewColumn.linkSuffix);
				isLink = true;
				viewColumn.dataType = FieldType.LINK;
				return;

				/*********************************
				 * Attribute Definitions
				 **********************************/
			} else {

				try {
					// Lookup failures are ignored; columnRes stays null and the title falls back
					// to the column URI.
					columnRes = typeSystem.getAttributeDefinition(viewColumn.columnUri);
				} catch (Exception e) {
				}
			}
		}

		if(columnRes!=null){
			if(viewColumn.title == null){
				// The title is taken from the definition only when no earlier step set one.
				Statement s = columnRes.getProperty(RRMType.title);
				viewColumn.title= s.getString();
			}

			Statement sameAs = columnRes.getProperty(OWL.sameAs);
			// A non-content attribute declared owl:sameAs the primary-text definition also counts
			// as content.
			if (!isLink && !isContent && sameAs != null) {
				wellKnownAttribute = WellKnownAttributeDefinition.findWellKnownAttributeDefinition(sameAs.getObject().toString());
				if (wellKnownAttribute == WellKnownAttributeDefinition.PrimaryText) {
					isContent = true;
				}
			}
			// Special case for module content column and primary text
			if (MODULE_CONTENT_COL.equals(viewColumn.columnUri)) {
				contentAliasColumnURI = columnRes.getURI();
				viewColumn.columnUri = columnRes.getURI();
				viewColumn.dataType = FieldType.RICHTEXT;
			} else if (isContent) {
				contentColumnURI = columnRes.getURI();
				viewColumn.dataType = FieldType.RICHTEXT;
			}

		}else{
			// Without a definition the URI itself becomes the title, replacing any earlier title
			// such as a well-known link name.
			viewColumn.title = viewColumn.columnUri;
		}


		if (isLink) {
			viewColumn.dataType = FieldType.LINK;
		} else {
			// Any column still without a type is printed as TEXT.
			if (viewColumn.dataType == null) {
				// default as String for now
				viewColumn.dataType = FieldType.TEXT;
			}
		}

	}

	/**
	 * Resolves the specific suffix that is used by the view/viewquery to suffix exported columns.
	 * @param viewColumn
	 */
	private void resolveLinkSuffix(ViewColumn viewColumn) {
		// Suffixes are tested in the order SUB, OBJ, BI; a URI with none of them leaves linkSuffix
		// unchanged.
		if (viewColumn.columnUri.endsWith(PubViewBuilder.SUFFIX_SUB)) {
			viewColumn.linkSuffix = PubViewBuilder.SUFFIX_SUB;
		} else if (viewColumn.columnUri.endsWith(PubViewBuilder.SUFFIX_OBJ)) {
			viewColumn.linkSuffix = PubViewBuilder.SUFFIX_OBJ;
		} else if (viewColumn.columnUri.endsWith(PubViewBuilder.SUFFIX_BI)) {
			viewColumn.linkSuffix = PubViewBuilder.SUFFIX_BI;
		}
	}

	/**
	 * Maps the specific suffix that is used by the view/viewquery to suffix exported columns.
	 * @param exportStyleSuffix
	 * @return the "public" suffix for use in view output XML
	 */
	private String mapSuffix(String exportStyleSuffix) {
		// Only the subject and object suffixes have public forms; null, the bidirectional suffix
		// and anything else map to "".
		if (exportStyleSuffix == null) {
			return "";
		} else if (exportStyleSuffix.equals(PubViewBuilder.SUFFIX_SUB)) {
			return "#out";
		} else if (exportStyleSuffix.equals(PubViewBuilder.SUFFIX_OBJ)) {
			return "#in";
		} else {
			return "";
		}
	}

	/**
	 * Strip an export-style suffix
	 * @param viewColumn
	 * @return the column uri with the suffix removed; if the URI has no suffix, then the input URI is returned
	 */
	private String stripSuffix(ViewColumn viewColumn) {
		// Cuts at the last occurrence of the matched suffix. An empty result, from no suffix or
		// from a URI that is only the suffix, returns the URI unchanged.
		String uri = "";
		if (viewColumn.columnUri.endsWith(PubViewBuilder.SUFFIX_SUB)) {
			uri = viewColumn.columnUri.substring(0, viewColumn.columnUri.lastIndexOf(PubViewBuilder.SUFFIX_SUB));
		} else if (viewColumn.columnUri.endsWith(PubViewBuilder.SUFFIX_OBJ)) {
			uri = viewColumn.columnUri.substring(0, viewColumn.columnUri.lastIndexOf(PubViewBuilder.SUFFIX_OBJ));
		} else if (viewColumn.columnUri.endsWith(PubViewBuilder.SUFFIX_BI)) {
			uri = viewColumn.columnUri.substring(0, viewColumn.columnUri.lastIndexOf(PubViewBuilder.SUFFIX_BI));
		}
		return uri.isEmpty() ? viewColumn.columnUri : uri;
	}

	/**
	 * @param linkTypeUri
	 * @param linkSuffix
	 * @return the appropriate label for the link with the suffix
	 */
	private String resolveLinkLabel(String linkTypeUri, String linkSuffix) {
		// Tries the context's link type info first, then the project types feed; returns null when
		// neither gives a label.
		PubResourceContext.LinkTypeInfo linkInfo = null;
		try {
			// Lookup errors are ignored and treated as no info.
			linkInfo = context.getLinkTypeInfo(linkTypeUri, null, true);
		} catch (Exception e) {
		}
		// With info and a known suffix, the directional label is returned directly:
		// subject-to-object for SUB, object-to-subject for OBJ, the type title for BI. Without a
		// suffix the feed is searched instead.
		if (linkInfo != null && linkSuffix != null) {
			if (linkSuffix.equals(PubViewBuilder.SUFFIX_SUB)) {
				return linkInfo.subjectToObjectLabel;
			} else if (linkSuffix.equals(PubViewBuilder.SUFFIX_OBJ)) {
				return linkInfo.objectToSubjectLabel;
			} else if (linkSuffix.equals(PubViewBuilder.SUFFIX_BI)) {
				return linkInfo.title;
			}
		}

		try {
			// The feed model is loaded once per instance and reused across columns.
			if (feedModel == null) {
				ProjectTypesFeed feed = typeSystem.getTypesFeed();
				feedModel = feed.getFeedModel();
			}

			// Finds LinkType resources whose owl:sameAs points at linkTypeUri and returns the
			// first non-empty dcterms:title among them.
			ResIterator it = feedModel.listResourcesWithProperty(RDF.type,
					feedModel.createResource(RRMType.LinkType.getURI()));
			while(it.hasNext()){
				Resource r = it.next();
				Statement sameAsStatement = r.getProperty(OWL.sameAs);
				// Resources without owl:sameAs give null and never match.
				String sameAs = sameAsStatement != null ? sameAsStatement.getObject().asResource().getURI() : null;
				if(linkTypeUri.equals(sameAs)){
					Statement s = r.getProperty(DCTerms.title);
					Literal titleLiteral = s.getObject().as(Literal.class);
					if(titleLiteral != null){
						String label = titleLiteral.getLexicalForm();
						if(label!=null && !label.isEmpty()){
							return label;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		// Any error during the feed search, for example a matching resource with no title, ends
		// the search with null.
		return null;
	}

	/**
	 * Maps nine well-known attributes to localized export titles; all others return null, so
	 * resolveColumnInfo can take the title from the attribute definition.
	 */
	private String getHeaderName(WellKnownAttributeDefinition wellKnownAttribute, ConfigureMessages configureMessages) {
		switch (wellKnownAttribute) {
		case PrimaryText:
			return configureMessages.PrimaryText_title;
		case Title:
			return configureMessages.Title_export_title;
		case Description:
			return configureMessages.Description_title;
		case Creator:
			return configureMessages.Creator_export_title;
		case CreatedOn:
			return configureMessages.CreatedOn_export_title;
		case Contributor:
			return configureMessages.Contributor_export_title;
		case ModifiedOn:
			return configureMessages.ModifiedOn_export_title;
		case ArtifactFormat:
			return configureMessages.ArtifactFormat_title;
		case Identifier:
			return configureMessages.Identifier_export_title;
		default:
			return null;
		}

	}

	/**
	 * Executes the built view, adds the next-page link when needed and appends one ds:artifact per
	 * result row. It relies on execute having created dataSourcePubElement and filled
	 * columnsReference.
	 */
	public void getViewResults() throws Exception {

		StringBuilder viewRequest = new StringBuilder(Config.getInstance().getRDMFrontSideURL());
		viewRequest.append('/');
		// Differs from the paging query only in fetchLarge=true.
		viewRequest.append("views").append("?execute=true&fullObject=false")
				.append("&fetchLarge=true&extrinsicReuse=false");

		if(baselineURI != null){
			// Same baseline handling as getPageArtifacts: stored in the execution context and
			// appended URL-encoded.
			context.getExecutionContext().putObject("BASELINE_CONTEXT", baselineURI);
			// encode the baselineURI incoming part
			viewRequest.append("&baseline=").append(URLEncoder.encode(baselineURI, "UTF-8"));
		}

		ViewExecutor pubExecutor = new ViewExecutor(this.domainService, context.getExecutionContext());
		PublishService.logger.debug("Executing view:\nRequest: " + viewRequest.toString()
				+ "\nProject: " + projectURI + "\n"
				+ gridView.toRdfXml());

		QueryResults queryResults = pubExecutor.getViewResults(context.getExecutionContext().getOauthToken(),projectURI,viewRequest.toString(), gridView.toRdfXml());

		// hasNextPage is only true after getPageArtifacts found more artifacts after the requested
		// page.
		if (hasNextPage) {
			generateNextPageUrl();
		}

		// A null result leaves the root without artifacts or a row count.
		if (queryResults != null) {

			List<Result> viewResults = queryResults.getResults();

			// Adding the total number of displayed viewResults in the view to the data // source
			dataSourcePubElement.addAttribute("rrm:totalCount", String.valueOf(viewResults.size()));

			// add artifact nodes
			for (Result viewResult : viewResults) {
				// Fixed bindings give the URI, id, title, etag, format and module data; the
				// remaining bindings are grouped by field below.
				ViewsArtifact viewObject = getArtifactFromResult(viewResult);
				ViewQuerySolution solution = new ViewQuerySolution(viewResult);
				// Groups R1 bindings by field name; positions taken from "_n" suffixes can leave
				// null gaps in each list.
				Map<String, List<Binding>> map = toMultiValueMap(solution);

				// Link and tag bindings are extracted first, so resolveFieldValues can label link
				// and tag values from the row itself.
				Map<String, LinkBinding> linkBindings = extractLinkBindings(map);

				Map<String, String> tagBindings = extractTagBindings(map);

				// lock data
				for (List<Binding> bindings : map.values()) {
					for (Binding binding : bindings) {
						// The pattern's unescaped dots match any character; the lock-creation date
						// binding becomes a LOCKEDON field titled with the artifact title.
						if (binding.getName()
								.matches("^R1.<http://www.ibm.com/xmlns/rdm/rdf/lock>.<http://purl.org/dc/terms/created>")
								&& binding.getLiteral() != null
								&& binding.getLiteral().getContent() != null) {
							String lockedOn = null;
							lockedOn = binding.getLiteral().getContent();
							Field field = null;
							field = new Field();

							field.title = viewObject.getTitle();
							field.fieldURI = "http://www.ibm.com/xmlns/rdm/rdf/lockedOn";
							field.type = FieldType.LOCKEDON;
							field.addValue(lockedOn);
							viewObject.addField(field);
						}

						if (binding.getName()
								.matches("^R1.<http://www.ibm.com/xmlns/rdm/rdf/lock>.<http://purl.org/dc/terms/creator>")
								&& binding.getUri() != null) {
							String lockedBy = null;
							lockedBy = binding.getUri();
							// Only the last path segment of the lock creator URI is kept; for
							// example ".../users/u1" gives "u1".
							lockedBy = lockedBy.substring(lockedBy.lastIndexOf("/") + 1);
							Field field = null;
							field = new Field();
							field.title = viewObject.getTitle();
							field.fieldURI = "http://www.ibm.com/xmlns/rdm/rdf/lockedBy";
							field.type = FieldType.LOCKEDBY;
							field.addValue(lockedBy);
							viewObject.addField(field);
						}
					}
				}

				// Fields data
				for (List<Binding> bindings : map.values()) {
					for (Binding binding : bindings) {
						String key = binding.getName();
						// strip the leading R1.< from the binding name
						if (key.startsWith("R1.<")) {
							key = key.substring(4);
						}
						if (key.startsWith(RRMModules.boundArtifact + ">.<")) {
							key = key.replace(RRMModules.boundArtifact + ">.<", "");
						}
						//Strip off uniqueness suffix if any
						if (key.matches("^.*>(_\\d*)?$")) {
							key = key.substring(0, key.lastIndexOf('>'));
						}
						// Bindings for columns that are not in the view are dropped.
						if (columnsReference.containsKey(key)) {

							Field field = null;
							// An existing field for the key is reused, so a multi-valued column
							// collects all its values in one field.
							if (viewObject.containsField(key)) {
								field = viewObject.getField(key);
							} else {
								field = new Field();
								field.fieldURI = key;
								field.type = columnsReference.get(key).dataType;
							}

							// URI bindings add their URI and literals their content; other binding
							// types add no value.
							switch (binding.getBindingType()) {
							case URI:
								field.addValue(binding.getUri());
								break;
							case LITERAL:
									field.addValue(binding.getLiteral().getContent());
									break;
							}
							viewObject.addField(field);
						}
					}
				}

				// Content, link and tag values are resolved only after all raw values are
				// collected; the artifact is then serialized onto the root.
				resolveFieldValues(viewObject, linkBindings, tagBindings);

				appendAsXML(viewObject, dataSourcePubElement);

			}
		}
	}

	/**
	 * Re-parses the request, replaces page with the next number and writes the result as href with
	 * rel="next" on the root; page "2" gives a link with page=3. page is never null here, since
	 * the constructor sets it whenever size is given.
	 */
	private void generateNextPageUrl() throws Exception {
		int currentPage = Integer.parseInt(page);
		URLDisector requestUrl = new URLDisector(context.getExecutionContext()
				.getRequest());
		requestUrl.replaceKey("page", new String[] {String.valueOf(++currentPage)});
		dataSourcePubElement.addAttribute("href", requestUrl.toString(true));
		dataSourcePubElement.addAttribute("rel", "next");
	}

	/**
	 * Builds a map from tag URI to tag title out of the row's R1 tag bindings.
	 */
	private Map<String, String> extractTagBindings(Map<String, List<Binding>> map) {
		HashMap<String, String[]> tagBindings = new HashMap<String, String[]>();
		for (List<Binding> bindings : map.values()) {
			for (Binding b : bindings) {
				String name = b.getName();
				// The tag URI binding gives the URI and the title sub-binding gives the title;
				// other nested sub-bindings are skipped.
				if (name.matches("^R1.<http://com.ibm.rdm/navigation#tag.*")) {
					String tagTitle = null;
					String tagUri = null;
					if(name.contains("http://purl.org/dc/terms/title")){
						tagTitle = b.getLiteral().getContent();
					}else if(name.contains(">.<")){
						//the tag.isDerived doesnt matter.
						continue;
					}
					else{
						tagUri = b.getUri();
					}

					// Bindings are paired by the text after the last '_' in their name; names with
					// no '_' share the key "0".
					String tagKey = "0"; // a single tag (without an aggregator) doesnt have a bindingkey -- give a default key
					int subscriptPos = b.getName().lastIndexOf('_');
					if (subscriptPos != -1) {
						tagKey = b.getName().substring(subscriptPos + 1);
					}

					// Each key holds a pair: index 0 is the URI and index 1 the title; either may
					// stay null when its binding is missing.
					String[] mvTag = null;
					if(tagBindings.containsKey(tagKey)){
						mvTag = tagBindings.get(tagKey);
					} else{
						mvTag = new String[2];
					}
					if(tagTitle!=null){
						mvTag[1] = tagTitle;
					}
					if(tagUri!=null){
						mvTag[0] = tagUri;
					}
					tagBindings.put(tagKey,mvTag);

				}
			}
		}

		HashMap<String, String> tags = new HashMap<String, String>();
		// Pairs are re-keyed by URI. Pairs with the same URI keep the last title seen, and a pair
		// with no URI ends up under a null key.
		for(String[] mvTag : tagBindings.values()){
			tags.put(mvTag[0], mvTag[1]);
		}
		return tags;

	}

	/**
	 * Converts the link bindings into a Map<String, LinkBinding>, which is indexed by link URI
	 */
	private Map<String, LinkBinding> extractLinkBindings(Map<String, List<Binding>> map) {
		Map<String, LinkBinding> multiLinkBindings = new HashMap<String, LinkBinding>();
		for (List<Binding> bindings : map.values()) {
			for (Binding b : bindings) {
				String name = b.getName();
				// The pattern is built from the configured URL, whose characters act as regex
				// syntax, so its dots match any character.
				final String linkRegExpPattern = "^R1.<" + Config.getInstance().getRDMFrontSideURL() + "/types/.*";
				if (name.matches(linkRegExpPattern)) {
					String linkTitle = null;
					String identifier = null;
					String uri = null;
					String direction = null;
					if (name.contains("http://purl.org/dc/terms/title")) {
						linkTitle = b.getLiteral().getContent();
						// "identifier:title" titles are split at the last colon, and the
						// identifier is kept only if numeric. For example "42:Login" gives "42"
						// and "Login", while "Note: draft" gives "" and " draft".
						if (linkTitle != null && linkTitle.contains(":")) {
							identifier = linkTitle.substring(0, linkTitle.lastIndexOf(":"));
							linkTitle = linkTitle.substring(linkTitle.lastIndexOf(":") + 1);
							try { // if split up identifier:title properly
								Integer.parseInt(identifier);
							} catch (Exception ex) {
								identifier = ""; // not numeric: leave the identifier empty
							}
						}
					} else if (name.contains("http://purl.org/dc/terms/identifier")) {
						identifier = b.getLiteral().getContent();
					} else if (name.contains(">.<")) {
						direction = b.getLiteral().getContent();
					} else {
						uri = b.getUri();
					}

					String linkKey = ""; // a single link (without an aggregator) doesnt have a bindingkey -- give a default key
					// The binding key runs from the last "/_" up to the next '>'. For example
					// "R1.<F/types/_L1>", with F the front-side URL, gives "_L1".
					int subscriptPos = b.getName().lastIndexOf("/_");
					if (subscriptPos != -1) {
						linkKey = b.getName().substring(subscriptPos + 1);
					}
					// a link subscript may contain a slash (eg pointing to a module section in a view).
					// Remove the bracket following the binding key
					linkKey = linkKey.substring(0, linkKey.indexOf('>'));

					LinkBinding link = null;
					if (multiLinkBindings.containsKey(linkKey)) {
						// Link is already added, just set the bindings fetched above
						link = multiLinkBindings.get(linkKey);
					} else { // Initial creation
						link = new LinkBinding();
					}
					// Each binding supplies one of the four values, with the others passed as
					// null, so several bindings that share a key feed one LinkBinding.
					link.setValues(uri, identifier, linkTitle, direction);

					multiLinkBindings.put(linkKey, link);
				}
			}
		}

		Map<String, LinkBinding> links = new HashMap<String, LinkBinding>();
		for (LinkBinding link : multiLinkBindings.values()) {
			// Each link must be unique here: several bindings may point to the same link,
			// so only a single value per link URI is kept.
			links.put(link.linkURI, link);
		}
		return links;
	}

	/**
	 * Groups R1 variable bindings by field name, placing each one at the index given by its "_n"
	 * suffix.
	 */
	private Map<String, List<Binding>> toMultiValueMap(ViewQuerySolution solution) {
		Set<String> keys = solution.getVarNames();
		Map<String, List<Binding>> valueMap = new HashMap<String, List<Binding>>();

		for (String key : keys) {
			// Only names starting with "R1.<" are grouped; plain "R1" and any other names are
			// skipped.
			if (key.startsWith("R1.<")) {
				//Get the position of the uniqueness suffix, and use it to get the actual field id
				String fieldKey = key;
				int suffixPos = key.lastIndexOf(">_");
				int index = 0;
				if (suffixPos >= 0) {
					fieldKey = key.substring(0, suffixPos + 1);
					String suffix = key.substring(suffixPos + 2);
					index = Integer.parseInt(suffix);
				}
				Binding value = (Binding) solution.get(key);
				List<Binding> valueList = valueMap.get(fieldKey);
				if (valueList == null) {
					//no entry at all - so make a new list
					valueList = new ArrayList<Binding>();
					valueMap.put(fieldKey, valueList);
				}
				// The list is padded with nulls up to the index, so suffixes can arrive in any
				// order: index 2 arriving first gives [null, null, b].
				while (index >= valueList.size()) { //Ensure list big enough for index massage it to size
					valueList.add(null);
				}
				valueList.set(index, value);
			}
		}
		return valueMap;
	}

	/**
	 * Copies the fixed bindings of one result row into a new ViewsArtifact; absent bindings leave
	 * the defaults.
	 */
	private ViewsArtifact getArtifactFromResult(Result viewResult) {
		ViewsArtifact viewObject = new ViewsArtifact();

		Binding b = viewResult.getBindingByName("R1");
		if (b != null) {
			viewObject.setURI(b.getUri());
		}

		b = viewResult.getBindingByName(PubViewBuilder.ARTIFACT_ID_FIELD);
		if (b != null) {
			viewObject.setId(b.getLiteral().getContent());
		}
		b = viewResult.getBindingByName(PubViewBuilder.ARTIFACT_TITLE_FIELD);
		if (b != null) {
			viewObject.setTitle(b.getLiteral().getContent());
		}

		b = viewResult.getBindingByName("R1.<http://galbenia.net/xmlns/foundation/1.0/etag>");
		if (b != null) {
			viewObject.setEtag(b.getLiteral().getContent());
		}

		b = viewResult.getBindingByName("R1.<http://www.ibm.com/xmlns/rdm/rdf/wrappedResourceURI>");

		// The wrapper MIME type is read only when a wrapped resource URI is present.
		if (b != null) {
			viewObject.setWrappedResourceURI(b.getUri());
			b = viewResult.getBindingByName("R1.<http://www.ibm.com/xmlns/rdm/rdf/wrappedResourceMimeType>");
			if (b != null) {
				viewObject.setWrapperMimeType(b.getLiteral().getContent());
			}
		}

		b = viewResult.getBindingByName(PubViewBuilder.ARTIFACT_FORMAT_FIELD);
		if (b != null) {
			// Only the fragment after the last '#' of the format URI is kept.
			viewObject.setFormatString(b.getUri().substring(b.getUri().lastIndexOf('#') + 1));
		}

		// module artifacts
		b = viewResult.getBindingByName(PubViewBuilder.MODULE_DEPTH_FIELD);
		// A depth binding marks a module artifact; section defaults to null and heading to false
		// when their bindings are absent.
		if (b != null) {
			viewObject.isModule = true;
			viewObject.depth = b.getLiteral().getContent();
			b = viewResult.getBindingByName(PubViewBuilder.MODULE_SECTION_FIELD);
			viewObject.section = (b != null) ? b.getLiteral().getContent() : null;
			b = viewResult.getBindingByName(PubViewBuilder.MODULE_IS_HEADING_FIELD);
			viewObject.isHeading = (b != null) ? Boolean.parseBoolean(b.getLiteral().getContent()) : false;
		}

		return viewObject;
	}

	/**
	 * Adds a content field for non-text formats, then resolves the raw values of every field.
	 */
	private void resolveFieldValues(final ViewsArtifact artifact, Map<String, LinkBinding> linkBindings, Map<String, String> tagBindings) throws Exception {
		String storyboardFrameIndex = "";
		// Term and text artifacts keep their own content. Storyboards add a frame index and fall
		// through to the default image rendering, and wrappers link to the wrapped resource.
		switch (artifact.getFormatType()) {

		// if the viewObject is a term we dont want to set a term field.
		case TERM:
		case TEXT:
			break;
		case STORYBOARD:
			storyboardFrameIndex = "&storyboardFrameIndex=0";
			// FALLTHROUGH - and do the following...
		default:
			Field field = new Field();
			field.fieldURI = contentColumnURI;
			field.type = FieldType.IMAGE;
			String baselineUUID = null;
			if(baselineURI !=null){
				// The baseline UUID is the last path segment of the baseline URI, or null when
				// there is no baseline.
				baselineUUID = baselineURI.substring(baselineURI.lastIndexOf('/')+1);
			}
			// The field is keyed by contentColumnURI, so it lands in the content column.
			field.addValue(context.generateImageRendering(artifact.getURI(), artifact.getFormat(), artifact.getEtag(), baselineUUID)
					+ storyboardFrameIndex);
			artifact.addField(field);

			break;

		case WRAPPER:
			field = new Field();
			field.fieldURI = contentColumnURI;
			// Wrapped resources whose MIME type is in the image group print as images; all others
			// print as wrapped-resource links.
			if (HttpContentTypes.existsInGroup(artifact.getWrapperMimeType(), new String[] {"image"})) {
				field.type = FieldType.IMAGE;
			} else {
				field.type = FieldType.WRAPPED_RESOURCE;
			}
			field.title = artifact.getTitle();
			field.addValue(artifact.getWrappedResourceURI() + "?private=true&accept=true");

			artifact.addField(field);

			break;
		}

		// Every field, including the content field just added, goes through resolveFieldValue.
		for (String key : artifact.getFieldsKeySet()) {
			resolveFieldValue(artifact.getField(key), linkBindings, tagBindings);
		}
	}

	/**
	 * Replaces each raw value of a non-rich-text field with display text: enumeration entry
	 * titles, tag titles, user names, anchor markup for links, and locale-formatted dates.
	 */
	private void resolveFieldValue(Field field, Map<String, LinkBinding> linkBindings,
			Map<String, String> tagBindings) throws Exception {

		// May be null for fields whose key is not a column; it is read only in the branches that
		// take the column's type.
		ViewColumn columnRef = columnsReference.get(field.fieldURI);
		List<String> cleanedValues = new ArrayList<String>(field.getValueList()
				.size());
		// do nothing in case of rdf:content
		if (field.type == FieldType.RICHTEXT) {
			return;
		}

		for (String value : field.getValueList()) {

			// resolve enumeration Value
			if (value.startsWith(Config.getInstance().getRDMFrontSideURL() + "/" +
					RRCConstants.Service.Types.getName())) {

				// Values under the types service are enumeration values or definitions; the
				// fragment is cut off to find the attribute definition.
				field.type = columnRef.dataType;
				String url = value;
				if(url.contains("#")){
					url = url.substring(0,url.indexOf('#'));
				}
				Resource res = typeSystem.getAttributeDefinition(url);

				// With enum entries, the title of the entry whose URI equals the full value is
				// used; when no entry matches, the value is dropped from the list.
				Resource entryHolder = res.getPropertyResourceValue(RRMType.enumEntries);
				if (entryHolder != null) {

					StmtIterator eIt = entryHolder.listProperties();
					while (eIt.hasNext()) {
						Statement stmt = eIt.next();
						StmtIterator rIt = stmt.getResource().listProperties();
						if(rIt.hasNext() && stmt.getResource().getURI().equals(value)){
							Statement s = stmt.getResource().getProperty(DCTerms.title);
							cleanedValues.add(s.getString());
							break;
						}
					}

					continue;
				} else {
					// Without enum entries the definition's own title is used; getRequiredProperty
					// throws if the definition has none.
					Statement s = res.getRequiredProperty(RRMType.title);
					cleanedValues.add(s.getString());
					continue;
				}
			} else if (value.startsWith(Config.getInstance().getRDMFrontSideURL() + "/" +
					RRCConstants.Service.Tags.getName())) {
				// Tag titles come from the row's tag bindings first, and from ArtifactTagger only
				// when the row has none for that tag.
				String title = tagBindings.get(value);
				if (title == null) {
					field.type = columnRef.dataType;
					ArtifactTagger tagger = (ArtifactTagger) Activator.getInstance()
							.getService(ArtifactTagger.class);
					Tag localTag = tagger.getTag(value, context.getExecutionContext());
					title = localTag.getTitle();
				}

				cleanedValues.add(title);
				continue;
			} else if (value.startsWith(Config.getInstance().getJFSUsersUrl())) { // TODO: externalize

				field.type = columnRef.dataType;
				// Values under the user service URL become user names through
				// LegacyPublishService, with one lookup per value.
				cleanedValues.add(LegacyPublishService.getUserNameFromURL(value,
						context.getExecutionContext())); // TODO: cache to avoid multiple call to jfs
				continue;
			} else if (field.type == FieldType.LINK) {
				// generate links text from DescribeInfo
				PubElement a = new PubElement("a");
				StringBuilder linkStr = null;

				// read linkBinding
				if (linkBindings.containsKey(value) &&
						linkBindings.get(value) != null &&
						linkBindings.get(value).identifier != null) {
					LinkBinding linkBinding = (LinkBinding) linkBindings.get(value);
					if (linkBinding.identifier.length() > 0) {
						// include identifier in name
						linkStr = new StringBuilder(linkBinding.identifier);
						linkStr.append(':').append(linkBinding.title);
					} else {
						linkStr = new StringBuilder(linkBinding.title);
					}

				} else { // missing link binding: get add linkDisplay Name information on the fly
					// Without a link binding, the last path segment is looked up as describe info,
					// then as an OSLC link label; the raw URI is shown when both fail.
					String resourcePubId = value.substring(value.lastIndexOf('/') + 1);
					PubResourceContext.DescribeInfo linkInfo = context.getDescribeInfo(resourcePubId, true);
					if (linkInfo != null) {
						linkStr = new StringBuilder(linkInfo.identifier);
						linkStr.append(':').append(linkInfo.title);
					} else {
						String label = context.getOSLCLinkLabel(value);
						if (label != null) {
							linkStr = new StringBuilder(label);
						}
					}
				}
				final String displayStr = linkStr == null ? value : linkStr.toString();
				a.setText(displayStr);
				a.addAttribute("href", value);
				// The anchor is stored as serialized markup, which addFieldElement later adopts as
				// a node.
				cleanedValues.add(getNodeAsString(a.getElement()));
				continue;
			}

			// Plain values take the column's type when the field has none.
			if (field.type == null) {
				field.type = columnRef.dataType;
			}

			// Any value that PubUtils.parseDate accepts is reformatted with the locale and the
			// long pattern; values it rejects are kept unchanged.
			try {
				Date date = PubUtils.parseDate(value, true);
				value = PubUtils.getInstance().convertDateToLocale(date, locale,
						pattern);
			} catch (Exception e) {
			}

			cleanedValues.add(value);
		}
		field.setValueList(cleanedValues);
	}

	/**
	 * Writes one rrm:field element; when the field key is not a column, the element is left empty,
	 * without an id or a value.
	 */
	private void addFieldElement(PubElement artifactFieldsElement, Field fieldObject,
			boolean isContent) throws Exception {

		// filling the Fields info
		PubElement fieldElement = artifactFieldsElement.addPubElement("rrm:field", null);
		// special case for module content field
		String fieldURI = fieldObject.fieldURI;
		// Fields under the module content pseudo URI are written against the real primary-text
		// column.
		if (MODULE_CONTENT_COL.equals(fieldURI)) {
			fieldURI = contentAliasColumnURI;
		}
		if (columnsReference.get(fieldURI) != null) {
			fieldElement.addAttribute("field:fieldId", String.valueOf(
					columnsReference.get(fieldURI).id));
			PubElement fieldValueNode = fieldElement.addPubElement("field:value", null);
			// Markup types are adopted as DOM nodes and then reported as richtext, and TEXT is
			// written as plain text. Other types, such as WRAPPED_RESOURCE, get no value content.
			switch (fieldObject.type) {
			case IMAGE:
			case RICHTEXT:
			case LINK:
			case LOCKEDBY:
			case LOCKEDON:
				fieldValueNode.adoptNode(fieldObject.getValueAsNode(), true);
				fieldObject.type = FieldType.RICHTEXT;
				break;
			case TEXT:
				fieldValueNode.setText(fieldObject.getValue(false));
				break;
			}

			// Lower-cased type name; for example RICHTEXT becomes "richtext".
			fieldValueNode.addAttribute("field:type", fieldObject.type.toString().toLowerCase());

			fieldElement.addAttribute("field:isContent", String.valueOf(isContent));
		}

	}

/**
 * Writes one ds:artifact with its metadata and fields, turning content fields into HTML first. A
 * heading without any rich-text field gets a synthesized section heading.
 */
public void appendAsXML(ViewsArtifact viewArtifact,
		PubElement dataSourcePubElement) throws Exception {

	// Filling the Artifact node
	PubElement artifactElement = dataSourcePubElement.addPubElement("ds:artifact", null);

	PubElement artifactFieldsElement = artifactElement.addPubElement("rrm:fields", null);
	artifactElement.addAttribute("rdf:about", viewArtifact.getURI());
	if (Config.getInstance().isShowingVersionLabel()
			&& !PublishServiceUtil.isNullOrEmpty(viewArtifact.getEtag())) {
		artifactElement.addAttribute("rrm:versionLabel", viewArtifact.getEtag());
	}
	artifactElement.addAttribute("rrm:format", viewArtifact.getFormat());

	artifactElement.addPubElement("rrm:title", viewArtifact.getTitle());
	artifactElement.addPubElement("rrm:identifier", viewArtifact.getId());
	// Adding fields
	for (String fieldUri : viewArtifact.getFieldsKeySet()) {
		boolean isContent = false;
		Field f = viewArtifact.getField(fieldUri);
		// A field counts as content when its key is contentColumnURI or, once a content column is
		// set, contentAliasColumnURI.
		if (contentColumnURI != null && (
				contentColumnURI.equals(fieldUri) || (contentAliasColumnURI != null && contentAliasColumnURI.equals(fieldUri)))) {
			isContent = true;
			// Decorate the htmlField as required

			if (viewArtifact.getFormatType().format.equals(PubType.TEXT.format)) {
				// For text artifacts the content node is turned into HTML inside a div, with
				// heading markup for module headings.
				StringBuilder htmlField = new StringBuilder("<div>");
				try {
					Node valueNode = f.getValueAsNode();
					Element valueElement = (Element) valueNode;
					// if Heading, exclude the headers element and select the content of primary text
					if (viewArtifact.isHeading) {
						NodeList valueElements = valueNode.getChildNodes();
						for (int i = 0; i < valueElements.getLength(); i++) {
							Node node = valueElements.item(i);;
							if (node.getNodeType() == Node.ELEMENT_NODE) {
								valueElement = (Element) valueElements.item(i);
								if (valueElement.getTextContent().trim().length() != 0 || i >= valueElements.getLength()) {
									break;
								}
							}
						}
					}

					// resolve jazz links and embedd graphic if needed
					PubText pubText = new PubText();
					// Embeds linked artifacts and graphics into the chosen element, sized by the
					// content column's width.
					pubText.embeddArtifacts(new PubElement(valueElement, valueNode.getOwnerDocument()), context, valueNode.getOwnerDocument(),
							columnsReference.get(fieldUri).colWidth);

					String htmlElement = null;
					// Heading markup: the section number is inserted after the first '>' and the
					// tag is renamed to h plus depth, so "<h2>Intro</h2>" with section "1.2" and
					// depth 3 becomes "<h3>1.2 Intro</h3>". The check matches any element name
					// containing "h".
					if (viewArtifact.isHeading && valueElement.getNodeName().contains("h")) {
						// headings
						htmlElement = getNodeAsString(valueElement);
						htmlElement = htmlElement.replaceFirst(">", ">" + viewArtifact.section + " ");
						htmlElement = htmlElement.replace("<" + valueElement.getNodeName(), "<h" + viewArtifact.depth);
						htmlElement = htmlElement.replace("</" + valueElement.getNodeName(), "</h" + viewArtifact.depth);
						htmlField.append(htmlElement);
					} else if (viewArtifact.isHeading && ( // special case for term headers
							(valueElement.getNodeName().contains("p") || valueElement.getFirstChild().getFirstChild() == null))) {
						// Paragraph-style headings are wrapped in an h element, and
						// getNodeAsString strips the outer p, so "<p>Scope</p>" with depth 2 and
						// section "3" gives "<h2>3 Scope</h2>".
						htmlField.append("<h").append(viewArtifact.depth).append('>');
						htmlField.append(viewArtifact.section).append(" ");
						htmlField.append(getNodeAsString(valueElement));
						htmlField.append("</h").append(viewArtifact.depth).append('>');
					} else { // else its a paragraph
						// Plain content goes through exposeWrappedResInf before it is serialized.
						valueElement = (Element) exposeWrappedResInf(context, valueElement, valueElement.getOwnerDocument());
						htmlField.append(getNodeAsString(valueElement));
					}
				} catch (Exception e) {
					// Any failure while building the HTML falls back to the field's plain value
					// inside the div.
					htmlField.append(f.getValue(true));
				}
				htmlField.append("</div>");
				f.setValue(htmlField.toString());
				f.type = FieldType.RICHTEXT;
			}
			// other doc types
			else{
				// Other formats get a div with an optional h<depth> section heading, then an
				// element that depends on the field type, then a trailing br.
				PubElement htmlElement = new PubElement("div");
				// if heading, just add the section name to the field
				if(viewArtifact.isHeading){
					htmlElement.addPubElement("h" + viewArtifact.depth, viewArtifact.section);
				}
				switch (f.type) {
				case IMAGE:

					PubElement img = htmlElement.addPubElement("img", null);
					// The image width is capped by the width of the module content alias column.
					img.addAttribute("src", f.getValueList().get(0));
					img.addAttribute("alt", f.title);
					img.addAttribute("style", "max-width:" + columnsReference.get(contentAliasColumnURI).colWidth);
					break;

				case LINK:

					for (String valueStr : f.getValueList()) {
						// The describe-info id is the value up to its last '?'.
						String resourcePubId = valueStr.substring(0, valueStr.lastIndexOf('?'));
						PubResourceContext.DescribeInfo linkInfo = context.getDescribeInfo(resourcePubId, true);

						StringBuilder linkTitle = null;
						if (linkInfo != null) {
							linkTitle = new StringBuilder(linkInfo.identifier);
							linkTitle.append(':').append(linkInfo.title);

						}
						final String displayStr = linkTitle == null ? valueStr : linkTitle.toString();
						PubElement a= htmlElement.addPubElement("a", displayStr);
						a.addAttribute("href", f.getValueList().get(0));
					}

					break;

				case WRAPPED_RESOURCE:
					PubElement a = htmlElement.addPubElement("a", null);
					a.setText(f.title);
					a.addAttribute("href", f.getValueList().get(0));

					break;

				case LOCKEDBY:
					PubElement al = htmlElement.addPubElement("a", null);
					al.setText(f.title);
					al.addAttribute("href", f.getValueList().get(0));

					break;

				case LOCKEDON:
					PubElement al1 = htmlElement.addPubElement("a", null);
					al1.setText(f.title);
					al1.addAttribute("href", f.getValueList().get(0));
					break;

				}

				htmlElement.addPubElement("br", null);
				f.type = FieldType.RICHTEXT;
				// Serialized without the outer div by getNodeAsString, and typed RICHTEXT so
				// addFieldElement adopts it as markup.
				f.setValue(getNodeAsString(htmlElement.getElement()));
			}

		}
		addFieldElement(artifactFieldsElement, f, isContent);
	}
	// special case where the module item has a sections header and no corresponding field
	if (viewArtifact.isHeading && !viewArtifact.getFields().toString().contains("RICHTEXT")) {
		Field f = new Field();
		f.fieldURI = MODULE_CONTENT_COL;
		if (viewArtifact.getFormatType().format.equals(PubType.TEXT.format)) {
			// Decorate the htmlField as required
			StringBuilder htmlField = new StringBuilder("<div>");
			htmlField.append("<h").append(viewArtifact.depth).append('>');
			htmlField.append(viewArtifact.section).append(" ");
			htmlField.append("</h").append(viewArtifact.depth).append('>');
			htmlField.append("</div>");
			f.setValue(htmlField.toString());
			f.type = FieldType.RICHTEXT;
			// The synthesized field uses MODULE_CONTENT_COL, which addFieldElement maps to the
			// real content column, and it is marked as content.
			addFieldElement(artifactFieldsElement, f, true);
		}
	}
}

/**
 * Serializes a node without the XML declaration and, when the whole string is one div or p
 * element, strips that outer tag; "<p class=\"x\">Hi</p>" gives "Hi". The regexes use '.', which
 * does not match line breaks, so multi-line markup keeps its outer tag.
 */
private String getNodeAsString(Node valueNode) {
	String value = PubUtils.getInstance().parseNodeToString(valueNode).replace(
			"<?xml version=\"1.0\" encoding=\"UTF-8\"?>", "");

	// get rid of the extra elements
	if (value.matches("^<div.*>.*</div>$") || value.matches("^<p.*>.*</p>$")) {
		value = value.substring(value.indexOf('>') + 1);
		value = value.substring(0, value.lastIndexOf('<'));
		value = value.trim();
	}
	return value;
}

/**
 * Writes the column's title, width and id as a field:name header and registers the column under
 * its final URI; a later column with the same URI replaces the earlier one in the map.
 */
private void addHeaderElement(PubElement headerFieldsElement, ViewColumn viewColumn) {
	PubElement viewColumnElement = headerFieldsElement.addPubElement("field:name",
			viewColumn.title);
	viewColumnElement.addAttribute("field:width", String.valueOf(viewColumn.colWidth));
	viewColumnElement.addAttribute("field:fieldId", String.valueOf(viewColumn.id));

	// save column to a reference map
	columnsReference.put(viewColumn.columnUri, viewColumn);
}

}
