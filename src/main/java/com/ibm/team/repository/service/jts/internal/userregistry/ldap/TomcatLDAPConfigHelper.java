/*
 * Turns LDAP settings gathered through the setter overrides into a Tomcat configuration. The
 * setters only store values in fields, and save later reads all of them, so the setters must run
 * first. save parses the instance's conf/server.xml, comments out Realm elements and inserts a
 * JNDIRealm built from the fields. It then rewrites the web.xml of the current web app and of the
 * sibling apps in APPS so Jazz role names are linked to LDAP groups. Each edited document goes to
 * the inherited save overload with the -LDAP suffix, and the returned paths are reported through
 * OK statuses.
 */
package com.ibm.team.repository.service.jts.internal.userregistry.ldap;

import com.ibm.team.jfs.app.xml.util.IterableNodeList;
import com.ibm.team.jfs.app.xml.util.XmlDocument;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.service.Messages;
import com.ibm.team.repository.service.internal.RepoServiceBundleActivator;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Fields are never reset, so a second save on the same instance reuses every value set earlier.
 */
public class TomcatLDAPConfigHelper extends LDAPConfigHelper {

    /**
     * Keys looked up in MESSAGES; the server string is used for the constructor failure, the
     * client strings for statuses returned from save.
     */
    private static final String NLS_CATALINA_BASEIsNotDefined = "TomcatLDAPConfigHelper.CATALINA_BASEIsNotDefined"; //$NON-NLS-1$
    private static final String NLS_tomcatConfigsCreated = "TomcatLDAPConfigHelper.tomcatConfigsCreated"; //$NON-NLS-1$
    private static final String NLS_tomcatConfigsCreated2 = "TomcatLDAPConfigHelper.tomcatConfigsCreated2"; //$NON-NLS-1$
    private static final String NLS_tomcatConfigsCreated3 = "TomcatLDAPConfigHelper.tomcatConfigsCreated3"; //$NON-NLS-1$
    private static final String NLS_warningMultipleLDAPGroupForJazzGroup = "TomcatLDAPConfigHelper.warningMultipleLDAPGroupForJazzGroup"; //$NON-NLS-1$
    final static Messages MESSAGES = Messages.getMessages(TomcatLDAPConfigHelper.class);
    /**
     * Web app folder names whose WEB-INF/web.xml is updated alongside the app that is handling the
     * current request.
     */
    private static String[] APPS = {"jazz", "ccm", "qm"};
    private static final String LDAP_SUFFIX = "-LDAP";

    /**
     * Fails when the catalina.base system property is absent, because server.xml is located
     * relative to it.
     */
    public TomcatLDAPConfigHelper() throws TeamRepositoryException {
        String tomcatHome = System.getProperty("catalina.base");
        if (tomcatHome == null) {
            throw new TeamRepositoryException(MESSAGES.getServerString(NLS_CATALINA_BASEIsNotDefined));
        }
        // Separators are normalised to '/', e.g. a base of C:\tomcat gives
        // C:/tomcat/conf/server.xml.
        serverXMLPath = tomcatHome.replace(File.separatorChar, '/') + "/conf/server.xml";
    }

    private final String serverXMLPath;
    /**
     * Only consulted to decide whether the referrals attribute is written.
     */
    private LDAPType ldapType;
    private String ldapRegistryLocation;
    private String userName;
    private String password;
    private String contributor;
    /**
     * Attribute name placed in the roleSearch filter.
     */
    private String memberOfGroup;
    private String userBase;
    private String roleBase;
    /**
     * Compared with "{USER-ID}" to pick the placeholder used in roleSearch.
     */
    private String findGroupsForUserhint;
    private String roleName;
    private boolean roleSubtree;
    private String referrals;
    /**
     * Stored as the caller's map, keyed by Jazz group name with the LDAP groups each one maps to.
     */
    private Map<String, Set<String>> jazzToLDAPGroupMapping;

