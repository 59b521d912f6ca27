/*
 * Serves the text-indexing rule sets over HTTP as a raw service and stores each one as a
 * repository item. GET and HEAD on an empty uri list every schema as an Atom feed, and on a
 * non-empty uri return the specification XML stored for one schema. POST (on the empty uri) and
 * PUT (on a schema id) parse the request body as XML, check it against the text index
 * specification rules, and turn it into a schema item. That item links either a default-text
 * description or a fields description, plus a resource that holds the submitted XML. DELETE
 * removes both the stored XML resource and the schema item. Writes require the JazzAdmins
 * permission, and validation failures come back as 400 responses that carry a specific error code.
 */
package com.ibm.team.jfs.search.internal;

import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.xml.util.XmlDocument;
import com.ibm.team.jfs.indexing.service.internal.schema.SchemaIndexerService;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.internal.http.Formatter;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jfs.resource.IResource;
import com.ibm.team.jfs.resource.IResourceHandle;
import com.ibm.team.jfs.resource.IXMLSchema;
import com.ibm.team.jfs.resource.internal.ContentType;
import com.ibm.team.jfs.resource.internal.DefaultTextDescription;
import com.ibm.team.jfs.resource.internal.DefaultTextDescriptionHandle;
import com.ibm.team.jfs.resource.internal.DefaultTextIndexType;
import com.ibm.team.jfs.resource.internal.FieldDescription;
import com.ibm.team.jfs.resource.internal.FieldsTextDescription;
import com.ibm.team.jfs.resource.internal.Resource;
import com.ibm.team.jfs.resource.internal.ResourceFactory;
import com.ibm.team.jfs.resource.internal.XMLTextSchema;
import com.ibm.team.jfs.resource.service.IResourceService;
import com.ibm.team.jfs.resource.service.internal.util.Atom;
import com.ibm.team.jfs.resource.service.internal.util.HttpResourceUtil;
import com.ibm.team.jfs.resource.service.internal.util.Queries;
import com.ibm.team.jfs.resource.service.internal.util.XmlResourceUtil;
import com.ibm.team.jfs.search.IClassicTextSchemaService;
import com.ibm.team.jfs.search.internal.xml.TextIndexerSpecificationXml;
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
import com.ibm.team.repository.common.validation.PropertyConstraintException;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.IInternalContentService;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Each handler treats the empty uri as the schema collection and any other uri as a single schema
 * looked up through getSchema.
 */
public class ClassicTextSchemaService extends TeamRawService implements IClassicTextSchemaService
{
	/**
	 * Namespace of the built-in schema, which perform_DELETE refuses to remove, matched in its
	 * quoted form.
	 */
	public static final String SCHEMA_DEFAULT_ATOM = "http://www.w3.org/2005/Atom";
	/**
	 * Media type required on POST and PUT bodies and recorded on each new stored specification
	 * resource.
	 */
	public static final String CT_SCHEMA_RESOURCE = ContentTypes.CT_APP_XML;
	/**
	 * Namespace the root element of a submitted specification must be in; validate compares it
	 * with the root's namespace URI.
	 */
	public static final String SCHEMA_TEXT_INDEX_SPEC = 
              "http://galbenia.net/xmlns/indexing/v0.6";
	
