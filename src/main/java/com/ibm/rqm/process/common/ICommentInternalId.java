package com.ibm.rqm.process.common;

import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IHelperType;
import com.ibm.team.repository.common.UUID;

/**
 * The internal id of a comment of a work item, as an approval comment link keeps it.
 */
public interface ICommentInternalId extends IHelper {

	/**
	 * The helper type of comment ids, in the process model's namespace.
	 */
	public static final IHelperType HELPER_TYPE = IHelperType.IRegistry.INSTANCE.getHelperType("CommentInternalId", //$NON-NLS-1$
			"com.ibm.rqm.process"); //$NON-NLS-1$

	/**
	 * @return the internal id of the comment
	 */
	public UUID getInternalIds();

	public void setInternalIds(UUID internalId);
}
