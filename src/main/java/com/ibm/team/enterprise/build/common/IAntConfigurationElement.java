/*
 * Holds the identifier string of the Ant configuration element.
 */
package com.ibm.team.enterprise.build.common;

public interface IAntConfigurationElement {

    public static final String ELEMENT_ID = "com.ibm.teamp.build.ant";	//$NON-NLS-1$
    
}
