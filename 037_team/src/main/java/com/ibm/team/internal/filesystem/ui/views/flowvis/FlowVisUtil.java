/*
 * Gives flow diagram code a single access point to its editor's site, shell, display, viewer,
 * command stack, zoom manager, and the repository with its workspace manager. It also holds static
 * helpers that filter lists by type and merge date ranges.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.internal.parts.PartSiteJobRunner;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class FlowVisUtil {
	private FlowVisEditor editor;
	private ITeamRepository repository;
	private IOperationRunner operationRunner;
	
	public FlowVisUtil(FlowVisEditor editor, ITeamRepository repository) {
		this.editor = editor;
		this.repository = repository;
	}

	public IOperationRunner getOperationRunner(){
		if (operationRunner == null){
			// Created on the first call from the editor's site and reused afterwards, so the site
			// must already exist when it is first asked for.
			operationRunner = new PartSiteJobRunner(editor.getSite(), true);
		}
		return operationRunner;
	}
	
	public Display getDisplay(){
		return editor.getSite().getWorkbenchWindow().getWorkbench().getDisplay();
	}

	public ITeamRepository getRepository(){
		return repository;
	}
	
	public Shell getShell(){
		return editor.getSite().getShell();
	}
	
	public IWorkspaceManager getWorkspaceManager(){
		return SCMPlatform.getWorkspaceManager(getRepository());
	}
	
	public GraphicalViewer getGraphicalViewer() {
		return editor.getGraphicalViewer();
	}

	public CommandStack getCommandStack() {
		return (CommandStack) editor.getAdapter(CommandStack.class);
	}
	
	public ZoomManager getZoomManager() {
		return (ZoomManager) editor.getAdapter(ZoomManager.class);
	}

	/**
	 * Keeps, in order, only the elements that are instances of cls, and drops nulls; the list
	 * itself must not be null.
	 */
	public static <Type> List<Type> filterList(Class<Type> cls, List list){
		List<Type> filtered = new ArrayList<Type>();
		for (Object o : list){
			Type t = filter(cls, o);
			if (t != null){
				filtered.add(cls.cast(o));
			}
		}
		return filtered;
	}
	
	public static <Type> Type filter(Class<Type> cls, Object o){
		if (o == null){
			return null;
		}
		if (cls.isInstance(o)){
			return cls.cast(o);
		}
		return null;
	}
	
	/**
	 * Each entry is read as [oldest, latest], and entries shorter than two are skipped. A null
	 * bound is replaced by the next non-null value, so [[Jan 5, Jan 9], [Jan 2, null]] gives {Jan
	 * 2, Jan 9}, and an empty list gives {null, null}.
	 */
	public static Date[] getDateRange(List<Date[]> datesList){
		Date absOldest = null;
		
		Date absLatest = null;
		for (Date[] dates : datesList){
			if (dates.length >= 2){
				Date oldest = dates[0];
				Date latest = dates[1];
				
				if (absOldest == null){
					absOldest = oldest;
				}
				else if (oldest != null) {
					absOldest = absOldest.compareTo(oldest) < 0 ? absOldest : oldest;
				}
				
				if (absLatest == null){
					absLatest = latest;
				}
				else if (latest != null) {
					absLatest = absLatest.compareTo(latest) < 0 ? latest : absLatest;
				}
			}
		}
		
		return new Date[]{absOldest, absLatest};
	}

}
