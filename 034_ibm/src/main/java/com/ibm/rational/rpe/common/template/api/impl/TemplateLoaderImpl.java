/*
 * Loads a report template from an archive and binds its data queries to XSD schema declarations.
 * init resolves the template and work paths and opens the archive; loadTemplate then parses
 * template.xml, extracts every entry and runs buildLinks, which loads each model schema, attaches
 * data sources to data links and resolves every query, sort clause, filter, content, assignment,
 * condition and format expression. Each absolute query met while linking is recorded per data
 * source in dataSourceAbsQueryMap. TemplateResource is the EMF resource set used for schema
 * loading; it redirects imported schema URIs to files extracted from the archive or lying beside
 * the schema. init must run before loadTemplate, and checkSchemaCompatibility reruns linking
 * against a replacement schema without writing declarations back.
 */
package com.ibm.rational.rpe.common.template.api.impl;

import com.ibm.rational.rpe.common.data.Feature;
import com.ibm.rational.rpe.common.data.Property;
import com.ibm.rational.rpe.common.data.expression.DataExpression;
import com.ibm.rational.rpe.common.data.expression.IExpression;
import com.ibm.rational.rpe.common.dataset.DataSource;
import com.ibm.rational.rpe.common.dataset.ModelSchema;
import com.ibm.rational.rpe.common.log.RPELog;
import com.ibm.rational.rpe.common.resources.Messages;
import com.ibm.rational.rpe.common.template.api.TemplateException;
import com.ibm.rational.rpe.common.template.api.TemplateLoader;
import com.ibm.rational.rpe.common.template.model.DataLink;
import com.ibm.rational.rpe.common.template.model.Element;
import com.ibm.rational.rpe.common.template.model.ElementUtils;
import com.ibm.rational.rpe.common.template.model.SortClause;
import com.ibm.rational.rpe.common.template.model.Template;
import com.ibm.rational.rpe.common.template.model.VariableAssignment;
import com.ibm.rational.rpe.common.utils.Credential;
import com.ibm.rational.rpe.common.utils.RPEException;
import com.ibm.rational.rpe.common.utils.XSDSchemaAccessImpl;
import com.ibm.rational.rpe.common.utils.XSDSchemaHelper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipException;

import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.xsd.XSDAttributeDeclaration;
import org.eclipse.xsd.XSDElementDeclaration;
import org.eclipse.xsd.XSDSchema;

public class TemplateLoaderImpl  implements TemplateLoader {

	/**
	 * Entry name of the template descriptor; it is extracted and parsed on its own before the rest
	 * of the archive is unpacked.
	 */
	private static final String TEMPLATE_XML = "template.xml";

	/**
	 * Copied onto the parsed template by loadTemplate.
	 */
	private boolean readOnly = false;
	
	private String pathToWorkLoc = null;

	private String templateFilePath = null;
	
	/**
	 * Gives access to the template archive; entries can only be resolved after init has passed it
	 * the template file and work location.
	 */
	private ArchiveAccessImpl archiveAccess = new ArchiveAccessImpl();

	/**
	 * Parser from the most recent loadTemplate; while it is null the id seed getters fall back to
	 * 0 or null.
	 */
	private TemplateParser templateParser = null;
	
	/**
	 * Maps a data source ID to the absolute query names resolved for it while linking; updateData
	 * starts it afresh.
	 */
	private Map<String,Set<String>> dataSourceAbsQueryMap = new HashMap<String,Set<String>>();

	private Credential credential = null;
	
	/**
	 * When set and still present on disk, getSecureTemplate returns it instead of fetching the
	 * template again.
	 */
	protected File cachedFile = null;
	
	public boolean isSigned(){
		return false;
	};
	
	/**
	 * Lazily creates the set for a data source, so a repeated query is kept once; saveQuery("q",
	 * "ds1") called twice leaves {"ds1": {"q"}}.
	 */
	void saveQuery(String absQuery, String ds){
		Set<String> queries = dataSourceAbsQueryMap.get(ds);
		if (queries == null){
			queries = new HashSet<String>();
			dataSourceAbsQueryMap.put(ds, queries);
		}
		queries.add(absQuery);
	}
	
