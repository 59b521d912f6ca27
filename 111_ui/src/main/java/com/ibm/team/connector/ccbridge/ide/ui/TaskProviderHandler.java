/*
 * Acts as the dynamic-proxy handler behind a task provider interface: each call on the proxy
 * reaches invoke, which matches the method name against the OP_ constants, checks the argument
 * types, and routes the call to a private invokeX method. Tasks cross this boundary as Properties
 * keyed by the KEY_ constants. Most operations first log in through ConnectToRepoAndProjAreaJob,
 * then chain Eclipse jobs in which a later job reads the output of an earlier one, join the last
 * job, and turn a non-OK status into TaskProviderHandlerException. The constructor also registers
 * a work item activation participant that pushes activation changes to a callback held by
 * TaskProviderFactory. TaskAssocQueryResult and QueryNextPageJob carry a paged query result from
 * getTasksQuery through hasNextTasksPage and getNextTasksPage.
 */
package com.ibm.team.connector.ccbridge.ide.ui;

import com.ibm.team.connector.ccbridge.client.ClearCaseWorkItemOps;
import com.ibm.team.connector.ccbridge.ide.ui.jobs.AbstractFindWorkItemJob;
import com.ibm.team.connector.ccbridge.ide.ui.jobs.CheckinLinksUpdateJob;
import com.ibm.team.connector.ccbridge.ide.ui.jobs.ConnectToRepoAndProjAreaJob;
import com.ibm.team.connector.ccbridge.ide.ui.jobs.ConvertPropsToWorkItemHandlesJob;
import com.ibm.team.connector.ccbridge.ide.ui.jobs.ConvertWorkItemHandlesToPropsJob;
import com.ibm.team.connector.ccbridge.ide.ui.jobs.CreateLinksJob;
import com.ibm.team.connector.ccbridge.ide.ui.jobs.FilterWorkItemsByQueryJob;
import com.ibm.team.connector.ccbridge.ide.ui.jobs.FindAndUpdateLinksJob;
import com.ibm.team.connector.ccbridge.ide.ui.jobs.FindLinksByExtraInfoJob;
import com.ibm.team.connector.ccbridge.ide.ui.jobs.FindLinksBySourceJob;
import com.ibm.team.connector.ccbridge.ide.ui.jobs.FindLinksByTargetJob;
import com.ibm.team.connector.ccbridge.ide.ui.jobs.OpenLinksJob;
import com.ibm.team.connector.ccbridge.ide.ui.jobs.OpenWorkItemsJob;
import com.ibm.team.connector.ccbridge.ide.ui.jobs.RemoveLinksJob;
import com.ibm.team.connector.ccbridge.ide.ui.jobs.SetCurrentWorkItemJob;
import com.ibm.team.links.common.ILink;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ComponentConfigurationRegistry;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.common.query.IQueryResult;
import com.ibm.team.workitem.common.query.IResult;
import com.ibm.team.workitem.common.query.ResultSize;
import com.ibm.team.workitem.rcp.core.ClientModel;
import com.ibm.team.workitem.rcp.core.activation.WorkItemActivationEvent;
import com.ibm.team.workitem.rcp.core.activation.WorkItemActivationParticipant;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Protocol Handler for Task Service API operations.
 * Task objects are represented as property sets, {@link Properties},
 * with pre-defined keys. 
 *
 */
public class TaskProviderHandler implements InvocationHandler {

	/**
	 * Method names recognised by invoke. A proxied method whose name matches none of these returns
	 * whatever the forwarded call on m_obj returned, or null when there is no m_obj.
	 */
	private static final String OP_REGISTERCALLBACK = "registerCallback";
	private static final String OP_CHECKOUT = "checkout";
	private static final String OP_CHECKIN = "checkin";
	private static final String OP_MKELEM = "mkelem";
	private static final String OP_UNCHECKOUT = "uncheckout";
	private static final String OP_CREATETASK = "createTask";
	private static final String OP_SELECTTASK = "selectTask";
	private static final String OP_ASSOCIATETASKS = "associateTasks";
	private static final String OP_DISASSOCIATETASKS = "dissociateTasks";
	private static final String OP_GETTASKASSOCIATIONS = "getTaskAssociations";
	private static final String OP_GETCCRESOURCEASSOCIATIONS = "getCcResourceAssociations";
	private static final String OP_GETCURRENTTASK = "getCurrentTask";
	private static final String OP_SETCURRENTTASK = "setCurrentTask";
	private static final String OP_CTENOTIFICATIONCALLBACK = "cteNotificationCallback";
	private static final String OP_GETTASKSQUERY = "getTasksQuery";
	private static final String OP_HASNEXTTASKSPAGE = "hasNextTasksPage";
	private static final String OP_GETNEXTTASKSPAGE = "getNextTasksPage";
	private static final String OP_GETPROVIDERINFO = "getProviderInfo";
	private static final String OP_INITCONTEXT = "initContext";
	private static final String OP_GETCONTEXTBYTASK = "getContextByTask";
	/**
	 * Names of the methods called by reflection on the activation callback; each is looked up with
	 * a single Properties parameter.
	 */
	private static final String OP_CALLBACK_SET = "currentTaskSetNotify";
	private static final String OP_CALLBACK_CLEAR = "currentTaskClearNotify";
	private static final String OP_OPENTASKS = "openTasks";
	private static final String OP_GETASSOCIATEDCCRESOURCEPROPERTIES = "getAssociatedCcResourceProperties";
	/**
	 * hashCode and equals are answered from this handler object, replacing any result forwarded
	 * from m_obj.
	 */
	private static final String OP_HASHCODE = "hashCode";
	private static final String OP_EQUALS = "equals";
	
	/**
	 * Keys of the Properties built by invokeGetProviderInfo.
	 */
	public static final String KEY_PROVIDER_ID = "PROVIDER_ID";
	public static final String KEY_PROVIDER_VERSION = "PROVIDER_VERSION";
	
	/**
	 * Keys of a task property set, as produced by the handle-to-properties conversion and read
	 * back when tasks are turned into work item handles.
	 */
	public static final String KEY_ID = "ID";
	public static final String KEY_HEADLINE = "HEADLINE";
	public static final String KEY_CONTEXT_MSG = "CONTEXT_MESSAGE";
	public static final String KEY_IS_CURRENT_TASK = "IS_CURRENT_TASK";
	public static final String KEY_ICON_URL = "ICON_URL";
	public static final String KEY_WORKFLOW_STATE = "WORKFLOW_STATE";
	public static final String KEY_CURRENT_TASK_OVERLAY_ICON_PLUGIN = "CURRENT_TASK_OVERLAY_ICON_PLUGIN";
	public static final String KEY_CURRENT_TASK_OVERLAY_ICON_PATH = "CURRENT_TASK_OVERLAY_ICON_PATH";
	public static final String KEY_WORKFLOW_STATE_OVERLAY_ICON_PLUGIN = "WORKFLOW_STATE_OVERLAY_ICON_PLUGIN";
	public static final String KEY_WORKFLOW_STATE_OVERLAY_ICON_PATH = "WORKFLOW_STATE_OVERLAY_ICON_PATH";
	
	/**
	 * Keys of the context Properties that the login job reads and that invokeInitContext and
	 * invokeGetContextByTask build.
	 */
	public static final String KEY_REPOSITORY_URI = "REPOSITORY_URI";
	public static final String KEY_PROJECT_AREA = "PROJECT_AREA";
	public static final String KEY_QUERY_URI = "QUERY_URI";
	public static final String KEY_URI = "URI";
	public static final String KEY_DISPLAY_STRING = "DISPLAY_STRING";
	public static final String KEY_FILTER_TASKS_BY_QUERY = "FILTER_TASKS_BY_QUERY";
	/**
	 * Used internally to pass REPOSITORY_USERID using context object
	 */
	public static final String KEY_REPOSITORY_USERID = "REPOSITORY_USERID";
	/**
	 * Used internally to pass REPOSITORY_PASSWORD using context object
	 */
	public static final String KEY_REPOSITORY_PASSWORD = "REPOSITORY_PASSWORD";

