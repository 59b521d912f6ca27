package com.ibm.team.enterprise.metadata.internal.common.query.impl;

import com.ibm.team.enterprise.metadata.common.query.IScdQueryDescriptor;
import com.ibm.team.enterprise.metadata.common.query.IScdQueryDescriptorHandle;
import com.ibm.team.enterprise.metadata.internal.common.query.QueryPackage;
import com.ibm.team.enterprise.metadata.internal.common.query.ScdQueryDescriptor;
import com.ibm.team.enterprise.metadata.internal.common.query.ScdQueryDescriptorHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.scm.common.IWorkspaceHandle;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * EMF implementation of a query descriptor with two string attributes (name, internalExpression)
 * and two handle references (projectArea, stream), each tracking whether it has been explicitly
 * set.
 */
public class ScdQueryDescriptorImpl extends AuditableImpl implements ScdQueryDescriptor {
	/**
	 * Flags for the set/unset status of primitive features
	 * <p>
	 * <b>Clients must not read or modify this field. </b>
	 * 
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute
	 * <p>
	 * <b>Clients must not read or modify this field. </b>
	 * 
	 * @see #getName()
	 * @ordered
	 */
	protected static final String NAME_EDEFAULT = ""; //$NON-NLS-1$

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute
	 * <p>
	 * <b>Clients must not read or modify this field. </b>
	 * 
	 * @see #getName()
	 * @ordered
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The flag representing whether the name attribute has been set
	 * <p>
	 * <b>Clients must not read or modify this field. </b>
	 * 
	 * @ordered
	 */
	protected static final int NAME_ESETFLAG = 1 << 14;

	/**
	 * The default value of the '{@link #getInternalExpression() <em>Internal Expression</em>}' attribute
	 * <p>
	 * <b>Clients must not read or modify this field. </b>
	 * 
	 * @see #getInternalExpression()
	 * @ordered
	 */
	protected static final String INTERNAL_EXPRESSION_EDEFAULT = ""; //$NON-NLS-1$

	/**
	 * The cached value of the '{@link #getInternalExpression() <em>Internal Expression</em>}' attribute
	 * <p>
	 * <b>Clients must not read or modify this field. </b>
	 * 
	 * @see #getInternalExpression()
	 * @ordered
	 */
	protected String internalExpression = INTERNAL_EXPRESSION_EDEFAULT;

	/**
	 * The flag representing whether the internalExpression attribute has been set
	 * <p>
	 * <b>Clients must not read or modify this field. </b>
	 * 
	 * @ordered
	 */
	protected static final int INTERNAL_EXPRESSION_ESETFLAG = 1 << 15;

	/**
	 * The cached value of the '{@link #getProjectArea() <em>Project Area</em>}' reference
	 * <p>
	 * <b>Clients must not read or modify this field. </b>
	 * 
	 * @see #getProjectArea()
	 * @ordered
	 */
	protected IProjectAreaHandle projectArea;

	/**
	 * The flag representing whether the projectArea reference has been set
	 * <p>
	 * <b>Clients must not read or modify this field. </b>
	 * 
	 * @ordered
	 */
	protected static final int PROJECT_AREA_ESETFLAG = 1 << 16;

	/**
	 * The cached value of the '{@link #getStream() <em>Stream</em>}' reference
	 * <p>
	 * <b>Clients must not read or modify this field. </b>
	 * 
	 * @see #getStream()
	 * @ordered
	 */
	protected IWorkspaceHandle stream;

	/**
	 * The flag representing whether the stream reference has been set
	 * <p>
	 * <b>Clients must not read or modify this field. </b>
	 * 
	 * @ordered
	 */
	protected static final int STREAM_ESETFLAG = 1 << 17;

	/**
	 * Difference between the actual feature id of the name attribute and the
	 * local id 20 used for it in this class.
	 */
	private static final int EOFFSET_CORRECTION = QueryPackage.Literals.SCD_QUERY_DESCRIPTOR
			.getFeatureID(QueryPackage.Literals.SCD_QUERY_DESCRIPTOR__NAME)
			- 20;

