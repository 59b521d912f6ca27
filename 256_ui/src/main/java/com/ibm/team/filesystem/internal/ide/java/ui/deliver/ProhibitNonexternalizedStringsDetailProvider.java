/*
 * Renders the HTML detail text for a non-externalized-strings problem. The problem object is taken
 * as a list of IFile, sorted by file name, and written as a header followed by at most ten file
 * links. When more files exist, one further hyperlink opens the full list through the inherited
 * showAllFiles, alongside the inherited appendFileLink and appendHyperlink.
 */
package com.ibm.team.filesystem.internal.ide.java.ui.deliver;

import com.ibm.team.filesystem.ide.ui.process.AbstractFileAdvisorDetailProvider;
import com.ibm.team.process.common.advice.IAdvisorInfo;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class ProhibitNonexternalizedStringsDetailProvider extends AbstractFileAdvisorDetailProvider {

    public ProhibitNonexternalizedStringsDetailProvider(IAdvisorInfo problem) {
        super(problem);
    }

    protected void appendProblem(IAdvisorInfo problem, final StringBuffer buffer, IProgressMonitor monitor) {
        final List filesWithNonexternalizedStrings = (List) problem.getProblemObject();
        // Sorts the problem's list in place by file name using the default locale's collator; any
        // pair that is not two IFile objects compares as equal.
        Collections.sort(filesWithNonexternalizedStrings, new Comparator() {
            public int compare(Object o1, Object o2) {
                if ((o1 instanceof IFile) && (o2 instanceof IFile)) {
                    RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance();
                    return collator.compare(((IFile) o1).getName(), ((IFile) o2).getName());
                }
                return 0;
            }
        });
        int numFiles = filesWithNonexternalizedStrings.size();
        if (numFiles > 0) {
            int maxFilesToShow = 10;
            // A single file gets the unparameterized message; otherwise the count is bound into
            // the header, so 13 files binds 13.
            if (numFiles == 1) {
                buffer.append(Messages.ProhibitNonexternalizedStringsDetailProvider_0);
            } else {
                buffer.append(NLS.bind(Messages.ProhibitNonexternalizedStringsDetailProvider_1, Integer.valueOf(numFiles)));
            }
            for (int i = 0; i < filesWithNonexternalizedStrings.size() && i < maxFilesToShow; i++) {
                IFile file = (IFile) filesWithNonexternalizedStrings.get(i);
                buffer.append("<br>&nbsp;&nbsp;"); //$NON-NLS-1$
                appendFileLink(buffer, file);
            }

            // With 13 files the loop above wrote links for the first ten names, so this link's
            // label is bound with 3; running it passes the complete sorted list, not just the
            // remainder, to showAllFiles.
            if (numFiles > maxFilesToShow) {
                buffer.append("<br>&nbsp;&nbsp;"); //$NON-NLS-1$
                appendHyperlink(NLS.bind(Messages.ProhibitNonexternalizedStringsDetailProvider_2, Integer.valueOf(numFiles - maxFilesToShow)), Messages.ProhibitNonexternalizedStringsDetailProvider_3, buffer, new Runnable() {
                    public void run() {
                        showAllFiles(filesWithNonexternalizedStrings);
                    }
                });
            }
        }
    }

}
