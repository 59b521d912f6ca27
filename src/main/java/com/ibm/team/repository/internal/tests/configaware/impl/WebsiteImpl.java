package com.ibm.team.repository.internal.tests.configaware.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.internal.tests.configaware.ConfigawarePackage;
import com.ibm.team.repository.internal.tests.configaware.Website;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Website</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.configaware.impl.WebsiteImpl#getUrl <em>Url</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class WebsiteImpl extends HelperImpl implements Website {
	/**
     * The feature flags for this class.
     * @generated
     */
	protected int ALL_FLAGS = 0;
	/**
	 * The default value of the '{@link #getUrl() <em>Url</em>}' attribute.
	 * @generated
	 * @ordered
	 */
	protected static final String URL_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getUrl() <em>Url</em>}' attribute.
	 * @generated
	 * @ordered
	 */
	protected String url = URL_EDEFAULT;

	/**
     * The flag indicating if this feature is set or not.
     * @generated
     */
	protected static final int URL_ESETFLAG = 1 << 1;

	/**
	 * Offset between the feature IDs of the package and the local feature numbering.
	 */
	private static final int EOFFSET_CORRECTION = ConfigawarePackage.Literals.WEBSITE.getFeatureID(ConfigawarePackage.Literals.WEBSITE__URL) - 1;

	protected WebsiteImpl() {
	}

	protected EClass eStaticClass() {
		return ConfigawarePackage.Literals.WEBSITE;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String newUrl) {
		String oldUrl = url;
		url = newUrl;
		boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
		ALL_FLAGS |= URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldUrl, url, !oldUrlESet));
	}

	public void unsetUrl() {
		String oldUrl = url;
		boolean oldUrlESet = (ALL_FLAGS & URL_ESETFLAG) != 0;
		url = URL_EDEFAULT;
		ALL_FLAGS &= ~URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldUrl, URL_EDEFAULT, oldUrlESet));
	}

	public boolean isSetUrl() {
		return (ALL_FLAGS & URL_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1: {
				return getUrl();
			}
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1: {
				setUrl((String)newValue);
				return;
			}
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1: {
				unsetUrl();
				return;
			}
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1: {
				return isSetUrl();
			}
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == Website.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: {
					return 1 + EOFFSET_CORRECTION;
				}
				default: {
					return -1;
				}
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (url: ");
		if ((ALL_FLAGS & URL_ESETFLAG) != 0) result.append(url); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //WebsiteImpl
