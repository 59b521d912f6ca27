/*
 * Turns out-of-sync resolution instructions, given as JSON text or as a ParmsOutOfSyncInstructions
 * object, into an OutOfSyncDilemmaHandler. JSON is parsed into parms, then validated: each
 * instruction must be null, "load", "cancel", "continue" or "fail", and deleteRemovedShares needs
 * at least one "load". Each instruction is then mapped to a numeric result code, and an anonymous
 * handler captures those codes. The handler returns one code or the other depending on whether the
 * out-of-sync shares have pending local changes, and it may append those shares to a list the
 * caller supplies.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.operations.ICollision;
import com.ibm.team.filesystem.client.operations.ILoadLocation;
import com.ibm.team.filesystem.client.operations.IRemovedShare;
import com.ibm.team.filesystem.client.operations.IShareOutOfSync;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient.ParmsOutOfSyncInstructions;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.internal.util.RestUtils;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.List;

/**
 * Map json instructions for out of sync resolution to an OutOfSyncDilemmaHandler
 */
public class VerifyOutOfSyncUtil {
	

	/**
	 * Map Out of Sync instructions provided as a JSON Object to a OutOfSyncDilemmaHandler
	 * 
	 * @param outOfSyncInstructionsParms
	 * @param sharesOutOfSyncReported
	 * @return outOfSyncDilemmaHandler 
	 */
	public static OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler(String outOfSyncInstructionsParms, List<ShareDTO> sharesOutOfSyncReported) {
		// A null string parses to empty parms, not null, so this path never yields the default
		// handler: both instructions stay null and map to the failure code 2.
		return getOutOfSyncDilemmaHandler(translateOutOfSyncInstructionsParms(outOfSyncInstructionsParms), sharesOutOfSyncReported);
	}

	/**
	 * @param outOfSyncInstructionParms
	 * @param sharesOutOfSyncReported
	 * @return outOfSyncDilemmaHandler
	 */
	public static OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler(ParmsOutOfSyncInstructions outOfSyncInstructionParms, final List<ShareDTO> sharesOutOfSyncReported) {
		// Only a null parms object falls back to the default handler; empty parms go through
		// validation below.
		if (outOfSyncInstructionParms ==  null) {
			return OutOfSyncDilemmaHandler.getDefault();
		}
		
		ParmsOutOfSyncInstructions outOfSyncInstructions = validateParmsOutOfSyncDilemmaHandler(outOfSyncInstructionParms);
		
		// The codes are computed once here and captured by the handler, e.g. "continue" gives 0
		// and null gives 2.
		final int noPendingChangesInstruction = getInstruction(outOfSyncInstructions.outOfSyncNoPendingChanges);
		final int withPendingChangesInstruction = getInstruction(outOfSyncInstructions.outOfSyncWithPendingChanges);
		// A missing deleteRemovedShares means removed shares are not marked for deletion.
		final boolean removedSharesInstruction = outOfSyncInstructions.deleteRemovedShares == null ? false : outOfSyncInstructions.deleteRemovedShares.booleanValue();
		
		OutOfSyncDilemmaHandler outOfSyncDilemmaHandler = new OutOfSyncDilemmaHandler() {

			@Override
			public int outOfSync(Collection<IShareOutOfSync> sharesOutOfSync) {
				// The caller's list is mutated here, with shares appended on every call to
				// outOfSync; a null list turns reporting off.
				if (sharesOutOfSyncReported != null) {
					for (IShareOutOfSync shareOutOfSync : sharesOutOfSync) {
						sharesOutOfSyncReported.add(CoreUtil.translateShare(shareOutOfSync.getShare()));
					}
				}
				
				IShare[] shares = new IShare[sharesOutOfSync.size()];
				int i = 0;
				for (IShareOutOfSync shareOutOfSync : sharesOutOfSync) {
					shares[i] = shareOutOfSync.getShare();
					i++;
				}
				
				// One decision covers the whole batch: if any share in it has a pending change,
				// the with-pending-changes code applies to all of them.
				ILocalChange[] changes = FileSystemCore.getSharingManager().getLocalChangeManager().getPendingChanges(shares);
				
				if (changes.length == 0) {
					return noPendingChangesInstruction;
				} else {
					return withPendingChangesInstruction;
				}
				
			}

			@Override
			public boolean willIgnoreAllSharesOutOfSync() {
				// 0 is the "continue" result
				if (sharesOutOfSyncReported == null && noPendingChangesInstruction == 0 && withPendingChangesInstruction == 0) {
					return true;
				}
				
				return false;
			}

			@Override
			public int collision(Collection<ICollision> collisions, Collection<IRemovedShare> removedShares,
					Collection<IShareOutOfSync> sharesOutOfSync) {
				// The first collision with zero or several candidate locations returns 2 at once,
				// leaving earlier collisions already assigned and removed shares untouched.
				for (ICollision collision : collisions) {
					if (collision.getLocations().size() != 1) {
						return 2;
					} else {
						collision.setLoadLocation((ILoadLocation) collision.getLocations().iterator().next());
					}
				}
				
				for (IRemovedShare removedShare : removedShares) {
					// Every removed share gets the same single flag.
					removedShare.isToBeDeleted(removedSharesInstruction);
				}
				
				return 0;
			}

			
		};

		return outOfSyncDilemmaHandler;
	}
	
