package com.ibm.rdm.fronting.server.rrs.importer.commands;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Seq;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.shared.PrefixMapping;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.icu.text.DateFormat;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.JFSChangeAPI;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMOperation;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.WellKnownAttributeDefinition;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.WellKnownAttributeType;
import com.ibm.rdm.fronting.server.common.modules.Binding;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.requirements.Artifact;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;
import com.ibm.rdm.fronting.server.common.requirements.Attribute.Type;
import com.ibm.rdm.fronting.server.common.tag.Tag;
import com.ibm.rdm.fronting.server.common.tag.TagUtil;
import com.ibm.rdm.fronting.server.common.tag.Tags;
import com.ibm.rdm.fronting.server.common.types.AttributeType;
import com.ibm.rdm.fronting.server.common.util.CreatedBindingResource;
import com.ibm.rdm.fronting.server.common.util.CreatedModule;
import com.ibm.rdm.fronting.server.common.util.CreatedResource;
import com.ibm.rdm.fronting.server.common.util.DateFormatUtil;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.artifacts.IArtifactService;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.nav.BookmarkParams;
import com.ibm.rdm.fronting.server.core.nav.IBookmarkService;
import com.ibm.rdm.fronting.server.core.serviceInfo.IRRSResourceMapping;
import com.ibm.rdm.fronting.server.core.storage.ChangeSet;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.importer.IField;
import com.ibm.rdm.fronting.server.rrs.importer.IImporterHelper;
import com.ibm.rdm.fronting.server.rrs.importer.IRecord;
import com.ibm.rdm.fronting.server.rrs.importer.ImportContext;
import com.ibm.rdm.fronting.server.rrs.importer.ImportServiceMessages;
import com.ibm.rdm.fronting.server.rrs.importer.csv.CsvImportContext;
import com.ibm.rdm.fronting.server.rrs.importer.csv.CsvStreamParser;
import com.ibm.rdm.fronting.server.rrs.importer.csv.CsvStreamParser.Record;
import com.ibm.rdm.fronting.server.rrs.importer.csv.InvalidCsvException;
import com.ibm.rdm.fronting.server.rrs.importer.utils.ImportExportUtils;
import com.ibm.rdm.fronting.server.rrs.modules.internal.binding.IBindingUpdatePlanner;
import com.ibm.rdm.fronting.server.rrs.modules.internal.common.IChangeSetExecutor;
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
import com.ibm.rdm.fronting.server.services.process.permissions.PermissionsUtil;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.requirements.IAttributeDenormalizerHelper;
import com.ibm.rdm.fronting.server.services.tags.internal.ArtifactTagger;
import com.ibm.rdm.fronting.server.services.tags.internal.TagServiceUtil;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.services.users.IJazzUsers;
import com.ibm.rdm.fronting.server.util.Formatter;
import com.ibm.rdm.fronting.server.util.IConfig;

import java.io.ByteArrayInputStream;
import java.io.IOException;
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
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.xml.sax.SAXException;

/**
 * Runs through the base task's validate and execute steps. The collection fields below are never
 * cleared here, so they keep everything produced by every run of the same instance.
 */
public class ArtifactCreationTask extends TransformationTaskBase
{
	private static final Log log = LogFactory.getLog(ArtifactCreationTask.class);

	/**
	 * Published through publishStatus at the start of execute, with progress 0.
	 */
	public static final String STATUS_START_MESSAGE = "Requirement creation task started.";

	public static final String STATUS_DONE_MESSAGE = "Requirement creation task completed.";

	/**
	 * Static, so it is shared by all instances; execute increments it once per run without
	 * synchronization.
	 */
	private static int COUNTER = 0;
	
	/**
	 * Relative path built from the Types service name, in the form "../" + name + "/".
	 */
	protected static final String TYPES_RELATIVE_STORAGE = "../"+ RRCConstants.Service.Types.getName() + "/";
	
	/**
	 * Server paths of the plain artifacts created in folder mode, whether created one by one or in
	 * bulk; addArtifactsToFolder and createImportReport read them.
	 */
	private final List<String> createdArtifactUrls = new ArrayList<String>();
	/**
	 * Bindings prepared in this run, keyed by their CSV ID. A later row whose parentBinding cell
	 * names one of these IDs is nested under that binding; bindings without an ID are not stored.
	 */
	private final Map<String, Binding> preparedBindings = new HashMap<String, Binding>();
	/**
	 * Tag URIs waiting for a binding to exist, keyed by the binding's placeholder URL; they are
	 * applied once the module updater or module creator reports the real location for that
	 * placeholder.
	 */
	private final Map<String, List<String>> bindingTags = new HashMap<String, List<String>>(); 
	/**
	 * Locations of bindings that were really created, filled after module updates and by
	 * registerNewBindings; createImportReport reports them after modules and artifacts.
	 */
	private final List<String> createdBindings = new ArrayList<String>();
	
	private final List<String> createdCores = new ArrayList<String>();
	
	// map from ID of csv record to location of new or updated module
	private final Map<String, String> createdModules = new HashMap<String, String>();
	/**
	 * Existing modules loaded in module mode, keyed by module URL; after all rows are walked,
	 * their roots are handed to the module updater.
	 */
	private final Map<String, Module> updatedModules = new HashMap<String, Module>();
	/**
	 * Project tags, filled only when the CSV has a Tags column and the tag service answers;
	 * getTagUri matches cell values against their titles.
	 */
	List<Tag> allProjectTags = null;
	

	/**
	 * Uses a module storage created from the same context; the two-argument constructor allows
	 * another storage to be passed in.
	 */
	public ArtifactCreationTask(InternalHttpExecutionContext context)
	{
		this(context, ModuleStorage.create(context));
	}

	/**
	 * The storage given here serves module loading, structure loading and placeholder URLs;
	 * getModuleCreator creates its own storage instead.
	 */
	public ArtifactCreationTask(InternalHttpExecutionContext context, IModuleStorage moduleStorage) 
	{
		super(context); 	
		storage = moduleStorage;
	}

	/**
	 * Pairs the outcome of an import with its RDF report. csvImport builds one with success true
	 * from the change-set report, and innerCsvImport builds one with success false from the row
	 * errors.
	 */
	static class ImportReport
	{
		public ImportReport(boolean success, Model report)
		{
			this.success = success;
			this.report = report;
		}
		
		final boolean success;
		final Model report;
	}

	/**
	 * Performs no checks; all validation happens row by row inside createArtifacts.
	 */
	@Override
	protected void validate() throws Exception
	{
	}

	@Override
	protected void execute() throws Exception
	{	
		// Counts runs across all instances, see the COUNTER field.
		COUNTER++;
		ConfigureMessages msgs = RRSNLS.getNLS(ConfigureMessages.class);
		publishStatus(STATUS_START_MESSAGE, msgs.PublishStatus_Started_title, 0);
		
		// The import context must have been stored under the key "ImportContext", and its format
		// context must be a CsvImportContext; otherwise the cast on the next line fails before
		// anything is imported.
		final ImportContext importContext = (ImportContext) getContext().getObject("ImportContext");
		final CsvImportContext csvImportContext = (CsvImportContext)importContext.getFormatContext();
		
		try
		{
			// The outer try exists so removeTemporaryFiles runs however the import ends.
			try
			{
				importReport = csvImport(importContext);
			}
			catch (CsvImportErrorReportException csvErr)
			{
				// A CsvImportErrorReportException that reaches this point carries the row error
				// report, which becomes the task result instead of failing the task.
				importReport = csvErr.getImportReport();
			}
			
			// Folder linking happens only for folder imports; module imports already place their
			// content through bindings.
			if (csvImportContext.getFolderLocationUrl() != null)
			{
				int responseCode = addArtifactsToFolder(importContext);
				
				// A result other than 200 is turned into a bad request carrying the localized
				// folder association message.
				if (responseCode != 200)
				    throw RRSException.newBadRequestException(RRSNLS.getNLS(ImportServiceMessages.class).Folder_Association_Failed);
			}
		}
		finally
		{
			// Runs after success, after the error report and after any other exception, so the
			// uploaded data set is cleaned up in each case.
			removeTemporaryFiles(importContext);
		}
	}

	/**
	 * Runs the whole row walk inside one change set, then converts the change-set report into
	 * report XML. When innerCsvImport throws, the exception leaves this method before any report
	 * is built, so the returned report always has success true.
	 */
	public ImportReport csvImport(final ImportContext importContext) throws Exception
	{
		// The executor wraps the callable so that storage writes made while walking the rows go
		// into one change set, and it keeps a report of that change set afterwards.
		IChangeSetExecutor<Boolean> changeSetExecutor = new ChangeSetExecutor(getContext());
		changeSetExecutor.execute( new Callable<Boolean>() {
			public Boolean call() throws Exception {
				boolean success = innerCsvImport(importContext);
				return success;
			}
		});
		
		// The change-set report lists the actions the executor performed; createImportReport
		// matches them against the URLs collected in the instance fields.
		JFSChangeAPI changeSetReport = changeSetExecutor.getChangeSetReport();
		String createImportReport = createImportReport(changeSetReport);
		Model reportModel = RRMModel.initialiseRRMModel();
		// Stores the report text in dc:description of a new blank resource typed as a report, as a
		// well-formed XML literal (second argument true).
		reportModel.add(reportModel.createResource().addProperty(RDF.type, RRMType.report), DC.description, reportModel.createLiteral(createImportReport, true));
		return new ImportReport(/* success= */true, reportModel);
	}
	
	/**
	 * Returns true only when no row failed. Otherwise it throws CsvImportErrorReportException so
	 * the failure leaves the change-set callable, and execute picks up the attached report.
	 */
	private boolean innerCsvImport(final ImportContext importContext) throws Exception {
		try
		{
			Map<Integer, RRSException> recordErrorMap = null;
			recordErrorMap = createArtifacts(importContext);
			// Any recorded row error makes the whole import report failure, even if other rows
			// were written.
			if (recordErrorMap.keySet().size() > 0)
			{
				final StringBuilder reportBuffer = new StringBuilder();
				makeErrorReport(recordErrorMap, reportBuffer);
				Model errorReportModel = RRMModel.initialiseRRMModel();
				errorReportModel.add(errorReportModel.createResource().addProperty(RDF.type, RRMType.error), DC.description, errorReportModel.createLiteral(reportBuffer.toString(), true));
				ImportReport importReport = new ImportReport(/* success= */false, errorReportModel);
				// The error report model has one blank resource typed as an error, with the error
				// XML as a well-formed literal.
				throw new CsvImportErrorReportException(importReport);
			}
		}
		catch(InvalidCsvException e){
		  // Malformed CSV that escapes the per-row handling becomes a bad request carrying the
		  // parser's message.
		  throw RRSException.newBadRequestException(e.getMessage());
		}
		
		return true;
	}

    /**
     * Checked exception used only to carry a failing ImportReport out of the change-set callable.
     */
    static class CsvImportErrorReportException extends Exception
    {
		private static final long serialVersionUID = -2517934456083662216L;

		public CsvImportErrorReportException(ImportReport importReport)
		{
		    this.importReport = importReport;
		}
		
		public ImportReport getImportReport()
		{
		    return importReport;
		}
		
		private ImportReport importReport;
    }
    
    /**
     * Deletes the uploaded data set stored at the import context's location through the storage
     * service. Failures are only logged, so cleanup never replaces the import's own outcome or
     * exception.
     */
    protected void removeTemporaryFiles(ImportContext importContext)
    {
		try
		{
		    StorageParams params = getContext().getStorageParams();
		    IStorageService storageService = (IStorageService) Activator.getInstance().getService(IStorageService.class);
		    // Reuses the context's storage params with the URI pointed at the data set.
		    storageService.deleteResource(params.setURI(importContext.getImportedDataSetLocation()));
		}
		catch (Exception e)
		{
		    // The exception is swallowed after logging, see the method comment.
		    log.error("Error removing CSV file", e);
		}
    }
	
	/**
	 * Links each created artifact and then each created module to the import folder through the
	 * bookmark service, one updateParent call per resource. Errors from the service propagate;
	 * otherwise the method returns 200.
	 */
	private int addArtifactsToFolder(ImportContext importContext)
		throws Exception
	{
		String folderId[] = new String[createdArtifactUrls.size() + createdModules.size()];
		int c = 0;
		
		for (String artifactUrl : createdArtifactUrls)
		{
		    folderId[c] = "../resources/"+artifactUrl.substring(artifactUrl.lastIndexOf('/') + 1);
		    c++;
		}
		
		for (String artifactUrl : createdModules.values())
		{
		    folderId[c] = "../resources/"+artifactUrl.substring(artifactUrl.lastIndexOf('/') + 1);
		    c++;
		}
		
		// One project context object is shared by all bookmark requests of this call.
		ProjectContext projectContext = new ProjectContext(this.getRestParams().getProjectContext());
		String frontingUrl = ((IConfig) Activator.getInstance().getService(IConfig.class)).getRDMFrontSideURL();
		IBookmarkService bookmarkService = (IBookmarkService) Activator.getInstance().getService(IBookmarkService.class);
		
		// Only the last path segment of each server path is kept and put under the fronting
		// server's resources path. For example, a path ending in "/resources/R1" becomes
		// frontingUrl + "/resources/R1".
		for (String artifactUrl : createdArtifactUrls)
		{
			// The resource URL is built from the configured fronting URL rather than the server
			// path itself.
			String resourceUrl = frontingUrl + "/resources/" + artifactUrl.substring(artifactUrl.lastIndexOf('/') + 1);
			BookmarkParams bookmarkParams = newBookMarkParams(importContext, projectContext);
			bookmarkParams.setResourceURL(resourceUrl);
			// Each resource gets freshly prepared params from newBookMarkParams, with the folder
			// from the CSV context as the parent.
			bookmarkService.updateParent(bookmarkParams);
		}
		
		// Add any new modules to the folder as well
		for (String artifactUrl : createdModules.values())
		{
			String resourceUrl = frontingUrl + "/resources/" + artifactUrl.substring(artifactUrl.lastIndexOf('/') + 1);
			BookmarkParams bookmarkParams = newBookMarkParams(importContext, projectContext);
			bookmarkParams.setResourceURL(resourceUrl);
			bookmarkService.updateParent(bookmarkParams);
		}
		// Reached only when every updateParent call returned without throwing.
		return 200;
	}

	/**
	 * Converts the context params to BookmarkParams and sets the content type to RDF/XML, the
	 * project context object and URL, and the parent folder taken from the CSV context's folder
	 * location. Callers then set the resource URL.
	 */
	private BookmarkParams newBookMarkParams(ImportContext importContext, ProjectContext projectContext) {
		BookmarkParams bookmarkParams = (BookmarkParams) getContext().getParams().as(BookmarkParams.class);
		bookmarkParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
		bookmarkParams.setProjectContextObject(projectContext);
		bookmarkParams.setProjectContext(projectContext.getOwningContextUrl());
		bookmarkParams.setParentFolder(((CsvImportContext)importContext.getFormatContext()).getFolderLocationUrl());
		return bookmarkParams;
	}
	
	/**
	 * Parses a change report held as RDF/XML text and returns the jfs:status literal of the first
	 * resource carrying that property, or null when none has it. Which resource comes first
	 * depends on the model's iteration order.
	 */
	private String getChangeStatus(String changeSetReport) throws SAXException {
	
		Model rrmModel = makeChangeApiModel(changeSetReport);
		Property statusProperty = rrmModel.createProperty(XmlNamespaces.Jfs.getURL()+"status");
	
		// Only the first resource with a status is read.
		ResIterator rit = rrmModel.listResourcesWithProperty(statusProperty);
	
		if(rit.hasNext()){
			
			Resource changeResource = rit.next();

			Statement statement = changeResource.getProperty(statusProperty);

			String status = statement.getLiteral().getString();

			return status;
		}
		
		return null;
	} 
	
