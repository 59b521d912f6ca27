package com.ibm.relm.frontservice;

import com.ibm.relm.frontservice.jaf.RmpsFrontService;
import com.ibm.relm.frontservice.nls.Messages;
import com.ibm.relm.rmps.frontservice.common.jfsclient.IBasicJfsClient;
import com.ibm.relm.rmps.frontservice.jaf.common.jfsclient.JfsBasicClient;
import com.ibm.relm.rmps.frontservice.jaf.common.jfsclient.RmpsRuntimeException;
import com.ibm.relm.rmps.frontservice.jaf.common.jfsclient.UnloggedRmpsRuntimeException;
import com.ibm.relm.rmpx.common.exceptions.RmpxRuntimeException;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jfs.app.oauth.OAuthInvalidOrExpiredTokenException;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.xml.sax.SAXParseException;

/**
 * Helps define the REST API for the RELM service
 */
public abstract class RELMFrontService extends RmpsFrontService {

    /**
     * These default hooks do nothing, so a verb a subclass does not override finishes without
     * touching the response. Anything they throw goes through handleThrowable.
     */
    protected void relmGet(HttpRequest request, HttpResponse response) throws Exception {};
    protected void relmPut(HttpRequest request, HttpResponse response) throws Exception {};
    protected void relmPost(HttpRequest request, HttpResponse response) throws Exception {};
    protected void relmDelete(HttpRequest request, HttpResponse response) throws Exception {};
    protected void relmHead(HttpRequest request, HttpResponse response) throws Exception {};
    protected void relmOptions(HttpRequest request, HttpResponse response) throws Exception {};
    
    

    
    /**
     * Final, so every subclass keeps this wrapper. Catching Throwable converts Errors too, because
     * handleThrowable throws on every path.
     */
    @Override
    public final void rmpsGet(HttpRequest request, HttpResponse response) {
        try{
            relmGet(request, response);
        }catch(Throwable t){
            handleThrowable(t, request);
        }
    }
    
    @Override
    public final void rmpsPut(HttpRequest request, HttpResponse response) {
        try{
            relmPut(request, response);
        }catch(Throwable t){
            handleThrowable(t, request);
        }
    }
    
    @Override
    public final void rmpsPost(HttpRequest request, HttpResponse response) {
        try{
            relmPost(request, response);
        }catch(Throwable t){
            handleThrowable(t, request);
        }
    }
    
    @Override
    public final void rmpsDelete(HttpRequest request, HttpResponse response) {
        try{
            relmDelete(request, response);
        }catch(Throwable t){
            handleThrowable(t, request);
        }
    }
    
    @Override
    public final void rmpsHead(HttpRequest request, HttpResponse response) {
        try{
            relmHead(request, response);
        }catch(Throwable t){
            handleThrowable(t, request);
        }
    }
    
    @Override
    public final void rmpsOptions(HttpRequest request, HttpResponse response) {
        try{
            relmOptions(request, response);
        }catch(Throwable t){
            handleThrowable(t, request);
        }
    }
    
