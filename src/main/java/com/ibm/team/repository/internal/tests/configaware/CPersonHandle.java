/*
 * Handle type through which books and bookmobiles refer to a person.
 */
package com.ibm.team.repository.internal.tests.configaware;

import com.ibm.team.repository.common.model.ConfigurationAwareAuditableHandle;

public interface CPersonHandle extends ConfigurationAwareAuditableHandle {

}
