/*
 * Imports CSV rows as requirement artifacts into a folder, or as bindings in a module's structure,
 * and can also create whole modules described by rows in the file. execute() reads the
 * ImportContext, then csvImport() opens a mapping change set when the request lacks one and runs
 * innerCsvImport() inside a ChangeSetExecutor. innerCsvImport() calls importArtifacts(), which
 * streams records and sorts each row into folder artifacts, module definitions, new bindings or
 * existing bindings, then positions, sends and reports them. deleteArtifacts() then removes
 * exported IDs that no row touched. Row failures are gathered in a map keyed by row number and end
 * the run through CsvImportErrorReportException. The instance fields (report, permissions,
 * prepared bindings, tags, loaded modules) are shared by these steps, so execute() must run before
 * createImportReport().
 */
package com.ibm.rdm.fronting.server.rrs.importer.commands;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Seq;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.icu.text.DateFormat;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMOperation;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.WellKnownAttributeDefinition;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.WellKnownAttributeType;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.requirements.Artifact;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;
import com.ibm.rdm.fronting.server.common.tag.Tag;
import com.ibm.rdm.fronting.server.common.tag.TagUtil;
import com.ibm.rdm.fronting.server.common.tag.Tags;
import com.ibm.rdm.fronting.server.common.types.AttributeType;
import com.ibm.rdm.fronting.server.common.util.CreatedBindingResource;
import com.ibm.rdm.fronting.server.common.util.CreatedModule;
import com.ibm.rdm.fronting.server.common.util.CreatedResource;
import com.ibm.rdm.fronting.server.common.util.DateFormatUtil;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.artifacts.IArtifactService;
import com.ibm.rdm.fronting.server.core.http.RMRestResponse;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.nav.BookmarkParams;
import com.ibm.rdm.fronting.server.core.nav.IBookmarkService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.core.spi.EmptyResponsePassthruServiceRequest;
import com.ibm.rdm.fronting.server.core.storage.ChangeSet;
import com.ibm.rdm.fronting.server.core.storage.ChangeSetReport;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.GoneException;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.importer.IField;
import com.ibm.rdm.fronting.server.rrs.importer.IImporterHelper;
import com.ibm.rdm.fronting.server.rrs.importer.ImportContext;
import com.ibm.rdm.fronting.server.rrs.importer.ImportServiceMessages;
import com.ibm.rdm.fronting.server.rrs.importer.csv.CsvColumnMap;
import com.ibm.rdm.fronting.server.rrs.importer.csv.CsvImportContext;
import com.ibm.rdm.fronting.server.rrs.importer.csv.CsvModuleBindingUpdateStrategy;
import com.ibm.rdm.fronting.server.rrs.importer.csv.CsvStreamParser;
import com.ibm.rdm.fronting.server.rrs.importer.csv.CsvStreamParser.Record;
import com.ibm.rdm.fronting.server.rrs.importer.csv.InvalidCsvException;
import com.ibm.rdm.fronting.server.rrs.importer.utils.ImportExportUtils;
import com.ibm.rdm.fronting.server.rrs.modules.internal.binding.IBindingUpdatePlanner;
import com.ibm.rdm.fronting.server.rrs.modules.internal.binding.IBindingUpdateStrategy;
import com.ibm.rdm.fronting.server.rrs.modules.internal.binding.impl.BindingFinder;
import com.ibm.rdm.fronting.server.rrs.modules.internal.common.impl.ChangeSetExecutor;
import com.ibm.rdm.fronting.server.rrs.modules.internal.module.IModuleCreator;
import com.ibm.rdm.fronting.server.rrs.modules.internal.module.IModuleUpdater;
import com.ibm.rdm.fronting.server.rrs.modules.internal.module.impl.ModuleCreator;
import com.ibm.rdm.fronting.server.rrs.modules.internal.module.impl.ModuleUpdater;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.IModuleStorage;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleStorage;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.configure.ConfigureMessages;
import com.ibm.rdm.fronting.server.services.process.internal.ProjectContext;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.requirements.IAttributeDenormalizerHelper;
import com.ibm.rdm.fronting.server.services.tags.internal.ArtifactTagger;
import com.ibm.rdm.fronting.server.services.tags.internal.TagServiceUtil;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.services.users.IJazzUsers;
import com.ibm.rdm.fronting.server.services.vvc.IMappingService;
import com.ibm.rdm.fronting.server.services.vvc.MappingParameters;
import com.ibm.rdm.fronting.server.util.Formatter;
import com.ibm.rdm.fronting.server.util.IConfig;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Task that runs one CSV import. Its maps fill up during importArtifacts and are never cleared, so
 * reusing an instance would carry bindings, tags and modules from an earlier run into the next
 * one.
 */
@SuppressWarnings("deprecation")
public class ImportCSVTask extends TransformationTaskBase {

	private static final Log log = LogFactory.getLog(ImportCSVTask.class);

	/**
	 * Passed to publishStatus with progress 0 as soon as execute starts, before any record is
	 * read.
	 */
	public static final String STATUS_START_MESSAGE = "Requirement creation task started.";

	public static final String STATUS_DONE_MESSAGE = "Requirement creation task completed.";

	/**
	 * Relative storage path built from the types service's fronting name; for a name such as
	 * "types" it becomes "../types/".
	 */
	protected static final String TYPES_RELATIVE_STORAGE = "../" + RRCConstants.Service.Types.getFrontingName()
			+ "/";

	/**
	 * New bindings built from CSV rows, keyed by binding id: the raw CSV ID, or the negated row
	 * number when the row has none. isNew() treats membership here as "created by this import",
	 * and later rows use it to find a parent that was itself created earlier in the same file.
	 */
	private final Map<String, Binding> preparedBindings = new HashMap<String, Binding>();

	/**
	 * Tag URIs for new bindings, keyed by the binding's placeholder URL. The bindings do not exist
	 * on the server yet when their row is read, so tags are stored here and applied once the
	 * module update or module creation reports the real location for that placeholder.
	 */
	private final Map<String, List<String>> bindingTags = new HashMap<String, List<String>>();
	
	/**
	 * Existing modules loaded when rows are imported into a module, keyed by module URL. After the
	 * rows are read, each one gets a binding update, and deleteArtifacts searches their roots for
	 * exported IDs to remove.
	 */
	private final Map<String, Module> updatedModules = new HashMap<String, Module>();

	/**
	 * Project tags, fetched only when the CSV has a Tags column. The field stays null if there is
	 * no such column or if the fetch or deserialisation gives nothing.
	 */
	List<Tag> allProjectTags = null;
	
	/**
	 * Created fresh by execute and filled by every stage with created, updated, unchanged and
	 * deleted resources and per-row errors. createImportReport reads it, so it is null until
	 * execute has run.
	 */
	private ImportCSVReport importReport;

	/**
	 * Module storage used to load the target module and its structure, to hand out placeholder
	 * URLs, and to back the BindingFinder used for deletes.
	 */
	private final IModuleStorage storage;
	
	/**
	 * Set in execute. It supplies the process area of the target folder and checks, row by row,
	 * that the artifact type may be created there when importing into a folder.
	 */
	private ImportPermissions importPermissions;

	/**
	 * Patterns tried in this order by getUTCDate and getStandardDate, with lenient parsing off;
	 * the first one that parses wins. DateFormat.parse may stop before the end of the text, so a
	 * longer, more specific pattern has to come before a shorter one that would match only its
	 * leading part. Otherwise, for example, "yyyy-MM-dd" would accept a full timestamp and drop
	 * its time.
	 */
	public static final String[] DATE_FORMATS = { "yyyy-MM-dd'T'HH:mm:ssZ",
			"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
			"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss'Z'",
			"EEE, dd MMM yyyy HH:mm:ss z", "EEEE, dd-MMM-yy HH:mm:ss z",
			"MMM dd, yyyy hh:mm:ss aa zzz", "yyyy-MM-dd'T'HH:mm:ss",
			"EEE MMM d HH:mm:ss yyyy", "yyyy-MM-dd", "hh:mm:ss aa zzz",
			"HH:mm:ss" };

	/**
	 * ICU styles from FULL to SHORT. getDateTime tries every date-style and time-style pair, 16
	 * formats in all; getDate and getTime try the four styles on their own, using the import
	 * locale.
	 */
	public static final int[] FormatStyles = new int[] { DateFormat.FULL,
			DateFormat.LONG, DateFormat.MEDIUM, DateFormat.SHORT };


	/**
	 * Uses module storage created from the same execution context, so module reads and placeholder
	 * URLs come from the request's own context.
	 */
	public ImportCSVTask(InternalHttpExecutionContext context) {
		this(context, ModuleStorage.create(context));
	}
	
	/**
	 * Lets a caller supply the module storage, which is used for module loading, placeholder URLs
	 * and binding lookups during the import.
	 */
	public ImportCSVTask(InternalHttpExecutionContext context, IModuleStorage moduleStorage) {
		super(context);
		this.storage = moduleStorage;
	}


	/**
	 * Nothing is checked up front. A bad file shows up while rows are read, as per-row errors or
	 * as an InvalidCsvException that becomes a bad request.
	 */
	@Override
	protected void validate() throws Exception {
		// No validation necessary
	}

	/**
	 * Runs the import in a fixed order. It publishes the start status, builds the permissions and
	 * report that later steps read, imports the rows, files created resources into the target
	 * folder when there is one, and deletes the uploaded data set in the finally block.
	 */
	@Override
	protected void execute() throws Exception {

		ConfigureMessages msgs = RRSNLS.getNLS(ConfigureMessages.class);
		
		publishStatus(STATUS_START_MESSAGE, msgs.PublishStatus_Started_title, 0);

		// The caller must have stored an ImportContext under the key "ImportContext", and its
		// format context must be a CsvImportContext; otherwise one of these casts fails before any
		// row is read.
		ImportContext importContext = (ImportContext) getContext().getObject("ImportContext");
		CsvImportContext csvImportContext = (CsvImportContext) importContext.getFormatContext();
		
		// Both objects are built before csvImport because the code inside it reads
		// importPermissions and writes importReport.
		importPermissions = new ImportPermissions(getContext());
		importReport = new ImportCSVReport(context);
		try {
			// A CsvImportErrorReportException means the row or metadata errors are already in
			// importReport. It is swallowed so the caller can read them through createImportReport
			// instead of getting an exception, and folder filing below still runs for whatever the
			// report lists as created.
			try {
				csvImport(importContext);
			} catch (CsvImportErrorReportException e) {
				// Ignore, we have already collected the errors
			}
			
			// addArtifactsToFolder returns 200 once both of its bulk calls finish. Any other value
			// becomes a Folder_Association_Failed bad request.
			int responseCode = 200;
			if (csvImportContext.getFolderLocationUrl() != null) {
				responseCode = addArtifactsToFolder(importContext);
				if (responseCode != 200) {
					throw RRSException.newBadRequestException(RRSNLS.getNLS(ImportServiceMessages.class).Folder_Association_Failed);
				}
			}

		} finally {
			// Runs even when the import throws, so the uploaded CSV is removed on both success and
			// failure.
			removeTemporaryFiles(importContext);
		}
	}

	/**
	 * Marker thrown by innerCsvImport after errors are stored in the report. Being an exception,
	 * it leaves the executor's callable and csvImport's mapping rollback path, and execute catches
	 * and ignores it.
	 */
	static class CsvImportErrorReportException extends Exception {
		private static final long serialVersionUID = -2517934456083662216L;
	}

	/**
	 * Runs the import inside a ChangeSetExecutor and handles the mapping change set. If the
	 * request carries no "vvc.mapping.changeset" header, this method creates one, commits it on
	 * success and rolls it back on any exception. A header supplied by the caller is left for the
	 * caller to commit or roll back.
	 */
	public void csvImport(final ImportContext importContext) throws Exception {

		final ChangeSetExecutor executor = new ChangeSetExecutor(getContext());
		
		final IMappingService mappingService  = (IMappingService) Activator.getInstance().getService(IMappingService.class);
		MappingParameters mappingParams = (MappingParameters) context.getRestParams().init(new MappingParameters());
		
		// An existing header means an outer operation already owns a mapping change set, so no new
		// one is created.
		Header[] mappings = context.getRequest().getHeaders("vvc.mapping.changeset");
		boolean createdMappingCS = false;
		if ((mappings == null) || (mappings.length == 0)){
			// We need to create a mapping change-set.
			String vvcChangeSet = mappingService.createMappingChangeSet( mappingParams );
			mappingParams.setMappingChangeSet(vvcChangeSet);
			// The new change set ID is written into the request header so that service calls made
			// during the import pick it up; the finally block removes it again.
			context.getRequest().setHeader("vvc.mapping.changeset", vvcChangeSet);
			createdMappingCS = true;
		}
		
		try {
			// The executor runs innerCsvImport through the Callable. Any exception it throws,
			// including CsvImportErrorReportException, reaches the catch block below after the
			// executor has dealt with it.
			executor.execute(new Callable<Boolean>(){

				@Override
				public Boolean call() throws Exception {
					return innerCsvImport(importContext);
				}});
			
			if (createdMappingCS) {
				mappingService.commit(mappingParams);
			}
		} catch (Exception e) {
			if (createdMappingCS) {
				mappingService.rollbackMappings(mappingParams);
			}
			// Rethrown unchanged so execute can still tell CsvImportErrorReportException apart
			// from real failures.
			throw e;
		} finally {
			// Clear out the mapping change set header if we created it.
			if (createdMappingCS)
				context.getRequest().removeHeaders("vvc.mapping.changeset");
		}

		// Reached only when no exception was thrown, so the change set report is attached only to
		// a run that completed.
		ChangeSetReport changeSetReport = executor.getChangeSetReport();
		importReport.setChangesSetReport(changeSetReport);
	}
	
	/**
	 * Runs the two phases in order: import the rows, then delete missing artifacts. Deletion runs
	 * only when no row failed. InvalidCsvException is turned into a bad-request RRSException, and
	 * true is the value the executor receives.
	 */
	private boolean innerCsvImport(final ImportContext importContext) throws Exception {
		try {
			// Do the import
			Map<Integer, RRSException> recordErrorMap = importArtifacts(importContext);
			importReport.addRecordImportExceptions(recordErrorMap);

			// Any row error stops the run here, so deleteArtifacts never removes content on the
			// basis of a file that was only partly imported.
			if (recordErrorMap.keySet().size() > 0) {
				throw new CsvImportErrorReportException();
			}
			
			Map<String, RRSException> metadataErrorMap = deleteArtifacts(importContext);
			importReport.addMetadataImportExceptions(metadataErrorMap);
			
			// Delete failures are recorded under the metadata key, not a row number, and end the
			// run the same way as row errors.
			if (metadataErrorMap.keySet().size() > 0) {
				throw new CsvImportErrorReportException();
			}
			
		} catch (InvalidCsvException e) {
			throw RRSException.newBadRequestException(e.getMessage());
		}
		return true;
	}
	
	/**
	 * Deletes the uploaded data set at importedDataSetLocation. Failures are only logged, so a
	 * cleanup problem in execute's finally block does not hide the import's own result or
	 * exception.
	 */
	protected void removeTemporaryFiles(ImportContext importContext) {

		try {
			StorageParams params = (StorageParams) getContext().getStorageParams();
			IStorageService storage = (IStorageService) Activator.getInstance().getService(IStorageService.class);

			storage.deleteResource(params.setURI(importContext.getImportedDataSetLocation()));
		} catch (Exception e) {
			log.error("Error removing CSV file", e);
		}
		
	}

	/**
	 * Files the created artifacts and modules into the target folder through bookmark UPDATE
	 * requests, artifacts in one bulk call and modules in a second one. Resource URLs take the
	 * last path segment of each created URL.
	 */
	private int addArtifactsToFolder(ImportContext importContext) throws Exception {
		
		List<String> createdArtifacts = importReport.getCreatedArtifacts();
		List<String> createdModules = importReport.getCreatedModules();
		
		String[] folderIds = new String[createdArtifacts.size() + createdModules.size()];

		int index = 0;
		for (String artifactUrl : createdArtifacts) {
			folderIds[index] = "../resources/" + artifactUrl.substring(artifactUrl.lastIndexOf('/') + 1);
			index++;
		}
		for (String artifactUrl : createdModules) {
			folderIds[index] = "../resources/" + artifactUrl.substring(artifactUrl.lastIndexOf('/') + 1);
			index++;
		}

		ProjectContext projectContext = new ProjectContext(getRestParams().getProjectContext());

		String frontingUrl = ((IConfig) Activator.getInstance().getService(IConfig.class)).getRDMFrontSideURL();

		IBookmarkService bookmarkService = (IBookmarkService) Activator.getInstance()
				.getService(IBookmarkService.class);

		List<IServiceRequest> requests = Lists.newArrayList();
		for (String artifactUrl : createdArtifacts) {
			// For a created URL ending in "/abc", the bookmark points at the front-side URL plus
			// "/resources/abc".
			String resourceUrl = frontingUrl + "/resources/" + artifactUrl.substring(artifactUrl.lastIndexOf('/') + 1);
			BookmarkParams bookmarkParams = newBookMarkParams(importContext, projectContext);

			bookmarkParams.setResourceURL(resourceUrl);
			IServiceRequest serviceRequest = IBookmarkService.UPDATE.create(bookmarkParams);
			requests.add(serviceRequest);
		}
		// Artifact bookmarks are sent in one bulk call before any module is handled.
		CoreServices.bulk(context.getStorageParams(), requests, true, true);
		
		// The list is reused for the module requests, so it must be emptied to avoid sending the
		// artifact updates a second time.
		requests.clear();
		for (String artifactUrl : createdModules) {
			String resourceUrl = frontingUrl + "/resources/" + artifactUrl.substring(artifactUrl.lastIndexOf('/') + 1);
			BookmarkParams bookmarkParams = newBookMarkParams(importContext, projectContext);
			bookmarkParams.setResourceURL(resourceUrl);
			
			// Modules have their parent updated directly, one at a time, before their UPDATE
			// request is queued for the second bulk call.
			bookmarkService.updateParent(bookmarkParams);
			
			IServiceRequest serviceRequest = IBookmarkService.UPDATE.create(bookmarkParams);
			requests.add(serviceRequest);
		}
		CoreServices.bulk(context.getStorageParams(), requests, true, true);
		
		return 200;
	}

	/**
	 * Builds fresh bookmark parameters for each resource, copied from the context parameters, in
	 * RDF/XML, with the owning project context and the CSV context's folder URL as parent. A new
	 * object per call keeps each resource URL separate.
	 */
	private BookmarkParams newBookMarkParams(ImportContext importContext, ProjectContext projectContext) {
		BookmarkParams bookmarkParams = getContext().getParams().copy(new BookmarkParams());
		bookmarkParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
		bookmarkParams.setProjectContext(projectContext.getOwningContextUrl());
		bookmarkParams.setParentFolder(((CsvImportContext) importContext.getFormatContext()).getFolderLocationUrl());
		
		return bookmarkParams;
	}

