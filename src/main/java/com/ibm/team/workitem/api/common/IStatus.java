/*
 * The work item name for the foundation status type; it adds no members of its own.
 */
package com.ibm.team.workitem.api.common;

public interface IStatus extends com.ibm.team.rtc.foundation.api.common.IStatus {
}
