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

/**
 * Provides support for generating a mnemonic in a label string.
 * <p>
 * To use, create one instance per each set of mnemonics that are tied together. For example
 * if a composite will contain various fields, each label within the composite should be
 * created using the same MnemonicGenerator instance so that mnemonics are not repeated within the
 * composite. Call {@link #reserve(char)} on mnemonics that are hard-coded. Call one of the generate
 * methods to create new names.
 * <p>
 * Call the method {@link #newChild()} when various mnemonics overrides should be applied.
 * Each child inherits the mnemonics from their parent.
 */
public class MnemonicGenerator implements IMnemonicGenerationAlgorithm {

	/**
	 * Maps the upper-cased mnemonic to its reservation count.
	 */
	private Map<Character, Integer> inUse=new HashMap(); 
	private IMnemonicGenerationAlgorithm algorithm;
	/**
	 * Parent that receives this generator's reservations. It is null for top-level generators.
	 */
	private MnemonicGenerator root;

	/**
	 * Creates a new mnemonic generator.
	 * @param doesSomething True if this generator should generate
	 * mnemonics, false if it just returns the input.
	 */
	public MnemonicGenerator(boolean doesSomething) {
		if (doesSomething) {
			algorithm=new StandardMnemonicGenerator();
		} else {
			algorithm=new PassthroughMnemonicGenerator();
		}
	}

	/**
	 * No parent is set, so reservations here are not propagated to the wrapped generator.
	 */
	public MnemonicGenerator(IMnemonicGenerationAlgorithm parentGenerator) {
		algorithm=parentGenerator;
	}

	private MnemonicGenerator(IMnemonicGenerationAlgorithm root,MnemonicGenerator parent) {
		algorithm=root;
		this.root=parent;
	}
	
	/**
	 * Merges the caller's set with this generator's reservations, avoiding a copy when either is
	 * empty. The map's live key set may be passed, so the algorithm must not modify it.
	 */
	public String generateLabel(Set<Character> mnemonicsInUse, String preferredString) {
		Set<Character> used;
		if (mnemonicsInUse.isEmpty()) {
			used=inUse.keySet();
		} else if (inUse.isEmpty()) {
			used=mnemonicsInUse;
		} else {
			used=new HashSet<Character>();
			used.addAll(inUse.keySet());
			used.addAll(mnemonicsInUse);
		}		
		return algorithm.generateLabel(used,preferredString);
	}

	public String generate(String preferred) {
		// The chosen mnemonic is reserved so later labels avoid it. '\0' means the result has no
		// mnemonic.
		String result=algorithm.generateLabel(inUse.keySet(), preferred);
		char key=LegacyActionTools.extractMnemonic(result);
		if (key!='\0') {
			reserve(key);
		}
		return result;
	}
	
	/**
	 * Reserves the given mnemonic. This is handled by a reference count.
	 * So if it is called three times, then {@link #unreserve(char)} would
	 * need to be called three times to be completely undone.
	 * @param toReserve
	 */
	public void reserve(char toReserve) {
		// Case-insensitive: 'a' and 'A' share one count.
		toReserve=Character.toUpperCase(toReserve);
		int count=0;		
		Integer currentRefCount=inUse.get(toReserve);
		if (currentRefCount!=null) {
			count=currentRefCount;
		}
		// The parent is told only on the first reservation. For example, a child reserving 'S'
		// twice leaves the parent's count for 'S' at 1.
		if (count==0 && root!=null) {
			// reserve it up the chain.
			root.reserve(toReserve);
		}
		inUse.put(toReserve, count+1);
	}
	
	/**
	 * Unreserves the given mnemonic if it was previously reserved.
	 * @param toRelease
	 */
	public void unreserve(char toRelease) {
		toRelease=Character.toUpperCase(toRelease);
		int count=0;
		Integer currentRefCount=inUse.get(toRelease);
		if (currentRefCount!=null) {
			count=currentRefCount;
		}
		count--;
		// Releasing a character that was never reserved does nothing.
		if (count<0) return;
		// On the last release, the parent's single count is released too.
		if (count==0) {
			inUse.remove(Character.valueOf(toRelease));
			if (root!=null) {
				root.unreserve(toRelease);
			}
		} else {
			inUse.put(toRelease, count);
		}
	}

	/**
	 * Create a new child mnemonic generator that inherits all
	 * of the mnemonics reserved by the root generator. Mnemonics reserved
	 * in the child are also reserved in the root until the child is disposed.
	 * @return a new child mnemonic generator based on the old.
	 */
	public MnemonicGenerator newChild() {
		// A child of a child attaches to the same root, so the chain stays one level deep. The
		// root is also the child's algorithm, so generation in the child consults the root's
		// reservations as well.
		if (root==null) {
			return new MnemonicGenerator(this, this);
		} else {
			return new MnemonicGenerator(root, root);
		}
	}
	
	/**
	 * Disposes the generator. Should be called to dispose off all resources and actively unreserve
	 * mnemonics obtained via {@link #reserve(char)} calls. This handling is done only if root is set.
	 */
	public void dispose() {
		if (root!=null) {
			// One release per distinct character matches the single reservation made in the parent
			// when each character was first reserved.
			for (Character charInUse : inUse.keySet()) {
				root.unreserve(charInUse.charValue());
			}
		}
		inUse.clear();
	}
	
	public static MnemonicGenerator forWizardPage() {
		MnemonicGenerator result=new MnemonicGenerator(true);
		// Keeps the wizard's Back, Finish and Next button mnemonics out of generated labels.
		result.reserve(LegacyActionTools.extractMnemonic(IDialogConstants.BACK_LABEL));
		result.reserve(LegacyActionTools.extractMnemonic(IDialogConstants.FINISH_LABEL));
		result.reserve(LegacyActionTools.extractMnemonic(IDialogConstants.NEXT_LABEL));
		return result;
	}

	public static MnemonicGenerator forPreferencePage(String[] reservedLabels) {
		MnemonicGenerator result=new MnemonicGenerator(true);
		// Keeps the OK and Cancel mnemonics and those of the given labels out of generated labels.
		result.reserve(LegacyActionTools.extractMnemonic(IDialogConstants.OK_LABEL));
		result.reserve(LegacyActionTools.extractMnemonic(IDialogConstants.CANCEL_LABEL));		
		for (String label : reservedLabels) {
			result.reserve(LegacyActionTools.extractMnemonic(label));
		}
		return result;
	}

}
