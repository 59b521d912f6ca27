/*
 * Hands out mnemonic characters for labels by asking a generation algorithm and keeping a
 * reference count of the characters already taken. Children created by newChild share one top
 * generator as both their algorithm and their root. A child passes its first reservation and its
 * final release of a character up to that top generator. Label requests from a child therefore see
 * the characters held by all of its siblings.
 */
package com.ibm.team.repository.rcp.ui.utils;

import com.ibm.team.repository.rcp.ui.internal.parts.PassthroughMnemonicGenerator;
import com.ibm.team.repository.rcp.ui.internal.parts.StandardMnemonicGenerator;
import com.ibm.team.repository.rcp.ui.parts.IMnemonicGenerationAlgorithm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.jface.dialogs.IDialogConstants;

public class MnemonicGenerator implements IMnemonicGenerationAlgorithm {

	/**
	 * Maps upper-cased mnemonic characters to how many times each is reserved here.
	 */
	private Map<Character, Integer> inUse;

	private IMnemonicGenerationAlgorithm algorithm;

	/**
	 * Top generator that mirrors this generator's reservations; null on a top-level generator.
	 */
	private MnemonicGenerator root;

	public MnemonicGenerator(boolean doesSomething) {
		inUse = new HashMap<Character, Integer>();
		if (doesSomething)
			this.algorithm = new StandardMnemonicGenerator();
		else
			this.algorithm = new PassthroughMnemonicGenerator();
	}

	public MnemonicGenerator(IMnemonicGenerationAlgorithm parentGenerator) {
		this.inUse = new HashMap<Character, Integer>();
		this.algorithm = parentGenerator;
	}

	private MnemonicGenerator(IMnemonicGenerationAlgorithm root, MnemonicGenerator parent) {
		this.inUse = new HashMap<Character, Integer>();
		this.algorithm = root;
		this.root = parent;
	}

	public String generateLabel(Set<Character> mnemonicsInUse, String preferredString) {
		// combine the mnemonics this generator knows about with those the caller knows about
		Set<Character> used;
		// Avoids building a merged set when either side is empty; the live key view is passed
		// straight to the algorithm.
		if (mnemonicsInUse.isEmpty())
			used = inUse.keySet();
		else {
			if (inUse.isEmpty())
				used = mnemonicsInUse;
			else {
				used = new HashSet<Character>();
				used.addAll(inUse.keySet());
				used.addAll(mnemonicsInUse);
			}
		}
		return algorithm.generateLabel(used, preferredString);
	}

	public String generate(String preferred) {
		String result = algorithm.generateLabel(inUse.keySet(), preferred);
		// The extracted character is '\0' when the label has no mnemonic, so nothing is reserved
		// then.
		char key = LegacyActionTools.extractMnemonic(result);
		if (key != '\0')
			reserve(key);
		return result;
	}

	public void reserve(char toReserve) {
		toReserve = Character.toUpperCase(toReserve);
		int count = 0;
		Integer currentRefCount = inUse.get(toReserve);
		if (currentRefCount != null)
			count = currentRefCount;
		// Only the first reservation reaches the root. Reserving 'a' twice leaves 'A' at count 2
		// here and at count 1 in the root.
		if (count == 0 && root != null)
			root.reserve(toReserve);
		inUse.put(toReserve, count + 1);
	}

	public void unreserve(char toRelease) {
		toRelease = Character.toUpperCase(toRelease);
		int count = 0;
		Integer currentRefCount = inUse.get(toRelease);
		if (currentRefCount != null)
			count = currentRefCount;
		count--;
		// Releasing a character that was never reserved gives -1 and leaves everything unchanged.
		if (count < 0)
			return;
		else if (count == 0) {
			inUse.remove(toRelease);
			if (root != null)
				root.unreserve(toRelease);
		} else {
			// count is higher than zero so let's still keep it
			inUse.put(toRelease, count);
		}
	}

	/**
	 * A child of a child attaches to the top generator, so nesting never goes deeper than one
	 * level.
	 */
	public MnemonicGenerator newChild() {
		if (root == null)
			return new MnemonicGenerator(this, this);
		else
			return new MnemonicGenerator(root, root);
	}

	public void dispose() {
		if (root != null) {
			// Each character is released once in the root, matching the single root reservation
			// made when its count first rose from zero.
			for (Character charInUse : inUse.keySet()) {
				root.unreserve(charInUse);
			}
		}
		inUse.clear();
	}

	public static MnemonicGenerator forWizardPage() {
		MnemonicGenerator result = new MnemonicGenerator(true);
		// Reserves the mnemonics of the Back, Finish and Next buttons so that labels on the page
		// avoid them.
		result.reserve(LegacyActionTools.extractMnemonic(IDialogConstants.BACK_LABEL));
		result.reserve(LegacyActionTools.extractMnemonic(IDialogConstants.FINISH_LABEL));
		result.reserve(LegacyActionTools.extractMnemonic(IDialogConstants.NEXT_LABEL));
		return result;
	}
}
