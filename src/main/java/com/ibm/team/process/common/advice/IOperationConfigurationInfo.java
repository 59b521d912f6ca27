package com.ibm.team.process.common.advice;

import com.ibm.team.repository.common.IItem;

/**
 * The configuration an operation was advised with, kept as an item so that a later request (the
 * initialization of a project area, the rerun of an operation) can name it.
 */
public interface IOperationConfigurationInfo extends IItem {
}
