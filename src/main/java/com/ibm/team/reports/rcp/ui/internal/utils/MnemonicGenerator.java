package com.ibm.team.reports.rcp.ui.internal.utils;

import com.ibm.team.reports.rcp.ui.internal.parts.IMnemonicGenerationAlgorithm;
import com.ibm.team.reports.rcp.ui.internal.parts.PassthroughMnemonicGenerator;
import com.ibm.team.reports.rcp.ui.internal.parts.StandardMnemonicGenerator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.jface.dialogs.IDialogConstants;

/**
 * Mnemonic generation logic.  This is just a clever utility to help call the logic in jface that generates mnemonics automatically from labels.
 *
 *
 */
public class MnemonicGenerator implements IMnemonicGenerationAlgorithm
{

	/**
	 * Reference count per upper-cased mnemonic; a key is present only while its count is positive.
	 */
	private Map<Character,Integer> inUse = new HashMap<Character,Integer>();
	private IMnemonicGenerationAlgorithm algorithm;
	private MnemonicGenerator root; // For cleanup, keep track of the root of this mnemonic generator chain

	/**
	 * Construct a new mnemonic generator
	 * @param doesSomething True if we have a generation algorithm, false otherwise.
	 */
	public MnemonicGenerator(boolean doesSomething)
	{
		if (doesSomething)
			algorithm = new StandardMnemonicGenerator();
		else algorithm = new PassthroughMnemonicGenerator();
	}

	public MnemonicGenerator(IMnemonicGenerationAlgorithm parentGenerator)
	{
		this.algorithm = parentGenerator;
	}

	/**
	 * Used by newChild: the algorithm is the root generator itself, so the child's labels also
	 * avoid the root's reserved keys.
	 */
	private MnemonicGenerator(IMnemonicGenerationAlgorithm root, MnemonicGenerator parent)
	{
		this.algorithm = root;
		this.root = parent;
	}


	public String generateLabel(Set<Character> mnemonicsInUse, String preferredString)
	{
		// Merges the caller's set with this generator's reservations; when either is empty, the
		// other is passed on without copying.
		Set<Character> used;
		if (mnemonicsInUse.isEmpty())
			used = inUse.keySet();
		else if (inUse.isEmpty())
			used = mnemonicsInUse;
		else {
			used = new HashSet<Character>();
			used.addAll(inUse.keySet());
			used.addAll(mnemonicsInUse);
		}
		return algorithm.generateLabel(used, preferredString);
	}

	/**
	 * Generate the string for the given label and reserve the new key.
	 * @param preferred
	 * @return the generated label
	 */
	public String generate(String preferred)
	{
		String result = algorithm.generateLabel(inUse.keySet(), preferred);
		char key = LegacyActionTools.extractMnemonic(result);
		// extractMnemonic gives 0 for a label without a mnemonic, and then nothing is reserved.
		if (key != 0)
		{
			reserve(key);
		}
		return result;
	}

	/**
	 * Reserve the given key, making it unavailable
	 * as a mnemonic for the remaining lifetime of this
	 * object
	 * @param toReserve The mnemonic key to reserve.
	 */
	public void reserve(char toReserve)
	{
		// Keys are stored upper-case so 'a' and 'A' share one count.
		toReserve = Character.toUpperCase(toReserve);

		int count = 0;
		Integer currentRefCount = inUse.get(toReserve);
		if (currentRefCount != null)
			count = currentRefCount;
		// Only a key's first local reservation is forwarded, so the root counts each child once
		// per key: reserving 'x' twice in a child leaves the child at 2 and the root at 1.
		if (count == 0 && root != null) // Upstream reservation if this is a delegated reservation.
		{
			root.reserve(toReserve);
		}
		inUse.put(toReserve,count+1);
	}

	/**
	 * Unreserve the given mnemonic key.
	 * @param toRelease
	 */
	public void unreserve(char toRelease)
	{
		toRelease = Character.toUpperCase(toRelease);
		int count = 0;
		Integer currentRefCount = inUse.get(toRelease);
		if (currentRefCount != null)
			count = currentRefCount;
		// Releasing a key that isn't held yields -1 and is ignored.
		count--;
		if (count < 0)
			return;
		// The root is released only when the local count reaches 0, matching the single forward in
		// reserve.
		if (count == 0)
		{
			inUse.remove(toRelease);
			if (root != null) // Propagate the unreservation upstream on the next unmatched unreserve
			{
				root.unreserve(toRelease);
			}
		} else {
			inUse.put(toRelease,count);
		}
	}

	/**
	 * Create a new child-generator that will generally respect the mnemonics of this generator.
	 *
	 * Note that reservation delegation is a one-way semi-leaky abstraction.  You must still use
	 * reserve and unreserve (or generate) if you have manual mnemonics in use.
	 *
	 * @return the child generator
	 */
	public MnemonicGenerator newChild()
	{
		// A child of a child attaches directly to the top generator, so every chain has one level.
		if (root == null) return new MnemonicGenerator(this,this);
		else return new MnemonicGenerator(root,root);
	}

	/**
	 * Deregister this mnemonic generator, eliminating all active registrations.
	 */
	public void dispose()
	{
		// Releases each key in the root once, matching the one forwarded reservation per key,
		// whatever the local count.
		if (root != null)
			for (Character charInUse : inUse.keySet()) {
				root.unreserve(charInUse);
			}
		inUse.clear();
	}

	public static MnemonicGenerator forWizardPage()
	{
		MnemonicGenerator result = new MnemonicGenerator(true);
		// Reserve the standard wizard page buttons
		result.reserve(LegacyActionTools.extractMnemonic(IDialogConstants.BACK_LABEL));
		result.reserve(LegacyActionTools.extractMnemonic(IDialogConstants.FINISH_LABEL));
		result.reserve(LegacyActionTools.extractMnemonic(IDialogConstants.NEXT_LABEL));

		return result;
	}

	public static MnemonicGenerator forPreferencePage(String[] reservedLabels)
	{
		MnemonicGenerator result = new MnemonicGenerator(true);
		// Reserve the standard ok, cancel buttons
		result.reserve(LegacyActionTools.extractMnemonic(IDialogConstants.OK_LABEL));
		result.reserve(LegacyActionTools.extractMnemonic(IDialogConstants.CANCEL_LABEL));

		// And reserve whatever reserved mnemonics are passed in.
		for (String label : reservedLabels) {
			result.reserve(LegacyActionTools.extractMnemonic(label));
		}

		return result;
	}
}