	/**
	 * Resolves one data link: its own absolute query, then each sort clause that refers to a
	 * context handle, then its filter expression. The schema registered in the context under the
	 * link's model schema id takes precedence over the link's own schema, which is how a
	 * replacement schema gets checked. With replace false the declarations are looked up but never
	 * written back.
	 */
	private void buildLinksForExpressionFromContext (Map<String, DataLink> dataLinkMap, 
			   DataLink context, boolean replace, TemplateSchemaContext schemas) throws TemplateException {
		String qName = context.getAbsoluteQName();
		// A link without an absolute query cannot be resolved; the message therefore receives a
		// null query next to the handle.
		if (qName == null){
			throw new TemplateException(Messages.getInstance().getMessage("engine.impl.exception.invalid_query_from", //$NON-NLS-1$
					new String[] { qName, context.getHandle() }));
		}
		XSDSchema schema = context.getSource().getModelSchema().getSchema();
		final XSDSchema alternateSchema = schemas.getSchema(context.getSource().getModelSchema().getId());
		if (alternateSchema != null){
			schema = alternateSchema;
		}
		XSDSchemaAccessImpl xsdAccess = new XSDSchemaAccessImpl(schema);
	
		XSDElementDeclaration elementDecl = xsdAccess.getElementDecl(qName);

		// The query is recorded before the existence check, so even a query that then fails is
		// already in the map.
		saveQuery(qName, context.getDataSourceID());
		
		if (elementDecl == null) {
			throw new TemplateException(
					Messages.getInstance().getMessage(
							"engine.impl.exception.query_cannot_be_resolved", //$NON-NLS-1$
							new String[] { qName }));
		} else {
			if (replace) {
				context.setDeclaration(elementDecl);
			}
		}
		// look in the sort clause 
		List<SortClause> sortClauseList = context.getSort().getClauses();
		// A clause's expression is resolved relative to the data link named by its context handle,
		// but the lookup uses the xsdAccess built for this link's schema.
		for (SortClause clause : sortClauseList) {
			DataExpression expres = clause.getDataexpr();
			String contextRef = expres != null ? expres.getContext() : null;
			// Clauses without an expression or without a context handle are skipped.
			if (expres != null && contextRef!=null) {
				String expresQName = expres.getQName();
				if (expresQName != null) {
					DataLink dataLinkRef = dataLinkMap.get(contextRef);
					if (dataLinkRef == null) {
						throw new TemplateException(Messages
								.getInstance()
								.getMessage(
										"engine.impl.exception.invalid_context_reference_sort",
										new String[] { contextRef }));
					} else {
						expres.setLink(dataLinkRef);
						// The referenced link must itself have an absolute query before a relative
						// expression can be turned into an absolute one.
						qName = dataLinkRef.getAbsoluteQName();

						if (qName == null) {
							throw new TemplateException(Messages
									.getInstance()
									.getMessage(
											"engine.impl.exception.invalid_query_from",
											new String[] { qName,
													dataLinkRef.getHandle() }));
						}
						String absoluteExpresQName = dataLinkRef
								.createAbsoluteExpressQName(expresQName);
					
						XSDAttributeDeclaration attrDecl = xsdAccess
								.getAttrDecl(absoluteExpresQName);
						XSDElementDeclaration elementDeclExp = xsdAccess.getElementDecl(absoluteExpresQName);
						
						saveQuery(absoluteExpresQName, dataLinkRef.getDataSourceID());
					
						// Either an attribute or an element declaration is enough; when replace is
						// true both are set, so one of them may be null.
						if (attrDecl == null && elementDeclExp == null) {
							throw new TemplateException(Messages
									.getInstance()
									.getMessage(
											"engine.impl.exception.invalid_sort_clause",
											new String[] { absoluteExpresQName }));
						}
						if (replace) {
							expres.setAttribute(attrDecl);
							expres.setElement(elementDeclExp);
						}
					}
				}

			}
		}

		// look in the filter section
		IExpression expressFilter = context.getFilter().getAltairFilter();
		// could be null, so check to ignore
		if (expressFilter != null) {
			// The evaluator collects failures instead of throwing, so every problem in the filter
			// is reported together; each is logged under 2022 and the whole list is attached to
			// one TemplateException.
			BuildLinksExpressionEvaluator evaluator = new BuildLinksExpressionEvaluator(dataLinkMap, schemas, replace, this);
			expressFilter.eval(evaluator);
			List<Throwable> exceptions = evaluator.getExceptionList();
			if (exceptions.size() > 0) {
				TemplateException except = new TemplateException(Messages
						.getInstance().getMessage(
								"engine.impl.exception.evaluator_list_exception"));
				for (Throwable t : exceptions){
					RPELog.getInstance().logMessage("2022", null, t, Messages.getInstance());
				}
				except.setList(exceptions);
				throw except;
			}
		}
	}

