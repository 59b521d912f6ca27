/*
 * Action names that AccessRequest.validate accepts as action-id values.
 */
package com.ibm.team.jrs.service.accesscontrol;

public enum AccessRequestOperation {
	READ_RESOURCE, MODIFY_RESOURCE, COMMENT_ON_RESOURCE, READ_COMMENT_ON_RESOURCE, INSPECT_PROCESS
}
