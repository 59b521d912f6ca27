package com.ibm.team.serversplit.common.model.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.serversplit.common.IRoutedItemHandle;
import com.ibm.team.serversplit.common.IServerSplitActivity;
import com.ibm.team.serversplit.common.IServerSplitActivityHandle;
import com.ibm.team.serversplit.common.model.ServerSplitActivity;
import com.ibm.team.serversplit.common.model.ServerSplitActivityHandle;
import com.ibm.team.serversplit.common.model.ServerSplitState;
import com.ibm.team.serversplit.common.model.ServersplitPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Server Split Activity</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.serversplit.common.model.impl.ServerSplitActivityImpl#getState <em>State</em>}</li>
 *   <li>{@link com.ibm.team.serversplit.common.model.impl.ServerSplitActivityImpl#getError <em>Error</em>}</li>
 *   <li>{@link com.ibm.team.serversplit.common.model.impl.ServerSplitActivityImpl#getItemTypeURI <em>Item Type URI</em>}</li>
 *   <li>{@link com.ibm.team.serversplit.common.model.impl.ServerSplitActivityImpl#getItems <em>Items</em>}</li>
 *   <li>{@link com.ibm.team.serversplit.common.model.impl.ServerSplitActivityImpl#getDataSize <em>Data Size</em>}</li>
 * </ul>
 *
 * @generated
 */
public class ServerSplitActivityImpl extends SimpleItemImpl implements
		ServerSplitActivity {
	/**
	 * Bit flags recording which attributes have been set.
	 * <!-- begin-user-doc --> <!-- end-user--> 
	 * @generated
	 * @ordered
	 */
		protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getState() <em>State</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * 
	 * @see #getState()
	 * @generated
	 * @ordered
	 */
	protected static final ServerSplitState STATE_EDEFAULT = ServerSplitState.NOT_STARTED_LITERAL;

	/**
	 * The cached value of the '{@link #getState() <em>State</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * 
	 * @see #getState()
	 * @generated
	 * @ordered
	 */
	protected ServerSplitState state = STATE_EDEFAULT;

	/**
	 * The flag meaning whether the attribute is set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int STATE_ESETFLAG = 1 << 11;

	/**
	 * The default value of the '{@link #getError() <em>Error</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * 
	 * @see #getError()
	 * @generated
	 * @ordered
	 */
	protected static final String ERROR_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getError() <em>Error</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * 
	 * @see #getError()
	 * @generated
	 * @ordered
	 */
	protected String error = ERROR_EDEFAULT;

	/**
	 * The flag meaning whether the attribute is set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int ERROR_ESETFLAG = 1 << 12;

	/**
	 * The default value of the '{@link #getItemTypeURI() <em>Item Type URI</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * 
	 * @see #getItemTypeURI()
	 * @generated
	 * @ordered
	 */
	protected static final String ITEM_TYPE_URI_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getItemTypeURI() <em>Item Type URI</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * 
	 * @see #getItemTypeURI()
	 * @generated
	 * @ordered
	 */
	protected String itemTypeURI = ITEM_TYPE_URI_EDEFAULT;

	/**
	 * The flag meaning whether the attribute is set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int ITEM_TYPE_URI_ESETFLAG = 1 << 13;

	/**
	 * The cached value of the '{@link #getItems() <em>Items</em>}' reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc --> 
	 * @see #getItems()
	 * @generated
	 * @ordered
	 */
		protected EList items;

	/**
	 * The default value of the '{@link #getDataSize() <em>Data Size</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * 
	 * @see #getDataSize()
	 * @generated
	 * @ordered
	 */
	protected static final long DATA_SIZE_EDEFAULT = -1L;

	/**
	 * The cached value of the '{@link #getDataSize() <em>Data Size</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * 
	 * @see #getDataSize()
	 * @generated
	 * @ordered
	 */
	protected long dataSize = DATA_SIZE_EDEFAULT;

	/**
	 * The flag meaning whether the attribute is set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * 
	 * 
	 * @generated
	 * @ordered
	 */
	protected static final int DATA_SIZE_ESETFLAG = 1 << 14;

	protected ServerSplitActivityImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ServersplitPackage.Literals.SERVER_SPLIT_ACTIVITY;
	}

	public ServerSplitState getState() {
		return state;
	}

	public void setState(ServerSplitState newState) {
		ServerSplitState oldState = state;
		state = newState == null ? STATE_EDEFAULT : newState;
		boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
		ALL_FLAGS |= STATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldState, state, !oldStateESet));
	}

	public void unsetState() {
		ServerSplitState oldState = state;
		boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
		state = STATE_EDEFAULT;
		ALL_FLAGS &= ~STATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldState, STATE_EDEFAULT, oldStateESet));
	}

	public boolean isSetState() {
		if ((ALL_FLAGS & STATE_ESETFLAG) != 0)
			return true;
		return false;
	}

	public String getError() {
		return error;
	}

	public void setError(String newError) {
		String oldError = error;
		error = newError;
		boolean oldErrorESet = (ALL_FLAGS & ERROR_ESETFLAG) != 0;
		ALL_FLAGS |= ERROR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldError, error, !oldErrorESet));
	}

	public void unsetError() {
		String oldError = error;
		boolean oldErrorESet = (ALL_FLAGS & ERROR_ESETFLAG) != 0;
		error = ERROR_EDEFAULT;
		ALL_FLAGS &= ~ERROR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldError, ERROR_EDEFAULT, oldErrorESet));
	}

	public boolean isSetError() {
		if ((ALL_FLAGS & ERROR_ESETFLAG) != 0)
			return true;
		return false;
	}

	public String getItemTypeURI() {
		return itemTypeURI;
	}

	public void setItemTypeURI(String newItemTypeURI) {
		String oldItemTypeURI = itemTypeURI;
		itemTypeURI = newItemTypeURI;
		boolean oldItemTypeURIESet = (ALL_FLAGS & ITEM_TYPE_URI_ESETFLAG) != 0;
		ALL_FLAGS |= ITEM_TYPE_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldItemTypeURI, itemTypeURI, !oldItemTypeURIESet));
	}

	public void unsetItemTypeURI() {
		String oldItemTypeURI = itemTypeURI;
		boolean oldItemTypeURIESet = (ALL_FLAGS & ITEM_TYPE_URI_ESETFLAG) != 0;
		itemTypeURI = ITEM_TYPE_URI_EDEFAULT;
		ALL_FLAGS &= ~ITEM_TYPE_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldItemTypeURI, ITEM_TYPE_URI_EDEFAULT, oldItemTypeURIESet));
	}

	public boolean isSetItemTypeURI() {
		if ((ALL_FLAGS & ITEM_TYPE_URI_ESETFLAG) != 0)
			return true;
		return false;
	}

	public long getDataSize() {
		return dataSize;
	}

	public void setDataSize(long newDataSize) {
		long oldDataSize = dataSize;
		dataSize = newDataSize;
		boolean oldDataSizeESet = (ALL_FLAGS & DATA_SIZE_ESETFLAG) != 0;
		ALL_FLAGS |= DATA_SIZE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldDataSize, dataSize, !oldDataSizeESet));
	}

	public void unsetDataSize() {
		long oldDataSize = dataSize;
		boolean oldDataSizeESet = (ALL_FLAGS & DATA_SIZE_ESETFLAG) != 0;
		dataSize = DATA_SIZE_EDEFAULT;
		ALL_FLAGS &= ~DATA_SIZE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldDataSize, DATA_SIZE_EDEFAULT, oldDataSizeESet));
	}

	public boolean isSetDataSize() {
		if ((ALL_FLAGS & DATA_SIZE_ESETFLAG) != 0)
			return true;
		return false;
	}

	public List getItems() {
		if (items == null) {
			items = new EObjectResolvingEList.Unsettable(IRoutedItemHandle.class, this, 20 + EOFFSET_CORRECTION);
		}
		return items;
	}

	public void unsetItems() {
		if (items != null) ((InternalEList.Unsettable)items).unset();
	}

	public boolean isSetItems() {
		if (items != null) return ((InternalEList.Unsettable)items).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * Overridden for the unset support
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return getState();
			case 18:
				return getError();
			case 19:
				return getItemTypeURI();
			case 20:
				return getItems();
			case 21:
				return new Long(getDataSize());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * Overridden for the unset support
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				setState((ServerSplitState)newValue);
				return;
			case 18:
				setError((String)newValue);
				return;
			case 19:
				setItemTypeURI((String)newValue);
				return;
			case 20:
				getItems().clear();
				getItems().addAll((Collection)newValue);
				return;
			case 21:
				setDataSize(((Long)newValue).longValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * Overridden for the unset support
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				unsetState();
				return;
			case 18:
				unsetError();
				return;
			case 19:
				unsetItemTypeURI();
				return;
			case 20:
				unsetItems();
				return;
			case 21:
				unsetDataSize();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * Overridden for the unset support
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return isSetState();
			case 18:
				return isSetError();
			case 19:
				return isSetItemTypeURI();
			case 20:
				return isSetItems();
			case 21:
				return isSetDataSize();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * Overridden for the feature id support
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IServerSplitActivityHandle.class) {
			return -1;
		}
		if (baseClass == ServerSplitActivityHandle.class) {
			return -1;
		}
		if (baseClass == IServerSplitActivity.class) {
			return -1;
		}
		if (baseClass == ServerSplitActivity.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 17: return 17 + EOFFSET_CORRECTION;
				case 18: return 18 + EOFFSET_CORRECTION;
				case 19: return 19 + EOFFSET_CORRECTION;
				case 20: return 20 + EOFFSET_CORRECTION;
				case 21: return 21 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (state: ");
		if ((ALL_FLAGS & STATE_ESETFLAG) != 0) result.append(state); else result.append("<unset>");
		result.append(", error: ");
		if ((ALL_FLAGS & ERROR_ESETFLAG) != 0) result.append(error); else result.append("<unset>");
		result.append(", itemTypeURI: ");
		if ((ALL_FLAGS & ITEM_TYPE_URI_ESETFLAG) != 0) result.append(itemTypeURI); else result.append("<unset>");
		result.append(", dataSize: ");
		if ((ALL_FLAGS & DATA_SIZE_ESETFLAG) != 0) result.append(dataSize); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}
	
	private static final int EOFFSET_CORRECTION = ServersplitPackage.Literals.SERVER_SPLIT_ACTIVITY.getFeatureID(ServersplitPackage.Literals.SERVER_SPLIT_ACTIVITY__STATE) - 17;

} //ServerSplitActivityImpl
