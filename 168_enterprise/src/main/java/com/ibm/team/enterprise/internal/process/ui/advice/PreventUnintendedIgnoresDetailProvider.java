/*
 * Renders the detail text for advice whose problem object is a list of shareables. Each shareable
 * is adapted to a workspace file, and the files are sorted by name with the default locale's
 * collator. The message gets a heading, then links to at most ten files. When there are more
 * files, a final hyperlink gives the number left out, and running it passes the whole sorted list
 * to showAllFiles.
 */
package com.ibm.team.enterprise.internal.process.ui.advice;

import com.ibm.team.enterprise.internal.process.ui.advice.nls.Messages;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.ide.ui.process.AbstractFileAdvisorDetailProvider;
import com.ibm.team.process.common.advice.IAdvisorInfo;

import java.text.Collator;
import java.text.RuleBasedCollator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class PreventUnintendedIgnoresDetailProvider extends AbstractFileAdvisorDetailProvider {

	public PreventUnintendedIgnoresDetailProvider(IAdvisorInfo element) {
		super(element);
	}

	@Override
	protected void appendProblem(IAdvisorInfo adviceElement, final StringBuffer message, IProgressMonitor monitor) {
		// The problem object must be a List whose entries are IShareable; any other entry type
		// fails the cast in the loop below.
		final List shareablesWithUnintendedIgnores = (List)adviceElement.getProblemObject();
		
		final List filesWithUnintendedIgnores = new ArrayList();
		for(Object shareable : shareablesWithUnintendedIgnores) {
			filesWithUnintendedIgnores.add(((IShareable) shareable).getAdapter(IFile.class));
		}
		
		// sort files on name
        Collections.sort(filesWithUnintendedIgnores, new Comparator<Object>() {
            public int compare(Object arg0, Object arg1) {
                // Only pairs of IFile entries are ordered; if either side is not an IFile, for
                // example when the adapter lookup gave null, the pair compares as equal, and since
                // Collections.sort is stable such entries keep their relative order.
                if (arg0 instanceof IFile && arg1 instanceof IFile) {
                    RuleBasedCollator c = (RuleBasedCollator) Collator.getInstance();
                    return c.compare(((IFile) arg0).getName(), ((IFile) arg1).getName());
                }
                return 0;
            }
        });

        final int numFiles = filesWithUnintendedIgnores.size();
        
        if(numFiles > 0) {
	        final int maxFilesToShow = 10;
	        
	        // One file gets the fixed singular heading; otherwise the count is bound into the
	        // plural heading, and an empty list appends nothing at all.
	        if(numFiles == 1) {
	        	message.append(Messages.PreventUnintendedIgnoresDetailProvider_0);
	        }
	        else {
	        	message.append(NLS.bind(Messages.PreventUnintendedIgnoresDetailProvider_1, Integer.valueOf(numFiles)));
	        }
	
	        for (int i = 0; i < filesWithUnintendedIgnores.size() && i < maxFilesToShow; i++) {
	        	IFile file = (IFile) filesWithUnintendedIgnores.get(i);
		
	    		message.append("<br>&nbsp;&nbsp;"); //$NON-NLS-1$
		        appendFileLink(message, file);
	        }
	
	        // With 13 files, links for indices 0 to 9 are written and this link is bound with 13 -
	        // 10 = 3.
	        if (numFiles > maxFilesToShow) {
	    		message.append("<br>&nbsp;&nbsp;"); //$NON-NLS-1$
	            appendHyperlink(NLS.bind(Messages.PreventUnintendedIgnoresDetailProvider_2, Integer.valueOf(numFiles-maxFilesToShow)), 
	            		Messages.PreventUnintendedIgnoresDetailProvider_3, 
	            		message, 
	            		new Runnable() {
	            			public void run() {
	            				showAllFiles(filesWithUnintendedIgnores);
	            			}
	            		});
	        }
        }
	}
}
