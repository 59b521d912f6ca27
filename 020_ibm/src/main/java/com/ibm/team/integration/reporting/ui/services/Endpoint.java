/*
 * Serves the HTML pages for data source endpoints, extending the model-layer endpoint servlet.
 * showAddEndpoint fills request attributes with the data source types it offers, the database
 * drivers, a CSRF nonce, the query-editing flag and the help context, then forwards to the
 * single-endpoint JSP. listEndpoints decides from an explicit content type or the Accept header
 * whether an RDF format was asked for. If one was, it leaves the answer to the superclass;
 * otherwise it renders the endpoint list page itself. Each page render generates a new CSRF nonce.
 */
package com.ibm.team.integration.reporting.ui.services;

import com.ibm.team.integration.reporting.common.beans.ListBean;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.utils.AppUtils;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.common.utils.NonceList24;
import com.ibm.team.integration.reporting.db.jdbcdriver.DbDriverRegistry;
import com.ibm.team.integration.reporting.db.jdbcdriver.DbDriverRegistry.DbDriverList;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.utils.DataSourceTypeRegistry;
import com.ibm.team.integration.reporting.model.utils.DataSourceTypeRegistry.DataSourceType;
import com.ibm.team.integration.reporting.model.utils.DataSourceTypeRegistry.DataSourceTypeList;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class Endpoint extends com.ibm.team.integration.reporting.model.services.Endpoint {
    private static final long serialVersionUID = 4888150357102313055L;
    private static Logger endpointLogger =  Logger.getLogger(Endpoint.class.getName());
    private static final String JSP_ROOT = "/WEB-INF/jsp";
    private static final String PAGE_JSP = JSP_ROOT + "/endpoints-page.jsp";
    private static final String ENDPOINT_JSP = JSP_ROOT + "/endpoint-page.jsp";

    /**
     * Prepares and forwards to the add/update page; every value the JSP reads is set as a request
     * attribute before the forward.
     */
    protected void showAddEndpoint(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
    	endpointLogger.trace("showAddEndpoint: Displaying the add/update endpoint page");   
        DataSourceTypeList dsTypeList = DataSourceTypeRegistry.getInstance().getDataSourceTypes();
        DataSourceTypeList uiTypeList = new DataSourceTypeList(); 
        for (DataSourceType dsType : dsTypeList.getMembers()) {
            // The "ds.sparql" and "ds.sql" type ids are left out of the choices on this page; all
            // other registry types are kept in their registry order.
            if (!"ds.sparql".equals(dsType.getTypeId()) && !"ds.sql".equals(dsType.getTypeId())) {
                uiTypeList.addMember(dsType);
            }
        }
        request.setAttribute("dsTypes", uiTypeList);
        DbDriverList dbDriverList = DbDriverRegistry.getInstance().getDrivers();
        request.setAttribute("dbDrivers", dbDriverList);
        // A new nonce is generated each time the page is shown, not reused across requests.
        request.setAttribute("CSRF_KEY", NonceList24.generateCSRFNonce());
        request.setAttribute("supportQueryEditing", AppConfiguration.getInstance().shouldAllowQueryEditing());
        request.setAttribute("helpContext", AppUtils.getHelpContext(request.getServletContext()));
        RequestDispatcher dispatcher = request.getRequestDispatcher(ENDPOINT_JSP);
        dispatcher.forward(request, response);

    }
    
    @Override
    protected void listEndpoints(HttpServletRequest request, HttpServletResponse response, UserAccountBean userAccount, String contentType)
			throws ServletException, IOException, ModelHandleException  {
		endpointLogger.trace("listEndpoints: listing endpoints");   
        String acceptContent = null;
        // An explicit contentType takes precedence; only when it is null is the request's Accept
        // header used for negotiation.
        if (contentType != null) {
            acceptContent = contentType;
        } else {
            acceptContent = request.getHeader("Accept");
        }
        String rdfDataFormat = HttpUtil.getRDFDataFormat(acceptContent);
        // A null format means no RDF format was recognised, so the HTML list is rendered here.
        if (rdfDataFormat == null) {
        	// Expects the servlet context attribute "model2" to already hold an ITDBResourceStore;
        	// the cast fails for any other type.
        	ITDBResourceStore model = (ITDBResourceStore) getServletContext().getAttribute("model2");
        	endpointLogger.trace("List endpoints in html");   
        	ListBean allEndpoints = model.getEndpointList(null);
            // Either role is enough to make the listed endpoints modifiable.
            boolean modifiable =  request.isUserInRole("ReportManager") || request.isUserInRole("JazzAdmins");
            allEndpoints.setModifiable(modifiable);
        	request.setAttribute("endpoints", allEndpoints);
        	request.setAttribute("CSRF_KEY", NonceList24.generateCSRFNonce());
        	request.setAttribute("supportQueryEditing", AppConfiguration.getInstance().shouldAllowQueryEditing());
            boolean lqeEndpointExists = false;
            // Each entry is fetched again by its index so the full EndpointBean can be checked;
            // the flag becomes true when at least one endpoint is an LQE SPARQL data source.
            for (EndpointBean listEntry : (EndpointBean[]) allEndpoints.getMembers()) {
                EndpointBean epBean = model.getEndpoint(listEntry.getIndex());
                if (DataSourceTypeRegistry.isSparqlLqeDataSource(epBean)) {
                    lqeEndpointExists = true;
                }
            }
            // When no LQE endpoint exists the attribute is left unset rather than set to false.
            if (lqeEndpointExists) {
                request.setAttribute("showConsiderationsLink", true);
            }
            request.setAttribute("helpContext", AppUtils.getHelpContext(request.getServletContext()));
            RequestDispatcher dispatcher = request.getRequestDispatcher(PAGE_JSP);
        	dispatcher.forward(request, response);
        } else {
        	// Passes the original contentType, which may be null, so the superclass repeats its
        	// own negotiation on the same inputs.
        	super.listEndpoints(request, response, userAccount, contentType);
        }
	}

}
