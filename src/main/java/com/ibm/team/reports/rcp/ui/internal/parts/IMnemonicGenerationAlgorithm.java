package com.ibm.team.reports.rcp.ui.internal.parts;

import java.util.Set;

/**
 * Calls must follow the order the labels appear on the page. Pass the same usedKeys set every
 * time, and the caller must not change it between calls.
 */
public interface IMnemonicGenerationAlgorithm
{
	/**
	 * Requests a mnemonic from the label. If 
	 * a mnemonic can be generated from the label 
	 * and can be added without conflicts, it will return a mnemonic
	 * as part of the label. Otherwise, it will return the
	 * label without a mnemonic.
	 * <p>
	 * This method must be called in the order that the labels appear on 
	 * the page.
	 * </p>
	 * @param usedKeys a set of already used keys, this set should
	 * be retained with the algorithm to prevent additional data collection. 
	 * (Reused after the first call, so don't modify!)
	 * @param label the label to generate the mnemonic for.
	 * @return a new label which has a mnemonic if possible.
	 */
	public String generateLabel(Set<Character> usedKeys, String label);
	
}
