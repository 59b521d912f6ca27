/*
 * Describes one application declared by an offering, pairing the offering with an application ID
 * and whether that offering is already installed. Each per-application setting is read live from
 * the offering's properties, under a key built from a shared prefix, the ID and a setting name.
 * Nothing beyond the three constructor values is cached.
 */
package com.ibm.team.install.jfs.check.options.util;

import com.ibm.cic.common.core.model.IOffering;

public class JfsAppData {
	// Offering Variables
	public static final String OFFERING_APP_IDS = "com.ibm.team.install.jfs.app.ids"; //$NON-NLS-1$
	/**
	 * Start of every per-application property key; getAppProperty appends the app ID and a setting
	 * name to it.
	 */
	public static final String OFFERING_APP_PROPERTY_PREFIX = "com.ibm.team.install.jfs.app.id"; //$NON-NLS-1$
	public static final String OFFERING_APP_PROPERTY_APP_NAME = "app-name"; //$NON-NLS-1$
	public static final String OFFERING_APP_PROPERTY_PRODUCT_NAME = "product-name"; //$NON-NLS-1$
	public static final String OFFERING_APP_PROPERTY_CONTEXT_ROOT_DEFAULT = "context-root.default"; //$NON-NLS-1$
	public static final String OFFERING_APP_PROPERTY_CONTEXT_ROOT_DEFAULT_2X = "context-root.default.2x"; //$NON-NLS-1$
	public static final String OFFERING_APP_PROPERTY_CONTEXT_ROOT_PROFILE_KEY = "context-root.profile-key"; //$NON-NLS-1$
	public static final String OFFERING_APP_PROPERTY_CONTEXT_ROOT_HIDE_IN_UI = "context-root.hide-in-UI"; //$NON-NLS-1$
	
	private final IOffering _offering;
	private final String _appId;
	/**
	 * True for an offering already in the profile, false for one an install job is adding.
	 */
	private final boolean _isOfferingInstalled;
	
	public JfsAppData(final IOffering offering, final String appId, final boolean isOfferingInstalled) {
		_offering = offering;
		_appId = appId;
		_isOfferingInstalled = isOfferingInstalled;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("appId: ").append(getAppId()); //$NON-NLS-1$
		sb.append(", key: ").append(getKey()); //$NON-NLS-1$ 
		sb.append(", offeringId: ").append(_offering.getIdentity().getId()); //$NON-NLS-1$
		sb.append(", isOfferingInstalled: ").append(isOfferingInstalled()); //$NON-NLS-1$
		sb.append(", contextRootProfileKey: ").append(getContextRootProfileKey()); //$NON-NLS-1$
		return sb.toString();
	}
		
	public String getAppId() {
		return _appId;
	}

	public boolean isOfferingInstalled() {
		return _isOfferingInstalled;
	}
	
	/**
	 * Identity used as the manager's table key; because it is only the app ID, the same ID
	 * declared by two offerings collides.
	 */
	public String getKey() {
		return _appId;
	}
	
	public String getAppProperty(final String appPropertyKey) {
		// For app ID myapp and setting app-name, the key becomes
		// com.ibm.team.install.jfs.app.id.myapp.app-name, and the offering's value for that key is
		// returned.
		String key = OFFERING_APP_PROPERTY_PREFIX + "." + _appId + "." + appPropertyKey; //$NON-NLS-1$ //$NON-NLS-2$
		return _offering.getProperty(key);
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

}