	/**
	 * Links one element and, recursively, its children: content, then assignments, then condition,
	 * then child elements, then format properties. Each part gets a fresh evaluator, and the first
	 * part that reports failures throws, so later parts and siblings are not visited.
	 */
	private void buildLinks(Map<String, DataLink> dataLinkHandleMap, Element el, boolean replace, TemplateSchemaContext schemas) throws TemplateException {
		{			
			IExpression exp = el.getContent();
			if (exp != null) {
				BuildLinksExpressionEvaluator evaluator = new BuildLinksExpressionEvaluator(dataLinkHandleMap, schemas, replace, this);
				exp.eval(evaluator);
				List<Throwable> exceptions = evaluator.getExceptionList();
				if (exceptions.size() > 0) {
					TemplateException except = new TemplateException(Messages
							.getInstance()
							.getMessage(
									"engine.impl.exception.evaluator_list_exception"));
					except.setList(exceptions);
					throw except;
				}
			}

		}
		// create for the statements in the assignment
		for (VariableAssignment assignment : el.getAssignments()
				.getAssignments()) {
			BuildLinksExpressionEvaluator evaluator = new BuildLinksExpressionEvaluator(dataLinkHandleMap, schemas, replace, this);
			IExpression exp = assignment.getValue();
			// Unlike content and condition, the value is evaluated without a null check, so every
			// assignment is expected to carry a value.
			exp.eval(evaluator);
			List<Throwable> exceptions = evaluator.getExceptionList();
			if (exceptions.size() > 0) {
				TemplateException except = new TemplateException(Messages
						.getInstance().getMessage(
								"engine.impl.exception.evaluator_list_exception"));
				except.setList(exceptions);
				throw except;
			}
		}

		// visit the condition section
		if (el.getCondition() != null) {
			BuildLinksExpressionEvaluator evaluator = new BuildLinksExpressionEvaluator(dataLinkHandleMap, schemas, replace, this);
			IExpression exp = el.getCondition();
			exp.eval(evaluator);
			List<Throwable> exceptions = evaluator.getExceptionList();
			if (exceptions.size() > 0) {
				TemplateException except = new TemplateException(Messages
						.getInstance()
						.getMessage(
								"engine.impl.exception.evaluator_list_exception"));
				except.setList(exceptions);
				throw except;
			}
		}

		for (Element cel : el.getElements()) {
			buildLinks(dataLinkHandleMap, cel, replace, schemas);
		}

		// The format info is linked through the Feature overload, which returns immediately when
		// it is null.
		buildLinks(dataLinkHandleMap, el.getFormatInfo(), replace, schemas);

	}

