package com.ibm.team.enterprise.automation.internal.ui.editors.common;

/**
 * 
 * Common interface for packaging configurations child elements. 
 *
 */
public interface ICommonPackagingConfigurationElement {

}
