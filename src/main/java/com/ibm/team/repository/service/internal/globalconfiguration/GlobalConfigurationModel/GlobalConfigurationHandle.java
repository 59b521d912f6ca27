/*
 * Adds no members; it only joins the simple-item handle type with the public global configuration
 * handle interface.
 */
package com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel;

import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.service.globalconfiguration.model.IGlobalConfigurationHandle;

public interface GlobalConfigurationHandle   extends SimpleItemHandle, IGlobalConfigurationHandle {

}
