/*
 * Captures one incoming HTTP request as a monitored resource. The constructor reads the wrapped
 * request, the response and an optional session once, and stores the URL, method, byte count,
 * session details, header ID and scenario details. The resource is keyed by the request's path
 * info, while its full name adds the query string. When the x-com-ibm-team-smarter-server-id
 * header is present, its value replaces the inherited ID.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jfs.app.scenario.internal.IScenarioTeamServiceContext;
import com.ibm.team.server.monitoring.oslc.schemas.SmarterServer;
import com.ibm.team.server.monitoring.resources.IActiveRequest;
import com.ibm.team.server.monitoring.resources.ISessionResource;
import com.ibm.team.server.monitoring.util.CountingHttpServletRequestWrapper;
import com.ibm.team.server.monitoring.util.CountingHttpServletResponseWrapper;

import java.io.Serializable;

import javax.servlet.http.HttpServletRequest;

public class ActiveRequest extends ActiveResource implements IActiveRequest {

    private static final long serialVersionUID = 1L;
       
    protected String requestURI;
    protected String method = null;

    protected long count = 0;
    private final Session session;
    private String ssID = null;
    private long size = 0;
    
    ActiveRequest(CountingHttpServletRequestWrapper request, CountingHttpServletResponseWrapper response, ISessionResource session) {
        // The key is the path info, not the full URI, so requests to the same path with different
        // queries share a name.
        super(request.getPathInfo());//The key here
        this.requestURI = reconstructRequestUrl(request);
        setFullName(reconstructFullPath(request));
        this.method = request.getMethod();           
        if (session != null) {
            // Only the user name and session ID are copied into a small holder, so this resource
            // keeps no reference to the session resource itself.
            this.session = new Session(session.getUsername(), session.getSessionId());
        } else {
            this.session = null;
        }
        // Some requests don't have input, so get their size from the response
        if(getMethod().equals("GET")) {
            this.count = response.getCount();
        } else {
            this.count =  request.getCount();
        }
               
        // x-com-ibm-team-smarter-server-id
        String value = request.getHeader("x-com-ibm-team-smarter-server-id");
        // Without the header, ssID stays null and getID falls back to the parent's ID.
        if(value != null) {
            this.ssID = value;
        }

       
        // scenarioID and scenarioName are inherited fields, filled here from the scenario read off
        // the request.
        IScenarioTeamServiceContext.Scenario sheader = new IScenarioTeamServiceContext.Scenario(request);
        this.scenarioID = sheader.getId();
        this.scenarioName= sheader.getName();

       
    }
   
    /**
     * Joins the scheme, "://", the server name, ":" plus the port, the request URI and "?" plus
     * the query. Port 443 still appears as ":443" because only a negative port is left out, and an
     * empty query adds no "?".
     */
    private String reconstructRequestUrl(HttpServletRequest request) {
        String qString = request.getQueryString();
        int port = request.getServerPort();
        String url = request.getScheme() + "://" + request.getServerName()
        + (port> -1 ? ":" + port : "")
        + request.getRequestURI() + (qString != null && qString.length() > 0 ? "?" + request.getQueryString() : "");    
        return url;
    }
   
    /**
     * Joins the path info with "?" and the query when one is present; the constructor sets the
     * result as the full name.
     */
    private String reconstructFullPath(HttpServletRequest request) {
        String qString = request.getQueryString();
        String url = request.getPathInfo()  + (qString != null && qString.length() > 0 ? "?" + request.getQueryString() : "");    
        return url;
    }
   
    public String getRequestURI() {
        return requestURI;
    }       
   
    public long getCount() {
        return count;
    }

    public String getMethod() {
        return method;
    }

    public Resource getResourceType() {
        return SmarterServer.ActiveRequest;
    }

    public String getType() {
        return "Request";
    }

   /**
    * Holds copies of the user name and session ID; it implements Serializable so it can be
    * serialized along with the enclosing resource.
    */
   static class Session implements Serializable
   {
       private static final long serialVersionUID = 1L;

       public Session(String userId, String id)
       {
           this.userId = userId;
           this.id = id;
       }
       public String userId = null;
       public String id = null;
   }

   
    public String getUserName()
    {
        return session != null ? session.userId : null; 
    }
   
    public String getSessionId()
    {
        return session != null ? session.id : null;
    }

    @Override
    public String getID()
    {
        // A header-supplied ID takes precedence, so the resource reports the ID the caller
        // attached to the request instead of one generated locally.
        return ssID != null ? ssID : super.getID();
    }

    public long getSize() {
        return size;
    }

    public void setSize(long requestSize) {
        // size starts at 0 and changes only here; it is separate from count, which the constructor
        // fills from the wrappers.
        this.size = requestSize;       
    }

}
