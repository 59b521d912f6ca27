/*
 * Renders the non-externalized strings problem as HTML text in a StringBuffer. appendProblem sorts
 * the problem object's file list by name, writes a singular or plural heading, and links at most
 * ten files. When more files remain, it adds one hyperlink that shows the whole list.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver;

import com.ibm.team.process.common.advice.IAdvisorInfo;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.osgi.util.NLS;

public class ProhibitNonexternalizedStringsDetailProvider extends
		AbstractFileAdvisorDetailProvider {

	public ProhibitNonexternalizedStringsDetailProvider(IAdvisorInfo info) {
		super(info);
	}
	
	protected void appendProblem(IAdvisorInfo info, StringBuffer sb) {
		final List filesWithNonexternalizedStrings = (List) info.getProblemObject();

		// The sort works in place on the list held by the info, so showAllFiles and any later
		// reader of the problem object see sorted order. A pair that is not two IFiles compares as
		// equal.
		Collections.sort(filesWithNonexternalizedStrings, new Comparator() {
			public int compare(Object o1, Object o2) {
				if ((o1 instanceof IFile) && (o2 instanceof IFile)) {
					// The default locale's collator sorts alphabetically rather than by character
					// code, so "b.java" comes before "C.java", unlike with String.compareTo.
					RuleBasedCollator col = (RuleBasedCollator)Collator.getInstance();
					return col.compare(((IFile)o1).getName(), ((IFile)o2).getName());
				} 
				return 0;
			}});
		
		int numFiles = filesWithNonexternalizedStrings.size();
		
		if (numFiles > 0) {
			
			// Example: 13 files give the plural heading bound with 13, ten file links, and then a
			// link whose text is bound with 3.
			final int maxFilesToShow = 10;
			
			if (numFiles == 1) {
				sb.append(Messages.ProhibitNonexternalizedStringsDetailProvider_0);
			} else {
				sb.append(NLS.bind(Messages.ProhibitNonexternalizedStringsDetailProvider_1, Integer.valueOf(numFiles)));
			}
			
			// The loop stops at the list size or at ten, whichever is smaller.
			for (int j = 0; j < filesWithNonexternalizedStrings.size() && j < maxFilesToShow; j++) {
				IFile file = (IFile) filesWithNonexternalizedStrings.get(j);
				sb.append("<br>&nbsp;&nbsp;"); //$NON-NLS-1$
				appendFileLink(sb, file);
			}
			if (numFiles > maxFilesToShow) {
				sb.append("<br>&nbsp;&nbsp;"); //$NON-NLS-1$
				appendHyperlink(NLS.bind(Messages.ProhibitNonexternalizedStringsDetailProvider_2, Integer.valueOf(numFiles-maxFilesToShow)), Messages.ProhibitNonexternalizedStringsDetailProvider_3, sb,
						new Runnable() {
							public void run() {
								showAllFiles(filesWithNonexternalizedStrings);
							}});
			}
			
		}
	}

}
