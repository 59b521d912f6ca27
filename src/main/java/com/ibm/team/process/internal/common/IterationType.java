package com.ibm.team.process.internal.common;

import com.ibm.team.process.common.IIterationType;

/**
 * The iteration type item as the process component itself sees it.
 */
public interface IterationType extends IIterationType {
}
