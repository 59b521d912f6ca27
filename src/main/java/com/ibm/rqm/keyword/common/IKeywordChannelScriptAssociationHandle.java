package com.ibm.rqm.keyword.common;

import com.ibm.team.repository.common.IItemHandle;

/**
 * A handle of a keyword channel script association.
 */
public interface IKeywordChannelScriptAssociationHandle extends IItemHandle {
}
