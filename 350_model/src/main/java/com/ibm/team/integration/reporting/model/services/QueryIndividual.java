/*
 * Serves one stored query addressed by the numeric fourth segment of the request path, reading and
 * changing it in the store held in the servlet context attribute "model2". GET returns the query
 * as RDF when the Accept header names an RDF format, or forwards a stored or ad hoc query (built
 * from a sparql parameter) to the data-service dispatcher when the path runs past the index. POST
 * either falls through to GET or tunnels PUT and DELETE through a "method" form parameter. PUT and
 * DELETE first check the CSRF nonce for requests that fail the REST CSRF check, then the user
 * account, then whether the user may change the query, and only then touch the store.
 */
package com.ibm.team.integration.reporting.model.services;

import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.common.utils.NonceList24;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.exceptions.ReferentialIntegrityException;
import com.ibm.team.integration.reporting.model.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.utils.ConfigurationUtil;
import com.ibm.team.integration.reporting.model.utils.EndpointUtil;
import com.ibm.team.integration.reporting.model.utils.JRSServletUtil;
import com.ibm.team.integration.reporting.model.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * Servlet implementation class QueryIndividual Responsible for /query/<queryNum> GETs and
 * POSTs to render the query page.
 *
 */
public class QueryIndividual extends HttpServlet {
  private static final long serialVersionUID = 1L;

  /**
   * One static logger is shared by every request thread this servlet handles.
   */
  private static Logger queryIndividualLogger = Logger.getLogger(QueryIndividual.class.getName());

  /**
   * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
   */
  protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    queryIndividualLogger.trace("doGet");
    String uri = request.getRequestURI();
    // Java keeps the leading empty string and drops trailing ones, so "/ctx/query/12" and
    // "/ctx/query/12/" both give ["", "ctx", "query", "12"]: length 4 with the index in path[3].
    String[] path = uri.split("/");
    try {
      // A 404 is sent only when the path names no stored query and there is also no sparql
      // parameter. A sparql parameter lets a non-numeric or unknown segment through to the
      // temporary-query branch below.
      if (intParsableAndExists(path) == null && Utils.getSparqlInParameter(request) == null) {
        queryIndividualLogger.trace("query may not exist, return 404");
        HttpServletErrHandler.notFound(request, response,
            ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),
            ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound", request), null);
        return;
      }
      // Every method here fetches the store from the same context attribute rather than holding it
      // in a field.
      ITDBResourceStore model = (ITDBResourceStore) getServletContext().getAttribute("model2");
      int queryIndex = -1;
      try {
        // The path is parsed again even though the existence check parsed it. A segment that is
        // not a number leaves -1, which sends the request to the temporary-query branch.
        queryIndex = Integer.parseInt(path[3]);
        queryIndividualLogger.debug("doGet, get query index " + queryIndex);
      } catch (NumberFormatException e) {
        queryIndex = -1;
      }
      // Exactly four segments is the query itself. More segments, such as "/ctx/query/12/results",
      // run the stored query through the data service. Fewer segments write nothing here.
      if (path.length != 4) {
        if (path.length > 4) {
          QueryBean queryBean = model.getQuery(queryIndex);
          deliverToDataService(request, response, queryBean);
        }

      } else if (queryIndex >= 0) {
        // The account may be null when authentication is off, and it is then passed on as null.
        UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(request);
        // only need to check user get request if authentication is enabled.
        if (ownerAccount == null && AppConfiguration.getInstance().isAuthenticationEnabled()) {
          queryIndividualLogger.trace(ErrorMsgWithCode.getExceptionMsg("Authenication_Failed"));
          HttpServletErrHandler.unauthorizedUser(request, response,
              ErrorMsgWithCode.getExceptionCode("Authenication_Failed"),
              ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed", request), null);
          return;
        }

        showNewUpdateQuery(request, response, queryIndex, ownerAccount);

      } else { // this could be a temp query
        // With no sparql parameter the method returns without writing a body, leaving the
        // container's default response.
        if (Utils.getSparqlInParameter(request) == null) {
          return;
        }
        // The ad hoc query lives only for this request. It is never stored, and it gets its
        // endpoint from the request parameters.
        QueryBean queryBean = JRSServletUtil.createBlankQueryBean();

        EndpointBean epBean = EndpointUtil.getEndpointInParameter(model, request);

        // Without a resolvable endpoint the query cannot run, so a 503 is sent instead of
        // forwarding.
        if (epBean != null) {
          queryBean.setEndpoint(epBean);
          deliverToDataService(request, response, queryBean);
        } else {
          queryIndividualLogger.trace("No sparql endpoint");
          HttpServletErrHandler.serviceUnavailable(request, response,
              ErrorMsgWithCode.getExceptionCode("ResultBaseService_Query_MissingEndpoint"),
              ErrorMsgWithCode.getClientExceptionMsg("ResultBaseService_Query_MissingEndpoint", request), null);
        }
      }
    } catch (SGGeneralException e) {
      // Known application exceptions from the store lookups are turned into responses by the
      // shared handler, which picks the status and message.
      HttpServletErrHandler.handleKnownException(request, response, e);
      return;
    }
  }

