/*
 * Holds the per-request state for building from a template: the HTTP request, context and
 * parameters, the artifact containers described in the request body, and a registry of objects
 * created while the template XML is parsed. The constructor reads the body once, indexing each
 * container's JSON properties by its id and sharing one Application among containers with the same
 * application URL. Parsing code stores the objects it builds with registerElement and later finds
 * them by id, type or identity. The current user id must be set before TemplateParser builds its
 * wildcards, because it is read at that point.
 */
package com.ibm.team.lpa.templates.internal.xml;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.ClientExecutionContext;
import com.ibm.team.lpa.common.clients.CommonHttpClient;
import com.ibm.team.lpa.common.clients.ConfigClient;
import com.ibm.team.lpa.common.jfs.clients.JfsUserClient;
import com.ibm.team.lpa.templates.internal.model.Application;
import com.ibm.team.lpa.templates.internal.model.ProjectArea;
import com.ibm.team.lpa.templates.internal.model.TemplateDescription;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.xml.sax.SAXException;

public class TemplateContext extends ClientExecutionContext
{

    private static final String HASH = "#"; //$NON-NLS-1$

    private static final String SAMPLE_ID = "com.ibm.team.sample.money.matters"; //$NON-NLS-1$

    // properties of an artifact container in the request
    private static final String AC_ID_PARAM = "id"; //$NON-NLS-1$
    private static final String AC_NAME_PARAM = "name"; //$NON-NLS-1$
    private static final String AC_LOCALE_PARAM = "locale"; //$NON-NLS-1$
    private static final String AC_PROJECT_ID_PARAM = "projectId"; //$NON-NLS-1$
    private static final String AC_PROCESS_TEMPLATE_PARAM = "processTemplate"; //$NON-NLS-1$
    private static final String AC_PROJECT_TEMPLATE_PARAM = "projectTemplate"; //$NON-NLS-1$
    private static final String AC_APP_URL_PARAM = "applicationUrl"; //$NON-NLS-1$
    private static final String AC_APP_NAME_PARAM = "applicationTitle"; //$NON-NLS-1$
    private HttpRequest fRequest;
    private HttpContext fContext;
    private HttpParams fHttpParams;
    /**
     * Maps each id from the template XML to the object built for it; the ids are unique because
     * registerElement rejects repeats.
     */
    private Map<String, Object> fParserContext = new HashMap<String, Object>();
    private TemplateDescription fTemplateDescription;
    /**
     * A single result object is created with the context and handed out by reference, so callers
     * fill it in place.
     */
    private JSONObject fResult = new JSONObject();
    private Map<String, String[]> fRequestParams;
    private ConfigClient fConfigClient;

    // id of the current user (or null if unknown)
    private String fCurrentUserId;
    
    // for each artifact container: properties obtained from the request
    private Map<String, JSONObject> fMapArtifactContainerToRequestContext = new HashMap<String, JSONObject>(); 
    // for each artifact container: its application
    private Map<String, Application> fMapArtifactContainerToApplication = new HashMap<String, Application>(); 
    // for each application URL: the application
    private Map<String, Application> fMapApplicationUrlToApplication = new HashMap<String, Application>(); 

    public TemplateContext(HttpRequest request, HttpContext context, HttpParams httpParams, Map<String, String[]> requestParams) throws IOException
    {
        super(null);
        this.fRequest = request;
        this.fContext = context;
        this.fHttpParams = httpParams;
        this.fRequestParams = requestParams;
        // extracting data from request
        this.initFromRequest();
    }

    /**
     * The template description is created first, so getTemplateDescription is non-null even when
     * the request has no body or cannot carry one.
     */
    private void initFromRequest() throws IOException
    {
        this.fTemplateDescription = new TemplateDescription();

        // the request body lists the artifact containers with their properties
        if(!(this.fRequest instanceof HttpEntityEnclosingRequest)) {
          return;
        }
        HttpEntity entity = ((HttpEntityEnclosingRequest) this.fRequest).getEntity();
        if(entity == null) {
          return;
        }
        JSONArray containers;
        // The body is read as UTF-8; closing the reader in finally also closes the entity's
        // content stream, even when parsing fails.
        InputStreamReader reader = new InputStreamReader( entity.getContent(), "UTF-8" ); //$NON-NLS-1$
        try
        {
          containers = JSONArray.parse( reader );
        }
        finally
        {
          reader.close();
        }

        // Each element must be a JSON object or the cast fails. Elements without an id are
        // skipped, and a repeated id replaces the properties stored for the earlier container.
        for(Object element : containers) {
          JSONObject context = (JSONObject) element;
          Object acId = context.get( AC_ID_PARAM );
          if(acId == null) {
            continue;
          }
          fMapArtifactContainerToRequestContext.put( acId.toString(), context );

          // create each application only once per URL
          Object url = context.get( AC_APP_URL_PARAM );
          // Example: containers A and B with the same applicationUrl U share one Application,
          // titled from whichever came first. A container without a URL gets no application, so
          // getApplication returns null for it.
          if(url != null) {
            Application application = fMapApplicationUrlToApplication.get( url.toString() );
            if(application == null) {
              Object name = context.get( AC_APP_NAME_PARAM );
              application = new Application( url.toString(), name != null ? name.toString() : null );
              fMapApplicationUrlToApplication.put( url.toString(), application );
            }
            fMapArtifactContainerToApplication.put( acId.toString(), application );
          }
        }
    }
    
