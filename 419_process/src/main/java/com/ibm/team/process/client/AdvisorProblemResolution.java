package com.ibm.team.process.client;

import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.internal.client.InternalProcessClient;
import com.ibm.team.process.internal.common.advice.runtime.OperationAdviceManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.SafeRunner;

/**
 * Models a contributed advisor problem resolution and provides access to all details of
 * the problem resolution instance.
 * <p>
 * This class is not intended to be subclassed or instantiated by clients.
 *
 * @see ProcessClient#getOperationAdviceManager()
 */

public class AdvisorProblemResolution
{
	private static final String ATTR_DESCRIPTION = "description"; //$NON-NLS-1$

	private static final String ATTR_LABEL = "label"; //$NON-NLS-1$

	private static final String ATTR_CLASS = "class"; //$NON-NLS-1$

	private IConfigurationElement fConfigurationElement;

	private IAdvisorProblemResolutionDelegate fDelegate;

	/**
	 * Set before the first load attempt in getDelegate, so a delegate that fails to load is not
	 * created again there. run() does not check this flag.
	 */
	private boolean fDelegateLoaded = false;

	/**
	 * Creates an <code>AdvisorProblemResolution</code> based on the passed <code>IConfigurationElement</code>.
	 *
	 * @param configurationElement The <code>IConfigurationElement</code> defining the advisor problem resolution.
	 */
	public AdvisorProblemResolution( IConfigurationElement configurationElement ) {
		super();
		this.fConfigurationElement = configurationElement;
	}

	/**
	 * Returns the label of this advisor problem resolution.
	 *
	 * @return The label.
	 */
	public String getLabel( ) {
		return this.fConfigurationElement.getAttribute( ATTR_LABEL );
	}

	/**
	 * Returns the description of this advisor problem resolution.
	 *
	 * @return The description.
	 */
	public String getDescription( ) {
		return this.fConfigurationElement.getAttribute( ATTR_DESCRIPTION );
	}

	/**
	 * Executes this problem resolution.
	 *
	 * @param problem The <code>IAdvisorInfo</code> representing the advisor problem to be resolved.
	 * @param monitor A progress monitor for tracking progress and for cancellation support.
	 */
	public void run( final IAdvisorInfo problem, final IProgressMonitor monitor ) {
		// Unlike getDelegate, this check ignores fDelegateLoaded and is not synchronized, so every
		// call tries again to create the delegate while it is still null.
		if ( this.fDelegate == null ) {
			try {
				this.fDelegate = (IAdvisorProblemResolutionDelegate)this.fConfigurationElement.createExecutableExtension( ATTR_CLASS );
			} catch ( CoreException e ) {
				InternalProcessClient.log( e.getStatus( ) );
			}
		}
		if ( this.fDelegate != null ) {
			final IProgressMonitor fmonitor = monitor;
			SafeRunner.run( new ISafeRunnable( ) {

				// SafeRunner has already logged the exception, and execution still reaches
				// monitor.done().
				public void handleException( Throwable e ) {
					/* Exception is already logged */
				}

				public void run( ) throws Exception {
					boolean applied = AdvisorProblemResolution.this.fDelegate.run( problem, fmonitor );
					// Only a successful run is recorded with the advice manager. A false result
					// leaves the recorded state as it was.
					if ( applied ) {
						((OperationAdviceManager)ProcessClient.getOperationAdviceManager( )).setResolutionApplied( problem, applied );
					}
				}
			} );
		}
		// Called even when no delegate could be created. The monitor is not checked for null, so
		// it must not be null.
		monitor.done( );
	}
	
	/**
	 * Asks the delegate, loading it once if needed, whether this resolution may apply to the problem.
	 */
	public boolean mayBeApplicable(IAdvisorInfo problem) {
		IAdvisorProblemResolutionDelegate delegate = getDelegate();
		if(delegate != null) {
			return delegate.mayBeApplicable(problem);
		}
		
		// If the delegate class cannot be created, the resolution is reported as not applicable.
		return false;
	}

	private synchronized IAdvisorProblemResolutionDelegate getDelegate() {
		if ( this.fDelegate == null && !fDelegateLoaded) {
			try {
				// Set before the attempt, so a failing createExecutableExtension is tried only
				// once. Later calls get null without trying again.
				fDelegateLoaded = true;
				this.fDelegate = (IAdvisorProblemResolutionDelegate)this.fConfigurationElement.createExecutableExtension( ATTR_CLASS );
			} catch ( CoreException e ) {
				InternalProcessClient.log( e.getStatus( ) );
			}
		}
		
		return this.fDelegate;
	}
}
