/*
 * Keeps the four UUID features of an auditable item state (merge predecessor, working copy
 * predecessor, working copy merge predecessor and predecessor) in fields, and uses one bit of
 * eSetFlags per feature to record whether it is set, apart from its value. Each setter or unsetter
 * changes the field and its bit first, and only then builds an EMF notification, and only when
 * listeners need one. The reflective eGet, eSet, eUnset and eIsSet send this class's feature IDs
 * to those typed methods and pass any other ID to ManagedItemImpl. getPredecessorState and
 * getMergePredecessorState turn a stored state UUID into a handle for the same item, and
 * initWorkingCopy sets up the predecessors of a new working copy.
 */
package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * An auditable item state: the states it was saved and merged over.
 */
public class AuditableImpl extends ManagedItemImpl implements Auditable {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * Every UUID feature here defaults to null, and unsetting puts the field back to it, so a
	 * feature set to null and an unset one both read null; only the flag tells them apart.
	 */
	protected static final UUID MERGE_PREDECESSOR_EDEFAULT = null;

	protected UUID mergePredecessor = MERGE_PREDECESSOR_EDEFAULT;

	/**
	 * The four features use bits 0 to 3: merge predecessor 1, working copy predecessor 2, working
	 * copy merge predecessor 4, predecessor 8. With only the predecessor and the merge predecessor
	 * set, eSetFlags is 9.
	 */
	private static final int MERGE_PREDECESSOR_ESETFLAG = 1 << 0;

	protected static final UUID WORKING_COPY_PREDECESSOR_EDEFAULT = null;

	protected UUID workingCopyPredecessor = WORKING_COPY_PREDECESSOR_EDEFAULT;

	private static final int WORKING_COPY_PREDECESSOR_ESETFLAG = 1 << 1;

	protected static final UUID WORKING_COPY_MERGE_PREDECESSOR_EDEFAULT = null;

	protected UUID workingCopyMergePredecessor = WORKING_COPY_MERGE_PREDECESSOR_EDEFAULT;

	private static final int WORKING_COPY_MERGE_PREDECESSOR_ESETFLAG = 1 << 2;

	protected static final UUID PREDECESSOR_EDEFAULT = null;

	protected UUID predecessor = PREDECESSOR_EDEFAULT;

	private static final int PREDECESSOR_ESETFLAG = 1 << 3;

