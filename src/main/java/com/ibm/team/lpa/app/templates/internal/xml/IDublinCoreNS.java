package com.ibm.team.lpa.app.templates.internal.xml;

/**
 * Define constants representing namespace and values of DublinCore metadata descriptions. 
 */
public interface IDublinCoreNS {
    /** namespace */
    static final public String DC_NS = "http://purl.org/dc/terms/"; //$NON-NLS-1$
    
    /** Identifier for an template */
    static final public String DC_IDENTIFIER = "identifier"; //$NON-NLS-1$
    
    /* the name of a life cycle template. */
    static final public String DC_TITLE = "title"; //$NON-NLS-1$
    
    /* long description of coverage of a life cycle template. */
    static final public String DC_DESCRIPTION = "description"; //$NON-NLS-1$
    
    /* short description of coverage of a life cycle template. */
    static final public String DC_SCENARIODESCRIPTION = "scenariodescription"; //$NON-NLS-1$

    /* the prefix for all new LC project names */
    static final public String DC_PROJECTNAMEPREFIX = "projectnameprefix"; //$NON-NLS-1$
    
    /* the creator of a life cycle template. */
    static final public String DC_CREATOR = "creator"; //$NON-NLS-1$

    /* locale specific "xml:lang" defines the language the title and description are specific for. */
    static final public String DC_LANGUAGE = "language"; //$NON-NLS-1$

    /* several occurrences of dc:subject */
    static final public String DC_SUBJECT = "subject"; //$NON-NLS-1$
}
