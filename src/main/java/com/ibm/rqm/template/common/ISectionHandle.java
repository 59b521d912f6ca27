package com.ibm.rqm.template.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of a section.
 */
public interface ISectionHandle extends IItemHandle {
}