	/**
	 * One path step: the first character is a letter, currency symbol, hyphen or underscore, and
	 * only the quantified second class may also hold dots and digits. So "title" passes and
	 * "2title" does not.
	 */
	private static final String RE_STEP = "[\\p{L}\\p{Sc}\\-_][\\p{L}\\p{Sc}\\.\\-_0-9]";
	public static final String RE_XPATH_SUBSET = "^\\.|local-name\\(\\)|(?:\\.?//?|/?/?)@?"+RE_STEP+"*(?:/@?"+RE_STEP+"*)*$";
	// JRS error codes
	public static final String ERR_BAD_CONTENT_TYPE = "JRSTextSchemaService.badContentType";
	public static final String ERR_NOT_XML_DOC = "JRSTextSchemaService.notXml";
	public static final String ERR_WRONG_ROOT_ELEMENT = "JRSTextSchemaService.badRootElement";
	public static final String ERR_BAD_NAMESPACE = "JRSTextSchemaService.badNamespace";
	public static final String ERR_NO_FIELD_OR_DEFAULT_TEXT = "JRSTextSchemaService.noRulesSpecified";
	public static final String ERR_MIXING_FIELD_AND_DEFAULT_TEXT = "JRSTextSchemaService.bothFieldAndDefaultTextSpecified";
	public static final String ERR_TOO_MANY_FIELDS_ELEMENTS = "JRSTextSchemaService.tooManyFieldsElements";
	public static final String ERR_NO_FIELD_ELEMENTS = "JRSTextSchemaService.noFieldElements";
	public static final String ERR_NO_FIELD_NAMESPACE = "JRSTextSchemaService.noFieldNamespace";
	public static final String ERR_NO_MATCH_ATTRIBUTE = "JRSTextSchemaService.noMatchSpecified";
	public static final String ERR_INVALID_XPATH = "JRSTextSchemaService.invalidXpathLite";
	public static final String ERR_RESERVED_NAME_ATTRIBUTE_VALUE = "JRSTextSchemaService.reservedNameValue";
	public static final String ERR_INVALID_WEIGHT = "JRSTextSchemaService.invalidWeight";
	public static final String ERR_TOO_MANY_DEFAULT_TEXT_ELEMENTS = "JRSTextSchemaService.tooManyDefaultTextElements";
	public static final String ERR_MISSING_FOR_TYPES_ATTR_FOR_DEFAULT_TEXT = "JRSTextSchemaService.badForTypesForDefaultText";
	public static final String ERR_INVALID_INDEX = "JRSTextSchemaService.invalidIndexForDefaultText";
	
