/*
 * Copies, imports, deletes and re-owns process description resources held in a storage service
 * reached through a single jfsClient, and rewrites links inside their text. copyProcessDescription
 * reads every storage resource of a description, remaps ids through a CopyHelper, and creates the
 * copies, leaving the description itself for last. doImportProcessDescription unpacks an archive
 * into a scratch directory, hands it to an Importer, and can then delete the template's older
 * descriptions. saveOwnerURLs sends all owner changes in one multipart batch inside a change set
 * that is then committed or rolled back. The static handleURLs methods scan text for a context
 * prefix, a path segment and a fixed-length id, and replace each match.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.entity.multipart.HttpRequestPart;
import com.ibm.team.jfs.app.http.entity.multipart.HttpRequestPartBody;
import com.ibm.team.jfs.app.http.entity.multipart.IResponsePartDescriptor;
import com.ibm.team.jfs.app.http.entity.multipart.MultiRequestEntity;
import com.ibm.team.jfs.app.http.entity.multipart.MultiResponseEntityParser;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.StringUtils;
import com.ibm.team.process.internal.authoring.common.utils.XmlUtil;
import com.ibm.team.process.internal.authoring.service.representations.OwnerRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.PracticeModelReferenceRepresentation;
import com.ibm.team.process.internal.authoring.service.representations.storage.ProcessDescriptionModelRepresentation;
import com.ibm.team.process.internal.authoring.service.resources.BaseResource;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IServerDescriptionService;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Each instance owns one jfsClient, built in the constructor and shared by every instance method;
 * dispose should be called when the instance is no longer needed.
 */
@SuppressWarnings("restriction")
public class TemplateProcessDescriptionHelper {

	
	/**
	 * Import result that forwards each overridden accessor to the result it wraps, so reads and
	 * writes reach that object. It also carries the CopyHelper the importer used, which lets
	 * callers map old resource ids to new ones after the import.
	 */
	public static class ImportResultWrapper extends Importer.ImportResult {

		/**
		 * The result returned by Importer.importResources, which holds the real state.
		 */
		private Importer.ImportResult wrapper;
		
		/**
		 * Set directly by doImportProcessDescription after construction; stays null if the wrapper
		 * is built elsewhere.
		 */
		private CopyHelper copyHelper;
		
		public ImportResultWrapper(Importer.ImportResult importResult) {
			this.wrapper = importResult;
		}

		public CopyHelper getCopyHelper() {
			return copyHelper;
		}

		@Override
		public int getNumberOfImportedPractices() {
			return wrapper.getNumberOfImportedPractices();
		}

		@Override
		public int getNumberOfImportedProcessDescription() {
			return wrapper.getNumberOfImportedProcessDescription();
		}

		@Override
		public boolean isFailed() {
			return wrapper.isFailed();
		}

		@Override
		public void setNumberOfImportedPractices(int numberOfImportedPractices) {
			wrapper.setNumberOfImportedPractices(numberOfImportedPractices);
		}

		@Override
		public void setNumberOfImportedProcessDescription(int numberOfImportedProcessDescription) {
			wrapper.setNumberOfImportedProcessDescription(numberOfImportedProcessDescription);
		}

		@Override
		public String getLastModified() {
			return wrapper.getLastModified();
		}

		@Override
		public void setLastModified(String lastModified) {
			wrapper.setLastModified(lastModified);
		}

		@Override
		public int getSuccessCount() {
			return wrapper.getSuccessCount();
		}

		@Override
		public void setSuccessCount(int successCount) {
			wrapper.setSuccessCount(successCount);
		}

		@Override
		public List<Importer.ImportException> getExceptions() {
			return wrapper.getExceptions();
		}

		@Override
		public void setExceptions(List<Importer.ImportException> exceptions) {
			wrapper.setExceptions(exceptions);
		}

		@Override
		public String getSummary() {
			return wrapper.getSummary();
		}

		@Override
		public void setResourceIdList(List<String> resourceIdList) {
			wrapper.setResourceIdList(resourceIdList);
		}

		@Override
		public List<String> getResourceIdList() {
			return wrapper.getResourceIdList();
		}

		@Override
		public void setResourceUrlPrefix(String resourceUrlPrefix) {
			wrapper.setResourceUrlPrefix(resourceUrlPrefix);
		}

		@Override
		public String getResourceUrlPrefix() {
			return wrapper.getResourceUrlPrefix();
		}

		@Override
		public void setPrivateProcessDescriptionUrl(String importedPrivateProcessDescriptionUrl) {
			wrapper.setPrivateProcessDescriptionUrl(importedPrivateProcessDescriptionUrl);
		}

		@Override
		public String getPrivateProcessDescriptionUrl() {
			return wrapper.getPrivateProcessDescriptionUrl();
		}
		
	}
	
	/**
	 * Result of copyProcessDescription: the URL of the new description plus the CopyHelper holding
	 * the old-to-new id mapping. Call dispose when the mapping is no longer needed.
	 */
	public static class CopyProcessDescriptionResult {
		
		private String processDescriptionCopyUrl;
		private CopyHelper copyHelper;
		public String getProcessDescriptionCopyUrl() {
			return processDescriptionCopyUrl;
		}
		public CopyHelper getCopyHelper() {
			return copyHelper;
		}
		/**
		 * Safe to call when no helper was set, because the null check skips disposal.
		 */
		public void dispose() {
			if (copyHelper != null) {
				copyHelper.dispose();
			}
		}
		
	}
	
	public static final String SPECIFICATION_FILENAME = "specification.txt"; //$NON-NLS-1$
	public static final String TEMPLATE_PROCESS_DESCRIPTION_FILE_NAME = "processdescription.zip"; //$NON-NLS-1$
	/**
	 * Number of characters that handleURLs and handleURLsWithContextVariable take as the resource
	 * id right after a matched path segment.
	 */
	public static final int UUID_LENGTH = 23;
	
