/*
 * Produces labels without assigning mnemonics: it ignores the in-use set and returns the preferred
 * string with its mnemonic markers stripped.
 */
package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.repository.rcp.ui.parts.IMnemonicGenerationAlgorithm;

import java.util.Set;

import org.eclipse.jface.action.LegacyActionTools;

public class NullMnemonicGenerator implements IMnemonicGenerationAlgorithm {

    public String generateLabel(Set<Character> mnemonicsInUse, String preferredString) {
        return LegacyActionTools.removeMnemonics(preferredString);
    }
}
