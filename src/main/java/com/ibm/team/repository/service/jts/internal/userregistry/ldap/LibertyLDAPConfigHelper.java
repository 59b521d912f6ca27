/*
 * Writes an LDAP user registry setup into the configuration of a Liberty server whose directory
 * comes from the server.config.dir system property. The constructor parses
 * conf/ldapUserRegistry.xml (creating an empty file if it is absent) and conf/application.xml into
 * DOM documents, and keeps the ldapRegistry element and the application server element. The
 * overridden setters then edit only those in-memory trees, as registry attributes, per-type filter
 * elements and security-role group mappings. Nothing reaches disk until save or saveAndActivate;
 * saveAndActivate also rewrites server.xml so it includes the LDAP registry file in place of the
 * basic registry file.
 */
package com.ibm.team.repository.service.jts.internal.userregistry.ldap;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.Messages;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;
import com.ibm.websphere.crypto.PasswordUtil;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Each instance parses the files once, in its constructor, so all setter calls made on one
 * instance build up in memory and are written together by a later save.
 */
public class LibertyLDAPConfigHelper extends LDAPConfigHelper {
  private static final String                  SERVER_CONFIG_DIR            = "server.config.dir";                      //$NON-NLS-1$
  /**
   * XPath predicate that matches an element only when its name attribute is none of the five Jazz
   * role group names; addGroupMappings uses it so those groups survive when a role's other groups
   * are cleared.
   */
  private static final String                  NOT_JAZZ_GROUPS              = "[not(@name='JazzAdmins' or @name='JazzUsers' or @name='JazzDWAdmins' or @name='JazzProjectAdmins' or @name='JazzGuests')]"; //$NON-NLS-1$
  private static final String                  SECURITY_ROLE                = "security-role";                          //$NON-NLS-1$
  /**
   * Open predicate; callers append a quoted literal from quoteStringForXpath and a closing "]" to
   * select a security-role by name.
   */
  private static final String                  SECURITY_ROLE_NAME           = "security-role[@name=";                   //$NON-NLS-1$
  private static final String                  IGNORE_CASE                  = "ignoreCase";                             //$NON-NLS-1$
  private static final String                  LDAP_TYPE                    = "ldapType";                               //$NON-NLS-1$
  private static final String                  REFERAL                      = "referal";                                //$NON-NLS-1$
  private static final String                  GROUP_MEMBER_ID_MAP          = "groupMemberIdMap";                       //$NON-NLS-1$
  private static final String                  GROUP_ID_MAP                 = "groupIdMap";                             //$NON-NLS-1$
  private static final String                  USER_ID_MAP                  = "userIdMap";                              //$NON-NLS-1$
  private static final String                  RECURSIVE_SEARCH             = "recursiveSearch";                        //$NON-NLS-1$
  private static final String                  BASE_DN                      = "baseDN";                                 //$NON-NLS-1$
  private static final String                  BIND_PASSWORD                = "bindPassword";                           //$NON-NLS-1$
  private static final String                  BIND_DN                      = "bindDN";                                 //$NON-NLS-1$
  private static final String                  REALM                        = "realm";                                  //$NON-NLS-1$
  private static final String                  ID                           = "id";                                     //$NON-NLS-1$
  private static final String                  PORT                         = "port";                                   //$NON-NLS-1$
  private static final String                  HOST                         = "host";                                   //$NON-NLS-1$
  private static final String                  SSL_ENABLED                  = "sslEnabled";                             //$NON-NLS-1$
  private static final String                  LDAPS                        = "ldaps";                                  //$NON-NLS-1$
  /**
   * The three conf paths are relative to the server config directory, and the same strings are the
   * location values written into server.xml include elements.
   */
  private static final String                  APPLICATION_XML              = "conf/application.xml";                   //$NON-NLS-1$
  private static final String                  BASIC_USER_REGISTRY_XML      = "conf/basicUserRegistry.xml";             //$NON-NLS-1$
  private static final String                  LDAP_USER_REGISTRY_XML       = "conf/ldapUserRegistry.xml";              //$NON-NLS-1$
  private static final String                  LDAP_REGISTRY_FEATURE        = "ldapRegistry-3.0";                       //$NON-NLS-1$
  private static final String                  LDAP_REGISTRY                = "ldapRegistry";                           //$NON-NLS-1$
  private static final String                  APPLICATION                  = "application";                            //$NON-NLS-1$
  private static final String                  APPLICATION_BND              = "application-bnd";                        //$NON-NLS-1$
  private static final String                  SERVER_XML                   = "server.xml";                             //$NON-NLS-1$
  private static final String                  INCLUDE                      = "include";                                //$NON-NLS-1$
  /**
   * Open predicate, closed the same way as SECURITY_ROLE_NAME, to find an include element by its
   * location.
   */
  private static final String                  INCLUDE_LOCATION             = "include[@location=";                     //$NON-NLS-1$
  private static final String                  LOCATION                     = "location";                               //$NON-NLS-1$

