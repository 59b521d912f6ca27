package com.ibm.team.build.internal.service.rest;

import com.ibm.team.build.common.model.IBuildDefinitionInstance;
import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.common.model.IBuildRequestHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.service.QueryHelper;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.permission.SecurityHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InternalTeamBuildMaintenanceRestService extends TeamRawService implements IInternalTeamBuildMaintenanceRestService {
    private static final String RESULTS = "results";
    
	@Override
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// SCRF checks are disabled here; this method performs its own
		// permission check instead.
		Boolean oldValue = SecurityHelper.setCouldBeSCRFAttack(false);
		try {
			assertAdminPermissions();
			if (uri.equals(RESULTS)) {
			    generateDanglingBuildResultsResponse(response);
			} else {
			    super.perform_GET(uri, request, response);
			}
		} catch (PermissionDeniedException pde) {
			handleException(response, pde);
		} finally {
			SecurityHelper.setCouldBeSCRFAttack(oldValue);
		}
	}
	
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// SCRF checks are disabled here; this method performs its own
		// permission check instead.
		Boolean oldValue = SecurityHelper.setCouldBeSCRFAttack(false);
		try {
			assertAdminPermissions();
			if (uri.equals(RESULTS)) {
			    try {
	                ITeamBuildService teamBuildService = (ITeamBuildService) getService(ITeamBuildService.class);

	                // Access all the results and delete them.
	                IBuildResult[] buildResults = getBuildResultsWithDanglingBuildDefinitionReference();
	                for (int i = 0; i < buildResults.length; i++) {
	                    teamBuildService.delete(buildResults[i]);
	                }
	                
	                // After deleting all the results regenerate the listing.
	                generateDanglingBuildResultsResponse(response);
			    } catch (Exception e) {
                    // Handle any kind of exception
                    handleException(response, e);
			    }
			} else {
	            super.perform_GET(uri, request, response);
			}
		} catch (PermissionDeniedException pde) {
			handleException(response, pde);
		} finally {
			SecurityHelper.setCouldBeSCRFAttack(oldValue);
		}
    }

	private void generateDanglingBuildResultsResponse(HttpServletResponse response) throws IOException {
        // Response is HTML
        response.setContentType("text/html;charset=utf-8");
        response.setCharacterEncoding("utf-8");

        try {
        	// Access all the results
        	IBuildResult[] buildResults = getBuildResultsWithDanglingBuildDefinitionReference();

        	// Get an output stream for the response
        	response.setStatus(HttpServletResponse.SC_OK);
        	OutputStream oStream = response.getOutputStream();
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(oStream, "UTF-8"));
        	
            // Create HTML content
        	writer.println("<html>");
        	createHead(writer);
        	writer.println("<body>");
        	writer.println("<center>");
        	createTableHeader(writer);

        	if (buildResults.length > 0) {
        		createTableBody(buildResults, writer);
        		// If there are dangling results, add an option to delete them.
        		createDeleteBuildResultsForm(writer);
        	} else {
        		writer.println("   <tr>");
        		writer.println("      <td colspan=6 align=center>There are <b>0</b> orphaned build results in the repository.</td>");
        		writer.println("   </tr>");
        		writer.println("</table>");
        	}
        	// Finish HTML content
        	writer.println("</body>");
        	writer.println("</html>");

        	// Close writer
        	writer.close();
        } catch (Exception e) {
            // Handle any kind of exception
            handleException(response, e);
        } 
    }

    private void handleException(HttpServletResponse response, PermissionDeniedException pde) throws IOException {
        int code = HttpServletResponse.SC_UNAUTHORIZED;
        response.sendError(code, pde.getLocalizedMessage());
    }

    private void handleException(HttpServletResponse response, Exception exception) throws IOException {
        // Reset response in case the servlet container
        // already prepared it. We want to set status code and write content.
        response.reset();

        StringWriter sWriter = new StringWriter();
        PrintWriter pWriter = new PrintWriter(sWriter);

        try {
        	// Write exception's stack trace
        	exception.printStackTrace(pWriter);

        	int code = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        	response.sendError(code, sWriter.toString());
        } finally {
        	pWriter.close();
        }
    }
	
	private void createDeleteBuildResultsForm(PrintWriter writer) {
		writer.println("<p><p>");
		writer.println("<form method=\"POST\">");
		writer.println("   <input type=\"submit\" name=\"Submit\" value=\"Delete Build Results\"/>" );
		writer.println("</form>");
	}

	private void createTableBody(IBuildResult[] buildResults, PrintWriter writer) {
		int rowNumber = 1;

		for (IBuildResult buildResult : buildResults) {
			writer.println("   <tr>");
			writer.println(NLS.bind("      <td>{0}</td>", rowNumber++));
			writer.println(NLS.bind("      <td>{0}</td>", escape(buildResult.getItemId().getUuidValue())));
			writer.println(NLS.bind("      <td>{0}</td>", escape(buildResult.getLabel())));
			writer.println(NLS.bind("      <td>{0}</td>", escape(buildResult.getTags())));
			writer.println(NLS.bind("      <td>{0}</td>", escape(getBuildDefinitionID(buildResult))));
			writer.println(NLS.bind("      <td>{0}</td>", escape(buildResult.getBuildDefinition().getItemId().getUuidValue())));
			writer.println("   </tr>\n");
		}

		writer.println("</table>");
	}

	private void createTableHeader(PrintWriter writer) {
		writer.println("<table class='table-0' frame='border' rules='all' cellpadding='5'>");
		writer.println("<caption><h4>Build Results With A Reference To A Missing Build Definition</h4></caption>");
		writer.println("   <tr>");
		writer.println("      <td class='header spacer'> </td>");
		writer.println("      <td class=header>Build Result UUID</td>");
		writer.println("      <td class=header>Build Result Label</td>");
		writer.println("      <td class=header>Tags</td>");
		writer.println("      <td class=header>Build Definition ID</td>");
		writer.println("      <td class=header>Build Definition UUID</td>");
		writer.println("   </tr>");
	}

	private void createHead(PrintWriter writer) throws IOException {
		writer.println("<head>");
		writer.print("<title>");
		writer.print("Build Maintenance");
		writer.print("</title>");
		// Add CSS stylesheet
		writer.println("<style type='text/css'>");
		writer.println(getCssContent());
		writer.println("</style>");
		writer.println("</head>");
	}
	
	protected IBuildResult[] getBuildResultsWithDanglingBuildDefinitionReference() throws TeamRepositoryException {
		
		QueryHelper helper = new QueryHelper((IServerQueryService) getService(IServerQueryService.class),
                (IRepositoryItemService) getService(IRepositoryItemService.class));
		// The following Query is designed to return all build results that have a reference to a build definition that no longer exists.
		
		// Get the query model for build results
		IBaseBuildResultQueryModel.IBuildResultQueryModel buildResultQueryModel = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(buildResultQueryModel);
		
		// Filter the query for build results whose build definition reference is missing
		query.filter(buildResultQueryModel.buildDefinition()._isMissing());
		
		// Order the results by build definition UUID.
		query.orderByAsc(buildResultQueryModel.buildDefinition().itemId());
		
		// Execute the query
		IItem[] items = helper.queryItems(query);
		
		// Return the resulting array cast as an array of IBuildResult
		IBuildResult[] buildResults = new IBuildResult[items.length];
		System.arraycopy(items, 0, buildResults, 0, items.length);
		return buildResults;
	}

	protected void assertAdminPermissions() throws PermissionDeniedException {
		IPermissionService permissions = (IPermissionService) getService(IPermissionService.class);
		permissions.auditPermission("JazzAdmins", this.getClass().getSimpleName(), "Build Maintenance Rest Service, check JazzAdmin role");
	}
	
	private String getBuildDefinitionID(IBuildResult buildResult) {
		// Get the build request handle from the build result
		if (buildResult.getBuildRequests().size() > 0) {
			IBuildRequestHandle buildRequestHandle = (IBuildRequestHandle) buildResult.getBuildRequests().get(0);
			try {
				// Use the handle to access the real build request
				IBuildRequest buildRequest = (IBuildRequest) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(buildRequestHandle, IBuildRequest.PROPERTIES_COMPLETE);
				
				// Get the build definition instance from the request
				IBuildDefinitionInstance buildDefinitionInstance = buildRequest.getBuildDefinitionInstance();
				
				// Use the instance to get the build definition ID
				if (buildDefinitionInstance == null) {
					return "";
				} else {
					return buildDefinitionInstance.getBuildDefinitionId();
				}
			} catch (TeamRepositoryException e) {
			    // on exception we simply return the empty string
			}
		}
        return "";
	}
	
    private String getCssContent() throws IOException {
        InputStream iStream = new BufferedInputStream(InternalTeamBuildMaintenanceRestService.class.getResourceAsStream("build.css"));
        ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while((read = iStream.read(buffer)) > 0) {
        	baoStream.write(buffer, 0, read);
        }
        return baoStream.toString();
    }
    
    private String escape(String s) {
    	return XMLString.createFromPlainText(s).getXMLText();
    }
}
