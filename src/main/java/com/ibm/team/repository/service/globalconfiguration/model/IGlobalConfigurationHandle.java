/*
 * Extends ISimpleItemHandle and adds no members of its own.
 */
package com.ibm.team.repository.service.globalconfiguration.model;

import com.ibm.team.repository.common.ISimpleItemHandle;

public interface IGlobalConfigurationHandle extends ISimpleItemHandle {

}
