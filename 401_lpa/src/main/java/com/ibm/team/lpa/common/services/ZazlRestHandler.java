package com.ibm.team.lpa.common.services;

import com.ibm.team.jfs.zazl.rest.ZazlMapping;
import com.ibm.team.jfs.zazl.rest.ZazlRestService;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * Base class for REST handlers that delegate all requests to an embedded ZAZL REST service.
 * The extending class must have a {@link ZazlMapping} annotation.
 */
public abstract class ZazlRestHandler extends AbstractLpaRestHandler {

    /**
     * The rest service that handles the requests.
     */
    private ZazlRestService zazlRestService = null;

    /**
     * Initializes the rest service and sets its context id and callback handler factory id
     * from the {@link ZazlMapping} annotation of the extending class.
     * @param params The connection parameters.
     * @param context The http context of the connection.
     */
    @Override
    public void init(HttpParams params, HttpContext context) {
        // The service is created and initialized before the annotation check, so a missing
        // annotation still leaves a service behind, but one with no context id or callback handler
        // factory id.
        zazlRestService = new ZazlRestService();
        zazlRestService.init(params, context);

        // getClass() returns the runtime subclass, so the annotation is looked up on the concrete
        // handler. A further subclass sees its parent's annotation only if ZazlMapping is declared
        // inherited.
        Class<? extends ZazlRestHandler> thisClass = getClass();
        ZazlMapping zazlMappingAnnotation = thisClass.getAnnotation(ZazlMapping.class);
        // Without the annotation the handler has no context to bind to, so init fails here instead
        // of serving requests with no context id.
        if (zazlMappingAnnotation == null) {
            throw new IllegalStateException("Extending Class does not provide a ZazlMapping annotation");
        }
        zazlRestService.setContextId(zazlMappingAnnotation.contextId());
        // Annotation elements cannot be null, so the literal "default" stands for "no factory id"
        // and is passed on as null. Any other value is passed unchanged.
        String callbackHandlerFactoryId = zazlMappingAnnotation.callbackHandlerFactoryId().equals("default") ? null : zazlMappingAnnotation.callbackHandlerFactoryId();
        zazlRestService.setCallbackHandlerFactoryId(callbackHandlerFactoryId);
    }

    /**
     * Method to handle a DELETE request.
     * @param request The http request that should be handled.
     * @param response The http response object.
     * @param context The context of the request.
     * @throws HttpException When a protocol specification violation occurs.
     * @throws IOException When there is an error with the streams on the server side.
     */
    @Override
    public void doDelete(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        // Every HTTP method ends in the same call. The ZAZL service picks the method name from the
        // request itself, so these overrides only route into internalHandle.
        internalHandle(request, response, context);
    }

    /**
     * Method to handle a GET request.
     * @param request The http request that should be handled.
     * @param response The http response object.
     * @param context The context of the request.
     * @throws HttpException When a protocol specification violation occurs.
     * @throws IOException When there is an error with the streams on the server side.
     */
    @Override
    public void doGet(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        internalHandle(request, response, context);
    }

    /**
     * Method to handle a HEAD request.
     * @param request The http request that should be handled.
     * @param response The http response object.
     * @param context The context of the request.
     * @throws HttpException When a protocol specification violation occurs.
     * @throws IOException When there is an error with the streams on the server side.
     */
    @Override
    public void doHead(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        internalHandle(request, response, context);
    }

    /**
     * Method to handle an OPTIONS request.
     * @param request The http request that should be handled.
     * @param response The http response object.
     * @param context The context of the request.
     * @throws HttpException When a protocol specification violation occurs.
     * @throws IOException When there is an error with the streams on the server side.
     */
    @Override
    public void doOptions(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        internalHandle(request, response, context);
    }

    /**
     * Method to handle a POST request.
     * @param request The http request that should be handled.
     * @param response The http response object.
     * @param context The context of the request.
     * @throws HttpException When a protocol specification violation occurs.
     * @throws IOException When there is an error with the streams on the server side.
     */
    @Override
    public void doPost(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        internalHandle(request, response, context);
    }

    /**
     * Method to handle a PUT request.
     * @param request The http request that should be handled.
     * @param response The http response object.
     * @param context The context of the request.
     * @throws HttpException When a protocol specification violation occurs.
     * @throws IOException When there is an error with the streams on the server side.
     */
    @Override
    public void doPut(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        internalHandle(request, response, context);
    }

    /**
     * Method to handle a TRACE request.
     * @param request The http request that should be handled.
     * @param response The http response object.
     * @param context The context of the request.
     * @throws HttpException When a protocol specification violation occurs.
     * @throws IOException When there is an error with the streams on the server side.
     */
    @Override
    public void doTrace(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        internalHandle(request, response, context);
    }

    /**
     * Method to handle all other http methods.
     * @param request The http request that should be handled.
     * @param response The http response object.
     * @param context The context of the request.
     * @throws HttpException When a protocol specification violation occurs.
     * @throws IOException When there is an error with the streams on the server side.
     */
    public void doOther(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        // Covers methods that have no dedicated override. The method name still comes from the
        // request line, so the ZAZL service sees e.g. "PATCH" exactly as sent.
        internalHandle(request, response, context);
    }

    /**
     * Internal handler method that calls the ZAZL REST service.
     * @param request The http request that should be handled.
     * @param response The http response object.
     * @param context The context of the request.
     * @throws HttpException When a protocol specification violation occurs.
     * @throws IOException When there is an error with the streams on the server side.
     */
    public void internalHandle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        // Precondition: init must have run, because the service field starts as null and is only
        // assigned there. The method string comes from the request line, e.g. "GET", not from
        // which do* method was called.
        zazlRestService.service(request.getRequestLine().getMethod(), request, response);
    }

}
