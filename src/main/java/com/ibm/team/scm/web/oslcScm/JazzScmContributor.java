/*
 * Adds a user id and an email address to a versioned SCM object, each read through a constant
 * property key.
 */
package com.ibm.team.scm.web.oslcScm;

import com.ibm.jdojo.lang.annotations.Inline;

// JAZZ_SCM:Contributor
public class JazzScmContributor extends OslcScmObjectVersion {
	@Inline("#{expression}[JazzScmConstants.JAZZ_SCM_USER_ID]")
	public String userId;

	@Inline("#{expression}[JazzScmConstants.JAZZ_SCM_EMAIL_ADDR]")
	public String emailAddr;
}
