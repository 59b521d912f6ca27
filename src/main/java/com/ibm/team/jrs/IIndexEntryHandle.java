/*
 * Marker handle type naming an index entry without carrying its fields.
 */
package com.ibm.team.jrs;

import com.ibm.team.repository.common.ISimpleItemHandle;

public interface IIndexEntryHandle extends ISimpleItemHandle {}
