/*
 * Holds the fields of a development line as an EMF object that also records, for each field,
 * whether it has been explicitly set. Object-valued fields keep their value in a plain field and a
 * "set" bit in the inherited ALL_FLAGS int. The two boolean fields keep both their value and their
 * set state as bits in ALL_FLAGS, so they have no field of their own. Every setter and unsetter
 * updates the value and its bit, then sends an EMF notification if any listener needs one. The
 * reflective eGet, eSet, eUnset and eIsSet route feature IDs 2 to 10 to these accessors and pass
 * any other ID to the superclass.
 */
package com.ibm.team.vs.internal.service.dto.impl;

import com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO;
import com.ibm.team.vs.internal.service.dto.DtoPackage;

import java.util.Date;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class DevelopmentLineDTOImpl extends RepoItemDTOImpl implements DevelopmentLineDTO {

	/**
	 * Value that description holds after construction and after unsetDescription.
	 */
	protected static final String DESCRIPTION_EDEFAULT = null;

	protected String description = DESCRIPTION_EDEFAULT;

	/**
	 * Bit in ALL_FLAGS that records that description was explicitly set. It stays on after
	 * setDescription(null), which is how a field set to null differs from one never set.
	 */
	protected static final int DESCRIPTION_ESETFLAG = 1 << 2;

	protected static final String LABEL_EDEFAULT = null;

	protected String label = LABEL_EDEFAULT;

	protected static final int LABEL_ESETFLAG = 1 << 3;

	protected static final String SUMMARY_EDEFAULT = null;

	protected String summary = SUMMARY_EDEFAULT;

	protected static final int SUMMARY_ESETFLAG = 1 << 4;

	protected static final String ID_EDEFAULT = null;

	protected String id = ID_EDEFAULT;

	protected static final int ID_ESETFLAG = 1 << 5;

	/**
	 * isProjectTimeline reports this value after unsetProjectTimeline, because the unset clears
	 * the value bit.
	 */
	protected static final boolean PROJECT_TIMELINE_EDEFAULT = false;

	/**
	 * boolean flag
	 */
	protected static final int PROJECT_TIMELINE_EFLAG = 1 << 6;

	/**
	 * Kept apart from the value bit. For example, setProjectTimeline(false) leaves bit 6 at 0 but
	 * turns bit 7 on, so isSetProjectTimeline is true while isProjectTimeline is false.
	 */
	protected static final int PROJECT_TIMELINE_ESETFLAG = 1 << 7;

	protected static final Date START_DATE_EDEFAULT = null;

	protected Date startDate = START_DATE_EDEFAULT;

	protected static final int START_DATE_ESETFLAG = 1 << 8;

	protected static final Date END_DATE_EDEFAULT = null;

	protected Date endDate = END_DATE_EDEFAULT;

	protected static final int END_DATE_ESETFLAG = 1 << 9;

	protected static final boolean ARCHIVED_EDEFAULT = false;

	/**
	 * boolean flag
	 */
	protected static final int ARCHIVED_EFLAG = 1 << 10;

	protected static final int ARCHIVED_ESETFLAG = 1 << 11;

	protected static final String CURRENT_ITERATION_ITEM_ID_EDEFAULT = null;

	protected String currentIterationItemId = CURRENT_ITERATION_ITEM_ID_EDEFAULT;

	/**
	 * Bits 1 << 2 through 1 << 12 (4 through 4096) are taken by this class, so any new flag needs
	 * a bit outside that range.
	 */
	protected static final int CURRENT_ITERATION_ITEM_ID_ESETFLAG = 1 << 12;

	/**
	 * Protected, so outside this package and its subclasses, instances come from the factory, for
	 * example DtoFactoryImpl.createDevelopmentLineDTO.
	 */
	protected DevelopmentLineDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Binds this object to the DEVELOPMENT_LINE_DTO metaclass, whose features the numeric IDs
		// in the switch statements below address.
		return DtoPackage.Literals.DEVELOPMENT_LINE_DTO;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		// The old set state is read before the bit is turned on, so the notification can report
		// whether this call changed it. The first call reports true; a second call reports false.
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		// When no adapter is listening, this check skips building the notification object.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldDescription, description, !oldDescriptionESet));
	}

	/**
	 * Puts back the null default and clears the set bit. The notification's set-change flag is
	 * true only if the field was set before, so calling this twice gives false the second time.
	 */
	public void unsetDescription() {
		String oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
	}

	/**
	 * True after setDescription(null) as well, because only the bit is tested and not the value.
	 */
	public boolean isSetDescription() {
		return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Same steps as setDescription, with feature ID 3 and LABEL_ESETFLAG.
	 */
	public void setLabel(String newLabel) {
		String oldLabel = label;
		label = newLabel;
		boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
		ALL_FLAGS |= LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldLabel, label, !oldLabelESet));
	}

	public void unsetLabel() {
		String oldLabel = label;
		boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
		label = LABEL_EDEFAULT;
		ALL_FLAGS &= ~LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldLabel, LABEL_EDEFAULT, oldLabelESet));
	}

	public boolean isSetLabel() {
		return (ALL_FLAGS & LABEL_ESETFLAG) != 0;
	}

	public String getSummary() {
		return summary;
	}

	/**
	 * Same steps as setDescription, with feature ID 4.
	 */
	public void setSummary(String newSummary) {
		String oldSummary = summary;
		summary = newSummary;
		boolean oldSummaryESet = (ALL_FLAGS & SUMMARY_ESETFLAG) != 0;
		ALL_FLAGS |= SUMMARY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldSummary, summary, !oldSummaryESet));
	}

	public void unsetSummary() {
		String oldSummary = summary;
		boolean oldSummaryESet = (ALL_FLAGS & SUMMARY_ESETFLAG) != 0;
		summary = SUMMARY_EDEFAULT;
		ALL_FLAGS &= ~SUMMARY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldSummary, SUMMARY_EDEFAULT, oldSummaryESet));
	}

	public boolean isSetSummary() {
		return (ALL_FLAGS & SUMMARY_ESETFLAG) != 0;
	}

	public String getId() {
		return id;
	}

	/**
	 * Same steps as setDescription, with feature ID 5.
	 */
	public void setId(String newId) {
		String oldId = id;
		id = newId;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldId, id, !oldIdESet));
	}

	public void unsetId() {
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldId, ID_EDEFAULT, oldIdESet));
	}

	public boolean isSetId() {
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
	}

	/**
	 * The value lives only in bit 6 of ALL_FLAGS; there is no boolean field behind it.
	 */
	public boolean isProjectTimeline() {
		return (ALL_FLAGS & PROJECT_TIMELINE_EFLAG) != 0;
	}

	public void setProjectTimeline(boolean newProjectTimeline) {
		// The old value is read from the bit before it is changed, so the notification carries the
		// true prior state.
		boolean oldProjectTimeline = (ALL_FLAGS & PROJECT_TIMELINE_EFLAG) != 0;
		if (newProjectTimeline) ALL_FLAGS |= PROJECT_TIMELINE_EFLAG;
		else ALL_FLAGS &= ~PROJECT_TIMELINE_EFLAG;
		boolean oldProjectTimelineESet = (ALL_FLAGS & PROJECT_TIMELINE_ESETFLAG) != 0;
		// The set bit turns on even when the new value equals the default false.
		ALL_FLAGS |= PROJECT_TIMELINE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldProjectTimeline, newProjectTimeline, !oldProjectTimelineESet));
	}

	/**
	 * Both bits are read before either is cleared, so the notification gets the old value and the
	 * old set state.
	 */
	public void unsetProjectTimeline() {
		boolean oldProjectTimeline = (ALL_FLAGS & PROJECT_TIMELINE_EFLAG) != 0;
		boolean oldProjectTimelineESet = (ALL_FLAGS & PROJECT_TIMELINE_ESETFLAG) != 0;
		// Clearing the value bit makes the flag read back as the default false.
		ALL_FLAGS &= ~PROJECT_TIMELINE_EFLAG;
		ALL_FLAGS &= ~PROJECT_TIMELINE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldProjectTimeline, PROJECT_TIMELINE_EDEFAULT, oldProjectTimelineESet));
	}

	public boolean isSetProjectTimeline() {
		return (ALL_FLAGS & PROJECT_TIMELINE_ESETFLAG) != 0;
	}

	public Date getStartDate() {
		return startDate;
	}

	/**
	 * The Date reference is stored as passed in. Later changes made to that same Date object show
	 * through getStartDate.
	 */
	public void setStartDate(Date newStartDate) {
		Date oldStartDate = startDate;
		startDate = newStartDate;
		boolean oldStartDateESet = (ALL_FLAGS & START_DATE_ESETFLAG) != 0;
		ALL_FLAGS |= START_DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldStartDate, startDate, !oldStartDateESet));
	}

	public void unsetStartDate() {
		Date oldStartDate = startDate;
		boolean oldStartDateESet = (ALL_FLAGS & START_DATE_ESETFLAG) != 0;
		startDate = START_DATE_EDEFAULT;
		ALL_FLAGS &= ~START_DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldStartDate, START_DATE_EDEFAULT, oldStartDateESet));
	}

	public boolean isSetStartDate() {
		return (ALL_FLAGS & START_DATE_ESETFLAG) != 0;
	}

	public Date getEndDate() {
		return endDate;
	}

	/**
	 * Same steps as setStartDate, with feature ID 8.
	 */
	public void setEndDate(Date newEndDate) {
		Date oldEndDate = endDate;
		endDate = newEndDate;
		boolean oldEndDateESet = (ALL_FLAGS & END_DATE_ESETFLAG) != 0;
		ALL_FLAGS |= END_DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8, oldEndDate, endDate, !oldEndDateESet));
	}

	public void unsetEndDate() {
		Date oldEndDate = endDate;
		boolean oldEndDateESet = (ALL_FLAGS & END_DATE_ESETFLAG) != 0;
		endDate = END_DATE_EDEFAULT;
		ALL_FLAGS &= ~END_DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8, oldEndDate, END_DATE_EDEFAULT, oldEndDateESet));
	}

	public boolean isSetEndDate() {
		return (ALL_FLAGS & END_DATE_ESETFLAG) != 0;
	}

	public boolean isArchived() {
		return (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
	}

	/**
	 * Same two-bit scheme as setProjectTimeline, using bits 10 and 11 and feature ID 9.
	 */
	public void setArchived(boolean newArchived) {
		boolean oldArchived = (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
		if (newArchived) ALL_FLAGS |= ARCHIVED_EFLAG;
		else ALL_FLAGS &= ~ARCHIVED_EFLAG;
		boolean oldArchivedESet = (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
		ALL_FLAGS |= ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 9, oldArchived, newArchived, !oldArchivedESet));
	}

	/**
	 * Clears the value bit and the set bit, so isArchived reads false and isSetArchived reads
	 * false.
	 */
	public void unsetArchived() {
		boolean oldArchived = (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
		boolean oldArchivedESet = (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
		ALL_FLAGS &= ~ARCHIVED_EFLAG;
		ALL_FLAGS &= ~ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 9, oldArchived, ARCHIVED_EDEFAULT, oldArchivedESet));
	}

	public boolean isSetArchived() {
		return (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
	}

	public String getCurrentIterationItemId() {
		return currentIterationItemId;
	}

	/**
	 * Feature ID 10 is the highest one this class handles.
	 */
	public void setCurrentIterationItemId(String newCurrentIterationItemId) {
		String oldCurrentIterationItemId = currentIterationItemId;
		currentIterationItemId = newCurrentIterationItemId;
		boolean oldCurrentIterationItemIdESet = (ALL_FLAGS & CURRENT_ITERATION_ITEM_ID_ESETFLAG) != 0;
		ALL_FLAGS |= CURRENT_ITERATION_ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 10, oldCurrentIterationItemId, currentIterationItemId, !oldCurrentIterationItemIdESet));
	}

	public void unsetCurrentIterationItemId() {
		String oldCurrentIterationItemId = currentIterationItemId;
		boolean oldCurrentIterationItemIdESet = (ALL_FLAGS & CURRENT_ITERATION_ITEM_ID_ESETFLAG) != 0;
		currentIterationItemId = CURRENT_ITERATION_ITEM_ID_EDEFAULT;
		ALL_FLAGS &= ~CURRENT_ITERATION_ITEM_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 10, oldCurrentIterationItemId, CURRENT_ITERATION_ITEM_ID_EDEFAULT, oldCurrentIterationItemIdESet));
	}

	public boolean isSetCurrentIterationItemId() {
		return (ALL_FLAGS & CURRENT_ITERATION_ITEM_ID_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// The boolean features come back boxed as the Boolean.TRUE or Boolean.FALSE constants.
		switch (featureID) {
			case 2 :
				return getDescription();
			case 3 :
				return getLabel();
			case 4 :
				return getSummary();
			case 5 :
				return getId();
			case 6 :
				return isProjectTimeline() ? Boolean.TRUE : Boolean.FALSE;
			case 7 :
				return getStartDate();
			case 8 :
				return getEndDate();
			case 9 :
				return isArchived() ? Boolean.TRUE : Boolean.FALSE;
			case 10 :
				return getCurrentIterationItemId();
		}
		// IDs outside 2 to 10, such as 0 or 1, belong to the superclass.
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		// newValue is cast to the feature's type, so a value of the wrong type throws
		// ClassCastException.
		switch (featureID) {
			case 2 :
				setDescription((String)newValue);
				return;
			case 3 :
				setLabel((String)newValue);
				return;
			case 4 :
				setSummary((String)newValue);
				return;
			case 5 :
				setId((String)newValue);
				return;
			case 6 :
				// Needs a non-null Boolean; null throws NullPointerException at booleanValue().
				setProjectTimeline(((Boolean)newValue).booleanValue());
				return;
			case 7 :
				setStartDate((Date)newValue);
				return;
			case 8 :
				setEndDate((Date)newValue);
				return;
			case 9 :
				setArchived(((Boolean)newValue).booleanValue());
				return;
			case 10 :
				setCurrentIterationItemId((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		// Each case restores the feature's default value and clears its set bit through the
		// matching unset method.
		switch (featureID) {
			case 2 :
				unsetDescription();
				return;
			case 3 :
				unsetLabel();
				return;
			case 4 :
				unsetSummary();
				return;
			case 5 :
				unsetId();
				return;
			case 6 :
				unsetProjectTimeline();
				return;
			case 7 :
				unsetStartDate();
				return;
			case 8 :
				unsetEndDate();
				return;
			case 9 :
				unsetArchived();
				return;
			case 10 :
				unsetCurrentIterationItemId();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// Reports the set bits, not whether a value differs from its default. A field explicitly
		// set to null still counts as set.
		switch (featureID) {
			case 2 :
				return isSetDescription();
			case 3 :
				return isSetLabel();
			case 4 :
				return isSetSummary();
			case 5 :
				return isSetId();
			case 6 :
				return isSetProjectTimeline();
			case 7 :
				return isSetStartDate();
			case 8 :
				return isSetEndDate();
			case 9 :
				return isSetArchived();
			case 10 :
				return isSetCurrentIterationItemId();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy shows only the superclass text, without the field list.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (description: ");
		// An unset field prints "<unset>", while one set to null prints "null". Example: after
		// setLabel("x") alone, the text holds "description: <unset>, label: x".
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>");
		result.append(", label: ");
		if ((ALL_FLAGS & LABEL_ESETFLAG) != 0) result.append(label); else result.append("<unset>");
		result.append(", summary: ");
		if ((ALL_FLAGS & SUMMARY_ESETFLAG) != 0) result.append(summary); else result.append("<unset>");
		result.append(", id: ");
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
		result.append(", projectTimeline: ");
		// Prints true or false from the value bit, but only when the set bit is on.
		if ((ALL_FLAGS & PROJECT_TIMELINE_ESETFLAG) != 0) result.append((ALL_FLAGS & PROJECT_TIMELINE_EFLAG) != 0); else result.append("<unset>");
		result.append(", startDate: ");
		if ((ALL_FLAGS & START_DATE_ESETFLAG) != 0) result.append(startDate); else result.append("<unset>");
		result.append(", endDate: ");
		if ((ALL_FLAGS & END_DATE_ESETFLAG) != 0) result.append(endDate); else result.append("<unset>");
		result.append(", archived: ");
		if ((ALL_FLAGS & ARCHIVED_ESETFLAG) != 0) result.append((ALL_FLAGS & ARCHIVED_EFLAG) != 0); else result.append("<unset>");
		result.append(", currentIterationItemId: ");
		if ((ALL_FLAGS & CURRENT_ITERATION_ITEM_ID_ESETFLAG) != 0) result.append(currentIterationItemId); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