    /**
     * Has no effect here; the generated Realm carries no case setting.
     */
    @Override
    public void setIgnoreCase(boolean ignoreCase) {
    }

    @Override
    public void setLocation(String preparedLocation) throws URISyntaxException {
        ldapRegistryLocation = preparedLocation;
    }
    @Override
    public void setBindDN(String preparedUserName) {
        userName = preparedUserName;

    }
    @Override
    public void setBindPassword(String preparedPassword) throws DOMException, Exception {
        password=preparedPassword;

    }
    @Override
    public void setBaseDNs(String preparedUserBase, String preparedRoleBase) {
        userBase = preparedUserBase;
        roleBase = preparedRoleBase;
    }
    @Override
    public void setRecursiveSearch(boolean recursiveSearch) {
        roleSubtree = recursiveSearch;
    }
    /**
     * The type is not used; the attribute name builds the userSearch filter, e.g. "uid" gives
     * "(uid={0})".
     */
    @Override
    public void setUserIdMap(LDAPType type, final String objectName) {
        contributor = objectName;
    }
    @Override
    public void setGroupName(LDAPType type, String objectName) {
        roleName = objectName;
    }
    @Override
    public void setGroupMemberIdMap(LDAPType type, final String objectName) {
        memberOfGroup = objectName;
    }
    @Override
    public void setFindGroupsForUserQueryHint(String hint) {
        findGroupsForUserhint = hint;
    }
    @Override
    public void setReferal(String preparedReferal) {
        referrals = preparedReferal;
    }
    @Override
    public void setType(LDAPType type) {
        ldapType = type;
    }
    
    @Override
    public void addGroupMappings(Map<String, Set<String>> preparedRoles) throws TeamRepositoryException {
         jazzToLDAPGroupMapping = preparedRoles;
    }

    @Override
    public void save(List<IStatus> statuses) throws TeamRepositoryException {
        // Without a current request context this is null, and save then writes nothing and adds no
        // statuses.
        ServletContext servletContext = getServletContext();
        if (servletContext != null) {
            String webINFFolderPath = servletContext.getRealPath("WEB-INF").replace(File.separatorChar, '/');
            String webXMLPath = webINFFolderPath + "/web.xml";
            StringBuffer webXMLFileNames = new StringBuffer();
            String newServerXMLPath;
            try {
                Document serverXMLDoc = getDocument(serverXMLPath);
                updateServerXML(serverXMLDoc);
                // server.xml is processed before any web.xml; the returned path is the one
                // reported in the first OK status.
                newServerXMLPath = save(serverXMLDoc, new File(serverXMLPath), LDAP_SUFFIX);
                Document webXMLDoc  = getDocument(webXMLPath);
                updateWebXML(webXMLDoc, statuses);
                String newWebXMLPath = save(webXMLDoc, new File(webXMLPath), LDAP_SUFFIX);
                webXMLFileNames.append(newWebXMLPath);
                // For /opt/tomcat/webapps/jazz/WEB-INF, appEnd is 25, the '/' searched back from
                // 23 is at 19, so appStart is 20, the app name is "jazz" and the webapps folder is
                // "/opt/tomcat/webapps/".
                int appEnd = webINFFolderPath.lastIndexOf("WEB-INF");
                int appStart = webINFFolderPath.lastIndexOf('/', appEnd-2) + 1 ;
                String webAppName = webINFFolderPath.substring(appStart, appEnd-1);
                String webappsFolderPath = webINFFolderPath.substring(0, appStart);
                // The current app is skipped here because its web.xml was already handled above.
                for (String appName : APPS) {
                    if (!appName.equals(webAppName)) {
                        webXMLPath = webappsFolderPath + appName + "/WEB-INF/web.xml"; 
                        File f = new File(webXMLPath);
                        // Apps not present under the webapps folder are passed over silently.
                        if (f.exists()) {
                            webXMLDoc = getDocument(webXMLPath);
                            updateWebXML(webXMLDoc, statuses);
                            newWebXMLPath = save(webXMLDoc, new File(webXMLPath), LDAP_SUFFIX);
                            webXMLFileNames.append(',').append(newWebXMLPath);                
                        }
                    }
                }
            } catch (Exception e) {
                throw new TeamRepositoryException(e);
            }
            // The comma-joined web.xml paths and the server.xml path fill the message arguments.
            String message = MESSAGES.getClientString(NLS_tomcatConfigsCreated, new Object[] { webXMLFileNames, newServerXMLPath });
            IStatus okStatus = new Status(IStatus.OK, RepoServiceBundleActivator.getBundleSymbolicName(), message);
            statuses.add(okStatus);
            message = MESSAGES.getClientString(NLS_tomcatConfigsCreated2);
            okStatus = new Status(IStatus.OK, RepoServiceBundleActivator.getBundleSymbolicName(), message);
            statuses.add(okStatus);
            message = MESSAGES.getClientString(NLS_tomcatConfigsCreated3);
            okStatus = new Status(IStatus.OK, RepoServiceBundleActivator.getBundleSymbolicName(), message);
            statuses.add(okStatus);
        }
    }

