/*
 * Presents one contributor absence as a read-only schedule item inside a resolved plan. Dates and
 * summary are read straight from the absence, and the owner is resolved through the plan. Open, in
 * progress and resolved are worked out by comparing the absence dates with the plan's reference
 * time. Every setter and child operation throws UnsupportedOperationException, and the item
 * reports no parent. Its scheduled time comes from whatever sequence manager the plan supplies for
 * this item.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.common.resource.IContributorAbsence;
import com.ibm.team.apt.common.resource.IContributorAbsenceHandle;
import com.ibm.team.apt.internal.client.planchecker.CheckerReport;
import com.ibm.team.apt.internal.common.BookedTimeType;
import com.ibm.team.apt.internal.common.IBookedTime;
import com.ibm.team.apt.internal.common.Timespan;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.workitem.common.internal.util.SequenceValue;

import java.util.Date;

public class OutOfOfficeItem extends PlanElement implements IScheduleItem, IBookedTime {
	private IContributorAbsence fAbsence;
	private final ResolvedPlan fPlan;

	public OutOfOfficeItem(ResolvedPlan plan, IContributorAbsence absence) {
		fPlan = plan;
		fAbsence = absence;
	}

	public IContributorAbsenceHandle getAbsenceHandle() {
		return (IContributorAbsenceHandle)fAbsence.getItemHandle();
	}
	
	@Override
	public Date getStart() {
		return fAbsence.getStartDate();
	}

	@Override
	public Date getEnd() {
		return fAbsence.getEndDate();
	}

	public BookedTimeType getType() {
		return BookedTimeType.OUT_OF_OFFICE;
	}

	@Override
	public String getSummary() {
		return fAbsence.getSummary();
	}

	@Override
	public XMLString getHTMLSummary() {
		// Builds the HTML form from the same summary string that getSummary returns, reading it as
		// XML text.
		return XMLString.createFromXMLText(fAbsence.getSummary());
	}

	@Override
	public void setSummary(String summary) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setHTMLSummary(XMLString summary) {
		throw new UnsupportedOperationException();
	}

	@Override
	public IContributor getOwner() {
		return fPlan.getResolvedContributor(fAbsence.getContributor());
	}

	@Override
	public void setOwner(IContributor owner) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ItemSequenceManager getSequenceManager() {
		return fPlan.getItemSequenceManager(this);
	}

	@Override
	public SequenceValue getSequenceValue() {
		// Absences carry no stored position, so every instance reports the NEW sequence value.
		return SequenceValue.NEW;
	}

	@Override
	public Timespan getScheduledTime() {
		ItemSequenceManager sequenceManager = getSequenceManager();
		// Yields null when the plan supplies no sequence manager for this item.
		return sequenceManager != null ? sequenceManager.getScheduledTime(this) : null;
	}

	@Override
	public boolean isOpen() {
		// Open only while the reference time is strictly before the start: with a start at 9:00, a
		// reference of 8:00 is open but a reference of 9:00 is not.
		return fPlan.getReferenceTime().before(fAbsence.getStartDate());
	}

	@Override
	public boolean isInProgress() {
		// In progress is whatever is neither open nor resolved: a start at 9:00, an end at 17:00
		// and a reference at 12:00 give in progress.
		return !isOpen()&&!isResolved();
	}

	@Override
	public boolean isResolved() {
		// Resolved once the end is at or before the reference time, so a reference exactly equal
		// to the end already counts as resolved.
		return !fAbsence.getEndDate().after(fPlan.getReferenceTime());
	}

	@Override
	public boolean isPrimaryPlanItem() {
		return true;
	}

	@Override
	public boolean isDirty() {
		// outofoffice item is read-only, they cannot be dirty
		return false;
	}

	@Override
	public ResolvedPlan getPlan() {
		return fPlan;
	}

	@Override
	public CheckerReport getPlanCheckReport() {
		// no plan check report for out of office items
		return null;
	}

	@Override
	public PlanElement getParent() {
		// absences are always the top level (no parent)
		// TODO: maybe have fake elements for out-of-office and readonly items
		return null;
	}

	@Override
	public void moveTo(PlanElement newParent) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void addChild(PlanElement element) {
		throw new UnsupportedOperationException();
	}

	@Override
	protected void doChildAdded(PlanElement parent, PlanElement child) {
		// no children
		throw new UnsupportedOperationException();
	}

	@Override
	protected void doChildRemoved(PlanElement oldParent, PlanElement child) {
		// no children
		throw new UnsupportedOperationException();
	}
}
