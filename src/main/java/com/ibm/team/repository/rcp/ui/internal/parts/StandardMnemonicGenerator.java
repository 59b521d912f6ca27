package com.ibm.team.repository.rcp.ui.internal.parts;

import com.ibm.team.repository.rcp.ui.internal.Messages;
import com.ibm.team.repository.rcp.ui.parts.IMnemonicGenerationAlgorithm;

import java.util.Set;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.osgi.util.NLS;

/**
 * Default mnemonic generator.  Keeps an existing unused mnemonic, otherwise prefers the first
 * unused character at the start of a word, then any unused character in the string.<br>
 * If the string has no unused character, a mnemonic from a list of possible mnemonics is
 * added using a format string.<br>
 * 
 * If no unused character exists at all, the mnemonic is prefixed to the original string.
 */
public class StandardMnemonicGenerator implements IMnemonicGenerationAlgorithm {
	
	private final String possibleMnemonics = Messages.StandardMnemonicGenerator_0;
	private final String mnemonicFormat = Messages.StandardMnemonicGenerator_1;
	
	private static boolean hasCharacter(Set<Character> mnemonics, char toTest) {
		// The check is case-insensitive; 'a' conflicts with 'A' and vice versa.
		if(!mnemonics.contains(Character.toUpperCase(toTest)) && !mnemonics.contains(Character.toLowerCase(toTest))) {
			return false;
		}
		return true;
	}
	
	@Override
	public String generateLabel(Set<Character> mnemonicsInUse, String preferredString) {
		char currentMnemonic = LegacyActionTools.extractMnemonic(preferredString);
		// An existing mnemonic is kept when it is not in use.
		if(currentMnemonic != 0 && !hasCharacter(mnemonicsInUse, currentMnemonic)) {
			return preferredString;
		}
		String strippedString = LegacyActionTools.removeMnemonics(preferredString);
		int firstNonConflicting = -1;
		int firstAfterWhitespace = -1;
		boolean afterWhitespace  = true;
		// Stops at the first free character that starts a word. Until then it keeps scanning and
		// records the first free character anywhere. With F in use, "File Save" becomes "File
		// &Save".
		for (int idx = 0 ; idx < strippedString.length() && firstAfterWhitespace == -1; idx++) {
			char next = strippedString.charAt(idx);
			if(Character.isWhitespace(next)) {
				afterWhitespace = true;
			} else {
				//consider this one
				if(!hasCharacter(mnemonicsInUse, next)) {
					if(afterWhitespace && firstAfterWhitespace == -1) {
						firstAfterWhitespace = idx;
					}
					if(firstNonConflicting == -1) {
						firstNonConflicting = idx;
					}
				}
				afterWhitespace = false;
			}
		}
		
		int mnemonicIdx = firstNonConflicting;
		if(firstAfterWhitespace != -1) {
			mnemonicIdx = firstAfterWhitespace;
		}
		if(mnemonicIdx != -1) {
			return new StringBuilder(strippedString.substring(0, mnemonicIdx))
			.append("&").append(strippedString.substring(mnemonicIdx, strippedString.length())).toString(); //$NON-NLS-1$
		}
		//no legal mnemonic in the given string, so add one from the list of possible mnemonics
		for(int idx = 0; idx < possibleMnemonics.length(); idx++) {
			char next = possibleMnemonics.charAt(idx);
			if(!hasCharacter(mnemonicsInUse, next)) {
				// The format receives the stripped label and "&" plus the chosen character.
				return NLS.bind(mnemonicFormat, strippedString, new StringBuilder("&").append(next).toString()); //$NON-NLS-1$
			}
		}
		//could not find a single legal character
		if(currentMnemonic == 0) {
			//the string has no mnemonic, so use the first character on the string
			return new StringBuilder("&").append(preferredString).toString(); //$NON-NLS-1$
		} else {
			//just return the string as is - the best we can do.  Do not strip the mnemonic.
			return preferredString;
		}
	}
}
