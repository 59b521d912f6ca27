/*
 * Decides whether a user may read a project area by fetching the project's RDF/XML once in the
 * constructor and reading access flags from it through annotated binding interfaces. If the public
 * flag is set, nothing more is fetched. Otherwise the member-list, read-access-list and admin-list
 * URLs are read from that document, each list is fetched, and its user URLs are gathered into one
 * set. accessPermitted then answers from this state with no further requests.
 */
package com.ibm.team.vvc.server.core.services.internal;

import com.google.common.base.Charsets;
import com.google.common.collect.Sets;
import com.ibm.team.jfs.app.xml.binding.BindingFactory;
import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.server.common.util.ConverterUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Utility class to determine access to project areas. Instantiating instances is rather expensive, because it
 * fetches and parses the project area and the content of its access lists.
 */
public class ProjectAreaAccessControl {
  private String projectUri;
  /**
   * Raw project document; isTrue and addUsers each re-parse it from UTF-8 bytes, so it must be set
   * before either runs.
   */
  private String projectResource;
  private boolean isPublic = false;
  /**
   * Stays null for public projects; accessPermitted never reads it then because the public check
   * returns first.
   */
  private Set<String> whiteList;

  /**
   * @param userUri
   * @return true if the project area is public or the user is on one of its white-listed user lists.
   */
  boolean accessPermitted(String userUri) {
    if (isPublic) {
      return true;
    }
    // Exact string match, so a user URI written in another form than the list's entry is not
    // found.
    return whiteList.contains(userUri);
  }

  ProjectAreaAccessControl(final String projectUri) {
    this.projectUri = projectUri;
    final JfsHttpService httpService = RequestContext.SYSTEM_CONTEXT.getHttpService();
    HttpResponse response = null;
    try {
      // The finally block releases this response even when the constructor returns early for a
      // public project.
      response = httpService.getResource(projectUri, "application/rdf+xml", JfsHttpService.Options.NO_CONVERSION, new Header[] {});
      projectResource = ConverterUtil.toString(response);
      isPublic = isTrue(IsPublic.class);
      if (isPublic) {
        return; // nothing else to do
      }
      // Must exist before any addUsers call, since addUsers adds straight into it.
      whiteList = Sets.newHashSet();
      if (isTrue(IsVisibleToMembers.class)) {
        addUsers(MemberListUrl.class, UserList.class);
      }
      if (isTrue(IsVisibleToAccessList.class)) {
        addUsers(AccessListUrl.class, UserList.class);
      }
      // project admins always have access
      addUsers(AdminListUrl.class, AdminList.class);
    } catch (Exception e) {
      // Every failure from fetching or binding, checked or not, reaches this handler.
      ServerRuntimeException.propagate(e);
    } finally {
      httpService.cleanup(response);
    }
  }
  
  /**
   * Binds the given interface against a fresh stream over projectResource and reads its single
   * value; Boolean.parseBoolean is true only for "true" in any case, so a null or other value
   * counts as false.
   */
  private boolean isTrue(final Class<? extends BooleanElement> booleanElement) throws SAXException, IOException, ParserConfigurationException {
    final BooleanElement element = (BooleanElement) new BindingFactory().createBinding(booleanElement, new ByteArrayInputStream(projectResource.getBytes(Charsets.UTF_8)));
    final String bool = element.get();
    return Boolean.parseBoolean(bool);
  }
  