	/**
	 * Maps an instruction string to the dilemma handler result code; anything
	 * unrecognised (including "fail" and null) maps to the failure code.
	 */
	private static int getInstruction(String instruction) {
		if ("load".equals(instruction)) { //$NON-NLS-1$
			return 100;
		} else if ("cancel".equals(instruction)) { //$NON-NLS-1$
			return 1;
		} else if ("continue".equals(instruction)) { //$NON-NLS-1$
			return 0;
		}
		
		return 2;
	}

	/**
	 * @param outOfSyncInstructionsParms
	 * @return the validated parms
	 */
	public static ParmsOutOfSyncInstructions validateParmsOutOfSyncInstructions(String outOfSyncInstructionsParms) {
		ParmsOutOfSyncInstructions parms = translateOutOfSyncInstructionsParms(outOfSyncInstructionsParms);
		return validateParmsOutOfSyncDilemmaHandler(parms);
	}

	/**
	 * @param outOfSyncInstructionsParms
	 * @return the validated parms
	 */
	public static ParmsOutOfSyncInstructions validateParmsOutOfSyncDilemmaHandler(ParmsOutOfSyncInstructions outOfSyncInstructionsParms) {
		// A null input yields fresh empty parms rather than an exception.
		if (outOfSyncInstructionsParms == null) {
			return new ParmsOutOfSyncInstructions();
		}
		
		if (!validInstruction(outOfSyncInstructionsParms.outOfSyncNoPendingChanges)) {
			throw new IllegalArgumentException(Messages.VerifyOutOfSyncUtil_1);
		}
		
		if (!validInstruction(outOfSyncInstructionsParms.outOfSyncWithPendingChanges)) {
			throw new IllegalArgumentException(Messages.VerifyOutOfSyncUtil_2);
		}
		
		// deleteRemovedShares is allowed only when at least one instruction is "load"; for
		// example, {"outOfSyncNoPendingChanges":"continue","deleteRemovedShares":true} throws.
		if (outOfSyncInstructionsParms.deleteRemovedShares != null && 100 != getInstruction(outOfSyncInstructionsParms.outOfSyncNoPendingChanges) && 
				100 != getInstruction(outOfSyncInstructionsParms.outOfSyncWithPendingChanges)) {
			throw new IllegalArgumentException(NLS.bind(Messages.VerifyOutOfSyncUtil_0, new Object[] {"deleteRemovedShares"})); //$NON-NLS-1$
		}
		return outOfSyncInstructionsParms;
	}

	private static boolean validInstruction(String instruction) {
		// Null counts as valid here even though getInstruction later maps it to the failure code.
		if (instruction==null || "load".equals(instruction) || "cancel".equals(instruction) || 
				"continue".equals(instruction) || "fail".equals(instruction)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			return true;
		}
		
		return false;
	}

	/**
	 * @param jsonParmsOutOfSyncInstructions
	 * @return ParmsOutOfSyncInstructions
	 */
	public static ParmsOutOfSyncInstructions translateOutOfSyncInstructionsParms(String jsonParmsOutOfSyncInstructions) {
		if (jsonParmsOutOfSyncInstructions == null) {
			return new ParmsOutOfSyncInstructions();
		}
		
		JSONObject outOfSyncInstructions;
		try {
			// A parse failure is rethrown as IllegalArgumentException, the same type that
			// validation uses.
			outOfSyncInstructions = JSONObject.parse(new StringReader(jsonParmsOutOfSyncInstructions));
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		
		// Fields are copied without any checks; callers must run
		// validateParmsOutOfSyncDilemmaHandler before using them.
		ParmsOutOfSyncInstructions parms = new ParmsOutOfSyncInstructions();
		parms.outOfSyncNoPendingChanges = RestUtils.getString(outOfSyncInstructions, "outOfSyncNoPendingChanges"); //$NON-NLS-1$
		parms.outOfSyncWithPendingChanges = RestUtils.getString(outOfSyncInstructions, "outOfSyncWithPendingChanges"); //$NON-NLS-1$
		parms.deleteRemovedShares = RestUtils.getBoolean(outOfSyncInstructions, "deleteRemovedShares"); //$NON-NLS-1$
		return parms;
	}

}
