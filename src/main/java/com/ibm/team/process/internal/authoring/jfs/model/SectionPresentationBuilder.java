/*
 * Builds section elements in the jtp 0.6 namespace and hands each field child in that namespace to
 * the shared INSTANCE builder. Every other child gets the superclass's default choice.
 */
package com.ibm.team.process.internal.authoring.jfs.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

/**
 * Parse section/field elements in a SectionPresentation element.
 */
public class SectionPresentationBuilder extends BasicElementBuilder {

  @Override
  public boolean handlesElement(String uri, String localName, String name) {
    // Both the local name and the exact namespace URI must match, so a section element in any
    // other namespace is not handled here.
    if (localName.equals("section") && "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(uri)) {
      return true;
    }
    return false;
  }
  
  @Override
  public AbstractElementBuilder childStart(String uri, String localName, String name, Attributes attributes, BuildContext buildContext)
      throws SAXParseException {
    if (localName.equals("field") && "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(uri)) {
      return INSTANCE;
    }
    return super.childStart(uri, localName, name, attributes, buildContext);
  }

}