	/**
	 * Builds the import report from the change-set report. Each included action is indexed by its
	 * target URI; a later action with the same target replaces an earlier one. Created modules,
	 * artifacts and bindings are then looked up in that order and written as success or error
	 * entries.
	 */
	private String createImportReport(JFSChangeAPI changeSetReport) {
		// create a lookup map for jfs uris to the jfs action for that uri
		Map<String, JFSChangeAPI.Action> jfsUriToResourceMapping = new HashMap<String, JFSChangeAPI.Action>();
		// Keys are the target URIs as strings, so matching against storage URLs is plain string
		// equality.
		for (Iterator<JFSChangeAPI.Action> iterator = changeSetReport.getChange().getIncludedActions().iterator(); iterator.hasNext();) {
			JFSChangeAPI.Action action = iterator.next();
			String targetUri = action.getTarget().toString();
			jfsUriToResourceMapping.put(targetUri, action);
		}
		StringBuilder errorBuffer = new StringBuilder();
		StringBuilder successBuffer = new StringBuilder();
		// Record numbers in the report start at 1 and are threaded through the three groups below.
		int recordCounter = 1;
		// Module URLs come from createdModules values, so their order follows HashMap iteration.
		recordCounter += processCreatedResources(jfsUriToResourceMapping, createdModules.values().iterator(), recordCounter, successBuffer, errorBuffer);
		recordCounter += processCreatedResources(jfsUriToResourceMapping, createdArtifactUrls.iterator(), recordCounter, successBuffer, errorBuffer);
		recordCounter += processCreatedResources(jfsUriToResourceMapping, createdBindings.iterator(), recordCounter, successBuffer, errorBuffer);
		StringBuilder reportBuilder = new StringBuilder();
		// Wraps the two buffers; with no matched resources the result is an empty
		// importedDataSetReport element.
		makeImportReport(reportBuilder, errorBuffer, successBuffer);
		return reportBuilder.toString();
	}

	/**
	 * For each created resource URL, finds its storage area URL through the resource mapping
	 * registry, then removes the matching change action so each action is consumed at most once. A
	 * Create action yields a create entry with the fronting URL; any other action yields an error
	 * entry. Resources that cannot be matched are logged and skipped without using a record
	 * number.
	 */
	private int processCreatedResources(Map<String, JFSChangeAPI.Action> jfsUriToResourceMapping, Iterator<String> it, int recordCounter, StringBuilder successBuffer, StringBuilder errorBuffer) {
		for (; it.hasNext();) {
			String resourceId = it.next();
			try {
				// Each continue below skips the resource without advancing recordCounter.
				IRRSResourceMapping resourceMapping = serviceInfoRegistry.getResourceMapping(resourceId);
				if (resourceMapping == null) {
					log.warn("Processing CSV import created resources. No resource mapping found for " + resourceId);
					continue;
				}
				String resourceJtsUrl = resourceMapping.getJFSStorageAreaResourceUrl();
				if (resourceJtsUrl == null) {
					log.warn("Processing CSV import created resources. Cannot retrieve JTS resource url for " + resourceId);
					continue;
				}
				// remove rather than get, so the same action cannot be counted for two resources.
				JFSChangeAPI.Action action = jfsUriToResourceMapping.remove(resourceJtsUrl);
				if (action == null) {
					log.warn("Processing CSV import created resources. Cannot retrieve resource from mapping for " + resourceId);
					continue;
				}
				JFSChangeAPI.IdentifierConstants idProp = action.getIdentifier();
				if (idProp == null) {
					log.warn("Processing CSV import created resources. No identifier property for resource " + resourceId);
					continue;
				}
				String identifier = null;
				try {
					// Reading the operation name sits in its own try so a failure here is only
					// logged at debug level.
					identifier = idProp.jfsOperationName;
				}
				catch (Exception ex) {
					log.debug(ex);
				}
				finally {
					// The finally runs whether or not the read threw; a missing name skips the
					// resource.
					if (identifier == null) {
						log.warn("Processing CSV import created resources. Cannot retrieve identifier from property for " + resourceId);
						continue;
					}
				}
				// Only the Create operation counts as a success. For example, resource 2 with a
				// Create action becomes <create record="2" uri="..."/>.
				if (JFSChangeAPI.IdentifierConstants.Create.jfsOperationName.equals(identifier)) {
					successBuffer.append("<create record=\"");
					successBuffer.append(recordCounter);
					successBuffer.append("\" uri=\"");
					successBuffer.append(resourceMapping.getRRSFrontingResourceUrl());
					successBuffer.append("\"/>\n");
				}
				else {
					// Any other operation becomes an error entry with the fixed text JFS ERROR and
					// no detail.
					errorBuffer.append("<error record=\"");
					errorBuffer.append(recordCounter);
					errorBuffer.append("\">JFS ERROR</error>\n");
				}
				// Advances only for resources that produced an entry.
				recordCounter++;
			}
			catch(Exception e) {
				// Any unexpected failure aborts the whole report as an unchecked exception.
				throw new RuntimeException(e);
			}
		}
		// Returns the next free record number, not the number of entries written.
		return recordCounter;
	}
	
	/**
	 * Reads RDF/XML text into a new default model that has the RRS30, JFS and Dublin Core terms
	 * prefixes registered.
	 */
	private Model makeChangeApiModel(String changeContent) {

		Model rrmModel = ModelFactory.createDefaultModel();

		// setNsPrefix returns the model itself as its PrefixMapping.
		PrefixMapping RRMPrefixMapping = rrmModel.setNsPrefix(XmlNamespaces.RRS30.getPrefix(), XmlNamespaces.RRS30.getURL());

		PrefixMapping JFSPrefixMapping = rrmModel.setNsPrefix(XmlNamespaces.Jfs.getPrefix(), XmlNamespaces.Jfs.getURL());

		PrefixMapping DCTermsPrefixMapping = rrmModel.setNsPrefix(XmlNamespaces.DcTerms.getPrefix(), DCTerms.getURI());

		rrmModel.setNsPrefixes(DCTermsPrefixMapping);
		rrmModel.setNsPrefixes(RRMPrefixMapping);
		rrmModel.setNsPrefixes(JFSPrefixMapping);

		// Parsed as RDF/XML, Jena's default read language, with a fixed base URI so rdf:about
		// values that are empty or relative resolve against it. The text is turned into bytes with
		// the platform default charset.
		rrmModel.read(new ByteArrayInputStream(changeContent.getBytes()), "http://emptyAboutUrlWorkaround");
		
		return rrmModel;
	}

	/**
	 * Writes one error element per failed row into an importedDataSetReport with no success
	 * section. Row order follows HashMap key iteration, not CSV order.
	 */
	private void makeErrorReport(Map<Integer, RRSException> recordErrorMap, StringBuilder stringBuffer)
	{
		StringBuilder errorBuffer = new StringBuilder();
		// For example, row 3 failing with the message "Type X not found" becomes <error
		// record="3"> followed by the escaped message and </error>.
		for (Integer recordNum : recordErrorMap.keySet())
		{
			errorBuffer.append("<error record=\"");
			errorBuffer.append(recordNum);
			errorBuffer.append("\">\n");
			// Messages are XML-escaped because the report is later stored as a well-formed XML
			// literal.
			errorBuffer.append(StringEscapeUtils.escapeXml(recordErrorMap.get(recordNum).getLocalizedMessage()));
			errorBuffer.append("\n</error>\n");
		}
		// Passing null for the successes leaves out the createSuccesses section.
		makeImportReport(stringBuffer, errorBuffer, /*successBuffer=*/null);
	}
	
	/**
	 * Wraps errors and successes in an importedDataSetReport element. A section is written only
	 * when its buffer is non-null and non-empty, and errors always come before successes.
	 */
	private void makeImportReport(StringBuilder stringBuffer, StringBuilder errorBuffer, StringBuilder successBuffer)
	{
		stringBuffer.append("<importedDataSetReport>\n");
		// A null or empty error buffer leaves out the createErrors element entirely.
		if (errorBuffer != null && errorBuffer.length() > 0)
		{
			stringBuffer.append("<createErrors>\n");
			stringBuffer.append(errorBuffer);
			stringBuffer.append("</createErrors>\n");			
		}
		if (successBuffer != null && successBuffer.length() > 0)
		{
			stringBuffer.append("<createSuccesses>\n");
			stringBuffer.append(successBuffer);
			stringBuffer.append("</createSuccesses>\n");			
		}
		// With both buffers empty the result is just the opening and closing importedDataSetReport
		// tags.
		stringBuffer.append("</importedDataSetReport>\n");
	}

	
	/**
	 * Builds an unexecuted create request for one plain artifact row. The row's type, title,
	 * primary text and attribute cells become RRM attribute values on a single artifact resource.
	 * Default values are then added for type attributes with no column, and the model is
	 * denormalized before the request is built.
	 */
	private IServiceRequest createRequirement(
	        ImportContext importContext, Record record, int typeFieldIndex,
			int titleFieldIndex, int primaryTextFieldIndex, IProjectTypeSystem projectTypeSystem,
			Map<WellKnownAttributeDefinition, Resource> wellKnownAttributeDefinitionMap,
			Resource dateTimeResource, Resource artifactFormatsResource, IJazzUsers users)
			throws Exception
	{
		CsvImportContext csvImportContext = (CsvImportContext) importContext.getFormatContext();
		
		// Looked up once and cached in the folderProcessArea field, so every row of the import
		// uses the same process area.
		String folderProcessArea = getFolderProcessArea(csvImportContext);
		
		// The CSV charset is needed to decode each cell.
		CharSet charset = CharSet.createCanonical(csvImportContext.getCharset());
		Model model = RRMModel.initialiseRRMModel();
		// Every attribute value of the row is attached to this one artifact resource.
		Resource rrcSchemaResource = model.createResource("", RRMType.Artifact);
		
		// The artifact is placed in the folder's process area, as resolved from the folder
		// location URL.
		rrcSchemaResource.addProperty(RRMOperation.processArea, rrcSchemaResource.getModel().createResource(folderProcessArea));
		IField typeField = record.getField(typeFieldIndex);
		// The trimmed type cell is matched against object type titles in the project type system.
		String typeUrl = projectTypeSystem.findObjectTypeUriByTitle(
				typeField.getValue(charset).trim(), false);
		// An unknown type title fails the row; createArtifacts records the exception under the row
		// number.
		if (typeUrl == null)
			throw new InvalidCsvException(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Type_Not_Found,
					typeField.getValue(charset)), new IllegalStateException());

		Resource typeResource = makeResource(rrcSchemaResource.getModel(), typeUrl);
		rrcSchemaResource.addProperty(RRMType.ofType, typeResource);
		// Gathers the type's attribute definition URIs. Ordinary ones go into
		// attributeDefinitions, which shrinks as columns consume them; system ones are kept only
		// for the membership test.
		Resource objectTypeResource = projectTypeSystem.getTypeResource(typeUrl);
		ResIterator objectTypeResIterator = objectTypeResource.getModel()
				.listResourcesWithProperty(RRMType.hasAttribute);
		// Whatever remains in this list after the columns are walked receives default values
		// further down.
		List<String> attributeDefinitions = new ArrayList<String>();
		List<String> systemAttributeDefinitions = new ArrayList<String>();

		while (objectTypeResIterator.hasNext())
		{
			Resource attributeHolder = objectTypeResIterator.next();
			StmtIterator stmtIterator = attributeHolder.listProperties(RRMType.hasAttribute);
			while (stmtIterator.hasNext())
			{
				attributeDefinitions.add(stmtIterator.next().getObject().asResource().getURI());
			}
			// Reuses the iterator variable for the system attribute statements of the same holder.
			stmtIterator = attributeHolder.listProperties(RRMType.hasSystemAttribute);
			while(stmtIterator.hasNext()){
				systemAttributeDefinitions.add(stmtIterator.next().getObject().asResource().getURI());
			}
		}

