/*
 * A mnemonic algorithm that returns the preferred label unchanged and ignores the mnemonics
 * already in use.
 */
package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.repository.rcp.ui.parts.IMnemonicGenerationAlgorithm;

import java.util.Set;

public class PassthroughMnemonicGenerator implements
		IMnemonicGenerationAlgorithm {

	public String generateLabel(Set<Character> mnemonicsInUse, String preferredString) {
		return preferredString;
	}

}
