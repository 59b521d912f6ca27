/*
 * Holds a flow filter made of a target workspace handle and an integer flow kind, each tracked by
 * a bit in eSetFlags, so an explicit value equal to the default still counts as set. Setters raise
 * the bit, and unsetters restore the default and clear it. Their notifications state whether the
 * set state changed. The reflective switches route the two feature ids to these accessors and pass
 * other ids to VirtualImpl.
 */
package com.ibm.team.scm.common.internal.dto.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.model.impl.VirtualImpl;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.dto.FlowFilter;
import com.ibm.team.scm.common.internal.dto.ScmDtoPackage;

/**
 * The FlowFilter of the scm data transfer metamodel, with its features kept in fields.
 */
public class FlowFilterImpl extends VirtualImpl implements FlowFilter {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final IWorkspaceHandle TARGET_EDEFAULT = null;

	protected IWorkspaceHandle target = TARGET_EDEFAULT;

	private static final int TARGET_ESETFLAG = 1 << 0;

	protected static final int FLOW_KIND_EDEFAULT = 0;

	protected int flowKind = FLOW_KIND_EDEFAULT;

	/**
	 * Target uses bit value 1 and flow kind bit value 2; with only the flow kind set the mask is
	 * 2.
	 */
	private static final int FLOW_KIND_ESETFLAG = 1 << 1;

	protected FlowFilterImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmDtoPackage.Literals.FLOW_FILTER;
	}

	public IWorkspaceHandle getTarget() {
		return target;
	}

	public void setTarget(IWorkspaceHandle newValue) {
		IWorkspaceHandle old = target;
		target = newValue;
		// Read before the bit is raised, so the notice marks only the first set after an unset as
		// a change of set state.
		boolean oldESet = (eSetFlags & TARGET_ESETFLAG) != 0;
		eSetFlags |= TARGET_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.FLOW_FILTER__TARGET, old, target, !oldESet));
	}

	public void unsetTarget() {
		IWorkspaceHandle old = target;
		boolean oldESet = (eSetFlags & TARGET_ESETFLAG) != 0;
		target = TARGET_EDEFAULT;
		eSetFlags &= ~TARGET_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmDtoPackage.FLOW_FILTER__TARGET, old, TARGET_EDEFAULT, oldESet));
	}

	public boolean isSetTarget() {
		return (eSetFlags & TARGET_ESETFLAG) != 0;
	}

	public int getFlowKind() {
		return flowKind;
	}

	public void setFlowKind(int newValue) {
		int old = flowKind;
		flowKind = newValue;
		boolean oldESet = (eSetFlags & FLOW_KIND_ESETFLAG) != 0;
		// setFlowKind(0) still raises the bit: flowKind then equals the default 0, yet
		// isSetFlowKind returns true and toString prints 0 rather than <unset>.
		eSetFlags |= FLOW_KIND_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.FLOW_FILTER__FLOW_KIND, old, flowKind, !oldESet));
	}

	public void unsetFlowKind() {
		int old = flowKind;
		// Read before clearing, so the UNSET notice tells whether there was a set value to remove;
		// unsetting twice reports false the second time.
		boolean oldESet = (eSetFlags & FLOW_KIND_ESETFLAG) != 0;
		flowKind = FLOW_KIND_EDEFAULT;
		eSetFlags &= ~FLOW_KIND_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmDtoPackage.FLOW_FILTER__FLOW_KIND, old, FLOW_KIND_EDEFAULT, oldESet));
	}

	public boolean isSetFlowKind() {
		return (eSetFlags & FLOW_KIND_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ScmDtoPackage.FLOW_FILTER__TARGET:
			return getTarget();
		case ScmDtoPackage.FLOW_FILTER__FLOW_KIND:
			// The int is autoboxed to Integer for the reflective result.
			return getFlowKind();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ScmDtoPackage.FLOW_FILTER__TARGET:
			setTarget((IWorkspaceHandle) newValue);
			return;
		case ScmDtoPackage.FLOW_FILTER__FLOW_KIND:
			// A null newValue throws NullPointerException on unboxing, and any other value that is
			// not an Integer throws ClassCastException.
			setFlowKind(((Integer) newValue).intValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.FLOW_FILTER__TARGET:
			unsetTarget();
			return;
		case ScmDtoPackage.FLOW_FILTER__FLOW_KIND:
			unsetFlowKind();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.FLOW_FILTER__TARGET:
			return isSetTarget();
		case ScmDtoPackage.FLOW_FILTER__FLOW_KIND:
			return isSetFlowKind();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		// Only the flow kind is printed; the target handle does not appear in this text.
		result.append(" (flowKind: "); //$NON-NLS-1$
		if ((eSetFlags & FLOW_KIND_ESETFLAG) != 0) result.append(flowKind); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
