/*
 * Serves GET requests for query results in the UI, on top of ResultBaseService, which is built
 * from a query and optionally a report definition. doGet reads the live servlet request from
 * ServletThreadContext. When the base class says OAuth is required, the request proceeds only if
 * it carries a user account or a gadgetMode parameter; otherwise the client gets a temporary
 * redirect to its own URI with the OAuth parameters removed. ResultServiceUtil.doResultsUIGet
 * writes the actual output, and any exception becomes an HTTP error response through
 * HttpErrHandler.
 */
package com.ibm.team.integration.reporting.ui.restservices;

import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.utils.HttpErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.data.restservices.ResultBaseService;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.ui.utils.ResultServiceUtil;
import com.ibm.team.jfs.app.ServletThreadContext;
import com.ibm.team.jfs.app.oauth.OAuthHelper;

import java.io.IOException;
import java.net.URI;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpHeaders;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.log4j.Logger;

public class UIResultService extends ResultBaseService {

    /**
     * Passed into ResultServiceUtil so the shared helper logs under this class's logger name.
     */
    private static Logger rawResultServiceLogger = Logger.getLogger(UIResultService.class.getName());

    public UIResultService(QueryBean query) throws ModelHandleException {
        super(query);
    }

    public UIResultService(ReportDefinitionBean repDef, QueryBean query) throws SGGeneralException {
        super(repDef, query);
    }

    @Override
    public void doGet(HttpRequest req, HttpResponse resp) throws IOException {
        HttpServletRequest servletReq = ServletThreadContext.getCurrent().getServletRequest();
        // Only the parameter's presence counts, so "?gadgetMode=" with an empty value still
        // enables gadget mode.
        boolean isGadgetMode = servletReq.getParameter("gadgetMode") != null;

        try {
            if (isOauthRequired()) {
                UserAccountBean jtsAccount = HttpUtil.getUserAccountFromRequest(ServletThreadContext.getCurrent()
                        .getServletRequest());
                // Either a resolved account or gadget mode lets the request through without the
                // OAuth redirect.
                if (jtsAccount != null || isGadgetMode) {
                    ResultServiceUtil.doResultsUIGet(req, resp, this, rawResultServiceLogger);
                }

                // Request oauth authenticate
                else {
                    URI redirectURI = null;
                    // A malformed request URI makes the URI constructor throw, which the catch
                    // below turns into an internal error response.
                    URI currentURI = new URI(req.getRequestLine().getUri());
                    redirectURI = OAuthHelper.stripOAuthParms(currentURI);
                    // If stripping yields null, no header or status is set and the response is
                    // left as it is.
                    if (redirectURI != null) {
                        resp.setHeader(HttpHeaders.LOCATION, redirectURI.toString());
                        // A 307 tells the client to repeat the same method, here GET, against the
                        // Location URI.
                        resp.setStatusCode(HttpStatus.SC_TEMPORARY_REDIRECT);
                    }
                }
            } else {
                ResultServiceUtil.doResultsUIGet(req, resp, this, rawResultServiceLogger);
            }

        } catch (Exception ex) {
            // Known SGGeneralException failures are logged by their translated code message and
            // mapped by handleKnownException. Any other exception is logged with its stack trace
            // and reported through internalError.
            if (ex instanceof SGGeneralException) {
                rawResultServiceLogger.error(((SGGeneralException) ex).getTranslatedExceptionCodeMsg());
                HttpErrHandler.handleKnownException(req, resp, ex);
            } else {
                rawResultServiceLogger.error(ErrorMsgWithCode.getExceptionMsg("UIResultService_catch_exception"), ex);
                HttpErrHandler
                        .internalError(req, resp, ErrorMsgWithCode.getExceptionCode("WhoAmIService_catch_exception"),
                                ErrorMsgWithCode.getClientExceptionMsg("UIResultService_catch_exception",
                                ServletThreadContext.getCurrent().getServletRequest()), ex);
            }
        }

    }

}