    /**
     * A values view with one Application for each distinct URL string.
     */
    public Collection<Application> getApplications()
    {
      return fMapApplicationUrlToApplication.values();
    }

    public Application getApplication( String acId)
    {
      return fMapArtifactContainerToApplication.get( acId );
    }
    
    public String getName( String acId)
    {
      return getValueFromContext( acId, AC_NAME_PARAM );
    }
    
    public String getProjectId( String acId)
    {
      return getValueFromContext( acId, AC_PROJECT_ID_PARAM );
    }
    
    public String getProcessTemplate( String acId )
    {
      return getValueFromContext( acId, AC_PROCESS_TEMPLATE_PARAM );
      
    }

    public String getProjectTemplate( String acId )
    {
      return getValueFromContext( acId, AC_PROJECT_TEMPLATE_PARAM );
    }

    public String getLocale( String acId )
    {
      return getValueFromContext( acId, AC_LOCALE_PARAM );
    }

    /**
     * Returns null when the container id is unknown or the property is absent; other values go
     * through toString, so a numeric JSON value comes back as its text.
     */
    private String getValueFromContext(String acId, String propertyId)
    {
      JSONObject context = fMapArtifactContainerToRequestContext.get(acId);
      if (context == null) {
        return null;
      }
      Object value = context.get( propertyId );
      return value != null ? value.toString() : null;
    }
    
    /**
     * Created on first use and then reused, unlike the HTTP client and the user client below,
     * which are built anew on every call.
     */
    public ConfigClient getConfigClient()
    {
      if (fConfigClient == null) {
        fConfigClient = new ConfigClient(this);
      }
      return fConfigClient;
    }

    public CommonHttpClient getHttpClient()
    {
      return new CommonHttpClient( getHttpContext() );
    }

    public HttpContext getHttpContext()
    {
      return fContext;
    }

    public JfsUserClient getJfsUserClient()
    {
      return new JfsUserClient( this );
    }

    /**
     * A repeated id raises a SAXException, which stops the parse.
     */
    public void registerElement( String id, Object obj ) throws SAXException
    {
      if(fParserContext.containsKey( id )) {
        throw new SAXException( "Duplicate id: " + id ); //$NON-NLS-1$
      }
      fParserContext.put( id, obj );
    }

    public Object getResource( String id )
    {
      return fParserContext.get( id );
    }

    /**
     * Returns the first registered project area whose domain equals the argument; a null domain
     * always gives null. With several matches, which one is returned depends on HashMap order.
     */
    public ProjectArea getProjectArea( String domain )
    {
      for(ProjectArea projectArea : getResources( ProjectArea.class )) {
        if(domain != null && domain.equals( projectArea.getDomain() )) {
          return projectArea;
        }
      }
      return null;
    }

    /**
     * Matches by identity rather than equals and scans every entry; returns null for an object
     * that was never registered.
     */
    public String getId( Object obj )
    {
      for(Entry<String, Object> entry : fParserContext.entrySet()) {
        if(entry.getValue() == obj) {
          return entry.getKey();
        }
      }
      return null;
    }

    /**
     * Uses isInstance, so subclasses of the requested type are included; the list follows the
     * map's iteration order, which is unspecified.
     */
    public <T> List<T> getResources( Class<T> clazz )
    {
      List<T> resources = new ArrayList<T>();
      for(Object resource : fParserContext.values()) {
        if(clazz.isInstance( resource )) {
          resources.add( clazz.cast( resource ) );
        }
      }
      return resources;
    }

    public HttpParams getHttpParams()
    {
      return fHttpParams;
    }

    public Map<String, String[]> getRequestParams()
    {
      return fRequestParams;
    }

    public TemplateDescription getTemplateDescription()
    {
      return fTemplateDescription;
    }

    public HttpRequest getRequest()
    {
      return fRequest;
    }

    public JSONObject getResult()
    {
        return fResult;
    }

    /**
     * Compares with equals on the constant, so a null description id yields false.
     */
    public boolean isSample( )
    {
      return SAMPLE_ID.equals( getTemplateDescription().getId() );
    }


    public void setCurrentUserId( String currentUserId )
    {
      fCurrentUserId = currentUserId;
    }

    public String getCurrentUserId( )
    {
      return fCurrentUserId;
    }



}
