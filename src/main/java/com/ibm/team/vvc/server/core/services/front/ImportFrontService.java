/*
 * Starts import jobs and reports their status and progress through HTTP response headers rather
 * than bodies. createJob registers a job with ImportJob and returns two URIs that the client then
 * polls with HEAD requests: one on the status path, one on the progress path. Each URI carries the
 * job id as a query parameter, and the handlers for those paths look the job up by that id.
 */
package com.ibm.team.vvc.server.core.services.front;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.fronting.FrontingService;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.HEAD;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Inject;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.services.fronting.annotation.QueryParam;
import com.ibm.team.vvc.server.core.services.internal.ImportJob;
import com.ibm.team.vvc.server.core.util.Util;

import java.io.UnsupportedEncodingException;

@Path("/vvcimport")
public class ImportFrontService implements FrontingService {
	
	/**
	 * Name returned as the fronting name; the path segment in the status URIs is written out
	 * separately in createJob.
	 */
	public static final String FRONTING_NAME = "vvcimport" ;
	
	private static final String HEADER_STATUS = "VVC-Import-Status" ;
	private static final String HEADER_STATUS_URI = "VVC-Import-Status-URI" ;
	private static final String HEADER_PROGRESS_URI= "VVC-Import-Progress-URI" ;	
	private static final String HEADER_PROGRESS= "VVC-Import-Progress" ;

	@Override
	public String getFrontingName() {
		return FRONTING_NAME ;
	}

	@Override
	public boolean includeInRootServices() {
		return false ;
	}
	
	@GET
	@Path("/createJob/**")
	public void createJob(@Inject RequestContext context,
                          @QueryParam("inputFile") String inputFile,
                          @QueryParam("outputFile") String outputFile) {

		// The job id returned here is embedded in both follow-up URIs, so the client needs no
		// other handle to the job.
		String jobId = ImportJob.create(context, inputFile, outputFile) ;
		
		// Example: with a front-side URL of <front-url>, the client receives
		// <front-url>/vvcimport/status/?jobId=<id> and <front-url>/vvcimport/progress/?jobId=<id>.
		String statusBaseURI = context.getConfigService().getAppFrontSideUrl() + "/vvcimport/" ;
		context.getResponse().setHeader(HEADER_STATUS_URI, statusBaseURI + "status/?jobId=" + jobId) ;
		context.getResponse().setHeader(HEADER_PROGRESS_URI, statusBaseURI + "progress/?jobId=" + jobId) ;
	}
	
	@HEAD
	@Path("/status/**")
	public void getStatus(@Inject RequestContext context,
			              @QueryParam("jobId") String jobId) {
		
		// Its return value is not used; the status header below is set only if this call returns
		// without throwing.
		ImportJob.getStatus(jobId) ;
		
		context.getResponse().setHeader(HEADER_STATUS, "Complete") ;
	}
	
	@HEAD
	@Path("/progress/**")
	public void getProgress(@Inject RequestContext context,
			                @QueryParam("jobId") String jobId) throws UnsupportedEncodingException {
		
		String progress = ImportJob.getProgress(jobId) ;

		// Progress text is URL-encoded so that it can be carried in a header value.
		context.getResponse().setHeader(HEADER_PROGRESS, Util.urlEncode(progress)) ;
	}

}
