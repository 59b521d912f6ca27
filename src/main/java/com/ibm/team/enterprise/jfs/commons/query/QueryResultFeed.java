package com.ibm.team.enterprise.jfs.commons.query;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;

import java.util.List;

/**
 * This is the representation of a Query Result Feed using XPath to parse.
 * This makes it easier to parse some elements of the feed.
 * 
 */
@Namespace(prefix="atom", uri="http://www.w3.org/2005/Atom")
public interface QueryResultFeed {

  /**
   * Each Atom entry is one result row.
   */
  @XPathLocation(path="/atom:feed/atom:entry")
  List<ResultEntry> results();

  /**
   * Both prefixes are needed because the entry path goes from the Atom content element into SPARQL
   * result elements.
   */
  @Namespaces({
    @Namespace(prefix="atom", uri="http://www.w3.org/2005/Atom"),
    @Namespace(prefix="sparql", uri="http://www.w3.org/2005/sparql-results#")
  })
  interface ResultEntry {

    @XPathLocation(path="atom:content/sparql:result/sparql:binding")
    List<Binding> bindings();
    
  }

  @Namespace(prefix="sparql", uri="http://www.w3.org/2005/sparql-results#")
  interface Binding { 

    @XPathLocation(path="@name")
    String getName();
    
    /**
     * In the SPARQL results format a binding holds one value element, so at most one of getUri and
     * getLexicalValue is set.
     */
    @XPathLocation(path="sparql:uri")
    String getUri();
   
    @XPathLocation(path="sparql:literal")
    String getLexicalValue();
    
    @XPathLocation(path="sparql:literal/@datatype")
    String getDatatype();
    
  }

}
