/*
 * Wraps one app id declared by an offering and answers that app's settings by reading offering
 * properties under a per-app key of the form prefix.appId.property. Nothing is cached: each getter
 * builds the key and queries the offering on every call, and the installed flag is fixed by
 * whoever constructs the instance.
 */
package com.ibm.team.install.jfs.app.context.root.panel.internal;

import com.ibm.cic.common.core.model.IOffering;

public class JfsAppData {

	/**
	 * Offering property holding the comma-separated list of app ids that the manager splits into
	 * one instance per id.
	 */
	public static final String	OFFERING_APP_IDS				= "com.ibm.team.install.jfs.app.ids"; //$NON-NLS-1$
	/**
	 * Start of every per-app property key; the suffixes below are appended after a dot and the app
	 * id.
	 */
	public static final String	OFFERING_APP_PROPERTY_PREFIX	= "com.ibm.team.install.jfs.app.id"; //$NON-NLS-1$

	public static final String	OFFERING_APP_PROPERTY_APP_NAME	= "app-name"; //$NON-NLS-1$
	public static final String	OFFERING_APP_PROPERTY_PRODUCT_NAME	= "product-name"; //$NON-NLS-1$
	public static final String	OFFERING_APP_PROPERTY_CONTEXT_ROOT_DEFAULT	= "context-root.default"; //$NON-NLS-1$
	public static final String	OFFERING_APP_PROPERTY_CONTEXT_ROOT_DEFAULT_2X	= "context-root.default.2x"; //$NON-NLS-1$
	public static final String	OFFERING_APP_PROPERTY_CONTEXT_ROOT_PROFILE_KEY	= "context-root.profile-key"; //$NON-NLS-1$
	public static final String	OFFERING_APP_PROPERTY_CONTEXT_ROOT_HIDE_IN_UI	= "context-root.hide-in-UI"; //$NON-NLS-1$
	public static final String	OFFERING_APP_PROPERTY_CONTEXT_ROOT_FEATURE	= "context-root.featureid"; //$NON-NLS-1$

	private final IOffering	_offering; // The owning offering.
	private final String	_appId;
	private final boolean	_isOfferingInstalled;

	public JfsAppData(IOffering offering, String appId, boolean isOfferingInstalled) {
		_offering = offering;
		_appId = appId;
		_isOfferingInstalled = isOfferingInstalled;
	}


	@Override
	public String toString() {
		// Serves as the log text for duplicate registrations; it dereferences the offering and
		// reads the profile-key property, so a null offering throws here.
		return new StringBuilder()
				.append("appId: ").append(getAppId()) //$NON-NLS-1$
				.append(", key: ").append(getKey()) //$NON-NLS-1$
				.append(", offeringId: ").append(_offering.getIdentity().getId()) //$NON-NLS-1$
				.append(", isOfferingInstalled: ").append(isOfferingInstalled()) //$NON-NLS-1$
				.append(", contextRootProfileKey: ").append(getContextRootProfileKey()) //$NON-NLS-1$
				.toString();
	}

	public String getAppId() {
		return _appId;
	}

	public boolean isOfferingInstalled() {
		return _isOfferingInstalled;
	}

	/**
	 * The key under which the manager stores this app, so two apps clash whenever their ids are
	 * equal, whichever offerings declare them.
	 */
	public String getKey() {
		return _appId;
	}

	/**
	 * For app id ccm and key app-name this queries com.ibm.team.install.jfs.app.id.ccm.app-name
	 * and passes back whatever the offering returns.
	 */
	public String getAppProperty(String appPropertyKey) {
		return _offering.getProperty(new StringBuilder().append(OFFERING_APP_PROPERTY_PREFIX).append(".").append(_appId).append(".").append(appPropertyKey).toString()); //$NON-NLS-1$
	}

	public String getAppName() {
		return getAppProperty(OFFERING_APP_PROPERTY_APP_NAME);
	}

	public String getProductName() {
		return getAppProperty(OFFERING_APP_PROPERTY_PRODUCT_NAME);
	}

	public String getDefaultContextRoot() {
		return getAppProperty(OFFERING_APP_PROPERTY_CONTEXT_ROOT_DEFAULT);
	}

	public String getDefaultContextRoot2x() {
		return getAppProperty(OFFERING_APP_PROPERTY_CONTEXT_ROOT_DEFAULT_2X);
	}

	public String getContextRootProfileKey() {
		return getAppProperty(OFFERING_APP_PROPERTY_CONTEXT_ROOT_PROFILE_KEY);
	}

	public String getContextRootHideInUI() {
		return getAppProperty(OFFERING_APP_PROPERTY_CONTEXT_ROOT_HIDE_IN_UI);
	}
	
	/**
	 * Builds the same prefix.appId.suffix key as getAppProperty, here with the
	 * context-root.featureid suffix.
	 */
	public String getFeatureKey() {
		StringBuilder propertyName = new StringBuilder()
				.append(OFFERING_APP_PROPERTY_PREFIX)
				.append(".")
				.append(_appId).append(".").append(OFFERING_APP_PROPERTY_CONTEXT_ROOT_FEATURE);
		String featureKey = _offering.getProperty(propertyName.toString());
		return featureKey;
	}
}
