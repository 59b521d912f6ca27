package com.ibm.rational.doors.rrbridge.publish;

import com.ibm.rational.doors.rrbridge.IConstants;
import com.ibm.rational.doors.rrbridge.dataset.view.IDatasetViewer;
import com.ibm.rational.doors.rrbridge.logging.Logger;
import com.ibm.rational.doors.rrbridge.logging.LoggerFactory;
import com.ibm.rational.doors.rrbridge.logging.Message;
import com.ibm.rational.doors.rrbridge.util.DateUtils;
import com.ibm.rational.doors.rrbridge.xml.DataSource;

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
 * This class handles REST requests for retrieving link type information. 
 */
@Path("linktypes")
public class LinkTypes extends AbstractPublished implements IConstants {
	
	private final Logger	logger;
	
	/**
	 * Creates an instance of the class.
	 */
	public LinkTypes() {
		this(LoggerFactory.getInstance().getLogger(LinkTypes.class));
	}
	
	/**
	 * Creates an instance of the class.
	 * @param logger The logger to use.
	 */
	LinkTypes(Logger logger) {
		this.logger = logger;
	}
	
	/**
	 * Returns link type information for the specified project.
	 * @param id The ID of the project. 
	 * @param size  The maximum number of resources to return. 
	 * @param modifiedSince Filters the returned link types by the modified 
	 * 						date. Those modified since the date will be returned.
	 * @param token Filter token.
	 * @param resetDataset If true, the dataset will always be resynchronized with DWA.
	 * @param metadata A metadata directive.
	 * @param servletContext The servlet context.
	 * @param request The servlet request.
	 * @return Asset for marshalling results.
	 * @throws IOException If an error occurs.
	 */
	@GET
	@Path("{id}")
	@Produces({"application/xml"})
	public DataSourceAsset getLinkTypes(@PathParam("id")String id, 
										@QueryParam("size")int size,
										@QueryParam("modifiedsince")String modifiedSince,
										@QueryParam("nextToken")String token,
										@QueryParam("resetDataset")boolean resetDataset,
										@QueryParam("metadata")String metadata,
										@Context ServletContext servletContext,
										@Context HttpServletRequest request
							) throws IOException {
		try {
			logger.traceEntry();
			// This must run first, so that metadata=schema redirects before any dataset is loaded
			// or synchronized.
			handleMetadataDirective(metadata, request);
			Date	modifiedSinceDate = DateUtils.parseDate(modifiedSince);
			// Primary text is never fetched here, and only link type information is requested.
			IDatasetViewer	viewer = getViewer(request, servletContext, resetDataset, modifiedSinceDate, false, true);
			// size is passed through unchanged. An absent parameter arrives as 0 and a negative
			// value reaches the viewer as is.
			DataSource datasource = viewer.getLinkTypes(id, size, token).dataSource;
			
	        String err = viewer.getErrorMessage();
	        // An empty error message means success. A loading error surfaces as
	        // IllegalStateException even though a page was already read.
	        if (!err.isEmpty()) {
	        	logger.error(Message.FAILED_TO_COMPLETE_DATASET_LOADING, err, err);
	            throw new IllegalStateException(err);
	        }
	              
			// These fixed identity values are also set in Resources and Version, and all three
			// must stay in step.
			datasource.setAppId("DOORS");
			datasource.setVMajor("9");
			datasource.setVMinor("729");
			
			DataSourceAsset	asset = new DataSourceAsset(datasource);
			return asset;
		} finally {
			logger.traceExit();
		}
	}

}
