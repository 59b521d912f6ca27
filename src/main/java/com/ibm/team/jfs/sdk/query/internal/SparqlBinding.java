/*
 * Mutable holder for one SPARQL variable binding. The name is fixed at construction, and the
 * resource or literal parts are filled in afterwards through the setters. Nothing links the
 * fields: a URI and literal parts can both be set, and the getters return them whatever isLiteral
 * says.
 */
package com.ibm.team.jfs.sdk.query.internal;

import com.ibm.team.jfs.sdk.query.ISparqlBinding;

public class SparqlBinding implements ISparqlBinding {
    private String name;
    private String uri;
    private boolean isLiteral;
    private String lexicalForm;
    private String datatypeURI;
    private String language;
    
    public SparqlBinding(String name) {
        this.name = name;
    }
    
    /* 
     * @see com.ibm.team.jfs.sdk.query.ISparqlBinding#getLiteralDatatypeURI()
     */
    public String getLiteralDatatypeURI() {
        return datatypeURI;
    }

    /* 
     * @see com.ibm.team.jfs.sdk.query.ISparqlBinding#getLiteralLanguage()
     */
    public String getLiteralLanguage() {
        return language;
    }

    /* 
     * @see com.ibm.team.jfs.sdk.query.ISparqlBinding#getLiteralLexicalForm()
     */
    public String getLiteralLexicalForm() {
        return lexicalForm;
    }
    
    /* 
     * @see com.ibm.team.jfs.sdk.query.ISparqlBinding#getName()
     */
    public String getName() {
        return name;
    }

    /* 
     * @see com.ibm.team.jfs.sdk.query.ISparqlBinding#getURI()
     */
    public String getURI() {
        return uri;
    }
    
    /* 
     * @see com.ibm.team.jfs.sdk.query.ISparqlBinding#isLiteral()
     */
    public boolean isLiteral() {
        return isLiteral;
    }
    
    /* 
     * @see com.ibm.team.jfs.sdk.query.ISparqlBinding#isResource()
     */
    public boolean isResource() {
        // This is simply the negation of the literal flag. A new binding therefore reports itself
        // as a resource until setIsLiteral(true) is called, even if no URI was ever set.
        return !isLiteral;
    }

    /**
     * This flag alone decides both isLiteral and isResource.
     */
    public void setIsLiteral(boolean value) {
        this.isLiteral = value;
    }
    
    public void setLiteralDatatypeURI(String value) {
        this.datatypeURI = value;
    }
    
    public void setLiteralLanguage(String value) {
        this.language = value;
    }
    
    public void setLiteralLexicalForm(String value) {
        this.lexicalForm = value;
    }
    
    public void setURI(String value) {
        this.uri = value;
    }
}
