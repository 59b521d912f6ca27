package com.ibm.team.jfs.sdk.query;

/**
 * One variable of a SELECT row. When isLiteral is true, read the literal getters; otherwise read
 * getURI. isResource and isLiteral are meant to be opposites, so check one of them before choosing
 * getters.
 */
public interface ISparqlBinding {
    
    /**
     * @return the URI for a resource variable binding
     */
    public String getURI();
    
    /**
     * @return the lexical form for a literal variable binding
     */
    public String getLiteralLexicalForm();
    
    /**
     * @return the URI of the type for a literal variable binding (null if the literal does not have a type)
     */
    public String getLiteralDatatypeURI();
    
    /**
     * @return the language for a literal variable binding (null if the literal does not have a language)
     */
    public String getLiteralLanguage();
    
        /**
     * @return true iff the variable is bound to a literal
     */
    public boolean isLiteral();
    
    /**
     * @return true iff the variable is bound to a resource
     */
    public boolean isResource();
    
    /**
     * @return the variable name without a leading '?' (e.g. ?XYZ --> XYZ)
     */
    public String getName();
}
