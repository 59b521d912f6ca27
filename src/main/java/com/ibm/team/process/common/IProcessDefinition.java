package com.ibm.team.process.common;

import com.ibm.team.repository.common.IItemType;

/**
 * A process definition: a process template that project areas are made from.
 */
public interface IProcessDefinition extends IProcessContainer, IProcessDefinitionHandle {

	/**
	 * The item type of process definitions.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("ProcessDefinition", ProcessCommon.NAMESPACE_URI); //$NON-NLS-1$

	String getProcessId();

	void setProcessId(String processId);

	String getUniqueProcessId();

	void setUniqueProcessId(String uniqueProcessId);

	String getProcessContentPath();

	void setProcessContentPath(String path);

	String getProcessContentURL();

	String getOwningApplicationKey();

	void setOwningApplicationKey(String key);
}
