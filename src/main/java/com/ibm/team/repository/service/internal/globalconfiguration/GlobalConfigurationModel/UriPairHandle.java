/*
 * Adds no members; it only joins the simple-item handle type with the public URI pair handle.
 */
package com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel;

import com.ibm.team.repository.common.model.SimpleItemHandle;
import com.ibm.team.repository.service.globalconfiguration.model.IUriPairHandle;

public interface UriPairHandle   extends SimpleItemHandle, IUriPairHandle {

}
