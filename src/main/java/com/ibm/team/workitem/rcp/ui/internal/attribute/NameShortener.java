package com.ibm.team.workitem.rcp.ui.internal.attribute;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps names to short labels that are unique across the inputs seen so far. The same input always
 * gets back the label it received first.
 */
public class NameShortener {

	/**
	 * Two maps kept as mirrors of each other, so each key has exactly one value and each value has
	 * exactly one key.
	 */
	private class BidiMap<K, V> {
		private Map<K, V> fKeysToValues;
		private Map<V, K> fValuesToKeys;

		public BidiMap() {
			fKeysToValues = new HashMap<K, V>();
			fValuesToKeys = new HashMap<V, K>();
		}

		public boolean containsKey(K key) {
			return fKeysToValues.containsKey(key);
		}

		public boolean containsValue(V value) {
			return fValuesToKeys.containsKey(value);
		}

		public V get(K key) {
			return fKeysToValues.get(key);
		}

		public K getKey(V value) {
			return fValuesToKeys.get(value);
		}

		/**
		 * Any earlier pairing of this key or this value is removed first, so both directions stay
		 * one-to-one. Returns the new value, not the one it replaced.
		 */
		public V put(K key, V value) {
			removeKeyAndValue(key, value);
			fKeysToValues.put(key, value);
			fValuesToKeys.put(value, key);
			return value;
		}

		private void removeKeyAndValue(K key, V value) {
			// need to remove the key even if the value doesn't exist in the
			// other mapping
			fKeysToValues.remove(key);
			// Also removes the key that was previously paired with this value.
			fKeysToValues.values().removeAll(Collections.singleton(value));

			// need to remove the value even if the key doesn't exist in the
			// other mapping
			fValuesToKeys.remove(value);
			fValuesToKeys.values().removeAll(Collections.singleton(key));
		}

	}

	private BidiMap<String, String> fInputsToLabels;
	/**
	 * Counts how many numbered variants each label has handed out.
	 */
	private Map<String, Integer> fLabelsToUsageCount;
	/**
	 * This is only a target length. Labels grow past it when they collide.
	 */
	public final static int MAX_NAME_CUTOFF = 6;

	public NameShortener() {
		fInputsToLabels = new BidiMap<String, String>();
		fLabelsToUsageCount = new HashMap<String, Integer>();
	}

	/**
	 * Converts an input string into one of length up to 6 characters.
	 * Generated short names will be guaranteed unique for unique inputs
	 * ignoring whitespace. Whitespace in input strings will be removed. This
	 * limit is just a hint, and names longer than that may be returned in the
	 * case of conflicts with other short names.
	 * 
	 * @param name
	 *            The name to be shortened
	 * @return A shortened label for the input string
	 */
	public String generateShortenedName(String name) {
		// Normalizing first lets "Due Date" and "DueDate" share one label.
		name = convertWhitespaceToCamelCase(name);
		if (fInputsToLabels.containsKey(name))
			return fInputsToLabels.get(name);

		String label = shortenNameToCutoffLength(name);
		// It is only a collision when the label already belongs to a different input.
		if (collidesWithExistingLabel(name, label))
			label = resolveCollision(name, label);
		fInputsToLabels.put(name, label);
		return label;
	}

	private boolean collidesWithExistingLabel(String original, String shortened) {
		if (fInputsToLabels.containsValue(shortened))
			if (!fInputsToLabels.getKey(shortened).equals(original))
				return true;
		return false;
	}

	/**
	 * Each whitespace character is dropped and the character after it is upper-cased, so "due
	 * date" becomes "dueDate". Trimming first means the last character is never whitespace, so j+1
	 * stays in range.
	 */
	private String convertWhitespaceToCamelCase(String s) {
		StringBuilder result = new StringBuilder();
		s = s.trim();
		for (int j = 0; j < s.length(); j++) {
			if (Character.isWhitespace(s.charAt(j))) {
				j++;
				result.append(Character.toUpperCase(s.charAt(j)));
			} else
				result.append(s.charAt(j));

		}
		return result.toString();
	}

	/**
	 * Returns a's character at the first index where a and b differ, or a's next character when b
	 * is a prefix of a. Gives null when a is a prefix of b or equal to it. For example,
	 * "SeverityLevel" against "Severity" gives 'L'.
	 */
	private Character getFirstNonWhitespaceDifference(String a, String b) {
		int i;
		int minLength = a.length() < b.length() ? a.length() : b.length();
		for (i = 0; i < minLength; ++i)
			if (a.charAt(i) != b.charAt(i))
				return a.charAt(i);
		if (a.length() > minLength)
			return a.charAt(minLength);
		return null;
	}

	@SuppressWarnings("boxing")
	private String handleProperSubstringCollision(String otherName) {
		String label = fInputsToLabels.get(otherName);

		Integer currCount = fLabelsToUsageCount.get(label);
		if (currCount == null)
			currCount = 1;
		currCount++;

		fLabelsToUsageCount.put(label, currCount);

		return label.concat(currCount.toString());

	}

	/**
	 * Appends the differing character of the new input and repeats while the longer label still
	 * collides. For example, "SeverityLevel" clashes with "Severity" on "Severi" and becomes
	 * "SeveriL".
	 */
	private String resolveCollision(String originalName, String previousLabel) {
		String otherName = fInputsToLabels.getKey(previousLabel);
		String curr = new String(previousLabel);

		Character diff = getFirstNonWhitespaceDifference(originalName, otherName);

		if (diff == null)
			return handleProperSubstringCollision(otherName);

		curr = curr + diff;
		if (collidesWithExistingLabel(originalName, curr))
			return resolveCollision(originalName, curr);
		return curr;

	}

	/**
	 * Cuts to at most MAX_NAME_CUTOFF characters, so "Priority" becomes "Priori". Names that are
	 * short enough are returned unchanged.
	 */
	private String shortenNameToCutoffLength(String name) {

		String result = name;

		if (name.length() <= MAX_NAME_CUTOFF)
			return result;

		result = name.substring(0, MAX_NAME_CUTOFF);

		// only trim from ends
		return result.trim();
	}

}
