/*
 * Implements an EMF model object that carries an allow-restore flag, a contributor reference and
 * three URI strings, and records for each feature whether it has been explicitly set. One int bit
 * field, ALL_FLAGS, is shared by every accessor: bit 0 stores the allow-restore value itself, and
 * bits 1 to 5 each mark one feature as set. Typed setters and unsetters update a field and its set
 * bit, and then notify attached adapters with the old value, the new value and whether the set
 * state changed. The reflective eGet, eSet, eUnset and eIsSet methods route feature IDs from
 * DtoPackage to those typed methods, and toString reads the same bits.
 */
package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.ContributorDTO;
import com.ibm.team.dashboard.common.internal.dto.DtoPackage;
import com.ibm.team.dashboard.common.internal.dto.InitDataDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Init Data DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.InitDataDTOImpl#isAllowRestore <em>Allow Restore</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.InitDataDTOImpl#getCurrentContributor <em>Current Contributor</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.InitDataDTOImpl#getCurrentContributorUri <em>Current Contributor Uri</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.InitDataDTOImpl#getDashboardServiceUri <em>Dashboard Service Uri</em>}</li>
 *   <li>{@link com.ibm.team.dashboard.common.internal.dto.impl.InitDataDTOImpl#getDashboardQueryServiceUri <em>Dashboard Query Service Uri</em>}</li>
 * </ul>
 * </p>
 */
public class InitDataDTOImpl extends EObjectImpl implements InitDataDTO{
    /**
	 * All the bit flags used to save memory for structural features
	 */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #isAllowRestore() <em>Allow Restore</em>}' attribute.
     * @see #isAllowRestore()
     */
protected static final boolean ALLOW_RESTORE_EDEFAULT = true;

    /**
     * The flag representing the value of the '{@link #isAllowRestore() <em>Allow Restore</em>}' attribute.
     * @see #isAllowRestore()
     */
	protected static final int ALLOW_RESTORE_EFLAG = 1 << 0;

	/**
     * The flag representing whether the Allow Restore attribute has been set.
     * @see #isSetAllowRestore()
     * @see #unsetAllowRestore()
     * @see #isAllowRestore()
     * @see #setAllowRestore(boolean)
     */
    protected static final int ALLOW_RESTORE_ESETFLAG = 1 << 1;

    /**
     * The cached value of the '{@link #getCurrentContributor() <em>Current Contributor</em>}' reference.
     * @see #getCurrentContributor()
     */
    protected ContributorDTO currentContributor;

    /**
	 * The flag representing whether the Current Contributor reference has been set.
	 */
	protected static final int CURRENT_CONTRIBUTOR_ESETFLAG = 1 << 2;

	/**
     * The default value of the '{@link #getCurrentContributorUri() <em>Current Contributor Uri</em>}' attribute.
     * @see #getCurrentContributorUri()
     */
protected static final String CURRENT_CONTRIBUTOR_URI_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getCurrentContributorUri() <em>Current Contributor Uri</em>}' attribute.
     * @see #getCurrentContributorUri()
     */
protected String currentContributorUri = CURRENT_CONTRIBUTOR_URI_EDEFAULT;

	/**
     * The flag representing whether the Current Contributor Uri attribute has been set.
     * @see #isSetCurrentContributorUri()
     * @see #unsetCurrentContributorUri()
     * @see #getCurrentContributorUri()
     * @see #setCurrentContributorUri(String)
     */
protected static final int CURRENT_CONTRIBUTOR_URI_ESETFLAG = 1 << 3;

	/**
     * The default value of the '{@link #getDashboardServiceUri() <em>Dashboard Service Uri</em>}' attribute.
     * @see #getDashboardServiceUri()
     */
protected static final String DASHBOARD_SERVICE_URI_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getDashboardServiceUri() <em>Dashboard Service Uri</em>}' attribute.
     * @see #getDashboardServiceUri()
     */
protected String dashboardServiceUri = DASHBOARD_SERVICE_URI_EDEFAULT;

	/**
     * The flag representing whether the Dashboard Service Uri attribute has been set.
     * @see #isSetDashboardServiceUri()
     * @see #unsetDashboardServiceUri()
     * @see #getDashboardServiceUri()
     * @see #setDashboardServiceUri(String)
     */
protected static final int DASHBOARD_SERVICE_URI_ESETFLAG = 1 << 4;

	/**
     * The default value of the '{@link #getDashboardQueryServiceUri() <em>Dashboard Query Service Uri</em>}' attribute.
     * @see #getDashboardQueryServiceUri()
     */
