/*
 * Dispatches three workbench commands to work item actions on the context of the active view.
 * execute records the command id and asks the active view for its context by reflection. It then
 * picks the associate, open or remove action by exact id match, wraps the context in a one-element
 * collection as that action's selection, and runs it. An unknown id or a reflection failure ends
 * in an error dialog; a missing context ends in an information message.
 */
package com.ibm.team.connector.ccbridge.ide.ui;

import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class TaskAssociationHandler extends AbstractHandler {

	/**
	 * Command ids are compared by equals against the id of the triggering command.
	 */
	private static String ASSOCIATE_WI_COMMAND_ID = 
		"com.ibm.team.connector.ccbridge.ide.ui.AssociateWorkItemCommand"; //$NON-NLS-1$
	private static String REMOVE_WI_COMMAND_ID = 
		"com.ibm.team.connector.ccbridge.ide.ui.RemoveWorkItemCommand"; //$NON-NLS-1$	
	private static String OPEN_WI_COMMAND_ID = 
		"com.ibm.team.connector.ccbridge.ide.ui.OpenWorkItemCommand"; //$NON-NLS-1$

	private String m_commandId;
	private Object m_context;
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		// init must run first, because execute() reads m_commandId and m_context, which are only
		// set here; the method always returns null.
		init(event);
		execute();
		
		return null;
	}
	
	private void init(ExecutionEvent event) {
		m_commandId = event.getCommand().getId();
		m_context = getContext();
	}

	protected void execute() {
		
		// The action is created before the context check, and an id matching none of the three
		// shows the dispatch error with no exception.
		WorkItemsActionBase action = null;
		if (isAssociateAction())
			action = new AssociateWorkItemsAction();
		else if (isOpenAction())
			action = new OpenWorkItemsAction();
		else if (isRemoveAction())
			action = new RemoveWorkItemsAction();
		else {
			displayError(null);
			return;
		}

		// hasContext calls getContext again rather than reading m_context, so the reflective
		// lookup runs a second time.
		if (!hasContext()) {
			JFaceUtils.showMessage(Messages.TaskAssociationHandler_INFORMATION,
	    			Messages.TaskAssociationHandler_MESSAGE_SELECT_AN_ACTIVITY,
	    			0);
			return;
		}
		
		Collection<Object> activityAsCollection = new ArrayList<Object>();
		activityAsCollection.add(m_context);

		action.setSelection(activityAsCollection);		
		// The action gets a null IAction; it works on the selection set just before.
		action.run(null);
	}
	
	protected Object getContext() {
		
		IWorkbenchPart viewPart = getActiveViewPart();
		if (viewPart == null)
			return null;
		
		try {
			String getActivityMethod = "getContext"; //$NON-NLS-1$
			Class<?> clazz = WorkItemActionUtils.getCCChangeSetViewClass();
			// getDeclaredMethod finds only a no-argument getContext declared on that class itself,
			// not an inherited one. The method is looked up before the instance check, so a lookup
			// failure is reported even when the active part is another view.
			Method method = clazz.getDeclaredMethod(getActivityMethod);
			// A part of any other type yields null, which callers treat as no context.
			if (!clazz.isInstance(viewPart))
				return null;
			Object activity = method.invoke(viewPart);
			return activity;
		
		} catch (SecurityException e) {
			displayError(e);
		} catch (NoSuchMethodException e) {
			displayError(e);
		} catch (ClassNotFoundException e) {
			displayError(e);
		} catch (IllegalArgumentException e) {
			displayError(e);
		} catch (IllegalAccessException e) {
			displayError(e);
		} catch (InvocationTargetException e) {
			displayError(e);
		}
		
		return null;
	}

	protected boolean hasContext() {
		return (getContext() != null) ? true : false;		
	}
	
	private boolean isOpenAction() {
		return m_commandId.equals(OPEN_WI_COMMAND_ID);
	}
	
	private boolean isAssociateAction() {
		return m_commandId.equals(ASSOCIATE_WI_COMMAND_ID);
	}
	
	private boolean isRemoveAction() {
		return m_commandId.equals(REMOVE_WI_COMMAND_ID);
	}	
	
	/**
	 * Walks from the active window to its active page to the active part; a null at any step
	 * yields null.
	 */
	protected IWorkbenchPart getActiveViewPart() {
		
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null)
			return null;
		
		IWorkbenchPage page = window.getActivePage();
		if (page == null)
			return null;
		
		return page.getActivePart();
	}
	
	protected void displayError(Exception e) {
		JFaceUtils.showError(Messages.TaskAssociationHandler_ERROR,
				Messages.TaskAssociationHandler_ERROR_DISPATCHING_ACTION,
				e);
	}
}
