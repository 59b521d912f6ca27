package com.ibm.team.rtc.foundation.api.common.process.model;

import com.ibm.team.rtc.foundation.api.common.model.IItem;

/**
 * Base item interface for a process area item.
 */
public interface IProcessArea extends IItem {
}
