/*
 * Handle type for the configuration-aware test auditable, adding no members.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.model.ConfigurationAwareAuditableHandle;

public interface ConfigurationAwareTestAuditableHandle
    extends
        ConfigurationAwareAuditableHandle
{

}
