/*
 * Decides how file encoding failures during an upload are handled, based on REST parameters. It
 * holds per-file instructions keyed by sandbox path plus file path, a general instruction code and
 * a default-handling flag. applyDetailedInstructions acts on the failures that match a per-file
 * instruction and returns the rest for the caller to handle with getDirection and
 * isPerformDefault. recordUploadFailures translates failures into DTOs and adds them to the list
 * supplied by the caller.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.operations.IEncodingUploadFailure;
import com.ibm.team.filesystem.client.rest.parameters.ParmsEncodingDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsEncodingErrorInstructions;
import com.ibm.team.filesystem.common.internal.rest.client.resource.EncodingErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.FilesystemRestClientDTOresourceFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class EncodingErrorHandler {

	/**
	 * A non-static inner class, so instances can only be created from within an
	 * EncodingErrorHandler.
	 */
	private class EncodingErrorInstruction {
		private boolean skipFile;
		private boolean ignoreEncoding;
		private String alternativeEncoding;

		public EncodingErrorInstruction(ParmsEncodingErrorInstructions instruction) {
			// A missing (null) Boolean counts as false for both flags.
			this.skipFile = instruction.skipFile == null ? false : instruction.skipFile.booleanValue();
			this.ignoreEncoding = instruction.ignoreEncoding == null ? false : instruction.ignoreEncoding.booleanValue();
			this.alternativeEncoding = instruction.encoding;
		}

		public void handleError(IEncodingUploadFailure failure) {
			// Precedence is skip, then ignore, then alternative encoding. A skip on a failure that
			// is part of an atomic commit changes nothing, and the other two options are not tried
			// in that case.
			if(skipFile) {
				if(!failure.isAtomicCommit()) {
					failure.setSkipFailure(true);
				}
			} else if(ignoreEncoding) {
				failure.setIgnoreEncoding(true);
			} else {
				// This is reached when neither flag is set; the encoding passed here may be null
				// if the instruction gave none.
				failure.setAlternativeEncoding(this.alternativeEncoding);
			}
		}
	}

	private boolean performDefaultHandling;

	/**
	 * Keys are path strings without a trailing separator, and they must match the format built in
	 * applyDetailedInstructions.
	 */
	private HashMap<String, EncodingErrorInstruction> individualInstructions;

	/**
	 * The code comes from getDirection(String): "continue" gives 0, "cancel" 1, "no" 3, and any
	 * other value, including null, gives 2.
	 */
	private int generalInstruction;

	private List<EncodingErrorDTO> encodingErrorsReported;

	public EncodingErrorHandler(ParmsEncodingDilemmaHandler encodingDilemmaHandler, List<EncodingErrorDTO> encodingErrorsReported) {

		this.encodingErrorsReported = encodingErrorsReported;
		this.generalInstruction = getDirection(encodingDilemmaHandler.generalEncodingErrorInstruction);
		// Default handling stays on unless the request explicitly sends false.
		this.performDefaultHandling = (encodingDilemmaHandler.performDefaultHandling == null) ? true
				: encodingDilemmaHandler.performDefaultHandling.booleanValue();
		this.individualInstructions = initializeEncodingInstructions(encodingDilemmaHandler.encodingErrorInstructions);
	}

	/**
	 * Used when no dilemma parameters are given: code 0, default handling on and an empty
	 * instruction map.
	 */
	public EncodingErrorHandler(List<EncodingErrorDTO> encodingErrorsReported) {

		this.encodingErrorsReported = encodingErrorsReported;
		this.generalInstruction = 0;
		this.performDefaultHandling = true;
		this.individualInstructions = initializeEncodingInstructions(null);
	}

	private int getDirection(String direction) {
		if("cancel".equals(direction)) {
			return 1;
		} else if("continue".equals(direction)) {
			return 0;
		} else if("no".equals(direction)) {
			return 3;
		}
		// Default value
		return 2;
	}

	private HashMap<String, EncodingErrorInstruction> initializeEncodingInstructions(
			ParmsEncodingErrorInstructions[] encodingErrorInstructions) {
		HashMap<String, EncodingErrorInstruction> instructions = new HashMap<String, EncodingErrorInstruction>();
		if(encodingErrorInstructions != null) {
			for(int i = 0; i < encodingErrorInstructions.length; i++) {
				ParmsEncodingErrorInstructions instruction = encodingErrorInstructions[i];
				// Example: sandboxPath "/sb" and filePath "proj/a.txt" give the key
				// "/sb/proj/a.txt". If two instructions produce the same key, the later one
				// replaces the earlier.
				IPath path = new Path(instruction.sandboxPath).append(instruction.filePath);
				path = path.removeTrailingSeparator();
				instructions.put(path.toString(), new EncodingErrorInstruction(instruction));
			}
		}
		return instructions;
	}

	public boolean isPerformDefault() {
		return this.performDefaultHandling;
	}

	public int getDirection() {
		return this.generalInstruction;
	}

	public Collection<? extends IEncodingUploadFailure> applyDetailedInstructions(
			Collection<? extends IEncodingUploadFailure> failedUploads) {
		// With no per-file instructions, the same collection is returned unchanged and nothing is
		// touched.
		if(individualInstructions.isEmpty()) {
			return failedUploads;
		}
		Collection<IEncodingUploadFailure> failuresWithNoDetailedInstructions = new ArrayList<IEncodingUploadFailure>();
		Iterator<? extends IEncodingUploadFailure> i = failedUploads.iterator();
		while(i.hasNext()) {
			IEncodingUploadFailure failure = i.next();
			// A failure matches only if its shareable's full path, formatted the same way, equals
			// a key exactly.
			IPath path = failure.getShareable().getFullPath().removeTrailingSeparator();
			EncodingErrorInstruction instruction = individualInstructions.get(path.toString());
			if(instruction == null) {
				failuresWithNoDetailedInstructions.add(failure);
			} else {
				instruction.handleError(failure);
			}
		}
		// Failures that were handled are left out, so the caller applies its general instruction
		// only to what remains.
		return failuresWithNoDetailedInstructions;
	}

	public void recordUploadFailures(Collection<? extends IEncodingUploadFailure> failedUploads) {
		// When no list was supplied, failures are silently not recorded.
		if(encodingErrorsReported == null) {
			return;
		}
		Iterator<? extends IEncodingUploadFailure> i = failedUploads.iterator();
		while(i.hasNext()) {
			IEncodingUploadFailure failure = i.next();
			encodingErrorsReported.add(translate(failure));
		}
	}

	public static EncodingErrorDTO translate(IEncodingUploadFailure failure) {
		EncodingErrorDTO failedUpload = FilesystemRestClientDTOresourceFactory.eINSTANCE.createEncodingErrorDTO();
		failedUpload.setShareable(CoreUtil.translateShareable(failure.getShareable()));
		failedUpload.setMalformedContent(failure.isMalformedContent());
		failedUpload.setUnknownEncoding(failure.isUnknownEncoding());
		failedUpload.setAtomicCommit(failure.isAtomicCommit());
		// The predecessor encoding is set only when the original encoding exists; every other
		// field is copied as it is.
		if(failure.getOriginalEncoding() != null) {
			failedUpload.setPredecessorEncoding(failure.getOriginalEncoding());
		}
		failedUpload.setEncoding(failure.getEncoding());
		failedUpload.setDirectionProvided(failure.hasDirection());
		return failedUpload;
	}
}