  /**
   * Forwards the request and the query bean to the servlet registered under the name
   * "AppContainerServlet". Any failure becomes an error response here and is not rethrown, so
   * callers never see an exception from it.
   */
  private void deliverToDataService(HttpServletRequest request, HttpServletResponse response, QueryBean queryBean)
      throws IOException {
    try {
      // The same name both looks up the named dispatcher and is passed along with it.
      String direction = "AppContainerServlet";
      JRSServletUtil.deliverToDataService(request, response, queryBean,
          getServletContext().getNamedDispatcher(direction), direction,
          queryIndividualLogger);
    } catch (Exception e) {
      String msg = "";
      String clientMsg = "";
      // Application exceptions keep their own message and status. Anything else is reported as an
      // internal error whose messages carry only the exception class name.
      if (e instanceof SGGeneralException) {
        msg = e.getMessage();
        queryIndividualLogger.error(msg, e);
        HttpServletErrHandler.handleKnownException(request, response, e);
      } else {
        msg = ErrorMsgWithCode.getExceptionMsg("Query_UpdateQueryList_catchAnException",
            new String[] { e.getClass().getName() });
        clientMsg = ErrorMsgWithCode.getClientExceptionMsg("Query_UpdateQueryList_catchAnException",
            request, new Object[] { e.getClass().getName() });
        queryIndividualLogger.error(msg, e);
        HttpServletErrHandler.internalError(request, response,
            ErrorMsgWithCode.getExceptionCode("Query_UpdateQueryList_catchAnException"),
            clientMsg, e);
      }
    }
  }

