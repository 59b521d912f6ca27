/*
 * Contract for getting a version string for a protocol and host, which may fail with I/O,
 * interruption, unsupported-operation or repository errors.
 */
package com.ibm.team.repotools.commands.upgrade.util;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

public interface IVersionChecker {

	String getVersionString(String protocol, String host) throws IOException, InterruptedException, UnsupportedOperationException, TeamRepositoryException;

}
