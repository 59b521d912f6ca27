package com.ibm.team.scm.common;

/**
 * A pending change set source that is a patch: it carries the input the patch was made from.
 */
public interface IPatchChangeSetSource extends IChangeSetSource {

	/**
	 * @return the input of the patch, or null
	 */
	ICurrentPatchInput getInput();
}
