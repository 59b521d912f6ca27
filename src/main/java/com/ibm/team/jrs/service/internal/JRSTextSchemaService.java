/*
 * Serves text-indexing rule documents over HTTP. GET and HEAD return an Atom feed of all stored
 * schemas for an empty uri, or one schema's stored XML otherwise; POST creates a schema, PUT
 * replaces one, and DELETE removes one along with its linked XML resource. POST, PUT and
 * uploadIndexingRule all go through createSchemaFromXML. That method parses the body, checks it in
 * validate, builds either a default-text or a fields description, stores the original XML as a
 * resource through createSchemaXmlFor, and saves the schema item. Each HTTP handler first checks
 * conditional request headers, and HTTP writes need the permission tested by permissionGranted;
 * schemas are addressed by the item UUID that getUri returns.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jfs.app.http.HttpConflictException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.xml.util.XmlDocument;
import com.ibm.team.jfs.internal.http.ContentTypes;
import com.ibm.team.jfs.internal.http.Formatter;
import com.ibm.team.jfs.internal.http.Http;
import com.ibm.team.jrs.IResource;
import com.ibm.team.jrs.IResourceHandle;
import com.ibm.team.jrs.IXMLSchema;
import com.ibm.team.jrs.internal.ContentType;
import com.ibm.team.jrs.internal.DefaultTextDescription;
import com.ibm.team.jrs.internal.DefaultTextDescriptionHandle;
import com.ibm.team.jrs.internal.DefaultTextIndexType;
import com.ibm.team.jrs.internal.FieldDescription;
import com.ibm.team.jrs.internal.FieldsTextDescription;
import com.ibm.team.jrs.internal.JrsFactory;
import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.jrs.internal.XMLTextSchema;
import com.ibm.team.jrs.internal.xml.TextIndexerSpecificationXml;
import com.ibm.team.jrs.service.IJRSTextSchemaService;
import com.ibm.team.jrs.service.internal.util.Atom;
import com.ibm.team.jrs.service.internal.util.HttpResourceUtil;
import com.ibm.team.jrs.service.internal.util.Queries;
import com.ibm.team.jrs.service.internal.util.XmlResourceUtil;
import com.ibm.team.jrs.service.resource.IJRSResourceService;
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
* Implementation of the public  API for the IJRSTextSchemaService service interface.
*
*/
public class JRSTextSchemaService extends TeamRawService implements IJRSTextSchemaService {
    /**
     * Used only by perform_DELETE, which refuses to delete the uri formed from this namespace.
     */
    static public final String SCHEMA_DEFAULT_ATOM = "http://www.w3.org/2005/Atom"; //$NON-NLS-1$
    /**
     * The Content-Type a POST or PUT body must carry, and also the content type given to the
     * stored XML resource.
     */
    static public final String CT_SCHEMA_RESOURCE = ContentTypes.CT_APP_XML;
    /**
     * validate requires the document's root element to be in this namespace.
     */
    static public final String SCHEMA_TEXT_INDEX_SPEC = "http://galbenia.net/xmlns/indexing/v0.6"; //$NON-NLS-1$

    // Do not localize these values.
    private static final String RE_STEP = "[\\p{L}\\p{Sc}\\-_][\\p{L}\\p{Sc}\\.\\-_0-9]"; //$NON-NLS-1$
    /**
     * String.matches needs the whole value to fit one of three alternatives: a lone dot,
     * local-name(), or a path. A path has an optional leading dot, slash or double slash, then
     * steps joined by single slashes, each optionally preceded by @. RE_STEP has no quantifier of
     * its own, so the star written after it makes a step one leading letter, currency sign, hyphen
     * or underscore followed by any run of those characters, dots and digits.
     */
    public static final String RE_XPATH_SUBSET = "^\\.|local-name\\(\\)|(?:\\.?//?|/?/?)@?" + RE_STEP + "*(?:/@?" + RE_STEP + "*)*$"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    // error codes:
    public static final String ERR_BAD_CONTENT_TYPE = "JRSTextSchemaService.badContentType"; //$NON-NLS-1$
    public static final String ERR_NOT_XML_DOC = "JRSTextSchemaService.notXml"; //$NON-NLS-1$ 
    public static final String ERR_WRONG_ROOT_ELEMENT = "JRSTextSchemaService.badRootElement"; //$NON-NLS-1$ 
    public static final String ERR_BAD_NAMESPACE = "JRSTextSchemaService.badNamespace"; //$NON-NLS-1$
    public static final String ERR_NO_FIELD_OR_DEFAULT_TEXT = "JRSTextSchemaService.noRulesSpecified"; //$NON-NLS-1$
    public static final String ERR_MIXING_FIELD_AND_DEFAULT_TEXT = "JRSTextSchemaService.bothFieldAndDefaultTextSpecified"; //$NON-NLS-1$
    public static final String ERR_TOO_MANY_FIELDS_ELEMENTS = "JRSTextSchemaService.tooManyFieldsElements"; //$NON-NLS-1$
    public static final String ERR_NO_FIELD_ELEMENTS = "JRSTextSchemaService.noFieldElements"; //$NON-NLS-1$
    public static final String ERR_NO_FIELD_NAMESPACE = "JRSTextSchemaService.noFieldNamespace"; //$NON-NLS-1$
    public static final String ERR_NO_MATCH_ATTRIBUTE = "JRSTextSchemaService.noMatchSpecified"; //$NON-NLS-1$
    public static final String ERR_INVALID_XPATH = "JRSTextSchemaService.invalidXpathLite"; //$NON-NLS-1$
    public static final String ERR_RESERVED_NAME_ATTRIBUTE_VALUE = "JRSTextSchemaService.reservedNameValue"; //$NON-NLS-1$
    public static final String ERR_INVALID_WEIGHT = "JRSTextSchemaService.invalidWeight"; //$NON-NLS-1$
    public static final String ERR_TOO_MANY_DEFAULT_TEXT_ELEMENTS = "JRSTextSchemaService.tooManyDefaultTextElements"; //$NON-NLS-1$
    public static final String ERR_MISSING_FOR_TYPES_ATTR_FOR_DEFAULT_TEXT = "JRSTextSchemaService.badForTypesForDefaultText"; //$NON-NLS-1$
    public static final String ERR_INVALID_INDEX = "JRSTextSchemaService.invalidIndexForDefaultText"; //$NON-NLS-1$
    
