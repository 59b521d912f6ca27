package com.ibm.team.projectmove.common;

import com.ibm.team.repository.common.ISimpleItemHandle;

/**
 * A URLMapping Handle
 * 
 * @see IURLMapping
 * 
 */
public interface IURLMappingHandle extends ISimpleItemHandle {

}
