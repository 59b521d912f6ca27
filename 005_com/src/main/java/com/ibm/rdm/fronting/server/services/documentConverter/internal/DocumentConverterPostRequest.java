/*
 * Converts an uploaded or stored document into XHTML rich text and saves it as a requirement,
 * storing its images as wrapped resources and creating links and comments. validateRequest copies
 * and checks request parameters into fields, and must run before execute, since the folder-upload
 * branch reads uploadedItem, which is set only there. execute calls doConversion, which runs
 * performConversion on ConversionScheduler, waits, and publishes a final progress entry.
 * performConversion picks its source from sourceURI, targetURI or the upload, converts with
 * WordConverter, rewrites the DOM, then persists a new requirement or updates the target.
 * Non-fatal failures become children of the shared root status and the run continues; any other
 * exception ends it as one fatal child.
 */
package com.ibm.rdm.fronting.server.services.documentConverter.internal;

import com.google.common.base.Charsets;
import com.google.common.util.concurrent.Uninterruptibles;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.HttpContentType;
import com.ibm.rdm.fronting.server.common.HttpContentTypes;
import com.ibm.rdm.fronting.server.common.folder.ContainedFolder;
import com.ibm.rdm.fronting.server.common.folder.ContainedResource;
import com.ibm.rdm.fronting.server.common.folder.ContainedResources;
import com.ibm.rdm.fronting.server.common.folder.Folder;
import com.ibm.rdm.fronting.server.common.folder.Parent;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMOperation;
import com.ibm.rdm.fronting.server.common.jena.core.RRMRequirements;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMWrapperResource;
import com.ibm.rdm.fronting.server.common.requirements.Artifact;
import com.ibm.rdm.fronting.server.common.requirements.Attribute;
import com.ibm.rdm.fronting.server.common.util.DateFormatUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.common.util.XPathParser;
import com.ibm.rdm.fronting.server.core.URIUtil;
import com.ibm.rdm.fronting.server.core.artifacts.ArtifactParams;
import com.ibm.rdm.fronting.server.core.artifacts.IArtifactService;
import com.ibm.rdm.fronting.server.core.importapi.ImportAPIHeader;
import com.ibm.rdm.fronting.server.core.internal.IDoNothingInterface;
import com.ibm.rdm.fronting.server.core.internal.IInternalExecutionService;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.core.internal.request.RRSPostRequest;
import com.ibm.rdm.fronting.server.core.links.ILinkService;
import com.ibm.rdm.fronting.server.core.links.LinkServiceParams;
import com.ibm.rdm.fronting.server.core.state.ResourceData;
import com.ibm.rdm.fronting.server.exception.ForbiddenException;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.exception.ValidationException;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.DataTransformParams;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.DataTransformResult;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.IDataTransformService;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.AbstractWordConverter.BookmarkData;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.AbstractWordConverter.ConvertOptions;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.AbstractWordConverter.Warning;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.impl.CommentsUtil;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.impl.RequirementsUtil;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.impl.WordConverter;
import com.ibm.rdm.fronting.server.services.folders.IFolderHelper;
import com.ibm.rdm.fronting.server.services.links.internal.LinkServiceUtil;
import com.ibm.rdm.fronting.server.services.process.IProjectAreaService;
import com.ibm.rdm.fronting.server.services.process.internal.ProjectContext;
import com.ibm.rdm.fronting.server.services.process.permissions.CreateArtifactPermissionsHandler;
import com.ibm.rdm.fronting.server.services.process.permissions.FolderCreatePermissionsHandler;
import com.ibm.rdm.fronting.server.services.process.permissions.IPermissionsHandler;
import com.ibm.rdm.fronting.server.services.process.permissions.PermissionsUtil;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystem;
import com.ibm.rdm.fronting.server.services.types.IProjectTypeSystemProvider;
import com.ibm.rdm.fronting.server.services.uid.IUIDService;
import com.ibm.rdm.fronting.server.services.vvc.MappingParameters;
import com.ibm.rdm.fronting.server.services.wrappedresources.internal.WrapperResourceUtil;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.SanitizingFileUploader;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHeader;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ranges.DocumentRange;
import org.w3c.dom.ranges.Range;

/**
 * Request handler for the document converter service; its fields hold one request's parameters,
 * and the root status collects results from both the scheduler thread and the request thread.
 */
public class DocumentConverterPostRequest extends RRSPostRequest {
	
    /**
     * Command tag of every progress entry added to the root status, including the final one.
     */
    public static final String MESSAGE_COMMAND_PROGRESS = "Progress";
    /**
     * Text of the last progress entry, which doConversion adds at 100 percent with a severity that
     * reflects the outcome.
     */
    public static final String MESSAGE_COMMAND_COMPLETED = "Completed";
	
	private static final Log logger = LogFactory
			.getLog(DocumentConverterPostRequest.class);

	/**
	 * First file part of the multipart body, parsed in validateRequest only when sourceURI is
	 * absent; it is the source in the folder-upload branch of performConversion.
	 */
	private FileItem uploadedItem;

	/**
	 * Set from the sourceURI parameter; when non-null, performConversion reads the stored resource
	 * at this URI instead of an upload, and later links it to the new requirement with an
	 * Extraction link.
	 */
	private String sourceURI;

	/**
	 * Set from targetFolderURI; when null, performConversion fills it with the "parent" of the
	 * source or target resource. It is the parent of the image folder and the folder a new
	 * requirement is persisted into.
	 */
	private String folderURI;

	/**
	 * Derived from the folder by PermissionsUtil in validateRequest; added as the processArea
	 * property of a new or updated requirement model and passed to the create-artifact permission
	 * check.
	 */
	private String processArea;
	/**
	 * Requested artifact type; the targetURI branch overwrites it with the target requirement's
	 * ofType before images are created.
	 */
	private String typeURI;
	/**
	 * Optional fileName parameter; when set, it replaces the title-derived or upload name as the
	 * document name used for the new requirement and the image folder.
	 */
	private String fileName;
	/**
	 * Controls the COMMENTS converter option and whether comments are created; defaults to true,
	 * and because validateRequest uses Boolean.parseBoolean, any value other than "true" in some
	 * letter case turns it off.
	 */
	private boolean createComments = true;
	