	/**
	 * Builds a Jena model for one new text artifact from a CSV row and returns a CREATE request
	 * for it. The root resource gets the folder's process area and its type. Each used column
	 * becomes a blank hasAttrVal node pairing the value with its attribute definition, then the
	 * title and the defaults for columns not in the file are added. Unknown types, non-text
	 * formats and rows whose field count differs from the header raise InvalidCsvException.
	 */
	private IServiceRequest createRequirement(ImportContext importContext,
			CsvStreamParser.Record record,
			CsvColumnMap columnMap,
			IProjectTypeSystem projectTypeSystem,
			Map<WellKnownAttributeDefinition, Resource> wellKnownAttributeDefinitionMap,
			Resource artifactFormatsResource,
			IJazzUsers jazzUsers) throws Exception {

		CsvImportContext csvImportContext = (CsvImportContext) importContext.getFormatContext();
		String folderProcessArea  = importPermissions.getFolderProcessArea(csvImportContext);
		CharSet charset = CharSet.createCanonical(csvImportContext.getCharset());

		Model model = RRMModel.initialiseRRMModel();
		// The empty URI keeps the artifact subject relative to the document. createServiceRequest
		// gets no concept URI, so the request is a CREATE.
		Resource rrcSchemaResource = model.createResource("", RRMType.Artifact);
		
		rrcSchemaResource.addProperty(RRMOperation.processArea, rrcSchemaResource.getModel().createResource(folderProcessArea));

		IField typeField = record.getField(columnMap.getFieldIndex("Artifact Type"));
		// The type title is looked up trimmed first, then as written, so a title that only matches
		// with its surrounding spaces is still found. If both lookups fail, the row gets
		// Type_Not_Found.
		String typeUrl = projectTypeSystem.findObjectTypeUriByTitle(typeField.getValue(charset).trim(), false);
	
		if (typeUrl == null) {
			typeUrl= projectTypeSystem.findObjectTypeUriByTitle(typeField.getValue(charset), false);
			
			if (typeUrl == null) {
				throw new InvalidCsvException(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Type_Not_Found, typeField.getValue(charset)), new IllegalStateException());
			}
		}
		
		Resource typeResource = makeResource(rrcSchemaResource.getModel(), typeUrl);
		rrcSchemaResource.addProperty(RRMType.ofType, typeResource);

		Resource objectTypeResource = projectTypeSystem.getTypeResource(typeUrl);

