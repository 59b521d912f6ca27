/*
 * Marks a work item reference as an item handle, adding no members.
 */
package com.ibm.team.workitem.web.model;

public interface IWorkItemHandle extends IItemHandle {

}
