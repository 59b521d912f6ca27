package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

/**
 * What an automatic merge does with a file whose content type has no storage merger: the general
 * instruction and content type, and the content types given to single files by path.
 */
public class ParmsMissingStorageMergerDilemmaHandler implements IParameterWrapper {

	public String generalContentType;
	public String generalStorageMergerInstruction;
	public ParmsStorageMergerInstructions[] storageMergerInstructions;

	public ParmsMissingStorageMergerDilemmaHandler() {
	}
}
