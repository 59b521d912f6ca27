package com.ibm.team.scm.common;

import java.util.Date;
import java.util.List;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;

/**
 * A change set: changes to versionables of one component.
 */
public interface IChangeSet extends IAuditable, IChangeSetHandle {

	/**
	 * The item type of changeSets.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("ChangeSet", "com.ibm.team.scm"); //$NON-NLS-1$ //$NON-NLS-2$

	String COMMENT_PROPERTY = "comment"; //$NON-NLS-1$

	String CHANGES_PROPERTY = "changes"; //$NON-NLS-1$

	String LAST_CHANGED_DATE_PROPERTY = "lastChangeDate"; //$NON-NLS-1$

	String COMPONENT_PROPERTY = "component"; //$NON-NLS-1$

	String AUTHOR_PROPERTY = "author"; //$NON-NLS-1$

	String ACTIVE_PROPERTY = "active"; //$NON-NLS-1$

	/**
	 * @return the changes of the change set, one for each versionable
	 */
	List<IChange> changes();

	/**
	 * @return the component the change set changes
	 */
	IComponentHandle getComponent();

	/**
	 * @return the comment of the change set
	 */
	String getComment();

	/**
	 * @return who made the change set
	 */
	IContributorHandle getAuthor();

	/**
	 * @return when the change set was last changed
	 */
	Date getLastChangeDate();

	/**
	 * @return whether the change set is still open for changes
	 */
	boolean isActive();

	/**
	 * @return the change set this one was copied from, or null
	 */
	IChangeSetHandle getOriginalChangeSet();

	/**
	 * @return the change set this one was made from, or null
	 */
	IChangeSetHandle getSourceChangeSet();
}