    private ServletContext getServletContext() {
        // Reaches the ServletContext through the current request's session.
        ITeamServiceContext serviceContext = TeamServiceContext.getCurrent();
        if (serviceContext != null) {
            return serviceContext.getHttpServletRequest().getSession().getServletContext();
        }
        return null;
    }
    
    private Document getDocument(String path) throws SAXException, IOException, ParserConfigurationException {
        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        // External general and parameter entities are switched off on the factory before the
        // builder is made, so entity references are not fetched from outside the file.
        domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        DocumentBuilder builder = domFactory.newDocumentBuilder();
        return builder.parse(new File(path));
    }

    private void updateServerXML(Document doc) throws TransformerException {
        // Each Realm found is replaced by a comment holding its serialized markup, so the old
        // setting stays readable in the file.
        NodeList realms = doc.getElementsByTagName("Realm");
        Node refNode = null;
        for (int i = 0; i < realms.getLength(); i++) {
            Node realm = realms.item(i);
            // Remembers the sibling after the last Realm handled, which marks where the new Realm
            // goes.
            refNode = realm.getNextSibling();
            String realmString = xmlToString(realm);
            Comment comment = doc.createComment(realmString);
            // The comment is inserted before the Realm is removed, keeping it at the Realm's
            // position.
            realm.getParentNode().insertBefore(comment, realm);
            realm.getParentNode().removeChild(realm);
        }
        Element newRealm = doc.createElement("Realm");
        // Attributes whose value is null are left out by setAttr rather than written empty.
        setAttr(newRealm, "className", "org.apache.catalina.realm.JNDIRealm");
        setAttr(newRealm, "connectionURL", ldapRegistryLocation); // $NON-NLS-1$
        setAttr(newRealm, "connectionName", userName); // $NON-NLS-1$
        setAttr(newRealm, "connectionPassword", password); // $NON-NLS-1$
        setAttr(newRealm, "userBase", userBase); // $NON-NLS-1$
        setAttr(newRealm, "userSearch", "(" + contributor + "={0})");// $NON-NLS-1$ $NON-NLS-2$
        setAttr(newRealm, "userSubtree", "true"); // $NON-NLS-1$
        setAttr(newRealm, "roleBase", roleBase); // $NON-NLS-1$
        // In Tomcat's JNDIRealm, {0} in roleSearch is the user's distinguished name and {1} the
        // user name; with memberOfGroup "member" and hint "{USER-ID}" the filter becomes
        // "(member={1})", otherwise "(member={0})".
        int searchFlag =  "{USER-ID}".equals(findGroupsForUserhint) ? 1:0;
        setAttr(newRealm, "roleSearch", "(" + memberOfGroup + "={" + searchFlag + "})"); // $NON-NLS-1$
        setAttr(newRealm, "roleName", roleName); // $NON-NLS-1$
        setAttr(newRealm, "roleSubtree", Boolean.toString(roleSubtree)); // $NON-NLS-1$
    	// referrals is written only for Active Directory.
    	if (ldapType == LDAPType.MICROSOFT_ACTIVE_DIRECTORY) {
    		setAttr(newRealm, "referrals", referrals);
    	}
        // With no Realm found, or when the last one had no following sibling, refNode is null and
        // insertBefore appends the Realm to the document element.
        Node parent = refNode == null ? doc.getDocumentElement() : refNode.getParentNode();
        parent.insertBefore(newRealm, refNode);
    }