	/**
	 * Walks a feature tree depth first; only property values whose content is an IExpression are
	 * linked, and other content is ignored.
	 */
	private void buildLinks(Map<String, DataLink> dataLinkHandleMap, Feature f, boolean replace, TemplateSchemaContext schemas) throws TemplateException {
		if (f == null) {
			return;
		}

		for (Property p : f.getProperties()) {
			if (p.getValue() != null) {
				Object content = p.getValue().getContent();
				if (content != null) {
					if (content instanceof IExpression) {
						IExpression exp = (IExpression) content;
						BuildLinksExpressionEvaluator evaluator = new BuildLinksExpressionEvaluator(dataLinkHandleMap, schemas, replace, this);
						exp.eval(evaluator);
						List<Throwable> exceptions = evaluator
								.getExceptionList();
						if (exceptions.size() > 0) {
							TemplateException except = new TemplateException(
									Messages.getInstance()
											.getMessage(
													"engine.impl.exception.evaluator_list_exception"));
							except.setList(exceptions);
							throw except;
						}
					}
				}
			}
		}

		for (Feature fe : f.getFeatures()) {
			buildLinks(dataLinkHandleMap, fe, replace, schemas);
		}
	}
	
	/**
	 * Resource set used while loading one schema; it maps requested URIs to real files using a
	 * mappings cache read either from the folder holding the archive's __RPE_MAPPINGS__ entry or
	 * from the folder containing the schema file.
	 */
	private class TemplateResource extends ResourceSetImpl {
		private TemplateException exception;
		private String rootURI = null;
		private String tmplURI = null;
		private String schemaTemplateFolder = null;
		private String schemaExpandedFolder = null;
		// load all the mappings for the schemas if they exist.
		private HashMap<String, String> cache = new HashMap<String, String>();
		
		public TemplateResource(String rootURI, String tmplURI) {
			this.rootURI = rootURI;
			this.tmplURI = tmplURI;
			// An IOException while reading archive mappings leaves this true, so the fallback to
			// the expanded folder is skipped in that case.
			boolean foundTemplateMappings = true;
			try {
				if (tmplURI != null){
					// inside the expanded template, base the schema dir path
					// based on the template
					int index = tmplURI.lastIndexOf("/");
					// For "schemas/a.xsd" the folder becomes "schemas/"; a URI with no slash, or
					// one only at position 0, reads no mappings and still skips the fallback.
					if (index > 0) {
						schemaTemplateFolder = tmplURI.substring(0, index + 1);
						final String mappingsRef = schemaTemplateFolder
								+ "__RPE_MAPPINGS__";
						// Extracting the mappings entry yields a local file whose parent folder is
						// where the mappings are read.
						final String mappingsFile = getEntryPath(archiveAccess.getEntryNameMatchFromUri(mappingsRef));
						File schemaFolder = new File(mappingsFile).getParentFile();
						if (schemaFolder != null) {
							cache = XSDSchemaHelper.readSchemaMappings(schemaFolder.getAbsolutePath());
						}
					}
				} else {
					foundTemplateMappings = false;
				}
			} catch (IOException ioe) {
			} catch (TemplateException te) {
				foundTemplateMappings = false;
			}
			if (foundTemplateMappings == false) {
				try {
					// If unzipped locally, base the schema dir path
					// based on the schema in the expanded (unzipped) template
					File folder = new File(new URI(rootURI));
					if (folder != null) {
						folder = folder.getParentFile();
						if (folder != null && folder.exists()) {
							schemaExpandedFolder = folder.getAbsolutePath();
						    // load all the mappings for the schemas if they exist (unzipped
							// template)
							cache = XSDSchemaHelper.readSchemaMappings(schemaExpandedFolder);
						}
					}
				} catch (IOException ioe) {
				} catch (URISyntaxException e) {
				}
			}
		}

		public TemplateException getException() {
			return exception;
		}