	/**
	 * Segments without a leading slash, matched by handleURLs right after the context prefix,
	 * which is expected to end in a slash.
	 */
	private static final String DESCRIPTIONS_SLASH = "descriptions/"; //$NON-NLS-1$
	private static final String PRACTICES_SLASH = "practices/"; //$NON-NLS-1$
	private static final String ELEMENTS_SLASH = "elements/"; //$NON-NLS-1$
	private static final String CONTENTS_SLASH = "contents/"; //$NON-NLS-1$

	/**
	 * Segments with a leading slash, matched by handleURLsWithContextVariable right after the
	 * context placeholder.
	 */
	private static final String DESCRIPTIONS_PART = "/descriptions/"; //$NON-NLS-1$
	private static final String PRACTICES_PART = "/practices/"; //$NON-NLS-1$
	private static final String ELEMENTS_PART = "/elements/"; //$NON-NLS-1$
	private static final String CONTENTS_PART = "/contents/"; //$NON-NLS-1$

	/**
	 * Used by every instance method and by SecurityContextCache; it is also handed out through
	 * getJfsClient.
	 */
	private ProcessAuthoringJfsClient jfsClient = null;
	/**
	 * Released by dispose when it is non-null.
	 */
	private HttpResponse httpResponse = null;
	
	/**
	 * The second argument to createJfsClient is true when the server description service reports
	 * that this server is not the current application.
	 */
	public TemplateProcessDescriptionHelper(IServiceContext ctx) throws ProcessAuthoringException {
		IServerDescriptionService desSvc = (IServerDescriptionService) ctx.getPeerService(IServerDescriptionService.class);
		jfsClient = (ProcessAuthoringJfsClient) JfsClientFactory.INSTANCE.createJfsClient(ctx, !desSvc.isThisApplication());
	}
	
	public void dispose() {
		if (httpResponse != null) {
			HttpResponseUtil.finalize(httpResponse);
		}
	}
	
	/**
	 * Per-call cache of security contexts keyed by storage URL, so a copy queries each storage URL
	 * only once. A null lookup result is cached as well: containsKey tells a cached null apart
	 * from a missing entry.
	 */
	private class SecurityContextCache {

		private Map<String, String> urlToSecurityContextMap = new HashMap<String, String>();

		/**
		 * For example, three practices created under the same storage URL trigger one QueryHelper
		 * call, and the second and third calls are served from the map.
		 */
		public String getSecurityContext(String resourceStorageUrl) throws ProcessAuthoringException {
			String securityContext = urlToSecurityContextMap.get(resourceStorageUrl);
			if (securityContext != null) {
				return securityContext;
			}
			// The key exists but maps to null, so an earlier query found no security context;
			// returning here avoids asking again.
			if (urlToSecurityContextMap.containsKey(resourceStorageUrl)) {
				return null;
			}
			securityContext = QueryHelper.getSecurityContext(resourceStorageUrl, jfsClient);
			urlToSecurityContextMap.put(resourceStorageUrl, securityContext);
			return securityContext;
		}
		
		/**
		 * Called from copyProcessDescription's finally block, so the cache never outlives one
		 * copy.
		 */
		public void dispose() {
			urlToSecurityContextMap.clear();
		}
		
	}
	
	
	
