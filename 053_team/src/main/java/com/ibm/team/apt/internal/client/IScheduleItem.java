package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.internal.common.Timespan;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.workitem.common.internal.util.SequenceValue;

/**
 * An item that can be scheduled in a plan.
 */
public interface IScheduleItem {
	
	/**
	 * Identifiers for the planning attributes behind the accessors below. NON-NLS marks the id
	 * strings as not for translation.
	 */
	IPlanningAttributeIdentifier SUMMARY = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.summary"); //$NON-NLS-1$
	IPlanningAttributeIdentifier SCHEDULED_TIME = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.scheduledTime"); //$NON-NLS-1$
	IPlanningAttributeIdentifier OWNER = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.owner"); //$NON-NLS-1$
	IPlanningAttributeIdentifier RESOLVED = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.resolved"); //$NON-NLS-1$
	IPlanningAttributeIdentifier SEQUENCE_VALUE = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.sequenceValue"); //$NON-NLS-1$	
	/**
	 * Unlike the other ids, this one carries an extra planitem segment. It pairs with
	 * isPrimaryPlanItem.
	 */
	IPlanningAttributeIdentifier PRIMARY_ITEM = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.primaryItem"); //$NON-NLS-1$	

	/**
	 * Returns the summary in plain text format
	 * @return the summary
	 */
	String getSummary();
	
	/**
	 * Returns the summary in HTML format
	 * @return the HTML summary
	 */
	XMLString getHTMLSummary();
	
	/**
	 * Sets the plain text summary
	 * @param summary the summary
	 */
	void setSummary(String summary);
	
	/**
	 * Sets the HTML summary
	 * @param summary the HTML summary
	 */
	void setHTMLSummary(XMLString summary);
	
	/**
	 * Returns the assigned owner of this plan item
	 * @return the owner of this plan item (may be <code>null</code>)
	 */
	IContributor getOwner();
	
	/**
	 * Sets the owner of this plan item
	 * @param owner the new owner of this plan item (may be <code>null</code>)
	 */
	void setOwner(IContributor owner);
	
	/**
	 * Returns the scheduled time on this plan item
	 * @return the scheduled time
	 */
	Timespan getScheduledTime();
	
	/**
	 * Returns the manager tied to this item's sequence value. SEQUENCE_VALUE is the matching
	 * attribute id.
	 */
	ItemSequenceManager getSequenceManager();

	/**
	 * A work item SequenceValue rather than a plain number. It may be null for items that have
	 * none.
	 */
	SequenceValue getSequenceValue();

	/**
	 * Returns whether this plan item is currently open
	 * @return whether this plan item is currently open
	 */
	boolean isOpen();
	
	/**
	 * Returns whether this plan item is currently in progress
	 * @return whether this plan item is currently in progress
	 */
	boolean isInProgress();
	
	/**
	 * Returns whether this plan item is currently resolved
	 * @return whether this plan item is currently resolved
	 */
	boolean isResolved();
	
	/**
	 * Returns whether this plan item is a primary plan item
	 * @return whether this plan item is a primary plan item
	 */
	boolean isPrimaryPlanItem();

}
