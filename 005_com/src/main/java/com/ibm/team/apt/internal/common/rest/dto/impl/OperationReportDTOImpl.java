/*
 * Represents an operation report as an EMF object that extends the UI item implementation with a
 * message, an integer severity, a plan reference and a list of referenced UI items. Set state for
 * the three single-valued features is kept in bits 7, 8 and 9 of ALL_FLAGS, while the list tracks
 * its own. Feature IDs are written here as 7 to 10 and shifted by EOFFSET_CORRECTION, which is
 * computed from the package metadata, so notifications and reflective dispatch use the IDs the
 * package actually assigns. Reflective calls with any other ID fall through to the superclass.
 */
package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.IterationPlanDTO;
import com.ibm.team.apt.internal.common.rest.dto.OperationReportDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;
import com.ibm.team.apt.internal.common.rest.items.dto.impl.UIItemDTOImpl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Operation Report DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.OperationReportDTOImpl#getMessage <em>Message</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.OperationReportDTOImpl#getSeverity <em>Severity</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.OperationReportDTOImpl#getPlan <em>Plan</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.OperationReportDTOImpl#getReferencedItems <em>Referenced Items</em>}</li>
 * </ul>
 */
public class OperationReportDTOImpl extends UIItemDTOImpl implements OperationReportDTO {
	/**
	 * Set-state bits used by this class: 1 << 7 (128) for message, 1 << 8 (256) for severity and 1
	 * << 9 (512) for plan; a value of 384 means message and severity are set but plan is not.
	 */
	protected int ALL_FLAGS = 0;
	
