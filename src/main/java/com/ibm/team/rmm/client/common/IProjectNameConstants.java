package com.ibm.team.rmm.client.common;

/**
 * Constants for system defined project names
 * 
 */
public interface IProjectNameConstants {
	// Domains project
	public static final String DOMAINS_PROJECT_NAME = "Domains"; //$NON-NLS-1$
	
	// System defined projects
	public static final String SYSTEM_DOMAINS_PROJECT_NAME = "[System Defined] Domains"; //$NON-NLS-1$
	/**
	 * Like the entry above, each system-defined name includes the literal "[System Defined] "
	 * prefix. These are marked non-translatable, so they must match exactly.
	 */
	public static final String DOCUMENTATION_DOMAINS_PROJECT_NAME = "[System Defined] Documentation Domains"; //$NON-NLS-1$
	public static final String SYSTEM_LINK_TYPES_PROJECT_NAME = "[System Defined] System Link Types"; //$NON-NLS-1$
	
	public static final String RSA_SYSTEM_DOMAINS_PROJECT_NAME = "[System Defined] Rational Software Architect Domains"; //$NON-NLS-1$
	
	public static final String TRANSFORMATION_DOMAINS_PROJECT_NAME = "[System Defined] Transformation Domains"; //$NON-NLS-1$
	
	public static final String AUTOSAR_SYSTEM_DOMAINS_PROJECT_NAME = "[System Defined] Rational Rhapsody AUTOSAR Domains"; //$NON-NLS-1$

}