    /**
     * Makes three passes: security-role-ref entries per servlet, role names inside
     * auth-constraint, and security-role declarations for the LDAP groups.
     */
    private void updateWebXML(Document doc, List<IStatus> statuses) {
        if (jazzToLDAPGroupMapping == null || jazzToLDAPGroupMapping.isEmpty())
            return;
        XmlDocument xmlDoc = new XmlDocument(doc);
        IterableNodeList servlets = xmlDoc.query("//servlet");
        for (Node servlet : servlets) {
            for (Entry<String, Set<String>> entry : jazzToLDAPGroupMapping.entrySet()) {
                String jazzGroup = entry.getKey();
                // Finds this servlet's security-role-ref whose role-name equals the Jazz group;
                // the literal is quoted by xpathLiteral so quotes in names cannot break the query.
                IterableNodeList roles = xmlDoc.query(servlet, "./security-role-ref/role-name[text()=" + xpathLiteral(jazzGroup) + "]");
                Set<String> ldapGroups = entry.getValue();
                // A warning is added for each servlet whose mapped Jazz group has more than one
                // LDAP group.
                if (ldapGroups.size() > 1) {
                    String message = MESSAGES.getClientString(NLS_warningMultipleLDAPGroupForJazzGroup, new Object[] { jazzGroup });
                    IStatus status = new Status(IStatus.WARNING, RepoServiceBundleActivator.getBundleSymbolicName(), message);
                    statuses.add(status);
                }
                // A group mapped only to itself needs no role-link.
                if (ldapGroups.size() == 1 && jazzGroup.equals(ldapGroups.iterator().next())) {
                    continue;
                }
                for (String ldapGroup : ldapGroups) {
                    Node role;
                    Node securityRef;
                    // An existing reference that already links to this LDAP group is kept;
                    // otherwise it is detached and a new one is built below.
                    if (roles.getLength() > 0) {
                        role = roles.item(0);
                        securityRef = role.getParentNode();
                        IterableNodeList roleLinks = xmlDoc.query(securityRef, "./role-link[text()=" + xpathLiteral(ldapGroup) + "]");
                        if (roleLinks.getLength() > 0) 
                            continue;
                        Node parent = securityRef.getParentNode();
                        // The parent is null when the first-found reference was already detached
                        // for an earlier LDAP group of the same entry.
                        if (parent != null) {
                            parent.removeChild(securityRef);
                        }
                    }
                    // One security-role-ref is appended to the servlet per LDAP group, e.g.
                    // JazzAdmins mapped to cn=A gives role-name JazzAdmins with role-link cn=A.
                    securityRef = doc.createElement("security-role-ref");
                    role = doc.createElement("role-name");
                    role.appendChild(doc.createTextNode(jazzGroup));
                    securityRef.appendChild(role);
                    Node link = doc.createElement("role-link");
                    link.appendChild(doc.createTextNode(ldapGroup));
                    securityRef.appendChild(link);
                    servlet.appendChild(securityRef);
                }
            }
        }
        // Where a constraint already allows a mapped Jazz group, each of its LDAP groups is added
        // as another role-name unless already listed.
        IterableNodeList authConstraints = xmlDoc.query("//auth-constraint");
        for (Node authConstraint : authConstraints) {
            for (Entry<String, Set<String>> entry : jazzToLDAPGroupMapping.entrySet()) {
                String jazzGroup = entry.getKey();
                Node ldapNode;
                IterableNodeList jazz = xmlDoc.query(authConstraint, "./role-name[text()=" + xpathLiteral(jazzGroup) + "]");
                if (jazz.getLength() > 0) {
                    Set<String> ldapGroups = entry.getValue();
                    for (String ldapGroup : ldapGroups) {
                        IterableNodeList ldap = xmlDoc.query(authConstraint, "./role-name[text()=" + xpathLiteral(ldapGroup) + "]");
                        if (ldap.getLength() == 0) {
                            ldapNode = doc.createElement("role-name");
                            ldapNode.appendChild(doc.createTextNode(ldapGroup));
                            authConstraint.appendChild(ldapNode);
                        }
                    }
                }
            }
        }
        // Undeclared LDAP groups are collected into a single new security-role under the root
        // element, created only when the first one is needed.
        Node newSecurityRole = null;
        for (Set<String> ldapGroups : jazzToLDAPGroupMapping.values()) {
            for (String ldapGroup : ldapGroups) {
                // The query searches the whole document, so a group added earlier in this loop is
                // found and not added twice.
                IterableNodeList ldap = xmlDoc.query("//security-role/role-name[text()=" + xpathLiteral(ldapGroup) + "]");
                if (ldap.getLength() == 0) {
                    if (newSecurityRole == null) {
                        newSecurityRole = doc.createElement("security-role");
                        xmlDoc.rootElement().appendChild(newSecurityRole);
                    }
                    Node roleName = doc.createElement("role-name");
                    roleName.appendChild(doc.createTextNode(ldapGroup));
                    newSecurityRole.appendChild(roleName);
                }
            }
        }
    }

