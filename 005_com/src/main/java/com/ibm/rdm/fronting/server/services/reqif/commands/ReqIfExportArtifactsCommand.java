/*
 * Produces a ReqIF export package for a project. It resolves the selected modules and artifacts,
 * follows the artifacts they reference and converts each of them to ReqIF XML. It then zips that
 * XML with the binaries of wrapped resources and posts the zip to the ReqIF packages service.
 * execute runs the phases in a fixed order (artifacts and modules, then links, types, views, tags
 * and folders) because later phases filter on the sets the first phase fills: processedArtifacts,
 * referencedTypes, boundResourceToResourceMap, resourceInFoldersSet and the wrapped-resource maps.
 * Each ReqIF section is buffered in its own in-memory writer so it can be filled out of order and
 * concatenated in schema order, while a separate namespace-aware writer collects the
 * tool-extension metadata. ModelToReqIFXMLConverter produces the XML for each item; this class
 * chooses what to export, publishes progress and records per-item and summary statuses.
 */
package com.ibm.rdm.fronting.server.services.reqif.commands;

import com.google.common.collect.Lists;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.folder.ContainedResource;
import com.ibm.rdm.fronting.server.common.folder.ContainedResources;
import com.ibm.rdm.fronting.server.common.folder.Folder;
import com.ibm.rdm.fronting.server.common.folder.Parent;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMLinkPreferences;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMReqIF;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMWrapperResource;
import com.ibm.rdm.fronting.server.common.linkPreferences.LinkPreferences;
import com.ibm.rdm.fronting.server.common.modules.Module;
import com.ibm.rdm.fronting.server.common.query.Binding;
import com.ibm.rdm.fronting.server.common.query.DescribeEntry;
import com.ibm.rdm.fronting.server.common.query.DescribeResult;
import com.ibm.rdm.fronting.server.common.query.DescribeResults;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.reqif.WrappedResource;
import com.ibm.rdm.fronting.server.common.reqif.service.ContentConfiguration;
import com.ibm.rdm.fronting.server.common.reqif.service.HierarchyFolder;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFDefinition;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFPackageDescriptor;
import com.ibm.rdm.fronting.server.common.reqif.service.ReqIFViewDefinition;
import com.ibm.rdm.fronting.server.common.requirements.Artifact;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;
import com.ibm.rdm.fronting.server.common.tag.Scope;
import com.ibm.rdm.fronting.server.common.util.RelativeUriUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.views.GridView;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.CoreServices;
import com.ibm.rdm.fronting.server.core.IServiceExchange;
import com.ibm.rdm.fronting.server.core.IServiceRequest;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.internal.IDoNothingInterface;
import com.ibm.rdm.fronting.server.core.internal.IInternalExecutionService;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.request.IRRSServiceCommand;
import com.ibm.rdm.fronting.server.core.internal.request.RRSCommandStatus;
import com.ibm.rdm.fronting.server.core.nav.Bookmark;
import com.ibm.rdm.fronting.server.core.nav.BookmarkParams;
import com.ibm.rdm.fronting.server.core.nav.ContainedResourceParams;
import com.ibm.rdm.fronting.server.core.nav.IBookmarkService;
import com.ibm.rdm.fronting.server.core.nav.IContainedResourcesService;
import com.ibm.rdm.fronting.server.core.query.IQueryService;
import com.ibm.rdm.fronting.server.core.query.QueryParams;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.rrs.modules.internal.AbstractModuleGetRequest;
import com.ibm.rdm.fronting.server.rrs.modules.internal.common.ModuleResourceSummary;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.IModuleStorage;
import com.ibm.rdm.fronting.server.rrs.modules.internal.storage.impl.ModuleStorage;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.RDMStatus;
import com.ibm.rdm.fronting.server.services.folders.IFolderHelper;
import com.ibm.rdm.fronting.server.services.linkPreferences.command.LinkPreferencesGetRequest;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.ProjectTemplateProgress;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.repurpose.referenceFixUp.RRCContentLinksSaxHandler;
import com.ibm.rdm.fronting.server.services.repurpose.referenceFixUp.ReferencedArtifactsHelper;
import com.ibm.rdm.fronting.server.services.reqif.internal.ReqIFServiceMessages;
import com.ibm.rdm.fronting.server.services.reqif.internal.ReqIfPackageUploadPostRequest;
import com.ibm.rdm.fronting.server.services.reqif.internal.ReqIfZipUtil;
import com.ibm.rdm.fronting.server.services.reqif.internal.XMLNamespaceAwareWriter;
import com.ibm.rdm.fronting.server.services.reqif.internal.XMLWriter;
import com.ibm.rdm.fronting.server.services.requirements.internal.RequirementCommandHelper;
import com.ibm.rdm.fronting.server.services.requirements.internal.ServiceRequestToCommandBridge;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.services.uid.AlternateIDExportMapping;
import com.ibm.rdm.fronting.server.services.uid.IAlternateIDExportMapping;
import com.ibm.rdm.fronting.server.services.uid.IAlternateIDService;
import com.ibm.rdm.fronting.server.services.vvc.IConfigurationCacheService;
import com.ibm.rdm.fronting.server.services.vvc.QueryScopeParameters;
import com.ibm.rdm.fronting.server.services.wrappedresources.internal.WrapperResourceUtil;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.RelativeUriHelper;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.eclipse.osgi.util.NLS;

/**
 * Command that performs one export in execute; its instance collections are filled by the early
 * phases and read by the later ones, so they carry state across the whole run rather than across
 * calls.
 */
public class ReqIfExportArtifactsCommand extends BaseReqifImportExportStatusCommand {

	private static final Log logger = LogFactory.getLog(ReqIfExportArtifactsCommand.class);

	/**
	 * URIs of exported modules and artifacts (or the artifacts that module bindings point to)
	 * whose parent folders should be exported; buildContainedFolderTree drains this set until it
	 * is empty.
	 */
	private final HashSet<String> resourceInFoldersSet = new HashSet<String>();
	/**
	 * Maps a module binding URL to the artifact it binds; the values count as exported ends when
	 * links and tag associations are filtered, and the map is handed to generateCoreArtifacts.
	 */
	private final HashMap<String, String> boundResourceToResourceMap = new HashMap<String, String>();
	/**
	 * Supplies the content configurations, the reference depth, the identifier and the switches
	 * that decide whether links, views, tags, folders and wrapper resources are exported.
	 */
	private final ReqIFDefinition reqIFDefinition;
	/**
	 * Set from the Location header returned by the package upload; stays null until
	 * generateReqIFPackageResource receives such a header.
	 */
	private String reqifPackageUri;
	// map of wrapped resource identifier to wrappedResource object
	private final HashMap<String, WrappedResource> wrappedResourcesHashMap = new HashMap<String, WrappedResource>();
	// keep track of resources found in a wrapped resource search that are not themselves wrapped resources
	private final HashSet<String> nonWrappedResourceSet =new HashSet<String>();
	int uniqueArtifactNameCount = 1;
	int uniqueModuleNameCount = 1;
	
	// the set of artifacts that have been processed - used to ensure that
	// we don't emit an artifact twice and that we don't emit a link
	// where the target of the link has not been exported
	private final Set<String> processedArtifacts = new HashSet<String>();

	// the set of modules that have been processed
	private final Set<String> modules = new HashSet<String>();

	// the set of types that should be emitted - during the export process
	// this set will be populated with all the types on artifacts that get exported
	private final Set<String> referencedTypes = new HashSet<String>();

	// the set of types to add a heading attribute definition to
	private final Set<String> typesToAddHeadingTo = new HashSet<String>();
	
	// a map from the resource uri to the wrapped resource id
	private final HashMap<String,String> linkedArtifactsToWrappedResources = new HashMap<String,String>();
	
	protected final static String EMPTY_STRING = "";

	public static final String EMPTY_URL_PLACEHOLDER = "http://emptyAboutUrlWorkaround"; //$NON-NLS-1$
	
	/**
	 * Scopes the type system lookup, the ID mapping, the link preferences request and the
	 * owning-context header of the upload; a folder whose parent resolves to this URI becomes the
	 * root of the folder tree.
	 */
	private String projectUri = null;
	/**
	 * Passed unchanged to every converter call that takes enumeration types.
	 */
	private List<String> enumTypes;

	/**
	 * The "Total Available" figure shown in several summaries; only buildContainedFolderTree
	 * assigns it, resetting it to zero and counting each HierarchyFolder it creates.
	 */
	private int totalCount;
	/**
	 * Shared per-phase counter: each phase resets it before counting and reads it for its own
	 * summary status, which works because the phases run one after another.
	 */
	private int exportCount;
	/**
	 * Maps resource URIs to their ReqIF identifiers; getIDAndSetIfNotExist can add entries during
	 * the export, and execute persists the mapping afterwards when isIdsUpdated reports new IDs.
	 */
	private IAlternateIDExportMapping idMappingForExport;
	/**
	 * Created in execute once the well-known attribute definitions are known, because it takes
	 * them as constructor arguments; it also receives wrappedResourcesHashMap and
	 * linkedArtifactsToWrappedResources, which this class keeps filling after construction.
	 */
	private ModelToReqIFXMLConverter converter;

	
	/**
	 * In-memory XML buffer for one ReqIF section, so a section can be written during any phase and
	 * read back as text when the final document is assembled.
	 */
	class OutputWriter {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		XMLWriter xmlWriter;
		
		public OutputWriter() {
			try {
				// If the writer cannot be created the exception is only logged, leaving xmlWriter
				// null.
				xmlWriter = new XMLWriter(byteStream, false, 3);
			} catch (UnsupportedEncodingException e) {
				ReqIfExportArtifactsCommand.logger.error(e.getMessage(), e);
			}			
		}
		
		/**
		 * Flushes before closing so that all buffered XML reaches byteStream; call this before
		 * getString.
		 */
		public void close() {
			xmlWriter.flush();
			xmlWriter.close();			
		}
		
		/**
		 * Decodes the buffered bytes as UTF-8; returns null only when that encoding is reported
		 * unsupported, after logging the error.
		 */
		public String getString() {
			String stringVal = null;
			try {
				stringVal = byteStream.toString("UTF-8");
			} catch (UnsupportedEncodingException e) {
				ReqIfExportArtifactsCommand.logger.error(e.getMessage(), e);
			}
			return stringVal;
		}
	}
	
	/**
	 * The section writers are filled by different phases but appended to the output in this order:
	 * data types, spec types, spec objects, spec relations, specifications and then spec relation
	 * groups.
	 */
	private final OutputWriter dataTypesOutputWriter = new OutputWriter();
	private final OutputWriter specTypesOutputWriter = new OutputWriter();
	private final OutputWriter specObjectsOutputWriter = new OutputWriter();
	private final OutputWriter specRelationsOutputWriter = new OutputWriter();
	private final OutputWriter specificationsOutputWriter = new OutputWriter();
	// filled after all the writers above but appended
	// immediately after the specifications
	private final OutputWriter specRelationGroupsOutputWriter = new OutputWriter();

	/**
	 * URIs of the project's well-known attribute definitions; each stays null when the type system
	 * lacks it or the lookup in execute fails before reaching it.
	 */
	private String primaryTextAttDef;
	private String dcTermsIdentifierAttrDef;
	private String titleAttDef;
	private String descriptionAttDef;
	/**
	 * Extracts the references held in an artifact's content, resolved against the front-side URL.
	 */
	private ReferencedArtifactsHelper raHelper = new ReferencedArtifactsHelper(
			Config.getInstance().getRDMFrontSideURL());
	/**
	 * Together with moduleArtifactFormat, detects artifacts whose format attribute marks them as
	 * modules; detection is skipped when this definition is null.
	 */
	private String artifactFormatAttDef = null;
	private String moduleArtifactFormat = null;

	/**
	 * Protected so that instances are obtained through create.
	 */
	protected ReqIfExportArtifactsCommand(InternalHttpExecutionContext context,
			ReqIFDefinition definition, String projectUri) {
		super(context);
		reqIFDefinition = definition;
		this.projectUri = projectUri;
	}

	/**
	 * Builds a fresh status model holding one blank node with the phase message and publishes it
	 * as Running; the percent values used by this class rise from 5, through 10 to 70 during
	 * artifact batches, up to 98.
	 */
	private void publishRunningStatus(int percent, String phaseMessage) {
		Model statusModel = RRMModel.initialiseRRMModel();
		Resource rootResource = statusModel.createResource();
		rootResource.addProperty(
				ProjectTemplateProgress.taskPhase, statusModel.createTypedLiteral(phaseMessage));				
		publishStatus(RRSCommandStatus.Running.name(), phaseMessage, percent, getJfsServices(), statusModel);
	}
	
