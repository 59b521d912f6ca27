/*
 * Models a link type as an EMF object that extends a UI item with two proxy-resolvable references,
 * to a target and a source end point descriptor. Each reference records whether it has been set in
 * a bit of ALL_FLAGS, bit 7 for the target and bit 8 for the source. Getters, setters and
 * unsetters notify listeners when any are attached. Feature IDs are not hard-coded: the local IDs
 * 7 and 8 are shifted by EOFFSET_CORRECTION, which is computed from RestPackage when the class
 * loads. The reflective methods subtract that offset before switching and pass any other ID to the
 * superclass unchanged.
 */
package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.EndPointDescriptorDTO;
import com.ibm.team.apt.internal.common.rest.dto.LinkTypeDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.items.dto.impl.UIItemDTOImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Link Type DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.LinkTypeDTOImpl#getTargetEndPoint <em>Target End Point</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.LinkTypeDTOImpl#getSourceEndPoint <em>Source End Point</em>}</li>
 * </ul>
 */
public class LinkTypeDTOImpl extends UIItemDTOImpl implements LinkTypeDTO {
	/**
	 * The cached value of the '{@link #getTargetEndPoint() <em>Target End Point</em>}' reference.
	 * @see #getTargetEndPoint()
	 */
	protected EndPointDescriptorDTO targetEndPoint;

	/**
	 * This is true if the Target End Point reference has been set.
	 */
	protected static final int TARGET_END_POINT_ESETFLAG = 1 << 7;

	/**
	 * The cached value of the '{@link #getSourceEndPoint() <em>Source End Point</em>}' reference.
	 * @see #getSourceEndPoint()
	 */
	protected EndPointDescriptorDTO sourceEndPoint;

	/**
	 * This is true if the Source End Point reference has been set.
	 */
	protected static final int SOURCE_END_POINT_ESETFLAG = 1 << 8;

	/**
	 * The flags representing the default values of attributes and the indicators of attributes being set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The offset between the feature IDs of this class and the local IDs 7 and 8 used below.
	 */
	private static final int EOFFSET_CORRECTION = RestPackage.Literals.LINK_TYPE_DTO.getFeatureID(RestPackage.Literals.LINK_TYPE_DTO__TARGET_END_POINT) - 7;

