package com.ibm.team.enterprise.systemdefinition.ui.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DatasetTools {

	/**
	 * Formats the given dataset name.
	 * @param dataset The name used for the dataset (may include member)
	 * @return The formatted name with qualifiers capitalized (if not substitution variable)
	 */
	public static final String getFormattedName(String dataset) {
		// A null name is returned unchanged.
		if (dataset == null) {
			return dataset;
		}

		if (dataset.contains(".")) {

			// Replace '.' with a unique string to avoid conflicts with periods in substitution variables
			// matches ${...} variables (including periods)
			// this regular expression protects substitution variables from uppercasing (e.g., ${myqual}.prod.source to ${myqual}.PROD.SOURCE)

			// This pattern leads the workaround of protecting substitution variables by swapping periods with a unique string and replacing back afterwards
			Pattern p = Pattern.compile("(.*)(\\$\\{?.*?(?:}|$))"); //$NON-NLS-1$
			Matcher m = p.matcher(dataset);

			// StringBuffer is used because Matcher.appendReplacement accepts one.
			StringBuffer scrubbed = new StringBuffer();

			while (m.find()) { // only matches on substitution variables
				// periods within variables are replaced with a unique string
				m.appendReplacement(scrubbed, (m.group(1)
						// swap '.' with ++||++
						+ m.group(2).replace(".", "++||++")) //$NON-NLS-1$ //$NON-NLS-2$
						// make appendReplacement happy
						.replace("\\", "\\\\") //$NON-NLS-1$//$NON-NLS-2$
						.replace("$", "\\$")); //$NON-NLS-1$//$NON-NLS-2$
			}
			// append remainder of dataset string to scrubbed string
			m.appendTail(scrubbed);

			// split drops trailing empty strings, so "a.b." yields ["a", "b"]. The trailing period
			// is restored from the original string below.
			String[] tokens = scrubbed.toString().split("\\."); //$NON-NLS-1$

			StringBuilder result = new StringBuilder();
			int end = tokens.length - 1;
			int index = 0;
			for (String qual : tokens) {

				// Variables not capitalized
				if (!(qual.startsWith("${"))) { //$NON-NLS-1$
					qual = qual.toUpperCase();
				}
				
				// The trailing period is checked on the original input because the tokens no
				// longer carry it. For example, "a.b." gives "A.B.".
				if (index == end && dataset.endsWith(".")) { //$NON-NLS-1$

					// Include empty last qualifier string if user added a trailing '.'
					// Check original string instead
					qual += "."; //$NON-NLS-1$
				}
				tokens[index] = qual;
				index++;
			}

			// put string back together

			// append a '.' after every token except the last one
			for (int i = 0; i < tokens.length - 1; i++) {
				result.append(tokens[i]).append("."); //$NON-NLS-1$
			}
			// check last item
			result.append(tokens[tokens.length - 1]);

			// Periods inside the protected variable were swapped out so that the variable stays a
			// single token through the split. For example, "${a.b}.src" gives "${a.b}.SRC".
			return result.toString().replace("++||++", "."); //$NON-NLS-1$ //$NON-NLS-2$

		} else {

			// case where dataset doesn't contain a '.'

			if (dataset.startsWith("${")) { //$NON-NLS-1$
				// A name without periods is uppercased whole unless it starts with "${".
				return dataset;
				
			} else {
				return dataset.toUpperCase(); 
			}
		}
	}
}
