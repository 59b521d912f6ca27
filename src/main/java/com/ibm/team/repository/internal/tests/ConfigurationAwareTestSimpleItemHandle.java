/*
 * Handle type for the configuration-aware test simple item, adding no members.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.model.ConfigurationAwareSimpleItemHandle;

public interface ConfigurationAwareTestSimpleItemHandle
    extends
        ConfigurationAwareSimpleItemHandle
{

}