	/**
	 * Cleared only by checkPermissions when permission is denied; performConversion then returns
	 * two nulls without converting.
	 */
	private boolean allowed = true;
	/**
	 * Set from the simulateError parameter; while true, performNonFatalOperation throws before
	 * running its operation, so every non-fatal step records a failure.
	 */
	private boolean errorMode;
	/**
	 * Root status of this conversion; progress entries, warnings and failures are all added as
	 * children, and the whole tree is serialized to JSON for each published message.
	 */
	final RDMStatus status = new RDMStatus(200, ((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).ConversionResults,
			((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).DocumentConverterPostRequest_conversion_name);
	
	/**
	 * One of "edit", "view" or "preview" after validateRequest; "edit" adds LIMITED_STYLES, and
	 * "preview" renders a PNG page instead of storing anything.
	 */
	String convertMode = "edit";
	
	private final IDataTransformService dataTransformService = (IDataTransformService) Activator
			.getInstance().getService(IDataTransformService.class);

	protected DocumentConverterPostRequest(InternalHttpExecutionContext context) {
		super(context);
	}
	
	/**
	 * Adds a progress child to the root and returns the root rather than the child, so every
	 * published message carries the full list of entries so far.
	 */
	private RDMStatus createProgressStatus(String message, int percentage, int severity)
	{
	    RDMStatus msg = new RDMStatus(severity, percentage,
                message, null, MESSAGE_COMMAND_PROGRESS);
	    status.addChild(msg);
	    return status;
	}	
	
	/**
	 * Publishes a progress entry with percentage 0 and severity 1; the parameter hides the status
	 * field, and the same JSON text is passed as both arguments of the inherited publishStatus.
	 */
	protected void publishStatus(String status)
	{
	    String publishedStatus = createProgressStatus(status, 0, 1).toJSON(false).toString();
	    super.publishStatus(publishedStatus, publishedStatus);
	}
	
	/**
	 * Same as the one-argument form but with an explicit percentage, which performConversion uses
	 * to mark its steps, e.g. 25 while converting and 75 for images.
	 */
	protected void publishStatus(String status, int percentageComplete)
	{
	    String publishedStatus = createProgressStatus(status, percentageComplete, 1).toJSON(false).toString();
        super.publishStatus(publishedStatus, publishedStatus);
	}

	@Override
	public RRCConstants.Service getServiceInfo() {
		return RRCConstants.Service.DocumentConverter;
	}

	/**
	 * Runs performConversion on ConversionScheduler and blocks until it finishes, even across
	 * interrupts, then adds a final progress entry and publishes completion; result[1] is the
	 * requirement location. A status that is not good and has no location gets severity 4, HTTP
	 * 500 and a log line; one that is not good but has a location gets severity 2 and publishes
	 * the location; a good status gets severity 0. An exception captured on the worker thread is
	 * rethrown only after completion has been published.
	 */
	RDMStatus doConversion(final InternalHttpExecutionContext context, 
			final String targetURI,
			final Map<String, String> bookmarkURImap,
			final Map<String, String> bookmarkTextMap) throws Exception {
		publishStatus(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).WaitingForConversion);
		// One-element array lets the anonymous Callable hand its exception back to this thread,
		// since it cannot assign a local variable.
		final Exception[] holder = new Exception[1];

		
		Future<Object[]> future = ConversionScheduler.INSTANCE
				.schedule(new Callable<Object[]>() {
					@Override
					public Object[] call() throws Exception {
						// Sets the NLS locale on the worker thread from the request, so messages
						// built during the conversion use the caller's locale.
						RRSNLS.setCurrentLocaleFromRequest(context.getRequest());
						try {
							return performConversion(context, targetURI,
									bookmarkURImap, bookmarkTextMap, status);
						} catch (Exception e) {
							holder[0] = e;
							return null;
						}
					}
				});

		Object[] result = Uninterruptibles.getUninterruptibly(future);

		if (!status.isGood()) {
			// We must mark the job as done since either way we are done
			if ((String) result[1] == null) {
		        RDMStatus progress = new RDMStatus(4, 100, MESSAGE_COMMAND_COMPLETED,
                        null, MESSAGE_COMMAND_PROGRESS);
				status.addChild(progress);
				String message = status.toJSON(false).toString();
				publishCompletion(message, message, null, false);
				logger.warn(status.toString());

				getContext().getResponse().setStatusCode(500);
			} else {

				String resource = (String) result[1];
			    RDMStatus progress = new RDMStatus(2, 100, MESSAGE_COMMAND_COMPLETED,
                        null, MESSAGE_COMMAND_PROGRESS);
				status.addChild(progress);
				String message = status.toJSON(false).toString();
				
				publishCompletion(message, message, resource, false);
				
				logger.warn(resource + ' ' + status.toString());
			}
		} else {
		    RDMStatus progress = new RDMStatus(0, 100, MESSAGE_COMMAND_COMPLETED,
                    null, MESSAGE_COMMAND_PROGRESS);
			status.addChild(progress);
			String message = status.toJSON(false).toString();
			publishCompletion(message, message, (String) result[1], false);
		}
		if (holder[0] != null)
			throw holder[0];

		return status;
	}
	
	/**
	 * Runs op and returns its result; if op throws, or errorMode is set, it builds a severity-2
	 * status named operationName, hands it to addStatus with root, and returns null. Callers must
	 * therefore tolerate null, e.g. documentName becomes null when the title lookup fails.
	 */
	private <T> T performNonFatalOperation(Callable<T> op, String operationName,
			RDMStatus root) {
		try {
			if(errorMode){
				throw new RuntimeException("Fake runtime exception");
			}
			return op.call();
		} catch (Exception e) {
			RDMStatus status = createStatus(operationName, e);
			addStatus(status, root);
			return null;
		}
	}

	/**
	 * Builds a severity-2 status at 0 percent whose message binds the operation name into a
	 * localized template and which keeps the exception.
	 */
	private RDMStatus createStatus(String operationName, Exception e) {
		RDMStatus status = new RDMStatus(2, 0,
				NLS.bind(
						((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).DocumentConverterPostRequest_errors_performing_operation,
						operationName), e, operationName);
		return status;
	}

	/**
	 * Only statuses that are not good are attached, and attaching one also sets the root's code to
	 * 500.
	 */
	private void addStatus(RDMStatus status, RDMStatus root) {
		if (!status.isGood()) {
			root.setCode(500);
			root.addChild(status);
		}
	}

	/**
	 * Does the whole conversion on the scheduler thread and returns {bookmarkIdToContent,
	 * requirement location}. Each early exit returns a two-element array of nulls: permission
	 * denied, no source content (HTTP 304), and preview mode. An exception from the main steps is
	 * caught and recorded as one fatal severity-4 child, so this method does not throw it; the
	 * location is then null unless the requirement was already persisted or a target was given.
	 */
	private Object[] performConversion(
			InternalHttpExecutionContext context,
			String targetURI, Map<String, String> bookmarkURImap,
			Map<String, String> bookmarkTextMap, RDMStatus status) {

		if (!allowed) {
			return new String[2];
		}
		
		publishStatus(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).Initializing, 1);
		IInternalExecutionService internalExecutionService = (IInternalExecutionService) Activator
				.getInstance().getService(IInternalExecutionService.class);
		// Read once here because the migration flag changes how requirements are updated and which
		// contributor header is sent.
		boolean reqProMigrationRequest = isReqProMigrationRequest(context);
		Map<String, String> bookmarkIdToContent = Collections.emptyMap();

		// IMAGES is always requested; LIMITED_STYLES only in "edit" mode, COMMENTS only when
		// comments are wanted, and BOOKMARKS is added below only in the targetURI branch.
		Set<ConvertOptions> options = new HashSet<ConvertOptions>();
		options.add(ConvertOptions.IMAGES);
		
		if ("edit".equals(convertMode))
			options.add(ConvertOptions.LIMITED_STYLES);

		if (createComments)
			options.add(ConvertOptions.COMMENTS);

		String reqLocation = null;

		try {
			HttpRequest request = context.getRequest();
			Model wrapperResourceModel = null;
			Model reqModel = null;
			HttpContentType type = null;
			ResourceData sourceContent;
			String documentName;
			String projectUrl;			
			// Stored-source branch: reads the resource at sourceURI and decides whether it wraps
			// an uploaded file or is a requirement whose primary text is the content.
			if (this.sourceURI != null) {
				final String pUrl = ((IProjectAreaService) Activator
						.getInstance().getService(IProjectAreaService.class))
						.getProjectForResource(this.sourceURI, context);

				sourceContent = ResourceData.retrieve(context,
						this.sourceURI);
				// Nothing was retrieved for the source, so the response gets 304 and the caller
				// receives two nulls.
				if (sourceContent == null)
				{
					context.getResponse().setStatusCode(304);
					return new Object[2];
				}
				final Model model = RequirementsUtil.getModel(sourceContent,
						this.sourceURI);
				
				String unwrappedURI = WrapperResourceUtil.getWrappedResourceURIFromModel(sourceURI, model);
				// Not a wrapper: the source is a requirement, so its primary-text attribute value,
				// found through the project's type system, becomes the XHTML content with the
				// original ETag. Without that attribute the content is null, and preview then
				// passes a null stream to the image preview.
				if(unwrappedURI == null) {
					
					IProjectTypeSystemProvider projectTypeProvider = (IProjectTypeSystemProvider) Activator
							.getInstance()
							.getService(IProjectTypeSystemProvider.class);
					IProjectTypeSystem typeSystem = projectTypeProvider
							.getProjectTypesystem(pUrl,
									context.getConfiguration());					
					
					Artifact a = Artifact.fromModel(model, sourceURI);
					 Resource projectScopedPrimaryTextAttrDef = typeSystem.getWellKnownAttributeDefinition(
							 RRMType.WellKnownAttributeDefinition.PrimaryText);
					 Attribute attr = a.getAttributeIfExists(projectScopedPrimaryTextAttrDef.getURI());
					 if(attr != null){
						 sourceContent = new ResourceData(HttpContentTypes.XHTML,
								 StreamUtil.toStream(attr.getAttrValue().getBytes("utf-8")),
								 sourceContent.getETag());
					 } else {
						 sourceContent = null;
					 }
				} else {
					// Wrapper: its stored MIME type is kept for preview, the response keeps the
					// wrapper's ETag, and the content becomes the wrapped file itself; the ETag
					// must be read before sourceContent is reassigned.
					Statement property = model
						.getResource(this.sourceURI)
						.getProperty(RRMWrapperResource.wrappedResourceMimeType);
					if (property != null)
						type = HttpContentTypes.fromString(property.getString());
					// keep the wrapper's ETag on the response
					context.getResponse().setHeader("ETag", sourceContent.getETag());
					sourceContent = ResourceData.retrieve(context, unwrappedURI);
					// Without an explicit folder, new resources go to the wrapper's parent folder.
					if (folderURI == null) {
						folderURI = QueryServiceUtil.describe(
								this.sourceURI, context).getFirstResultValue(
										"parent");
					}
				}
				
				// An explicit fileName wins; otherwise the title attribute is looked up as a
				// non-fatal step, so a failed lookup leaves the name null and only adds a warning.
				if (fileName != null) {
					documentName = fileName;
				} else {
					documentName = performNonFatalOperation(new Callable<String>() {
						@Override
						public String call() throws Exception {
							return getName(model,
									sourceURI, context, pUrl, context.getConfiguration());
						}
					},
							((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).DocumentConverterPostRequest_retrieve_name_from_doc,
							status);
				}
				// The wrapper's model is later passed to createModelAndTransferProperties for the
				// new requirement; it stays null in the other branches.
				wrapperResourceModel = model;
				projectUrl = pUrl;
			} else if (targetURI != null) {
				options.add(ConvertOptions.BOOKMARKS);

				final String pUrl = ((IProjectAreaService) Activator
						.getInstance().getService(IProjectAreaService.class))
						.getProjectForResource(targetURI, context);

				// The body is parsed here; only the first file part is used, and an empty body is
				// a bad request.
				SanitizingFileUploader uploader = new SanitizingFileUploader();
				List<FileItem> items = uploader
						.parseRequest((HttpEntityEnclosingRequest) context
								.getRequest());

				if (folderURI == null) {
					folderURI = QueryServiceUtil.describe(targetURI, context)
							.getFirstResultValue("parent");
				}

				if (items.size() <= 0)
					throw RRSException
							.newBadRequestException(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).DocumentConverterPostRequest_body_content_must_include_one_file_exception);

				sourceContent = new ResourceData(
						HttpContentTypes.fromString(items.get(0)
								.getContentType()), items.get(0)
								.getInputStream());

				// The target's current model is read so its primary text can be replaced and its
				// type copied into typeURI.
				final Model model = readRequirementModel(context, targetURI,
						internalExecutionService, pUrl);

				if (fileName != null) {
					documentName = fileName;
				} else {
					documentName = performNonFatalOperation(
							new Callable<String>() {
								@Override
								public String call() throws Exception {
									return getName(model, targetURI, context,
											pUrl, context.getConfiguration());
								}
							},
							((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).DocumentConverterPostRequest_retrieve_name_from_doc,
							status);
				}

				reqModel = model;
				projectUrl = pUrl;
				// The target's ofType sets typeURI, overriding the request parameter, so images
				// are created with the requirement's own type.
				Statement s = reqModel.getResource(targetURI).getProperty(
						RRMRequirements.ofType);
				typeURI = s.getResource().getURI();				
			} else {
				projectUrl = ((IProjectAreaService) Activator.getInstance()
						.getService(IProjectAreaService.class))
						.getProjectForResource(folderURI, context);

				sourceContent = new ResourceData(
						HttpContentTypes.fromString(uploadedItem
								.getContentType()),
						uploadedItem.getInputStream());
				documentName = fileName == null ? uploadedItem.getName()
						: fileName;
			}

			// Pass the configuration on as a request header
			String configuration = context.getConfiguration();
			if (configuration != null) {
				context.getRequest().addHeader("vvc.configuration", configuration);
			}
			
			publishStatus(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).ConvertingDocument, 25);
			// Preview mode writes a PNG of one page into the response and returns here, creating
			// no artifacts.
			if("preview".equals(convertMode)){			
				handlePreviewGeneration(context, sourceContent, type);
				return new String [2];
			}
			// Actually do the conversion
			logger.info("Document Converter Processing File: "+documentName);
			// A conversion failure is held by the converter rather than thrown, so it is rethrown
			// here and becomes the fatal status in the catch below. The monitor comes from
			// SubMonitor.convert(null), so no progress is reported from inside the converter.
			final AbstractWordConverter converter = new WordConverter(sourceContent.getStream(), SubMonitor.convert(null),
					options, logger, 0, false);
			if (converter.getConversionException() != null)
				throw converter.getConversionException();

			// Drops the reference to the source content; nothing after this point reads it.
			sourceContent = null;

			// Converter warnings become numbered severity-2 children of the root before any
			// artifact is created.
			reportWarnings(status, converter);

			
			publishStatus(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).ConvertingImages, 75);
			// Each embedded image is stored as a wrapped resource in a new folder, and the map
			// value is {wrapped resource URI, location URI}. Images that fail to store are absent
			// from the map and keep their original element in the DOM.
			final Map<Element, String[]> img = createImages(sourceURI, converter
					.getImages(), context, request, documentName, projectUrl,
					folderURI, typeURI, status);
			final List<String[]> anchors = new ArrayList<String[]>();
			final List<Element> unsupported = new ArrayList<Element>();
			List<String[]> images = new ArrayList<String[]>();

			// Images whose type is EMF, PICT or WMF are replaced by a download anchor to the
			// wrapped resource; those anchors go on the unsupported list, so sanitizeAnchors
			// leaves their href alone, and into anchors for Link links. Other images become an img
			// whose src is the wrapped resource, e.g. "X" gives "X?accept=none&private=true", and
			// the location URI goes into images for Embedding links.
			for (Map.Entry<Element, String[]> e : img.entrySet()) {
				Element data = e.getKey();
				String[] uri = e.getValue();

				String wrappedResourceURI = uri[0];
				String locationURI = uri[1];
				HttpContentType contentType = RichTextModel
						.getContentType(data);
				if (contentType == HttpContentTypes.EMF
						|| contentType == HttpContentTypes.PICT
						|| contentType == HttpContentTypes.WMF) {
					Element anchor = converter.createNewElement("a");
					anchor
							.setTextContent(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).UnsupportedImageTypeDownloadLink);
					String link = wrappedResourceURI + "?accept=none&private=true";
					anchor.setAttribute("href", link);
					unsupported.add(anchor);
					data.getParentNode().replaceChild(anchor, data);
					anchors.add(new String[] { anchor.getAttribute("id"),
							link, anchor.getTextContent() });
				} else {
					Element imgE = converter.createNewElement("img");
					imgE.setAttribute("src", wrappedResourceURI
							+ "?accept=none&private=true");
					imgE.setAttribute("alt", "");
					imgE.setAttribute("style", data.getAttribute("style"));
					data.getParentNode().replaceChild(imgE, data);
					images.add(new String[] { imgE.getAttribute("id"),
							locationURI, null });
				}
			}

			List<String[]> bookmarks = new ArrayList<String[]>();
			// Only an update of a target requirement resolves bookmarks: replaceLinks moves each
			// mapped bookmark's content out and returns it keyed by bookmark, as a non-fatal step
			// that yields null on failure.
			if (targetURI != null) {
				bookmarkIdToContent = performNonFatalOperation(
						new Callable<Map<String, String>>() {
							@Override
							public Map<String, String> call() throws Exception {
								return replaceLinks(converter, bookmarkURImap,
										bookmarkTextMap, unsupported);

							}
						},
						((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).DocumentConverterPostRequest_replace_bookmarks_with_links,
						status);

				// Bookmarks whose replaced node was set by replaceLinks become Embedding links
				// from the target, using that node's id, href and text.
				Collection<BookmarkData> books = converter.getBookmarks();
				for (BookmarkData bookmarkData : books) {
					Element e = (Element) bookmarkData.getReplaced();
					if (e != null)
						bookmarks.add(new String[] { e.getAttribute("id"),
								e.getAttribute("href"), e.getTextContent() });
				}

			}

			// Each table-of-contents range is emptied and replaced by one paragraph saying it was
			// omitted; when the range starts inside an ol or ul, the paragraph is wrapped in an li
			// so the list holds only list items.
			for (Range range : converter.getTableOfContents()) {
				Element p = range.getStartContainer().getOwnerDocument()
						.createElement("p");
				p.setTextContent(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).TableOfContentsOmitted);
				range.deleteContents();
				if ("ol".equals(range.getStartContainer().getNodeName())
						|| "ul".equals(range.getStartContainer().getNodeName())) {
					Element tmp = p;
					p = range.getStartContainer().getOwnerDocument()
							.createElement("li");
					p.appendChild(tmp);
				}
				range.insertNode(p);
			}
			
			publishStatus(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).SavingDocument, 80);