  /**
   * @see HttpServlet#doPost(HttpServletRequest request, HttpServletResponse response)
   */
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    queryIndividualLogger.trace("doPost");
    String uri = request.getRequestURI();
    String[] path = uri.split("/");
    // A POST is treated as a GET when the path runs past the index, or when it names the query and
    // carries a sparql parameter. For example, POST "/ctx/query/12/results" (5 segments) goes to
    // doGet.
    if (path.length > 4 || (path.length == 4 && Utils.getSparqlInParameter(request) != null)) {
      queryIndividualLogger.trace(SGSMessages.getString("Request_switchPostToGet"));
      doGet(request, response);
    } else {
      Map<String, String[]> parameters = request.getParameterMap();
      // The form parameter "method" tunnels other verbs through POST. Only its first value is
      // read.
      if (parameters.get("method") != null) {
        String method = parameters.get("method")[0];
        // The English locale keeps the lower-casing independent of the server's default locale.
        if (method.toLowerCase(Locale.ENGLISH).equals("put")) {
          // doPut does the CSRF check
          queryIndividualLogger.trace("This should be a PUT request, call doPut");
          doPut(request, response);
          return;
        } else if (method.toLowerCase(Locale.ENGLISH).equals("delete")) {
          // doDelete does the CSRF check
          queryIndividualLogger.trace("This should be a DELETE request, call doDelete");
          doDelete(request, response);
          return;
        } else if (method.toLowerCase(Locale.ENGLISH).equals("refresh")) {
          // The refresh path parses the index and reads the account with no CSRF or authentication
          // check in this method.
          int queryIndex = Integer.parseInt(path[3]);
          UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(request);

          refreshQuery(request, response, queryIndex, ownerAccount);
          return;
        }

        // This is not a put, delete nor refresh, cannot be allowed
        HttpServletErrHandler.methodNotAllowed(request, response,
            ErrorMsgWithCode.getExceptionCode("MedthodNotAllowed"),
            ErrorMsgWithCode.getClientExceptionMsg("MedthodNotAllowed", request), null);
        // A "method" value other than put, delete or refresh is rejected with 405.
        return;
      }

      // A plain POST on the query path is refused. The server message, with the URI filled in, is
      // both logged and sent as the response text.
      String msg = ErrorMsgWithCode.getExceptionMsg("Individual_CannotPost",
          new String[] { request.getRequestURI() });
      queryIndividualLogger.error(msg);
      HttpServletErrHandler.methodNotAllowed(request, response,
          ErrorMsgWithCode.getExceptionCode("Individual_CannotPost"),
          msg, null);
    }
  }

  /**
   * @see HttpServlet#doDelete(HttpServletRequest req, HttpServletResponse resp)
   */
  protected void doDelete(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    queryIndividualLogger.trace("doDelete");
    // first check CSRF nonce, the check method will send error to resp
    Map<String, String[]> parameters = req.getParameterMap();
    // The flag marks requests that failed the REST CSRF check and had to prove themselves with a
    // csrf_key form parameter. It later picks the error format, either headers plus 400 for the
    // web UI or a full error response.
    boolean isWebUIRequest = false;
    if (!HttpUtil.isRestRequestPassCSRF(req)) {
      isWebUIRequest = true;
      if (parameters.get("csrf_key") == null) {
        // Web UI request doesn't carry cookies with it,
        // won't be able to validate the csrf key
        HttpServletErrHandler.forbidden(req, resp,
            ErrorMsgWithCode.getExceptionCode("MedthodForbidden"),
            ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden", req), null);
        return;
      }
      String csrf_key = parameters.get("csrf_key")[0];
      // A negative status means the nonce is unknown and a positive one means it has expired. Both
      // get 403 with different codes, and only zero lets the request continue.
      int nonceStatus = NonceList24.isNonceValid(csrf_key);
      if (nonceStatus < 0) {
        HttpServletErrHandler.forbidden(req, resp,
            ErrorMsgWithCode.getExceptionCode("MedthodForbidden"),
            ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden", req), null);
        return;
      } else if (nonceStatus > 0) {
        HttpServletErrHandler.forbidden(req, resp,
            ErrorMsgWithCode.getExceptionCode("MedthodForbidden_CSRFNonceExpired"), ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden_CSRFNonceExpired", req), null);
        return;
      }
    }
    String uri = req.getRequestURI();
    String[] path = uri.split("/");

    // if the ownerAccount is null but authentication is enabled,
    // return 401
    UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(req);
    // Authentication is checked only after the CSRF check has passed, so a bad nonce gets 403
    // before any 401.
    if (ownerAccount == null && AppConfiguration.getInstance().isAuthenticationEnabled()) {
      queryIndividualLogger.trace(ErrorMsgWithCode.getExceptionMsg("Authenication_Failed"));
      HttpServletErrHandler.unauthorizedUser(req, resp, ErrorMsgWithCode.getExceptionCode("Authenication_Failed"),
          ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed", req),
          null);
      return;
    }

    QueryBean queryBean = null;
    try {
      // A missing or non-numeric segment, or an index with no stored query, gives a 404 here
      // before any length check.
      queryBean = intParsableAndExists(path);
      if (queryBean == null) {
        queryIndividualLogger.debug("Query may not exist, return 404");
        HttpServletErrHandler.notFound(req, resp,
            ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),
            ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound", req), null);
        return;
      }
    } catch (SGGeneralException e) {
      HttpServletErrHandler.handleKnownException(req, resp, e);
      return;
    }
    // DELETE on a sub-path of a query is refused with 405. The else branch below therefore always
    // has exactly four segments.
    if (path.length != 4) {
      String msg = ErrorMsgWithCode.getExceptionMsg("Individual_CannotDelete", new String[] { uri });
      queryIndividualLogger.error(msg);
      HttpServletErrHandler.methodNotAllowed(req, resp, ErrorMsgWithCode.getExceptionCode("Individual_CannotDelete"), msg, null);
    } else if (path.length == 4) {
      int queryIndex = Integer.parseInt(path[3]);
      queryIndividualLogger.debug("doDelete, get query index " + queryIndex);
      String userURL = HttpUtil.getUserURL(ownerAccount);
      // The utility writes its own error response when the user may not change this query, so this
      // method only returns.
      if (!Utils.checkModifiableResource(userURL, queryBean, req, resp, true)) {
        return;
      }
      try {
        deleteQuery(req, resp, queryIndex);
      } catch (Exception e) {
        String msg = null;
        String clientMsg = "";
        // Referential-integrity failures are checked before the general case, so they leave msg
        // null and are not logged. Only their client message reaches the user.
        if (e instanceof ReferentialIntegrityException) {
          clientMsg = ((SGGeneralException) e).getClientMessage(req);
        } else if (e instanceof SGGeneralException) {
          // log the real message
          msg = e.getMessage();
          clientMsg = SGSMessages.getClientString("WebUI_FailedToDeletQuery", req)
              + " " + ((SGGeneralException) e).getClientMessage(req);
        } else {
          msg = ErrorMsgWithCode.getExceptionMsg("Query_DeleteQuery_catchAnException",
              new String[] { e.getClass().getName() });
          clientMsg = ErrorMsgWithCode.getClientExceptionMsg("Query_DeleteQuery_catchAnException",
              req, new Object[] { e.getClass().getName() });
        }

        if (msg != null) {
          queryIndividualLogger.error(msg, e);
        }

        // For web UI requests the error travels in headers: a fresh nonce so the page can retry,
        // the URI-encoded message in errMsg, and status 400.
        if (isWebUIRequest) {
          queryIndividualLogger.trace("Web UI request, print the error message in the JSP page");
          resp.addHeader("CSRF_KEY", NonceList24.generateCSRFNonce());
          resp.setHeader("errMsg", Utils.encodeURIComponent(clientMsg));
          resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        } else {
          queryIndividualLogger.trace("not web UI request, returns error messages");
          if (e instanceof SGGeneralException) {
            HttpServletErrHandler.handleKnownException(req, resp, e);
          } else {
            HttpServletErrHandler.internalError(req, resp, ErrorMsgWithCode.getExceptionCode("Query_DeleteQuery_catchAnException"), clientMsg, e);
          }
        }
        return;
      }
      // After a successful delete a new nonce is issued in the CSRF_KEY header, because the web UI
      // needs a fresh key for its next change.
      String nonce = NonceList24.generateCSRFNonce();
      resp.setHeader("CSRF_KEY", nonce);
      req.setAttribute("succMsg", SGSMessages.getClientString("WebUI_SuccessFullyDeleteQuery", req));
      // Only a DELETE tunnelled through POST is redirected to the query list. A real DELETE ends
      // with the headers and the default status.
      if (req.getMethod().equals("POST")) {
        queryIndividualLogger.trace("Post request, redirect to queries list");
        resp.sendRedirect(HttpUtil.getAppUrl(req) + "query");
      }
    }
  }

  /**
   * @see HttpServlet#doPut(HttpServletRequest request, HttpServletResponse response)
   */
  protected void doPut(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    queryIndividualLogger.trace("doPut");
    // First, check the csrf key
    Map<String, String[]> parameters = req.getParameterMap();
    // Runs the same nonce checks as doDelete but keeps no web-UI flag, so errors here always go
    // through the full error handlers.
    if (!HttpUtil.isRestRequestPassCSRF(req)) {
      if (parameters.get("csrf_key") == null) {
        // Web UI request doesn't carry cookies with it,
        // won't be able to validate the csrf key
        HttpServletErrHandler.forbidden(req, resp, ErrorMsgWithCode.getExceptionCode("MedthodForbidden"),
            ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden", req), null);
        return;
      }
      String csrf_key = parameters.get("csrf_key")[0];
      int nonceStatus = NonceList24.isNonceValid(csrf_key);
      if (nonceStatus < 0) {
        HttpServletErrHandler.forbidden(req, resp, ErrorMsgWithCode.getExceptionCode("MedthodForbidden"),
            ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden", req), null);
        return;
      } else if (nonceStatus > 0) {
        HttpServletErrHandler.forbidden(req, resp,
            ErrorMsgWithCode.getExceptionCode("MedthodForbidden_CSRFNonceExpired"), ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden_CSRFNonceExpired", req), null);
        return;
      }
    }

    String uri = req.getRequestURI();
    String[] path = uri.split("/");
    QueryBean queryBean = null;
    try {
      // Unlike DELETE, a missing query gets 405 rather than 404.
      queryBean = intParsableAndExists(path);
      if (queryBean == null) {
        queryIndividualLogger.trace("Query may not exist, return 405");
        HttpServletErrHandler.methodNotAllowed(req, resp,
            ErrorMsgWithCode.getExceptionCode("MedthodNotAllowed"),
            ErrorMsgWithCode.getClientExceptionMsg("MedthodNotAllowed", req), null);
        return;
      }
    } catch (SGGeneralException e) {
      HttpServletErrHandler.handleKnownException(req, resp, e);
      return;
    }
    ITDBResourceStore model = (ITDBResourceStore) getServletContext().getAttribute("model2");
    // A non-null bean from the check above means path[3] exists and parses, so parsing here cannot
    // fail even before the length test.
    int queryIndex = Integer.parseInt(path[3]);
    if (path.length == 4) {
      queryIndividualLogger.trace("doPut, get query index " + queryIndex);
      UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(req);

      // only need to check user put request if authentication is enabled.
      if (ownerAccount == null && AppConfiguration.getInstance().isAuthenticationEnabled()) {
        queryIndividualLogger.trace(ErrorMsgWithCode.getExceptionMsg("Authenication_Failed"));
        HttpServletErrHandler.unauthorizedUser(req, resp,
            ErrorMsgWithCode.getExceptionCode("Authenication_Failed"),
            ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed", req), null);
        return;
      }

      String userURL = HttpUtil.getUserURL(ownerAccount);

      if (!Utils.checkModifiableResource(userURL, queryBean, req, resp)) {
        return;
      }

      QueryBean tempBean = null;
      String content_type = req.getContentType();
      try {
        // The content type picks the update path. An RDF format replaces the query from the raw
        // request body, and anything else builds a bean from the form parameters.
        String rdfDataFormat = HttpUtil.getRDFDataFormat(content_type);
        if (rdfDataFormat != null) {
          replaceQueryRDF(queryIndex, req.getInputStream(), userURL, rdfDataFormat);
        } else {
          IMetaModelManager metamodel = (IMetaModelManager) getServletContext().getAttribute("metamodel");
          tempBean = Utils.paramToQueryBean(parameters, model, queryIndex, userURL, false, metamodel, req.getLocale());
          replaceQuery(tempBean);

          // Queries edited through the query builder echo their rendered query string as HTML in
          // the body.
          if (tempBean.usesQueryBuilder()) {
            resp.getWriter().print(tempBean.getQueryStringHTML());
          }
        }
      } catch (Exception e) {
        String msg = "";
        String clientMsg = "";
        if (e instanceof SGGeneralException) {
          msg = e.getMessage();
          clientMsg = ((SGGeneralException) e).getClientMessage(req);
        } else {
          msg = ErrorMsgWithCode.getExceptionMsg("Query_UpdateQuery_catchAnException",
              new String[] { e.getClass().getName() });
          clientMsg = ErrorMsgWithCode.getClientExceptionMsg("Query_UpdateQuery_catchAnException",
              req, new Object[] { e.getClass().getName() });
        }
        queryIndividualLogger.error(msg, e);
        // The nonce and the errMsg header are added before the error handler writes the response,
        // so the web UI gets them alongside the error.
        resp.addHeader("CSRF_KEY", NonceList24.generateCSRFNonce());
        // The character class holds tab, newline, carriage return and the | character, so all of
        // these become spaces and the header value stays on one line.
        String text = clientMsg.replaceAll("[\\\t|\\\n|\\\r]", " ");
        resp.addHeader("errMsg", Utils.encodeURIComponent(text));
        if (e instanceof SGGeneralException) {
          HttpServletErrHandler.handleKnownException(req, resp, e);
        } else {
          HttpServletErrHandler.internalError(req, resp, ErrorMsgWithCode.getExceptionCode("Query_UpdateQuery_catchAnException"),
              clientMsg, e);
        }
        return;
      }

      try {
        // A successful update returns the stored query as RDF only when Accept names an RDF
        // format. Otherwise the body stays empty.
        showUpdateStatus(req, resp, queryIndex);
      } catch (ModelHandleException e) {
        HttpServletErrHandler.handleKnownException(req, resp, e);
      }

    } else if (path.length > 4) {
      // PUT on a sub-path is served as a GET, since only the query itself can be replaced.
      queryIndividualLogger.trace(SGSMessages.getString("Request_switchPutToGet"));
      doGet(req, resp);
      return;
    }
  }

  private void replaceQuery(QueryBean tempBean) throws SGGeneralException {
    ITDBResourceStore model = (ITDBResourceStore) getServletContext().getAttribute("model2");
    // The store does the replacement, and the bean carries the index that identifies the stored
    // query.
    model.replaceQuery(tempBean, true);
    queryIndividualLogger.trace("replaceQuery: attempted to replace query");
  }

  private void replaceQueryRDF(int index, InputStream in, String tempBeanCreator, String rdfDataFormat) throws Exception {
    ITDBResourceStore model = (ITDBResourceStore) getServletContext().getAttribute("model2");
    // The request stream is handed straight to the store. The user URL is recorded as the creator
    // for the replaced query.
    model.replaceQueryFromRDF(index, in, tempBeanCreator, rdfDataFormat);
    queryIndividualLogger.trace("replaceQueryRDF: Attempted to update Query from RDF.");
  }

  protected void showQuery(HttpServletRequest request, HttpServletResponse response, int queryIndex, String contentType)
      throws ServletException, IOException, SGGeneralException {

  }

  /**
   * Writes the stored query as RDF with a UTF-8 charset when the Accept header maps to an RDF
   * format. For any other Accept value nothing is written, and the status is left unchanged.
   */
  protected void showNewUpdateQuery(HttpServletRequest request, HttpServletResponse response, int queryIndex, UserAccountBean userAccount) throws ServletException, IOException, SGGeneralException {
    ITDBResourceStore model = (ITDBResourceStore) getServletContext().getAttribute("model2");
    queryIndividualLogger.debug("showQuery: Displaying query, index = " + queryIndex);

    QueryBean queryBean = model.getQuery(queryIndex);
    if (queryBean != null) {
      String acceptContent = request.getHeader("Accept");
      String rdfDataFormat = HttpUtil.getRDFDataFormat(acceptContent);
      if (rdfDataFormat != null) {
        response.setContentType(HttpUtil.addUTF8CharSetToContentType(HttpUtil.getContentTypeByRDFFormat(rdfDataFormat)));
        String rdf = model.getQueryRDF(queryIndex, rdfDataFormat);
        response.getWriter().write(rdf);
      }
    } else {
      // A query removed between the existence check in doGet and this lookup still gets a 404.
      HttpServletErrHandler.notFound(request, response, ErrorMsgWithCode.getExceptionCode("ResourceNonFound"),
          ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound", request), null);
    }
  }

  /**
   * Any ModelHandleException raised while serializing is left to the caller, which in doPut sends
   * it to the known-exception handler.
   */
  protected void showUpdateStatus(HttpServletRequest request, HttpServletResponse response, int queryIndex)
      throws ModelHandleException, IOException {
    String acceptContent = request.getHeader("Accept");
    String rdfDataFormat = HttpUtil.getRDFDataFormat(acceptContent);
    if (rdfDataFormat != null) {
      queryIndividualLogger.trace("Show query in RDF");
      ITDBResourceStore model = (ITDBResourceStore) getServletContext().getAttribute("model2");
      response.setContentType(HttpUtil.addUTF8CharSetToContentType(HttpUtil.getContentTypeByRDFFormat(rdfDataFormat)));
      String rdf = model.getQueryRDF(queryIndex, rdfDataFormat);
      response.getWriter().write(rdf);
    }

  }

  protected void showUpdateQuery(HttpServletRequest request, HttpServletResponse response, UserAccountBean userAccount, QueryBean queryBean) throws ServletException, IOException {

  }

  protected void refreshQuery(HttpServletRequest request, HttpServletResponse response, int queryIndex, UserAccountBean userAccount) throws ServletException, IOException {
  }

  /**
   * The removal check runs first and signals refusal by throwing, so a refused delete never
   * reaches removeQuery and the query stays intact. The data-source mapping is updated only after
   * the removal succeeds.
   */
  private void deleteQuery(HttpServletRequest request, HttpServletResponse response, int queryIndex) throws ServletException,
      IOException,
      SGGeneralException {
    queryIndividualLogger.trace("deleteQuery");
    ITDBResourceStore model = (ITDBResourceStore) getServletContext().getAttribute("model2");
    model.canRemoveQuery(queryIndex, request, null);
    model.removeQuery(queryIndex);
    // The mapping is updated with -1 together with the removed index.
    ConfigurationUtil.updateDataSourceQueryMap(-1, queryIndex);
  }

  /**
   * Both exceptions are caught, so a short path such as "/ctx/query" (length 3) or a segment like
   * "abc" returns false instead of throwing.
   */
  private boolean intParsable(String[] path) {
    boolean response;
    try {
      Integer.parseInt(path[3]);
      response = true;
    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
      response = false;
    }
    queryIndividualLogger.trace("intParsable: Checking parsability of index, returning: " + response);
    return response;
  }

  /**
   * Assumes intParsable already passed, because it parses path[3] without guarding. It returns the
   * stored bean, or null when the store has none at that index.
   */
  private QueryBean intExists(String[] path) throws SGGeneralException {
    int queryIndex = Integer.parseInt(path[3]);
    QueryBean queryBean = null;
    ITDBResourceStore model = (ITDBResourceStore) getServletContext().getAttribute("model2");
    queryBean = model.getQuery(queryIndex);
    queryIndividualLogger.trace("intExists: Checking for existance of index, returning: " + (queryBean != null));
    return queryBean;
  }

  /**
   * Returns the stored query named by the path, or null both for an unusable segment and for an
   * unknown index, so callers cannot tell the two apart.
   */
  private QueryBean intParsableAndExists(String[] path) throws SGGeneralException {
    if (intParsable(path)) {
      return intExists(path);
    }
    return null;
  }
}
