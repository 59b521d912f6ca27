package com.ibm.rqm.keyword.common;

import com.ibm.rational.test.lm.common.model.ChannelHandle;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

/**
 * The script that runs a keyword on an execution channel, or the keyword's default script.
 */
public interface IKeywordChannelScriptAssociation extends IKeywordChannelScriptAssociationHandle, IAuditable {

	/**
	 * The item type of keyword script associations, in the keyword model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("KeywordChannelScriptAssociation", //$NON-NLS-1$
			"com.ibm.rqm.keyword"); //$NON-NLS-1$

	/**
	 * Sets the keyword the association belongs to.
	 */
	public void setKeyword(IKeywordHandle keyword);

	/**
	 * Sets the state of the keyword the association belongs to.
	 */
	public void setKeywordStateId(UUID keywordStateId);

	/**
	 * @return the channel the script runs the keyword on, or <code>null</code>
	 */
	public ChannelHandle getChannel();

	public IVersionedExecutionScriptHandle getVScript();

	public void setVScript(IVersionedExecutionScriptHandle script);

	/**
	 * @return <code>true</code> if the script is the keyword's default script
	 */
	public boolean isDefaultScript();

	public IProjectAreaHandle getProjectArea();

	public void setProjectArea(IProjectAreaHandle projectArea);

	public void setSnapshot(boolean snapshot);

	public boolean isArchived();
}