protected static final String DASHBOARD_QUERY_SERVICE_URI_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getDashboardQueryServiceUri() <em>Dashboard Query Service Uri</em>}' attribute.
     * @see #getDashboardQueryServiceUri()
     */
protected String dashboardQueryServiceUri = DASHBOARD_QUERY_SERVICE_URI_EDEFAULT;

	/**
     * The flag representing whether the Dashboard Query Service Uri attribute has been set.
     * @see #isSetDashboardQueryServiceUri()
     * @see #unsetDashboardQueryServiceUri()
     * @see #getDashboardQueryServiceUri()
     * @see #setDashboardQueryServiceUri(String)
     */
protected static final int DASHBOARD_QUERY_SERVICE_URI_ESETFLAG = 1 << 5;

/**
 * Field initializers run before this body, so ALL_FLAGS is 0 here and becomes 1 (binary 000001).
 * That stores the default value true for allow-restore without marking it as set, so
 * isAllowRestore() returns true while isSetAllowRestore() returns false.
 */
protected InitDataDTOImpl() {
        super();
		// Set the bit that represents the Allow Restore attribute
		// since it has a default value to this object
		ALL_FLAGS |= ALLOW_RESTORE_EFLAG;
	}

/**
 * Returns the DtoPackage metaclass for this type; the feature ID constants in the reflective
 * switches below come from the same package.
 */
protected EClass eStaticClass() {
        return DtoPackage.Literals.INIT_DATA_DTO;
    }

/**
 * The value lives only in bit 0 of ALL_FLAGS, and there is no separate boolean field.
 */
public boolean isAllowRestore() {
		return (ALL_FLAGS & ALLOW_RESTORE_EFLAG) != 0;
	}

public void setAllowRestore(boolean newAllowRestore) {
		// The old value is read before the bit changes so the notification can report it.
		boolean oldAllowRestore = (ALL_FLAGS & ALLOW_RESTORE_EFLAG) != 0;
		if (newAllowRestore)
			ALL_FLAGS |= ALLOW_RESTORE_EFLAG;
		else
			ALL_FLAGS &= ~ALLOW_RESTORE_EFLAG;
		// The previous set state is captured before bit 1 is forced on, so the notification can
		// tell whether this call is what made the feature set.
		boolean oldAllowRestoreESet = (ALL_FLAGS & ALLOW_RESTORE_ESETFLAG) != 0;
		// The set bit is raised on every call, even when the new value equals the current value or
		// the default; setAllowRestore(true) on a new object leaves bit 0 unchanged but makes
		// isSetAllowRestore() true (ALL_FLAGS goes from 1 to 3).
		ALL_FLAGS |= ALLOW_RESTORE_ESETFLAG;
		// The notification is built only when EMF reports that listeners need it; the final
		// argument is true only when the set state changed.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.INIT_DATA_DTO__ALLOW_RESTORE, oldAllowRestore, newAllowRestore, !oldAllowRestoreESet));
	}

public void unsetAllowRestore() {
		// Both the old value and the old set state are read before either bit is touched, because
		// the notification needs both.
		boolean oldAllowRestore = (ALL_FLAGS & ALLOW_RESTORE_EFLAG) != 0;
		boolean oldAllowRestoreESet = (ALL_FLAGS & ALLOW_RESTORE_ESETFLAG) != 0;
		// Unsetting restores bit 0 to the default true and clears bit 1; for example, after
		// setAllowRestore(false) ALL_FLAGS is 2, and after this call it is 1 again.
		ALL_FLAGS |= ALLOW_RESTORE_EFLAG;
		ALL_FLAGS &= ~ALLOW_RESTORE_ESETFLAG;
		// For an unset, the change flag is the old set state, so unsetting a feature that was
		// never set reports no change in set state.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.INIT_DATA_DTO__ALLOW_RESTORE, oldAllowRestore, ALLOW_RESTORE_EDEFAULT, oldAllowRestoreESet));
	}

public boolean isSetAllowRestore() {
		return (ALL_FLAGS & ALLOW_RESTORE_ESETFLAG) != 0;
	}