	@Override
	protected void execute() throws Exception {
		String progressMessage = RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_74;
		publishRunningStatus(5, progressMessage); 
		StringBuffer outputBuf = new StringBuffer();
		try {
			reqIFDefinition.isIncludeArtifacts();
			
			reqIFDefinition.isIncludeArtifactTypes();
			
			primaryTextAttDef = null;
	
	
			// The lookups share one try block, so a failure logs the error and leaves this
			// definition and all later ones null, while the export continues with whatever was
			// found.
			try {
				// look up the well-known attribute definitions and formats of the project's type system
				IProjectTypeSystemProvider projectTypeSystemProvider = (IProjectTypeSystemProvider) Activator.getInstance().getService(IProjectTypeSystemProvider.class);
				IProjectTypeSystem projectTypeSystem = projectTypeSystemProvider.getProjectTypesystem(projectUri, getContext().getConfiguration());

				Resource projectScopedPrimaryTextAttrDef =  projectTypeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.PrimaryText);
				if (projectScopedPrimaryTextAttrDef != null) {
					primaryTextAttDef = projectScopedPrimaryTextAttrDef.getURI();
				}

				Resource projectScopedTitleAttrDef =  projectTypeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Title);
				if (projectScopedTitleAttrDef != null) {
					titleAttDef = projectScopedTitleAttrDef.getURI();
				}
				
				Resource projectScopedDescriptionAttrDef =  projectTypeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Description);
				if (projectScopedDescriptionAttrDef != null) {
					descriptionAttDef = projectScopedDescriptionAttrDef.getURI();
				}

