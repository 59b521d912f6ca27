package com.ibm.team.vs.internal.service.dto.impl;

import com.ibm.team.vs.internal.service.dto.DtoPackage;
import com.ibm.team.vs.internal.service.dto.IterationDTO;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Iteration DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.impl.IterationDTOImpl#getLabel <em>Label</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.impl.IterationDTOImpl#getId <em>Id</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.impl.IterationDTOImpl#getIterations <em>Iterations</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.impl.IterationDTOImpl#getStartDate <em>Start Date</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.impl.IterationDTOImpl#getEndDate <em>End Date</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.impl.IterationDTOImpl#isArchived <em>Archived</em>}</li>
 * </ul>
 */
public class IterationDTOImpl extends RepoItemDTOImpl implements IterationDTO {
	/**
	 * The default value of the '{@link #getLabel() <em>Label</em>}' attribute.
	 * @see #getLabel()
	 */
	protected static final String LABEL_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getLabel() <em>Label</em>}' attribute.
	 * @see #getLabel()
	 */
	protected String label = LABEL_EDEFAULT;

	/**
	 * This is true if the Label attribute has been set.
	 */
	protected static final int LABEL_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute.
	 * @see #getId()
	 */
	protected static final String ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute.
	 * @see #getId()
	 */
	protected String id = ID_EDEFAULT;

	/**
	 * This is true if the Id attribute has been set.
	 */
	protected static final int ID_ESETFLAG = 1 << 3;

	/**
	 * The cached value of the '{@link #getIterations() <em>Iterations</em>}' reference list.
	 * @see #getIterations()
	 */
	protected EList iterations;

	/**
	 * The default value of the '{@link #getStartDate() <em>Start Date</em>}' attribute.
	 * @see #getStartDate()
	 */
	protected static final Date START_DATE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getStartDate() <em>Start Date</em>}' attribute.
	 * @see #getStartDate()
	 */
	protected Date startDate = START_DATE_EDEFAULT;

	/**
	 * This is true if the Start Date attribute has been set.
	 */
	protected static final int START_DATE_ESETFLAG = 1 << 4;

	/**
	 * The default value of the '{@link #getEndDate() <em>End Date</em>}' attribute.
	 * @see #getEndDate()
	 */
	protected static final Date END_DATE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getEndDate() <em>End Date</em>}' attribute.
	 * @see #getEndDate()
	 */
	protected Date endDate = END_DATE_EDEFAULT;

	/**
	 * This is true if the End Date attribute has been set.
	 */
	protected static final int END_DATE_ESETFLAG = 1 << 5;

	/**
	 * The default value of the '{@link #isArchived() <em>Archived</em>}' attribute.
	 * @see #isArchived()
	 */
	protected static final boolean ARCHIVED_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isArchived() <em>Archived</em>}' attribute.
	 * @see #isArchived()
	 */
	protected static final int ARCHIVED_EFLAG = 1 << 6;

	/**
	 * This is true if the Archived attribute has been set.
	 */
	protected static final int ARCHIVED_ESETFLAG = 1 << 7;

	/**
	 * Per-attribute state lives in the inherited ALL_FLAGS word. This class takes bits 1 << 2 to 1
	 * << 7: one "set" bit per attribute, plus ARCHIVED_EFLAG, which holds the archived value
	 * itself. A new flag must use a bit not already taken here or above.
	 */
	protected IterationDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.ITERATION_DTO;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void setLabel(String newLabel) {
		// The old set state is read before the set bit is raised, so the notification reports a
		// set-state change only on the first set. Setting null still counts as set.
		String oldLabel = label;
		label = newLabel;
		boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
		ALL_FLAGS |= LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldLabel, label, !oldLabelESet));
	}

	@Override
	public void unsetLabel() {
		// The old value and old set state are captured before clearing. The UNSET notification
		// then carries the previous value and reports a change only if the attribute was set.
		String oldLabel = label;
		boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
		label = LABEL_EDEFAULT;
		ALL_FLAGS &= ~LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldLabel, LABEL_EDEFAULT, oldLabelESet));
	}

	@Override
	public boolean isSetLabel() {
		return (ALL_FLAGS & LABEL_ESETFLAG) != 0;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String newId) {
		String oldId = id;
		id = newId;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldId, id, !oldIdESet));
	}

	@Override
	public void unsetId() {
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldId, ID_EDEFAULT, oldIdESet));
	}

	@Override
	public boolean isSetId() {
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
	}

	@Override
	public List getIterations() {
		// The list is created on first access for feature 4 and holds IterationDTO elements.
		// Creating it does not by itself make the feature count as set.
		if (iterations == null) {
			iterations = new EObjectResolvingEList.Unsettable(IterationDTO.class, this, 4);
		}
		return iterations;
	}

	@Override
	public void unsetIterations() {
		// With no list the feature was never set, so there is nothing to unset.
		if (iterations != null) ((InternalEList.Unsettable)iterations).unset();
	}

	@Override
	public boolean isSetIterations() {
		// The null check comes first so that asking does not create the list.
		return iterations != null && ((InternalEList.Unsettable)iterations).isSet();
	}

	@Override
	public Date getStartDate() {
		return startDate;
	}

	@Override
	public void setStartDate(Date newStartDate) {
		Date oldStartDate = startDate;
		// The caller's Date object is stored as is, so later changes made to it are seen here.
		startDate = newStartDate;
		boolean oldStartDateESet = (ALL_FLAGS & START_DATE_ESETFLAG) != 0;
		ALL_FLAGS |= START_DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldStartDate, startDate, !oldStartDateESet));
	}

	@Override
	public void unsetStartDate() {
		Date oldStartDate = startDate;
		boolean oldStartDateESet = (ALL_FLAGS & START_DATE_ESETFLAG) != 0;
		startDate = START_DATE_EDEFAULT;
		ALL_FLAGS &= ~START_DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldStartDate, START_DATE_EDEFAULT, oldStartDateESet));
	}

	@Override
	public boolean isSetStartDate() {
		return (ALL_FLAGS & START_DATE_ESETFLAG) != 0;
	}

	@Override
	public Date getEndDate() {
		return endDate;
	}

	@Override
	public void setEndDate(Date newEndDate) {
		Date oldEndDate = endDate;
		endDate = newEndDate;
		boolean oldEndDateESet = (ALL_FLAGS & END_DATE_ESETFLAG) != 0;
		ALL_FLAGS |= END_DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldEndDate, endDate, !oldEndDateESet));
	}

	@Override
	public void unsetEndDate() {
		Date oldEndDate = endDate;
		boolean oldEndDateESet = (ALL_FLAGS & END_DATE_ESETFLAG) != 0;
		endDate = END_DATE_EDEFAULT;
		ALL_FLAGS &= ~END_DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldEndDate, END_DATE_EDEFAULT, oldEndDateESet));
	}

	@Override
	public boolean isSetEndDate() {
		return (ALL_FLAGS & END_DATE_ESETFLAG) != 0;
	}

	@Override
	public boolean isArchived() {
		// Unset reads false, matching ARCHIVED_EDEFAULT, because unsetArchived clears this value
		// bit as well.
		return (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
	}

	@Override
	public void setArchived(boolean newArchived) {
		// The old value must be read before the value bit is changed, or the notification would
		// report the new value as the old one.
		boolean oldArchived = (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
		if (newArchived) ALL_FLAGS |= ARCHIVED_EFLAG; else ALL_FLAGS &= ~ARCHIVED_EFLAG;
		boolean oldArchivedESet = (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
		ALL_FLAGS |= ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldArchived, newArchived, !oldArchivedESet));
	}

	@Override
	public void unsetArchived() {
		boolean oldArchived = (ALL_FLAGS & ARCHIVED_EFLAG) != 0;
		boolean oldArchivedESet = (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
		ALL_FLAGS &= ~ARCHIVED_EFLAG;
		ALL_FLAGS &= ~ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldArchived, ARCHIVED_EDEFAULT, oldArchivedESet));
	}

	@Override
	public boolean isSetArchived() {
		return (ALL_FLAGS & ARCHIVED_ESETFLAG) != 0;
	}

	/**
	 * Feature IDs 2 to 7 must stay the same in every switch and every notification of this class.
	 * IDs not listed go to the superclass.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 2:
				return getLabel();
			case 3:
				return getId();
			case 4:
				return getIterations();
			case 5:
				return getStartDate();
			case 6:
				return getEndDate();
			case 7:
				// Boxes through the shared Boolean constants instead of allocating.
				return isArchived() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 2:
				setLabel((String)newValue);
				return;
			case 3:
				setId((String)newValue);
				return;
			case 4:
				// Replaces the whole content. The cast runs after clear, so a value that is not a
				// Collection throws with the list already emptied.
				getIterations().clear();
				getIterations().addAll((Collection)newValue);
				return;
			case 5:
				setStartDate((Date)newValue);
				return;
			case 6:
				setEndDate((Date)newValue);
				return;
			case 7:
				// Unboxing a null value throws NullPointerException before anything changes.
				setArchived((Boolean)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 2:
				unsetLabel();
				return;
			case 3:
				unsetId();
				return;
			case 4:
				unsetIterations();
				return;
			case 5:
				unsetStartDate();
				return;
			case 6:
				unsetEndDate();
				return;
			case 7:
				unsetArchived();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 2:
				return isSetLabel();
			case 3:
				return isSetId();
			case 4:
				return isSetIterations();
			case 5:
				return isSetStartDate();
			case 6:
				return isSetEndDate();
			case 7:
				return isSetArchived();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the inherited form.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (label: ");
		// Unset attributes print as <unset>, so an explicitly set null shows as null. The
		// iterations list is not printed.
		if ((ALL_FLAGS & LABEL_ESETFLAG) != 0) result.append(label); else result.append("<unset>");
		result.append(", id: ");
		if ((ALL_FLAGS & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>");
		result.append(", startDate: ");
		if ((ALL_FLAGS & START_DATE_ESETFLAG) != 0) result.append(startDate); else result.append("<unset>");
		result.append(", endDate: ");
		if ((ALL_FLAGS & END_DATE_ESETFLAG) != 0) result.append(endDate); else result.append("<unset>");
		result.append(", archived: ");
		if ((ALL_FLAGS & ARCHIVED_ESETFLAG) != 0) result.append((ALL_FLAGS & ARCHIVED_EFLAG) != 0); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //IterationDTOImpl
