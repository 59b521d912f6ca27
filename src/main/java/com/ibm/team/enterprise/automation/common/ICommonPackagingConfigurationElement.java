/*
 * Declares an empty interface with no methods to implement.
 */
package com.ibm.team.enterprise.automation.common;

public interface ICommonPackagingConfigurationElement {

}
