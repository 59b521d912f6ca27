package com.ibm.rqm.planning.common;

import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;

import java.util.Date;

/**
 * A file attached to test artifacts: its stored content with a name, a description and a numeric
 * id that the web addresses of the attachment use.
 */
public interface IAttachment extends IAttachmentHandle, IItem {

	/**
	 * The item type of attachments, in the planning model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("Attachment", //$NON-NLS-1$
			IntegrationFrameworkConstants.PLANNING_eNS_URI);

	/**
	 * @return the numeric id of the attachment, unique in the repository
	 */
	public int getId();

	public String getName();

	public String getDescription();

	/**
	 * @return the stored file
	 */
	public IContent getContent();

	public IContributorHandle getCreator();

	public Date getCreationDate();

	public boolean isArchived();
}
