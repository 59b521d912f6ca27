package com.ibm.team.apt.internal.common.wiki;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;

/**
 * A wiki page: a named page of wiki text that belongs to an owner item (a plan, for instance).
 */
public interface IWikiPage extends IAuditable, IWikiPageHandle {

	/**
	 * The item type of wiki pages.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("WikiPage", "com.ibm.team.apt"); //$NON-NLS-1$ //$NON-NLS-2$

	String NAME_PROPERTY = "name"; //$NON-NLS-1$

	String OWNER_PROPERTY = "owner"; //$NON-NLS-1$

	String CONTENT_PROPERTY = "content"; //$NON-NLS-1$

	String getName();

	void setName(String name);

	/**
	 * @return the title that the page shows
	 */
	String getLabel();

	/**
	 * @return the version of the format of the page's content
	 */
	String getVersion();

	/**
	 * @return the id of the page in its wiki
	 */
	String getWikiID();

	void setWikiID(String wikiID);

	IItemHandle getOwner();

	void setOwner(IItemHandle owner);

	IContent getContent();

	void setContent(IContent content);

	void setCreator(IContributorHandle creator);
}