public ContributorDTO getCurrentContributor() {
        // Only a non-null proxy is resolved; a resolved or null reference is returned as it is.
        if (currentContributor != null && ((EObject)currentContributor).eIsProxy()) {
            InternalEObject oldCurrentContributor = (InternalEObject)currentContributor;
            // eResolveProxy can return the same proxy when resolution fails, so the field may
            // still hold a proxy after this line.
            currentContributor = (ContributorDTO)eResolveProxy(oldCurrentContributor);
            // A RESOLVE notification is sent only when resolution produced a different object;
            // resolving does not change the set bit.
            if (currentContributor != oldCurrentContributor) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, DtoPackage.INIT_DATA_DTO__CURRENT_CONTRIBUTOR, oldCurrentContributor, currentContributor));
            }
        }
        return currentContributor;
    }

/**
 * Returns the stored reference without resolving it, which lets eGet skip resolution when resolve
 * is false.
 */
public ContributorDTO basicGetCurrentContributor() {
        return currentContributor;
    }

/**
 * Stores the reference exactly as passed, including null, and marks it set; a null argument
 * therefore still makes isSetCurrentContributor() true.
 */
public void setCurrentContributor(ContributorDTO newCurrentContributor) {
        ContributorDTO oldCurrentContributor = currentContributor;
        currentContributor = newCurrentContributor;
		boolean oldCurrentContributorESet = (ALL_FLAGS & CURRENT_CONTRIBUTOR_ESETFLAG) != 0;
		ALL_FLAGS |= CURRENT_CONTRIBUTOR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.INIT_DATA_DTO__CURRENT_CONTRIBUTOR, oldCurrentContributor, currentContributor, !oldCurrentContributorESet));
    }

/**
 * Resetting to null and clearing bit 2 puts the reference back in the same state as on a new
 * object.
 */
public void unsetCurrentContributor() {
        ContributorDTO oldCurrentContributor = currentContributor;
		boolean oldCurrentContributorESet = (ALL_FLAGS & CURRENT_CONTRIBUTOR_ESETFLAG) != 0;
        currentContributor = null;
		ALL_FLAGS &= ~CURRENT_CONTRIBUTOR_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.INIT_DATA_DTO__CURRENT_CONTRIBUTOR, oldCurrentContributor, null, oldCurrentContributorESet));
    }

public boolean isSetCurrentContributor() {
		return (ALL_FLAGS & CURRENT_CONTRIBUTOR_ESETFLAG) != 0;
	}

public String getCurrentContributorUri() {
        return currentContributorUri;
    }

public void setCurrentContributorUri(String newCurrentContributorUri) {
        String oldCurrentContributorUri = currentContributorUri;
        // A null argument is stored and still counts as set, so isSetCurrentContributorUri() can
        // be true while the value equals the null default.
        currentContributorUri = newCurrentContributorUri;
		boolean oldCurrentContributorUriESet = (ALL_FLAGS & CURRENT_CONTRIBUTOR_URI_ESETFLAG) != 0;
		ALL_FLAGS |= CURRENT_CONTRIBUTOR_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.INIT_DATA_DTO__CURRENT_CONTRIBUTOR_URI, oldCurrentContributorUri, currentContributorUri, !oldCurrentContributorUriESet));
    }

public void unsetCurrentContributorUri() {
        String oldCurrentContributorUri = currentContributorUri;
		boolean oldCurrentContributorUriESet = (ALL_FLAGS & CURRENT_CONTRIBUTOR_URI_ESETFLAG) != 0;
        // The value goes back to the default and bit 3 is cleared, so set state is tracked by the
        // bit rather than by comparison with null.
        currentContributorUri = CURRENT_CONTRIBUTOR_URI_EDEFAULT;
		ALL_FLAGS &= ~CURRENT_CONTRIBUTOR_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.INIT_DATA_DTO__CURRENT_CONTRIBUTOR_URI, oldCurrentContributorUri, CURRENT_CONTRIBUTOR_URI_EDEFAULT, oldCurrentContributorUriESet));
    }

public boolean isSetCurrentContributorUri() {
		return (ALL_FLAGS & CURRENT_CONTRIBUTOR_URI_ESETFLAG) != 0;
	}

public String getDashboardServiceUri() {
        return dashboardServiceUri;
    }

/**
 * Follows the same pattern as the other string features, using bit 4 as the set flag.
 */
