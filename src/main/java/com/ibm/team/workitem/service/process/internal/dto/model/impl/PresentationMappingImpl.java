package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.PresentationMapping;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Presentation Mapping</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.PresentationMappingImpl#getKind <em>Kind</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.PresentationMappingImpl#getWidget <em>Widget</em>}</li>
 *   <li>{@link com.ibm.team.workitem.service.process.internal.dto.model.impl.PresentationMappingImpl#isNeedsAttribute <em>Needs Attribute</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class PresentationMappingImpl extends EObjectImpl implements PresentationMapping {
	/**
	 * Bit field holding the set-state flags of the attributes and the value of Needs Attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The flag representing whether the Kind attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int KIND_ESETFLAG = 1 << 0;

	/**
	 * The flag representing whether the Widget attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int WIDGET_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getKind() <em>Kind</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getKind()
	 * @generated
	 * @ordered
	 */
	protected static final String KIND_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getKind() <em>Kind</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getKind()
	 * @generated
	 * @ordered
	 */
	protected String kind = KIND_EDEFAULT;

	/**
	 * The default value of the '{@link #getWidget() <em>Widget</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getWidget()
	 * @generated
	 * @ordered
	 */
	protected static final String WIDGET_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getWidget() <em>Widget</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getWidget()
	 * @generated
	 * @ordered
	 */
	protected String widget = WIDGET_EDEFAULT;

	/**
	 * The default value of the '{@link #isNeedsAttribute() <em>Needs Attribute</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isNeedsAttribute()
	 * @generated
	 * @ordered
	 */
	protected static final boolean NEEDS_ATTRIBUTE_EDEFAULT = false;

	/**
	 * The flag representing the value of the '{@link #isNeedsAttribute() <em>Needs Attribute</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isNeedsAttribute()
	 * @generated
	 * @ordered
	 */
	protected static final int NEEDS_ATTRIBUTE_EFLAG = 1 << 2;

	/**
	 * The flag representing whether the Needs Attribute attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int NEEDS_ATTRIBUTE_ESETFLAG = 1 << 3;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected PresentationMappingImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.PRESENTATION_MAPPING;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getKind() {
		return kind;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setKind(String newKind) {
		String oldKind = kind;
		kind = newKind;
		boolean oldKindESet = (ALL_FLAGS & KIND_ESETFLAG) != 0;
		ALL_FLAGS |= KIND_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldKind, kind, !oldKindESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetKind() {
		String oldKind = kind;
		boolean oldKindESet = (ALL_FLAGS & KIND_ESETFLAG) != 0;
		kind = KIND_EDEFAULT;
		ALL_FLAGS &= ~KIND_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldKind, KIND_EDEFAULT, oldKindESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetKind() {
		return (ALL_FLAGS & KIND_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getWidget() {
		return widget;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setWidget(String newWidget) {
		String oldWidget = widget;
		widget = newWidget;
		boolean oldWidgetESet = (ALL_FLAGS & WIDGET_ESETFLAG) != 0;
		ALL_FLAGS |= WIDGET_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldWidget, widget, !oldWidgetESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetWidget() {
		String oldWidget = widget;
		boolean oldWidgetESet = (ALL_FLAGS & WIDGET_ESETFLAG) != 0;
		widget = WIDGET_EDEFAULT;
		ALL_FLAGS &= ~WIDGET_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldWidget, WIDGET_EDEFAULT, oldWidgetESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetWidget() {
		return (ALL_FLAGS & WIDGET_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isNeedsAttribute() {
		return (ALL_FLAGS & NEEDS_ATTRIBUTE_EFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setNeedsAttribute(boolean newNeedsAttribute) {
		boolean oldNeedsAttribute = (ALL_FLAGS & NEEDS_ATTRIBUTE_EFLAG) != 0;
		if (newNeedsAttribute) ALL_FLAGS |= NEEDS_ATTRIBUTE_EFLAG; else ALL_FLAGS &= ~NEEDS_ATTRIBUTE_EFLAG;
		boolean oldNeedsAttributeESet = (ALL_FLAGS & NEEDS_ATTRIBUTE_ESETFLAG) != 0;
		ALL_FLAGS |= NEEDS_ATTRIBUTE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldNeedsAttribute, newNeedsAttribute, !oldNeedsAttributeESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetNeedsAttribute() {
		boolean oldNeedsAttribute = (ALL_FLAGS & NEEDS_ATTRIBUTE_EFLAG) != 0;
		boolean oldNeedsAttributeESet = (ALL_FLAGS & NEEDS_ATTRIBUTE_ESETFLAG) != 0;
		ALL_FLAGS &= ~NEEDS_ATTRIBUTE_EFLAG;
		ALL_FLAGS &= ~NEEDS_ATTRIBUTE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldNeedsAttribute, NEEDS_ATTRIBUTE_EDEFAULT, oldNeedsAttributeESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetNeedsAttribute() {
		return (ALL_FLAGS & NEEDS_ATTRIBUTE_ESETFLAG) != 0;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getKind();
			case 1:
				return getWidget();
			case 2:
				return isNeedsAttribute() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setKind((String)newValue);
				return;
			case 1:
				setWidget((String)newValue);
				return;
			case 2:
				setNeedsAttribute(((Boolean)newValue).booleanValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetKind();
				return;
			case 1:
				unsetWidget();
				return;
			case 2:
				unsetNeedsAttribute();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetKind();
			case 1:
				return isSetWidget();
			case 2:
				return isSetNeedsAttribute();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (kind: ");
		if ((ALL_FLAGS & KIND_ESETFLAG) != 0)
			result.append(kind);
		else
			result.append("<unset>");
		result.append(", widget: ");
		if ((ALL_FLAGS & WIDGET_ESETFLAG) != 0)
			result.append(widget);
		else
			result.append("<unset>");
		result.append(", needsAttribute: ");
		if ((ALL_FLAGS & NEEDS_ATTRIBUTE_ESETFLAG) != 0)
			result.append((ALL_FLAGS & NEEDS_ATTRIBUTE_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //PresentationMappingImpl
