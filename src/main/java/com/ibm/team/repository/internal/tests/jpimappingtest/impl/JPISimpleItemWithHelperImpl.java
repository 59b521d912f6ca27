package com.ibm.team.repository.internal.tests.jpimappingtest.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPIHelper;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithHelper;
import com.ibm.team.repository.internal.tests.jpimappingtest.JPISimpleItemWithHelperHandle;
import com.ibm.team.repository.internal.tests.jpimappingtest.JpimappingtestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>JPI Simple Item With Helper</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.jpimappingtest.impl.JPISimpleItemWithHelperImpl#getUri <em>Uri</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.jpimappingtest.impl.JPISimpleItemWithHelperImpl#getJpiHelper <em>Jpi Helper</em>}</li>
 * </ul>
 * </p>
 */
public class JPISimpleItemWithHelperImpl extends SimpleItemImpl implements JPISimpleItemWithHelper {
	/**
	 * A bit field of flags telling which features are set.
	 */
	protected int ALL_FLAGS = 0;

	protected static final String URI_EDEFAULT = ""; //$NON-NLS-1$

	protected String uri = URI_EDEFAULT;

	protected static final int URI_ESETFLAG = 1 << 11;

	protected JPIHelper jpiHelper;

	protected static final int JPI_HELPER_ESETFLAG = 1 << 12;

	/**
	 * The shift between the feature ids the package gives at run time and the fixed ids this class
	 * switches on.
	 */
	private static final int EOFFSET_CORRECTION = JpimappingtestPackage.Literals.JPI_SIMPLE_ITEM_WITH_HELPER.getFeatureID(JpimappingtestPackage.Literals.JPI_SIMPLE_ITEM_WITH_HELPER__URI) - 17;

	protected JPISimpleItemWithHelperImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return JpimappingtestPackage.Literals.JPI_SIMPLE_ITEM_WITH_HELPER;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String newUri) {
		String oldUri = uri;
		uri = newUri;
		boolean oldUriESet = (ALL_FLAGS & URI_ESETFLAG) != 0;
		ALL_FLAGS |= URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldUri, uri, !oldUriESet));
	}

	public void unsetUri() {
		String oldUri = uri;
		boolean oldUriESet = (ALL_FLAGS & URI_ESETFLAG) != 0;
		uri = URI_EDEFAULT;
		ALL_FLAGS &= ~URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldUri, URI_EDEFAULT, oldUriESet));
	}

	public boolean isSetUri() {
		return (ALL_FLAGS & URI_ESETFLAG) != 0;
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
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldJpiHelper, newJpiHelper, !oldJpiHelperESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setJpiHelper(JPIHelper newJpiHelper) {
		if (newJpiHelper != jpiHelper) {
			NotificationChain msgs = null;
			if (jpiHelper != null)
				msgs = ((InternalEObject)jpiHelper).eInverseRemove(this, -19 - EOFFSET_CORRECTION, null, msgs);
			if (newJpiHelper != null)
				msgs = ((InternalEObject)newJpiHelper).eInverseAdd(this, -19 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicSetJpiHelper(newJpiHelper, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldJpiHelperESet = (ALL_FLAGS & JPI_HELPER_ESETFLAG) != 0;
			ALL_FLAGS |= JPI_HELPER_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, newJpiHelper, newJpiHelper, !oldJpiHelperESet));
		}
	}

	public NotificationChain basicUnsetJpiHelper(NotificationChain msgs) {
		JPIHelper oldJpiHelper = jpiHelper;
		jpiHelper = null;
		boolean oldJpiHelperESet = (ALL_FLAGS & JPI_HELPER_ESETFLAG) != 0;
		ALL_FLAGS &= ~JPI_HELPER_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldJpiHelper, null, oldJpiHelperESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetJpiHelper() {
		if (jpiHelper != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject)jpiHelper).eInverseRemove(this, -19 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicUnsetJpiHelper(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldJpiHelperESet = (ALL_FLAGS & JPI_HELPER_ESETFLAG) != 0;
			ALL_FLAGS &= ~JPI_HELPER_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, null, null, oldJpiHelperESet));
		}
	}

	public boolean isSetJpiHelper() {
		return (ALL_FLAGS & JPI_HELPER_ESETFLAG) != 0;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				return basicUnsetJpiHelper(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return getUri();
			case 18:
				return getJpiHelper();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				setUri((String)newValue);
				return;
			case 18:
				setJpiHelper((JPIHelper)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				unsetUri();
				return;
			case 18:
				unsetJpiHelper();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return isSetUri();
			case 18:
				return isSetJpiHelper();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == JPISimpleItemWithHelperHandle.class) {
			return -1;
		}
		if (baseClass == JPISimpleItemWithHelper.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 17: return 17 + EOFFSET_CORRECTION;
				case 18: return 18 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (uri: "); //$NON-NLS-1$
		if ((ALL_FLAGS & URI_ESETFLAG) != 0) result.append(uri); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

} //JPISimpleItemWithHelperImpl
