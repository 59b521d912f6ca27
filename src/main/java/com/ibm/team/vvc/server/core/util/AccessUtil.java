/*
 * Authorization helpers that turn a configuration, changeset or area into the context that owns
 * it, then ask SecurityService to assert operation actions against that owner. The owner is the
 * configuration's controlledBy value when set, otherwise its securityContext, and most checks look
 * the configuration up by URI through MetadataModelManager.getConf. Changeset checks first try the
 * configuration-level permission. Only if that fails with a 403 do they fall back to requiring
 * that the current user created the changeset. Two methods fetch an area as RDF/XML over the
 * request's HTTP service and read it with a namespace-aware DOM parser: one checks its project
 * area and one reads its name.
 */
package com.ibm.team.vvc.server.core.util;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.util.ServerLog;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.explorerViewpoints.ExplorerUtils;
import com.ibm.team.vvc.server.core.services.internal.ConfigurationResourceService;
import com.ibm.team.vvc.server.core.services.internal.SecurityService;
import com.ibm.team.vvc.shared.core.models.ChangeSet;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;
import com.ibm.team.vvc.shared.core.models.Point;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AccessUtil {
  
  private static final ServerLog log = ServerLog.getLog(AccessUtil.class);
  

  /**
   * Which changeset permission the private check demands: administer only, modify only, or either
   * of the two.
   */
  private enum ChangesetPermissions
  {
    CHANGESET_ADMIN,
    CHANGESET_MODIFY,
    CHANGESET_ANY
  };

  /**
   * Local names of the team-area root element, its project-area-url child, and the root attribute
   * holding an area's name. They are compared with getLocalName(), so namespace prefixes do not
   * affect the match.
   */
  private static String ELEMENT_NAME_TEAM_AREA =
                                                   "team-area"; //$NON-NLS-1$
  private static String PROJECT_AREA_URL = "project-area-url"; //$NON-NLS-1$
  private static String NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
  
  /**
   * Verify that a given team area is within the security context.
   * 
   * @param requestContext
   * @param securityContext
   * @param teamAreaUri
   */
  public static void assertTeamAreaIsInSecurityContext(RequestContext requestContext, String securityContext, String teamAreaUri) {
    
    // The area is requested as RDF/XML because the code below parses the body as an XML document.
    HttpGet getTeamAreaUri = new HttpGet(teamAreaUri);
    getTeamAreaUri.addHeader("Accept", "application/rdf+xml"); //$NON-NLS-1$ //$NON-NLS-2$
    
    HttpResponse response = null;
    Document doc = null;
    try {
      // The response is released in the finally block whether parsing succeeds or throws, so the
      // body has to be fully parsed inside this try.
      response = requestContext.getHttpService().execute(getTeamAreaUri, null);
      DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
      
      // Namespace awareness is needed for the getNamespaceURI and getLocalName checks below to see
      // namespaces and local names. External general and parameter entities and entity expansion
      // are switched off before the builder is created.
      documentBuilderFactory.setNamespaceAware(true);            
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
      documentBuilderFactory.setExpandEntityReferences(false);
      try {
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        doc = documentBuilder.parse(response.getEntity().getContent());
      }
      catch (Exception e) {
        throw new ServerRuntimeException(new StringBuilder("Can't parse team area ") //$NON-NLS-1$
                                                .append(teamAreaUri).toString(), e);
      }
    }
    catch (Exception e) {
      throw new ServerRuntimeException(new StringBuilder("Can't read team area ") //$NON-NLS-1$
                                              .append(teamAreaUri).toString(), e);
    }
    finally
    {
      HttpResponseUtil.finalize(response);    	
    }
    
    // If the root is not a team-area element in the expected process namespace, the method returns
    // without any check, so other kinds of area pass.
    Element documentElement = doc.getDocumentElement();
    if (!"http://galbenia.net/xmlns/prod/jazz/process/0.6/".equals(documentElement.getNamespaceURI()) || //$NON-NLS-1$
        !ELEMENT_NAME_TEAM_AREA.equals(documentElement.getLocalName())) 
      return;
    
    NodeList nodeList = documentElement.getChildNodes();
    // Only the first project-area-url child counts: a match breaks out of the loop and a mismatch
    // throws. When there is no such child, nothing is thrown.
    for (int i = 0; i < nodeList.getLength(); i++) {
      Node node = nodeList.item(i);
      
      if (!"http://galbenia.net/xmlns/prod/jazz/process/0.6/".equals(node.getNamespaceURI()) || //$NON-NLS-1$
          !PROJECT_AREA_URL.equals(node.getLocalName())) 
        continue;
      
      // A suffix test. For example, a project area URL text ending in '/_abc' passes for a
      // security context of '_abc' or '/_abc'.
      if (!node.getTextContent().endsWith(securityContext))
        throw new IllegalArgumentException(new StringBuilder("Team area " ) //$NON-NLS-1$
                                                .append(teamAreaUri).append(" is not part of security context ").append(securityContext).toString()); //$NON-NLS-1$
      
      break;
    }
  }

  
  /**
   * Requires every listed action in the configuration operation for the given context; here the
   * only action is setControlledBy.
   */
  public static void assertAuthorizedToSetOwner(RequestContext requestContext, String securityContext)
  {
    ((SecurityService)requestContext.getService(SecurityService.class))
        .assertAllOperationActions(securityContext, "com.ibm.unlicensed.team.vvc.process.operations.configuration", "setControlledBy"); //$NON-NLS-1$ //$NON-NLS-2$
  }
  
  /**
   * Assert authorization to create mappings writing context metadata to the given mutable configuration for a given point.
   * 
   * @param requestContext
   * @param basePoint point whose mutable configuration is written
   * @param changeset optional changeset for which the user needs modification or administration permissions
   */
  public static void assertAuthorizedToWriteMappingAtPoint(RequestContext requestContext, Point basePoint, ChangeSet changeset) {
    // This is the mutable configuration the point writes into. When there is none, no check is
    // made at all.
    ConfigurationResourceService configurationResourceService = (ConfigurationResourceService)requestContext.getService(ConfigurationResourceService.class);
    Conf configuration = configurationResourceService.getMutableConfigurationForPoint(basePoint);
    if (configuration != null) {
      // A supplied changeset is checked with CHANGESET_ANY first. The mapping check then runs
      // against the owner of the same configuration.
      if (changeset != null)
        AccessUtil.assertAuthorizedToModifyChangeset(requestContext, changeset, configuration.getUri(), ChangesetPermissions.CHANGESET_ANY);
      assertAuthorizedToWriteMapping(requestContext, getConfigurationControlledByOrSecurityContext(configuration.getUri()));
    }
  }

  /**
   * Passes if the user may perform at least one of update or merge in the owner's context.
   */
  public static void assertAuthorizedToWriteMapping(RequestContext requestContext, String owner) {
    ((SecurityService)requestContext.getService(SecurityService.class))
        .assertAnyOperationAction(owner, "com.ibm.unlicensed.team.vvc.process.operations.configuration", //$NON-NLS-1$
                                  "update", "merge"); //$NON-NLS-1$ //$NON-NLS-2$
  }
  
  /**
   * controlledBy takes precedence over securityContext. Several assertion methods below repeat the
   * same rule inline.
   */
  public static String getConfigurationControlledByOrSecurityContext(String uri) {
    Conf c = MetadataModelManager.getConf(uri);
    return c.controlledBy != null ? c.controlledBy : c.securityContext;
  }
  
  /**
   * A null configuration yields null, which happens for example when getMutableConfiguration finds
   * no parent.
   */
  public static String getConfigurationControlledByOrSecurityContext(Conf conf) {
    if (conf != null)
      return conf.controlledBy == null ? conf.securityContext : conf.controlledBy;
    else
      return null;
  }
  
  public static Conf getMutableConfiguration(RequestContext context, String uri) {
    Conf res = MetadataModelManager.getConf(uri);
    return getMutableConfiguration(context, res);
  }
  
  /**
   * A mutable configuration is returned as is. Otherwise its parent from ExplorerUtils is
   * returned, and the assertion requires that parent to be mutable or null. Only one level is
   * climbed.
   */
  public static Conf getMutableConfiguration(RequestContext context, Conf res) {
    if (res.mutable)
      return res;
    res = ExplorerUtils.getParent(res.getUri());
    
    Util._assert(res == null || res.mutable, "Parent configuration is expected to be mutable"); //$NON-NLS-1$
    return res;
  }
  
  /**
   * Owner of the configuration that writes to the given one; this may be null when an immutable
   * configuration has no parent.
   */
  public static String getMutableConfigurationControlledByOrSecurityContext(RequestContext context, String uri) {
    return getConfigurationControlledByOrSecurityContext(getMutableConfiguration(context, uri));
  }
  
  public static String getMutableConfigurationControlledByOrSecurityContext(RequestContext context, Conf res) {
    return getConfigurationControlledByOrSecurityContext(getMutableConfiguration(context, res));
  }
  
  /**
   * Assert authorization to modify others changesets.
   * 
   * @param context Request Context 
   * @param uriOfBaseConfigurationOfTheChangesetConfiguration Uri of the configuration that controls the changeset for which modification is requested.
   */
  public static void assertAuthorizedToModifyOthersChangesets(RequestContext context, String uriOfBaseConfigurationOfTheChangesetConfiguration) {
    // The owner of the base configuration must be granted modifyChangesets.
    Conf c = MetadataModelManager.getConf(uriOfBaseConfigurationOfTheChangesetConfiguration);
    String owner = c.controlledBy == null ? c.securityContext : c.controlledBy;
    ((SecurityService)context.getService(SecurityService.class))
      .assertAllOperationActions(owner, "com.ibm.unlicensed.team.vvc.process.operations.configuration", "modifyChangesets"); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Assert authorization to administer other's changesets.
   * 
   * @param context Request Context 
   * @param uriOfBaseConfigurationOfTheChangesetConfiguration Uri of the configuration that controls the changeset for which administration is requested.
   */  
  public static void assertAuthorizedToAdministerChangesets(RequestContext context, String uriOfBaseConfigurationOfTheChangesetConfiguration) {
    Conf c = MetadataModelManager.getConf(uriOfBaseConfigurationOfTheChangesetConfiguration);
    String owner = c.controlledBy == null ? c.securityContext : c.controlledBy;
    ((SecurityService)context.getService(SecurityService.class))
      .assertAllOperationActions(owner, "com.ibm.unlicensed.team.vvc.process.operations.configuration", "adminChangesets"); //$NON-NLS-1$ //$NON-NLS-2$
  }

  /**
   * Assert authorization to either administer or modify changesets.
   * 
   * @param context Request Context 
   * @param uriOfBaseConfigurationOfTheChangesetConfiguration Uri of the configuration that controls the changeset for which administration is requested.
   */ 
  public static void assertAuthorizedToAdministerOrModifyChangesets(RequestContext context, String uriOfBaseConfigurationOfTheChangesetConfiguration) {
    // Succeeds when either adminChangesets or modifyChangesets is granted in the owner's context.
    Conf c = MetadataModelManager.getConf(uriOfBaseConfigurationOfTheChangesetConfiguration);
    String owner = c.controlledBy == null ? c.securityContext : c.controlledBy;
    ((SecurityService)context.getService(SecurityService.class))
      .assertAnyOperationAction(owner, "com.ibm.unlicensed.team.vvc.process.operations.configuration", "adminChangesets", "modifyChangesets"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }

  
  /**
   * Assert whether the current authenticated user is authorized to modify a given changeset.
   * The configuration in which the changeset will be written is given to avoid additional lookups.
   * 
   * Without the requested permission, the changeset must have been created by the current user
   * (determined by checkCreatorUri()).
   * @param context
   * @param changeset
   * @param changesetConfigurationUri
   * @param changesetPermissions
   */
  private static void assertAuthorizedToModifyChangeset(RequestContext context, ChangeSet changeset, String changesetConfigurationUri, ChangesetPermissions changesetPermissions) {
    // A RequestContext without an HTTP request is treated as a system call and skips every check.
    if (context.getRequest() == null) {
      // don't check authorization for system requests
      return;
    }
    Conf changeSetConf= MetadataModelManager.getConf(changesetConfigurationUri);    
    
    // Permissions are judged against the base of the changeset's configuration, not against the
    // changeset configuration itself.
    String uriOfbaseConfigurationOfTheChangesetConfiguration = changeSetConf.base.toString();
    // A granted permission returns at once. A ServerRuntimeException with status 403 falls through
    // to the creator check, and any other status is rethrown.
    try {
      if (changesetPermissions == ChangesetPermissions.CHANGESET_ADMIN) {
        assertAuthorizedToAdministerChangesets(context, uriOfbaseConfigurationOfTheChangesetConfiguration);
      } else if (changesetPermissions == ChangesetPermissions.CHANGESET_MODIFY) {
        assertAuthorizedToModifyOthersChangesets(context, uriOfbaseConfigurationOfTheChangesetConfiguration);
      } else {
        assertAuthorizedToAdministerOrModifyChangesets(context, uriOfbaseConfigurationOfTheChangesetConfiguration);
      }
      return;
    } catch (ServerRuntimeException e) {
      if (e.getStatusCode() != 403) {
        throw e;
      }
    }
  
    // Fallback: the changeset's creator must be the current user. A changeset with no creator
    // reaches the end of the method without throwing.
    String creatorUri = changeset.getCreator();
    
    if (creatorUri != null) {
      checkCreatorUri(context, creatorUri, changeset.getUri());
      return;
    }
  }

  private static void checkCreatorUri(RequestContext context, String creatorUri, String changesetUri) {
    // When the current user has no user URI the comparison is skipped and the method returns.
    // Otherwise the URIs must be equal, or a 403 is thrown.
    String jtsUser = context.getCurrentUser().getUserUri();
    if (jtsUser == null)
      return;
    
    if (!jtsUser.equals(creatorUri)) 
      throw new ServerRuntimeException(403, new StringBuilder("User ") //$NON-NLS-1$
        .append(jtsUser).append(" does not have access to work with the changeset ").append(changesetUri).toString()); //$NON-NLS-1$
  }
  
  /**
   * The changeset's configuration is the one holding its end point. It may be null, in which case
   * the public changeset checks return without checking.
   */
  public static Conf getConfigurationForChangeset(RequestContext context, final ChangeSet changeset) {
    ConfigurationResourceService configurationResourceService = (ConfigurationResourceService)context.getService(ConfigurationResourceService.class);
    return configurationResourceService.getConfiguration(changeset.getEndPoint());
  }
  

  /**
   * The three public changeset checks differ only in the permission they demand before the creator
   * fallback.
   */
  public static void assertAuthorizedToModifyChangeset(RequestContext context, final ChangeSet changeset) {
    assertAuthorizedToModifyChangeset(context, changeset, ChangesetPermissions.CHANGESET_MODIFY);
  } 
  
  public static void assertAuthorizedToAdministerChangeset(RequestContext context, final ChangeSet changeset) {
    assertAuthorizedToModifyChangeset(context, changeset, ChangesetPermissions.CHANGESET_ADMIN);
  }
 
  public static void assertAuthorizedToAdministerOrModifyChangeset(RequestContext context, final ChangeSet changeset) {
    assertAuthorizedToModifyChangeset(context, changeset, ChangesetPermissions.CHANGESET_ANY);
  } 

  private static void assertAuthorizedToModifyChangeset(RequestContext context, final ChangeSet changeset, ChangesetPermissions changesetPermissions) {
    Conf changesetConfiguration = getConfigurationForChangeset(context, changeset);
    // No configuration for the changeset's end point means no check is made.
    if (changesetConfiguration == null)
      return;

    assertAuthorizedToModifyChangeset(context, changeset, changesetConfiguration.getUri(), changesetPermissions);    
  }
  
  /**
   * Determines whether user is allowed to do any operation on the given configuration uri.
   * 
   * That include creating a workspace or snapshot.
   * 
   * @param context
   * @param uri
   */
  public static void assertAuthorizedToModifyConfiguration(RequestContext context, String uri) {
    // Immutable configurations need createOrModifySnapshot and mutable ones need
    // createOrModifyWorkspace, both in the owner's context.
    Conf configuration = MetadataModelManager.getConf(uri);
    String owner = configuration.controlledBy == null ? configuration.securityContext : configuration.controlledBy;
    ((SecurityService)context.getService(SecurityService.class))
      .assertAllOperationActions(owner, "com.ibm.unlicensed.team.vvc.process.operations.configuration", //$NON-NLS-1$
                                             configuration.mutable ? "createOrModifyWorkspace" : "createOrModifySnapshot"); //$NON-NLS-1$ //$NON-NLS-2$
    
  }

  /**
   * Determines whether user is allowed to do any operation on the given configuration resource.
   * 
   * That include creating a workspace or snapshot.
   * 
   * @param context
   * @param configuration
   */
  public static void assertAuthorizedToModifyConfiguration(RequestContext context, ConfigurationResource configuration) {
    // Same rule as the URI overload, but read from the ConfigurationResource's getters instead of
    // the metadata model.
    String owner = configuration.getControlledBy() == null ? configuration.getSecurityContext() : configuration.getControlledBy();
    ((SecurityService)context.getService(SecurityService.class))
      .assertAllOperationActions(owner, "com.ibm.unlicensed.team.vvc.process.operations.configuration", //$NON-NLS-1$
                                             configuration.isMutable() ? "createOrModifyWorkspace" : "createOrModifySnapshot"); //$NON-NLS-1$ //$NON-NLS-2$
    
  }
  
  
  public static String getOwnerName(RequestContext context, String areaUri)
  {    
    // Fetches and parses the area exactly as assertTeamAreaIsInSecurityContext does, but reads
    // only root attributes.
    HttpGet getTeamAreaUri = new HttpGet(areaUri);
    getTeamAreaUri.addHeader("Accept", "application/rdf+xml"); //$NON-NLS-1$ //$NON-NLS-2$
    
    HttpResponse response = null;
    Document doc = null;
    try {
      response = context.getHttpService().execute(getTeamAreaUri, null);
      DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
      
      documentBuilderFactory.setNamespaceAware(true);            
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
      documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
      documentBuilderFactory.setExpandEntityReferences(false);
      try {
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        doc = documentBuilder.parse(response.getEntity().getContent());
      }
      catch (Exception e) {
        throw new ServerRuntimeException(new StringBuilder("Can't parse area ") //$NON-NLS-1$
                                                .append(areaUri).toString(), e);
      }
    }
    catch (Exception e) {
      throw new ServerRuntimeException(new StringBuilder("Can't read area ") //$NON-NLS-1$
                                              .append(areaUri).toString(), e);
    }
    finally
    {
      HttpResponseUtil.finalize(response);     
    }
    
    // Returns the value of the first root attribute whose local name is 'name', in any namespace,
    // or null when there is none.
    Element documentElement = doc.getDocumentElement();
    NamedNodeMap nnm = documentElement.getAttributes();
    for (int i = 0; i < nnm.getLength(); i++) {
      Node node = nnm.item(i);
      
      if (NAME_ATTRIBUTE.equals(node.getLocalName()))
        return node.getNodeValue();
    }
    return null;
  }
  
  public static String getControllingAreaURI(RequestContext context, String configurationUri) {
    Conf conf = MetadataModelManager.getConf(configurationUri);
    return getControllingAreaURI(context, conf);
    
  }
  
  public static String getControllingAreaURI(RequestContext context, Conf configuration) {
    // controlledBy is preferred and securityContext is the fallback. Values containing
    // _PUBLIC_CONTEXT are only logged as errors, not rejected.
    String baseUri = configuration.controlledBy;
    
    if (baseUri != null && baseUri.contains("_PUBLIC_CONTEXT")) { //$NON-NLS-1$
      log.error("controlledBy of " + configuration.getUri() + " (" + configuration.title + ") was unexpectedly " + baseUri + ".");
    }
    if (configuration.securityContext != null && configuration.securityContext.contains("_PUBLIC_CONTEXT")) {
      log.error("securityContext of " + configuration.getUri() + " (" + configuration.title + ") was unexpectedly " + configuration.securityContext + ".");
    }
    
    // Precondition: at least one of controlledBy or securityContext is set. A relative owner such
    // as '/x' is made absolute by prefixing the application's front-side URL.
    baseUri = (baseUri != null ? baseUri : configuration.securityContext);
    if (baseUri.startsWith("/")) //$NON-NLS-1$
      baseUri = RequestContext.SYSTEM_CONTEXT.getConfigService().getAppFrontSideUrl() + baseUri;
    
    return baseUri;
  }  
}
