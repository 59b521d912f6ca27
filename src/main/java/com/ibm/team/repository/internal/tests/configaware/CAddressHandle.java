/*
 * Handle type through which people and libraries refer to addresses.
 */
package com.ibm.team.repository.internal.tests.configaware;

import com.ibm.team.repository.common.model.ConfigurationAwareAuditableHandle;

public interface CAddressHandle extends ConfigurationAwareAuditableHandle  {}
