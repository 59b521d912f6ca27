/*
 * Returns the preferred label unchanged. Any mnemonic marker it holds is kept, even when that
 * character is already in use.
 */
package com.ibm.team.reports.rcp.ui.internal.parts;

import java.util.Set;

public class PassthroughMnemonicGenerator implements
        IMnemonicGenerationAlgorithm {

    /**
     * @see com.ibm.team.reports.rcp.ui.internal.parts.IMnemonicGenerationAlgorithm#generateLabel(java.util.Set,
     *      java.lang.String)
     */
    @Override
    public String generateLabel(Set<Character> mnemonicsInUse,
            String preferredString) {
        return preferredString;
    }

}
