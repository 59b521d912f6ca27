package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.internal.tests.FullORMBaseline;
import com.ibm.team.repository.internal.tests.FullORMBaselineHandle;
import com.ibm.team.repository.internal.tests.FullORMBaselineMember;
import com.ibm.team.repository.internal.tests.TestsPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Full ORM Baseline</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.FullORMBaselineImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.FullORMBaselineImpl#getMembers <em>Members</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.FullORMBaselineImpl#getSubscribers <em>Subscribers</em>}</li>
 * </ul>
 */
public class FullORMBaselineImpl extends SimpleItemImpl implements FullORMBaseline {

	/**
	 * The cached set of flags.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected static final String NAME_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The flag representing whether the Name attribute has been set.
	 */
	protected static final int NAME_ESETFLAG = 1 << 11;

	/**
	 * The cached value of the '{@link #getMembers() <em>Members</em>}' containment reference list.
	 * @see #getMembers()
	 */
	protected EList members;

	/**
	 * The cached value of the '{@link #getSubscribers() <em>Subscribers</em>}' reference list.
	 * @see #getSubscribers()
	 */
	protected EList subscribers;

	/**
	 * Shift between the package's feature IDs and the local numbering (17..19) used below.
	 */
	private static final int EOFFSET_CORRECTION = TestsPackage.Literals.FULL_ORM_BASELINE.getFeatureID(TestsPackage.Literals.FULL_ORM_BASELINE__NAME) - 17;

	protected FullORMBaselineImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return TestsPackage.Literals.FULL_ORM_BASELINE;
	}

	/**
	 * Returns the value of the '<em><b>Name</b></em>' attribute.
	 * @return the value of the '<em>Name</em>' attribute.
	 * @see #isSetName()
	 * @see #unsetName()
	 * @see #setName(String)
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.repository.internal.tests.FullORMBaseline#getName <em>Name</em>}' attribute.
	 * @param newName the new value of the '<em>Name</em>' attribute.
	 * @see #isSetName()
	 * @see #unsetName()
	 * @see #getName()
	 */
	@Override
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		// Any call marks Name as set, even with null or the default value. Only unsetName clears
		// NAME_ESETFLAG (bit 11).
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
	}

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.FullORMBaseline#getName <em>Name</em>}' attribute.
	 * @see #isSetName()
	 * @see #getName()
	 * @see #setName(String)
	 */
	@Override
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		// Unsetting restores NAME_EDEFAULT, so getName returns the default rather than the
		// previous value.
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
	}

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.FullORMBaseline#getName <em>Name</em>}' attribute is set.
	 * @return whether the value of the '<em>Name</em>' attribute is set.
	 * @see #unsetName()
	 * @see #getName()
	 * @see #setName(String)
	 */
	@Override
	public boolean isSetName() {
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the value of the '<em><b>Members</b></em>' containment reference list.
	 * @return the value of the '<em>Members</em>' containment reference list.
	 */
	@Override
	public List getMembers() {
		// The list is created lazily. Creation alone does not mark it set, because isSetMembers
		// asks the Unsettable list. As a containment list, it makes this baseline the container of
		// each member added.
		if (members == null) {
			members = new EObjectContainmentEList.Unsettable(FullORMBaselineMember.class, this, 18 + EOFFSET_CORRECTION);
		}
		return members;
	}

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.FullORMBaseline#getMembers <em>Members</em>}' containment reference list.
	 * @see #isSetMembers()
	 * @see #getMembers()
	 */
	@Override
	public void unsetMembers() {
		// A list that was never created is already unset, so there is nothing to do. unset()
		// empties the list and resets its set state.
		if (members != null) ((InternalEList.Unsettable) members).unset();
	}

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.FullORMBaseline#getMembers <em>Members</em>}' containment reference list is set.
	 * @return whether the value of the '<em>Members</em>' containment reference list is set.
	 * @see #unsetMembers()
	 * @see #getMembers()
	 */
	@Override
	public boolean isSetMembers() {
		// A null list counts as unset, so this check never creates the list.
		return members != null && ((InternalEList.Unsettable) members).isSet();
	}

	/**
	 * Returns the value of the '<em><b>Subscribers</b></em>' reference list.
	 * @return the value of the '<em>Subscribers</em>' reference list.
	 */
	@Override
	public List getSubscribers() {
		if (subscribers == null) {
			// A non-containment list: contributor handles are referenced, not owned, and proxies
			// are resolved when read.
			subscribers = new EObjectResolvingEList.Unsettable(IContributorHandle.class, this, 19 + EOFFSET_CORRECTION);
		}
		return subscribers;
	}

	/**
	 * Unsets the value of the '{@link com.ibm.team.repository.internal.tests.FullORMBaseline#getSubscribers <em>Subscribers</em>}' reference list.
	 * @see #isSetSubscribers()
	 * @see #getSubscribers()
	 */
	@Override
	public void unsetSubscribers() {
		if (subscribers != null) ((InternalEList.Unsettable) subscribers).unset();
	}

	/**
	 * Returns whether the value of the '{@link com.ibm.team.repository.internal.tests.FullORMBaseline#getSubscribers <em>Subscribers</em>}' reference list is set.
	 * @return whether the value of the '<em>Subscribers</em>' reference list is set.
	 * @see #unsetSubscribers()
	 * @see #getSubscribers()
	 */
	@Override
	public boolean isSetSubscribers() {
		return subscribers != null && ((InternalEList.Unsettable) subscribers).isSet();
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				// Called when a member moves to another container. basicRemove drops it without
				// calling back into the member.
				return ((InternalEList) getMembers()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Subtracting EOFFSET_CORRECTION maps package IDs onto the local 17..19. For example, if
		// Name has package ID 22, the offset is 5 and ID 23 becomes 18 (members).
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return getName();
			case 18:
				// The live lists are returned, so changes made through them update this object.
				return getMembers();
			case 19:
				return getSubscribers();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				setName((String) newValue);
				return;
			case 18:
				// This replaces the whole list. It is cleared first, so a failing addAll leaves it
				// empty. newValue must be a Collection.
				getMembers().clear();
				getMembers().addAll((Collection) newValue);
				return;
			case 19:
				// Subscribers are replaced the same way: clear, then add.
				getSubscribers().clear();
				getSubscribers().addAll((Collection) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				unsetName();
				return;
			case 18:
				unsetMembers();
				return;
			case 19:
				unsetSubscribers();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return isSetName();
			case 18:
				return isSetMembers();
			case 19:
				return isSetSubscribers();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// The handle type contributes no features. Only FullORMBaseline's own IDs map, unchanged.
		if (baseClass == FullORMBaselineHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == FullORMBaseline.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 17: return 17 + EOFFSET_CORRECTION;
				case 18: return 18 + EOFFSET_CORRECTION;
				case 19: return 19 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		// Only name is printed, as <unset> when its flag is clear. The lists are left out.
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //FullORMBaselineImpl
