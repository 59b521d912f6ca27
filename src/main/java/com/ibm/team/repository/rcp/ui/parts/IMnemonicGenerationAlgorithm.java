package com.ibm.team.repository.rcp.ui.parts;

import java.util.Set;

/**
 * Used by MnemonicGenerator to generate a new label for a control based on
 * a pre-existing label and a set of previously-used mnemonics.
 */
public interface IMnemonicGenerationAlgorithm {
    /**
     * Generate a new label with a mnemonic inserted, given the mnemonics already in use.
     */
    public String generateLabel(Set<Character> usedMnemonics, String label);
}
