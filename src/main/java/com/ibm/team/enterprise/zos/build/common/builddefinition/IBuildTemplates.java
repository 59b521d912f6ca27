package com.ibm.team.enterprise.zos.build.common.builddefinition;

/**
 * Interface that define build template id's for the Jazz for z/OS build toolkit.
 *
 */
public interface IBuildTemplates {

	/**
     * Default Ant build configuration element template id.
     */
    public static final String TEMPLATE_ID_ANTZ = "com.ibm.teamz.build.antz"; //$NON-NLS-1$
	
}
