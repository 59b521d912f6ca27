package com.ibm.team.repository.service.internal.rdbmap.impl;

import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage;
import com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Subclass Contribution Map</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.impl.SubclassContributionMapImpl#getSubClass <em>Sub Class</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.impl.SubclassContributionMapImpl#getParent <em>Parent</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class SubclassContributionMapImpl extends AbstractORMapImpl implements SubclassContributionMap {
	/**
	 * The cached value of the '{@link #getSubClass() <em>Sub Class</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSubClass()
	 * @generated
	 * @ordered
	 */
	protected EClass subClass;

	protected SubclassContributionMapImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RdbmapPackage.Literals.SUBCLASS_CONTRIBUTION_MAP;
	}

    
    /**

   * Returns the subclass of the item for which this map contributes fields.
   * <!-- end-user-doc -->
	 * @generated
	 */
	public EClass getSubClass() {
		if (subClass != null && subClass.eIsProxy()) {
			InternalEObject oldSubClass = (InternalEObject)subClass;
			subClass = (EClass)eResolveProxy(oldSubClass);
			if (subClass != oldSubClass) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE,
							3, oldSubClass, subClass));
			}
		}
		return subClass;
	}

	public EClass basicGetSubClass() {
		return subClass;
	}

	public void setSubClass(EClass newSubClass) {
		EClass oldSubClass = subClass;
		subClass = newSubClass;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldSubClass, subClass));
	}

	public AbstractORMap getParent() {
		if (eContainerFeatureID != 4) return null;
		return (AbstractORMap)eContainer();
	}

	public NotificationChain basicSetParent(AbstractORMap newParent, NotificationChain msgs) {
		msgs = eBasicSetContainer((InternalEObject)newParent, 4, msgs);
		return msgs;
	}

	public void setParent(AbstractORMap newParent) {
		if (newParent != eInternalContainer() || (eContainerFeatureID != 4 && newParent != null)) {
			if (EcoreUtil.isAncestor(this, newParent))
				throw new IllegalArgumentException("Recursive containment not allowed for " + toString());
			NotificationChain msgs = null;
			if (eInternalContainer() != null)
				msgs = eBasicRemoveFromContainer(msgs);
			if (newParent != null)
				msgs = ((InternalEObject)newParent).eInverseAdd(this, 0, AbstractORMap.class, msgs);
			msgs = basicSetParent(newParent, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, newParent, newParent));
	}

	@Override
	public NotificationChain eInverseAdd(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 4:
				if (eInternalContainer() != null)
					msgs = eBasicRemoveFromContainer(msgs);
				return basicSetParent((AbstractORMap)otherEnd, msgs);
		}
		return super.eInverseAdd(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 4:
				return basicSetParent(null, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public NotificationChain eBasicRemoveFromContainerFeature(NotificationChain msgs) {
		switch (eContainerFeatureID) {
			case 4:
				return eInternalContainer().eInverseRemove(this, 0, AbstractORMap.class, msgs);
		}
		return super.eBasicRemoveFromContainerFeature(msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 3:
				if (resolve) return getSubClass();
				return basicGetSubClass();
			case 4:
				return getParent();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 3:
				setSubClass((EClass)newValue);
				return;
			case 4:
				setParent((AbstractORMap)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 3:
				setSubClass((EClass)null);
				return;
			case 4:
				setParent((AbstractORMap)null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 3:
				return subClass != null;
			case 4:
				return getParent() != null;
		}
		return super.eIsSet(featureID);
	}

  /**
   * Returns the path of this feature, relative to its parent.
   * <!-- end-user-doc -->
   * @return the path of this feature, relative to its parent.
   * @generated NOT
   */
  public String computeFeaturePath() {
    return getSubClass().getName();
  }
  
  /**

   * Appends a representation of this object's path relative to that of its container.
   * <!-- end-user-doc -->
   * @generated
   */
	@Override
  public void appendFeaturePathSegment( StringBuffer sb ) {
		sb.append( getSubClass().getName() );
	}
	
	/**

   * Appends a representation of this object's path.
   * <!-- end-user-doc -->
   * @generated
   */

	public void appendFeaturePathFull( StringBuffer sb ) {
		sb.append( getSubClass().getName() );
	}
	
	/**
	 * <!-- begin-user-doc -->
   * Returns the table map that contains this map's feature.
   * <!-- end-user-doc -->
   * @generated NOT
	 */
	public TableMap getTableMap() {
		return getParent().getTableMap();
	}
	
	/**
	 * <!-- begin-user-doc -->
   * Returns true if this feature is inlined into its parent's table.
   *  <!-- end-user-doc -->
   *  @return always returns true.
	 * @generated NOT
	 */
	@Override
	public boolean isInlined() {
		return true;
	}
	
  /**
   * Returns false.
   * <!-- end-user-doc -->
   * @return false
   * @generated NOT
   */
  public boolean isRequiredInTable() {
    return false;
  }
  
	/**
	 * <!-- begin-user-doc -->
   * Returns a string description of this map.  
   * <!-- end-user-doc -->
   * @generated NOT
	 */

	public String toString() {
		StringBuffer sb = new StringBuffer( "SubclassContributionMapImpl(" );
		sb.append( getSubClass().getName() );
		sb.append( " extends " );
		sb.append( ((ItemTableMap)getParent()).getItemClass().getName() ) ;
		sb.append( ')' );
		return sb.toString();
	}

  /**
   * <!-- begin-user-doc -->
   * Returns the feature map for the specified feature, whether in this map
   * or in this map's parent's map.
   * <!-- end-user-doc -->
   * @param feature an Ecore representation feature
   * @return the feature map, or null if not found.
   * 
  * @generated NOT
   */
  public FeatureMap getFeatureMap( EStructuralFeature feature ) {
    FeatureMap aMap = primGetFeatureMap(feature);
    if ( aMap == null ) {
     aMap = getParent().primGetFeatureMap(feature);
    }
    return aMap;
  }
  
  /**

  * Returns true to indicate that this map represents a subclass contribution. 
  * <!-- end-user-doc -->
  * @generated NOT
  */
  public boolean isSubordinateMap() {
    return true;
  }
    
  /**
  * Returns the map that is the parent of this map.
  * <!-- end-user-doc -->
  * @generated NOT
  */
  @Override
  public AbstractORMap getSubordinateParent() {
    return getParent();
  }
  
} //SubclassContributionMapImpl
