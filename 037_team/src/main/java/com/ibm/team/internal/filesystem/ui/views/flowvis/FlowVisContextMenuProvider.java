/*
 * Builds the right-click menu for the flow diagram viewer each time it opens, and only while a
 * selection or marquee tool is active. It adds the GEF undo/redo/zoom actions, a layout action and
 * a reusable repository submenu. It then counts the selected edit parts by kind, and those counts
 * decide which actions are offered. If any selected flow node or component still lacks its
 * repository data, the submenu offers a fetch action instead of the repository and create actions.
 * Every model change goes through the diagram's command stack, and every repository call is queued
 * on the diagram's operation runner.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.ui.actions.TanActions;
import com.ibm.team.filesystem.ui.changes.ChangesViewUtil;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.AddRemoveCollaborationCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.CreateWorkspaceCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.LayoutCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.commands.RefreshFlowNodesCommand;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.CollaborationEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.ComponentEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowNodeEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.FlowVisDiagramEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Collaboration;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Component;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowNode;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowVisDiagram;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Tool;
import org.eclipse.gef.tools.MarqueeSelectionTool;
import org.eclipse.gef.tools.SelectionTool;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.actions.ActionFactory;

public class FlowVisContextMenuProvider extends ContextMenuProvider {
    /**
     * Name of the separator group inserted before the GEF edit group; the create-workspace and
     * create-stream actions are appended to it, so it must be inserted first.
     */
    private static final String GROUP = "flowvis"; //$NON-NLS-1$
    private FlowVisDiagram diagram;
    private IWorkbenchPartSite site;
    private ActionRegistry actionRegistry;
    /**
     * Built once in the constructor and refilled on every menu build, so it must be emptied before
     * each refill.
     */
    private MenuManager repoActions;
    /**
     * Supplies the selection that the repository submenu's registered contributions and the
     * TanActions act on.
     */
    private RepositoryActionsSelectionProvider repositoryActionsSelectionProvider;
    
    public FlowVisContextMenuProvider(GraphicalViewer viewer, IWorkbenchPartSite site, ActionRegistry actionRegistry, FlowVisDiagram diagram) {
        super(viewer);
        this.diagram = diagram;
        this.site = site;
        this.actionRegistry = actionRegistry;
        
        repoActions = new MenuManager(Messages.FlowVisContextMenuProvider_1);
        repositoryActionsSelectionProvider = new RepositoryActionsSelectionProvider(diagram,viewer);
        // Registering the submenu with the workbench site lets contributions registered for it be
        // added alongside the actions built here.
        site.registerContextMenu(repoActions, repositoryActionsSelectionProvider);
    }

    /**
     * adds GEF and repo actions, and validates that the active tool is a selection tool 
     */
    public void buildContextMenu(IMenuManager menuManager) {
    	
    	// Any other tool (for example a creation tool) gets no menu items; the else branch resets
    	// the edit domain to its default tool instead.
    	Tool tool = getViewer().getEditDomain().getActiveTool();
    	if (tool instanceof SelectionTool || tool instanceof MarqueeSelectionTool) {

    	    GEFActionConstants.addStandardActionGroups(menuManager);
    	    
            IAction action;

            action = getActionRegistry().getAction(ActionFactory.UNDO.getId());
            menuManager.appendToGroup(GEFActionConstants.GROUP_UNDO, action);
            
            action = getActionRegistry().getAction(ActionFactory.REDO.getId());
            menuManager.appendToGroup(GEFActionConstants.GROUP_UNDO, action);
    
            action = getActionRegistry().getAction(GEFActionConstants.ZOOM_IN);
            menuManager.appendToGroup(GEFActionConstants.GROUP_VIEW, action);
            
            action = getActionRegistry().getAction(GEFActionConstants.ZOOM_OUT);
            menuManager.appendToGroup(GEFActionConstants.GROUP_VIEW, action);
            
            // Layout action, which reads the viewer selection only when run, not when the menu is
            // built.
            menuManager.appendToGroup(GEFActionConstants.GROUP_VIEW, new Action(Messages.FlowVisContextMenuProvider_2){
    			@Override
    	    	public void run() {
        	    	ISelection vSelection = getViewer().getSelection();
                    if (vSelection instanceof IStructuredSelection) {
                        IStructuredSelection sSelection = (IStructuredSelection)vSelection;
                        
                        Object o = sSelection.getFirstElement();
                        // Walks up the parent chain from the first selected part until it finds
                        // the diagram edit part, so layout works whether a node, a connection or
                        // the diagram itself is selected. If no diagram part is found, nothing
                        // runs.
                        for (; o != null && o instanceof EditPart; o = ((EditPart)o).getParent()) {
                        	EditPart ep = (EditPart)o;
                        	if (ep instanceof FlowVisDiagramEditPart) {
                        		FlowVisDiagramEditPart fvep = (FlowVisDiagramEditPart)ep;
                        		diagram.getUtil().getCommandStack().execute(new LayoutCommand(fvep));
                        		break;
                        	}
                        }
                    }
    	    	}
            });

            // Must come before the appends to GROUP below, since appending to a group that is not
            // in the menu fails.
            menuManager.insertBefore(GEFActionConstants.GROUP_EDIT, new Separator(GROUP));
            

            menuManager.add(new Separator(Messages.FlowVisContextMenuProvider_3));
            // Places the repository submenu in the group whose id is the message string; this is
            // separate from the separator added just above.
            menuManager.appendToGroup(Messages.FlowVisContextMenuProvider_4, repoActions);
            
            
            // Clears the previous build's items, otherwise each opening of the menu would stack
            // duplicate entries in the reused submenu.
            repoActions.removeAll();
            ContextMenuHelper.buildStandardContextMenuGroups(repoActions);
            ContextMenuHelper.addNewSubmenu(repoActions, false);
            
	        // Counts the selected parts by kind. needsProgress becomes true if a flow node has no
	        // workspace connection, or a component has no repository component or its flow node
	        // has no connection. Collaborations never set it.
	        List<?> selection = getViewer().getSelectedEditParts();
			boolean needsProgress = false;
			int numFlowNodes = 0;
			int numCollaborations = 0;
			int numComponents = 0;
			boolean addRemoveFromDiagramMenu = true;
	        Iterator<?> iter = selection.iterator();
	        while (iter.hasNext()) {
	        	
	        	Object o = iter.next();
	        	if (o instanceof FlowNodeEditPart) {
	        		FlowNodeEditPart p = (FlowNodeEditPart)o;
	        		numFlowNodes++;
	        		FlowNode m = p.getModel();
	        		if (m.getWorkspaceConnection() == null) {
	        			needsProgress = true;
	        		}
	        	}
	        	else if (o instanceof CollaborationEditPart) {
	        		++numCollaborations;
	        	}
	        	else if (o instanceof ComponentEditPart) {
	        		++numComponents;
	        		ComponentEditPart p = (ComponentEditPart)o;
		            Component m = p.getModel();
		            if (m.getComponent() == null || m.getFlowNode().getWorkspaceConnection() == null) {
		            	needsProgress = true;
		            }
	        	}
	        }
	        
	        // If not fetched yet, offer an action that fetches the missing items
	        if (needsProgress) {
	        	// In this branch only the fetch action goes into the submenu; the TanActions and
	        	// the create actions in the else branch are not offered until the data is loaded.
	        	repoActions.appendToGroup("jazz.navigate.group", new Action(Messages.FlowVisContextMenuProvider_5){ //$NON-NLS-1$
		   			@Override
		   			public void run() {
		   				   diagram.getUtil().getOperationRunner().enqueue(Messages.FlowVisContextMenuProvider_6, 
		   						  new RepositoryOperation() {
		   					   public void repositoryRun(IProgressMonitor monitor,
		   							   IStatusCollector problems) throws TeamRepositoryException,
		   							   FileSystemException, OperationFailedException {
		   						   
		   						   // Fetch the workspace connections and components if not already set
			        	    	   List<?> selection = getViewer().getSelectedEditParts();
			        	    	   List<IWorkspaceHandle> connectionsToFetch = new ArrayList<IWorkspaceHandle>();
			        	    	   List<IComponentHandle> componentsToFetch = new ArrayList<IComponentHandle>();
			        	    	   // Keyed by the same UUIDs used to build the item handles, so
			        	    	   // fetched items can be matched back to their model objects by
			        	    	   // item id.
			        	    	   Map<UUID,FlowNode> flowNodesMap = new HashMap<UUID,FlowNode>();
			        	    	   Map<UUID,Component> componentsMap = new HashMap<UUID,Component>();
			        	    	   
			        	           Iterator<?> iter = selection.iterator();
			        	           while (iter.hasNext()) {
			        	        	   
			        	        	   Object o = iter.next();
			        	        	   if (o instanceof FlowNodeEditPart) {
			        	        		   FlowNodeEditPart p = (FlowNodeEditPart)o;
			        	        		   FlowNode m = p.getModel();
			        	        		   if (m.getWorkspaceConnection() == null) {
			        	        			   // The flow node's UUID serves as the workspace item
			        	        			   // id. Several selected components on one flow node
			        	        			   // each add a handle here, but the map keeps a single
			        	        			   // entry for that node.
			        	        			   IWorkspaceHandle wsHandle = (IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(m.getUUID(), null);
			        	        			   connectionsToFetch.add(wsHandle);
			        	        			   flowNodesMap.put(m.getUUID(), m);
			        	        		   }
			        	        	   }
			        	        	   else if (o instanceof ComponentEditPart) {
			        	        		   ComponentEditPart p = (ComponentEditPart)o;
			        	        		   Component c = p.getModel();
			        	        		   
			        	        		   // Fetch component
			        	        		   if (c.getComponent() == null) {
			        	        			   IComponentHandle componentHandle = (IComponentHandle)IComponent.ITEM_TYPE.createItemHandle(c.getUUID(), null);
			        	        			   componentsToFetch.add(componentHandle);
			        	        			   componentsMap.put(c.getUUID(), c);
			        	        		   }
			        	        		   
			        	        		   // Fetch workspace
			        	        		   FlowNode fn = c.getFlowNode();
			        	        		   if (fn.getWorkspaceConnection() == null) {
			        	        			   IWorkspaceHandle wsHandle = (IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(fn.getUUID(), null);
			        	        			   connectionsToFetch.add(wsHandle);
			        	        			   flowNodesMap.put(fn.getUUID(), fn);
			        	        		   }
			        	        	   }
			        	           }
			        	           // One unit of progress per handle. Example: two workspaces and
			        	           // three components give a total of 5.
			        	           SubMonitor sub = SubMonitor.convert(monitor, connectionsToFetch.size() + componentsToFetch.size());
									
			        	           ITeamRepository repository = diagram.getUtil().getRepository(); 
			        	           
			        	           if (connectionsToFetch.size() > 0) {
									   
									   List<? extends IWorkspaceConnection> connections = new ArrayList<IWorkspaceConnection>();
									   for (IWorkspaceConnection connection : connections) {
										   if (connection != null) {
											   FlowNode flowNode = flowNodesMap.get(connection.getResolvedWorkspace().getItemId());
											   if (flowNode != null) {
												   flowNode.setWorkspaceConnection(connection);
											   }
										   }
									   }
			        	           }
			        	           
			        	           if (componentsToFetch.size() > 0) {
									   
									   // The components' part of the monitor is handed to the
									   // fetch. Null results are skipped, and each fetched item is
									   // attached to its model component by item id.
									   List<? extends IComponent> components = repository.itemManager().fetchCompleteItems(componentsToFetch, 0, sub.newChild(componentsToFetch.size()));
									   for (IComponent iComponent : components) {
										   if (iComponent != null) {
											   Component component = componentsMap.get(iComponent.getItemId());
											   if (component != null) {
												   component.setComponent(iComponent);
											   }
										   }
									   }
									   
			        	           }
								}
		   					   });
		   				}
	   				});
	        		
	        	}
	        	else {
					// Adds the shared repository actions, which get their selection from
					// repositoryActionsSelectionProvider.
					TanActions.addTanActions(null, repoActions, site, repositoryActionsSelectionProvider, IMenuOperationTarget.ALL_TYPES);
					// The create actions are offered only when exactly one part is selected and it
					// is a flow node.
					if (selection.size() == 1 && numFlowNodes == 1) {
						Action newWorkspace = new Action(Messages.FlowVisContextMenuProvider_7, ImagePool.CREATE_WORKSPACE) {
				    		@Override
							public void run() {
						           List<?> selection = getViewer().getSelectedEditParts();
						           if (selection.size() > 0) {
						        	   Object o = selection.get(0);
						        	   if (o instanceof FlowNodeEditPart) {
							        	   FlowNodeEditPart p = (FlowNodeEditPart)o;
							        	   // The leading boolean is the only difference between
							        	   // this command and the one in the stream action below.
							        	   // The command is given the diagram before it is
							        	   // executed.
							        	   CreateWorkspaceCommand command = new CreateWorkspaceCommand(false, (FlowNode)p.getModel());
							        	   command.setDiagram(diagram);
							        	   diagram.getUtil().getCommandStack().execute(command);
						        	   }
						           }
				    		}
						};
						Action newStream = new Action(Messages.FlowVisContextMenuProvider_8, ImagePool.CREATE_STREAM) {
				    		@Override
							public void run() {
						           List<?> selection = getViewer().getSelectedEditParts();
						           if (selection.size() > 0) {
						        	   Object o = selection.get(0);
						        	   if (o instanceof FlowNodeEditPart) {
							        	   FlowNodeEditPart p = (FlowNodeEditPart)o;
							        	   CreateWorkspaceCommand command = new CreateWorkspaceCommand(true, (FlowNode)p.getModel());
							        	   command.setDiagram(diagram);
							        	   diagram.getUtil().getCommandStack().execute(command);
						        	   }
						           }
				    		}
						};
						
						menuManager.appendToGroup(GROUP, newWorkspace);
						menuManager.appendToGroup(GROUP, newStream);
					}
	        	}
	        
				// Refresh is offered only when every selected part is a flow node. Example: three
				// selected parts that are all flow nodes qualify, while two flow nodes plus a
				// collaboration do not.
				if (selection.size() == numFlowNodes && numFlowNodes > 0) {
					Action refreshAction = new Action(Messages.FlowVisContextMenuProvider_9, ImagePool.REFRESH_ICON) {
			    		@Override
						public void run() {
					           List<?> selection = getViewer().getSelectedEditParts();
					           // Only flow node parts are collected, so the selection may change
					           // between menu build and run; if none remain, no command is
					           // executed.
					           List<FlowNode> flowNodes = new ArrayList<FlowNode>(selection.size());
					           for (Object o : selection) {
					        	   if (o instanceof FlowNodeEditPart) {
					        		   FlowNodeEditPart p = (FlowNodeEditPart)o;
					        		   flowNodes.add(p.getModel());
					        	   }
					           }
					           if (flowNodes.size() > 0) {
					        	   RefreshFlowNodesCommand command = new RefreshFlowNodesCommand(flowNodes);
					        	   command.setDiagram(diagram);
					        	   diagram.getUtil().getCommandStack().execute(command);
					           }
			    		}
					};
				
					menuManager.appendToGroup(GEFActionConstants.GROUP_EDIT, refreshAction);
				}
	        	
	        	// addRemoveFromDiagramMenu is always true here. An empty selection also fails this
	        	// test (0 equals 0), so delete needs at least one selected part that is not a
	        	// component.
	        	if (addRemoveFromDiagramMenu && selection.size() != numComponents) {
	        		// Don't offer the delete action when only components are selected.
	        		action = getActionRegistry().getAction(ActionFactory.DELETE.getId());
	        		// The registry's delete action is added only if it is enabled for the current
	        		// selection.
	        		if (action.isEnabled()) {
	        			menuManager.appendToGroup(GEFActionConstants.GROUP_EDIT, action);
	        		}
	        	}
	        	
	        	// Both collaboration actions require exactly one selected part, and it must be a
	        	// collaboration.
	        	if (selection.size() == numCollaborations && numCollaborations == 1) {
					repoActions.appendToGroup("jazz.refactoring.group", new Action(Messages.FlowVisContextMenuProvider_10, ImagePool.DELETE) { //$NON-NLS-1$
			    		@Override
						public void run() {
					           List<?> selection = getViewer().getSelectedEditParts();
					           if (selection.size() > 0) {
					        	   Object o = selection.get(0);
					        	   if (o instanceof CollaborationEditPart) {
						        	   CollaborationEditPart p = (CollaborationEditPart)o;
						        	   Collaboration collaboration = p.getModel();
						        	   diagram.getUtil().getCommandStack().execute(
						        			   new AddRemoveCollaborationCommand(collaboration, false));
					        	   }
					           }
			    		}
					});
					repoActions.appendToGroup("jazz.compare.group",  //$NON-NLS-1$
					   new Action(Messages.FlowVisContextMenuProvider_11) {
						   @Override
						   public void run() {
				        	   List<?> selection = getViewer().getSelectedEditParts();
				        	   if (selection.size() > 0) {
				        		   Object o = selection.get(0);
				        		   if (o instanceof CollaborationEditPart) {
					        		   CollaborationEditPart p = (CollaborationEditPart)o;
					        		   final Collaboration c = p.getModel();
					        		   final FlowNode source = c.getSource();
					        		   final FlowNode target = c.getTarget();
					        		   final IWorkspaceConnection sourceConnection = source.getWorkspaceConnection();
					        		   final IWorkspaceConnection targetConnection = target.getWorkspaceConnection();
					        		   
					        		   // If both connections are already loaded, the comparison
					        		   // opens at once; otherwise they are fetched in a queued
					        		   // operation first.
					        		   if (sourceConnection != null && targetConnection != null) {
					        			   ChangesViewUtil.compareWorkspaceWithWorkspace(site.getPage(), sourceConnection.teamRepository(), 
					        						sourceConnection.getResolvedWorkspace(), targetConnection.teamRepository(), 
					        							targetConnection.getResolvedWorkspace());
					        		   }
					        		   else {
					        			   // Connections are not yet fetched - queue up an operation to get them
						        	       diagram.getUtil().getOperationRunner().enqueue(Messages.FlowVisContextMenuProvider_12,
						        	        	   new RepositoryOperation() {
											       public void repositoryRun(IProgressMonitor monitor,
											    		   IStatusCollector problems) throws TeamRepositoryException,
											    		   FileSystemException, OperationFailedException {
											    	   
											    	   // Two units of progress, one for each workspace
											    	   // connection fetch.
											    	   SubMonitor sub = SubMonitor.convert(monitor, 2);
											    	   final IWorkspaceConnection sourceConnection = source.getWorkspaceConnection(sub.newChild(1));
											    	   final IWorkspaceConnection targetConnection = target.getWorkspaceConnection(sub.newChild(1));
											    	   
											    	   
												       // Opening the compare view is UI work, so it is
												       // passed to the diagram's display rather than run on
												       // the operation's thread.
												       SWTUtil.greedyExec(diagram.getUtil().getDisplay(),new Runnable() {
												    	   public void run() {
																ChangesViewUtil.compareWorkspaceWithWorkspace(site.getPage(), sourceConnection.teamRepository(), 
																		sourceConnection.getResolvedWorkspace(), targetConnection.teamRepository(), 
																		targetConnection.getResolvedWorkspace());
												    	   }
												    	});
											    	   
												
											       }
						        	   });
					        		   }
				        		   }
				        	   }
				           }
				       });

	        	}
    	    
    	} else {
    		// Restores the default tool so that the next right-click meets a selection tool and
    		// builds the full menu.
    		getViewer().getEditDomain().loadDefaultTool();
    	}
    }

    private ActionRegistry getActionRegistry() {
        return actionRegistry;
    }
}
