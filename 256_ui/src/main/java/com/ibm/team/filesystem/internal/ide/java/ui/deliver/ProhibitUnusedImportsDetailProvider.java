/*
 * Builds the HTML detail for the unused-imports problem from the List of IFile that
 * ProhibitUnusedImportsAdvisor stores as the problem object. The list is sorted by name and
 * introduced by a singular or count-bound header, with at most ten file links after it; any
 * surplus produces a link that opens every file through showAllFiles.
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

public class ProhibitUnusedImportsDetailProvider extends AbstractFileAdvisorDetailProvider {

    public ProhibitUnusedImportsDetailProvider(IAdvisorInfo problem) {
        super(problem);
    }

    protected void appendProblem(IAdvisorInfo problem, final StringBuffer buffer, IProgressMonitor monitor) {
        final List filesWithUnusedImports = (List) problem.getProblemObject();
        // Orders by file name under the default locale's collation; only IFile pairs are compared,
        // and anything else ties.
        Collections.sort(filesWithUnusedImports, new Comparator() {
            public int compare(Object o1, Object o2) {
                if ((o1 instanceof IFile) && (o2 instanceof IFile)) {
                    RuleBasedCollator collator = (RuleBasedCollator) Collator.getInstance();
                    return collator.compare(((IFile) o1).getName(), ((IFile) o2).getName());
                }
                return 0;
            }
        });
        int numFiles = filesWithUnusedImports.size();
        if (numFiles > 0) {
            // Caps the inline list: with 25 files, ten links are written here and the overflow
            // link below is bound with 15.
            int maxFilesToShow = 10;
            if (numFiles == 1) {
                buffer.append(Messages.ProhibitUnusedImportsDetailProvider_0);
            } else {
                buffer.append(NLS.bind(Messages.ProhibitUnusedImportsDetailProvider_1, Integer.valueOf(numFiles)));
            }
            for (int i = 0; i < filesWithUnusedImports.size() && i < maxFilesToShow; i++) {
                IFile file = (IFile) filesWithUnusedImports.get(i);
                buffer.append("<br>&nbsp;&nbsp;"); //$NON-NLS-1$
                appendFileLink(buffer, file);
            }

            if (numFiles > maxFilesToShow) {
                buffer.append("<br>&nbsp;&nbsp;"); //$NON-NLS-1$
                // The overflow link's runnable captures the final list and hands all entries,
                // including the ten already shown, to showAllFiles.
                appendHyperlink(NLS.bind(Messages.ProhibitUnusedImportsDetailProvider_2, Integer.valueOf(numFiles - maxFilesToShow)), Messages.ProhibitUnusedImportsDetailProvider_3, buffer, new Runnable() {
                    public void run() {
                        showAllFiles(filesWithUnusedImports);
                    }
                });
            }
        }
    }

}
