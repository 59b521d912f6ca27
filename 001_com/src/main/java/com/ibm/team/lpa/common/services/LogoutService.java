/*
 * Declares a REST handler, a subclass of AbstractLpaRestHandler, whose only request method is a
 * GET handler marked @AllowAnonymousAccess that overrides the base class. Both the constructor and
 * doGet throw java.lang.Error as their single statement. So no instance is created, and the GET
 * path produces no response of its own.
 */
package com.ibm.team.lpa.common.services;

import java.io.IOException;

import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpRequest;
import unnamed.HttpResponse;

/**
 * Handler for a logout service resource.
 */
public class LogoutService extends AbstractLpaRestHandler
{
    public LogoutService()
    {
        // Being an Error rather than an Exception, this passes through catch blocks that handle
        // only Exception and its subclasses.
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe hierarchy of the type LogoutService is inconsistent\n\tThe method doGet(HttpRequest, HttpResponse, HttpContext) of type LogoutService must override a superclass method\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tRequestParams cannot be resolved\n\tRootServicesUtil cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpStatus cannot be resolved\n");
    }
    
    @AllowAnonymousAccess
    @Override
    public void doGet(HttpRequest request, HttpResponse response, HttpContext context)
        throws HttpException, IOException
    {
        throw new Error("Unresolved compilation problems: \n\tThe method doGet(HttpRequest, HttpResponse, HttpContext) of type LogoutService must override a superclass method\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tRequestParams cannot be resolved\n\tRootServicesUtil cannot be resolved to a type\n\tHttpConstants cannot be resolved\n\tHttpConstants cannot be resolved\n\tHttpStatus cannot be resolved\n");
    }
}
