package com.ibm.rqm.keyword.common;

import com.ibm.rqm.planning.common.ICategoryHandle;
import com.ibm.rqm.planning.common.ISection;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.template.common.ITemplateHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;

import java.util.List;

/**
 * A keyword: a named action that the steps of test scripts run, done by a manual script or by
 * a script of an adapter for each execution channel.
 */
public interface IKeyword extends IKeywordHandle, IAuditable {

	/**
	 * The item type of keywords, in the keyword model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("Keyword", //$NON-NLS-1$
			"com.ibm.rqm.keyword"); //$NON-NLS-1$

	/**
	 * @return the numeric id of the keyword, unique in the repository
	 */
	public int getId();

	public String getName();

	public String getDescription();

	/**
	 * @return the id of the keyword in the addresses of the integration services
	 */
	public String getExternalId();

	public IContributorHandle getOwner();

	public IContributorHandle getOriginator();

	/**
	 * @return the script that runs the keyword unless a channel names another, or
	 *         <code>null</code>
	 */
	public IVersionedExecutionScriptHandle getVDefaultScript();

	/**
	 * @return the manual script of the keyword, or <code>null</code>
	 */
	public IVersionedExecutionScriptHandle getVManualScript();

	/**
	 * @return the scripts that run the keyword on given execution channels
	 */
	public List<IKeywordChannelScriptAssociationHandle> getChannelScriptRelation();

	/**
	 * @return the template the keyword's sections were made from, or <code>null</code>
	 */
	public ITemplateHandle getTemplate();

	public List<ISection> getSections();

	/**
	 * @return the categories the keyword is filed under
	 */
	public List<ICategoryHandle> getCollections();

	public boolean isArchived();
}
