/*
 * Fetches a display title for an element off the UI thread and sets it on a focus tooltip. Each
 * new request cancels the job held in the static field before scheduling its own. The background
 * half resolves a URI element through the hyperlink resolver and asks the element's domain adapter
 * for a title. It stores that title in a field, which the UI half reads and applies.
 */
package com.ibm.team.jface.internal.tooltip;

import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.jface.preview.DomainAdapter;
import com.ibm.team.jface.preview.DomainAdapterUtils;
import com.ibm.team.jface.preview.IDomainAdapter;
import com.ibm.team.jface.util.UIUpdaterJob;

import java.net.URI;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Utility class for tooltip functions.
 * 
 */
public class TooltipUtils {

	private static UIUpdaterJob fgCurrentUpdater;
	
	public static void updateTooltipTitle(final Object elementToTitle, final Tooltip tooltip) {
		if (!(tooltip instanceof FocusTooltip)) {
			return;
		}
		if (tooltip instanceof NavigatorFocusTooltip) {
			return;
		}
		// The cancel happens before the null check, so passing null still stops a pending title
		// update.
		if (fgCurrentUpdater != null) {
			fgCurrentUpdater.cancel();
		}
		if (elementToTitle == null) {
			return;
		}
		
		fgCurrentUpdater = new UIUpdaterJob("") { //$NON-NLS-1$
			private String title;
		
			public IStatus runInBackground(IProgressMonitor monitor) {
				if (monitor.isCanceled()) {
					return Status.CANCEL_STATUS;
				}
				Object element = elementToTitle;
				if (element instanceof URI) {
					try {
						// If resolution throws, the unresolved URI itself goes on to the
						// domain-adapter lookup.
						element = Hyperlinks.resolve((URI) element, null, monitor);
					} catch (CoreException e) {
						// keep the unresolved URI
					}
				}
				if (monitor.isCanceled() || element == null) {
					return Status.CANCEL_STATUS;
				} 
				IDomainAdapter domainAdapter = DomainAdapterUtils.getDomainAdapter(element);
				if (domainAdapter != null && !monitor.isCanceled()) {
					IDomainAdapter.Info info = new IDomainAdapter.Info();
					info.isFocusTooltip = true;
					// DomainAdapter instances get the info flag marking a focus tooltip; other
					// adapters use the plain overload.
					if (domainAdapter instanceof DomainAdapter) {
							title = ((DomainAdapter) domainAdapter).generateTitle(element, info);
					} else {
						title = domainAdapter.generateTitle(element);
					}
				}
				return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
			}
			
			public IStatus runInUI(IProgressMonitor monitor) {
				if (title != null && !monitor.isCanceled()) {
					((FocusTooltip)tooltip).setTitle(title);
				}
				return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
			}
		};
		fgCurrentUpdater.setSystem(true);
		fgCurrentUpdater.schedule();
	}
	
}
