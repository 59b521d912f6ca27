package com.ibm.team.repository.service.internal.rdbmap.impl;

import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage;
import com.ibm.team.repository.service.internal.rdbmap.Relationship;
import com.ibm.team.repository.service.internal.rdbmap.TableMap;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Relationship</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.impl.RelationshipImpl#getParentColumns <em>Parent Columns</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.impl.RelationshipImpl#getChildColumns <em>Child Columns</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.impl.RelationshipImpl#getParent <em>Parent</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.rdbmap.impl.RelationshipImpl#getChild <em>Child</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class RelationshipImpl extends EObjectImpl implements Relationship {
	/**
	 * The cached value of the '{@link #getParentColumns() <em>Parent Columns</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getParentColumns()
	 * @generated
	 * @ordered
	 */
	protected EList<ColumnMap> parentColumns;

	/**
	 * The cached value of the '{@link #getChildColumns() <em>Child Columns</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getChildColumns()
	 * @generated
	 * @ordered
	 */
	protected EList<ColumnMap> childColumns;

	/**
	 * The cached value of the '{@link #getParent() <em>Parent</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getParent()
	 * @generated
	 * @ordered
	 */
	protected TableMap parent;

	/**
	 * The cached value of the '{@link #getChild() <em>Child</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getChild()
	 * @generated
	 * @ordered
	 */
	protected TableMap child;

	protected RelationshipImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RdbmapPackage.Literals.RELATIONSHIP;
	}

	public EList<ColumnMap> getParentColumns() {
		if (parentColumns == null) {
			parentColumns = new EObjectResolvingEList<ColumnMap>(ColumnMap.class,
					this, 0);
		}
		return parentColumns;
	}

	public EList<ColumnMap> getChildColumns() {
		if (childColumns == null) {
			childColumns = new EObjectResolvingEList<ColumnMap>(ColumnMap.class,
					this, 1);
		}
		return childColumns;
	}

	public TableMap getParent() {
		if (parent != null && parent.eIsProxy()) {
			InternalEObject oldParent = (InternalEObject)parent;
			parent = (TableMap)eResolveProxy(oldParent);
			if (parent != oldParent) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE,
							2, oldParent, parent));
			}
		}
		return parent;
	}

	public TableMap basicGetParent() {
		return parent;
	}

	public void setParent(TableMap newParent) {
		TableMap oldParent = parent;
		parent = newParent;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldParent, parent));
	}

	public TableMap getChild() {
		if (child != null && child.eIsProxy()) {
			InternalEObject oldChild = (InternalEObject)child;
			child = (TableMap)eResolveProxy(oldChild);
			if (child != oldChild) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE,
							3, oldChild, child));
			}
		}
		return child;
	}

	public TableMap basicGetChild() {
		return child;
	}

	public void setChild(TableMap newChild) {
		TableMap oldChild = child;
		child = newChild;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldChild, child));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getParentColumns();
			case 1:
				return getChildColumns();
			case 2:
				if (resolve) return getParent();
				return basicGetParent();
			case 3:
				if (resolve) return getChild();
				return basicGetChild();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				getParentColumns().clear();
				getParentColumns().addAll((Collection<? extends ColumnMap>)newValue);
				return;
			case 1:
				getChildColumns().clear();
				getChildColumns().addAll((Collection<? extends ColumnMap>)newValue);
				return;
			case 2:
				setParent((TableMap)newValue);
				return;
			case 3:
				setChild((TableMap)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				getParentColumns().clear();
				return;
			case 1:
				getChildColumns().clear();
				return;
			case 2:
				setParent((TableMap)null);
				return;
			case 3:
				setChild((TableMap)null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return parentColumns != null && !parentColumns.isEmpty();
			case 1:
				return childColumns != null && !childColumns.isEmpty();
			case 2:
				return parent != null;
			case 3:
				return child != null;
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * Creates a friendly string representation.
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */

	public String toString() {
		StringBuffer sb = new StringBuffer("RelationshipImpl[");
		sb.append( getChild().getDbName() );
		appendParenthesized(sb, getChildColumns() );
		sb.append( "->" );
		sb.append( getParent().getDbName() );
		appendParenthesized(sb, getParentColumns() );
		sb.append(']');
		return sb.toString();
	}
	
	private void appendParenthesized(StringBuffer sb, List columns) {
		sb.append( '(') ;
		boolean first = true;
		ColumnMap colMap = null;
		for ( int i = 0 ; i < columns.size() ; i++) {
			colMap = (ColumnMap)columns.get( i );
			if ( !first ) {
				sb.append( ", ");
			}
			sb.append( colMap.getDbName() ) ;
			first = false;
		}
		sb.append( ')');
	}

} //RelationshipImpl
