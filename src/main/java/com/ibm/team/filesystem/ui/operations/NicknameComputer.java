package com.ibm.team.filesystem.ui.operations;

import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Produces short nicknames for display names, either as an initial plus a truncated last name or
 * as the characters that distinguish a string from the others at the same position. Every nickname
 * is then made unique within its map.
 */
public class NicknameComputer {
	private static final int MAX_NAME_CHARS= 4;

	/**
	 * Maps each key to its initials. Equal initials are left in place for disambiguateDuplicates
	 * to number.
	 */
	private static <T> Map<T, String> computeInitials(Map<T, String> contributorNames) {
		Map<T, String> result= NewCollection.hashMap();
		for(Map.Entry<T, String> next : contributorNames.entrySet()) {
			// Extract the initials for this contributor
			result.put(next.getKey(), computeInitials(next.getValue()));
		}
		return result;
	}

	/**
	 * Worked example: "John Smith" gives last name start 5, length 5. Whitespace was seen, so the
	 * result is 'J' plus 3 chars, "JSmi". "Alexander" has no whitespace, so all 4 chars go to the
	 * name, "Alex". An empty string gives "".
	 */
	private static String computeInitials(String value) {
		int lastNameStart= 0;
		int lastNameLength= 0;
		{
			boolean parsingWhitespace= true;
			boolean everFoundWhitespace= false;
			// Find the LAST name (chars following the last whitespace char)
			for(int idx= 0; idx < value.length(); idx++) {
				char nextChar= value.charAt(idx);
				if(Character.isWhitespace(nextChar)) {
					parsingWhitespace= true;
					everFoundWhitespace= true;
				}
				else {
					// Any non-whitespace char after whitespace restarts the candidate, so only the
					// final run of non-whitespace survives, even with trailing spaces.
					if(parsingWhitespace) {
						lastNameStart= idx;
						lastNameLength= 1;
					}
					else {
						lastNameLength++;
					}
					parsingWhitespace= false;
				}
			}

			// Now construct an abbreviation of the last name. The tricky part is that we want to
			// include
			// the first initial if and only if there were multiple names. Otherwise, we expect to
			// have up to
			// four characters available for the name.
			StringBuffer result= new StringBuffer(MAX_NAME_CHARS + 1);

			if(value.length() > 0) {
				if(everFoundWhitespace) {
					result.append(value.charAt(0));
				}
				int availableForLastname= MAX_NAME_CHARS;
				if(everFoundWhitespace) {
					availableForLastname--;
				}

				int usedLength= Math.min(lastNameLength, availableForLastname);
				result.append(value.substring(lastNameStart, lastNameStart + usedLength));
			}

			return result.toString();
		}
	}

	/**
	 * This method returns a {@link Map} providing nicknames for the given names {@link Map}. A
	 * nickname is an abbreviated form of the name.
	 *
	 * @param contributorNames
	 * @return a {@link Map} that provides nicknames for each of the values in the
	 *         contributorNames parameter
	 */
	public static <T> Map<T, String> computeNicknames(Map<T, String> contributorNames) {
		// Initials must be built for every key before duplicates can be detected across the whole
		// map.
		Map<T, String> work= computeInitials(contributorNames);
		disambiguateDuplicates(work);
		return work;
	}

	/**
	 * This method provides a more sophisticated, and more expensive, alternative to
	 * computeNicknames. The goal of this function is to compute a group of similar strings as well
	 * as possible. Ideally, it will return the most representative substring of each of the fully
	 * qualified names (subject to length constraints). It favors terseness and
	 * identifiability.
	 *
	 * @param strings
	 *            a {@link Map} of String values, each identified by key of type T
	 * @return a {@link Map} of shortform names, one for each member of the input set
	 */
	public static <T> Map<T, String> computeShortform(Map<T, String> strings) {
		// Find the longest string
		int longestString= 0;
		for(Map.Entry<T, String> next : strings.entrySet()) {
			String nextString= next.getValue();
			if(nextString.length() > longestString) {
				longestString= nextString.length();
			}
		}

		@SuppressWarnings("unchecked")
		Map<Character, Integer>[] map= new Map[longestString];
		for(int idx= 0; idx < map.length; idx++) {
			map[idx]= new HashMap<Character, Integer>();
		}

		for(Map.Entry<T, String> next : strings.entrySet()) {
			String nextString= next.getValue();
			for(int idx= 0; idx < nextString.length(); idx++) {
				char nextChar= nextString.charAt(idx);
				int value= getInt(map[idx], nextChar);
				map[idx].put(nextChar, value + 1);
			}
		}

		Map<T, String> result= NewCollection.hashMap();

		for(Map.Entry<T, String> next : strings.entrySet()) {
			StringBuffer nextBuf= new StringBuffer();
			String nextString= next.getValue();
			int used= 0; // Don't let the generated strings get longer than four characters.
			// used counts kept chars and idx counts scanned chars. A string stops after 4 kept
			// chars even if more of it remains.
			for(int idx= 0; used < MAX_NAME_CHARS && idx < nextString.length(); idx++) {
				char nextChar= nextString.charAt(idx);
				if(!Character.isWhitespace(nextChar)) {
					int occurs= getInt(map[idx], nextChar);
					// A char is kept only if at most strings.size()/3 other strings share it in
					// this column (integer division). With 9 strings a char is kept if it occurs
					// up to 4 times. With 2 strings, any char the two share is dropped. The result
					// can be empty and is then numbered below.
					if(occurs - 1 <= strings.size() / 3) {
						nextBuf.append(nextChar);
						used++;
					}
				}
			}
			result.put(next.getKey(), nextBuf.toString());
		}

		disambiguateDuplicates(result);
		return result;
	}