	/**
	 * Copies a process description and every storage resource it references, creating each copy
	 * under the id chosen by CopyHelper and rewriting the XML so it points at the copies. Binary
	 * contents (type 6, the content storage URL in getResourceStorageUrl) are streamed as they
	 * are. Text content, practices, practice elements and attachments are rewritten and created as
	 * they are met. The description (type 3) gets the new owner, keeps only the practices also
	 * being copied, and is created last. The call then waits for the index to reach the last
	 * Last-Modified value before returning.
	 */
	public CopyProcessDescriptionResult copyProcessDescription(final String processDescriptionUri, final String newOwnerUrl, final String projectAreaLocale) throws ProcessAuthoringException, JfsHttpException, HttpException, IOException, URISyntaxException, TeamRepositoryException {
		CopyProcessDescriptionResult result = new CopyProcessDescriptionResult();
		String processDescriptionId = HttpHelper.getResourceId(processDescriptionUri);
		// The final false is passed through to QueryHelper unchanged; uriList fixes both the set
		// of resources copied and the filter applied to practice references below.
		List<String> uriList = QueryHelper.getAllStorageResourceURLsOfProcessDescription(processDescriptionId, jfsClient, false);
		// CopyHelper is built from the full list so that it can map any id in the list before the
		// resource is created.
		final CopyHelper copyHelper = new CopyHelper(uriList);
		copyHelper.setJfsClient(jfsClient);
		String lastModified = null;
		String processDescriptionXML = null;
		SecurityContextCache securityContextCache = new SecurityContextCache();
		try {
			for (String uri : uriList) {
				final int resourceType = jfsClient.getURIConverter().getResourceTypeFromStorageURL(uri);
				// Contents are copied as raw bytes with any media type, so they bypass the XML
				// path below; the response is released even if copyContent throws.
				if (resourceType == 6) {
					HttpResponse response = jfsClient.getResponse(uri, "*/*"); //$NON-NLS-1$
					try {
						copyContent(copyHelper, response, uri);
					} finally {
						jfsClient.finalizeResponse(response);					
					}
					continue;
				}
				// All other types are read as text, and checkHttpResponse is called before the
				// body is used.
				HttpResponse response = jfsClient.getResponse(uri);
				jfsClient.checkHttpResponse(response);
				String xml = jfsClient.getResponseString(response);
				String newXml = null;
				switch (resourceType) {
				case 4:
					newXml = copyHelper.prepareTextContent(xml, jfsClient.getURIConverter());
					break;
				case 1:
					// Practices first have archived groups and practice elements removed, judged
					// against uriList, and only then have their ids remapped like the other model
					// types.
					newXml = ResourceUtil.filterArchivedGroupsAndPracticeElementsFromPractice(uriList, xml, jfsClient);
					newXml = copyHelper.prepareModelXml(newXml, jfsClient.getURIConverter());
					break;
				case 2:
				case 5:
					newXml = copyHelper.prepareModelXml(xml, jfsClient.getURIConverter());
					break;
				case 3:
					final ProcessDescriptionModelRepresentation processDescriptionModelRepresentation = new ProcessDescriptionModelRepresentation();
					try {
						processDescriptionModelRepresentation.fromXml(xml);
						// A description without an owner element gets a fresh OwnerRepresentation,
						// so the owner can always be set to newOwnerUrl.
						if (processDescriptionModelRepresentation.owner == null) {
							processDescriptionModelRepresentation.owner = new OwnerRepresentation();
						}
						processDescriptionModelRepresentation.owner.resource = newOwnerUrl;
						if (processDescriptionModelRepresentation.practices != null) {
							final List<PracticeModelReferenceRepresentation> newPracticeModelReferenceRepresentationList = new ArrayList<PracticeModelReferenceRepresentation>();
							for (PracticeModelReferenceRepresentation practiceModelReferenceRepresentation : processDescriptionModelRepresentation.practices) {
								final String practiceUrl = practiceModelReferenceRepresentation.resource;
								// Keeps only practice references that are non-empty and are in the
								// copy set. For example, with references A and B and only A in
								// uriList, the copy keeps A alone; if neither survives, practices
								// is set to null instead of an empty array.
								if (practiceUrl.length() != 0 && uriList.contains(practiceUrl)) {
									newPracticeModelReferenceRepresentationList.add(practiceModelReferenceRepresentation);
								}
							}
							if (newPracticeModelReferenceRepresentationList.size() > 0) {
							processDescriptionModelRepresentation.practices = newPracticeModelReferenceRepresentationList.toArray(new PracticeModelReferenceRepresentation[newPracticeModelReferenceRepresentationList.size()]);
							} else {
								processDescriptionModelRepresentation.practices = null;
							}
						}
						newXml = processDescriptionModelRepresentation.toXmlString();
					} catch (TeamRepositoryException e) {
						throw new ProcessAuthoringException(e);
					}
					newXml = copyHelper.prepareModelXml(newXml, jfsClient.getURIConverter());
					// When a project area locale is given and the description has text content in
					// that locale, the default flag moves to that text unless the current default
					// already has that xml:lang. The document is serialized again only when the
					// flag actually moves.
					if (projectAreaLocale != null) {
						final Document modelDoc = XMLHelper.constructDocument(newXml);
						final Element textContentElement = ResourceUtil.getTextContentElement(modelDoc, projectAreaLocale);
						if (textContentElement != null) {
							final Element oldDefaultTextContentElement = ResourceUtil.getDefaultTextContentElement(modelDoc);
							final String lang = oldDefaultTextContentElement.getAttribute("xml:lang"); //$NON-NLS-1$
							if (lang != null && !lang.equals(projectAreaLocale)) {
								oldDefaultTextContentElement.removeAttribute("default"); //$NON-NLS-1$
								textContentElement.setAttribute("default", Boolean.TRUE.toString()); //$NON-NLS-1$
								if (newXml != null) {
									newXml = XmlUtil.toXML(modelDoc);
								}
							}
						}
					}
					// The process description is created after all other resources
					processDescriptionXML = newXml;
					// Skips the create step below, which runs only for the other resource types.
					continue;
				default:
					break;
				}
				// newXml stays null for types not listed in the switch, so those resources are not
				// recreated.
				if (newXml != null) {
					final String storageUrl = getResourceStorageUrl(uri);
					// Each resource is created under the storage URL of its type, with the id that
					// CopyHelper prepared for the source id; lastModified keeps the value from the
					// most recent create.
					lastModified = createResource(storageUrl, copyHelper.getPreparedResourceId(HttpHelper.getResourceId(uri)), newXml, securityContextCache.getSecurityContext(storageUrl));
				}
			}
			// Null when the list held no type 3 resource, in which case no description is created
			// and lastModified comes from the last other resource.
			if (processDescriptionXML != null) {
				final String storageUrl = jfsClient.getProcessDescriptionStorageURL();
				lastModified = createResource(storageUrl, copyHelper.getPreparedResourceId(processDescriptionId), processDescriptionXML, securityContextCache.getSecurityContext(storageUrl));
			}
				
			// Blocks until the index reflects the last write, so queries made right after this
			// call can see the copy; a failure is rethrown as TeamRepositoryException.
			try {
				QueryHelper.doWaitForIndexUpdate(processDescriptionUri, jfsClient, lastModified);
			} catch (ProcessAuthoringException e) {
				throw new TeamRepositoryException(e);
			}
			
			// The copy's URL is the source URL mapped by the same CopyHelper that named the
			// created resources.
			result.processDescriptionCopyUrl = copyHelper.getPreparedUri(processDescriptionUri);
			result.copyHelper = copyHelper;
		} finally {
			// Runs on success and on failure, so cached contexts never leak past one call.
			securityContextCache.dispose();
		}
		return result;
	}

