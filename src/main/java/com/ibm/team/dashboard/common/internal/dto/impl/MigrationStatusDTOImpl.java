/*
 * An EMF model object holding one migration status record: a status string, total and completed
 * counts, an admin flag, a duration and a list of error strings. Every scalar attribute is
 * unsettable. Each setter stores the value and raises a bit in the shared ALL_FLAGS int, each
 * unset method restores the default and clears that bit, and each isSet method reads the bit. This
 * lets a field that holds its default still be told apart from one that was never assigned. The
 * admin flag keeps even its value inside ALL_FLAGS rather than in a field of its own. The
 * reflective eGet, eSet, eUnset and eIsSet methods route DtoPackage feature IDs to the typed
 * methods, and every change notifies listeners when eNotificationRequired is true.
 */
package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.DtoPackage;
import com.ibm.team.dashboard.common.internal.dto.MigrationStatusDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class MigrationStatusDTOImpl extends EObjectImpl implements MigrationStatusDTO {
	/**
	 * Bit layout: 0 status set, 1 total set, 2 completed set, 3 isAdmin value, 4 isAdmin set, 5
	 * duration set. For example, setTotal(0) followed by setIsAdmin(true) gives 2 + 8 + 16 = 26.
	 * The field starts at 0, so every attribute reports unset until its setter runs.
	 */
	protected int ALL_FLAGS = 0;

	protected static final String STATUS_EDEFAULT = null;

	protected String status = STATUS_EDEFAULT;

	protected static final int STATUS_ESETFLAG = 1 << 0;

	protected static final int TOTAL_EDEFAULT = 0;

	protected int total = TOTAL_EDEFAULT;

	protected static final int TOTAL_ESETFLAG = 1 << 1;

	protected static final int COMPLETED_EDEFAULT = 0;

	protected int completed = COMPLETED_EDEFAULT;

	protected static final int COMPLETED_ESETFLAG = 1 << 2;

	protected static final boolean IS_ADMIN_EDEFAULT = false;

	/**
	 * The value bit is separate from the set bit on the next line. After setIsAdmin(false), bit 3
	 * stays clear while bit 4 is raised, so the flag counts as set even though it reads false.
	 */
	protected static final int IS_ADMIN_EFLAG = 1 << 3;
	protected static final int IS_ADMIN_ESETFLAG = 1 << 4;

	protected static final long DURATION_EDEFAULT = 0L;

	protected long duration = DURATION_EDEFAULT;

	protected static final int DURATION_ESETFLAG = 1 << 5;
	/**
	 * Stays null until getErrors first builds the list; isSetErrors and unsetErrors treat null as
	 * never set.
	 */
	protected EList errors;


	protected MigrationStatusDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.MIGRATION_STATUS_DTO;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String newStatus) {
		String oldStatus = status;
		status = newStatus;
		// The old set state is read before the bit is raised. The notification's last argument is
		// then true only when this call moves the attribute from unset to set.
		boolean oldStatusESet = (ALL_FLAGS & STATUS_ESETFLAG) != 0;
		ALL_FLAGS |= STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.MIGRATION_STATUS_DTO__STATUS, oldStatus, status, !oldStatusESet));
	}

	public void unsetStatus() {
		String oldStatus = status;
		boolean oldStatusESet = (ALL_FLAGS & STATUS_ESETFLAG) != 0;
		// Restores the default and clears the bit. Calling this on an already unset attribute
		// still notifies, with false as the last argument.
		status = STATUS_EDEFAULT;
		ALL_FLAGS &= ~STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.MIGRATION_STATUS_DTO__STATUS, oldStatus, STATUS_EDEFAULT, oldStatusESet));
	}

	public boolean isSetStatus() {
		return (ALL_FLAGS & STATUS_ESETFLAG) != 0;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int newTotal) {
		// Follows the same pattern as setStatus: keep the old value, store the new one, record
		// whether the set bit was already up, then raise it.
		int oldTotal = total;
		total = newTotal;
		boolean oldTotalESet = (ALL_FLAGS & TOTAL_ESETFLAG) != 0;
		ALL_FLAGS |= TOTAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.MIGRATION_STATUS_DTO__TOTAL, oldTotal, total, !oldTotalESet));
	}

	public void unsetTotal() {
		int oldTotal = total;
		boolean oldTotalESet = (ALL_FLAGS & TOTAL_ESETFLAG) != 0;
		total = TOTAL_EDEFAULT;
		ALL_FLAGS &= ~TOTAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.MIGRATION_STATUS_DTO__TOTAL, oldTotal, TOTAL_EDEFAULT, oldTotalESet));
	}

	public boolean isSetTotal() {
		return (ALL_FLAGS & TOTAL_ESETFLAG) != 0;
	}

	public int getCompleted() {
		return completed;
	}

	public void setCompleted(int newCompleted) {
		int oldCompleted = completed;
		completed = newCompleted;
		boolean oldCompletedESet = (ALL_FLAGS & COMPLETED_ESETFLAG) != 0;
		ALL_FLAGS |= COMPLETED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.MIGRATION_STATUS_DTO__COMPLETED, oldCompleted, completed, !oldCompletedESet));
	}

	public void unsetCompleted() {
		int oldCompleted = completed;
		boolean oldCompletedESet = (ALL_FLAGS & COMPLETED_ESETFLAG) != 0;
		completed = COMPLETED_EDEFAULT;
		ALL_FLAGS &= ~COMPLETED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.MIGRATION_STATUS_DTO__COMPLETED, oldCompleted, COMPLETED_EDEFAULT, oldCompletedESet));
	}

	public boolean isSetCompleted() {
		return (ALL_FLAGS & COMPLETED_ESETFLAG) != 0;
	}

	public boolean isIsAdmin() {
		return (ALL_FLAGS & IS_ADMIN_EFLAG) != 0;
	}

	public void setIsAdmin(boolean newIsAdmin) {
		// The old value comes from bit 3 before the next line changes it, because there is no
		// separate field to read it from afterward.
		boolean oldIsAdmin = (ALL_FLAGS & IS_ADMIN_EFLAG) != 0;
		if (newIsAdmin) ALL_FLAGS |= IS_ADMIN_EFLAG; else ALL_FLAGS &= ~IS_ADMIN_EFLAG;
		// The set-state is read only after the value bit is updated, but it comes from bit 4, so
		// the update on the line above does not affect it.
		boolean oldIsAdminESet = (ALL_FLAGS & IS_ADMIN_ESETFLAG) != 0;
		ALL_FLAGS |= IS_ADMIN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.MIGRATION_STATUS_DTO__IS_ADMIN, oldIsAdmin, newIsAdmin, !oldIsAdminESet));
	}

	public void unsetIsAdmin() {
		boolean oldIsAdmin = (ALL_FLAGS & IS_ADMIN_EFLAG) != 0;
		boolean oldIsAdminESet = (ALL_FLAGS & IS_ADMIN_ESETFLAG) != 0;
		// Clearing both bits makes isIsAdmin return false, which matches IS_ADMIN_EDEFAULT, and
		// makes isSetIsAdmin return false.
		ALL_FLAGS &= ~IS_ADMIN_EFLAG;
		ALL_FLAGS &= ~IS_ADMIN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.MIGRATION_STATUS_DTO__IS_ADMIN, oldIsAdmin, IS_ADMIN_EDEFAULT, oldIsAdminESet));
	}

	public boolean isSetIsAdmin() {
		return (ALL_FLAGS & IS_ADMIN_ESETFLAG) != 0;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long newDuration) {
		// Uses a long field and DURATION_ESETFLAG but otherwise follows the same set and unset
		// steps as the int attributes.
		long oldDuration = duration;
		duration = newDuration;
		boolean oldDurationESet = (ALL_FLAGS & DURATION_ESETFLAG) != 0;
		ALL_FLAGS |= DURATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.MIGRATION_STATUS_DTO__DURATION, oldDuration, duration, !oldDurationESet));
	}

	public void unsetDuration() {
		long oldDuration = duration;
		boolean oldDurationESet = (ALL_FLAGS & DURATION_ESETFLAG) != 0;
		duration = DURATION_EDEFAULT;
		ALL_FLAGS &= ~DURATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.MIGRATION_STATUS_DTO__DURATION, oldDuration, DURATION_EDEFAULT, oldDurationESet));
	}

	public boolean isSetDuration() {
		return (ALL_FLAGS & DURATION_ESETFLAG) != 0;
	}

	public List getErrors() {
		if (errors == null) {
			// The list is built lazily on first access and is owned by this object under the
			// errors feature ID. Its Unsettable type keeps its own set state, which isSetErrors
			// and unsetErrors defer to.
			errors = new EDataTypeEList.Unsettable(String.class, this, DtoPackage.MIGRATION_STATUS_DTO__ERRORS);
		}
		return errors;
	}

	public void unsetErrors() {
		// A list that was never created has nothing to unset, so this does nothing.
		if (errors != null) ((InternalEList.Unsettable)errors).unset();
	}

	public boolean isSetErrors() {
		return errors != null && ((InternalEList.Unsettable)errors).isSet();
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case DtoPackage.MIGRATION_STATUS_DTO__STATUS:
				return getStatus();
			case DtoPackage.MIGRATION_STATUS_DTO__TOTAL:
				// Primitive values are boxed for reflective callers. eSet unboxes them again, so
				// the value types must match in both directions.
				return new Integer(getTotal());
			case DtoPackage.MIGRATION_STATUS_DTO__COMPLETED:
				return new Integer(getCompleted());
			case DtoPackage.MIGRATION_STATUS_DTO__IS_ADMIN:
				return isIsAdmin() ? Boolean.TRUE : Boolean.FALSE;
			case DtoPackage.MIGRATION_STATUS_DTO__DURATION:
				return new Long(getDuration());
			case DtoPackage.MIGRATION_STATUS_DTO__ERRORS:
				return getErrors();
		}
		// Feature IDs that are not matched above fall through to EObjectImpl.
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case DtoPackage.MIGRATION_STATUS_DTO__STATUS:
				setStatus((String)newValue);
				return;
			case DtoPackage.MIGRATION_STATUS_DTO__TOTAL:
				// newValue must be an Integer here, a Boolean for isAdmin and a Long for duration.
				// Any other type throws ClassCastException, and null throws NullPointerException.
				setTotal(((Integer)newValue).intValue());
				return;
			case DtoPackage.MIGRATION_STATUS_DTO__COMPLETED:
				setCompleted(((Integer)newValue).intValue());
				return;
			case DtoPackage.MIGRATION_STATUS_DTO__IS_ADMIN:
				setIsAdmin(((Boolean)newValue).booleanValue());
				return;
			case DtoPackage.MIGRATION_STATUS_DTO__DURATION:
				setDuration(((Long)newValue).longValue());
				return;
			case DtoPackage.MIGRATION_STATUS_DTO__ERRORS:
				// The errors list is replaced wholesale: it is cleared, then every element of
				// newValue is added, so newValue must be a Collection. Both calls go through
				// getErrors, which creates the list if it does not exist yet.
				getErrors().clear();
				getErrors().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case DtoPackage.MIGRATION_STATUS_DTO__STATUS:
				unsetStatus();
				return;
			case DtoPackage.MIGRATION_STATUS_DTO__TOTAL:
				unsetTotal();
				return;
			case DtoPackage.MIGRATION_STATUS_DTO__COMPLETED:
				unsetCompleted();
				return;
			case DtoPackage.MIGRATION_STATUS_DTO__IS_ADMIN:
				unsetIsAdmin();
				return;
			case DtoPackage.MIGRATION_STATUS_DTO__DURATION:
				unsetDuration();
				return;
			case DtoPackage.MIGRATION_STATUS_DTO__ERRORS:
				// Routes to unsetErrors, which clears the list's own set state rather than the
				// bits in ALL_FLAGS.
				unsetErrors();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case DtoPackage.MIGRATION_STATUS_DTO__STATUS:
				return isSetStatus();
			case DtoPackage.MIGRATION_STATUS_DTO__TOTAL:
				return isSetTotal();
			case DtoPackage.MIGRATION_STATUS_DTO__COMPLETED:
				return isSetCompleted();
			case DtoPackage.MIGRATION_STATUS_DTO__IS_ADMIN:
				return isSetIsAdmin();
			case DtoPackage.MIGRATION_STATUS_DTO__DURATION:
				return isSetDuration();
			case DtoPackage.MIGRATION_STATUS_DTO__ERRORS:
				return isSetErrors();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Each scalar prints as <unset> unless its set bit is up, even when its field holds a real
	 * value. The errors list prints through its own toString, or as null if getErrors was never
	 * called.
	 */
	public String toString() {
		// A proxy prints only the superclass form and skips the attribute values.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (status: ");
		if ((ALL_FLAGS & STATUS_ESETFLAG) != 0) result.append(status); else result.append("<unset>");
		result.append(", total: ");
		if ((ALL_FLAGS & TOTAL_ESETFLAG) != 0) result.append(total); else result.append("<unset>");
		result.append(", completed: ");
		if ((ALL_FLAGS & COMPLETED_ESETFLAG) != 0) result.append(completed); else result.append("<unset>");
		result.append(", isAdmin: ");
		// The admin value is rebuilt from bit 3, since no boolean field holds it.
		if ((ALL_FLAGS & IS_ADMIN_ESETFLAG) != 0) result.append((ALL_FLAGS & IS_ADMIN_EFLAG) != 0); else result.append("<unset>");
		result.append(", duration: ");
		if ((ALL_FLAGS & DURATION_ESETFLAG) != 0) result.append(duration); else result.append("<unset>");
		result.append(", errors: ");
		result.append(errors);
		result.append(')');
		return result.toString();
	}

}
