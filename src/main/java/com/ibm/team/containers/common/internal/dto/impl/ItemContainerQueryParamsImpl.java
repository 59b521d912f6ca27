package com.ibm.team.containers.common.internal.dto.impl;

import com.ibm.team.containers.common.IItemContainerHandle;
import com.ibm.team.containers.common.internal.dto.DtoPackage;
import com.ibm.team.containers.common.internal.dto.ItemContainerQueryParams;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Item Container Query Params</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.containers.common.internal.dto.impl.ItemContainerQueryParamsImpl#getContainer <em>Container</em>}</li>
 *   <li>{@link com.ibm.team.containers.common.internal.dto.impl.ItemContainerQueryParamsImpl#getNextPageToken <em>Next Page Token</em>}</li>
 *   <li>{@link com.ibm.team.containers.common.internal.dto.impl.ItemContainerQueryParamsImpl#getFlags <em>Flags</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ItemContainerQueryParamsImpl extends EObjectImpl implements ItemContainerQueryParams {
  protected int ALL_FLAGS = 0;

	/**
   * The cached value of the '{@link #getContainer() <em>Container</em>}' reference.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getContainer()
   * @generated
   * @ordered
   */
	protected IItemContainerHandle container;

	/**
   * The flag representing whether the Container reference has been set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  protected static final int CONTAINER_ESETFLAG = 1 << 0;
  /**
   * The default value of the '{@link #getNextPageToken() <em>Next Page Token</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getNextPageToken()
   * @generated
   * @ordered
   */
	protected static final String NEXT_PAGE_TOKEN_EDEFAULT = null;

	/**
   * The cached value of the '{@link #getNextPageToken() <em>Next Page Token</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getNextPageToken()
   * @generated
   * @ordered
   */
	protected String nextPageToken = NEXT_PAGE_TOKEN_EDEFAULT;

	/**
   * The flag representing whether the Next Page Token attribute has been set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  protected static final int NEXT_PAGE_TOKEN_ESETFLAG = 1 << 1;
  /**
   * The default value of the '{@link #getFlags() <em>Flags</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getFlags()
   * @generated
   * @ordered
   */
	protected static final int FLAGS_EDEFAULT = 0;

	/**
   * The cached value of the '{@link #getFlags() <em>Flags</em>}' attribute.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @see #getFlags()
   * @generated
   * @ordered
   */
	protected int flags = FLAGS_EDEFAULT;

	/**
   * The flag representing whether the Flags attribute has been set.
   * <!-- begin-user-doc -->
   * <!-- end-user-doc -->
   * @generated
   * @ordered
   */
  protected static final int FLAGS_ESETFLAG = 1 << 2;

	protected ItemContainerQueryParamsImpl() {
		super();
	}

	@Override
  protected EClass eStaticClass() {
		return DtoPackage.Literals.ITEM_CONTAINER_QUERY_PARAMS;
	}

	public IItemContainerHandle getContainer() {
		if (container != null && ((EObject)container).eIsProxy()) {
			InternalEObject oldContainer = (InternalEObject)container;
			container = (IItemContainerHandle)eResolveProxy(oldContainer);
			if (container != oldContainer) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, DtoPackage.ITEM_CONTAINER_QUERY_PARAMS__CONTAINER, oldContainer, container));
			}
		}
		return container;
	}

	public IItemContainerHandle basicGetContainer() {
		return container;
	}

	public void setContainer(IItemContainerHandle newContainer) {
		IItemContainerHandle oldContainer = container;
		container = newContainer;
		boolean oldContainerESet = (ALL_FLAGS & CONTAINER_ESETFLAG) != 0;
		ALL_FLAGS |= CONTAINER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ITEM_CONTAINER_QUERY_PARAMS__CONTAINER, oldContainer, container, !oldContainerESet));
	}

	public void unsetContainer() {
		IItemContainerHandle oldContainer = container;
		boolean oldContainerESet = (ALL_FLAGS & CONTAINER_ESETFLAG) != 0;
		container = null;
		ALL_FLAGS &= ~CONTAINER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ITEM_CONTAINER_QUERY_PARAMS__CONTAINER, oldContainer, null, oldContainerESet));
	}

	public boolean isSetContainer() {
		if ((ALL_FLAGS & CONTAINER_ESETFLAG) != 0) return true;
		return false;
	}

	public String getNextPageToken() {
		return nextPageToken;
	}

	public void setNextPageToken(String newNextPageToken) {
		String oldNextPageToken = nextPageToken;
		nextPageToken = newNextPageToken;
		boolean oldNextPageTokenESet = (ALL_FLAGS & NEXT_PAGE_TOKEN_ESETFLAG) != 0;
		ALL_FLAGS |= NEXT_PAGE_TOKEN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ITEM_CONTAINER_QUERY_PARAMS__NEXT_PAGE_TOKEN, oldNextPageToken, nextPageToken, !oldNextPageTokenESet));
	}

	public void unsetNextPageToken() {
		String oldNextPageToken = nextPageToken;
		boolean oldNextPageTokenESet = (ALL_FLAGS & NEXT_PAGE_TOKEN_ESETFLAG) != 0;
		nextPageToken = NEXT_PAGE_TOKEN_EDEFAULT;
		ALL_FLAGS &= ~NEXT_PAGE_TOKEN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ITEM_CONTAINER_QUERY_PARAMS__NEXT_PAGE_TOKEN, oldNextPageToken, NEXT_PAGE_TOKEN_EDEFAULT, oldNextPageTokenESet));
	}

	public boolean isSetNextPageToken() {
		if ((ALL_FLAGS & NEXT_PAGE_TOKEN_ESETFLAG) != 0) return true;
		return false;
	}

	public int getFlags() {
		return flags;
	}

	public void setFlags(int newFlags) {
		int oldFlags = flags;
		flags = newFlags;
		boolean oldFlagsESet = (ALL_FLAGS & FLAGS_ESETFLAG) != 0;
		ALL_FLAGS |= FLAGS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.ITEM_CONTAINER_QUERY_PARAMS__FLAGS, oldFlags, flags, !oldFlagsESet));
	}

	public void unsetFlags() {
		int oldFlags = flags;
		boolean oldFlagsESet = (ALL_FLAGS & FLAGS_ESETFLAG) != 0;
		flags = FLAGS_EDEFAULT;
		ALL_FLAGS &= ~FLAGS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.ITEM_CONTAINER_QUERY_PARAMS__FLAGS, oldFlags, FLAGS_EDEFAULT, oldFlagsESet));
	}

	public boolean isSetFlags() {
		if ((ALL_FLAGS & FLAGS_ESETFLAG) != 0) return true;
		return false;
	}

	@Override
  public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case DtoPackage.ITEM_CONTAINER_QUERY_PARAMS__CONTAINER:
				if (resolve) return getContainer();
				return basicGetContainer();
			case DtoPackage.ITEM_CONTAINER_QUERY_PARAMS__NEXT_PAGE_TOKEN:
				return getNextPageToken();
			case DtoPackage.ITEM_CONTAINER_QUERY_PARAMS__FLAGS:
				return new Integer(getFlags());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
  public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case DtoPackage.ITEM_CONTAINER_QUERY_PARAMS__CONTAINER:
				setContainer((IItemContainerHandle)newValue);
				return;
			case DtoPackage.ITEM_CONTAINER_QUERY_PARAMS__NEXT_PAGE_TOKEN:
				setNextPageToken((String)newValue);
				return;
			case DtoPackage.ITEM_CONTAINER_QUERY_PARAMS__FLAGS:
				setFlags((Integer)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
  public void eUnset(int featureID) {
		switch (featureID) {
			case DtoPackage.ITEM_CONTAINER_QUERY_PARAMS__CONTAINER:
				unsetContainer();
				return;
			case DtoPackage.ITEM_CONTAINER_QUERY_PARAMS__NEXT_PAGE_TOKEN:
				unsetNextPageToken();
				return;
			case DtoPackage.ITEM_CONTAINER_QUERY_PARAMS__FLAGS:
				unsetFlags();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
  public boolean eIsSet(int featureID) {
		switch (featureID) {
			case DtoPackage.ITEM_CONTAINER_QUERY_PARAMS__CONTAINER:
				return isSetContainer();
			case DtoPackage.ITEM_CONTAINER_QUERY_PARAMS__NEXT_PAGE_TOKEN:
				return isSetNextPageToken();
			case DtoPackage.ITEM_CONTAINER_QUERY_PARAMS__FLAGS:
				return isSetFlags();
		}
		return super.eIsSet(featureID);
	}

	@Override
  public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (nextPageToken: ");
		if ((ALL_FLAGS & NEXT_PAGE_TOKEN_ESETFLAG) != 0) result.append(nextPageToken); else result.append("<unset>");
		result.append(", flags: ");
		if ((ALL_FLAGS & FLAGS_ESETFLAG) != 0) result.append(flags); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ItemContainerQueryParamsImpl