	/**
	 * Streams one content resource into a new content entry whose id comes from copyHelper. The
	 * caller remains responsible for releasing the response.
	 */
	private void copyContent(final CopyHelper copyHelper, HttpResponse response, String uri) throws IllegalStateException, ProcessAuthoringException, IOException {
		String contentId = copyHelper.getPreparedResourceId(HttpHelper.getResourceId(uri));
		String contentType = "application/unknown"; //$NON-NLS-1$
		HttpEntity entity = response.getEntity();
		// Only the media type of the first header element is kept, without parameters; for example
		// "text/html; charset=UTF-8" becomes "text/html". With no header the fallback
		// "application/unknown" is used.
		Header contentTypeHeader = entity.getContentType();
		if (contentTypeHeader != null) {
			HeaderElement[] values = contentTypeHeader.getElements();
			if (values.length > 0) {
				contentType = values[0].getName();
			}
		}
		Map<String, String> responseHeaders = new HashMap<String, String>();
		// The response headers map is passed in but not read afterwards.
		jfsClient.createContent(entity.getContent(), contentType, entity.getContentLength(), null, contentId, responseHeaders);
	}
	
	
	/**
	 * Sets, replaces or removes the owner element under the document root and returns the previous
	 * owner's rdf:resource value. With no owner element the result is null; with an element that
	 * lacks the attribute, DOM's getAttribute gives an empty string.
	 */
	private String setOwnerUrl(Document doc, String newOwnerUrl) {
		String oldOwnerUrl = null;
		Element element = XmlUtil.getElement(doc.getDocumentElement().getChildNodes(), "owner"); //$NON-NLS-1$
		// No owner element and no new owner means nothing to do; one is created only when there is
		// an owner to store.
		if (element == null) {
			if (newOwnerUrl != null) {
				element = doc.createElementNS("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/", "owner"); //$NON-NLS-1$ //$NON-NLS-2$
				doc.getDocumentElement().appendChild(element);
			}
		} else {
			oldOwnerUrl = element.getAttribute("rdf:resource"); //$NON-NLS-1$
		}
		if (element != null) {
			if (newOwnerUrl != null) {
				element.setAttributeNS("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "rdf:resource", newOwnerUrl); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				// A null new owner removes an existing owner element.
				doc.getDocumentElement().removeChild(element);
			}
		}
		return oldOwnerUrl;
	}
	
	/**
	 * Creates one resource and returns the Last-Modified header of the response. A null storage
	 * URL, or any status other than 201 Created, raises ProcessAuthoringException with a localized
	 * message.
	 */
	private String createResource(String url, String id, String xml, String securityContext) throws ProcessAuthoringException {
		String lastModified = null;
		if (url != null) {
			HttpResponse createResponse = jfsClient.createResource(url, id, securityContext, xml);
			try {
				StatusLine statusLine = createResponse.getStatusLine();
				// Only 201 counts as success; for example, a 200 still throws, with the status
				// code and line in the message.
				if (statusLine.getStatusCode() != 201) {
					throw new ProcessAuthoringException(NLS.bind(Messages.getClientString("DescriptionSupportInTemplate.0"), Integer.valueOf(statusLine.getStatusCode()), statusLine.toString())); //$NON-NLS-1$
				}
				// The finally block below releases the response whether this succeeds or the
				// status check throws.
				lastModified = createResponse.getFirstHeader("Last-Modified").getValue(); //$NON-NLS-1$
			} finally {
				jfsClient.finalizeResponse(createResponse);
			}
		} else {
			throw new ProcessAuthoringException(Messages.getClientString("DescriptionSupportInTemplate.1")); //$NON-NLS-1$
		}
		return lastModified;
	}
	
	/**
	 * Returns the base storage resource URL given an actual resource URL
	 * @param uri - resource url
	 * @return base storage URL of the resource type
	 */
	private String getResourceStorageUrl(String uri) {
		// The type codes match those in copyProcessDescription's switch, so each resource is
		// created under the storage URL of its own kind.
		int contentType = jfsClient.getURIConverter().getResourceTypeFromStorageURL(uri);
		switch (contentType) {
			case 1:
				return jfsClient.getPracticeStorageURL();
	
			case 2:
				return jfsClient.getPracticeElementStorageURL();
		
			case 3:
				return jfsClient.getProcessDescriptionStorageURL();
				
			case 4:
				return jfsClient.getTextContentStorageURL();
				
			case 5:
				return jfsClient.getAttachmentStorageURL();
				
			case 6:
				return jfsClient.getContentStorageURL();
				
		}
		// Returned for any other type code; createResource then throws for a null URL.
		return null;
	}

	/**
	 * Convenience form that returns only the URL of the imported private description, or null when
	 * no archive was given or nothing was extracted.
	 */
	public String importProcessDescription(File importArchive, boolean overwrite, String templateUUID)
			throws ProcessAuthoringException {
		final ImportResultWrapper importResultWrapper = doImportProcessDescription(importArchive, overwrite, templateUUID);
		return importResultWrapper != null ? importResultWrapper.getPrivateProcessDescriptionUrl() : null;
	}

	/**
	 * With a null archive this does no import: it deletes all of the template's descriptions when
	 * overwrite is set and a template id is given, and returns null. Otherwise it extracts the
	 * archive into a uniquely named scratch directory, imports from it and removes the directory.
	 * With overwrite set, it then deletes every other description of the template.
	 */
	public ImportResultWrapper doImportProcessDescription(File importArchive, boolean overwrite, String templateUUID) 
				throws ProcessAuthoringException {
		
		if (importArchive == null) {
			if (overwrite && templateUUID != null) {
				deleteAllProcessDescriptions(templateUUID);
			}
			return null;
		}
		
		String processTemplateUrl = getProcessTemplateUrl(templateUUID);
		File tempDir = new File(((IContentService) jfsClient.getServiceContext().getPeerService(IContentService.class)).getTemporaryDirectoryPath());
		// A generated UUID in the directory name keeps concurrent imports from sharing a scratch
		// directory.
		File extractDir = new File(tempDir, "com.ibm.team.process.authoring.import." + EcoreUtil.generateUUID()); //$NON-NLS-1$
		ImportResultWrapper result = null;
		try {
			// A null content directory skips the import, so result stays null and the overwrite
			// step below does nothing.
			File contentDir = Importer.extractZipFile(importArchive, extractDir, false);
			
			if (contentDir != null) {
				Importer importer = new Importer(jfsClient);
				final Importer.ImportResult importResult = importer.importResources(contentDir, processTemplateUrl,
						true, false, false, true);
				result = new ImportResultWrapper(importResult);
				result.copyHelper = importer.getCopyHelper();
			}
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		} finally {
			// Cleanup failures are swallowed so they cannot hide the import outcome or an
			// IOException thrown above.
			if (extractDir.exists() && extractDir.isDirectory()) {
				try {
					FileUtils.cleanDirectory(extractDir);
					extractDir.delete();
				} catch (Exception e) {
				}
			}
		}
		
		// Deletes only after a successful import has produced a new private description, so a
		// failed import never removes the existing ones.
		if (overwrite && result != null && result.getPrivateProcessDescriptionUrl() != null) {
			List<String> processDescriptionsToDelete = QueryHelper.getProcessDescriptionURLs(processTemplateUrl, jfsClient, result.getLastModified());
			for (String url : processDescriptionsToDelete) {
				String processDescriptionUrl = jfsClient.getURIConverter().toFrontSideURI(url);
				// The just-imported description is compared in front-side form and kept.
				if (!processDescriptionUrl.equals(result.getPrivateProcessDescriptionUrl())) {
					HttpResponse deleted = null;
					try {
						// An IOException on one delete is logged and the loop moves to the next
						// URL; the response is released in every case, even when it stayed null.
						deleted = jfsClient.deleteResource(processDescriptionUrl);
					} catch (IOException e) {
						jfsClient.getServiceContext().getLog().error(NLS.bind(Messages.getServerString("TemplateProcessDescriptionHelper.0"), processDescriptionUrl, processTemplateUrl), e); //$NON-NLS-1$
					} finally {
						jfsClient.finalizeResponse(deleted);
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Throws when the result lists any import exceptions, with a message that includes the result
	 * summary. The wording depends on whether a private description URL was still produced; a null
	 * result, or one with no exceptions, passes.
	 */
	public void checkImportResult(final Importer.ImportResult result) throws ProcessAuthoringException {
		if (result != null && !result.getExceptions().isEmpty()) {
			String msg = null;
			if (result.getPrivateProcessDescriptionUrl() == null) {
				if (result.getExceptions().isEmpty()) {
					msg = Messages.getClientString("TemplateProcessDescriptionHelper.1"); //$NON-NLS-1$
				} else {
					msg = NLS.bind(Messages.getClientString("TemplateProcessDescriptionHelper.2"), result.getSummary());  //$NON-NLS-1$
				}
			} else if (!result.getExceptions().isEmpty()) {
				msg = NLS.bind(Messages.getClientString("TemplateProcessDescriptionHelper.3"), result.getSummary());  //$NON-NLS-1$
			}
			if (msg != null) {
				throw new ProcessAuthoringException(msg);
			}
		}
	}

	/**
	 * Removes every process description tied to the template; an IOException on one delete is
	 * logged and does not stop the others.
	 */
	public void deleteAllProcessDescriptions(String templateUUID) throws ProcessAuthoringException {
		String processTemplateUrl = getProcessTemplateUrl(templateUUID);
		// A null lastModified is passed, unlike doImportProcessDescription, which passes the
		// import's value.
		List<String> processDescriptionsToDelete = QueryHelper.getProcessDescriptionURLs(processTemplateUrl, jfsClient, null);
		for (String url : processDescriptionsToDelete) {
			String processDescriptionUrl = jfsClient.getURIConverter().toFrontSideURI(url);
			HttpResponse deleted = null;
			try {
				deleted = jfsClient.deleteResource(processDescriptionUrl);
			} catch (IOException e) {
				jfsClient.getServiceContext().getLog().error(NLS.bind(Messages.getServerString("TemplateProcessDescriptionHelper.0"), processDescriptionUrl, processTemplateUrl), e); //$NON-NLS-1$
			} finally {
				jfsClient.finalizeResponse(deleted);
			}
		}
	}
	
	/**
	 * Reads the description, sets or removes its owner element through setOwnerUrl, and writes it
	 * back. The ETag from the read is passed with the update, and the update response is checked
	 * before it is released.
	 */
	public void saveOwnerUrl(String processDescriptionUrl, String ownerUrl) throws ProcessAuthoringException {
		// The URL is turned into a storage URI first, because both the read and the update go
		// through storage.
		processDescriptionUrl = jfsClient.getURIConverter().toStorageURI(processDescriptionUrl);
		HttpResponse response = jfsClient.getResponse(processDescriptionUrl);
		BaseResource.checkResponse(response, jfsClient);
		Header header = response.getFirstHeader("ETag"); //$NON-NLS-1$
		String xml = jfsClient.getResponseString(response);
		Document doc = com.ibm.team.process.internal.authoring.common.utils.XMLHelper.constructDocument(xml);
		setOwnerUrl(doc, ownerUrl);
		try {
			xml = XmlUtil.toXML(doc);
		} catch (IOException e) {
			throw new ProcessAuthoringException(e);
		}
		response = jfsClient.updateResource(processDescriptionUrl, null, xml, null, header.getValue());
		BaseResource.checkResponse(response, jfsClient);
		jfsClient.finalizeResponse(response);
	}

	
	/**
	 * Sets new owners on many descriptions in one bulk request. The parts are: create a change
	 * set, one PUT per description bound to that change, then COMMIT. Keys of the first map are
	 * description identifiers and values the new owner URLs (null removes the owner). Each
	 * previous owner is written into the second map as the parts are built, whether or not the
	 * batch succeeds. Returns the last Last-Modified on success and throws with collected error
	 * text otherwise.
	 */
	public String saveOwnerURLs(final Map<String, String> processDescriptionToOwnerMap, Map<String, String> processDescriptionToOldOwnerMap)
			throws TeamRepositoryException, ProcessAuthoringException {
		// An empty map returns null without any request.
		if (processDescriptionToOwnerMap.isEmpty()) {
			return null;
		}
		try {
			// Fetched as RDF/XML so that each body can be edited as a DOM document and its ETag
			// reused below.
			Map<String, ResponseData> processDescriptionUrlToContentMap = ResourceUtil.fetchResources(
					processDescriptionToOwnerMap.keySet(), 
					"application/rdf+xml", //$NON-NLS-1$
					true, 
					jfsClient);
			
			final MultiRequestEntity entity = new MultiRequestEntity(Charset.forName("UTF-8"), "batch"); //$NON-NLS-1$ //$NON-NLS-2$
			
			// First part: creating the change set. Its content id lets later parts in the same
			// batch refer to its outcome.
			final HttpPost createChangeSetPost = new HttpPost(jfsClient.getChangesService());
			HttpRequestPartBody partBody = new HttpRequestPartBody(createChangeSetPost);
			final HttpRequestPart requestPart = new HttpRequestPart(partBody);
			entity.addPart(requestPart);
			final String changeContentId = requestPart.getContentID();
			String changeLocation;
			try {
				changeLocation = new URI(jfsClient.getBulkService() + '/' + changeContentId + '/' + "Location").getPath(); //$NON-NLS-1$
			} catch (URISyntaxException e) {
				throw new TeamRepositoryException(e);
			}
			
			final Map<String, String> contentIdToProcessDescriptionUrlMap = new HashMap<String, String>();
			for (Map.Entry<String, ResponseData> entry : processDescriptionUrlToContentMap.entrySet()) {
				final String processDescriptionJpi = entry.getKey();
				final String processDescriptionUrl = jfsClient.getURIConverter().getMappingService().jpiToUrl(processDescriptionJpi);				
				// Each update is tied to the change set, so none of them takes effect until the
				// commit part runs.
				final HttpPut put = new HttpPut(processDescriptionUrl + "?change=" + changeLocation); //$NON-NLS-1$

				ResponseData responseData = entry.getValue();
				// The ETag read from the fetch makes each PUT conditional on the description not
				// having changed in between.
				put.setHeader("If-Match", responseData.getETag()); //$NON-NLS-1$
				put.setHeader("Content-Type", "application/rdf+xml"); //$NON-NLS-1$ //$NON-NLS-2$
				final Document doc = XMLHelper.constructDocument(responseData.getBody());
				final String ownerUrl = processDescriptionToOwnerMap.get(processDescriptionJpi);
				final String oldOwnerUrl = setOwnerUrl(doc, ownerUrl);
				
				processDescriptionToOldOwnerMap.put(processDescriptionJpi, oldOwnerUrl);

				final StringEntity putEntity = new StringEntity(XMLHelper.toXML(doc), "UTF-8"); //$NON-NLS-1$
				put.setEntity(putEntity);
				
				final HttpRequestPartBody body = new HttpRequestPartBody(put);
				final HttpRequestPart part = new HttpRequestPart(body);
				entity.addPart(part);
				// Maps the part's content id back to the description so a failed response can be
				// reported under that description.
				contentIdToProcessDescriptionUrlMap.put(part.getContentID(), processDescriptionJpi);
			}

			// Last part: COMMIT sent to the change set, placed after every PUT so it runs once
			// they have been applied.
			final HttpPost post = new HttpPost(changeLocation);
			post.setHeader("Content-Type", "text/plain"); //$NON-NLS-1$ //$NON-NLS-2$
			post.setEntity(new StringEntity("COMMIT")); //$NON-NLS-1$
			final HttpRequestPartBody body = new HttpRequestPartBody(post);
			final HttpRequestPart part = new HttpRequestPart(body);
			entity.addPart(part);
			final String commitContentId = part.getContentID();
			
			// The multipart boundary in this header must match the "batch" boundary given to
			// MultiRequestEntity above.
			HttpResponse response = jfsClient.post(jfsClient.getBulkService(), entity, 
					Collections.singletonMap("Content-Type", "multipart/http;version=1.1;msgtype=request;boundary=batch")); //$NON-NLS-1$ //$NON-NLS-2$
			jfsClient.doCheckResponse(response);
			boolean successful = true;
			boolean committed = false;
			final StringBuilder errTxt = new StringBuilder();
			String lastModified = null;
			String changeUrl = null;
			try {
				HttpHelper.setContentTypeForEntity(response);
				MultiResponseEntityParser mre = new MultiResponseEntityParser(response);
				// Each part response is matched to its request by content id and released after it
				// has been read.
				while (mre.hasNext()) {
					IResponsePartDescriptor rp = mre.next();
					HttpResponse res = rp.getResponse();
					// The actual change-set URL from the Location header is kept for the delete or
					// rollback that follows.
					if (changeContentId.equals(rp.getContentID())) {
						Header header = res.getFirstHeader("Location"); //$NON-NLS-1$
						if (header != null) {
							changeUrl = header.getValue();
						}
					}
					int status = res.getStatusLine().getStatusCode();
					// Both 200 and 201 count as success, and lastModified keeps the value from the
					// last successful part, usually the commit.
					if (status == 200 || status == 201) {
						lastModified = res.getFirstHeader("Last-Modified").getValue(); //$NON-NLS-1$
					} else {
						// Any other status marks the whole batch failed and adds a message naming
						// the description, the change set or the commit, depending on which part
						// failed.
						successful = false;
						String str = jfsClient.doGetResponseString(res);
						String url = (String) contentIdToProcessDescriptionUrlMap.get(rp.getContentID());
						if (url != null) {
							errTxt.append(NLS.bind(Messages.getClientString("TemplateProcessDescriptionHelper.4"), new Object[] { url, res.getStatusLine(), str })); //$NON-NLS-1$
						} else if (changeContentId.equals(rp.getContentID())) {
							errTxt.append(NLS.bind(Messages.getClientString("TemplateProcessDescriptionHelper.5"), res.getStatusLine(), str)); //$NON-NLS-1$
						} else if (commitContentId.equals(rp.getContentID())) {
							errTxt.append(NLS.bind(Messages.getClientString("TemplateProcessDescriptionHelper.6"), res.getStatusLine(), str)); //$NON-NLS-1$
						}
					}
					// Only a 200 on the commit part counts as committed; a 201 there still leaves
					// committed false.
					if (commitContentId.equals(rp.getContentID())) {
						committed = (res.getStatusLine().getStatusCode() == 200);
					}
					jfsClient.finalizeResponse(res);
				}
			} finally {
				jfsClient.finalizeResponse(response);
			}
			// A committed change set is deleted once its work is done.
			if (committed) {
				HttpResponse deleted = jfsClient.deleteResource(changeUrl);
				jfsClient.finalizeResponse(deleted);
			}

			// Waits for the index using the first description identifier from the owner map
			// together with the last Last-Modified value.
			if (successful) {
				final String url = processDescriptionToOwnerMap.keySet().iterator().next();
				try {
					QueryHelper.doWaitForIndexUpdate(url, jfsClient, lastModified);
					return lastModified;
				} catch (ProcessAuthoringException e) {
					throw new TeamRepositoryException(e);
				}
			}
			
			// A change set that was created but not committed is rolled back. A failed rollback
			// adds its status to the error text; a successful one is simply released.
			if (changeUrl != null && !committed) {
				Map<String,String> headers = new HashMap<String,String>();
				headers.put("Content-Type", "text/plain"); //$NON-NLS-1$ //$NON-NLS-2$
				response = jfsClient.post(changeUrl, new StringEntity("ROLLBACK"), headers); //$NON-NLS-1$
				if (response.getStatusLine().getStatusCode() != 200) {
					String msg = jfsClient.doGetResponseString(response);
					errTxt.append(NLS.bind(Messages.getClientString("TemplateProcessDescriptionHelper.7"), response.getStatusLine(), msg)); //$NON-NLS-1$
				} else {
					jfsClient.finalizeResponse(response);
				}
			}
			// Reached only when some part failed; the thrown message joins every collected error.
			throw new TeamRepositoryException(errTxt.toString());
		} catch (UnsupportedEncodingException e) {
			throw new TeamRepositoryException(e);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		} catch (HttpException e) {
			throw new TeamRepositoryException(e);
		}
	}
	
	public ProcessAuthoringJfsClient getJfsClient() {
		return jfsClient;
	}

	/**
	 * Builds the storage-side project area URL from the repository URL and the given id.
	 */
	public String getProjectAreaUrl(String projectAreaId) {
		return jfsClient.getURIConverterImpl().getTeamRepositoryURLForStorage() + "/process/project-areas/" + projectAreaId; //$NON-NLS-1$
	}
	
	/**
	 * An empty or null template id gives a fixed URL; any other id is appended under
	 * "/process/templates/".
	 */
	public String getProcessTemplateUrl(String templateId) {
		return StringUtils.isEmpty(templateId) 
				? "http://nowhere/_s-FZcOh2EeCwo4PeSc8iNQ" //$NON-NLS-1$
				: jfsClient.getURIConverterImpl().getTeamRepositoryURLForStorage() + "/process/templates/" + templateId; //$NON-NLS-1$
	}
	
	/**
	 * Looks up the description linked to the project area. When the main query finds none, the
	 * first source from getSourcesByTarget is used; null when both lookups come back empty.
	 */
	public String getProcessDescriptionUrlForProjectArea(String projectAreaId, boolean includeArchived) throws ProcessAuthoringException {
		String processDescriptionUrl = null;
		String projectAreaUrl = getProjectAreaUrl(projectAreaId);
		processDescriptionUrl = QueryHelper.getProcessDescriptionURL(projectAreaUrl, jfsClient, null, includeArchived);
		if (processDescriptionUrl == null) {
			List<String> list = QueryHelper.getSourcesByTarget(projectAreaUrl, jfsClient);
			if (list.size() > 0) {
				processDescriptionUrl = list.get(0);
			}
		}
		return processDescriptionUrl;
	}
	
	/**
	 * The query uses the storage-side template URL built by getProcessTemplateUrl, so an empty id
	 * queries the fixed URL.
	 */
	public String getProcessDescriptionUrlForProcessTemplate(String templateId, boolean includeArchived) throws ProcessAuthoringException {
		String templateUrl = getProcessTemplateUrl(templateId);
		return QueryHelper.getProcessDescriptionURL(templateUrl, jfsClient, null, includeArchived);
	}

	/**
	 * Rewrites each matched link in spec to the URL that copyHelper prepared for it, keeping the
	 * link unchanged when copyHelper returns null.
	 */
	public static String handleURLs(String spec, String context, final CopyHelper copyHelper) throws ProcessAuthoringException {
		return handleURLs(spec, context, new TextHelper.ILinkConverter() {
			public String convert(String link) throws ProcessAuthoringException {
				String converted = copyHelper.getPreparedUri(link);
				return converted != null ? converted : link;
			}
		});
	}
	
	
	public static String handleURLsWithContextVariable(String spec, String context, CopyHelper copyHelper) {
		StringBuilder sb = new StringBuilder();
		int start = 0;
		int index;
		// start always moves past the placeholder, so each occurrence is handled once and the loop
		// ends.
		while ((index = spec.indexOf("${process-authoring-context}", start)) != -1) { //$NON-NLS-1$
			String str = spec.substring(start, index);
			sb.append(str).append(context);
			start = index + "${process-authoring-context}".length(); //$NON-NLS-1$
			// Segments are tried in the order descriptions, practices, elements, contents,
			// stopping at the first one that begins exactly at start.
			String part = DESCRIPTIONS_PART;
			int i = spec.indexOf(part, start);
			if (i == -1 || i != start) {
				part = PRACTICES_PART;
				i = spec.indexOf(part, start);
			}
			if (i == -1 || i != start) {
				part = ELEMENTS_PART;
				i = spec.indexOf(part, start);
			}
			if (i == -1 || i != start) {
				part = CONTENTS_PART;
				i = spec.indexOf(part, start);
			}
			// A found segment is consumed and appended before any id lookup.
			if (i != -1) {
				start += part.length();
				sb.append(part);
				// Without a copyHelper only the placeholder is replaced, and ids pass through
				// unchanged.
				if (copyHelper != null) {
					int end = start + UUID_LENGTH;
					if (end <= spec.length()) {
						String uuid = spec.substring(start, end);
						String newUuid = copyHelper.getPreparedResourceId(uuid);
						if (newUuid != null) {
							sb.append(newUuid);
							start = end;
						}
					}
				}
			}
		}
		// Appends the text after the last placeholder, or all of spec when it held none.
		if (start < spec.length()) {
			sb.append(spec.substring(start));
		}
		return sb.toString();
	}
	
	
	/**
	 * Pair used by handleURLs(File, URLHandler): shouldHandle tests whether a file's text needs
	 * work, and handleURLs returns the rewritten text.
	 */
	public static interface URLHandler {
		boolean shouldHandle(String content);
		String handleURLs(String originalContent) throws TeamRepositoryException;
	}
	
	/**
	 * Reads and writes the file as UTF-8, and rewrites it only when shouldHandle accepts its
	 * content, so files that need no change are left untouched.
	 */
	public static void handleURLs(File file, URLHandler urlHandler) throws IOException, TeamRepositoryException {
		String str = FileUtils.readFileToString(file, "UTF-8"); //$NON-NLS-1$
		if (urlHandler.shouldHandle(str)) {
			str = urlHandler.handleURLs(str);
			FileUtils.writeStringToFile(file, str, "UTF-8"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Applies the handler to specification.txt in baseDir, when it exists, and to each file ending
	 * in ".messages" in its attachments directory.
	 */
	public static void updateSpecification(File baseDir, final URLHandler urlHandler) throws IOException, TeamRepositoryException {
		File specFile = new File(baseDir, SPECIFICATION_FILENAME);
		if (specFile.exists()) {
			handleURLs(specFile, urlHandler);
		}
		
		final FilenameFilter messagesFilenameFilter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.endsWith(".messages"); //$NON-NLS-1$
			}
		};
		
		// listFiles returns null when the attachments directory is missing, and the check below
		// then skips the loop.
		File[] msgFiles = new File(baseDir, "attachments").listFiles(messagesFilenameFilter); //$NON-NLS-1$
		if (msgFiles != null && msgFiles.length > 0) {
			for (File msgFile : msgFiles) {
				handleURLs(msgFile, urlHandler);
			}
		}
	}
	
	/**
	 * Finds each occurrence of context in spec and, when a known segment and a full
	 * UUID_LENGTH-character id follow, replaces the whole URL with linkConverter's result. For
	 * example, spec = context + "descriptions/" + a 23-character id + " x": the URL context +
	 * "descriptions/" + id is passed to convert, its result is appended, and then " x" is
	 * appended.
	 */
	public static String handleURLs(String spec, String context, TextHelper.ILinkConverter linkConverter) throws ProcessAuthoringException {
		StringBuilder sb = new StringBuilder();
		int start = 0;
		int index;
		// An empty context would match at every position, so callers are expected to pass a
		// non-empty prefix.
		while ((index = spec.indexOf(context, start)) != -1) {
			StringBuilder urlSb = new StringBuilder(context);
			String str = spec.substring(start, index);
			sb.append(str);
			start = index + context.length();					
			// The segment is tried in the order descriptions, practices, elements, contents,
			// stopping at the first one that begins exactly at start.
			String part = DESCRIPTIONS_SLASH;
			int i = spec.indexOf(part, start);
			if (i == -1 || i != start) {
				part = PRACTICES_SLASH;
				i = spec.indexOf(part, start);
			}
			if (i == -1 || i != start) {
				part = ELEMENTS_SLASH;
				i = spec.indexOf(part, start);
			}
			if (i == -1 || i != start) {
				part = CONTENTS_SLASH;
				i = spec.indexOf(part, start);
			}
			// A found segment is consumed here, and an id is looked for right after it.
			if (i != -1) {
				start += part.length();
				urlSb.append(part);
				// Fewer than UUID_LENGTH characters left means no complete id, so the prefix and
				// segment are copied unchanged.
				int end = start + UUID_LENGTH;
				if (end <= spec.length()) {
					String uuid = spec.substring(start, end);
					String url = urlSb.append(uuid).toString();
					String newUrl = linkConverter.convert(url);
					sb.append(newUrl);
					start = end;
				} else {
					// Too few characters left for a resource id
					sb.append(urlSb);
				}
			} else {
				// Without a segment after the prefix, the context is copied unchanged and scanning
				// resumes right after it.
				sb.append(urlSb);
			}
		}
		// Appends the text after the last match, or all of spec when context never occurs.
		if (start < spec.length()) {
			sb.append(spec.substring(start));
		}
		return sb.toString();
	}

}