  /**
   * Parsed application.xml; addGroupMappings edits it through serverBnd, and save writes it back.
   */
  private final Document                       applicationXMLDocument;
  /**
   * Parsed or newly built LDAP registry document; every registry setter edits it through
   * ldapRegistry.
   */
  private final Document                       ldapUserRegistryXMLDocument;
  /**
   * The ldapRegistry element that location, bind, base DN, type and other setters write attributes
   * on, and that holds the per-type filter elements.
   */
  private final Element                        ldapRegistry;
  /**
   * Server element of application.xml; the root for the application/application-bnd search in
   * addGroupMappings.
   */
  private final Element                        serverBnd;

  private final File                           applicationXML;
  private final File                           ldapUserRegistryXML;
  private final File                           serverXML;

  static final Messages                        MESSAGES                     = Messages.getMessages(LibertyLDAPConfigHelper.class);
  static final String                          NLS_errorUnableToFindLibertyServerConfigDir = "LibertyLDAPConfigHelper.errorUnableToFindLibertyServerConfigDir"; //$NON-NLS-1$
  static final String                          NLS_errorNoApplicationXML    = "LibertyLDAPConfigHelper.errorNoApplicationXML"; //$NON-NLS-1$
  static final String                          NLS_libertyConfigsCreated    = "LibertyLDAPConfigHelper.libertyConfigsCreated"; //$NON-NLS-1$
  static final String                          NLS_libertyConfigsCreated2   = "LibertyLDAPConfigHelper.libertyConfigsCreated2"; //$NON-NLS-1$


  /**
   * The order matters: both documents must be assigned before ldapRegistry and serverBnd are
   * looked up inside them, and every parse or IO failure is rethrown as a TeamRepositoryException.
   */
  public LibertyLDAPConfigHelper() throws TeamRepositoryException {
    super();
    try {
      String serverConfDir = System.getProperty(SERVER_CONFIG_DIR);
      if (serverConfDir == null) {
        throw new TeamRepositoryException(MESSAGES.getClientString(NLS_errorUnableToFindLibertyServerConfigDir));
      }
      applicationXML = new File(serverConfDir, APPLICATION_XML);
      // application.xml must already exist, unlike the LDAP registry file, which is created when
      // missing.
      if (!applicationXML.exists()) {
        throw new TeamRepositoryException(MESSAGES.getClientString(NLS_errorNoApplicationXML));
      }
      // server.xml is not checked or read here; it is first parsed in updateServerXML, and only
      // when saveAndActivate runs.
      serverXML = new File(serverConfDir, SERVER_XML);
      DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
      // Turning off external general and parameter entities stops the parser from resolving entity
      // references to outside resources while reading these files.
      builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
      builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
      DocumentBuilder builder = builderFactory.newDocumentBuilder();
      
      ldapUserRegistryXML = new File(serverConfDir, LDAP_USER_REGISTRY_XML);
      if (ldapUserRegistryXML.exists()) {
        ldapUserRegistryXMLDocument = builder.parse(ldapUserRegistryXML);
      } else {
        // The new file stays empty on disk until save writes the document, so the in-memory
        // document starts with no root element.
        if (!ldapUserRegistryXML.createNewFile()) {
          throw new TeamRepositoryException("Cannot create file at " + ldapUserRegistryXML.getAbsolutePath());  //$NON-NLS-1$
        }
        ldapUserRegistryXMLDocument = builder.newDocument();
      }

      applicationXMLDocument = builder.parse(applicationXML);
      // getLDAPRegistryElement reads ldapUserRegistryXMLDocument, so it can only run after that
      // field is assigned above.
      ldapRegistry = getLDAPRegistryElement();
      serverBnd = getCreateChildren(applicationXMLDocument, "server"); //$NON-NLS-1$
    } catch (ParserConfigurationException e) {
      throw new TeamRepositoryException(e);
    } catch (SAXException e) {
      throw new TeamRepositoryException(e);
    } catch (IOException e) {
      throw new TeamRepositoryException(e);
    } 
  }

  @Override
  public void save(List<IStatus> statuses) throws TeamRepositoryException {
    save(statuses, null);
  }

