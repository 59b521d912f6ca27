/*
 * Carries a repository error's type, summary, explanation and user action through the REST layer
 * as an exception with an HTTP status, and writes it to a servlet response as JSON. The
 * constructors either copy the four parts from a ThreePartRepositoryException, keeping it as the
 * cause, or take them directly, and the forms without a status use 500. sendJsonError serializes a
 * ThreePartRestExceptionBean snapshot of those fields. trySendJsonError writes only three-part
 * exceptions, and wrap turns any throwable into this type.
 */
package com.ibm.team.repository.service.internal.vvc.rest;

import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.juno.server.RestException;
import com.ibm.team.repository.common.ThreePartRepositoryException;
import com.ibm.team.repository.common.ThreePartRepositoryException.Type;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class ThreePartRestException extends RestException {
    
    /**
     * Holds the JSON body as plain fields, so only the four parts are serialized, not the
     * exception's stack or cause.
     */
    public static class ThreePartRestExceptionBean {

        public final Type type;

        public final String summary;

        public final String explanation;

        public final String userAction;
        
        ThreePartRestExceptionBean(ThreePartRestException e) {
            super();
            this.type = e.getType();
            this.summary = e.getSummary();
            this.explanation = e.getExplanation();
            this.userAction = e.getUserAction();
        }
    }
    
    private static final long serialVersionUID = 1L;
    
    private final Type type;

    private final String summary;

    private final String explanation;

    private final String userAction;

    public ThreePartRestException(int statusCode, ThreePartRepositoryException repoException) {
        this(statusCode, repoException.getType(), repoException.getSummary(), repoException.getExplanation(),
                repoException.getUserAction());
        // Keeps the original repository exception as the cause, so its stack trace stays
        // reachable.
        initCause(repoException);
    }

    public ThreePartRestException(int statusCode, Type type, String summary, String explanation, String userAction) {
        // The summary also serves as the RestException message.
        super(statusCode, summary);
        this.type = type;
        this.summary = summary;
        this.explanation = explanation;
        this.userAction = userAction;
    }
    
    public ThreePartRestException(Type type, String summary, String explanation, String userAction) {
        this (HttpServletResponse.SC_INTERNAL_SERVER_ERROR, type, summary, explanation, userAction);
    }
    
    public ThreePartRestException(ThreePartRepositoryException repoException) {
        this(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, repoException);
    }

    /**
     * @return the type
     */
    public Type getType() {
        return type;
    }

    /**
     * @return the summary
     */
    public String getSummary() {
        return summary;
    }

    /**
     * @return the explanation
     */
    public String getExplanation() {
        return explanation;
    }

    /**
     * @return the userAction
     */
    public String getUserAction() {
        return userAction;
    }
    
    public static void sendJsonError(HttpServletResponse response, ThreePartRestException exception) throws IOException {
        // Status, encoding and content type are set before getWriter is called, because the
        // servlet API ignores a character encoding set after the writer is obtained.
        response.setStatus(exception.getStatus());
        response.setCharacterEncoding("UTF-8");  //$NON-NLS-1$
        response.setContentType("application/json"); //$NON-NLS-1$
        try {
            JsonSerializer.DEFAULT.serialize(new ThreePartRestExceptionBean(exception),response.getWriter());
            response.flushBuffer();
        } catch (SerializeException e) {
            // Serialization failures surface as IOException, so callers handle a single checked
            // type.
            throw new IOException(e);
        }
    }
    
    public static boolean trySendJsonError(HttpServletResponse response, Throwable t, int fallbackStatusCode) throws IOException {
        if (t instanceof ThreePartRestException) {
            sendJsonError(response, (ThreePartRestException) t);
            return true;
        } else if (t instanceof ThreePartRepositoryException) {
            // A plain repository exception gets the caller's fallback status, for example 404,
            // instead of the 500 the one-argument constructor would use.
            sendJsonError(response, new ThreePartRestException(fallbackStatusCode, (ThreePartRepositoryException) t));
            return true;
        } else {
            // Other throwables leave the response untouched, so the caller can send its own error.
            return false;
        }
    }

    public static ThreePartRestException wrap(Throwable e) {
        if (e instanceof ThreePartRestException) {
            return (ThreePartRestException) e;
        } else if (e instanceof ThreePartRepositoryException) {
            return new ThreePartRestException((ThreePartRepositoryException) e);
        } else {
            // Any other throwable is wrapped twice. Its message is cleaned into the summary of a
            // new ERROR-type repository exception that holds the original as cause, and that
            // exception then gets status 500.
            String summary = ThreePartRepositoryException.cleanMessage(e.getMessage());
            return new ThreePartRestException(new ThreePartRepositoryException(Type.ERROR, summary, e));
        }
        
    }
}
