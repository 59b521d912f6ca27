/*
 * Serves the report definition list over REST. A GET either hands off to a zip export, when
 * action=export and the Accept header is application/zip, or writes the list as RDF in the format
 * the request reads as. A DELETE removes the definitions whose indices appear in the
 * comma-separated "selections" parameter. Failures in either path send an internal error with the
 * RestOperationError code to the client and log it. Both handlers return false when the request is
 * not served or fails.
 */
package com.ibm.team.integration.reporting.model.services;

import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.model.exportimport.ExportActionHandler;
import com.ibm.team.integration.reporting.model.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.model.stores.TDBReportDefinitionResourceOperations;
import com.ibm.team.integration.reporting.model.utils.FileUtils;
import com.ibm.team.integration.reporting.model.utils.SR_Utils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportDefinitonListRestHandler extends RestActionHandler{
	
	public ReportDefinitonListRestHandler(ServletContext servletContext, HttpServletRequest request, HttpServletResponse response){
		super(servletContext, request, response);
	}
	

	@Override
	public boolean doGetService() throws ServletException, IOException
	{
	    Map<String,String[]> parameters = getRequest().getParameterMap();
	    String action = FileUtils.getParaValue(parameters, "action");

	    // An export request whose Accept header is not application/zip returns false without
	    // writing a response.
	    if (action != null && action.equals("export")){

	        if ( "application/zip".equals(getRequest().getHeader("Accept")) ){
	            ExportActionHandler exportActionHandler = new ExportActionHandler(this.getServletContext(), this.getRequest(), this.getResponse());
	            exportActionHandler.execute();
	            return true;
	        }
	        return false;
	    }
		
		String rdfDataFormat = getReadFormat();
		// No usable RDF format means this handler does not serve the request.
		if (rdfDataFormat == null) return false;
		try{
			String rdf = TDBReportDefinitionResourceOperations.getReportDefinitionListRDF(getModel2(), getServletContext(), null, getOwnerURL(), rdfDataFormat);			
			getResponse().getWriter().write(rdf);
		}catch(Exception e){
			// The argument fills the client message with the HTTP method name.
			Object[] args = {"GET"};
			String clientMsg = ErrorMsgWithCode.getClientExceptionMsg("RestOperationError", getRequest(), args);
			HttpServletErrHandler.internalError(getRequest(), getResponse(), ErrorMsgWithCode.getExceptionCode("RestOperationError"), clientMsg, e);
			getLogger().error(clientMsg, e);
			return false;
		}
		return true;
	}
	
	/**
	 * Deletes the report definitions listed as "selections=i1,i2,i3..."
	 * @param fromDoDelete true when called for a DELETE request
	 * @return true if the selections were deleted
	 * @throws ServletException
	 * @throws IOException
	 */
	private boolean deleteSelections(boolean fromDoDelete) throws ServletException, IOException
	{
	    Map<String,String[]> parameters = getRequest().getParameterMap();
	    String action = FileUtils.getParaValue(parameters, "action");

	    // A DELETE request skips the action check; otherwise the action parameter must be
	    // "delete".
	    if (fromDoDelete || (action != null && action.equals("delete"))){
	        String[] selections = parameters.get("selections");
	        if (selections != null && selections.length != 0){
	            String[] repdefIndices = new String[0];
	            // Only the first "selections" value is read, so "3,7" yields indices 3 and 7.
	            repdefIndices = selections[0].split(",");
	            try{
	                // Every URL is built before any deletion, so each delete call gets the full
	                // set being removed. An entry such as "x" in "3,x" fails parsing here, before
	                // anything is deleted, and ends in the error branch.
	                Set<String> repdefURLs = new HashSet<String>();
	                for (String ix : repdefIndices) {
	                    int reportDefinitionIndex = Integer.parseInt(ix);
	                    repdefURLs.add(SR_Utils.indexToReportDefinitionUrl(reportDefinitionIndex));
	                }
	                // Indices are parsed again because only their URLs were kept in the set.
	                for (String ix : repdefIndices) {
	                    int reportDefinitionIndex = Integer.parseInt(ix);
	                    TDBReportDefinitionResourceOperations.deleteReportDefinition(getModel2(), getRequest(), reportDefinitionIndex, repdefURLs);
	                }
	                return true;
	            }catch(Exception e){
	                Object[] args = {"POST"};
	                String clientMsg = ErrorMsgWithCode.getClientExceptionMsg("RestOperationError", getRequest(), args);
	                HttpServletErrHandler.internalError(getRequest(), getResponse(), ErrorMsgWithCode.getExceptionCode("RestOperationError"), clientMsg, e);
	                getLogger().error(clientMsg, e);
	                return false;
	            }
	        }
	    }
	    // A missing or empty "selections" parameter, or a non-delete action, deletes nothing and
	    // writes no response.
	    return false;
	}


    @Override
    public boolean doDeleteService() throws ServletException, IOException
    {
        // Passing true makes the delete path independent of the action parameter.
        return deleteSelections(true);
    }

}