		// Gathers the attribute and system-attribute definition URIs declared by the type. Columns
		// that are consumed remove their URI from attributeDefinitions, and whatever remains after
		// the loop receives defaults.
		ResIterator attributeResIterator = objectTypeResource.getModel().listResourcesWithProperty(RRMType.hasAttribute);
		List<String> attributeDefinitions = new ArrayList<String>();
		List<String> systemAttributeDefinitions = new ArrayList<String>();
		while (attributeResIterator.hasNext()) {
			Resource attributeResource = attributeResIterator.next();
			StmtIterator stmtIterator = attributeResource.listProperties(RRMType.hasAttribute);
			while (stmtIterator.hasNext()) {
				attributeDefinitions.add(stmtIterator.next().getObject().asResource().getURI());
			}
			stmtIterator = attributeResource.listProperties(RRMType.hasSystemAttribute);
			while (stmtIterator.hasNext()) {
				systemAttributeDefinitions.add(stmtIterator.next().getObject().asResource().getURI());
			}
		}
		// count is the column index, compared with the header; "No Title" marks that neither Name
		// nor Primary Text has set a title yet.
		int count = 0;
		String titleValue = "No Title";
		for (IField field : record) {
			// Raised as soon as a row has more fields than the header. With a 5-column header, the
			// sixth field (count 5) throws More_Records_Than_Header.
			if (csvImportContext.getHeaderRecord().size() == count) {
				throw new InvalidCsvException(RRSNLS.getNLS(ImportServiceMessages.class).More_Records_Than_Header, new IllegalStateException());
			}

			// The Artifact Type column does not store the CSV text; it stores the type's default
			// format. This path accepts only the "text" format, compared case-insensitively.
			if (count == columnMap.getFieldIndex("Artifact Type")) {
				Model objectTypeModel = projectTypeSystem.getAttributeDefinition(typeUrl).getModel();
				ResIterator resIterator = objectTypeModel.listResourcesWithProperty(RRMType.defaultFormat);
				String artifactFormat = ""; //$NON-NLS-1$
				if (resIterator.hasNext()) {
					Resource res = resIterator.next();
					Statement defaultFormat = res.getProperty(RRMType.defaultFormat);
					Resource defaultFormatResource = defaultFormat.getObject().asResource();
					// The format name is the part of the default-format URI after "#"; a URI
					// ending in "#Text" gives "Text", which passes the check below.
					artifactFormat = defaultFormatResource.getURI().split("#")[1];
				}
				
				if (!"text".equals(artifactFormat.toLowerCase())) {
					throw new InvalidCsvException(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Artifact_Format_Not_Permitted, artifactFormat), new IllegalStateException());
				}
				
				// Rebuilds the format URI from the well-known ArtifactFormats type plus the
				// fragment, attached to this artifact's own model.
				Resource artifactFormatRelativeResource = makeResource(rrcSchemaResource.getModel(), artifactFormatsResource.getURI() + "#" + artifactFormat);				
				rrcSchemaResource.addProperty(RRMType.hasAttrVal, rrcSchemaResource.getModel().createResource()
						.addProperty(RDF.value, artifactFormatRelativeResource)
						.addProperty(RRMType.hasAttrDef, wellKnownAttributeDefinitionMap.get(WellKnownAttributeDefinition.ArtifactFormat)));
			} else if (count == columnMap.getFieldIndex("Primary Text")) {
				// Primary Text is stored as well-formed XML (createLiteral with true), using the
				// field's RM XHTML form instead of its plain value.
				String rmXhtmlContent = field.getRmXhtmlValue(charset);
				rrcSchemaResource.addProperty(RRMType.hasAttrVal, rrcSchemaResource.getModel().createResource()
						.addProperty(RDF.value, rrcSchemaResource.getModel().createLiteral(rmXhtmlContent, true))
						.addProperty(RRMType.hasAttrDef, wellKnownAttributeDefinitionMap.get(WellKnownAttributeDefinition.PrimaryText)));

				// Sets an empty title when the file has no Name column or no Name value has been
				// seen yet. Trace: with Name before Primary Text and holding "Spec", the title
				// stays "Spec"; with Name after, a non-blank Name still overwrites the "" later.
				if (columnMap.getFieldIndex("Name") == -1 || "No Title".equals(titleValue)) {
					titleValue = "";
				}				
			} else if (count == columnMap.getFieldIndex("Name")) {
				// Blank Name cells leave the current title alone, so a blank Name never replaces a
				// title that is already set.
				String value = field.getValue(charset);
				if (value != null && !"".equals(value.trim())) {
					titleValue = value;
				}
			} else {
				
				RDFNode[] value = null;
				boolean unknownAttribute = false;
				boolean systemAttribute = false;
				boolean ignoreAttribute = false;
				// The header field's URL names the attribute definition for this column. null
				// marks an unknown column, which is skipped without an error.
				String attrDefUrl = csvImportContext.getHeaderRecord().getField(count).getUrl();
				
				if (attrDefUrl == null) {
					unknownAttribute = true;
				} else if (!attributeDefinitions.contains(attrDefUrl) && !systemAttributeDefinitions.contains(attrDefUrl)) {
					ignoreAttribute = true;
				} else {
					WellKnownAttributeDefinition wellKnownAttributeDefinition = projectTypeSystem.getWellKnownAttributeDefinition(attrDefUrl);
					boolean artifactFormat = wellKnownAttributeDefinition != null && WellKnownAttributeDefinition.ArtifactFormat == wellKnownAttributeDefinition;
					// System attributes, and the artifact format when it arrives as an ordinary
					// column, are not taken from the CSV here.
					systemAttribute = projectTypeSystem.isSystemAttribute(attrDefUrl) || artifactFormat;				
					if (!systemAttribute) {
						// Removed before the value is computed, so a column that is present but
						// empty is not given defaults again later; handleWellKnownAttributeType
						// already supplies the default for an empty cell.
						attributeDefinitions.remove(attrDefUrl);
						String wellKnownTypeUri = "";
						
						IField headerField = csvImportContext.getHeaderRecord().getField(count);
						if (headerField.getModel() != null) {
							Model attributeDefinitionModel = csvImportContext.getHeaderRecord().getField(count).getModel();
							String attributeDefinitionModelUrl = csvImportContext.getHeaderRecord().getField(count).getUrl();
							// Multi-valued attributes make the handlers split the cell into
							// several values, each of which becomes its own hasAttrVal node.
							boolean isMultiValued = ((IImporterHelper) Activator.getInstance().getService(IImporterHelper.class)).isMultiValued(attributeDefinitionModel);
							Statement mandatoryStatement = getMandatory(attributeDefinitionModel);
							// Missing mandatory data counts as false; when the statement is
							// present, its object must be a boolean literal.
							boolean mandatory = mandatoryStatement != null && mandatoryStatement.getObject().asLiteral().getBoolean();
	
							List<Statement> defaultValueStatements = getDefaultValues(attributeDefinitionModel);
	
							ResIterator resIterator = attributeDefinitionModel.listResourcesWithProperty(RRMType.range);
							Resource attributeDefinition = resIterator.next();
							Statement range = attributeDefinition.getProperty(RRMType.range);
							Resource rangeResource = range.getResource();
							Resource attributeType = projectTypeSystem.getAttributeType(rangeResource.getURI());
							Model attributeTypeModel = attributeType == null ? null : attributeType.getModel();
	
							// Well-known attribute types such as dates, users or booleans go
							// straight to handleWellKnownAttributeType; the rest go through
							// handleCustomAttributeType, which handles enumerations or passes the
							// type's value type back to the well-known handler.
							WellKnownAttributeType wellKnownAttributeType = projectTypeSystem.getWellKnownAttributeType(attributeTypeModel);
							
							if (wellKnownAttributeType != null) {
								value = handleWellKnownAttributeType(attributeDefinitionModelUrl, 
										attributeTypeModel,
										wellKnownAttributeType.getResource(),
										isMultiValued,
										importContext,
										field,
										charset,
										defaultValueStatements,
										jazzUsers,
										mandatory);
							} else {
								value = handleCustomAttributeType(attributeDefinitionModelUrl, 
										attributeTypeModel, 
										field, 
										charset, 
										defaultValueStatements, 
										isMultiValued, 
										importContext, 
										wellKnownTypeUri, 
										projectTypeSystem, 
										attrDefUrl,
										jazzUsers,
										mandatory);
							}
							
							// A null result, or a single null entry for an optional attribute,
							// means the cell is simply left out. A mandatory attribute with a
							// single null entry goes on to the null check below and fails there.
							if ((value == null) || ((value.length == 1) && (value[0] == null) && (!mandatory)) ) {
								ignoreAttribute = true;
							}
						}
					}
				}

				if (!systemAttribute && !unknownAttribute && !ignoreAttribute) {
					for (RDFNode node : value) {
						// Any null node still present at this point fails the row with
						// Type_Not_Found.
						if (node == null) {
							throw new InvalidCsvException(RRSNLS.getNLS(ImportServiceMessages.class).Type_Not_Found, new IllegalStateException());
						}
						if (node.isLiteral()) {
							// Validation only: evaluateTypeVsValue reads the literal with its
							// datatype's getter, so a lexical form that does not parse (for
							// example "abc" as an integer) throws and fails the row.
							evaluateTypeVsValue(node);
						} 
						
						// Each value gets its own blank hasAttrVal node, so a multi-valued cell
						// with three entries adds three pairs for the same attribute definition.
						rrcSchemaResource.addProperty(RRMType.hasAttrVal, rrcSchemaResource.getModel().createResource()
								.addProperty(RDF.value, node)
								.addProperty(RRMType.hasAttrDef, rrcSchemaResource.getModel().createResource(attrDefUrl)));
					}
				}
			}
			count++;
		}
		
		// The title is added once, after every column, as xsd:string. It stays "No Title" only
		// when the file has neither a usable Name nor a Primary Text column.
		rrcSchemaResource.addProperty(RRMType.hasAttrVal, rrcSchemaResource.getModel()
				.createResource()
				.addProperty(RDF.value, rrcSchemaResource.getModel().createTypedLiteral(titleValue, XSDDatatype.XSDstring))
				.addProperty(RRMType.hasAttrDef, wellKnownAttributeDefinitionMap.get(WellKnownAttributeDefinition.Title)));
		
		// Apply defaults
		for (String attrDefUrl : attributeDefinitions) {
			
			// Attributes with no definition or model in the project type system get no default.
			Resource attrDef = projectTypeSystem.getAttributeDefinition(attrDefUrl);
			if (attrDef == null) {
				continue;
			}
			Model def = attrDef.getModel();
			if (def == null) {
				continue;
			}
			
			List<Statement> defaultValueStatements = getDefaultValues(def);
			for (Statement defaultValueStatement : defaultValueStatements) {
				// Literal defaults are used only when non-empty. A literal without a datatype
				// becomes a plain literal, otherwise a typed one, and it is validated like CSV
				// values before being added.
				if (defaultValueStatement.getObject().isLiteral()) {
					String defaultValue = defaultValueStatement.getObject().asLiteral().getString();
					if (defaultValue != null && !"".equals(defaultValue)) {
						RDFDatatype rdfDataType = defaultValueStatement.getObject().asLiteral().getDatatype();
						Literal defaultValueNode = null;
						if (rdfDataType == null) {
							defaultValueNode = model.createLiteral(defaultValue);
						} else {
							defaultValueNode = model.createTypedLiteral(defaultValue, rdfDataType);
						}
						if (defaultValueNode == null) {
							continue;
						}
						
						evaluateTypeVsValue(defaultValueNode);
	
						rrcSchemaResource.addProperty(RRMType.hasAttrVal, rrcSchemaResource.getModel().createResource()
								.addProperty(RDF.value, defaultValueNode)
								.addProperty(RRMType.hasAttrDef, rrcSchemaResource.getModel().createResource(attrDefUrl)));
					}
				} else if (defaultValueStatement.getObject().isResource()) {
					// A default that is a named resource is added as is (the else branch below). A
					// default with a null URI is a blank node whose rdf:value holds the real
					// literal or resource.
					String defaultValue = defaultValueStatement.getObject().asResource().getURI();
					Resource defaultValueNode = null;
					
					if (defaultValue == null) {
						
						Resource defaultValueResource = defaultValueStatement.getObject().asResource();
						
						Statement valueStatement = defaultValueResource.getProperty(RDF.value);
						if (valueStatement.getObject().isLiteral()) {
	
							// The range of the attribute definition gives the type resource
							// against which validateInitialValues checks the blank-node default.
							Statement rangeStatement = attrDef.getProperty(RRMType.range);
							Resource attrType = null;
							
							if (rangeStatement != null) {
								Resource range = rangeStatement.getResource();
								attrType = projectTypeSystem.getTypeResource(range.getURI());
							}
	
							// If validateInitialValues returns false, the default is dropped
							// without an error and the artifact is created without that attribute.
							if (validateInitialValues(attrType,defaultValueStatement.getObject())) {
								Literal lit = valueStatement.getObject().asLiteral();
								evaluateTypeVsValue(lit);
								rrcSchemaResource.addProperty(RRMType.hasAttrVal, rrcSchemaResource.getModel().createResource()
										.addProperty(RDF.value, lit)
										.addProperty(RRMType.hasAttrDef, rrcSchemaResource.getModel().createResource(attrDefUrl)));
							}
	
						} else if (valueStatement.getObject().isResource()) {
							// A resource held in rdf:value is added as the value without further
							// checks.
							defaultValueNode = valueStatement.getObject().asResource();
							defaultValue = valueStatement.getObject().asResource().getURI();
	
							rrcSchemaResource.addProperty(RRMType.hasAttrVal, rrcSchemaResource.getModel().createResource()
									.addProperty(RDF.value, defaultValueNode)
									.addProperty(RRMType.hasAttrDef, rrcSchemaResource.getModel().createResource(attrDefUrl)));
						}	
					} else {
						
						defaultValueNode = defaultValueStatement.getObject().asResource();
	
						rrcSchemaResource.addProperty(RRMType.hasAttrVal, rrcSchemaResource.getModel().createResource()
								.addProperty(RDF.value, defaultValueNode)
								.addProperty(RRMType.hasAttrDef, rrcSchemaResource.getModel().createResource(attrDefUrl)));
					}
				}
			}
		}
		
		// Checked after the loop, so a short row fails only after its fields are read. A 5-column
		// header and a 4-field row end with count 4 and throw Less_Records_Than_Header.
		if (csvImportContext.getHeaderRecord().size() > count) {
			throw new InvalidCsvException(RRSNLS.getNLS(ImportServiceMessages.class).Less_Records_Than_Header, new IllegalStateException());
		}

		IAttributeDenormalizerHelper denormalizerHelper = (IAttributeDenormalizerHelper) Activator.getInstance().getService(IAttributeDenormalizerHelper.class);
		
		// The denormalizer rewrites the model for this project and configuration before it is
		// sent.
		denormalizerHelper.denormalize(getContext().getProjectContext(), getContext().getConfiguration(), model, false);		

		return createServiceRequest(getContext(), getContext().getActiveChangeSet(), model, null);
	}
	
	/**
	 * Returns false only in two cases: an enumerated type whose model does not contain a resource
	 * default, or a type with both minimum and maximum whose integer literal default lies outside
	 * that inclusive range. For minimum 1 and maximum 10, a default of 11 gives false and 10 gives
	 * true. Everything else, including a null type, passes.
	 */
	private static boolean validateInitialValues(Resource type, RDFNode defaultValueNode) {
		if (null != type) {
			if (type.hasProperty(RRMType.enumEntries)) {
				if (defaultValueNode.isResource()) {
					Resource defValResource = defaultValueNode.asResource();
					if (type.getModel().containsResource(defValResource)) {
						return true;
					} else {
						return false;
					}
				}
			} else if (type.hasProperty(RRMType.maxValue) && type.hasProperty(RRMType.minValue)) {
				int max = type.getProperty(RRMType.maxValue).getInt();
				int min = type.getProperty(RRMType.minValue).getInt();
				if (defaultValueNode.isLiteral()) {
					Literal l = defaultValueNode.asLiteral();
					int value = l.getInt();
					if (value <= max && value >= min) {
						return true;
					} else{
						return false;
					}
				}
			}
		}
		
		//initial values are valid if the model does not say otherwise
		return true;
	}

	/**
	 * Turns a literal into a string by reading it with the getter for its declared datatype URI,
	 * which both checks the lexical form and normalises it. An int literal "007" gives "7" and a
	 * float "1.50" gives "1.5". Unknown datatypes fall back to getString. buildArtifactFromRecord
	 * compares this string with the stored value.
	 */
	private String evaluateTypeVsValue(RDFNode value) throws Exception {
		Literal literal = value.asLiteral();
		
		if (ImportExportUtils.RMImportDataTypes.FLOAT.getValue().equals(literal.getDatatypeURI())) {
			literal.getFloat();
			return String.valueOf(literal.getFloat());
		} else if (ImportExportUtils.RMImportDataTypes.DOUBLE.getValue().equals(literal.getDatatypeURI())) {
			return String.valueOf(literal.getDouble());
		} else if (ImportExportUtils.RMImportDataTypes.SHORT.getValue().equals(literal.getDatatypeURI())) {
			return String.valueOf(literal.getShort());
		} else if (ImportExportUtils.RMImportDataTypes.INT.getValue().equals(literal.getDatatypeURI())) {
			return String.valueOf(literal.getInt());
		} else if (ImportExportUtils.RMImportDataTypes.LONG.getValue().equals(literal.getDatatypeURI())) {
			return String.valueOf(literal.getLong());
		} else if (ImportExportUtils.RMImportDataTypes.BOOLEAN.getValue().equals(literal.getDatatypeURI())) {
			return String.valueOf(literal.getBoolean());
		} else {
			return String.valueOf(literal.getString());
		}
	}

	/**
	 * Wraps a model in artifact parameters copied from the storage parameters, with RDF/XML
	 * content and the active change set. A null conceptUri gives a CREATE; otherwise the URI and
	 * concept URI are set and an UPDATE is built, which the response handling in importArtifacts
	 * later recognises by request type.
	 */
	private IServiceRequest createServiceRequest(InternalHttpExecutionContext context, ChangeSet set, Model model, String conceptUri) {
		ArtifactParams params = (ArtifactParams) context.getStorageParams().copy(new ArtifactParams());
		params.setModel(model);
		params.setChangeSet(set);
		params.setContentType(HttpContentTypes.RdfXml.getMimeType());
		if (conceptUri == null)
			return IArtifactService.CREATE.create(params);
		else {
			params.setURI(conceptUri);
			params.setConceptUri(conceptUri);
			return IArtifactService.UPDATE.create(params);
		}		
	}

	/**
	 * Keeps folder-mode records and their requests in two parallel lists. addRequest is the only
	 * method that adds to them, so index i in one list matches index i in the other, and bulk
	 * responses can be matched back to rows by position.
	 */
	private class ServiceRequestRecordList {
		private final List<CsvStreamParser.Record> records;
		private final List<IServiceRequest> serviceRequests;
		
		ServiceRequestRecordList() {
			records = new ArrayList<CsvStreamParser.Record>();
			serviceRequests = new ArrayList<IServiceRequest>();
		}
		
		public void addRequest(CsvStreamParser.Record record, IServiceRequest serviceRequest) {
			records.add(record);
			serviceRequests.add(serviceRequest);
		}

		public List<CsvStreamParser.Record> getRecords() {
			return records;
		}
		
		public List<IServiceRequest> getServiceRequests() {
			return serviceRequests;
		}
		
		public int size() {
			return records.size();
		}
	}
	
	/**
	 * Key of bindingsToPosition pairing a binding with its CSV row number. equals and hashCode are
	 * not overridden, so two rows that refer to the same binding remain separate keys.
	 */
	private class BindingRow {
		
		private final int rowCount;
		private final Binding binding;
		
		public BindingRow(int rowCount, Binding binding) {
			this.rowCount = rowCount;
			this.binding = binding;
		}
		
		public int getRowCount() {
			return rowCount;
		}

		public Binding getBinding() {
			return binding;
		}
	}
	
	/**
	 * Reads every CSV record and decides what each row becomes. Module rows in folder mode become
	 * prepared modules. Other folder rows are queued as artifacts to create or update. Rows in
	 * module mode become new or existing bindings that are queued for positioning. After the scan
	 * it positions bindings, sends artifact requests, updates existing bindings, applies module
	 * updates and creates prepared modules. It returns errors keyed by row number.
	 */
	private Map<Integer, RRSException> importArtifacts(ImportContext importContext) throws Exception {

		CsvImportContext csvImportContext = (CsvImportContext) importContext.getFormatContext();
	
		IConfig config = (IConfig) Activator.getInstance().getService(IConfig.class);
		// When on, folder-mode creates and updates are collected and sent in one bulk call after
		// the scan; when off, each request runs as soon as its row is handled.
		boolean bulkImport = config.getUseBulkModeForArtifactCSVImport();
		
		CsvColumnMap columnMap = new CsvColumnMap(csvImportContext);
		// Project tags are fetched once so tag titles in the rows can be turned into URIs. A
		// failed fetch is logged and tags are then silently unresolved.
		if (columnMap.getFieldIndex("Tags") > -1) {
			String tagsUrl = ((IConfig) Activator.getInstance().getService(IConfig.class)).getRDMFrontSideURL() + "/" + RRCConstants.Service.Tags.getFrontingName();
			String serialized = null;
			try {
				serialized = TagServiceUtil.doGetAllTags(tagsUrl, getContext());
			} catch (Exception ex) {
				logger.error(ex);
			}
			if (serialized != null) {
				Tags allTags = TagUtil.deserializeTags(new ByteArrayInputStream(serialized.getBytes(CharSet.Utf8.toString())));
				if (allTags != null) {
					allProjectTags = allTags.getTag();
				}
			}
		}
		
		Map<Integer, RRSException> recordErrorMap = new HashMap<Integer, RRSException>();
		String projectContext = getContext().getProjectContext();
		
		IProjectTypeSystemProvider projectTypeSystemProvider = (IProjectTypeSystemProvider) Activator.getInstance().getService(IProjectTypeSystemProvider.class);
		IProjectTypeSystem projectTypeSystem = projectTypeSystemProvider.getProjectTypesystem(projectContext, getContext().getConfiguration());
		
		IJazzUsers jazzUsers = (IJazzUsers) Activator.getInstance().getService(IJazzUsers.class);
		
		// Maps each well-known attribute definition to this project's definition URI, wrapped in a
		// scratch model, once for the whole run; every row builder reads it.
		Map<WellKnownAttributeDefinition, Resource> wellKnownAttributeDefinitionMap = new HashMap<WellKnownAttributeDefinition, Resource>();
		Model model  = RRMModel.initialiseRRMModel();
		for (WellKnownAttributeDefinition wellAttributeDefinition : WellKnownAttributeDefinition.values()) {
			Resource typeAbsoluteResource = projectTypeSystem.getWellKnownAttributeDefinition(wellAttributeDefinition);
			Resource typeResource = makeResource(model, typeAbsoluteResource.getURI());
			wellKnownAttributeDefinitionMap.put(wellAttributeDefinition, typeResource);
		}

		Resource dateTimeResource = projectTypeSystem.getWellKnownAttributeType(WellKnownAttributeType.DateTime);
		Resource artifactsFormatResource = projectTypeSystem.getWellKnownAttributeType(WellKnownAttributeType.ArtifactFormats);
		
		// Work queues filled during the scan: folder records, numeric IDs for one batched lookup
		// (where a repeat is an error), existing bindings per record and each binding's target
		// parent. The linked maps keep CSV order, which positionBindings depends on.
		List<CsvStreamParser.Record> bulkArtifactsToUpdate = Lists.newArrayList();
		List<String> artifactIdentifiers = Lists.newArrayList();
		Map<CsvStreamParser.Record, Binding> bulkBindingsToUpdate = Maps.newLinkedHashMap();
		Map<BindingRow, Binding> bindingsToPosition = Maps.newLinkedHashMap();

		// Counts non-empty records from 1 and serves as the error key. Skipped blank records do
		// not advance it, so row numbers can differ from file line numbers.
		int rowCount = 0;

		try {
			CsvStreamParser.Record record = csvImportContext.getCsvStreamParser().nextRecord();
			Module module = null;
			Map<String,Module> modules=new HashMap<String,Module>();  // map of import CSV "module" id to Module
			Map<String,Binding> structures = new HashMap<String,Binding>();  // map of module structure URL to structure

			// A folder URL takes precedence: a module URL is used only when no folder URL is
			// given.
			boolean importingIntoFolder = csvImportContext.getFolderLocationUrl() != null;
			boolean importingIntoModule = !importingIntoFolder && csvImportContext.getModuleUrl() != null;
			// Becomes true once a module row has been prepared. From then on, later rows go to the
			// module branch and become bindings in prepared modules.
			boolean modulesPreparedDuringImport = false;
			ServiceRequestRecordList requests = new ServiceRequestRecordList();
			while (record != null) {
				// Empty records are skipped before counting, so they never appear in the error
				// map.
				if (record.isEmpty()) {
					record = csvImportContext.getCsvStreamParser().nextRecord();
					continue;
				}
				rowCount++;
				record.setRowCount(rowCount);
				try {
					// In folder mode the row's type must be allowed in the folder; a denial
					// becomes this row's error.
					if (importingIntoFolder) {
						String typeURI = getArtifactType(csvImportContext, record, columnMap.getFieldIndex("Artifact Type"), projectTypeSystem);
						importPermissions.checkPermissions(typeURI);
					}
					// A module row in folder mode is prepared as a new module when matched rows
					// are not updated, or when no module with its ID exists and unmatched rows may
					// be created. Otherwise it falls through and is handled like any other row.
					if (isModuleArtifact(csvImportContext, record, columnMap.getFieldIndex("Artifact Type"), projectTypeSystem) && importingIntoFolder) {
						// The ID is normalised as a number, so " 0042 " becomes "42"; a
						// non-numeric ID gives null.
						String moduleId = getIdentifierFromRecord(record, columnMap.getFieldIndex("ID"));
						boolean moduleExists = doesModuleExist(moduleId, wellKnownAttributeDefinitionMap);
						if (!csvImportContext.getUpdateMatched() || (!moduleExists && csvImportContext.getCreateUnmatched())) {
							log.debug("Creating new module");
							module = prepareModule(importContext, record, columnMap,
									projectTypeSystem,
									wellKnownAttributeDefinitionMap,
									dateTimeResource,
									artifactsFormatResource,
									jazzUsers);
							// Without a numeric ID the module cannot be named by later rows in a
							// "module" column, so the row is reported with No_Identifier.
							if (moduleId != null) {
								modules.put(moduleId, module);
							} else {
								recordErrorMap.put(record.getRowCount(), new RRSException(RRSNLS.getNLS(ImportServiceMessages.class).No_Identifier));
							}
							modulesPreparedDuringImport = true;
							// The record is advanced here because continue skips the read at the
							// bottom of the loop.
							record = csvImportContext.getCsvStreamParser().nextRecord();
							continue;
						}
					}
					if (!importingIntoModule && !modulesPreparedDuringImport) {
						// Importing into a folder
						if (!importingIntoFolder) {
							// Reached when neither a folder nor a module URL was given and no
							// module was prepared.
							throw RRSException.newBadRequestException(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Required_Parameter_Missing, "folderLocationUrl", "moduleUrl"));
						} else {
							if (csvImportContext.getUpdateMatched()) {
								String identifier = getIdentifierFromRecord(record, columnMap.getFieldIndex("ID"));
								if (identifier != null) {
									// Within one file, a numeric ID may appear once in update
									// mode. The repeat fails before being queued, while the first
									// occurrence stays.
									if (artifactIdentifiers.contains(identifier)) {
										throw new RRSException(RRSNLS.getNLS(ImportServiceMessages.class).DuplicateID);
									}
									artifactIdentifiers.add(identifier);
								}
							}
							bulkArtifactsToUpdate.add(record);
						}
					} else {
						// Importing into a module
						if (module == null) {
							// The target module is loaded on the first module row. A prepared
							// module is already non-null and skips this block.
							module = storage.getModule(csvImportContext.getModuleUrl(), false, false, false);
							// The structure must point back at its module before it is used as the
							// root.
							if (module.getStructure().getModule() == null) {
								module.getStructure().setModule(module.getUrl());
							}
							Binding moduleStructure = module.getStructure();
							String moduleStructureUrl = moduleStructure.getUrl();
							// Structures are cached by URL, and the structure is loaded again with
							// different options to replace the shallow one on the module.
							moduleStructure = structures.get(moduleStructureUrl);
							if (moduleStructure == null) {
								moduleStructure = storage.getModuleBinding(moduleStructureUrl, false, true, false);
								structures.put(moduleStructureUrl, moduleStructure);
							}
							if (moduleStructure == null) {
								throw RRSException.newJFS500Exception("Error getting module structure: " + moduleStructureUrl);
							}
							module.setRoot(moduleStructure);
							// Registers the module for the binding update after the scan and for
							// ID searches in deleteArtifacts.
							updatedModules.put(module.getUrl(), module);
						}
						
						Module targetModuleForBinding = getTargetModule(importingIntoModule, columnMap, record, module, modules);
						
						Binding existingBinding = null;
						Binding newParentBinding = null;
						
						// Existing bindings are matched only when importing into an existing
						// module with update mode on, the row has a numeric ID and the file has a
						// parentBinding column.
						if (!modulesPreparedDuringImport) {
							if (csvImportContext.getUpdateMatched()) {
								String identifier = getIdentifierFromRecord(record, columnMap.getFieldIndex("ID"));
								if (identifier != null && columnMap.getFieldIndex("parentBinding") > -1) {
									IField parentBindingId = record.getField(columnMap.getFieldIndex("parentBinding"));
									Binding moduleStructure = structures.get(module.getStructure().getUrl());
									String parentIdentifier = parentBindingId.getValue();
									// An empty parentBinding cell, including one holding only two
									// quote characters, means the module root. Otherwise the
									// parent is found by identifier in the structure, then among
									// bindings created earlier in this file.
									if (parentIdentifier != null && !"\"\"".equals(parentIdentifier.trim()) && !"".equals(parentIdentifier.trim())) {
										newParentBinding = moduleStructure.findByBoundIdentifier(parentIdentifier);
										if (newParentBinding == null) {
											newParentBinding = preparedBindings.get(parentIdentifier);
										}
									} else {
										newParentBinding = module.getRoot();
									}
			
									// Searches the whole module tree for a binding whose bound
									// artifact has this ID.
									existingBinding = module.getRoot().findByBoundIdentifier(identifier);								
								}
							}
						}
						// New bindings are built only when matched rows are not updated or
						// unmatched rows may be created. A row that matches nothing and may not be
						// created is skipped without an error.
						if (existingBinding == null) {
							if (!csvImportContext.getUpdateMatched() || csvImportContext.getCreateUnmatched()) {
								Map<String, Binding> prepared = createBinding(importContext, 
										targetModuleForBinding, 
										record, 
										columnMap, 
										projectTypeSystem,
										wellKnownAttributeDefinitionMap,
										dateTimeResource,
										artifactsFormatResource,
										jazzUsers);
								
								// createBinding returns one entry whose key is the row's
								// parentBinding value, or null when the column is absent.
								String parentIdentifier = prepared.keySet().iterator().next();
								Binding parentBinding = null;
								Binding newBinding = prepared.get(parentIdentifier);
								
								// The tags are stored under the binding's placeholder URL and
								// applied once the server reports where the binding was created.
								if (columnMap.getFieldIndex("Tags") > -1) {
									rememberResourceTags(record, columnMap.getFieldIndex("Tags"), newBinding.getUrl());
								}
								// The parent is looked up first among bindings created by earlier
								// rows, then in the target module's existing tree; if neither has
								// it, the module root is used.
								if (parentIdentifier != null && !"\"\"".equals(parentIdentifier) && !"".equals(parentIdentifier)) {
									parentBinding = preparedBindings.get(parentIdentifier);
									if (parentBinding == null) {
										parentBinding = targetModuleForBinding.getRoot().findByBoundIdentifier(parentIdentifier);
									}
									
									if (parentBinding == null) {
										parentBinding = targetModuleForBinding.getRoot();
									}
								} else {
									parentBinding = targetModuleForBinding.getRoot();
								}

								// Queued with its parent for positionBindings, in CSV order.
								bindingsToPosition.put(new BindingRow(record.getRowCount(), newBinding), parentBinding);
								
								// A row without an ID uses its negated row number as the binding
								// id, so row 7 becomes "-7", a key separate from positive numeric
								// CSV IDs.
								if (newBinding.getId() == null) {
									newBinding.setId(String.valueOf(record.getRowCount() * -1));
								}
								preparedBindings.put(newBinding.getId(), newBinding);
							}
						} else {						
							// Existing bindings are queued both for attribute updates and for a
							// possible move under newParentBinding.
							bulkBindingsToUpdate.put(record, existingBinding);
							bindingsToPosition.put(new BindingRow(record.getRowCount(), existingBinding), newParentBinding);
						}					
					}
				} catch (RRSException e) {
					// RRSExceptions are kept as they are, while other exceptions are wrapped in
					// Unexpected_Exception. Either way the error goes under this row and the scan
					// moves on to the next record.
					log.debug(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Unexpected_Exception, e.getMessage()), e);
					recordErrorMap.put(record.getRowCount(), e);
				} catch (Exception e) {
					log.error(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Unexpected_Exception, e.getMessage()), e);
					recordErrorMap.put(record.getRowCount(), new RRSException(
							NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Unexpected_Exception, e.getMessage()),
							e));
				}
				record = csvImportContext.getCsvStreamParser().nextRecord();
			}
			
			// Positioning waits until every row is read, because new bindings that appear before
			// any existing one need a later existing anchor.
			recordErrorMap.putAll(positionBindings(csvImportContext, module, bindingsToPosition));
			
			// One batched lookup resolves every folder-mode ID collected in update mode.
			Map<String, Artifact> identifierToArtifactMap = findExistingRequirements(artifactIdentifiers);
			
			for (CsvStreamParser.Record artifactRecord : bulkArtifactsToUpdate) {
				try {
					Artifact existingArtifact = null;
					
					// The existing artifact is looked up by the trimmed cell text.
					if (columnMap.getFieldIndex("ID") > -1) {
						IField csvId = artifactRecord.getField(columnMap.getFieldIndex("ID"));
						String identifier = csvId.getValue().trim();
						existingArtifact = identifierToArtifactMap.get(identifier);
					}
					
					// Returns null when nothing matches and creation is not allowed, which leaves
					// the row out without an error.
					IServiceRequest serviceRequest = createOrUpdateRequirement(importContext,
							csvImportContext, artifactRecord, existingArtifact, columnMap, projectTypeSystem,
							wellKnownAttributeDefinitionMap,
							artifactsFormatResource, jazzUsers);
					
					if (serviceRequest != null) {
						if (bulkImport) {
							requests.addRequest(artifactRecord, serviceRequest);
						} else {
							// In non-bulk mode the request runs at once. The request type decides
							// the report entry: UPDATE records the concept URI, INTERNAL marks the
							// URL unchanged, and any other type counts as created.
							IServiceResponse response = serviceRequest.execute();	
							String artifactUrl = response.getServerPathURI();
							if ("UPDATE".equals(serviceRequest.getRequestType().toString())) {
								String concept = serviceRequest.getParameters().copy(new CoreParams()).getConceptUri();
								importReport.addUpdatedArtifact(concept);
							} else if ("INTERNAL".equals(serviceRequest.getRequestType().toString())) {
								importReport.addUnchangedArtifact(artifactUrl);
							} else  {							
								importReport.addCreatedArtifact(artifactUrl);
							}
		
							// Tags are applied right after the artifact exists, using its server
							// URL.
							if (columnMap.getFieldIndex("Tags") > -1) {
								tagNewResource(artifactRecord, columnMap.getFieldIndex("Tags"), artifactUrl);
							}
						}
					}
				} catch (RRSException e) {
					log.debug(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Unexpected_Exception, e.getMessage()), e);
					recordErrorMap.put(artifactRecord.getRowCount(), e);
				} catch (Exception e) {
					log.error(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Unexpected_Exception, e.getMessage()), e);
					recordErrorMap.put(artifactRecord.getRowCount(), new RRSException(
							NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Unexpected_Exception, e.getMessage()),
							e));
				}
			}
			
			// Retrieves, in one bulk call, the artifacts bound to every existing binding, keyed by
			// bound artifact URI.
			Map<String, Artifact> boundArtifacts = getBoundArtifacts(bulkBindingsToUpdate);

			for (CsvStreamParser.Record bindingRecord : bulkBindingsToUpdate.keySet()) {
				Binding existingBinding = bulkBindingsToUpdate.get(bindingRecord);
				
				String boundArtifactURI = existingBinding.getBoundArtifact();
				Artifact existingBoundArtifact = boundArtifacts.get(boundArtifactURI);			
				
				try {
					// Updates the binding in memory and returns whether any value changed; the
					// change is sent later by the module binding update.
					boolean changed = updateBinding(existingBinding,
						existingBoundArtifact,
						importContext, 
						bindingRecord, 
						columnMap, 
						projectTypeSystem,
						wellKnownAttributeDefinitionMap,
						dateTimeResource,
						artifactsFormatResource,
						jazzUsers);
					String id = getIdentifierFromRecord(bindingRecord, columnMap.getFieldIndex("ID"));
		
					// Updated binding URLs are later passed to the update strategy as the changed
					// set. Unchanged ones are recorded so deleteArtifacts will not delete their
					// IDs.
					if (changed) {
						importReport.addUpdatedBinding(id, existingBinding.getUrl());
						logger.debug(String.format("The binding (%s) has changed", existingBinding.getId()));
					} else {
						importReport.addUnchangedBinding(id, existingBinding.getUrl());
					}
				} catch (RRSException e) {
					log.debug(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Unexpected_Exception, e.getMessage()), e);
					recordErrorMap.put(bindingRecord.getRowCount(), e);
				} catch (Exception e) {
					log.error(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Unexpected_Exception, e.getMessage()), e);
					recordErrorMap.put(bindingRecord.getRowCount(), new RRSException(
							NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Unexpected_Exception, e.getMessage()),
							e));
				}
			}
			
			// Bulk requests are sent only in folder mode and only when at least one was queued.
			if (bulkImport && importingIntoFolder && requests.size() >  0) {
				Collection<IServiceExchange> bulk = CoreServices.bulk(context.getStorageParams(), requests.getServiceRequests(), true, true);

				// Records are turned into an array so that exchange number i can be paired with
				// the record queued at position i.
				CsvStreamParser.Record[] records = requests.getRecords().toArray(new CsvStreamParser.Record[requests.getRecords().size()]);
				
				// Moves forward with each exchange that has a response, pairing each response with
				// its record for reporting, tagging and error keys.
				int index = 0;
				
				for (IServiceExchange exchange : bulk) {
					String responseUri = null;
					try {
						IServiceResponse response = exchange.getResponse();	
						if (response != null) {
							responseUri = response.getServerPathURI();
							if ("UPDATE".equals(exchange.getRequest().getRequestType().toString())) {
								String concept = exchange.getRequest().getParameters().copy(new CoreParams()).getConceptUri();
								importReport.addUpdatedArtifact(concept);
							} else if ("INTERNAL".equals(exchange.getRequest().getRequestType().toString())) {
								importReport.addUnchangedArtifact(responseUri);
							} else  {							
								importReport.addCreatedArtifact(responseUri);
							}
		
							if (columnMap.getFieldIndex("Tags") != -1) {
								tagNewResource(records[index], columnMap.getFieldIndex("Tags"), responseUri);
							}
	
							index++;
						}
						
					} catch (RRSException e) {
						log.debug(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Unexpected_Exception, e.getMessage()), e);
						recordErrorMap.put(records[index].getRowCount(), e);
					} catch (Exception e) {
						log.error(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Unexpected_Exception, e.getMessage()), e);
						recordErrorMap.put(records[index].getRowCount(), new RRSException(
								NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Unexpected_Exception, e.getMessage()),
								e));
					}
				}
			}
			// Bindings in an existing module are written through one module binding update per
			// loaded module. This is skipped when modules were prepared, because those are created
			// whole by createModule.
			if (!modulesPreparedDuringImport) {
				// Create the new bindings in the updated module hierarchies.
				for (Module m : updatedModules.values()) {
					log.debug("Creating bindings in module");
					IModuleUpdater moduleUpdater = ModuleUpdater.create(getContext(), new NullProgressMonitor());
					IModuleUpdater.BindingCreationDetails bindingCreationDetails = new IModuleUpdater.BindingCreationDetails();
					bindingCreationDetails.setCopyPolicy(null);
					bindingCreationDetails.setCreateCoreArtifact(true);
					bindingCreationDetails.setResourceContext(projectContext);

					// The Complete strategy with core-artifact creation makes the update create
					// artifacts for the new bindings in the module's asset folder.
					bindingCreationDetails.setStrategy(IBindingUpdateStrategy.StrategyType.Complete.create());
					bindingCreationDetails.setTargetAssetFolder(m.getAssetFolder());

					// These are the URLs recorded by addUpdatedBinding, which the CSV strategy
					// treats as changed.
					Collection<String> changedBindings = importReport.getUpdatedBindings().values();
					// Get a new strategy. 
					IBindingUpdateStrategy updateStrategy = new CsvModuleBindingUpdateStrategy(module.getRoot(), bindingCreationDetails, true, changedBindings);
					IBindingUpdatePlanner.BindingUpdatePlanResult result = moduleUpdater.updateModuleBinding(module.getRoot(), 
							projectContext, 
							updateStrategy);

					// Created bindings come back with the placeholder URL assigned in
					// createBinding, which is how remembered tags reach the real resource.
					for (CreatedResource newResource : result.getCreated()) {
						if (newResource instanceof CreatedBindingResource) {
							CreatedBindingResource newBinding = (CreatedBindingResource) newResource;
	
							List<String> tags = bindingTags.get(newBinding.getPlaceholder());
							if (tags != null && tags.size() > 0) {
								tagNewResource(tags, newResource.getLocation());
							}
							importReport.addCreatedBinding(newBinding.getLocation());						
						}					
					}
				}
			}
			
			// Prepared modules are created in the folder only if no row failed; their bindings
			// were attached during the scan.
			if (importingIntoFolder && recordErrorMap.keySet().size() == 0) {
				// Create all new modules to this folder (if there are no errors)
				for (Module m : modules.values()) {
					createModule(m, importContext);
					module = null;
				}	
			}

		} catch (RRSException e) {
			// An RRSException outside the per-row handlers is recorded under the last row read; a
			// failure after 12 rows is stored under key 12.
			recordErrorMap.put(rowCount, e);
		}
		
		return recordErrorMap;
	}
	
	/**
	 * Looks up one numeric ID and returns true only if an artifact with that ID exists and its
	 * artifact-format value ends in "#module", compared case-insensitively.
	 */
	private boolean doesModuleExist(String moduleId,
			Map<WellKnownAttributeDefinition, Resource> wellKnownAttributeDefinitionMap) {
		
		List<String> moduleIdentifiers = Lists.newArrayList();
		moduleIdentifiers.add(moduleId);
		Map<String, Artifact> artifactMap = findExistingRequirements(moduleIdentifiers);
		Artifact artifact = artifactMap.get(moduleId);
		if (artifact != null) {
			String artifactFormatAd = wellKnownAttributeDefinitionMap.get(WellKnownAttributeDefinition.ArtifactFormat).getURI();
			Attribute attr = artifact.getAttributeIfExists(artifactFormatAd);
			if (attr != null) {
				String artifactFormat = attr.getAttrValue().split("#")[1];
				if ("module".equals(artifactFormat.toLowerCase())) { 
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * Deletes bindings whose IDs were exported earlier but did not appear in this import. It runs
	 * only with update mode, delete-missing and metadata all present. For "12|15|20" with rows for
	 * 12 and 20 updated or unchanged, the binding for 15 is deleted from every loaded module that
	 * contains it. Errors are keyed by the metadata name.
	 */
	private Map<String, RRSException> deleteArtifacts(ImportContext importContext) {
		Map<String, RRSException> recordErrorMap = new HashMap<String, RRSException>();

		CsvImportContext csvImportContext = (CsvImportContext) importContext.getFormatContext();
		Map<String, String> metadata = csvImportContext.getMetadata();
		
		if (csvImportContext.getUpdateMatched() && csvImportContext.getDeleteMissing() && metadata != null) {

			String exportedIds = metadata.get("Exported Artifact IDs");
			// The pipe is escaped because split takes a regular expression, in which "|" on its
			// own would split around every character.
			String[] exportedIDArray = exportedIds.split("\\|");
			Map<String, String> updatedBindings = importReport.getUpdatedBindings();
			Map<String, String> unchangedBindings = importReport.getUnchangedBindings();
			List<IServiceRequest> requests = Lists.newArrayList();
			
			for (String id: exportedIDArray) {				
				boolean isBindingUpdated = updatedBindings.containsKey(id);
				boolean isBindingUnchanged = unchangedBindings.containsKey(id);
				// An ID counts as present when it appears in either the updated or the unchanged
				// binding map filled by importArtifacts.
				if (!isBindingUpdated && !isBindingUnchanged) {
					for (Module module : updatedModules.values()) {
						Binding binding = module.getRoot().findByBoundIdentifier(id);
						if (binding != null) {
							ArtifactParams params = (ArtifactParams) getContext().getStorageParams().copy(new ArtifactParams());
							params.setChangeSet(getContext().getActiveChangeSet());
							params.setURI(binding.getUrl());
							// The delete carries the project context as process area, a
							// BindingFinder over this task's storage and the REST parameters as
							// user data for use while handling the module delete.
							params.internalSetParameter("processarea", params.getProjectContext());
							params.setBindingFinder(new BindingFinder(storage));
							params.setUserData("restParamsForModule", context.getRestParams());
							IServiceRequest delete = IArtifactService.DELETE.create(params);
							requests.add(delete);		
						}
					}
				}
			}
			
			if (requests.size() > 0) {
				Collection<IServiceExchange> bulk = CoreServices.bulk(context.getStorageParams(), requests, true, true);

				for (IServiceExchange exchange : bulk) {
					String responseUri = null;
					try {
						IServiceResponse response = exchange.getResponse();
						if (response != null) {
							responseUri = response.getServerPathURI();
							importReport.addDeletedBinding(responseUri);
						}
					} catch (GoneException e){
						//ignore, do nothing - ID already deleted
						
					} catch (RRSException e) {
						log.debug(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Unexpected_Exception, e.getMessage()), e);
						recordErrorMap.put("Exported Artifact IDs", e);
					} catch (Exception e) {
						log.error(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Unexpected_Exception, e.getMessage()), e);
						recordErrorMap.put("Exported Artifact IDs", new RRSException(
								NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Unexpected_Exception, e.getMessage()),
								e));
					}
				}
			}
		}
		
		return recordErrorMap;
	}

	/**
	 * Places bindings among their parent's children in CSV order. The anchor is the most recent
	 * row whose parent already existed; new rows go right after it and then become the new anchor.
	 * New rows seen before any anchor are held back, placed ahead of the first anchor when a later
	 * row with an existing parent comes in, or appended at the end if none does. Existing bindings
	 * whose book order falls behind the anchor, or that changed parent, are moved after it.
	 */
	private Map<Integer,RRSException> positionBindings(CsvImportContext csvImportContext,
			Module module,
			Map<BindingRow, Binding> bindingsToPosition) {
		Map<Integer,RRSException> recordErrorMap = new HashMap<Integer, RRSException>();
		// Last binding whose position is settled; later rows are placed relative to it.
		Binding lastExistingBinding = null;
		// New bindings read before any anchor existed; they are held until one does.
		List<BindingRow> bindingsToAddBefore = Lists.newArrayList();
		
		for (BindingRow bindingRow : bindingsToPosition.keySet()) {
			try {		
				Binding binding = bindingRow.getBinding();
				Binding parentBinding = bindingsToPosition.get(bindingRow);	
				
				// Existing bindings are moved only once there is an anchor to place them after.
				if (!isNew(binding) && lastExistingBinding != null) {
					if (!isNewParent(binding, parentBinding)) {
						Integer currentBookOrder = binding.getBookOrder();
						Integer lastBindingCurrentBookOrder = lastExistingBinding.getBookOrder();
						// Trace: anchor book order 5, binding book order 3 on the same parent, so
						// the binding is removed and put back right after the anchor to follow the
						// CSV order.
						if (lastBindingCurrentBookOrder != null && lastBindingCurrentBookOrder > currentBookOrder) {
							parentBinding.getChildren().remove(binding);
							setChildPosition(csvImportContext, parentBinding, binding, lastExistingBinding, false);
						}
					} else {
						// On a parent change the binding is taken from its old parent, found by
						// URL in the module tree, then placed in the new parent, and its book
						// order is reset to 0.
						String existingParentBindingUrl = binding.getParentBinding();
						Binding existingParentBinding = module.getRoot().find(existingParentBindingUrl);
						existingParentBinding.getChildren().remove(binding);
						setChildPosition(csvImportContext, parentBinding, binding, lastExistingBinding, false);
						binding.setBookOrder(0);
					}
				}
				
				// Under a new parent, new bindings are appended in CSV order, since
				// setChildPosition has no anchor.
				if (isNew(parentBinding)) {
					if (isNew(binding)) {
						setChildPosition(csvImportContext, parentBinding, binding, null, false);
					}
				} else {				
					if (lastExistingBinding != null) {	
						// With an anchor available, the held-back new bindings are placed ahead of
						// it.
						for (BindingRow beforeRow : bindingsToAddBefore) {
							try {
								Binding before = beforeRow.getBinding();	
								Binding parentBindingBefore = bindingsToPosition.get(beforeRow);	
								setChildPosition(csvImportContext, parentBindingBefore, before, lastExistingBinding, true);
							} catch (RRSException e) {
								log.debug(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Unexpected_Exception, e.getMessage()), e);
								recordErrorMap.put(beforeRow.getRowCount(), e);
							} catch (Exception e) {
								log.error(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Unexpected_Exception, e.getMessage()), e);
								recordErrorMap.put(beforeRow.getRowCount(), new RRSException(
										NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Unexpected_Exception, e.getMessage()),
										e));
							}
						}
						// Starts a new list so the held rows are not placed twice.
						bindingsToAddBefore = Lists.newArrayList();
						
						if (isNew(binding)) {
							setChildPosition(csvImportContext, parentBinding, binding, lastExistingBinding, false);
						}
						// The current row becomes the anchor whether or not it is new, so a run of
						// new rows stays in file order.
						lastExistingBinding = binding;
	
					} else { 
						// Without an anchor, new rows wait; the first existing row becomes the
						// anchor.
						if (isNew(binding)) {
							bindingsToAddBefore.add(bindingRow);
						} else {
							// Row 1 has no earlier anchor, so if it names a different parent it is
							// appended to that parent here.
							if (bindingRow.getRowCount() == 1 && isNewParent(binding, parentBinding)) {
								setChildPosition(csvImportContext, parentBinding, binding, null, false);
							}
							lastExistingBinding = binding;
						}
					}					
				}
			} catch (RRSException e) {
				log.debug(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Unexpected_Exception, e.getMessage()), e);
				recordErrorMap.put(bindingRow.getRowCount(), e);
			} catch (Exception e) {
				log.error(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Unexpected_Exception, e.getMessage()), e);
				recordErrorMap.put(bindingRow.getRowCount(), new RRSException(
						NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Unexpected_Exception, e.getMessage()),
						e));
			}
		}
		
		// New rows still waiting when no later row triggered their placement are appended to the
		// end of their parents.
		for (BindingRow beforeRow : bindingsToAddBefore) {
			try {
				Binding before = beforeRow.getBinding();
				Binding parentBinding = bindingsToPosition.get(beforeRow);						
				parentBinding.addChild(before);
			} catch (RRSException e) {
				log.debug(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Unexpected_Exception, e.getMessage()), e);
				recordErrorMap.put(beforeRow.getRowCount(), e);
			} catch (Exception e) {
				log.error(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Unexpected_Exception, e.getMessage()), e);
				recordErrorMap.put(beforeRow.getRowCount(), new RRSException(
						NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Unexpected_Exception, e.getMessage()),
						e));
			}
		}
		return recordErrorMap;
	}

	/**
	 * True when the binding's id is a key in preparedBindings, that is, the binding was built from
	 * a row in this run.
	 */
	private boolean isNew(Binding binding) {
		if (preparedBindings.get(binding.getId()) != null) {
			return true;
		} 
		return false;
	}


	/**
	 * True when the target parent's URL differs from the parent URL stored on the binding,
	 * including when the binding has none stored.
	 */
	private boolean isNewParent(Binding binding, Binding parentBinding) {
		String existingParentBindingUrl = binding.getParentBinding();
		if (!parentBinding.getUrl().equals(existingParentBindingUrl)) { 
			return true;
		} 
		return false;
	}


	/**
	 * Inserts newBinding into parentBinding's children relative to lastBinding. Trace with
	 * children [A,B,C] and anchor B at index 1: after gives index 2, [A,B,N,C]; before gives index
	 * 0, [N,A,B,C]. When unmatched rows may not be created, or there is no anchor or child list,
	 * the binding is simply appended.
	 */
	private void setChildPosition(CsvImportContext csvImportContext, Binding parentBinding, Binding newBinding, Binding lastBinding, boolean before) {
		if (csvImportContext.getCreateUnmatched()) {
			List<Binding> children = parentBinding.getChildren();
			if (children != null && lastBinding != null) {
				// The anchor's index among the children, matched by URL; -1 when it is not a
				// child.
				int targetIndex = -1;
				for (int i = 0; i < children.size(); i++) {
					Binding childBinding = children.get(i);
					if (childBinding.getUrl().equals(lastBinding.getUrl())) {
						targetIndex = i;
						break;
					}
				}
				if (before) {
					if (targetIndex < 1) { // Even if it cannot be found, target the top, so when the last binding is added in (at the back) then we will be in the correct relative position.
						targetIndex = 1;
					}
					children.add(targetIndex - 1, newBinding);
				} else {
					// An anchor that is the parent itself puts the binding first; an anchor
					// elsewhere puts it last.
					if (targetIndex == -1) {
						if (parentBinding.getUrl().equals(lastBinding.getUrl())) {
							children.add(0, newBinding);
						} else {
							parentBinding.addChild(newBinding);
						}
					} else {
						children.add(targetIndex + 1, newBinding);
					}
				}
			} else {
				parentBinding.addChild(newBinding);
			}
		} else {
			parentBinding.addChild(newBinding);
		}
	}

	/**
	 * Retrieves, in one bulk call, the version each existing binding is bound to, and keys the
	 * parsed artifacts by the bound artifact URI. Responses are matched through the returned
	 * version URI, so their order does not matter.
	 */
	private Map<String, Artifact> getBoundArtifacts(Map<Record, Binding> bulkBindingsToUpdate) {
		Map<String, String> versionToConceptMap = Maps.newHashMap();
		List<IServiceRequest> requests = Lists.newArrayList();
		for (Binding existingBinding : bulkBindingsToUpdate.values()) {
			String boundArtifactURI = existingBinding.getBoundArtifact();
			String version = getContext().getVersion(boundArtifactURI);
			versionToConceptMap.put(version, boundArtifactURI);
			
			StorageParams storageParams = context.getOauthStorageParams()
					.setURI(version)
					.setConfigurationUri(context.getConfiguration());
			IServiceRequest retrieve = IStorageService.RETRIEVE.create(storageParams);
			requests .add(retrieve);
		}

		Collection<IServiceExchange> bulk = CoreServices.bulk(context.getStorageParams(), requests, true, true);
		Map<String, Artifact> boundArtifacts = Maps.newHashMap();
		
		for (IServiceExchange exchange : bulk) {
			Model existingModel = (Model) exchange.getResponse().getAdapter(Model.class);
			Artifact existingBoundArtifact = (Artifact) ImportExportUtils.getArtifact(getContext(), existingModel);	
			String version = exchange.getResponse().getServerPathURI();
			boundArtifacts.put(versionToConceptMap.get(version), existingBoundArtifact);
		}
		return boundArtifacts;
	}

	/**
	 * Normalises the ID cell to a decimal number string: " 0042 " gives "42". A missing column or
	 * field, non-numeric text, or a value outside the long range (such as 9223372036854775808)
	 * gives null.
	 */
	private String getIdentifierFromRecord(CsvStreamParser.Record record, int identifierFieldIndex) {
		
		if (identifierFieldIndex > -1) {
			IField csvId = record.getField(identifierFieldIndex);
			if (csvId != null) {
				try {
					BigInteger bigInt = BigInteger.valueOf(Long.parseLong(csvId.getValue().trim()));
					return String.valueOf(bigInt);
				} catch (NumberFormatException e) {
					return null;
				}
			}
		}
		
		return null;
	}

	/**
	 * Turns numeric IDs into parsed existing artifacts keyed by ID. An empty list returns at once
	 * without any query. IDs with no match are absent from the result. Each retrieval carries its
	 * ID as user data, so the bulk responses are mapped back whatever their order.
	 */
	private Map<String, Artifact> findExistingRequirements(List<String> artifactIdentifiers) {
		if (artifactIdentifiers.size() == 0) {
			return Maps.newHashMap();
		}
		Map<String, String> identifierToUriMap = queryById(artifactIdentifiers);

		List<IServiceRequest> requests = Lists.newArrayList();
		for (String identifier : artifactIdentifiers) {
			String resourceUri = identifierToUriMap.get(identifier);
			if (resourceUri != null) {
				String version = getContext().getVersion(resourceUri);
				
				StorageParams storageParams = context.getOauthStorageParams()
						.setURI(version)
						.setConfigurationUri(context.getConfiguration());
				storageParams.setUserData("identifier", identifier);
				IServiceRequest retrieve = IStorageService.RETRIEVE.create(storageParams);
				requests.add(retrieve);
			}
		}

		Collection<IServiceExchange> bulk = CoreServices.bulk(context.getStorageParams(), requests, true, true);
		Map<String, Artifact> identifierToArtifactMap = Maps.newHashMap();
		
		for (IServiceExchange exchange : bulk) {
			Model existingModel = (Model) exchange.getResponse().getAdapter(Model.class);
			Artifact existingArtifact = (Artifact) ImportExportUtils.getArtifact(getContext(), existingModel);	
			String identifier = (String) exchange.getRequest().getParameters().getUserData("identifier");
			identifierToArtifactMap.put(identifier, existingArtifact);
		}
		return identifierToArtifactMap;
	}

	/**
	 * Updates the matched artifact when there is one. Otherwise it creates a new one only if
	 * matched rows are not updated or unmatched rows may be created, and returns null if neither
	 * applies.
	 */
	private IServiceRequest createOrUpdateRequirement(ImportContext importContext,
			CsvImportContext csvImportContext,
			Record record,
			Artifact existingArtifact, 
			CsvColumnMap columnMap,
			IProjectTypeSystem projectTypeSystem,
			Map<WellKnownAttributeDefinition, Resource> wellKnownAttributeDefinitionMap,
			Resource artifactsFormatResource, 
			IJazzUsers jazzUsers) throws Exception {
		
		IServiceRequest serviceRequest = null;
		if (existingArtifact != null) {
			// Update
			serviceRequest = updateRequirement(existingArtifact, importContext, record, columnMap, projectTypeSystem, wellKnownAttributeDefinitionMap, jazzUsers);
		} else {
			// Create
			if (!csvImportContext.getUpdateMatched() || csvImportContext.getCreateUnmatched()) {
				serviceRequest = createRequirement(importContext, 
					record, 
					columnMap, 
					projectTypeSystem,
					wellKnownAttributeDefinitionMap,
					artifactsFormatResource,
					jazzUsers);
			}
		}
		return serviceRequest;
	}

	/**
	 * Applies the row to the existing artifact in memory. On a change it returns an UPDATE request
	 * whose concept URI is the artifact URL; otherwise it returns a passthrough request holding
	 * only that URL, so the row is reported unchanged without a write.
	 */
	private IServiceRequest updateRequirement(Artifact existingArtifact,
			ImportContext importContext,
			Record record,
			CsvColumnMap columnMap,
			IProjectTypeSystem projectTypeSystem,
			Map<WellKnownAttributeDefinition, Resource> wellKnownAttributeDefinitionMap,
			IJazzUsers jazzUsers) throws Exception {

		boolean changed = buildArtifactFromRecord(importContext, 
				existingArtifact, 
				null,
				record, 
				columnMap, 
				projectTypeSystem,
				wellKnownAttributeDefinitionMap,
				jazzUsers);
		
		String resourceUri = existingArtifact.getUrl();
		if (changed) {
			return createServiceRequest(getContext(), getContext().getActiveChangeSet(), existingArtifact.getModel(), resourceUri);
		} else {
			RMRestResponse response = new RMRestResponse();
			response.setURI(resourceUri);
			return new EmptyResponsePassthruServiceRequest(response);
		}
	}

	/**
	 * Compares a row with an existing artifact or binding, writes differing values into it and
	 * returns whether anything changed. For a binding, values are first copied from its bound
	 * artifact so that comparisons see real content. The row's type must already be one of the
	 * artifact's types. Unlike creation, no defaults are applied and empty mandatory cells are not
	 * rejected.
	 */
	private boolean buildArtifactFromRecord(ImportContext importContext,
			Artifact existingArtifact,
			Artifact existingBoundArtifact,
			Record record,
			CsvColumnMap columnMap,
			IProjectTypeSystem projectTypeSystem,
			Map<WellKnownAttributeDefinition, Resource> wellKnownAttributeDefinitionMap,
			IJazzUsers jazzUsers) throws Exception {
		
		CsvImportContext csvImportContext = (CsvImportContext) importContext.getFormatContext();
		CharSet charset = CharSet.createCanonical(csvImportContext.getCharset());

		boolean changed = false;
		
		if (existingArtifact instanceof Binding) {
			Binding binding = (Binding) existingArtifact;
			
			String artifactFormatAd = wellKnownAttributeDefinitionMap.get(WellKnownAttributeDefinition.ArtifactFormat).getURI();
			Attribute attr = existingBoundArtifact.getAttributeIfExists(artifactFormatAd);			
			existingArtifact.setAttrVal(attr);
			
			String primaryTextAd = wellKnownAttributeDefinitionMap.get(WellKnownAttributeDefinition.PrimaryText).getURI();
			attr = existingBoundArtifact.getAttributeIfExists(primaryTextAd);			
			if (attr != null) {
				existingArtifact.setAttrVal(attr);
			}
			
			String titleAd = wellKnownAttributeDefinitionMap.get(WellKnownAttributeDefinition.Title).getURI();
			// A server-generated title is replaced by an empty one, so a Name cell with the same
			// text still counts as a change.
			if (binding.hasServerGeneratedTitle()) {
				existingArtifact.addAttrVal(titleAd, "");
			} else {
				attr = existingBoundArtifact.getAttributeIfExists(titleAd);			
				existingArtifact.setAttrVal(attr);
			}
			
			// Attributes the binding lacks are copied from the bound artifact, and its types are
			// added, so the type check below passes for bindings.
			for (Attribute boundArtifactAttr: existingBoundArtifact.getAttrValList()) {
				if (binding.getAttributeIfExists(boundArtifactAttr.getAttrDef()) == null) {
					binding.setAttrVal(boundArtifactAttr);
				}
			}
			
			for (String type: existingBoundArtifact.getOfTypeList()) {
				existingArtifact.addOfType(type);
			}
		}
		
		IField typeField = record.getField(columnMap.getFieldIndex("Artifact Type"));
		String typeUrl = projectTypeSystem.findObjectTypeUriByTitle(typeField.getValue(charset).trim(), false);

		if (typeUrl == null) {
			typeUrl= projectTypeSystem.findObjectTypeUriByTitle(typeField.getValue(charset), false);
			
			if (typeUrl == null) {
				throw new InvalidCsvException(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Type_Not_Found, typeField.getValue(charset)), new IllegalStateException());
			}
		}
		
		// Changing an artifact's type through the import is refused with Type_Change_Not_Allowed.
		if (!existingArtifact.getOfTypeList().contains(typeUrl)) {
			throw new InvalidCsvException(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Type_Change_Not_Allowed, typeField.getValue(charset)), new IllegalStateException());
		}

		Resource objectTypeResource = projectTypeSystem.getTypeResource(typeUrl);

		ResIterator attributeResIterator = objectTypeResource.getModel().listResourcesWithProperty(RRMType.hasAttribute);
		List<String> attributeDefinitions = new ArrayList<String>();
		List<String> systemAttributeDefinitions = new ArrayList<String>();
		while (attributeResIterator.hasNext()) {
			Resource resource = attributeResIterator.next();
			StmtIterator stmtIterator = resource.listProperties(RRMType.hasAttribute);
			while (stmtIterator.hasNext()) {
				attributeDefinitions.add(stmtIterator.next().getObject().asResource().getURI());
			}
			stmtIterator = resource.listProperties(RRMType.hasSystemAttribute);
			while (stmtIterator.hasNext()) {
				systemAttributeDefinitions.add(stmtIterator.next().getObject().asResource().getURI());
			}
		}

		int count = 0;
		for (IField field : record) {
			if (csvImportContext.getHeaderRecord().size() == count) {
				throw new InvalidCsvException(RRSNLS.getNLS(ImportServiceMessages.class).More_Records_Than_Header, new IllegalStateException());
			}

			if (count == columnMap.getFieldIndex("Primary Text")) {
				String text = field.getValue(charset);
				String primaryTextAd = wellKnownAttributeDefinitionMap.get(WellKnownAttributeDefinition.PrimaryText).getURI();
				Attribute attr = existingArtifact.getAttributeIfExists(primaryTextAd);			
				if (attr != null) {
					String flattened = ImportExportUtils.formatPrimaryText(attr.getAttrValue(), importContext.getFormatContext().getLocale());
	
					// Primary text is compared in flattened form, so markup differences alone do
					// not count as a change. It is compared only when the artifact already has
					// primary text.
					if (!ImportExportUtils.flattenedTextEquals(text, flattened)) {
						String rmXhtmlContent = field.getRmXhtmlValue(charset);
						existingArtifact.setAttrVal(new Attribute(primaryTextAd, rmXhtmlContent));
						changed = true;
					}
				}
			} else if (count == columnMap.getFieldIndex("Name")) {
				String title = field.getValue(charset);
				String titleAd = wellKnownAttributeDefinitionMap.get(WellKnownAttributeDefinition.Title).getURI();
				Attribute attr = existingArtifact.getAttributeIfExists(titleAd);			
				if (attr != null) {
					// Titles are compared exactly, spaces included.
					if (!(title.equals(attr.getAttrValue()))) {
						existingArtifact.setAttrVal(new Attribute(titleAd, title));
						changed = true;
					}
				}
			} else if (count == columnMap.getFieldIndex("isHeading")) {
				if (existingArtifact instanceof Binding) {
					
					// Boolean's String constructor gives true only for "true" in any letter case,
					// so "TRUE" gives true while "yes" or "1" give false; a missing heading flag
					// counts as false.
					Boolean isHeading = new Boolean(field.getValue());
					
					Binding binding = (Binding) existingArtifact;
					boolean existingValue = binding.isHeading() == null ? false : binding.isHeading();
					boolean newValue = isHeading;
					if (existingValue != newValue) {
						binding.setHeading(newValue);
						changed = true;
					}
				}
			} else {
				RDFNode[] value = null;
				boolean unknownAttribute = false;
				boolean systemAttribute = false;
				boolean ignoreAttribute = false;
				String attrDefUrl = csvImportContext.getHeaderRecord().getField(count).getUrl();
				
				if (attrDefUrl == null) {
					unknownAttribute = true;
				} else if (!attributeDefinitions.contains(attrDefUrl) && !systemAttributeDefinitions.contains(attrDefUrl)) {
					ignoreAttribute = true;
				} else {
					WellKnownAttributeDefinition wellKnownAttributeDefinition = projectTypeSystem.getWellKnownAttributeDefinition(attrDefUrl);
					boolean artifactFormat = wellKnownAttributeDefinition != null && WellKnownAttributeDefinition.ArtifactFormat == wellKnownAttributeDefinition;
					systemAttribute = projectTypeSystem.isSystemAttribute(attrDefUrl) || artifactFormat;				
					if (!systemAttribute) {
						attributeDefinitions.remove(attrDefUrl);
	
						String wellKnownTypeUri = "";
	
						IField headerField = csvImportContext.getHeaderRecord().getField(count);
						if (headerField.getModel() != null) {
							Model attributeDefinitionModel = csvImportContext.getHeaderRecord().getField(count).getModel();
							String attributeDefinitionModelUrl = csvImportContext.getHeaderRecord().getField(count).getUrl();
							boolean isMultiValued = ((IImporterHelper) Activator.getInstance().getService(IImporterHelper.class)).isMultiValued(attributeDefinitionModel);
	
							// Fixed at false here, so an empty mandatory cell neither throws in
							// the handlers nor blocks the update.
							boolean mandatory = false;
							List<Statement> defaultValueStatements = getDefaultValues(attributeDefinitionModel);
	
							ResIterator resIterator = attributeDefinitionModel.listResourcesWithProperty(RRMType.range);
							Resource attributeDefinition = resIterator.next();
							Statement range = attributeDefinition.getProperty(RRMType.range);
							Resource rangeResource = range.getResource();
							Resource attributeType = projectTypeSystem.getAttributeType(rangeResource.getURI());
							Model attributeTypeModel = attributeType == null ? null : attributeType.getModel();
	
							WellKnownAttributeType wellKnownAttributeType = projectTypeSystem.getWellKnownAttributeType(attributeTypeModel);
							
							if (wellKnownAttributeType != null) {
								value = handleWellKnownAttributeType(attributeDefinitionModelUrl, 
										attributeTypeModel, 
										wellKnownAttributeType.getResource(), 
										isMultiValued, 
										importContext, 
										field, charset, 
										defaultValueStatements, 
										jazzUsers,
										mandatory);
							} else {
								value = handleCustomAttributeType(attributeDefinitionModelUrl, 
										attributeTypeModel, 
										field, 
										charset, 
										defaultValueStatements, 
										isMultiValued, 
										importContext, 
										wellKnownTypeUri, 
										projectTypeSystem, 
										attrDefUrl, 
										jazzUsers,
										mandatory);
							}
							
							if ((value == null) || ((value.length == 1) && (value[0] == null) && (!mandatory)) ) {
								ignoreAttribute = true;
							}						
						}
					}
				}
				
				if (!systemAttribute && !unknownAttribute && !ignoreAttribute) {
					for (RDFNode node : value) {
						if (node == null) {
							throw new InvalidCsvException(RRSNLS.getNLS(ImportServiceMessages.class).Type_Not_Found, new IllegalStateException());
						}
						String newValue = null;
						if (node.isLiteral()) {
							// The normalised string ("7" for an int "007") is compared with the
							// stored value.
							newValue = evaluateTypeVsValue(node);
	
						} else if (node.isResource()) {
							Resource resource = (Resource) node;						
							Statement valueStatement = resource.getProperty(RDF.value);
							
							if (valueStatement != null) {
								// The statement's subject is the node itself, so its string form
								// is used for the comparison.
								newValue = valueStatement.getSubject().toString();
							}
						}
						Attribute existingAttribute = null;
						try {
							// An IllegalArgumentException from getAttribute is taken to mean the
							// attribute is absent.
							existingAttribute = existingArtifact.getAttribute(attrDefUrl);
						} catch (IllegalArgumentException e) {
							// ignore - value not found
						}
						if (existingAttribute != null) {
							String existingValue = existingAttribute.getAttrValue();
							// A changed value replaces the old one. A missing attribute is added
							// below, as a resource or a literal depending on the node.
							if (newValue != null && !newValue.equals(existingValue)) {
								existingArtifact.setAttrVal(new Attribute(attrDefUrl, newValue));
								changed = true;
							}
						} else {
							if (node.isResource()) {
								existingArtifact.setAttrVal(new Attribute(attrDefUrl, newValue, Attribute.Type.RESOURCE));	
							} else {
								existingArtifact.setAttrVal(new Attribute(attrDefUrl, newValue));
							}
							changed = true;
						}					
					}
				}
			}
			count++;
		}
		
		if (csvImportContext.getHeaderRecord().size() > count) {
			throw new InvalidCsvException(RRSNLS.getNLS(ImportServiceMessages.class).Less_Records_Than_Header, new IllegalStateException());
		}
		return changed;
	}
	
	/**
	 * Applies a row to an existing module binding through buildArtifactFromRecord, with the bound
	 * artifact supplying the binding's content.
	 */
	private boolean updateBinding(Binding existingBinding,
			Artifact existingBoundArtifact,
			ImportContext importContext, 
			Record record, 
			CsvColumnMap columnMap, 
			IProjectTypeSystem projectTypeSystem,
			Map<WellKnownAttributeDefinition, Resource> wellKnownAttributeDefinitionMap,
			Resource dateTimeResource,
			Resource artifactsFormatResource,
			IJazzUsers jazzUsers) throws Exception {

		return buildArtifactFromRecord(importContext, 
				existingBinding, 
				existingBoundArtifact,
				record, 
				columnMap, 
				projectTypeSystem,
				wellKnownAttributeDefinitionMap,
				jazzUsers);
	}

	/**
	 * Resolves numeric IDs to resource URIs through SPARQL on dc:identifier, 500 IDs per query
	 * using Guava's partition; 1200 IDs give queries of 500, 500 and 200. The IDs are written into
	 * VALUES unquoted, as the numeric strings that getIdentifierFromRecord produces. The result
	 * maps each returned ID string to its URI.
	 */
	private Map<String, String> queryById(List<String> artifactIdentifiers) {
		Map<String, String> identifierToUriMap = Maps.newHashMap();

		// Query the identifiers in batches of 500
		List<List<String>> partitions = Lists.partition(artifactIdentifiers, 500);
		for (List<String> partition : partitions) {
			StringBuilder sparql = new StringBuilder();
			sparql.append("PREFIX dc:<" + DCTerms.getURI() + "> \n");
			sparql.append("SELECT ?uri ?id \n");
			sparql.append("WHERE {\n");
			sparql.append("VALUES ?id { \n");
			for (String identifier : partition) {
				sparql.append(identifier + " ");
			}
			sparql.append("} . \n");
			sparql.append("  ?uri dc:identifier ?id .\n");
			sparql.append("}");
	
			QueryResults queryResults = QueryServiceUtil.querySparql(sparql.toString(), context.getRestParams(),
					(QueryParams) context.getRestParams().init(new QueryParams()), null, true, false);
			
			List<Result> results = queryResults.getResults();
			
			for (Result result : results) {
				String uri = result.getUri("uri");
				String id = result.getString("id");
				identifierToUriMap.put(id, uri);
			}			
		}
		
		return identifierToUriMap;
	}

	private Module getTargetModule(boolean importingIntoModule, CsvColumnMap columnMap, Record record, Module currentModule,Map<String,Module> allImportedModulesSoFar) {
		// Rows go to the current module when importing into an existing module or when the file
		// has no ID column.
		if (importingIntoModule || columnMap.getFieldIndex("ID") < 0) {
			return currentModule;
		}
		Module targetModuleForBinding = currentModule;
		// A "module" cell names, by trimmed ID, a module prepared from an earlier row of the file.
		// An unknown ID raises Invalid_ModuleId, so module rows must come before the rows that
		// refer to them.
		if (columnMap.getFieldIndex("module") >=0 ) {
			IField moduleIdField = record.getField(columnMap.getFieldIndex("module"));
			String targetCSVmoduleID = moduleIdField.getValue();
			if (targetCSVmoduleID != null) {
				targetCSVmoduleID = targetCSVmoduleID.trim();
				if (!allImportedModulesSoFar.containsKey(targetCSVmoduleID)) {
					String msg = RRSNLS.getNLS(ImportServiceMessages.class).Invalid_ModuleId;
					throw new InvalidCsvException(NLS.bind(msg, targetCSVmoduleID), new IllegalStateException());
				}
				targetModuleForBinding = allImportedModulesSoFar.get(targetCSVmoduleID);
			}
		}
		return targetModuleForBinding;
	}

	/**
	 * Parses a tags cell and stores the resolved tag URIs under the new binding's placeholder URL.
	 * The cell has its quotes unwrapped, is split on commas, and each entry is trimmed and matched
	 * to a project tag title; unknown titles are dropped. For a cell with "a, b", tags "a" and "b"
	 * are looked up. Nothing is stored when no tag resolves.
	 */
	private void rememberResourceTags(Record record, int tagsIndex, String placeholder) throws Exception {
		IField tagsField = record.getField(tagsIndex);
		if (tagsField == null) {
			return;
		}
		String tags = CsvStreamParser.unwrapQuotes(tagsField.getValue());
		StringTokenizer tokenizer = new StringTokenizer(tags, ",");

		List<String> tagValues = new ArrayList<String>();
		while (tokenizer.hasMoreElements()) {
			String next = tokenizer.nextToken();

			String tagUri = getTagUri(next.trim(), allProjectTags);
			if (tagUri != null) {
				tagValues.add(tagUri);
			}
		}

		if (tagValues.size() == 0) {
			return;
		}

		bindingTags.put(placeholder, tagValues);
	}

	/**
	 * Same parsing as rememberResourceTags, but the tags are applied at once to a resource that
	 * already has a server URL.
	 */
	private void tagNewResource(Record record, int tagsIndex, String artifactUrl) throws Exception {
		IField tagsField = record.getField(tagsIndex);
		if (tagsField == null) {
			return;
		}
		String tags = CsvStreamParser.unwrapQuotes(tagsField.getValue());
		StringTokenizer tokenizer = new StringTokenizer(tags, ",");

		List<String> tagValues = new ArrayList<String>();
		while (tokenizer.hasMoreElements()) {
			String next = tokenizer.nextToken();

			String tagUri = getTagUri(next.trim(), allProjectTags);
			if (tagUri != null) {
				tagValues.add(tagUri);
			}
		}

		tagNewResource(tagValues, artifactUrl);
	}
	
	/**
	 * Does nothing for a null or empty list; otherwise it sends the tag URIs and the resource URL
	 * through the ArtifactTagger service.
	 */
	private void tagNewResource(List<String> tags, String artifactUrl) throws Exception {
		if (tags == null || tags.size() == 0) {
			return;
		}

		ArtifactTagger tagger = (ArtifactTagger) Activator.getInstance().getService(ArtifactTagger.class);

		BookmarkParams tagParams = (BookmarkParams) getContext().getParams().copy(new BookmarkParams());
		tagParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
		tagParams.setTags(tags);
		tagParams.setResourceURL(artifactUrl);

		tagger.tagResources(tagParams, getContext());
	}

	/**
	 * Returns the URI of the first project tag whose title equals the text exactly, case included;
	 * blank text or no match returns null.
	 */
	private String getTagUri(String tag, List<Tag> tags) {
		if (tag == null || "".equals(tag.trim())) {
			return null;
		}
		for (Tag t : tags) {
			if (tag.equals(t.getTitle())) {
				return t.getAbout();
			}
		}
		return null;
	}

	/**
	 * Builds a new module storage and creator for each call, with a progress monitor that reports
	 * nothing.
	 */
	private IModuleCreator getModuleCreator() throws Exception {
		IModuleStorage moduleStorage = ModuleStorage.create(getContext());
		IProgressMonitor progressMonitor = new NullProgressMonitor();
		IModuleCreator moduleCreator = ModuleCreator.create(getContext(), moduleStorage, progressMonitor);
		
		return moduleCreator;
	}

	/**
	 * Same two-step type lookup as createRequirement (trimmed title, then untrimmed), used for the
	 * folder permission check.
	 */
	protected String getArtifactType(CsvImportContext csvImportContext, CsvStreamParser.Record record, int typeIndex, IProjectTypeSystem projectTypeSystem) throws Exception {
		CharSet charset = CharSet.createCanonical(csvImportContext.getCharset());
		IField typeField = record.getField(typeIndex);
		String typeUrl = projectTypeSystem.findObjectTypeUriByTitle(typeField.getValue(charset).trim(), false);
	
		if (typeUrl == null) {
			typeUrl= projectTypeSystem.findObjectTypeUriByTitle(typeField.getValue(charset), false);
			
			if (typeUrl == null) {
				throw new InvalidCsvException(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Type_Not_Found, typeField.getValue(charset)), new IllegalStateException());
			}
		}
		return typeUrl;
	}

	/**
	 * True when the type's default format fragment is "module", in any case; a type without a
	 * default format gives "" and so false.
	 */
	protected boolean isModuleArtifact(CsvImportContext csvImportContext, CsvStreamParser.Record record, int typeIndex, IProjectTypeSystem projectTypeSystem) throws Exception {
	
		CharSet charset = CharSet.createCanonical(csvImportContext.getCharset());
		IField typeField = record.getField(typeIndex);
		String typeUrl = projectTypeSystem.findObjectTypeUriByTitle(typeField.getValue(charset).trim(), false);
	
		if (typeUrl == null) {
			typeUrl= projectTypeSystem.findObjectTypeUriByTitle(typeField.getValue(charset), false);
			
			if (typeUrl == null) {
				throw new InvalidCsvException(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Type_Not_Found, typeField.getValue(charset)), new IllegalStateException());
			}
		}
		
		Model objectTypeModel = projectTypeSystem.getAttributeDefinition(typeUrl).getModel();
		ResIterator resIterator = objectTypeModel.listResourcesWithProperty(RRMType.defaultFormat);
		String artifactFormat = ""; 
		if (resIterator.hasNext()) {
			Resource res = resIterator.next();
			Statement defaultFormat = res.getProperty(RRMType.defaultFormat);
			Resource defaultFormatResource = defaultFormat.getObject().asResource();
			artifactFormat = defaultFormatResource.getURI().split("#")[1];
		}
	
		return "module".equals(artifactFormat.toLowerCase());
	}
	
	/**
	 * Builds an in-memory Module from a module row, to be created later by createModule. It keeps
	 * the raw CSV ID as the module id and takes a placeholder URL from storage. The type title is
	 * matched only in trimmed form, and the default format must be "module". Primary Text only
	 * supplies a title when no Name is set.
	 */
	private Module prepareModule(ImportContext importContext,
			CsvStreamParser.Record record, 
			CsvColumnMap columnMap, 
			IProjectTypeSystem projectTypeSystem, 
			Map<WellKnownAttributeDefinition, Resource> wellKnownAttributeDefinitionMap, 
			Resource dateTimeResource,
			Resource artifactFormatsResource,
			IJazzUsers jazzUsers) throws Exception {

		CsvImportContext csvImportContext = (CsvImportContext) importContext.getFormatContext();
		CharSet charset = CharSet.createCanonical(csvImportContext.getCharset());
		Module module = new Module();
		String csvIdentifier=null;

		
		IField typeField = record.getField(columnMap.getFieldIndex("Artifact Type"));
		String typeUrl = projectTypeSystem.findObjectTypeUriByTitle(typeField.getValue(charset).trim(), false);

		if (null==typeUrl) {
			throw new InvalidCsvException(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Type_Not_Found, typeField.getValue(charset)), new IllegalStateException());
		}
		module.addOfType(typeUrl);

		Resource objectTypeResource = projectTypeSystem.getTypeResource(typeUrl);

		ResIterator attributeResIterator = objectTypeResource.getModel().listResourcesWithProperty(RRMType.hasAttribute);
		List<String> attributeDefinitions = new ArrayList<String>();
		List<String> systemAttributeDefinitions = new ArrayList<String>();
		while (attributeResIterator.hasNext()) {
			Resource resource = attributeResIterator.next();
			StmtIterator stmtIterator = resource.listProperties(RRMType.hasAttribute);
			while (stmtIterator.hasNext()) {
				attributeDefinitions.add(stmtIterator.next().getObject().asResource().getURI());
			}
			stmtIterator = resource.listProperties(RRMType.hasSystemAttribute);
			while (stmtIterator.hasNext()) {
				systemAttributeDefinitions.add(stmtIterator.next().getObject().asResource().getURI());
			}
		}
		
		int count = 0;
		String titleValue = "No Title";
		for (IField field : record) {
			if (csvImportContext.getHeaderRecord().size() == count) {
				throw new InvalidCsvException(RRSNLS.getNLS(ImportServiceMessages.class).More_Records_Than_Header, new IllegalStateException());
			}

			if (count == columnMap.getFieldIndex("Artifact Type")) {
				Model objectTypeModel = projectTypeSystem.getAttributeDefinition(typeUrl).getModel();
				ResIterator resIterator = objectTypeModel.listResourcesWithProperty(RRMType.defaultFormat);
				String artifactFormat = ""; 
				if (resIterator.hasNext()) {
					Resource res = resIterator.next();
					Statement defaultFormat = res.getProperty(RRMType.defaultFormat);
					Resource defaultFormatResource = defaultFormat.getObject().asResource();
					artifactFormat = defaultFormatResource.getURI().split("#")[1];
				}
				
				if (!"module".equals(artifactFormat.toLowerCase())) {
					throw new InvalidCsvException(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Artifact_Format_Not_Permitted, artifactFormat), new IllegalStateException());
				}
				module.addAttrVal(wellKnownAttributeDefinitionMap.get(WellKnownAttributeDefinition.ArtifactFormat).getURI(), 
						artifactFormatsResource.getURI() + "#" + artifactFormat,
						Attribute.Type.RESOURCE);
			} else if (count == columnMap.getFieldIndex("Primary Text")) {
				
				// The primary text is only used to derive a title when there is none.
				if (columnMap.getFieldIndex("Name") == -1 || "No Title".equals(titleValue)) {
					String rmXhtmlContent = field.getRmXhtmlValue(charset);

					// An empty primary text gives "No Title"; otherwise the summary of its first
					// XHTML line is used, and a blank summary also falls back to "No Title".
					String primaryTextSummary = rmXhtmlContent.length() > 0 ? Formatter.summariseXhtmlFirstLine(rmXhtmlContent, 256) : "No Title";
					if (primaryTextSummary == null || primaryTextSummary.trim().length() == 0) {
						primaryTextSummary = "No Title";
					}
					// XML escapes in the summary are decoded for the title, so "&amp;" becomes
					// "&".
					titleValue = StringEscapeUtils.unescapeXml(primaryTextSummary);	
				}				
			} else if (count == columnMap.getFieldIndex("Name")) {
				String value = field.getValue(charset);
				if (value != null && !"".equals(value.trim())) {
					titleValue = value;
				}
			} else if (count == columnMap.getFieldIndex("ID")) {
				// The raw cell text, not the normalised number, becomes the module id.
				csvIdentifier = field.getValue();
			} else {
				RDFNode[] value = null;
				boolean unknownAttribute = false;
				boolean systemAttribute = false;
				boolean ignoreAttribute = false;
				
				String attrDefUrl = csvImportContext.getHeaderRecord().getField(count).getUrl();
				Resource rdfType=null;
				
				if (attrDefUrl == null) {
					unknownAttribute = true;
				} else if (!attributeDefinitions.contains(attrDefUrl) && !systemAttributeDefinitions.contains(attrDefUrl)) {
					ignoreAttribute = true;
				} else {
					WellKnownAttributeDefinition wellKnownAttributeDefinition = projectTypeSystem.getWellKnownAttributeDefinition(attrDefUrl);
					boolean artifactFormat = wellKnownAttributeDefinition != null && WellKnownAttributeDefinition.ArtifactFormat == wellKnownAttributeDefinition;
					systemAttribute = projectTypeSystem.isSystemAttribute(attrDefUrl) || artifactFormat;				
					if (!systemAttribute) {
						String wellKnownTypeUri = "";
						attributeDefinitions.remove(attrDefUrl);						

						IField headerField = csvImportContext.getHeaderRecord().getField(count);
						if (headerField.getModel() != null) {
							Model attributeDefinitionModel = csvImportContext.getHeaderRecord().getField(count).getModel();
							String attributeDefinitionModelUrl = csvImportContext.getHeaderRecord().getField(count).getUrl();
							boolean isMultiValued = ((IImporterHelper) Activator.getInstance().getService(IImporterHelper.class)).isMultiValued(attributeDefinitionModel);	
							Statement mandatoryStatement = getMandatory(attributeDefinitionModel);
							boolean mandatory = mandatoryStatement != null && mandatoryStatement.getObject().asLiteral().getBoolean();
							List<Statement> defaultValueStatements = getDefaultValues(attributeDefinitionModel);
							ResIterator resIterator = attributeDefinitionModel.listResourcesWithProperty(RRMType.range);
							Resource attributeDefinition = resIterator.next();
							Statement range = attributeDefinition.getProperty(RRMType.range);
							Resource rangeResource = range.getResource();
							Model attributeTypeModel = projectTypeSystem.getAttributeType(rangeResource.getURI()).getModel();
							
							WellKnownAttributeType wellKnownAttributeType = projectTypeSystem.getWellKnownAttributeType(attributeTypeModel);
							// The attribute type's value type decides the XSD datatype given to
							// literal values below.
							rdfType=attributeTypeModel.listResourcesWithProperty(RRMType.valueType).nextResource().getPropertyResourceValue(RRMType.valueType);
							if (wellKnownAttributeType != null) {
								value = handleWellKnownAttributeType(attributeDefinitionModelUrl, 
										attributeTypeModel, 
										wellKnownAttributeType.getResource(), 
										isMultiValued, 
										importContext, 
										field, 
										charset, 
										defaultValueStatements,
										jazzUsers,
										mandatory);
							} else {
								value = handleCustomAttributeType(attributeDefinitionModelUrl, 
										attributeTypeModel, 
										field, 
										charset, 
										defaultValueStatements,
										isMultiValued,
										importContext,
										wellKnownTypeUri,
										projectTypeSystem,
										attrDefUrl,
										jazzUsers,
										mandatory);
							}
							
							if ((value == null) || ((value.length == 1) && (value[0] == null) && (!mandatory)) ) {
								ignoreAttribute = true;
							}						
						}
					}
				}
				if (!systemAttribute && !unknownAttribute && !ignoreAttribute) {
					for (RDFNode node : value) {
						if (node == null) {
							throw new InvalidCsvException(RRSNLS.getNLS(ImportServiceMessages.class).Type_Not_Found, new IllegalStateException());
						}
						if (node.isResource()) {
							module.addAttrVal(attrDefUrl, node.asResource().getURI(), Attribute.Type.RESOURCE);
						} else {
							// getValue gives the literal's Java value, so an integer literal "007"
							// is stored as "7".
							String val=node.asLiteral().getValue().toString();
							// Strip a leading "-T" from the literal value
							if (val!=null && val.startsWith("-T")) {
								val=val.substring(2);
							}
							
							module.addAttrVal(attrDefUrl, val, AttributeType.getXSDDatatype(rdfType));
						}
					}
				}
			}
			count++;
		}

		// The title is added after the columns, and defaults are then filled in for attributes
		// that had no column.
		module.addAttrVal(wellKnownAttributeDefinitionMap.get(WellKnownAttributeDefinition.Title).getURI(), titleValue, XSDDatatype.XSDstring);		
		setDefaultsForMissingColumns(module, attributeDefinitions, projectTypeSystem);
				
		if (csvImportContext.getHeaderRecord().size() > count) {
			throw new InvalidCsvException(RRSNLS.getNLS(ImportServiceMessages.class).Less_Records_Than_Header, new IllegalStateException());
		}		
		// The module holds a placeholder URL until createModule creates it on the server.
		module.setUrl(storage.getPlaceHolderUrl());
		module.setId(csvIdentifier);
		return module;
	}
	
	/**
	 * Creates a prepared module in the target folder and records every created binding, depth
	 * first, in the report. It then points the CSV context's module URL at the new module, applies
	 * remembered tags to created bindings by placeholder, and reports the module as created.
	 */
	private void createModule(Module module, ImportContext importContext) throws Exception {
		CsvImportContext csvImportContext = (CsvImportContext) importContext.getFormatContext();
		String targetFolder = csvImportContext.getFolderLocationUrl();
		
		CreatedModule newModule = getModuleCreator().createModule(module, targetFolder, getContext().getProjectContext());
		String importedModuleUrl = newModule.getModule().getUrl();
		List<Binding> kids = newModule.getModule().getStructure().getChildren();
		if (null!=kids) {
			registerNewBindings(kids);
		}
		csvImportContext.setModuleUrl(importedModuleUrl);
		
		String csvIdentifier = module.getId();
		if (csvIdentifier == null) {
			csvIdentifier = importedModuleUrl;
		}
		
		List<CreatedResource> newResources = newModule.getAllCreatedResources();
		for (CreatedResource newResource : newResources) {
			if (newResource instanceof CreatedBindingResource) {
				List<String> tags = bindingTags.get(((CreatedBindingResource) newResource).getPlaceholder());
				if (tags != null && tags.size() > 0) {
					tagNewResource(tags, newResource.getLocation());
				}				
			}
		}
		importReport.addCreatedModule(importedModuleUrl);
	}
	
	/**
	 * Walks the binding tree depth first, recording each parent before its children.
	 */
	private void registerNewBindings(List<Binding> bindings) {
		if (bindings == null) {return;}
		for (Binding binding:bindings) {
			importReport.addCreatedBinding(binding.getUrl());
			if (binding.getChildren() != null) {
				registerNewBindings(binding.getChildren());
			}	
		}
	}

	/**
	 * Builds a new module binding from a row and returns it in a one-entry map keyed by the row's
	 * parentBinding value (null without that column). In update mode it reuses an existing
	 * artifact with the same numeric ID as the bound artifact, unless that artifact is a module or
	 * collection. The binding gets a unique placeholder URL and its target module's URL.
	 */
	private Map<String, Binding> createBinding(ImportContext importContext,
			Module targetModule,
			Record record, 
			CsvColumnMap columnMap, 
			IProjectTypeSystem projectTypeSystem, 
			Map<WellKnownAttributeDefinition, Resource> wellKnownAttributeDefinitionMap, 
			Resource dateTimeResource,
			Resource artifactFormatsResource,
			IJazzUsers jazzUsers) throws Exception {
		
		String currentParentIdentifier = null;
		CsvImportContext csvImportContext = (CsvImportContext) importContext.getFormatContext();
		CharSet charset = CharSet.createCanonical(csvImportContext.getCharset());

		Artifact artifact = new Binding();
		
		// The raw ID text becomes the binding id, which importArtifacts uses as the
		// preparedBindings key.
		if (columnMap.getFieldIndex("ID") > -1) {
			IField identifierField = record.getField(columnMap.getFieldIndex("ID"));
				String csvIdentifier = identifierField.getValue();
				artifact.setId(csvIdentifier);
		}
		
		// Each row here does its own single-ID lookup; a row without a numeric ID looks up an
		// empty list, finds nothing and creates a new artifact.
		if (csvImportContext.getUpdateMatched()) {
			List<String> artifactIdentifiers = Lists.newArrayList();
			String identifier = getIdentifierFromRecord(record, columnMap.getFieldIndex("ID"));
			if (identifier != null) {
				artifactIdentifiers.add(identifier);
			}
			Map<String, Artifact> identifierToArtifactMap = findExistingRequirements(artifactIdentifiers);
			
			Artifact boundArtifact = identifierToArtifactMap.get(identifier);	
			if (boundArtifact != null) {
				String artifactFormatAd = wellKnownAttributeDefinitionMap.get(WellKnownAttributeDefinition.ArtifactFormat).getURI();
				Attribute attr = boundArtifact.getAttributeIfExists(artifactFormatAd);
				if (attr != null) {
					// The format is the fragment after "#" in the existing artifact's format
					// value; module and collection formats cannot be bound inside another module.
					String artifactFormat = attr.getAttrValue().split("#")[1];
					if ("module".equals(artifactFormat.toLowerCase()) || "collection".equals(artifactFormat.toLowerCase())) {
						throw new InvalidCsvException(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Artifact_Format_Not_Permitted, artifactFormat), new IllegalStateException());
					}
				}
				((Binding) artifact).setBoundArtifact(boundArtifact.getUrl());
			}			
		}
	
		IField typeField = record.getField(columnMap.getFieldIndex("Artifact Type"));
		String typeUrl = projectTypeSystem.findObjectTypeUriByTitle(typeField.getValue(charset).trim(), false);

		if (typeUrl == null) {
			throw new InvalidCsvException(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Type_Not_Found, typeField.getValue(charset)), new IllegalStateException());
		}
		artifact.addOfType(typeUrl);

		Resource objectTypeResource = projectTypeSystem.getTypeResource(typeUrl);

		ResIterator attributeResIterator = objectTypeResource.getModel().listResourcesWithProperty(RRMType.hasAttribute);
		List<String> attributeDefinitions = new ArrayList<String>();
		List<String> systemAttributeDefinitions = new ArrayList<String>();
		while (attributeResIterator.hasNext()) {
			Resource resource = attributeResIterator.next();
			StmtIterator stmtIterator = resource.listProperties(RRMType.hasAttribute);
			while (stmtIterator.hasNext()) {
				attributeDefinitions.add(stmtIterator.next().getObject().asResource().getURI());
			}
			stmtIterator = resource.listProperties(RRMType.hasSystemAttribute);
			while (stmtIterator.hasNext()) {
				systemAttributeDefinitions.add(stmtIterator.next().getObject().asResource().getURI());
			}
		}
		
		int count = 0;
		String titleValue = "No Title";
		for (IField field : record) {
			if (csvImportContext.getHeaderRecord().size() == count) {
				throw new InvalidCsvException(RRSNLS.getNLS(ImportServiceMessages.class).More_Records_Than_Header, new IllegalStateException());
			}

			if (count == columnMap.getFieldIndex("Artifact Type")) {
				Model objectTypeModel = projectTypeSystem.getAttributeDefinition(typeUrl).getModel();
				ResIterator resIterator = objectTypeModel.listResourcesWithProperty(RRMType.defaultFormat);
				String artifactFormat = ""; 
				if (resIterator.hasNext()) {
					Resource res = resIterator.next();
					Statement defaultFormat = res.getProperty(RRMType.defaultFormat);
					Resource defaultFormatResource = defaultFormat.getObject().asResource();
					artifactFormat = defaultFormatResource.getURI().split("#")[1];
				}
				
				if (!"text".equals(artifactFormat.toLowerCase())) {
					throw new InvalidCsvException(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Artifact_Format_Not_Permitted, artifactFormat), new IllegalStateException());
				}
				
				artifact.addAttrVal(wellKnownAttributeDefinitionMap.get(WellKnownAttributeDefinition.ArtifactFormat).getURI(), 
						artifactFormatsResource.getURI() + "#" + artifactFormat,
						Attribute.Type.RESOURCE);
			} else if (count == columnMap.getFieldIndex("Primary Text")) {
				String rmXhtmlContent = field.getRmXhtmlValue(charset);
				artifact.addAttrVal(wellKnownAttributeDefinitionMap.get(WellKnownAttributeDefinition.PrimaryText).getURI(), 
						rmXhtmlContent,
						Attribute.Type.LITERAL);
				
				if (columnMap.getFieldIndex("Name") == -1 || "No Title".equals(titleValue)) {
				
					String primaryTextSummary = rmXhtmlContent.length() > 0 ? Formatter.summariseXhtmlFirstLine(rmXhtmlContent, 256) : "No Title";
					if (primaryTextSummary == null || primaryTextSummary.trim().length() == 0) {
						primaryTextSummary = "No Title";
					}
					titleValue = StringEscapeUtils.unescapeXml(primaryTextSummary);					
				}
			} else if (count == columnMap.getFieldIndex("Name")) {
				String value = field.getValue(charset);
				if (value != null && !"".equals(value.trim())) {
					titleValue = value;
				}
			} else if (count == columnMap.getFieldIndex("parentBinding")) {
				currentParentIdentifier = field.getValue();
				if (currentParentIdentifier != null) {
					// All quote characters are removed and the value is trimmed, so "\"12\""
					// becomes "12".
					currentParentIdentifier = removeQuotes(currentParentIdentifier);
					currentParentIdentifier = currentParentIdentifier.trim();
				}
			} else if (count == columnMap.getFieldIndex("isHeading")) {
				
				// "true" in any letter case makes a heading; other text makes a normal binding.
				Boolean isHeading = new Boolean(field.getValue());
				
				if (artifact instanceof Binding) {
					((Binding) artifact).setHeading(isHeading);
				}
			} else {
				RDFNode[] value = null;
				boolean unknownAttribute = false;
				boolean systemAttribute = false;
				boolean ignoreAttribute = false;
				
				String attrDefUrl = csvImportContext.getHeaderRecord().getField(count).getUrl();
				Resource rdfType=null;

				if (attrDefUrl == null) {
					unknownAttribute = true;
				} else if (!attributeDefinitions.contains(attrDefUrl) && !systemAttributeDefinitions.contains(attrDefUrl)) {
					ignoreAttribute = true;
				} else {
					WellKnownAttributeDefinition wellKnownAttributeDefinition = projectTypeSystem.getWellKnownAttributeDefinition(attrDefUrl);
					boolean artifactFormat = wellKnownAttributeDefinition != null && WellKnownAttributeDefinition.ArtifactFormat == wellKnownAttributeDefinition;
					systemAttribute = projectTypeSystem.isSystemAttribute(attrDefUrl) || artifactFormat;				
					if (!systemAttribute) {
						String wellKnownTypeUri = "";
						attributeDefinitions.remove(attrDefUrl);						
						
						IField headerField = csvImportContext.getHeaderRecord().getField(count);
						if (headerField.getModel() != null) {
							Model attributeDefinitionModel = csvImportContext.getHeaderRecord().getField(count).getModel();
							String attributeDefinitionModelUrl = csvImportContext.getHeaderRecord().getField(count).getUrl();
							boolean isMultiValued = ((IImporterHelper) Activator.getInstance().getService(IImporterHelper.class)).isMultiValued(attributeDefinitionModel);	
							Statement mandatoryStatement = getMandatory(attributeDefinitionModel);
							boolean mandatory = mandatoryStatement != null && mandatoryStatement.getObject().asLiteral().getBoolean();
							List<Statement> defaultValueStatements = getDefaultValues(attributeDefinitionModel);
							ResIterator resIterator = attributeDefinitionModel.listResourcesWithProperty(RRMType.range);
							Resource attributeDefinition = resIterator.next();
							Statement range = attributeDefinition.getProperty(RRMType.range);
							Resource rangeResource = range.getResource();
							Model attributeTypeModel = projectTypeSystem.getAttributeType(rangeResource.getURI()).getModel();
							
							WellKnownAttributeType wellKnownAttributeType = projectTypeSystem.getWellKnownAttributeType(attributeTypeModel);
							rdfType=attributeTypeModel.listResourcesWithProperty(RRMType.valueType).nextResource().getPropertyResourceValue(RRMType.valueType);
							if (wellKnownAttributeType != null) {
								value = handleWellKnownAttributeType(attributeDefinitionModelUrl, 
										attributeTypeModel, 
										wellKnownAttributeType.getResource(), 
										isMultiValued, 
										importContext, 
										field, 
										charset, 
										defaultValueStatements,
										jazzUsers,
										mandatory);
							} else {
								value = handleCustomAttributeType(attributeDefinitionModelUrl, 
										attributeTypeModel, 
										field, 
										charset, 
										defaultValueStatements,
										isMultiValued,
										importContext,
										wellKnownTypeUri,
										projectTypeSystem,
										attrDefUrl,
										jazzUsers,
										mandatory);
							}
							
							if ((value == null) || ((value.length == 1) && (value[0] == null) && (!mandatory)) ) {
								ignoreAttribute = true;
							}						
						}
					}
				}

				if (!systemAttribute && !unknownAttribute && !ignoreAttribute) {
					for (RDFNode node : value) {
						if (node == null) {
							throw new InvalidCsvException(RRSNLS.getNLS(ImportServiceMessages.class).Type_Not_Found, new IllegalStateException());
						}
						if (node.isResource()) {
							artifact.addAttrVal(attrDefUrl, node.asResource().getURI(), Attribute.Type.RESOURCE);
						} else {
							String val=node.asLiteral().getValue().toString();
							// Strip a leading "-T" from the literal value
							if (val!=null && val.startsWith("-T")) {
								val=val.substring(2);
							}
							
							artifact.addAttrVal(attrDefUrl, val, AttributeType.getXSDDatatype(rdfType));
						}
					}
				}
			}
			count++;
		}

		artifact.addAttrVal(wellKnownAttributeDefinitionMap.get(WellKnownAttributeDefinition.Title).getURI(), titleValue, XSDDatatype.XSDstring);		

		setDefaultsForMissingColumns(artifact, attributeDefinitions, projectTypeSystem);
				
		if (csvImportContext.getHeaderRecord().size() > count) {
			throw new InvalidCsvException(RRSNLS.getNLS(ImportServiceMessages.class).Less_Records_Than_Header, new IllegalStateException());
		}
		
		String placeholderURL = storage.getPlaceHolderUrl();
		// A placeholder ending in "/placeholder" has that segment replaced by a random UUID, and
		// otherwise a UUID is appended, so two new bindings never share a URL and their tag
		// entries stay apart.
		if (placeholderURL.endsWith("/placeholder")  ) {
			placeholderURL=placeholderURL.replace("/placeholder", '/' + UUID.randomUUID().toString());
		} else {
			placeholderURL += UUID.randomUUID().toString();
		}
		
		
		artifact.setUrl(placeholderURL);
		((Binding) artifact).setModule(targetModule.getUrl());

		
		Map<String, Binding> newBinding = new HashMap<String, Binding>(1);
		// The HashMap accepts a null key, so rows without a parent identifier still return their
		// binding.
		newBinding.put(currentParentIdentifier, (Binding) artifact);
		
		return newBinding;
	}


	/**
	 * Adds default values to an in-memory module or binding for attributes with no column in the
	 * file. Non-empty literal defaults lose a leading "-T". Blank-node defaults use their
	 * rdf:value, a checked literal or a resource, and named resources are added as resources.
	 * Unlike the version in createRequirement, validateInitialValues is not applied.
	 */
	private void setDefaultsForMissingColumns(Artifact artifact, 
			List<String> attributeDefinitions, 
			IProjectTypeSystem projectTypeSystem)
			throws Exception {
		for (String attrDefUrl : attributeDefinitions) {

			Resource attrDef = projectTypeSystem.getAttributeDefinition(attrDefUrl);
			if (attrDef == null) {
				continue;
			}
			Model def = attrDef.getModel();
			if (def == null) {
				continue;
			}

			List<Statement> defaultValueStatements = getDefaultValues(def);
			for (Statement defaultValueStatement : defaultValueStatements) {
				if (defaultValueStatement.getObject().isLiteral()) {
					String defaultValue = defaultValueStatement.getObject().asLiteral().getString();
					if (defaultValue != null && !"".equals(defaultValue)) {	
						RDFDatatype rdfDataType = defaultValueStatement.getObject().asLiteral().getDatatype();
						
						// Strip a leading "-T" from the default value
						if (defaultValue.startsWith("-T")) {
							defaultValue=defaultValue.substring(2);
						}

						artifact.addAttrVal(attrDefUrl, defaultValue, rdfDataType);
					}
				} else if (defaultValueStatement.getObject().isResource()) {
					String defaultValue = defaultValueStatement.getObject().asResource().getURI();
					
					if (defaultValue == null) {
						
						Resource resource = defaultValueStatement.getObject().asResource();
						
						Statement valueStatement = resource.getProperty(RDF.value);
	
						if (valueStatement.getObject().isLiteral()) {
							RDFDatatype rdfDataType = valueStatement.getObject().asLiteral().getDatatype();
							
							Literal lit = valueStatement.getObject().asLiteral();
							// Validation only: a default literal that does not parse under its
							// datatype throws and fails the row.
							evaluateTypeVsValue(lit);
				
							artifact.addAttrVal(attrDefUrl, lit.getString(), rdfDataType);
	
						} else if (valueStatement.getObject().isResource()) {
							defaultValue = valueStatement.getObject().asResource().getURI();
	
							artifact.addAttrVal(attrDefUrl, defaultValue, Attribute.Type.RESOURCE);
						}
					} else {
						
						defaultValue = defaultValueStatement.getObject().asResource().getURI();
		
						artifact.addAttrVal(attrDefUrl, defaultValue, Attribute.Type.RESOURCE);
					}
				}
			}
		}		
	}

	/**
	 * Turns a cell into nodes for a custom attribute type. With no type model the result is a
	 * single null entry, which optional attributes ignore. A type without enum entries goes to
	 * handleWellKnownAttributeType using its value type. An enum maps an empty cell to its
	 * resource defaults (possibly none, adding nothing), and non-empty values to entries whose
	 * title matches, ignoring case and surrounding spaces.
	 */
	private RDFNode[] handleCustomAttributeType(String attributeDefinitionModelUrl,
			Model attributeTypeModel, IField field, CharSet charset,
			List<Statement> defaultValueStatements, boolean isMultiValued, ImportContext importContext, String wellKnownTypeUri,
			IProjectTypeSystem projectTypeSystem, String attrDefUrl, IJazzUsers jazzUsers, boolean mandatory)
			throws Exception {
		Iterator<Resource> typeIterator = (attributeTypeModel == null ? Collections.EMPTY_LIST.iterator() : attributeTypeModel.listResourcesWithProperty(RRMType.valueType));
		RDFNode[] value = new RDFNode[1];
		if (typeIterator.hasNext()) {
			Resource res = typeIterator.next();
			Resource wellKnownType = (Resource) res.getProperty(RRMType.valueType).getObject();
			Statement enumEntries = res.getProperty(RRMType.enumEntries);
			if (enumEntries == null) {
				value = handleWellKnownAttributeType(
						attributeDefinitionModelUrl, 
						attributeTypeModel, 
						wellKnownType, 
						isMultiValued, 
						importContext, 
						field,
						charset, 
						defaultValueStatements, 
						jazzUsers,
						mandatory);
			} else {
				final Seq enumEntriesSeq = enumEntries.getSeq();
				if (enumEntriesSeq != null) {
					String csvValue = field.getValue(charset);
					
					// An empty enum cell takes its defaults: named resources directly, or the
					// resource held in a blank node's rdf:value.
					if (csvValue.length() == 0) {
						List<RDFNode> retValue = new ArrayList<RDFNode>();
						
						for (Statement defaultValueStatement : defaultValueStatements) {
							if (defaultValueStatement != null && defaultValueStatement.getObject().isResource()) {
								if (defaultValueStatement.getObject().asResource().getURI() != null) {
									retValue.add(defaultValueStatement.getObject().asResource());
								} else {
									Resource resource = defaultValueStatement.getObject().asResource();
									Statement valueStatement = resource.getProperty(RDF.value);
	
									if (valueStatement.getObject().isResource()) {
										Resource defaultValue = valueStatement.getObject().asResource();
										
										retValue.add(defaultValue);
									}							
								}
							}
						}
						
						value = retValue.toArray(new RDFNode[0]);
						
					} else {
						String[] values=null; // This will contain the enum values for this record.
						// Multi-valued cells are split into separate values, and each must match
						// an enum entry.
						if (isMultiValued) {
							values = getMultiValues(((CsvStreamParser.Field) field).getValue(charset, false),
									(CsvImportContext)importContext.getFormatContext());
						} else {
							values=new String[] { csvValue };
						}
						value=new RDFNode[values.length]; // this will contain the enum entries.
	
						for (int j=0;j<values.length;j++) {
							RDFNode multiValue = null;
							// Jena Seq indices start at 1. Every entry is checked and the last
							// title match wins.
							for (int i = 1; i <= enumEntriesSeq.size(); i++) {
								Resource enumEntryResource = enumEntriesSeq.getResource(i);
								Statement prop = enumEntryResource.getProperty(DCTerms.title);
								if (prop.getLiteral().getString().trim().toLowerCase().equals(values[j].trim().toLowerCase())) {
									multiValue = prop.getSubject();
								}
							}
							// A value that matches no entry fails the row, naming the attribute by
							// its title when the definition has one.
							if (null==multiValue) {
								String attrName = attrDefUrl;
								Resource attrDef = projectTypeSystem.getAttributeDefinition(attrDefUrl);
								if (attrDef != null && attrDef.hasProperty(RRMType.title)) {
									attrName = attrDef.getProperty(RRMType.title).getString();
								}
								throw new InvalidCsvException(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Enum_Value_Not_Found, values[j].trim(), attrName), new IllegalStateException());
							}
							value[j]=multiValue;
						}
					}
				}
			}
			// A null from the delegated well-known handler, such as an empty date, fails a
			// mandatory attribute with an empty value in the message.
			if (mandatory && value == null) {
				String attrName = attrDefUrl;
				Resource attrDef = projectTypeSystem.getAttributeDefinition(attrDefUrl);
				if (attrDef != null && attrDef.hasProperty(RRMType.title)) {
					attrName = attrDef.getProperty(RRMType.title).getString();
				}
				throw new InvalidCsvException(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Enum_Value_Not_Found, "", attrName), new IllegalStateException());				
			}
		}
		return value;
	}
	
	/**
	 * Splits one cell into values by parsing its text with a new CsvStreamParser that uses the
	 * import's delimiter and text delimiter. With a comma delimiter, "High,Low" gives
	 * ["High","Low"], each decoded in the import charset.
	 */
	private String[] getMultiValues(String cellString, CsvImportContext importContext) {
	
		CsvStreamParser csvStreamParser = new CsvStreamParser(importContext.getCsvStreamParser().delimiter, importContext.getCsvStreamParser().textDelimiter);
		List<IField> fields = new ArrayList<IField>();
		csvStreamParser.readString(cellString, fields);
	
		String[] multiValues = new String[fields.size()];
		int i = 0;
		for (IField field : fields) {
			CharSet charSet = CharSet.createCanonical(importContext.getCharset());
			multiValues[i] = field.getValue(charSet);
			i++;
		}
	
		return multiValues;
	}
	
	/**
	 * Converts a cell into typed nodes for a well-known attribute type, one node per value when
	 * multi-valued. Only the first default statement counts. An empty value takes that default at
	 * once, and otherwise a mandatory attribute fails. Empty dates, times, users, booleans,
	 * integers, floats and durations return null for the whole attribute. Dates and times are
	 * parsed and rewritten in XSD form, users are resolved by name, booleans are lowercased, and
	 * strings become plain xsd:string literals.
	 */
	private RDFNode[] handleWellKnownAttributeType(String attributeDefinitionModelUrl,
			Model model,
			Resource wellKnownType, 
			boolean isMultiValued, 
			ImportContext importContext, 
			IField field, 
			CharSet charset,
			List<Statement> defaultValueStatements, 
			IJazzUsers jazzUsers, 
			boolean mandatory) throws Exception {
		
		Locale locale = importContext.getFormatContext().getLocale();

		String wellKnownTypeUri = wellKnownType.getURI();
		WellKnownAttributeType wellKnownAttributeType = RRMType.WellKnownAttributeType.findWellKnownAttributeTypeByResource(wellKnownType);

		Statement defaultValueStatement = null;
		if (defaultValueStatements != null && defaultValueStatements.size() > 0) {
			defaultValueStatement = defaultValueStatements.get(0);
		}
		
		boolean isMarkup = true;
		
		String[] rawValues=null;
		String rawValue=field.getValue(charset);		
		if (isMultiValued) {
			rawValues=getMultiValues(((CsvStreamParser.Field) field).getValue(charset, false),
					(CsvImportContext)importContext.getFormatContext());
		} else {
			rawValues=new String[] { field.getValue(charset) };
		}

		RDFNode[] values=new RDFNode[rawValues.length];
		int counter=0;
		for (String val : rawValues) {
			rawValue=val;
			RDFNode defaultValueNode;
			String defaultValue = "";
			defaultValueNode = null;
			
			// Resource-typed attributes (such as users) take a resource default only; literal
			// types take a literal default or the literal inside a blank node's rdf:value.
			boolean isResource = wellKnownAttributeType.isResource();
			//step 1: get default values (if any)
			if (!isResource && defaultValueStatement != null && defaultValueStatement.getObject().isLiteral()) {
				defaultValue = defaultValueStatement.getObject().asLiteral().getString();
				if (defaultValue != null) {
					defaultValueNode = defaultValueStatement.getObject().asLiteral();
				}
			} else if (!isResource && defaultValueStatement != null && defaultValueStatement.getObject().isResource()) {
				Resource resource = defaultValueStatement.getObject().asResource();
				Statement valueStatement = resource.getProperty(RDF.value);
					
				defaultValue = valueStatement.getObject().asLiteral().getString();
				RDFDatatype rdfDataType = valueStatement.getObject().asLiteral().getDatatype();
				
				if (rdfDataType == null) {
					defaultValueNode = model.createLiteral(defaultValue);
				} else {
					defaultValueNode = model.createTypedLiteral(defaultValue, rdfDataType);
				}
			} else if (isResource && defaultValueStatement != null && defaultValueStatement.getObject().isResource()) {
				defaultValue = defaultValueStatement.getObject().asResource().getURI();
				
				if (defaultValue == null) {
					Resource resource = defaultValueStatement.getObject().asResource();
					Statement valueStatement = resource.getProperty(RDF.value);
					
					defaultValueNode = valueStatement.getObject().asResource();
					defaultValue = valueStatement.getObject().asResource().getURI();					
				} else {
					defaultValueNode = defaultValueStatement.getObject().asResource();
				}
			}	
			
			//an empty cell takes the default value, if there is one
			if (rawValue.equals("") && defaultValueNode != null) {
				// Returns immediately, so a multi-valued cell with an empty entry gives just the
				// default.
				return new RDFNode[] { defaultValueNode };
			}
			
			//step 2: if value is mandatory and empty, throw an exception
			if (mandatory && "".equals(rawValue)) {
				throw new InvalidCsvException(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).No_Value_For_Mandatory_Attribute, "", attributeDefinitionModelUrl), new IllegalStateException());
			}
			
			//step3: populate all fields with non-null and non-empty values depend on their type
			if (RRMType.WellKnownAttributeType.DateTime.getResource().equals(wellKnownType)) {
				if ("".equals(rawValue)) {
					return null;
				}
				
				rawValue = removeQuotes(rawValue);
				
				Date date = getDateTime(rawValue, locale);
				if (date == null) {
					throw new InvalidCsvException(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Invalid_Date_Value, rawValue, ""), new IllegalStateException());	
				}
				
				// Date-times are written in GMT with a Z suffix, so an input carrying a +0100
				// offset is stored one hour earlier.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				format.setTimeZone(TimeZone.getTimeZone("GMT"));
				String formattedString = format.format(date);
				values[counter] = model.createTypedLiteral(formattedString, wellKnownTypeUri);
				}
			else if (RRMType.WellKnownAttributeType.Date.getResource().equals(wellKnownType)) {
				if ("".equals(rawValue)) {
					return null;
				}
				rawValue = removeQuotes(rawValue);
	
				Date date = getDate(rawValue, locale);
				if (date == null) {
					throw new InvalidCsvException(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Invalid_Date_Value, rawValue, ""), new IllegalStateException());	
				}
				// Dates keep only "yyyy-MM-dd", formatted with the import locale's time-zone
				// handling.
				String formattedString = DateFormatUtil.formatWithTimezoneFromDate("yyyy-MM-dd", date, locale);
					
				values[counter] = model.createTypedLiteral(formattedString, wellKnownTypeUri);
			}
			else if (RRMType.WellKnownAttributeType.Time.getResource().equals(wellKnownType)) {
				if ("".equals(rawValue)) {
					return null;
				}
				rawValue = removeQuotes(rawValue);
	
				Date date = getTime(rawValue, locale);
				if (date == null) {
					throw new InvalidCsvException(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Invalid_Date_Value, rawValue, ""), new IllegalStateException());	
				}
				String formattedString = DateFormatUtil.formatWithTimezoneFromDate("HH:mm:ss", date, locale);
					
				// Fractional seconds are taken from the raw text because "HH:mm:ss" drops them:
				// "10:15:30.25" becomes "10:15:30.25" again after formatting.
				String fs = DateFormatUtil.getFractionalSecondsFromString(rawValue);
				if (fs != null && fs.length() > 0) {
					formattedString += '.';
					formattedString += fs;
				}
				values[counter] = model.createTypedLiteral(formattedString, wellKnownTypeUri);
			}
			else if (RRMType.WellKnownAttributeType.User.getResource().equals(wellKnownType)) {
				if ("".equals(rawValue)) {
					return null;
				}
				// The first URL from the name lookup is used; a name that matches no user fails
				// the row.
				List<String> userUrls = jazzUsers.getJazzUsersByNameAsUrl(rawValue);
				if (userUrls.size() > 0) {
					values[counter] = model.createResource(userUrls.get(0));
				} else { //user not found by name
					throw new InvalidCsvException(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).User_Not_Found, rawValue, ""), new IllegalStateException());
				}
			}
			else if (RRMType.WellKnownAttributeType.Boolean.getResource().equals(wellKnownType)) {
				if ("".equals(rawValue)) {
					return null;
				}
				// Lowercased, so "TRUE" is stored as the lexical form "true".
				rawValue = rawValue.toLowerCase();
				values[counter] = model.createTypedLiteral(rawValue, wellKnownTypeUri);
			}
			else {
				if ("".equals(rawValue) &&
				   (RRMType.WellKnownAttributeType.Integer.getResource().equals(wellKnownType) ||
					RRMType.WellKnownAttributeType.Float.getResource().equals(wellKnownType) ||
					RRMType.WellKnownAttributeType.Duration.getResource().equals(wellKnownType)		
					)) {
					return null;
				}
				if (!RRMType.WellKnownAttributeType.String.getResource().equals(wellKnownType)) {
					isMarkup = false;
				}
				// createTypedLiteral on a String gives xsd:string, so String attributes get plain
				// string literals while other types are typed with the attribute's type URI.
				values[counter] = isMarkup ? model.createTypedLiteral(rawValue) : model.createTypedLiteral(rawValue, wellKnownTypeUri);
			}
			counter++;
		}
		
		return values;
	}
	
	/**
	 * Removes every double quote, not only the outer ones: "\"5\"" gives "5" and "a\"b" gives
	 * "ab"; null is returned as null.
	 */
	public static String removeQuotes(String text) {
		if (text == null) {
			return text;
		}
		if (text.contains("\"")) {
			return text.replaceAll("\"", "");
		} else {
			return text;
		}
	}
	
	/**
	 * Collects every defaultValue statement from every subject in the definition model, in Jena's
	 * iteration order.
	 */
	private List<Statement> getDefaultValues(Model attributeDefinition) {
		List<Statement> statements = new ArrayList<Statement>(); 
		ResIterator resIterator = attributeDefinition.listResourcesWithProperty(RRMType.defaultValue);
		while (resIterator.hasNext()) {
			Resource resource = resIterator.next();
			
			StmtIterator propertyIterator = resource.listProperties(RRMType.defaultValue);
			while (propertyIterator.hasNext()) {
				Statement statement = propertyIterator.next();
				if (statement != null) {
					statements.add(statement);
				}
			}
		}
		
		return statements;
	}
	
	/**
	 * Returns the mandatory statement of the first subject that has one, or null; callers read its
	 * object as a boolean literal.
	 */
	private Statement getMandatory(Model attributeDefinition) {
		ResIterator resIterator = attributeDefinition.listResourcesWithProperty(RRMType.mandatory);
		if (resIterator.hasNext()) {
			Resource resource = resIterator.next();	
			Statement statement = resource.getProperty(RRMType.mandatory);
			
			return statement;
		}
		
		return null;
	}

	/**
	 * Creates the resource in the given model, so statements about it are added to that model.
	 */
	private Resource makeResource(Model model, String url) {
		Resource relativeResource = model.createResource(url);
		return relativeResource;
	}

	/**
	 * Tries the fixed patterns strictly in GMT first, then every ICU date-style and time-style
	 * pair for the locale, from FULL to SHORT. The first successful parse is returned, and null
	 * means none matched, which callers report as Invalid_Date_Value.
	 */
	private Date getDateTime(String dateString, Locale locale) {
		
		Date parseDate = getUTCDate(dateString);
		if (parseDate != null) {
			return parseDate;
		}
		
		for (int dateStyle : FormatStyles) {
			for (int timeStyle : FormatStyles) {
				DateFormat dateFormat = DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale);

				try {
					Date date = dateFormat.parse(dateString);
					return date;
				} catch (ParseException e) {
					// We do nothing here as we want to return a null
				}
			}
		}

		return null;
	}

	/**
	 * Tries the fixed patterns in the JVM's default time zone, then the locale's four date styles,
	 * returning the first parse or null.
	 */
	private Date getDate(String dateString, Locale locale) {

		Date parseDate = getStandardDate(dateString, locale);
		if (parseDate != null) {
			return parseDate;
		}
		
		for (int dateStyle : FormatStyles) {
			DateFormat dateFormat = DateFormat.getDateInstance(dateStyle, locale);

			try {
				Date date = dateFormat.parse(dateString);
				return date;
			} catch (ParseException e) {
				// We do nothing here as we want to return a null
			}
		}

		return null;
	}

	/**
	 * Tries the XSD time format first, treating any exception as no match, then the locale's four
	 * time styles, returning the first parse or null.
	 */
	private Date getTime(String dateString, Locale locale) {

		Date parseDate;
		try {
			parseDate = Formatter.timeFromXsdString(dateString);
		} catch (Exception e) {
			parseDate = null;
		}
		if (parseDate != null) {
			return parseDate;
		}
		
		for (int timeStyle : FormatStyles) {
			DateFormat dateFormat = DateFormat.getTimeInstance(timeStyle, locale);

			try {
				Date date = dateFormat.parse(dateString);
				return date;
			} catch (ParseException e) {
				// We do nothing here as we want to return a null
			}
		}

		return null;
	}

	/**
	 * Strict parsing in GMT, so a pattern without a zone, such as "yyyy-MM-dd'T'HH:mm:ss", reads
	 * its time as GMT. A new SimpleDateFormat is made for each attempt because instances hold
	 * parse state.
	 */
	private Date getUTCDate(String dateString) {
		
		for (String dateFormat : DATE_FORMATS) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(dateFormat);
				format.setLenient(false);
				format.setTimeZone(TimeZone.getTimeZone("GMT"));
				Date formatted = format.parse(dateString);
				return formatted;
			} catch (Exception e) {
				// We do nothing as this next format may match
			}
		}
		
		return null;
	}

	/**
	 * Same strict pattern loop as getUTCDate, but without setting a time zone, so zone-less input
	 * is read in the JVM's default zone.
	 */
	private Date getStandardDate(String dateString, Locale locale) {
		
		for (String dateFormat : DATE_FORMATS) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(dateFormat);
				format.setLenient(false);
				Date formatted = format.parse(dateString);
				return formatted;
			} catch (Exception e) {
				// We do nothing as this next format may match
			}
		}
		
		return null;
	}	
	/**
	 * Builds the report model from the results gathered by execute; importReport is null until
	 * execute has run.
	 */
	public Model createImportReport(){
		return importReport.createReport();
	}

}