	protected LinkTypeDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		// Ties this object to its metaclass in RestPackage, which also supplies the feature ID
		// that EOFFSET_CORRECTION is derived from.
		return RestPackage.Literals.LINK_TYPE_DTO;
	}

	/**
	 * On first access after a proxy was stored, resolves it, overwrites the field and sends
	 * RESOLVE only if a different object came back; the notification ID is the local 8 plus the
	 * offset.
	 */
	public EndPointDescriptorDTO getSourceEndPoint() {
		if (sourceEndPoint != null && ((EObject)sourceEndPoint).eIsProxy()) {
			InternalEObject oldSourceEndPoint = (InternalEObject)sourceEndPoint;
			sourceEndPoint = (EndPointDescriptorDTO)eResolveProxy(oldSourceEndPoint);
			if (sourceEndPoint != oldSourceEndPoint) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 8 + EOFFSET_CORRECTION, oldSourceEndPoint, sourceEndPoint));
			}
		}
		return sourceEndPoint;
	}

	/**
	 * Returns the stored reference unresolved; eGet uses it when resolve is false.
	 */
	public EndPointDescriptorDTO basicGetSourceEndPoint() {
		return sourceEndPoint;
	}

	/**
	 * A null argument still raises set bit 8; the old set state is read before the bit is raised
	 * so the notification can mark the first set.
	 */
	public void setSourceEndPoint(EndPointDescriptorDTO newSourceEndPoint) {
		EndPointDescriptorDTO oldSourceEndPoint = sourceEndPoint;
		sourceEndPoint = newSourceEndPoint;
		boolean oldSourceEndPointESet = (ALL_FLAGS & SOURCE_END_POINT_ESETFLAG) != 0;
		ALL_FLAGS |= SOURCE_END_POINT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8 + EOFFSET_CORRECTION, oldSourceEndPoint, sourceEndPoint, !oldSourceEndPointESet));
	}

	/**
	 * Clears the reference to null and bit 8, so isSetSourceEndPoint then returns false, unlike
	 * after setSourceEndPoint(null).
	 */
	public void unsetSourceEndPoint() {
		EndPointDescriptorDTO oldSourceEndPoint = sourceEndPoint;
		boolean oldSourceEndPointESet = (ALL_FLAGS & SOURCE_END_POINT_ESETFLAG) != 0;
		sourceEndPoint = null;
		ALL_FLAGS &= ~SOURCE_END_POINT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8 + EOFFSET_CORRECTION, oldSourceEndPoint, null, oldSourceEndPointESet));
	}

	public boolean isSetSourceEndPoint() {
		return (ALL_FLAGS & SOURCE_END_POINT_ESETFLAG) != 0;
	}

	/**
	 * Uses the same lazy proxy resolution as getSourceEndPoint, with local ID 7 in the
	 * notification.
	 */
	public EndPointDescriptorDTO getTargetEndPoint() {
		if (targetEndPoint != null && ((EObject)targetEndPoint).eIsProxy()) {
			InternalEObject oldTargetEndPoint = (InternalEObject)targetEndPoint;
			targetEndPoint = (EndPointDescriptorDTO)eResolveProxy(oldTargetEndPoint);
			if (targetEndPoint != oldTargetEndPoint) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 7 + EOFFSET_CORRECTION, oldTargetEndPoint, targetEndPoint));
			}
		}
		return targetEndPoint;
	}

	public EndPointDescriptorDTO basicGetTargetEndPoint() {
		return targetEndPoint;
	}

	/**
	 * Raises set bit 7 for any argument, including null, after capturing the previous set state
	 * for the notification.
	 */
	public void setTargetEndPoint(EndPointDescriptorDTO newTargetEndPoint) {
		EndPointDescriptorDTO oldTargetEndPoint = targetEndPoint;
		targetEndPoint = newTargetEndPoint;
		boolean oldTargetEndPointESet = (ALL_FLAGS & TARGET_END_POINT_ESETFLAG) != 0;
		ALL_FLAGS |= TARGET_END_POINT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7 + EOFFSET_CORRECTION, oldTargetEndPoint, targetEndPoint, !oldTargetEndPointESet));
	}

	public void unsetTargetEndPoint() {
		EndPointDescriptorDTO oldTargetEndPoint = targetEndPoint;
		boolean oldTargetEndPointESet = (ALL_FLAGS & TARGET_END_POINT_ESETFLAG) != 0;
		targetEndPoint = null;
		ALL_FLAGS &= ~TARGET_END_POINT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7 + EOFFSET_CORRECTION, oldTargetEndPoint, null, oldTargetEndPointESet));
	}

	public boolean isSetTargetEndPoint() {
		return (ALL_FLAGS & TARGET_END_POINT_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Subtracting the offset maps real IDs back to 7 and 8; for example, if the package gives
		// the target end point ID 12, the offset is 5, so featureID 12 lands on case 7 and 13 on
		// case 8, the source end point.
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				if (resolve) return getTargetEndPoint();
				return basicGetTargetEndPoint();
			case 8:
				if (resolve) return getSourceEndPoint();
				return basicGetSourceEndPoint();
		}
		// The superclass receives the original, uncorrected ID.
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				setTargetEndPoint((EndPointDescriptorDTO)newValue);
				return;
			case 8:
				setSourceEndPoint((EndPointDescriptorDTO)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				unsetTargetEndPoint();
				return;
			case 8:
				unsetSourceEndPoint();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				return isSetTargetEndPoint();
			case 8:
				return isSetSourceEndPoint();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// Maps an ID seen through the LinkTypeDTO interface to this class's ID; both are 7 or 8
		// plus the offset, so for these two features the result equals the input, and any other ID
		// under LinkTypeDTO gives -1.
		if (baseClass == LinkTypeDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 7: return 7 + EOFFSET_CORRECTION;
				case 8: return 8 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		// IDs from any other base class are delegated to the superclass.
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

} //LinkTypeDTOImpl
