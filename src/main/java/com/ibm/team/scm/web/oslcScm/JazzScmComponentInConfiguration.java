/*
 * Links a configuration's component entry to its baseline, which is read through the
 * JAZZ_SCM_CHECKED_IN key.
 */
package com.ibm.team.scm.web.oslcScm;

import com.ibm.jdojo.lang.annotations.Inline;

// JAZZ_SCM:ComponentInConfiguration
public class JazzScmComponentInConfiguration extends OslcScmObjectVersion {

	@Inline("#{expression}[JazzScmConstants.JAZZ_SCM_CHECKED_IN]")
	public JazzScmBaseline baseline;

}
