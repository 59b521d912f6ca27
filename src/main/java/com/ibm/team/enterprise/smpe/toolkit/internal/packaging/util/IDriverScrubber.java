package com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util;

import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * This interface defines the scrubbing services.
 *
 */
public interface IDriverScrubber {

	/**
	 * This method corrects missing default pattern,
	 * missing deleted flag,
	 * missing transform flag,
	 * missing updated flag,
	 * missing vpl flag and
	 * missing binary flag
	 * in a language.
	 * <p>
	 * A working copy is returned.
	 * </p>
	 *
	 * @param language	A Language definition.
	 *
	 * @return          A Language definition.
	 *
	 */
	public IZosLanguageDefinition scrubLanguage(IZosLanguageDefinition language)
	throws TeamRepositoryException;


}
