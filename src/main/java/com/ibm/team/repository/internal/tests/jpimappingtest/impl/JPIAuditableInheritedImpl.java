package com.ibm.team.repository.internal.tests.jpimappingtest.impl;

import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableInherited;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIAuditableInheritedHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIHelper;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>JPI Auditable Inherited</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.jpimappingtest.impl.JPIAuditableInheritedImpl#getJpiHelper <em>Jpi Helper</em>}</li>
 * </ul>
 * </p>
 */
public class JPIAuditableInheritedImpl extends JPIAuditableBaseImpl implements JPIAuditableInherited {
	protected JPIHelper jpiHelper;

	protected static final int JPI_HELPER_ESETFLAG = 1 << 15;

	/**
	 * The shift between the feature ids the package gives at run time and the fixed ids this class
	 * switches on.
	 */
	private static final int EOFFSET_CORRECTION = JpimappingtestPackage.Literals.JPI_AUDITABLE_INHERITED.getFeatureID(JpimappingtestPackage.Literals.JPI_AUDITABLE_INHERITED__JPI_HELPER) - 21;

	protected JPIAuditableInheritedImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return JpimappingtestPackage.Literals.JPI_AUDITABLE_INHERITED;
	}

	public JPIHelper getJpiHelper() {
		return jpiHelper;
	}

	public NotificationChain basicSetJpiHelper(JPIHelper newJpiHelper, NotificationChain msgs) {
		JPIHelper oldJpiHelper = jpiHelper;
		jpiHelper = newJpiHelper;
		boolean oldJpiHelperESet = (ALL_FLAGS & JPI_HELPER_ESETFLAG) != 0;
		ALL_FLAGS |= JPI_HELPER_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldJpiHelper, newJpiHelper, !oldJpiHelperESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setJpiHelper(JPIHelper newJpiHelper) {
		if (newJpiHelper != jpiHelper) {
			NotificationChain msgs = null;
			if (jpiHelper != null)
				msgs = ((InternalEObject)jpiHelper).eInverseRemove(this, -22 - EOFFSET_CORRECTION, null, msgs);
			if (newJpiHelper != null)
				msgs = ((InternalEObject)newJpiHelper).eInverseAdd(this, -22 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicSetJpiHelper(newJpiHelper, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldJpiHelperESet = (ALL_FLAGS & JPI_HELPER_ESETFLAG) != 0;
			ALL_FLAGS |= JPI_HELPER_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, newJpiHelper, newJpiHelper, !oldJpiHelperESet));
		}
	}

	public NotificationChain basicUnsetJpiHelper(NotificationChain msgs) {
		JPIHelper oldJpiHelper = jpiHelper;
		jpiHelper = null;
		boolean oldJpiHelperESet = (ALL_FLAGS & JPI_HELPER_ESETFLAG) != 0;
		ALL_FLAGS &= ~JPI_HELPER_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldJpiHelper, null, oldJpiHelperESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetJpiHelper() {
		if (jpiHelper != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject)jpiHelper).eInverseRemove(this, -22 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicUnsetJpiHelper(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldJpiHelperESet = (ALL_FLAGS & JPI_HELPER_ESETFLAG) != 0;
			ALL_FLAGS &= ~JPI_HELPER_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, null, null, oldJpiHelperESet));
		}
	}

	public boolean isSetJpiHelper() {
		return (ALL_FLAGS & JPI_HELPER_ESETFLAG) != 0;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				return basicUnsetJpiHelper(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				return getJpiHelper();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				setJpiHelper((JPIHelper)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				unsetJpiHelper();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				return isSetJpiHelper();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == JPIAuditableInheritedHandle.class) {
			return -1;
		}
		if (baseClass == JPIAuditableInherited.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 21: return 21 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

} //JPIAuditableInheritedImpl
