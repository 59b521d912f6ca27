/*
 * Four codes naming how a link is handled during copying.
 */
package com.ibm.team.serversplit.common.dto;

public enum LinkCopyStatusCode {
	COPY_LINK,
	COPY_LINK_FIX_SOURCE,
	MOVE_LINK,
	IGNORE_LINK;
}
