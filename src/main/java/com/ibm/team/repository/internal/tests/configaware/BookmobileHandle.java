/*
 * Handle type through which a library refers to a bookmobile.
 */
package com.ibm.team.repository.internal.tests.configaware;

import com.ibm.team.repository.common.model.AuditableHandle;

public interface BookmobileHandle extends AuditableHandle {}
