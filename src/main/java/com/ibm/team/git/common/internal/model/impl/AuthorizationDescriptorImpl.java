package com.ibm.team.git.common.internal.model.impl;

import com.ibm.team.git.common.internal.model.AuthorizationDescriptor;
import com.ibm.team.git.common.internal.model.AuthorizationDescriptorHandle;
import com.ibm.team.git.common.internal.model.GitPackage;
import com.ibm.team.git.common.model.IAuthorizationDescriptor;
import com.ibm.team.git.common.model.IAuthorizationDescriptorHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Authorization Descriptor</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.git.common.internal.model.impl.AuthorizationDescriptorImpl#getTimeout <em>Timeout</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.impl.AuthorizationDescriptorImpl#getScope <em>Scope</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.impl.AuthorizationDescriptorImpl#getContributor <em>Contributor</em>}</li>
 *   <li>{@link com.ibm.team.git.common.internal.model.impl.AuthorizationDescriptorImpl#isIsAdmin <em>Is Admin</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class AuthorizationDescriptorImpl extends SimpleItemImpl implements AuthorizationDescriptor {
    /**
     * The bit field holding the value and set-state flags of the features.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getTimeout() <em>Timeout</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getTimeout()
     * @generated
     * @ordered
     */
    protected static final long TIMEOUT_EDEFAULT = -1L;
    /**
     * The cached value of the '{@link #getTimeout() <em>Timeout</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getTimeout()
     * @generated
     * @ordered
     */
    protected long timeout = TIMEOUT_EDEFAULT;

    /**
     * The flag representing whether the timeout feature has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int TIMEOUT_ESETFLAG = 1 << 11;

    /**
     * The cached value of the '{@link #getScope() <em>Scope</em>}' reference. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getScope()
     * @generated
     * @ordered
     */
    protected IProcessAreaHandle scope;

    /**
     * The flag representing whether the scope feature has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int SCOPE_ESETFLAG = 1 << 12;

    /**
     * The cached value of the '{@link #getContributor() <em>Contributor</em>}' reference. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #getContributor()
     * @generated
     * @ordered
     */
    protected IContributorHandle contributor;

    /**
     * The flag representing whether the contributor feature has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int CONTRIBUTOR_ESETFLAG = 1 << 13;

    /**
     * The default value of the '{@link #isIsAdmin() <em>Is Admin</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @see #isIsAdmin()
     * @generated
     * @ordered
     */
    protected static final boolean IS_ADMIN_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isIsAdmin() <em>Is Admin</em>}' attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * @see #isIsAdmin()
     * @generated
     * @ordered
     */
    protected static final int IS_ADMIN_EFLAG = 1 << 14;

    /**
     * The flag representing whether the isAdmin feature has been set.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int IS_ADMIN_ESETFLAG = 1 << 15;

    /**
     * The difference between the runtime feature ID of the timeout feature and its expected ID 17.
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated
     */
    private static final int EOFFSET_CORRECTION = GitPackage.Literals.AUTHORIZATION_DESCRIPTOR.getFeatureID(GitPackage.Literals.AUTHORIZATION_DESCRIPTOR__TIMEOUT) - 17;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    protected AuthorizationDescriptorImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    protected EClass eStaticClass() {
        return GitPackage.Literals.AUTHORIZATION_DESCRIPTOR;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public long getTimeout() {
        return timeout;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void setTimeout(long newTimeout) {
        long oldTimeout = timeout;
        timeout = newTimeout;
        boolean oldTimeoutESet = (ALL_FLAGS & TIMEOUT_ESETFLAG) != 0;
        ALL_FLAGS |= TIMEOUT_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldTimeout, timeout, !oldTimeoutESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void unsetTimeout() {
        long oldTimeout = timeout;
        boolean oldTimeoutESet = (ALL_FLAGS & TIMEOUT_ESETFLAG) != 0;
        timeout = TIMEOUT_EDEFAULT;
        ALL_FLAGS &= ~TIMEOUT_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldTimeout, TIMEOUT_EDEFAULT, oldTimeoutESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public boolean isSetTimeout() {
        if ((ALL_FLAGS & TIMEOUT_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public IProcessAreaHandle getScope() {
        if (scope != null && ((EObject)scope).eIsProxy()) {
            InternalEObject oldScope = (InternalEObject)scope;
            scope = (IProcessAreaHandle)eResolveProxy(oldScope);
            if (scope != oldScope) {
                if (eNotificationRequired()) {
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 18 + EOFFSET_CORRECTION, oldScope, scope));
                }
            }
        }
        return scope;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public IProcessAreaHandle basicGetScope() {
        return scope;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void setScope(IProcessAreaHandle newScope) {
        IProcessAreaHandle oldScope = scope;
        scope = newScope;
        boolean oldScopeESet = (ALL_FLAGS & SCOPE_ESETFLAG) != 0;
        ALL_FLAGS |= SCOPE_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldScope, scope, !oldScopeESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void unsetScope() {
        IProcessAreaHandle oldScope = scope;
        boolean oldScopeESet = (ALL_FLAGS & SCOPE_ESETFLAG) != 0;
        scope = null;
        ALL_FLAGS &= ~SCOPE_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldScope, null, oldScopeESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public boolean isSetScope() {
        if ((ALL_FLAGS & SCOPE_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public IContributorHandle getContributor() {
        if (contributor != null && ((EObject)contributor).eIsProxy()) {
            InternalEObject oldContributor = (InternalEObject)contributor;
            contributor = (IContributorHandle)eResolveProxy(oldContributor);
            if (contributor != oldContributor) {
                if (eNotificationRequired()) {
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 19 + EOFFSET_CORRECTION, oldContributor, contributor));
                }
            }
        }
        return contributor;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public IContributorHandle basicGetContributor() {
        return contributor;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void setContributor(IContributorHandle newContributor) {
        IContributorHandle oldContributor = contributor;
        contributor = newContributor;
        boolean oldContributorESet = (ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0;
        ALL_FLAGS |= CONTRIBUTOR_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldContributor, contributor, !oldContributorESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void unsetContributor() {
        IContributorHandle oldContributor = contributor;
        boolean oldContributorESet = (ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0;
        contributor = null;
        ALL_FLAGS &= ~CONTRIBUTOR_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldContributor, null, oldContributorESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public boolean isSetContributor() {
        if ((ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public boolean isIsAdmin() {
        if ((ALL_FLAGS & IS_ADMIN_EFLAG) != 0) {
            return true;
        }
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void setIsAdmin(boolean newIsAdmin) {
        boolean oldIsAdmin = (ALL_FLAGS & IS_ADMIN_EFLAG) != 0;
        if (newIsAdmin)
          ALL_FLAGS |= IS_ADMIN_EFLAG;
        else
          ALL_FLAGS &= ~IS_ADMIN_EFLAG;
        boolean oldIsAdminESet = (ALL_FLAGS & IS_ADMIN_ESETFLAG) != 0;
        ALL_FLAGS |= IS_ADMIN_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldIsAdmin, newIsAdmin, !oldIsAdminESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public void unsetIsAdmin() {
        boolean oldIsAdmin = (ALL_FLAGS & IS_ADMIN_EFLAG) != 0;
        boolean oldIsAdminESet = (ALL_FLAGS & IS_ADMIN_ESETFLAG) != 0;
        ALL_FLAGS &= ~IS_ADMIN_EFLAG;
        ALL_FLAGS &= ~IS_ADMIN_ESETFLAG;
        if (eNotificationRequired()) {
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldIsAdmin, IS_ADMIN_EDEFAULT, oldIsAdminESet));
        }
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    public boolean isSetIsAdmin() {
        if ((ALL_FLAGS & IS_ADMIN_ESETFLAG) != 0) {
            return true;
        }
        return false;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return new Long(getTimeout());
            case 18:
                if (resolve) return getScope();
                return basicGetScope();
            case 19:
                if (resolve) return getContributor();
                return basicGetContributor();
            case 20:
                return isIsAdmin() ? Boolean.TRUE : Boolean.FALSE;
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                setTimeout((Long)newValue);
                return;
            case 18:
                setScope((IProcessAreaHandle)newValue);
                return;
            case 19:
                setContributor((IContributorHandle)newValue);
                return;
            case 20:
                setIsAdmin((Boolean)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                unsetTimeout();
                return;
            case 18:
                unsetScope();
                return;
            case 19:
                unsetContributor();
                return;
            case 20:
                unsetIsAdmin();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return isSetTimeout();
            case 18:
                return isSetScope();
            case 19:
                return isSetContributor();
            case 20:
                return isSetIsAdmin();
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == IAuthorizationDescriptorHandle.class) {
            return -1;
        }
        if (baseClass == AuthorizationDescriptorHandle.class) {
            return -1;
        }
        if (baseClass == IAuthorizationDescriptor.class) {
            return -1;
        }
        if (baseClass == AuthorizationDescriptor.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 17 : return 17 + EOFFSET_CORRECTION;
                case 18 : return 18 + EOFFSET_CORRECTION;
                case 19 : return 19 + EOFFSET_CORRECTION;
                case 20 : return 20 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     *
     * @generated
     */
    @Override
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (timeout: "); //$NON-NLS-1$
        if ((ALL_FLAGS & TIMEOUT_ESETFLAG) != 0) result.append(timeout); else result.append("<unset>"); //$NON-NLS-1$
        result.append(", isAdmin: "); //$NON-NLS-1$
        if ((ALL_FLAGS & IS_ADMIN_ESETFLAG) != 0) result.append((ALL_FLAGS & IS_ADMIN_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
        result.append(')');
        return result.toString();
    }

} //AuthorizationDescriptorImpl
