/*
 * Sits above the document root: it claims no element itself. It hands the top element to the root
 * builder it was given whenever that builder accepts it, and otherwise falls back to the
 * superclass's default choice.
 */
package com.ibm.team.process.internal.authoring.jfs.model;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;

public class StartBuilder extends AbstractElementBuilder {
  
  private AbstractElementBuilder fRootBuilder;
  
  public StartBuilder(AbstractElementBuilder rootBuilder) {
    fRootBuilder = rootBuilder;
  }

  @Override
  public boolean handlesElement(String uri, String localName, String qName) {
    // Always false, so this builder is chosen only by being the starting point, never by matching
    // an element name.
    return false;
  }
  
  @Override
  public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext buildContext)
      throws SAXParseException {
    if (fRootBuilder.handlesElement(uri, localName, qName)) {
      return fRootBuilder;
    }
    return super.childStart(uri, localName, qName, attributes, buildContext);
  }
}
