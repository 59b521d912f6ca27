package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.process.internal.authoring.common.utils.AbstractRestApisProvider;

import net.galbenia.ajax.BootstrapProperties;

/**
 * Gives the base provider a root services helper for the front-side application, built from the
 * bootstrap front-side URL with /rootservices appended.
 */
public class FrontingAppRestApisProvider extends AbstractRestApisProvider {

	@Override
	protected RootServicesUtil getRootServicesUtil() {
		return RootServicesUtil.instance(new StringBuilder(String.valueOf(BootstrapProperties.getFrontsideUrl())).append("/rootservices").toString()); //$NON-NLS-1$
	}

}
