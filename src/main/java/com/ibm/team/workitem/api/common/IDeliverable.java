/*
 * Marker type for deliverables; it adds nothing to the item contract it extends.
 */
package com.ibm.team.workitem.api.common;

import com.ibm.team.rtc.foundation.api.common.model.IItem;

public interface IDeliverable extends IItem {}
