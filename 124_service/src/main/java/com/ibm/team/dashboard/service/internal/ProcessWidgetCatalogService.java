/*
 * Serves an HTTP GET whose uri is a project area UUID and answers with an RDF/XML catalog of the
 * viewlet entries configured in that area's process. It loads the project area and its server
 * process, and answers 404 if either is missing. It then streams the catalog through a
 * CatalogWriter opened with start and closed with end. All category elements are added to the
 * catalog before any viewlet entry is created, whatever their order in the configuration.
 * Item-not-found errors become 404 and any other exception becomes 500; both are logged.
 */
package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.common.internal.service.IProcessWidgetCatalogService;
import com.ibm.team.dashboard.service.internal.registry.LegacyViewletCatalog;
import com.ibm.team.dashboard.service.internal.registry.ProcessConfigurationElementWrapper;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.galbenia.ajax.BootstrapProperties;
import net.galbenia.ensemble.catalog.CatalogWriter;
import net.galbenia.ensemble.catalog.internal.registry.IStructuredElement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessWidgetCatalogService  extends TeamRawService implements IProcessWidgetCatalogService {

	private static final Log LOG = LogFactory.getLog(ProcessWidgetCatalogService.class);

	private static final String CONTENT_TYPE = "application/rdf+xml";
	private static final String ELEMENT_CATEGORY = "category"; 
	private static final String ELEMENT_VIEWLET = "viewlet-entry"; 

	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) {
		try {
			
			String rootUrl = BootstrapProperties.getFrontsideUrl();
			// Without a configured frontside URL, the request's repository URL is used with its
			// final character removed.
			if (rootUrl == null) { 
				rootUrl = getRequestRepositoryURL();
				rootUrl = rootUrl.substring(0, rootUrl.length() - 1);
			}

			IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
			IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);

			// The whole uri is parsed as a UUID, so any extra path text makes valueOf fail; that
			// exception is answered with 500.
			IItemHandle projectHandle = IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(uri), null);
			IProcessArea processArea = (IProjectArea)itemService.fetchItem(projectHandle, IRepositoryItemService.COMPLETE);
			
			if (processArea == null){
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}

			IServerProcess serverProcess = processService.getServerProcess(processArea);
			if (serverProcess == null){
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			// The content type is set before the output stream is obtained and written.
			response.setContentType(CONTENT_TYPE);
			final OutputStream out = response.getOutputStream();

	    	CatalogWriter writer = new CatalogWriter(out, rootUrl);
	    	writer.start();
	    	IProcessConfigurationData configData = 
	    		serverProcess.getProjectConfigurationData("com.ibm.team.dashboard.configuration.entries");
	    	// Without entry configuration, the writer still emits start and end, giving an empty
	    	// catalog.
	    	if (configData != null) {
	    		LegacyViewletCatalog viewletCatalog = new  LegacyViewletCatalog(rootUrl);
	    		for (IStructuredElement e : ProcessConfigurationElementWrapper.wrap(configData.getElements())) {
	    			if (ELEMENT_CATEGORY.equalsIgnoreCase(e.getName())) { 
	    				viewletCatalog.addCategory(e);
	    			}
	    		}
	    		// The second pass over the same elements writes only viewlet entries, each built
	    		// against the categories registered in the first pass.
	    		for (IStructuredElement e : ProcessConfigurationElementWrapper.wrap(configData.getElements())) {
	    			if (ELEMENT_VIEWLET.equalsIgnoreCase(e.getName()))
	    				writer.write(viewletCatalog.createProcessEntry(e), null);
	    		}
	    	}
	    	writer.end();
			out.close();
			
		} catch (ItemNotFoundException ine){
			LOG.warn("Process item not found:" + uri, ine);
			try {
				// Sending the error can itself fail, for example once the response has been
				// committed; that failure is only logged.
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
			} catch (IOException e1) {
				LOG.warn("embedded exception with this uri:" + uri, e1);
			}
		} catch (Exception e) {
			LOG.warn("Exception with this uri:" + uri, e);
			try {
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} catch (IOException e1) {
				LOG.warn("embedded exception with this uri:" + uri, e1);
			}
		}
	}
}