	/**
	 * Protected, so instances come only from subclasses or code in this package.
	 */
	protected ScdQueryDescriptorImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return QueryPackage.Literals.SCD_QUERY_DESCRIPTOR;
	}

	/**
	 * Returns the stored value even when unset, so the empty default and an explicit "" look alike
	 * here; use isSetName() to tell them apart.
	 */
	public String getName() {
		return name;
	}

	/**
	 * The old set-state is read before the flag is raised, so the notification reports a set-state
	 * change only on the first set. Setting null still counts as set.
	 */
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
	}

	/**
	 * Restores the default "" and clears the flag. The notification reports a set-state change
	 * only if the attribute was set before.
	 */
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
			return true;
		return false;
	}

	public String getInternalExpression() {
		return internalExpression;
	}

	/**
	 * Same pattern as setName: the flag is read before being raised, and null counts as set.
	 */
	public void setInternalExpression(String newInternalExpression) {
		String oldInternalExpression = internalExpression;
		internalExpression = newInternalExpression;
		boolean oldInternalExpressionESet = (ALL_FLAGS & INTERNAL_EXPRESSION_ESETFLAG) != 0;
		ALL_FLAGS |= INTERNAL_EXPRESSION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldInternalExpression, internalExpression,
					!oldInternalExpressionESet));
	}

	public void unsetInternalExpression() {
		String oldInternalExpression = internalExpression;
		boolean oldInternalExpressionESet = (ALL_FLAGS & INTERNAL_EXPRESSION_ESETFLAG) != 0;
		internalExpression = INTERNAL_EXPRESSION_EDEFAULT;
		ALL_FLAGS &= ~INTERNAL_EXPRESSION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldInternalExpression,
					INTERNAL_EXPRESSION_EDEFAULT, oldInternalExpressionESet));
	}

	public boolean isSetInternalExpression() {
		if ((ALL_FLAGS & INTERNAL_EXPRESSION_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Lazily resolves a proxy and keeps the resolved handle in the field, so later calls skip
	 * resolution. RESOLVE is sent only when resolution returns a different object.
	 */
	public IProjectAreaHandle getProjectArea() {
		if (projectArea != null && ((EObject) projectArea).eIsProxy()) {
			InternalEObject oldProjectArea = (InternalEObject) projectArea;
			projectArea = (IProjectAreaHandle) eResolveProxy(oldProjectArea);
			if (projectArea != oldProjectArea) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 22 + EOFFSET_CORRECTION, oldProjectArea, projectArea));
			}
		}
		return projectArea;
	}

	/**
	 * Returns the field as is, possibly an unresolved proxy, and never notifies.
	 */
	public IProjectAreaHandle basicGetProjectArea() {
		return projectArea;
	}

	public void setProjectArea(IProjectAreaHandle newProjectArea) {
		IProjectAreaHandle oldProjectArea = projectArea;
		projectArea = newProjectArea;
		boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
		ALL_FLAGS |= PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldProjectArea, projectArea, !oldProjectAreaESet));
	}

	/**
	 * Clears to null rather than to a default value, since references have none.
	 */
	public void unsetProjectArea() {
		IProjectAreaHandle oldProjectArea = projectArea;
		boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
		projectArea = null;
		ALL_FLAGS &= ~PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldProjectArea, null, oldProjectAreaESet));
	}

	public boolean isSetProjectArea() {
		if ((ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Same lazy proxy resolution as getProjectArea, for the stream reference.
	 */
	public IWorkspaceHandle getStream() {
		if (stream != null && ((EObject) stream).eIsProxy()) {
			InternalEObject oldStream = (InternalEObject) stream;
			stream = (IWorkspaceHandle) eResolveProxy(oldStream);
			if (stream != oldStream) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 23 + EOFFSET_CORRECTION, oldStream, stream));
			}
		}
		return stream;
	}

	public IWorkspaceHandle basicGetStream() {
		return stream;
	}

	public void setStream(IWorkspaceHandle newStream) {
		IWorkspaceHandle oldStream = stream;
		stream = newStream;
		boolean oldStreamESet = (ALL_FLAGS & STREAM_ESETFLAG) != 0;
		ALL_FLAGS |= STREAM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldStream, stream, !oldStreamESet));
	}

	public void unsetStream() {
		IWorkspaceHandle oldStream = stream;
		boolean oldStreamESet = (ALL_FLAGS & STREAM_ESETFLAG) != 0;
		stream = null;
		ALL_FLAGS &= ~STREAM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldStream, null, oldStreamESet));
	}

	public boolean isSetStream() {
		if ((ALL_FLAGS & STREAM_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Feature ids arrive in package numbering. Subtracting EOFFSET_CORRECTION maps them to local
	 * 20..23. If the package gave name id 24, the offset is 4 and id 24 hits case 20. Ids outside
	 * this range go to the superclass.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return getName();
			case 21:
				return getInternalExpression();
			// resolve chooses between resolving a proxy and returning the raw field.
			case 22:
				if (resolve)
					return getProjectArea();
				return basicGetProjectArea();
			case 23:
				if (resolve)
					return getStream();
				return basicGetStream();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * newValue is cast to the feature's type, so a value of the wrong type throws
	 * ClassCastException.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				setName((String) newValue);
				return;
			case 21:
				setInternalExpression((String) newValue);
				return;
			case 22:
				setProjectArea((IProjectAreaHandle) newValue);
				return;
			case 23:
				setStream((IWorkspaceHandle) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				unsetName();
				return;
			case 21:
				unsetInternalExpression();
				return;
			case 22:
				unsetProjectArea();
				return;
			case 23:
				unsetStream();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return isSetName();
			case 21:
				return isSetInternalExpression();
			case 22:
				return isSetProjectArea();
			case 23:
				return isSetStream();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * The handle interfaces and IScdQueryDescriptor define no features of their own, so every id
	 * from them maps to -1. ScdQueryDescriptor ids in local 20..23 map to the same package ids.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IScdQueryDescriptorHandle.class) {
			switch (baseFeatureID) {
				default:
					return -1;
			}
		}
		if (baseClass == ScdQueryDescriptorHandle.class) {
			switch (baseFeatureID) {
				default:
					return -1;
			}
		}
		if (baseClass == IScdQueryDescriptor.class) {
			switch (baseFeatureID) {
				default:
					return -1;
			}
		}
		if (baseClass == ScdQueryDescriptor.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 20:
					return 20 + EOFFSET_CORRECTION;
				case 21:
					return 21 + EOFFSET_CORRECTION;
				case 22:
					return 22 + EOFFSET_CORRECTION;
				case 23:
					return 23 + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * A proxy prints only the superclass form, because its attributes are not loaded. The
	 * references are never printed, and unset attributes show as "<unset>" rather than their
	 * default.
	 */
	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: "); //$NON-NLS-1$
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
			result.append(name);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", internalExpression: "); //$NON-NLS-1$
		if ((ALL_FLAGS & INTERNAL_EXPRESSION_ESETFLAG) != 0)
			result.append(internalExpression);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

} //ScdQueryDescriptorImpl
