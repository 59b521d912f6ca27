/*
 * Declares the fields of a project-area XML document, with each getter bound by an XPath
 * expression in the jp06 namespace; ProjectAreaResource implements it over RDF.
 */
package com.ibm.team.lpa.common.clients;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;

@Namespaces({@Namespace(prefix="jp06", uri="http://galbenia.net/xmlns/prod/jazz/process/0.6/")})
public interface ProjectArea extends ProcessResource {

   // The name is read from an attribute of the element, while every other field below comes from a
   // child element.
   @XPathLocation(path="@jp06:name")
   public String getName();

   @XPathLocation(path="jp06:summary")
   public String getSummary();

   @XPathLocation(path="jp06:description")
   public String getDescription();

   @XPathLocation(path="jp06:url")
   public String getUrl();

   @XPathLocation(path="jp06:roles-url")
   public String getRolesUrl();

   @XPathLocation(path="jp06:links-url")
   public String getLinksUrl();

   @XPathLocation(path="jp06:members-url")
   public String getMembersUrl();

   @XPathLocation(path="jp06:project-admins-url")
   public String getProjectAdminsUrl();

   @XPathLocation(path="jp06:read-access-list-url")
   public String getAclUrl();

   // The three visibility flags are boxed Booleans, each read from its own child element.
   @XPathLocation(path="jp06:access-public")
   public Boolean isPublicAccess();
   
   @XPathLocation(path="jp06:access-visible-to-access-list")
   public Boolean isAclAccess();
   
   @XPathLocation(path="jp06:access-visible-to-members")
   public Boolean isMemberAccess();

   @XPathLocation(path="jp06:archived")
   public Boolean getArchived();

   // The modification time is returned as text and is not parsed here.
   @XPathLocation(path="jp06:modified")
   public String getModified();
   
}
