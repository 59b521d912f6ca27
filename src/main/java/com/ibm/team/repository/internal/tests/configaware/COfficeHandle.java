/*
 * Office handle, usable wherever a capital handle is expected.
 */
package com.ibm.team.repository.internal.tests.configaware;

public interface COfficeHandle extends CCapitalHandle {}