	private static int getInt(Map<Character, Integer> map, char nextChar) {
		if(map.containsKey(nextChar)) {
			return map.get(nextChar);
		}
		return 0;
	}

	/**
	 * Every key in a group sharing a name gets a numeric suffix, the first included. For example,
	 * two "JSmi" become "JSmi0" and "JSmi1".
	 */
	private static <T> void disambiguateDuplicates(Map<T, String> work) {
		// Disambiguate any resulting duplicates
		Map<String, List<T>> duplicates= CollectionUtil.invertMap(work);
		Set<String> generatedNames= NewCollection.hashSet();
		for(Map.Entry<String, List<T>> next : duplicates.entrySet()) {
			if(next.getValue().size() < 2) {
				continue;
			}

			int counter= 0;
			for(T dupe : next.getValue()) {
				String proposal;
				do {
					// counter is not reset between members of a group, so each proposal in the
					// group differs.
					proposal= new StringBuilder(next.getKey()).append(counter++).toString();
				}
				while(duplicates.containsKey(proposal) || generatedNames.contains(proposal));
				generatedNames.add(proposal);
				work.put(dupe, proposal);
			}
		}
	}

	/**
	 * Compute a short form (nickname) for each input string. All whitespace and tabs are stripped
	 * from the input string. If the converted input string is longer than the maxLength, truncate
	 * the string to fit. The shortform result may collide with some other converted short form
	 * string. In that case, each colliding name will be concatenated with a '-' and the number of
	 * collisions with that name
	 *
	 * @param <T>
	 * @param strings
	 * @param maxLength
	 * @return A {@link Map} of {@link String} short form names
	 */
	public static <T> Map<T, String> computeShortform(Map<T, String> strings, int maxLength) {
		// Insertion order is kept, so the numbering below follows the input map's iteration order.
		Map<T, String> result= new LinkedHashMap<T, String>();

		// remove all whitespace and tabs
		// truncate total length of converted value to maxLength
		for(Map.Entry<T, String> next : strings.entrySet()) {
			String nextString= next.getValue();
			// Null values are kept as null and are never counted as duplicates.
			if(nextString != null) {
				// remove all whitespace
				nextString= nextString.replaceAll("\\s", ""); //$NON-NLS-1$

				// remove tabs
				nextString= nextString.replaceAll("\\t", ""); //$NON-NLS-1$

				// truncate total length of name
				if(nextString.length() > maxLength) {
					nextString= nextString.substring(0, maxLength);
				}
			}

			result.put(next.getKey(), nextString);
		}

		// detect duplicates produced from the conversion above
		Map<String, Integer> occurrenceMap= new HashMap<String, Integer>();
		for(Map.Entry<T, String> next : result.entrySet()) {
			String resultString= next.getValue();
			Integer occurenceCount= 0;
			if(resultString != null) {
				occurenceCount= occurrenceMap.get(resultString);
				occurenceCount= (occurenceCount != null) ? ++occurenceCount : 1;
				occurrenceMap.put(resultString, occurenceCount);
			}
		}

		// remove unique strings from occurrenceMap
		Set<Map.Entry<String, Integer>> occurrenceEntries= occurrenceMap.entrySet();
		Iterator<Map.Entry<String, Integer>> iterator= occurrenceEntries.iterator();
		while(iterator.hasNext()) {
			Map.Entry<String, Integer> entry= iterator.next();
			// Only names that occur more than once stay in occurrenceMap.
			if(entry.getValue().intValue() == 1) {
				iterator.remove();
			}
		}

		if(occurrenceMap.size() > 0) {
			// duplicatesMap counts down per name while occurrenceMap keeps the totals. The suffix
			// room therefore stays fixed for a group: with 10 duplicates, 3 chars are reserved for
			// both "-10" and "-9".
			Map<String, Integer> duplicatesMap= new HashMap<String, Integer>(occurrenceMap);
			for(Map.Entry<T, String> next : result.entrySet()) {
				String resultString= next.getValue();
				if(resultString != null) {
					Integer occurrenceCount= occurrenceMap.get(resultString);
					if(occurrenceCount != null) {
						// create our extension string based on the duplicate count
						Integer duplicateCount= duplicatesMap.get(resultString);
						// The first in iteration order gets the highest number. Three "ProjectA"
						// with maxLength 8 become "Projec-3", "Projec-2" and "Projec-1".
						String suffix= new StringBuilder("-").append(duplicateCount.toString()) //$NON-NLS-1$
								.toString();

						// the length of the extension string is the sum of:
						// * the length of the occurrence count
						// * the length of the hyphen (always 1)
						int suffixLength= occurrenceCount.toString().length() + 1;

						// truncate the current result value to accommodate
						// the extension string
						String updatedString;
						int length= resultString.length();
						// If trimming would leave fewer than 2 chars, up to 2 chars are kept
						// instead. "abc" with 3 duplicates becomes "ab-3", which is longer than
						// maxLength.
						if((length - suffixLength) > 1) {
							updatedString= resultString.substring(0, length - suffixLength);
						}
						else {
							updatedString= resultString.substring(0, (length > 2) ? 2 : length);
						}

						// apply the extension string to the current result value
						updatedString= new StringBuilder(updatedString).append(suffix).toString();

						// update current result value
						result.put(next.getKey(), updatedString);

						// update the instance count for this value
						duplicatesMap.put(resultString, duplicateCount - 1);
					}
				}
			}
		}

		// disambiguate any duplicates that still exist
		if(occurrenceMap.size() > 0) {
			disambiguateDuplicates(result);
		}
		return result;
	}
}
