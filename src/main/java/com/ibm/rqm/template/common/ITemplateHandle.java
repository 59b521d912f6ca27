package com.ibm.rqm.template.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of a template.
 */
public interface ITemplateHandle extends IItemHandle {
}
