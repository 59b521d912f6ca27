package com.ibm.team.repository.service.internal.rdbmap.impl;

import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureKind;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage;
import com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap;

import java.util.Locale;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Feature Map</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.impl.FeatureMapImpl#getKind <em>Kind</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.impl.FeatureMapImpl#getFeature <em>Feature</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public abstract class FeatureMapImpl extends AbstractORMapImpl implements FeatureMap {
	/**
	 * The default value of the '{@link #getKind() <em>Kind</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getKind()
	 * @generated
	 * @ordered
	 */
	protected static final FeatureKind KIND_EDEFAULT = FeatureKind.ATTRIBUTE_LITERAL;

	/**
	 * The cached value of the '{@link #getKind() <em>Kind</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getKind()
	 * @generated
	 * @ordered
	 */
	protected FeatureKind kind = KIND_EDEFAULT;

	/**
	 * The cached value of the '{@link #getFeature() <em>Feature</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getFeature()
	 * @generated
	 * @ordered
	 */
	protected EStructuralFeature feature;

	protected FeatureMapImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RdbmapPackage.Literals.FEATURE_MAP;
	}

	public FeatureKind getKind() {
		return kind;
	}

	public void setKind(FeatureKind newKind) {
		FeatureKind oldKind = kind;
		kind = newKind == null ? KIND_EDEFAULT : newKind;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldKind, kind));
	}

	public EStructuralFeature getFeature() {
		if (feature != null && feature.eIsProxy()) {
			InternalEObject oldFeature = (InternalEObject)feature;
			feature = (EStructuralFeature)eResolveProxy(oldFeature);
			if (feature != oldFeature) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 4, oldFeature, feature));
			}
		}
		return feature;
	}

	public EStructuralFeature basicGetFeature() {
		return feature;
	}

	public void setFeature(EStructuralFeature newFeature) {
		EStructuralFeature oldFeature = feature;
		feature = newFeature;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldFeature, feature));
	}

	public AbstractORMap getParent() {
		if (eContainerFeatureID() != 5) return null;
		return (AbstractORMap)eContainer();
	}

	public NotificationChain basicSetParent(AbstractORMap newParent, NotificationChain msgs) {
		msgs = eBasicSetContainer((InternalEObject)newParent, 5, msgs);
		return msgs;
	}

	public void setParent(AbstractORMap newParent) {
		if (newParent != eInternalContainer() || (eContainerFeatureID() != 5 && newParent != null)) {
			if (EcoreUtil.isAncestor(this, newParent))
				throw new IllegalArgumentException("Recursive containment not allowed for " + toString());
			NotificationChain msgs = null;
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			if (newParent != null)
				msgs = ((InternalEObject)newParent).eInverseAdd(this, 1, AbstractORMap.class, msgs);
			msgs = basicSetParent(newParent, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, newParent, newParent));
	}

	@SuppressWarnings("unchecked")
	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 5:
				if (eInternalContainer() != null)
					msgs = eBasicRemoveFromContainer(msgs);
				return basicSetParent((AbstractORMap)otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 5:
				return basicSetParent(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
		switch (eContainerFeatureID()) {
			case 5:
				return eInternalContainer().eInverseRemove(this, 1, AbstractORMap.class, msgs);
		}
		return super.eBasicRemoveFromContainerFeature(msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 3:
				return getKind();
			case 4:
				if (resolve) return getFeature();
				return basicGetFeature();
			case 5:
				return getParent();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 3:
				setKind((FeatureKind)newValue);
				return;
			case 4:
				setFeature((EStructuralFeature)newValue);
				return;
			case 5:
				setParent((AbstractORMap)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 3:
				setKind(KIND_EDEFAULT);
				return;
			case 4:
				setFeature((EStructuralFeature)null);
				return;
			case 5:
				setParent((AbstractORMap)null);
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 3:
				return kind != KIND_EDEFAULT;
			case 4:
				return feature != null;
			case 5:
				return getParent() != null;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(eClass().getName() + "Impl");
		result.append('(');
		appendFeaturePathFull(result);
		result.append(')');
		return result.toString();
	}

	public boolean isTableMap() {
		return false;
	}
	@Override
	public EClass getEReferenceType() {
		switch (getKind().getValue()) {
		case 0:
			throw new IllegalStateException("Feature is not a reference: " + feature.getName());
		default:
			return ItemUtil.getTargetClassIfFacade((EReference)feature);
		}
	}
	@Override
	public ColumnMap getReferenceDiscriminatorColumn() {
		return findColumnByKind(2);
	}

	@Override
	public String computeFeaturePath() {
		StringBuffer sb = new StringBuffer(128);
		appendFeaturePathFull(sb);
		return sb.toString();
	}
	@Override
	public void appendFeaturePathFull(StringBuffer sb) {
		AbstractORMap parent = getParent();
		parent.appendFeaturePathFull(sb);
		appendFeaturePathSegment(sb);
	}
	@Override
	public void appendFeaturePathSegment(StringBuffer sb) {
		sb.append('.');
		sb.append(getFeature().getName());
	}
	
	
	@Override
	public boolean isAbstractReferenceType() {
		switch (getKind().getValue()) {
		case 2:
		case 3:
		case 5:
			return true;
		default:
			return false;
		}
	}
	@Override
	public boolean isItemRef() {
		switch (getKind().getValue()) {
		case 1:
		case 2:
		case 3:
			return true;
		default:
			return false;
		}
	}
	@Override
	public boolean isHelperRef() {
		switch (getKind().getValue()) {
		case 4:
		case 5:
			return true;
		default:
			return false;
		}
	}
	@Override
	public ColumnMap getFirstAttributeColumn() {
		return findColumnByKind(0);
	}
	@Override
	public boolean isRequiredInTable() {
		if (ownsTable()) {
			return true;
		}
		if (getFeature().isRequired()) {
			if (isInlined()) {
				return getParent().isRequiredInTable();
			}
			else {
				return true;
			}
		}
		return false;
	}
	@Override
	public boolean isURLStringAttribute() {
		if (getKind().getValue() == 0) {
			EAttribute attribute = (EAttribute)getFeature();
			if (ItemUtil.isQueryable(attribute)) {
				if (ItemUtil.isURLAttribute(attribute)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean isURLStringAttributeToHash() {
		if (getKind().getValue() == 0) {
			EAttribute attribute = (EAttribute)getFeature();
			boolean isQueryable = ItemUtil.isQueryable(attribute);
			boolean isURLAttribute = ItemUtil.isURLAttribute(attribute);
			boolean isNotSmallString = ItemUtil.getStringSize(attribute) != ItemUtil.StringSize.SMALL;
			if (isQueryable && isURLAttribute && isNotSmallString) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public String getNameForChildCollectionIdColumn() {
		if (getParent() instanceof SubclassContributionMap) {
			String subclassNamePart = ((SubclassContributionMap) getParent()).getSubClass().getName();
			String featureNamePart = getFeature().getName();
			return subclassNamePart + capitalizeName(featureNamePart);
		}
		
		if (getParent() instanceof FeatureMap) {
			if(((FeatureMap) getParent()).getKind().equals(FeatureKind.HELPER_LITERAL)) {
				String parentName = ((FeatureMap) getParent()).getFeature().getName();
				return parentName + "." + getFeature().getName();
			}
		}
		
		return getFeature().getName();
	}
	
	private String capitalizeName(String name) {
		if (name == null) {
			return null;
		}
		if (name.isEmpty()) {
			return "";
		}
		String value = name.substring(0,1).toUpperCase(Locale.ROOT);
		if (name.length() > 1) {
			value += name.substring(1);
		}
		return value;
	}




	@Override
	public boolean isSubordinateMap() {
		return true;
	}

	@Override
	public AbstractORMap getSubordinateParent() {
		return getParent();
	}
} // FeatureMapImpl