	/**
	 * The default value of the '{@link #getMessage() <em>Message</em>}' attribute.
	 * @see #getMessage()
	 */
	protected static final String MESSAGE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getMessage() <em>Message</em>}' attribute.
	 * @see #getMessage()
	 */
	protected String message = MESSAGE_EDEFAULT;

	/**
	 * The flag representing whether the message attribute has been set.
	 */
	protected static final int MESSAGE_ESETFLAG = 1 << 7;

	/**
	 * The default value of the '{@link #getSeverity() <em>Severity</em>}' attribute.
	 * @see #getSeverity()
	 */
	protected static final int SEVERITY_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getSeverity() <em>Severity</em>}' attribute.
	 * @see #getSeverity()
	 */
	protected int severity = SEVERITY_EDEFAULT;

	/**
	 * The flag representing whether the severity attribute has been set.
	 */
	protected static final int SEVERITY_ESETFLAG = 1 << 8;

	/**
	 * The cached value of the '{@link #getPlan() <em>Plan</em>}' reference.
	 * @see #getPlan()
	 */
	protected IterationPlanDTO plan;

	/**
	 * The flag representing whether the plan reference has been set.
	 */
	protected static final int PLAN_ESETFLAG = 1 << 9;

	/**
	 * The cached value of the '{@link #getReferencedItems() <em>Referenced Items</em>}' reference list.
	 * @see #getReferencedItems()
	 */
	protected EList referencedItems;

	/**
	 * Shift between the static feature IDs used below (message = 7) and the
	 * actual feature IDs in the package's OPERATION_REPORT_DTO class.
	 */
	private static final int EOFFSET_CORRECTION = RestPackage.Literals.OPERATION_REPORT_DTO.getFeatureID(RestPackage.Literals.OPERATION_REPORT_DTO__MESSAGE) - 7;

	protected OperationReportDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return RestPackage.Literals.OPERATION_REPORT_DTO;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Marks message as set even for null, so isSetMessage can be true while getMessage returns
	 * null; the notification carries the corrected ID 7 + EOFFSET_CORRECTION.
	 */
	public void setMessage(String newMessage) {
		String oldMessage = message;
		message = newMessage;
		boolean oldMessageESet = (ALL_FLAGS & MESSAGE_ESETFLAG) != 0;
		ALL_FLAGS |= MESSAGE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7 + EOFFSET_CORRECTION, oldMessage, message, !oldMessageESet));
	}

	/**
	 * Restores the null default and clears bit 7; the last notification argument is true only if
	 * the message had been set beforehand.
	 */
	public void unsetMessage() {
		String oldMessage = message;
		boolean oldMessageESet = (ALL_FLAGS & MESSAGE_ESETFLAG) != 0;
		message = MESSAGE_EDEFAULT;
		ALL_FLAGS &= ~MESSAGE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7 + EOFFSET_CORRECTION, oldMessage, MESSAGE_EDEFAULT, oldMessageESet));
	}

	public boolean isSetMessage() {
		return (ALL_FLAGS & MESSAGE_ESETFLAG) != 0;
	}

	public int getSeverity() {
		return severity;
	}

	/**
	 * Because 0 is also the default severity, only the set bit tells an explicit 0 apart from an
	 * unset value.
	 */
	public void setSeverity(int newSeverity) {
		int oldSeverity = severity;
		severity = newSeverity;
		boolean oldSeverityESet = (ALL_FLAGS & SEVERITY_ESETFLAG) != 0;
		ALL_FLAGS |= SEVERITY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8 + EOFFSET_CORRECTION, oldSeverity, severity, !oldSeverityESet));
	}

	/**
	 * Resets severity to 0 and clears bit 8, reporting a set-state change only if it was set
	 * before.
	 */
	public void unsetSeverity() {
		int oldSeverity = severity;
		boolean oldSeverityESet = (ALL_FLAGS & SEVERITY_ESETFLAG) != 0;
		severity = SEVERITY_EDEFAULT;
		ALL_FLAGS &= ~SEVERITY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8 + EOFFSET_CORRECTION, oldSeverity, SEVERITY_EDEFAULT, oldSeverityESet));
	}

	public boolean isSetSeverity() {
		return (ALL_FLAGS & SEVERITY_ESETFLAG) != 0;
	}

	/**
	 * Resolves and stores a proxy plan on read; RESOLVE is sent only when resolution yields a
	 * different object, using the corrected ID for feature 9.
	 */
	public IterationPlanDTO getPlan() {
		if (plan != null && ((EObject)plan).eIsProxy()) {
			InternalEObject oldPlan = (InternalEObject)plan;
			plan = (IterationPlanDTO)eResolveProxy(oldPlan);
			if (plan != oldPlan) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 9 + EOFFSET_CORRECTION, oldPlan, plan));
			}
		}
		return plan;
	}

	public IterationPlanDTO basicGetPlan() {
		return plan;
	}

	/**
	 * Sets bit 9 whether or not newPlan is null.
	 */
	public void setPlan(IterationPlanDTO newPlan) {
		IterationPlanDTO oldPlan = plan;
		plan = newPlan;
		boolean oldPlanESet = (ALL_FLAGS & PLAN_ESETFLAG) != 0;
		ALL_FLAGS |= PLAN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 9 + EOFFSET_CORRECTION, oldPlan, plan, !oldPlanESet));
	}

	public void unsetPlan() {
		IterationPlanDTO oldPlan = plan;
		boolean oldPlanESet = (ALL_FLAGS & PLAN_ESETFLAG) != 0;
		plan = null;
		ALL_FLAGS &= ~PLAN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 9 + EOFFSET_CORRECTION, oldPlan, null, oldPlanESet));
	}

	public boolean isSetPlan() {
		return (ALL_FLAGS & PLAN_ESETFLAG) != 0;
	}

	/**
	 * Created lazily with the corrected ID 10 + EOFFSET_CORRECTION so list notifications match the
	 * package's numbering; creation alone does not mark it set.
	 */
	public List getReferencedItems() {
		if (referencedItems == null) {
			referencedItems = new EObjectResolvingEList.Unsettable(UIItemDTO.class, this, 10 + EOFFSET_CORRECTION);
		}
		return referencedItems;
	}

	public void unsetReferencedItems() {
		if (referencedItems != null) ((InternalEList.Unsettable)referencedItems).unset();
	}

	public boolean isSetReferencedItems() {
		return referencedItems != null && ((InternalEList.Unsettable)referencedItems).isSet();
	}

	/**
	 * Subtracts the correction before switching: if the package gives message ID 12, the
	 * correction is 5, so an incoming ID 13 becomes 8 and returns the severity, boxed as an
	 * Integer.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				return getMessage();
			case 8:
				return new Integer(getSeverity());
			case 9:
				if (resolve) return getPlan();
				return basicGetPlan();
			case 10:
				return getReferencedItems();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * The severity case unboxes, so newValue must be a non-null Integer; the list case replaces
	 * contents in place and leaves the list set even when the collection is empty.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				setMessage((String)newValue);
				return;
			case 8:
				setSeverity(((Integer)newValue).intValue());
				return;
			case 9:
				setPlan((IterationPlanDTO)newValue);
				return;
			case 10:
				getReferencedItems().clear();
				getReferencedItems().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				unsetMessage();
				return;
			case 8:
				unsetSeverity();
				return;
			case 9:
				unsetPlan();
				return;
			case 10:
				unsetReferencedItems();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * The list case answers false without creating the list when it was never accessed.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				return isSetMessage();
			case 8:
				return isSetSeverity();
			case 9:
				return isSetPlan();
			case 10:
				return isSetReferencedItems();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Maps IDs given relative to OperationReportDTO onto this class's IDs; the four known features
	 * come out unchanged after the correction round trip, and any other ID for that interface
	 * yields -1. Other base classes are left to the superclass.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == OperationReportDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 7: return 7 + EOFFSET_CORRECTION;
				case 8: return 8 + EOFFSET_CORRECTION;
				case 9: return 9 + EOFFSET_CORRECTION;
				case 10: return 10 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * A proxy prints only the superclass form; otherwise message and severity are appended,
	 * showing <unset> when their bit is clear, so a message set to null prints as null.
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (message: ");
		if ((ALL_FLAGS & MESSAGE_ESETFLAG) != 0) result.append(message); else result.append("<unset>");
		result.append(", severity: ");
		if ((ALL_FLAGS & SEVERITY_ESETFLAG) != 0) result.append(severity); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //OperationReportDTOImpl
