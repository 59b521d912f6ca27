/*
 * Marker for work item types; it adds nothing to the label and icon of a configuration item.
 */
package com.ibm.team.workitem.api.common;

public interface IWorkItemType extends IConfigurationItem {
}
