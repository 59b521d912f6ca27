package com.ibm.team.process.internal.authoring.service;

import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.process.common.IProcessDefinitionHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.ServiceLogger;
import com.ibm.team.process.internal.authoring.service.utils.IURIConverter;
import com.ibm.team.process.internal.authoring.service.utils.ResourceUtil;
import com.ibm.team.process.internal.authoring.service.utils.TemplateProcessDescriptionHelper;
import com.ibm.team.process.internal.authoring.service.utils.TemplateProcessDescriptionHelper.CopyProcessDescriptionResult;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.internal.common.service.IProcessService;
import com.ibm.team.process.service.IProcessDefinitionCreatorParticipant;
import com.ibm.team.process.service.IProjectAreaInitializer;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;

import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpException;

/**
 * Service implementer for the IProjectAreaInitializer participant extension
 * point.
 * 
 * Creates an instance of a process description copy that contains the contents of the
 * process template's process description if any.
 * 
 */
public class ProcessAuthoringCopyProcessDescriptionService extends ProcessAuthoringAbstractService implements IProjectAreaInitializer, IProcessDefinitionCreatorParticipant{
	
	private static final ServiceLogger logger = new ServiceLogger(LogFactory.getLog(ProcessAuthoringCopyProcessDescriptionService.class));
	