  /**
   * Returns the absolute paths written, in order: LDAP registry file, application.xml, then
   * server.xml.
   */
  public List<String> saveAndActivate() throws TeamRepositoryException {
    List<String> files = new ArrayList<String>();
    save(null, files);
    updateServerXML(files);
    return files;
  }

  private void save(List<IStatus> statuses, List<String> files) throws TeamRepositoryException {
    save(ldapUserRegistryXMLDocument, ldapUserRegistryXML, true);
    save(applicationXMLDocument, applicationXML, true);
    // Either list may be null; saveAndActivate passes no statuses and the public save passes no
    // file list.
    if (files != null) {
      files.add(ldapUserRegistryXML.getAbsolutePath());
      files.add(applicationXML.getAbsolutePath());
    }
    if (statuses != null) {
      // The message is filled with the two absolute file paths, LDAP registry first.
      String message = MESSAGES.getClientString(NLS_libertyConfigsCreated, new Object[] { getLDAPRegistryFileName(), getApplicationFileName()});
      statuses.add(new Status(IStatus.OK, RepoServiceBundleActivator.getBundleSymbolicName(), message));
      String message2 = MESSAGES.getClientString(NLS_libertyConfigsCreated2);
      statuses.add(new Status(IStatus.OK, RepoServiceBundleActivator.getBundleSymbolicName(), message2));
    }
  }

  /**
   * Parses server.xml afresh on every call, so these edits apply to the file's current contents
   * and not to a copy held by this object.
   */
  private File updateServerXML(List<String> files) throws TeamRepositoryException {
    try {
      DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
      builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
      builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
      DocumentBuilder builder = builderFactory.newDocumentBuilder();
      Document serverXMLDocument = builder.parse(serverXML);
      Element server = getCreateChildren(serverXMLDocument, "server"); //$NON-NLS-1$
      
      // remove include of basicRegistry
      Object node = xPath
        .compile(INCLUDE_LOCATION + quoteStringForXpath(BASIC_USER_REGISTRY_XML) + "]")  //$NON-NLS-1$
        .evaluate(server, XPathConstants.NODE);
      // NODE evaluation yields at most one match, so only the first include of the basic registry
      // file is removed.
      if (node != null) {
        server.removeChild((Node)node);
      }
      
      // add include of ldapRegistry
      node = xPath
        .compile(INCLUDE_LOCATION + quoteStringForXpath(LDAP_USER_REGISTRY_XML) + "]")  //$NON-NLS-1$
        .evaluate(server, XPathConstants.NODE);
      // An include that is already present is left alone, so calling this again adds no duplicate
      // include.
      if (node == null) {
        Element include = serverXMLDocument.createElement(INCLUDE);
        include.setAttribute(LOCATION, LDAP_USER_REGISTRY_XML);
        node = xPath
              .compile(INCLUDE_LOCATION + quoteStringForXpath(APPLICATION_XML) + "]")  //$NON-NLS-1$
              .evaluate(server, XPathConstants.NODE);
        // The new include goes just before the application.xml include when that one exists, for
        // example ahead of include location conf/application.xml, and is otherwise appended as the
        // last child of server.
        if (node == null) {
          server.appendChild(include);
        } else {
          server.insertBefore(include, (Node)node);
        }
      }

      save(serverXMLDocument, serverXML, true);
      if (files != null) {
        files.add(serverXML.getAbsolutePath());
      }
      return serverXML;
    } catch (Exception e) {
      throw new TeamRepositoryException(e);
    }
    
  }

  /**
   * Asks getCreateChildren for the server element, a featureManager child with a feature carrying
   * the ldapRegistry-3.0 value, and the ldapRegistry element, which is returned.
   */
  private Element getLDAPRegistryElement() throws TeamRepositoryException {
    Element server = getCreateChildren(ldapUserRegistryXMLDocument, "server"); //$NON-NLS-1$
    getCreateChildren(ldapUserRegistryXMLDocument, getCreateChildren(ldapUserRegistryXMLDocument, server, "featureManager"), "feature", LDAP_REGISTRY_FEATURE); //$NON-NLS-1$ //$NON-NLS-2$
    return getCreateChildren(ldapUserRegistryXMLDocument, server, LDAP_REGISTRY);
  }

  @Override
  public void setLocation(String location) throws URISyntaxException {
    URI ldap = new URI(location);
    if (ldap.getScheme().equals(LDAPS)) {
      ldapRegistry.setAttribute(SSL_ENABLED, Boolean.TRUE.toString());
    } else {
      ldapRegistry.setAttribute(SSL_ENABLED, Boolean.FALSE.toString());
    }
    ldapRegistry.setAttribute(HOST, ldap.getHost());
    // URI.getPort returns -1 when the location has no port, and that value is written to port, id
    // and realm as is.
    ldapRegistry.setAttribute(PORT, Integer.toString(ldap.getPort()));
    String idRealm = ldap.getHost() +":" + ldap.getPort();  //$NON-NLS-1$
    ldapRegistry.setAttribute(ID, idRealm);
    ldapRegistry.setAttribute(REALM, idRealm);
  }

