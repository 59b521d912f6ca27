package com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.service.globalconfiguration.model.IGlobalConfiguration;
import com.ibm.team.repository.service.globalconfiguration.model.IGlobalConfigurationHandle;
import com.ibm.team.repository.service.globalconfiguration.model.IUriPairHandle;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfiguration;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationHandle;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationModelPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class GlobalConfigurationImpl extends SimpleItemImpl implements GlobalConfiguration {
	/** @generated */

	protected int ALL_FLAGS = 0;

	/** @generated */
	protected static final String ETAG_EDEFAULT = null;

	/** @generated */
	protected String etag = ETAG_EDEFAULT;

	/** @generated */
	protected static final int ETAG_ESETFLAG = 1 << 11;

	/** @generated */
	protected static final String CONFIGURATION_URI_EDEFAULT = null;

	/** @generated */
	protected String configurationURI = CONFIGURATION_URI_EDEFAULT;

	/** @generated */
	protected static final int CONFIGURATION_URI_ESETFLAG = 1 << 12;

	/** @generated */
	protected static final String COMPONENT_URI_EDEFAULT = null;

	/** @generated */
	protected String componentURI = COMPONENT_URI_EDEFAULT;

	/** @generated */
	protected static final int COMPONENT_URI_ESETFLAG = 1 << 13;

	/** @generated */
	protected static final boolean MUTABLE_EDEFAULT = false;

	/** @generated */
	protected static final int MUTABLE_EFLAG = 1 << 14;

	/** @generated */
	protected static final int MUTABLE_ESETFLAG = 1 << 15;

	/** @generated */
	protected static final int CONTRIBUTION_VERSION_EDEFAULT = 0;

	/** @generated */
	protected int contributionVersion = CONTRIBUTION_VERSION_EDEFAULT;

	/** @generated */
	protected static final int CONTRIBUTION_VERSION_ESETFLAG = 1 << 16;

	/** @generated */
	protected EList children;

	/** @generated */
	protected GlobalConfigurationImpl() {
		super();
	}

	/** @generated */
	protected EClass eStaticClass() {
		return GlobalConfigurationModelPackage.Literals.GLOBAL_CONFIGURATION;
	}

	/** @generated */
	public String getEtag() {
		return etag;
	}

	/** @generated */
	public void setEtag(String newEtag) {
		String oldEtag = etag;
		etag = newEtag;
		boolean oldEtagESet = (ALL_FLAGS & ETAG_ESETFLAG) != 0;
		ALL_FLAGS |= ETAG_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					EOFFSET_CORRECTION + 17, oldEtag, etag, !oldEtagESet));
		}
	}

	/** @generated */
	public void unsetEtag() {
		String oldEtag = etag;
		boolean oldEtagESet = (ALL_FLAGS & ETAG_ESETFLAG) != 0;
		etag = ETAG_EDEFAULT;
		ALL_FLAGS &= ~ETAG_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					EOFFSET_CORRECTION + 17, oldEtag, ETAG_EDEFAULT, oldEtagESet));
		}
	}

	/** @generated */
	public boolean isSetEtag() {
		if ((ALL_FLAGS & ETAG_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/** @generated */
	public String getConfigurationURI() {
		return configurationURI;
	}

	/** @generated */
	public void setConfigurationURI(String newConfigurationURI) {
		String oldConfigurationURI = configurationURI;
		configurationURI = newConfigurationURI;
		boolean oldConfigurationURIESet = (ALL_FLAGS & CONFIGURATION_URI_ESETFLAG) != 0;
		ALL_FLAGS |= CONFIGURATION_URI_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					EOFFSET_CORRECTION + 18, oldConfigurationURI,
					configurationURI, !oldConfigurationURIESet));
		}
	}

	/** @generated */
	public void unsetConfigurationURI() {
		String oldConfigurationURI = configurationURI;
		boolean oldConfigurationURIESet = (ALL_FLAGS & CONFIGURATION_URI_ESETFLAG) != 0;
		configurationURI = CONFIGURATION_URI_EDEFAULT;
		ALL_FLAGS &= ~CONFIGURATION_URI_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					EOFFSET_CORRECTION + 18, oldConfigurationURI,
					CONFIGURATION_URI_EDEFAULT, oldConfigurationURIESet));
		}
	}

	/** @generated */
	public boolean isSetConfigurationURI() {
		if ((ALL_FLAGS & CONFIGURATION_URI_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/** @generated */
	public String getComponentURI() {
		return componentURI;
	}

	/** @generated */
	public void setComponentURI(String newComponentURI) {
		String oldComponentURI = componentURI;
		componentURI = newComponentURI;
		boolean oldComponentURIESet = (ALL_FLAGS & COMPONENT_URI_ESETFLAG) != 0;
		ALL_FLAGS |= COMPONENT_URI_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					EOFFSET_CORRECTION + 19, oldComponentURI, componentURI,
					!oldComponentURIESet));
		}
	}

	/** @generated */
	public void unsetComponentURI() {
		String oldComponentURI = componentURI;
		boolean oldComponentURIESet = (ALL_FLAGS & COMPONENT_URI_ESETFLAG) != 0;
		componentURI = COMPONENT_URI_EDEFAULT;
		ALL_FLAGS &= ~COMPONENT_URI_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					EOFFSET_CORRECTION + 19, oldComponentURI,
					COMPONENT_URI_EDEFAULT, oldComponentURIESet));
		}
	}

	/** @generated */
	public boolean isSetComponentURI() {
		if ((ALL_FLAGS & COMPONENT_URI_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/** @generated */
	public boolean isMutable() {
		if ((ALL_FLAGS & MUTABLE_EFLAG) != 0) {
			return true;
		}
		return false;
	}

	/** @generated */
	public void setMutable(boolean newMutable) {
		boolean oldMutable = (ALL_FLAGS & MUTABLE_EFLAG) != 0;
		if (newMutable) {
			ALL_FLAGS |= MUTABLE_EFLAG;
		} else {
			ALL_FLAGS &= ~MUTABLE_EFLAG;
		}
		boolean oldMutableESet = (ALL_FLAGS & MUTABLE_ESETFLAG) != 0;
		ALL_FLAGS |= MUTABLE_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					EOFFSET_CORRECTION + 20, oldMutable, newMutable, !oldMutableESet));
		}
	}

	/** @generated */
	public void unsetMutable() {
		boolean oldMutable = (ALL_FLAGS & MUTABLE_EFLAG) != 0;
		boolean oldMutableESet = (ALL_FLAGS & MUTABLE_ESETFLAG) != 0;
		ALL_FLAGS &= ~MUTABLE_EFLAG;
		ALL_FLAGS &= ~MUTABLE_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					EOFFSET_CORRECTION + 20, oldMutable, MUTABLE_EDEFAULT,
					oldMutableESet));
		}
	}

	/** @generated */
	public boolean isSetMutable() {
		if ((ALL_FLAGS & MUTABLE_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/** @generated */
	public int getContributionVersion() {
		return contributionVersion;
	}

	/** @generated */
	public void setContributionVersion(int newContributionVersion) {
		int oldContributionVersion = contributionVersion;
		contributionVersion = newContributionVersion;
		boolean oldContributionVersionESet = (ALL_FLAGS & CONTRIBUTION_VERSION_ESETFLAG) != 0;
		ALL_FLAGS |= CONTRIBUTION_VERSION_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET,
					EOFFSET_CORRECTION + 21, oldContributionVersion,
					contributionVersion, !oldContributionVersionESet));
		}
	}

	/** @generated */
	public void unsetContributionVersion() {
		int oldContributionVersion = contributionVersion;
		boolean oldContributionVersionESet = (ALL_FLAGS & CONTRIBUTION_VERSION_ESETFLAG) != 0;
		contributionVersion = CONTRIBUTION_VERSION_EDEFAULT;
		ALL_FLAGS &= ~CONTRIBUTION_VERSION_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					EOFFSET_CORRECTION + 21, oldContributionVersion,
					CONTRIBUTION_VERSION_EDEFAULT, oldContributionVersionESet));
		}
	}

	/** @generated */
	public boolean isSetContributionVersion() {
		if ((ALL_FLAGS & CONTRIBUTION_VERSION_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	/** @generated */
	public List getChildren() {
		if (children == null) {
			children = (EList) new EObjectResolvingEList.Unsettable(IUriPairHandle.class, this, EOFFSET_CORRECTION
					+ 22);
		}
		return children;
	}

	/** @generated */
	public void unsetChildren() {
		if (children != null) {
			((InternalEList.Unsettable) children).unset();
		}
	}

	/** @generated */
	public boolean isSetChildren() {
		if (children != null && ((InternalEList.Unsettable) children).isSet()) {
			return true;
		}
		return false;
	}

	/** @generated */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return getEtag();
			case 18:
				return getConfigurationURI();
			case 19:
				return getComponentURI();
			case 20:
				return isMutable() ? Boolean.TRUE : Boolean.FALSE;
			case 21:
				return new Integer(getContributionVersion());
			case 22:
				return getChildren();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/** @generated */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				setEtag((String) newValue);
				return;
			case 18:
				setConfigurationURI((String) newValue);
				return;
			case 19:
				setComponentURI((String) newValue);
				return;
			case 20:
				setMutable(((Boolean) newValue).booleanValue());
				return;
			case 21:
				setContributionVersion(((Integer) newValue).intValue());
				return;
			case 22:
				getChildren().clear();
				getChildren().addAll((Collection) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/** @generated */
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				unsetEtag();
				return;
			case 18:
				unsetConfigurationURI();
				return;
			case 19:
				unsetComponentURI();
				return;
			case 20:
				unsetMutable();
				return;
			case 21:
				unsetContributionVersion();
				return;
			case 22:
				unsetChildren();
				return;
		}
		super.eUnset(featureID);
	}

	/** @generated */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return isSetEtag();
			case 18:
				return isSetConfigurationURI();
			case 19:
				return isSetComponentURI();
			case 20:
				return isSetMutable();
			case 21:
				return isSetContributionVersion();
			case 22:
				return isSetChildren();
		}
		return super.eIsSet(featureID);
	}

	/** @generated */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IGlobalConfigurationHandle.class) {
			return -1;
		}
		if (baseClass == GlobalConfigurationHandle.class) {
			return -1;
		}
		if (baseClass == IGlobalConfiguration.class) {
			return -1;
		}
		if (baseClass == GlobalConfiguration.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 17:
					return EOFFSET_CORRECTION + 17;
				case 18:
					return EOFFSET_CORRECTION + 18;
				case 19:
					return EOFFSET_CORRECTION + 19;
				case 20:
					return EOFFSET_CORRECTION + 20;
				case 21:
					return EOFFSET_CORRECTION + 21;
				case 22:
					return EOFFSET_CORRECTION + 22;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/** @generated */
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (etag: ");
		if ((ALL_FLAGS & ETAG_ESETFLAG) != 0) {
			result.append(etag);
		} else {
			result.append("<unset>");
		}
		result.append(", configurationURI: ");
		if ((ALL_FLAGS & CONFIGURATION_URI_ESETFLAG) != 0) {
			result.append(configurationURI);
		} else {
			result.append("<unset>");
		}
		result.append(", componentURI: ");
		if ((ALL_FLAGS & COMPONENT_URI_ESETFLAG) != 0) {
			result.append(componentURI);
		} else {
			result.append("<unset>");
		}
		result.append(", mutable: ");
		if ((ALL_FLAGS & MUTABLE_ESETFLAG) != 0) {
			result.append((ALL_FLAGS & MUTABLE_EFLAG) != 0);
		} else {
			result.append("<unset>");
		}
		result.append(", contributionVersion: ");
		if ((ALL_FLAGS & CONTRIBUTION_VERSION_ESETFLAG) != 0) {
			result.append(contributionVersion);
		} else {
			result.append("<unset>");
		}
		result.append(')');
		return result.toString();
	}

	private static final int EOFFSET_CORRECTION = GlobalConfigurationModelPackage.Literals.GLOBAL_CONFIGURATION.getFeatureID(GlobalConfigurationModelPackage.Literals.GLOBAL_CONFIGURATION__ETAG) - 17;

	public String getOverriddenConfigurationURI() {
		return null;
	}

}
