/*
 * Describes a query result delivered as an Atom feed whose entries carry SPARQL result bindings.
 * The string constants name the Atom and SPARQL-results elements and attributes that the parsing
 * builders and entry elements match against. A result exposes one feed. The feed exposes its
 * update stamp, its paging links and its entries, and each entry exposes its own URI and its list
 * of bindings.
 */
package com.ibm.team.process.internal.authoring.common.model;

import java.util.List;

public interface IQueryResult {

    public static final String XMLNS_ATOM = "http://www.w3.org/2005/Atom";
    public static final String XMLNS_SPARQL = "http://www.w3.org/2005/sparql-results#";
    public static final String LINK = "link";
    public static final String REL = "rel";
    public static final String SELF = "self";
    public static final String HREF = "href";
    public static final String CONTENT = "content";
    public static final String RESULT = "result";
    /**
     * BINDING, NAME, URI, LITERAL and DATA_TYPE name a SPARQL binding element, its name attribute,
     * its uri or literal child, and the literal's datatype attribute.
     */
    public static final String BINDING = "binding";
    public static final String NAME = "name";
    public static final String URI = "uri";
    public static final String LITERAL = "literal";
    public static final String DATA_TYPE = "datatype";
    
    public static final String FEED = "feed";
    public static final String UPDATED = "updated";
    public static final String ENTRY = "entry";
    public static final String FIRST = "first";
    public static final String PREVIOUS = "previous";
    public static final String NEXT = "next";
    public static final String LAST = "last";

    /**
     * One named variable binding: getUri holds a URI value, while getLexicalValue together with
     * getDatatype hold a literal value.
     */
    public interface IBinding {
        
        public String getName();
        
        public String getUri();
        
        public String getLexicalValue();
        
        public String getDatatype();
        
    }

    public interface IResultEntry {
        
        /**
         * Returns the url used to access this specific entry
         */
        public String getEntryUri();
        
        public List<IBinding> getBindings();
        
    }

    public interface IFeed {
        
        public String getUpdated();
        
        public String getFirstPageUri();
        
        public String getPreviousPageUri();
        
        public String getNextPageUri();
        
        public String getLastPageUri();
        
        public List<IResultEntry> getEntries();
        
    }

    /**
     * Returns the feed of the query result
     */
    public IFeed getFeed();
    
}