    // this method dispatches
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        // 404 error if it doesn't exist
        Http.ValidationResponse valid  = HttpResourceUtil.validateConditionalHeaders(request, /* For PUT|DELETE? */false);
        if(!valid.isValid()) {
            response.sendError(valid.statusCode, valid.message);
            return;
        }
        
        // An empty uri means the collection and gets the Atom feed; any other value is treated as
        // a schema UUID.
        if(uri.equals("")) //$NON-NLS-1$
            renderAllSchemas(request, response, true);
        else {
            try {
                renderOneSchema(uri, request, response, true);
            } catch (TeamRepositoryException e) {
                // renderOneSchema already turns a failed lookup into 404, so a
                // TeamRepositoryException reaching here comes from later repository calls, such as
                // the content read in writeOutSchema.
                getLog().error("An error occurred retrieving the schema: " + uri + "(" + e + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                response.sendError(500);
            } catch (IOException e) {
                // An IOException raised while rendering is answered with 400.
                response.sendError(400);                
            }
        }
    }
    
    // this method dispatches
    public void perform_HEAD(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        Http.ValidationResponse valid  = HttpResourceUtil.validateConditionalHeaders(request, /* For PUT|DELETE? */false);
        if(!valid.isValid()) {
            response.sendError(valid.statusCode, valid.message);
            return;
        }
        
        if(uri.equals("")) {
            // Dispatches like GET but with returnBody false, so headers and status are set and no
            // feed or schema body is written.
            renderAllSchemas(request, response, false);
        } else {
            try {
                renderOneSchema(uri, request, response, false);
            } catch (TeamRepositoryException e) {
                getLog().error("An error occurred retrieving the schema: " + uri + "(" + e + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                response.sendError(500);
                return;
            } catch (IOException e) {
                response.sendError(400);                
            }
        }
    }
    
    // this method dispatches
    public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        // This method reports header failures through Http.setError, whereas the other handlers
        // call response.sendError.
        Http.ValidationResponse valid  = HttpResourceUtil.validateConditionalHeaders(request, /* twoStepCachedResource? */false);
        if(!valid.isValid()) {
            Http.setError(response, valid.statusCode, valid.message);
            return;
        }

        // New schemas are only created at the collection; a POST to a schema uri gets 405 listing
        // the methods that uri does accept.
        if(!"".equals(uri)) { //$NON-NLS-1$
            Http.sendMethodNotAllowed(response, new Http.Method[]{Http.Method.GET, Http.Method.HEAD, Http.Method.PUT, Http.Method.DELETE});
            return;
        }
        
        // Checked after the uri shape, so a wrong target gets 405 before permission is considered.
        // The extended error code header is set with the 403, as in PUT and DELETE.
        if(!permissionGranted()) {
            response.setHeader("X-Extended-Error-Code", "10004"); //$NON-NLS-1$ //$NON-NLS-2$
            Http.setError(response, 403,"FORBIDDEN"); //$NON-NLS-1$
            return;
        }
        
        // POST compares through ContentTypes.isContentTypeMatch; PUT below compares the same
        // constant with plain string equality.
        if(!ContentTypes.isContentTypeMatch(request.getContentType(), CT_SCHEMA_RESOURCE)) {
            JRSException e = new JRSException(400,ERR_BAD_CONTENT_TYPE,"Invalid MIME type, expecting " + CT_SCHEMA_RESOURCE); //$NON-NLS-1$
            e.sendError(response);
            return;
        }
        
        XMLTextSchema schema = null;
        IContributor author = null;
        try {
            // createSchema saves the schema before it returns, so the item exists once this line
            // succeeds, even if building the response fails later.
            schema = createSchema(uri,request);
            author = Atom.getAuthor(schema, (IRepositoryItemService)getService(IRepositoryItemService.class));
        } catch (IOException e){
            getLog().error("An I/O error occured creating the schema: " + uri+ "(" + e + ")",e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            Http.setError(response, 400,"Server exception: " + e); //$NON-NLS-1$
            return;
        } catch (JRSException e) {
            // JRSException carries its own status and error code, so the response is built from
            // the exception itself.
            getLog().error("A validation error occured creating the schema: " + uri+ "(" + e + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            e.sendError(response);
            return;
        } catch (PropertyConstraintException e) {
            // Caught before the generic Exception, so property constraint violations get 400
            // rather than 500.
            getLog().error("A validation error occured creating the schema: " + uri+ "(" + e + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            response.sendError(400,"Validation error: " + e); //$NON-NLS-1$
            return;
        }
        catch (Exception e) {
            getLog().error("An error occurred creating the schema: " + uri + "(" + e + ")",e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            Http.setError(response, 500,"Server exception: " + e); //$NON-NLS-1$
            return;
        }
        
        // The reply is an Atom entry for the new schema; the Location and the entry link both
        // point at its UUID under the text-indexing-rules path.
        response.setContentType(ContentTypes.CT_APP_ATOM_ENTRY);
        Http.setLocation(response, "/jazz/text-indexing-rules/" + getUri(schema)); //$NON-NLS-1$
        Atom.buildEntry(response.getOutputStream(),schema,author,
                getUri(schema), "/jazz/text-indexing-rules/" + getUri(schema)); //$NON-NLS-1$
        response.setStatus(201);
    }
    
    /**
     * The item's UUID string serves both as the uri segment and as the Atom entry id; a schema
     * whose UUID value is U is addressed as the rules path followed by U.
     */
    private String getUri(XMLTextSchema schema) {
        return schema.getItemId().getUuidValue();
    }
    
    private boolean permissionGranted() {
        IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
        try {
            // assertPermission signals refusal by throwing PermissionDeniedException, which
            // becomes false; returning normally means the permission is held.
            permissionService.assertPermission("JazzAdmins");
            return true;
        } catch(PermissionDeniedException e) {
            return false;
        }
    }

    // this method dispatches
    public void perform_PUT(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        // PUT passes true to the conditional-header check, as DELETE does.
        Http.ValidationResponse valid  = HttpResourceUtil.validateConditionalHeaders(request, /* twoStepCachedResource? */true);
        if(!valid.isValid()) {
            response.sendError(valid.statusCode, valid.message);
            return;
        }

        // PUT needs a specific schema uri, so the collection itself answers 405.
        if("".equals(uri)) {
            Http.sendMethodNotAllowed(response, new Http.Method[]{Http.Method.GET, Http.Method.HEAD, Http.Method.POST});
            return;
        }
        
        if(!permissionGranted()) {
            response.setHeader("X-Extended-Error-Code", "10004"); //$NON-NLS-1$ //$NON-NLS-2$
            response.sendError(403);
            return;
        }
           
        // Unlike POST, the Content-Type header must equal the constant exactly.
        if(!CT_SCHEMA_RESOURCE.equals(request.getContentType())) {
            JRSException e = new JRSException(400,ERR_BAD_CONTENT_TYPE,"Invalid MIME type, expecting " + CT_SCHEMA_RESOURCE); //$NON-NLS-1$
            e.sendError(response);
            return;
        }
        
        XMLTextSchema schema = null;
        IContributor author = null;
        try {
            // For PUT, createSchemaFromXML looks up the existing schema by uri and throws
            // FileNotFoundException when none exists.
            schema = createSchema(uri,request);
            author = Atom.getAuthor(schema, (IRepositoryItemService)getService(IRepositoryItemService.class));
        } catch (JRSException e) {
            getLog().error("A validation error occured creating the schema: " + uri+ "(" + e + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            e.sendError(response);
            return;
        } catch (FileNotFoundException e){
            // This catch comes before IOException, which FileNotFoundException extends; that order
            // is how a missing schema becomes 404 instead of 400.
            getLog().error("no schema exists for: " + uri+ "(" + e + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            response.sendError(404);
            return;
        } catch (IOException e){
            response.sendError(400,"Server exception: " + e); //$NON-NLS-1$
            return;
        } catch (Exception e) {
            getLog().error("An error occurred creating the schema: " + uri+ "(" + e + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            response.sendError(500,"Server exception: " + e); //$NON-NLS-1$
            return;
        }
        
        // Here the UUID is passed through Atom.uriSafe before going into Location, while POST sets
        // Location through Http.setLocation with the raw UUID.
        response.setHeader("Location", "/jazz/text-indexing-rules/" + Atom.uriSafe(getUri(schema))); //$NON-NLS-1$ //$NON-NLS-2$
        Atom.buildEntry(response.getOutputStream(),schema,author,
                getUri(schema), "/jazz/text-indexing-rules/" + getUri(schema)); //$NON-NLS-1$
        response.getOutputStream().flush();
        response.setStatus(200);
    }
    /**
     * Passes the raw request body and the HTTP method name to createSchemaFromXML, where the
     * method chooses between creating and updating.
     */
    private XMLTextSchema createSchema(String uri, HttpServletRequest request) throws TeamRepositoryException, IOException, JRSException {
        InputStream is = request.getInputStream();
        return createSchemaFromXML(uri,is,request.getMethod());
    }
    /**
     * The existing item is looked up before validation, so a PUT to an unknown uri yields
     * FileNotFoundException even when the body is invalid. Validation then runs before any
     * saveItem call, so a rejected document stores nothing.
     */
    private XMLTextSchema createSchemaFromXML(String uri, InputStream is,String method) 
                        throws TeamRepositoryException, IOException, JRSException {
        org.w3c.dom.Document doc = null;
        
        // Parse failures are split by cause: a parser configuration problem is a server fault
        // wrapped as TeamRepositoryException, while malformed input becomes a 400 JRSException
        // with ERR_NOT_XML_DOC.
        try {
            DocumentBuilder loader = XmlDocument.createNewBuilder();
            doc  = loader.parse(is);
        } catch (ParserConfigurationException e) {
            getLog().error("Error parsing xml indexing rules.", e); //$NON-NLS-1$
            throw new TeamRepositoryException(e);
        } catch (SAXException e) {
            throw new JRSException(400, ERR_NOT_XML_DOC,"Must be a well formed XML Indexer specification.");//$NON-NLS-1$
        }
        XMLTextSchema schema = null;

        //set up for POST, or PUT        
        if(method.equals("POST")) {//$NON-NLS-1$
            // POST starts from a fresh schema item made by the factory.
            schema = JrsFactory.eINSTANCE.createXMLTextSchema();
        } else if(method.equals("PUT")) {//$NON-NLS-1$
            // PUT edits the stored schema found by its UUID uri.
            schema = getSchema(uri);
            if(schema == null) { //$NON-NLS-1$
                throw new FileNotFoundException("Could not find text indexer rules at " + uri); //$NON-NLS-1$
            }
        }
        
        // Throws JRSException on the first rule that fails; the returned wrapper is what the rest
        // of this method reads.
        TextIndexerSpecificationXml specWrapper = validate(doc);
        
        IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
        
        // A working copy is taken so the item can be changed. Both descriptions are cleared so
        // only the branch taken below is referenced; for example, a PUT that switches a schema
        // from fields to defaultText leaves no fields handle behind.
        schema = (XMLTextSchema) schema.getWorkingCopy();
        schema.setContextId(IContext.PUBLIC);
        schema.setDefaultText(null);
        schema.setFields(null);

        TextIndexerSpecificationXml.DefaultText defaultText = specWrapper.getDefaultText();
        if(defaultText != null) { 
            // Either we have a defaultText
            DefaultTextDescription defaultTextDesc = JrsFactory.eINSTANCE.createDefaultTextDescription();
            // The new description is also switched to a working copy before its list and
            // properties are filled.
            defaultTextDesc = (DefaultTextDescription) defaultTextDesc.getWorkingCopy(); 

            List<ContentType> forTypes = defaultTextDesc.getForTypes(); 
            
            String[] forTypesValues = defaultText.getForTypes();
            
            // Every forTypes value becomes a ContentType, empty strings included, unlike the
            // fields branch below.
            for(String forTypeStr : forTypesValues) {
                ContentType type = JrsFactory.eINSTANCE.createContentType();
                type.setName(forTypeStr);
                forTypes.add(type);
            }
            
            
            String indexStr = defaultText.getIndex(); 
            // validate allowed the index string to be absent or one of none, all or elements; it
            // is converted to the enum through DefaultTextIndexType.get.
            DefaultTextIndexType indexType = DefaultTextIndexType.get(indexStr); 
            defaultTextDesc.setIndex(indexType);
            defaultTextDesc.setContextId(IContext.PUBLIC);
            // The description is saved first so the schema holds the handle of the saved item.
            schema.setDefaultText((DefaultTextDescriptionHandle) itemService.saveItem(defaultTextDesc));
            
        } else { 
            // or we have fields
            FieldsTextDescription fieldsDesc = JrsFactory.eINSTANCE.createFieldsTextDescription(); 
            fieldsDesc = (FieldsTextDescription) fieldsDesc.getWorkingCopy();
            
            fieldsDesc.setContextId(IContext.PUBLIC); 
            TextIndexerSpecificationXml.Fields fieldsSpec = specWrapper.getFields();
            // validate has already ensured that this namespace is present and non-empty.
            fieldsDesc.setNamespace(fieldsSpec.getNamespace());

            String[] forTypesValues = fieldsSpec.getForTypes();
            List<ContentType> forTypes = fieldsDesc.getForTypes();
            
            // empty entries are skipped
            for(String forTypeStr : forTypesValues) { 
                if(forTypeStr == null || forTypeStr.equals(""))
                    continue; //$NON-NLS-1$
                ContentType type = JrsFactory.eINSTANCE.createContentType();
                type.setName(forTypeStr);
                forTypes.add(type);
            }

            List<FieldDescription> fieldList = fieldsDesc.getFields(); 
            List<TextIndexerSpecificationXml.Field> fieldSpecs = fieldsSpec.getFields();
            
            // Creates one FieldDescription per field element, in document order, copying match,
            // name and weight unchanged.
            for(TextIndexerSpecificationXml.Field fieldSpec : fieldSpecs) {
                FieldDescription fieldDesc = JrsFactory.eINSTANCE.createFieldDescription();
                fieldDesc.setMatch(fieldSpec.getMatch());
                fieldDesc.setName(fieldSpec.getName());
                fieldDesc.setWeight(fieldSpec.getWeight());
                fieldList.add(fieldDesc);
            }
            
            // Saved before being attached to the schema, as in the defaultText branch.
            fieldsDesc = (FieldsTextDescription) itemService.saveItem(fieldsDesc);
            
            schema.setFields(fieldsDesc);
        }

        // Stores the parsed document as the schema's linked XML resource; this must happen before
        // the final save so the schemaXml reference is saved with the schema.
        createSchemaXmlFor(doc, schema);
        
        // The saved copy returned by the service replaces the working copy, and callers use it for
        // the UUID and the Atom entry.
        schema = (XMLTextSchema) itemService.saveItem(schema);
        
        return schema;
    }
    /**
     * The checks run in a fixed order and the first failure throws, so a document that breaks
     * several rules reports only the earliest one. The order is root name, root namespace, exactly
     * one of defaultText or fields, then the rules for that branch.
     */
    private TextIndexerSpecificationXml validate(Document doc) throws JRSException {
    	TextIndexerSpecificationXml specWrapper;
        Element rootElement = doc.getDocumentElement();
        // getNodeName includes any prefix, so the root element must be written without one to
        // pass.
        assertTrue("textIndexSpecification".equals(rootElement.getNodeName()),JRSTextSchemaService.ERR_WRONG_ROOT_ELEMENT,
                                                                "Must be a text index specification document."); //$NON-NLS-1$ 
        // A root with the right name but in no namespace, or in another one, fails here with
        // ERR_BAD_NAMESPACE.
        assertTrue(SCHEMA_TEXT_INDEX_SPEC.equals(rootElement.getNamespaceURI()),JRSTextSchemaService.ERR_BAD_NAMESPACE,
                                                "Must be in " + SCHEMA_TEXT_INDEX_SPEC + " namespace."); //$NON-NLS-1$ //$NON-NLS-2$
        
        specWrapper = new TextIndexerSpecificationXml(doc);
        TextIndexerSpecificationXml.DefaultText defaultText = specWrapper.getDefaultText();
        TextIndexerSpecificationXml.Fields fields = specWrapper.getFields();
        
        // Together with the next assert this requires exactly one of the two: neither gives
        // ERR_NO_FIELD_OR_DEFAULT_TEXT, and both gives ERR_MIXING_FIELD_AND_DEFAULT_TEXT.
        assertTrue(defaultText != null || fields != null,
                        JRSTextSchemaService.ERR_NO_FIELD_OR_DEFAULT_TEXT,
                            "The &lt;textIndexSpecification&gt; element must have either a &lt;defaultText&gt; or &lt;fields&gt; element."); //$NON-NLS-1$ 
        
        assertTrue(defaultText == null || fields == null,
                        JRSTextSchemaService.ERR_MIXING_FIELD_AND_DEFAULT_TEXT,
                                "Text &lt;textIndexSpecification&gt; element specification must contain only one of either &lt;defaultText&gt; or &lt;fields&gt; element."); //$NON-NLS-1$ 
        if(fields != null) { 
            // fields branch: 

            // might not catch all the permutations of this violation, but better than not at all
            NodeList nodes = specWrapper.getElements("/jrsi:textIndexSpecification/jrsi:fields"); //$NON-NLS-1$
            
            // getFields yields a single object, so duplicate fields elements are caught only by
            // this XPath count of fields children under the root.
            assertTrue(nodes.getLength() == 1,
                            JRSTextSchemaService.ERR_TOO_MANY_FIELDS_ELEMENTS,
                            "The &lt;textIndexSpecification&gt; element may contain only one &lt;fields&gt; element."); //$NON-NLS-1$
            
            List<TextIndexerSpecificationXml.Field> fieldList = fields.getFields();

            // A fields element with no field children is refused.
            assertTrue(fieldList.size() > 0,
                            JRSTextSchemaService.ERR_NO_FIELD_ELEMENTS,
                            "The &lt;fields&gt; element must contain 1 or more &lt;field&gt; elements."); //$NON-NLS-1$
            
            // A null namespace and an empty one are both refused.
            assertTrue(fields.getNamespace() != null && !"".equals(fields.getNamespace()),
                            JRSTextSchemaService.ERR_NO_FIELD_NAMESPACE,
                                "The &lt;fields&gt; element must specify a 'namespace' attribute value."); //$NON-NLS-1$
            
            for(TextIndexerSpecificationXml.Field field : fieldList){
                // This null check must run first, because the next assert calls matches on the
                // value and would throw NullPointerException for a missing attribute.
                assertTrue(field.getMatch() != null,
                                JRSTextSchemaService.ERR_NO_MATCH_ATTRIBUTE,
                                        "All &lt;field&gt; elements must specify a value for the 'match' attribute."); //$NON-NLS-1$
                // The whole value must fit RE_XPATH_SUBSET; for example, title and /feed/@lang
                // pass, while title[1] fails on the bracket.
                assertTrue(field.getMatch().matches(RE_XPATH_SUBSET), 
                                JRSTextSchemaService.ERR_INVALID_XPATH,
                                    "Invalid XPath-lite expression specified for the 'match' attribute of a &lt;field&gt; element : '" + field.getMatch() + "'."); //$NON-NLS-1$ //$NON-NLS-2$ 
                String name = field.getName();
                // A missing name is allowed; only the three values format, _scope and uri are
                // refused.
                if(name != null) 
                    assertTrue(!"format".equals(name) 
                            && !"_scope".equals(name) 
                            && !"uri".equals(name) ,  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                JRSTextSchemaService.ERR_RESERVED_NAME_ATTRIBUTE_VALUE,
                                    "A &lt;field&gt; element specifies a reserved value for the 'name' attribute: '" + name + "'."); //$NON-NLS-1$ //$NON-NLS-2$
                
                // Both bounds are inclusive, so 0.0 and 100.0 pass while 100.5 fails.
                assertTrue(0.0 <= field.getWeight() && field.getWeight() <= 100.0, JRSTextSchemaService.ERR_INVALID_WEIGHT,
                             "A &lt;field&gt; element specifies an invalid value for the 'weight' attribute: '" + field.getWeight()  + "'. Value must be between 0.0 and 100.0."); //$NON-NLS-1$ //$NON-NLS-2$
            } // for each field.

            
            // Drops through.
        } else if(defaultText != null) {
            // default text branch: 
            // might not catch all the permutations of this violation, but better than not at all
            NodeList nodes = specWrapper.getElements("/jrsi:textIndexSpecification/jrsi:defaultText"); //$NON-NLS-1$
            // The same duplicate count as for fields, applied to defaultText elements.
            assertTrue(nodes.getLength() == 1,
                    JRSTextSchemaService.ERR_TOO_MANY_DEFAULT_TEXT_ELEMENTS,
                    "The &lt;textIndexSpecification&gt; element may contain only one &lt;defaultText&gt; element."); //$NON-NLS-1$
            String[] forTypes = defaultText.getForTypes();
            // A missing or empty forTypes array is refused; the individual entries are not
            // checked.
            assertTrue(forTypes != null && forTypes.length > 0,
                            JRSTextSchemaService.ERR_MISSING_FOR_TYPES_ATTR_FOR_DEFAULT_TEXT,
                                "The &lt;defaultText&gt; element must specify the 'forTypes' attribute.");//$NON-NLS-1$
            String index = defaultText.getIndex();
            // index is optional; when present it is compared case-sensitively with three literal
            // values, so All is refused.
            if(index != null) { 
                    assertTrue("none".equals(index) || "all".equals(index) || "elements".equals(index),  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                            JRSTextSchemaService.ERR_INVALID_INDEX,
                                     "The &lt;defaultText&gt; element specifies an invalid value for 'index': " + index + ". Must be 'none', 'all' or 'elements' if specified."); //$NON-NLS-1$ //$NON-NLS-2$ 
            }
            // Drops through.
        }
        // Returns the wrapper so the caller reads the same parsed view that was validated.
        return specWrapper;
    }
    /**
     * Every validation failure uses status 400; only the error code and the message vary.
     */
    private void assertTrue(boolean expr, String jrsCode, String message) throws JRSException {
        if(!expr)
            throw new JRSException(400, jrsCode, message);
    }
    /**
     * Creates or updates the resource that holds the document. A schema with no schemaXml handle
     * gets a new resource keyed by its UUID; otherwise the existing resource is fetched and
     * edited. In both cases the UTF-8 text XML content is set, the resource is saved, and its
     * handle is attached to the schema, which the caller saves afterwards.
     */
    private void  createSchemaXmlFor(Document doc, XMLTextSchema schema) throws IOException, TeamRepositoryException {
        // Store the original indexerXml (for later retrieval from a direct web URL)
        IContent content = XmlResourceUtil.createContentFor(doc, HttpUtil.CharsetEncoding.UTF8.toString(),
                            ContentTypes.CT_TEXT_XML, (IContentService) getService(IContentService.class));
        IResourceHandle resourceHandle = schema.getSchemaXml();
        IJRSResourceService resourceService = (IJRSResourceService) getService(IJRSResourceService.class);    
        Resource resource = null;
        // On the schema's first save, the resource uri is the schema's UUID, the same segment the
        // HTTP responses use.
        if(resourceHandle == null) {
            resource = (Resource) resourceService.createResource();
            resource.setContentType(CT_SCHEMA_RESOURCE);
            resource.setUri(getUri(schema));
            resource.setContextId(IContext.PUBLIC);
        } else {
            try {
                resource = (Resource)resourceService.getResourceByHandle(resourceHandle);
            } catch (HttpNotFoundException e) {
                // no resource exists
            }
            // The fetched resource is made editable before its content is replaced.
            resource = (Resource)resource.getWorkingCopy();
        }
        resource.setContent(content);
        try {
            resource = (Resource) resourceService.saveResource(resource);
        } catch (HttpConflictException e) {
            // a conflicting save is ignored
        }
        // The schema itself is not saved here; createSchemaFromXML saves it next.
        schema.setSchemaXml(resource);

    }
    
    // this method dispatches
    public void perform_DELETE(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        // Always conditional
        Http.ValidationResponse valid  = HttpResourceUtil.validateConditionalHeaders(request, /* twoStepCachedResource? */true);
        if(!valid.isValid()) {
            response.sendError(valid.statusCode, valid.message);
            return;
        }

        if("".equals(uri)) { //$NON-NLS-1$
            // A DELETE call directed at the base URI [/jazz/text-indexing-rules] results in a 405 "Method Not Allowed".
            Http.sendMethodNotAllowed(response, new Http.Method[]{Http.Method.GET, Http.Method.HEAD, Http.Method.POST});
            return;
        }
                
        // Permission is checked after the uri shape and before any lookup.
        if(!permissionGranted()) {
            response.setHeader("X-Extended-Error-Code", "10004"); //$NON-NLS-1$ //$NON-NLS-2$
            response.sendError(403);
            return;
        }
        

        // The item(s) must exist, otherwise 404.
        IItem deleteMe = null;
        // The uri is compared with the quoted form of SCHEMA_DEFAULT_ATOM produced by
        // JRSSchemaIndexerService.onewayQuoteUrl; that entry is refused with 403 before any
        // lookup.
        if(uri.equals(JRSSchemaIndexerService.onewayQuoteUrl(SCHEMA_DEFAULT_ATOM)))
        {
            response.sendError(403, "The namespace specified is read-only."); //$NON-NLS-1$
            return;
        }
        
        try {
            // getSchema returns null when nothing matches, which gives 404 below; a repository
            // error gives 500.
            deleteMe = getSchema(uri);
        } catch (TeamRepositoryException e) {
            getLog().error("An error occurred retrieving the item: " + uri + ", exception:" + e); //$NON-NLS-1$ //$NON-NLS-2$
            response.sendError(500);
            return;
        }
        
        if(deleteMe == null)
            response.sendError(404);
        else {
            IJRSResourceService resourceService = (IJRSResourceService) getService(IJRSResourceService.class);     
            try {
                IResourceHandle indexerXml = null;
                // The linked XML resource is deleted before the item that refers to it; which
                // accessor holds its handle depends on the item's type.
                if(deleteMe instanceof IXMLSchema) {
                    IXMLSchema schema = (IXMLSchema) deleteMe;
                    indexerXml = schema.getIndexerXml();
                    resourceService.deleteResourceByHandle(indexerXml);
                }
                else if(deleteMe instanceof XMLTextSchema) {
                    // cleanup the linked xml resource
                    XMLTextSchema schema = (XMLTextSchema) deleteMe;
                    indexerXml = schema.getSchemaXml();
                    resourceService.deleteResourceByHandle(indexerXml);
                }
                // The item itself is deleted through the resource service if it is a resource, and
                // through the item service otherwise.
                if(deleteMe instanceof IResource)
                    resourceService.deleteResource((IResource)deleteMe);
                else
                {
                    IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
                    itemService.deleteItem(deleteMe);
                }
                response.setStatus(200);
            } catch (TeamRepositoryException e) {
                getLog().error("An error occurred deleting the item: " + uri + ", exception:" + e); //$NON-NLS-1$ //$NON-NLS-2$
                response.sendError(500);
            }
        }
    }
  

    /*
     * Full listing of items.
     */
    private void renderAllSchemas(HttpServletRequest request, HttpServletResponse response, boolean returnBody) throws IOException 
    { 
        IQueryService queryService = (IQueryService) getService(IQueryService.class);

        IItemQuery getAllSchemasQuery;

        // this is the text indexer schema's.
        getAllSchemasQuery = Queries.getAllTextSchemasQuery();
        
        int resultSize, count, total;
        
        try {
            // Results come 100 at a time, and resultSize is the total across all pages.
            IItemQueryPage page = queryService.queryItems(getAllSchemasQuery, new Object[]{}, 100);

            resultSize = page.getResultSize();

            // count is the first page's size and is added to total after each page. For example,
            // 250 results lead to fetchPage at offsets 100 and 200, after which total is 300 and
            // the loop stops.
            count = page.getSize();
            total = 0;

            response.setContentType(ContentTypes.CT_APP_ATOM);
            String tempEncoding = "utf-8";  //$NON-NLS-1$

            // The feed is built in memory because Last-Modified is known only after every page has
            // been read, and headers must be set before body bytes reach the response.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
            PrintStream printStream = new PrintStream(baos,false,tempEncoding);
            // For HEAD nothing is printed, so the buffer stays empty and only headers go out, but
            // every page is still fetched to compute Last-Modified.
            if(returnBody) Atom.buildFeedHeader(printStream, "JRS Full-Text Schemas", //$NON-NLS-1$
                    Formatter.toXmlString(new Date(System.currentTimeMillis())),
                    "/jazz/text-indexing-rules/"); //$NON-NLS-1$
            Date lastModified = null;
            while(total < resultSize) {

                List<?> handles = page.getItemHandles();
                // Handles are fetched as complete items and cast to XMLTextSchema, which relies on
                // the query returning text schemas only.
                IItem[] schemas = ((IRepositoryItemService)getService(IRepositoryItemService.class))
                .fetchItems(handles.toArray(new IItemHandle[handles.size()]), IRepositoryItemService.COMPLETE);

                for(int i = 0 ; i < schemas.length; i++) {
                    XMLTextSchema schema = (XMLTextSchema)schemas[i]; 
                    IContributor author = Atom.getAuthor(schema, (IRepositoryItemService)getService(IRepositoryItemService.class));

                    // Last write becomes LastModified
                    if(lastModified == null) 
                        lastModified = schema.modified();
                    else
                        if(lastModified.before(schema.modified()))
                            lastModified = schema.modified();
                    if(returnBody)
                        Atom.buildEntry(printStream,schema,author, 
                                schema.getItemId().getUuidValue(),
                                "/jazz/text-indexing-rules/" + schema.getItemId().getUuidValue()); //$NON-NLS-1$
                } // for each schema

                total += count;
                if(total < resultSize) {
                    page = (IItemQueryPage) queryService.fetchPage(page.getToken(), total, 100);
                }

            } // for each page

            // With no schemas, the current time is used as Last-Modified.
            if(lastModified == null)
                lastModified = new Date(System.currentTimeMillis());
            Http.setLastModified(response, lastModified);

            if(returnBody) Atom.buildFeedFooter(printStream);
            
            printStream.flush();
            response.getOutputStream().write(baos.toByteArray());

            response.getOutputStream().flush();

            response.setStatus(200);
        } catch (TeamRepositoryException e) {
            getLog().error("renderAllSchemas, exception:" + e); //$NON-NLS-1$
            response.sendError(500);
            return;
        }
    } 


    /*
     * One schema.
     */
    private void renderOneSchema(String uri, HttpServletRequest request, HttpServletResponse response, boolean returnBody) throws IOException , TeamRepositoryException
    {
        XMLTextSchema schema = null;
             
        try {
            // A missing schema and a failed lookup both give 404.
            schema = getSchema(uri);
            if(schema == null) {
            	getLog().error("schema is null. " + "uri: " + uri);
                response.sendError(404);
                return;
            }
        } catch(TeamRepositoryException e) {
            getLog().error("schema caused exception. " + "uri: " + uri + ", exception:" + e);
            response.sendError(404);
            return;
        }

        // set ETag and last modified
        HttpResourceUtil.setETag(response, schema);
        // ETag and Last-Modified come from the stored item and are set before any body is written.
        Http.setLastModified(response, schema.modified());
        
        // Accept is reduced to one type by substring tests. An absent header or the any-any value
        // picks XML; after that XML wins if it appears, then JSON, and anything else falls back to
        // XML. For example, an Accept listing both XML and JSON yields XML.
        String contentType = request.getHeader("Accept"); //$NON-NLS-1$
        if(contentType == null || ContentTypes.CT_ANY_ANY.equals(contentType)) { 
            contentType = ContentTypes.CT_TEXT_XML; 
        }
        if(contentType.contains(ContentTypes.CT_TEXT_XML)) {
            contentType = ContentTypes.CT_TEXT_XML;
        } else
        if(contentType.contains(ContentTypes.CT_TEXT_JSON)) {
            contentType = ContentTypes.CT_TEXT_JSON;
        } else {
            contentType = ContentTypes.CT_TEXT_XML;
        }
        
        response.setContentType(contentType);
        
        if(returnBody) {
            writeOutSchema(contentType,schema,response);            
        }
        
        response.getOutputStream().flush();
        response.setStatus(200);
    }

    /**
     * Public lookup by UUID uri through Queries.queryForTextSchema; callers in this class treat a
     * null result as not found.
     */
    public XMLTextSchema getSchema(String uri) throws TeamRepositoryException{

        IQueryService queryService = (IQueryService) getService(IQueryService.class);
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);

        return Queries.queryForTextSchema(queryService, itemService, uri);

    }   
    

    private void writeOutSchema(String outputType, XMLTextSchema schema, HttpServletResponse response) throws IOException , TeamRepositoryException{
        // the stored xml is returned whatever the requested output type
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        // The schema's schemaXml handle is fetched in full to reach its stored content, which the
        // content service copies straight to the response stream.
        Resource xmlResource = (Resource) itemService.fetchItem(schema.getSchemaXml(), IRepositoryItemService.COMPLETE);
        IContent content = xmlResource.getContent();
        IContentService contentService = (IContentService) getService(IContentService.class);
        contentService.retrieveContent(content,response.getOutputStream());
    }

	@Override
	public void uploadIndexingRule(InputStream is) throws TeamRepositoryException, IOException {
		// Runs the POST creation path with an empty uri, so a new schema is created from the
		// stream. The saved schema is not returned, and the conditional-header, permission and
		// content-type checks of the HTTP handlers are not applied here.
		createSchemaFromXML("", is, "POST");		
	}
    
} // class
