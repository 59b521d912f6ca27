package com.ibm.team.repository.internal.tests.twohelperinstances.impl;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.internal.tests.twohelperinstances.TwoHelperInstances;
import com.ibm.team.repository.internal.tests.twohelperinstances.TwoHelperInstancesHandle;
import com.ibm.team.repository.internal.tests.twohelperinstances.TwohelperinstancesPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Two Helper Instances</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.twohelperinstances.impl.TwoHelperInstancesImpl#getContents <em>Contents</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.twohelperinstances.impl.TwoHelperInstancesImpl#getMoreContents <em>More Contents</em>}</li>
 * </ul>
 * </p>
 */
public class TwoHelperInstancesImpl extends AuditableImpl implements TwoHelperInstances {
	/**
	 * A bit field of flags telling which features are set.
	 */
	protected int ALL_FLAGS = 0;

	protected IContent contents;

	protected static final int CONTENTS_ESETFLAG = 1 << 14;

	protected IContent moreContents;

	protected static final int MORE_CONTENTS_ESETFLAG = 1 << 15;

	/**
	 * The shift between the feature ids the package gives at run time and the fixed ids this class
	 * switches on.
	 */
	private static final int EOFFSET_CORRECTION = TwohelperinstancesPackage.Literals.TWO_HELPER_INSTANCES.getFeatureID(TwohelperinstancesPackage.Literals.TWO_HELPER_INSTANCES__CONTENTS) - 20;

	protected TwoHelperInstancesImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return TwohelperinstancesPackage.Literals.TWO_HELPER_INSTANCES;
	}

	public IContent getContents() {
		return contents;
	}

	public NotificationChain basicSetContents(IContent newContents, NotificationChain msgs) {
		IContent oldContents = contents;
		contents = newContents;
		boolean oldContentsESet = (ALL_FLAGS & CONTENTS_ESETFLAG) != 0;
		ALL_FLAGS |= CONTENTS_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldContents, newContents, !oldContentsESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setContents(IContent newContents) {
		if (newContents != contents) {
			NotificationChain msgs = null;
			if (contents != null)
				msgs = ((InternalEObject)contents).eInverseRemove(this, -21 - EOFFSET_CORRECTION, null, msgs);
			if (newContents != null)
				msgs = ((InternalEObject)newContents).eInverseAdd(this, -21 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicSetContents(newContents, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldContentsESet = (ALL_FLAGS & CONTENTS_ESETFLAG) != 0;
			ALL_FLAGS |= CONTENTS_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, newContents, newContents, !oldContentsESet));
		}
	}

	public NotificationChain basicUnsetContents(NotificationChain msgs) {
		IContent oldContents = contents;
		contents = null;
		boolean oldContentsESet = (ALL_FLAGS & CONTENTS_ESETFLAG) != 0;
		ALL_FLAGS &= ~CONTENTS_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldContents, null, oldContentsESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetContents() {
		if (contents != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject)contents).eInverseRemove(this, -21 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicUnsetContents(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldContentsESet = (ALL_FLAGS & CONTENTS_ESETFLAG) != 0;
			ALL_FLAGS &= ~CONTENTS_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, null, null, oldContentsESet));
		}
	}

	public boolean isSetContents() {
		return (ALL_FLAGS & CONTENTS_ESETFLAG) != 0;
	}

	public IContent getMoreContents() {
		return moreContents;
	}

	public NotificationChain basicSetMoreContents(IContent newMoreContents, NotificationChain msgs) {
		IContent oldMoreContents = moreContents;
		moreContents = newMoreContents;
		boolean oldMoreContentsESet = (ALL_FLAGS & MORE_CONTENTS_ESETFLAG) != 0;
		ALL_FLAGS |= MORE_CONTENTS_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldMoreContents, newMoreContents, !oldMoreContentsESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setMoreContents(IContent newMoreContents) {
		if (newMoreContents != moreContents) {
			NotificationChain msgs = null;
			if (moreContents != null)
				msgs = ((InternalEObject)moreContents).eInverseRemove(this, -22 - EOFFSET_CORRECTION, null, msgs);
			if (newMoreContents != null)
				msgs = ((InternalEObject)newMoreContents).eInverseAdd(this, -22 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicSetMoreContents(newMoreContents, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldMoreContentsESet = (ALL_FLAGS & MORE_CONTENTS_ESETFLAG) != 0;
			ALL_FLAGS |= MORE_CONTENTS_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, newMoreContents, newMoreContents, !oldMoreContentsESet));
		}
	}

	public NotificationChain basicUnsetMoreContents(NotificationChain msgs) {
		IContent oldMoreContents = moreContents;
		moreContents = null;
		boolean oldMoreContentsESet = (ALL_FLAGS & MORE_CONTENTS_ESETFLAG) != 0;
		ALL_FLAGS &= ~MORE_CONTENTS_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldMoreContents, null, oldMoreContentsESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetMoreContents() {
		if (moreContents != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject)moreContents).eInverseRemove(this, -22 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicUnsetMoreContents(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			boolean oldMoreContentsESet = (ALL_FLAGS & MORE_CONTENTS_ESETFLAG) != 0;
			ALL_FLAGS &= ~MORE_CONTENTS_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, null, null, oldMoreContentsESet));
		}
	}

	public boolean isSetMoreContents() {
		return (ALL_FLAGS & MORE_CONTENTS_ESETFLAG) != 0;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return basicUnsetContents(msgs);
			case 21:
				return basicUnsetMoreContents(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return getContents();
			case 21:
				return getMoreContents();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				setContents((IContent)newValue);
				return;
			case 21:
				setMoreContents((IContent)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				unsetContents();
				return;
			case 21:
				unsetMoreContents();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return isSetContents();
			case 21:
				return isSetMoreContents();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == TwoHelperInstancesHandle.class) {
			return -1;
		}
		if (baseClass == TwoHelperInstances.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 20: return 20 + EOFFSET_CORRECTION;
				case 21: return 21 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

} //TwoHelperInstancesImpl
