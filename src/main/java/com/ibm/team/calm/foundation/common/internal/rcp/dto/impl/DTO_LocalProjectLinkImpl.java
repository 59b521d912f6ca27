package com.ibm.team.calm.foundation.common.internal.rcp.dto.impl;

import com.ibm.team.calm.foundation.common.internal.rcp.dto.DTO_LocalProjectLink;
import com.ibm.team.calm.foundation.common.internal.rcp.dto.RcpPackage;
import com.ibm.team.process.common.IProjectAreaHandle;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * The model object of a link from a local project area to the services of a remote one.
 */
public class DTO_LocalProjectLinkImpl extends EObjectImpl implements DTO_LocalProjectLink {
	protected int ALL_FLAGS = 0;

	protected IProjectAreaHandle localProjectArea;

	protected static final int LOCAL_PROJECT_AREA_ESETFLAG = 1 << 0;

	protected static final String TARGET_SERVICES_URL_EDEFAULT = null;

	protected String targetServicesUrl = TARGET_SERVICES_URL_EDEFAULT;

	protected static final int TARGET_SERVICES_URL_ESETFLAG = 1 << 1;

	protected static final String LABEL_EDEFAULT = null;

	protected String label = LABEL_EDEFAULT;

	protected static final int LABEL_ESETFLAG = 1 << 2;

