package com.ibm.team.enterprise.dependencyset.service;

import com.ibm.team.enterprise.internal.dependencyset.service.utils.Namespace;

/**
 * Names shared by the documents that describe dependency sets and the build files made from them.
 */
public class DependencySetUtil {

	/**
	 * The namespace of the output files of a build, under the prefix the build reports use for it.
	 */
	public static final Namespace OUTPUTS_NAMESPACE = new Namespace(
			"http://www.ibm.com/team/enterprise/build/buildmap/outputs/1.0/", "outputs"); //$NON-NLS-1$ //$NON-NLS-2$

	private DependencySetUtil() {
	}
}