	/**
	 * VALUE_PROVIDER_ID is reported as the provider id; RTC_CONFIG is the key used to look up the
	 * provider version in the component version map.
	 */
	public static final String VALUE_PROVIDER_ID = "RTC";
	private static final String RTC_CONFIG = "com.ibm.team.rtc";
	/**
	 * Values intended for KEY_WORKFLOW_STATE.
	 */
	public static final String VALUE_WORKFLOW_STATE_OPEN = "open";
	public static final String VALUE_WORKFLOW_STATE_IN_PROGRESS = "inprogress";
	public static final String VALUE_WORKFLOW_STATE_CLOSED = "closed";
	
	
	/**
	 * Page size given to the query result when the caller asks for every item at once; it is also
	 * the lower bound of the progress split in TaskAssocQueryResult.nextPage.
	 */
	private static final int DEFAULT_ITEMS_PER_PAGE = 100;
	
	/**
	 * Optional forwarding target. When it is non-null, every proxied call is first invoked on it,
	 * and any exception it throws is rethrown wrapped in a RuntimeException before the handler's
	 * own dispatch runs.
	 */
	private final Object m_obj;
	/**
	 * Repository cached by the CC operations. It is replaced only when a current work item exists
	 * or when a fallback lookup finds a logged-in repository, so a later checkin or uncheckout can
	 * reuse the repository cached by an earlier call.
	 */
	private Object m_repo;
	/**
	 * Fixed at construction; checkin handling passes on whether it equals SCM_ADAPTER.
	 */
	private final WorkItemActionUtils.BRIDGE_TYPE m_bridgeType;

	/**
	 * Keys read from the JSON string given to invokeInitContext; baseUrl is required, and queryUri
	 * is tried before altQueryUri.
	 */
	public static final String CONTEXT_KEY_BASEURL = "baseUrl";
	public static final String CONTEXT_KEY_QUERYURI = "queryUri";
	public static final String CONTEXT_KEY_ALTQUERYURI = "altQueryUri";
	public static final String CONTEXT_KEY_VERIFYEXCEPT = "verifyExcept";
	/**
	 * Separator inserted between the base URL and a relative query URI when neither side supplies
	 * one.
	 */
	private static final String FWD_SLASH = "/";

	/**
	 * Builds a proxy for the given interfaces, using the class loader of the first one, so the
	 * array must hold at least one interface. Each call creates a new handler, and therefore
	 * registers one more activation participant.
	 */
	public static Object newInstance(Object obj, Class<?>[] interfaces, WorkItemActionUtils.BRIDGE_TYPE bridgeType) {
		return Proxy.newProxyInstance(interfaces[0].getClassLoader(), interfaces,
		new TaskProviderHandler(obj, bridgeType));
		
	}
	
	/**
	 * Same as the other factory but without a forwarding target, so proxied calls are served only
	 * by this handler's dispatch.
	 */
	public static Object newInstance(Class<?>[] interfaces, WorkItemActionUtils.BRIDGE_TYPE bridgeType) {
		return Proxy.newProxyInstance(interfaces[0].getClassLoader(), interfaces,
		new TaskProviderHandler(null, bridgeType));
		
	}
	
	/**
	 * Registering the participant here means every handler instance reacts to activation changes
	 * for as long as the activation manager keeps it.
	 */
	private TaskProviderHandler(Object obj, WorkItemActionUtils.BRIDGE_TYPE bridgeType) {
		m_obj = obj;
		m_bridgeType = bridgeType;

		//Dynamically attach myself as an activation participant
		//Hook the current work item from RTC into ClearCase Integration bridge 
		ClientModel.getWorkItemActivationManager().addActivationParticipant(new WorkItemActivationParticipant() {
			// Runs on each activation event: converts the event's work item to a task property set
			// in a job, waits for that job, and passes the first resulting task to the callback
			// method chosen by event type.
			public IStatus handleActivationEvent(WorkItemActivationEvent activationEvent, IProgressMonitor monitor) {
				TaskProviderFactory factory = TaskProviderFactory.getFactory();
				// With no factory or no registered callback, the event is acknowledged with OK and
				// nothing else happens.
				final Object callback = factory!=null ? factory.getTaskActivationCallback() : null;
				if (callback!=null){
					// Event type 0 is an activation, type 1 a deactivation; kind 1 deactivations are ignored
					if ((activationEvent.getType()==1) && (activationEvent.getKind()==1)) {
						return Status.OK_STATUS;
					}else {
						// Type 0 calls currentTaskSetNotify; any other type that was not skipped
						// above calls currentTaskClearNotify.
						final String methodName = (activationEvent.getType()==0)? OP_CALLBACK_SET : OP_CALLBACK_CLEAR;
						// The anonymous subclass runs the normal conversion first and calls the
						// callback only when that conversion succeeded and produced at least one
						// task.
						Job converterJob = new ConvertWorkItemHandlesToPropsJob(
								Messages.TaskProviderHandler_ACTION_SET_CURRENT_WORK_ITEM,
								Collections.singletonList(activationEvent.getWorkItem()))
						{
							@SuppressWarnings({ "rawtypes", "unchecked" })
							protected IStatus run(IProgressMonitor monitor) {
								IStatus status = super.run(monitor);
								if (status.isOK()){
									List<Properties> tasks = getTasks();
									if (tasks.size()>0){	
										try {
											Class clz = callback.getClass();
											// The method is looked up on the callback's runtime
											// class by name, so the callback only has to expose a
											// public method with a single Properties parameter.
											Method m = clz.getMethod(methodName, Properties.class);
											m.invoke(callback, tasks.get(0));
										} catch (Throwable e){
											// Reflection wraps whatever the callback throws, so it
											// is unwrapped to put the callback's own exception
											// into the returned status.
											if (e instanceof InvocationTargetException) {
												e = ((InvocationTargetException)e).getTargetException();
											}
											// A callback failure is reported with CANCEL severity;
											// that status becomes the job result and is then
											// returned to the activation manager.
											return new Status(IStatus.CANCEL,"com.ibm.team.connector.ccbridge.ide.ui", Messages.TaskProviderHandler_ERROR_SET_CURRENT_WORK_ITEM, e);
										}
									}
								}
								return status;
							}
						};
						// Joining makes the activation wait until the callback has run; an
						// interrupt during the join is ignored, and the job's result is read
						// regardless.
						converterJob.schedule();
						try {
							converterJob.join();
						}catch (InterruptedException e){
						}
						// A non-OK job result, whether from the conversion or from the callback,
						// is passed back as the participant's status.
						if (!converterJob.getResult().isOK()){
							return converterJob.getResult();
						}
					}	
				}

				return Status.OK_STATUS;
			}
		});
	}
	
