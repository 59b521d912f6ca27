package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.app.xml.util.XmlDocument;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.internal.http.Formatter;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jrs.IResourceHandle;
import com.ibm.team.jrs.IXMLSchema;
import com.ibm.team.jrs.internal.IndexDescription;
import com.ibm.team.jrs.internal.IndexType;
import com.ibm.team.jrs.internal.Indexer;
import com.ibm.team.jrs.internal.JrsFactory;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.internal.XMLSchema;
import com.ibm.team.jrs.internal.xml.IndexerSpecificationXml;
import com.ibm.team.jrs.service.IJRSSchemaIndexerService;
import com.ibm.team.jrs.service.indexing.IXMLIndexingSchemaService;
import com.ibm.team.jrs.service.internal.util.Atom;
import com.ibm.team.jrs.service.internal.util.HttpResourceUtil;
import com.ibm.team.jrs.service.internal.util.ProgressResource;
import com.ibm.team.jrs.service.internal.util.Queries;
import com.ibm.team.jrs.service.internal.util.XmlResourceUtil;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.TeamRawService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.eclipse.emf.ecore.EObject;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class JRSSchemaIndexerService extends TeamRawService implements IJRSSchemaIndexerService {
	/**
	 * The runnable only queues the reindex task, passing the progress resource as its parameter.
	 * IOException is wrapped because run may throw only TeamRepositoryException.
	 */
	private class ResourceRunnable implements ITransactionRunnable<Object> {
		private Resource progressResource;
		public ResourceRunnable(Resource progressResource) {
			this.progressResource = progressResource;
		}
		public Object run() throws TeamRepositoryException {
			try {
				doRun();
			} catch (IOException e) {
				throw new TeamRepositoryException(e);
			}
			return null;
		}

		public void doRun() throws IOException, TeamRepositoryException {
			ITransactionService transactionService= (ITransactionService) getService(ITransactionService.class);
			EObject[] parameters = new EObject[] { progressResource };
			transactionService.executeTaskAfterCurrentOutermostTransaction("com.ibm.team.jrs", "JRSReIndexer", parameters);
		}
	}
	
	/**
	 * The quoted form of this namespace is read-only for PUT and DELETE.
	 */
	public static final String SCHEMA_DEFAULT_ATOM = "http://www.w3.org/2005/Atom";
	public static final String SCHEMA_DEFAULT_JRS_REDIRECT = "http://galbenia.net/xmlns/v0.6";
	public static final String CT_SCHEMA_RESOURCE = ContentTypes.CT_APP_XML;
	/**
	 * A step is one character from the first class followed by zero or more from the second,
	 * because the "*" appended in RE_XPATH_SUBSET binds only to the last class. So a name must
	 * start with a letter, currency sign, '-' or '_', and may contain '.' after that.
	 */
	private static final String RE_STEP  = "[\\p{L}\\p{Sc}\\-_]" +
		       "[\\p{L}\\p{Sc}\\.\\-_]";
	public static final String RE_XPATH_SUBSET = 
		       "^\\.|" + 
		       "local-name\\(\\)|" + 
		       "(?:\\.?//?|/?/?)@?" + RE_STEP + "*" +  
		       "(?:/@?" + RE_STEP + "*)*$";
		      
	
	/**
	 * Shared by all requests to this service. A POST with "reindex" is refused with 400 while this
	 * is true.
	 */
	private AtomicBoolean reindexerRunning = new AtomicBoolean(false);
	
	/**
	 * The reindexer running state.
	 * 
	 * @return the reindexerRunning
	 */
	public boolean getReindexerRunning() {
		return reindexerRunning.get();
	}

	/**
	 * @param running the reindexerRunning to set
	 */
	public void setReindexerRunning(boolean running) {
		this.reindexerRunning.set(running);
	}
	
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		Http.ValidationResponse valid = HttpResourceUtil.validateConditionalHeaders(request, false);
		if (!valid.isValid()) {
			response.sendError(valid.statusCode, valid.message);
			return;
		}
		
		if (uri.equals("")) {
			renderAllSchemas(request, response, true);
		} else if (uri.startsWith("progress/")){
			//get reindexer progress resource
			renderProgressResource(uri, request, response);
		}else{
			//get schema
			try {
				renderOneSchema(uri, request, response, true);
			} catch (TeamRepositoryException e) {
				getLog().error("An error occurred retrieving the schema: " + uri + "(" + e + ")");
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			} catch (IOException e){
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
				return;
			}
		}
		
	}
	
	public void perform_HEAD(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		Http.ValidationResponse valid = HttpResourceUtil.validateConditionalHeaders(request,false);
		if (!valid.isValid()) {
			response.sendError(valid.statusCode, valid.message);
			return;
		}
		//get all schemas
		if (uri.equals("")) {
			renderAllSchemas(request, response, false);
		} else if (uri.startsWith("progress/")){
			//check reindexer
			response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED);
			return;
		}else{
			//get schema
			try {
				renderOneSchema(uri, request, response, false);
			} catch (TeamRepositoryException e) {
				getLog().error("An error occurred retrieving the schema: " + uri + "(" + e + ")");
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			} catch (IOException e){
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			}
		}
	}
	
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		
		Http.ValidationResponse valid = HttpResourceUtil.validateConditionalHeaders(request,false);
		if (!valid.isValid()) {
			response.sendError(valid.statusCode, valid.message);
			return;
		}
		// Schemas are created only at the base resource. The namespace comes from the body, not
		// the URL.
		if (!"".equals(uri)){
			//you can only POST to the base resource
			Http.sendMethodNotAllowed(response, new Http.Method[]{Http.Method.GET, Http.Method.HEAD, Http.Method.PUT, Http.Method.DELETE});
			return;
		}
		
		if (!permissionGranted()){
			// PUT and DELETE send the same header and value when the permission check fails.
			response.setHeader("X-Extended-Error-Code", "10004");
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		
		//check if this is a reindex request
		if (request.getParameterMap().containsKey("reindex")){
			if (this.getReindexerRunning()){
				getLog().error("Reindex operation already running");
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Reindex operation already running");
				return;
			}
			
			//trigger reindex 
			getLog().info("Invoking the index operation");
			
			/*
			 * Create a resource that represents the process
			 */
			Resource progressResource = null;
			
			try {
				progressResource = this.createProgressResource("/jazz/indexing-rules/progress/");
			} catch (TeamRepositoryException e) {
				getLog().error("An error occurred creating a temporary resource", e);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			}
			
			/*
			 * schedule the reindex task
			 */
			try {
				ITransactionService txService = (ITransactionService) getService(ITransactionService.class);
				// This only schedules JRSReIndexer to run after the outermost transaction. The
				// reindex itself does not run inside this request.
				txService.runInTransaction(true, new ResourceRunnable(progressResource));
			} catch (TeamRepositoryException e) {
				getLog().error("An error occurred scheduling the async task", e);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			} finally {
				/*
				 * set the running flag 
				 */
				reindexerRunning.set(true);
			}
			/*
			 * RESPOND
			 */
			response.setContentType(ContentTypes.CT_APP_XML);
			// 202 with the progress resource URI. Clients poll it through GET "progress/...".
			Http.setLocation(response, progressResource.getUri());
			response.setStatus(HttpServletResponse.SC_ACCEPTED);
			return;
		}
		
		// Only support XML for application/xml
		if (!ContentTypes.isContentTypeMatch(request.getContentType(), CT_SCHEMA_RESOURCE) ) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Invalid MIME type, expecting "+CT_SCHEMA_RESOURCE);
			return;
		}
		
		XMLSchema schema = null;
		IContributor author = null;
		
		try {
			schema = createSchema(uri, request);
			
			// Read the schema we just created from the db
			author = Atom.getAuthor(schema, (IRepositoryItemService) getService(IRepositoryItemService.class));
			
		} catch (IOException e) {
			getLog().error("An I/O error occured creating the schema: " + uri + "("+ e + ")");
			response.sendError( HttpServletResponse.SC_BAD_REQUEST,  "Server exception: " + e);
			return;
		} catch (IllegalArgumentException e) {
			getLog().error("A validation error occured creating the schema: " + uri + "("+ e + ")");
			response.sendError( HttpServletResponse.SC_BAD_REQUEST,  "Validation error: " + e );
			return;
		} catch (Exception e){
			getLog().error("Something bad:", e);
			getLog().error("An error occurred creating the schema: " + uri + "("+ e + ")");
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Server exception: " + e);
			return;
		}
		
		// Echo the entry we wrote back to the caller
		
		response.setContentType(ContentTypes.CT_APP_ATOM_ENTRY);
		// The Location uses the quoted namespace, the form this service accepts as uri. The entry
		// link uses the raw namespace.
		Http.setLocation(response, "/jazz/indexing-rules/" + schema.getUriFriendlyNamespace());
		Atom.buildEntry(response.getOutputStream(), schema, author, schema.getNamespace(), "/jazz/indexing-rules/" + schema.getNamespace());
		response.setStatus(HttpServletResponse.SC_CREATED);
		
	}

	
	/**
	 * Create the resource that we use for starting and tracking the progress of the asynchronous process.
	 * We return the resource that has a URI that represents the time-stamped progress resource name.
	 * 
	 * @param uriBase <String> base URI for the progress resource to which we append the timestamp
	 * @return \<Resource\> reference to the saved progress resource
	 * @throws TeamRepositoryException
	 */
	private Resource createProgressResource(String uriBase) throws TeamRepositoryException  {
		//get timestamp for progress resource
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd'T'HHmmss.SSS");
		SimpleDateFormat tzf = new SimpleDateFormat("Z");
		Date d = new Date(System.currentTimeMillis());
		String tz = tzf.format(d);
		tz = tz.substring(0,3) + tz.substring(3);
		String date = df.format(d) + tz;
		
		/*
		 * create the content
		 */
		IContentService contentService = (IContentService) getService(IContentService.class);
		// The initial progress document records the operation as "reindexing" with state
		// "running".
		ProgressResource progress = new ProgressResource("reindexing", "running");
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		progress.write(baos);
		IContent content = contentService.storeContent2("application/xml", "",
				new ByteArrayInputStream(baos.toByteArray()), baos.size(), null);
		
		/*
		 * Create the resource
		 */
		Resource resource = JrsFactory.eINSTANCE.createResource();
		resource = (Resource) resource.getWorkingCopy();
		// The progress resource is stored under the public context, so getProgressResource can
		// find it by URI.
		resource.setContextId(IContext.PUBLIC);
		resource.setUri(uriBase +date);
		resource.setContent(content);
		resource.setContentType(ContentTypes.CT_APP_XML);
		
		/*
		 * Save it
		 */
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		Resource saved = (Resource) itemService.saveItem(resource);
		
		return saved;
	}
	
	/**
	 * Only PermissionDeniedException means "no". Any other exception from assertPermission
	 * propagates to the caller.
	 */
	private boolean permissionGranted() {
		IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
		try {
			permissionService.assertPermission("JazzAdmins");
			return true;
		} catch (PermissionDeniedException e) {
			return false;
		}

	}
	public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		Http.ValidationResponse valid = HttpResourceUtil.validateConditionalHeaders(request,true);
		if (!valid.isValid()) {
			response.sendError(valid.statusCode, valid.message);
			return;
		}
		
		if ("".equals(uri)){
			//you can't PUT to the base resource
			Http.sendMethodNotAllowed(response, new Http.Method[]{Http.Method.GET, Http.Method.HEAD, Http.Method.POST});
			return;
		}
		
		// Progress resources are created only by a reindex POST and are never replaced.
		if(uri.startsWith("progress/")){
			Http.sendMethodNotAllowed(response, new Http.Method[]{Http.Method.GET, Http.Method.HEAD, Http.Method.DELETE});
			return;
		}

		/*
		 * permission check
		 */
		if (!permissionGranted()) {
			response.setHeader("X-Extended-Error-Code",
					"10004");
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		
		// Compared with equals, so the header must be exactly CT_SCHEMA_RESOURCE, parameters
		// included. POST uses isContentTypeMatch instead.
		if (!CT_SCHEMA_RESOURCE.equals(request.getContentType())) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		
		
		// fail if this is the Atom namespace
		if (uri.equals(onewayQuoteUrl(SCHEMA_DEFAULT_ATOM))) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN, "The namespace specified is read-only.");
			return;
		}
		
		XMLSchema schema = null;
		IContributor author = null;
		
		try {
			schema = createSchema(uri, request);
			
			// Read the schema we just created from the db to get the author
			author = Atom.getAuthor(schema, (IRepositoryItemService) getService(IRepositoryItemService.class));
			
		}
		catch (IllegalArgumentException e) {
			getLog().error("A validation error occured creating the schema: " + uri + "("+ e + ")");
			response.sendError( HttpServletResponse.SC_BAD_REQUEST,  "Validation error: " + e );
			return;
		}
		catch (FileNotFoundException e) {
			getLog().error("no schema exists for: " + uri + "("+ e + ")");
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		} catch (IOException e) {
			response.sendError( HttpServletResponse.SC_BAD_REQUEST,  "Server exception: " + e);
			return;
		} catch (Exception e){
			getLog().error("An error occurred creating the schema: " + uri + "("+ e + ")");
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Server exception: " + e);
			return;
		}
		
		// Echo the entry we wrote back to the caller
		
		response.setHeader("Location","/jazz/indexing-rules/" + Atom.uriSafe(schema.getUriFriendlyNamespace()));
		Atom.buildEntry(response.getOutputStream(), schema, author, schema.getNamespace() , "/jazz/indexing-rules/" + schema.getNamespace());
		response.getOutputStream().flush();
		response.setStatus(HttpServletResponse.SC_OK);

		
	}
	
	/**
	 * Actually store a new schema into the repository.
	 * 
	 * @param uri
	 *            URI of the new schema.
	 * @param request
	 *            HTTP servlet request object.
	 * @return XMLSchema schema object that was written into the repository.
	 * @throws TeamRepositoryException
	 *             in case there were errors creating the schema.
	 * @throws IOException 
	 */
	private XMLSchema createSchema(String uri, HttpServletRequest request)
			throws TeamRepositoryException, IOException, IllegalArgumentException {
			// The body stream is read directly, and the HTTP method decides between create and
			// update.
			final InputStream is = request.getInputStream();
			return createSchemaFromXML(uri, is, request.getMethod());
	}
	
	public static String onewayQuoteUrl(String url) {
		return url	.replace(":", "_")
					.replace("/", "_")
					.replace("?", "_")
					.replace("&","_")
					.replace("=","_")
					.replace("+","_")
					.replace("#","_")
					.replace(" ","_");
					
	}
	
	private XMLSchema createSchemaFromXML(String uri, final InputStream is, String method) throws
			IllegalArgumentException, TeamRepositoryException, IOException {
		
		// Parse the xml
		Document doc = null;
		try  {
			DocumentBuilder loader = XmlDocument.createNewBuilder();
			doc = loader.parse(is);

		} catch (ParserConfigurationException e) {
			getLog().error("Error parsing xml indexing rules.", e);
			throw new TeamRepositoryException(e);
		} catch (SAXException e) {
			throw new IllegalArgumentException("Must be a well formed XML Indexer specification.");
		} 
		
		IndexerSpecificationXml specWrapper = new IndexerSpecificationXml(doc);
		final String schemaNamespace = specWrapper.getNamespace();
		String onlyForType = specWrapper.getOnlyForType();
		final String uriFriendlyNamespace = onewayQuoteUrl(schemaNamespace);
		
		
		XMLSchema schema = null;
		IXMLIndexingSchemaService schemaService = (IXMLIndexingSchemaService) getService(IXMLIndexingSchemaService.class);
		
		// method must be "POST" or "PUT". POST requires that no schema exists for the namespace,
		// and PUT requires that one does. For any other value, schema is still null when the
		// working copy is taken below.
		if (method.equals("POST")){
			schema = (XMLSchema) schemaService.getSchemaByNS(schemaNamespace);
			if (schema != null) {
				throw new IllegalArgumentException("Schema already exists for " + schemaNamespace);
			}
			schema = JrsFactory.eINSTANCE.createXMLSchema();
		}else if (method.equals("PUT")){
			schema =  (XMLSchema) schemaService.getSchemaByNS(schemaNamespace);
			if (schema == null) {
				throw new FileNotFoundException("No schema exists for " + schemaNamespace);
			}
			// make sure is this actually the right schema for the namespace!
			if (!schema.getUriFriendlyNamespace().equals(uri)) {
                throw new IllegalArgumentException("Schema namespace " + schema.getNamespace() + " must equal " + uri);
			}
			
		}
		
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);

		/*
		 * fill out the schema fields
		 */
		schema = (XMLSchema) schema.getWorkingCopy();
		schema.setContextId(IContext.PUBLIC);
		schema.setNamespace(schemaNamespace);
		schema.setUriFriendlyNamespace(uriFriendlyNamespace);
		schema.setOnlyForType(onlyForType);
		// Dropping the old descriptions makes a PUT replace the rule set rather than append to it.
		// The loop below rebuilds the list from the submitted rules.
		schema.getIndexDescriptions().clear();
		
		for (IndexerSpecificationXml.Index rule : specWrapper.getRules()){
			//check for secondaryResource
			if (rule instanceof IndexerSpecificationXml.SecondaryResource){
				IndexerSpecificationXml.SecondaryResource secondaryResource = (IndexerSpecificationXml.SecondaryResource) rule;
				// The secondary resource passes its own element as secondaryResource.
				// createIndexDescriptions adds nothing for it when it has nested indexes and no
				// properties.
				createIndexDescriptions((IndexerSpecificationXml.SecondaryResource) rule, secondaryResource.getElement(), schema, itemService);
				if (secondaryResource.getIndexes().size() > 0){
					//we can't have a predicate or an object if we have sub indexes
					if (! rule.getObject().equals("") || ! rule.getPredicate().equals("")){
						throw new IllegalArgumentException(rule.localName()+" must not specify the predicate or object "+
								"attributes if it contains other elements.");
					}
				}
				for (IndexerSpecificationXml.Index secondaryRule : secondaryResource.getIndexes()){
					// Nested rules get the secondary resource's element, so the regex check is
					// skipped for them and a relative element is expected.
					createIndexDescriptions(secondaryRule, secondaryResource.getElement(), schema, itemService);
				}
			}else{
				//add the index description
				createIndexDescriptions(rule, null, schema, itemService);
			}
			
		}
		
		// save the indexer xml and link it to the schema
		createIndexerXmlFor(doc, schema);
		
		//save the schema
		schema = (XMLSchema) schemaService.saveXMLSchema(schema);
		
		//if this is not an update, we created a new xml indexer
		if (method.equals("POST")){
			Indexer indexer = JrsFactory.eINSTANCE.createIndexer();
			indexer = (Indexer) indexer.getWorkingCopy();
			indexer.setContextId(IContext.PUBLIC);
			indexer.setName(getIndexerName(schema));

			/*
			 * save it
			 */
			schemaService.saveXmlIndexer(indexer, schema);
		}
		
		return schema;
	}

	/**
	 * 
	 * @param doc
	 * @param schema
	 * @throws IOException
	 * @throws TeamRepositoryException 
	 */
	private void createIndexerXmlFor(Document doc, XMLSchema schema) throws IOException, TeamRepositoryException {
		IContent content = XmlResourceUtil.createContentFor(doc, HttpUtil.CharsetEncoding.UTF8.toString(), ContentTypes.CT_TEXT_XML, (IContentService) getService(IContentService.class));
		//create or update the indexerXml
		
		IResourceHandle resourceHandle = schema.getIndexerXml();
		
		Resource resource = null;
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		// The first save creates the resource with its URI, creator and creation time. Later saves
		// reuse the stored resource and replace only its content.
		if (resourceHandle == null){
			//create the resource
			resource = JrsFactory.eINSTANCE.createResource();
			resource = (Resource) resource.getWorkingCopy();
			resource.setContextId(IContext.PUBLIC);
			resource.setContentType(CT_SCHEMA_RESOURCE);
			resource.setUri(getIndexerXmlUri(schema));
			resource.setCreator(getAuthenticatedContributor());
			resource.setCreated(new Timestamp(System.currentTimeMillis()));
		}else{
			resource = (Resource) itemService.fetchItem(resourceHandle, IRepositoryItemService.COMPLETE);
			resource = (Resource) resource.getWorkingCopy();
		}
		resource.setContent(content);
		resource = (Resource) ((IRepositoryItemService) getService(IRepositoryItemService.class)).saveItem(resource);
		schema.setIndexerXml(resource);
		
	}

	/**
	 * Get the uri for the schema resource that is in the repository.
	 * @param schema \<Schema\> schema object for which we are finding the resource.
	 * @return \<String\> uri for the schema resource.
	 */
	private String getIndexerXmlUri(IXMLSchema schema) {
		// This is the same path the POST Location header points to.
		return "/jazz/indexing-rules/" + schema.getUriFriendlyNamespace();
	}

	/**
	 * Save the index description object.
	 * @param rule only pick up the element, predicate, and object (even though these
	 * may be from a sub-rule.)
	 * @param secondaryResource
	 * @param schema
	 * @param itemService
	 * @throws TeamRepositoryException
	 */
	private void createIndexDescriptions(
			IndexerSpecificationXml.Index rule,
			String secondaryResource,
			XMLSchema schema,
			IRepositoryItemService itemService) throws TeamRepositoryException {
	
		IndexDescription index ;
		
		//validate the element using a regex
		
		if (secondaryResource == null){
			// Only top-level rules are checked against RE_XPATH_SUBSET. Everything else in this
			// method only warns, so non-absolute or non-relative paths are still stored.
			if (!rule.getElement().matches(RE_XPATH_SUBSET)){
				throw new IllegalArgumentException("element value '" + rule.getElement() + "' not valid.");
		        
			}
		} 
		
		if (secondaryResource == null  && !rule.getElement().equals("")){
			//drop a warning if not an absolute path
			if (!rule.getElement().startsWith("/")){
				getLog().warn("element must specify an absolute XPath expression: " + rule.getElement());
			}
		}
		
		if (secondaryResource != null  && !rule.getElement().equals("")){
			//drop a warning if not a relative path
			if (!rule.getElement().startsWith(".")){
				getLog().warn("An index rule inside a secondaryResource rule must specify a relative XPath expression for element: " + rule.getElement());
			}
		}
		
	
		List<IndexerSpecificationXml.Property> properties = rule.getProperties();
		String xpathForRule = rule.getXPath();
		
		//setup element
		if (rule.getProperties().size() == 0){
			if (rule instanceof IndexerSpecificationXml.SecondaryResource){
				if (((IndexerSpecificationXml.SecondaryResource)rule).getIndexes().size() > 0){
					//if we have sub-indexes without properties, just ignore this
					return;
				}
			}
			
			index = JrsFactory.eINSTANCE.createIndexDescription();
			
			if (rule.getPredicate() != null && !rule.getPredicate().equals("")){
				if (!rule.getPredicate().startsWith(".")){
					getLog().warn("predicate must specify a relative XPath expression: " + rule.getPredicate());
				}
			}
			if (rule.getObject() != null && !rule.getObject().equals("")){
				if (!rule.getObject().startsWith(".")){
					getLog().warn("object must specify a relative XPath expression: " + rule.getObject());
				}
			}
		
		//setup indexType
		
			index = (IndexDescription) index.getWorkingCopy();
			index.setContextId(IContext.PUBLIC);
			index.setElement(rule.getElement());
			index.setPredicate(rule.getPredicate());
			index.setObject(rule.getObject());
			index.setObjectType(IndexType.get(rule.getObjectType()));
			index.setSecondaryResource(secondaryResource);
			
			
			//save it
			schema.getIndexDescriptions().add(itemService.saveItem(index));
			
		}else{
			//setup the properties
			if (rule.getObject().equals("")
					&& rule.getPredicate().equals("")){
				for (IndexerSpecificationXml.Property property : properties){
					//for each property
					index = JrsFactory.eINSTANCE.createIndexDescription();
					
					index = (IndexDescription) index.getWorkingCopy();
					if (property.getPredicate() != null && !property.getPredicate().equals("")){
						if (!property.getPredicate().startsWith(".")){
							getLog().warn("predicate must specify a relative XPath expression: " + property.getPredicate());
						}
					}
					if (property.getObject() != null && !property.getObject().equals("")){
						if (!property.getObject().startsWith(".")){
							getLog().warn("object must specify a relative XPath expression: " + property.getObject());
						}
					}
					
				
				//setup indexType
					index.setContextId(IContext.PUBLIC);
					index.setElement(rule.getElement());
					index.setPredicate(property.getPredicate());
					index.setObject(property.getObject());
					index.setObjectType(IndexType.get(property.getObjectType()));
					index.setSecondaryResource(secondaryResource);
					index.setPropertyGroup(xpathForRule);
		
					//save
					schema.getIndexDescriptions().add(itemService.saveItem(index));
				}
			}else{
				throw new IllegalArgumentException(rule.localName()+" must not specify the predicate or object "+
						"attributes if it contains other elements.");
			}
		}
		
	}

		
	public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		Http.ValidationResponse valid = HttpResourceUtil.validateConditionalHeaders(request,true);
		if (!valid.isValid()) {
			response.sendError(valid.statusCode, valid.message);
			return;
		}
		
		if ("".equals(uri)){
			//you can't DELETE the base resource
			Http.sendMethodNotAllowed(response, new Http.Method[]{Http.Method.GET, Http.Method.HEAD, Http.Method.POST});
			return;
		}
		if (!permissionGranted()) {
			response.setHeader("X-Extended-Error-Code",
					"10004");
			response.sendError(HttpServletResponse.SC_FORBIDDEN);
			return;
		}
		
		
		IItem deleteMe = null;
		
		// fail if this is the Atom namespace
		if (uri.equals(onewayQuoteUrl(SCHEMA_DEFAULT_ATOM))) {
			response.sendError(HttpServletResponse.SC_FORBIDDEN, "The namespace specified is read-only.");
			return;
		}
		
		try {
			// Progress resources are looked up by full URI and deleted as plain items. Everything
			// else is treated as a quoted namespace.
			if (uri.startsWith("progress/")){
				deleteMe = this.getProgressResource("/jazz/indexing-rules/"+uri);
			}else{
				deleteMe = getSchema(uri);
			}
		} catch (TeamRepositoryException e) {
			getLog().error("An error occurred retrieving the item: "+uri+", exception:"+e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}
		
		if (deleteMe == null){
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		}else{
			IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			try {
				if (deleteMe instanceof IXMLSchema){
					IXMLIndexingSchemaService schemaService = (IXMLIndexingSchemaService) getService(IXMLIndexingSchemaService.class);
					IXMLSchema schema = (IXMLSchema) deleteMe;
					//delete the indexer
					schemaService.deleteIndexerFor(schema);
					//delete its associated indexerXml
					IResourceHandle indexerXml = schema.getIndexerXml();
					itemService.deleteItem(indexerXml);
					//delete the schema
					schemaService.deleteXMLSchema(schema);
				}else{
					itemService.deleteItem(deleteMe);
				}
			
				response.setStatus(HttpServletResponse.SC_OK);
			} catch (TeamRepositoryException e) {
				getLog().error("An error occurred deleting the item: "+uri+", exception:"+e);
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
				return;
			}
				
		}
		
		
	}

	

	/**
	 * Do the work to render the index of all schemas. Only do the work for the actual body if
	 * returnBody is true, but always set the headers.
	 * 
	 * @param request HTTP servlet request object.
	 * @param response HTTP servlet response object.
	 * @param returnBody boolean indicating whether to render the output.
	 * @throws IOException in case of an I/O error writing the response.
	 */
	private void renderAllSchemas(HttpServletRequest request, HttpServletResponse response, boolean returnBody)
			throws IOException {
		
		final IQueryService queryService = (IQueryService) getService(IQueryService.class);
		final IItemQuery getAllSchemasQuery = Queries.getAllSchemasQuery();
		try {
			IItemQueryPage page = queryService.queryItems(getAllSchemasQuery, new Object[]{}, 100);
			int resultSize = page.getResultSize();
			int count = page.getSize();
			int total = 0;
			response.setContentType(ContentTypes.CT_APP_ATOM);
			// For HEAD only the content type and status are set. The query above still runs, so a
			// query failure yields 500.
			if (returnBody){
				// The feed is built in memory so that Last-Modified can be set after every schema
				// has been seen. Headers cannot follow body bytes that were already written.
				ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
				PrintStream printStream = new PrintStream(baos, false, HttpUtil.CharsetEncoding.UTF8.toString());
				Atom.buildFeedHeader(printStream, "JRS Schemas", Formatter.toXmlString(new Date(System.currentTimeMillis())), "/jazz/indexing-rules/"); 
				Date lastModified = null;
				// Pages hold up to 100 items, and total advances by the first page's size.
				// Example: resultSize 250 fetches pages at offsets 100 and 200.
				while(total < resultSize){
					@SuppressWarnings("rawtypes")
					List list = page.getItemHandles();
					IItem[] schemas = ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItems((IItemHandle[]) list.toArray(), IRepositoryItemService.COMPLETE);
					for (int i = 0; i < schemas.length; i++) {
						IXMLSchema schema = (IXMLSchema) schemas[i];
						IContributor author = Atom.getAuthor(schema, (IRepositoryItemService) getService(IRepositoryItemService.class));
						if (lastModified == null) {
							//use whatever date at first
							lastModified = schema.modified();
						}else if (lastModified.before(schema.modified())){
							lastModified = schema.modified();
						}
						String schemaNamespace = schema.getNamespace();
						String schemaURI = "/jazz/indexing-rules/" + schema.getUriFriendlyNamespace();
						if (returnBody){
							Atom.buildEntry(printStream, schema, author, schemaNamespace, schemaURI);
						}
					}
					//go get the next one
					total = total + count;
					if (total < resultSize){
						page = (IItemQueryPage) queryService.fetchPage(page.getToken(),total, 100);
					}
				}
				
				// Last-Modified is the newest schema modification time, or the current time when
				// there are no schemas.
				if (lastModified == null) {
					lastModified = new Date(System.currentTimeMillis());
				}
				
				Http.setLastModified(response, lastModified);
				if (returnBody){
					Atom.buildFeedFooter(printStream);
					
				}
				printStream.flush();
				response.getOutputStream().write(baos.toByteArray());
			}
			response.setStatus(HttpServletResponse.SC_OK);
			response.getOutputStream().flush();
		
		}catch (TeamRepositoryException e) {
			getLog().error("renderAllSchemas, exception:"+e);
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	
	/**
	 * Get the schema and return it in the format the client has asked for. If no Accept header or if
	 * the Accept header is "*\/*" then default to XML.
	 * 
	 * @param uri String of schema to be fetched.
	 * @param request HTTP servlet request object.
	 * @param response HTTP servlet response object.
	 * @param returnBody boolean indicating whether to render the actual output or just the headers.
	 * @throws IOException in case of an I/O error writing the response.
	 * @throws TeamRepositoryException 
	 */
	private void renderOneSchema(String uri, HttpServletRequest request, HttpServletResponse response, boolean returnBody)
			throws IOException, TeamRepositoryException {
		IXMLSchema schema = null;
		try {
			schema = getSchema(uri);
			if (schema == null) {
				getLog().error("schema is null. uri: "+uri);
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
		} catch (TeamRepositoryException e) {
			getLog().error("schema caused exception. uri: "+uri+", exception:"+e);
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}

		HttpResourceUtil.setETag(response, schema);
		Http.setLastModified(response, schema.modified());
		String contentType = request.getHeader("Accept");
		if (contentType == null || ContentTypes.CT_ANY_ANY.equals(contentType)){
			contentType = ContentTypes.CT_TEXT_XML;
		}
		
		// Substring matching: an Accept header naming both XML and JSON gets XML, and anything
		// unrecognised falls back to XML.
		if (contentType.contains(ContentTypes.CT_TEXT_XML)){
			contentType = ContentTypes.CT_TEXT_XML;
		}else if(contentType.contains(ContentTypes.CT_TEXT_JSON)){
			contentType = ContentTypes.CT_TEXT_JSON;
		}else{
			contentType = ContentTypes.CT_TEXT_XML;
		}
		
		response.setContentType(contentType);
		response.setStatus(HttpServletResponse.SC_OK);
		if (returnBody){
			// writeOutSchema streams the stored indexer document unchanged, whatever outputType
			// says.
			writeOutSchema(contentType, schema, response);
		}else{
			response.getOutputStream().flush();
		}
		
		
	}
	
	/**
	 * Get the schema for this namespace. This just uses a simple queryService query for now.
	 * 
	 * @param uriFriendlyNamespace \<String\>  uriFriendly namespace whose schema we want to retrieve.
	 * @return IXMLSchema The IXMLSchema representation of the given namespace or <code>null</code>
	 *         if there isn't one.
	 * @throws TeamRepositoryException is thrown if the schema could not be fetched.
	 */
	public IXMLSchema getSchema(String uriFriendlyNamespace) throws TeamRepositoryException {
		IQueryService queryService = (IQueryService) getService(IQueryService.class);
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		
		return Queries.queryForSchemaByNS(queryService, itemService, uriFriendlyNamespace);
	}
	
	/**
	 * Index name as they type in the database
	 * 
	 * @param schema
	 * @return
	 */
	public static String getIndexerName(IXMLSchema schema){
		return getIndexerName(schema.getNamespace());
	}
	
	/**
	 * Index name as they type in the database
	 * 
	 * @param namespace
	 * @return
	 */
	public static String getIndexerName(String namespace){
		// Built from the raw namespace, so the name can contain ':' and '/'.
		return "/jazz/indexing-rules/"+namespace;
	}
	

	/**
	 * Do the work to render the index of a progress resource.
	 * 
	 * @param uri URI of the resource to be fetched.
	 * @param response HTTP servlet response object.
	 */
	protected void renderProgressResource(String uri,
			HttpServletRequest request,
			HttpServletResponse response) {
		
		try {
			// The full path is rebuilt from the relative uri so it equals the URI stored by
			// createProgressResource.
			Resource progressResource = getProgressResource("/jazz/indexing-rules/"+uri);
			if (progressResource != null){
				IContent content = progressResource.getContent();
				response.setContentLength((int)content.getRawLength());
				response.setContentType(progressResource.getContentType());
				if (!"".equals(content.getCharacterEncoding())){
					response.setCharacterEncoding(content.getCharacterEncoding());
				}
				HttpResourceUtil.setETag(response, progressResource);
				Http.setLastModified(response, progressResource.getModified());
				IContentService contentService = (IContentService) this.getService(IContentService.class);
				
				contentService.retrieveContent(content, response.getOutputStream());
				response.setStatus(HttpServletResponse.SC_OK);
			}else{
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
			}
			
		} catch (Exception e) {

			getLog().error("Schema service ignoring, exception:"+e);
			
		} 
		
		

	}
	
	/**
	 * Returns null when no resource has this exact URI, and the callers turn that into 404.
	 */
	protected Resource getProgressResource(String uri) throws TeamRepositoryException{
		IQueryService queryService = (IQueryService) getService(IQueryService.class);
		Log log = getLog();
		IItemHandle handle = Queries.queryForResourceByURI(queryService, log, uri);
		if (handle == null){
			return null;
		}
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		return (Resource) itemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
	}
	
	/**
	 * Get the raw data for this schema and push it out. It should be in the format
	 * described by outputType (eg. xml, json, etc.)
	 * 
	 * @param outputType At the moment only CT_TEXT_XML is supported and it is the default.
	 * @param schema
	 * @param response
	 * @throws IOException
	 * @throws TeamRepositoryException 
	 */
	private void writeOutSchema(String outputType, IXMLSchema schema, HttpServletResponse response) throws IOException, TeamRepositoryException {
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);

		//this resource lives in the repository
		Resource xmlResource = (Resource) itemService.fetchItem(schema.getIndexerXml(), IRepositoryItemService.COMPLETE);
		//contents of the schema
		IContent content = xmlResource.getContent();
		IContentService contentService = (IContentService) getService(IContentService.class);
		contentService.retrieveContent(content, response.getOutputStream());
	
	}
	
	public void uploadIndexingRule(InputStream is) throws TeamRepositoryException, IOException {
		// The uri argument is only compared on PUT, so an empty string is enough for a create.
		this.createSchemaFromXML("", is, "POST");
	}

}