    /**
     * Quotes a value as an XPath 1.0 string literal, using concat() when it
     * contains both kinds of quotes.
     */
    private static String xpathLiteral(String value) {
        // A null value becomes the text "null".
        String text = String.valueOf(value);
        if (text.indexOf('\'') < 0) {
            return "'" + text + "'";
        }
        if (text.indexOf('"') < 0) {
            return "\"" + text + "\"";
        }
        // For It's "x" this yields concat('It',"'",'s "x"'), splitting around each apostrophe.
        return "concat('" + text.replace("'", "',\"'\",'") + "')";
    }

    private String xmlToString(Node node) throws TransformerException {
        Transformer serializer = getTransformer();
        // Leaving out the declaration keeps only element markup in the text that becomes a
        // comment.
        serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter writer = new StringWriter();
        Result transformResult = new StreamResult(writer);
        serializer.transform(new DOMSource(node), transformResult);
        return writer.getBuffer().toString();
    }

    /**
     * A new transformer per call with XML output, indentation and UTF-8 encoding.
     */
    private Transformer getTransformer() throws TransformerFactoryConfigurationError, TransformerConfigurationException {
        TransformerFactory tfactory = TransformerFactory.newInstance();
        Transformer serializer = tfactory.newTransformer();
        Properties oprops = new Properties();
        oprops.put(OutputKeys.METHOD, "xml"); // $NON-NLS-1$
        oprops.put(OutputKeys.INDENT, "yes"); // $NON-NLS-1$
        oprops.put(OutputKeys.ENCODING, "UTF-8"); // $NON-NLS-1$
        serializer.setOutputProperties(oprops);
        return serializer;
    }


    /**
     * A null value leaves the attribute off instead of writing it empty.
     */
    private void setAttr(Element realmElement, String attrName, String attrValue) {
        if (attrValue != null) {
            realmElement.setAttribute(attrName, attrValue);
        }
    }

}