	/**
	 * @see IProjectAreaInitializer#run(IProjectAreaHandle)
	 */
	public void run(IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException {
		TemplateProcessDescriptionHelper helper = null;
		try {
			// Get the projectarea object
			IProjectArea projectArea = (IProjectArea)((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(projectAreaHandle, null);
			// Get the process template the project area's process is based on:
			IProcessDefinitionHandle processDefinitionHandle = projectArea.getProcessDefinition();
			if (processDefinitionHandle != null) {
				String templateId = processDefinitionHandle.getItemId().getUuidValue();
				helper = new TemplateProcessDescriptionHelper(this);
				String projectAreaLocale = ((ProjectArea)projectArea).getLocale();
				String locale = null;
				if (projectAreaLocale != null){
					// Example: "en_US" becomes "en-us". When the area has no locale, "en" is used.
					locale = projectAreaLocale.toLowerCase().replace("_", "-"); //$NON-NLS-1$ //$NON-NLS-2$
				}else {
					//default locale is en
					locale = "en"; //$NON-NLS-1$
				}
				// Get the URL from the template's process description 
				String processDescriptionUri = helper.getProcessDescriptionUrlForProcessTemplate(templateId, false);
				if (processDescriptionUri != null) {
					// And create a copy of it, if it exists, for the new project area
					CopyProcessDescriptionResult result = helper.copyProcessDescription(
							processDescriptionUri, helper.getProjectAreaUrl(projectArea.getItemId().getUuidValue()), locale);
					try {
						// Copy, and handle all URLs in the process specification in the JFS space.
						// Get the original process specification:
						IContent specContent = (IContent)projectArea.getProcessData().get("com.ibm.team.internal.process.40.compiled.xml"); //$NON-NLS-1$
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						IContentService contentService = (IContentService) getService(IContentService.class);
						contentService.retrieveContent(specContent, stream);
						// Decoded and later re-encoded with the content's own character encoding,
						// so the stored bytes keep that encoding.
						String spec = new String(stream.toByteArray(), specContent.getCharacterEncoding());
						// Rewrite the URLs in the original specification for the copied process description:
						spec = updateSpecification(spec, result);
						// Create and save a new specContent from the new specification, that will then be stored into the process data of the project area:
						byte[] bytes = spec.getBytes(specContent.getCharacterEncoding());
						ByteArrayInputStream inStream = new ByteArrayInputStream(bytes);
						// computes hash code of the content
						HashCode hashCode;
						try {
							hashCode = HashCode.createHashCode(inStream);
						} catch (IOException e) {
							throw new TeamRepositoryException(e);
						}
						// Rewinds the stream to its start after hashing, so storeContent3 reads
						// all of the bytes.
						inStream.reset();
						// The length and hash passed here must describe exactly the bytes in
						// inStream.
						IContent newSpecContent = contentService.storeContent3(specContent.getContentType(), specContent.getCharacterEncoding(), specContent.getLineDelimiter(), inStream, bytes.length, null, hashCode);
						// Replace the process specification in the project area's process data with the new content and then save the project area:
						IProjectArea projectAreaWorkingCopy = (IProjectArea)projectArea.getWorkingCopy();
						projectAreaWorkingCopy.getProcessData().put("com.ibm.team.internal.process.40.compiled.xml", newSpecContent); //$NON-NLS-1$
						((IProcessService) getService(IProcessService.class)).saveProcessItem(projectAreaWorkingCopy);
						// Note: only the process descriptions copy should be removed if any of the above is going wrong:
					} catch (Exception e) {
						// Perform a rollback with remove of contents of the created process description copy in JFS:
						try {
							rollback(result);
						} catch (Exception ex) {
							logger.error(ex.getMessage(), ex);
						}
						// Forward the exception to the caller:
						if (e instanceof TeamRepositoryException) {
							throw (TeamRepositoryException)e;
						} 
						if (e instanceof RuntimeException) {
							throw (RuntimeException)e;
						}
						throw new TeamRepositoryException(e);						
					} finally {
						result.dispose();
					}
				}
			}
		} catch (ProcessAuthoringException e) {
			throw new TeamRepositoryException(e);
		} catch (JfsHttpException e) {
			throw new TeamRepositoryException(e);
		} catch (HttpException e) {
			throw new TeamRepositoryException(e);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException(e);
		} finally {
			if (helper != null) {
				helper.dispose();
			}
		}
	}
	
	/**
	 * @see IProcessDefinitionCreatorParticipant#createAddition
	 */
	public void createAddition(IProjectAreaHandle projectAreaHandle, String newTemplateId) throws TeamRepositoryException {
		createAdditionWithResult(projectAreaHandle, newTemplateId);
	}
	
	/**
	 * @see IProcessDefinitionCreatorParticipant#updateSpecification
	 */
	public String updateSpecification(String spec, Object additionResult) throws TeamRepositoryException {
		// if the result is not a CopyProcessDescriptionResult, simply return the input specification:
		if (!(additionResult instanceof CopyProcessDescriptionResult)) {
			return spec;
		}
		CopyProcessDescriptionResult result = (CopyProcessDescriptionResult)additionResult;
		IURIConverter converter = result.getCopyHelper().getJfsClient().getURIConverter();
		String context = converter.getFrontSideBaseURL();
		try {
			return TemplateProcessDescriptionHelper.handleURLs(spec, context, result.getCopyHelper());
		} catch (ProcessAuthoringException e) {
			throw new TeamRepositoryException(e);
		} finally {
			result.dispose();
		}		
	}

	/**
	 * @see IProcessDefinitionCreatorParticipant#rollback
	 */
	public void rollback(Object additionResult) throws TeamRepositoryException {
		// if the result is not a CopyProcessDescriptionResult do nothing, otherwise make sure that the owner is removed from the resource:
		if (!(additionResult instanceof CopyProcessDescriptionResult)) {
			return;
		}
		CopyProcessDescriptionResult result = (CopyProcessDescriptionResult)additionResult;
		try {
			if (result.getProcessDescriptionCopyUrl() != null) {
				try {
					ResourceUtil.removeOwner(result.getProcessDescriptionCopyUrl(), result.getCopyHelper().getJfsClient());
				} catch (ProcessAuthoringException e) {
					throw new TeamRepositoryException(e);
				}							
			}
		} finally {
			result.dispose();
		}
	}

	/**
	 * Returns null when the project area has no process description URL. Otherwise returns the
	 * copy result, which updateSpecification or rollback later consume and dispose.
	 */
	public Object createAdditionWithResult(IProjectAreaHandle projectAreaHandle, String newTemplateId) throws TeamRepositoryException {
		Object result = null;
		TemplateProcessDescriptionHelper helper = null;
		try {
			helper = new TemplateProcessDescriptionHelper(this);
			// Get the projectarea object
			IProjectArea projectArea = (IProjectArea)((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(projectAreaHandle, null);
			String projectAreaId = projectArea.getItemId().getUuidValue();
			// Build a ProcessDescriptionURL for the project area (note that this does not mean that the project area already has a process description):
			String processDescriptionUri = helper.getProcessDescriptionUrlForProjectArea(projectAreaId, false);
			if (processDescriptionUri != null) {
				// Copy the project area's process description to the new template:
				result = helper.copyProcessDescription(processDescriptionUri, helper.getProcessTemplateUrl(newTemplateId), null);
			}
		} catch (JfsHttpException e) {
			throw new TeamRepositoryException(e);
		} catch (ProcessAuthoringException e) {
			throw new TeamRepositoryException(e);
		} catch (HttpException e) {
			throw new TeamRepositoryException(e);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException(e);
		} finally {
			if (helper != null) {
				helper.dispose();
			}
		}
		return result;
	}
	
}