  @Override
  public void setBindDN(String bindDN) {
    // A null or empty DN leaves any bindDN already on the element unchanged.
    if (bindDN != null && !bindDN.isEmpty()) {
      ldapRegistry.setAttribute(BIND_DN, bindDN);
    }
  }

  @Override
  public void setBindPassword(String bindPassword) throws DOMException, Exception {
    if (bindPassword != null && !bindPassword.isEmpty()) {
      // The password is stored only in the form PasswordUtil.encode gives for the aes algorithm;
      // null or empty keeps any earlier value.
      ldapRegistry.setAttribute(BIND_PASSWORD, PasswordUtil.encode(bindPassword, "aes")); //$NON-NLS-1$
    }
  }

  @Override
  public void setBaseDNs(String userBaseDN, String groupBaseDN) {
    ldapRegistry.setAttribute(BASE_DN, baseDN(userBaseDN, groupBaseDN));
  }

  /**
   * Returns the longest common trailing part of the two DNs, trimmed so that it starts at an
   * attribute. Example: ou=people,dc=ex,dc=com and ou=groups,dc=ex,dc=com share ,dc=ex,dc=com, and
   * the result is dc=ex,dc=com.
   */
  private String baseDN(String userBN, String groupBN) {
    String longerStr = (groupBN != null) ? groupBN : ""; //$NON-NLS-1$
    String shorterStr = (userBN != null) ? userBN : ""; //$NON-NLS-1$
    // Makes shorterStr the shorter string; on equal lengths the two are swapped too, which changes
    // nothing in the result.
    if ( shorterStr.length() >= longerStr.length() ){
      String temp = shorterStr;
      shorterStr = longerStr;
      longerStr = temp;
    }
    int longer = longerStr.length();
    int shorter = shorterStr.length();
    // offset lines up the ends of the two strings, so index in the shorter string faces index plus
    // offset in the longer one.
    int offset = longer - shorter;
    StringBuffer retVal = new StringBuffer();
 
    // Walks backwards from the last character and stops at the first mismatch, so retVal holds the
    // common suffix in reverse order.
    for (int index = shorter - 1; index >= 0; index--) {
        char shortChar = shorterStr.charAt(index);
        if (shortChar != longerStr.charAt(index + offset)) {
            break;
        } else {
            retVal.append(shortChar);
        }
    }
    if (retVal.length() > 0) {
      // skip up to and including the first comma when an attribute follows it
      retVal.reverse();
      int comma = retVal.indexOf(",");  //$NON-NLS-1$
      // Example: the suffix s,dc=com has its comma at 1 and its first equals sign at 4, so
      // substring(2) gives dc=com. If there is no comma, indexOf gives -1 and the whole suffix is
      // kept, trimmed. If the first equals comes before the comma, as in dc=ex,dc=com, the suffix
      // is returned whole.
      if ( retVal.indexOf("=") > comma ) {  //$NON-NLS-1$
        return retVal.substring(comma+1).trim();
      }
      return retVal.toString();
    }

    // With no common suffix, or when one DN is null or empty, the longer input is returned, which
    // is the non-empty one in that case.
    return longerStr;
  }

  @Override
  public void setRecursiveSearch(boolean recursiveSearch) {
    ldapRegistry.setAttribute(RECURSIVE_SEARCH, Boolean.toString(recursiveSearch));
  }

  /**
   * Returns the first element under ldapRegistry that carries this type's filter tag, creating and
   * appending an empty one when there is none, so the mapping setters below always share one
   * filter per type.
   */
  private Element getFilter(LDAPType type) {
    NodeList filters = ldapRegistry.getElementsByTagName(type.getFilterTag());
    Element filter = null;
    if (filters != null && filters.getLength() > 0) {
      for (int i = 0; i < filters.getLength(); ++i) {
        Element check = (Element)filters.item(0);
        
        if (check.getNodeName().equals(type.getFilterTag())) {
          filter = check;
        } else {
          ldapRegistry.removeChild(check);
        }
      }
    }
    if (filter == null) {
      filter = ldapUserRegistryXMLDocument.createElement(type.getFilterTag());
      ldapRegistry.appendChild(filter);
    }
    return filter;
  }

