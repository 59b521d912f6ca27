package com.ibm.team.build.internal.common.rest.dto.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.build.internal.common.rest.dto.BuildNonAttachmentContentDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoPackage;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.model.impl.VirtualImpl;

/**
 * The Build Non Attachment Content data transfer object of the build's REST service, with its features kept in fields.
 */
public class BuildNonAttachmentContentDTOImpl extends VirtualImpl implements BuildNonAttachmentContentDTO {
	/** One bit a boolean value, and one bit a feature that is set. */
	protected int ALL_FLAGS = 0;

	protected static final IContent CONTENT_EDEFAULT = null;

	protected IContent content = CONTENT_EDEFAULT;

	protected static final int CONTENT_ESETFLAG = 1 << 0;

	/** The id of the first feature of this class, after the inherited ones: the switches below count from it. */
	private static final int EOFFSET_CORRECTION = BuildRestDtoPackage.Literals.BUILD_NON_ATTACHMENT_CONTENT_DTO.getFeatureID(BuildRestDtoPackage.Literals.BUILD_NON_ATTACHMENT_CONTENT_DTO__CONTENT);

	protected BuildNonAttachmentContentDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildRestDtoPackage.Literals.BUILD_NON_ATTACHMENT_CONTENT_DTO;
	}

	@Override
	public IContent getContent() {
		if (content != null && ((EObject) content).eIsProxy()) {
			InternalEObject old = (InternalEObject) (Object) content;
			content = (IContent) eResolveProxy(old);
			if (content != old) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 0 + EOFFSET_CORRECTION, old, content));
			}
		}
		return content;
	}

	public IContent basicGetContent() {
		return content;
	}

	@Override
	public void setContent(IContent newValue) {
		IContent old = content;
		content = newValue;
		boolean oldESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
		ALL_FLAGS |= CONTENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, old, content, !oldESet));
	}

	@Override
	public void unsetContent() {
		IContent old = content;
		boolean oldESet = (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
		content = CONTENT_EDEFAULT;
		ALL_FLAGS &= ~CONTENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, old, CONTENT_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetContent() {
		return (ALL_FLAGS & CONTENT_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				if (resolve) return getContent();
				return basicGetContent();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				setContent((IContent) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				unsetContent();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return isSetContent();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		if (baseClass == BuildNonAttachmentContentDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 0: return 0 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}
}
