/*
 * Supplies the SVN variant of the import's migration factory. Each call to
 * createChangeSetArchiveCreator returns a new SVNChangeArchiveCreator bound to this factory, and
 * getName reports "SVN".
 */
package com.ibm.team.scm.svn.rcp.ui.internal.importz;

import com.ibm.team.scm.client.importz.IChangeSetArchiveCreator;
import com.ibm.team.scm.client.importz.spi.MigrationFactory;

public class SVNMigrationFactory extends MigrationFactory {

	public static final String NAME = "SVN";

	public SVNMigrationFactory() {
	}

	@Override
	public IChangeSetArchiveCreator createChangeSetArchiveCreator() {
		return new SVNChangeArchiveCreator(this);
	}

	public String getName() {
		return NAME;
	}
}
