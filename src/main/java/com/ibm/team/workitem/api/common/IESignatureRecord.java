/*
 * Declares an interface with no members, so it adds no methods.
 */
package com.ibm.team.workitem.api.common;

public interface IESignatureRecord {
}
