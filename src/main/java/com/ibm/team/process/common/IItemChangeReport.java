package com.ibm.team.process.common;

/**
 * The process items an operation added, changed and deleted.
 */
public interface IItemChangeReport {

	IProcessItem[] getAddedProcessItems();

	IProcessItem[] getUpdatedProcessItems();

	IProcessItem[] getDeletedProcessItems();
}
