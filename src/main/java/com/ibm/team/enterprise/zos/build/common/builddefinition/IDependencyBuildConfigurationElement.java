package com.ibm.team.enterprise.zos.build.common.builddefinition;

/**
 * Extends IAntzConfigurationElement, adding 
 * specific properties for the Jazz for z/OS build dependency. 
 */
public interface IDependencyBuildConfigurationElement extends IAntzConfigurationElement {
    
    /**
     * Build configuration element id.
     */
    public static final String ELEMENT_ID = "com.ibm.teamz.build.dependency"; //$NON-NLS-1$
    
    /**
     * Build default configuration element template id.
     */
    public static final String TEMPLATE_ID = "com.ibm.teamz.build.dependency.template"; //$NON-NLS-1$

}
