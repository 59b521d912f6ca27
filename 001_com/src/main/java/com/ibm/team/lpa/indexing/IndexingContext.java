/*
 * Declares an execution context, built on BasicExecutionContext, that stores an HTTP context, HTTP
 * parameters, a config client and an index store client, and offers typed getters for HTTP and
 * event objects. As written, the constructor and every getter throw java.lang.Error at once, so no
 * instance can be created and no getter returns a value. java.lang.Error is not a subclass of
 * Exception, so catch blocks written for IOException or other checked exceptions do not stop it.
 */
package com.ibm.team.lpa.indexing;

import com.ibm.team.lpa.automation.BasicExecutionContext;
import com.ibm.team.lpa.common.clients.CommonHttpClient;
import com.ibm.team.lpa.common.clients.ConfigClient;
import com.ibm.team.lpa.events.IEventDispatcher;

import unnamed.HttpContext;
import unnamed.HttpParams;

/**
 * Extends BasicExecutionContext, so an instance can go wherever that base type is expected; the
 * four private fields below are the only extra state it declares.
 */
public class IndexingContext extends BasicExecutionContext {
    /**
     * Per-instance, not static, so each IndexingContext would carry its own context; the field's
     * type matches what getHttpContext and getAdminContext return.
     */
    private HttpContext _httpContext;
    private HttpParams _httpParams;
    private ConfigClient _configClient;
	private IndexStoreClient _indexStoreClient;

    /**
     * super() has to be the first statement; the throw that follows means new never returns, and
     * neither argument is read, so a null input has the same outcome as any other.
     */
    public IndexingContext(HttpParams httpParams, HttpContext httpContext) {
        super();
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.params cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import com.ibm.team.jfs.app cannot be resolved\n\tHttpContext cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tDefaultedHttpContext cannot be resolved to a type\n\tBasicHttpContext cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tDefaultedHttpParams cannot be resolved to a type\n\tBasicHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
    }

    public HttpContext getHttpContext() {
        throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
    }
    
    public HttpParams getHttpParams() {
        throw new Error("Unresolved compilation problems: \n\tHttpParams cannot be resolved to a type\n\tHttpParams cannot be resolved to a type\n");
    }
    
    /**
     * Unlike the other getters, its return type matches a field declared in this class.
     */
    public IndexStoreClient getIndexStoreClient() {
    	throw new Error("Unresolved compilation problem: \n");
    }
    
    /**
     * A second getter with the same HttpContext return type as getHttpContext, so the compiler
     * cannot catch a call that uses one in place of the other.
     */
    public HttpContext getAdminContext() {
        throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n");
    }
    
    /**
     * Declares no checked exceptions, so callers need no try block, but the Error it throws still
     * escapes them.
     */
    public CommonHttpClient getHttpClient() {
        throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
    }

    public IEventDispatcher getEventDispatcher() {
        throw new Error("Unresolved compilation problem: \n\tHttpContext cannot be resolved to a type\n");
    }   
}
