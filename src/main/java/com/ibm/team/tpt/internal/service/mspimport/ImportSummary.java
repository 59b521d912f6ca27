/*
 * A mutable result holder: the importer's success flag and message, read after an import.
 */
package com.ibm.team.tpt.internal.service.mspimport;

public class ImportSummary {
	public boolean fSuccess;
	public String fMessage;
}