			// Normalizes the href of every anchor not on the unsupported list and appends each
			// accepted one to anchors; rejected ones get an empty href and a warning.
			sanitizeAnchors(converter.getDocument(), anchors, unsupported);

			// Comments are taken from the document before the commentStart and commentEnd markers
			// are removed below.
			Element comments = RichTextModel.extractComments(converter
					.getDocument());
			
			// Wrapper elements are unwrapped with their children kept, while comment markers are
			// removed outright; replaceLinks applies the same cleanup to bookmark content.
			removeTagsKeepContents(converter.getDocument(), "xhtml:section", "xhtml:footer", "xhtml:header", "xhtml:headingListNumber");
			removeTags(converter.getDocument(), "xhtml:commentStart", "xhtml:commentEnd");
			
			Document document = converter.getDocument();
			// The serialized text is what gets stored; document itself is still passed to
			// createComments below for matching comment anchors.
			String docContent = XMLUtil.serializeXHTML(document);
			converter.dipose();

			// New requirement: the XHTML goes through the data transform with the RRC_XHTML_SCHEMA
			// validation policy and relative links against a placeholder resource URL, and any
			// reported error ends the conversion as fatal.
			if (targetURI == null) {
				DataTransformParams p = new DataTransformParams();
				p.setStream(StreamUtil.toStream(docContent
						.getBytes(Charsets.UTF_8)));
				p.setBaseURL(Config.getInstance().getRDMFrontSideURL()
						+ "/"
						+ RRCConstants.Service.Resources.getName()
						+ "/"
						+ "placeholder");
				p.setURIStyle(IDataTransformService.URIStyle.JPI);
				p.setResultStyle(DataTransformParams.ResultStyle.BYTES);
				p.setValidationPolicy(IDataTransformService.ValidationPolicy.RRC_XHTML_SCHEMA);
				p.setIncludeErrors(false);
				p.setLinkStyle(IDataTransformService.LinkStyle.RELATIVE);
				p.setIncludeXMLHeader(false);

				DataTransformResult transformed = dataTransformService
						.transformXMLData(p);
				docContent = new String(transformed.getBytes(), Charsets.UTF_8);
				if (!transformed.getErrors().isEmpty())
					throw new ValidationException(transformed.getErrors());

				// Builds the new requirement's model from the transformed content, passing the
				// wrapper's model, which is null for an upload; the same placeholder URL is the
				// subject the process area is attached to.
				Model requirementModel = RequirementsUtil
						.createModelAndTransferProperties(
								context,
								wrapperResourceModel,
								sourceURI,
								projectUrl,
								context.getConfiguration(),
								documentName,
								docContent,
								typeURI);

				String resourceUri = Config.getInstance()
						.getRDMFrontSideURL()
						+ "/"
						+ RRCConstants.Service.Resources.getName()
						+ "/"
						+ "placeholder";

				if (processArea != null) {
					requirementModel.getResource(resourceUri)
							.addProperty(
									RRMOperation.processArea,
									requirementModel
											.createResource(processArea));
				}

				// Drops references that are no longer read before the requirement is persisted.
				docContent = null;
				wrapperResourceModel = null;

				// The persisted location is the source of every link created below; a stored
				// source document also gets an Extraction link from sourceURI to the new
				// requirement, with no element id or label.
				reqLocation = RequirementsUtil.persistRequirement(context,
						requirementModel, projectUrl, folderURI);
				if (sourceURI != null)
					createLinks(context, projectUrl, sourceURI,
							RRMType.WellKnownLinkType.Extraction.getResource().getURI(),
							Collections.singletonList(new String[] { null,
									reqLocation, null }), status);
			} else {
				// Update: the target keeps its URI, its primary text is replaced, each extracted
				// bookmark's content is written into its nested requirement, and the embedded
				// blocks left in the target get Embedding links.
				reqLocation = targetURI;
				updateRequirement(context, request, reqModel, targetURI,
						projectUrl, docContent, reqProMigrationRequest);

				updateNestedRequirements(context, reqLocation,
						bookmarkURImap, bookmarkIdToContent, projectUrl,
						reqProMigrationRequest, comments);

				createLinks(
						context,
						projectUrl,
						reqLocation,
						RRMType.WellKnownLinkType.Embedding.getResource().getURI(),
						bookmarks, status);
			}

