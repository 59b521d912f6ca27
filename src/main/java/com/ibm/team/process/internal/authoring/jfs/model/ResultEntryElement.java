/*
 * Holds one parsed result entry and pulls its entry URI and its bindings out of the child elements
 * the first time either getter asks. The entry URI comes from an Atom link with rel="self" and,
 * failing that, from the first resource child found inside a binding. Each binding child of the
 * result element under the Atom content element becomes a Binding with its name and its uri or
 * literal value. Both getters run populate, which does its work only once per entry.
 */
package com.ibm.team.process.internal.authoring.jfs.model;

import com.ibm.team.process.internal.authoring.app.model.Binding;
import com.ibm.team.process.internal.authoring.app.model.IQueryResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;

public class ResultEntryElement extends AbstractElement implements IQueryResult.IResultEntry {
  private String entryUri;
  /**
   * Stays null until populate runs; after that it is never null again, which is what makes
   * populate run only once.
   */
  private List<IQueryResult.IBinding> bindings;

  protected ResultEntryElement(AbstractElement parent, String namespaceURI, String name, Attributes attributes) {
    super(parent, namespaceURI, name, attributes);
  }
  
  private void populate() {
    if (bindings != null) {
      return;
    }
    
    bindings = new ArrayList<IQueryResult.IBinding>();
    
    // find the child with the links
    AbstractElement contentElement = null;
    for (Object child : getChildElements()) {
      AbstractElement element = (AbstractElement) child;
      // Only a self link counts, and the first one found is kept.
      if (entryUri == null && element.getName().equals("link") && "http://www.w3.org/2005/Atom".equals(element.getNamespaceURI())) {
        // atom
        if ("self".equals(element.getAttribute("rel"))) {
          entryUri = element.getAttribute("href");
        }
      }
      
      if (contentElement == null && element.getName().equals("content") && "http://www.w3.org/2005/Atom".equals(element.getNamespaceURI())) {
        contentElement = element;
      }
      
      // The scan stops as soon as both the self link and the content element are found.
      if (entryUri != null && contentElement != null) {
        break;
      }
    }
    
    if (contentElement != null) {
      // find the result element
      AbstractElement resultElement = null;
      // Only the first child named result is used; its namespace is not checked.
      for (Object child : contentElement.getChildElements()) {
        AbstractElement element = (AbstractElement) child;
        if (element.getName().equals("result")) {
          resultElement = element;
          break;
        }
      }
      
      if (resultElement != null) {
        // find bindings
        for (Object child : resultElement.getChildElements()) {
          // Every child of the result element must be a PropertyElement, or the cast fails.
          PropertyElement element = (PropertyElement) child;
          if (element.getName().equals("binding")) {
            Binding binding = new Binding();
            bindings.add(binding);
            binding.setName(element.getAttribute("name"));
            // read the uri, literal and resource children of the binding
            for (Object childObject : element.getChildElements()) {
              PropertyElement childElement = (PropertyElement) childObject;
              // A child named uri or literal sets its value and moves on, so those children are
              // never read as resource.
              if ("uri".equals(childElement.getName())) {
                binding.setUri(childElement.getTextContent());
                continue;
              }
              if ("literal".equals(childElement.getName())) {
                binding.setLexicalValue(childElement.getTextContent());
                binding.setDataType(childElement.getAttribute("datatype"));
                continue;
              }
              // A resource child fills the entry URI only when no self link was found and no
              // earlier resource has filled it.
              if (entryUri == null && "resource".equals(childElement.getName())) {
                entryUri = childElement.getAttribute("uri");
              }
            }
          }
        }
      }
    }
    
    // An empty list is replaced by the shared immutable empty list; it is still non-null, so
    // populate does not run again.
    if (bindings.isEmpty()) {
      bindings = Collections.emptyList();
    }
  }

  @Override
  public List<IQueryResult.IBinding> getBindings() {
    populate();
    return bindings;
  }

  @Override
  public String getEntryUri() {
    populate();
    return entryUri;
  }

}
