/*
 * Serves the report definition list over REST. A GET either writes the list as RDF in the format
 * from getReadFormat, or, when action=export, hands the request to ExportActionHandler. A DELETE
 * reads comma-separated numeric indices from the selections parameter and turns each into a report
 * definition URL. It then deletes each definition, passing the full URL set to every delete call.
 * Failures are sent to the client as an internal error and logged. Both services return true only
 * on the paths that complete.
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

public class ReportDefinitonListRestHandler extends RestActionHandler {

	public ReportDefinitonListRestHandler(ServletContext servletContext, HttpServletRequest request,
			HttpServletResponse response) {
		super(servletContext, request, response);
	}


	@Override
	public boolean doGetService() throws  ServletException,IOException{
		Map<String, String[]> parameters = getRequest().getParameterMap();
		String action = FileUtils.getParaValue(parameters, "action");
		// Any action other than "export", including a missing one, takes the list branch.
		if (action == null || !action.equals("export")) {	
			String rdfDataFormat = getReadFormat();
			// Without a usable format this returns false before anything is written to the
			// response.
			if (rdfDataFormat == null) {
				return false;
			}
			try {
				String rdf = TDBReportDefinitionResourceOperations.getReportDefinitionListRDF(getModel2(), getServletContext(),
							getOwnerURL(),
							rdfDataFormat);
				getResponse().getWriter().write(rdf);
				return true;				
			} catch (Exception e) {
				// The exception class name and the method label are filled into the client
				// message.
				Object params[] = {e.getClass().getName(), "GET" };
				String clientMsg = ErrorMsgWithCode.getClientExceptionMsg("RestOperationError", getRequest(), params);
				HttpServletErrHandler.internalError(getRequest(), getResponse(), ErrorMsgWithCode.getExceptionCode("RestOperationError"), clientMsg, e);
				getLogger().error( clientMsg, e);
				return false;
			}
		}else {
			String accept = getRequest().getHeader("Accept");
			// Export needs exactly application/zip as the Accept value. Any other value, or a
			// missing header, returns false.
			if ("application/zip".equals(accept)) {
				ExportActionHandler exportActionHandler = new ExportActionHandler(getServletContext(), getRequest(), getResponse());
				exportActionHandler.execute();
				return true;
			}
			return false;				
		}
	}
	
	private boolean deleteSelections(boolean fromDoDelete) throws  ServletException,IOException{
		Map<String, String[]> parameters = getRequest().getParameterMap();
		String action = FileUtils.getParaValue(parameters, "action");
		// doDeleteService passes true, so the action parameter only matters when this is called
		// with false.
		if (fromDoDelete || (action != null && action.equals("delete"))) {
			String[] selections = parameters
					.get("selections");
			if (selections == null || selections.length == 0) {
				return false;
			}
			String [] repdefIndices = new String[0];
			// Only the first selections value is read; for example "3,7" gives indices 3 and 7. A
			// non-numeric entry makes parseInt throw into the catch while the first loop runs, so
			// nothing has been deleted yet.
			String ids = selections[0];
			repdefIndices = ids.split(",");
			try {
				Set<String> repdefURLs = new HashSet<String>();
				for ( String indexString : repdefIndices ){
					int reportDefinitionIndex = Integer.parseInt(indexString);
					repdefURLs.add(SR_Utils.indexToReportDefinitionUrl(reportDefinitionIndex));
				}
				// By now the set holds the URLs of all selected definitions, and each delete call
				// receives the whole set.
				for ( String indexString : repdefIndices ){
					int reportDefinitionIndex = Integer.parseInt(indexString);
					TDBReportDefinitionResourceOperations.deleteReportDefinition (getModel2(), getRequest(), reportDefinitionIndex, repdefURLs);
				}
				return true;				
			} catch (Exception e) {
				Object params[] = {e.getClass().getName(), "POST" };
				String clientMsg = ErrorMsgWithCode.getClientExceptionMsg("RestOperationError", getRequest(), params);
				HttpServletErrHandler.internalError(getRequest(), getResponse(), ErrorMsgWithCode.getExceptionCode("RestOperationError"), clientMsg, e);
				getLogger().error( clientMsg, e);
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean doDeleteService() throws  ServletException,IOException{
		return deleteSelections(true);
	}
}
