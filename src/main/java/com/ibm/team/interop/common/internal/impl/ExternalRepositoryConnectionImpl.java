package com.ibm.team.interop.common.internal.impl;

import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.IExternalRepositoryConnectionHandle;
import com.ibm.team.interop.common.internal.ExternalRepositoryConnection;
import com.ibm.team.interop.common.internal.ExternalRepositoryConnectionHandle;
import com.ibm.team.interop.common.internal.InteropPackage;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>External Repository Connection</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.interop.common.internal.impl.ExternalRepositoryConnectionImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.interop.common.internal.impl.ExternalRepositoryConnectionImpl#getConnectionInfo <em>Connection Info</em>}</li>
 *   <li>{@link com.ibm.team.interop.common.internal.impl.ExternalRepositoryConnectionImpl#getCredentials <em>Credentials</em>}</li>
 *   <li>{@link com.ibm.team.interop.common.internal.impl.ExternalRepositoryConnectionImpl#getUsername <em>Username</em>}</li>
 *   <li>{@link com.ibm.team.interop.common.internal.impl.ExternalRepositoryConnectionImpl#getPassword <em>Password</em>}</li>
 *   <li>{@link com.ibm.team.interop.common.internal.impl.ExternalRepositoryConnectionImpl#isOutgoingSyncDisabled <em>Outgoing Sync Disabled</em>}</li>
 *   <li>{@link com.ibm.team.interop.common.internal.impl.ExternalRepositoryConnectionImpl#getProjectArea <em>Project Area</em>}</li>
 * </ul>
 *
 * @generated
 */
public class ExternalRepositoryConnectionImpl extends SimpleItemImpl implements
		ExternalRepositoryConnection {
	/**
	 * The flag representing the state of the <em>All Flags</em> property.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected static final String NAME_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getName()
	 * @generated
	 * @ordered
	 */
	protected String name = NAME_EDEFAULT;

	/**
	 * The offset of the flag representing whether the Name attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int NAME_ESETFLAG = 1 << 11;

	/**
	 * The default value of the '{@link #getConnectionInfo() <em>Connection Info</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getConnectionInfo()
	 * @generated
	 * @ordered
	 */
	protected static final String CONNECTION_INFO_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getConnectionInfo() <em>Connection Info</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getConnectionInfo()
	 * @generated
	 * @ordered
	 */
	protected String connectionInfo = CONNECTION_INFO_EDEFAULT;

	/**
	 * The offset of the flag representing whether the Connection Info attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int CONNECTION_INFO_ESETFLAG = 1 << 12;

	/**
	 * The default value of the '{@link #getCredentials() <em>Credentials</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCredentials()
	 * @generated
	 * @ordered
	 */
	protected static final String CREDENTIALS_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getCredentials() <em>Credentials</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCredentials()
	 * @generated
	 * @ordered
	 */
	protected String credentials = CREDENTIALS_EDEFAULT;

	/**
	 * The offset of the flag representing whether the Credentials attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int CREDENTIALS_ESETFLAG = 1 << 13;

	/**
	 * The default value of the '{@link #getUsername() <em>Username</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getUsername()
	 * @generated
	 * @ordered
	 */
	protected static final String USERNAME_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getUsername() <em>Username</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getUsername()
	 * @generated
	 * @ordered
	 */
	protected String username = USERNAME_EDEFAULT;

	/**
	 * The offset of the flag representing whether the Username attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int USERNAME_ESETFLAG = 1 << 14;

	/**
	 * The default value of the '{@link #getPassword() <em>Password</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPassword()
	 * @generated
	 * @ordered
	 */
	protected static final String PASSWORD_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getPassword() <em>Password</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getPassword()
	 * @generated
	 * @ordered
	 */
	protected String password = PASSWORD_EDEFAULT;

	/**
	 * The offset of the flag representing whether the Password attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int PASSWORD_ESETFLAG = 1 << 15;

	/**
	 * The default value of the '{@link #isOutgoingSyncDisabled() <em>Outgoing Sync Disabled</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isOutgoingSyncDisabled()
	 * @generated
	 * @ordered
	 */
	protected static final boolean OUTGOING_SYNC_DISABLED_EDEFAULT = false;

	/**
	 * The offset of the flag representing the value of the '{@link #isOutgoingSyncDisabled() <em>Outgoing Sync Disabled</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #isOutgoingSyncDisabled()
	 * @generated
	 * @ordered
	 */
	protected static final int OUTGOING_SYNC_DISABLED_EFLAG = 1 << 16;

	/**
	 * The offset of the flag representing whether the Outgoing Sync Disabled attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int OUTGOING_SYNC_DISABLED_ESETFLAG = 1 << 17;

	/**
	 * The cached value of the '{@link #getProjectArea() <em>Project Area</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getProjectArea()
	 * @generated
	 * @ordered
	 */
	protected IProjectAreaHandle projectArea;

	/**
	 * The offset of the flag representing whether the Project Area reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int PROJECT_AREA_ESETFLAG = 1 << 18;

	/**
	 * The feature offset correction for this class to its super class.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	private static final int EOFFSET_CORRECTION = InteropPackage.Literals.EXTERNAL_REPOSITORY_CONNECTION.getFeatureID(InteropPackage.Literals.EXTERNAL_REPOSITORY_CONNECTION__NAME) - 17;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected ExternalRepositoryConnectionImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	@Override
	protected EClass eStaticClass() {
		return InteropPackage.Literals.EXTERNAL_REPOSITORY_CONNECTION;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getName() {
		return name;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetName() {
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getConnectionInfo() {
		return connectionInfo;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setConnectionInfo(String newConnectionInfo) {
		String oldConnectionInfo = connectionInfo;
		connectionInfo = newConnectionInfo;
		boolean oldConnectionInfoESet = (ALL_FLAGS & CONNECTION_INFO_ESETFLAG) != 0;
		ALL_FLAGS |= CONNECTION_INFO_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldConnectionInfo, connectionInfo, !oldConnectionInfoESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetConnectionInfo() {
		String oldConnectionInfo = connectionInfo;
		boolean oldConnectionInfoESet = (ALL_FLAGS & CONNECTION_INFO_ESETFLAG) != 0;
		connectionInfo = CONNECTION_INFO_EDEFAULT;
		ALL_FLAGS &= ~CONNECTION_INFO_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldConnectionInfo, CONNECTION_INFO_EDEFAULT, oldConnectionInfoESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetConnectionInfo() {
		if ((ALL_FLAGS & CONNECTION_INFO_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getCredentials() {
		return credentials;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setCredentials(String newCredentials) {
		String oldCredentials = credentials;
		credentials = newCredentials;
		boolean oldCredentialsESet = (ALL_FLAGS & CREDENTIALS_ESETFLAG) != 0;
		ALL_FLAGS |= CREDENTIALS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldCredentials, credentials, !oldCredentialsESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetCredentials() {
		String oldCredentials = credentials;
		boolean oldCredentialsESet = (ALL_FLAGS & CREDENTIALS_ESETFLAG) != 0;
		credentials = CREDENTIALS_EDEFAULT;
		ALL_FLAGS &= ~CREDENTIALS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldCredentials, CREDENTIALS_EDEFAULT, oldCredentialsESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetCredentials() {
		if ((ALL_FLAGS & CREDENTIALS_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setUsername(String newUsername) {
		String oldUsername = username;
		username = newUsername;
		boolean oldUsernameESet = (ALL_FLAGS & USERNAME_ESETFLAG) != 0;
		ALL_FLAGS |= USERNAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldUsername, username, !oldUsernameESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetUsername() {
		String oldUsername = username;
		boolean oldUsernameESet = (ALL_FLAGS & USERNAME_ESETFLAG) != 0;
		username = USERNAME_EDEFAULT;
		ALL_FLAGS &= ~USERNAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldUsername, USERNAME_EDEFAULT, oldUsernameESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetUsername() {
		if ((ALL_FLAGS & USERNAME_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setPassword(String newPassword) {
		String oldPassword = password;
		password = newPassword;
		boolean oldPasswordESet = (ALL_FLAGS & PASSWORD_ESETFLAG) != 0;
		ALL_FLAGS |= PASSWORD_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldPassword, password, !oldPasswordESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetPassword() {
		String oldPassword = password;
		boolean oldPasswordESet = (ALL_FLAGS & PASSWORD_ESETFLAG) != 0;
		password = PASSWORD_EDEFAULT;
		ALL_FLAGS &= ~PASSWORD_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldPassword, PASSWORD_EDEFAULT, oldPasswordESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetPassword() {
		if ((ALL_FLAGS & PASSWORD_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isOutgoingSyncDisabled() {
		if ((ALL_FLAGS & OUTGOING_SYNC_DISABLED_EFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setOutgoingSyncDisabled(boolean newOutgoingSyncDisabled) {
		boolean oldOutgoingSyncDisabled = (ALL_FLAGS & OUTGOING_SYNC_DISABLED_EFLAG) != 0;
		if (newOutgoingSyncDisabled) ALL_FLAGS |= OUTGOING_SYNC_DISABLED_EFLAG;
		else ALL_FLAGS &= ~OUTGOING_SYNC_DISABLED_EFLAG;
		boolean oldOutgoingSyncDisabledESet = (ALL_FLAGS & OUTGOING_SYNC_DISABLED_ESETFLAG) != 0;
		ALL_FLAGS |= OUTGOING_SYNC_DISABLED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldOutgoingSyncDisabled, newOutgoingSyncDisabled, !oldOutgoingSyncDisabledESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetOutgoingSyncDisabled() {
		boolean oldOutgoingSyncDisabled = (ALL_FLAGS & OUTGOING_SYNC_DISABLED_EFLAG) != 0;
		boolean oldOutgoingSyncDisabledESet = (ALL_FLAGS & OUTGOING_SYNC_DISABLED_ESETFLAG) != 0;
		ALL_FLAGS &= ~OUTGOING_SYNC_DISABLED_EFLAG;
		ALL_FLAGS &= ~OUTGOING_SYNC_DISABLED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldOutgoingSyncDisabled, OUTGOING_SYNC_DISABLED_EDEFAULT, oldOutgoingSyncDisabledESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetOutgoingSyncDisabled() {
		if ((ALL_FLAGS & OUTGOING_SYNC_DISABLED_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IProjectAreaHandle getProjectArea() {
		if (projectArea != null && ((EObject)projectArea).eIsProxy()) {
			InternalEObject oldProjectArea = (InternalEObject)projectArea;
			projectArea = (IProjectAreaHandle)eResolveProxy(oldProjectArea);
			if (projectArea != oldProjectArea) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 23 + EOFFSET_CORRECTION, oldProjectArea, projectArea));
			}
		}
		return projectArea;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IProjectAreaHandle basicGetProjectArea() {
		return projectArea;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setProjectArea(IProjectAreaHandle newProjectArea) {
		IProjectAreaHandle oldProjectArea = projectArea;
		projectArea = newProjectArea;
		boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
		ALL_FLAGS |= PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldProjectArea, projectArea, !oldProjectAreaESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetProjectArea() {
		IProjectAreaHandle oldProjectArea = projectArea;
		boolean oldProjectAreaESet = (ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0;
		projectArea = null;
		ALL_FLAGS &= ~PROJECT_AREA_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldProjectArea, null, oldProjectAreaESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetProjectArea() {
		if ((ALL_FLAGS & PROJECT_AREA_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return getName();
			case 18:
				return getConnectionInfo();
			case 19:
				return getCredentials();
			case 20:
				return getUsername();
			case 21:
				return getPassword();
			case 22:
				return isOutgoingSyncDisabled() ? Boolean.TRUE : Boolean.FALSE;
			case 23:
				if (resolve) return getProjectArea();
				return basicGetProjectArea();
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
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				setName((String)newValue);
				return;
			case 18:
				setConnectionInfo((String)newValue);
				return;
			case 19:
				setCredentials((String)newValue);
				return;
			case 20:
				setUsername((String)newValue);
				return;
			case 21:
				setPassword((String)newValue);
				return;
			case 22:
				setOutgoingSyncDisabled((Boolean)newValue);
				return;
			case 23:
				setProjectArea((IProjectAreaHandle)newValue);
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
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				unsetName();
				return;
			case 18:
				unsetConnectionInfo();
				return;
			case 19:
				unsetCredentials();
				return;
			case 20:
				unsetUsername();
				return;
			case 21:
				unsetPassword();
				return;
			case 22:
				unsetOutgoingSyncDisabled();
				return;
			case 23:
				unsetProjectArea();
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
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return isSetName();
			case 18:
				return isSetConnectionInfo();
			case 19:
				return isSetCredentials();
			case 20:
				return isSetUsername();
			case 21:
				return isSetPassword();
			case 22:
				return isSetOutgoingSyncDisabled();
			case 23:
				return isSetProjectArea();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IExternalRepositoryConnectionHandle.class) {
			return -1;
		}
		if (baseClass == ExternalRepositoryConnectionHandle.class) {
			return -1;
		}
		if (baseClass == IExternalRepositoryConnection.class) {
			return -1;
		}
		if (baseClass == ExternalRepositoryConnection.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 17: return 17 + EOFFSET_CORRECTION;
				case 18: return 18 + EOFFSET_CORRECTION;
				case 19: return 19 + EOFFSET_CORRECTION;
				case 20: return 20 + EOFFSET_CORRECTION;
				case 21: return 21 + EOFFSET_CORRECTION;
				case 22: return 22 + EOFFSET_CORRECTION;
				case 23: return 23 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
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
		result.append(" (name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", connectionInfo: ");
		if ((ALL_FLAGS & CONNECTION_INFO_ESETFLAG) != 0) result.append(connectionInfo); else result.append("<unset>");
		result.append(", credentials: ");
		if ((ALL_FLAGS & CREDENTIALS_ESETFLAG) != 0) result.append(credentials); else result.append("<unset>");
		result.append(", username: ");
		if ((ALL_FLAGS & USERNAME_ESETFLAG) != 0) result.append(username); else result.append("<unset>");
		result.append(", password: ");
		if ((ALL_FLAGS & PASSWORD_ESETFLAG) != 0) result.append(password); else result.append("<unset>");
		result.append(", outgoingSyncDisabled: ");
		if ((ALL_FLAGS & OUTGOING_SYNC_DISABLED_ESETFLAG) != 0) result.append((ALL_FLAGS & OUTGOING_SYNC_DISABLED_EFLAG) != 0); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ExternalRepositoryConnectionImpl