	/*
	 * Method to check if the handler should process the given method 
	 */
	private boolean isClearCaseOperation(Method method) {
		// True only for checkout, checkin, mkelem and uncheckout, the events that invoke routes to
		// invokeCCOperationHandler.
		String methodName;
		methodName = method.getName();
		if (OP_CHECKOUT.equals(methodName) ||
			OP_CHECKIN.equals(methodName) ||
			OP_MKELEM.equals(methodName) ||
			OP_UNCHECKOUT.equals(methodName)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/*
	 *  (non-Javadoc)
	 * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
	 */
	public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
		// Forwards first when m_obj is set, then dispatches by method name. Branches that return a
		// value overwrite the forwarded result; void operations leave it, so the proxy returns the
		// target's result for them. A missing or wrongly typed argument raises
		// IllegalArgumentException before any work starts.
		String methodName;
		Object result = null;
		if (m_obj != null) {
			try {
				result = (Object)method.invoke(m_obj, args);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		methodName = method.getName();
		
		// Stores the first argument in the factory as the association callback; nothing is
		// returned.
		if (methodName.equals(OP_REGISTERCALLBACK)){
			if (args == null || args.length < 1) {
				throw new IllegalArgumentException();
			}
			TaskProviderFactory.getFactory().setAssociationCallback(args[0]);
		} else if (isClearCaseOperation(method)){
			//Handle all the operations related to handling CC change events from the IDE/CLI
			if (args == null || args.length < 1) {
				throw new IllegalArgumentException();
			}
			// Only the first argument is passed on; it may be a single object or a List of objects
			// naming CC resources.
			invokeCCOperationHandler(methodName, args[0]);
		} else if (methodName.equals(OP_CREATETASK)) {
			if (args == null || args.length < 1 || !(args[0] instanceof Shell) || !(args[1] instanceof Properties)) {
				throw new IllegalArgumentException();
			}
			result = (Object)invokeCreateTask(
					(Shell)args[0], 
					(Properties)args[1]);
		} else if (methodName.equals(OP_SELECTTASK)) {
			if (args == null || args.length < 2 || !(args[0] instanceof Shell) || !(args[1] instanceof Properties) || !(args[2] instanceof Boolean)) {
				throw new IllegalArgumentException();
			}
			result = (Object)invokeSelectTask(
					(Shell) args[0], 
					(Properties)args[1],
					((Boolean)args[2]).booleanValue());
		} else if (methodName.equals(OP_OPENTASKS)) {
			// The window argument may be null; any non-null value must be an IWorkbenchWindow.
			if (args == null || args.length < 2 || !(args[0] instanceof List) || !(args[1]==null || args[1] instanceof IWorkbenchWindow)) {
				throw new IllegalArgumentException();
			}
			invokeOpenTasks(
					(List<Properties>)args[0], 
					(IWorkbenchWindow)args[1]);
		} else if (methodName.equals(OP_ASSOCIATETASKS)) {
			if (args == null || args.length < 2 || !(args[0] instanceof String) || !(args[1] instanceof List)) {
				throw new IllegalArgumentException();
			}
			invokeAssociateTasks(
					(String) args[0], 
					(List<Properties>)args[1]);
		} else if (methodName.equals(OP_DISASSOCIATETASKS)) {
			if (args == null || args.length < 2 || !(args[0] instanceof String) || !(args[1] instanceof Properties)) {
				throw new IllegalArgumentException();
			}
			invokeDisassociateTasks(
					(String)args[0], 
					(Properties)args[1]);
		} else if (methodName.equals(OP_GETTASKASSOCIATIONS)) {
			if (args == null || args.length < 1 || !(args[0] instanceof String) || !(args[1] instanceof Properties)) {
				throw new IllegalArgumentException();
			}
			result = invokeGetTaskAssociations(
					(String) args[0], 
					(Properties)args[1]);
		} else if (methodName.equals(OP_GETASSOCIATEDCCRESOURCEPROPERTIES)) {
			if (args == null || args.length < 2 || !(args[0] instanceof Properties) || !(args[1] instanceof Boolean)) {
				throw new IllegalArgumentException();
			}
			result = invokeGetAssociatedCcResourceProperties(
					(Properties)args[0], 
					((Boolean)args[1]).booleanValue());
		}else if (methodName.equals(OP_GETCCRESOURCEASSOCIATIONS)) {
			if (args == null || args.length < 2 || !(args[0] instanceof Properties) || !(args[1] instanceof Boolean)) {
				throw new IllegalArgumentException();
			}
			result = invokeGetCcResourceAssociations(
					(Properties)args[0], 
					((Boolean)args[1]).booleanValue());
		} else if (methodName.equals(OP_GETCURRENTTASK)) {
			// Needs no arguments; it returns null when no work item is active.
			result = invokeGetCurrentTask();
		} else if (methodName.equals(OP_SETCURRENTTASK)) {
			if (args == null || args.length < 1 || !(args[0] instanceof Properties)) {
				throw new IllegalArgumentException();
			}
			invokeSetCurrentTask((Properties)args[0]);
		} else if (methodName.equals(OP_CTENOTIFICATIONCALLBACK)) {
			if (args == null || args.length < 1) {
				throw new IllegalArgumentException();
			}
			invokeCteNotificationCallback(args[0]);
		} else if (methodName.equals(OP_GETTASKSQUERY)) {
			if (args == null || args.length < 2 || !(args[0] instanceof Properties) || !(args[1] instanceof Integer)) {
				throw new IllegalArgumentException();
			}
			// A negative tasksPerPage makes the returned result deliver every item in a single
			// page.
			result = invokeGetTasksQuery(
					(Properties)args[0], 
					((Integer)args[1]).intValue());
		} else if (methodName.equals(OP_HASNEXTTASKSPAGE)) {
			if (args == null || args.length < 1 || !(args[0] instanceof TaskAssocQueryResult)) {
				throw new IllegalArgumentException();
			}
			// The argument must be the object returned by an earlier getTasksQuery call, because
			// the paging state lives inside it.
			result = invokeHasNextTasksPage((TaskAssocQueryResult)args[0]);
		} else if (methodName.equals(OP_GETNEXTTASKSPAGE)) {
			if (args == null || args.length < 1 || !(args[0] instanceof TaskAssocQueryResult)) {
				throw new IllegalArgumentException();
			}
			result = invokeGetNextTasksPage((TaskAssocQueryResult)args[0]);
		} else if (methodName.equals(OP_GETPROVIDERINFO)) {
			result = invokeGetProviderInfo();
		} else if (methodName.equals(OP_INITCONTEXT)) {
			if (args == null || args.length < 1 || !(args[0] instanceof String)) {
				throw new IllegalArgumentException();
			}
			result = invokeInitContext(
					(String)args[0]);
		} else if (methodName.equals(OP_GETCONTEXTBYTASK)) {
			if (args == null || args.length < 1 || !(args[0] instanceof Properties)) {
				throw new IllegalArgumentException();
			}
			result = invokeGetContextByTask(
					(Properties)args[0]);
		} else if (methodName.equals(OP_HASHCODE)) {
			// Uses this handler's own identity hash and equals, not those of the forwarding
			// target.
			result = this.hashCode();
		} else if (methodName.equals(OP_EQUALS)) {
			if (args == null || args.length < 1) {
				throw new IllegalArgumentException();
			}
			result = this.equals(args[0]);
		}

		return result;
	}


	/**
	 * Turns a CC change event into link jobs against the current work item. The jobs are scheduled
	 * but never joined, so the method returns before links are saved, and job failures are not
	 * reported to the caller. A non-OK association status or an empty selector list makes it
	 * return quietly.
	 */
	@SuppressWarnings("unchecked")
	private void invokeCCOperationHandler(String operationName, Object operationArguments) throws Exception{
		// When association is not allowed for these arguments, the event is ignored without
		// raising an error.
		IStatus status = WorkItemActionUtils.getAssociationAllowedStatus(operationArguments);
		if (!status.isOK()) {
			return;
		}
		
		String selector;
		List<String> selectors = new ArrayList<String>();
		// Each list element contributes the string form of itself as one selector; a non-list
		// argument contributes its own string form as the only selector.
		if (operationArguments instanceof List) {
			List<Object> objects = ((List<Object>)operationArguments);
			for (Object obj : objects) {
				selector = obj.toString();
				if (selector != null) {
					selectors.add(selector);
				}
			}
		} else {
			selector = operationArguments.toString();
			if (selector != null) {
				selectors.add(selector);
			}
		}
		if (selectors.size() == 0) {
			return;
		}
		// The origin of the current work item becomes the cached repository. With no current work
		// item, whatever an earlier call cached stays in place.
		IWorkItemHandle currentWIHandle = ClearCaseWorkItemOps.getCurrentWorkItemHandle();
		if (currentWIHandle != null) {
			m_repo = currentWIHandle.getOrigin();
		}
		if (null != m_repo) {
			// The login happens before any job is scheduled, because the jobs talk to that
			// repository.
			WorkItemActionUtils.loginToAvailableRepository((ITeamRepository)m_repo, new NullProgressMonitor());
		}
		// On checkout, links from every selector to the current work item are created; with no
		// current work item nothing is done.
		if (operationName.equals(OP_CHECKOUT)){
			if (currentWIHandle != null) {
				Job createLinksJob = new CreateLinksJob(Messages.AssociateWorkItemsAction_ACTION_SAVING_LINKS,
						selectors.toArray(new String[selectors.size()]),
						new IWorkItemHandle[]{
						currentWIHandle});
				createLinksJob.schedule();
			}
		} else if (operationName.equals(OP_CHECKIN)){
			// On checkin, a missing cached repository falls back to any logged-in one, and with
			// none found the event is dropped. The current work item passed to the job may be null
			// here.
			if (m_repo == null) {
				m_repo = WorkItemActionUtils.findLoggedInRepo();
				if (m_repo == null) {
					return;
				}
			}			
			Job checkinLinksUpdateJob = new CheckinLinksUpdateJob(Messages.FindLinksJob_ACTION_FINDING_LINKS,
					selectors.toArray(new String[selectors.size()]),
					currentWIHandle, m_repo, m_bridgeType == WorkItemActionUtils.BRIDGE_TYPE.SCM_ADAPTER);
			checkinLinksUpdateJob.schedule();
		} else if (operationName.equals(OP_MKELEM)) {
			// mkelem is handled the same way as checkout: link every selector to the current work
			// item when one is active.
			if (currentWIHandle != null) {
				Job createLinksJob = new CreateLinksJob(Messages.AssociateWorkItemsAction_ACTION_SAVING_LINKS,
						selectors.toArray(new String[selectors.size()]),
						new IWorkItemHandle[]{
						currentWIHandle});
				createLinksJob.schedule();
			}
		} else if (operationName.equals(OP_UNCHECKOUT)){
			if (m_repo == null) {
				m_repo = WorkItemActionUtils.findLoggedInRepo();
				if (m_repo == null) {
					return;
				}
			}
			// On uncheckout, links are found by extra info and then removed. The remove job is
			// given the find job as its source, and both use the shared mutex rule so that neither
			// overlaps with any other job holding that rule.
			FindLinksByExtraInfoJob findLinksJob = new FindLinksByExtraInfoJob(Messages.FindLinksJob_ACTION_FINDING_LINKS,
					selectors.toArray(new String[selectors.size()]),
					m_repo);
			RemoveLinksJob removeLinksJob = new RemoveLinksJob(Messages.RemoveWorkItemsAction_ACTION_REMOVING_LINKS, null, findLinksJob);
			findLinksJob.setRule(WorkItemActionUtils.getMutexJobRule()); 
			removeLinksJob.setRule(WorkItemActionUtils.getMutexJobRule()); 
			findLinksJob.schedule();
			removeLinksJob.schedule();
		}
	}
	
	/*
	 *  Creates a task (through UI) 
	 */
	private Properties invokeCreateTask(final Shell parent, final Properties context) throws Exception {
		// One-element arrays let the UI-thread Runnable hand back its result and any exception to
		// this thread.
		final Properties[] task = new Properties[1];
		final Exception[] exceptionIfAny = new Exception[1];
		// With forceProjArea true the login tries to resolve a project area; when it resolves
		// none, the user is asked to pick one on the UI thread.
		final ConnectToRepoAndProjAreaJob job = ConnectToRepoAndProjAreaJob.login(context, /*forceProjArea=*/true);
		
		// syncExec blocks until the Runnable has finished on the UI thread, so task[0] and
		// exceptionIfAny[0] are both settled when it returns.
		JFaceUtils.syncExec(
				new Runnable() {
					public void run() {
						try {
							IProjectAreaHandle projectArea = job.getProjectAreaHandle();
							if (projectArea==null) {
								projectArea = WorkItemUI.selectProjectArea(parent);
							}
							if (projectArea!=null) {
								IQueryDescriptorHandle handle = ConnectToRepoAndProjAreaJob.lookupQueryDescriptor(context);
								// The context is passed on only when it names a query descriptor;
								// otherwise the work item is created without a query context.
								IWorkItemHandle workItemHandle = WorkItemActionUtils.createWorkItem(projectArea, handle != null ? context : null, parent);
								if (workItemHandle != null){
									task[0] = convertWorkItemToProperties(workItemHandle);
								}
							}
						} catch (Exception e){
							exceptionIfAny[0] = e;
						}
					}
				}
		);	
			
		if (exceptionIfAny[0]!=null) {		
			throw new TaskProviderHandlerException(exceptionIfAny[0]);
		}
		// Null when the user picks no project area or the creation yields no work item handle.
		return task[0];
	}
	
	/*
	 * Selects a task (through UI) 
	 */
	private Properties invokeSelectTask(final Shell parent, final Properties context, final boolean supportNewItem) throws Exception {
		// Works like invokeCreateTask but shows a selection dialog instead of creating an item,
		// returning null when nothing is chosen.
		final Properties[] taskIfAny = new Properties[1];
		final Exception[] exceptionIfAny = new Exception[1];
		final ConnectToRepoAndProjAreaJob job = ConnectToRepoAndProjAreaJob.login(context, /*forceProjArea=*/true);
		
		JFaceUtils.syncExec(
				new Runnable(){
					public void run() {
						try {
							String contextMsg = context.getProperty(KEY_CONTEXT_MSG);
							// The dialog is scoped to the project area found by the login when
							// there is one, and unscoped otherwise.
							TaskProviderWorkItemSelectionDialog dialog = job.getProjectAreaHandle()!=null ?
									new TaskProviderWorkItemSelectionDialog(parent, job.getProjectAreaHandle(), contextMsg) :
									new TaskProviderWorkItemSelectionDialog(parent, contextMsg);
							IQueryDescriptorHandle handle = ConnectToRepoAndProjAreaJob.lookupQueryDescriptor(context);
							dialog.setQueryContext(handle != null ? context : null);
							// supportNewItem decides whether the dialog offers a link for creating
							// a new work item.
							dialog.setShowCreateLink(supportNewItem);
							IWorkItemHandle workItemHandle = dialog.getSingleWorkItem();
							if (workItemHandle != null){
								taskIfAny[0] = convertWorkItemToProperties(workItemHandle);
							}
						}catch (Exception e){
							exceptionIfAny[0] = e;
						}
					}
				}
		);	
		
		if (exceptionIfAny[0]!=null) {		
			throw new TaskProviderHandlerException(exceptionIfAny[0]);
		}
		
		return taskIfAny[0];
	}
	
	/*
	 *  Launches Work Item Editor for given tasks
	 */
	private void invokeOpenTasks(List<Properties> tasks, IWorkbenchWindow activeWindow) throws Exception {
		// Only the first task's properties are used for the login. Conversion and opening each
		// take 5 of the group's 10 progress ticks, and the open job reads the handles produced by
		// the conversion job.
		if (tasks!=null && tasks.size()>0) { //Nothing to do otherwise
			ConnectToRepoAndProjAreaJob.login(tasks.get(0), /*forceProjArea=*/true);
	
			IProgressMonitor progressGroup = OpenLinksJob.getJobManager().createProgressGroup();
			progressGroup.beginTask(Messages.TaskProviderHandler_ACTION_OPENING_WORK_ITEMS, 10);
			ConvertPropsToWorkItemHandlesJob findWITaskJob = new ConvertPropsToWorkItemHandlesJob(
					Messages.TaskProviderHandler_ACTION_FINDING_WORK_ITEMS,
					tasks
			);
			findWITaskJob.setProgressGroup(progressGroup, 5);
			findWITaskJob.schedule();
			OpenWorkItemsJob openWITaskJob = new OpenWorkItemsJob(Messages.TaskProviderHandler_ACTION_OPENING_WORK_ITEMS, activeWindow, findWITaskJob);
			openWITaskJob.setProgressGroup(progressGroup, 5);
			openWITaskJob.schedule();
			// Only the last job is joined; a failure in either job surfaces through its status and
			// is rethrown as TaskProviderHandlerException.
			openWITaskJob.join();
			if (!openWITaskJob.getResult().isOK()){
				throw new TaskProviderHandlerException(openWITaskJob.getResult().getMessage(), openWITaskJob.getResult().getException());
			}
		}
	}
	
	/*
	 *  Associates given task with CC resource/object
	 */
	private void invokeAssociateTasks(String repoPath, List<Properties> tasks) throws Exception {
		
		// An empty list does nothing. Otherwise the tasks are converted to handles, and one link
		// job links the single repoPath to all of them.
		if (tasks.size()>0) { //Nothing to do otherwise
			ConnectToRepoAndProjAreaJob.login(tasks.get(0), /*forceProjArea=*/false);

			IProgressMonitor progressGroup = OpenLinksJob.getJobManager().createProgressGroup();
			progressGroup.beginTask(Messages.TaskProviderHandler_ACTION_ASSOCIATING_WORK_ITEMS, 10);
			ConvertPropsToWorkItemHandlesJob findWITaskJob = new ConvertPropsToWorkItemHandlesJob(
					Messages.TaskProviderHandler_ACTION_FINDING_WORK_ITEMS,
					tasks
			);
			findWITaskJob.setProgressGroup(progressGroup, 5);
			findWITaskJob.schedule();
			Job createLinksJob = new CreateLinksJob( Messages.AssociateWorkItemsAction_ACTION_SAVING_LINKS,
					new String[]{repoPath},
					findWITaskJob);
			createLinksJob.setProgressGroup(progressGroup, 5);
			createLinksJob.schedule();
			createLinksJob.join();
			if (!createLinksJob.getResult().isOK()){
				throw new TaskProviderHandlerException(createLinksJob.getResult().getMessage(), createLinksJob.getResult().getException());
			}			
		}	
	}

	private void invokeDisassociateTasks(String repoPath, Properties context) throws Exception {
		
		// Removes links with repoPath as source in every repository the login job reached.
		// Progress is 10 ticks per repository, split 5 and 5 between find and remove.
		ConnectToRepoAndProjAreaJob connectJob = ConnectToRepoAndProjAreaJob.login(context, /*forceProjArea=*/false);
		Collection<ITeamRepository> repos = connectJob.getTeampRepositories();
	
		IProgressMonitor progressGroup = OpenLinksJob.getJobManager().createProgressGroup();
		progressGroup.beginTask(Messages.TaskProviderHandler_ACTION_DISASSOCIATING_WORK_ITEMS, 10*repos.size());
		List<Job> removeLinksJobs = new ArrayList<Job>();
		// All repositories' job pairs are scheduled before any is joined. The shared mutex rule
		// keeps them from running at the same time.
		for (ITeamRepository repo : repos) {
			FindLinksBySourceJob findLinksJob = new FindLinksBySourceJob(
					Messages.FindLinksJob_ACTION_FINDING_LINKS,
					new String[]{repoPath},
					repo);
			RemoveLinksJob removeLinksJob = new RemoveLinksJob(Messages.RemoveWorkItemsAction_ACTION_REMOVING_LINKS, null, findLinksJob);

			findLinksJob.setProgressGroup(progressGroup, 5);
			removeLinksJob.setProgressGroup(progressGroup, 5);
			findLinksJob.setRule(WorkItemActionUtils.getMutexJobRule()); 
			removeLinksJob.setRule(WorkItemActionUtils.getMutexJobRule()); 
			findLinksJob.schedule();
			removeLinksJob.schedule();
			removeLinksJobs.add(removeLinksJob);
		}
		// The first failing remove job throws; jobs for later repositories have already been
		// scheduled and are not cancelled here.
		for (Job removeLinksJob : removeLinksJobs) {
			removeLinksJob.join();
			if (!removeLinksJob.getResult().isOK()) {
				throw new TaskProviderHandlerException(removeLinksJob.getResult().getMessage(), removeLinksJob.getResult().getException());
			}
		}
	}
	
	/**
	 * True only when the flag's string form parses as Boolean true, ignoring case: "TRUE" gives
	 * true, while "yes" or "1" gives false.
	 */
	private boolean isFilterTasksByQueryEnabled(Properties context){
		if (context != null && context.get(TaskProviderHandler.KEY_FILTER_TASKS_BY_QUERY) !=null && 
				Boolean.valueOf(context.get(TaskProviderHandler.KEY_FILTER_TASKS_BY_QUERY).toString())){
			return true;
		}
		return false;
	}
	/*
	 * Returns work items associated with given CC resource
	 */
	private List<Properties> invokeGetTaskAssociations(String repoPath, Properties context) throws Exception {
		
		// One Vector collects tasks from every repository's convert job, and those jobs may add to
		// it concurrently, so the order across repositories is not fixed.
		List<Properties> tasks = new Vector<Properties>();
		
		ConnectToRepoAndProjAreaJob connectJob = ConnectToRepoAndProjAreaJob.login(context, /*forceProjArea=*/false);
		Collection<ITeamRepository> repos = connectJob.getTeampRepositories();
		/**
		 *  The repo context may or may not contain a query. If present, the work items related
		 *  to the selected version will be compared against the query results. Any differences
		 *  will be removed from the result list.
		 */
		IProgressMonitor progressGroup = OpenLinksJob.getJobManager().createProgressGroup();
		try {
			progressGroup.beginTask(Messages.OpenWorkItemsAction_ACTION_OPENING_LINKS, repos.size()*10);
			// The query is looked up only when filtering is enabled; the filter job receives the
			// context only when a query descriptor was found, and receives null otherwise.
			IQueryDescriptorHandle query = isFilterTasksByQueryEnabled(context)? ConnectToRepoAndProjAreaJob.lookupQueryDescriptor(context) : null;
			List<Job> convertWorkItemsToTasks = new ArrayList<Job>();

			// Each repository gets a chain of three jobs: find and update links for repoPath,
			// filter the linked work items, and convert the survivors into task properties.
			for (ITeamRepository repo : repos) {
				FindAndUpdateLinksJob findAndUpdateLinks = new FindAndUpdateLinksJob(
						Messages.FindLinksJob_ACTION_FINDING_LINKS,
						new String[]{repoPath},
						repo);
				findAndUpdateLinks.setProgressGroup(progressGroup, 5);
				findAndUpdateLinks.setRule(WorkItemActionUtils.getMutexJobRule()); 
				findAndUpdateLinks.schedule();

				FilterWorkItemsByQueryJob filterWorkItems = new FilterWorkItemsByQueryJob(
						Messages.TaskProviderHandler_ACTION_FINDING_WORK_ITEMS,
						findAndUpdateLinks,
						query != null ? context : null);

				filterWorkItems.setProgressGroup(progressGroup, 5);
				filterWorkItems.schedule();

				ConvertWorkItemHandlesToPropsJob convertJob = new ConvertWorkItemHandlesToPropsJob(
						Messages.TaskProviderHandler_ACTION_FINDING_WORK_ITEMS,
						filterWorkItems,
						tasks
				);

				convertJob.setProgressGroup(progressGroup, 5);
				convertJob.schedule();
				convertWorkItemsToTasks.add(convertJob);
			}
			// Every conversion chain is joined before the shared list is returned; the first
			// failing chain raises TaskProviderHandlerException.
			for (Job convertWorkItemsToTasksJob : convertWorkItemsToTasks) {
				convertWorkItemsToTasksJob.join();
				if (!convertWorkItemsToTasksJob.getResult().isOK()) {
					throw new TaskProviderHandlerException(convertWorkItemsToTasksJob.getResult().getMessage(), convertWorkItemsToTasksJob.getResult().getException());
				}
			}
			
		}finally {
			// The progress group is closed even when a job fails or a join throws.
			progressGroup.done();
		}
		
		return tasks;
	}
	
	/*
	 * Returns CC resources/objects associated with given work item
	 */
	private List<Properties> invokeGetAssociatedCcResourceProperties(Properties task, boolean buildActivity ) throws Exception {

		ConnectToRepoAndProjAreaJob.login(task, /*forceProjArea=*/false);
		// When no links are found the caller receives this immutable empty list.
		List<Properties> result = Collections.emptyList();


		IProgressMonitor progressGroup = OpenLinksJob.getJobManager().createProgressGroup();
		try {
			progressGroup.beginTask(Messages.TaskProviderHandler_ACTION_ASSOCIATING_WORK_ITEMS, 10);
			ConvertPropsToWorkItemHandlesJob convertJob = new ConvertPropsToWorkItemHandlesJob(
					Messages.TaskProviderHandler_ACTION_FINDING_WORK_ITEMS,
					Collections.singletonList(task)
			);
			convertJob.setProgressGroup(progressGroup, 5);
			convertJob.schedule();

			// Finds links whose target is the converted work item; buildActivity is passed through
			// to the find job unchanged.
			FindLinksByTargetJob findLinksTarget = new FindLinksByTargetJob(
					Messages.TaskProviderHandler_ACTION_FINDING_CLEARCASE_RESOURCE,
					convertJob,
					buildActivity);
			findLinksTarget.setProgressGroup(progressGroup, 5);
			findLinksTarget.schedule();
			findLinksTarget.join();
			if (!findLinksTarget.getResult().isOK()) {
				throw new TaskProviderHandlerException(findLinksTarget.getResult().getMessage(), findLinksTarget.getResult().getException());
			}
			
			// Each link becomes a property set holding the source reference's comment as display
			// string and its URI in string form.
			Collection<ILink> links = findLinksTarget.getFindResult();
			if (links != null && links.size() > 0) {
				result = new ArrayList<Properties>();
				for (ILink link : links) {
					Properties res = new Properties();
					res.put(KEY_DISPLAY_STRING, link.getSourceRef().getComment());
					res.put( KEY_URI, WorkItemActionUtils.uriToString( link.getSourceRef().createURI()));
					result.add(res);
				}
			}		
		}finally {
			progressGroup.done();
		}
		
		return result;
	}
	
	/**
	 * Similar to invokeGetAssociatedCcResourceProperties, but only returns URIs of the CC resources/objects
	 */
	private List<String> invokeGetCcResourceAssociations(Properties task, boolean buildActivity ) throws Exception {
		
		// Delegates to invokeGetAssociatedCcResourceProperties and keeps only each entry's URI, in
		// the same order.
		ConnectToRepoAndProjAreaJob.login(task, /*forceProjArea=*/false);		
		List<String> result = Collections.emptyList(); 
		
		List<Properties> propResult = invokeGetAssociatedCcResourceProperties(task, buildActivity);
		if (propResult.size() > 0) {
			result = new ArrayList<String>(propResult.size());
			for (Properties prop : propResult) {
				result.add(prop.getProperty(KEY_URI));
			}
		}
		
		return result;
	}

	/*
	 * Returns currently active task (or null)
	 */
	private Properties invokeGetCurrentTask() throws Exception {
		// Null when no work item is active; otherwise the active item converted through
		// convertWorkItemToProperties.
		IWorkItemHandle workitemHandle;
		Properties currentTask = null;
		workitemHandle = ClearCaseWorkItemOps.getCurrentWorkItemHandle();
		if (workitemHandle != null) {
			currentTask = convertWorkItemToProperties(workitemHandle);
		}
		return currentTask;
	}

	/*
	 * Sets current active task
	 */
	private void invokeSetCurrentTask(Properties context) throws Exception {
		// The given properties are both the login context and the task to activate. Conversion and
		// activation each take 5 of 10 progress ticks.
		ConnectToRepoAndProjAreaJob.login(context, /*forceProjArea=*/false);	

		IProgressMonitor progressGroup = OpenLinksJob.getJobManager().createProgressGroup();
		progressGroup.beginTask(Messages.TaskProviderHandler_ACTION_SETTING_CURRENT_WORK_ITEM, 10);
		ConvertPropsToWorkItemHandlesJob convertJob = new ConvertPropsToWorkItemHandlesJob(
				Messages.TaskProviderHandler_ACTION_FINDING_WORK_ITEMS,
				Collections.singletonList(context)
		);
		convertJob.setProgressGroup(progressGroup, 5);
		convertJob.schedule();
		
		SetCurrentWorkItemJob setCurrentJob = new SetCurrentWorkItemJob(
				Messages.TaskProviderHandler_ACTION_SETTING_CURRENT_WORK_ITEM, 
				convertJob);
		setCurrentJob.setProgressGroup(progressGroup, 5);
		setCurrentJob.schedule();
		setCurrentJob.join();
		if (!setCurrentJob.getResult().isOK()){
			// A cancelled activation is reported with its own message, separately from other
			// failures, which keep the job's message and exception.
			if (setCurrentJob.getResult().getSeverity() == IStatus.CANCEL){
				//Special case, job cancelled
				throw new TaskProviderHandlerException(Messages.TaskProviderHandler_ACTION_CANCELED);
			}
			throw new TaskProviderHandlerException(setCurrentJob.getResult().getMessage(), setCurrentJob.getResult().getException());							
		}
	}
	/*
	 * Sets Work Item Activation Events call back object
	 */
	private void invokeCteNotificationCallback(Object callback) throws Exception {
		// The stored callback is read by the activation participant on every event.
		TaskProviderFactory.getFactory().setTaskActivationCallback(callback);
	}

	
	/**
	 * Passed around as the result of Tasks Query. Encapsulates page size
	 * information for use later by getNextTasksPage call
	 *
	 */
	public static class TaskAssocQueryResult {
		
		/**
		 * The underlying paged query result; its page size is set once in the constructor.
		 */
		private final IQueryResult<IResult> queryResult;
		/**
		 * True when the caller asked for no paging, so nextPage drains the whole result in one
		 * call.
		 */
		private final boolean queryAllAtOnce;

		/**
		 * @param result The raw result of a preceding work items query 
		 * @param itemsPerPage Negative value indicates that all items have to be queried at once (no paging) 
		 */
		public TaskAssocQueryResult(IQueryResult<IResult> result, int itemsPerPage){
			queryResult = result;
			queryAllAtOnce = itemsPerPage < 0;
			queryResult.setPageSize(queryAllAtOnce ? DEFAULT_ITEMS_PER_PAGE : itemsPerPage);
		}
		
		boolean hasNext(IProgressMonitor monitor) throws TeamRepositoryException {
			return queryResult.hasNext(monitor);
		}
		
		/**
		 * In paged mode this returns the next page. In drain mode it reads the result size, then
		 * calls hasNext and nextPage in a loop until the result is exhausted, returning all items
		 * at once.
		 */
		List<IResult> nextPage(IProgressMonitor monitor) throws TeamRepositoryException {
			if (!queryAllAtOnce){
				return queryResult.nextPage(monitor);
			}else {
				List<IResult> results = new ArrayList<IResult>();
				monitor.beginTask("", 120);
				try {
					ResultSize size = queryResult.getResultSize(new SubProgressMonitor(monitor, 20));
					int total = size.getTotal();
					// Progress is split by item count with a floor of 100. A total of 250 gives
					// 1000/250 = 4 ticks per hasNext and 9000/250 = 36 per page; a total of 40
					// gives 10 and 90. Above 1000 items, hasNext gets 0 ticks.
					int pagesPerRun = Math.max(total, DEFAULT_ITEMS_PER_PAGE);
					int workItemsPerUnitOfWork = 1000/pagesPerRun;
					while (queryResult.hasNext(new SubProgressMonitor(monitor, workItemsPerUnitOfWork))){
						results.addAll(queryResult.nextPage(new SubProgressMonitor(monitor, 9000/pagesPerRun)));
					}
					return results;
				}finally {
					// The monitor is closed whether the loop finishes or a repository call throws.
					monitor.done();
				}
			}
		}
		
	}
	
	/*
	 *  Executes tasks query
	 */
	private Object invokeGetTasksQuery(Properties context, int tasksPerPage) throws Exception {
		// With a query URI in the context, that stored query runs in the project area it belongs
		// to. Otherwise the default query runs in the login's project area, or in one the user
		// picks on the UI thread.
		IQueryResult<IResult> result = null;
		String queryUri = context.getProperty(KEY_QUERY_URI);
		ConnectToRepoAndProjAreaJob job = ConnectToRepoAndProjAreaJob.login(context, /*forceProjArea=*/true);	
		if (queryUri != null){
			// The repository comes from the context, while the project area is taken from the
			// query descriptor rather than from the login job.
			ITeamRepository repo = ConnectToRepoAndProjAreaJob.lookupTeamRepository(context);
			IQueryDescriptorHandle handle = ClearCaseWorkItemOps.getQueryDescriptorHandleByURI(queryUri);
			IQueryClient queryClient = (IQueryClient)repo.getClientLibrary(IQueryClient.class);
			Expression expr = ClearCaseWorkItemOps.getQueryExpression(handle, new NullProgressMonitor());
			IProjectAreaHandle projectArea = ConnectToRepoAndProjAreaJob.getProjectAreaHandle(handle, new NullProgressMonitor());	 
			result = queryClient.getExpressionResults(projectArea, expr);
		}else {
					
			IProjectAreaHandle projectArea = job.getProjectAreaHandle();
			if (projectArea==null){
				final IProjectAreaHandle[] projectAreaRetVal = new IProjectAreaHandle[1];
				JFaceUtils.syncExec(
						new Runnable() {
							public void run() {
								// The active workbench window's shell is the parent for the
								// picker; syncExec blocks until the user has chosen.
								projectAreaRetVal[0] = WorkItemUI.selectProjectArea(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
							}
						}
				);	
				projectArea = projectAreaRetVal[0];
			}
			if (projectArea!=null) {
				ITeamRepository repo = (ITeamRepository)projectArea.getOrigin();
				IQueryClient queryClient = (IQueryClient)repo.getClientLibrary(IQueryClient.class);
				Expression expr = ClearCaseWorkItemOps.getDefaultQueryExpression(projectArea, new NullProgressMonitor());
				result = queryClient.getExpressionResults(projectArea, expr);
			}
		}
		// Null when no project area was available, so no query ran.
		return result!=null ? new TaskAssocQueryResult(result, tasksPerPage) : null;
	}

	/*
	 * Returns true if Tasks Query has more pages
	 */
	private boolean invokeHasNextTasksPage(TaskAssocQueryResult result) throws Exception {
			// Reports whether the wrapped query has more pages, without progress reporting.
			return result.hasNext(new NullProgressMonitor());
	}
	
	/*
	 *  Fetch result of tasks query obtained using the
	 *  {@link #invokeGetTasksQuery(Properties, int)} method
	 */
	public static class QueryNextPageJob extends AbstractFindWorkItemJob {
		private TaskAssocQueryResult queryResult;
		
		public QueryNextPageJob(String name, TaskAssocQueryResult result) {
			super(name);
			queryResult = result;
		}

		protected IStatus run(IProgressMonitor monitor) {
			try {
				List<IResult> page = queryResult.nextPage(monitor);
				for (IResult res : page){
					result.add((IWorkItemHandle)res.getItem());
				}
			}catch (TeamRepositoryException tre){
				// A repository failure becomes an ERROR status; the following conversion job's
				// status is what invokeGetNextTasksPage checks.
				return new Status(IStatus.ERROR,"com.ibm.team.connector.ccbridge.ide.ui", Messages.TaskProviderHandler_ERROR_CREATE_WORK_ITEM_COPY_JOB, tre);
			}
			return Status.OK_STATUS;
		}
	}
	
	/*
	 *  Returns next page of tasks query result
	 */
	private List<Properties> invokeGetNextTasksPage(TaskAssocQueryResult result) throws Exception {
		// Runs the page fetch under the mutex rule and then converts the fetched handles into task
		// properties, each step taking one of two progress ticks. Only the conversion job is
		// joined.
		List<Properties> tasks = new Vector<Properties>();
		IProgressMonitor progressGroup = OpenLinksJob.getJobManager().createProgressGroup();
		try {
			progressGroup.beginTask(Messages.TaskProviderHandler_ACTION_FETCH_QUERY_RESULTS, 2);
			QueryNextPageJob serverJob = new QueryNextPageJob(Messages.TaskProviderHandler_ACTION_FETCH_QUERY_RESULTS, result);
			serverJob.setProgressGroup(progressGroup, 1);
			serverJob.setRule(WorkItemActionUtils.getMutexJobRule());
			serverJob.schedule();
			ConvertWorkItemHandlesToPropsJob convertJob = new ConvertWorkItemHandlesToPropsJob(
					Messages.TaskProviderHandler_ACTION_FINDING_WORK_ITEMS,
					serverJob,
					tasks
			);
			convertJob.setProgressGroup(progressGroup, 1);
			convertJob.schedule();
			convertJob.join();
			if (!convertJob.getResult().isOK()) {
				throw new TaskProviderHandlerException(convertJob.getResult().getMessage(), convertJob.getResult().getException());
			}
		} finally {
			progressGroup.done();
		}
		return tasks;
	}
	
	/*
	 * Returns Task provider info
	 */
	private Properties invokeGetProviderInfo(){
		// Reports VALUE_PROVIDER_ID and the version registered under RTC_CONFIG in the component
		// configuration map.
		Properties info = new Properties();
		
		Map<String, String> versionMap = ComponentConfigurationRegistry.INSTANCE.getComponentConfigurationsVersionMap();
		info.setProperty(KEY_PROVIDER_ID, VALUE_PROVIDER_ID);
		info.setProperty(KEY_PROVIDER_VERSION, versionMap.get(RTC_CONFIG));
		return info;
	}

	/*
	 * Builds the full query URI from the base URL and the value under the given key,
	 * and checks that it resolves to a query descriptor
	 */
	private String validateQueryURI(JSONObject root, String queryURIKey) throws Exception {
		// Returns null when the key is absent. Otherwise it joins baseUrl and the raw value,
		// adding a slash only when neither side has one: "base" and "q" give "base/q", as do
		// "base/" and "q". A lookup failure is rethrown.
		String queryURI = null;
		if (root.containsKey(queryURIKey)){
			String rawQueryURI = root.get(queryURIKey).toString();
			queryURI = root.get(CONTEXT_KEY_BASEURL).toString();
			if (!queryURI.endsWith(FWD_SLASH) && !rawQueryURI.startsWith(FWD_SLASH)){
				queryURI = queryURI + FWD_SLASH;
			}
			queryURI = queryURI + rawQueryURI;
			try {
				ClearCaseWorkItemOps.getQueryDescriptorHandleByURI(queryURI);
			}catch (Exception e){
				queryURI = null;
				throw e;
			}
		}
		return queryURI;
	}
	
	/*
	 * Given JSON String context, constructs and returns a Properties object
	 */
	private Properties invokeInitContext(String rawContext) throws Exception {
		// Parses the JSON context, checks that baseUrl parses as a URL, logs in with the optional
		// credentials, then resolves a working query URI from queryUri or altQueryUri. Any failure
		// raises TaskProviderHandlerException.
		JSONObject root = null;
		try {
			// A string that is valid JSON but not an object would fail the cast here rather than
			// through the IOException path.
			root = (JSONObject)JSONObject.parse(new StringReader(rawContext));
		} catch (IOException ioe){
			throw new TaskProviderHandlerException( NLS.bind(Messages.TaskProviderHandler_ERROR_NOT_A_JSON_STRING,rawContext, ioe.getMessage()), ioe);
		}

		if (!root.containsKey(CONTEXT_KEY_BASEURL)) {
			throw new TaskProviderHandlerException( Messages.TaskProviderHandler_ERROR_MISSING_BASEURL); 
		}
		String repoUri = root.get(CONTEXT_KEY_BASEURL).toString();
		try {
			new URL(repoUri);
		} catch (MalformedURLException mue) {
			throw new TaskProviderHandlerException( 
					NLS.bind(Messages.TaskProviderHandler_ERROR_BASEURL_IS_NOT_URL, mue.getMessage()), mue); 			
		}
		Properties properties = new Properties();
		properties.put(KEY_REPOSITORY_URI, repoUri);
		// The credentials go only into the login properties and are not copied into the context
		// this method returns.
		if (root.containsKey(KEY_REPOSITORY_USERID)) {
			properties.setProperty(KEY_REPOSITORY_USERID, root.get(KEY_REPOSITORY_USERID).toString());
		}
		if (root.containsKey(KEY_REPOSITORY_PASSWORD)) {
			properties.setProperty(KEY_REPOSITORY_PASSWORD, root.get(KEY_REPOSITORY_PASSWORD).toString());
		}
		// Attempt initializing server connection
		ConnectToRepoAndProjAreaJob.login(properties, /*forceProjArea=*/false);	

		String queryURI = null;
		Exception queryEx = null;
		try {
			queryURI = validateQueryURI(root, CONTEXT_KEY_QUERYURI);
		} catch (Exception qe) {
			queryEx = qe;
		}
		// altQueryUri is tried only when queryUri is missing or fails to resolve.
		if (queryURI == null) {
			Exception altQueryEx = null;
			try {
				queryURI = validateQueryURI(root, CONTEXT_KEY_ALTQUERYURI);
			} catch (Exception qe) {
				altQueryEx = qe;
			}
			if (queryURI == null) {
				//Prepare error message
				String msg = null;
				// When both lookups failed, both messages are joined with a newline. When neither
				// key was present, the message says that both are missing.
				if (queryEx != null && altQueryEx != null){
					msg = queryEx.getMessage() + '\n' + altQueryEx.getMessage();
				} else if (queryEx != null){
					msg = queryEx.getMessage();	
				}else if (altQueryEx != null){
					msg = altQueryEx.getMessage();
				}else {
					msg = Messages.TaskProviderHandler_ERROR_MISSING_QUERYURI_OR_ALTQUERYURI;
				}
				// The queryUri exception is kept as the cause when there is one, otherwise the
				// altQueryUri exception, which may be null.
				throw new TaskProviderHandlerException( NLS.bind(Messages.TaskProviderHandler_ERROR_INVALID_QUERYURI,msg),
						(queryEx != null) ? queryEx : altQueryEx);
			}
		}
		// The returned context carries only the query URI and, when present, the verifyExcept
		// list; the repository URI is not copied into it.
		Properties context = new Properties();
		context.setProperty(KEY_QUERY_URI, queryURI);
		// verifyExcept is kept only when it is a JSON array, and is stored in its string form.
		if (root.get(CONTEXT_KEY_VERIFYEXCEPT) instanceof JSONArray){
			JSONArray exceptionAttributes = (JSONArray)root.get(CONTEXT_KEY_VERIFYEXCEPT);
			context.setProperty(CONTEXT_KEY_VERIFYEXCEPT, exceptionAttributes.toString());
		}

		// The query's project area is added to the connected project area registry when it is not
		// already there, fetching the full item first.
		IProjectAreaHandle area = ConnectToRepoAndProjAreaJob.lookupProjectAreaHandle(context, null);
		if (!ConnectedProjectAreaRegistry.getDefault().isConnectedProjectArea(area)) {
			ITeamRepository repo = ConnectToRepoAndProjAreaJob.lookupTeamRepository(context);
			IProjectArea pa = (IProjectArea)repo.itemManager().fetchCompleteItem(area, 0, null);
			ConnectedProjectAreaRegistry.getDefault().addConnectedProjectArea(pa);
		}
		
		return context;
	}

	/*
	 * Given a task, returns a context object suitable to communicate 
	 * to the client both the repository and project area.
	 */
	private Properties invokeGetContextByTask(Properties task) throws Exception {
		// Copies only the repository URI and project area from the task. A missing value for
		// either raises IllegalArgumentException.
		Properties context = new Properties();
		String repoURI = task.getProperty(TaskProviderHandler.KEY_REPOSITORY_URI);
		if (repoURI == null){
			throw new IllegalArgumentException("Failed to create context object. The task object is missing repository URI property.");
		}
		context.setProperty(TaskProviderHandler.KEY_REPOSITORY_URI, repoURI);
		String projArea = task.getProperty(TaskProviderHandler.KEY_PROJECT_AREA);
		if (projArea == null){
			throw new IllegalArgumentException("Failed to create context object. The task object is missing project area property.");
		}
		context.setProperty(TaskProviderHandler.KEY_PROJECT_AREA, projArea);
		return context;		
	}

	/**
	 * Utility method, hiding the gory details of converting a work item handle into an equivalent property set 
	 * @param workItemHandle
	 * @return converted properties
	 * @throws Exception
	 */
	public static Properties convertWorkItemToProperties(IWorkItemHandle workItemHandle) throws Exception {
		// Runs the conversion job and blocks until it ends, so the caller's thread waits. The
		// result is null when the job yields no tasks, and a non-OK status is rethrown as
		// TaskProviderHandlerException.
		Properties result = null;
		ConvertWorkItemHandlesToPropsJob job = new ConvertWorkItemHandlesToPropsJob(
				Messages.TaskProviderHandler_ACTION_FINDING_WORK_ITEMS,
				Collections.singletonList(workItemHandle)
		);
		job.schedule();
		job.join();
		if (!job.getResult().isOK()){
			throw new TaskProviderHandlerException(job.getResult().getMessage(), job.getResult().getException());
		}
		List<Properties> tasks = job.getTasks();
		result = ((tasks != null) && (tasks.size() > 0)) ? (Properties)tasks.get(0) : null;
		return result;
	} 
}
