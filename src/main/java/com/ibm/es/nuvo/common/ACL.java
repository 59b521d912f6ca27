/*
 * Holds an access-control domain and an ordered list of token strings. It can be read from XML
 * through ParseTree registrations and written back through XMLTagger, both using the acl, domain
 * and token names. Tokens are either added raw or built by generateACLToken in the form
 * principal|level|flag.
 */
package com.ibm.es.nuvo.common;

import com.ibm.es.nuvo.util.XMLTagger;
import com.ibm.es.nuvo.util.parser.ParseTree;

import java.util.ArrayList;
import java.util.List;

public class ACL {

  private static final String copyright = "Example Corp Confidential OCO Source Materials 5724-R21 \u00a9 Copyright Example Corp.  2006, 2007.   All Rights Reserved. The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";

  private List<String> acls = new ArrayList<String>();

  private String domain;

  // element and attribute names for support in parse tree and XML conversion
  private static final String ACLElement = "acl";

  private static final String DomainElement = "domain";

  private static final String ACLTokenElement = "token";

  /**
   * Prepares the parse tree so that it can read the content of an ACL from an XML file
   * 
   * @param parentPath
   *          Path to the parent of this ACL node
   * @param tree
   *          The parse tree to prepare
   */
  public static void prepareParseTree(String parentPath, ParseTree tree) {
    // Normalises the path so that both "a" and "a/" register "a/acl".
    if (!parentPath.endsWith("/"))
      parentPath = parentPath + "/";
    tree.addSetSubcomponent(parentPath + ACLElement, "createACL",
        new String[] { ACL.DomainElement }, new String[] { null });
    // The token and domain paths below are children of the acl element.
    parentPath += ACLElement + "/";
    tree.addCallMethod(parentPath + ACLTokenElement, "addToken");
    tree.addCallMethod(parentPath + DomainElement, "setDomain");
  }

  public void writeTo(XMLTagger tagger) {
    tagger.openStartElement(ACLElement);
    // The domain goes out as an attribute of acl, and each token becomes a child element, in list
    // order.
    tagger.writeAttr(DomainElement, domain);
    tagger.closeTag();
    for (String acl : acls) {
      tagger.startElement(ACLTokenElement);
      tagger.writeText(acl);
      tagger.endElement(ACLTokenElement);
    }
    tagger.endElement(ACLElement);
  }

  @Override
  public boolean equals(Object o) {
    boolean ret = false;
    if (o instanceof ACL) {
      ACL other = (ACL) o;
      // List equality is order-sensitive: tokens [x,y] and [y,x] make two ACLs unequal.
      ret = acls.equals(other.acls);
      if (ret)
        ret = domain != null ? domain.equals(other.domain) : other.domain == null;
    }
    return ret;
  }

  @Override
  public int hashCode() {
    // The hash ignores the domain. It stays consistent with equals, because equal ACLs always have
    // equal token lists.
    return acls.hashCode();
  }

  /**
   * Package-private; leaves domain null until it is set.
   */
  ACL() {
  }

  public void addToken(String token) {
    acls.add(token);
  }

  public ACL(String domain) {
    this();
    this.domain = domain;
  }

  public void addACLToken(String principal, int level, boolean partial) {
    acls.add(generateACLToken(principal, level, partial));
  }

  /**
   * Returns the internal list itself, so a caller's changes alter this ACL and its equals and hash
   * results.
   */
  public List<String> getACLTokens() {
    return acls;
  }

  public String getDomain() {
    return domain;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder(64);
    sb.append("Domain : ").append(domain).append(", Tokens : ").append(acls);
    return sb.toString();
  }

  /**
   * For example, ("group1", 3, true) gives "group1|3|1", and partial false gives the trailing
   * digit 0.
   */
  public static String generateACLToken(String principal, int level, boolean partial) {
    StringBuilder builder = new StringBuilder(32).append(principal).append('|').append(level)
        .append('|').append(partial ? 1 : 0);
    return builder.toString();
  }

}
