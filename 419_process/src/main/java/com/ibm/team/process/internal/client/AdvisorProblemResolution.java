/*
 * Wraps one contributed problem resolution from the extension registry. The label and description
 * come straight from configuration element attributes. The behavior is delegated to an
 * IAdvisorProblemResolutionDelegate, which is created from the element's class attribute when
 * first needed. run executes the delegate under SafeRunner and, when it reports success, records
 * on the operation advice manager that the resolution was applied to the problem. Failures to
 * create the extension are logged, not thrown.
 */
package com.ibm.team.process.internal.client;

import com.ibm.team.process.client.IAdvisorProblemResolution;
import com.ibm.team.process.client.IAdvisorProblemResolutionDelegate;
import com.ibm.team.process.client.ProcessClient;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.internal.common.advice.runtime.OperationAdviceManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;

public class AdvisorProblemResolution implements IAdvisorProblemResolution {
	private IConfigurationElement fConfigurationElement;
	/**
	 * The delegate, or <code>null</code> if not yet instantiated
	 */
	private IAdvisorProblemResolutionDelegate fDelegate;

	/**
	 * Set by getDelegate once it has attempted creation, so getDelegate does not retry a failing
	 * extension; run does not consult this flag.
	 */
	private boolean fDelegateLoaded = false;

	private static final String ATTR_DESCRIPTION = "description"; //$NON-NLS-1$
	private static final String ATTR_LABEL = "label"; //$NON-NLS-1$
	private static final String ATTR_CLASS = "class"; //$NON-NLS-1$

	public AdvisorProblemResolution(IConfigurationElement configurationElement) {
		fConfigurationElement = configurationElement;
	}

	public String getLabel() {
		return (String) fConfigurationElement.getAttribute(ATTR_LABEL);
	}

	public String getDescription() {
		return (String) fConfigurationElement.getAttribute(ATTR_DESCRIPTION);
	}

	public void run(final IAdvisorInfo problem, final IProgressMonitor monitor) {
		// run creates the delegate itself whenever the field is still null, even after getDelegate
		// has failed, so each run tries creation again.
		if (fDelegate == null) {
			try {
				fDelegate = (IAdvisorProblemResolutionDelegate) fConfigurationElement
						.createExecutableExtension(ATTR_CLASS);
			} catch (CoreException exception) {
				InternalProcessClient.log(exception.getStatus());
			}
		}
		if (fDelegate != null) {
			// SafeRunner routes exceptions from the delegate to the empty handleException below
			// instead of passing them to the caller; in that case no resolution is recorded.
			SafeRunner.run(new ISafeRunnable() {
				public void run() throws Exception {
					boolean result = fDelegate.run(problem, monitor);
					// If the solution was executed successfully we need to
					// remember this for future calls to getResolutions
					if (result) {
						((OperationAdviceManager) ProcessClient
								.getOperationAdviceManager())
								.setResolutionApplied(problem, result);
					}
				}

				public void handleException(Throwable exception) {
				}
			});
		}
		// The monitor is completed on every path, including when no delegate could be created.
		monitor.done();
	}

	/**
	 * Returns false when the delegate cannot be created, so getResolutions in the manager leaves
	 * such resolutions out.
	 */
	public boolean mayBeApplicable(IAdvisorInfo problem) {
		IAdvisorProblemResolutionDelegate delegate = getDelegate();
		if (delegate != null)
			return delegate.mayBeApplicable(problem);
		else
			return false;
	}

	public IConfigurationElement getConfigurationElement() {
		return fConfigurationElement;
	}

	/**
	 * Synchronized lazy creation that tries once; after a failed attempt it returns null until run
	 * manages to create the delegate.
	 */
	private synchronized IAdvisorProblemResolutionDelegate getDelegate() {
		if (fDelegate == null && !fDelegateLoaded) {
			try {
				fDelegateLoaded = true;
				fDelegate = (IAdvisorProblemResolutionDelegate) fConfigurationElement
						.createExecutableExtension(ATTR_CLASS);
			} catch (CoreException exception) {
				InternalProcessClient.log(exception.getStatus());
			}
		}
		return fDelegate;
	}

}
