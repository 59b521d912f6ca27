package com.ibm.team.workitem.common.model;

import java.sql.Timestamp;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;

/**
 * A deliverable (a release) of a project area, which work items can be found in; it may name an
 * artifact, such as a build result or a snapshot.
 */
public interface IDeliverable extends IAuditable, IDeliverableHandle {

	/**
	 * The item type of deliverables.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("Deliverable", "com.ibm.team.workitem"); //$NON-NLS-1$ //$NON-NLS-2$

	String NAME_PROPERTY = "name"; //$NON-NLS-1$
	String PROJECT_AREA_PROPERTY = "projectArea"; //$NON-NLS-1$
	String CREATION_DATE_PROPERTY = "creationDate"; //$NON-NLS-1$
	String ARCHIVED_PROPERTY = "archived"; //$NON-NLS-1$
	String FILTERED_PROPERTY = "filtered"; //$NON-NLS-1$

	/**
	 * The profile of what a deliverable is listed by: name, project area, creation date and flags.
	 */
	ItemProfile<IDeliverable> SMALL_PROFILE = ItemProfile.createProfile(ITEM_TYPE, new String[] { NAME_PROPERTY, PROJECT_AREA_PROPERTY, CREATION_DATE_PROPERTY, ARCHIVED_PROPERTY, FILTERED_PROPERTY });

	/**
	 * The profile that fetches the whole deliverable.
	 */
	ItemProfile<IDeliverable> FULL_PROFILE = ItemProfile.createFullProfile(ITEM_TYPE);

	IProjectAreaHandle getProjectArea();

	String getName();

	void setName(String name);

	XMLString getHTMLDescription();

	void setHTMLDescription(XMLString description);

	/**
	 * @return the artifact the deliverable names, or null
	 */
	IItemHandle getArtifact();

	void setArtifact(IItemHandle artifact);

	Timestamp getCreationDate();

	void setCreationDate(Timestamp creationDate);

	boolean isArchived();

	void setArchived(boolean archived);

	/**
	 * @return true when the deliverable is private (left out of lists)
	 */
	boolean isFiltered();

	void setFiltered(boolean filtered);
}