    /**
     * Never returns normally: every path ends in a throw. Clients that accept none of the three
     * JSON types get an RmpsRuntimeException. JSON clients get a MessageBoxException unless the
     * exception is passed through unchanged below.
     */
    protected void handleThrowable(Throwable e, HttpRequest request) {
        
        //Requests that do not accept JSON get a plain runtime exception
        if (!HttpParseUtil.isMimeTypeAcceptable(request, "application/json", null) //$NON-NLS-1$
                && !HttpParseUtil.isMimeTypeAcceptable(request, "text/json" ,null) //$NON-NLS-1$
                && !HttpParseUtil.isMimeTypeAcceptable(request, "application/sparql-results+json" ,null)) //$NON-NLS-1$
        {
            if (e instanceof RmpsRuntimeException) {
                throw (RmpsRuntimeException) e;
            } else if (e instanceof NullPointerException) {
                // A NullPointerException is given the generic internal-error text in place of its
                // own message, which is often null.
                throw new RmpsRuntimeException(Messages.getClientString("RmpsFrontService.InternalError"), e); //$NON-NLS-1$
            } else {
                throw new RmpsRuntimeException(e);
            }
        } else {
            // MessageBoxException, RuntimeOAuthException and an RmpsRuntimeException marked
            // isDontLog are passed through unchanged. Any other RmpsRuntimeException falls through
            // and is converted.
            if (e instanceof MessageBoxException) {
                throw (MessageBoxException)e;
            } else if (e instanceof RuntimeOAuthException) {
                throw (RuntimeOAuthException) e;
            } else if (e instanceof RmpsRuntimeException) {
                if (((RmpsRuntimeException)e).isDontLog()) {
                    throw (RmpsRuntimeException)e;
                }
            }

            // cause is getRuntimeCause for an RmpsRuntimeException and getCause otherwise. It
            // falls back to e itself when null.
            Throwable cause;

            //If it's an oauth exception, we need to throw the exception, so the front service catches it and throws an oauth error
            if (e instanceof RmpsRuntimeException) {
                cause = ((RmpsRuntimeException) e).getRuntimeCause();
                if(cause instanceof OAuthInvalidOrExpiredTokenException){
                    throw (RmpsRuntimeException)e;
                }
            } else {
                cause = e.getCause();
            }

            if (cause == null) {
                cause = e;
            }

            // The SAX check looks one level below cause. A SAXParseException that is cause itself
            // is not matched and gets the generic message.
            Throwable rootCause = cause.getCause();

            //Check for XML Parsing exceptions, and present this properly
            if (rootCause != null && rootCause instanceof SAXParseException) {
                MessageBoxException t = new MessageBoxException(
                        MessageBoxException.Type.ERROR,
                        Messages.getClientString("ConfigService.SAXParseError"), cause); //$NON-NLS-1$
                t.setExplanation(Messages.getClientString("ConfigService.SAXParseError$explanation")); //$NON-NLS-1$
                // The reported stack trace is the cause's, not this handler's.
                t.setStackTrace(cause.getStackTrace());
                t.setUserAction(Messages.getClientString("ConfigService.SAXParseError$useraction")); //$NON-NLS-1$
                throw t;
            }
            else {
                MessageBoxException t = new MessageBoxException(
                        MessageBoxException.Type.ERROR,
                        e.getLocalizedMessage(), cause);
                t.setStackTrace(cause.getStackTrace());
                if(cause instanceof RmpsRuntimeException){
                    // For an RmpsRuntimeException cause the explanation is its response body.
                    // Otherwise toString gives the class name and message.
                    t.setExplanation(((RmpsRuntimeException)cause).getResponseBody());
                }
                else{
                    t.setExplanation(cause.toString());
                }
                throw t;
            }
        }
    }
    
    
    /**
     * A generic error handler for exceptions encountered when processing requests. 
     * This code builds a response to represent the error for the client. 
     */
    protected void errorHandler(ServiceMethod method, final HttpRequest rmpsRequest, final HttpResponse rmpsResponse, Throwable trouble) {
        //If the exception is not a RMpx runtime exception, wrap it up
        if(!(trouble instanceof RmpxRuntimeException)){
            // After this step trouble is always an RmpxRuntimeException, which the cast below
            // relies on. The log flag passed below is false when trouble's cause is an
            // UnloggedRmpsRuntimeException.
            trouble = new RmpsRuntimeException(trouble);
        }
        
        //If this is a head request, we shouldn't include a response body
        boolean entityInResponseAllowed = !ServiceMethod.HEAD.equals(method);
        //Determining whether this is an oslc request needs to be done here.  
        //The exception might have happened early on in the request processing, so at the time the exeption
        //was thrown, they might not have known this is an OSLC request.
        boolean oslcMode = isOslcRequest(rmpsRequest);

        /*
         * Let the exception construct the error response, including the name 
         * of the current user. 
         */
        IBasicJfsClient jfsClient = JfsBasicClient.create(rmpsRequest);
        ((RmpxRuntimeException)trouble).constructErrorResponse(rmpsRequest, rmpsResponse, entityInResponseAllowed, getStringForRequest(rmpsRequest), oslcMode, !(trouble.getCause() instanceof UnloggedRmpsRuntimeException), jfsClient.getCurrentUserEntry().getUserName());

        //If the request was oslc, produce the response as an oslc model as well
        if (oslcMode){
            // This runs only for OSLC requests, and only after constructErrorResponse has run on
            // the same response.
            produceJenaModelResponse(rmpsRequest, rmpsResponse, ((RmpxRuntimeException)trouble).reportAsOSLCError());
        }
    }
}