  /**
   * Two-step lookup: the first class finds the list URL inside the project document, the second
   * binds the fetched list body to pull out user URLs.
   */
  private void addUsers(final Class<? extends UserListElement> userListElement, final Class<? extends BaseUserList> userListContentsElement) throws SAXException, IOException, ParserConfigurationException {
    final UserListElement userListUrl = (UserListElement) new BindingFactory().createBinding(userListElement, new ByteArrayInputStream(projectResource.getBytes(Charsets.UTF_8)));
    final String listUrl  = userListUrl.getUrl();
    final JfsHttpService httpService = RequestContext.SYSTEM_CONTEXT.getHttpService();
    HttpResponse response = null;
    try {
      response = httpService.getResource(listUrl, "application/rdf+xml", JfsHttpService.Options.NO_CONVERSION, new Header[] {});
      // The entity stream is bound directly, so it has to be consumed here before cleanup releases
      // the response.
      final BaseUserList userList = (BaseUserList) new BindingFactory().createBinding(userListContentsElement, response.getEntity().getContent());
      final List<String> users = userList.getUsers();
      Logger.getLogger(getClass()).info("Adding whilte-listed users for project " + projectUri + ": " + users);
      // Set semantics store a user once even when several lists name them, e.g. an admin who is
      // also a member.
      whiteList.addAll(users);
    } finally {
      httpService.cleanup(response);
    }
  }
  
  /**
   * Flag elements are read as text and turned into booleans by isTrue.
   */
  private static interface BooleanElement {
    public String get();
  }
  
  /**
   * Each implementation points at a different URL element in the project document; addUsers
   * fetches whatever URL it yields.
   */
  private static interface UserListElement {
    public String getUrl();
  }
  
  private static interface BaseUserList {
    List<String> getUsers();
  }
  
  @Namespaces(@Namespace(prefix = "jp06", uri = "http://galbenia.net/xmlns/prod/jazz/process/0.6/"))
  private static interface MemberListUrl extends UserListElement {
    @Override
    @XPathLocation(path = "jp06:members-url")
    String getUrl();
  }
  
  @Namespaces(@Namespace(prefix = "jp06", uri = "http://galbenia.net/xmlns/prod/jazz/process/0.6/"))
  private static interface AccessListUrl extends UserListElement {
    @Override
    @XPathLocation(path = "jp06:read-access-list-url")
    String getUrl();
  }
  
  @Namespaces(@Namespace(prefix = "jp06", uri = "http://galbenia.net/xmlns/prod/jazz/process/0.6/"))
  private static interface AdminListUrl extends UserListElement {
    @Override
    @XPathLocation(path = "jp06:project-admins-url")
    String getUrl();
  }
  
  @Namespaces(@Namespace(prefix = "jp06", uri = "http://galbenia.net/xmlns/prod/jazz/process/0.6/"))
  private static interface IsPublic extends BooleanElement {
    @Override
    @XPathLocation(path = "jp06:access-public")
    String get();
  }
  
  @Namespaces(@Namespace(prefix = "jp06", uri = "http://galbenia.net/xmlns/prod/jazz/process/0.6/"))
  private static interface IsVisibleToMembers extends BooleanElement {
    @Override
    @XPathLocation(path = "jp06:access-visible-to-members")
    String get();
  }
    
  @Namespaces(@Namespace(prefix = "jp06", uri = "http://galbenia.net/xmlns/prod/jazz/process/0.6/"))
  private static interface IsVisibleToAccessList extends BooleanElement {
    @Override
    @XPathLocation(path = "jp06:access-visible-to-access-list")
    String get();
  }
  
  /**
   * The leading // matches user-url elements at any depth of the fetched list; used for member and
   * read-access lists.
   */
  @Namespaces(@Namespace(prefix = "jp06", uri = "http://galbenia.net/xmlns/prod/jazz/process/0.6/"))
  private static interface UserList extends BaseUserList {
    @Override
    @XPathLocation(path = "//jp06:user-url")
    List<String> getUsers();
  }
  
  /**
   * Admin lists nest the URL as a url child of user, so they need this separate path.
   */
  @Namespaces(@Namespace(prefix = "jp06", uri = "http://galbenia.net/xmlns/prod/jazz/process/0.6/"))
  private static interface AdminList extends BaseUserList {
    @Override
    @XPathLocation(path = "//jp06:user/jp06:url")
    List<String> getUsers();
  }
  
}