		/**
		 * Retries an import by keeping only its file name and looking for it beside the template
		 * schema in the archive; a request for file:/x/y/b.xsd with tmplURI "schemas/a.xsd" looks
		 * up "schemas/b.xsd".
		 */
		private Resource getIncorrectRelativeSchema(org.eclipse.emf.common.util.URI uri) throws URISyntaxException, TemplateException, IOException {
			if (tmplURI == null) {
				return null;
			}
			File f = new File(uri.toFileString());
			int index = tmplURI.lastIndexOf("/");
			if (index >= 0) {
				String tmplRef = tmplURI.substring(0, index + 1) + f.getName();
				final String tmplEntryName = archiveAccess.getEntryNameMatchFromUri(tmplRef);
				if (tmplEntryName == null || tmplEntryName.length() == 0) {
					return null;
				}
				final String unpackedEntry = getEntryPath(tmplEntryName);
				if (unpackedEntry == null || unpackedEntry.length() == 0) {
					return null;
				}
				return super.getResource(org.eclipse.emf.common.util.URI.createFileURI(new File(unpackedEntry).toURI().toString()), true);
			}
			return null;

		}
		
		/**
		 * Same file-name retry, but against the expanded schema folder on disk; it yields a
		 * resource only for an existing regular file.
		 */
		private Resource getIncorrectRelativeExpandedSchema(org.eclipse.emf.common.util.URI uri) throws URISyntaxException, TemplateException, IOException {
			if (rootURI == null) {
				return null;
			}
			File f = new File(uri.toFileString());
			if(schemaExpandedFolder != null){
				f = new File(schemaExpandedFolder, f.getName());			
				if (f != null && f.exists() && f.isFile()) {
					return super.getResource(org.eclipse.emf.common.util.URI.createFileURI(f.toURI().toString()), true);
				}
			}
			return null;
		}
		
		/*
		 * On zipped templates: Check first if we are using a uri that was
		 * converted from uuid to filename automatically. If so, lookup the
		 * uuid->fileName mapping and load the real file.
		 * 
		 * If not, just use the default behavior
		 */

		@Override
		public Resource getResource(org.eclipse.emf.common.util.URI uri,	boolean loadOnDemand) {
			// looks for either a full match- or a filename match
			// if a filename match is found, it looks for the corresponding
			// uuid, and
			// uses that instead.
			String cachedResource = cache.get(uri.toString());
			// Without an exact match, the scheme and first path segment are dropped and any key
			// ending with the rest matches: "file:/C:/dir/a.xsd" gives "/dir/a.xsd". With several
			// matching keys, the last one in the map's iteration order wins.
			if (cachedResource == null) {
				// a device id-based filename may have been supplied.
				// use just the filename
				// as a potential match
				if (uri.toString().startsWith("file:/")) {
					String workURI = uri.toString();
					int index = workURI.indexOf("/");
					if (index >= 0) {
						index = workURI.indexOf("/", index + 1);
						if (index >= 0) {
							String fragment = workURI.substring(index);
							for (String key : cache.keySet()) {
								if (key.endsWith(fragment)) {
									cachedResource = cache.get(key);
								}
							}
						}
					}
				}
			}
			// A mapped name is tried inside the archive first; a failure falls through to the
			// expanded folder and then to the generic attempts.
			if (cachedResource != null && schemaTemplateFolder != null) {
				String templateRef = schemaTemplateFolder + cachedResource;
				String schemaEntry;
				try {
					schemaEntry = getEntryPath(archiveAccess.getEntryNameMatchFromUri(templateRef));
					org.eclipse.emf.common.util.URI newUri = org.eclipse.emf.common.util.URI.createFileURI(schemaEntry);
					Resource resource = super.getResource(newUri, true);
					return resource;
				} catch (TemplateException | IOException e) {
				}
			}
			if (cachedResource != null && schemaExpandedFolder != null) {
				try {
					File schemaEntry = new File(schemaExpandedFolder, cachedResource);
					if (schemaEntry != null && schemaEntry.exists() && schemaEntry.isFile()) {
						org.eclipse.emf.common.util.URI newUri = org.eclipse.emf.common.util.URI.createFileURI(schemaEntry.getAbsolutePath());
						return super.getResource(newUri, true);
					}
				} catch (Exception e) {
				}
			}
			// lets try before giving up
			Resource result = null;
			if (result == null) {
				try {
					org.eclipse.emf.common.util.URI fileURI = org.eclipse.emf.common.util.URI.createFileURI(uri.toFileString());
					result = super.getResource(fileURI, true);
				} catch (Exception e) {
				}
			}
			if (result == null) {
				try {
					result = super.getResource(org.eclipse.emf.common.util.URI.createFileURI(new File(getEntryPath(archiveAccess.getEntryNameMatchFromUri(uri.toFileString()))).toURI().toString()), true);
				} catch (Exception e) {
				}
			}
			if (result == null) {
				try {
					result = getIncorrectRelativeSchema(uri);
				} catch (Exception e) {
				}
			}
			if (result == null) {
				try {
					result = getIncorrectRelativeExpandedSchema(uri);
				} catch (Exception e) {
				}
			}
			if (result == null) {
				try {
					result = super.getResource(uri, true);
				} catch (Exception e) {
				}
			}

			if (result == null) {
				RPELog.getInstance().logMessage("2021",	new String[] { uri.toString() }, null,	Messages.getInstance());
			}
			return result;
		}
	};


