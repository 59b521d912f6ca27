/*
 * Adds no members; all behaviour comes from AbstractConfigurationValueProvider.
 */
package com.ibm.team.qp.transport.internal;

import com.ibm.team.rtc.common.service.AbstractConfigurationValueProvider;

public class ConfigurationProvider extends AbstractConfigurationValueProvider {

}
