/*
 * Thrown by Migrator when the document already has the target version, so no migration step runs.
 */
package com.ibm.team.process.internal.authoring.common.migration;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;

public class MigrationNotRequiredException extends ProcessAuthoringException {

	private static final long serialVersionUID = -6762594513694630518L;

}
