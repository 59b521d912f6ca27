/*
 * Holds a start and an end timestamp, each with its own set flag, so that an explicitly stored
 * null can be told apart from never set. Setters store the value and raise the flag, and unsetters
 * restore the null default and clear it. The reflective eGet, eSet, eUnset and eIsSet switches
 * route the two feature ids to these accessors and pass other ids to VirtualImpl. toString reads
 * the flags directly to print each bound or <unset>.
 */
package com.ibm.team.scm.common.internal.dto.impl;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.model.impl.VirtualImpl;
import com.ibm.team.scm.common.internal.dto.DateRange;
import com.ibm.team.scm.common.internal.dto.ScmDtoPackage;

/**
 * The DateRange of the scm data transfer metamodel, with its features kept in fields.
 */
public class DateRangeImpl extends VirtualImpl implements DateRange {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final Timestamp START_EDEFAULT = null;

	protected Timestamp start = START_EDEFAULT;

	/**
	 * Start owns bit value 1 and end bit value 2 in eSetFlags, so with both set the mask is 3.
	 */
	private static final int START_ESETFLAG = 1 << 0;

	protected static final Timestamp END_EDEFAULT = null;

	protected Timestamp end = END_EDEFAULT;

	private static final int END_ESETFLAG = 1 << 1;

	protected DateRangeImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmDtoPackage.Literals.DATE_RANGE;
	}

	public Timestamp getStart() {
		return start;
	}

	public void setStart(Timestamp newValue) {
		Timestamp old = start;
		start = newValue;
		// The old flag is read before it is raised, so the notice can say whether this call turned
		// the feature from unset to set; a second setStart passes false there.
		boolean oldESet = (eSetFlags & START_ESETFLAG) != 0;
		eSetFlags |= START_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.DATE_RANGE__START, old, start, !oldESet));
	}

	public void unsetStart() {
		Timestamp old = start;
		// Captured before clearing, so the UNSET notice reports true only when the feature had
		// actually been set.
		boolean oldESet = (eSetFlags & START_ESETFLAG) != 0;
		start = START_EDEFAULT;
		eSetFlags &= ~START_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmDtoPackage.DATE_RANGE__START, old, START_EDEFAULT, oldESet));
	}

	public boolean isSetStart() {
		// True after any setStart, even setStart(null), and false again only after unsetStart.
		return (eSetFlags & START_ESETFLAG) != 0;
	}

	public Timestamp getEnd() {
		return end;
	}

	public void setEnd(Timestamp newValue) {
		Timestamp old = end;
		end = newValue;
		boolean oldESet = (eSetFlags & END_ESETFLAG) != 0;
		eSetFlags |= END_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.DATE_RANGE__END, old, end, !oldESet));
	}

	public void unsetEnd() {
		Timestamp old = end;
		boolean oldESet = (eSetFlags & END_ESETFLAG) != 0;
		end = END_EDEFAULT;
		eSetFlags &= ~END_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmDtoPackage.DATE_RANGE__END, old, END_EDEFAULT, oldESet));
	}

	public boolean isSetEnd() {
		return (eSetFlags & END_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ScmDtoPackage.DATE_RANGE__START:
			return getStart();
		case ScmDtoPackage.DATE_RANGE__END:
			return getEnd();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ScmDtoPackage.DATE_RANGE__START:
			setStart((Timestamp) newValue);
			return;
		case ScmDtoPackage.DATE_RANGE__END:
			setEnd((Timestamp) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.DATE_RANGE__START:
			unsetStart();
			return;
		case ScmDtoPackage.DATE_RANGE__END:
			unsetEnd();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.DATE_RANGE__START:
			// Set state comes from the flag, so a stored null still counts as set.
			return isSetStart();
		case ScmDtoPackage.DATE_RANGE__END:
			return isSetEnd();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the base form, without feature values.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (start: "); //$NON-NLS-1$
		// A bound set to null prints as null, while a never-set or unset bound prints <unset>.
		if ((eSetFlags & START_ESETFLAG) != 0) result.append(start); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", end: "); //$NON-NLS-1$
		if ((eSetFlags & END_ESETFLAG) != 0) result.append(end); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
