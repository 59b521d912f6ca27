/*
 * Computer handle, usable wherever a capital handle is expected.
 */
package com.ibm.team.repository.internal.tests.configaware;

public interface CComputerHandle extends CCapitalHandle {}