	/**
	 * Both the root and the requested URI are the file URI of path; a null tmplURI makes
	 * TemplateResource read mappings from the folder beside the file instead of from the archive.
	 */
	private XSDSchema loadSchema(String path, String tmplURI) throws TemplateException {
		TemplateResource templateResource = new TemplateResource(new File(path).toURI().toString(), tmplURI);
		XSDSchema schema = new XSDSchemaHelper(templateResource).create(new File(path).toURI().toString());
		if (schema == null) {
			throw new TemplateException(Messages.getInstance().getMessage(
					"engine.impl.exception.load_schema_failed", //$NON-NLS-1$
					new String[] { path }));
		}
		if (templateResource.getException() != null) {
			throw templateResource.getException();
		}
		return schema;
	}
	
	/**
	 * Order matters: model schemas are loaded first because data sources refer to them by id,
	 * sources are attached to data links before any link is resolved, and every handle is mapped
	 * before resolution so sort and filter expressions can refer to links appearing later in the
	 * template.
	 */
	private void buildLinks(Template rawTemplate, Map<String,String> replacements, boolean replace) throws TemplateException {
		TemplateSchemaContext context = new TemplateSchemaContext();
		Map<String, ModelSchema> modelSchemaMap = new HashMap<String, ModelSchema>();
		Map<String, DataSource> dataSourceMap = new HashMap<String, DataSource>();
		List<ModelSchema> schemas = rawTemplate.getSchemas();
		for (ModelSchema ms : schemas) {
			modelSchemaMap.put(ms.getId(), ms);
			String path = null;
			String uri = ms.getURI();
			path = getEntryPath(uri);
			XSDSchema schema = loadSchema(path, uri);
			// The model schema always keeps the template's own schema; only the context receives a
			// replacement, so a compatibility check leaves the model's schema untouched.
			ms.setSchema(schema);
			if (replacements != null && replacements.get(ms.getId()) != null){
				schema = loadSchema(replacements.get(ms.getId()),  null);
				if (schema == null){
					throw new TemplateException(replacements.get(ms.getId()));
				}
				// A replacement without a root element declaration is rejected, with the
				// replacement path as the message.
				if (schema.getElement() == null){
					throw new TemplateException(replacements.get(ms.getId()));					
				}
			}
			context.setSchema(ms.getId(), schema);
		}

		List<DataSource> sources = rawTemplate.getDataset();
		for (DataSource src : sources) {
			dataSourceMap.put(src.getDataSourceID(), src);
			String id = src.getModelSchemaId();
			ModelSchema ms = modelSchemaMap.get(id);
			if (ms == null) {
				throw new TemplateException(Messages.getInstance().getMessage(
						"engine.impl.exception.invalid_model_schema", //$NON-NLS-1$
						new String[] { id }));
			}
			src.setModelSchema(ms);
		}

		List<DataLink> dataLinks = new LinkedList<DataLink>();
		ElementUtils.searchInternalElementsNonNullDataLink(rawTemplate.getContent().getElements(), dataLinks);

		Map<String, DataLink> dataLinkHandleMap = new HashMap<String, DataLink>();

		for (DataLink dl : dataLinks) {
			// A handle occurring more than once maps to the last data link that carries it.
			dataLinkHandleMap.put(dl.getHandle(), dl);
			String id = dl.getDataSourceID();
			DataSource ds = dataSourceMap.get(id);
			if (ds == null) {
				throw new TemplateException(
						Messages.getInstance()
								.getMessage(
										"engine.impl.exception.invalid_data_source", //$NON-NLS-1$
										new String[] { id }));
			}
			dl.setSource(ds);
		}

		for (DataLink dl : dataLinks) {
			buildLinksForExpressionFromContext(dataLinkHandleMap, dl, replace, context);
		}
		
		// now look in the elements
		List<Element> elemList = rawTemplate.getContent().getElements();
		for (Element el : elemList) {
			buildLinks(dataLinkHandleMap, el, replace, context);
		}

	}

