/*
 * Checks a CQL query for syntax errors. handleGet requires projectArea and input, skips blank
 * input, and hands the query to IQueryParserService.parseCqlQuery. A query that parses writes no
 * response body. When parsing fails with an ANTLR recognition error, the offending token's text
 * and character range are written as JSON for the client to mark. Every other repository failure
 * is rethrown as an HTTP error.
 */
package com.ibm.team.qp.cql.workitem.services.internal.rest;

import com.ibm.team.json.JSONObject;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.services.IQueryParserService;
import com.ibm.team.qp.server.HttpException;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.server.RequestHandler;
import com.ibm.team.qp.server.util.RequestUtil;
import com.ibm.team.qp.server.util.ResponseUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.antlr.v4.runtime.RecognitionException;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.ParseCancellationException;

public class QueryValidationRestService extends RequestHandler {

    private static final String PARAM_INPUT = "input";
    private final String PARAM_PROJECT_AREA = "projectArea";

    @Override
    public void handleGet(String uri, HttpServletRequest request, HttpServletResponse response, ISessionContext sessionContext) throws HttpException, IOException {
        String input = null;
        IProjectAreaHandle projectArea = null;

        // Presence is checked for projectArea first and then input; each missing one gives a 400
        // that names it.
        boolean isMissingParam = !RequestUtil.isParameterSet(PARAM_PROJECT_AREA, request);
        if (isMissingParam) {
            final String msg = NLS.bind(Messages.getString("RequestParameters.MISSING_PARAM"), PARAM_PROJECT_AREA); //$NON-NLS-1$
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, msg);
        }

        isMissingParam = !RequestUtil.isParameterSet(PARAM_INPUT, request);
        if (isMissingParam) {
            final String msg = NLS.bind(Messages.getString("RequestParameters.MISSING_PARAM"), PARAM_INPUT); //$NON-NLS-1$
            throw new HttpException(HttpServletResponse.SC_BAD_REQUEST, msg);
        }

        input = RequestUtil.getStringValue(PARAM_INPUT, request);
        // Blank or whitespace-only input ends the request with nothing written, before the project
        // area handle is even decoded.
        if (input.trim().isEmpty()) {
            return;
        }

        projectArea = (IProjectAreaHandle) RequestUtil.getItemHandleValue(PARAM_PROJECT_AREA, request, IProjectArea.ITEM_TYPE);

        try {
            IQueryParserService queryParseService = (IQueryParserService) getService(IQueryParserService.class);
            queryParseService.parseCqlQuery(input, projectArea, sessionContext);
        } catch (TeamRepositoryException e) {
            // Parse failures arrive as TeamRepositoryException and are sorted out by
            // handleException, which may write a normal response instead of throwing.
            handleException(e, request, response);
        }

    }

    private void handleException(TeamRepositoryException e, HttpServletRequest request, HttpServletResponse response) throws HttpException, IOException {
        // Looks two causes deep: the repository exception must wrap a ParseCancellationException,
        // which in turn must wrap a RecognitionException. Only that exact chain is reported as an
        // unexpected token. A break at either level rethrows the original exception as an HTTP
        // error.
        Throwable parseCancellationException = e.getCause();
        if (parseCancellationException != null && parseCancellationException instanceof ParseCancellationException) {
            parseCancellationException = parseCancellationException.getCause();
            if (parseCancellationException != null && parseCancellationException instanceof RecognitionException) {
                RecognitionException unwoundRecognitionException = (RecognitionException) parseCancellationException;
                serializeUnexpectedToken(unwoundRecognitionException.getOffendingToken(), request, response);
            } else {
                throw RequestUtil.toHttpException(e);
            }
        } else {
            throw RequestUtil.toHttpException(e);
        }
    }

    private void serializeUnexpectedToken(Token unExpectedToken, HttpServletRequest request, HttpServletResponse response) throws HttpException, IOException {
        JSONObject responseObject = new JSONObject();
        // from and till are the token's start and stop character offsets in the input, both
        // inclusive in ANTLR, so a one-character token at offset 4 gives from 4 and till 4.
        responseObject.put("message", NLS.bind(Messages.getString("QueryParserValidateRestService.UNEXPECTED_TOKEN"), unExpectedToken.getText()));
        responseObject.put("from", unExpectedToken.getStartIndex());
        responseObject.put("till", unExpectedToken.getStopIndex());
        ResponseUtil.serialize(responseObject, request, response);
    }

}