  @Override
  public void setUserIdMap(LDAPType type, String userIdMap) {
    Element filter = getFilter(type);
    // The value is prefixed with "*:", so "uid" is stored as *:uid.
    filter.setAttribute(USER_ID_MAP, "*:" + userIdMap); //$NON-NLS-1$
  }

  @Override
  public void setGroupName(LDAPType type, String groupName) {
    Element filter = getFilter(type);
    filter.setAttribute(GROUP_ID_MAP, "*:" + groupName); //$NON-NLS-1$
  }

  @Override
  public void setGroupMemberIdMap(LDAPType type, String groupMemberIdMap) {
    Element filter = getFilter(type);
    filter.setAttribute(GROUP_MEMBER_ID_MAP, "*:" + groupMemberIdMap); //$NON-NLS-1$
  }

  @Override
  public void setFindGroupsForUserQueryHint(String hint) {
  }

  @Override
  public void setReferal(String referal) {
    ldapRegistry.setAttribute(REFERAL, referal);
  }

  @Override
  public void setType(LDAPType type) {
    ldapRegistry.setAttribute(LDAP_TYPE, type.toString());
  }

  @Override
  public void setIgnoreCase(boolean ignoreCase) {
    ldapRegistry.setAttribute(IGNORE_CASE, Boolean.toString(ignoreCase));
  }
  
  /**
   * For each application-bnd under application in serverBnd, this finds or creates the named
   * security-role, clears its groups other than the Jazz-named ones, then adds one group element
   * per name in groups. With no application-bnd elements it changes nothing; with an empty set the
   * role is only cleared.
   */
  private void addGroupMappings( String securityRole, Set<String> groups ) throws TeamRepositoryException {
    try {
      // get all application/application-bnd elements
      XPathExpression applicationsPathExp = xPath.compile(APPLICATION + "/" + APPLICATION_BND);  //$NON-NLS-1$
      NodeList applicationBndings = (NodeList) applicationsPathExp.evaluate(serverBnd, XPathConstants.NODESET);

      for (int i= 0; i < applicationBndings.getLength(); ++i) {
        Element applicationBnd = (Element)applicationBndings.item(i);
        
        // find or create the security-role element of this application-bnd element
        XPathExpression groupPathExp = xPath.compile(SECURITY_ROLE_NAME + quoteStringForXpath(securityRole) + "]");  //$NON-NLS-1$
        Object ogroup = groupPathExp.evaluate(applicationBnd, XPathConstants.NODE);
        Element groupElement = null;
        if (ogroup != null) {
          // remove any non-jazz security-role/group children first
          groupElement = (Element) ogroup;
          // The node set is a snapshot, so removing its members while looping over it does not
          // skip entries.
          Object onodeMembers = xPath.compile(SECURITY_ROLE_NAME + quoteStringForXpath(securityRole) + "]" + "/" + "group" + NOT_JAZZ_GROUPS).evaluate(applicationBnd, XPathConstants.NODESET); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
          NodeList nodes = (NodeList) onodeMembers;
          for (int g =0; g < nodes.getLength(); ++g) {
            groupElement.removeChild(nodes.item(g));
          }          
        } else {
          groupElement = applicationXMLDocument.createElement(SECURITY_ROLE);
          groupElement.setAttribute("name", securityRole); //$NON-NLS-1$
          applicationBnd.appendChild(groupElement);
        }

        // we should now have the security-role element
        // walk the new set of LDAP groups
        for (String group : groups) {
          // find or create group member
          Object omember = xPath.compile(SECURITY_ROLE_NAME + quoteStringForXpath(securityRole) + "]" + "/" + "group" + "[@name=" + quoteStringForXpath(group) +"]").evaluate(applicationBnd, XPathConstants.NODE);  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
          if (omember == null) {
            Element memberGroup = applicationXMLDocument.createElement("group"); //$NON-NLS-1$
            memberGroup.setAttribute("name", group); //$NON-NLS-1$
            groupElement.appendChild(memberGroup);
          }
        }
      }
    } catch (XPathExpressionException e) {
      throw new TeamRepositoryException(e);
    } 
  }

  @Override
  public void addGroupMappings(Map<String, Set<String>> jazzToLDAPGroupMapping) throws TeamRepositoryException {
    for (Map.Entry<String, Set<String>> mapping : jazzToLDAPGroupMapping.entrySet()) {
      addGroupMappings(mapping.getKey(), mapping.getValue());
    }
  }

  /**
   * Absolute path of the LDAP registry file; also the first value in the save status message.
   */
  public String getLDAPRegistryFileName() {
    return ldapUserRegistryXML.getAbsolutePath();
  }

  public String getApplicationFileName() {
    return applicationXML.getAbsolutePath();
  }
}
