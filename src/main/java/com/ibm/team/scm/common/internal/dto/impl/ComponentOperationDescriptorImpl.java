package com.ibm.team.scm.common.internal.dto.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.model.impl.VirtualImpl;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.internal.dto.ComponentOperationDescriptor;
import com.ibm.team.scm.common.internal.dto.ScmDtoPackage;

/**
 * The ComponentOperationDescriptor of the scm data transfer metamodel, with its kind, component,
 * seed and report flag kept in fields.
 */
public class ComponentOperationDescriptorImpl extends VirtualImpl implements ComponentOperationDescriptor {
	protected int kind = 0;

	protected IComponentHandle component = null;

	protected IContextHandle replaceOrAddSeed = null;

	protected boolean requiresDetailedReport = false;

	protected ComponentOperationDescriptorImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmDtoPackage.Literals.COMPONENT_OPERATION_DESCRIPTOR;
	}

	public int getKind() {
		return kind;
	}

	public void setKind(int newValue) {
		int old = kind;
		kind = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.COMPONENT_OPERATION_DESCRIPTOR__KIND, old, kind));
	}

	public IComponentHandle getComponent() {
		return component;
	}

	public void setComponent(IComponentHandle newValue) {
		IComponentHandle old = component;
		component = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.COMPONENT_OPERATION_DESCRIPTOR__COMPONENT, old, component));
	}

	public IContextHandle getReplaceOrAddSeed() {
		return replaceOrAddSeed;
	}

	public void setReplaceOrAddSeed(IContextHandle newValue) {
		IContextHandle old = replaceOrAddSeed;
		replaceOrAddSeed = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.COMPONENT_OPERATION_DESCRIPTOR__REPLACE_OR_ADD_SEED, old, replaceOrAddSeed));
	}

	public boolean requiresDetailedReport() {
		return requiresDetailedReport;
	}

	public void setRequiresDetailedReport(boolean newValue) {
		boolean old = requiresDetailedReport;
		requiresDetailedReport = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmDtoPackage.COMPONENT_OPERATION_DESCRIPTOR__REQUIRES_DETAILED_REPORT, old, requiresDetailedReport));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ScmDtoPackage.COMPONENT_OPERATION_DESCRIPTOR__KIND:
			return Integer.valueOf(getKind());
		case ScmDtoPackage.COMPONENT_OPERATION_DESCRIPTOR__COMPONENT:
			return getComponent();
		case ScmDtoPackage.COMPONENT_OPERATION_DESCRIPTOR__REPLACE_OR_ADD_SEED:
			return getReplaceOrAddSeed();
		case ScmDtoPackage.COMPONENT_OPERATION_DESCRIPTOR__REQUIRES_DETAILED_REPORT:
			return requiresDetailedReport() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ScmDtoPackage.COMPONENT_OPERATION_DESCRIPTOR__KIND:
			setKind(((Integer) newValue).intValue());
			return;
		case ScmDtoPackage.COMPONENT_OPERATION_DESCRIPTOR__COMPONENT:
			setComponent((IComponentHandle) newValue);
			return;
		case ScmDtoPackage.COMPONENT_OPERATION_DESCRIPTOR__REPLACE_OR_ADD_SEED:
			setReplaceOrAddSeed((IContextHandle) newValue);
			return;
		case ScmDtoPackage.COMPONENT_OPERATION_DESCRIPTOR__REQUIRES_DETAILED_REPORT:
			setRequiresDetailedReport(((Boolean) newValue).booleanValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.COMPONENT_OPERATION_DESCRIPTOR__KIND:
			setKind(0);
			return;
		case ScmDtoPackage.COMPONENT_OPERATION_DESCRIPTOR__COMPONENT:
			setComponent(null);
			return;
		case ScmDtoPackage.COMPONENT_OPERATION_DESCRIPTOR__REPLACE_OR_ADD_SEED:
			setReplaceOrAddSeed(null);
			return;
		case ScmDtoPackage.COMPONENT_OPERATION_DESCRIPTOR__REQUIRES_DETAILED_REPORT:
			setRequiresDetailedReport(false);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case ScmDtoPackage.COMPONENT_OPERATION_DESCRIPTOR__KIND:
			return kind != 0;
		case ScmDtoPackage.COMPONENT_OPERATION_DESCRIPTOR__COMPONENT:
			return component != null;
		case ScmDtoPackage.COMPONENT_OPERATION_DESCRIPTOR__REPLACE_OR_ADD_SEED:
			return replaceOrAddSeed != null;
		case ScmDtoPackage.COMPONENT_OPERATION_DESCRIPTOR__REQUIRES_DETAILED_REPORT:
			return requiresDetailedReport;
		}
		return super.eIsSet(featureID);
	}
}
