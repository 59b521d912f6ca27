/*
 * Builds an XPath expression by appending text to one growing buffer, so each call extends the
 * path left by earlier calls in order. Qualified names are written as prefix, colon and local
 * name, with the prefix looked up from the held namespace context by URI.
 */
package com.ibm.team.calm.foundation.common;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;

/**
 * Builds XPath query strings, resolving namespace prefixes through a namespace context.
 */
public class XPathQuery {
  
  private static final String EMPTY_XPATH = ""; //$NON-NLS-1$
  
  private StringBuilder fPath;
  
  private NamespaceContext fContext;
  
  public XPathQuery() {
    this(EMPTY_XPATH);
  }
  
  public XPathQuery(CharSequence path) {
    fPath = new StringBuilder(path);
    // With no context supplied, prefixes come from the default namespace context.
    fContext = Namespaces.createDefaultContext();
  }
  
  public XPathQuery(CharSequence path, NamespaceContext namespaceContext) {
    fPath = new StringBuilder(path);
    fContext = namespaceContext;
  }
  
  /**
   * Starts from an empty path so the result is exactly the one qualified name.
   */
  public XPathQuery(QName ref) {
    this(EMPTY_XPATH);
    addRef(ref);
  }
  
  public XPathQuery addRef(String nsURI, String name) {
    final String prefix = fContext.getPrefix(nsURI);
    // For example, prefix "a" and name "b" append "a:b".
    fPath.append(prefix).append(':').append(name);
    return this;
  }
  
  public XPathQuery addRef(QName ref) {
    final String prefix = fContext.getPrefix(ref.getNamespaceURI());
    fPath.append(prefix).append(':').append(ref.getLocalPart());
    return this;
  }
  
  public XPathQuery addRef(Property ref) {
    final String prefix = fContext.getPrefix(ref.getNamespaceURI());
    fPath.append(prefix).append(':').append(ref.getName());
    return this;
  }
  
  /**
   * Appended verbatim, with no separator or escaping added.
   */
  public XPathQuery add(String string) {
    fPath.append(string);
    return this;
  }
  
  public XPathQuery add(char string) {
    fPath.append(string);
    return this;
  }
  
  public String getXPath() {
    return fPath.toString();
  }
  
  public NamespaceContext getNamespaceContext() {
    return fContext;
  }
}
