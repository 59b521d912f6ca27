/*
 * Handle type through which other items refer to a library.
 */
package com.ibm.team.repository.internal.tests.configaware;

import com.ibm.team.repository.common.model.ConfigurationAwareAuditableHandle;

public interface CLibraryHandle extends ConfigurationAwareAuditableHandle {}
