package com.ibm.team.scm.client.importz;

import com.ibm.team.scm.client.importz.spi.ChangeSetFileWriter;

/**
 * Default factory for creating instances of migration-related objects. Abstract
 * class implements the simplest functionality.
 * 
 */
public abstract class AbstractMigrationFactory implements IMigrationFactory {

	/**
	 * Default implementation detects which participant type is used and
	 * returns ChangeSetFilter.
	 */
	public IChangeSetFilter createChangeSetFilter(
			ISyncImportParticipant importParticipant) {

		// Only a SyncImportParticipant exposes the committed change sets that the filter keeps.
		// Any other participant type gets an exception, so its factory must override this method.
		if (importParticipant instanceof SyncImportParticipant) {
			SyncImportParticipant p = (SyncImportParticipant) importParticipant;
			return new ChangeSetFilter(p.getCommittedChangeSets());
		}

		throw new IllegalArgumentException(
				"createChangeSetFilter() must be overriden");
	}

	/**
	 * Default implementation returns new instance of ChangeSetFileWriter
	 */
	public IChangeSetFileWriter createLogFileWriter(IChangeSetFileReader logReader) {
		// logReader is ignored, and every call returns a new writer.
		return new ChangeSetFileWriter();
	}

}