				Resource projectScopedAritfactFormatAttrDef =  projectTypeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.ArtifactFormat);
				if (projectScopedAritfactFormatAttrDef != null) {
					artifactFormatAttDef = projectScopedAritfactFormatAttrDef.getURI();
				}
				
				Resource modelFormatValue =  projectTypeSystem.getWellKnownArtifactFormat(RRMType.ArtifactFormats.Module);
				if (modelFormatValue != null) {
					moduleArtifactFormat = modelFormatValue.getURI();
				}
				
				Resource dcTermsIdentifierResource =  projectTypeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Identifier);
				if (dcTermsIdentifierResource != null) {
					dcTermsIdentifierAttrDef = dcTermsIdentifierResource.getURI();
				}

			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}

			// The alternate ID service builds the URI-to-identifier mapping here and later
			// persists any identifiers created during the export.
			IAlternateIDService alternateIDService = (IAlternateIDService) Activator
					.getInstance().getService(IAlternateIDService.class);

			try {
				this.idMappingForExport = alternateIDService
						.buildAlternateIDMappingForExport(projectUri, getContext());
			} catch (RRSException e) {
				logger.error(e.getMessage(), e);
			}

			// A failed build leaves the mapping null, so an empty mapping for the project is used
			// and identifiers are created on demand instead.
			if (idMappingForExport == null) {
				// if an error occurred, fall back to an empty ID mapping
				idMappingForExport = new AlternateIDExportMapping(projectUri,null);
			}
			
			// the overall status object, handed to the converter so it can report errors
			final RDMStatus rdmStatus = getRDMStatus();
			
			// linkfixupWarnings comes from the base class and is filled by the converter;
			// addLinkFixupWarningsToStatus reports it after each item.
			converter = new ModelToReqIFXMLConverter(projectUri,
					getContext(), this.idMappingForExport, linkfixupWarnings, wrappedResourcesHashMap, 
					linkedArtifactsToWrappedResources, primaryTextAttDef, 
					titleAttDef,descriptionAttDef, dcTermsIdentifierAttrDef,rdmStatus);
	
			ByteArrayOutputStream bos = null;
			ZipOutputStream zipOutputStream = null;
	
			// start of XML construction for ReqIF

			ByteArrayOutputStream coreBos = new ByteArrayOutputStream();
			// generateStart writes the document opening; the writer is flushed and closed before
			// the buffer is decoded so that no content is lost.
			XMLWriter coreWriter = new XMLWriter(coreBos);
			converter.generateStart(coreWriter);
			coreWriter.flush();
			coreWriter.close();
		
			String coreString = coreBos.toString("UTF-8");
			outputBuf.append(coreString);

			// the extended metadata is collected separately and appended to the ReqIF content as tool extensions
			ByteArrayOutputStream extendedMetadataBos = new ByteArrayOutputStream();
			// Collects everything that goes inside TOOL-EXTENSIONS; every phase writes into it,
			// and it is appended only after the end of the core content.
			XMLNamespaceAwareWriter extendedMetadataWriter = new XMLNamespaceAwareWriter(extendedMetadataBos, false, 1, "rm");
			
			// Both extension wrappers are opened here and closed just before this writer is
			// flushed, so every later phase writes inside them.
			extendedMetadataWriter.startTagIgnorePrefix("TOOL-EXTENSIONS", null, true); //$NON-NLS-1$
			extendedMetadataWriter.startTagIgnorePrefix("REQ-IF-TOOL-EXTENSION", null, true);//$NON-NLS-1$
			extendedMetadataWriter.startTag("EXCHANGE-CONVERSATION", "reqif-common", null); //$NON-NLS-1$ //$NON-NLS-2$
			
			// The exchange conversation identifier carries the definition's identifier, the same
			// value passed to the package upload.
			extendedMetadataWriter.startTag("IDENTIFIER", "reqif-common", null, false); //$NON-NLS-1$ //$NON-NLS-2$
			extendedMetadataWriter.append(reqIFDefinition.getIdentifier());
			extendedMetadataWriter.endTag("IDENTIFIER", "reqif-common", false); //$NON-NLS-1$ //$NON-NLS-2$
			extendedMetadataWriter.endTag("EXCHANGE-CONVERSATION", "reqif-common"); //$NON-NLS-1$ //$NON-NLS-2$

			
			List<ContentConfiguration> contentConfigurations = reqIFDefinition
					.getContentConfigurations();
	
			// Must run before every other phase: it writes the specifications and spec objects and
			// fills the processed, type, binding, folder and wrapped-resource collections that
			// links, types, tags and folders read.
			writeOutModulesAndArtifacts(extendedMetadataWriter,
					contentConfigurations);
	

			// The zip stream is created here but receives entries only after the complete XML has
			// been assembled.
			bos = new ByteArrayOutputStream();
			zipOutputStream = new ZipOutputStream(
					new BufferedOutputStream(bos));
	
			// Written after the artifacts because wrappedResourcesHashMap and
			// linkedArtifactsToWrappedResources are filled while artifacts are processed.
			converter.convertWrappedResources(extendedMetadataWriter);
	
			converter.convertDiagramAssets(extendedMetadataWriter);
	
			progressMessage = RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_74;
			publishRunningStatus(75, progressMessage); 
			// remember the link types referenced by exported links so we don't write link types that aren't referenced
			Set<String> referencedLinkTypes = new HashSet<String>();

			if (reqIFDefinition.isIncludeLinks()) {
				writeOutLinks(specRelationsOutputWriter.xmlWriter,extendedMetadataWriter,referencedLinkTypes);
				progressMessage = RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_74;
				publishRunningStatus(80, progressMessage); 
			}
	
			// Runs after artifacts and links because it emits only the types in referencedTypes
			// and referencedLinkTypes; it runs even when links are excluded, in which case link
			// types come from link preferences alone.
			writeOutTypes(extendedMetadataWriter,referencedLinkTypes);
			progressMessage = RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_74;
			publishRunningStatus(85, progressMessage); 
	
			if (reqIFDefinition.isIncludeViews()) {
				writeOutViews(extendedMetadataWriter, reqIFDefinition.getViews());
				progressMessage = RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_74;
				publishRunningStatus(90, progressMessage); 
			}

			if (reqIFDefinition.isIncludeTags()) {
				writeOutTags(extendedMetadataWriter);
				progressMessage = RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_76;
				publishRunningStatus(92, progressMessage); 
			}

			// now grab all content collected in other writers		
			dataTypesOutputWriter.close();
			outputBuf.append(dataTypesOutputWriter.getString());
			
			specTypesOutputWriter.close();
			outputBuf.append(specTypesOutputWriter.getString());

			specObjectsOutputWriter.close();
			outputBuf.append(specObjectsOutputWriter.getString());
			
			specRelationsOutputWriter.close();
			outputBuf.append(specRelationsOutputWriter.getString());
			
			specificationsOutputWriter.close();
			outputBuf.append(specificationsOutputWriter.getString());
			
			// spec relation groups
			converter.generateSpecRelationGroups(specRelationGroupsOutputWriter.xmlWriter);
			specRelationGroupsOutputWriter.close();
			outputBuf.append(specRelationGroupsOutputWriter.getString());
			
			// end core content
			coreBos = new ByteArrayOutputStream();
			// generateEndCoreContent closes the core content, so the tool extensions appended
			// below follow it.
			coreWriter = new XMLWriter(coreBos, false,3);
			converter.generateEndCoreContent(coreWriter);
			coreWriter.flush();
			coreWriter.close();
		
			coreString = coreBos.toString("UTF-8");
			outputBuf.append(coreString);
			
			// Receives the binding-to-artifact map built while converting module bindings and
			// writes its output into the extensions.
			converter.generateCoreArtifacts(boundResourceToResourceMap, extendedMetadataWriter);
			
			// Runs after every artifact has been converted because it consumes
			// resourceInFoldersSet, which buildContainedFolderTree empties.
			if (reqIFDefinition.isIncludeFolders()) {
				processFolders(extendedMetadataWriter);
			}
			
			// Both wrapper tags opened at the start of the extensions are closed here, before the
			// writer is flushed and its text appended.
			extendedMetadataWriter.endTagIgnorePrefix("REQ-IF-TOOL-EXTENSION", true); //$NON-NLS-1$
			extendedMetadataWriter.endTagIgnorePrefix("TOOL-EXTENSIONS", true); //$NON-NLS-1$

			extendedMetadataWriter.flush();
			extendedMetadataWriter.close();
			
			String metadataStr = extendedMetadataBos.toString("UTF-8");
			outputBuf.append(metadataStr);

	
			// generate end

			coreBos = new ByteArrayOutputStream();
			// generateEnd writes the closing of the document, completing the XML in outputBuf.
			coreWriter = new XMLWriter(coreBos, false,1);
			converter.generateEnd(coreWriter);
			coreWriter.flush();
			coreWriter.close();
		
			coreString = coreBos.toString("UTF-8");
			outputBuf.append(coreString);
			progressMessage = RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_74;
			publishRunningStatus(95, progressMessage); 	

			// if any IDs were created on the fly, this will save the mapping back out
			if (idMappingForExport.isIdsUpdated()) {
				alternateIDService.persistAlternateIDMapping(
						idMappingForExport, getContext());
			}
	
			// creates a zip stream one entry at a time
			String reqifFileName = null;
			// The name is fixed, so the check always adds the suffix: "Requirements" becomes
			// "Requirements.reqif".
			reqifFileName = "Requirements";
			if (!reqifFileName.endsWith(".reqif")) {
				reqifFileName = reqifFileName+".reqif";
			}
	
			// write the reqif xml as entry #1 in the zip file

			try {
				// The ReqIF XML is the first zip entry; a failure is only logged and the zip still
				// receives the wrapped binaries.
				ReqIfZipUtil.createZipEntry(outputBuf.toString().getBytes("UTF-8"), reqifFileName,  //$NON-NLS-1$
						zipOutputStream);
			} catch (Exception e) {
				logger.error(e);
			}

			// Binaries are written after the XML; the map is cleared once they are in the zip.
			exportWrappedResourcesToZip(zipOutputStream);
			wrappedResourcesHashMap.clear();
						
			try {
				// Closing the zip stream finishes the archive and flushes the buffered stream,
				// which must happen before bos.toByteArray is read.
				zipOutputStream.close();
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
			zipOutputStream = null;
	
			// Uploads the finished zip and copies the upload's Location header and status line
			// onto this command's response.
			generateReqIFPackageResource(bos.toByteArray(), HttpContentTypes.ApplicationZip.getMimeType(), reqIFDefinition.getUri());
			progressMessage = RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_74;
			publishRunningStatus(98, progressMessage); 
		

		} catch (Throwable e) {
			// Catches Throwable, so any failure in the phases ends the export with only a log
			// entry.
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Queries the public tags, then for each tag queries the resources carrying it and keeps those
	 * that are part of this export; a tag is written only when at least one such resource remains.
	 * Associations are written afterwards in a separate block. A failing query is rethrown as a
	 * bad request exception.
	 */
	private void writeOutTags(XMLNamespaceAwareWriter extendedMetadataWriter) {
		converter.generateTagsStart(extendedMetadataWriter);
		exportCount = 0;
		
		IQueryService queryService=(IQueryService) Activator.getInstance().getService(IQueryService.class);
		QueryParams params = getContext().getQueryParams();
		params.setProjectContext(projectUri);
		StringBuilder queryBuilder = buildPublicTagsQuery(getContext());

		QueryResults results = null;
		try {
			IServiceResponse queryResponse = queryService.query(params.setQuery(queryBuilder.toString()));
			results = (QueryResults)queryResponse.getAdapter(QueryResults.class);
		} catch (RRSException e) {
			throw RRSException.newBadRequestException(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIFPackageServiceInternal_27
					+ e.toString());				
		}
		
		HashMap<String,List<String>> associationMap = new HashMap<String, List<String>>();
		
		if (results != null && !results.getResults().isEmpty()) {
			// The bound artifacts count as exported tag targets; the set is built once so each
			// association check is a hash lookup.
			HashSet<String> uniqueSet = new HashSet<String>(boundResourceToResourceMap.values());
			
			// One association query is issued per public tag, so the number of round trips grows
			// with the number of public tags.
			for (Result result : results.getResults()) {
				Binding uriBinding = result.getBindingByName("uri"); //$NON-NLS-1$
				if (uriBinding != null) {
					String tagUri = uriBinding.getUri();

					StringBuilder buildTagAssociationsQuery = buildTagAssociationsQuery(getContext(), tagUri);
					QueryResults tagAssociationResults = null;
					try {
						IServiceResponse queryResponse = queryService.query(params.setQuery(buildTagAssociationsQuery.toString()));
						tagAssociationResults = (QueryResults)queryResponse.getAdapter(QueryResults.class);
					} catch (RRSException e) {
						throw RRSException.newBadRequestException(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIFPackageServiceInternal_27
								+ e.toString());				
					}
				
					
					if (tagAssociationResults != null && !tagAssociationResults.getResults().isEmpty()) {
						List<String> taggedResourceUris = new ArrayList<String>(tagAssociationResults.getResults().size());
						for (Result tagAssociationResult : tagAssociationResults.getResults()) {
							Binding tagAssociation = tagAssociationResult.getBindingByName("uri"); //$NON-NLS-1$
							if (tagAssociation != null) {
								String taggedResourceUri = tagAssociation.getUri();
								
								// only keep associations to resources that are part of the export
								boolean includedTaggedResource = processedArtifacts.contains(taggedResourceUri);
								boolean includedCoreArtifact = false;

								if (!includedTaggedResource) {
									includedCoreArtifact = uniqueSet.contains(taggedResourceUri);
								}

								if (!includedTaggedResource && !includedCoreArtifact) {
									continue;
								}
									
								taggedResourceUris.add(taggedResourceUri);
							}
						}

						// A tag with no exported resources is neither written nor counted, and it
						// gets no entry in associationMap.
						if (!taggedResourceUris.isEmpty()) {
							associationMap.put(tagUri, taggedResourceUris);
							String name = null;
							String description = null;
							
							// The tags query requires a title and a description, so these bindings
							// are normally present; a missing one leaves name or description null.
							Binding nameBinding = result.getBindingByName("title"); //$NON-NLS-1$
							if (nameBinding != null) {
								name = nameBinding.getLiteral().getContent();
							}
							
							Binding descBinding = result.getBindingByName("description"); //$NON-NLS-1$
							if (descBinding != null) {
								description = descBinding.getLiteral().getContent();
							}
							converter.writeOutTag(tagUri, name, description, extendedMetadataWriter);
							addOKStatus(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_118, "Tags", idMappingForExport.getIDForUri(tagUri),  //$NON-NLS-1$
									name, tagUri, null, tagStatus);
							exportCount++;
						}
					}
				}
			}
		}
		
		addInfoStatus(NLS.bind(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_6,exportCount),
				new String[]{"Total Available","Total Imported"},
				new String[]{String.valueOf(totalCount),String.valueOf(exportCount)},
				summaryStatus);
		converter.generateTagsEnd(extendedMetadataWriter);

		// Reset here so the next summary counts associations rather than tags; for example, two
		// tags with three and one exported resources give 4.
		exportCount = 0;
		
		// now write out all the tagged content
		if (associationMap != null && !associationMap.isEmpty()) {
			// The association block is opened only when some tag has exported resources, so an
			// export without tagged content has no empty association block.
			converter.generateTagAssociationsStart(extendedMetadataWriter);
			Iterator<String> tagIterator = associationMap.keySet().iterator();
			while (tagIterator.hasNext()) {
				String tagUriKey = tagIterator.next();
				List<String> tagAssociations = associationMap.get(tagUriKey);
				converter.writeOutTagAssociation(tagUriKey, tagAssociations, extendedMetadataWriter);
				exportCount += tagAssociations.size();
			}
			addInfoStatus(NLS.bind(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_7,exportCount), new String[]{"Total Available","Total Imported"},
					new String[]{String.valueOf(totalCount),String.valueOf(exportCount)},
					summaryStatus);
	
			
			converter.generateTagAssociationsEnd(extendedMetadataWriter);
		}
	}

	/**
	 * Selects each distinct resource carrying the given tag, in any named graph; tagUri is
	 * inserted as an IRI between angle brackets.
	 */
	private StringBuilder buildTagAssociationsQuery(IDoNothingInterface context, String tagUri) {
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n");  //$NON-NLS-1$
		queryBuilder.append("PREFIX rm: <http://www.ibm.com/xmlns/rdm/rdf/>\n"); //$NON-NLS-1$
		queryBuilder.append("PREFIX rmReqif: <"+XmlNamespaces.ReqIF.getURL()+">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		queryBuilder.append("PREFIX rmTypes: <http://www.ibm.com/xmlns/rdm/types/>\n"); //$NON-NLS-1$
		queryBuilder.append("PREFIX dc: <http://purl.org/dc/terms/>\n"); //$NON-NLS-1$
		queryBuilder.append("PREFIX jfs: <http://galbenia.net/xmlns/foundation/1.0/>\n"); //$NON-NLS-1$
		queryBuilder.append("PREFIX nav: <http://com.ibm.rdm/navigation#>\n"); //$NON-NLS-1$
		queryBuilder.append("\n");//$NON-NLS-1$
		queryBuilder.append("SELECT DISTINCT ?uri\n"); //$NON-NLS-1$
		queryBuilder.append("WHERE { \n"); //$NON-NLS-1$
		queryBuilder.append("GRAPH ?g { \n"); //$NON-NLS-1$
		queryBuilder.append("\t?uri nav:tag <"+tagUri+"> . \n"); //$NON-NLS-1$
		queryBuilder.append("}\n"); //$NON-NLS-1$
		queryBuilder.append("}\n"); //$NON-NLS-1$
		return queryBuilder;
	}

	/**
	 * Selects tags whose scope is "public" and that belong to the tags service collection,
	 * together with their title and description; since none of the patterns is OPTIONAL, a tag
	 * lacking a title or description is not returned.
	 */
	private StringBuilder buildPublicTagsQuery(IDoNothingInterface context) {
		StringBuilder queryBuilder = new StringBuilder();
		queryBuilder.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n");  //$NON-NLS-1$
		queryBuilder.append("PREFIX rm: <http://www.ibm.com/xmlns/rdm/rdf/>\n"); //$NON-NLS-1$
		queryBuilder.append("PREFIX rmReqif: <"+XmlNamespaces.ReqIF.getURL()+">\n"); //$NON-NLS-1$ //$NON-NLS-2$
		queryBuilder.append("PREFIX rmTypes: <http://www.ibm.com/xmlns/rdm/types/>\n"); //$NON-NLS-1$
		queryBuilder.append("PREFIX dc: <http://purl.org/dc/terms/>\n"); //$NON-NLS-1$
		queryBuilder.append("PREFIX jfs: <http://galbenia.net/xmlns/foundation/1.0/>\n"); //$NON-NLS-1$
		queryBuilder.append("PREFIX nav: <http://com.ibm.rdm/navigation#>\n"); //$NON-NLS-1$
		queryBuilder.append("\n"); //$NON-NLS-1$
		queryBuilder.append("SELECT ?uri ?title ?description\n"); //$NON-NLS-1$
		queryBuilder.append("WHERE { \n"); //$NON-NLS-1$
		queryBuilder.append("GRAPH ?g { \n"); //$NON-NLS-1$
		queryBuilder.append("\t?uri nav:scope \"public\" . \n"); //$NON-NLS-1$
		queryBuilder.append("\t?uri dc:isPartOf <"+Config.getInstance().getRDMFrontSideURL()+"/"+RRCConstants.Service.Tags.getName()+"> . \n"); //$NON-NLS-1$ //$NON-NLS-2$
		queryBuilder.append("\t?uri dc:title ?title . \n"); //$NON-NLS-1$
		queryBuilder.append("\t?uri dc:description ?description . \n"); //$NON-NLS-1$
		queryBuilder.append("}\n"); //$NON-NLS-1$
		queryBuilder.append("}\n"); //$NON-NLS-1$
		return queryBuilder;
	}

	/**
	 * For each wrapped resource, reads its binary content in the current configuration and adds it
	 * to the zip; a failure on one resource is logged and the rest are still exported.
	 */
	private void exportWrappedResourcesToZip(ZipOutputStream zipOutputStream) {
		if (wrappedResourcesHashMap != null && !wrappedResourcesHashMap.isEmpty()) {
			for(String wrappedResourceID : wrappedResourcesHashMap.keySet()) {
				WrappedResource wrappedResource = wrappedResourcesHashMap.get(wrappedResourceID);
				String wrappedResourceUrl = wrappedResource.getWrappedResourceUrl();

				// use the version of the wrapped resource in the current configuration if there is one,
				// otherwise the resource URL itself
				InternalHttpExecutionContext context = this.getContext();
				String configUrl = context.getConfiguration();
				// The configuration cache resolves the resource to its version in this
				// configuration; with no version the resource URL itself is read.
				QueryScopeParameters qsp = (QueryScopeParameters)context.getStorageParams().init(new QueryScopeParameters());
				qsp.setConfigurationUri(configUrl);
				qsp.setConceptUri(wrappedResourceUrl);
				IConfigurationCacheService configurationCacheService = ((IConfigurationCacheService) Activator
						.getInstance().getService(IConfigurationCacheService.class));
				String versionUri = configurationCacheService.getVersion(qsp);

				String dataUrl = null;
				if (versionUri != null) {
					dataUrl = versionUri; 
				} else {
					dataUrl = wrappedResourceUrl;
				}

				try {
					// The retrieve runs with OAuth storage parameters and the same configuration,
					// so the binary matches the one referenced by the exported XML.
					IServiceRequest retreiveBinaryDataService = IStorageService.RETRIEVE.create(getContext().getOauthStorageParams().setURI(dataUrl).setConfigurationUri(getContext().getConfiguration()));
					
					IServiceResponse binaryResponse = retreiveBinaryDataService.execute();
					InputStream stream = (InputStream) binaryResponse.getAdapter(InputStream.class);
					String name = wrappedResource.getWrappedResourceFilename();
					// Entries without a file name are named by their wrapped resource identifier,
					// which is also the key of the map.
					if (name == null) {
						name = wrappedResourceID;
					}
					
					try {
						ReqIfZipUtil.createZipEntry(StreamUtil.toBytes(stream), name,
								zipOutputStream);
					} catch (Exception e) {
						logger.error(e.getMessage(), e);
					}
				} catch (RRSException e) {
					LogFactory.getLog(getClass()).error("Error",e); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * Writes specifications for the modules named in the content configurations, then processes
	 * their member artifacts together with the selected artifacts. Artifacts that turn out to be
	 * modules are collected in includedModules and given their own specifications in a second
	 * pass, whose member artifacts are processed the same way.
	 */
	private void writeOutModulesAndArtifacts(
			XMLNamespaceAwareWriter extendedMetadataWriter,
			List<ContentConfiguration> contentConfigurations)
			throws Exception {
		extendedMetadataWriter.startTag("ARTIFACT-EXTENSIONS", null); //$NON-NLS-1$

		// Holds the artifacts gathered while specifications are written;
		// processAllSelectedArtifacts merges it into the artifact list and then clears it.
		HashSet<String> moduleArtifacts = new HashSet<String>();
		List<String> artifacts = new ArrayList<String>();

		// SPECIFICATIONS is opened before any module is converted because writeOutSpecification
		// appends to it; it stays open through the second pass and is closed after both.
		specificationsOutputWriter.xmlWriter.startTag("SPECIFICATIONS", null); //$NON-NLS-1$

		int moduleCount = 0;

		// setup the collections to collect artifacts and modules for the entire content configuration list
		for (ContentConfiguration contentConfiguration : contentConfigurations) {
			String moduleUri = contentConfiguration.getModule();
			if (moduleUri != null) {
				// moduleCount is passed in and returned so the count runs across all
				// configurations and both passes.
				moduleCount = writeOutSpecification(
						extendedMetadataWriter, moduleArtifacts, moduleCount,
						moduleUri);
			}

			// Plain artifacts of every configuration are gathered into one list and processed
			// together after all modules.
			artifacts.addAll(contentConfiguration.getArtifacts());
		}

		publishRunningStatus(10, RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_74); 
		// SPEC-OBJECTS stays open across both passes, so artifacts from both land in one section.
		specObjectsOutputWriter.xmlWriter.startTag("SPEC-OBJECTS", null); //$NON-NLS-1$  
		this.exportCount = 0;
		
		// this is used to collect modules found during the processing of artifacts
		// so that we can process any remaining non-module artifacts				
		ArrayList<String> includedModules = new ArrayList<String>();

		// now start processing all the artifacts and sub children,
		// collecting any modules found among them
		processAllSelectedArtifacts(specObjectsOutputWriter.xmlWriter, extendedMetadataWriter,
				moduleArtifacts, artifacts, includedModules);
		
		// we need to process any modules found as well
		if (!includedModules.isEmpty()) {
			// reset all the collections and start fresh again with the modules
			moduleArtifacts.clear();
			// The selected artifacts were already processed, so only the members of the modules
			// found in the first pass are processed in the second.
			artifacts.clear();
			for(String moduleUri : includedModules) {
				moduleCount = writeOutSpecification(
						extendedMetadataWriter, moduleArtifacts, moduleCount,
						moduleUri);
			}
			// now continue processing as before
			processAllSelectedArtifacts(specObjectsOutputWriter.xmlWriter, extendedMetadataWriter,
					moduleArtifacts, artifacts, includedModules);
		}
		
		// Modules are reported with the same value as available and imported, since only
		// successfully converted modules are counted.
		addInfoStatus(NLS.bind(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand2_8,
				moduleCount),
				new String[]{"Total Available","Total Imported"},
				new String[]{String.valueOf(moduleCount),String.valueOf(moduleCount)},
				summaryStatus);
		specificationsOutputWriter.xmlWriter.endTag("SPECIFICATIONS"); //$NON-NLS-1$

		addInfoStatus(NLS.bind(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand2_1,
				exportCount),
				new String[]{"Total Available","Total Imported"},
				new String[]{String.valueOf(exportCount),String.valueOf(exportCount)},
				summaryStatus);
		specObjectsOutputWriter.xmlWriter.endTag("SPEC-OBJECTS"); //$NON-NLS-1$  
		extendedMetadataWriter.endTag("ARTIFACT-EXTENSIONS"); //$NON-NLS-1$
	}
	
	/**
	 * Writes the specification for one module when it has a version in the current configuration,
	 * and records its ofTypes as referenced types. It also marks the module as processed, as a
	 * module and as a folder member, and adds any link fixup warnings. With no version an error
	 * status is recorded; the returned count is incremented only on conversion.
	 */
	private int writeOutSpecification(
						XMLNamespaceAwareWriter extendedMetadataWriter,
						HashSet<String> moduleArtifacts, int moduleCount,
						String moduleUri)
						throws Exception {
					if (moduleUri != null) {
						ModuleResourceSummary moduleResourceSummary = null;
						IModuleStorage storage = null;
						// Resolving the module's version in the configuration decides whether the
						// module exists in it; storage is created only in that case.
						QueryScopeParameters p = (QueryScopeParameters) getRestParams().init(new QueryScopeParameters());
						p.setConfigurationUri(getContext().getConfiguration());
						p.setConceptUri(moduleUri);
						IConfigurationCacheService configurationCacheService = ((IConfigurationCacheService) Activator.getInstance()
								.getService(IConfigurationCacheService.class));
						String version = configurationCacheService.getVersion(p);
						if(version != null) {
							storage = ModuleStorage.create(getContext());
							moduleResourceSummary = storage.getModuleResourceSummary(moduleUri, true); 
						}
						if (moduleResourceSummary != null) {
							Module module = storage.getModule(moduleUri,
									false, false, false);
	
							if (module.getOfTypeList() != null) {
								for(String ofType : module.getOfTypeList()) {
									referencedTypes.add(ofType);
								}
							}
							
							String structureUri = moduleResourceSummary.getStructure();
							if (structureUri != null) {
								com.ibm.rdm.fronting.server.common.modules.Binding binding = storage.getModuleBinding(
										structureUri, false, true, false);
								// A structure URI without a readable binding is reported as an
								// error that names that URI.
								if (binding == null) {
									addErrorStatus(NLS.bind(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand2_0, structureUri),
											null,
											new String[]{"Type","ReqIF Identifier","URI"},
											new String[]{"Modules", idMappingForExport.getIDForUri(moduleUri),moduleUri}, specificationStatus); //$NON-NLS-1$
								}
	
								// moduleArtifacts is handed to the converter; whatever it holds
								// afterwards is processed as artifacts by
								// processAllSelectedArtifacts.
								String name = converter.convertModuleToSpecification(
										module, binding, null, this.titleAttDef,
										null,
										specificationsOutputWriter.xmlWriter, 
										extendedMetadataWriter, moduleArtifacts, enumTypes, primaryTextAttDef, dcTermsIdentifierAttrDef);
								addOKStatus(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_89, "Modules", idMappingForExport.getIDForUri(moduleUri), //$NON-NLS-1$ 
										name, moduleUri, null, specificationStatus);
								moduleCount++;
								// remember the module uri as something that we're going to put in the folder export
								resourceInFoldersSet.add(moduleUri);
								// add module uri to processed artifacts to prevent
								// links to modules from failing
								processedArtifacts.add(moduleUri);
								// remember the modules in order to emit relations
								modules.add(moduleUri);
							}
						}
						else {
							addErrorStatus(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_90,
									null,
									new String[]{"Type","ReqIF Identifier","URI"},
									new String[]{"Modules", idMappingForExport.getIDForUri(moduleUri), moduleUri}, specificationStatus);				
						}
						addLinkFixupWarningsToStatus(specificationStatus,"Modules", idMappingForExport.getIDForUri(moduleUri), moduleUri);
					}
					return moduleCount;
				}


	/**
	 * Queries every link in the link storage and keeps each link whose subject and object are both
	 * exported, as processed artifacts, modules or bound artifacts. Each kept link records its
	 * predicate as a referenced link type and is converted; each skipped link gets an info status
	 * naming the missing end.
	 */
	private void writeOutLinks(XMLWriter coreContentWriter, XMLNamespaceAwareWriter extendedMetadataWriter, Set<String> referencedLinkTypes)
			throws IOException {
		String linkStorageAreaUrl = Config.getInstance().getRDMFrontSideURL()+"/"+RRCConstants.Service.Links.getName(); //$NON-NLS-1$
		// allLinks is false, so the query requires every link to have an object.
		String queryString = makeLinksQuery(linkStorageAreaUrl,projectUri,false);
	
		QueryResults links = QueryServiceUtil.querySparql(queryString,
				getContext(), null, true, false);
	
		coreContentWriter.startTag("SPEC-RELATIONS", null); //$NON-NLS-1$  
	
		exportCount = 0;

		// resources bound into modules also count as exported link ends
		HashSet<String> coreResources = new HashSet<String>();
		if (boundResourceToResourceMap != null
				&& !boundResourceToResourceMap.isEmpty()) {
			coreResources = new HashSet<String>(boundResourceToResourceMap
					.values());
		}

		boolean addedLinks = false;
	
		for (Result resource : links.getResults()) {
			// resource, subject and object are required by the query, so these bindings are read
			// without null checks.
			String uri = resource.getBindingByName("resource")  //$NON-NLS-1$
					.getUri();
			String subject = resource.getBindingByName("subject")  //$NON-NLS-1$
					.getUri();
			String object = resource.getBindingByName("object")  //$NON-NLS-1$
					.getUri();

            String objectElementId = null;
            String objectElementLabel = null;
            String subjectElementId = null;
            String subjectElementLabel = null;

            // Element ids and labels are OPTIONAL in the query, so each stays null when the link
            // lacks it.
            Binding bindingByName = resource.getBindingByName("objectElementId"); //$NON-NLS-1$
            if (bindingByName != null) {
            	objectElementId = bindingByName.getLiteral().getContent();
            }

            bindingByName = resource.getBindingByName("objectElementLabel"); //$NON-NLS-1$
            if (bindingByName != null) {
            	objectElementLabel = bindingByName.getLiteral().getContent();
            }

            bindingByName = resource.getBindingByName("subjectElementId"); //$NON-NLS-1$
            if (bindingByName != null) {
            	subjectElementId = bindingByName.getLiteral().getContent();
            }

            bindingByName = resource.getBindingByName("subjectElementLabel"); //$NON-NLS-1$
            if (bindingByName != null) {
            	subjectElementLabel = bindingByName.getLiteral().getContent();
            }
            
			boolean includeLink = false;
			if (subject != null && object != null) {
				// For example, with subject A processed and object B present only as a bound
				// artifact, both ends count as included and the link is exported.
				boolean subjectIncluded = processedArtifacts.contains(subject) || coreResources.contains(subject);
				boolean objectIncluded = processedArtifacts.contains(object) || coreResources.contains(object);

				if (subjectIncluded && objectIncluded) {
					includeLink = true;
				}
			}

			if (includeLink) {
				// The extension element is opened lazily on the first kept link so an export
				// without links has no empty element.
				if (!addedLinks) {
					extendedMetadataWriter.startTag("SPEC-RELATION-EXTENSIONS", null); //$NON-NLS-1$ 
					addedLinks = true;
				}

				// modified and predicate are required by the query; the predicate becomes a
				// referenced link type so writeOutTypes emits it.
				String lastModified = resource.getBindingByName("modified") //$NON-NLS-1$
						.getLiteral().getContent();
				String linkType = resource.getBindingByName("predicate") //$NON-NLS-1$
						.getUri();
				// remember the link type references we find here
				if (linkType != null) {
					referencedLinkTypes.add(linkType);
				}
				converter.convertLinkToReqIF(uri, subject, 
					object, 
					linkType, objectElementId, objectElementLabel, subjectElementId, subjectElementLabel, lastModified, coreContentWriter, extendedMetadataWriter);
				exportCount++;
				addOKStatus(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_104, "Links", idMappingForExport.getIDForUri(uri), //$NON-NLS-1$
						null, uri, null, linkStatus);
				// after each link emitted, see if there are any link fixup errors to report
				addLinkFixupWarningsToStatus(linkStatus,"Links", idMappingForExport.getIDForUri(uri),uri);
			} else {
				// When the subject was exported the message names the missing object; otherwise it
				// names the subject, whatever the state of the object.
				if (processedArtifacts.contains(subject)) {
					if (!processedArtifacts.contains(object)) {
						addInfoStatus(NLS.bind(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand2_5,object,uri),
								new String[]{"Type","ReqIF Identifier","URI"},
								new String[]{"Links", idMappingForExport.getIDForUri(uri),uri}, linkStatus); //$NON-NLS-1$						
					}
				} else {
					addInfoStatus(NLS.bind(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand2_3,subject,uri),
							new String[]{"Type","ReqIF Identifier","URI"},
							new String[]{"Links", idMappingForExport.getIDForUri(uri),uri}, linkStatus); //$NON-NLS-1$									
				}
			}
		}
	
		if (addedLinks) {
			extendedMetadataWriter.endTag("SPEC-RELATION-EXTENSIONS"); //$NON-NLS-1$  			
		}
		// SPEC-RELATIONS is written even when no link passes the filter, leaving an empty section.
		coreContentWriter.endTag("SPEC-RELATIONS"); //$NON-NLS-1$ 

		addInfoStatus(NLS.bind(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand2_7,
				exportCount),
				new String[]{"Total Available","Total Imported"},
				new String[]{String.valueOf(totalCount),String.valueOf(exportCount)},
				summaryStatus);

	}

	/**
	 * Reads all requested views in one bulk request and converts each into the VIEWS extension,
	 * passing the exported modules; a runtime failure on one view is logged and the remaining
	 * views are still converted.
	 */
	private void writeOutViews(XMLNamespaceAwareWriter extendedMetadataWriter, List<ReqIFViewDefinition> views)
			throws IOException {
		extendedMetadataWriter.startTag("VIEWS", XmlNamespaces.IBMPublicReqIF.getPrefix(), null); //$NON-NLS-1$ 

		int viewsExported = 0;
		Map<String, ReqIFViewDefinition> uriToViewDefinition = new HashMap<String, ReqIFViewDefinition>();

		// fetch all the views in one bulk request
		List<IServiceRequest> actions = Lists.newArrayList();
		for (ReqIFViewDefinition view : views) {
			String viewUri = view.getViewUri();
			// strip any query string from the view URI
			String[] uriQuerySplit = viewUri.split("\\?");
			String trimmedViewUri = uriQuerySplit[0];
			view.setViewUri(trimmedViewUri);
			actions.add(IStorageService.RETRIEVE.create(getContext().getStorageParams().setURI(trimmedViewUri)));
			uriToViewDefinition.put(trimmedViewUri, view);
		}
		// One bulk round trip retrieves all views; responses are matched back to definitions
		// below.
		Collection<IServiceExchange> responses = CoreServices.bulk(getContext().getRestParams().init(new CoreParams()), actions);
		for (IServiceExchange ex:responses) {
			try {
				// Responses are matched to definitions by server path URI, which must equal the
				// trimmed URI used as the map key.
				String viewUri = ex.getResponse().getServerPathURI();
				Model model = (Model) ex.getResponse().getAdapter(Model.class);
				GridView viewModel = new GridView(model);
				ReqIFViewDefinition reqIFViewDefinition = uriToViewDefinition.get(viewUri);
				converter.convertViewToReqIF(reqIFViewDefinition, viewModel, extendedMetadataWriter, modules);
				viewsExported++;
				addOKStatus(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_119,
						"Views",idMappingForExport.getIDForUri(viewUri),
						viewModel.getTitle(),viewUri,null,viewStatus);
				exportCount++;
			} catch (RuntimeException e) {
				// log the error and soldier on
				logger.error(e.getMessage(), e);
			}
		}
		extendedMetadataWriter.endTag("VIEWS", XmlNamespaces.IBMPublicReqIF.getPrefix()); //$NON-NLS-1$ 
		addViewsInfo(viewsExported);
	}
	

	/**
	 * Reports numExported both as the available and as the imported count.
	 */
	public void addViewsInfo(int numExported) {
		addInfoStatus(NLS.bind(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_46,
				new String[] {String.valueOf(numExported)}),
				new String[]{"Total Available","Total Imported"},
				new String[]{String.valueOf(numExported),String.valueOf(numExported)},
				summaryStatus);
	}



	/**
	 * Writes spec types for the artifact types referenced by exported content, then the referenced
	 * link types, and finally the data types of the attributes seen during conversion, reporting
	 * each. Link preferences are loaded first because they add link types to referencedLinkTypes,
	 * which must be complete before link types are written.
	 */
	private void writeOutTypes(
			XMLNamespaceAwareWriter extendedMetadataWriter, Set<String> referencedLinkTypes)
			throws Exception {

		extendedMetadataWriter.startTag("TYPE-EXTENSIONS", XmlNamespaces.IBMPublicReqIF.getPrefix(), null); //$NON-NLS-1$ 

		// SPEC-TYPES holds both artifact types and link types, so it is closed only after the link
		// type loop.
		specTypesOutputWriter.xmlWriter.startTag("SPEC-TYPES", null); //$NON-NLS-1$  
		
		this.exportCount = 0;
		
		int exportedAttDefCount = 0;

		// for all link preferences defined in the artifact types referenced on exported artifacts
		// we need to find the link types that will/could be used with it.
				
		HashMap<String,LinkPreferences> linkPreferencesMap = getLinkPreferencesForArtifactTypes(referencedLinkTypes);

		// now emit the artifact types referenced by exported artifacts and modules
		for(String ofType : referencedTypes) {
			List<AttDefInfo> exportedAttDefs = new ArrayList<AttDefInfo>();
			String obTypeName = null;
			boolean addHeadingType = typesToAddHeadingTo.contains(idMappingForExport.getIDForUri(ofType));
			try {
				obTypeName = converter.convertObjectTypeToReqIFFormat(null,ofType, specTypesOutputWriter.xmlWriter, extendedMetadataWriter, enumTypes, exportedAttDefs, addHeadingType, primaryTextAttDef, linkPreferencesMap.get(ofType));
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}

			addOKStatus(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_116, "Object Types", idMappingForExport.getIDForUri(ofType), //$NON-NLS-1$ 
					obTypeName, ofType, null, specObjectTypeStatus);
			// after each obtype emitted, see if there are any link fixup errors to report
			addLinkFixupWarningsToStatus(specObjectTypeStatus,"Object Types", idMappingForExport.getIDForUri(ofType),ofType);

			// The converter fills exportedAttDefs with the attribute definitions it wrote for this
			// type, each reported individually.
			for(AttDefInfo attDefInfo : exportedAttDefs) {
				addOKStatus(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_117, "Attribute Definitions", attDefInfo.reqIFID, //$NON-NLS-1$ 
						attDefInfo.name, attDefInfo.url, null, attDefStatus);
			}
			exportedAttDefCount += exportedAttDefs.size();
			exportCount++;
		}
		
		addInfoStatus(NLS.bind(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand2_9,
				this.exportCount),
				new String[]{"Total Available","Total Imported"},
				new String[]{String.valueOf(totalCount),String.valueOf(exportCount)},
				summaryStatus);
		
		// The attribute definition summary is added only when at least one definition was
		// exported.
		if(exportedAttDefCount > 0) {
			addInfoStatus(NLS.bind(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand2_10,
					exportedAttDefCount),
					new String[]{"Total Available","Total Imported"},
					new String[]{String.valueOf(totalCount),String.valueOf(exportCount)},
					summaryStatus);
		}

		exportCount = 0;
		// Includes link types found on exported links and those added from link preferences of
		// exported artifact types.
		for(String linkType : referencedLinkTypes) {
			converter.convertLinkTypeToReqIFFormat(null,linkType, specTypesOutputWriter.xmlWriter, extendedMetadataWriter, enumTypes);
			addOKStatus(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_121, "Object Types", idMappingForExport.getIDForUri(linkType), //$NON-NLS-1$ 
					null, linkType, null, specObjectTypeStatus);
			// after each obtype emitted, see if there are any link fixup errors to report
			addLinkFixupWarningsToStatus(specObjectTypeStatus,"Object Types", idMappingForExport.getIDForUri(linkType),linkType);
			exportCount++;
		}
		
		addInfoStatus(NLS.bind(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand2_11,this.exportCount),
				new String[]{"Total Available","Total Imported"},
				new String[]{String.valueOf(totalCount),String.valueOf(exportCount)},
				summaryStatus);


		specTypesOutputWriter.xmlWriter.endTag("SPEC-TYPES"); //$NON-NLS-1$ 

		this.exportCount = 0;
		dataTypesOutputWriter.xmlWriter.startTag("DATATYPES", null); //$NON-NLS-1$

		// Read only after all spec types have been converted; the converter returns the attribute
		// types it has collected.
		HashSet<String>referencedAttributeTypes = converter.getReferencedAttributeTypes();
		for (String attributeType : referencedAttributeTypes) {
			String longName = converter.convertDataTypeToReqIFFormat(null,attributeType, dataTypesOutputWriter.xmlWriter, extendedMetadataWriter, enumTypes);
			addOKStatus(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_128, "Data Types", //$NON-NLS-1$ 
					idMappingForExport.getIDForUri(attributeType),longName, attributeType, null, dataTypeStatus);
			// after each data type emitted, see if there are any link fixup errors to report
			addLinkFixupWarningsToStatus(dataTypeStatus,"Data Types", idMappingForExport.getIDForUri(attributeType),attributeType);
			exportCount++;
		}
		// The XHTML string data type is written unconditionally, in addition to the referenced
		// attribute types.
		converter.createXHTMLStringDataTypeToReqIFFormat(null, RRMReqIF.DATATYPE_XHTML_STRING_WELL_KNOWN_URI, dataTypesOutputWriter.xmlWriter, extendedMetadataWriter);

		addInfoStatus(NLS.bind(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand2_13,exportCount),
				new String[]{"Total Available","Total Imported"},
				new String[]{String.valueOf(totalCount),String.valueOf(exportCount)},
				summaryStatus);

		dataTypesOutputWriter.xmlWriter.endTag("DATATYPES"); //$NON-NLS-1$

		extendedMetadataWriter.endTag("TYPE-EXTENSIONS", XmlNamespaces.IBMPublicReqIF.getPrefix()); //$NON-NLS-1$ 
	}

	/**
	 * Issues an internal GET to the link preferences service for the project and parses the
	 * RDF/XML response. Each preference whose artifact type is exported and that allows the type
	 * as subject or object is returned, keyed by that type, and its link types are added to
	 * referencedLinkTypes. Any status other than 200 yields an empty map and leaves the set
	 * unchanged.
	 */
	private HashMap<String, LinkPreferences> getLinkPreferencesForArtifactTypes(
			Set<String> referencedLinkTypes) throws Exception, IOException {
		// request all link preferences of the project, keep those with can be subject/object of
		// link types whose artifact type is referenced, and collect their link types
		HashMap<String,LinkPreferences> linkPreferencesMap = new HashMap<String,LinkPreferences>();
		IInternalExecutionService internalExecutionService=(IInternalExecutionService) Activator.getInstance().getService(IInternalExecutionService.class);
		// The correlation id of the current request is reused so the internal call is traced with
		// this export.
		String correlationId = internalExecutionService.getCorrelationIdFromRequest(getContext().getRequest());
		Map<String, String> headers = new HashMap<String, String>();
		String loc = Config.getInstance().getRDMFrontSideURL()+"/"+RRCConstants.Service.LinkPreferences.getName()+"?"+"resourceContext" +"="+projectUri;
		InternalHttpExecutionContext internalContext = internalExecutionService.createCommandContextForGet(null, loc, headers, correlationId, getContext().getConfiguration());
		LinkPreferencesGetRequest getRequest = new LinkPreferencesGetRequest(internalContext, null);
		getRequest.call();
		
		HttpResponse response = internalContext.getResponse();
		if (response.getStatusLine().getStatusCode() == 200) {
			InputStream content = response.getEntity().getContent();
			Model model = RRMModel.initialiseRRMModel();
			model.read(content, "RDF/XML-ABBREV");
			ResIterator resIterator = model.listResourcesWithProperty(RRMLinkPreferences.artifactType);
			while (resIterator.hasNext()) {
				Resource linkPref = resIterator.next();
				// Preferences that allow neither role add no link types, so they are skipped.
				if (linkPref.hasProperty(RRMLinkPreferences.canBeSubjectOf) || linkPref.hasProperty(RRMLinkPreferences.canBeObjectOf)) {
					LinkPreferences linkPreferences = LinkPreferences.fromModel(linkPref.getModel(),linkPref.getURI());
					
					String artifactTypeUrl = linkPreferences.getArtifactTypeUrl();
					if (referencedTypes.contains(artifactTypeUrl)) {
						// A later preference for the same artifact type replaces the earlier one
						// in the map, though its link types were already added to the set.
						linkPreferencesMap.put(artifactTypeUrl,linkPreferences);
						List<String> canBeObjectOfLinkTypes = linkPreferences
								.getCanBeObjectOfLinkTypes();
						for (String linkType : canBeObjectOfLinkTypes) {
							if (!referencedLinkTypes.contains(linkType)) {
								referencedLinkTypes.add(linkType);
							}
						}
						List<String> canBeSubjectOfLinkTypes = linkPreferences
								.getCanBeSubjectOfLinkTypes();
						for (String linkType : canBeSubjectOfLinkTypes) {
							if (!referencedLinkTypes.contains(linkType)) {
								referencedLinkTypes.add(linkType);
							}
						}
					}
				}
			}
		}
		return linkPreferencesMap;
	}

	/**
	 * Writes the folder hierarchy only when buildContainedFolderTree finds a root.
	 */
	private void processFolders(XMLNamespaceAwareWriter extendedMetadataWriter) {
		HierarchyFolder rootFolder = buildContainedFolderTree();

		if (rootFolder != null) {
			converter.generateFolders(rootFolder, extendedMetadataWriter);
		}
	}
	/**
	 * builds a tree of the folders containing the exported modules and artifacts
	 * @return the root folder of the tree, or null if none was found
	 */
	private HierarchyFolder buildContainedFolderTree() {
		// Both counters are reset here: totalCount counts folder objects created and exportCount
		// counts folders read successfully.
		this.exportCount = 0;
		this.totalCount = 0;
		HierarchyFolder rootFolder = null;
		HashMap<String,HierarchyFolder> folderHashmap = new HashMap<String, HierarchyFolder>();
		
		// step 1, create a map of the parent folders of the exported resources
		while (!resourceInFoldersSet.isEmpty()) {
			// Any remaining element will do; the finally block removes it, so each pass shrinks
			// the set and the loop ends.
			String resourceUrl = resourceInFoldersSet.iterator().next();
			try {
				IBookmarkService bookmarkService = (IBookmarkService) Activator.getInstance().getService(IBookmarkService.class);
				BookmarkParams bookmarkParams = (BookmarkParams) getContext().getParams().as(BookmarkParams.class);
				bookmarkParams.setContentType(HttpContentTypes.RdfXml.getMimeType());
				bookmarkParams.setScope(Scope.PUBLIC);
				bookmarkParams.setResourceURL(resourceUrl);

				IServiceResponse result = bookmarkService.getBookmark(bookmarkParams);
				Bookmark publicBookmark = (Bookmark) result.getAdapter(Bookmark.class);

				if (publicBookmark != null) {

					String parentFolder = publicBookmark.getParentFolder();
					if (parentFolder != null) {
						// Resolved against the folder base URL so the key matches the absolute
						// parent URLs computed elsewhere.
						parentFolder = RelativeUriUtil
								.resolveRelativeUri(
										RelativeUriHelper.getFolderUrl(),
										parentFolder);

						HierarchyFolder folder = folderHashmap.get(parentFolder);

						// if no folder is found, it must be a new one or the first one we've seen in this top level assignment
						// if so, create a new folder object, put it in the hashmap then add all the other resources in the folder
						if (folder == null) {
							folder = new HierarchyFolder();
							totalCount++;
							folder.folderUri = parentFolder;
							folderHashmap.put(parentFolder, folder);

							// add the one resource found in the loop for an artifact
							folder.childResources.add(resourceUrl);
							resourceInFoldersSet.remove(resourceUrl);

							// now find and process all other artifact and modules in the folder
							IContainedResourcesService crService = (IContainedResourcesService) Activator
									.getInstance().getService(IContainedResourcesService.class);

							IServiceResponse response = crService
									.getContainedResources(((ContainedResourceParams) getContext()
										.getStorageParams()
										.as(ContainedResourceParams.class))
										.setTargetURI(parentFolder));

							ContainedResources resources = (ContainedResources) response
									.getAdapter(ContainedResources.class);

							if (resources != null) {
								List<ContainedResource> containedResources = resources
										.getContainedResource();

								for (ContainedResource containedResource : containedResources) {
									// Resolved against the requirement base URL so it compares
									// equal to the absolute URIs in the set.
									String childResource = RelativeUriUtil
											.resolveRelativeUri(
													RelativeUriHelper
															.getRequirementUrl(),
													containedResource
															.getResource());

									// the remove call returns true when the resource
									// was still in the set, i.e. it was selected for export
									boolean exists = resourceInFoldersSet
											.remove(childResource);
									if (exists) {
										folder.childResources
												.add(childResource);
										resourceInFoldersSet
												.remove(childResource);
									}
								}
							}
						}
						else {
							// add the one resource found in the loop for an artifact
							folder.childResources.add(resourceUrl);
							resourceInFoldersSet.remove(resourceUrl);
						}
					}
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			} finally {
				// no matter what happens, ensure that we remove
				// it from the set so as not to encounter it again
				resourceInFoldersSet.remove(resourceUrl);
			}
		}
		
		IFolderHelper folderHelper = (IFolderHelper) Activator.getInstance().getService(IFolderHelper.class);
		
		// now we have a collection of folders and resources assigned to them
		// next step involves creating a tree from all folders found recursively
		HashMap<String,HierarchyFolder> processedFolders = new HashMap<String, HierarchyFolder>();
		// Each pass reads one pending folder, sets its title and either makes it the root or
		// attaches it to its parent, queuing unseen parents so ancestors are read in later passes.
		// For example, artifact A in folder F2 under F1 directly below the project: F2 is read, F1
		// is created and queued with F2 as child, then F1 is read and becomes the root.
		while(!folderHashmap.isEmpty()) {
			Set<String> keySet = folderHashmap.keySet();
			String folderUrl = keySet.iterator().next();
			
			HierarchyFolder hierarchyFolder = folderHashmap.get(folderUrl);
			
			try {
				Folder folderToExport = null;
				
				try {
					// this is an attempt to find a version URL for the folder and read that,
					// otherwise fall back to the live read
					InternalHttpExecutionContext context = this.getContext();
					String configUrl = context.getConfiguration();
					QueryScopeParameters qsp = (QueryScopeParameters)context.getStorageParams().init(new QueryScopeParameters());
					qsp.setConfigurationUri(configUrl);
					qsp.setConceptUri(folderUrl);
					IConfigurationCacheService configurationCacheService = ((IConfigurationCacheService) Activator
							.getInstance().getService(IConfigurationCacheService.class));
					String versionUri = configurationCacheService.getVersion(qsp);
					
					String dataUrl = null;
					// The folder version in the current configuration is read when one exists;
					// otherwise the live folder URL is read.
					if (versionUri != null) {
						dataUrl = versionUri;
					} else {
						dataUrl = folderUrl;
					}					
					
					folderToExport = folderHelper.readFolder(dataUrl);
					addOKStatus(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_137,
							"Folders",idMappingForExport.getIDForUri(folderUrl),
							null,folderUrl,null,folderStatus);
					exportCount++;
				} catch (RRSException e) {
					// A folder that cannot be read is reported with the error code, gets no title
					// and is not attached to a parent, but it is still moved to processedFolders.
					addErrorStatus(NLS.bind(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand2_15,e.getErrorCode()), null,
							new String[]{"Type","ReqIF Identifier","URI"},
							new String[]{"Folders",idMappingForExport.getIDForUri(folderUrl),folderUrl}, folderStatus);
				}
				
				if (folderToExport != null) {
					String title = folderToExport.getTitle();
					hierarchyFolder.title = title;
					Parent parent = folderToExport.getParent();
					if (parent != null) {
						String parentUrl = parent.getResource();
						parentUrl = RelativeUriUtil.resolveRelativeUri(RelativeUriHelper.getFolderUrl(),
								parentUrl);
						
						// A parent equal to the project URI means the folder sits at the top, so
						// it becomes the root.
						if (parentUrl != null && parentUrl.equals(this.projectUri)) {
							// does not contain a parent folder - this is the root of the tree
							rootFolder = hierarchyFolder;
						}
						else {
							// contains a parent folder - link up this folder to its parent folder
							
							// find the parent folder in the folder hashmap
							HierarchyFolder parentHierarchyFolder = folderHashmap.get(parentUrl);
							// The parent may still be pending or may already have been processed;
							// both maps are checked so the same parent object is reused.
							if (parentHierarchyFolder == null) {
								parentHierarchyFolder = processedFolders.get(parentUrl);
							}
							// if not found, create a new one and add it to the hashmap for processing
							if (parentHierarchyFolder == null) {
								parentHierarchyFolder = new HierarchyFolder();
								totalCount++;
								parentHierarchyFolder.folderUri = parentUrl;
								folderHashmap.put(parentUrl, parentHierarchyFolder);							
							}
							parentHierarchyFolder.childFolders.add(hierarchyFolder);
						}
					}
				}
			} catch (Exception e) {
				logger.error(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_140,e);
				addErrorStatus(
						RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_140,
						e,
						new String[]{"Type","ReqIF Identifier","URI"},
						new String[]{"Folders",idMappingForExport.getIDForUri(folderUrl),folderUrl},
						folderStatus);
			}
			
			// when done processing the current folder, move it off to the side so that we find more parents in the hashmap
			folderHashmap.remove(folderUrl);
			processedFolders.put(folderUrl, hierarchyFolder);
		}
		addInfoStatus(NLS.bind(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand2_18,this.exportCount),
				new String[]{"Total Available","Total Imported"},
				new String[]{String.valueOf(totalCount),String.valueOf(exportCount)},
				summaryStatus);

		return rootFolder;
	}


	/**
	 * Builds a SPARQL query over the link storage: the first group requires each link's subject,
	 * object and predicate, plus a dc:modified value on a ?version that is part of the storage.
	 * When allLinks is true, a UNION branch without the rdf:object pattern also matches links that
	 * lack an object. Element ids and labels are OPTIONAL in both branches.
	 */
	private String makeLinksQuery(String linkStorageUrl, String resourceContext, boolean allLinks) {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder
				.append("PREFIX rdf: <http://www.w3.org/1999/02/22-rdf-syntax-ns#>\n"); //$NON-NLS-1$
		stringBuilder
				.append("PREFIX jazz: <http://galbenia.net/xmlns/foundation/1.0/>\n"); //$NON-NLS-1$
		stringBuilder
				.append("PREFIX rm: <http://www.ibm.com/xmlns/rdm/rdf/>\n"); //$NON-NLS-1$
		stringBuilder
				.append("PREFIX dc: <http://purl.org/dc/terms/>\n"); //$NON-NLS-1$
		stringBuilder
				.append("PREFIX owl: <http://www.w3.org/2002/07/owl#>\n"); //$NON-NLS-1$

		stringBuilder
				.append("SELECT ?resource ?subject ?object ?predicate ?modified ?objectElementId ?objectElementLabel ?subjectElementId ?subjectElementLabel\n");//$NON-NLS-1$
		stringBuilder.append("WHERE {\n"); //$NON-NLS-1$
		stringBuilder.append("GRAPH ?g {\n"); //$NON-NLS-1$

		stringBuilder.append("      ?version dc:isPartOf <"); //$NON-NLS-1$
		stringBuilder.append(linkStorageUrl);
		stringBuilder.append("> .\n"); //$NON-NLS-1$
		stringBuilder.append("\t    ?resource rdf:subject ?subject .\n"); //$NON-NLS-1$
		stringBuilder.append("\t    ?resource rdf:object ?object .\n"); //$NON-NLS-1$
		stringBuilder
				.append("\t    ?resource rdf:predicate ?predicate .\n"); //$NON-NLS-1$
		stringBuilder
		.append("\t    ?version dc:modified ?modified .\n"); //$NON-NLS-1$
		stringBuilder
		.append("\t    OPTIONAL { ?resource rm:objectElementId ?objectElementId. } \n"); //$NON-NLS-1$
		stringBuilder
		.append("\t    OPTIONAL { ?resource rm:objectElementLabel ?objectElementLabel. } \n"); //$NON-NLS-1$
		stringBuilder
		.append("\t    OPTIONAL { ?resource rm:subjectElementId ?subjectElementId. } \n"); //$NON-NLS-1$
		stringBuilder
		.append("\t    OPTIONAL { ?resource rm:subjectElementLabel ?subjectElementLabel. } \n"); //$NON-NLS-1$
		stringBuilder.append("} \n"); //$NON-NLS-1$

		if (allLinks) {
			stringBuilder.append("UNION { \n"); //$NON-NLS-1$

			stringBuilder.append("      ?version dc:isPartOf <"); //$NON-NLS-1$
			stringBuilder.append(linkStorageUrl);
			stringBuilder.append("> .\n"); //$NON-NLS-1$
			stringBuilder.append("\t    ?resource rdf:subject ?subject .\n"); //$NON-NLS-1$
			stringBuilder
					.append("\t    ?resource rdf:predicate ?predicate .\n"); //$NON-NLS-1$
			stringBuilder
					.append("\t    ?version dc:modified ?modified .\n"); //$NON-NLS-1$
			stringBuilder
			.append("\t    OPTIONAL { ?resource rm:objectElementId ?objectElementId. } \n"); //$NON-NLS-1$
			stringBuilder
			.append("\t    OPTIONAL { ?resource rm:objectElementLabel ?objectElementLabel. } \n"); //$NON-NLS-1$
			stringBuilder
			.append("\t    OPTIONAL { ?resource rm:subjectElementId ?subjectElementId. } \n"); //$NON-NLS-1$
			stringBuilder
			.append("\t    OPTIONAL { ?resource rm:subjectElementLabel ?subjectElementLabel. } \n"); //$NON-NLS-1$
			stringBuilder.append(" }\n"); //$NON-NLS-1$

		}

		stringBuilder.append("}\n"); //$NON-NLS-1$

		return stringBuilder.toString();
	}

	/**
	 * Processes the selected and module artifacts, then follows references breadth first up to the
	 * configured depth. It then keeps following references flagged TRUE until a round finds none.
	 * Artifacts that turn out to be modules are added to includedModules.
	 */
	private void processAllSelectedArtifacts(
			XMLWriter coreContentWriter, XMLNamespaceAwareWriter extendedMetadataWriter,
			HashSet<String> moduleArtifacts, List<String> artifacts, ArrayList<String> includedModules) {
		boolean containsModuleArtifacts = ! moduleArtifacts.isEmpty();

		// Module members join the selected artifacts so both go through the same conversion.
		artifacts.addAll(moduleArtifacts);

		// should save the processed artifacts in case there are more to be
		// processed after we leave this function
		processedArtifacts.addAll(artifacts);
		moduleArtifacts.clear();

		Queue<String> artifactQueue = new LinkedList<String>(artifacts);
		
		// referenced artifacts are followed up to the configured depth (at least 1)

		int depthOfRelatedArtifactsToInclude = reqIFDefinition.getDepthOfRelatedArtifactsToInclude();

		// Zero or negative depths become 1, so direct references are always followed.
		if (depthOfRelatedArtifactsToInclude < 1) {
			depthOfRelatedArtifactsToInclude = 1;
		}

		// each pass processes the queued artifacts and queues the artifacts they reference;
		// references found at the deepest level are not queued
		Map<String, Boolean> referencedArtifacts = null;
		// The bound uses <=, so depth d gives up to d+1 passes: with depth 1, pass 0 converts the
		// selection and queues its references, and pass 1 converts those.
		for (int currentDepth = 0; currentDepth <= depthOfRelatedArtifactsToInclude && !artifactQueue.isEmpty(); currentDepth++) {
			referencedArtifacts = processArtifacts(coreContentWriter, extendedMetadataWriter,
					artifactQueue, primaryTextAttDef, dcTermsIdentifierAttrDef, containsModuleArtifacts, currentDepth, includedModules);

			// References found in the last pass are not queued here; only those flagged TRUE are
			// picked up by the loop below.
			if (currentDepth < depthOfRelatedArtifactsToInclude) {
				for(String referencedArtifact : referencedArtifacts.keySet()) {
					if (!processedArtifacts.contains(referencedArtifact)) {
						processedArtifacts.add(referencedArtifact);
						addInfoStatus(NLS.bind(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand2_20, referencedArtifact), 
								new String[]{"Type","ReqIF Identifier","URI"},
								new String[]{
								"Artifacts", idMappingForExport.getIDForUri(referencedArtifact),referencedArtifact}, specObjectStatus);		 //$NON-NLS-1$
						artifactQueue.add(referencedArtifact);
					}
				}
			}
		}

		// finally, keep processing the remaining references that are flagged as true
		// until no new ones are found

		// create a new queue for artifacts referenced to graphics so that we don't get into an infinite loop
		Queue<String> graphicalArtifactQueue = new LinkedList<String>();
		boolean finished = false;
		
		// Entries flagged TRUE (for example wrapper resources added when the definition includes
		// them) are queued when not yet processed and converted; the loop continues with the
		// references that batch returns.
		while (!finished && referencedArtifacts != null && !referencedArtifacts.isEmpty()) {
			for(Map.Entry<String, Boolean> entry : referencedArtifacts.entrySet()) {
				if (entry.getValue().equals(Boolean.TRUE)) {
					String referencedArtifact = entry.getKey();
					if (!processedArtifacts.contains(referencedArtifact)) {
						processedArtifacts.add(referencedArtifact);
						addInfoStatus(NLS.bind(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand2_20, referencedArtifact), 
								new String[]{"Type","ReqIF Identifier","URI"},
								new String[]{
								"Artifacts", idMappingForExport.getIDForUri(referencedArtifact),referencedArtifact}, specObjectStatus);		 //$NON-NLS-1$ //$NON-NLS-2$
						graphicalArtifactQueue.add(referencedArtifact);
					}
				}
			}
			// finished is set before the call because processArtifacts drains the queue; a round
			// that queued nothing ends the loop after one call on an empty queue.
			finished = graphicalArtifactQueue.isEmpty();
			
			// process all the graphics if any
			referencedArtifacts = processArtifacts(coreContentWriter, extendedMetadataWriter,
					graphicalArtifactQueue, primaryTextAttDef, dcTermsIdentifierAttrDef, containsModuleArtifacts, 1, includedModules);
		}		
	}

	/**
	 * processes the queued artifacts in batches by writing the ReqIF XML for them and returning any artifacts referenced from them
	 * 
	 * @param coreContentWriter
	 * @param extendedMetadataWriter
	 * @param artifactQueue
	 * @param primaryTextAttDef
	 * @param dcTermsIdentifierAttrDef
	 * @param containsModuleArtifacts
	 * @param currentDepth
	 * @param includedModules
	 * @return the referenced artifacts
	 */
	private Map<String, Boolean> processArtifacts(
			XMLWriter coreContentWriter, XMLNamespaceAwareWriter extendedMetadataWriter,
			Queue<String> artifactQueue, String primaryTextAttDef, String dcTermsIdentifierAttrDef, boolean containsModuleArtifacts, int currentDepth, ArrayList<String> includedModules) {
		
		// By default, the batch size is the number of artifacts to process
		int batchSize = artifactQueue.size();
		// Progress starts at 10 to continue from the status published before SPEC-OBJECTS was
		// opened.
		float curVal = 10;
		float increment = 1;

		// only the top level batches report progress, spread over 60% starting at 10%
		if (currentDepth == 0) {
			int currentMax = 60;
			int total = artifactQueue.size();
			// Integer division, then rounding: 250 artifacts give 250/60 = 4, which is raised to
			// 100, so there are 2.5 pages and an increment of 24. Progress then reads 34, 58 and
			// 82, capped to 70.
			batchSize = Math.round(total/currentMax);
			increment = 1;
			// With 6000 or more artifacts the batch size is at least 100 and progress advances by
			// 1 per batch, ending near 70 after about 60 batches.
			if (batchSize < 100) {
				batchSize = 100;
				float page = (float) total/batchSize;
				// no artifacts: use the whole range in one step
				if (page == 0) {
					page = total;
					increment = currentMax;
				} else {
					increment = currentMax/page;
				}
			}
			else {
				increment = 1;
			}
		}
		
		Map<String, Boolean> referencedArtifacts = new HashMap<String, Boolean>();
		List<String> batchartifacts = new ArrayList<String>(batchSize);
		
		while (!artifactQueue.isEmpty()) {
			String artifact = artifactQueue.remove();
			batchartifacts.add(artifact);
			
			// Artifacts accumulate until the batch is full or the queue is empty, so the final
			// batch may be smaller.
			if (batchartifacts.size() < batchSize && !artifactQueue.isEmpty()) {
				continue;
			}
			
			getModuleRequirements(batchartifacts, primaryTextAttDef, dcTermsIdentifierAttrDef, referencedArtifacts, includedModules, coreContentWriter, extendedMetadataWriter);
			
			batchartifacts.clear();
			// Only top-level passes publish progress; reference passes run silently.
			if (currentDepth == 0) {
				curVal = curVal + increment;
				int percent = Math.round(curVal);
				if (percent > 70) {
					percent = 70;
				}
				publishRunningStatus(percent, RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_74); 
			}
		}
		return referencedArtifacts;
	}

	
	/**
	 * Posts the zip to the ReqIF packages service through an internal POST context that carries
	 * the project as owning context, the same correlation id and the configuration. The upload is
	 * marked as generated by export with the definition's identifier. The upload's Location and
	 * status line then replace those of this command's response; without a Location the old header
	 * is removed and reqifPackageUri stays null.
	 */
	private void generateReqIFPackageResource(byte[] bytes, String contentType, String reqifID) throws Exception {
		Map<String,String> requestHeaders = new HashMap<String, String>();

		if(this.projectUri != null) {
			requestHeaders.put("net.galbenia.jfs.owning-context", this.projectUri);
		}
		
		IInternalExecutionService internalExecutionService=(IInternalExecutionService) Activator.getInstance().getService(IInternalExecutionService.class);
		String correlationId = internalExecutionService.getCorrelationIdFromRequest(getContext().getRequest());

		String loc = Config.getInstance().getRDMFrontSideURL()+"/"+RRCConstants.Service.ReqIfPackages.getName();
		InternalHttpExecutionContext tempContext = internalExecutionService.createCommandContextForPost(RRCConstants.Service.ReqIfPackages, 
				loc,
				bytes,
				contentType,
				requestHeaders, correlationId , null, getContext().getConfiguration());
		IRRSServiceCommand postRequest = ReqIfPackageUploadPostRequest.create(tempContext, null,
				reqIFDefinition.getIdentifier(), ReqIFPackageDescriptor.GeneratedBy.Export);
		
		postRequest.call();

		// after the call, we need to set the status code and Location on this context
		getContext().getResponse().removeHeaders("Location");
		Header firstHeader = tempContext.getResponse().getFirstHeader("Location"); //$NON-NLS-1$
		if (firstHeader != null) {
			reqifPackageUri = firstHeader.getValue();
			getContext().getResponse().addHeader("Location", this.reqifPackageUri); //$NON-NLS-1$
		}
		getContext().getResponse().setStatusLine(tempContext.getResponse().getStatusLine());
	}

	/**
	 * handles the actual conversion of artifacts
	 * 
	 * @param batchartifacts
	 * @param primaryTextAttDef
	 * @param dcTermsIdentifierAttrDef
	 * @param referencedArtifacts
	 * @param includedModules
	 * @param xmlWriter
	 * @param extendedMetadataWriter
	 */
	private void getModuleRequirements(List<String> batchartifacts, String primaryTextAttDef,
			String dcTermsIdentifierAttrDef,
			Map<String, Boolean> referencedArtifacts, ArrayList<String> includedModules,
			XMLWriter xmlWriter, XMLNamespaceAwareWriter extendedMetadataWriter) {
		// Fetches each artifact of the batch that still exists in the configuration in one bulk
		// request. Each is parsed as a module binding and recorded as wrapper or non-wrapper, and
		// its references, types, module format and folder membership are collected. Artifacts not
		// detected as modules are converted to ReqIF.
		testForDeletedResources(batchartifacts);
		List<IServiceRequest> bulkGets = new LinkedList<IServiceRequest>();
		IInternalExecutionService internalExecutionService=(IInternalExecutionService) Activator.getInstance().getService(IInternalExecutionService.class);
		HashMap<String, String> additionalHeaders = new HashMap<String,String>();
		int size = batchartifacts.size();
		for(int i = 0; i < size; i++) {
			String artifactUri = batchartifacts.get(i);
			try {
				InternalHttpExecutionContext commandContext = internalExecutionService.createCommandContextForGet(RRCConstants.Service.Resources, artifactUri, additionalHeaders, 
						internalExecutionService.getCorrelationIdFromRequest(getContext().getRequest()), getContext().getConfiguration());
				// Every artifact is read through the module GET command, and the bridge adapts it
				// so it can be run by CoreServices.bulk.
				IRRSServiceCommand command = AbstractModuleGetRequest.create(commandContext, ModuleStorage.create(commandContext));
				ServiceRequestToCommandBridge serviceRequestToCommandBridge = new ServiceRequestToCommandBridge(command, false);
				((List) bulkGets).add(serviceRequestToCommandBridge);
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		// All reads of the batch run in a single bulk round trip.
		List<IServiceExchange> exchanges = CoreServices.bulk(getContext().getStorageParams(), bulkGets);
		for (int j=0;j<exchanges.size(); j++) {
			// Responses are paired with URIs by position, so bulkGets and batchartifacts must stay
			// in the same order and length.
			String artifactUri = batchartifacts.get(j);
			IServiceExchange cmd = exchanges.get(j);
			
			IServiceResponse response = null;
			// A failing response is reported for that artifact, and the artifact is skipped
			// without stopping the batch.
			try {
				response = cmd.getResponse();
			} catch (Exception e) {
				String msg = e.getLocalizedMessage();
				LogFactory
				.getLog(getClass())
				.error(NLS.bind(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand2_21, 
						new String[] { artifactUri, String.valueOf(msg)}));
				addErrorStatus(
						NLS.bind(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand2_21, 
						new String[] { artifactUri, String.valueOf(msg)}),
						null,
						new String[]{"Type","ReqIF Identifier","URI"},
						new String[]{"Artifacts",idMappingForExport.getIDForUri(artifactUri),artifactUri}, specObjectStatus);				
			}
			
			if (response != null) {
				Model model = (Model)cmd.getResponse().getAdapter(Model.class);
				String lastModifiedTime = cmd.getResponse().getLastModifiedTime(); 
				try {
					// Properties of deleted user attributes are removed from the model before it
					// is parsed into a Binding.
					model = RequirementCommandHelper.removeDeletedUserPropertiesInOrderToUpdate(getContext(), model, artifactUri);
					com.ibm.rdm.fronting.server.common.modules.Binding artifact = com.ibm.rdm.fronting.server.common.modules.Binding.fromModel(model, artifactUri);
								
					// An artifact wrapping a binary gets an export identifier for the binary and a
					// WrappedResource entry whose binary attribute is the primary text attribute's
					// ID. The artifact URI is mapped to that identifier, and the binary URL is
					// marked processed so references to it are not followed.
					if (artifact.getWrappedResourceUrl() != null) {
						// wrapped resources are listed as an attribute of something on a spec as well,
						// so this resource needs to be identified
						String wrappedResourceidentifier = idMappingForExport.getIDAndSetIfNotExist(artifact.getWrappedResourceUrl(), null);
						
						List<String> ofTypeList = artifact.getOfTypeList();
						String parentObjectId = null;
						if (!ofTypeList.isEmpty()) {
							parentObjectId = ofTypeList.get(0);
						}
						
						WrappedResource wrappedResource = new WrappedResource();
						wrappedResource.setIdentifier(wrappedResourceidentifier);
						wrappedResource.setWrappedResourceUrl(artifact.getWrappedResourceUrl());
						wrappedResource.setWrappedResourceContentType(artifact.getWrappedResourceContentType());
						String attDefId = idMappingForExport.getIDAndSetIfNotExist(primaryTextAttDef);
						wrappedResource.setWrappedResourceBinaryAttribute(attDefId);
						
						wrappedResourcesHashMap.put(wrappedResourceidentifier, wrappedResource);
						linkedArtifactsToWrappedResources.put(artifactUri, wrappedResourceidentifier);
						
						// in order to avoid processing the related artifacts of the wrapped resource, include it in the processed list
						processedArtifacts.add(artifact.getWrappedResourceUrl());
					}
					else {
						// Remembering non-wrappers lets isKnownWrappedResource answer FALSE
						// without a describe query.
						nonWrappedResourceSet.add(artifactUri);
					}
					
					// collect the references from the artifact content
					Set<String> potentialWrappedArtifacts = new HashSet<String>();
					// The helper returns the referenced URIs with their flags and is given
					// potentialWrappedArtifacts, which handlePotentialWrappedResourceReferences
					// then inspects; that call can add wrapper resources to referencedArtifacts2.
					Map<String, Boolean> referencedArtifacts2 = raHelper
							.getReferencedArtifacts(artifact, primaryTextAttDef, potentialWrappedArtifacts);

					handlePotentialWrappedResourceReferences(primaryTextAttDef, referencedArtifacts2, potentialWrappedArtifacts);
					
					// if the artifact has the "Module" format, remember it so that
					// it is exported as a specification
					if (artifactFormatAttDef != null) {
						List<Attribute> attrValList = artifact.getAttrValList();

						for(Attribute attribute : attrValList) {
							// An attribute whose definition is the artifact format and whose value
							// is the module format marks the artifact as a module.
							if (attribute.getAttrDef() != null && attribute.getAttrDef().equals(artifactFormatAttDef) && 
									moduleArtifactFormat != null && moduleArtifactFormat.equals(attribute.getAttrValue())) {
								includedModules.add(artifact.getUrl());
							}
						}
					}

					// now process all the collected references 
					for(String referencedArtifact : referencedArtifacts2.keySet()) {
						// References outside this server's front-side URL are skipped without a
						// status.
						if (referencedArtifact == null || 
								!referencedArtifact.startsWith(Config.getInstance().getRDMFrontSideURL())) {
							continue;
						}
						
						// A reference to a binary is recorded under its wrapper's URI with the
						// same flag, so the wrapper artifact is what gets exported; a binary
						// without a wrapper yields a warning naming both URIs.
						if (referencedArtifact.startsWith(Config.getInstance().getRDMFrontSideURL()+"/"+RRCConstants.Service.WrappedResources.getName())) { //$NON-NLS-1$
							// map the binary resource to its wrapper resource
							try {
								if (!processedArtifacts.contains(referencedArtifact)) {
									String wrapperURIFromBinaryURI = WrapperResourceUtil
											.getWrapperURIFromBinaryURIForProject(getContext(),referencedArtifact);
									if (wrapperURIFromBinaryURI != null && wrapperURIFromBinaryURI.length() > 0) {
										RRCContentLinksSaxHandler.mergeBooleanWithMap(referencedArtifacts, wrapperURIFromBinaryURI, referencedArtifacts2.get(referencedArtifact));
									}
									else {
										addWarningStatus(NLS.bind(NLS.bind(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_49, referencedArtifact),
												new String[]{referencedArtifact, artifactUri}), null,
												new String[]{"Type","ReqIF Identifier","URI","name"},
												new String[]{"Artifacts",idMappingForExport.getIDForUri(artifactUri),artifactUri,getTitleForArtifact(artifact)}, specObjectStatus);
									}
								} 
							} catch (Exception e) {
								logger.error(e.getMessage(), e);
							}
						} else if (referencedArtifact.startsWith(Config.getInstance().getRDMFrontSideURL()+"/"+RRCConstants.Service.Resources.getName())) { //$NON-NLS-1$
							// Resource references are recorded in the batch-wide map returned to
							// the caller, which decides whether to queue them.
							RRCContentLinksSaxHandler.mergeBooleanWithMap(referencedArtifacts, referencedArtifact, referencedArtifacts2.get(referencedArtifact));
						} else {
							// References into any other service are not followed; they are logged
							// and reported as warnings.
							LogFactory
									.getLog(getClass())
									.warn(NLS.bind(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand2_32, 
											new String[] { referencedArtifact, artifactUri}));
							
							addWarningStatus(NLS.bind(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand2_32, 
									new String[] { referencedArtifact, artifactUri}),null,
									new String[]{"Type","ReqIF Identifier","URI"},
									new String[]{"Artifacts",idMappingForExport.getIDForUri(artifactUri),artifactUri}, specObjectStatus);										
						}
					}
					
					// handles the requirement that all types used on artifacts must be listed
					if (artifact.getOfTypeList() != null) {
						// Each type used by an artifact must be emitted, so it is recorded before
						// the module check, even for artifacts later written as specifications.
						for(String ofType : artifact.getOfTypeList()) {
							referencedTypes.add(ofType);
						}
					}
					
					// now we can actually convert the artifact into ReqIF,
					// except for artifacts that are treated as modules
					if (!includedModules.contains(artifactUri)) {
						String name = converter.convertArtifactToReqIFFormat(
								lastModifiedTime,
								artifactUri,
								artifact, xmlWriter, extendedMetadataWriter,
								enumTypes, primaryTextAttDef,
								dcTermsIdentifierAttrDef, titleAttDef, null);
	
						addOKStatus(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_201, "Artifacts", //$NON-NLS-1$ 
								idMappingForExport.getIDForUri(artifactUri), name, artifactUri, null, specObjectStatus);
						addLinkFixupWarningsToStatus(specificationStatus,"Artifacts", idMappingForExport.getIDForUri(artifactUri),artifactUri);
						exportCount++;
	
						// remember the bound artifact for links processing and
						// the resource for the folder export
						if (artifact instanceof com.ibm.rdm.fronting.server.common.modules.Binding) {
							// For a module binding the bound artifact is what gets placed in
							// folders and counts as a link end; otherwise the artifact's own URL
							// is used.
							String boundArtifact = ((com.ibm.rdm.fronting.server.common.modules.Binding) artifact).getBoundArtifact();
							if (boundArtifact != null) {
								this.boundResourceToResourceMap.put(artifact.getUrl(), boundArtifact);
								resourceInFoldersSet.add(boundArtifact);
							} else {
								resourceInFoldersSet.add(artifact.getUrl());
							}
							
							// if the binding is a heading, remember its types so that they get a heading attribute
							if (((com.ibm.rdm.fronting.server.common.modules.Binding) artifact).isHeading() != null && ((com.ibm.rdm.fronting.server.common.modules.Binding) artifact).isHeading()) {
								if (artifact.getOfTypeList() != null) {
									for(String ofType : artifact.getOfTypeList()) {
										typesToAddHeadingTo.add(ofType);
									}
								}
							}
						}
						else {
							resourceInFoldersSet.add(artifact.getUrl());	
						}
					}
				}
				catch (Exception e) {
					// A failure converting one artifact is logged and reported, and the rest of
					// the batch continues.
					logger.error(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_202,e);
					addErrorStatus(
							RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_202,
							e,
							new String[]{"Type","ReqIF Identifier","URI"},
							new String[]{"Artifacts",idMappingForExport.getIDForUri(artifactUri),artifactUri},
							specObjectStatus);
				}
			}
		}
	}


	/**
	 * Checks the URIs in chunks of 100 against their versions in the configuration; a chunk whose
	 * version count equals its size passes whole. Otherwise each URI not found among the returned
	 * values is reported and removed. For example, 250 URIs are checked as chunks of 100, 100 and
	 * 50.
	 */
	private void testForDeletedResources(List<String> artifacts) {
		Set<String> artifactsToDelete = new HashSet<String>();
		int totalArtifacts = artifacts.size();
		for (int i = 0; i < totalArtifacts; i+=100) {
			List<String> batch = artifacts.subList(i, Math.min(totalArtifacts, i+100));
			
			QueryScopeParameters p = (QueryScopeParameters) getRestParams().init(new QueryScopeParameters());
			p.setConfigurationUri(getContext().getConfiguration());
			Collection<String> foundConcepts = null;
			
			try {
				p.setConceptUris(batch);
				IConfigurationCacheService configurationCacheService = ((IConfigurationCacheService) Activator.getInstance().getService(IConfigurationCacheService.class));
				Map<String, String> versionMap = configurationCacheService.getVersions(p, false);
				foundConcepts = versionMap.values();
				if (foundConcepts != null && foundConcepts.size() == batch.size()) {
					continue;
				}
			} catch (Exception e) {
				logger.error(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_202,e);
				addErrorStatus(
						RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_202,
						e,
						new String[]{"Type","ReqIF Identifier","URI"},
						new String[]{"Artifacts",idMappingForExport.getIDForUri(batch.get(0)),batch.get(0)},
						specObjectStatus);
			}
			for (int j = 0; j < batch.size(); j++) {
				String artifact = batch.get(j);
				if (!foundConcepts.contains(artifact)) {
					artifactsToDelete.add(artifact);
					LogFactory.getLog(getClass()).error(String.format("Did not export %s because it was deleted", artifact)); //$NON-NLS-1$
					addErrorStatus(RRSNLS.getNLS(ReqIFServiceMessages.class).ReqIfExportArtifactsCommand_202, null, 
							new String[]{"Type","ReqIF Identifier","URI"},
							new String[]{"Artifacts",idMappingForExport.getIDForUri(artifact),artifact}, specObjectStatus);	//$NON-NLS-1$	
				}
			}
		}
		// Removal waits until the loop ends because the chunks are subList views, which structural
		// changes to the list would invalidate.
		artifacts.removeAll(artifactsToDelete);
	}


	/**
	 * Returns TRUE for a known wrapper, FALSE for a known non-wrapper and null when the resource
	 * has not been classified yet and must be described.
	 */
	private Boolean isKnownWrappedResource(String resourceUri) {
		Boolean found = null;
		if (linkedArtifactsToWrappedResources.containsKey(resourceUri)) {
			found = Boolean.TRUE;
		}
		else if (nonWrappedResourceSet.contains(resourceUri)) {
			found = Boolean.FALSE;
		}
		return found;
	}

	/**
	 * Classifies reference candidates not yet referenced or processed. Unclassified resource URIs,
	 * and the wrappers of binary URIs, are described in one query; each wrapper found is recorded
	 * like a fetched wrapper artifact, and any other result is marked non-wrapped. A wrapper is
	 * added to the references, flagged TRUE, only when the definition includes wrapper resources.
	 */
	private void handlePotentialWrappedResourceReferences(
			String primaryTextAttDef, Map<String, Boolean> referencedArtifacts2,
			Set<String> potentialWrappedArtifacts) {
		// we are looking for resources and wrapped resources only
		ArrayList<String> refsToDescribe = new ArrayList<String>();

		for(String uri : potentialWrappedArtifacts) {
			if (referencedArtifacts2.containsKey(uri) || processedArtifacts.contains(uri)) {
				continue;
			}
			else if (uri.startsWith(Config.getInstance().getRDMFrontSideURL()+"/"+RRCConstants.Service.Resources.getName())) { //$NON-NLS-1$
				if (isKnownWrappedResource(uri) == null) {
					refsToDescribe.add(uri);
				}
			}
			else if (uri.startsWith(Config.getInstance().getRDMFrontSideURL()+"/"+RRCConstants.Service.WrappedResources.getName())) { //$NON-NLS-1$	
				// A binary URI is replaced by its wrapper's URI before classification; a binary
				// without a wrapper is dropped.
				try {
					String wrapperURIFromBinaryURI = WrapperResourceUtil
							.getWrapperURIFromBinaryURIForProject(getContext(),uri);
					if (wrapperURIFromBinaryURI != null && wrapperURIFromBinaryURI.length() > 0) {
						if (isKnownWrappedResource(wrapperURIFromBinaryURI) == null) {
							refsToDescribe.add(wrapperURIFromBinaryURI);
						}
					}
				} catch (IOException e) {
					logger.error(e.getMessage(), e);
				}
			}
		}
		if (!refsToDescribe.isEmpty()) {
			IQueryService queryService=(IQueryService) Activator.getInstance().getService(IQueryService.class);
			QueryParams describeServiceParameters = getContext().getQueryParams();
			// All unclassified candidates are described in a single query.
			IServiceResponse response = queryService.describe(describeServiceParameters.setURIs(refsToDescribe.toArray(new String[refsToDescribe.size()])));
			DescribeResults results = (DescribeResults) response.getAdapter(DescribeResults.class);
			
			if (results != null) {
				Map<String, DescribeResult> describeResultMap = results.getDescribeResultMap();				
				if (describeResultMap != null) {
					for(String resultUri : describeResultMap.keySet()) {
						DescribeResult describeResult = describeResultMap.get(resultUri);
						if (describeResult != null) {
							DescribeEntry firstDescribeEntry = describeResult.getFirstDescribeEntry("ArtifactFormat");
							// A resource counts as a wrapper when its ArtifactFormat value
							// contains the wrapper resource format name.
							if (firstDescribeEntry != null && firstDescribeEntry.getValue().contains(RRMType.ArtifactFormats.WrapperResource.getName())) {
								firstDescribeEntry = describeResult.getFirstDescribeEntry(RRMWrapperResource.wrappedResourceURI.getLocalName());
								// this should be the URI of the binary resource behind the wrapper
								if (firstDescribeEntry != null) {
									String wrappedResourceUri = firstDescribeEntry.getValue();
									firstDescribeEntry = describeResult.getFirstDescribeEntry(RRMWrapperResource.wrappedResourceMimeType.getLocalName());
									// Falls back to a generic binary content type when the
									// description has no MIME type.
									String contentType = HttpContentTypes.ApplicationOctet.getMimeType();
									if (firstDescribeEntry != null) {
										contentType = firstDescribeEntry.getValue();
									}
									String wrappedResourceidentifier = idMappingForExport.getIDAndSetIfNotExist(wrappedResourceUri, null);

									firstDescribeEntry = describeResult.getFirstDescribeEntry("ofType");
									
									String parentObjectId = null;
									if (firstDescribeEntry != null) {
										parentObjectId = firstDescribeEntry.getValue();
									}
									
									String title = null;
									firstDescribeEntry = describeResult.getFirstDescribeEntry("title");
									if (firstDescribeEntry != null) {
										title = firstDescribeEntry.getValue();
									}
									
									WrappedResource wrappedResource = new WrappedResource();
									wrappedResource.setWrappedResourceUrl(wrappedResourceUri);
									wrappedResource.setWrappedResourceContentType(contentType);
									wrappedResource.setLongName(title);
									wrappedResource.setIdentifier(wrappedResourceidentifier);
									String attDefId = idMappingForExport.getIDAndSetIfNotExist(primaryTextAttDef);
									wrappedResource.setWrappedResourceBinaryAttribute(attDefId);

									wrappedResourcesHashMap.put(wrappedResourceidentifier, wrappedResource);
									linkedArtifactsToWrappedResources.put(resultUri, wrappedResourceidentifier);

									// in order to avoid processing the related artifacts of the wrapped resource, include it in the processed list
									processedArtifacts.add(wrappedResourceUri);
									
									// Flagged TRUE so processAllSelectedArtifacts keeps following
									// it even beyond the configured depth.
									if (reqIFDefinition.isIncludeWrapperResources()) {
										referencedArtifacts2.put(resultUri, true);
									}
									
								}
								else {
									nonWrappedResourceSet.add(resultUri);
								}
							} else {
								nonWrappedResourceSet.add(resultUri);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns the artifact's title attribute value, or null when no title definition is known, the
	 * attribute is absent or its value is empty.
	 */
	private String getTitleForArtifact(Artifact artifact) {
		if (this.titleAttDef != null && artifact != null) {
			Attribute attribute = artifact
				.getAttribute(this.titleAttDef);
			if (attribute != null) {
				String title = attribute.getAttrValue();
				if (title != null && title.length() > 0) {
				   return title;
				}
			}
		}
		return null;
	}



	/**
	 * Performs no checks before execute runs.
	 */
	@Override
	protected void validate() throws Exception {

	}

	/**
	 * Factory for the command; the constructor only stores the arguments, and the export happens
	 * when the command executes.
	 */
	public static ReqIfExportArtifactsCommand create(
			InternalHttpExecutionContext httpContext,
			ReqIFDefinition definition, String projectUri) {
		return new ReqIfExportArtifactsCommand(httpContext, definition, projectUri);
	}

	
	/**
	 * Null until the package upload has returned a Location header.
	 */
	public String getReqifPackageUri() {
		return reqifPackageUri;
	}

}
