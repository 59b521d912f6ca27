package com.ibm.team.repository.service.internal.rdbmap.impl;

import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage;
import com.ibm.team.repository.service.internal.rdbmap.SchemaMap;
import com.ibm.team.repository.service.internal.rdbmodel.Schema;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Schema Map</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.impl.SchemaMapImpl#getEPackage <em>EPackage</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.impl.SchemaMapImpl#getSchema <em>Schema</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.impl.SchemaMapImpl#getRoots <em>Roots</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class SchemaMapImpl extends MapElementImpl implements SchemaMap {
	/**
	 * The cached value of the '{@link #getEPackage() <em>EPackage</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getEPackage()
	 * @generated
	 * @ordered
	 */
	protected EPackage ePackage;

	/**
	 * The cached value of the '{@link #getSchema() <em>Schema</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSchema()
	 * @generated
	 * @ordered
	 */
	protected Schema schema;

	/**
	 * The cached value of the '{@link #getRoots() <em>Roots</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRoots()
	 * @generated
	 * @ordered
	 */
	protected EList<ItemTableMap> roots;

	protected SchemaMapImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RdbmapPackage.Literals.SCHEMA_MAP;
	}

	public EPackage getEPackage() {
		if (ePackage != null && ePackage.eIsProxy()) {
			InternalEObject oldEPackage = (InternalEObject)ePackage;
			ePackage = (EPackage)eResolveProxy(oldEPackage);
			if (ePackage != oldEPackage) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE,
							0, oldEPackage, ePackage));
			}
		}
		return ePackage;
	}

	public EPackage basicGetEPackage() {
		return ePackage;
	}

	public void setEPackage(EPackage newEPackage) {
		EPackage oldEPackage = ePackage;
		ePackage = newEPackage;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldEPackage, ePackage));
	}

	public Schema getSchema() {
		return schema;
	}

	public NotificationChain basicSetSchema(Schema newSchema, NotificationChain msgs) {
		Schema oldSchema = schema;
		schema = newSchema;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 1, oldSchema, newSchema);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void setSchema(Schema newSchema) {
		if (newSchema != schema) {
			NotificationChain msgs = null;
			if (schema != null)
				msgs = ((InternalEObject)schema).eInverseRemove(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
			if (newSchema != null)
				msgs = ((InternalEObject)newSchema).eInverseAdd(this, EOPPOSITE_FEATURE_BASE - 1, null, msgs);
			msgs = basicSetSchema(newSchema, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, newSchema, newSchema));
	}

	public EList<ItemTableMap> getRoots() {
		if (roots == null) {
			roots = new EObjectContainmentEList<ItemTableMap>(ItemTableMap.class, this, 2);
		}
		return roots;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 1:
				return basicSetSchema(null, msgs);
			case 2:
				return ((InternalEList<?>)getRoots()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				if (resolve) return getEPackage();
				return basicGetEPackage();
			case 1:
				return getSchema();
			case 2:
				return getRoots();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setEPackage((EPackage)newValue);
				return;
			case 1:
				setSchema((Schema)newValue);
				return;
			case 2:
				getRoots().clear();
				getRoots().addAll((Collection<? extends ItemTableMap>)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				setEPackage((EPackage)null);
				return;
			case 1:
				setSchema((Schema)null);
				return;
			case 2:
				getRoots().clear();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return ePackage != null;
			case 1:
				return schema != null;
			case 2:
				return roots != null && !roots.isEmpty();
		}
		return super.eIsSet(featureID);
	}

	/**
   * <!-- begin-user-doc -->
   * Appends a representation of this object's path relative to that of its container.
   * <!-- end-user-doc -->
   * @generated NOT
   */
	@Override
  public void appendFeaturePathSegment( StringBuffer sb ) {
		sb.append( getEPackage().getNsURI() );
	}
	
	/**
   * <!-- begin-user-doc -->
   * Appends a representation of this object's path.
   * <!-- end-user-doc -->
   * @generated NOT
   */
	@Override
	public void appendFeaturePathFull( StringBuffer sb ) {
		sb.append( getEPackage().getNsURI() );
	}
	
	/**
	 * <!-- begin-user-doc -->
	 * Returns the name of this object in the database.
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public String getDbName() {
		return getSchema().getDbName();
	}
	
	/**
	 * <!-- begin-user-doc -->
   * Returns the table map that maps the specified Ecore class. 
   * <!-- end-user-doc -->
   * @generated NOT
	 */
	@Override
	public ItemTableMap getTableMap( EClass eClass ) {
		List maps = getRoots();
		ItemTableMap aRoot = null;
		for ( int i = 0 ; i < maps.size() ; i++ ) {
			aRoot = (ItemTableMap)roots.get( i );
			if ( aRoot.isMapForSelfOrSubclass( eClass ) ) {
				return aRoot;
			}
		}
		return null;
	}
	
	/**

   * Returns a string description of this object. 

	 * <!-- end-user-doc -->
	 * @generated NOT
	 */

	public String toString() {
		StringBuffer sb = new StringBuffer( "SchemaMapImpl(" ) ;
		EPackage ePackage = getEPackage();
		if ( ePackage == null ) sb.append( "null" );
		else sb.append( ePackage.getNsURI() ) ;
		sb.append( "<-->" );
		Schema schema = getSchema() ;
		if ( schema == null ) sb.append( "null" ) ;
		else sb.append( schema.getDbName() ) ;
		sb.append( ')' );
		return sb.toString();
	}
	
} //SchemaMapImpl