			// Anchors, including download links for unsupported images, become Link links and
			// stored images become Embedding links, both from the requirement location.
			createLinks(context, projectUrl, reqLocation, RRMType.WellKnownLinkType.Link.getResource()
					.getURI(), anchors, status);

			createLinks(context, projectUrl, reqLocation,
					RRMType.WellKnownLinkType.Embedding.getResource().getURI(), images, status);

			// Comments are created last, against the saved requirement, and only those anchored in
			// this document or carrying no anchor id.
			if (createComments) {
				publishStatus(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).CreatingComments, 85);
				createComments(document, comments, context, request, projectUrl, reqLocation, status);
			}

		} catch (Exception e) {
			String message = ((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).DocumentConverterPostRequest_Errors_while_coverting_document;
			if(e.getMessage() != null && !e.getMessage().equals(""))
				message = ((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).FatalErrorsDuringConversionX+e.getMessage();
			RDMStatus fatal = new RDMStatus(4, 0, message, e,
					((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).DocumentConverterPostRequest_conversion_error_fatal_name);
			addStatus(fatal, status);
		} 

		return new Object[] { bookmarkIdToContent, reqLocation };
	}

	/**
	 * For each tag, finds every matching element under the document root, or under node itself
	 * when it is not a Document, and replaces the element by its own children, using a DOM range
	 * from before the first child to after the last. The owner document must support DOM ranges,
	 * since it is cast to DocumentRange.
	 */
	private void removeTagsKeepContents(Node node, String... tags) throws Exception {
		Node n = null;
		if (node instanceof Document) {
			n = ((Document)node).getDocumentElement();
		} else {
			n = node;
		}
		for (String tagName : tags) {
			List<Element> sections = XPathParser.nodeListToList(XPathParser
				.findNodes("//" + tagName, n));
			for (Element element : sections) {
				Range r = ((DocumentRange)element.getOwnerDocument()).createRange();
				r.setStartBefore(element.getFirstChild());
				r.setEndAfter(element.getLastChild());
				
				
				DocumentFragment fragment = r.extractContents();//TODO this emplies that this method works on documents only. better have a RangesInterface.extract
				element.getParentNode().replaceChild(fragment, element);
			}
		}
	}


	/**
	 * Removes every element with each of the given tag names together with all its contents.
	 */
	private void removeTags(Node node, String... tags) {
		Node n = null;
		if (node instanceof Document) {
			n = ((Document)node).getDocumentElement();
		} else {
			n = node;
		}
		for (String tagName : tags) {
			List<Element> sections = XPathParser.nodeListToList(XPathParser
				.findNodes("//" + tagName, n));
			for (Element element : sections) {				
				element.getParentNode().removeChild(element);
			}
		}
		
	}

	/**
	 * Writes a PNG of one preview page as the response. resolution and page come from request
	 * parameters and fall back to 90 and 0 when missing or not integers. Null content goes to the
	 * image preview as a null stream, the six listed image types get an image preview, and
	 * anything else renders the requested page, where no pages means 400.
	 */
	private void handlePreviewGeneration(InternalHttpExecutionContext context, ResourceData sourceContent, HttpContentType type) throws Exception {
		List<ResourceData> previewPages;
		previewPages = new ArrayList<ResourceData>();
		String resString = RequestUtils.getFirstParameterValue(context.getRequest(), "resolution");
		int resolution = 90;
		try{
		    resolution = Integer.parseInt(resString);
		} catch (Exception e) {}
		if (sourceContent == null) {
			previewPages.add(DocPreviewGenerator.genereateImagePreview(null, resolution));
		} else if (
				HttpContentTypes.EMF == type ||
				HttpContentTypes.WMF == type ||
				HttpContentTypes.PICT == type ||
				HttpContentTypes.BMP == type ||
				HttpContentTypes.PNG == type ||
				HttpContentTypes.JPEG == type)
		{
			previewPages.add(DocPreviewGenerator.genereateImagePreview(sourceContent.getStream(), resolution));
		} else {
			String firstParameterValue = RequestUtils.getFirstParameterValue(context.getRequest(), "page");
			int page = 0;
			try{
				page = Integer.parseInt(firstParameterValue);
			} catch (Exception e) {}
			previewPages = DocPreviewGenerator.genereatePreview(sourceContent.getStream(), Collections.singleton(page), resolution);
			if(previewPages.isEmpty()){
				context.getResponse().setStatusCode(400);
				return;
			}
		}
		// Only the first generated page is sent, with unknown length (-1) and status 200.
		InputStreamEntity entity = new InputStreamEntity(previewPages.get(0).getStream(), -1);
		context.getResponse().setEntity(entity );
		context.getResponse().setHeader(new BasicHeader("Content-Type", HttpContentTypes.PNG.getMimeType()));
		context.getResponse().setStatusCode(200);
	}
	

	/**
	 * Rewrites each anchor's href into a normalized form, skipping anchors on unsupportedAnchors.
	 * mailto keeps its parsed string form, other schemes and relative references go through
	 * toURI2, and javascript is rejected. A rejected or unparsable href becomes empty and adds a
	 * warning numbered by the anchor's 1-based position, e.g. the third anchor gives 3; warnings
	 * go to the root status field. When anchors is non-null, each accepted anchor's id, href and
	 * text are appended for link creation.
	 */
	private void sanitizeAnchors(Node node, List<String[]> anchors, List<Element> unsupportedAnchors) {
		NodeList anchorsNodes = XPathParser.findNodes("//xhtml:a", node);
		for (int i = 0; i < anchorsNodes.getLength(); i++) {
			Element a = (Element) anchorsNodes.item(i);
			// Download links built for unsupported images are skipped so their href stays as
			// built.
			if (unsupportedAnchors.contains(a))
				continue;
			URIUtil.ParsedURI uri = URIUtil.parse(a.getAttribute("href"));
			try {
				if (uri.scheme != null) {
					if (uri.scheme.toLowerCase().equals("mailto")) {
						a.setAttribute("href", uri.toString());
					} else if (uri.scheme.toLowerCase().equals("javascript")) {
						throw new RuntimeException("Javascript not allowed");
					} else {
						a.setAttribute("href", uri.toURI2().toString());
					}
				} else {
					a.setAttribute("href", uri.toURI2().toString());
				}
				if (anchors != null)
					anchors.add(new String[] { a.getAttribute("id"),
							a.getAttribute("href"), a.getTextContent() });
			} catch (Exception e) {
				
				addStatus(
						new RDMStatus(
								2,
								0,
								NLS
										.bind(
												((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).DocumentConverterPostRequest_html_anchor_invalid,
												"'" + uri.toString() + "'"),
								e,
								NLS
										.bind(
												((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).DocumentConverterPostRequest_html_anchor_warning_name,
												i + 1)), status);
				a.setAttribute("href", "");
			}
		}
	}

	/**
	 * Turns each converter warning into a severity-2 child whose name is numbered from 1 in
	 * iteration order.
	 */
	private void reportWarnings(final RDMStatus status,
			AbstractWordConverter converter) {
		int count = 0;
		for (Warning warning : converter.getWarnings()) {
			addStatus(new RDMStatus(2, 0, warning.toString(),
					null, NLS.bind(
							((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).DocumentConverterPostRequest_conversion_warning_name,
							++count)), status);
		}
	}

	/**
	 * True only when the migration header is present with the value "true" in any letter case; it
	 * reads nothing but the request.
	 */
	static boolean isReqProMigrationRequest(
			InternalHttpExecutionContext context) {
		Header reqProMigrationRequest = context.getRequest().getFirstHeader(
				"X-com-ibm-rdm-reqpro-migration-request");
		if (reqProMigrationRequest != null
				&& reqProMigrationRequest.getValue().equalsIgnoreCase("true")) {
			return true;
		}
		return false;
	}

	/**
	 * Cuts strings of 45 or more characters to their first 45 and appends "...": a 50-character
	 * label becomes 48 characters, and a 45-character one gains "..." with nothing removed; null
	 * passes through.
	 */
	private String truncate(String string) {
		if (string == null)
			return string;
		if (string.length() >= 45) {
			return string.substring(0, 45) + "...";
		}
		return string;
	}

	/**
	 * Reads the requirement's model through the artifact service, passing a fresh buffer whose
	 * contents are not kept.
	 */
	private Model readRequirementModel(
			InternalHttpExecutionContext context,
			String targetURI,
			IInternalExecutionService internalExecutionService, String projectUrl)
			throws Exception, IOException {
		return readRequirementModelWithLastModUser(context,
				targetURI, internalExecutionService, projectUrl,
				new StringBuffer());
	}

	/**
	 * Issues an artifact READ with the URI, project and configuration and adapts the result to a
	 * Jena Model.
	 */
	private Model readRequirementModelWithLastModUser(
			InternalHttpExecutionContext context,
			String targetURI,
			IInternalExecutionService internalExecutionService, String projectUrl,
			StringBuffer lastModifiedUser) throws Exception, IOException {
		ArtifactParams params = new ArtifactParams();
		params.setURI(targetURI);
		params.setProjectContext(projectUrl);
		params.setConfigurationUri(context.getConfiguration());
		return (Model) IArtifactService.READ.create(params).execute()
				.getAdapter(Model.class);
	}

	/**
	 * For each mapped bookmark whose content replaceLinks extracted, wraps that XHTML in a div in
	 * the XHTML namespace and writes it as the primary text of the nested requirement; bookmarks
	 * without extracted content are skipped. With comments enabled, comments anchored in that
	 * content, plus any without an anchor id, are created on the nested requirement first. For
	 * migrations the contributor header is set only around the update and removed afterwards, so
	 * later calls on the shared request do not carry it.
	 */
	private void updateNestedRequirements(final InternalHttpExecutionContext context,
			final String reqLocation,
			final Map<String, String> bookmarkURImap,
			Map<String, String> bookmarkIdToContent, String projectUrl,
			boolean reqProMigrationRequest, Element comments) throws Exception {
		IInternalExecutionService internalExecutionService = (IInternalExecutionService) Activator
				.getInstance().getService(IInternalExecutionService.class);
		Set<Map.Entry<String, String>> bookmarkMaps = bookmarkURImap.entrySet();
		for (Map.Entry<String, String> entry : bookmarkMaps) {
			final String bookmarkId = entry.getKey();
			final String nestedURI = entry.getValue();
			String newContent = bookmarkIdToContent.get(bookmarkId);
			if (newContent != null) {
				// The div gives the fragment a single root element, which an XML parse requires.
				newContent = "<div xmlns=\"http://www.w3.org/1999/xhtml\">"
						+ newContent + "</div>";
				if (this.createComments) {
					final Document source = XMLUtil.parse(new StringReader(
							newContent));
					createComments(source, comments, context, context.getRequest(), projectUrl, nestedURI, status);
				}
				StringBuffer reqproLastModUser = new StringBuffer();
				Model nestedModel = null;
				if (reqProMigrationRequest) {
					nestedModel = readRequirementModelWithLastModUser(context, nestedURI,
							internalExecutionService, projectUrl,
							reqproLastModUser);
					context.getRequest().setHeader(
							ImportAPIHeader.X_JAZZ_CONTRIBUTOR.getHeaderName(),
							reqproLastModUser.toString());
				} else {
					nestedModel = readRequirementModel(context, nestedURI,
							internalExecutionService, projectUrl);
				}
				updateRequirement(context, context.getRequest(), nestedModel, nestedURI, projectUrl,
						newContent, reqProMigrationRequest);
				if (reqProMigrationRequest) {
					context.getRequest().removeHeaders(
							ImportAPIHeader.X_JAZZ_CONTRIBUTOR.getHeaderName());
				}
			}
		}
	}

	/**
	 * Replaces the content of each bookmark in bookmarkURImap with an embedded block pointing at
	 * its nested requirement, and returns the removed content serialized per bookmark name.
	 * Bookmarks are sorted so they can be found by binary search with a probe that carries only
	 * the name; names not found in the document are skipped. The label comes from bookmarkTextMap,
	 * else the requirement's title, which may be null. When replaceContent returns null a numbered
	 * warning is added.
	 */
	private Map<String, String> replaceLinks(final AbstractWordConverter converter, final Map<String, String> bookmarkURImap, final Map<String, String> bookmarkTextMap, List<Element> unsupportedAnchors) throws Exception
	{
	    if (bookmarkURImap.isEmpty())
            return Collections.emptyMap();
        final List<BookmarkData> list = new ArrayList<AbstractWordConverter.BookmarkData>(converter.getBookmarks());
        Collections.sort(list);
        final Map<String, String> bookmarkIdToContent = new HashMap<String, String>();
        Set<Map.Entry<String, String>> entries = bookmarkURImap.entrySet();

        int count = 0;
        for (Map.Entry<String, String> entry : entries) {
            String bookmark = entry.getKey();
            String reqURI = entry.getValue();
            int index = Collections
                    .binarySearch(list, new BookmarkData(bookmark, null, null));
            if (index >= 0) {
                final BookmarkData data = list.get(index);
                final Node[] newElements = RequirementsUtil.createEmbeddedCodeBlock(converter,
                        reqURI);
                String name = null;
                if (bookmarkTextMap != null) {
                    name = bookmarkTextMap.get(bookmark);
                }
                if (name == null) {
                    name = getNameFromReqUri(getContext(), reqURI);
                }
                DocumentFragment content = data.replaceContent(reqURI, name, converter,
                        newElements);
                if (content != null) {
                    // Combine back-to-back text nodes
                    content.normalize();
                    // The extracted content gets the same anchor and tag cleanup as the main
                    // document; with a null list its anchors are not added to any link list.
                    sanitizeAnchors(content, null, unsupportedAnchors);
                    removeTagsKeepContents(content, "xhtml:section", "xhtml:footer", "xhtml:header", "xhtml:headingListNumber");
                    removeTags(content, "xhtml:commentStart", "xhtml:commentEnd");

                    bookmarkIdToContent.put(bookmark, XMLUtil.serializeXHTML(content));
                    // Records the node that now stands for the bookmark; performConversion reads
                    // it back to create the bookmark's Embedding link.
                    data.setReplaced(((Element) newElements[1]).getFirstChild());
                } else {
                    addStatus(
                            new RDMStatus(
                                    2,
                                    0,
                                    NLS
                                            .bind(
                                                    ((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).DocumentConverterPostRequest_bookmark_spans_table_cells,
                                                    data.name, name), null, NLS.bind(
                                            ((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).DocumentConverterPostRequest_bookmark_warning_name,
                                            ++count)), status);
                }

            }

        }
        return bookmarkIdToContent;
	}

	/**
	 * Returns the resource's title from a describe query, or null if the query throws.
	 */
	private String getNameFromReqUri(InternalHttpExecutionContext context, String reqURI) {
		try{
		return QueryServiceUtil.describe(reqURI, context).getFirstResultValue("title");	
			
		} catch (Exception e){
			return null;
		}
	}

	/**
	 * Returns the string value of the first hasAttrVal node of sourceURI whose hasAttrDef is the
	 * project's Title definition, or null when no node matches.
	 */
	private String getName(Model wrapperResourceModel, String sourceURI,
			IDoNothingInterface context, String projectUrl,
			String configuration) throws Exception {
		
		IProjectTypeSystemProvider projectTypeProvider = (IProjectTypeSystemProvider) Activator
				.getInstance()
				.getService(IProjectTypeSystemProvider.class);
		IProjectTypeSystem typeSystem = projectTypeProvider
				.getProjectTypesystem(projectUrl,
						configuration);
		
		 Resource projectScopedTitleAttrDef =
				 typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.Title);
		StmtIterator itr = wrapperResourceModel.getResource(sourceURI)
				.listProperties(RRMRequirements.hasAttrVal);
		while (itr.hasNext()) {
			Statement stmt = itr.nextStatement();
			Statement def = stmt.getProperty(RRMRequirements.hasAttrDef);
			if (def.getResource().equals(projectScopedTitleAttrDef)) {
				return stmt.getProperty(RDF.value).getString();
				
			}
		}
		return null;
	}

	private void checkURI(String sourceURI, String type) throws RRSException {
		if (sourceURI != null
				&& (!(sourceURI.toLowerCase().startsWith("http")
						|| sourceURI.toLowerCase().startsWith("https") || sourceURI
						.toLowerCase().startsWith("ftp")) || sourceURI
						.contains("../"))) {
			throw RRSException
					.newBadRequestException(
				NLS
					.bind(
						((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).DocumentConverterPostRequest_bad_uri_request_exception,
						new String[] { sourceURI, type }));
		}
	}

	/**
	 * Creates a comment on requirementLocation for each xhtml:comment under node. A comment with a
	 * forRichTextId is created only when source has an element with that id, so the same comment
	 * set can be shared between the main document and each nested requirement's content. Numbers
	 * count only the comments attempted, from 1. Failures collect in a separate status that is
	 * attached to the root only when it is not good.
	 */
	private void createComments(Document source, Element node,
			final InternalHttpExecutionContext context, HttpRequest request,
			final String projectURL, final String requirementLocation,
			final RDMStatus status) throws Exception {

		Collection<Element> commentList = XPathParser.nodeListToList(XPathParser.findNodes("//xhtml:comment", node));

        final RDMStatus commentsStatus = new RDMStatus(200, 				
        		((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).CreatingComments,
        		((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).CreatingComments);
        int commentCount = 1;
        for (final Element commentData : commentList) {
        	boolean doit = true;
        	String forId = commentData.getAttribute("forRichTextId");
        	if(forId != null && forId.trim().length() > 0){
        		doit = XPathParser.findNode("//*[@id='"+forId+"']", source) != null;
        	}
        	if (doit) {
        		final int commentNumber = commentCount;
        		performNonFatalOperation(new Callable<Object>() {
        			@Override
        			public Object call() throws Exception {
        				CommentsUtil.createComment(requirementLocation,
        						projectURL, context, commentData);
        				return null;
        			}
        		}, NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).DocumentConverterPostRequest_creating_comment, commentNumber),
        		commentsStatus);
        		commentCount ++;
        	}
	    }
        if(!commentsStatus.isGood()){
        	addStatus(commentsStatus, status);
        }
    }

	/**
	 * Replaces the primary-text value of targetURI in model with documentContent, adds the process
	 * area if absent, strips system attributes and wrapper properties, and writes the model back
	 * with an artifact UPDATE as RDF/XML. For migration requests the update writes no changelog
	 * and sends no events.
	 */
	private void updateRequirement(final InternalHttpExecutionContext context, HttpRequest request,
			final Model model, final String targetURI,
			String projectUrl, String documentContent,
			boolean reqProMigrationRequest) throws Exception {

		IInternalExecutionService service = (IInternalExecutionService) Activator
				.getInstance().getService(IInternalExecutionService.class);

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("net.galbenia.jfs.owning-context", projectUrl);
		headers.put("If-Match", "*");
		headers.put("DoorsRP-Request-Type", "private");

		if (reqProMigrationRequest) {
			Header contributorHeader = context.getRequest().getFirstHeader(
					ImportAPIHeader.X_JAZZ_CONTRIBUTOR.getHeaderName());
			if (contributorHeader != null && contributorHeader.getValue() != null) {
				headers.put(ImportAPIHeader.X_JAZZ_CONTRIBUTOR.getHeaderName(), contributorHeader.getValue());
			}
			headers.put("X-com-ibm-rdm-reqpro-migration-request", "true");
		}

		IProjectTypeSystemProvider projectTypeProvider = (IProjectTypeSystemProvider) Activator
				.getInstance()
				.getService(IProjectTypeSystemProvider.class);
		IProjectTypeSystem typeSystem = projectTypeProvider
				.getProjectTypesystem(projectUrl,
						context.getConfiguration());
		
		 Resource projectScopedPrimaryTextAttrDef =
				 typeSystem.getWellKnownAttributeDefinition(RRMType.WellKnownAttributeDefinition.PrimaryText);
		
		StmtIterator itr = model.getResource(targetURI).listProperties(
				RRMRequirements.hasAttrVal);
		while(itr.hasNext()){
			Statement statement = itr.nextStatement();
			Statement def = statement.getProperty(RRMRequirements.hasAttrDef);
			// Only the first attribute value whose definition URI equals the project's
			// primary-text definition is changed; true marks the new string as well-formed XML.
			if(projectScopedPrimaryTextAttrDef.getURI().equals(def.getResource().getURI())){
				Statement property = statement.getProperty(RDF.value);
				property.changeObject(documentContent, true);
				break;
			}
		}
	
		// The placeholder address applies only when targetURI is null.
		String resourceUri = Config.getInstance().getRDMFrontSideURL() + "/"
				+ RRCConstants.Service.Resources.getName() + "/"
				+ "placeholder";
		if(targetURI != null){
			resourceUri = targetURI;
		}

		Resource r = model.getResource(resourceUri);
		// An existing processArea property is kept; otherwise the field value is added.
		if (!r.hasProperty(RRMOperation.processArea))
			r.addProperty(RRMOperation.processArea, model
					.createResource(processArea));
		
		// System attributes and wrapper properties are removed before the UPDATE is built from the
		// model.
		removeSystemPropertiesInOrderToUpdate(model, targetURI, typeSystem);
		
		// Params start from the request's REST parameters and then take the model, content type
		// and URI.
		ArtifactParams params = context.getRestParams().init(new ArtifactParams());
		params.setModel(model);
		params.setContentType(HttpContentTypes.RdfXml.getMimeType());
		params.setURI(targetURI);
		if(reqProMigrationRequest){
			params.setWriteChangelog(false);
			params.setSendEvents(false);
		}
		
		IArtifactService.UPDATE.create(params).execute();
	}

	/**
	 * return the encoding used in a content type's header. returns null if
	 * unspecified
	 * 
	 * @param contentTypeHeader
	 * @return encoding or null
	 */
	public static String getContentEncoding(String contentTypeHeader) {
		if (contentTypeHeader == null)
			return null;
		int ndx = contentTypeHeader.indexOf("charset=");
		if (ndx == -1)
			return null;
		// Skips the eight characters of "charset=": for "text/html; charset=UTF-8" ndx is 11 and
		// the value starts at 19, giving "UTF-8"; any text after the charset, such as a later
		// parameter, is included.
		int encodingNdx = ndx + "charset".length() + 1;
		// A header ending in "charset=" has no value and returns null.
		if (encodingNdx == contentTypeHeader.length())
			return null;
		return contentTypeHeader.substring(encodingNdx);

	}

	/**
	 * Creates one link of linkTypeURI from sourceURI to each {element id, target, label} entry,
	 * each as a non-fatal step. The link type is resolved to its internal URL once, targets and
	 * labels are XML-escaped, and labels are cut to 45 characters. Failures collect in a separate
	 * status attached to the root only when it is not good.
	 */
	private void createLinks(final InternalHttpExecutionContext context, final String projectUrl,
			final String sourceURI, final String linkTypeURI,
			List<String[]> targetInfos, RDMStatus status) throws Exception {

		// Adds the owning-context header to the shared request on each call, before any link is
		// created.
		context.getRequest().addHeader("net.galbenia.jfs.owning-context",
				projectUrl);
		final ILinkService helper = (ILinkService) Activator.getInstance()
				.getService(ILinkService.class);
		final String internalUrl = LinkServiceUtil.getLinkTypeInternalURL(linkTypeURI, context.getProjectContext(), context.getConfiguration());
		
		RDMStatus linksStatus = new RDMStatus(200, 
				((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).CreatingLinks,
				((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).CreatingLinks);

		for (final String[] targetInfo : targetInfos) {
			performNonFatalOperation(new Callable<Object>() {
				@Override
				public Object call() throws Exception {
					String id = targetInfo[0];
					String target = targetInfo[1];
					String label = truncate(targetInfo[2]);
					// The contributor header is removed before each link, so no link request
					// carries it.
					context.getRequest().removeHeaders(
							ImportAPIHeader.X_JAZZ_CONTRIBUTOR.getHeaderName());

					LinkServiceParams p = context.getParams().as(
							LinkServiceParams.class);
					p.setSource(sourceURI).setTarget(
							XMLUtil.escapeStringForXML(target)).setType(
							internalUrl).setSubjectElementId(
							id).setSubjectElementLabel(
							XMLUtil.escapeStringForXML(label));

					helper.createLink(p);
					return null;
				}
			}, NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).DocumentConverterPostRequest_create_link_to_with_label,
					targetInfo[1], truncate(targetInfo[2])), linksStatus);

		}
		if (!linksStatus.isGood()) {
			addStatus(linksStatus, status);
		}
	}

	/**
	 * Stores each image element as a wrapped resource with typeURI in a new folder under
	 * parentFolderURI and maps the element to the returned URI pair. No images means an empty map
	 * and no folder. An image without a file name is titled from a localized pattern with a
	 * counter starting at 0, so the first two unnamed images get 0 and 1. The finally block
	 * attaches failures to the root even when folder creation throws.
	 */
	private Map<Element, String[]> createImages(final String wrapperLocation, Collection<Element> images,
			final InternalHttpExecutionContext context, HttpRequest incoming,
			String docName, final String projectURL,
			String parentFolderURI, final String typeURI, RDMStatus status)
			throws Exception {

		if (images.isEmpty())
			return Collections.emptyMap();
		final Map<Element, String[]> imgMap = new HashMap<Element, String[]>();

		RDMStatus imageStatus = new RDMStatus(200, 
				((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).CreatingImages,
				((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).CreatingImages);

		try {
			IInternalExecutionService internalExecutionService = (IInternalExecutionService) Activator
					.getInstance()
					.getService(IInternalExecutionService.class);

			final String imageFolderURI = createFolder(context,
					internalExecutionService, projectURL, parentFolderURI,
					docName);

			// One-element array so the anonymous Callable can increment the counter.
			final int imageCount[] = new int[1];
			for (final Element imageData : images) {
				performNonFatalOperation(new Callable<Object>() {
					@Override
					public Object call() throws Exception {
						String fileName = RichTextModel.getFileName(imageData);
						if (fileName == null || fileName.trim().length() == 0) {
							fileName = NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).ImageX, imageCount[0]);
							imageCount[0]++;
						}
						HttpContentType contentType = RichTextModel
								.getContentType(imageData);
						String title = fileName;

						InputStream data = RichTextModel.getData(imageData);

						MappingParameters p = new MappingParameters();
						p.setConfigurationUri(context.getConfiguration());
						String[] uris = WrapperResourceUtil
						.createWrappedResourceInternal(projectURL,
								context.getConfiguration(), data, title,
								typeURI, contentType,
								imageFolderURI, p);
						imgMap.put(imageData, uris);
						return null;
					}
				}, NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).DocumentConverterPostRequest_error_storing_image, fileName),
				imageStatus);

			}
			
		} finally {
			if (!imageStatus.isGood())
				addStatus(imageStatus, status);
		}
		return imgMap;
	}

	/**
	 * Rejects null and any name containing a character below 32: a name with a tab (9) fails,
	 * while an empty string passes.
	 */
	public static boolean isValidFileName(String imageName) {
		if (imageName == null)
			return false;
		char[] imageNameChar = imageName.toCharArray();
		for (char c : imageNameChar) {
			if (c < 32)
				return false;
		}
		return true;
	}
	
	
	/**
	 * Looking for a statement with property as RRMRequirements.hasAttrDef and it's resource as property 
	 * if not found. creates a new statement
	 * if found, it will set value to value
	 * 
	 * @param modelResource The resource to add the statement to
	 * @param property The property that makes the statement
	 * @param value The value of the statement
	 **/
    public static void addOrUpdate(Resource modelResource, Resource property, String value){
        // Only the first hasAttrVal node whose definition URI matches is changed; otherwise a new
        // blank node carrying the definition and the value is attached.
        StmtIterator hasAttrValStmts = modelResource.listProperties(RRMRequirements.hasAttrVal); 
    	boolean found = false;
    	while(hasAttrValStmts.hasNext()){
    		Statement nextStatement = hasAttrValStmts.nextStatement();
    		Statement p = nextStatement.getProperty(RRMRequirements.hasAttrDef); 
    		if(property.getURI().equals(p.getResource().getURI())){
    			Statement value2 = nextStatement.getProperty(RDF.value);
    			value2.changeObject(value);
    			found = true;
    			break;
    		}
    	}
        if(!found){
        	// createResource with no URI makes a blank node, matching how attribute value nodes
        	// are read elsewhere in this class.
        	Resource hasAttrValResource = modelResource.getModel().createResource();
        	modelResource.addProperty(RRMRequirements.hasAttrVal, hasAttrValResource);
        	hasAttrValResource.addProperty(RRMRequirements.hasAttrDef, property);
        	hasAttrValResource.addProperty(RDF.value, value);
        }
    }
	
	   
	
	 /**
	   * Removing all RRM system properties in order to allow the UPDATE.
	   * Drops the attribute values of system attributes and the wrapped resource properties.
	   *
	   * @return the given model
	   */
	  public static Model removeSystemPropertiesInOrderToUpdate(Model model, String resourceUri, IProjectTypeSystem typeSystem) throws Exception {

	    Resource reqResource = model.getResource(resourceUri);
	    // Statements are collected first and removed after the loop, since a Jena model must not
	    // be modified while one of its statement iterators is open.
	    List <Statement> statementsToRemove = new ArrayList<Statement>();

	    StmtIterator hasAttrValStmts = reqResource.listProperties(RRMRequirements.hasAttrVal);
	    while (hasAttrValStmts.hasNext()) {
	      Statement nextStatement = hasAttrValStmts.nextStatement();
	      Statement property = nextStatement.getProperty(RRMRequirements.hasAttrDef);
	      // The definition's object as a string, which for a URI resource is its URI, is what
	      // isSystemAttribute is asked about.
	      String attrDefUrl = property.getObject().toString();
	      // For each system attribute, up to three statements go: the hasAttrVal link, its
	      // definition, and its value when present.
	      if (typeSystem.isSystemAttribute(attrDefUrl)) {
	        statementsToRemove.add(nextStatement);
	        statementsToRemove.add(property);
	        Statement rdfValue = nextStatement.getProperty(RDF.value);
	        if (rdfValue != null) {
	          statementsToRemove.add(rdfValue);
	        }
	      }
	    }
	   
	    // remove the collected statements
	    for (Statement stmt : statementsToRemove) {
	      model.remove(stmt);
	    }
	    
	    // The wrapper's MIME type, revision and wrapped URI are removed as well, whether or not
	    // any system attribute was found.
	    reqResource.removeAll(RRMWrapperResource.wrappedResourceMimeType);
	    reqResource.removeAll(RRMWrapperResource.wrappedResourceRevisionURI);
	    reqResource.removeAll(RRMWrapperResource.wrappedResourceURI);
	    
	    return model;
	  }
	
	/**
	 * Creates a child folder of parentFolderURI titled with the document name and the current time
	 * and returns its URI, e.g. "Spec" at 14:03:09 gives "Spec <14:03:09>", and a null name gives
	 * "null <14:03:09>". The folder-create permission is checked first; when the check or the
	 * creation throws ForbiddenException, the parent folder is returned and images are stored
	 * there. Other failures propagate.
	 */
	private String createFolder(final InternalHttpExecutionContext context,
			IInternalExecutionService internalExecutionService,
			String projectURI, String parentFolderURI, String docName)
			throws UnsupportedEncodingException, Exception {
		IFolderHelper folderHelper = (IFolderHelper) Activator.getInstance()
				.getService(IFolderHelper.class);

		
        Parent parent = new Parent();
        parent.setResource(parentFolderURI);
		Folder conversionFolder = new Folder();
        conversionFolder.setParent(parent);
		String folderName = docName
				+ " <"
				+ DateFormatUtil.format("HH:mm:ss", new Date())
				+ ">";
		conversionFolder.setTitle(folderName);
		
		try {
			IPermissionsHandler handler = new FolderCreatePermissionsHandler(context, projectURI, context.getConfiguration(), conversionFolder);
			handler.handlePermissions();
            ProjectContext projectContext = new ProjectContext(projectURI);
			
			// Create folder
            Folder created = folderHelper.createFolder(conversionFolder, projectContext, context.getConfiguration());
            String folderURI = created.getAbout();
			return folderURI;
		} catch (ForbiddenException e){
			return parentFolderURI;
		}
	}
	
    /**
     * Fragments for serializeContainedResources; each contained entry is a self-closing element in
     * the navigation namespace pointing at one URI.
     */
    private static String containedResourceRDF_Start = "<ns:containedResource rdf:resource=\"";
    private static String containedResourceRDF_End = "\" xmlns:ns=\"http://com.ibm.rdm/navigation#\"/>";
    private static String containedFolderRDF_Start = "<ns:containedFolder rdf:resource=\"";
    private static String containedFolderRDF_End = "\" xmlns:ns=\"http://com.ibm.rdm/navigation#\"/>";
    /**
     * Opening of the RDF document; the empty rdf:about makes the description refer to the
     * document's own base URI.
     */
    private static String containedResourcesRDF_Start = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
    		"<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">" +
    		"<ns:containedResources xmlns:ns=\"http://com.ibm.rdm/navigation#\" rdf:about=\"\">";
    private static String containedResourcesRDF_End = "</ns:containedResources></rdf:RDF>";
    	
    /**
     * Builds an RDF/XML containedResources document listing every contained resource and then
     * every contained folder, each URI XML-escaped; with neither, the result is just the opening
     * and closing wrapper.
     */
    public static String serializeContainedResources(ContainedResources containedResources) {
    	
    	StringBuffer resources = new StringBuffer();
        for (ContainedResource containedResource : containedResources.getContainedResource()) {
            resources.append(containedResourceRDF_Start);
            resources.append(XMLUtil.escapeStringForXML(containedResource.getResource()));
            resources.append(containedResourceRDF_End);
        }
          
        for (ContainedFolder containedFolder : containedResources.getContainedFolder()) {
            resources.append(containedFolderRDF_Start);
            resources.append(XMLUtil.escapeStringForXML(containedFolder.getResource()));
            resources.append(containedFolderRDF_End);
        }
        	
    	StringBuffer rdf = new StringBuffer(containedResourcesRDF_Start);
    	rdf.append(resources.toString());
    	rdf.append(containedResourcesRDF_End);
    	return rdf.toString();
    }

    
    /**
     * Returns the next available number for the wrapper resource as it should be generated by the UID service.
     */
    protected String getWrapperUniqueRequirementID(IDoNothingInterface context) {
        IUIDService uidService = (IUIDService) Activator.getInstance().getService( IUIDService.class );
        // Takes the next number in the Resources namespace and advances the counter, so each call
        // consumes one number.
        String incrementNextNumber = uidService.getAndIncrementNextNumber(RRCConstants.Service.Resources.getNamespace(), null).toString();
        return incrementNextNumber;
    }
	
    /**
     * Checks whether the user may create an artifact of the requested type. On failure a fatal
     * status is recorded and the conversion is disabled.
     *
     * @param context
     */
    protected void checkPermissions(InternalHttpExecutionContext context, byte [] bytes) throws Exception {

 	   try {
 	
 	   
 		   // The project is resolved from typeURI, so the check applies to the project that owns
 		   // the requested type, together with the process area; exceptions other than
 		   // RRSException propagate to the caller.
 		   final String pUrl = ((IProjectAreaService) Activator
 					.getInstance().getService(IProjectAreaService.class))
 					.getProjectForResource(typeURI, context);
 		   
 		   IPermissionsHandler handler = new CreateArtifactPermissionsHandler(Activator.getInstance(), pUrl, context.getConfiguration(), processArea, typeURI);
 		   handler.handlePermissions();
 		   
 	   } catch (RRSException e){
 		   // Same message choice as performConversion: the generic text unless the exception has a
 		   // non-empty message.
 		   String message = ((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).DocumentConverterPostRequest_Errors_while_coverting_document;
 			if(e.getMessage() != null && !e.getMessage().equals(""))
 				message = ((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).FatalErrorsDuringConversionX+e.getMessage();
 			RDMStatus fatal = new RDMStatus(4, 0, message, e,
 					((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).DocumentConverterPostRequest_conversion_error_fatal_name);
 			addStatus(fatal, status);
 		   allowed = false;
 	   }
 	   
 	   
    }
    
   
	/**
	 * Runs the conversion with no target and no bookmark maps, so only the stored-source and
	 * folder-upload branches can run from here.
	 */
	@Override
	protected void execute() throws Exception {
		doConversion(getContext(), null, null, null);
	}

	/**
	 * Reads every parameter into fields and checks it, returning OK or an HTTP status rather than
	 * throwing. sourceURI, targetFolderURI and typeURI must pass checkURI. Without sourceURI,
	 * targetFolderURI and typeURI are required and the body must hold a file, whose first part is
	 * kept. An RRSException keeps its own status; any other exception becomes 500 with its message
	 * or, if there is none, its class name.
	 */
	@Override
	public RDMStatus validateRequest() {
		try {
			HttpRequest request = getContext().getRequest();
			this.sourceURI = RequestUtils.getFirstParameterValue(request, "sourceURI");
			checkURI(sourceURI, "sourceURI");
			this.folderURI = RequestUtils.getFirstParameterValue(request, "targetFolderURI");
			checkURI(folderURI, "targetFolderURI");
			this.typeURI = RequestUtils.getFirstParameterValue(request, "typeURI");
			checkURI(typeURI, "typeURI");
			
			// hidden parameter that makes every non-fatal operation fail
			this.errorMode = Boolean.parseBoolean(RequestUtils.getFirstParameterValue(request, "simulateError"));

			// processArea depends on folderURI, so it is read after the folder parameter.
			this.processArea = PermissionsUtil.getProcessAreaForFolder(this.folderURI, getContext().getRestParams());

			this.convertMode = RequestUtils.getFirstParameterValue(request, "convertMode", "edit");
			// Values other than the three modes are rejected; the echoed value keeps only letters,
			// digits, underscores and spaces, e.g. "view!" is reported as "view".
			if (!"edit".equals(convertMode) && !"view".equals(convertMode) && !"preview".equals(convertMode)) {
				Pattern sanitizePattern = Pattern.compile("[^a-zA-Z_0-9 ]");
				String sanitizedconvertMode = sanitizePattern.matcher(convertMode).replaceAll("");
				throw RRSException.newBadRequestException(NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).DocumentConverterPostRequest_parameter_has_unknown_value, new String[] { "convertMode", sanitizedconvertMode }));
			}
			this.fileName = RequestUtils.getFirstParameterValue(request, "fileName");
			this.createComments = Boolean.parseBoolean(RequestUtils.getFirstParameterValue(request, "createComments", "true"));
			
			if (this.sourceURI == null) {
				if (folderURI == null) {
					throw RRSException
							.newBadRequestException(NLS
									.bind(
											((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).DocumentConverterPostRequest_request_parameter_unspecified,
											"targetFolderURI"));
				}
				
				if (typeURI == null) {
					throw RRSException
							.newBadRequestException(NLS
									.bind(
											((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).DocumentConverterPostRequest_request_parameter_unspecified,
											"typeURI"));
				}

				SanitizingFileUploader uploader = new SanitizingFileUploader();
				List<FileItem> items = uploader
						.parseRequest((HttpEntityEnclosingRequest) getContext()
								.getRequest());

				if (items.size() <= 0)
					throw RRSException
							.newBadRequestException(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).DocumentConverterPostRequest_body_content_must_include_one_file_exception);

				uploadedItem = items.get(0);
			}

			return RDMStatus.OK;
			
		} catch (RRSException e) {
			return new RDMHttpStatus(e);
		} catch (Exception e) {
			String msg = e.getMessage();
			if(msg == null)
				msg = e.getClass().getName();
			return new RDMHttpStatus(500, NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).ValidationFailed, msg), e, ((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).DocumentConverterPostRequest_validation_failed_name);
		}
	}

}
