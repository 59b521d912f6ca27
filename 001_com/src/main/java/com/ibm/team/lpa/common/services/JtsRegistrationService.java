/*
 * Declares a registration handler that extends BaseRegistrationService and also implements
 * HttpRequestHandler. It can therefore be reached through the interface's handle method and
 * through the base class's saveProperties hook. The constructor and each method body consist of a
 * single statement that throws java.lang.Error. As a result, constructing the class fails before
 * any field is set, and no method returns normally.
 */
package com.ibm.team.lpa.common.services;

import java.io.IOException;
import java.util.Properties;

import unnamed.BaseRegistrationService;
import unnamed.FriendsConfig;
import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpRequest;
import unnamed.HttpRequestHandler;
import unnamed.HttpResponse;

/**
 * REST handler for LPA friends configuration.
 */
public class JtsRegistrationService extends BaseRegistrationService implements HttpRequestHandler
{
    private String frontsideUrl;

    public JtsRegistrationService()
    {
        // Error is unchecked, so it leaves the constructor without being declared. It is not
        // caught by handlers written for IOException or even for Exception, because Error is not a
        // subclass of Exception.
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.HttpException cannot be resolved\n\tThe import org.apache.http.HttpRequest cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tBaseRegistrationService cannot be resolved to a type\n\tHttpRequestHandler cannot be resolved to a type\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tThe method doPost(HttpRequest, HttpResponse) of type JtsRegistrationService must override a superclass method\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tRequestParams cannot be resolved\n\tThe method saveProperties(Properties) of type JtsRegistrationService must override a superclass method\n\tThe method getFriendsConfig() from the type FriendsClient refers to the missing type FriendsConfig\n\tBaseRegistrationService cannot be resolved\n\tBaseRegistrationService cannot be resolved\n\tFriendsConfig cannot be resolved to a type\n\tThe method updateFriendsConfig(InputStream) from the type FriendsClient refers to the missing type FriendsConfig\n");
    }

    /**
     * Implements the HttpRequestHandler callback, which receives request, response and context in
     * one call. The throws clause names HttpException and IOException, but the Error thrown below
     * is neither, so it propagates to whatever invokes the handler.
     */
    @Override
    public void handle(HttpRequest request, HttpResponse response, HttpContext context)
        throws HttpException, IOException
    {
        throw new Error("Unresolved compilation problems: \n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpException cannot be resolved to a type\n\tHttpStatus cannot be resolved\n");
    }

    public void doPost(HttpRequest request, HttpResponse response) throws IOException
    {
        throw new Error("Unresolved compilation problems: \n\tThe method doPost(HttpRequest, HttpResponse) of type JtsRegistrationService must override a superclass method\n\tHttpRequest cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tRequestParams cannot be resolved\n");
    }

    /**
     * Overrides a protected hook of BaseRegistrationService that receives a Properties object.
     * Being protected, it is callable from the base class, from subclasses and from this package.
     */
    @Override
    protected void saveProperties(Properties props) throws IOException
    {
        throw new Error("Unresolved compilation problems: \n\tThe method saveProperties(Properties) of type JtsRegistrationService must override a superclass method\n\tThe method getFriendsConfig() from the type FriendsClient refers to the missing type FriendsConfig\n\tBaseRegistrationService cannot be resolved\n\tBaseRegistrationService cannot be resolved\n");
    }

    /**
     * Private, so only members of this class can call it. It takes the two strings as separate
     * arguments, returns nothing and declares IOException as its only checked failure.
     */
    private void registerJts(String rootServices, String discoveryUrl) throws IOException
    {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * Private helper that takes a FriendsConfig and returns nothing. Its body throws Error on
     * entry, so the declared IOException never arises from it.
     */
    private void writeNewFriendsRdf(FriendsConfig friendsConfig) throws IOException {
        throw new Error("Unresolved compilation problems: \n\tFriendsConfig cannot be resolved to a type\n\tThe method updateFriendsConfig(InputStream) from the type FriendsClient refers to the missing type FriendsConfig\n");
    }
}
