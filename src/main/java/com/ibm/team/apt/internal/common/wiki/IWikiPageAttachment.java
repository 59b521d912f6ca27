package com.ibm.team.apt.internal.common.wiki;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;

/**
 * A file attached to a wiki page: its name, description, content and who attached it.
 */
public interface IWikiPageAttachment extends IAuditable, IWikiPageAttachmentHandle {

	/**
	 * The item type of wiki page attachments.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("WikiPageAttachment", "com.ibm.team.apt"); //$NON-NLS-1$ //$NON-NLS-2$

	String getName();

	void setName(String name);

	String getDescription();

	void setDescription(String description);

	IContent getContent();

	void setContent(IContent content);

	IContributorHandle getCreator();

	void setCreator(IContributorHandle creator);

	/**
	 * @param owner the page the file is attached to
	 */
	void setOwner(IWikiPageHandle owner);
}
