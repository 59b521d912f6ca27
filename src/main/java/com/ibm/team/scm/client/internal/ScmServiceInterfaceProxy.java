/*
 * Wraps a service implementation in a dynamic proxy that adds progress reporting, server-side
 * cancellation and team process notification to every call. invoke decides per call whether the
 * arguments need progress reporting. If they do, the call runs through the client library
 * context's cancelable service path while ScmProgressMonitorUpdateJob polls the server for
 * messages. After a success, or after a cancellation or permission failure, the team process
 * service is notified unless the call came from the team advisor itself. When a call times out on
 * the socket or is cancelled, a background job marks the server progress item cancelled and saves
 * it.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.ProcessRunnable;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceException;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.UpdatesTeamAdvisorView;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.SocketTimeoutException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

class ScmServiceInterfaceProxy implements InvocationHandler {
	

	/*
	 * Class names on the call stack that mark a call as coming from the team advisor
	 */
	private static final String OPERATION_ADVICE_MANAGER = "OperationAdviceManager"; //$NON-NLS-1$
	private static final String TEAM_ADVISOR_VIEW = "TeamAdvisorView"; //$NON-NLS-1$
	/**
	 * Context of the wrapped service; supplies the team repository, cancelable calls and other
	 * service interfaces.
	 */
	private final IClientLibraryContext context;
	
	/**
	 * Process client service looked up once at construction; it receives operation notifications.
	 */
	private IProcessClientService process;

	/**
	 * Passed to process.execute, so process notification reports no visible progress.
	 */
	private IProgressMonitor monitor = new NullProgressMonitor();

	private final Object delegate;
	
	/**
	 * The returned object implements only interfaceClass and routes every method call to invoke on
	 * a new handler.
	 */
	static Object newServiceInterfaceProxy(Class<?> interfaceClass,
			Object serviceImplementation,
			IClientLibraryContext clientLibraryContext) {
		return Proxy.newProxyInstance(interfaceClass.getClassLoader(),
				new Class[] { interfaceClass },
				new ScmServiceInterfaceProxy(serviceImplementation,
						clientLibraryContext));
	}

	protected ScmServiceInterfaceProxy(Object delegate,
			IClientLibraryContext clientLibraryContext) {
		this.delegate = delegate;
		this.context = clientLibraryContext;
		process = (IProcessClientService) context.teamRepository().getClientLibrary(IProcessClientService.class);
	}

	public Object invoke(Object proxy, final Method method, final Object[] args) throws Throwable {

		// Decided before the call so that the stack inspected is the caller's.
		final boolean calledByTeamAdvisorView = calledByTeamAdvisorView(method);
		try {
			// A non-null result means the arguments carry a repository progress monitor and the
			// call must use the cancelable, polled path.
			IRepositoryProgressMonitor monitor = ScmClientLibraryContext.requiresProgressReporting(method, args);
			Object returnVal = null;
			if (monitor != null) {
				returnVal = invokeCancelableService(method, args, monitor);
			} else {
				returnVal = method.invoke(delegate, args);
			}
			
			// The notification only needs the method identity, so a null cause is passed; the
			// ProcessRunnable then returns null.
			if (!calledByTeamAdvisorView && method.isAnnotationPresent(UpdatesTeamAdvisorView.class)) {
				// give the team process operation advisor a chance to respond to this operation,
				// but only if we were not invoked by the team advisor view.  
				notifyProcess(null, method);
			}
			return returnVal;
			
		} catch (Throwable e) {
			
			// A TeamRepositoryException can arrive directly or as the cause of a reflection
			// wrapper; in both cases it is rethrown unwrapped.
			Throwable failure = e;
			TeamRepositoryException tre = null;
			if (failure instanceof TeamRepositoryException) {
				tre = (TeamRepositoryException) failure;
			} else {
				Throwable cause = failure.getCause();
				if (cause instanceof TeamRepositoryException) {
					tre = (TeamRepositoryException) cause;
				}
			}
			if (tre != null) {
				if (!calledByTeamAdvisorView && (tre instanceof TeamOperationCanceledException || tre instanceof PermissionDeniedException)) {
					// give the team process operation advisor a chance to respond to this operation,
					// but only if the caller was not the team advisor view,
					// and only for cancelations and permission denied
					notifyProcess(tre, method);
				}
				throw tre;
			}
			
			// Other failures from Method.invoke come wrapped in InvocationTargetException, so the
			// target's own exception is rethrown instead.
			if (failure instanceof InvocationTargetException)
				failure = failure.getCause();
			throw failure;
		} 
		
	}

	/**
	 * Any TeamRepositoryException from process.execute is caught here, so the proxied call's own
	 * result or exception reaches the caller.
	 */
	private void notifyProcess(final Throwable cause, final Method method) {
		try {
			process.execute(new ProcessRunnable() {
				
				// Rethrows the failure inside the process runnable, so process advice runs with
				// the actual exception.
				public IOperationReport run(IProgressMonitor monitor) throws TeamRepositoryException {
					if (cause == null)
						return null;
					throw (TeamRepositoryException) cause;
				}
				
				// Identifies the operation as declaring class name, then "#", then method name.
				public String getOperationIdentifier() {
					return method.getDeclaringClass().getName() + "#" + method.getName(); //$NON-NLS-1$
				}
				
				// Runnables for the same operation identifier compare equal.
				public boolean equals(Object obj) {
					if (obj instanceof ProcessRunnable) {
						return getOperationIdentifier().equals(((ProcessRunnable) obj).getOperationIdentifier());
					}
					return super.equals(obj);
				}
				
			}, Messages.ScmServiceInterfaceProxy_0, monitor);
		} catch (TeamRepositoryException e) {
		}
	}

	/**
	 * OperationCanceledException from the cancelable call also triggers the server-side cancel
	 * before it is rethrown.
	 */
	private Object invokeCancelableService(final Method method,	final Object[] args, final IRepositoryProgressMonitor repositoryMonitor) throws  TeamRepositoryException {
		try {
			// The same job progress monitor drives both the cancelable call and the subtask
			// messages shown by polling.
			final IProgressMonitor jobProgressMonitor = repositoryMonitor.getWrappedMonitor();
			
			Object retVal = context.callCancelableService(new IClientLibraryContext.IServiceRunnable() {
				public Object run(IProgressMonitor monitor)
						throws TeamRepositoryException {
					try {
						// Polling starts inside the runnable, and the finally block stops it, so
						// an entry is removed whether the call returns or throws.
						startPollingForMessages(context.teamRepository(), repositoryMonitor, jobProgressMonitor);
						return method.invoke(delegate, args);
					} catch (Throwable e) {
						// Reflection wraps the target's exception, so the cause is examined rather
						// than e itself.
						Throwable cause = e.getCause();
						if (cause != null && cause instanceof TeamRepositoryException) {
							if (cause instanceof TeamServiceException) {
								Throwable subCause = cause.getCause();
								// A socket timeout under a TeamServiceException is treated as a
								// cancellation, so the server is told to stop too.
								if (subCause != null && subCause instanceof SocketTimeoutException) {
									handleCancelled(repositoryMonitor);
								}
							}
							throw (TeamRepositoryException) cause;
						} else if (cause instanceof RuntimeException) {
							throw (RuntimeException) cause;
						} else {
							// Checked exceptions that are not TeamRepositoryException are wrapped,
							// because the runnable may only throw TeamRepositoryException.
							throw new TeamRepositoryException(cause);
						}
					} finally {
						stopPollingForMessages(context.teamRepository(), repositoryMonitor);
					}
				}
			}, jobProgressMonitor);
			
			return retVal;
		} catch (OperationCanceledException cause) {
			handleCancelled(repositoryMonitor);
			throw cause;
		}
	}

	
	/**
	 * Protected seams that forward to the shared polling job; subclasses may override them.
	 */
	protected void startPollingForMessages(ITeamRepository repository, IRepositoryProgressMonitorHandle repositoryMonitor, IProgressMonitor jobProgressMonitor) {
		ScmProgressMonitorUpdateJob.startPollingForMessages(repository, repositoryMonitor, jobProgressMonitor);
	}

	protected void stopPollingForMessages(ITeamRepository repository,
			IRepositoryProgressMonitorHandle repositoryMonitor) {
		ScmProgressMonitorUpdateJob.stopPollingForMessages(repository, repositoryMonitor);
	}
	
	/**
	 * Walks the current thread's stack. One class name must match the first constant exactly, and
	 * the second constant only needs to be a prefix of a class name.
	 */
	private boolean calledByTeamAdvisorView(Method method) {
		// try to detect if the team advisor view is calling this, we don't care otherwise
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		for (int i = 0; i < elements.length; i++) {
			StackTraceElement stackTraceElement = elements[i];
			if (stackTraceElement.getClassName().equals(OPERATION_ADVICE_MANAGER) || stackTraceElement.getClassName().startsWith(TEAM_ADVISOR_VIEW)) {
				return true;
			}
		}
		
		return false;
	}
	
	private void handleCancelled(final IRepositoryProgressMonitor repositoryMonitor) {
		ITeamRepository repo = context.teamRepository();
		int errorState = repo.getErrorState();
		// The cancel request is only attempted while the repository reports error state 0 and a
		// logged-in session.
		if (errorState == 0 &&  context.teamRepository().loggedIn()) {
			Job tellServerToCancel = new Job(Messages.ScmServiceInterfaceProxy_1) {
				@Override
				protected IStatus run(IProgressMonitor arg0) {
					try {
						// The cancel flag is set on the local progress item and then saved through
						// IScmService, so the server receives it.
						repositoryMonitor.setCancelled(true);
				        context.callCancelableService(new IClientLibraryContext.IServiceRunnable() {
				            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				                IScmService scm = (IScmService) context.getServiceInterface(IScmService.class);
				                scm.saveProgress(repositoryMonitor);
				                return null;
				            }
				        }, arg0);
				        return Status.OK_STATUS;
					} catch (NotLoggedInException e) {
						// Losing the session is treated as success, with no status reported.
						return Status.OK_STATUS;
					} catch (TeamRepositoryException e) {
						return new Status(IStatus.INFO, "com.ibm.team.scm.common", Messages.ScmServiceInterfaceProxy_2, e); //$NON-NLS-1$
					}
				}
			};
			// Runs as a hidden system job at DECORATE priority, which Eclipse uses for
			// low-priority background work.
			tellServerToCancel.setSystem(true);
			tellServerToCancel.setPriority(Job.DECORATE);
			tellServerToCancel.schedule();
		}
	}

}