	/**
	 * Starts a new query map and relinks with replace true, so declarations are refreshed and the
	 * map holds only queries resolved by this run.
	 */
	public void updateData (Template template) throws TemplateException {
		dataSourceAbsQueryMap = new HashMap<String,Set<String>>();
		buildLinks(template, null, true);		
	}
	
	@Override
	public boolean checkSchemaCompatibility(Template template, String schemaID, String path, List<String> problems) {
		Map<String, String> schemaExceptions = new HashMap<String, String>();
		schemaExceptions.put(schemaID, path);

		try {
			buildLinks(template, schemaExceptions, false);
		} catch (TemplateException e) {
			if (problems != null){
				List<Throwable> lst = e.getAllOther();
				if (lst != null){
					for (Throwable t : lst) {
						problems.add(t.getMessage());
					}	
				} else{
					problems.add(e.getMessage());
				}
				
			}
			return false;
		}
		return true;
	}

	@Override
    public Template loadTemplate () throws TemplateException {

		// init must have run, since it sets the work location.
		if (pathToWorkLoc == null) {
			throw new TemplateException(Messages.getInstance().getMessage("engine.impl.exception.invalid_work_location")); //$NON-NLS-1$
		}

		Template template = null;
		TemplateException rootEx = null;

		try {
			templateParser = new TemplateParser();
			templateParser.addElementUpdater(new FormatInfoUpdater());
			templateParser.addElementUpdater(new VariableUpdater());
			// parse template.xml before the remaining archive entries are extracted

			String templateXmlPath = getEntryPath(TEMPLATE_XML);
			URI uri = null;
			try{
				uri = new File(templateXmlPath).toURI();
			} catch (Exception e){
				// Falls back to reading the path as a URI string if building a file URI fails.
				uri = new URI(templateXmlPath);
			}
			templateParser.initDriver(uri);

			template = templateParser.parseTemplateFile();
			
			template.setReadOnly(readOnly);
						
			extractAllEntries();

			buildLinks(template, null, true);
			//build the context in the template
			template.setLoader(this);
			
		} catch (TemplateException e) {
			rootEx = e;
		} catch (Exception e) {
			RPELog.getInstance().logMessage("2009", null, e, Messages.getInstance()); //$NON-NLS-1$
			rootEx = new TemplateException(e);
		}
		finally {
			// Parser resources are released whether or not parsing succeeded; the failure is
			// rethrown afterwards.
			templateParser.cleanup();
		}
		
		if (rootEx != null) {
			throw rootEx;
		}

		return template;
    }

