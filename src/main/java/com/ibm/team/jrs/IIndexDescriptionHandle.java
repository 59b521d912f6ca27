/*
 * Marker handle type naming an index description without carrying its fields.
 */
package com.ibm.team.jrs;

import com.ibm.team.repository.common.ISimpleItemHandle;

public interface IIndexDescriptionHandle extends ISimpleItemHandle {}
