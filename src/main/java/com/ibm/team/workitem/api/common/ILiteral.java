/*
 * Marker for literal values, which carry only the label and icon of a configuration item.
 */
package com.ibm.team.workitem.api.common;

public interface ILiteral extends IConfigurationItem {}