	@Override
	public void perform_GET(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException
	{
		// Conditional request headers are checked before anything else; GET and HEAD pass false
		// here while PUT and DELETE pass true.
		Http.ValidationResponse valid = HttpResourceUtil.validateConditionalHeaders(request, false);
		if (!valid.isValid()) {
			response.sendError(valid.statusCode, valid.message);
			return;
		}
		// An empty uri means the collection feed; any other uri is taken as one schema's id.
		if(uri.equals(""))
		{			
			renderAllSchemas(request, response, true);
		}
		else
		{
			try {
				renderOneSchema(uri, request, response, true);
			}
			catch(TeamRepositoryException ex)
			{
				getLog().error("An error occurred retrieving the schema: " + uri + "(" + ex + ")");
				// Repository failures become 500, while I/O failures while writing become 400.
				response.sendError(500);
			}
			catch(IOException ex){
				response.sendError(400);
			}
		}
	}

	/**
	 * Same routing as perform_GET, but with returnBody false, so status and headers are set
	 * without writing a feed or schema body.
	 */
	public void perform_HEAD(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException
	{
		Http.ValidationResponse valid = HttpResourceUtil.validateConditionalHeaders(request, false);
		if (!valid.isValid()) {
			response.sendError(valid.statusCode, valid.message);
			return;
		}

		if(uri.equals(""))
		{
			renderAllSchemas(request, response, false);
		}
		else
		{
			try {
				renderOneSchema(uri, request, response, false);
			}
			catch(TeamRepositoryException ex)
			{
				getLog().error("An error occurred retrieving the schema: " + uri + "(" + ex + ")");
				response.sendError(500);
				return;
			}
			catch(IOException ex){
				response.sendError(400);
			}
		}
	}

	@Override
	public void perform_POST(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException
	{
		// Checks run in a fixed order: conditional headers, then collection-only target, then
		// admin permission, then content type, and only then is the body read.
		Http.ValidationResponse valid = HttpResourceUtil.validateConditionalHeaders(request, false);
		if (!valid.isValid()) {
			Http.setError(response, valid.statusCode, valid.message);
			return;
		}
		// New schemas are created only on the collection; a POST to a schema id answers 405 with
		// the methods that id supports.
		if(!"".equals(uri)){
			Http.sendMethodNotAllowed(response, new Http.Method[]{Http.Method.GET, Http.Method.HEAD, Http.Method.PUT, Http.Method.DELETE});
			return;
		}
		
		if(!permissionGranted()){
			response.setHeader("X-Extended-Error-Code", "10004");
			Http.setError(response, 403, "FORBIDDEN");
			return;
		}

		// Uses a media-type match rather than exact equality, so parameters on the header do not
		// cause a rejection here.
		if(!ContentTypes.isContentTypeMatch(request.getContentType(), CT_SCHEMA_RESOURCE))
		{
			Http.setError(response, 400, ERR_BAD_CONTENT_TYPE, "Invalid MIME type, expecting " + CT_SCHEMA_RESOURCE);
			return;
		}
		
		XMLTextSchema schema = null;
		IContributor author = null;
		
		try {
			schema = createSchema(uri, request);
			author = Atom.getAuthor(schema, (IRepositoryItemService)getService(IRepositoryItemService.class));
		}
		catch(IOException ex){
			getLog().error("An I/O error occured creating the schema: " + uri + "(" + ex + ")",ex);
			Http.setError(response, 400, "Server exception: " + ex);
			return;
		}
		catch(JfsHttpException ex)
		{
			getLog().error("A validation error occured creating the schema: " + uri + "(" + ex + ")");
			handleHttpException(response, ex);
			return;
		}
		catch(PropertyConstraintException ex)
		{
			getLog().error("A validation error occured creating the schema: " + uri + "(" + ex + ")");
			response.sendError(400, "Validation error: " + ex);
			return;
		}
		catch(Exception ex)
		{
			getLog().error("An error occurred creating the schema: " + uri + "(" + ex + ")",ex);
			Http.setError(response, 500, "Server exception: " + ex);
			return;
		}		

		response.setContentType(ContentTypes.CT_APP_ATOM_ENTRY);
		// The new schema's item UUID is its uri under the rules path, used both for the Location
		// header and as the entry's link.
		Http.setLocation(response, "/jazz/text-indexing-rules/" + getUri(schema));
		Atom.buildEntry(response.getOutputStream(), schema, author, getUri(schema), "/jazz/text-indexing-rules/" + getUri(schema));
		response.setStatus(201);
	}

	private void handleHttpException(HttpServletResponse response,
			JfsHttpException ex) throws IOException {
		// When the exception carries an extended error code from assertTrue, that code is sent
		// with the status and message; any other JfsHttpException sends only its status and
		// message.
		if((Object)ex instanceof ExtendedHttpBadRequestException){
			Http.setError(response, ex.getStatusCode(), ((ExtendedHttpBadRequestException)(Object)ex).getJrsCode(), ex.getMessage());	
		}
		else{
			Http.setError(response, ex.getStatusCode(), ex.getMessage());
		}
	}

	/**
	 * The item's UUID string is the public identifier used in every Location header, feed link and
	 * stored resource uri.
	 */
	private String getUri(XMLTextSchema schema) {
		return schema.getItemId().getUuidValue();
	}

	/**
	 * Returns whether the current user has the JazzAdmins permission.
	 * This depends on a permission service being deployed in the app at the time of the call.
	 */
	private boolean permissionGranted()
	{
		IPermissionService permissionService = (IPermissionService)getService(IPermissionService.class);
		try {
			permissionService.assertPermission("JazzAdmins");
			return true;
		} catch (PermissionDeniedException e) {
			return false;
		}
	}

	/**
	 * Replaces the rules of an existing schema in place; the uri must name that schema, and the
	 * item keeps its id.
	 */
	@Override
	public void perform_PUT(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException
	{
		Http.ValidationResponse valid = HttpResourceUtil.validateConditionalHeaders(request, true);
		if (!valid.isValid()) {
			response.sendError(valid.statusCode, valid.message);
			return;
		}

		// PUT applies only to a single schema, so the collection answers 405 with the methods it
		// supports.
		if("".equals(uri)){
			Http.sendMethodNotAllowed(response, new Http.Method[]{Http.Method.GET, Http.Method.HEAD, Http.Method.POST});
			return;
		}
		
		if(!permissionGranted()){
			response.setHeader("X-Extended-Error-Code", "10004");
			response.sendError(403);
			return;
		}

		// Compares the header string exactly, so a content type with any appended parameter is
		// rejected here, unlike in perform_POST.
		if(!CT_SCHEMA_RESOURCE.equals(request.getContentType()))
		{
			Http.setError(response, 400, ERR_BAD_CONTENT_TYPE, "Invalid MIME type, expecting " + CT_SCHEMA_RESOURCE);
			return;
		}

		XMLTextSchema schema = null;
		IContributor author = null;
		
		try {
			schema = createSchema(uri, request);
			author = Atom.getAuthor(schema, (IRepositoryItemService)getService(IRepositoryItemService.class));
		}
		catch(JfsHttpException ex){
			getLog().error("A validation error occured creating the schema: " + uri + "(" + ex + ")");
			handleHttpException(response, ex);
			return;
		}
		catch(FileNotFoundException ex){
			getLog().error("no schema exists for: " + uri + "(" + ex + ")");
			response.sendError(404);
			return;

		}
		catch(IOException ex)
		{
			response.sendError(400, "Server exception: " + ex);
			return;
		}
		catch(Exception ex)
		{
			getLog().error("An error occurred creating the schema: " + uri + "(" + ex + ")");
			response.sendError(500, "Server exception: " + ex);
			return;
		}		

		// return an Atom Entry
		response.setHeader("Location", "/jazz/text-indexing-rules/" + Atom.uriSafe(getUri(schema)));
		Atom.buildEntry(response.getOutputStream(), schema, author, getUri(schema), "/jazz/text-indexing-rules/" + getUri(schema)); 
		response.getOutputStream().flush();
		response.setStatus(200);
	}

	/**
	 * The HTTP method name decides in createSchemaFromXML whether a new schema is made or an
	 * existing one is replaced.
	 */
	private XMLTextSchema createSchema(String uri, HttpServletRequest request) throws 
		TeamRepositoryException, IOException, ExtendedHttpBadRequestException
	{
		InputStream is = request.getInputStream();
		return createSchemaFromXML(uri, is, request.getMethod());
	}
	/**
	 * A parser setup failure is a server problem and is rethrown as TeamRepositoryException; a
	 * malformed document is a client error and becomes a 400 with the not-XML code.
	 */
	private XMLTextSchema createSchemaFromXML(String uri, InputStream is, String method) throws 
		TeamRepositoryException, IOException, ExtendedHttpBadRequestException
	{
		Document doc = null;
		try
		{
			DocumentBuilder loader = XmlDocument.createNewBuilder();
			doc = loader.parse(is);
		}
		catch(ParserConfigurationException ex1){
			getLog().error("Error parsing xml indexing rules.",ex1);
			throw new TeamRepositoryException(ex1);
		}
		catch(SAXException ex){
			throw new ExtendedHttpBadRequestException(ERR_NOT_XML_DOC, "Must be a well formed XML Indexer specification.");
		}

		XMLTextSchema schema = null;
		// POST starts from a new schema item, while PUT loads the existing one and fails before
		// validation when it is missing, so a PUT to an unknown id gives 404 whatever the body
		// holds. Any other method string leaves schema null.
		if(method.equals("POST"))
		{
			schema = ResourceFactory.eINSTANCE.createXMLTextSchema();
		}
		else if(method.equals("PUT"))
		{
			schema = getSchema(uri);
			if (schema == null) {
				throw new FileNotFoundException("Could not find text indexer rules at " + uri);
			}
		}
		
		// parse schema spec validate schema
		TextIndexerSpecificationXml specWrapper = validate(doc);
		IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
		
		// convert to resource POJOs. Start with the schema resource.
		schema = (XMLTextSchema)schema.getWorkingCopy();
		schema.setContextId(IContext.PUBLIC);
		schema.setDefaultText(null);
		schema.setFields(null);

		// tag with fields or defaultText structure.
		TextIndexerSpecificationXml.DefaultText defaultText = specWrapper.getDefaultText();
		// validate guarantees that exactly one of defaultText and fields is present, so the else
		// branch can rely on getFields being non-null.
		if(defaultText != null)
		{
			DefaultTextDescription defaultTextDesc = ResourceFactory.eINSTANCE.createDefaultTextDescription();
			defaultTextDesc = (DefaultTextDescription) defaultTextDesc.getWorkingCopy();
			List<ContentType> forTypes = defaultTextDesc.getForTypes();
			for(String forTypeStr : defaultText.getForTypes()){
				ContentType type = ResourceFactory.eINSTANCE.createContentType();
				type.setName(forTypeStr);
				forTypes.add(type);
			}
			String indexStr = defaultText.getIndex();
			DefaultTextIndexType indexType = DefaultTextIndexType.get(indexStr);
			defaultTextDesc.setIndex(indexType);
			defaultTextDesc.setContextId(IContext.PUBLIC);
			// The description is saved first so the schema can hold the handle that saveItem
			// returns.
			schema.setDefaultText((DefaultTextDescriptionHandle) itemService.saveItem(defaultTextDesc));
		}
		else
		{
			// fields structure
			FieldsTextDescription fieldsDesc = ResourceFactory.eINSTANCE.createFieldsTextDescription();
			fieldsDesc = (FieldsTextDescription)fieldsDesc.getWorkingCopy();
			fieldsDesc.setContextId(IContext.PUBLIC);
			
			TextIndexerSpecificationXml.Fields fieldsSpec = specWrapper.getFields();
			
			fieldsDesc.setNamespace(fieldsSpec.getNamespace());
			List<ContentType> forTypes = fieldsDesc.getForTypes();
			for(String forTypeStr : fieldsSpec.getForTypes()){
				// Unlike the default-text branch, null or empty forTypes entries are skipped here,
				// so a list like {"text/xml", ""} yields one content type.
				if(forTypeStr != null && !forTypeStr.equals("")){
					ContentType type = ResourceFactory.eINSTANCE.createContentType();
					type.setName(forTypeStr);
					forTypes.add(type);
				}
			}
			
			List<FieldDescription> fieldList = fieldsDesc.getFields();
			List<TextIndexerSpecificationXml.Field> fieldSpecs = fieldsSpec.getFields();
			for(TextIndexerSpecificationXml.Field fieldSpec : fieldSpecs)
			{
				FieldDescription fieldDesc = ResourceFactory.eINSTANCE.createFieldDescription();
				fieldDesc.setMatch(fieldSpec.getMatch());
				fieldDesc.setName(fieldSpec.getName());
				fieldDesc.setWeight(fieldSpec.getWeight());
				
				fieldList.add(fieldDesc);
			}
			
			// Field descriptions are added to the fields description before it is saved, and the
			// saved copy is then set on the schema.
			fieldsDesc = (FieldsTextDescription) itemService.saveItem(fieldsDesc);
			
			schema.setFields(fieldsDesc);
		}	

		// The submitted XML is stored and linked before the schema itself is saved, so the saved
		// item already points at its specification resource.
		createSchemaXmlFor(doc, schema);
		schema = (XMLTextSchema)itemService.saveItem(schema);
		return schema;
	}

	private TextIndexerSpecificationXml validate(Document doc) throws ExtendedHttpBadRequestException
	{
		Element e = doc.getDocumentElement();
		
		// getNodeName returns the qualified name, so a root written with a prefix fails this check
		// even when its namespace is right.
		assertTrue("textIndexSpecification".equals(e.getNodeName()), ERR_WRONG_ROOT_ELEMENT, "Must be a text index specification document.");
		assertTrue(SCHEMA_TEXT_INDEX_SPEC.equals(e.getNamespaceURI()), ERR_BAD_NAMESPACE, "Must be in " + SCHEMA_TEXT_INDEX_SPEC + " namespace.");
		
		TextIndexerSpecificationXml specWrapper = new TextIndexerSpecificationXml(doc);
		TextIndexerSpecificationXml.DefaultText defaultText = specWrapper.getDefaultText();
		TextIndexerSpecificationXml.Fields fields = specWrapper.getFields();
		// Together these two checks require exactly one of defaultText and fields: neither gives
		// the no-rules code, both give the mixing code.
		assertTrue((defaultText != null || fields != null), ERR_NO_FIELD_OR_DEFAULT_TEXT, 
				"The &lt;textIndexSpecification&gt; element must have either a &lt;defaultText&gt; or &lt;fields&gt; element.");
		assertTrue((defaultText == null || fields == null), ERR_MIXING_FIELD_AND_DEFAULT_TEXT, 
				"Text &lt;textIndexSpecification&gt; element specification must contain only one of either &lt;defaultText&gt; or &lt;fields&gt; element.");

		if(fields != null){
			NodeList nodes = specWrapper.getElements("/jrsi:textIndexSpecification/jrsi:fields");
			// The wrapper exposes only one fields object, so the raw element count is checked
			// separately to reject a duplicate fields element.
			assertTrue(nodes.getLength() == 1, ERR_TOO_MANY_FIELDS_ELEMENTS, "The &lt;textIndexSpecification&gt; element may contain only one &lt;fields&gt; element.");
			
			List<TextIndexerSpecificationXml.Field> fieldList = fields.getFields();
			assertTrue(fieldList.size() > 0, ERR_NO_FIELD_ELEMENTS, "The &lt;fields&gt; element must contain 1 or more &lt;field&gt; elements.");
			assertTrue(fields.getNamespace() != null && !"".equals(fields.getNamespace()), ERR_NO_FIELD_NAMESPACE, "The &lt;fields&gt; element must specify a 'namespace' attribute value.");
			
			for(TextIndexerSpecificationXml.Field field : fieldList)
			{
				// The null check must come before the regex check, or matches() would throw on a
				// field with no match attribute instead of reporting the error code.
				assertTrue(field.getMatch() != null, ERR_NO_MATCH_ATTRIBUTE, 
						"All &lt;field&gt; elements must specify a value for the 'match' attribute.");
				assertTrue(field.getMatch().matches(RE_XPATH_SUBSET), ERR_INVALID_XPATH, "Invalid XPath-lite expression specified for the 'match' attribute of a &lt;field&gt; element : '"
						+ field.getMatch() + "'.");
				String name = field.getName();
				if(name != null)
				{
					// The names "format", "_scope" and "uri" are refused; a field with no name
					// skips this check.
					assertTrue(!"format".equals(name) && !"_scope".equals(name) && !"uri".equals(name), ERR_RESERVED_NAME_ATTRIBUTE_VALUE, 
							"A &lt;field&gt; element specifies a reserved value for the 'name' attribute: '"
							+ name + "'.");
				}
				// Both bounds are inclusive, so weights of 0.0 and 100.0 are accepted and 100.5 is
				// rejected.
				assertTrue(0.0 <= field.getWeight() && field.getWeight() <= 100.0, ERR_INVALID_WEIGHT, 
						"A &lt;field&gt; element specifies an invalid value for the 'weight' attribute: '"
						+ field.getWeight() + "'. Value must be between 0.0 and 100.0.");
			}
			
			return specWrapper;
		}
		else if(defaultText != null)
		{
			NodeList nodes = specWrapper.getElements("/jrsi:textIndexSpecification/jrsi:defaultText");
			assertTrue(nodes.getLength() == 1, ERR_TOO_MANY_DEFAULT_TEXT_ELEMENTS, "The &lt;textIndexSpecification&gt; element may contain only one &lt;defaultText&gt; element.");
			
			String[] forTypes = defaultText.getForTypes();
			// A missing or empty forTypes list is rejected, so default text always names at least
			// one content type.
			assertTrue(forTypes != null && forTypes.length > 0, ERR_MISSING_FOR_TYPES_ATTR_FOR_DEFAULT_TEXT, 
					"The &lt;defaultText&gt; element must specify the 'forTypes' attribute.");
			String index = defaultText.getIndex();
			// index is optional; when it is given it must be exactly "none", "all" or "elements",
			// compared case-sensitively.
			if(index != null)
			{
				assertTrue("none".equals(index) || "all".equals(index) || "elements".equals(index), ERR_INVALID_INDEX, 
						"The &lt;defaultText&gt; element specifies an invalid value for 'index': "
						+ index + ". Must be 'none', 'all' or 'elements' if specified.");				
			}
		}
		
		return specWrapper;
	}

	/**
	 * Each failed check throws on the spot, so validate reports only the first rule broken, with
	 * its code and message.
	 */
	private void assertTrue(boolean expr, String jrsCode, String message) throws ExtendedHttpBadRequestException {
		if(!expr)
			throw new ExtendedHttpBadRequestException(jrsCode, message);		
	}

	/**
	 * Serializes the parsed document as UTF-8 content and either creates the schema's
	 * specification resource or updates the one it already links.
	 */
	private void createSchemaXmlFor(Document doc, XMLTextSchema schema) throws IOException, TeamRepositoryException {
		IContent content = XmlResourceUtil.createContentFor(doc, HttpUtil.CharsetEncoding.UTF8.toString(), 
				ContentTypes.CT_TEXT_XML,
				(IContentService) getService(IContentService.class));
		
		IResourceHandle resourceHandle = schema.getSchemaXml();
		IResourceService resourceService = (IResourceService)getService(IResourceService.class);
		Resource resource = null;
		// A new resource takes the schema's UUID as its uri and is public, like the schema and its
		// descriptions.
		if(resourceHandle == null)
		{
			resource = (Resource)resourceService.createResource();
			resource.setContentType(CT_SCHEMA_RESOURCE);
			resource.setUri(getUri(schema));
			resource.setContextId(IContext.PUBLIC);
		}
		else
		{
			try{
				resource = (Resource)resourceService.getResourceByHandle(resourceHandle);
			}
			catch(HttpNotFoundException ex)
			{}
			resource = (Resource)resource.getWorkingCopy();
		}

		resource.setContent(content);
		try
		{
			resource = (Resource)resourceService.saveResource(resource);
		}
		catch(HttpConflictException ex){}
		
		// Only the link on the in-memory schema is set here; it is stored when the caller saves
		// the schema.
		schema.setSchemaXml(resource);		
	}

	@Override
	public void perform_DELETE(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException
	{
		Http.ValidationResponse valid = HttpResourceUtil.validateConditionalHeaders(request, true);
		if (!valid.isValid()) {
			response.sendError(valid.statusCode, valid.message);
			return;
		}

		if("".equals(uri)){
			Http.sendMethodNotAllowed(response, new Http.Method[]{Http.Method.GET, Http.Method.HEAD, Http.Method.POST});
			return;
		}
		
		// Permission is checked before the target is looked up, so callers without rights get 403
		// whether or not the schema exists.
		if(!permissionGranted())
		{
			response.setHeader("X-Extended-Error-Code", "10004");
			response.sendError(403);
			return;
		}
		
		IItem deleteMe = null;
		// we don't delete the builtin schemas
		if(uri.equals(SchemaIndexerService.onewayQuoteUrl(SCHEMA_DEFAULT_ATOM)))
		{
			response.sendError(403, "The namespace specified is read-only.");
			return;
		}
		
		try {
			deleteMe = getSchema(uri);
		} catch (TeamRepositoryException ex) {
			getLog().error("An error occurred retrieving the item: " + uri + ", exception:" + ex);
			response.sendError(500);
			return;
		}
		if(deleteMe == null){
			response.sendError(404);
		}
		else
		{
			// The linked specification resource is deleted before the item that references it; a
			// TeamRepositoryException at either step gives 500.
			IResourceService resourceService = (IResourceService)getService(IResourceService.class);
			try
			{
				// delete the indexer xml resource
				if(deleteMe instanceof IXMLSchema)
				{
					IXMLSchema schema = (IXMLSchema)deleteMe;
					IResourceHandle indexerXml = schema.getIndexerXml();
					resourceService.deleteResourceByHandle(indexerXml);
				}
				else if(deleteMe instanceof XMLTextSchema)
				{
					XMLTextSchema schema = (XMLTextSchema)deleteMe;
					IResourceHandle indexerXml = schema.getSchemaXml();
					resourceService.deleteResourceByHandle(indexerXml);					
				}
				
				// delete item
				if(deleteMe instanceof IResource)
				{
					resourceService.deleteResource((IResource)deleteMe);
				}
				else
				{
					IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
					itemService.deleteItem((IItemHandle)deleteMe);
				}
				response.setStatus(200);
			}
			catch(TeamRepositoryException ex)
			{
				getLog().error("An error occurred deleting the item: " + uri + ", exception:" + ex);
				response.sendError(500);
			}
		}
	}

	/**
	 * Builds the whole feed in memory because Last-Modified can only be known after every schema
	 * has been read, and headers must be set before the body is written.
	 */
	private void renderAllSchemas(HttpServletRequest request, HttpServletResponse response, boolean returnBody) throws IOException
	{
		IQueryService queryService = (IQueryService)getService(IQueryService.class);
		IItemQuery getAllSchemasQuery = Queries.getAllTextSchemasQuery();
		try {
			// Results come in pages of 100; getResultSize is the total across all pages.
			IItemQueryPage page = queryService.queryItems(getAllSchemasQuery,new Object[]{}, 100);
			int resultSize = page.getResultSize();
			int count = page.getSize();
			int total = 0;
			response.setContentType(ContentTypes.CT_APP_ATOM);
			ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
			PrintStream printStream = new PrintStream(baos, false, "utf-8");
			if (returnBody) {
				Atom.buildFeedHeader(printStream, "JRS Full-Text Schemas", Formatter.toXmlString(new Date(System.currentTimeMillis())), "/jazz/text-indexing-rules/"); 
			}
			Date lastModified = null;
			// assume that this query will always return XMLTextSchema objects, which it should
			while(total < resultSize)
			{
				List<?> handles = page.getItemHandles();
				IItem[] schemas = ((IRepositoryItemService)getService(IRepositoryItemService.class))
					.fetchItems(handles.toArray(new IItemHandle[handles.size()]), IRepositoryItemService.COMPLETE);
				for(int i=0;i<schemas.length;i++)
				{
					XMLTextSchema schema = (XMLTextSchema)schemas[i];
					IContributor author = Atom.getAuthor(schema, (IRepositoryItemService)getService(IRepositoryItemService.class));
					// Keeps the latest modification time across all schemas for the feed's
					// Last-Modified header.
					if (lastModified == null) {
						lastModified = schema.modified();
					} else if (lastModified.before(schema.modified())) {
						lastModified = schema.modified();
					}
					if (returnBody) {
						Atom.buildEntry(printStream, schema, author, schema.getItemId().getUuidValue(), "/jazz/text-indexing-rules/" + schema.getItemId().getUuidValue());
					}
				}
				total += count;
				if(total < resultSize)
				{
					page = (IItemQueryPage)queryService.fetchPage(page.getToken(), total, 100);
				}
			}
			// With no schemas, the current time is used so the header is still sent.
			if (lastModified == null) {
				// there weren't any entries, return a lastModified date if there were an entry to be returned
				lastModified = new Date(System.currentTimeMillis());
			}
			Http.setLastModified(response, lastModified);
			if (returnBody) {
				Atom.buildFeedFooter(printStream);
			}
			printStream.flush();
			// For HEAD the buffer is empty, so zero bytes are written and only the headers and
			// status go out.
			response.getOutputStream().write(baos.toByteArray());
			response.getOutputStream().flush();
			response.setStatus(200);
		} catch (TeamRepositoryException ex) {
			getLog().error("renderAllSchemas, exception:" + ex);
			response.sendError(500);
		}
	}
	/**
	 * Any repository failure while looking up the schema is answered as 404 here rather than
	 * passed back to the caller's 500 handler.
	 */
	private void renderOneSchema(String uri, HttpServletRequest request, HttpServletResponse response, boolean returnBody) throws IOException, TeamRepositoryException
	{
		XMLTextSchema schema = null;
		try
		{
			schema = getSchema(uri);
			if(schema == null)
			{
				getLog().error("schema is null. uri: " + uri);
				response.sendError(404);
				return;
			}
		}
		catch(TeamRepositoryException ex)
		{
			getLog().error("schema caused exception. uri: " + uri + ", exception:" + ex);
			response.sendError(404);
			return;
		}
		// ETag and Last-Modified come from the schema item, so conditional requests track changes
		// to the item rather than to the stored XML bytes.
		HttpResourceUtil.setETag(response, schema);
		Http.setLastModified(response, schema.modified());
		String contentType = request.getHeader("Accept");
		// A missing Accept header or one equal to the any-type value falls back to XML.
		if(contentType == null || ContentTypes.CT_ANY_ANY.equals(contentType)){
			contentType = ContentTypes.CT_TEXT_XML;
		}
		
		// support different representations for xml indexer
		if(contentType.contains(ContentTypes.CT_TEXT_XML)) {
			contentType = ContentTypes.CT_TEXT_XML;
		}
		else if(contentType.contains(ContentTypes.CT_TEXT_JSON)) {
			contentType = ContentTypes.CT_TEXT_JSON;
		}
		else {
			// default is text/xml
			contentType = ContentTypes.CT_TEXT_XML;			
		}
		
		response.setContentType(contentType);
		
		if (returnBody) {
			writeOutSchema(contentType, schema, response);
		}
		
		response.getOutputStream().flush();
		response.setStatus(200);
	}

	/**
	 * Looks a schema up by its uri through the shared query helper; callers treat a null result as
	 * not found.
	 */
	public XMLTextSchema getSchema(String uri) throws TeamRepositoryException 
	{
		IQueryService queryService = (IQueryService)getService(IQueryService.class);
		IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
		return Queries.queryForTextSchema(queryService, itemService, uri);
	}
	
	private void writeOutSchema(String outputType, XMLTextSchema schema, HttpServletResponse response) throws IOException, TeamRepositoryException
	{
		// Note that this locks in the schema at the current state as of when we
		// call fetchItem().
		IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
		// The linked resource is fetched in full so that its content reference can be read.
		Resource xmlResource = (Resource)itemService.fetchItem(schema.getSchemaXml(), IRepositoryItemService.COMPLETE);
		IContent content = xmlResource.getContent();
		IInternalContentService contentService = (IInternalContentService)getService(IInternalContentService.class);
		// The stored bytes are copied directly to the response stream, without being parsed again.
		contentService.retrieveApplicationManagedContent(content, response.getOutputStream());
	}
	
	/**
	 * Creates a schema from a stream as a POST would, with an empty uri, but without the
	 * conditional-header, permission and content-type checks of perform_POST. The new schema is
	 * not returned.
	 */
	public void uploadIndexingRule(InputStream is) throws TeamRepositoryException, IOException,
			ExtendedHttpBadRequestException 
	{
		createSchemaFromXML("", is, "POST");
	}
}
