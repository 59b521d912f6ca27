/*
 * Records outgoing HTTP client calls as active resources, with before and after advice on execute
 * for both the org.apache.commons.httpclient API (HttpMethod run by an HttpClient) and the
 * org.apache.http API (HttpRequest). The advice binds pointcuts that also require monitorEnabled()
 * and skip executions nested in another client execute. Before advice builds a key from the
 * request URI, makes sure the request carries the id header, and starts recording a resource built
 * from both; after advice stops recording. Each working body is a static method that takes the
 * aspect explicitly and is called either directly or through a closure passed with a join point
 * static part to ErrorHandling's around advice.
 */
package com.ibm.team.server.monitoring;

import com.ibm.team.server.monitoring.error.ErrorHandling;
import com.ibm.team.server.monitoring.jmx.SmarterServerJMX;
import com.ibm.team.server.monitoring.management.IResourceManagedMonitor;
import com.ibm.team.server.monitoring.management.ManagedMonitorFactory;
import com.ibm.team.server.monitoring.resources.IActiveHTTPClient;
import com.ibm.team.server.monitoring.resources.IActiveHTTPClientRollup;
import com.ibm.team.server.monitoring.resources.impl.ResourceFactory;
import com.ibm.team.server.monitoring.rollup.IManagedRollup;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.UUID;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.URIException;
import org.apache.http.HttpRequest;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.SoftException;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.annotation.SuppressAjWarnings;
import org.aspectj.runtime.internal.CFlowCounter;
import org.aspectj.runtime.reflect.Factory;

@SuppressAjWarnings("adviceDidNotMatch")
@Aspect
public class HTTPMonitor extends AbstractActiveResourceMonitor<IActiveHTTPClient> {

    /**
     * Header holding the per-request id; a value already on the request is reused, otherwise a
     * random UUID is added under this name.
     */
    private static final String HEADER_REQUEST_ID = "x-com-ibm-team-smarter-server-id"; 

    /**
     * Keeps whatever createInstance threw during class initialization, so aspectOf can report it
     * as the cause when no instance exists.
     */
    private static Throwable initFailureCause;
    public static HTTPMonitor ajc$perSingletonInstance;
    public static CFlowCounter ajc$cflowCounter$0;
    private static JoinPoint.StaticPart getUriJoinPoint;
    private static JoinPoint.StaticPart beforeOldExecuteJoinPoint;
    private static JoinPoint.StaticPart startRecordingJoinPoint;
    private static JoinPoint.StaticPart afterOldExecuteJoinPoint;
    private static JoinPoint.StaticPart beforeExecuteJoinPoint;
    private static JoinPoint.StaticPart afterExecuteJoinPoint;
    private static JoinPoint.StaticPart newChildRollupJoinPoint;
    private static JoinPoint.StaticPart doGetManagedMonitorJoinPoint;

    static {
        // Join point parts are built first and outside the try, so a failure there fails class
        // initialization, while a failure constructing the instance is only recorded and leaves
        // ajc$perSingletonInstance null.
        initJoinPoints();
        try {
            createInstance();
        } catch (Throwable e) {
            initFailureCause = e;
        }
    }

    /**
     * Returns the single instance, or throws NoAspectBoundException carrying initFailureCause when
     * construction failed in the static initializer.
     */
    public static HTTPMonitor aspectOf(){
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("com_ibm_team_server_monitoring_HTTPMonitor", initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }
    
    /**
     * Asks ManagedMonitorFactory's HTTP client monitor whether it is enabled, reading the flag
     * anew on every call rather than caching it.
     */
    public static final boolean ajc$if$358c2656(){
        return ManagedMonitorFactory.INSTANCE.getHTTPClientMonitor().isEnabled();
    }

    @Pointcut(value = "(oldHttpClientExecute(org.apache.commons.httpclient.HttpMethod, org.apache.commons.httpclient.HttpClient) || httpClientExecute(org.apache.http.HttpRequest))", argNames = "")
    protected void ajc$pointcut$$all$55b(){}
    
    /**
     * Excludes executions nested inside another client execution.
     */
    @Pointcut(value = "!cflowbelow((baseOldHttpClientExecute(*, *) || baseHttpClientExecute(*, *)))", argNames = "")
    protected void ajc$pointcut$$notSameFlow$5cb(){}
    
    /**
     * Old-API execute: binds the HttpMethod argument and the executing HttpClient as this,
     * excluding nested executions.
     */
    @Pointcut(value = "notSameFlow ( ) && baseOldHttpClientExecute ( method , * ) && this ( httpClient ) ", argNames = "method,httpClient")
    public void ajc$pointcut$$oldHttpClientExecute$653(HttpMethod method, HttpClient httpClient){}
    
    /**
     * New-API execute: binds only the HttpRequest; the second argument is matched but not bound.
     */
    @Pointcut(value = "notSameFlow ( ) && baseHttpClientExecute ( request , * ) ", argNames = "request")
    public void ajc$pointcut$$httpClientExecute$6f6(HttpRequest request){}
    
    @Pointcut(value = "if(void java.lang.Object.if_())", argNames = "")
    protected void isMonitorEnabled(){}


    // Each body below runs under the around advice of ErrorHandling.
    private URI getURI(HttpMethod method, HttpClient httpClient) throws URIException, URISyntaxException{
        // Always routed through ErrorHandling, with the args in the order GetURIClosure casts
        // them: this, method, client; the result is cast back to URI.
        ErrorHandling handling = ErrorHandling.aspectOf();
        Object[] args = new Object[] { this, method, httpClient };
        return (URI) handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new GetURIClosure(args), getUriJoinPoint);
    }
    
