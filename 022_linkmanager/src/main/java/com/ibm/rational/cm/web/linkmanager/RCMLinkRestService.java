package com.ibm.rational.cm.web.linkmanager;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.ILinkFactory;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.io.IOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RCMLinkRestService extends TeamRawService implements IRCMLinkRestService {
        
        final static String LINK_TYPE = "com.ibm.team.workitem.linktype.relatedChangeManagement";

        /**
         * table mapping host names to their canonical host names, used to determine whether
           a URI is given in a different hostname.
         */
        private Map < String, String> hostNameMap = new Hashtable < String, String>();
        
        /**
         * list of different host names for local host
         */
        private Set< String> localHosts  = new HashSet<String>();
        
        /**
         * default host name for CM (taken from the public URI root)
         */
        private String defaultHost = null;
        
        /**
         * canonical host name for local host
         */
        private String canonicalLostHostName = null;
        
        /**
         * create REST interface and fill local host data
         */
        public RCMLinkRestService()
        {
              try {
                    InetAddress localhost = InetAddress.getLocalHost();
                    canonicalLostHostName =    localhost.getCanonicalHostName();
                    if (canonicalLostHostName != null)
                    {
                           canonicalLostHostName = canonicalLostHostName.toLowerCase();
                           localHosts.add(canonicalLostHostName);
                    }
                    String hostAddress = localhost.getHostAddress();
                    localHosts.add(hostAddress);
              }
              catch (UnknownHostException e)
              {
              
              }

        }
         
        /**
         * perform POST => add links for work items
         */
    public void perform_POST(String uri, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
   response.setStatus(HttpServletResponse.SC_OK);

   IWorkItemServer workItemServer = getService(IWorkItemServer.class);
        ILinkServiceLibrary linkService = 
          ((ILinkService)getService(ILinkService.class)).getServiceLibrary(ILinkServiceLibrary.class);

   String workItems = request.getParameter("workItemIds");
   String recordURL = request.getParameter("recordURL");
   String recordTitle = request.getParameter("recordTitle");
   
   try
   {
          // read current host name for local host ...
          updateHostName();
     
          // create new URIs for existing link when CM server changed its host name since last run 
          // (i.e. use one according to current host name)
          URI recordURI = getURIForLink(recordURL);
          
          StringTokenizer tokenizer = new StringTokenizer(workItems);
          while (tokenizer.hasMoreElements())
          {
                 String wiid = tokenizer.nextToken(",");
                 int workItemId = Integer.parseInt(wiid);
   
                 IWorkItem wi =  workItemServer.findWorkItemById(workItemId,IWorkItem.SMALL_PROFILE, null);

                        IReference source = IReferenceFactory.INSTANCE.createReferenceToItem(wi);

                        // Check if the link already exists
                        IURIReference target = IReferenceFactory.INSTANCE.createReferenceFromURI(recordURI, recordTitle);
                        
                        String[] types = new String[] { LINK_TYPE };
                        IReference sources[] = new IReference[] { source };
                        IReference targets[] = new IReference[] { target };
                        
                        ILinkQueryPage linksQueryPage = linkService.findLinks(types,true,sources,null,true,targets,
                                                        null,false);
                        
                        if (linksQueryPage.getSize() == 0)
                        {
                               ILink link = ILinkFactory.INSTANCE.createLink(LINK_TYPE,source,target);
                               linkService.saveLink(link);
                        }
           }
          
        } catch (URISyntaxException e) {
               e.printStackTrace();
               response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        } catch (TeamRepositoryException e) {
               e.printStackTrace();
               response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    
    /**
     * find links for recordURL (note: might be URI with host name that differs 
       from current host name due to a host name change in CM server)
     */
    private ILinkCollection findLinks (String recordURL)
    {

        try {

               // Find the link (workItem - recordURI) as a link with the given target
               // (for a record URI) and the given type.

               URI recordURI = getCanonicalURI(recordURL);
               
               // create possible URIs for target: Regardless of the fact that we use 
               // the new host name as part of recordURL, there might be
               // older (- before a host name change in the CM server) entries which 
               // still have an URL with an old host name

               List<IURIReference> targets = new Vector<IURIReference>();
               
               // target 1: use recordURI (as computed at POST time)
               targets.add(IReferenceFactory.INSTANCE.createReferenceFromURI(recordURI));
               
               if ( isLocalHost(recordURI) )
               {
                       // add targets with replaced localhost for older URI
                       
                       // target 2: replace host with localhost (support old table entries ...)
                       targets.add(IReferenceFactory.INSTANCE.createReferenceFromURI(replaceHostName(recordURI, "localhost")));
                       
                       // target 3: replace host with default host (support old table entries ...)
                       if ( (defaultHost != null) && (defaultHost.length() > 0 )  )
                       {
                              targets.add(IReferenceFactory.INSTANCE.createReferenceFromURI(replaceHostName(recordURI, defaultHost)));
                       }
                        
                       // add targets with alternate names 
                       Iterator<String> iter = localHosts.iterator();
                       while (iter.hasNext())
                       {
                              String alternateHostName = iter.next();
                              
                              targets.add(IReferenceFactory.INSTANCE.createReferenceFromURI(replaceHostName(recordURI, alternateHostName)));                                     

                       }
               }
               
               ILinkServiceLibrary linkService = ((ILinkService)getService(ILinkService.class)).getServiceLibrary(ILinkServiceLibrary.class);
               ILinkQueryPage linksQueryPage = linkService.findLinksByTarget(new String[]{LINK_TYPE}, targets.toArray(new  IURIReference[0]));
                        
               ILinkCollection links = linksQueryPage.getAllLinksFromHereOn();
               
               return links;
                   
        } catch (MalformedURLException e) {
               e.printStackTrace();
        } catch (URISyntaxException e) {
               e.printStackTrace();
        } catch (TeamRepositoryException e) {
               e.printStackTrace();
        }
        return null;
    }
    
    /**
     * perform GET => returns list of workitems for current target URI
     */
    public void perform_GET(String uri, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
   response.setStatus(HttpServletResponse.SC_OK);
   response.setCharacterEncoding("UTF-8");
   response.setContentType("text/json");
   String recordURL = request.getParameter("recordURL");
   
   try
   {
          // read current host name for local host ...
          updateHostName();
          
          Writer writer = response.getWriter();
          
          writer.write("{");
          try
          {
                  // the URI under which links for this record are stored
                  String recordUri = getURIForLink(recordURL).toASCIIString();
                  writer.write("recordUri:\"" + recordUri + "\",");
          }
          catch (Exception e) 
          {
                 // do not ask
          }
          ILinkCollection links = findLinks(recordURL);
          Iterator<ILink> iter = links.iterator();
          writer.write("links:[");
          
          int count = 0;
          while (iter.hasNext())
          {
                 ILink link = (ILink) iter.next();
                 
                 IReference ref = link.getSourceRef();

                 if (!ref.isItemReference())
                	 continue;
                 
                 IItemReference ref2 = (IItemReference) ref;

                 IItemHandle item = ref2.getReferencedItem();
                 
                 if(item.getItemType() == IWorkItem.ITEM_TYPE)
                 {
                    try
                    {
                           IAuditableServer auditableServer = (IAuditableServer) getService(IAuditableServer.class);
                           IWorkItem workItem =  (IWorkItem) auditableServer.resolveAuditable((IWorkItemHandle) item,IWorkItem.FULL_PROFILE, null);
                           if (count > 0) writer.write(",");
                           // escape the summary for the single-quoted string literal
                           String summary = String.valueOf(workItem.getHTMLSummary()).replace("\\", "\\\\").replace("'", "\\'");
                           writer.write("{ summary: '" + summary + "', id: " + workItem.getId()+ " }");   
                           count = count + 1;
                    }
                    catch (PermissionDeniedException e)
                    {
                    // do not ask
                    }
                 }

          }
          writer.write("]}");

          return;
        } catch (TeamRepositoryException e) {
               e.printStackTrace();
               response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }       
    }

    /**
     * perform DELETE => delete links for work item
     */
    public void perform_DELETE(String uri, HttpServletRequest request,
            HttpServletResponse response) throws IOException {
   response.setStatus(HttpServletResponse.SC_OK);

   IWorkItemServer workItemServer = getService(IWorkItemServer.class);
        ILinkServiceLibrary linkService = ((ILinkService)getService(ILinkService.class)).getServiceLibrary(ILinkServiceLibrary.class);

   String workItems = request.getParameter("workItemIds");
   String recordURL = request.getParameter("recordURL");
   
   try
   {
          // read current host name for local host ...
          updateHostName();
          
          ILinkCollection links = findLinks(recordURL);

          if (workItems != null)
          {
                 StringTokenizer tokenizer = new StringTokenizer(workItems);
                 while (tokenizer.hasMoreElements())
                 {
                        String wiid = tokenizer.nextToken(",");
                        int workItemId = Integer.parseInt(wiid);
          
                        IWorkItem wi =  workItemServer.findWorkItemById(workItemId,IWorkItem.SMALL_PROFILE, null);                        
                        IItemHandle wih = wi.getItemHandle();
                        
                        removeLinks(linkService, links, wih);
                  }
          }
          else
          {
                  removeLinks(linkService, links, null);
          }
        } catch (TeamRepositoryException e) {
               e.printStackTrace();
               response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }       
    }
    
    private void removeLinks(ILinkServiceLibrary linkService, ILinkCollection links, IItemHandle wih) throws TeamRepositoryException
    {
          
           Iterator<ILink> iter = links.iterator();
           while (iter.hasNext())
           {
                  ILink link = (ILink) iter.next();
                  
                  IReference r = link.getSourceRef();
                  if (r instanceof IItemReference)
                  {
                         IItemReference r2 = (IItemReference) r;

                         if ( (wih == null) || r2.getReferencedItem().sameItemId(wih))
                                        linkService.deleteLink(link);
                  }
           }
    }

    /**
     * Check whether a URI targets to localhost
     * @param canonicalURI the URI to check
     * @return true when URI targets to localhost, otherwise false
     */
    private boolean isLocalHost(URI canonicalURI) throws URISyntaxException
    {
              // URI targets to current host?
           String host = canonicalURI.getHost();
           
           if ( (host == null) || host.equalsIgnoreCase(defaultHost) || localHosts.contains(host))
              return true;
           
           // apparently not ...
           return false;
    }
    
    /**
     * Replace host name for URI - with no check
     * @param hostname the new host name; if null, the URI is returned unchanged
     */
    private URI replaceHostName(URI u, String hostname) throws URISyntaxException
    {          
           if (hostname == null) return u;
           
           // build new URI with old scheme, userInfo, port, path, query and fragment
        return new URI(u.getScheme(), u.getUserInfo(),  hostname, u.getPort(), u.getPath(), u.getQuery(), u.getFragment());
    }


    /**
     * get URI for target of a link (target specified by given URL for page)
     * @param urlString the URL string
     * @return URI to be used for the page (canonical URI with CM host name, if needed)
     * @throws URISyntaxException
     * @throws MalformedURLException
     */
    private URI getURIForLink(String urlString) throws URISyntaxException, MalformedURLException 
    {
           
           // create a canonical url (for existing "host names")
           URI recordURI = getCanonicalURI(urlString);
           
           // does the URI target localhost?
           if (isLocalHost(recordURI))
           {
                  if ( (defaultHost != null) && (defaultHost.length() > 0) )
                         recordURI =  replaceHostName(recordURI, defaultHost);
                  else
                  if ( (canonicalLostHostName != null) && (canonicalLostHostName.length() > 0))
                         recordURI = replaceHostName(recordURI, canonicalLostHostName);
           }
           
           return recordURI;
    }
    
    /**
     * Create a canonical URI for a given URL => replace all  host names by their
     * cannonical host name. 
     * 
     * @param urlString the URL string
     * @return URI; use "canonical host name" as host
     * @throws URISyntaxException
     * @throws MalformedURLException
     */
    private URI getCanonicalURI(String urlString) throws URISyntaxException, MalformedURLException 
    {
           // create URL object for given string
           URL url = new URL(urlString);   
           
           // get URI for url
           URI u = url.toURI();            
           u.normalize();
           
           String originalHostName = u.getHost();
           
           // build canonical host name
           if (originalHostName != null)
           {
           
                  // get mapped host name 
                  String hostName = hostNameMap.get(originalHostName);
           
                  // if not found yet, get it and store it in mapping table
                  if (hostName == null)
                  {
                         try
                         {
                                 InetAddress inetAddress = InetAddress.getByName(originalHostName);
                         
                                 if (inetAddress.isLoopbackAddress())
                                   hostName =  canonicalLostHostName;
                                 else
                                   hostName =  inetAddress.getCanonicalHostName();
                         
                                 if (hostName != null)
                                   hostName = hostName.toLowerCase();
                         
                                 // store mapping
                                 hostNameMap.put(originalHostName, hostName);
                         }
                         catch (Exception e)
                         {
                                  // do not ask
                         }
                  }
           
                  // canonical host name found ?
                  if (hostName != null)
                      return replaceHostName(u, hostName);
           }
           
           // fallback:
           return u;
    }


    private void updateHostName()
    {
           try
           {
                // read current public URI root from server description
                defaultHost = null;
                IServerDescriptionService descriptionService = (IServerDescriptionService)getService(IServerDescriptionService.class);
                String publicUriRoot = descriptionService.getPublicUriRoot();
                
                // extract host name
                if (publicUriRoot != null)
                {
                       URI rootUri = new URI(publicUriRoot);
                       String defaultHost = rootUri.getHost();
                       
                       // is the host name really a host name? Check whether it is not a loopback address (might be ipv4 or ipv6 address)
                       if ( (defaultHost != null) && !(InetAddress.getByName(defaultHost).isLoopbackAddress()) )
                       {
                              defaultHost = defaultHost.toLowerCase();
                              hostNameMap.put(defaultHost,defaultHost);
                              
                              this.defaultHost = defaultHost;
                       }
                }
                
                // get host name from repository URI, too (for completeness)
                String repositoryURL = getRepositoryURL();
                URI rootUri2 = new URI(repositoryURL);
                                
                // add to list of valid hosts (for proper matching - see isLocalHost())
                localHosts.add(rootUri2.getHost());
           }
           catch (Exception e) 
           {
                  // do not ask
           }
    }
        

		
	}