	@Override
	public long getElementIdSeed(){
		// Returns 0 until a template has been parsed.
		if (templateParser != null){
			return templateParser.getLastElementID();
		}
		return 0;
	}
	//used when copying anything containing a datalink
	@Override
	public long getDataLinkHandleIdSeed(){
		if (templateParser != null){
			return templateParser.getDataLinkHandleIdSeed();
		}
		return 0;
	}

	//some copy functions need to know used element ids.
	@Override
	public Set<String> getUsedIds(){
		if (templateParser != null){
			return templateParser.getUsedIds();
		}
		// Returns null, not an empty set, before any template has been parsed.
		return null;
	}
	
	/**
	 * Logs the requested path under 2023, then prefers an existing cached file; otherwise fetches
	 * the template with the current credential, wrapping any RPEException.
	 */
	protected File getSecureTemplate() throws TemplateException{
		RPELog.getInstance().logMessage("2023", new String[] { templateFilePath }, null, Messages.getInstance()); //$NON-NLS-1$
		if (cachedFile != null && cachedFile.exists()){
			return cachedFile;
		}
		File f = null;
		try {
			f = TemplateFileUtils.getAsFile(templateFilePath, credential);
		} catch (RPEException e){
			throw new TemplateException(e);
		}
		return f;
	}
	
   // get the path of the entry from unzip
   @Override
   public String getEntryPath(String entryName) throws TemplateException {
      
	   // A null entry name is rejected with the text "null" in the message.
	   if (entryName == null) {
           throw new TemplateException(Messages.getInstance().getMessage(
                   "TemplateLoader.error.entry_not_found", new String[] { //$NON-NLS-1$
                           "null" })); //$NON-NLS-1$
	   }
	   try {
		   // The entry is extracted on demand and its local path returned; archive errors become
		   // TemplateExceptions.
		   return archiveAccess.getUnzipedEntry(entryName);
	   } catch (ZipException ze){
		   throw new TemplateException(ze);
	   } catch (IOException io) {
		   throw new TemplateException(io);
	   }
   }

	@Override
	public boolean existEntry(String entryName) throws TemplateException {
		try {
			return archiveAccess.existEntry(entryName);
		} catch (IOException io) {
			throw new TemplateException(io);
		}
	}

   // initialize any parameters
	@Override
    public void init(String templateFilePath, String pathToWorkLocation) throws TemplateException {

		// Both paths pass through ClasspathLocationFilter, and they are stored before the archive
		// is opened, so they stay set even when opening fails.
		this.templateFilePath = ClasspathLocationFilter.get(templateFilePath);
		this.pathToWorkLoc = ClasspathLocationFilter.get(pathToWorkLocation);
		try {
			archiveAccess.init(getSecureTemplate(), this.pathToWorkLoc);
		} catch (IOException ioe) {
			throw new TemplateException(ioe);
		}
    }
    
   /**
    * Must be set before init for getSecureTemplate to use it.
    */
   public void setCredential (Credential credential){
	   this.credential = credential;
   }
   
   /**
    * Must be set before init to short-circuit fetching the template.
    */
   public void setCachedFile(File file){
	   this.cachedFile = file;
   }
          
   protected String getTemplateFilePath() {
		return templateFilePath;
	}

    protected String getPathToWorkLoc() {
		return pathToWorkLoc;
	}

    protected ArchiveAccessImpl getArchiveAccess() {
		return archiveAccess;
	}
    
    @Override
	public String getWorkLocation(){
    	return getPathToWorkLoc();
    }

    @Override
    public void extractAllEntries () throws TemplateException {

        try {
            // Unpacks every archive entry into the work location.
            this.archiveAccess.unzipAll();
        } catch (IOException ioe) {
            throw new TemplateException(ioe);
        }
    }
    
    @Override
	public Map<String,Set<String>> getDataSourceAbsQueryMap(){
    	// Returns the live map; updateData replaces it, so a reference obtained earlier does not
    	// see queries from later runs.
    	return dataSourceAbsQueryMap;
    }


	
}
