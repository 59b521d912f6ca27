/*
 * Renders the unused-imports problem as HTML text: it sorts the listed files by name, writes a
 * singular or plural heading, and links up to ten files. If more files remain, it adds a link that
 * shows the full list.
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

public class ProhibitUnusedImportsDetailProvider extends
		AbstractFileAdvisorDetailProvider {

	public ProhibitUnusedImportsDetailProvider(IAdvisorInfo info) {
		super(info);
	}
	
	protected void appendProblem(IAdvisorInfo info, StringBuffer sb) {
		final List filesWithUnusedImports = (List) info.getProblemObject();

		// The sort reorders the problem object's own list in place. Elements that are not IFile
		// compare as equal to everything.
		Collections.sort(filesWithUnusedImports, new Comparator() {
			public int compare(Object o1, Object o2) {
				if ((o1 instanceof IFile) && (o2 instanceof IFile)) {
					RuleBasedCollator col = (RuleBasedCollator)Collator.getInstance();
					// Collation follows the default locale, so case does not decide order the way
					// character codes would.
					return col.compare(((IFile)o1).getName(), ((IFile)o2).getName());
				} 
				return 0;
			}});
		
		int numFiles = filesWithUnusedImports.size();
		
		if (numFiles > 0) {
			
			// Example: 25 files produce ten links and an overflow link bound with 15.
			final int maxFilesToShow = 10;
			
			if (numFiles == 1) {
				sb.append(Messages.ProhibitUnusedImportsDetailProvider_0);
			} else {
				sb.append(NLS.bind(Messages.ProhibitUnusedImportsDetailProvider_1, Integer.valueOf(numFiles)));
			}
			
			// The loop bound is the list size or ten, whichever is smaller.
			for (int j = 0; j < filesWithUnusedImports.size() && j < maxFilesToShow; j++) {
				IFile file = (IFile) filesWithUnusedImports.get(j);
				sb.append("<br>&nbsp;&nbsp;"); //$NON-NLS-1$
				appendFileLink(sb, file);
			}
			if (numFiles > maxFilesToShow) {
				sb.append("<br>&nbsp;&nbsp;"); //$NON-NLS-1$
				appendHyperlink(NLS.bind(Messages.ProhibitUnusedImportsDetailProvider_2, Integer.valueOf(numFiles-maxFilesToShow)), Messages.ProhibitUnusedImportsDetailProvider_3, sb,
						new Runnable() {
							public void run() {
								showAllFiles(filesWithUnusedImports);
							}});
			}
			
		}
	}

}