public void setDashboardServiceUri(String newDashboardServiceUri) {
        String oldDashboardServiceUri = dashboardServiceUri;
        dashboardServiceUri = newDashboardServiceUri;
		boolean oldDashboardServiceUriESet = (ALL_FLAGS & DASHBOARD_SERVICE_URI_ESETFLAG) != 0;
		ALL_FLAGS |= DASHBOARD_SERVICE_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.INIT_DATA_DTO__DASHBOARD_SERVICE_URI, oldDashboardServiceUri, dashboardServiceUri, !oldDashboardServiceUriESet));
    }

/**
 * Restores the null default and clears bit 4; the old set state is reported as the change flag.
 */
public void unsetDashboardServiceUri() {
        String oldDashboardServiceUri = dashboardServiceUri;
		boolean oldDashboardServiceUriESet = (ALL_FLAGS & DASHBOARD_SERVICE_URI_ESETFLAG) != 0;
        dashboardServiceUri = DASHBOARD_SERVICE_URI_EDEFAULT;
		ALL_FLAGS &= ~DASHBOARD_SERVICE_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.INIT_DATA_DTO__DASHBOARD_SERVICE_URI, oldDashboardServiceUri, DASHBOARD_SERVICE_URI_EDEFAULT, oldDashboardServiceUriESet));
    }

public boolean isSetDashboardServiceUri() {
		return (ALL_FLAGS & DASHBOARD_SERVICE_URI_ESETFLAG) != 0;
	}

public String getDashboardQueryServiceUri() {
        return dashboardQueryServiceUri;
    }

/**
 * Follows the same pattern, using bit 5 as the set flag.
 */
public void setDashboardQueryServiceUri(String newDashboardQueryServiceUri) {
        String oldDashboardQueryServiceUri = dashboardQueryServiceUri;
        dashboardQueryServiceUri = newDashboardQueryServiceUri;
		boolean oldDashboardQueryServiceUriESet = (ALL_FLAGS & DASHBOARD_QUERY_SERVICE_URI_ESETFLAG) != 0;
		ALL_FLAGS |= DASHBOARD_QUERY_SERVICE_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.INIT_DATA_DTO__DASHBOARD_QUERY_SERVICE_URI, oldDashboardQueryServiceUri, dashboardQueryServiceUri, !oldDashboardQueryServiceUriESet));
    }

/**
 * Restores the null default and clears bit 5 before notifying.
 */
public void unsetDashboardQueryServiceUri() {
        String oldDashboardQueryServiceUri = dashboardQueryServiceUri;
		boolean oldDashboardQueryServiceUriESet = (ALL_FLAGS & DASHBOARD_QUERY_SERVICE_URI_ESETFLAG) != 0;
        dashboardQueryServiceUri = DASHBOARD_QUERY_SERVICE_URI_EDEFAULT;
		ALL_FLAGS &= ~DASHBOARD_QUERY_SERVICE_URI_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.INIT_DATA_DTO__DASHBOARD_QUERY_SERVICE_URI, oldDashboardQueryServiceUri, DASHBOARD_QUERY_SERVICE_URI_EDEFAULT, oldDashboardQueryServiceUriESet));
    }

public boolean isSetDashboardQueryServiceUri() {
		return (ALL_FLAGS & DASHBOARD_QUERY_SERVICE_URI_ESETFLAG) != 0;
	}

/**
 * Reflective read that dispatches on the DtoPackage feature ID to the typed getters.
 */
public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case DtoPackage.INIT_DATA_DTO__ALLOW_RESTORE:
                // The primitive flag is wrapped in the shared Boolean constants because the
                // reflective API returns Object.
                return isAllowRestore() ? Boolean.TRUE : Boolean.FALSE;
			case DtoPackage.INIT_DATA_DTO__CURRENT_CONTRIBUTOR:
				// When resolve is true, getCurrentContributor may replace a proxy in the field and
				// send a RESOLVE notification; otherwise the raw stored reference is returned.
				if (resolve) return getCurrentContributor();
				return basicGetCurrentContributor();
			case DtoPackage.INIT_DATA_DTO__CURRENT_CONTRIBUTOR_URI:
				return getCurrentContributorUri();
			case DtoPackage.INIT_DATA_DTO__DASHBOARD_SERVICE_URI:
				return getDashboardServiceUri();
			case DtoPackage.INIT_DATA_DTO__DASHBOARD_QUERY_SERVICE_URI:
				return getDashboardQueryServiceUri();
		}
		// IDs not declared by this class are passed to EObjectImpl.
		return super.eGet(featureID, resolve, coreType);
	}

/**
 * Reflective write; each case goes through the typed setter, so set bits and notifications behave
 * the same as for direct calls.
 */
