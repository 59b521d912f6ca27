/*
 * Sets up a default process definition when the service activates. It looks the definition up by
 * its fixed id. If none exists, it assigns a license to the authenticated contributor, builds a
 * new definition and saves it through the process server service. The new definition's process
 * data holds two XML contents: each is read from a file in the bundle and stored through the
 * content service. Repository errors during activation are logged, not thrown.
 */
package com.ibm.team.jrs.service.internal;

import com.ibm.team.jrs.service.IJRSProcessDefinitionService;
import com.ibm.team.jrs.service.internal.util.ContentTypes;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.internal.common.service.IProcessService;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ILicenseAdminService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.TeamRawService;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class JRSProcessDefinitionService extends TeamRawService implements IJRSProcessDefinitionService {
		
	public static final String DEFAULT_PROCESS_DEFINITION_ID = "com.ibm.team.jrs.defaultprocess";
	private static final String DEFAULT_PROCESS_SPECIFICATION = "process-specifications/test_specification.xml";;
	private static final String DEFAULT_PROCESS_STATE = "process-specifications/test_state.xml";	
	
	/**
	 * The second argument is passed as null; activate treats a null result as meaning no
	 * definition exists yet.
	 */
	private IProcessDefinition getProcessDefinition(String uri) throws TeamRepositoryException {
		IProcessService service = getProcessService();
		IProcessDefinition processDefinition = service.findProcessDefinition(uri, null);
		return processDefinition;
	}
	
	/**
	 * The same server service instance also acts as the IProcessService used for lookup and
	 * saving.
	 */
	private IProcessServerService getProcessService() {
		return (IProcessServerService) getService(IProcessServerService.class);
	}
	
	/**
	 * Stores the string's bytes as XML content labelled "UTF8", passing the byte array's length as
	 * the content length.
	 */
	protected final IContent createContentFromString(String contents) throws TeamRepositoryException {
		IContentService contentService = (IContentService) getService(IContentService.class);
		byte[] bcontents = contents.getBytes();
		return contentService.storeContent2(ContentTypes.CT_APP_XML, "UTF8", new ByteArrayInputStream(bcontents),	bcontents.length, null);
	}

	protected final IContent createContentFromFile(String filename) throws TeamRepositoryException {		
		final String PLUGIN_ID= "com.ibm.team.jrs";
		// The filename is resolved inside this bundle through find, which returns null when the
		// bundle is not installed.
		URL url= find(PLUGIN_ID, new Path(filename));

		StringBuffer buffer = new StringBuffer();
		try {
			InputStream is = url.openStream();
			try {
				// Reads one byte per call until read returns -1 at end of stream, appending each
				// byte as a char.
				for (int ch = is.read(); ch != -1; ch = is.read())
					buffer.append((char)ch);
			} finally {
				// Closing in finally releases the stream even when a read throws.
				is.close();
			}
		} catch (IOException e) {
			// The IOException is wrapped unchecked, so activate's TeamRepositoryException handler
			// does not catch it and it propagates out of activation.
			throw new RuntimeException(e);
		}
		
		IContentService contentService = (IContentService) getService(IContentService.class);
		byte[] bcontents = buffer.toString().getBytes();
		return contentService.storeContent2(ContentTypes.CT_APP_XML, "UTF8", new ByteArrayInputStream(bcontents),	bcontents.length, null);
	}
	
	/**
	 * Returns null for an unknown bundle id; otherwise returns FileLocator's lookup of the path
	 * within the bundle.
	 */
	public URL find(String pluginId, IPath path) {
		final Bundle bundle= Platform.getBundle(pluginId);
		if (bundle == null) return null;
		else return FileLocator.find(bundle, path, null);
	}
	
	@Override
	protected void activate() {
		try {
			IProcessDefinition defaultDefinition = getProcessDefinition(DEFAULT_PROCESS_DEFINITION_ID);
			// Creation happens only when the lookup found nothing, so a later activation that
			// finds the saved definition creates nothing.
			if (defaultDefinition == null) {
				
				ILicenseAdminService licenseService = (ILicenseAdminService) getService(ILicenseAdminService.class);
				IContributorHandle owner = getAuthenticatedContributor();
				try {
					licenseService.assignLicense(owner, "com.ibm.team.rrc.author");
				} catch (IllegalArgumentException e) {
					// the license cannot be assigned; continue without it
				}
				
				defaultDefinition = (IProcessDefinition) IProcessDefinition.ITEM_TYPE.createItem();
				// The id, name and process data below are set on this working copy, which is what
				// gets saved.
				defaultDefinition = (IProcessDefinition) defaultDefinition.getWorkingCopy();			
				defaultDefinition.setProcessId(DEFAULT_PROCESS_DEFINITION_ID);
				defaultDefinition.setName(DEFAULT_PROCESS_DEFINITION_ID);
				// The two fixed keys map to the compiled specification and the state XML, each
				// read from its bundle file.
				Map<String, IContent> processData = defaultDefinition.getProcessData();
				processData.put("com.ibm.team.internal.process.compiled.xml", 
						createContentFromFile(DEFAULT_PROCESS_SPECIFICATION));
				processData.put("com.ibm.team.internal.process.state.xml",				
						createContentFromFile(DEFAULT_PROCESS_STATE));
				IProcessService processService = getProcessService();
				IItemsResponse saveResponse = processService.saveProcessItem(defaultDefinition);
				defaultDefinition = (IProcessDefinition) saveResponse.getFirstClientItem();	
			}		
		} catch (TeamRepositoryException e) {
			// Only the exception's text is logged; activation then returns normally.
			getLog().error("An error occurred activating JRSProcessDefinitionService, exception:" + e);
		}
	}
}
