/*
 * Gives a label a mnemonic that does not clash, ignoring case, with those in use. A free existing
 * marker is kept. Otherwise the first free character that starts a word is chosen, then any free
 * character. If every character clashes, a free character from a localized list is appended
 * through a localized format. If none is free, the first character is marked anyway.
 */
package com.ibm.team.reports.rcp.ui.internal.parts;

import com.ibm.team.reports.rcp.ui.internal.Messages;

import java.util.Set;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.osgi.util.NLS;

public class StandardMnemonicGenerator implements IMnemonicGenerationAlgorithm {
    private final String possibleMnemonics = Messages.StandardMnemonicGenerator_0;
    private final String mnemonicFormat = Messages.StandardMnemonicGenerator_1;

    /**
     * Checks both cases, so an in-use 'S' also blocks 's'.
     */
    private static boolean hasCharacter(Set<Character> mnemonics, char toTest) {
        if (mnemonics.contains(Character.toUpperCase(toTest))
                || mnemonics.contains(Character.toLowerCase(toTest))) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String generateLabel(Set<Character> mnemonicsInUse,
            String preferredString) {
        char currentMnemonic = LegacyActionTools.extractMnemonic(preferredString);
        // An existing marker survives only if its character is still free; otherwise it is
        // stripped and a new one is chosen.
        if (currentMnemonic != LegacyActionTools.MNEMONIC_NONE
                && !hasCharacter(mnemonicsInUse, currentMnemonic)) {
            return preferredString;
        }
        
        String strippedString = LegacyActionTools.removeMnemonics(preferredString);

        // try to use the next available character in the string that doesn't conflict
        // but first try a character that comes after whitespace, as if you have a key 
        // with a multiple word label, the first word is often very similar. 
        int firstNonConflicting = -1;
        int firstAfterWhitespace = -1;
        boolean afterWhitespace = true;
        // The loop stops at the first free word-start character, and it records the first free
        // character on the way. For "Save As" with 'S' in use: 'a' at 1 becomes
        // firstNonConflicting, then 'A' at 5 follows a space and is free, giving "Save &As".
        for (int idx = 0; idx < strippedString.length() && firstAfterWhitespace == -1; idx++) {
            
        	char next = strippedString.charAt(idx);            
            
            if(Character.isWhitespace(next)) {
                afterWhitespace = true;
            } else {
	            if(!hasCharacter(mnemonicsInUse, next)) {
	                if(afterWhitespace && firstAfterWhitespace == -1)
	                    firstAfterWhitespace = idx;
	                if(firstNonConflicting == -1)
	                    firstNonConflicting = idx;
	            }
	            // Any non-space character, even one that clashes, clears the flag, so only the
	            // first letter of each word can count as a word start.
	            afterWhitespace = false;
            }
         }

        // The word-start choice wins over an earlier free character.
        int mnemonicIdx = firstNonConflicting;
        if(firstAfterWhitespace != -1)
            mnemonicIdx = firstAfterWhitespace;
        
        if(mnemonicIdx != -1) {
            return strippedString.substring(0, mnemonicIdx) + "&" + strippedString.substring(mnemonicIdx, strippedString.length()); //$NON-NLS-1$ 
        }
        
        // take the next character in the list of letters 
        for (int idx = 0; idx < possibleMnemonics.length(); idx++) {
            char next = possibleMnemonics.charAt(idx);
            if (!hasCharacter(mnemonicsInUse, next)) {
                return NLS.bind(mnemonicFormat, strippedString, "&" + next); //$NON-NLS-1$
            }
        }
        // When every candidate clashes, a label with no marker gets one on its first character
        // despite the clash, and a label that had a marker keeps it.
        if (currentMnemonic == LegacyActionTools.MNEMONIC_NONE) {
            return "&" + preferredString; //$NON-NLS-1$
        } else {
            return preferredString;
        }
    }

}
