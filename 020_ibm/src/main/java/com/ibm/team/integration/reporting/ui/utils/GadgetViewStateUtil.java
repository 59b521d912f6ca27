/*
 * Serves a gadget's startup view for one query and report definition given at construction. When
 * the request's state parameter is "init", it puts the query, its endpoint URL, its hidden
 * variables and the report on the request, then forwards to the gadget init JSP; any other state
 * forwards nothing.
 */
package com.ibm.team.integration.reporting.ui.utils;

import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.utils.Utils;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GadgetViewStateUtil {

	private static final String JSP_ROOT = "/WEB-INF/jsp";
	
	private static final String GADGET_INIT_JSP = JSP_ROOT + "/gadget/gadget-init.jsp";

	private static final String GADGET_STATE = "state";
	private static final String GADGET_MODE = "mode";
	private static final String GADGET_STATE_STARTUP = "init";
	
	private QueryBean query;
	private ReportDefinitionBean report;
	
	public GadgetViewStateUtil(QueryBean query, ReportDefinitionBean report) {
		this.query = query;
		this.report = report;

	}
	
    public void dispatch(HttpServletRequest servletRequest, HttpServletResponse servletResponse) throws ServletException, IOException {

    	Locale locale = servletRequest.getLocale();
    	// Set before the state check, so the response takes the request's locale even when nothing
    	// is forwarded.
    	servletResponse.setLocale(locale);
    	
    	String state = servletRequest.getParameter(GADGET_STATE);

    	// A constant-first equals means a missing state parameter (null) just fails the check and
    	// does not throw.
    	if (GADGET_STATE_STARTUP.equals(state)) {

    		Map<String, VariableBean> hiddenVars = ResultServiceUtil.getHiddenVariables(query, report);
    		ResultServiceUtil.removeUriVariables(query.getDataTypes());

    		servletRequest.setAttribute("query", query);
    		servletRequest.setAttribute("endpointUrl", Utils.indexToEndpointUrl(query.getEndpoint().getIndex()));
			servletRequest.setAttribute("hiddenVars", hiddenVars);
			servletRequest.setAttribute("reportDefinitionBean", report);

			String mode = servletRequest.getParameter(GADGET_MODE);
			// When the mode parameter is absent, the mode attribute is left unset.
			if (mode != null) {
				servletRequest.setAttribute("mode", mode);
			}
			
	    	servletRequest.getRequestDispatcher(GADGET_INIT_JSP).forward(servletRequest, servletResponse);	
		}
    }
        
}
