/*
 * Logs an authentication failure and shows it to the client through the errors JSP.
 * handleAuthenticatorException turns the exception into JSON with toServletJsonObject and stores
 * that text and the exception's status as the standard servlet error attributes on the request. It
 * then includes /WEB-INF/web/errors.jsp, which reads those attributes.
 */
package com.ibm.team.jis.lqe.auth.inbound.jsadelegated;

import com.ibm.team.integration.auth.sdk.AuthenticatorException;
import com.ibm.team.integration.auth.sdk.IAuthenticatorExceptionHandler;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class AuthenticatorExceptionHandler implements IAuthenticatorExceptionHandler {
    private static final Log logger = LogFactory.getLog(AuthenticatorExceptionHandler.class.getName());

    @Override
    public void handleAuthenticatorException(AuthenticatorException e, HttpServletRequest request,
            HttpServletResponse response) {
        logger.error("", e); //$NON-NLS-1$

        JSONObject json = toServletJsonObject(e, request);
        // Both attributes must be set before the include below, because the included page reads
        // them from this same request.
        request.setAttribute(RequestDispatcher.ERROR_MESSAGE, json.toString(false));
        request.setAttribute(RequestDispatcher.ERROR_STATUS_CODE, e.getStatus());
        RequestDispatcher rd = request.getServletContext().getRequestDispatcher("/WEB-INF/web/errors.jsp"); //$NON-NLS-1$
        // A ServletException or IOException from the include is only logged, so this method always
        // returns normally.
        try {
            rd.include(request, response);
        } catch (ServletException e1) {
            logger.error("", e1); //$NON-NLS-1$
        } catch (IOException e1) {
            logger.error("", e1); //$NON-NLS-1$
        }
    }

    /**
     * Converts the given exception into a JSON object
     * 
     * @return json object representing the Exception
     * @throws IllegalArgumentException if the given argument throwable is null
     */
    public static JSONObject toServletJsonObject(AuthenticatorException th, HttpServletRequest request) {
        // A null exception is rejected before any JSON is built.
        if (th == null) {
            throw new IllegalArgumentException("Argument throwable must not be null"); //$NON-NLS-1$
        }
        JSONObject json = new JSONObject();

        try {
            StringWriter stack = new StringWriter();
            // The full stack trace is captured as text so it can travel as one JSON string value.
            th.printStackTrace(new PrintWriter(stack));
            // The message, explanation and user action all come from the exception's message
            // object, each computed against the current request.
            json.put("message", th.getIMessage().getClientString(request)); //$NON-NLS-1$
            json.put("explanation", th.getIMessage().getClientStringExplanation(request)); //$NON-NLS-1$
            json.put("action", th.getIMessage().getClientStringUserAction(request)); //$NON-NLS-1$
            json.put("stackTrace", stack.toString()); //$NON-NLS-1$
            return json;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

}