public void eSet(int featureID, Object newValue) {
        switch (featureID) {
			case DtoPackage.INIT_DATA_DTO__ALLOW_RESTORE:
				// The value is cast to Boolean and unboxed, so callers must pass a Boolean for
				// this feature.
				setAllowRestore((Boolean)newValue);
				return;
			case DtoPackage.INIT_DATA_DTO__CURRENT_CONTRIBUTOR:
				setCurrentContributor((ContributorDTO)newValue);
				return;
			case DtoPackage.INIT_DATA_DTO__CURRENT_CONTRIBUTOR_URI:
				setCurrentContributorUri((String)newValue);
				return;
			case DtoPackage.INIT_DATA_DTO__DASHBOARD_SERVICE_URI:
				setDashboardServiceUri((String)newValue);
				return;
			case DtoPackage.INIT_DATA_DTO__DASHBOARD_QUERY_SERVICE_URI:
				setDashboardQueryServiceUri((String)newValue);
				return;
		}
		// Feature IDs not handled here are passed to the superclass.
		super.eSet(featureID, newValue);
	}

/**
 * Reflective unset, which delegates to the typed unsetters so defaults, set bits and notifications
 * stay consistent.
 */
public void eUnset(int featureID) {
        switch (featureID) {
			case DtoPackage.INIT_DATA_DTO__ALLOW_RESTORE:
				unsetAllowRestore();
				return;
			case DtoPackage.INIT_DATA_DTO__CURRENT_CONTRIBUTOR:
				unsetCurrentContributor();
				return;
			case DtoPackage.INIT_DATA_DTO__CURRENT_CONTRIBUTOR_URI:
				unsetCurrentContributorUri();
				return;
			case DtoPackage.INIT_DATA_DTO__DASHBOARD_SERVICE_URI:
				unsetDashboardServiceUri();
				return;
			case DtoPackage.INIT_DATA_DTO__DASHBOARD_QUERY_SERVICE_URI:
				unsetDashboardQueryServiceUri();
				return;
		}
		super.eUnset(featureID);
	}

/**
 * The answer comes from the set bits, not from comparing values with their defaults, so a feature
 * explicitly set to its default value still reports true.
 */
public boolean eIsSet(int featureID) {
        switch (featureID) {
            case DtoPackage.INIT_DATA_DTO__ALLOW_RESTORE:
				return isSetAllowRestore();
			case DtoPackage.INIT_DATA_DTO__CURRENT_CONTRIBUTOR:
				return isSetCurrentContributor();
			case DtoPackage.INIT_DATA_DTO__CURRENT_CONTRIBUTOR_URI:
				return isSetCurrentContributorUri();
			case DtoPackage.INIT_DATA_DTO__DASHBOARD_SERVICE_URI:
				return isSetDashboardServiceUri();
			case DtoPackage.INIT_DATA_DTO__DASHBOARD_QUERY_SERVICE_URI:
				return isSetDashboardQueryServiceUri();
		}
		// Unknown IDs are answered by the superclass.
		return super.eIsSet(featureID);
	}

public String toString() {
        // For an unresolved proxy, only the superclass text is returned, without the feature
        // values.
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (allowRestore: ");
		// The set bit, not the value, decides what is printed, so a new object shows
		// "allowRestore: <unset>" even though isAllowRestore() returns true; once the feature is
		// set, the value in bit 0 is printed as true or false.
		if ((ALL_FLAGS & ALLOW_RESTORE_ESETFLAG) != 0) result.append((ALL_FLAGS & ALLOW_RESTORE_EFLAG) != 0); else result.append("<unset>");
        result.append(", currentContributorUri: ");
		// A URI that was set to null prints as "null", while one that was never set prints as
		// "<unset>". The contributor reference is not included in this text.
		if ((ALL_FLAGS & CURRENT_CONTRIBUTOR_URI_ESETFLAG) != 0) result.append(currentContributorUri); else result.append("<unset>");
        result.append(", dashboardServiceUri: ");
		if ((ALL_FLAGS & DASHBOARD_SERVICE_URI_ESETFLAG) != 0) result.append(dashboardServiceUri); else result.append("<unset>");
        result.append(", dashboardQueryServiceUri: ");
		if ((ALL_FLAGS & DASHBOARD_QUERY_SERVICE_URI_ESETFLAG) != 0) result.append(dashboardQueryServiceUri); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