	protected DTO_LocalProjectLinkImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RcpPackage.Literals.DTO_LOCAL_PROJECT_LINK;
	}

	@Override
	public IProjectAreaHandle getLocalProjectArea() {
		if (localProjectArea != null && ((EObject) localProjectArea).eIsProxy()) {
			InternalEObject oldLocalProjectArea = (InternalEObject) localProjectArea;
			localProjectArea = (IProjectAreaHandle) eResolveProxy(oldLocalProjectArea);
			if (localProjectArea != oldLocalProjectArea) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, RcpPackage.DTO_LOCAL_PROJECT_LINK__LOCAL_PROJECT_AREA, oldLocalProjectArea, localProjectArea));
			}
		}
		return localProjectArea;
	}

	public IProjectAreaHandle basicGetLocalProjectArea() {
		return localProjectArea;
	}

	@Override
	public void setLocalProjectArea(IProjectAreaHandle newLocalProjectArea) {
		IProjectAreaHandle oldLocalProjectArea = localProjectArea;
		localProjectArea = newLocalProjectArea;
		boolean oldLocalProjectAreaESet = (ALL_FLAGS & LOCAL_PROJECT_AREA_ESETFLAG) != 0;
		ALL_FLAGS |= LOCAL_PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.DTO_LOCAL_PROJECT_LINK__LOCAL_PROJECT_AREA, oldLocalProjectArea, localProjectArea, !oldLocalProjectAreaESet));
	}

	@Override
	public void unsetLocalProjectArea() {
		IProjectAreaHandle oldLocalProjectArea = localProjectArea;
		boolean oldLocalProjectAreaESet = (ALL_FLAGS & LOCAL_PROJECT_AREA_ESETFLAG) != 0;
		localProjectArea = null;
		ALL_FLAGS &= ~LOCAL_PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.DTO_LOCAL_PROJECT_LINK__LOCAL_PROJECT_AREA, oldLocalProjectArea, null, oldLocalProjectAreaESet));
	}

	@Override
	public boolean isSetLocalProjectArea() {
		return (ALL_FLAGS & LOCAL_PROJECT_AREA_ESETFLAG) != 0;
	}

	@Override
	public String getTargetServicesUrl() {
		return targetServicesUrl;
	}

	@Override
	public void setTargetServicesUrl(String newTargetServicesUrl) {
		String oldTargetServicesUrl = targetServicesUrl;
		targetServicesUrl = newTargetServicesUrl;
		boolean oldTargetServicesUrlESet = (ALL_FLAGS & TARGET_SERVICES_URL_ESETFLAG) != 0;
		ALL_FLAGS |= TARGET_SERVICES_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.DTO_LOCAL_PROJECT_LINK__TARGET_SERVICES_URL, oldTargetServicesUrl, targetServicesUrl, !oldTargetServicesUrlESet));
	}

	@Override
	public void unsetTargetServicesUrl() {
		String oldTargetServicesUrl = targetServicesUrl;
		boolean oldTargetServicesUrlESet = (ALL_FLAGS & TARGET_SERVICES_URL_ESETFLAG) != 0;
		targetServicesUrl = TARGET_SERVICES_URL_EDEFAULT;
		ALL_FLAGS &= ~TARGET_SERVICES_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.DTO_LOCAL_PROJECT_LINK__TARGET_SERVICES_URL, oldTargetServicesUrl, TARGET_SERVICES_URL_EDEFAULT, oldTargetServicesUrlESet));
	}

	@Override
	public boolean isSetTargetServicesUrl() {
		return (ALL_FLAGS & TARGET_SERVICES_URL_ESETFLAG) != 0;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void setLabel(String newLabel) {
		String oldLabel = label;
		label = newLabel;
		boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
		ALL_FLAGS |= LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.DTO_LOCAL_PROJECT_LINK__LABEL, oldLabel, label, !oldLabelESet));
	}

	@Override
	public void unsetLabel() {
		String oldLabel = label;
		boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
		label = LABEL_EDEFAULT;
		ALL_FLAGS &= ~LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.DTO_LOCAL_PROJECT_LINK__LABEL, oldLabel, LABEL_EDEFAULT, oldLabelESet));
	}

	@Override
	public boolean isSetLabel() {
		return (ALL_FLAGS & LABEL_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case RcpPackage.DTO_LOCAL_PROJECT_LINK__LOCAL_PROJECT_AREA:
				if (resolve) return getLocalProjectArea();
				return basicGetLocalProjectArea();
			case RcpPackage.DTO_LOCAL_PROJECT_LINK__TARGET_SERVICES_URL:
				return getTargetServicesUrl();
			case RcpPackage.DTO_LOCAL_PROJECT_LINK__LABEL:
				return getLabel();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case RcpPackage.DTO_LOCAL_PROJECT_LINK__LOCAL_PROJECT_AREA:
				setLocalProjectArea((IProjectAreaHandle) newValue);
				return;
			case RcpPackage.DTO_LOCAL_PROJECT_LINK__TARGET_SERVICES_URL:
				setTargetServicesUrl((String) newValue);
				return;
			case RcpPackage.DTO_LOCAL_PROJECT_LINK__LABEL:
				setLabel((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case RcpPackage.DTO_LOCAL_PROJECT_LINK__LOCAL_PROJECT_AREA:
				unsetLocalProjectArea();
				return;
			case RcpPackage.DTO_LOCAL_PROJECT_LINK__TARGET_SERVICES_URL:
				unsetTargetServicesUrl();
				return;
			case RcpPackage.DTO_LOCAL_PROJECT_LINK__LABEL:
				unsetLabel();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case RcpPackage.DTO_LOCAL_PROJECT_LINK__LOCAL_PROJECT_AREA:
				return isSetLocalProjectArea();
			case RcpPackage.DTO_LOCAL_PROJECT_LINK__TARGET_SERVICES_URL:
				return isSetTargetServicesUrl();
			case RcpPackage.DTO_LOCAL_PROJECT_LINK__LABEL:
				return isSetLabel();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (targetServicesUrl: "); //$NON-NLS-1$
		if ((ALL_FLAGS & TARGET_SERVICES_URL_ESETFLAG) != 0) result.append(targetServicesUrl); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", label: "); //$NON-NLS-1$
		if ((ALL_FLAGS & LABEL_ESETFLAG) != 0) result.append(label); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

} //DTO_LocalProjectLinkImpl
