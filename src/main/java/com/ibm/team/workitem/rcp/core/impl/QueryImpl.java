/*
 * Holds a query's path, name, expression, repository and view id as plain attributes, and its work
 * item and descriptor as references, all with EMF unsettable semantics. Each setter stores the
 * value and turns on that feature's bit in the inherited ALL_FLAGS field. When listeners need it,
 * the setter also fires a notification whose last argument tells whether the set state changed.
 * Each unset restores the null default and clears the bit. The two references also tell the object
 * on the other end, through eInverseAdd and eInverseRemove, and gather the resulting notifications
 * into one chain that is dispatched at the end. The reflective eGet, eSet, eUnset and eIsSet route
 * numeric feature IDs 0 to 6 to these accessors.
 */
package com.ibm.team.workitem.rcp.core.impl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.rcp.core.CorePackage;
import com.ibm.team.workitem.rcp.core.Query;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Query</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link QueryImpl#getPath <em>Path</em>}</li>
 * <li>{@link QueryImpl#getName <em>Name</em>}</li>
 * <li>{@link QueryImpl#getExpression <em>Expression</em>}</li>
 * <li>{@link QueryImpl#getWorkItem <em>Work Item</em>}</li>
 * <li>{@link QueryImpl#getRepository <em>Repository</em>}</li>
 * <li>{@link QueryImpl#getViewId <em>View Id</em>}</li>
 * <li>{@link QueryImpl#getDescriptor <em>Descriptor</em>}</li>
 * </ul>
 * </p>
 *
 */
public class QueryImpl extends AdaptableImpl implements Query {
	/**
	 * The default value of the '{@link #getPath() <em>Path</em>}' attribute.
	 *
	 * @see #getPath()
	 */
	protected static final String PATH_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getPath() <em>Path</em>}' attribute.
	 *
	 * @see #getPath()
	 */
	protected String path = PATH_EDEFAULT;

	/**
	 * Flag bit marking the Path attribute as set.
	 */
	protected static final int PATH_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 *
	 * @see #getName()
	 */
	protected static final String NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 *
	 * @see #getName()
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * Flag bit marking the Name attribute as set.
	 */
	protected static final int NAME_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getExpression() <em>Expression</em>}' attribute.
	 *
	 * @see #getExpression()
	 */
	protected static final Expression EXPRESSION_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getExpression() <em>Expression</em>}' attribute.
	 *
	 * @see #getExpression()
	 */
	protected Expression expression = EXPRESSION_EDEFAULT;

	/**
	 * Flag bit marking the Expression attribute as set.
	 */
	protected static final int EXPRESSION_ESETFLAG = 1 << 2;

	/**
	 * The cached value of the '{@link #getWorkItem() <em>Work Item</em>}'
	 * reference.
	 *
	 * @see #getWorkItem()
	 */
	protected IWorkItemHandle workItem;

	/**
	 * Flag bit marking the Work Item reference as set.
	 */
	protected static final int WORK_ITEM_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #getRepository() <em>Repository</em>}' attribute.
	 *
	 * @see #getRepository()
	 */
	protected static final String REPOSITORY_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getRepository() <em>Repository</em>}' attribute.
	 *
	 * @see #getRepository()
	 */
	protected String repository = REPOSITORY_EDEFAULT;

	/**
	 * Flag bit marking the Repository attribute as set.
	 */
	protected static final int REPOSITORY_ESETFLAG = 1 << 4;

	/**
	 * The default value of the '{@link #getViewId() <em>View Id</em>}' attribute.
	 *
	 * @see #getViewId()
	 */
	protected static final UUID VIEW_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getViewId() <em>View Id</em>}' attribute.
	 *
	 * @see #getViewId()
	 */
	protected UUID viewId = VIEW_ID_EDEFAULT;

	/**
	 * Flag bit marking the View Id attribute as set.
	 */
	protected static final int VIEW_ID_ESETFLAG = 1 << 5;

	/**
	 * The cached value of the '{@link #getDescriptor() <em>Descriptor</em>}'
	 * reference.
	 *
	 * @see #getDescriptor()
	 */
	protected IQueryDescriptorHandle descriptor;

	/**
	 * Flag bit marking the Descriptor reference as set.
	 */
	protected static final int DESCRIPTOR_ESETFLAG = 1 << 6;

	/**
	 * Leaves every feature at its null default. Whether a feature reads as set is decided only by
	 * its bit in ALL_FLAGS, never by the field value.
	 */
	protected QueryImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// The literal feature IDs used in the notifications and switches below must stay in step
		// with this EClass's features: 0 path, 1 name, 2 expression, 3 work item, 4 repository, 5
		// view id, 6 descriptor.
		return CorePackage.Literals.QUERY;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		// The old value is captured before the write so the notification can report both. Setting
		// null still marks the feature set, so isSetName turns true even though the value equals
		// the default.
		String oldName = name;
		name = newName;
		// The bit is read before it is turned on, so the notification's last argument,
		// !oldNameESet, is true only on the first set after construction or after an unset.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldName, name, !oldNameESet));
		}
	}

	@Override
	public void unsetName() {
		String oldName = name;
		// The old set state is read before the bit is cleared. The UNSET notification reports a
		// set-state change only if the bit was on, so a second unset still notifies, but with that
		// flag false.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldName, NAME_EDEFAULT, oldNameESet));
		}
	}

	@Override
	public boolean isSetName() {
		// With path and name set, ALL_FLAGS holds 1|2 = 3, so 3 & 2 is 2 and this returns true.
		// After unsetName it holds 1, and 1 & 2 is 0.
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public void setPath(String newPath) {
		// Same pattern as setName, with feature ID 0 and bit value 1.
		String oldPath = path;
		path = newPath;
		boolean oldPathESet = (ALL_FLAGS & PATH_ESETFLAG) != 0;
		ALL_FLAGS |= PATH_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldPath, path, !oldPathESet));
		}
	}

	@Override
	public void unsetPath() {
		// Same pattern as unsetName, with feature ID 0 and bit value 1.
		String oldPath = path;
		boolean oldPathESet = (ALL_FLAGS & PATH_ESETFLAG) != 0;
		path = PATH_EDEFAULT;
		ALL_FLAGS &= ~PATH_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldPath, PATH_EDEFAULT, oldPathESet));
		}
	}

	@Override
	public boolean isSetPath() {
		return (ALL_FLAGS & PATH_ESETFLAG) != 0;
	}

	@Override
	public Expression getExpression() {
		return expression;
	}

	@Override
	public void setExpression(Expression newExpression) {
		// Feature ID 2 and bit value 4: with path and name already set, flags go from 3 to 7. The
		// expression object is stored as passed.
		Expression oldExpression = expression;
		expression = newExpression;
		boolean oldExpressionESet = (ALL_FLAGS & EXPRESSION_ESETFLAG) != 0;
		ALL_FLAGS |= EXPRESSION_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldExpression, expression, !oldExpressionESet));
		}
	}

	@Override
	public void unsetExpression() {
		Expression oldExpression = expression;
		boolean oldExpressionESet = (ALL_FLAGS & EXPRESSION_ESETFLAG) != 0;
		expression = EXPRESSION_EDEFAULT;
		ALL_FLAGS &= ~EXPRESSION_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldExpression, EXPRESSION_EDEFAULT, oldExpressionESet));
		}
	}

	@Override
	public boolean isSetExpression() {
		return (ALL_FLAGS & EXPRESSION_ESETFLAG) != 0;
	}

	@Override
	public IWorkItemHandle getWorkItem() {
		return workItem;
	}

	/**
	 * Updates the field and bit without touching the other end. Instead of notifying at once, it
	 * starts a chain with its notification when msgs is null, or appends to msgs. It then returns
	 * the chain for the caller to dispatch.
	 */
	public NotificationChain basicSetWorkItem(IWorkItemHandle newWorkItem, NotificationChain msgs) {
		IWorkItemHandle oldWorkItem = workItem;
		workItem = newWorkItem;
		boolean oldWorkItemESet = (ALL_FLAGS & WORK_ITEM_ESETFLAG) != 0;
		ALL_FLAGS |= WORK_ITEM_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 3, oldWorkItem, newWorkItem, !oldWorkItemESet);
			if (msgs == null) {
				msgs = notification;
			} else {
				msgs.add(notification);
			}
		}
		return msgs;
	}

	@Override
	public void setWorkItem(IWorkItemHandle newWorkItem) {
		// Identity comparison: any other handle, even an equal one, takes the full path that
		// detaches the old end and attaches the new one.
		if (newWorkItem != workItem) {
			NotificationChain msgs = null;
			// Both handles must implement InternalEObject, or the cast throws ClassCastException.
			// EOPPOSITE_FEATURE_BASE - 3 is the EMF encoding for an inverse with no declared
			// opposite, naming this object's feature 3 to the other end.
			if (workItem != null)
				msgs = ((InternalEObject) workItem).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
			if (newWorkItem != null)
				msgs = ((InternalEObject) newWorkItem).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
			// The local change comes after both inverse calls so all their notifications share one
			// chain, dispatched once below.
			msgs = basicSetWorkItem(newWorkItem, msgs);
			if (msgs != null)
				msgs.dispatch();
		}
		else {
			// Same handle again, null included: no inverse calls are made. Only bit 8 is turned
			// on, and a SET with equal old and new values is fired; its flag is true if the
			// reference was previously unset.
			boolean oldWorkItemESet = (ALL_FLAGS & WORK_ITEM_ESETFLAG) != 0;
			ALL_FLAGS |= WORK_ITEM_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 3, newWorkItem, newWorkItem, !oldWorkItemESet));
		}
	}

	/**
	 * Counterpart of basicSetWorkItem: nulls the field, clears bit 8 and chains an UNSET
	 * notification without telling the other end. eInverseRemove also calls it when the other end
	 * drops this query.
	 */
	public NotificationChain basicUnsetWorkItem(NotificationChain msgs) {
		IWorkItemHandle oldWorkItem = workItem;
		workItem = null;
		boolean oldWorkItemESet = (ALL_FLAGS & WORK_ITEM_ESETFLAG) != 0;
		ALL_FLAGS &= ~WORK_ITEM_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 3, oldWorkItem, null, oldWorkItemESet);
			if (msgs == null) {
				msgs = notification;
			} else {
				msgs.add(notification);
			}
		}
		return msgs;
	}

	@Override
	public void unsetWorkItem() {
		// With a handle present, the other end is told first, then the field and bit are cleared
		// and the joint chain is dispatched. With no handle, only the bit is cleared and an UNSET
		// carrying null values is fired.
		if (workItem != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) workItem).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 3, null, msgs);
			msgs = basicUnsetWorkItem(msgs);
			if (msgs != null)
				msgs.dispatch();
		}
		else {
			boolean oldWorkItemESet = (ALL_FLAGS & WORK_ITEM_ESETFLAG) != 0;
			ALL_FLAGS &= ~WORK_ITEM_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 3, null, null, oldWorkItemESet));
		}
	}

	@Override
	public boolean isSetWorkItem() {
		return (ALL_FLAGS & WORK_ITEM_ESETFLAG) != 0;
	}

	@Override
	public String getRepository() {
		return repository;
	}

	@Override
	public void setRepository(String newRepository) {
		// Same pattern as setName, with feature ID 4 and bit value 16.
		String oldRepository = repository;
		repository = newRepository;
		boolean oldRepositoryESet = (ALL_FLAGS & REPOSITORY_ESETFLAG) != 0;
		ALL_FLAGS |= REPOSITORY_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldRepository, repository, !oldRepositoryESet));
		}
	}

	@Override
	public void unsetRepository() {
		// Same pattern as unsetName, with feature ID 4 and bit value 16.
		String oldRepository = repository;
		boolean oldRepositoryESet = (ALL_FLAGS & REPOSITORY_ESETFLAG) != 0;
		repository = REPOSITORY_EDEFAULT;
		ALL_FLAGS &= ~REPOSITORY_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldRepository, REPOSITORY_EDEFAULT, oldRepositoryESet));
		}
	}

	@Override
	public boolean isSetRepository() {
		return (ALL_FLAGS & REPOSITORY_ESETFLAG) != 0;
	}

	@Override
	public UUID getViewId() {
		return viewId;
	}

	@Override
	public void setViewId(UUID newViewId) {
		// Same pattern as setName, with feature ID 5 and bit value 32.
		UUID oldViewId = viewId;
		viewId = newViewId;
		boolean oldViewIdESet = (ALL_FLAGS & VIEW_ID_ESETFLAG) != 0;
		ALL_FLAGS |= VIEW_ID_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldViewId, viewId, !oldViewIdESet));
		}
	}

	@Override
	public void unsetViewId() {
		// Same pattern as unsetName, with feature ID 5 and bit value 32.
		UUID oldViewId = viewId;
		boolean oldViewIdESet = (ALL_FLAGS & VIEW_ID_ESETFLAG) != 0;
		viewId = VIEW_ID_EDEFAULT;
		ALL_FLAGS &= ~VIEW_ID_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldViewId, VIEW_ID_EDEFAULT, oldViewIdESet));
		}
	}

	@Override
	public boolean isSetViewId() {
		return (ALL_FLAGS & VIEW_ID_ESETFLAG) != 0;
	}

	@Override
	public IQueryDescriptorHandle getDescriptor() {
		return descriptor;
	}

	/**
	 * Mirrors basicSetWorkItem for feature 6 and bit 64, returning the chain for setDescriptor to
	 * dispatch.
	 */
	public NotificationChain basicSetDescriptor(IQueryDescriptorHandle newDescriptor, NotificationChain msgs) {
		IQueryDescriptorHandle oldDescriptor = descriptor;
		descriptor = newDescriptor;
		boolean oldDescriptorESet = (ALL_FLAGS & DESCRIPTOR_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTOR_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 6, oldDescriptor, newDescriptor, !oldDescriptorESet);
			if (msgs == null) {
				msgs = notification;
			} else {
				msgs.add(notification);
			}
		}
		return msgs;
	}

	@Override
	public void setDescriptor(IQueryDescriptorHandle newDescriptor) {
		// Follows setWorkItem step by step, using EOPPOSITE_FEATURE_BASE - 6 and the same
		// InternalEObject cast requirement on both handles.
		if (newDescriptor != descriptor) {
			NotificationChain msgs = null;
			if (descriptor != null)
				msgs = ((InternalEObject) descriptor).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 6, null, msgs);
			if (newDescriptor != null)
				msgs = ((InternalEObject) newDescriptor).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 6, null, msgs);
			msgs = basicSetDescriptor(newDescriptor, msgs);
			if (msgs != null)
				msgs.dispatch();
		}
		else {
			// The same handle, null included, only turns bit 64 on and fires a SET whose old and
			// new values are equal.
			boolean oldDescriptorESet = (ALL_FLAGS & DESCRIPTOR_ESETFLAG) != 0;
			ALL_FLAGS |= DESCRIPTOR_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 6, newDescriptor, newDescriptor, !oldDescriptorESet));
		}
	}

	/**
	 * Mirrors basicUnsetWorkItem for feature 6 and bit 64, and is also reached from
	 * eInverseRemove.
	 */
	public NotificationChain basicUnsetDescriptor(NotificationChain msgs) {
		IQueryDescriptorHandle oldDescriptor = descriptor;
		descriptor = null;
		boolean oldDescriptorESet = (ALL_FLAGS & DESCRIPTOR_ESETFLAG) != 0;
		ALL_FLAGS &= ~DESCRIPTOR_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 6, oldDescriptor, null, oldDescriptorESet);
			if (msgs == null) {
				msgs = notification;
			} else {
				msgs.add(notification);
			}
		}
		return msgs;
	}

	@Override
	public void unsetDescriptor() {
		// As in unsetWorkItem: detach the other end first when one exists, otherwise just clear
		// the bit and notify with null values.
		if (descriptor != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) descriptor).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 6, null, msgs);
			msgs = basicUnsetDescriptor(msgs);
			if (msgs != null)
				msgs.dispatch();
		}
		else {
			boolean oldDescriptorESet = (ALL_FLAGS & DESCRIPTOR_ESETFLAG) != 0;
			ALL_FLAGS &= ~DESCRIPTOR_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 6, null, null, oldDescriptorESet));
		}
	}

	@Override
	public boolean isSetDescriptor() {
		return (ALL_FLAGS & DESCRIPTOR_ESETFLAG) != 0;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		// Reached when the object on the other end of a work item or descriptor link removes this
		// query. Only this side is cleared, since the other end is already changing itself, and
		// the chain is returned for that caller to dispatch. Other IDs go to the superclass.
		switch (featureID) {
			case 3:
				return basicUnsetWorkItem(msgs);
			case 6:
				return basicUnsetDescriptor(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// resolve and coreType are not consulted for IDs 0 to 6, because the getters return the
		// cached fields directly. Any other ID falls through to the superclass.
		switch (featureID) {
			case 0:
				return getPath();
			case 1:
				return getName();
			case 2:
				return getExpression();
			case 3:
				return getWorkItem();
			case 4:
				return getRepository();
			case 5:
				return getViewId();
			case 6:
				return getDescriptor();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		// newValue is cast to the feature's type, so a value of the wrong type throws
		// ClassCastException. Each case returns, so the superclass sees only IDs outside 0 to 6.
		switch (featureID) {
			case 0:
				setPath((String) newValue);
				return;
			case 1:
				setName((String) newValue);
				return;
			case 2:
				setExpression((Expression) newValue);
				return;
			case 3:
				setWorkItem((IWorkItemHandle) newValue);
				return;
			case 4:
				setRepository((String) newValue);
				return;
			case 5:
				setViewId((UUID) newValue);
				return;
			case 6:
				setDescriptor((IQueryDescriptorHandle) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		// Each case delegates to the matching unset, so reference features still detach their
		// other end and every path fires its UNSET notification.
		switch (featureID) {
			case 0:
				unsetPath();
				return;
			case 1:
				unsetName();
				return;
			case 2:
				unsetExpression();
				return;
			case 3:
				unsetWorkItem();
				return;
			case 4:
				unsetRepository();
				return;
			case 5:
				unsetViewId();
				return;
			case 6:
				unsetDescriptor();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// Reports the set bits, not whether a value differs from its null default, so a feature
		// explicitly set to null still counts as set.
		switch (featureID) {
			case 0:
				return isSetPath();
			case 1:
				return isSetName();
			case 2:
				return isSetExpression();
			case 3:
				return isSetWorkItem();
			case 4:
				return isSetRepository();
			case 5:
				return isSetViewId();
			case 6:
				return isSetDescriptor();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass form, with no attribute values.
		if (eIsProxy())
			return super.toString();

		// Lists only the five attributes; the work item and descriptor references are left out. A
		// value prints when its bit is on, else <unset>, so a path set to null prints null while
		// an unset path prints <unset>.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (path: ");
		if ((ALL_FLAGS & PATH_ESETFLAG) != 0)
			result.append(path);
		else
			result.append("<unset>");
		result.append(", name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
			result.append(name);
		else
			result.append("<unset>");
		result.append(", expression: ");
		if ((ALL_FLAGS & EXPRESSION_ESETFLAG) != 0)
			result.append(expression);
		else
			result.append("<unset>");
		result.append(", repository: ");
		if ((ALL_FLAGS & REPOSITORY_ESETFLAG) != 0)
			result.append(repository);
		else
			result.append("<unset>");
		result.append(", viewId: ");
		if ((ALL_FLAGS & VIEW_ID_ESETFLAG) != 0)
			result.append(viewId);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} // QueryImpl
