package com.ibm.team.workitem.common.model;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;

/**
 * A work item. The property names below are also the ids of the built-in attributes.
 */
public interface IWorkItem extends IAuditable, IWorkItemHandle {

	/**
	 * The item type of work items.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("WorkItem", "com.ibm.team.workitem"); //$NON-NLS-1$ //$NON-NLS-2$

	String ID_PROPERTY = "id"; //$NON-NLS-1$
	String TYPE_PROPERTY = "workItemType"; //$NON-NLS-1$
	String SUMMARY_PROPERTY = "summary"; //$NON-NLS-1$
	String DESCRIPTION_PROPERTY = "description"; //$NON-NLS-1$
	String PROJECT_AREA_PROPERTY = "projectArea"; //$NON-NLS-1$
	String OWNER_PROPERTY = "owner"; //$NON-NLS-1$
	String CREATOR_PROPERTY = "creator"; //$NON-NLS-1$
	String CREATION_DATE_PROPERTY = "creationDate"; //$NON-NLS-1$
	String STATE_PROPERTY = "internalState"; //$NON-NLS-1$
	String RESOLUTION_PROPERTY = "internalResolution"; //$NON-NLS-1$
	String RESOLUTION_DATE_PROPERTY = "resolutionDate"; //$NON-NLS-1$
	String SEVERITY_PROPERTY = "internalSeverity"; //$NON-NLS-1$
	String PRIORITY_PROPERTY = "internalPriority"; //$NON-NLS-1$
	String CATEGORY_PROPERTY = "category"; //$NON-NLS-1$
	String TARGET_PROPERTY = "target"; //$NON-NLS-1$
	String FOUND_IN_PROPERTY = "foundIn"; //$NON-NLS-1$
	String DUE_DATE_PROPERTY = "dueDate"; //$NON-NLS-1$
	String DURATION_PROPERTY = "duration"; //$NON-NLS-1$
	String CORRECTED_ESTIMATE_PROPERTY = "correctedEstimate"; //$NON-NLS-1$
	String TIME_SPENT_PROPERTY = "timeSpent"; //$NON-NLS-1$
	String TAGS_PROPERTY = "internalTags"; //$NON-NLS-1$
	String COMMENTS_PROPERTY = "internalComments"; //$NON-NLS-1$
	String SUBSCRIPTIONS_PROPERTY = "internalSubscriptions"; //$NON-NLS-1$

	/**
	 * The properties that hold the values of custom attributes: the item's extension entries, one
	 * property a value type.
	 */
	List<String> CUSTOM_ATTRIBUTE_PROPERTIES = Collections.unmodifiableList(Arrays.asList("stringExtensions", "intExtensions", "booleanExtensions", "timestampExtensions", "longExtensions", "largeStringExtensions", "mediumStringExtensions", "bigDecimalExtensions")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

	/**
	 * The profile that fetches the whole work item.
	 */
	ItemProfile<IWorkItem> FULL_PROFILE = ItemProfile.createFullProfile(ITEM_TYPE);

	/**
	 * The profile of what a work item is listed by: its number, type, summary, project area and state.
	 */
	ItemProfile<IWorkItem> SMALL_PROFILE = ItemProfile.createProfile(ITEM_TYPE, new String[] { ID_PROPERTY, TYPE_PROPERTY, SUMMARY_PROPERTY, PROJECT_AREA_PROPERTY, STATE_PROPERTY, RESOLUTION_PROPERTY });

	/**
	 * The small profile with the owner, creator, planning and classification properties.
	 */
	ItemProfile<IWorkItem> DEFAULT_PROFILE = SMALL_PROFILE.createExtension(new String[] { OWNER_PROPERTY, CREATOR_PROPERTY, CREATION_DATE_PROPERTY, CATEGORY_PROPERTY, TARGET_PROPERTY, PRIORITY_PROPERTY, SEVERITY_PROPERTY, DUE_DATE_PROPERTY, MODIFIED_PROPERTY });

	/**
	 * The name shown for a work item that is planned for no iteration.
	 */
	String UNASSIGNED_TARGET_NAME = "Unassigned"; //$NON-NLS-1$

	/**
	 * @return the number of the work item, unique in the repository
	 */
	int getId();

	/**
	 * @return the id of the work item's type
	 */
	String getWorkItemType();

	/**
	 * @return the project area the work item belongs to
	 */
	IProjectAreaHandle getProjectArea();

	XMLString getHTMLSummary();

	void setHTMLSummary(XMLString summary);

	XMLString getHTMLDescription();

	void setHTMLDescription(XMLString description);

	IContributorHandle getOwner();

	void setOwner(IContributorHandle owner);

	IContributorHandle getCreator();

	void setCreator(IContributorHandle creator);

	Timestamp getCreationDate();

	void setCreationDate(Timestamp creationDate);

	/**
	 * @return the comments of this work item
	 */
	IComments getComments();

	/**
	 * @return the contributors subscribed to the work item
	 */
	ISubscriptions getSubscriptions();

	Timestamp getDueDate();

	void setDueDate(Timestamp dueDate);

	Timestamp getResolutionDate();

	Identifier<IState> getState2();

	void setState2(Identifier<IState> state);

	Identifier<IResolution> getResolution2();

	void setResolution2(Identifier<IResolution> resolution);

	Identifier<ISeverity> getSeverity();

	void setSeverity(Identifier<ISeverity> severity);

	Identifier<IPriority> getPriority();

	void setPriority(Identifier<IPriority> priority);

	ICategoryHandle getCategory();

	void setCategory(ICategoryHandle category);

	IIterationHandle getTarget();

	void setTarget(IIterationHandle target);

	/**
	 * @return the estimate in milliseconds, or -1 when none is set
	 */
	long getDuration();

	void setDuration(long duration);

	long getCorrectedEstimate();

	void setCorrectedEstimate(long correctedEstimate);

	long getTimeSpent();

	void setTimeSpent(long timeSpent);

	List<String> getTags2();

	void setTags2(List<String> tags);

	/**
	 * @return the custom attributes set on this work item
	 */
	List<IAttributeHandle> getCustomAttributes();

	boolean hasAttribute(IAttributeHandle attribute);

	void addCustomAttribute(IAttributeHandle attribute);

	void removeCustomAttribute(IAttributeHandle attribute);

	/**
	 * @param attribute a built-in or custom attribute
	 * @return the value of the attribute on this work item
	 */
	Object getValue(IAttribute attribute);

	/**
	 * @param attribute a built-in or custom attribute
	 * @param value the new value
	 */
	void setValue(IAttribute attribute, Object value);

	boolean isAttributeSet(IAttribute attribute);

	/**
	 * @return the approvals of this work item
	 */
	IApprovals getApprovals();
}
