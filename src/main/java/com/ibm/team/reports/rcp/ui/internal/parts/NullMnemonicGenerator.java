/*
 * Produces labels with every mnemonic marker stripped from the preferred string, so the label gets
 * no keyboard mnemonic.
 */
package com.ibm.team.reports.rcp.ui.internal.parts;

import java.util.Set;

import org.eclipse.jface.action.LegacyActionTools;

public class NullMnemonicGenerator implements IMnemonicGenerationAlgorithm {

    /**
     * @see com.ibm.team.reports.rcp.ui.internal.parts.IMnemonicGenerationAlgorithm#generateLabel(java.util.Set,
     *      java.lang.String)
     */
    @Override
    public String generateLabel(Set<Character> mnemonicsInUse, String preferredString) {
        // The in-use set is never consulted, so the result depends only on the preferred string.
        return LegacyActionTools.removeMnemonics(preferredString);
    }

}
