package com.ibm.team.workitem.common.model;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemType;

/**
 * A file attached to work items: a name, a description and the stored content.
 */
public interface IAttachment extends IAuditable, IAttachmentHandle {

	/**
	 * The item type of attachments.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("Attachment", "com.ibm.team.workitem"); //$NON-NLS-1$ //$NON-NLS-2$

	String ID_PROPERTY = "id"; //$NON-NLS-1$
	String NAME_PROPERTY = "name"; //$NON-NLS-1$
	String DESCRIPTION_PROPERTY = "description"; //$NON-NLS-1$
	String CONTENT_PROPERTY = "content"; //$NON-NLS-1$
	String PROJECT_AREA_PROPERTY = "projectArea"; //$NON-NLS-1$

	/**
	 * All properties of an attachment.
	 */
	ItemProfile<IAttachment> FULL_PROFILE = ItemProfile.createFullProfile(ITEM_TYPE);

	/**
	 * The id and the name of an attachment.
	 */
	ItemProfile<IAttachment> SMALL_PROFILE = ItemProfile.createProfile(ITEM_TYPE, new String[] { ID_PROPERTY, NAME_PROPERTY });

	/**
	 * The small profile with the description, the content and the project area.
	 */
	ItemProfile<IAttachment> DEFAULT_PROFILE = SMALL_PROFILE.createExtension(new String[] { DESCRIPTION_PROPERTY, CONTENT_PROPERTY, PROJECT_AREA_PROPERTY });

	/**
	 * @return the number of the attachment, unique in its repository
	 */
	int getId();

	/**
	 * @return the file name of the attachment
	 */
	String getName();

	/**
	 * @param name the file name of the attachment
	 */
	void setName(String name);

	/**
	 * @return the description of the attachment
	 */
	String getDescription();

	/**
	 * @param description the description of the attachment
	 */
	void setDescription(String description);

	/**
	 * @return the stored content of the attachment
	 */
	IContent getContent();

	/**
	 * @param content the stored content of the attachment
	 */
	void setContent(IContent content);

	/**
	 * @return the project area the attachment belongs to
	 */
	IProjectAreaHandle getProjectArea();

	/**
	 * Sets the project area of this working copy, also when the attachment was saved before (its
	 * owner moved it to another project area).
	 */
	void patchProjectArea(IProjectAreaHandle projectArea);
}
