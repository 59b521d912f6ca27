package com.ibm.team.qp.internal.resources;

/**
 * {@link IContextualResourceHandler} for all the resources in /public
 */
public class PublicResourceHandler extends AbstractContextualResourceHandler {

	/**
	 * Also used by DefaultResourceHandler as the prefix for bare paths.
	 */
	public static final String PUBLIC_FOLDER = "public"; //$NON-NLS-1$

	@Override
	public String getContext() {
		return PUBLIC_FOLDER;
	}

}