	protected AuditableImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// EMF resolves this class's feature IDs against the AUDITABLE metaclass returned here.
		return RepositoryPackage.Literals.AUDITABLE;
	}

	public UUID getMergePredecessor() {
		return mergePredecessor;
	}

	public void setMergePredecessor(UUID newValue) {
		UUID old = mergePredecessor;
		mergePredecessor = newValue;
		// The flag is read before it is raised, so that the last notification argument, !oldESet,
		// is true only when this call moved the feature from unset to set.
		boolean oldESet = (eSetFlags & MERGE_PREDECESSOR_ESETFLAG) != 0;
		eSetFlags |= MERGE_PREDECESSOR_ESETFLAG;
		// The notification object is only created when adapters are listening, so a plain set
		// costs no allocation.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.AUDITABLE__MERGE_PREDECESSOR, old, mergePredecessor, !oldESet));
	}

	public void unsetMergePredecessor() {
		UUID old = mergePredecessor;
		// The old flag is taken before it is cleared: unsetting a set feature reports true as a
		// change of its set state, and unsetting one that was already unset reports false.
		boolean oldESet = (eSetFlags & MERGE_PREDECESSOR_ESETFLAG) != 0;
		mergePredecessor = MERGE_PREDECESSOR_EDEFAULT;
		eSetFlags &= ~MERGE_PREDECESSOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.AUDITABLE__MERGE_PREDECESSOR, old, MERGE_PREDECESSOR_EDEFAULT, oldESet));
	}

	public boolean isSetMergePredecessor() {
		// This reads the bit, not the field, so it returns true after setMergePredecessor(null).
		return (eSetFlags & MERGE_PREDECESSOR_ESETFLAG) != 0;
	}

	public UUID getWorkingCopyPredecessor() {
		return workingCopyPredecessor;
	}

	public void setWorkingCopyPredecessor(UUID newValue) {
		UUID old = workingCopyPredecessor;
		workingCopyPredecessor = newValue;
		boolean oldESet = (eSetFlags & WORKING_COPY_PREDECESSOR_ESETFLAG) != 0;
		eSetFlags |= WORKING_COPY_PREDECESSOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.AUDITABLE__WORKING_COPY_PREDECESSOR, old, workingCopyPredecessor, !oldESet));
	}

	public void unsetWorkingCopyPredecessor() {
		UUID old = workingCopyPredecessor;
		boolean oldESet = (eSetFlags & WORKING_COPY_PREDECESSOR_ESETFLAG) != 0;
		workingCopyPredecessor = WORKING_COPY_PREDECESSOR_EDEFAULT;
		eSetFlags &= ~WORKING_COPY_PREDECESSOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.AUDITABLE__WORKING_COPY_PREDECESSOR, old, WORKING_COPY_PREDECESSOR_EDEFAULT, oldESet));
	}

	public boolean isSetWorkingCopyPredecessor() {
		return (eSetFlags & WORKING_COPY_PREDECESSOR_ESETFLAG) != 0;
	}

	public UUID getWorkingCopyMergePredecessor() {
		return workingCopyMergePredecessor;
	}

	public void setWorkingCopyMergePredecessor(UUID newValue) {
		UUID old = workingCopyMergePredecessor;
		workingCopyMergePredecessor = newValue;
		boolean oldESet = (eSetFlags & WORKING_COPY_MERGE_PREDECESSOR_ESETFLAG) != 0;
		eSetFlags |= WORKING_COPY_MERGE_PREDECESSOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.AUDITABLE__WORKING_COPY_MERGE_PREDECESSOR, old, workingCopyMergePredecessor, !oldESet));
	}

	public void unsetWorkingCopyMergePredecessor() {
		UUID old = workingCopyMergePredecessor;
		boolean oldESet = (eSetFlags & WORKING_COPY_MERGE_PREDECESSOR_ESETFLAG) != 0;
		workingCopyMergePredecessor = WORKING_COPY_MERGE_PREDECESSOR_EDEFAULT;
		eSetFlags &= ~WORKING_COPY_MERGE_PREDECESSOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.AUDITABLE__WORKING_COPY_MERGE_PREDECESSOR, old, WORKING_COPY_MERGE_PREDECESSOR_EDEFAULT, oldESet));
	}

	public boolean isSetWorkingCopyMergePredecessor() {
		return (eSetFlags & WORKING_COPY_MERGE_PREDECESSOR_ESETFLAG) != 0;
	}

	public UUID getPredecessor() {
		return predecessor;
	}

	public void setPredecessor(UUID newValue) {
		UUID old = predecessor;
		predecessor = newValue;
		boolean oldESet = (eSetFlags & PREDECESSOR_ESETFLAG) != 0;
		eSetFlags |= PREDECESSOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.AUDITABLE__PREDECESSOR, old, predecessor, !oldESet));
	}

	public void unsetPredecessor() {
		UUID old = predecessor;
		boolean oldESet = (eSetFlags & PREDECESSOR_ESETFLAG) != 0;
		predecessor = PREDECESSOR_EDEFAULT;
		eSetFlags &= ~PREDECESSOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.AUDITABLE__PREDECESSOR, old, PREDECESSOR_EDEFAULT, oldESet));
	}

	public boolean isSetPredecessor() {
		return (eSetFlags & PREDECESSOR_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// IDs not handled here fall through to the superclass, so the features inherited from
		// ManagedItemImpl still answer through this method.
		switch (featureID) {
		case RepositoryPackage.AUDITABLE__MERGE_PREDECESSOR:
			return getMergePredecessor();
		case RepositoryPackage.AUDITABLE__WORKING_COPY_PREDECESSOR:
			return getWorkingCopyPredecessor();
		case RepositoryPackage.AUDITABLE__WORKING_COPY_MERGE_PREDECESSOR:
			return getWorkingCopyMergePredecessor();
		case RepositoryPackage.AUDITABLE__PREDECESSOR:
			return getPredecessor();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.AUDITABLE__MERGE_PREDECESSOR:
			// The value is cast without a check, so a value that is not a UUID throws
			// ClassCastException.
			setMergePredecessor((UUID) newValue);
			return;
		case RepositoryPackage.AUDITABLE__WORKING_COPY_PREDECESSOR:
			setWorkingCopyPredecessor((UUID) newValue);
			return;
		case RepositoryPackage.AUDITABLE__WORKING_COPY_MERGE_PREDECESSOR:
			setWorkingCopyMergePredecessor((UUID) newValue);
			return;
		case RepositoryPackage.AUDITABLE__PREDECESSOR:
			setPredecessor((UUID) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.AUDITABLE__MERGE_PREDECESSOR:
			unsetMergePredecessor();
			return;
		case RepositoryPackage.AUDITABLE__WORKING_COPY_PREDECESSOR:
			unsetWorkingCopyPredecessor();
			return;
		case RepositoryPackage.AUDITABLE__WORKING_COPY_MERGE_PREDECESSOR:
			unsetWorkingCopyMergePredecessor();
			return;
		case RepositoryPackage.AUDITABLE__PREDECESSOR:
			unsetPredecessor();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.AUDITABLE__MERGE_PREDECESSOR:
			return isSetMergePredecessor();
		case RepositoryPackage.AUDITABLE__WORKING_COPY_PREDECESSOR:
			return isSetWorkingCopyPredecessor();
		case RepositoryPackage.AUDITABLE__WORKING_COPY_MERGE_PREDECESSOR:
			return isSetWorkingCopyMergePredecessor();
		case RepositoryPackage.AUDITABLE__PREDECESSOR:
			return isSetPredecessor();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only its superclass form, without the field values.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (mergePredecessor: "); //$NON-NLS-1$
		// An unset feature prints as <unset>, while a feature set to null prints as null, so the
		// two states stay apart in the output.
		if ((eSetFlags & MERGE_PREDECESSOR_ESETFLAG) != 0) result.append(mergePredecessor); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", workingCopyPredecessor: "); //$NON-NLS-1$
		if ((eSetFlags & WORKING_COPY_PREDECESSOR_ESETFLAG) != 0) result.append(workingCopyPredecessor); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", workingCopyMergePredecessor: "); //$NON-NLS-1$
		if ((eSetFlags & WORKING_COPY_MERGE_PREDECESSOR_ESETFLAG) != 0) result.append(workingCopyMergePredecessor); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", predecessor: "); //$NON-NLS-1$
		if ((eSetFlags & PREDECESSOR_ESETFLAG) != 0) result.append(predecessor); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

	public IAuditableHandle getPredecessorState() {
		UUID predecessor = getPredecessor();
		// The handle reuses this item's id and type, with the predecessor UUID as its state id.
		// The result is null when the predecessor is unset and also when it was set to null.
		return predecessor == null ? null : (IAuditableHandle) getItemType().createItemHandle(getItemId(), predecessor);
	}

	public IAuditableHandle getMergePredecessorState() {
		UUID mergePredecessor = getMergePredecessor();
		// This works like getPredecessorState but uses the merge predecessor, and returns null
		// when there is no merge.
		return mergePredecessor == null ? null : (IAuditableHandle) getItemType().createItemHandle(getItemId(), mergePredecessor);
	}

	/**
	 * A working copy records the state it was made from, and no merge yet.
	 */
	@Override
	protected void initWorkingCopy(ItemImpl from) {
		// The state id of the source becomes the working copy's predecessor. The merge predecessor
		// is then unset rather than set to null, so isSetWorkingCopyMergePredecessor becomes false
		// and any earlier value is dropped.
		setWorkingCopyPredecessor(from.getStateId());
		unsetWorkingCopyMergePredecessor();
	}

}
