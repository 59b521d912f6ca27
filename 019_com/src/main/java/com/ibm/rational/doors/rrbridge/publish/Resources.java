package com.ibm.rational.doors.rrbridge.publish;

import com.ibm.rational.doors.rrbridge.IConstants;
import com.ibm.rational.doors.rrbridge.dataset.view.IDatasetViewer;
import com.ibm.rational.doors.rrbridge.logging.Logger;
import com.ibm.rational.doors.rrbridge.logging.LoggerFactory;
import com.ibm.rational.doors.rrbridge.logging.Message;
import com.ibm.rational.doors.rrbridge.util.DateUtils;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;

/**
 * This class handles REST requests for retrieving resource information from the indexed DWA artefacts. 
 */
@Path("resources")
public class Resources extends AbstractPublished implements IConstants {
	
	private final Logger	logger;
	
	/**
	 * Creates an instance of the class.
	 */
	public Resources() {
		this(LoggerFactory.getInstance().getLogger(Resources.class));
	}
	
	/**
	 * Creates an instance of the class.
	 * @param logger A logger to use.
	 */
	Resources(Logger logger) {
		this.logger = logger;
	}
	
	/**
	 * Returns information about up to size number of resources (directories and artefacts) from DWA.
	 * @param id The ID of the application this dataset is for.
	 * @param size  The maximum number of resources to return. 
	 * @param modifiedSince Filters the returned resources by the modified date. Those modified since the date will be returned.
	 * @param nlOnly Exclude non-link resources, those with no outgoing or incoming links to or from other resources.
	 * @param liOnly Only return artifacts that have at least one outgoing or incoming link to or from another artifact.
	 * @param nextToken The filter token.
	 * @param resetDataset If true, the dataset will always be resynchronized with DWA.
	 * @param ptext If true, primary text will be indexed too.
	 * @param metadata A metadata directive.
	 * @param servletContext The servlet context.
	 * @param request The servlet request.
	 * @return Asset for marshalling results.
	 * @throws IOException If an error occurs.
	 */
	@GET
	@Path("{id}")
	@Produces({"application/xml"})
	public DataSourceAsset getResources(@PathParam("id")String id, 
										@QueryParam("size")int size,
										@QueryParam("modifiedsince")String modifiedSince,
										@QueryParam("nolinks")boolean nlOnly,
										@QueryParam("linksonly")boolean liOnly,
										@QueryParam("nextToken")String nextToken,
										@QueryParam("resetDataset")boolean resetDataset,
										@QueryParam("ptext")boolean ptext,
										@QueryParam("metadata")String metadata,
										@Context ServletContext servletContext,
										@Context HttpServletRequest request
							) throws IOException {
		try {
			logger.traceEntry();
			handleMetadataDirective(metadata, request);
			Date	modifiedSinceDate = DateUtils.parseDate(modifiedSince);
			// ptext controls primary text fetching. Link-types-only mode is always off for
			// resources.
			IDatasetViewer	viewer = getViewer(request, servletContext, resetDataset, modifiedSinceDate, ptext, false);
			
			// An absent size arrives as 0, so 0 or a negative value falls back to a page of 100.
			// The adjusted value is also written into the next-page URL.
			if(size <= 0) {
				size = 100;
			}
			IDatasetViewer.DatasetView view = viewer.getResources(id, size, nlOnly, liOnly, nextToken);
			
			// This copy of the URL with its query string is used only in the log message below.
			StringBuffer	requestUrl = new StringBuffer(request.getRequestURL());
			if(!request.getParameterMap().isEmpty()) {
				requestUrl.append("?");
				requestUrl.append(request.getQueryString());
			}
			
	        // An empty error message means success. Otherwise the page is discarded and
	        // IllegalStateException is thrown.
	        String err = viewer.getErrorMessage();
	        if (!err.isEmpty()) {
	        	logger.error(Message.FAILED_TO_COMPLETE_DATASET_LOADING, err, err);
	            throw new IllegalStateException(err);
	        }
	              
            if(logger.isInfoEnabled()) {
            	logger.info(Message.RETURNING_DATA_SOURCE_PAGE, Integer.valueOf(view.dataSource.getArtifact().size()), requestUrl);
            }
			// These values are the same as in LinkTypes and Version and must be kept in step.
			view.dataSource.setAppId("DOORS");
			view.dataSource.setVMajor("9");			
			view.dataSource.setVMinor("729");			
			
			// A non-null token means more pages remain. The next link repeats the token, the
			// effective size and the nolinks, linksonly and ptext flags. modifiedsince,
			// resetDataset and metadata are not carried over.
			if(view.token != null) {
				view.dataSource.setRel("next");
				StringBuffer nextPageUrl = request.getRequestURL();
				nextPageUrl.append("?");
				nextPageUrl.append("nextToken");				
				nextPageUrl.append("=");
				nextPageUrl.append(view.token);				
				nextPageUrl.append("&");				
				nextPageUrl.append("size");
				nextPageUrl.append("=");
				nextPageUrl.append(size);
				nextPageUrl.append("&");				
				nextPageUrl.append("nolinks");
				nextPageUrl.append("=");
				nextPageUrl.append(nlOnly);
				nextPageUrl.append("&");				
				nextPageUrl.append("linksonly");
				nextPageUrl.append("=");
				nextPageUrl.append(liOnly);				
				nextPageUrl.append("&");				
				nextPageUrl.append("ptext");
				nextPageUrl.append("=");
				nextPageUrl.append(ptext);				
				nextPageUrl.append("&");				
				// A bare parameter holding the current time in milliseconds is appended. Links
				// built at different moments therefore differ even for the same token.
				nextPageUrl.append(System.currentTimeMillis());
				view.dataSource.setHref(nextPageUrl.toString());				
				if(logger.isInfoEnabled())
					logger.info(Message.NEXT_PAGE_URL, nextPageUrl.toString());				
			} else {
				if(logger.isInfoEnabled())
					logger.info(Message.NO_MORE_PAGES);				
			}
			DataSourceAsset	asset = new DataSourceAsset(view.dataSource);
			return asset;
		} finally {
			logger.traceExit();
		}
	}

}
