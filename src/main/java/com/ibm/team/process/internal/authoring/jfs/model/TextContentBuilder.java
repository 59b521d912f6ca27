/*
 * Builds TextContent elements in the jtp 0.6 namespace and picks a builder for each child.
 */
package com.ibm.team.process.internal.authoring.jfs.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Parse TextContent elements.
 */
public class TextContentBuilder extends BasicElementBuilder {
  private static final NlsElementBuilder nlsElementBuilder = new NlsElementBuilder();

  @Override
  public boolean handlesElement(String uri, String localName, String name) {
    if (localName.equals("TextContent") && "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(uri)) {
      return true;
    }
    return false;
  }
  
  @Override
  public AbstractElementBuilder childStart(String uri, String localName, String name, Attributes attributes, BuildContext buildContext)
      throws SAXParseException {
    // A child carrying an rdf:resource attribute is tested first, so a reference child goes to
    // INSTANCE even if the NLS builder would also accept it.
    if (attributes.getValue("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource") != null) {
      return INSTANCE;
    }
    if (nlsElementBuilder.handlesElement(uri, localName, name)) {
      return nlsElementBuilder;
    }
    // Every other child is built as a plain property element.
    return PropertyElementBuilder.INSTANCE;
  }

}
