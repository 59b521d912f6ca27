package com.ibm.team.repository.common.internal.distributed;

import com.ibm.team.repository.service.internal.distributed.IClusterMemberRestService;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Annotate a service method with this annotation to enable
 * transparent proxying of the service call to a cluster node
 * based on a specified input parameter. The service method
 * must be a rest method that has a sole input parameter 
 * (a wrapper class that implements {@link IParameterWrapper})
 * which has a field that identifies the cluster node to which
 * the call should be routed.
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AllowProxyingToClusterNodes {
	/**
	 * The name of the field that identifies the cluster node human readable id.
	 * The field name must be able to be looked up on the parameter wrapper class.
	 */
	String value() default IClusterMemberRestService.CNODE_ID_PARAM;
}