    @Before(value = "(oldHttpClientExecute(method, httpClient) && monitorEnabled())", argNames = "method,httpClient")
    public void ajc$before$com_ibm_team_server_monitoring_HTTPMonitor$1$750a8b25(HttpMethod method, HttpClient httpClient) {
        // When ErrorHandling's check for this join point passes, the body runs inside its around
        // advice and the method returns at once, so the body never runs twice; otherwise it runs
        // directly.
        if (ErrorHandling.ajc$if$474a3967(beforeOldExecuteJoinPoint)) {
            ErrorHandling handling = ErrorHandling.aspectOf();
            Object[] args = new Object[] { this, method, httpClient };
            handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new BeforeOldHttpClientExecuteClosure(args), beforeOldExecuteJoinPoint);
            return;
        }
        beforeOldHttpClientExecuteBody(this, method, httpClient);
    }

    /**
     * Unlike the advice methods, always goes through ErrorHandling with no check; the closure
     * turns the url and id into a resource.
     */
    private void startRecording(String url, String ssHeaderId) {
        ErrorHandling handling = ErrorHandling.aspectOf();
        Object[] args = new Object[] { this, url, ssHeaderId };
        handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new StartRecordingClosure(args), startRecordingJoinPoint);
    }
    
    @After(value = "(oldHttpClientExecute(method, client) && monitorEnabled())", argNames = "method,client")
    public void ajc$after$com_ibm_team_server_monitoring_HTTPMonitor$2$4bcac77d(HttpMethod method, HttpClient client) {
        // Same routing as the before advice above, with this method's own join point part.
        if (ErrorHandling.ajc$if$474a3967(afterOldExecuteJoinPoint)) {
            ErrorHandling handling = ErrorHandling.aspectOf();
            Object[] args = new Object[] { this, method, client };
            handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new AfterOldHttpClientExecuteClosure(args), afterOldExecuteJoinPoint);
            return;
        }
        afterOldHttpClientExecuteBody(this, method, client);
    }

    /**
     * New-API counterpart of the old-API before advice; the request alone supplies both key and
     * id, and the routing rule is the same.
     */
    @Before(value = "(httpClientExecute(request) && monitorEnabled())", argNames = "request")
    public void ajc$before$com_ibm_team_server_monitoring_HTTPMonitor$3$83134899(HttpRequest request) {
        if (ErrorHandling.ajc$if$474a3967(beforeExecuteJoinPoint)) {
            ErrorHandling handling = ErrorHandling.aspectOf();
            Object[] args = new Object[] { this, request };
            handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new BeforeHttpClientExecuteClosure(args), beforeExecuteJoinPoint);
            return;
        }
        beforeHttpClientExecuteBody(this, request);
    }
    
    @After(value = "(httpClientExecute(request) && monitorEnabled())", argNames = "request")
    public void ajc$after$com_ibm_team_server_monitoring_HTTPMonitor$4$83134899(HttpRequest request) {
        // Stops the recording begun by the before advice for this request, whether execute
        // returned or threw.
        if (ErrorHandling.ajc$if$474a3967(afterExecuteJoinPoint)) {
            ErrorHandling handling = ErrorHandling.aspectOf();
            Object[] args = new Object[] { this, request };
            handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new AfterHttpClientExecuteClosure(args), afterExecuteJoinPoint);
            return;
        }
        afterHttpClientExecuteBody(this, request);
    }
    
    @Override
    protected IManagedRollup<IActiveHTTPClient> newChildRollup(IActiveHTTPClient resource) {
        ErrorHandling handling = ErrorHandling.aspectOf();
        Object[] args = new Object[] { this, resource };
        return (IManagedRollup) handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new NewChildRollupClosure(args), newChildRollupJoinPoint);
    }
    
    @Override
    public IResourceManagedMonitor doGetManagedMonitor() {
        ErrorHandling handling = ErrorHandling.aspectOf();
        Object[] args = new Object[] { this };
        return (IResourceManagedMonitor) handling.ajc$around$com_ibm_team_server_monitoring_error_ErrorHandling$1$ed5f19b0(new DoGetManagedMonitorClosure(args), doGetManagedMonitorJoinPoint);
    }

    private static void createInstance() {
        ajc$perSingletonInstance = new HTTPMonitor();
    }

    /**
     * Builds one static part per routed method or advice, with its kind, signature and parameter
     * names; each is passed alongside the matching closure to ErrorHandling's around advice, and
     * the advice ones also to ErrorHandling.ajc$if$474a3967.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("HTTPMonitor.aj", HTTPMonitor.class);
        getUriJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "getURI", "com.ibm.team.server.monitoring.HTTPMonitor",
                "org.apache.commons.httpclient.HttpMethod:org.apache.commons.httpclient.HttpClient",
                "method:httpClient", "org.apache.commons.httpclient.URIException:java.net.URISyntaxException",
                "java.net.URI"), 47);
        beforeOldExecuteJoinPoint = factory.makeSJP("adviceexecution",
                factory.makeAdviceSig("1", "ajc$before$com_ibm_team_server_monitoring_HTTPMonitor$1$750a8b25",
                "com.ibm.team.server.monitoring.HTTPMonitor",
                "org.apache.commons.httpclient.HttpMethod:org.apache.commons.httpclient.HttpClient",
                "method:httpClient", "", "void"), 64);
        startRecordingJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("2", "startRecording", "com.ibm.team.server.monitoring.HTTPMonitor",
                "java.lang.String:java.lang.String", "url:ssHeaderId", "", "void"), 106);
        afterOldExecuteJoinPoint = factory.makeSJP("adviceexecution",
                factory.makeAdviceSig("1", "ajc$after$com_ibm_team_server_monitoring_HTTPMonitor$2$4bcac77d",
                "com.ibm.team.server.monitoring.HTTPMonitor",
                "org.apache.commons.httpclient.HttpMethod:org.apache.commons.httpclient.HttpClient", "method:client",
                "", "void"), 112);
        beforeExecuteJoinPoint = factory.makeSJP("adviceexecution",
                factory.makeAdviceSig("1", "ajc$before$com_ibm_team_server_monitoring_HTTPMonitor$3$83134899",
                "com.ibm.team.server.monitoring.HTTPMonitor", "org.apache.http.HttpRequest", "request", "", "void"),
                117);
        afterExecuteJoinPoint = factory.makeSJP("adviceexecution",
                factory.makeAdviceSig("1", "ajc$after$com_ibm_team_server_monitoring_HTTPMonitor$4$83134899",
                "com.ibm.team.server.monitoring.HTTPMonitor", "org.apache.http.HttpRequest", "request", "", "void"),
                144);
        newChildRollupJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "newChildRollup", "com.ibm.team.server.monitoring.HTTPMonitor",
                "com.ibm.team.server.monitoring.resources.IActiveHTTPClient", "resource", "",
                "com.ibm.team.server.monitoring.rollup.IManagedRollup"), 150);
        doGetManagedMonitorJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "doGetManagedMonitor", "com.ibm.team.server.monitoring.HTTPMonitor", "", "",
                "", "com.ibm.team.server.monitoring.management.IResourceManagedMonitor"), 155);
        ajc$cflowCounter$0 = new CFlowCounter();
    }

    /**
     * Builds a java.net.URI for an old-API request from the connection target plus the method's
     * path, query and fragment, with no user info.
     */
    static final URI getURIAroundBody(HTTPMonitor monitor, HttpMethod method, HttpClient httpClient) {
        try {
            HostConfiguration hostConfiguration = method.getHostConfiguration();
            // A method whose own host configuration has no host falls back to the client's, as
            // with a method created with only a path that runs against the client's default host.
            if (!hostConfiguration.isHostSet()) {
                hostConfiguration = httpClient.getHostConfiguration();
            }
            
            String protocol = hostConfiguration.getProtocol().getScheme();
            String host = hostConfiguration.getHost();
            int port = hostConfiguration.getPort();
            org.apache.commons.httpclient.URI reqURI;
            try {
                // Checked exceptions from the commons URI accessors are wrapped in SoftException
                // while runtime exceptions pass unchanged; the outer catch then rethrows anything,
                // including a URISyntaxException from the constructor, unwrapped.
                reqURI = method.getURI();
            } catch (Exception e) {
                if (e instanceof RuntimeException) {
                    throw e;
                }
                throw new SoftException(e);
            }
            String path;
            try {
                path = reqURI.getPath();
            } catch (Exception e) {
                if (e instanceof RuntimeException) {
                    throw e;
                }
                throw new SoftException(e);
            }
            String query;
            try {
                query = reqURI.getQuery();
            } catch (Exception e) {
                if (e instanceof RuntimeException) {
                    throw e;
                }
                throw new SoftException(e);
            }
            String fragment;
            try {
                fragment = reqURI.getFragment();
            } catch (Exception e) {
                if (e instanceof RuntimeException) {
                    throw e;
                }
                throw new SoftException(e);
            }
            // Scheme, host and port come from whichever host configuration was chosen above, so a
            // method URI holding only a path still yields a URI with a host.
            return new URI(protocol,null,host,port,path,query,fragment);
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Starts recording an old-API call: the key is the URI from getURI, with the method's own URI
     * string as fallback, and the id comes from, or is added to, the request header.
     */
    static final void beforeOldHttpClientExecuteBody(HTTPMonitor monitor, HttpMethod method, HttpClient httpClient) {
        String key = null;
        try {
            URI uri;
            try {
                uri = monitor.getURI(method,httpClient);
            } catch (Exception e) {
                if (e instanceof RuntimeException) {
                    throw e;
                }
                throw new SoftException(e);
            }
            key = uri.toString();
        } catch (URIException e) {}
        catch (URISyntaxException e) {}

        // Fallback used when the step above left no key.
        if(key == null){
            try {
                org.apache.commons.httpclient.URI reqURI;
                try {
                    reqURI = method.getURI();
                } catch (Exception e) {
                    if (e instanceof RuntimeException) {
                        throw e;
                    }
                    throw new SoftException(e);
                }
                try {
                    key = reqURI.getURI();
                } catch (Exception e) {
                    if (e instanceof RuntimeException) {
                        throw e;
                    }
                    throw new SoftException(e);
                }
            } catch (URIException e) {
                key = "<BAD URI>";
            }
        }
        
        String uuid = null;
        // getRequestHeader gives the first header of this name; a request already carrying an id
        // keeps it, so the recorded id matches the one sent in both branches.
        Header h = method.getRequestHeader(HEADER_REQUEST_ID);
        if (h == null) {
            uuid = UUID.randomUUID().toString();
            method.addRequestHeader(HEADER_REQUEST_ID,uuid);
        } else {
            uuid = h.getValue();
        }
        
        // The header is settled first so the id goes out with the request; recording starts here,
        // before execute runs.
        monitor.startRecording(key,uuid);
    }

    /**
     * Passes the new resource to the inherited startRecording(IActiveHTTPClient), a different
     * overload from the private startRecording(String, String), so this does not loop back through
     * ErrorHandling.
     */
    static final void startRecordingAroundBody(HTTPMonitor monitor, String url, String ssHeaderId) {
        IActiveHTTPClient clientResource = ResourceFactory.newActiveHTTPClient(url,ssHeaderId);
        monitor.startRecording(clientResource);
    }

    /**
     * stopRecording takes no argument, so its pairing with the before advice rests on call order
     * alone; method and client are unused.
     */
    static final void afterOldHttpClientExecuteBody(HTTPMonitor monitor, HttpMethod method, HttpClient client) {
        monitor.stopRecording();
    }

    /**
     * Unlike the old-API path, the id header is settled before the key is read, and no host lookup
     * is made.
     */
    static final void beforeHttpClientExecuteBody(HTTPMonitor monitor, HttpRequest request) {
        String uuid = null;
        org.apache.http.Header h = request.getFirstHeader(HEADER_REQUEST_ID);
        if (h == null) {
            uuid = UUID.randomUUID().toString();
            request.addHeader(HEADER_REQUEST_ID,uuid);
        } else {
            uuid = h.getValue();
        }
        
        // The key is the request line's URI as given, so a request built with the path
        // "/ccm/service" is keyed by that path alone.
        String key = request.getRequestLine().getUri();
        monitor.startRecording(key,uuid);
    }

    static final void afterHttpClientExecuteBody(HTTPMonitor monitor, HttpRequest request) {
        monitor.stopRecording();
    }

    /**
     * Wraps the resource in a new rollup and passes it straight to SmarterServerJMX's
     * after-returning method before returning it.
     */
    static final IManagedRollup newChildRollupBody(HTTPMonitor monitor, IActiveHTTPClient resource) {
        IActiveHTTPClientRollup rollup = ResourceFactory.newActiveHttpClientRollup(resource);
        SmarterServerJMX.aspectOf()
                .ajc$afterReturning$com_ibm_team_server_monitoring_jmx_SmarterServerJMX$1$a8e21eff(rollup);
        return rollup;
    }

    static final IResourceManagedMonitor doGetManagedMonitorBody(HTTPMonitor monitor) {
        return ManagedMonitorFactory.INSTANCE.getHTTPClientMonitor();
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
