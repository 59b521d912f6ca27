package com.ibm.team.lpa.templates.internal.xml;

/**
 * These are local names. They only identify an element together with DC_NS as the namespace URI.
 */
public interface IDublinCoreNS
{

    /*
     * Dublin Core terms namespace
     */
    public static final String DC_NS = "http://purl.org/dc/terms/"; //$NON-NLS-1$

    // Ids of elements
    public static final String DC_IDENTIFIER = "identifier"; //$NON-NLS-1$
    public static final String DC_TITLE = "title"; //$NON-NLS-1$
    public static final String DC_DESCRIPTION = "description"; //$NON-NLS-1$
    public static final String DC_CREATOR = "creator"; //$NON-NLS-1$
    public static final String DC_LANGUAGE = "language"; //$NON-NLS-1$
    public static final String DC_SUBJECT = "subject"; //$NON-NLS-1$

}
