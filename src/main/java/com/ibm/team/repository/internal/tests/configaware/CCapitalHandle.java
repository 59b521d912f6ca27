/*
 * Shared base for the computer, furniture and office handle types.
 */
package com.ibm.team.repository.internal.tests.configaware;

import com.ibm.team.repository.common.model.ConfigurationAwareAuditableHandle;

public interface CCapitalHandle extends ConfigurationAwareAuditableHandle {}