		int count = 0;
		// Sentinel title; the primary text and title columns replace it.
		String titleValue = "No Title";
		for (IField field : record)
		{
			// Reaching the header size while fields remain means the row has more fields than the
			// header, which fails the row.
			if( csvImportContext.getHeaderRecord().size() == count)
				throw new InvalidCsvException(
						RRSNLS.getNLS(ImportServiceMessages.class).More_Records_Than_Header, new IllegalStateException());
			// The type column also sets the artifact format, read from the type's default format.
			if (count == typeFieldIndex) 
			{
				
				Model objectTypeModel = projectTypeSystem.getAttributeDefinition(typeUrl).getModel();
				
				// Only the first resource with a default format is used; the fragment after '#' in
				// its URI is the format name.
				ResIterator resIterator = objectTypeModel.listResourcesWithProperty(RRMType.defaultFormat);
				String artifactFormat = "";
				while(resIterator.hasNext())
				{
					Resource res = resIterator.next();
					Statement defaultFormat = res.getProperty(RRMType.defaultFormat);
					Resource defaultFormatResource = defaultFormat.getObject().asResource();
					// For example, a format URI ending in "#Text" gives "Text".
					artifactFormat = defaultFormatResource.getURI().split("#")[1];
					break;
				}
				// Plain artifacts accept only the text format, compared case-insensitively; a
				// module-format type reaching this point fails the row.
				if(!"text".equals(artifactFormat.toLowerCase()))
					throw new InvalidCsvException(
							NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Artifact_Format_Not_Permitted, 
									artifactFormat), new IllegalStateException());

				// The format value is the artifact formats type URI plus "#" and the format name.
				Resource artifactFormatRelativeResource = makeResource(
						rrcSchemaResource.getModel(),
						artifactFormatsResource.getURI() + "#" + artifactFormat);
				
				// Attribute values are blank nodes carrying rdf:value and the attribute
				// definition.
				rrcSchemaResource.addProperty(RRMType.hasAttrVal, rrcSchemaResource
						.getModel().createResource().addProperty(RDF.value,
								artifactFormatRelativeResource).addProperty(
								RRMType.hasAttrDef,
								wellKnownAttributeDefinitionMap
										.get(WellKnownAttributeDefinition.ArtifactFormat)));
			}
			else if (count == primaryTextFieldIndex) {
				// The primary text cell is converted to RM XHTML and stored as a well-formed XML
				// literal.
				String rmXhtmlContent = field.getRmXhtmlValue(charset);
				rrcSchemaResource.addProperty(RRMType.hasAttrVal, rrcSchemaResource
						.getModel()
						.createResource()
						.addProperty(
								RDF.value,
								rrcSchemaResource.getModel().createLiteral(rmXhtmlContent,
										true)).addProperty(
								RRMType.hasAttrDef,
								wellKnownAttributeDefinitionMap
										.get(WellKnownAttributeDefinition.PrimaryText)));
				
				// Here the primary text does not supply a title. It only clears the sentinel to ""
				// when there is no title column or no usable title has been seen yet. For example,
				// with columns Type, Primary Text, Name, the title becomes "" here and a non-blank
				// Name then replaces it.
				if(titleFieldIndex == -1 || "No Title".equals(titleValue)){
					titleValue = "";
				}
			}
			else if(count == titleFieldIndex){
				// Blank title cells are ignored, so the earlier value stays.
				String value = field.getValue(charset);
				if(value!= null && !"".equals(value.trim()))
					titleValue = value;
			}
			else
			{
				// Every other column is an attribute column, checked against the header's
				// attribute definition URL.
				RDFNode[] value = null;
				boolean unknownAttribute = false;
				boolean systemAttribute  = false;
				boolean ignoreAttribute = false;
				// The header record, not the data row, supplies the attribute definition URL for
				// each column position.
				String attrDefUrl = csvImportContext.getHeaderRecord().getField(count).getUrl();
				// A header without a URL is an unknown column whose cells are skipped.
				if(attrDefUrl == null){
					unknownAttribute = true;
				}
				else	if(!attributeDefinitions.contains(attrDefUrl) && !systemAttributeDefinitions.contains(attrDefUrl)){
					// A URL that the row's type does not define is ignored for this row.
					ignoreAttribute = true;
				}
				else {
					// System attributes and the artifact format attribute are never written from
					// CSV cells.
					WellKnownAttributeDefinition wellKnownAttributeDefinition = projectTypeSystem.getWellKnownAttributeDefinition(attrDefUrl);
					boolean artifactFormat = wellKnownAttributeDefinition != null &&  WellKnownAttributeDefinition.ArtifactFormat == wellKnownAttributeDefinition;
					// Either condition makes the cell skipped below.
					systemAttribute = projectTypeSystem.isSystemAttribute(attrDefUrl) || artifactFormat;	
					if (!systemAttribute)
					{
						// Removing the definition keeps the default-value pass below from adding a
						// second value for it.
						attributeDefinitions.remove(attrDefUrl);

						String wellKnownTypeUri = "";
				
						IField headerField  = csvImportContext.getHeaderRecord().getField(count);
					
						// The header field's model holds the attribute definition needed to
						// convert the cell.
						if(headerField.getModel() != null){
							Model attributeDefinitionModel = csvImportContext.getHeaderRecord().getField(count)
								.getModel();
							String attributeDefinitionModelUrl = csvImportContext.getHeaderRecord().getField(count).getUrl();
							IImporterHelper helper = (IImporterHelper)Activator.getInstance().getService(IImporterHelper.class);
							// Multi-valued attributes split the cell into several values with the
							// CSV parser.
							final boolean isMultiValued = helper.isMultiValued(attributeDefinitionModel);
							Statement mandatoryStatement = getMandatory(attributeDefinitionModel);
							// Mandatory only when the definition has a mandatory statement whose
							// literal is boolean true.
							boolean mandatory = mandatoryStatement != null && mandatoryStatement.getObject().asLiteral().getBoolean();
							// Default values are passed to the converters, which use them for
							// empty cells.
							List<Statement> defaultValueStatements = getDefaultValues(attributeDefinitionModel);
							ResIterator resIterator = attributeDefinitionModel
									.listResourcesWithProperty(RRMType.range);
							// The first resource with a range is taken as the attribute
							// definition; its range names the attribute type.
							Resource attributeDefinition = resIterator.next();
							Statement range = attributeDefinition
									.getProperty(RRMType.range);
							Resource rangeResource = range.getResource();
							
							// The attribute type may be missing from the type system, which gives
							// a null model here.
							Resource attributeType =  projectTypeSystem
							.getAttributeType(rangeResource.getURI());
							
							// A null model is passed on; handleCustomAttributeType then finds no
							// value type and returns a single null entry.
							Model attributeTypeModel = (null == attributeType) ? null : attributeType.getModel();

							// Well-known types such as date, time, user and boolean are converted
							// directly; any other type goes through the custom handler, which
							// covers enumerations and types wrapping a well-known value type.
							WellKnownAttributeType wellKnownAttributeType = projectTypeSystem
										.getWellKnownAttributeType(attributeTypeModel);
							if (wellKnownAttributeType != null)
							{
								 value = handleWellKnownAttributeType(
											attributeDefinitionModelUrl, attributeTypeModel,
											wellKnownAttributeType.getResource(), 
											isMultiValued,
											importContext, field, charset,
											defaultValueStatements, users, mandatory);
							}
							else
							{
								// wellKnownTypeUri is passed as an empty string to the custom
								// handler.
								value = handleCustomAttributeType(attributeDefinitionModelUrl, attributeTypeModel, field, charset, defaultValueStatements, isMultiValued,
										importContext, wellKnownTypeUri, projectTypeSystem, attrDefUrl, users, mandatory);
							}
							// No result, or a single null for a non-mandatory attribute, skips the
							// cell. For example, an empty date cell returns null and adds nothing.
							if (value == null || (value.length == 1 && value[0] == null && !mandatory))
								ignoreAttribute = true;
						}
					}
				}
				
				// Only cells that passed all the checks above are written.
				if(!systemAttribute && !unknownAttribute && !ignoreAttribute){
					for (RDFNode nodeValue : value)
					{
						// A null entry left at this point fails the row with the type-not-found
						// message.
						if (nodeValue == null)
							throw new InvalidCsvException(
									RRSNLS
											.getNLS(ImportServiceMessages.class).Type_Not_Found, new IllegalStateException());
						// Literals are parse-checked against their datatype before they are added.
						if (nodeValue.isLiteral())
						{
							evaluateTypeVsValue(nodeValue);
						}

						// One attribute value node is added per converted value, so a multi-valued
						// cell adds several nodes for the same definition.
						rrcSchemaResource.addProperty(RRMType.hasAttrVal, rrcSchemaResource
								.getModel().createResource().addProperty(RDF.value, nodeValue)
								.addProperty(RRMType.hasAttrDef,
										rrcSchemaResource.getModel().createResource(attrDefUrl)));
					}
				}
			}
			// count advances for every field, so it always equals the column index that is
			// compared with the header.
			count++;
		}	
		
		// Add property for Title attribute
		rrcSchemaResource.addProperty(RRMType.hasAttrVal, rrcSchemaResource.getModel()
				.createResource()
				.addProperty(RDF.value, rrcSchemaResource.getModel().createTypedLiteral(titleValue,XSDDatatype.XSDstring))
				.addProperty(RRMType.hasAttrDef, wellKnownAttributeDefinitionMap.get(WellKnownAttributeDefinition.Title)));

		// Type attributes with no column get their default values. Literal defaults keep their
		// datatype, and resource defaults with a URI are used as they are. Blank-node defaults are
		// unwrapped through rdf:value, and their literals must pass validateInitialValues.
		for (String attrDefUrl : attributeDefinitions)
		{
			// Definitions missing from the type system, or without a model, are skipped.
			final Resource attrDef = projectTypeSystem.getAttributeDefinition(attrDefUrl);
			if(null == attrDef) {
				continue;
			}
			final Model def = attrDef.getModel();
			if(null == def){
				continue;
			}
			
			// An attribute may have several default values, and each becomes its own attribute
			// value.
			List<Statement> defaultValueStatements = getDefaultValues(def);
			for( Statement defaultValueStatement: defaultValueStatements ){
				// Empty literal defaults add nothing.
				if (defaultValueStatement.getObject().isLiteral()) {
					String defaultValue = defaultValueStatement.getObject().asLiteral()
							.getString();
					if (null == defaultValue || "".equals(defaultValue)) { //$NON-NLS-1$
						continue;
					}
					// The default's own datatype is kept when it has one; otherwise a plain
					// literal is created.
					RDFDatatype rdfDataType = defaultValueStatement.getObject()
							.asLiteral().getDatatype();
					Literal defaultValueNode = null;
					
					// A null datatype means a plain literal, so createLiteral is used instead of
					// createTypedLiteral.
					if(rdfDataType == null){
						defaultValueNode = model.createLiteral(defaultValue);
					}
					else {
						defaultValueNode = model.createTypedLiteral(defaultValue,
								rdfDataType);
					}
					
					if(defaultValueNode == null){
						continue;
					}
					
					// A default whose text does not parse as its datatype fails the row here.
					evaluateTypeVsValue(defaultValueNode);

					rrcSchemaResource.addProperty(RRMType.hasAttrVal, rrcSchemaResource
							.getModel().createResource().addProperty(RDF.value, defaultValueNode)
							.addProperty(RRMType.hasAttrDef,
									rrcSchemaResource.getModel().createResource(attrDefUrl)));
				}
				else if (defaultValueStatement.getObject().isResource()) {
					// A resource default with a URI is used directly in the else branch below.
					String defaultValue = defaultValueStatement.getObject()
							.asResource().getURI();
					Resource defaultValueNode = null;
					// A null URI means a blank node that wraps the real default in rdf:value.
					if (null == defaultValue) {
						Resource defaultValueObject = defaultValueStatement.getObject()
							.asResource();
						Statement valueStatement = defaultValueObject.getProperty(RDF.value);
					
						if(valueStatement.getObject().isLiteral()){
							// The attribute's range type provides the enumeration or min/max
							// bounds for the check.
							Statement rangeStatement = attrDef.getProperty(RRMType.range);
							Resource attrType = null;
							if(rangeStatement != null)
							{
								Resource range = rangeStatement.getResource();
								attrType = projectTypeSystem
									.getTypeResource(range.getURI());
							}
							// A wrapped literal that fails the enumeration or range check is
							// silently dropped.
							if (validateInitialValues(attrType, defaultValueStatement.getObject())){
								Literal lit = valueStatement.getObject().asLiteral();
								evaluateTypeVsValue(lit);
								rrcSchemaResource.addProperty(RRMType.hasAttrVal, rrcSchemaResource
									.getModel().createResource().addProperty(RDF.value, lit)
									.addProperty(RRMType.hasAttrDef,
										rrcSchemaResource.getModel().createResource(attrDefUrl)));
							}
						}
						else if(valueStatement.getObject().isResource()){
							
							// A wrapped resource default is added without any validation.
							defaultValueNode = valueStatement.getObject().asResource();
							defaultValue = valueStatement.getObject().asResource().getURI();
						
							rrcSchemaResource.addProperty(RRMType.hasAttrVal, rrcSchemaResource
									.getModel().createResource().addProperty(RDF.value, defaultValueNode)
									.addProperty(RRMType.hasAttrDef,
										rrcSchemaResource.getModel().createResource(attrDefUrl)));
						}	
					}
					else {
						// Resource defaults that have a URI are added as they are.
						defaultValueNode = defaultValueStatement.getObject().asResource();
						rrcSchemaResource.addProperty(RRMType.hasAttrVal, rrcSchemaResource
									.getModel().createResource().addProperty(RDF.value, defaultValueNode)
									.addProperty(RRMType.hasAttrDef,
										rrcSchemaResource.getModel().createResource(attrDefUrl)));
							
					}				
				}
			}
		}
		
		// Checked after the loop: fewer fields than header columns fails the row.
		if(csvImportContext.getHeaderRecord().size() > count)
			throw new InvalidCsvException(
					RRSNLS.getNLS(ImportServiceMessages.class).Less_Records_Than_Header, new IllegalStateException());
		
		// The denormalizer helper adjusts the whole artifact model before the request is built.
		IAttributeDenormalizerHelper helper = (IAttributeDenormalizerHelper) Activator
		.getInstance().getService(IAttributeDenormalizerHelper.class);
		
		// It uses the context's project context and always passes false as its third argument.
		helper.denormalize(getContext().getProjectContext(), model, false);
		
		// The request is returned unexecuted; createArtifacts either executes it at once or queues
		// it for the bulk call.
		return createServiceRequest( getContext(), getContext().getActiveChangeSet(), model );
	}

	
	// Checks a default value against the enum entries or the min/max range of the type
	private static boolean validateInitialValues(Resource type, RDFNode defaultValueNode){
		
		// A null type accepts any value. An enumeration type accepts a resource only if the type's
		// model contains it; a literal against an enumeration falls through to true.
		if(type != null){		
			// The enumeration test runs first, so min/max bounds are only considered for types
			// without enum entries.
			if(type.hasProperty(RRMType.enumEntries)){
				if(defaultValueNode.isResource()){
					Resource defValResource = defaultValueNode.asResource();
					if(type.getModel().containsResource(defValResource))
						return true;
					return false;
				}
			}
			else if(type.hasProperty(RRMType.maxValue) && type.hasProperty(RRMType.minValue)){
				// Both bounds must be present, and both are read as ints.
				int max = type.getProperty(RRMType.maxValue).getInt();
				int min = type.getProperty(RRMType.minValue).getInt();
				if(defaultValueNode.isLiteral()){
					Literal l = defaultValueNode.asLiteral();
					int value = l.getInt();
					// Bounds are inclusive: with min 1 and max 10, 10 passes and 11 fails. A
					// non-literal value against a ranged type is accepted.
					if(value <= max && value >= min)
						return true;
					return false;
				}
			}
		}
		
		// Every case not rejected above is accepted.
		return true;
	}
	
	/**
	 * Forces a parse of the literal by calling the typed getter that matches its datatype. The
	 * getter throws when the text does not fit, for example "abc" typed as int. Datatypes not
	 * listed here are not checked.
	 */
	private void evaluateTypeVsValue(RDFNode value) throws Exception
	{

		// The value must be a literal; callers only pass literals.
		Literal literal = value.asLiteral();
		// Only the datatype URIs of the import data types enum are recognised.
		if (ImportExportUtils.RMImportDataTypes.FLOAT.getValue().equals(
				literal.getDatatypeURI()))
			literal.getFloat();
		else if (ImportExportUtils.RMImportDataTypes.DOUBLE.getValue().equals(
				literal.getDatatypeURI()))
			literal.getDouble();
		else if (ImportExportUtils.RMImportDataTypes.SHORT.getValue().equals(
				literal.getDatatypeURI()))
			literal.getShort();
		else if (ImportExportUtils.RMImportDataTypes.INT.getValue().equals(
				literal.getDatatypeURI()))
			literal.getInt();
		else if (ImportExportUtils.RMImportDataTypes.LONG.getValue().equals(
				literal.getDatatypeURI()))
			literal.getLong();
		else if (ImportExportUtils.RMImportDataTypes.BOOLEAN.getValue().equals(
				literal.getDatatypeURI()))
			literal.getBoolean();
	}


	/**
	 * Converts the storage params to ArtifactParams and sets the model, the active change set and
	 * RDF/XML as the content type, so the create is recorded in that change set.
	 */
	private IServiceRequest createServiceRequest( 
			InternalHttpExecutionContext context,
			ChangeSet set, Model model )
	{
		// Uses the storage params of the context passed in, not of the task's own context.
		ArtifactParams params = (ArtifactParams) context.getStorageParams()
				.as(ArtifactParams.class);

		params.setModel(model);
		params.setChangeSet(set);
		params.setContentType(HttpContentTypes.RdfXml.getMimeType());

		// Only builds the request; nothing is sent until execute is called on it.
		return IArtifactService.CREATE.create(params);
	}
	
	/**
	 * Keeps records and their create requests in two parallel lists, so position i of the bulk
	 * responses can be matched back to record i for tagging.
	 */
	private class ServiceRequestRecordList
	{
		private List<Record> records = new ArrayList<Record>();
		private List<IServiceRequest> serviceRequests = new ArrayList<IServiceRequest>();
		
		ServiceRequestRecordList()
		{
		}
		
		/**
		 * The two lists grow together, which keeps their indices aligned.
		 */
		public void addRequest(Record record, IServiceRequest serviceRequest)
		{
			records.add(record);
			serviceRequests.add(serviceRequest);
		}
		
		public List<Record> getRecords()
		{
			return records;
		}
		
		public List<IServiceRequest> getServiceRequests()
		{
			return serviceRequests;
		}
		
		public int size()
		{
			return records.size();
		}
	}
	
	/**
	 * Create requirements or modules and apply binding information.
	 */
	private Map<Integer, RRSException> createArtifacts(ImportContext importContext) throws Exception
	{
		// All modes read the header and per-row settings from the CSV format context.
		CsvImportContext csvImportContext = (CsvImportContext) importContext.getFormatContext();
		IConfig config = (IConfig) Activator.getInstance().getService(IConfig.class);
		// Bulk mode only affects plain artifact rows in folder mode; bindings and modules are not
		// created in bulk.
		final boolean bulkImport = config.getUseBulkModeForArtifactCSVImport();
		ConfigureMessages msgs = null;
		// Localized header titles are looked up in the CSV's locale when it has one, otherwise in
		// the default locale.
		if ( csvImportContext.getLocale() != null ){
			msgs = RRSNLS.getNLS(csvImportContext.getLocale(),
					ConfigureMessages.class);
		}
		else {
			msgs = RRSNLS.getNLS(ConfigureMessages.class);
		}
		
		IField typeField, primaryTextField, titleField, identifierField, parentBindingField,
		moduleField, headingField, tagsField;
		IRecord headerRecord = csvImportContext.getHeaderRecord();
		// Each well-known column is found by its English header first, then by its localized
		// title.
		typeField = headerRecord.getFieldByValue("Artifact Type");
		if(typeField == null){
			typeField = headerRecord.getFieldByValue(msgs.ArtifactType_title);
		}
		
		primaryTextField = headerRecord.getFieldByValue("Primary Text");
		if(primaryTextField == null){
			primaryTextField = headerRecord.getFieldByValue(msgs.PrimaryText_title);
		}
		
		titleField = headerRecord.getFieldByValue("Name");
		if(titleField == null){
			titleField = headerRecord.getFieldByValue(msgs.Title_export_title);
		}
		
		tagsField = headerRecord.getFieldByValue("Tags");
		if(tagsField == null){
			tagsField = headerRecord.getFieldByValue(msgs.Tags_title);
		}
		// ID, parentBinding, module and isHeading are found only by these fixed English names.
		identifierField = headerRecord.getFieldByValue("ID");
		
		parentBindingField = headerRecord.getFieldByValue("parentBinding");
		
		moduleField = headerRecord.getFieldByValue("module");
		
		headingField = headerRecord.getFieldByValue("isHeading");
		
		// Without an Artifact Type column no row can be typed, so the whole import fails with a
		// bad request that has an empty message.
		if (typeField == null) {
			throw RRSException.newBadRequestException("");
		}
		
		// Absent columns keep index -1. Since count starts at 0, -1 never matches a column.
		int typeFieldIndex = headerRecord.getIndex(typeField);
		// The per-row builders compare each column index against these values.
		int primaryTextFieldIndex = -1;
		if (primaryTextField != null) {
			primaryTextFieldIndex =  headerRecord.getIndex(primaryTextField);	
		}
		int titleFieldIndex = -1;
		if (titleField != null) {
			titleFieldIndex =  headerRecord.getIndex(titleField);	
		}
		int identifierFieldIndex =-1;
		if(identifierField != null)
			identifierFieldIndex = headerRecord.getIndex(identifierField);
		int parentBindingIndex = -1;
		if(parentBindingField != null)
			parentBindingIndex = headerRecord.getIndex(parentBindingField);
		int moduleIndex = -1;
		if(moduleField != null)
			moduleIndex = headerRecord.getIndex(moduleField);	
		int headingIndex = -1;
		if(headingField != null)
			headingIndex = headerRecord.getIndex(headingField);
		int tagsIndex = -1;
		if(tagsField != null)
			tagsIndex = headerRecord.getIndex(tagsField);
		// Project tags are fetched once, only when a Tags column exists.
		if  (tagsIndex > -1)
		{
			// The tags service URL is the fronting URL plus "/" and the Tags service name.
			String tagsUrl = ((IConfig) Activator.getInstance().getService(IConfig.class)).getRDMFrontSideURL()+"/"+ RRCConstants.Service.Tags.getName();
			String serialized = null;
			try{
				serialized = TagServiceUtil.doGetAllTags(tagsUrl, this.getContext());
			}
			catch (Exception ex){
				// A failed fetch is only logged, which leaves allProjectTags unset.
				logger.error(ex);
			}
			if(serialized != null){
				
				// The serialized tags are read back as UTF-8 bytes.
				Tags allTags = TagUtil.deserializeTags(new ByteArrayInputStream(serialized.getBytes(CharSet.Utf8.toString())));
				if(allTags != null)
					allProjectTags = allTags.getTag();
			}
		}
		// Holds one error per failed row, keyed by row number.
		Map<Integer, RRSException> recordErrorMap = new HashMap<Integer, RRSException>();
		
		// Counts non-empty records, so it is 1 for the first non-empty record read below and
		// serves as that row's error key.
		int count = 0;
		String projectContext = getContext().getProjectContext();
		IProjectTypeSystemProvider projectTypeSystemProvider = (IProjectTypeSystemProvider) Activator
				.getInstance().getService(IProjectTypeSystemProvider.class);
		IProjectTypeSystem projectTypeSystem = projectTypeSystemProvider
				.getProjectTypesystem(projectContext);
		IJazzUsers jazzUsers = (IJazzUsers) Activator.getInstance().getService(IJazzUsers.class);
		Map<WellKnownAttributeDefinition, Resource> wellKnownAttributeDefinitionMap = new HashMap<WellKnownAttributeDefinition, Resource>();
		Model model = RRMModel.initialiseRRMModel();
		// Every well-known attribute definition is mapped once to a resource in a local model, for
		// use by all rows.
		for (WellKnownAttributeDefinition wellAttributeDefinition : WellKnownAttributeDefinition
				.values())
		{
			Resource typeAbsoluteResource = projectTypeSystem
					.getWellKnownAttributeDefinition(wellAttributeDefinition);
			// The project type system must return a definition for each value of the enum.
			Resource typeResource = makeResource(model, typeAbsoluteResource.getURI());
			wellKnownAttributeDefinitionMap.put(wellAttributeDefinition,
					typeResource);
		}
		Resource dateTimeResource = projectTypeSystem.getWellKnownAttributeType(WellKnownAttributeType.DateTime);
		Resource artifactsFormatResource = projectTypeSystem.getWellKnownAttributeType(WellKnownAttributeType.ArtifactFormats);

		try
		{
			// The parser returns null when no records are left.
			Record record = csvImportContext.getCsvStreamParser().nextRecord();
			
			// cumulative
			Module module = null;
			// Modules prepared in folder mode, keyed by CSV ID; bindings can target them through
			// the module column, and they are created only after all rows.
			Map<String, Module> modules = new HashMap<String, Module>();
			// Module structures fetched from storage, cached by URL.
			Map<String, Binding> structures = new HashMap<String, Binding>();
			
			// A folder URL wins when both a folder and a module URL are given.
			final boolean importingIntoFolder = csvImportContext.getFolderLocationUrl() != null;
			// Module mode adds bindings to one existing module.
			final boolean importingIntoModule = !importingIntoFolder && csvImportContext.getModuleUrl() != null;
			// Becomes true after the first module row in folder mode; from then on, non-module
			// rows become bindings instead of plain artifacts.
			boolean modulesPreparedDuringImport = false;
	
			// Only used for bulk import
			ServiceRequestRecordList requests = new ServiceRequestRecordList();
			// For example, in folder mode with rows A (text), M (module, ID m1), B (text), A
			// becomes a plain artifact and B becomes a binding in m1.
			while (record != null)
			{
				// Empty records are skipped without using a row number.
				if(record.isEmpty()){
					record = csvImportContext.getCsvStreamParser().nextRecord();
					continue;
				}
				
				// Incremented before the row is processed, so an error is stored under this row's
				// 1-based number.
				count++;
				try
				{
					String moduleId = null;
					
					// Module rows are prepared only in folder mode; in any other mode they are
					// skipped without error.
					if (isModuleArtifact(csvImportContext, record, typeFieldIndex, projectTypeSystem))
					{
						// The prepared module also becomes the current module for the binding rows
						// that follow.
						if ( importingIntoFolder ){
							module = prepareModule(importContext, record, typeFieldIndex, titleFieldIndex, 
								primaryTextFieldIndex, identifierFieldIndex, projectTypeSystem, wellKnownAttributeDefinitionMap, 
								dateTimeResource, artifactsFormatResource, jazzUsers);
						
							// The CSV ID comes from the raw ID cell, without trimming.
							if ( identifierFieldIndex > -1 ) {
								IField moduleCsvId = record.getField(identifierFieldIndex);
								if (moduleCsvId != null) {
									moduleId = moduleCsvId.getValue();
								}
							}
							if (moduleId != null) {
								modules.put(moduleId, module);
							}
							else {
								// A module row without an ID fails, but the module stays current,
								// so the bindings that follow still attach to it.
								recordErrorMap.put(count,
										new RRSException(
												RRSNLS.getNLS(ImportServiceMessages.class).No_Identifier));
							}
							
							// Set even when the ID was missing, so later rows are treated as
							// bindings.
							modulesPreparedDuringImport = true;
						}
						
						// The row ends here; module rows never reach the binding or artifact
						// branches.
						record = csvImportContext.getCsvStreamParser().nextRecord();
						continue;
					}
					
					// Bindings are built in module mode, or in folder mode once a module row has
					// been seen.
					if ( importingIntoModule || modulesPreparedDuringImport )
					{
						// Existing module, or preparing modules during import
						
						if (module == null) {
							// module is null only in module mode before the first binding row. The
							// existing module is loaded once and reused for later rows.
							module = storage.getModule(csvImportContext.getModuleUrl(), false, false, false);
							// A structure without a module reference is pointed back at the
							// module's URL.
							if (module.getStructure().getModule() == null) {
								module.getStructure().setModule(module.getUrl());
							}
							
							Binding moduleStructure = module.getStructure();
							
							String moduleStructureUrl = moduleStructure.getUrl();
							
							// The structure is fetched again by URL with other flags and cached,
							// so repeated lookups reuse one object.
							moduleStructure = structures.get(moduleStructureUrl);
							if (moduleStructure == null)
							{
								moduleStructure = storage.getModuleBinding(moduleStructureUrl, false, true, false);
								// cache the structure by its url
								structures.put(moduleStructureUrl, moduleStructure);
							}
							
							// A structure that cannot be loaded fails this row with a JFS 500
							// error.
							if ( moduleStructure == null){
								throw RRSException.newJFS500Exception(
										"Error getting module structure: " + moduleStructureUrl);
							}
							
							// New bindings are added under this root, which the module updater
							// later writes.
							module.setRoot(moduleStructure);
							// Recording the module here is what makes the update pass after the
							// row walk process it.
							updatedModules.put(module.getUrl(), module);
						}
	
						// Create a binding
						
						Module targetModuleForBinding = getTargetModule(moduleIndex, record, module, modules, identifierFieldIndex);
	
						// The target is the module named by the row's module column, if it names a
						// module prepared earlier in the file; otherwise it is the current module.
						Map<String, Binding> prepared = 
						prepareBinding(importContext, targetModuleForBinding, record, typeFieldIndex,
								  titleFieldIndex, primaryTextFieldIndex, identifierFieldIndex, 
								  parentBindingIndex, headingIndex, projectTypeSystem, wellKnownAttributeDefinitionMap, 
								  dateTimeResource, artifactsFormatResource, jazzUsers);
						
						// prepareBinding returns a single-entry map whose key is the parentBinding
						// cell (possibly null) and whose value is the new binding.
						String parentIdentifier = prepared.keySet().iterator().next();
						Artifact parentBinding = null;		
						Binding newBinding = prepared.get(parentIdentifier);
						// Tags are remembered under the binding's placeholder URL because the
						// binding's real location is not known yet.
						if ( tagsIndex > -1 )
						{
							rememberResourceTags(record, tagsIndex, newBinding.getUrl());
						}
						// A null, empty or literal two-quote parent makes the binding a top-level
						// child of the target module.
						if (parentIdentifier == null || "\"\"".equals(parentIdentifier) || "".equals(parentIdentifier)) {
							targetModuleForBinding.addChild(newBinding);
							parentBinding = targetModuleForBinding;
						}
						else {
							// Parents must come earlier in the file. A parent ID not seen yet, or
							// whose row failed, also gives a top-level binding.
							parentBinding = preparedBindings.get(parentIdentifier);
							// In that case the binding is silently attached to the module instead
							// of being reported.
							if (parentBinding == null){
								targetModuleForBinding.addChild(newBinding);
								parentBinding = (Artifact) targetModuleForBinding;
							}
							else {
								((Binding) parentBinding).addChild(newBinding);
							}
						}
						
						// Remember the binding in case it is talked about as a parent
						if (newBinding.getId() != null) 
							preparedBindings.put(newBinding.getId(), newBinding);
					}
					else if ( !importingIntoFolder ) 
					{
						// Without a folder or module URL, every non-module row fails with a
						// message naming both parameters.
						throw RRSException.newBadRequestException( NLS.bind(RRSNLS
								.getNLS(ImportServiceMessages.class).Required_Parameter_Missing,
								 "folderLocationUrl" , "moduleUrl"));
					}
					else {
						// Plain artifact rows in folder mode become create requests.
						IServiceRequest serviceRequest = createRequirement(importContext, record, typeFieldIndex, titleFieldIndex, primaryTextFieldIndex, projectTypeSystem, wellKnownAttributeDefinitionMap, dateTimeResource, artifactsFormatResource, jazzUsers);
	
						// In bulk mode the request is queued with its record and executed after
						// the walk.
						if ( bulkImport ) 
						{
							requests .addRequest(record, serviceRequest);
						}
						else {
							// Otherwise the create runs at once, and its server path is kept for
							// the folder and report steps.
							IServiceResponse response = serviceRequest.execute();
							String artifactUrl = response.getServerPathURI();
							createdArtifactUrls.add(artifactUrl);
	
							if ( tagsIndex > -1 )
							{
								tagNewResource(record, tagsIndex, artifactUrl);
							}

						}
					}
				}
				catch (RRSException e)
				{
					// Expected failures are printed, logged at debug level and stored under the
					// row number.
					e.printStackTrace();
					log.debug(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Unexpected_Exception, e
					        .getMessage()), e);
					recordErrorMap.put(count, e);
				}
				catch (Exception e)
				{
					// Other failures are logged as errors and wrapped in an RRSException with the
					// unexpected-exception message.
					log.error(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Unexpected_Exception, e
					        .getMessage()), e);
					recordErrorMap
                            .put(count, new RRSException(NLS.bind(
                                    RRSNLS.getNLS(ImportServiceMessages.class).Unexpected_Exception,
                                    e.getMessage()), e));
				}
				// The next record is read after success and failure alike, so one bad row does not
				// stop the walk.
				record = csvImportContext.getCsvStreamParser().nextRecord();
			}
			
			// Queued creates are sent in one bulk call.
			if (bulkImport && importingIntoFolder && requests.size() > 0)
			{
				Collection<IServiceExchange> bulk = CoreServices.bulk(
						getContext().getStorageParams(), requests.getServiceRequests());
	
				// The records array lets each response be matched to its row for tagging.
				Record[] records = requests.getRecords().toArray(new Record[requests.getRecords().size()]);
				int index = 0;
	
				// Responses are assumed to come back in request order.
				for (IServiceExchange exchange : bulk) {
					try {
						IServiceResponse response = exchange.getResponse();
						// index advances only for non-null responses.
						if (response != null)
						{
							String responseUri = response.getServerPathURI();
							createdArtifactUrls.add(responseUri);
							if ( tagsIndex != -1 ){
								tagNewResource(records[index], tagsIndex, responseUri);
							}
							index++;
						}
					}
					catch (RRSException e)
					{
						// Keys here are positions among the bulk responses, starting at 0, rather
						// than the 1-based row count used in the walk.
						recordErrorMap.put(index, e);
					}
					catch (Exception e)
					{
						recordErrorMap.put(index, new RRSException(NLS.bind(RRSNLS
								.getNLS(ImportServiceMessages.class).Unexpected_Exception, e.getMessage()), e));
					}
				}
			}
			
			// updatedModules is filled only where an existing module was loaded, so this pass
			// writes module-mode bindings. It runs before the error check below, so bindings from
			// the rows that succeeded are written even when other rows failed.
			if ( ! modulesPreparedDuringImport )
			{
				// All rows have been walked; apply the prepared bindings of the updated modules
				// and tag the bindings that were created
				
				for (Module m : updatedModules.values())
				{
					// A fresh updater with no progress reporting is created for each module.
					IModuleUpdater moduleUpdater = 
						ModuleUpdater.create(this.getContext(), new NullProgressMonitor());
					
					// Writes every binding under the module's root and reports what was created.
					IBindingUpdatePlanner.BindingUpdatePlanResult result = moduleUpdater.updateAllModuleBindings(m.getRoot(), projectContext, true, false);
					
					for (CreatedResource newResource : result.getCreated()) 
					{
						if ( newResource instanceof CreatedBindingResource)
						{
							CreatedBindingResource newBinding = (CreatedBindingResource) newResource;
							// The placeholder reported by the updater is the key
							// rememberResourceTags used for the binding's tags.
							List<String> tags = bindingTags.get(newBinding.getPlaceholder());
							if  (tags != null && tags.size() > 0){
								tagNewResource(tags, newResource.getLocation());
							}
							// Every created binding is recorded for the import report, tagged or
							// not.
							createdBindings.add(newBinding.getLocation());
						}
					}
	
				}
			}
			// If we encountered errors do not create modules.
			if ( recordErrorMap.size() != 0)
				return recordErrorMap;
	
			// New modules are created only in folder mode and only when no row failed; a single
			// failure keeps them all from being created.
			if ( importingIntoFolder )
			{
				for (Module m : modules.values() )
				{
					// Creation order follows HashMap iteration over the prepared modules.
					createModule(m, importContext);
					module = null;
				}
			}
		}
		catch (RRSException e)
		{
			// RRSExceptions raised outside the per-row handling, such as from the bulk call,
			// module updates or module creation, are stored under the last row number reached.
			recordErrorMap.put(count, e);
		}

		// An empty map means every row was imported.
		return recordErrorMap;
	}
	
	/**
	 * Picks the module that a binding row belongs to.
	 */
	private Module getTargetModule(int moduleIndex, Record record, Module currentModule, Map<String, Module> allImportedModulesSoFar, int identifierFieldIndex) 
	{
		// Without an ID column no module can be named, so the current module is used.
		if ( identifierFieldIndex < 0) {
			return currentModule;
		}
		Module targetModuleForBinding = currentModule;
		// The module column is read only when it exists.
		if ( moduleIndex >= 0 ) {
			IField moduleIdField = record.getField(moduleIndex);
			String targetCSVmoduleID = moduleIdField.getValue();
			if ( targetCSVmoduleID != null )
			{
				// The cell is trimmed before lookup, so " m1 " finds the module with ID "m1". An
				// unknown ID falls back to the current module without error.
				targetCSVmoduleID = targetCSVmoduleID.trim();
				if ( allImportedModulesSoFar.containsKey(targetCSVmoduleID))
				{
					targetModuleForBinding = allImportedModulesSoFar.get(targetCSVmoduleID);
				}
			}
		}
		return targetModuleForBinding;
	}

	/**
	 * Resolves the row's comma-separated tag titles to tag URIs and keeps them under the binding's
	 * placeholder URL. Unknown titles are dropped, and nothing is stored when no title resolves.
	 */
	private void rememberResourceTags(Record record, int tagsIndex, String placeholder) throws Exception
	{
		IField tagsField = record.getField(tagsIndex);
		if ( tagsField == null  )
		{
			return;
		}
		// Surrounding quotes are removed by CsvStreamParser.unwrapQuotes before the cell is split.
		String tags = CsvStreamParser.unwrapQuotes(tagsField.getValue());
		
		// For example, a cell holding red, blue gives the titles "red" and "blue" after trimming.
		StringTokenizer tokenizer = new StringTokenizer(tags, ",");
		List<String> tagValues = new ArrayList<String>();
		while ( tokenizer.hasMoreElements() ) 
		{
			String next  = (String)tokenizer.nextToken();
			// Titles are matched against the project tags fetched in createArtifacts.
			String tagUri = getTagUri(next.trim(), allProjectTags);
			if ( tagUri != null)
			{
				tagValues.add(tagUri);
			}
		}
		// Nothing is stored when no title resolved, so bindingTags never holds empty lists from
		// here.
		if ( tagValues.size() == 0 ){
			return;
		}

		// A second call with the same placeholder replaces the earlier list.
		bindingTags.put(placeholder, tagValues);
	}

	/**
	 * Same parsing as rememberResourceTags, but it tags the given artifact URL at once.
	 */
	private void tagNewResource(Record record, int tagsIndex, String artifactUrl) throws Exception
	{
		IField tagsField = record.getField(tagsIndex);
		if ( tagsField == null  ){
			return;
		}
		
		String tags = CsvStreamParser.unwrapQuotes(tagsField.getValue());
		
		StringTokenizer tokenizer = new StringTokenizer(tags, ",");
		List<String> tagValues = new ArrayList<String>();
		while ( tokenizer.hasMoreElements() ) 
		{
			String next  = (String)tokenizer.nextToken();
			String tagUri = getTagUri(next.trim(), allProjectTags);

			
			if ( tagUri != null)
			{
			    tagValues.add(tagUri);
			}
		}
		
		// An empty result makes the overload below do nothing.
		tagNewResource(tagValues, artifactUrl);
	}
	
	/**
	 * Tags a resource that already exists, through the ArtifactTagger service.
	 */
	private void tagNewResource(List<String> tags, String artifactUrl) throws Exception
	{
		// No tags means no service call.
		if ( tags == null || tags.size() == 0 )
			return;
		
		ArtifactTagger tagger= (ArtifactTagger) Activator.getInstance().getService(ArtifactTagger.class);
		// The params carry RDF/XML as content type, the project context, the tag URIs and the
		// target resource URL.
		BookmarkParams tagParams = (BookmarkParams) getContext().getParams().as(BookmarkParams.class);
		
		tagParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
		tagParams.setProjectContextObject(new ProjectContext(getContext().getProjectContext()));
		tagParams.setTags(tags);
		tagParams.setResourceURL(artifactUrl);
	
		// Errors from the tagger propagate to the caller, which records them against the row in
		// createArtifacts.
		tagger.tagResources(tagParams, getContext());
	}
	
	/**
	 * Returns the about URI of the first project tag whose title equals the value exactly, with
	 * case counting. Blank values give null.
	 */
	private String getTagUri(String tag, List<Tag> tags)
	{
		if(tag == null || "".equals(tag.trim()))
			return null;
		// Titles are compared without trimming them; the caller trims the value.
		for(Tag t : tags)
		{
		    
			if(tag.equals(t.getTitle()))
			    
				return t.getAbout();
		}
		
		return null;
	}
	
	/**
	 * Builds a new module storage and module creator on each call, without progress reporting; it
	 * does not use the storage field.
	 */
	private IModuleCreator getModuleCreator() throws Exception
	{
		IModuleStorage moduleStorage = ModuleStorage.create(getContext());
		IProgressMonitor progressMonitor = new NullProgressMonitor();
		IModuleCreator moduleCreator = 
			ModuleCreator.create(getContext(), moduleStorage, progressMonitor);
		return moduleCreator;
	}
	
	/**
	 * Decides whether a row's type has the module format. An unknown type title throws, and a type
	 * without a default format gives false.
	 */
	protected boolean isModuleArtifact(CsvImportContext csvImportContext,
			Record record, int typeIndex, IProjectTypeSystem projectTypeSystem) throws Exception
	{
		CharSet charset = CharSet.createCanonical(csvImportContext.getCharset());
		IField typeField = record.getField(typeIndex);
		String typeUrl = projectTypeSystem.findObjectTypeUriByTitle(
				typeField.getValue(charset).trim(), false);
		if (typeUrl == null)
			throw new InvalidCsvException(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Type_Not_Found,
					typeField.getValue(charset)), new IllegalStateException());

		Model objectTypeModel = projectTypeSystem.getAttributeDefinition(typeUrl).getModel();
		
		ResIterator resIterator = objectTypeModel.listResourcesWithProperty(RRMType.defaultFormat);
		String artifactFormat = "";
		// Only the first default format found is used, as in the row builders.
		while(resIterator.hasNext())
		{
			Resource res = resIterator.next();
			Statement defaultFormat = res.getProperty(RRMType.defaultFormat);
			Resource defaultFormatResource = defaultFormat.getObject().asResource();
			artifactFormat = defaultFormatResource.getURI().split("#")[1];
			break;
		}
		
		// The comparison ignores case, so "Module" counts as a module.
		return ("module".equals (artifactFormat.toLowerCase()));
	}
	
	/**
	 * Builds an unsaved Module from a module row. The cells are handled like in prepareBinding,
	 * but the primary text only supplies a title and is not stored on the module. The ID cell
	 * becomes the module's ID, and its URL is a storage placeholder until createModule runs.
	 */
	private Module prepareModule(
			ImportContext importContext, Record record, int typeFieldIndex,
			int titleFieldIndex, int primaryTextFieldIndex, int identifierIndex, IProjectTypeSystem projectTypeSystem,
			Map<WellKnownAttributeDefinition, Resource> wellKnownAttributeDefinitionMap,
			Resource dateTimeResource, Resource artifactFormatsResource,
			IJazzUsers jazzUsers) throws Exception
	{
		CsvImportContext csvImportContext = (CsvImportContext) importContext.getFormatContext();
		CharSet charset = CharSet.createCanonical(csvImportContext.getCharset());
		// The module starts empty and collects its type and attribute values as the cells are
		// read.
		Module module = new Module();
		String csvIdentifier = null;
		IField typeField = record.getField(typeFieldIndex);
		String typeUrl = projectTypeSystem.findObjectTypeUriByTitle(
				typeField.getValue(charset).trim(), false);
		if (typeUrl == null)
			throw new InvalidCsvException(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Type_Not_Found,
					typeField.getValue(charset)), new IllegalStateException());
		
		// The row's type is recorded on the module.
		module.addOfType(typeUrl);
		
		Resource objectTypeResource = projectTypeSystem.getTypeResource(typeUrl);
		ResIterator objectTypeResIterator = objectTypeResource.getModel()
				.listResourcesWithProperty(RRMType.hasAttribute);
		// These lists work as in createRequirement: columns remove entries, and the rest get
		// defaults in setDefaultsForMissingColumns.
		List<String> attributeDefinitions = new ArrayList<String>();
		List<String> systemAttributeDefinitions = new ArrayList<String>();

		while (objectTypeResIterator.hasNext())
		{
			Resource attributeHolder = objectTypeResIterator.next();
			StmtIterator stmtIterator = attributeHolder.listProperties(RRMType.hasAttribute);
			while (stmtIterator.hasNext())
			{
				attributeDefinitions.add(stmtIterator.next().getObject().asResource().getURI());
			}
			stmtIterator = attributeHolder.listProperties(RRMType.hasSystemAttribute);
			while(stmtIterator.hasNext()){
				systemAttributeDefinitions.add(stmtIterator.next().getObject().asResource().getURI());
			}
		}

		int count = 0;
		// Sentinel title, replaced by the title column or by a summary of the primary text.
		String titleValue = "No Title";
		for (IField field : record)
		{
			if( csvImportContext.getHeaderRecord().size() == count)
				throw new InvalidCsvException(
						RRSNLS.getNLS(ImportServiceMessages.class).More_Records_Than_Header, new IllegalStateException());
			if (count == typeFieldIndex) 
			{
				
				Model objectTypeModel = projectTypeSystem.getAttributeDefinition(typeUrl).getModel();
				
				ResIterator resIterator = objectTypeModel.listResourcesWithProperty(RRMType.defaultFormat);
				String artifactFormat = "";
				while(resIterator.hasNext())
				{
					Resource res = resIterator.next();
					Statement defaultFormat = res.getProperty(RRMType.defaultFormat);
					Resource defaultFormatResource = defaultFormat.getObject().asResource();
					artifactFormat = defaultFormatResource.getURI().split("#")[1];
					break;
				}
				
				// Here only the module format is accepted, the reverse of the binding and artifact
				// builders.
				if(!"module".equals(artifactFormat.toLowerCase()))
					throw new InvalidCsvException(
							NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Artifact_Format_Not_Permitted, 
									artifactFormat), new IllegalStateException());
					
				// The format is stored as a resource value: the artifact formats type URI plus "#"
				// and the format name.
				module.addAttrVal(wellKnownAttributeDefinitionMap
						.get(WellKnownAttributeDefinition.ArtifactFormat).getURI(), artifactFormatsResource.getURI()
						+ "#" + artifactFormat, Attribute.Type.RESOURCE);
			}
			else if (count == primaryTextFieldIndex) {
				// The title comes from the primary text only when there is no title column or no
				// usable title has been seen yet. A non-blank title column later in the row still
				// replaces it.
				if(titleFieldIndex == -1 || "No Title".equals(titleValue)){
					String rmXhtmlContent = field.getRmXhtmlValue(charset);
					
					// Derive the title from the first line of the primary text
					
					String primaryTextSummary = rmXhtmlContent.length() > 0 ? Formatter.summariseXhtmlFirstLine(rmXhtmlContent, 256) : "No Title";
					// Empty primary text, or a blank summary, falls back to "No Title".
					if(primaryTextSummary == null || primaryTextSummary.trim().length() == 0) {
						primaryTextSummary = "No Title";
					}
					
					// Decode &amp;# etc. but keep resulting markup encoded
					titleValue = StringEscapeUtils.unescapeXml(primaryTextSummary);
					
				}
			}
			else if(count == titleFieldIndex){
				String value = field.getValue(charset);
				if(value!= null && !"".equals(value.trim()))
					titleValue = value;
			}
			else if (count == identifierIndex)
			{
				// The raw ID cell becomes the module's CSV ID, untrimmed.
				csvIdentifier = field.getValue();
			}
			else
			{
				RDFNode[] value = null;
				boolean unknownAttribute = false;
				boolean systemAttribute  = false;
				boolean ignoreAttribute = false;
				String attrDefUrl = csvImportContext.getHeaderRecord().getField(count).getUrl();
				// The attribute type's value type, used to choose the XSD datatype for literal
				// values.
				Resource rdfType = null;
				if(attrDefUrl == null){
					unknownAttribute = true;
				}
				else	if(!attributeDefinitions.contains(attrDefUrl) && !systemAttributeDefinitions.contains(attrDefUrl)){
					ignoreAttribute = true;
				}
				else {
					WellKnownAttributeDefinition wellKnownAttributeDefinition = projectTypeSystem.getWellKnownAttributeDefinition(attrDefUrl);
					boolean artifactFormat = wellKnownAttributeDefinition != null &&  WellKnownAttributeDefinition.ArtifactFormat == wellKnownAttributeDefinition;
					systemAttribute = projectTypeSystem.isSystemAttribute(attrDefUrl) || artifactFormat;
					if(!systemAttribute){
						String wellKnownTypeUri = "";
						// Removing the definition keeps it out of the default-value pass.
						attributeDefinitions.remove(attrDefUrl);

						IField headerField = csvImportContext.getHeaderRecord().getField(count);
						if(headerField.getModel() != null){
							Model attributeDefinitionModel = csvImportContext.getHeaderRecord().getField(count)
									.getModel();
							String attributeDefinitionModelUrl = csvImportContext.getHeaderRecord().getField(count).getUrl();
							IImporterHelper helper = (IImporterHelper)Activator.getInstance().getService(IImporterHelper.class);
							final boolean isMultiValued = helper.isMultiValued(attributeDefinitionModel);
							Statement mandatoryStatement = getMandatory(attributeDefinitionModel);
							boolean mandatory = mandatoryStatement != null && mandatoryStatement.getObject().asLiteral().getBoolean();
							final List<Statement> defaultValueStatements = getDefaultValues(attributeDefinitionModel);
							ResIterator resIterator = attributeDefinitionModel
									.listResourcesWithProperty(RRMType.range);
							Resource attributeDefinition = resIterator.next();
							Statement range = attributeDefinition
									.getProperty(RRMType.range);
							Resource rangeResource = range.getResource();
							// Unlike createRequirement, a missing attribute type is not tolerated
							// here.
							Model attributeTypeModel = projectTypeSystem
									.getAttributeType(rangeResource.getURI()).getModel();
							WellKnownAttributeType wellKnownAttributeType = projectTypeSystem
											.getWellKnownAttributeType(attributeTypeModel);
							// The first resource with a value type in the attribute type model
							// supplies rdfType.
							rdfType = attributeTypeModel.listResourcesWithProperty(RRMType.valueType).nextResource().getPropertyResourceValue(RRMType.valueType);
							if (wellKnownAttributeType != null)
							{
								 value = handleWellKnownAttributeType(
											attributeDefinitionModelUrl, attributeTypeModel,
											wellKnownAttributeType.getResource(), 
											isMultiValued,
											importContext, field, charset,
											defaultValueStatements, jazzUsers, mandatory);
							}
							else
							{
								value = handleCustomAttributeType(attributeDefinitionModelUrl, attributeTypeModel, field, charset, defaultValueStatements, isMultiValued,
										importContext, wellKnownTypeUri, projectTypeSystem, attrDefUrl, jazzUsers, mandatory);
							}	
							// Empty optional cells are skipped, as in createRequirement.
							if (value == null || (value.length == 1 && value[0] == null && !mandatory)){
								ignoreAttribute = true;
							}	
						}
					}
				}
				// Resources are stored by URI; literals are stored as their lexical form with a
				// datatype derived from rdfType.
				if(!systemAttribute && !unknownAttribute && !ignoreAttribute){
					for (RDFNode nodeValue : value)
					{
						if (nodeValue == null)
							throw new InvalidCsvException(
									RRSNLS
											.getNLS(ImportServiceMessages.class).Type_Not_Found, new IllegalStateException());
						else if (nodeValue.isResource())
						{
							// Resource values such as users or enumeration entries are stored as
							// RESOURCE attributes.
							module.addAttrVal(attrDefUrl, nodeValue.asResource()
									.getURI(), Type.RESOURCE);
						}
						else
						{
							// The literal's Java value is turned back into a string for the module
							// attribute.
							String val = nodeValue.asLiteral().getValue().toString();
							// Values starting with "-T" lose those two characters, so "-T12:30:00"
							// is stored as "12:30:00".
							if(val != null && val.startsWith("-T"))
								val = val.substring(2);
							// The datatype comes from the attribute type's value type, not from
							// the literal itself.
							module.addAttrVal(attrDefUrl, val, AttributeType.getXSDDatatype(rdfType));
						}
					}
				}
			}
			count++;
		}
		
		// Add property for Title attribute
		module.addAttrVal(wellKnownAttributeDefinitionMap.get(WellKnownAttributeDefinition.Title).getURI(), titleValue,XSDDatatype.XSDstring);
		// Attributes that had no column get their type's default values.
		setDefaultsForMissingColumns(module, attributeDefinitions, projectTypeSystem);
		
		// Checked after defaults are added, but a short row still fails before the module is
		// returned.
		if(csvImportContext.getHeaderRecord().size() > count)
			throw new InvalidCsvException(
					RRSNLS.getNLS(ImportServiceMessages.class).Less_Records_Than_Header, new IllegalStateException());
		
		// Placeholder url, resolved to the real module when the module is created
		module.setUrl( storage.getPlaceHolderUrl());
		// The ID may be null when there is no ID column; createModule then keys the module by its
		// real URL.
		module.setId(csvIdentifier);
		return module;
	}

	/**
	 * Creates a prepared module in the import folder and records its bindings and URL. Tags
	 * remembered for its bindings are applied once their real locations are known, and the CSV
	 * context's module URL is updated to the new module.
	 */
	private void createModule(Module module, ImportContext importContext)
	throws Exception
	{
		CsvImportContext csvImportContext = (CsvImportContext) importContext.getFormatContext();
		String targetFolder = csvImportContext.getFolderLocationUrl();
		// The creator writes the module and the bindings attached to it while the rows were
		// walked.
		CreatedModule newModule = getModuleCreator().createModule(module, targetFolder, getContext().getProjectContext());
		String importedModuleUrl = newModule.getModule().getUrl();
		// The created structure's children are walked recursively so every new binding lands in
		// createdBindings.
		List<Binding> kids = newModule.getModule().getStructure().getChildren();
		if ( kids != null )	{
			registerNewBindings(kids);
		}
		// components can use the newly created module
		csvImportContext.setModuleUrl(importedModuleUrl);
		String csvIdentifier = module.getId();
		// A module without a CSV ID is keyed by its URL, so it still gets its own entry in
		// createdModules.
		if ( csvIdentifier == null ) {
			csvIdentifier = importedModuleUrl;
		}
		// Created bindings are matched to remembered tags through their placeholder URLs.
		List<CreatedResource> newResources = newModule.getAllCreatedResources();
		for (CreatedResource newResource : newResources) 
		{
			if ( newResource instanceof CreatedBindingResource )
			{
				// The placeholder is the one prepareBinding generated for that binding.
				List<String> tags = bindingTags.get(((CreatedBindingResource)newResource).getPlaceholder());
				if  (tags != null && tags.size() > 0){
					tagNewResource(tags, newResource.getLocation());
				}
			}
		}
		// createdModules feeds the folder linking and the import report.
		createdModules.put(csvIdentifier, importedModuleUrl);
	}
	
	/**
	 * Adds the URL of each binding and then recursively its children, so parents are recorded
	 * before their descendants.
	 */
	private void registerNewBindings (List<Binding> bindings)
	{
		if ( bindings == null )
			return;
		
		// Null child lists end the recursion.
		for (Binding binding: bindings)
		{
			createdBindings.add(binding.getUrl());
			if ( binding.getChildren() != null ){
				registerNewBindings(binding.getChildren());
			}
		}
		
	}
	
	/**
	 * Builds an unsaved Binding from one row and returns it in a single-entry map keyed by the
	 * row's parent ID, which may be null. Beyond the shared attribute handling, it stores the
	 * primary text, reads the ID, parentBinding and isHeading columns, and gives the binding a
	 * unique placeholder URL.
	 */
	private Map<String, Binding> prepareBinding(
			ImportContext importContext, Module targetModule, Record record, int typeFieldIndex,
			int titleFieldIndex, int primaryTextFieldIndex, int identifierIndex, int parentBindingIndex, 
			int headingIndex, IProjectTypeSystem projectTypeSystem, 
			Map<WellKnownAttributeDefinition, Resource> wellKnownAttributeDefinitionMap,
			Resource dateTimeResource, Resource artifactFormatsResource,
			IJazzUsers jazzUsers) throws Exception
	{
		String csvIdentifier = null;
		String currentParentIdentifier = null;
		CsvImportContext csvImportContext = (CsvImportContext) importContext.getFormatContext();
		CharSet charset = CharSet.createCanonical(csvImportContext.getCharset());
		// The binding starts empty and collects its type, attributes and heading flag.
		Binding binding = new Binding();
		IField typeField = record.getField(typeFieldIndex);
		String typeUrl = projectTypeSystem.findObjectTypeUriByTitle(
				typeField.getValue(charset).trim(), false);
		if (typeUrl == null)
			throw new InvalidCsvException(NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Type_Not_Found,
					typeField.getValue(charset)), new IllegalStateException());
		
		binding.addOfType(typeUrl);
		
		Resource objectTypeResource = projectTypeSystem.getTypeResource(typeUrl);
		ResIterator objectTypeResIterator = objectTypeResource.getModel()
				.listResourcesWithProperty(RRMType.hasAttribute);
		List<String> attributeDefinitions = new ArrayList<String>();
		List<String> systemAttributeDefinitions = new ArrayList<String>();

		while (objectTypeResIterator.hasNext())
		{
			Resource attributeHolder = objectTypeResIterator.next();
			StmtIterator stmtIterator = attributeHolder.listProperties(RRMType.hasAttribute);
			while (stmtIterator.hasNext())
			{
				attributeDefinitions.add(stmtIterator.next().getObject().asResource().getURI());
			}
			stmtIterator = attributeHolder.listProperties(RRMType.hasSystemAttribute);
			while(stmtIterator.hasNext()){
				systemAttributeDefinitions.add(stmtIterator.next().getObject().asResource().getURI());
			}
		}

		// Sentinel title, as in the other builders.
		int count = 0;
		String titleValue = "No Title";
		for (IField field : record)
		{
			if( csvImportContext.getHeaderRecord().size() == count)
				throw new InvalidCsvException(
						RRSNLS.getNLS(ImportServiceMessages.class).More_Records_Than_Header, new IllegalStateException());
			
			if (count == typeFieldIndex) 
			{
				Model objectTypeModel = projectTypeSystem.getAttributeDefinition(typeUrl).getModel();
				
				ResIterator resIterator = objectTypeModel.listResourcesWithProperty(RRMType.defaultFormat);
				String artifactFormat = "";
				while(resIterator.hasNext())
				{
					Resource res = resIterator.next();
					Statement defaultFormat = res.getProperty(RRMType.defaultFormat);
					Resource defaultFormatResource = defaultFormat.getObject().asResource();
					artifactFormat = defaultFormatResource.getURI().split("#")[1];
					break;
				}
				
				// Bindings accept only the text format.
				if(!"text".equals(artifactFormat.toLowerCase()))
					throw new InvalidCsvException(
							NLS.bind(RRSNLS.getNLS(ImportServiceMessages.class).Artifact_Format_Not_Permitted,
									artifactFormat), new IllegalStateException());
					
				binding.addAttrVal(wellKnownAttributeDefinitionMap
						.get(WellKnownAttributeDefinition.ArtifactFormat).getURI(), artifactFormatsResource.getURI()
						+ "#" + artifactFormat, Attribute.Type.RESOURCE);
			}
			else if (count == primaryTextFieldIndex)
			{
				// Unlike prepareModule, the primary text is stored as a literal attribute here.
				String rmXhtmlContent = field.getRmXhtmlValue(charset);
				binding.addAttrVal(wellKnownAttributeDefinitionMap
						.get(WellKnownAttributeDefinition.PrimaryText).getURI(),
						rmXhtmlContent, Attribute.Type.LITERAL);
				
				// A summary of the primary text's first line becomes the title only when no title
				// has been set yet; a later non-blank title cell replaces it.
				if(titleFieldIndex == -1 || "No Title".equals(titleValue)){
				
					String primaryTextSummary = rmXhtmlContent.length() > 0 ? Formatter.summariseXhtmlFirstLine(rmXhtmlContent, 256) : "No Title";
					if(primaryTextSummary == null || primaryTextSummary.trim().length() == 0) {
						primaryTextSummary = "No Title";
					}
					
					// Decode &amp;# etc. but keep resulting markup encoded
					titleValue = StringEscapeUtils.unescapeXml(primaryTextSummary);
				}
			}
			else if(count == titleFieldIndex){
				String value = field.getValue(charset);
				if(value!= null && !"".equals(value.trim()))
					titleValue = value;
			}
			else if (count == identifierIndex)
			{
				// The raw ID cell becomes the binding's ID, under which later rows can name it as
				// their parent.
				csvIdentifier = field.getValue();
			}	
			else if (count == parentBindingIndex)
			{
				// The parent ID is trimmed so that it matches IDs stored in preparedBindings.
				currentParentIdentifier = field.getValue();
				if ( currentParentIdentifier != null )
				{
					currentParentIdentifier = currentParentIdentifier.trim();
				}
			}
			else if (count == headingIndex)
			{
				// Only the text "true", in any case, gives true; any other value, including an
				// empty cell, gives false.
				Boolean isHeading = new Boolean(field.getValue());
				if(binding instanceof Binding)
					((Binding)binding).setHeading(isHeading);
			}	
			else
			{
				RDFNode[] value = null;
				boolean unknownAttribute = false;
				boolean systemAttribute  = false;
				boolean ignoreAttribute = false;
				String attrDefUrl = csvImportContext.getHeaderRecord().getField(count).getUrl();
				Resource rdfType = null;
				if(attrDefUrl == null){
					unknownAttribute = true;
				}
				else	if(!attributeDefinitions.contains(attrDefUrl) && !systemAttributeDefinitions.contains(attrDefUrl)){
					ignoreAttribute = true;
				}
				else {
					WellKnownAttributeDefinition wellKnownAttributeDefinition = projectTypeSystem.getWellKnownAttributeDefinition(attrDefUrl);
					boolean artifactFormat = wellKnownAttributeDefinition != null &&  WellKnownAttributeDefinition.ArtifactFormat == wellKnownAttributeDefinition;
					systemAttribute = projectTypeSystem.isSystemAttribute(attrDefUrl) || artifactFormat;
					if(!systemAttribute){
						String wellKnownTypeUri = "";
						// Removing the definition keeps it out of the default-value pass.
						attributeDefinitions.remove(attrDefUrl);
						IField headerField = csvImportContext.getHeaderRecord().getField(count);
						if(headerField.getModel() != null){
							Model attributeDefinitionModel = csvImportContext.getHeaderRecord().getField(count)
									.getModel();
							String attributeDefinitionModelUrl = csvImportContext.getHeaderRecord().getField(count).getUrl();
							IImporterHelper helper = (IImporterHelper)Activator.getInstance().getService(IImporterHelper.class);
							final boolean isMultiValued = helper.isMultiValued(attributeDefinitionModel);
							
							Statement mandatoryStatement = getMandatory(attributeDefinitionModel);
							boolean mandatory = mandatoryStatement != null && mandatoryStatement.getObject().asLiteral().getBoolean();
							
							List<Statement> defaultValueStatements = getDefaultValues(attributeDefinitionModel);
							ResIterator resIterator = attributeDefinitionModel
									.listResourcesWithProperty(RRMType.range);
							Resource attributeDefinition = resIterator.next();
							Statement range = attributeDefinition
									.getProperty(RRMType.range);
							Resource rangeResource = range.getResource();
							Model attributeTypeModel = projectTypeSystem
									.getAttributeType(rangeResource.getURI()).getModel();
							WellKnownAttributeType wellKnownAttributeType = projectTypeSystem
										.getWellKnownAttributeType(attributeTypeModel);
							// rdfType picks the datatype for literal values, as in prepareModule.
							rdfType = attributeTypeModel.listResourcesWithProperty(RRMType.valueType).nextResource().getPropertyResourceValue(RRMType.valueType);
							if (wellKnownAttributeType != null)
							{
								 value = handleWellKnownAttributeType(
											attributeDefinitionModelUrl, attributeTypeModel,
											wellKnownAttributeType.getResource(), 
											isMultiValued,
											importContext, field, charset,
											defaultValueStatements, jazzUsers, mandatory);
							}
							else
							{
								value = handleCustomAttributeType(attributeDefinitionModelUrl, attributeTypeModel, field, charset, defaultValueStatements, isMultiValued,
									importContext, wellKnownTypeUri, projectTypeSystem, attrDefUrl, jazzUsers, mandatory);
							}
							if (value == null || (value.length == 1 && value[0] == null && !mandatory))
								ignoreAttribute = true;	
						}
					}
				}
				// Values are stored exactly as in prepareModule, including removal of a leading
				// "-T".
				if(!systemAttribute && !unknownAttribute && !ignoreAttribute){
					for (RDFNode nodeValue : value)
					{
						if (nodeValue == null)
							throw new InvalidCsvException(
									RRSNLS
											.getNLS(ImportServiceMessages.class).Type_Not_Found, new IllegalStateException());
						else if (nodeValue.isResource())
						{
							binding.addAttrVal(attrDefUrl, nodeValue.asResource()
									.getURI(), Type.RESOURCE);
						}
						else {
							
							String val = nodeValue.asLiteral().getValue().toString();
							// For example, "-T08:00:00" is stored as "08:00:00".
							if(val != null && val.startsWith("-T"))
								val = val.substring(2);
							binding.addAttrVal(attrDefUrl, val, AttributeType.getXSDDatatype(rdfType));
						}
					}
				}
			}
			count++;
		}
		
		// Add property for Title attribute
		binding.addAttrVal(wellKnownAttributeDefinitionMap
				.get(WellKnownAttributeDefinition.Title).getURI(), titleValue,XSDDatatype.XSDstring);
		// Attributes with no column get their type's default values.
		setDefaultsForMissingColumns(binding, attributeDefinitions, projectTypeSystem);
		// A row with fewer fields than the header fails here, after the binding has been filled.
		if(csvImportContext.getHeaderRecord().size() > count)
			throw new InvalidCsvException(
					RRSNLS.getNLS(ImportServiceMessages.class).Less_Records_Than_Header, new IllegalStateException());
		
		// Generate a unique placeholder url for the binding
		String placeholderURL  = storage.getPlaceHolderUrl();
		// Every occurrence of "/placeholder" is replaced by "/" and a random UUID, so for example
		// ".../placeholder" becomes ".../" plus the UUID.
		if ( placeholderURL.endsWith("/placeholder") ){
			 placeholderURL =  placeholderURL.replace("/placeholder", '/'+ UUID.randomUUID().toString());
		}
		else {
			// Otherwise the UUID is appended directly, with no separator.
			placeholderURL =  placeholderURL + UUID.randomUUID().toString();
		}
		
		// The placeholder must be unique because bindingTags and the created-resource reports are
		// keyed by it.
		binding.setUrl(placeholderURL);
		// A null ID keeps the binding out of preparedBindings, so it can never be named as a
		// parent.
		binding.setId(csvIdentifier);
		// Holds the target module's URL, which is a placeholder for modules prepared in this file.
		binding.setModule(targetModule.getUrl());
		Map<String, Binding> newBinding = new HashMap<String, Binding>(1);
		// HashMap allows a null key, which createArtifacts reads as "no parent".
		newBinding.put(currentParentIdentifier, binding);
		return newBinding;
	}

	/**
	 * Adds type default values to a Module or Binding for each attribute definition that no column
	 * consumed. Unlike createRequirement, blank-node literal defaults are only parse-checked, with
	 * no enumeration or range check.
	 */
	private void setDefaultsForMissingColumns(Artifact rrcSchemaResource,
											  List<String> attributeDefinitions,
											  IProjectTypeSystem projectTypeSystem)
		throws Exception
	{
		// The list holds only definitions not removed by the column walk.
		for (String attrDefUrl : attributeDefinitions)
		{
			final Resource attrDef = projectTypeSystem.getAttributeDefinition(attrDefUrl);
			if(null == attrDef) {
				continue;
			}
			final Model def = attrDef.getModel();
			if(null == def){
				continue;
			}
			
			List<Statement> defaultValueStatements = getDefaultValues(def);
			for( Statement defaultValueStatement: defaultValueStatements ){
				// Literal defaults keep their datatype; empty ones are skipped.
				if (defaultValueStatement.getObject().isLiteral()) {
					String defaultValue = defaultValueStatement.getObject().asLiteral()
							.getString();
					if (null == defaultValue || "".equals(defaultValue)) { //$NON-NLS-1$
						continue;
					}
					RDFDatatype rdfDataType = defaultValueStatement.getObject()
							.asLiteral().getDatatype();
					// A leading "-T" is removed, as for cell values.
					if (defaultValue.startsWith("-T")) {
						defaultValue = defaultValue.substring(2);
					}
					// A null datatype is passed as it is to addAttrVal.
					rrcSchemaResource.addAttrVal(attrDefUrl, defaultValue, rdfDataType);
				}
				else if (defaultValueStatement.getObject().isResource()) {
					String defaultValue = defaultValueStatement.getObject()
							.asResource().getURI();
					// A null URI marks a blank node whose real default is in rdf:value.
					if (null == defaultValue) {
						Resource resource = defaultValueStatement.getObject()
							.asResource();
						Statement valueStatement = resource.getProperty(RDF.value);
					
						// A wrapped literal must parse as its datatype, or the row fails.
						if(valueStatement.getObject().isLiteral()){
							RDFDatatype rdfDataType = valueStatement.getObject()
							.asLiteral().getDatatype();
			
							Literal lit = valueStatement.getObject().asLiteral();
							// Only parses the literal; the value stored is its lexical form.
							evaluateTypeVsValue(lit);
							rrcSchemaResource.addAttrVal(attrDefUrl, lit.getString(), rdfDataType);
						}
						else if(valueStatement.getObject().isResource()){
							defaultValue = valueStatement.getObject().asResource().getURI();
							rrcSchemaResource.addAttrVal(attrDefUrl, defaultValue, Type.RESOURCE);
						}
					}
					else {
						// Named resource defaults are stored by URI.
						defaultValue = defaultValueStatement.getObject().asResource().getURI();
					
						rrcSchemaResource.addAttrVal(attrDefUrl, defaultValue, Type.RESOURCE);
					}			
				}
			}
		}
	}
	
	/**
	 * Converts a cell whose attribute type is not well known. A type without enum entries is
	 * handed to handleWellKnownAttributeType using its value type. An enumeration maps each
	 * trimmed value to the entry with the same title, ignoring case, and an empty cell uses the
	 * resource defaults instead.
	 */
	private RDFNode[] handleCustomAttributeType(String attributeDefinitionModelUrl,
												Model attributeTypeModel, IField field,
												CharSet charset,  List<Statement> defaultValueStatements, boolean isMultiValued,
												ImportContext importContext, String wellKnownTypeUri,
												IProjectTypeSystem projectTypeSystem, String attrDefUrl, IJazzUsers jazzUsers,
												boolean mandatory)
			throws Exception
	{
		// A null type model gives an empty iterator, and the single null entry below is returned.
		Iterator<Resource> typeIterator = attributeTypeModel == null ? Collections.<Resource>emptyList().iterator()
					: attributeTypeModel.listResourcesWithProperty(RRMType.valueType);
		// A single null entry is what callers treat as "no value" for optional attributes.
		RDFNode[] value = new RDFNode[1];
		// Only the first resource with a value type is examined.
		if(typeIterator.hasNext())
		{
			Resource res = typeIterator.next();
			Resource wellKnownType = (Resource)res.getProperty(RRMType.valueType)
					.getObject();
			// The presence of enum entries decides between the enumeration path and the delegate
			// path.
			Statement enumEntries = res.getProperty(RRMType.enumEntries);
			// Without enum entries, the value type, such as integer or string, drives the
			// conversion.
			if(enumEntries == null)
			{
				value = handleWellKnownAttributeType(
						attributeDefinitionModelUrl, attributeTypeModel, wellKnownType, isMultiValued,
						importContext, field, charset,
						defaultValueStatements, jazzUsers, mandatory);
			}
			else {
				// Enum entries are stored as an RDF Seq.
				Seq enumEntriesSeq = enumEntries.getSeq();
				if (enumEntriesSeq != null)
				{
					String csvValue = field.getValue(charset);
					// An empty cell takes every resource default; with no defaults the array is
					// empty and adds nothing.
					if(csvValue.length() == 0)
					 {
						 	List<RDFNode> retValue = new ArrayList<RDFNode>();
							// Literal defaults are ignored for enumerations.
							for( Statement defaultValueStatement: defaultValueStatements ){
								if(defaultValueStatement == null){
									continue;
								}
								// Named defaults are used directly; blank ones are unwrapped
								// through rdf:value.
								if (defaultValueStatement.getObject().isResource()) {
									if( defaultValueStatement.getObject().asResource().getURI() != null )
									{
										retValue.add(defaultValueStatement.getObject().asResource());
									}
									else {
										Resource resource = defaultValueStatement.getObject()
									 		.asResource();
										Statement valueStatement = resource.getProperty(RDF.value);
								
										// Only resource values inside the wrapper are accepted.
										if(valueStatement.getObject().isResource()){
											Resource defaultValue = valueStatement.getObject().asResource();
											retValue.add(defaultValue);
										}
									}
								}
							}
							// Replaces the single-null array, even with an empty result.
							value = (RDFNode[])retValue.toArray(new RDFNode[0]);	
					 }
					 else
					 {
						String[] values = null;
						// A multi-valued cell is split with the CSV parser; otherwise the whole
						// cell is one value.
						if (isMultiValued)
							values = getMultiValues(
									((CsvStreamParser.Field) field).getValue(charset, false),
									(CsvImportContext) importContext.getFormatContext());
						else
							values = new String[]{csvValue};
						// One result slot per value, filled in the same order as the values.
						value = new RDFNode[values.length];							
						for( int j = 0; j<values.length; j++ )
						{
							RDFNode multiValue = null;
							// RDF Seq indexes start at 1, so the loop runs from 1 to size
							// inclusive.
							for (int i = 1; i <= enumEntriesSeq.size(); i++)
							{
								Resource enumEntryResource = enumEntriesSeq.getResource(i);
								Statement prop = enumEntryResource.getProperty(DCTerms.title);
	
								// Titles and values are trimmed and lower-cased, so " high "
								// matches an entry titled "High". When two entries match, the
								// later one wins.
								if (prop.getLiteral().getString().trim().toLowerCase().equals(values[j].trim().toLowerCase()))
									multiValue = prop.getSubject();
							}
							// An unmatched value fails the row. The message names the attribute by
							// its title when the definition has one, otherwise by its URL.
							if (multiValue == null)
							{
								String attrName = attrDefUrl;
								Resource attrDef = projectTypeSystem.getAttributeDefinition(attrDefUrl);
								if ( attrDef != null && attrDef.hasProperty(RRMType.title)){
									attrName = attrDef.getProperty(RRMType.title).getString();
								}
								throw new InvalidCsvException(NLS.bind(
										RRSNLS.getNLS(ImportServiceMessages.class).Enum_Value_Not_Found,
										values[j].trim(),attrName), new IllegalStateException());

							}
							
							// The enum entry resource itself becomes the value.
							value[j] = multiValue;
						}
					}
				}
			}
			// A null result, as the delegate path returns for empty date, time, user, boolean or
			// numeric cells, fails a mandatory attribute.
			if ( mandatory && value == null )
			{
				String attrName = attrDefUrl;
				Resource attrDef = projectTypeSystem.getAttributeDefinition(attrDefUrl);
				if ( attrDef != null && attrDef.hasProperty(RRMType.title)){
					attrName = attrDef.getProperty(RRMType.title).getString();
				}
				throw new InvalidCsvException(NLS.bind(
						RRSNLS.getNLS(ImportServiceMessages.class).Enum_Value_Not_Found,
						"",attrName), new IllegalStateException());

			}
		}
		// Returns null, an array with a single null, an empty array, or one node per value.
		return value;
	}
	
	/**
	 * Splits a multi-value cell by parsing it again with a new parser that uses the import's field
	 * and text delimiters. Each parsed field becomes one value; with a comma delimiter, "a,b"
	 * gives "a" and "b".
	 */
	private String[] getMultiValues(String cellString, CsvImportContext importContext)
	{
			// A separate parser is used so the main parser's position in the file is not
			// disturbed.
			CsvStreamParser csvStreamParser = new CsvStreamParser(importContext.getCsvStreamParser().delimiter, importContext.getCsvStreamParser().textDelimiter);
			List<IField> fields = new ArrayList<IField>();
			// readString appends one field per value in the cell.
			csvStreamParser.readString( cellString, fields );
			String[] multiValues = new String[fields.size()];
			int i = 0;
			for( IField field : fields )
			{
				// Each value is decoded with the import's charset.
				CharSet charSet = CharSet.createCanonical(importContext.getCharset());
				multiValues[i] = field.getValue(charSet);
				i++;
			}
			return multiValues;
	}
	
	
	/**
	 * Converts one cell for a well-known attribute type into RDF nodes, one per value. Only the
	 * first default statement is used, and it is taken when a value is empty. Dates, times and
	 * date-times are parsed and rewritten in fixed formats, users are resolved to URLs, and the
	 * other types become literals typed with the type URI.
	 */
	private RDFNode[] handleWellKnownAttributeType(String attributeDefinitionModelUrl,
												Model model, Resource wellKnownType, boolean isMultiValued,
												ImportContext importContext, IField field,
												CharSet charset, List<Statement> defaultValueStatements,
												IJazzUsers jazzUsers, boolean mandatory) throws Exception
	{
		// The format context's locale drives the fallback date and time parsing.
		Locale locale = importContext.getFormatContext().getLocale();
		String wellKnownTypeUri = wellKnownType.getURI();
		// Decides below whether a default must be a literal or a resource.
		WellKnownAttributeType wellKnownAttributeType = WellKnownAttributeType.findWellKnownAttributeTypeByResource(wellKnownType);
		Statement defaultValueStatement = null;
		// Only the first of several defaults is considered here.
		if(defaultValueStatements != null && defaultValueStatements.size() > 0)
			defaultValueStatement = defaultValueStatements.get(0);
		// Set again below for the generic branch; only there does it matter.
		boolean isMarkup = true;
		
		String[] rawValues = null;
		String rawValue = field.getValue(charset);
		// Multi-valued cells are split into separate values; the raw value is read through the
		// parser's two-argument getValue.
		if (isMultiValued)
			rawValues = getMultiValues(((CsvStreamParser.Field) field).getValue(charset, false),
										(CsvImportContext) importContext.getFormatContext());
		else
			rawValues = new String[]{field.getValue(charset)};
		RDFNode[] values = new RDFNode[rawValues.length];
		int counter = 0;
		// Each iteration fills one slot of values.
		for(String val : rawValues )
		{
			rawValue = val;
			String defaultValue = "";
			RDFNode defaultValueNode = null;
			// The default is looked up again for every value, though it depends only on the type.
			boolean isResource = wellKnownAttributeType.isResource();
			// For literal types, a literal default is used as it is.
			if (!isResource && (defaultValueStatement != null) && (defaultValueStatement.getObject().isLiteral()))
			{
				defaultValue = defaultValueStatement.getObject().asLiteral().getString();
				if (null != defaultValue)
					defaultValueNode = defaultValueStatement.getObject().asLiteral();
			}
			else if (!isResource && (defaultValueStatement != null) && (defaultValueStatement.getObject().isResource()))
			{
				// A blank-node default for a literal type is unwrapped through rdf:value and
				// rebuilt with its datatype, or as a plain literal when there is none.
				Resource resource = defaultValueStatement.getObject().asResource();
				Statement valueStatement = resource.getProperty(RDF.value);
				defaultValue = valueStatement.getObject().asLiteral().getString();
				RDFDatatype rdfDataType = valueStatement.getObject().asLiteral().getDatatype();
				if(rdfDataType == null){
					defaultValueNode = model.createLiteral(defaultValue);
				}
				else {
					defaultValueNode = model.createTypedLiteral(defaultValue,
						rdfDataType);
				}
			}
			else if ((isResource) && (defaultValueStatement != null) && (defaultValueStatement.getObject().isResource()))
			{
				// For resource types, a named default is used directly, and a blank one is
				// unwrapped through rdf:value.
				defaultValue = defaultValueStatement.getObject().asResource().getURI();
				
				// A null URI marks a wrapper node.
				if(defaultValue == null)
				{
					Resource resource = defaultValueStatement.getObject().asResource();
					Statement valueStatement = resource.getProperty(RDF.value);
					defaultValueNode = (Resource) valueStatement.getObject().asResource();
					defaultValue = valueStatement.getObject().asResource().getURI();
				}
				else
					defaultValueNode = (Resource) defaultValueStatement.getObject().asResource();
				
				
			}
			
			// Returns at once with only the default, dropping any values already converted for a
			// multi-valued cell.
			if(rawValue.equals("") && defaultValueNode != null)
				 return new RDFNode[]{defaultValueNode};
			// An empty value with no default fails a mandatory attribute.
			if (mandatory && "".equals(rawValue))
				throw new InvalidCsvException(NLS.bind(
					RRSNLS.getNLS(ImportServiceMessages.class).No_Value_For_Mandatory_Attribute,
						"",attributeDefinitionModelUrl), new IllegalStateException());
			// Date-time values are parsed with getDateTime and written in GMT as
			// yyyy-MM-dd'T'HH:mm:ss.SSS'Z'.
			if(WellKnownAttributeType.DateTime.getResource().equals(wellKnownType)) 
			{
				// An empty optional value returns null, which callers skip.
				if("".equals(rawValue))
					return null;
				// All double quotes are removed before parsing.
				rawValue = removeQuotes(rawValue);	
				// Tries the fixed patterns in GMT first, then the locale's date-time styles.
				Date date = getDateTime(rawValue, locale);
				if(date == null)
					throw new InvalidCsvException(NLS.bind(
							RRSNLS.getNLS(ImportServiceMessages.class).Invalid_Date_Value,
							rawValue, ""), new IllegalStateException());
				// Output always has milliseconds and a literal Z suffix, because the formatter is
				// set to GMT.
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
				format.setTimeZone(TimeZone.getTimeZone("GMT"));
				String formattedString = format.format(date);
				// The well-known type's URI is used as the literal's datatype.
				values[counter] = model.createTypedLiteral(formattedString,wellKnownTypeUri);
			}
			else if(WellKnownAttributeType.Date.getResource().equals(wellKnownType))
			{
				if("".equals(rawValue))
					return null;
				rawValue = removeQuotes(rawValue);
				
				// Tries the fixed patterns in the JVM's default time zone, then the locale's date
				// styles.
				Date date = getDate(rawValue, locale);
				
				if(date == null){
					throw new InvalidCsvException(NLS.bind(
						RRSNLS.getNLS(ImportServiceMessages.class).Invalid_Date_Value,
								rawValue, ""), new IllegalStateException());
				}
					
				// Written as yyyy-MM-dd through DateFormatUtil with the locale.
				String formattedString = DateFormatUtil.formatWithTimezoneFromDate("yyyy-MM-dd",date, locale);
			
				values[counter] = model.createTypedLiteral(formattedString,wellKnownTypeUri);
			}
			else if(WellKnownAttributeType.Time.getResource().equals(wellKnownType))		
			{
				if("".equals(rawValue))
					return null;
				rawValue = removeQuotes(rawValue);
				// Tries the XSD time form first, then the locale's time styles.
				Date date = getTime(rawValue, locale);
				if(date == null)
					throw new InvalidCsvException(NLS.bind(
							RRSNLS.getNLS(ImportServiceMessages.class).Invalid_Date_Value,
							rawValue, ""), new IllegalStateException());
				String formattedString = DateFormatUtil.formatWithTimezoneFromDate("HH:mm:ss",date, locale);
				// Fractional seconds found in the raw text are appended after a dot, so the
				// written time keeps its precision.
				String fs = DateFormatUtil.getFractionalSecondsFromString(rawValue);
				if(fs != null && fs.length() > 0){
					formattedString += '.';
					formattedString += fs;
				}
				values[counter] = model.createTypedLiteral(formattedString, wellKnownTypeUri);
			}
			else if(WellKnownAttributeType.User.getResource().equals(wellKnownType)) 
			{
				if("".equals(rawValue))
					return null;
				// Users are looked up by name; when several match, the first URL is used.
				List<String> userUrls = jazzUsers.getJazzUsersByNameAsUrl(this.getContext(), rawValue);
				// No match fails the row with the user-not-found message.
				if(userUrls.size() > 0){
					values[counter] = model.createResource(userUrls.get(0));
				}
				else
					throw new InvalidCsvException(NLS.bind(
							RRSNLS.getNLS(ImportServiceMessages.class).User_Not_Found,
							rawValue, ""), new IllegalStateException());
			}
			else if(WellKnownAttributeType.Boolean.getResource().equals(wellKnownType)) 
			{	
				if("".equals(rawValue))
					return null;
				// Lower-cased, so "TRUE" is stored as "true".
				rawValue = rawValue.toLowerCase();
				values[counter] = model.createTypedLiteral(rawValue,wellKnownTypeUri);
			}
			else 
			{
				// Empty integer, float and duration values give null; empty values of other types
				// go on to become empty literals.
				if ("".equals(rawValue) && 
						(WellKnownAttributeType.Integer.getResource().equals(wellKnownType) ||
						WellKnownAttributeType.Float.getResource().equals(wellKnownType) ||
						WellKnownAttributeType.Duration.getResource().equals(wellKnownType)))
					return null;
				// Only the String type is written without the type URI.
				if (WellKnownAttributeType.String.getResource().equals(wellKnownType)) {
					isMarkup = true;
				} else {
					isMarkup = false;
				}
				// String values become xsd:string literals through Jena's Java type mapping; every
				// other type is typed with its well-known URI, so an integer cell "42" becomes
				// "42" with that datatype.
				values[counter] = isMarkup ?	model.createTypedLiteral(rawValue) : model.createTypedLiteral(rawValue,wellKnownTypeUri);
			}
			// counter tracks the slot for the next value.
			counter++;
		}
		
		// Reached only when no value returned early.
		return values;
	}
	
	/**
	 * Removes every double quote, not only surrounding ones: "\"abc\"" becomes "abc". Null and
	 * quote-free strings are returned unchanged.
	 */
	public static String removeQuotes(String str)
	{
		 if ( str !=null && str.contains("\"")){
      	   return str.replaceAll("\"", "");
         }
      	 return str;
	}
	
	/**
	 * Returns the first defaultValue statement of the first resource carrying one, or null.
	 */
	private Statement getDefaultValue(Model attributeDefinition)
	{
		ResIterator resIterator = attributeDefinition.listResourcesWithProperty(RRMType.defaultValue);
		if (resIterator.hasNext())
		{
			Resource resource = resIterator.next();
			Statement statement = resource.getProperty(RRMType.defaultValue);
			return statement;
		}
		
		return null;
	}
	
	/**
	 * Collects every defaultValue statement of every resource in the model, so multi-valued
	 * defaults come back as several statements.
	 */
	private List<Statement> getDefaultValues(Model attributeDefinition)
	{
		List<Statement> statements = new ArrayList<Statement>();
		ResIterator resIterator = attributeDefinition.listResourcesWithProperty(RRMType.defaultValue);
		// The order follows the model's iteration order.
		while (resIterator.hasNext())
		{
			Resource resource = resIterator.next();
			StmtIterator pit = resource.listProperties(RRMType.defaultValue);
			while(pit.hasNext()){
				Statement statement = pit.next();
				if(statement != null){
					statements.add(statement);
				}
			}
		}	
		return statements;
	}
	
	/**
	 * Returns the first mandatory statement found, or null when the definition has none; callers
	 * read its object as a boolean.
	 */
	private Statement getMandatory(Model attributeDefinition )
	{
		ResIterator	resIterator = attributeDefinition.listResourcesWithProperty(RRMType.mandatory);
		if (resIterator.hasNext())
		{
			Resource resource = resIterator.next();
			Statement statement = resource.getProperty(RRMType.mandatory);
			return statement;
		}
		return null;
	}
	
	/**
	 * Creates a resource with the given URI in the given model.
	 */
	private Resource makeResource(Model model, String url) {
		Resource relativeResource = model.createResource(url);
		return relativeResource;
	}

	/**
	 * Runs a SPARQL query in the task's context through QueryServiceUtil and returns its results.
	 */
	public QueryResults getQueryResults(String queryStr) throws IOException {
		QueryResults queryResults;
		queryResults = QueryServiceUtil.querySparql(queryStr, getContext(),
				null, true, false);
		return queryResults;
	}

	/**
	 * The ICU format styles, tried in this order from FULL to SHORT by the locale-based parsers.
	 */
	public static final int[] FormatStyles =
	{ DateFormat.FULL, DateFormat.LONG, DateFormat.MEDIUM, DateFormat.SHORT };
	
	/**
	 * Patterns tried in order by getUTCDate and getStandardDate; the first pattern that parses
	 * strictly wins, and text after the parsed part is ignored by SimpleDateFormat.
	 */
	public static final String DATE_FORMATS[] =
	{ "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss'Z'", // ISO 8601
			"EEE, dd MMM yyyy HH:mm:ss z", // RFC 822
			"EEEE, dd-MMM-yy HH:mm:ss z",  // RFC 850
			"MMM dd, yyyy hh:mm:ss aa zzz", "yyyy-MM-dd'T'HH:mm:ss", "EEE MMM d HH:mm:ss yyyy",// Regular ANSI C time format
			"yyyy-MM-dd",
			"hh:mm:ss aa zzz", "HH:mm:ss", };
	
	/**
	 * Tries the fixed date formats in GMT first, then the locale's date-time styles.
	 * 
	 * @param dateString
	 * @param locale
	 * @return date, or null if all attempts failed.
	 */
	private Date getDateTime(String dateString, Locale locale)
	{
		// Fixed patterns in GMT are tried before any locale-specific style.
		Date parseDate = getUTCDate(dateString);
		if (parseDate != null)
			return parseDate;
		// All 16 combinations of date and time styles are tried; the first that parses wins.
		for (int dateStyle : FormatStyles)
			for (int timeStyle : FormatStyles)
			{
				DateFormat dateFormat = DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale);
				try
				{
					// The first successful parse is returned right away.
					return dateFormat.parse(dateString);
				}
				catch (ParseException e)
				{
					; // formatter didn't like string
				}
			}
		return null;
	}

	/**
	 * Same approach as getDateTime but without the GMT setting and with date-only styles.
	 */
	private Date getDate(String dateString, Locale locale)
	{
		// The fixed patterns are parsed in the JVM's default time zone.
		Date parseDate = getStandardDate(dateString, locale);
		if (parseDate != null)
			return parseDate;
		// Falls back to the locale's four date-only styles.
		for (int dateStyle : FormatStyles)
		{
			DateFormat dateFormat = DateFormat.getDateInstance(dateStyle, locale);
			try
			{
				return dateFormat.parse(dateString);
			}
			catch (ParseException e)
			{
				; // formatter didn't like string
			}
		}
		return null;
	}

	/**
	 * Parses a time value, first as an XSD time string, then with the locale's time styles.
	 */
	private Date getTime(String dateString, Locale locale)
	{
		Date parseDate = null;
		try
		{
			// Any exception from the XSD parse just moves on to the locale styles.
			parseDate = Formatter.timeFromXsdString( dateString );
		}
		catch (Exception e)
		{
			parseDate = null;
		}
		
		if (parseDate != null)
			return parseDate;
		// Tried from FULL to SHORT; the first success wins.
		for (int timeStyle : FormatStyles)
		{
			DateFormat dateFormat = DateFormat.getTimeInstance(timeStyle, locale);
			try
			{
				return dateFormat.parse(dateString);
			}
			catch (ParseException e)
			{
				; // formatter didn't like string
			}
		}
		return null;
	}
	
	/**
	 * Parses with each fixed pattern in GMT, strictly, returning the first success or null.
	 */
	private Date getUTCDate(String dateString)
	{
		for (String dateFormat : DATE_FORMATS)
		{
			try
			{
				SimpleDateFormat format = new SimpleDateFormat(dateFormat);
				// Strict parsing rejects out-of-range fields such as month 13 instead of rolling
				// them over.
				format.setLenient(false);
				format.setTimeZone(TimeZone.getTimeZone("GMT"));
				Date formatted = format.parse(dateString);
				return formatted;

			}
			catch (Exception ex)
			{
				; // formatter didn't like string
			}
		}
		return null;
	}
	
	/**
	 * Like getUTCDate but in the JVM's default time zone; the locale argument is not used.
	 */
	private Date getStandardDate(String dateString, Locale locale)
	{
		for (String dateFormat : DATE_FORMATS)
		{
			try
			{
				SimpleDateFormat format = new SimpleDateFormat(dateFormat);
				// Strict parsing, as in getUTCDate.
				format.setLenient(false);
				Date formatted = format.parse(dateString);
				return formatted;
			}
			catch (Exception ex)
			{
				; // formatter didn't like string
			}
		}
		return null;
	}


	/**
	 * Cached process area of the import folder, filled by getFolderProcessArea.
	 */
	private String folderProcessArea = null;
	
	/**
	 * Set by execute from the success report or the error report.
	 */
	private ImportReport importReport;

	/**
	 * Module storage used for loading modules and structures and for placeholder URLs.
	 */
	private IModuleStorage storage;

	/**
	 * Null until execute has produced a report.
	 */
	public ImportReport getImportReport()
	{
	    return importReport;
	}
	
	/**
	 * Looks up the folder's process area on first use and caches it.
	 */
	protected String getFolderProcessArea(CsvImportContext importContext) throws Exception
	{
		if ( folderProcessArea == null ){
			folderProcessArea = PermissionsUtil.getProcessAreaForFolder(importContext.getFolderLocationUrl(),getContext());
			// A null result is only logged and is not cached, so the next call looks it up again.
			if ( folderProcessArea == null )
			{
				logger.warn("Error getting project area of the folder");
			}
		}
		return folderProcessArea;
	}
}
