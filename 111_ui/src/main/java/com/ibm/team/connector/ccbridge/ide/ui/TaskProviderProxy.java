package com.ibm.team.connector.ccbridge.ide.ui;

import com.ibm.team.connector.ccbridge.client.ClearCaseWorkItemOps;
import com.ibm.team.connector.ccbridge.ide.ui.jobs.CheckinLinksUpdateJob;
import com.ibm.team.connector.ccbridge.ide.ui.jobs.CreateLinksJob;
import com.ibm.team.connector.ccbridge.ide.ui.jobs.FindLinksByExtraInfoJob;
import com.ibm.team.connector.ccbridge.ide.ui.jobs.RemoveLinksJob;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A java.lang.reflect.Proxy.InvocationHandler class to proxy calls to the actual library methods that we wrap. We want
 * to be notified when a file is updated, so that we can update the links associating the file with a workitem.
 * 
 */
public class TaskProviderProxy implements InvocationHandler {

	private final Object m_obj;
	private Object m_repo;
	private final WorkItemActionUtils.BRIDGE_TYPE m_bridgeType;

	/**
	 * static method for constructing proxy instances. We provide this simple static method so that the ISCCProvider
	 * implementation doesn't have to use InvocationHandler or Proxy classes directly
	 * 
	 * @param obj
	 * @param intfs
	 * @param bridgeType
	 * @return the proxy
	 */
	public static Object newInstance(Object obj, Class<?>[] intfs, WorkItemActionUtils.BRIDGE_TYPE bridgeType) {
		// use the classloader from one of the interfaces to load this
		// proxy
		return Proxy.newProxyInstance(intfs[0].getClassLoader(), intfs, new TaskProviderProxy(obj, bridgeType));
	}

	/**
	 * static method for constructing proxy instances. We provide this simple static method so that the ISCCProvider
	 * implementation doesn't have to use InvocationHandler or Proxy classes directly
	 *
	 * @param intfs
	 * @param bridgeType
	 * @return the proxy
	 */
	public static Object newInstance(Class<?>[] intfs, WorkItemActionUtils.BRIDGE_TYPE bridgeType) {
		// use the classloader from one of the interfaces to load this
		// proxy
		return Proxy.newProxyInstance(intfs[0].getClassLoader(), intfs, new TaskProviderProxy(null, bridgeType));
	}

	/**
	 * private constructor for setting up the state
	 * 
	 * @param obj
	 * @param bridgeType
	 */
	private TaskProviderProxy(Object obj, WorkItemActionUtils.BRIDGE_TYPE bridgeType) {
		m_obj = obj;
		m_bridgeType = bridgeType;
	}

	/**
	 * The wrapped call runs first, so links change only after it returns without throwing. Any
	 * failure, including the target's own exception wrapped by reflection, is rethrown unchecked.
	 * With no wrapped object, result stays null.
	 */
	public Object invoke(Object proxy, Method m, Object[] args) {
		Object result = null;
		if (m_obj != null) {
			try {
				// first call the wrapped method
				result = m.invoke(m_obj, args);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		// now the post-wrapped method handling

		String methodName = m.getName();

		// if we're called to register a callback for updates, then process it
		if (methodName.equals("registerCallback")) { //$NON-NLS-1$
			// This is handled before any link logic and assumes the callback is the first
			// argument.
			Object callback = args[0];
			TaskProviderFactory.getFactory().setCallback(callback);
			return result;
		}

		// not registering callback, see if we should add/remove/edit links
		if (args != null && WorkItemActionUtils.isAssociationAllowed(args[0])) {
			List<String> selectors = new ArrayList<String>();
			// A list argument gives one selector per element.
			if (args[0] instanceof java.util.List<?>) {
				List<?> objects = (List<?>) args[0];
				for (Object obj : objects) {
					String selector = obj.toString();
					if (selector != null) {
						selectors.add(selector);
					}
				}
			} else {
				String selector = args[0].toString();
				if (selector != null) {
					selectors.add(selector);
				}
			}
			
			// An empty list argument gives no selectors, so no job is scheduled.
			if (selectors.size() == 0) {
				return result;
			}

			// check if anyone's logged in
			IWorkItemHandle currentWorkItemHandle = ClearCaseWorkItemOps.getCurrentWorkItemHandle();
			if (currentWorkItemHandle != null) {
				// m_repo keeps the last origin seen and is never cleared, so a later checkin or
				// uncheckout with no current work item reuses it.
				m_repo = currentWorkItemHandle.getOrigin();
			}

			// Checkout and mkelem only add links, and only when a work item is current.
			if (methodName.equals("checkout")) { //$NON-NLS-1$

				if (currentWorkItemHandle != null) {
					CreateLinksJob job = new CreateLinksJob(Messages.AssociateWorkItemsAction_ACTION_SAVING_LINKS,
							selectors.toArray(new String[selectors.size()]),
							new IWorkItemHandle[] { currentWorkItemHandle });
					job.schedule();
				}

			} else if (methodName.equals("checkin")) { //$NON-NLS-1$

				if (m_repo == null) {
					// see if we can find a repo that is logged in
					m_repo = WorkItemActionUtils.findLoggedInRepo();
					if (m_repo == null) {
						return result;
					}
				}

				// Checkin still runs with no current work item, passing null handles, but it needs
				// a repository. The last argument is true only for the SCM adapter bridge.
				CheckinLinksUpdateJob job = new CheckinLinksUpdateJob(Messages.FindLinksJob_ACTION_FINDING_LINKS,
						selectors.toArray(new String[selectors.size()]),
						currentWorkItemHandle != null ? new IWorkItemHandle[] { currentWorkItemHandle } : null, m_repo,
						m_bridgeType == WorkItemActionUtils.BRIDGE_TYPE.SCM_ADAPTER);
				job.schedule();
			} else if (methodName.equals("mkelem")) { //$NON-NLS-1$

				if (currentWorkItemHandle != null) {
					CreateLinksJob job = new CreateLinksJob(Messages.AssociateWorkItemsAction_ACTION_SAVING_LINKS,
							selectors.toArray(new String[selectors.size()]),
							new IWorkItemHandle[] { currentWorkItemHandle });
					job.schedule();
				}

			} else if (methodName.equals("uncheckout")) { //$NON-NLS-1$
					
				if (m_repo == null) {
					// see if we can find a repo that is logged in
					m_repo = WorkItemActionUtils.findLoggedInRepo();
					if (m_repo == null) {
						return result;
					}
				}

				FindLinksByExtraInfoJob findJob = new FindLinksByExtraInfoJob(Messages.FindLinksJob_ACTION_FINDING_LINKS,
						selectors.toArray(new String[selectors.size()]), m_repo);
				RemoveLinksJob removeJob = new RemoveLinksJob(Messages.RemoveWorkItemsAction_ACTION_REMOVING_LINKS, null, findJob);

				// Both jobs share the mutex rule, so they never run at the same time. The find job
				// is scheduled first, and the remove job takes its results.
				findJob.setRule(WorkItemActionUtils.getMutexJobRule());
				removeJob.setRule(WorkItemActionUtils.getMutexJobRule());

				findJob.schedule();
				removeJob.schedule();

			}
		}

		return result;
	}

}
