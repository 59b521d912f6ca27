/*
 * Shows, as a GEF graphical editor, a diagram of workspaces, streams, their components and the
 * collaboration links between them for one repository. init builds the FlowDiagram model from the
 * editor input's repository and creates the operation runner; GEF then calls
 * configureGraphicalViewer and initializeGraphicalViewer, and createPartControl adds the context
 * menu and a first horizontal tree layout. Context menu actions either change the model directly
 * or enqueue repository operations on the runner, and each such operation posts its model change
 * and a relayout back to the control's display. Every relayout goes through applyLayout, which
 * defers the canvas layout with asyncExec so it runs after the current event finishes.
 */
package com.ibm.team.internal.filesystem.ui.views.flowvis;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentFlowUtil;
import com.ibm.team.filesystem.ui.WorkspaceAndStreamSelectionDialog;
import com.ibm.team.filesystem.ui.changes.ChangesViewUtil;
import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.actions.TanAction;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.AbstractFlowNodeEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.CanvasEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.CollaborationEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.ComponentEditPart;
import com.ibm.team.internal.filesystem.ui.views.flowvis.editparts.figures.AbstractFlowNodeFigure;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.AbstractFlowNode;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Collaboration;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Component;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.FlowDiagram;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Stream;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.Workspace;
import com.ibm.team.internal.filesystem.ui.views.flowvis.model.test.DummyComponent;
import com.ibm.team.jface.viewerutilities.ContextMenuHelper;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.teamnavigator.IMenuOperationTarget;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.menus.ActionExtContributionItem;
import com.ibm.team.repository.rcp.ui.internal.parts.PartSiteJobRunner;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.ShortestPathConnectionRouter;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.editparts.AbstractEditPart;
import org.eclipse.gef.editparts.ScalableRootEditPart;
import org.eclipse.gef.ui.parts.GraphicalEditor;
import org.eclipse.gef.ui.parts.GraphicalViewerKeyHandler;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

public class StreamFlowEditor extends GraphicalEditor {
	
	/**
	 * Public, mutable static holding this editor's identifier string.
	 */
	public static String ID = "com.ibm.team.filesystem.ui.editors.flowviz"; //$NON-NLS-1$
	
	private boolean DEBUG = false;
	/**
	 * Created in init and bound to the part site; every repository call this editor makes, whether
	 * collaboration, creation or expansion, is enqueued on it rather than run inline.
	 */
	private IOperationRunner operationRunner;
	
	/**
	 * Both TanActions are built once in hookContextMenu and re-added each time the menu is
	 * rebuilt, so they read the current selection through the converting provider rather than
	 * holding one.
	 */
	private TanAction openTanAction;
	private TanAction deleteTanAction;
	/**
	 * Root of the model, created in init, set as the viewer contents in initializeGraphicalViewer
	 * and disposed in dispose.
	 */
	private FlowDiagram diagram;
	
	public StreamFlowEditor() {
		// GraphicalEditor takes its command stack and viewer setup from the edit domain, so it has
		// to exist before the part control is created.
		setEditDomain(new DefaultEditDomain(this));
	}
	
	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		// super.init must run first so getSite() and the stored input are valid for the lines
		// below.
		super.init(site, input);
		// Display.getCurrent() is null off the UI thread, so the diagram's display relies on init
		// being called on it.
		diagram = new FlowDiagram(Messages.StreamFlowEditor_1, Display.getCurrent());
		// Casting means any input other than StreamVisualizationEditorInput fails here with a
		// ClassCastException and the editor does not open.
		diagram.setRepository(((StreamVisualizationEditorInput)input).getRepository());
		operationRunner = new PartSiteJobRunner(site, true);
	}
	
	@Override
	protected void configureGraphicalViewer() {
		super.configureGraphicalViewer();
		// The LocalResourceManager is tied to the viewer control and frees what it allocated when
		// that control is disposed, so edit parts made by the factory can create images and fonts
		// without tracking them.
		ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources(), getGraphicalViewer().getControl());
		getGraphicalViewer().setEditPartFactory(new StreamEditPartFactory(resourceManager));
	}
	
	protected void initializeGraphicalViewer() {
		GraphicalViewer viewer= getGraphicalViewer();
		// Setting the diagram as contents makes the factory build the edit part tree; the cast to
		// CanvasEditPart below relies on the factory mapping FlowDiagram to it.
		viewer.setContents(getDiagram());
		
		ScalableRootEditPart rootEditPart = (ScalableRootEditPart) viewer.getRootEditPart();
		ConnectionLayer connectionLayer = (ConnectionLayer)rootEditPart.getLayer(LayerConstants.CONNECTION_LAYER);
		CanvasEditPart contents = (CanvasEditPart)viewer.getContents();
		// The shortest-path router is given the canvas figure so connection lines are routed
		// around the node figures it holds.
		connectionLayer.setConnectionRouter(new ShortestPathConnectionRouter(contents.getFigure()));
		
		// The site sees the viewer's own selection of edit parts, while context menu contributions
		// see the wrappers produced by the converting provider.
		getSite().setSelectionProvider(viewer);
		
		//key handler for moving nodes ,etc
		viewer.setKeyHandler(new GraphicalViewerKeyHandler(viewer));
	}

	/**
	 * Order matters: super creates the viewer, which runs configure and initialize; the menu needs
	 * that viewer, and the first layout needs its contents.
	 */
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		hookContextMenu();
		applyLayout(CanvasEditPart.LayoutType.H_TREE);
	}


	private void hookContextMenu() {
		final GraphicalViewer viewer = getGraphicalViewer();
		final ISelectionProvider converter = createConvertingSelectionProvider(viewer);
		// Both actions share one converter, so open and delete act on the selected nodes' wrappers
		// and not on GEF edit parts.
		openTanAction = new TanAction(null, Messages.StreamFlowEditor_2, "jazz.open", getSite(), converter);
		deleteTanAction = new TanAction(null, Messages.StreamFlowEditor_3, IMenuOperationTarget.DELETE, getSite(), converter);

		MenuManager menuMgr = new MenuManager(Messages.StreamFlowEditor_4);
		// With remove-all-when-shown the menu is emptied before each display and rebuilt by
		// fillContextMenu from the selection of that moment.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
				StreamFlowEditor.this.fillContextMenu(manager, selection);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// A second converting provider is registered with the site so contributed object actions
		// also receive wrappers instead of edit parts.
		getSite().registerContextMenu(menuMgr, createConvertingSelectionProvider(viewer));
	}

	/**
	 * Builds a selection provider that translates the viewer's selected edit parts into the
	 * wrappers of their model objects.
	 */
	private ISelectionProvider createConvertingSelectionProvider(final GraphicalViewer viewer) {
		class ConvertingSelectionProvider implements ISelectionProvider, ISelectionChangedListener {

			/**
			 * Identity comparison means a listener is stored once per object instance, even if
			 * another listener is equal to it.
			 */
			private ListenerList listeners = new ListenerList(ListenerList.IDENTITY);

			public void addSelectionChangedListener(ISelectionChangedListener listener) {
				listeners.add(listener);
			}

			public void removeSelectionChangedListener(ISelectionChangedListener listener) {
				listeners.remove(listener);
			}

			public ISelection getSelection() {
				List<AbstractWrapper> wrappers = new ArrayList<AbstractWrapper>();
				// Only parts whose model is a flow node or a component add a wrapper; canvas and
				// collaboration parts are skipped, so selecting a stream and a connection line
				// yields a one-element selection, and an empty viewer selection yields an empty
				// one.
				for (Iterator i = viewer.getSelectedEditParts().iterator(); i.hasNext();) {
					AbstractEditPart part = (AbstractEditPart)i.next();
					Object model = part.getModel();
					if (model instanceof AbstractFlowNode) {
						AbstractFlowNode flowNode = (AbstractFlowNode) model;
						wrappers.add(flowNode.getWrapper());
					}
					else if (model instanceof Component) {
						Component component = (Component) model;
						wrappers.add(component.getWrapper());
					}
				}
				return new StructuredSelection(wrappers);
			}

			public void setSelection(ISelection selection) {
			}

			/**
			 * The event's own selection is ignored; the converted selection is rebuilt from the
			 * viewer and sent to each listener with this provider as the source.
			 */
			public void selectionChanged(SelectionChangedEvent event) {
				SelectionChangedEvent convertedEvent = new SelectionChangedEvent(this, getSelection());
				for (Object listener : listeners.getListeners()) {
					((ISelectionChangedListener)listener).selectionChanged(convertedEvent);
				}
			}

		}
		return new ConvertingSelectionProvider();
	}

	/**
	 * The selection holds edit parts; only the first element picks the branch below, and the
	 * selection size limits which flow node actions are offered.
	 */
	private void fillContextMenu(IMenuManager manager, IStructuredSelection selection) {
		final Object selectedObject = selection.getFirstElement();
		final int size = selection.size();
		Shell shell = getSite().getShell();
		manager.add(new Separator(Messages.StreamFlowEditor_5));
		// The standard groups must exist before appendToGroup is called, since JFace throws
		// IllegalArgumentException for an unknown group id.
		ContextMenuHelper.buildStandardContextMenuGroups(manager);
		ContextMenuHelper.addNewSubmenu(manager, false);
		manager.appendToGroup("jazz.open.group", new ActionExtContributionItem(openTanAction)); //$NON-NLS-1$
		manager.appendToGroup("jazz.refactoring.group", new ActionExtContributionItem(deleteTanAction)); //$NON-NLS-1$
		if (selectedObject instanceof AbstractFlowNodeEditPart) {
			final AbstractFlowNodeEditPart editPart = (AbstractFlowNodeEditPart) selectedObject;
			final AbstractFlowNode flowNode = editPart.getFlowNode();
			
			// add collaboration
			if (size == 1 && flowNode.getWorkspace() != null) {
				manager.appendToGroup("jazz.refactoring.group", new Action(Messages.StreamFlowEditor_6) { //$NON-NLS-1$
					public void run() {
						doAddCollaboration(flowNode);
					}
				});
			}
			if (size >= 1) {
				manager.appendToGroup("diagram", new Action(Messages.StreamFlowEditor_8) { //$NON-NLS-1$
					public void run() {
						// Acts on every selected flow node part, not just the first, and skips
						// other selected parts; it changes the model only and enqueues no
						// repository operation.
						for (Iterator i = selection.iterator(); i.hasNext();) {
							Object o = i.next();
							if (o instanceof AbstractFlowNodeEditPart) {
								AbstractFlowNodeEditPart part = (AbstractFlowNodeEditPart)o;
								part.getFlowNode().remove();
							}
						}
					};
				});
			}
			if (size == 1) {
				// remove incoming
				Action removeIncomingAction = new Action(Messages.StreamFlowEditor_9) {
					public void run() {
						flowNode.removeIncoming();
					};
				};
				// Enablement is computed once when the menu is built; since the menu is rebuilt on
				// each display it stays current.
				removeIncomingAction.setEnabled(!flowNode.getIncomingCollaborations().isEmpty());
				manager.appendToGroup("diagram", removeIncomingAction); //$NON-NLS-1$
				
				// remove outgoing
				Action removeOutgoingAction = new Action(Messages.StreamFlowEditor_11) {
					public void run() {
						flowNode.removeOutgoing();
					};
				};
				// Outgoing links come from getCollaborations, the incoming ones from
				// getIncomingCollaborations.
				removeOutgoingAction.setEnabled(!flowNode.getCollaborations().isEmpty());
				manager.appendToGroup("diagram", removeOutgoingAction); //$NON-NLS-1$
				
				// expand incoming workspaces
				Action expandIncomingWorkspacesAction = new Action(Messages.StreamFlowEditor_13) {
					public void run() {
						doExpandIncoming(editPart, true, false);
					}
				};
				// Each expand action is enabled only when the node reports collaborations of that
				// direction not yet shown; the workspace and stream variants differ only in the
				// flags passed to doExpandIncoming or doExpandOutgoing.
				expandIncomingWorkspacesAction.setEnabled(flowNode.getIncomingCollabsMissingCount() > 0);
				manager.appendToGroup("diagram", expandIncomingWorkspacesAction); //$NON-NLS-1$
				
				// expand incoming streams
				Action expandIncomingStreamsAction = new Action(Messages.StreamFlowEditor_15) {
					public void run() {
						doExpandIncoming(editPart, false, true);
					}
				};
				expandIncomingStreamsAction.setEnabled(flowNode.getIncomingCollabsMissingCount() > 0);
				manager.appendToGroup("diagram", expandIncomingStreamsAction); //$NON-NLS-1$
				
				// expand outgoing workspaces
				Action expandOutgoingWorkspacesAction = new Action(Messages.StreamFlowEditor_17) {
					public void run() {
						doExpandOutgoing(editPart, true, false);
					}
				};
				expandOutgoingWorkspacesAction.setEnabled(flowNode.getOutgoingCollabsMissingCount() > 0);
				manager.appendToGroup("diagram", expandOutgoingWorkspacesAction); //$NON-NLS-1$
				
				// expand outgoing streams
				Action expandOutgoingStreamsAction = new Action(Messages.StreamFlowEditor_19) {
					public void run() {
						doExpandOutgoing(editPart, false, true);
					}
				};
				expandOutgoingStreamsAction.setEnabled(flowNode.getOutgoingCollabsMissingCount() > 0);
				manager.appendToGroup("diagram", expandOutgoingStreamsAction); //$NON-NLS-1$
			}
			
			if (DEBUG) {
				manager.add(new Separator());
				manager.add(new Action(Messages.StreamFlowEditor_21) {
					public void run() {
						// add dummy component
						new Component(flowNode, new DummyComponent(Messages.StreamFlowEditor_22));
						flowNode.setShowComponents(true);
					}
				});
				manager.add(new Action(Messages.StreamFlowEditor_23) {
					public void run() {
						// add incoming sample workspace
						Workspace newWorkspace = new Workspace(flowNode, Messages.StreamFlowEditor_24, Messages.StreamFlowEditor_25);
						new Collaboration(newWorkspace, flowNode);
						applyLayout();
					}
				});
				manager.add(new Action(Messages.StreamFlowEditor_26) {
					public void run() {
						// add outgoing sample stream
						Stream newStream = new Stream(flowNode, Messages.StreamFlowEditor_27, Messages.StreamFlowEditor_28);
						new Collaboration(flowNode, newStream);
						applyLayout();
					}
				});
				manager.add(new Separator());
				manager.add(new Action(Messages.StreamFlowEditor_29) {
					public void run() {
						InputDialog dialog = new InputDialog(shell, Messages.StreamFlowEditor_30, Messages.StreamFlowEditor_31, Messages.StreamFlowEditor_32, null);
						if (dialog.open() == Window.OK) {
							DummyComponent model = new DummyComponent(dialog.getValue());
							new Component(flowNode, model);
							flowNode.setShowComponents(true);
						}
					}
				});
				manager.add(new Action(Messages.StreamFlowEditor_33) {
					public void run() {
						// add incoming workspace
						InputDialog dialog = new InputDialog(shell, Messages.StreamFlowEditor_34, Messages.StreamFlowEditor_35, Messages.StreamFlowEditor_36, null);
						if (dialog.open() == Window.OK) {
							Workspace newWorkspace = new Workspace(flowNode, Messages.StreamFlowEditor_37, dialog.getValue());
							new Collaboration(newWorkspace, flowNode);
							applyLayout();
						}
					}
				});
				manager.add(new Action(Messages.StreamFlowEditor_38) {
					public void run() {
						// add outgoing stream
						InputDialog dialog = new InputDialog(shell, Messages.StreamFlowEditor_39, Messages.StreamFlowEditor_40, Messages.StreamFlowEditor_41, null);
						if (dialog.open() == Window.OK) {
							Stream newStream = new Stream(flowNode, dialog.getValue(), Messages.StreamFlowEditor_42);
							new Collaboration(flowNode, newStream);
							applyLayout();
						}
					}
				});
			}
		} else if (selectedObject instanceof ComponentEditPart) {
			final ComponentEditPart componentEditPart = (ComponentEditPart) selectedObject;
			// The component edit part's model is cast to Component; removal goes through the
			// parent flow node so the node's component list and the diagram stay in step.
			final Component component = (Component) componentEditPart.getModel();
			
			manager.add(new Action(Messages.StreamFlowEditor_43) {
				public void run() {
					AbstractFlowNode parent = component.getParentFlowNode();
					parent.removeComponent(component);
				}
			});
		} else if (selectedObject instanceof CanvasEditPart) {
			CanvasEditPart canvasEditPart = (CanvasEditPart) selectedObject;
			// The canvas model is the editor's FlowDiagram, set as contents in
			// initializeGraphicalViewer.
			final FlowDiagram diagram = (FlowDiagram) canvasEditPart.getModel();
			
			// remove workspaces
			manager.appendToGroup("diagram", new Action(Messages.StreamFlowEditor_45) { //$NON-NLS-1$
				public void run() {
					// Bulk removal acts on the diagram model only; no repository operation is
					// enqueued.
					diagram.removeWorkspaces();
				}
			});
			
			// remove streams
			manager.appendToGroup("diagram", new Action(Messages.StreamFlowEditor_47) { //$NON-NLS-1$
				public void run() {
					diagram.removeStreams();
				}
			});
			
			manager.appendToGroup("diagram", new Separator()); //$NON-NLS-1$
			
			// The two radio actions form one pair; each is checked from the diagram's current
			// flag, so exactly one shows as selected when the menu opens.
			Action showWorkspaceNamesAction = new Action(Messages.StreamFlowEditor_49, IAction.AS_RADIO_BUTTON) {
				public void run() {
					diagram.setShowWorkspaceNames(true);
				}
			};
			showWorkspaceNamesAction.setChecked(diagram.getShowWorkspaceNames());
			manager.appendToGroup("diagram", showWorkspaceNamesAction); //$NON-NLS-1$
			
			Action hideWorkspaceNamesAction = new Action(Messages.StreamFlowEditor_51, IAction.AS_RADIO_BUTTON) {
				public void run() {
					diagram.setShowWorkspaceNames(false);
				}
			};
			hideWorkspaceNamesAction.setChecked(!diagram.getShowWorkspaceNames());
			manager.appendToGroup("diagram", hideWorkspaceNamesAction); //$NON-NLS-1$
			
			// Creation actions go into the new group, and each opens a dialog before enqueueing
			// the repository work.
			manager.appendToGroup("jazz.new.group", new Action(Messages.StreamFlowEditor_53, ImagePool.CREATE_WORKSPACE) { //$NON-NLS-1$
				public void run() {
					doNewWorkspace(diagram);
				}
			});
			
			manager.appendToGroup("jazz.new.group", new Action(Messages.StreamFlowEditor_54, ImagePool.CREATE_STREAM) { //$NON-NLS-1$
				public void run() {
					doNewStream(diagram);
				}
			});
			
			manager.add(new Separator());
			
			if (DEBUG) {
				manager.add(new Action(Messages.StreamFlowEditor_55) {
					public void run() {
						// add stream
						new Stream(diagram, Messages.StreamFlowEditor_56, Messages.StreamFlowEditor_57);
						applyLayout();
					}
				});
				manager.add(new Action(Messages.StreamFlowEditor_58) {
					public void run() {
						// add sample workspace
						new Workspace(diagram, Messages.StreamFlowEditor_59, Messages.StreamFlowEditor_60);
						applyLayout();
					}
				});
				
				manager.add(new Separator());
				
				manager.add(new Action(Messages.StreamFlowEditor_61) {
					public void run() {
						// add stream
						InputDialog dialog = new InputDialog(shell, Messages.StreamFlowEditor_62, Messages.StreamFlowEditor_63, Messages.StreamFlowEditor_64, null);
						if (dialog.open() == Window.OK) {
							new Stream(diagram, dialog.getValue(), Messages.StreamFlowEditor_65);
							applyLayout();
						}
					}
				});
				manager.add(new Action(Messages.StreamFlowEditor_66) {
					public void run() {
						// add workspace
						InputDialog dialog = new InputDialog(shell, Messages.StreamFlowEditor_67, Messages.StreamFlowEditor_68, Messages.StreamFlowEditor_69, null);
						if (dialog.open() == Window.OK) {
							new Workspace(diagram, Messages.StreamFlowEditor_70, dialog.getValue());
							applyLayout();
						}
					}
				});
			}
		} else if (selectedObject instanceof CollaborationEditPart) {
			CollaborationEditPart collaborationEditPart = (CollaborationEditPart) selectedObject;
			final Collaboration collaboration = (Collaboration) collaborationEditPart.getModel();
			// Removal is delegated so the user confirms first and the repository is updated when
			// both ends are real workspaces.
			manager.appendToGroup("jazz.refactoring.group", new Action(Messages.StreamFlowEditor_71) { //$NON-NLS-1$
				public void run() {
					doRemoveCollaboration(collaboration);
				}
			});
			
			manager.appendToGroup("jazz.compare.group", new Action(Messages.StreamFlowEditor_72) { //$NON-NLS-1$
				public void run() {
					AbstractFlowNode source = collaboration.getSource();
					AbstractFlowNode target = collaboration.getTarget();
					// The compare uses the source wrapper's repository for both sides, so source
					// and target are taken to be in the same repository.
					ChangesViewUtil.compareWorkspaceWithWorkspace(getSite().getPage(), source.getWrapper().getRepository(), source.getWorkspace(), target.getWorkspace());
				}
			});
			
		}
		// The additions group is added last so items contributed through the site registration
		// appear after this editor's own actions.
		manager.add(new Separator("additions")); //$NON-NLS-1$
	}

	/**
	 * Removes a collaboration after confirmation; if either end has no repository workspace the
	 * link is removed from the model at once, otherwise the repository is changed first.
	 */
	protected void doRemoveCollaboration(final Collaboration collaboration) {
		final AbstractFlowNode source = collaboration.getSource();
		final AbstractFlowNode target = collaboration.getTarget();
		if (!DialogUtil.openConfirm(getSite().getShell(), Messages.StreamFlowEditor_73, NLS.bind(Messages.StreamFlowEditor_74, source.getName(), target.getName()), false)) {
			return;
		}
		if (source.getWorkspace() == null || target.getWorkspace() == null) {
			collaboration.remove();
			return;
		}
		// Control and display are captured on the UI thread before enqueueing so the operation can
		// post its model update back to this control.
		final Control control = getGraphicalViewer().getControl();
		final Display display = control.getDisplay();
		getOperationRunner().enqueue(Messages.StreamFlowEditor_75, new RepositoryOperation() {
			@Override
			public void repositoryRun(IProgressMonitor monitor,
					IStatusCollector problems) throws TeamRepositoryException,
					OperationFailedException {
				// Progress is split 10 and 10 for opening the two connections and 80 for removing
				// the flow, 100 in total.
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				IWorkspaceConnection sourceConnection = source.getWorkspaceConnection(progress.newChild(10));
				IWorkspaceConnection targetConnection = target.getWorkspaceConnection(progress.newChild(10));
				ComponentFlowUtil.removeCollaboration(sourceConnection, targetConnection, progress.newChild(80));
				// The model link is removed only after removeCollaboration returns; if it throws,
				// this runnable is never posted and the line stays in the diagram.
				SWTUtil.greedyExec(display, control, new Runnable() {
					public void run() {
						collaboration.remove();
					}
				});
			}
		});
	}
	
	/**
	 * Adds a flow from the source node to a workspace or stream the user picks, then shows the
	 * link, reusing the target node when it is already in the diagram.
	 */
	protected void doAddCollaboration(final AbstractFlowNode source) {
		final ITeamRepository repo = source.getDiagram().getRepository();
		IWorkspace workspace = source.getWorkspace();
		List<IWorkspaceHandle> toIgnore = new ArrayList<IWorkspaceHandle>();
		// The source's own workspace is passed as ignored so it cannot be chosen as its own
		// target; the menu offers this only when that workspace is non-null.
		toIgnore.add(workspace);
		final AbstractPlaceWrapper pw = WorkspaceAndStreamSelectionDialog.getWorkspaceOrStream(getSite().getShell(), repo, toIgnore);
		// A null result means the dialog was cancelled, and nothing is enqueued.
		if (pw != null) {
			// The lookup by item id runs now on the UI thread; a node added to the diagram while
			// the operation runs is not seen, and a second node may be created.
			final AbstractFlowNode existingTarget = source.getDiagram().getFlowNode(pw.getWorkspace().getItemId());
			final Control control = getGraphicalViewer().getControl();
			final Display display = control.getDisplay();
			getOperationRunner().enqueue(Messages.StreamFlowEditor_76, new RepositoryOperation() {
				@Override
				public void repositoryRun(IProgressMonitor monitor,
						IStatusCollector problems) throws TeamRepositoryException {
					// Ticks are 10 and 10 for the two connections, 70 for adding the flow and 10
					// for fetching the owner, 100 in total.
					SubMonitor progress = SubMonitor.convert(monitor, 100);
					IWorkspaceConnection sourceConnection = source.getWorkspaceConnection(progress.newChild(10));
					IWorkspaceConnection targetConnection = pw.getWorkspaceConnection(progress.newChild(10));
					ComponentFlowUtil.addCollaboration(sourceConnection, targetConnection, progress.newChild(70));
					// The owner is fetched in full so its name can label a new target node, which
					// the UI thread cannot fetch itself.
					IAuditable auditable = (IAuditable) repo.itemManager().fetchCompleteItem(pw.getWorkspace().getOwner(), IItemManager.DEFAULT, progress.newChild(10));
					final String ownerName = WorkspaceUtil.getOwnerName(auditable);
					SWTUtil.greedyExec(display, control, new Runnable() {
						public void run() {
							AbstractFlowNode target = existingTarget;
							// Without an existing node, a new one is created from the source node,
							// the picked workspace and the owner name before the collaboration is
							// added.
							if (target == null) {
								target = AbstractFlowNode.newFlowNode(source, pw.getWorkspace(), ownerName);
							}
							new Collaboration(source, target);
							applyLayout();
						}
					});
				}
			});
		}
	}

	/**
	 * Creates a workspace owned by the logged-in user with the name typed in the dialog, adds it
	 * to the diagram and relays out.
	 */
	private void doNewWorkspace(final FlowDiagram diagram) {
		final ITeamRepository repo = diagram.getRepository();
		final InputDialog dialog = new InputDialog(getSite().getShell(), Messages.StreamFlowEditor_77, Messages.StreamFlowEditor_78, Messages.StreamFlowEditor_79, null);
		if (dialog.open() == Window.OK) {
			final String name = dialog.getValue();
			final Control control = getGraphicalViewer().getControl();
			final Display display = control.getDisplay();
			getOperationRunner().enqueue(Messages.StreamFlowEditor_80 + name, new RepositoryOperation() {
				@Override
				public void repositoryRun(IProgressMonitor monitor,
						IStatusCollector problems) throws TeamRepositoryException {
					SubMonitor progress = SubMonitor.convert(monitor, 100);
					// Login takes 20 of the 100 ticks only when needed; when already logged in
					// those ticks go unused and creation and adding take 40 each.
					if (!repo.loggedIn()) {
						repo.login(progress.newChild(20));
					}
					IContributor owner = repo.loggedInContributor();
					// Without a logged-in contributor the Assert throws an
					// AssertionFailedException and nothing is created.
					Assert.isNotNull(owner, Messages.StreamFlowEditor_81);
					IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
					IWorkspaceConnection workspaceConnection = wm.createWorkspace(owner, name, "", progress.newChild(40)); //$NON-NLS-1$
					// The resolved workspace is added to the diagram inside the operation; only
					// the relayout is posted to the display.
					diagram.addFlowNodes(Collections.singletonList(workspaceConnection.getResolvedWorkspace()), progress.newChild(40));
					SWTUtil.greedyExec(display, control, new Runnable() {
						public void run() {
							applyLayout();
						}
					});					
				}
			});
		}
	}
	
	/**
	 * Creates a stream under the team area chosen in NewStreamDialog, adds it to the diagram and
	 * relays out; the description is left empty.
	 */
	private void doNewStream(final FlowDiagram diagram) {
		final ITeamRepository repo = diagram.getRepository();
		final NewStreamDialog dialog = new NewStreamDialog(getSite().getShell());
		dialog.setInput(repo);
		if (dialog.open() == Window.OK) {
			final String name = dialog.getName();
			final ITeamArea teamArea = dialog.getSelectedTeamArea();
			final Control control = getGraphicalViewer().getControl();
			final Display display = control.getDisplay();
			getOperationRunner().enqueue(Messages.StreamFlowEditor_83 + name, new RepositoryOperation() {
				@Override
				public void repositoryRun(IProgressMonitor monitor,
						IStatusCollector problems) throws TeamRepositoryException {
					SubMonitor progress = SubMonitor.convert(monitor);
					IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);
					IWorkspaceConnection workspaceConnection = wm.createStream(teamArea, name, "", progress.newChild(50)); //$NON-NLS-1$
					diagram.addFlowNodes(Collections.singletonList(workspaceConnection.getResolvedWorkspace()), progress.newChild(50));
					SWTUtil.greedyExec(display, control, new Runnable() {
						public void run() {
							applyLayout();
						}
					});						
				}
			});
		}
	}
	
	/**
	 * Switches the canvas layout type and resets the children's layout preferences, including
	 * those set by the expand methods, before relayout; createPartControl uses this for the first
	 * H_TREE layout.
	 */
	public void applyLayout(CanvasEditPart.LayoutType layout) {
		final CanvasEditPart contents = (CanvasEditPart) getGraphicalViewer().getRootEditPart().getContents();
		contents.setLayout(layout);
		contents.resetChildLayoutPreferences();
		applyLayout();
	}
	
	public void applyLayout() {
		final Control parent = getGraphicalViewer().getControl();
		final CanvasEditPart contents = (CanvasEditPart) getGraphicalViewer().getRootEditPart().getContents();
		// Deferred with asyncExec so the layout runs after pending model changes; the disposed
		// check covers an editor closed before the runnable runs.
		parent.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (!parent.isDisposed())
					contents.applyLayout();
			}
		});
	}

	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	/**
	 * The diagram is never dirty, so the workbench has nothing to save and the save methods above
	 * are empty.
	 */
	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}

	public void setFocus() {
	}

	public IOperationRunner getOperationRunner() {
		return operationRunner;
	}

	public FlowDiagram getDiagram() {
		return diagram;
	}
	
	/**
	 * The workbench display is used by the expand methods, while the repository operations use the
	 * viewer control's display.
	 */
	private Display getDisplay() {
		return getSite().getWorkbenchWindow().getWorkbench().getDisplay();
	}
	
	/**
	 * Toggles the component list when components are already loaded; otherwise shows the busy
	 * state, loads them on the runner and then shows them.
	 */
	public void doExpandCollapseComponents(final AbstractFlowNodeEditPart editPart) {
		final Display display = getDisplay();
		final AbstractFlowNode flowNode = editPart.getFlowNode();
		final AbstractFlowNodeFigure figure = (AbstractFlowNodeFigure) editPart.getFigure();
		if (flowNode.areComponentsLoaded()) {
			flowNode.setShowComponents(!flowNode.isShowingComponents());
		} else {
			figure.showBusy(true);
			getOperationRunner().enqueue(Messages.StreamFlowEditor_85,  new Operation(){
				public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
					try {
						flowNode.loadComponents(monitor);
					} catch (TeamRepositoryException e) {
						// A load failure is reported to the collector, and the UI runnable below
						// still runs, so the busy state is always cleared and the list shown with
						// whatever was loaded.
						problems.reportProblem(StatusUtil.newStatus(this, Messages.StreamFlowEditor_86, e));
					}
					display.asyncExec(new Runnable() {
						public void run() {
							flowNode.setShowComponents(true);
							figure.showBusy(false);
						}
					});
				}
			});
		}
	}
	
	/**
	 * Does nothing when all collaborations are already loaded; otherwise loads incoming ones,
	 * limited to workspaces, streams or both by the flags.
	 */
	public void doExpandIncoming(final AbstractFlowNodeEditPart editPart, final boolean includeWorkspaces, final boolean includeStreams) {
		final Display display = getDisplay();
		final AbstractFlowNode flowNode = editPart.getFlowNode();
		if (!flowNode.allCollaborationsLoaded()) {
			getOperationRunner().enqueue(Messages.StreamFlowEditor_87,  new Operation(){ 
				public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
					try {
						flowNode.loadIncomingCollaborations(includeWorkspaces, includeStreams, monitor);
					} catch (TeamRepositoryException e) {
						problems.reportProblem(StatusUtil.newStatus(this, Messages.StreamFlowEditor_88, e));
					}
					display.asyncExec(new Runnable() {
						public void run() {
							// The node's location preference is set before relayout;
							// applyLayout(LayoutType) is the call that resets such preferences.
							flowNode.setPrefersLocation(true);
							applyLayout();
						}
					});
				}
			});
		}
	}
	
	/**
	 * Mirrors doExpandIncoming for outgoing collaborations, with the same early return, flags and
	 * relayout.
	 */
	public void doExpandOutgoing(final AbstractFlowNodeEditPart editPart, final boolean includeWorkspaces, final boolean includeStreams) {
		final Display display = getDisplay();
		final AbstractFlowNode flowNode = editPart.getFlowNode();
		if (!flowNode.allCollaborationsLoaded()) {
			getOperationRunner().enqueue(Messages.StreamFlowEditor_89,  new Operation(){ 
				public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
					try {
						flowNode.loadOutgoingCollaborations(includeWorkspaces, includeStreams, monitor);
					} catch (TeamRepositoryException e) {
						problems.reportProblem(StatusUtil.newStatus(this, Messages.StreamFlowEditor_90, e));
					}
					display.asyncExec(new Runnable() {
						public void run() {
							flowNode.setPrefersLocation(true);
							applyLayout();
						}
					});
				}
			});
		}
	}
	
	/**
	 * Loads incoming then outgoing collaborations of every kind, splitting progress 1 and 1 of 2.
	 */
	public void doExpandAll(final AbstractFlowNodeEditPart editPart) {
		final Display display = getDisplay();
		final AbstractFlowNode flowNode = editPart.getFlowNode();
		if (!flowNode.allCollaborationsLoaded()) {
			getOperationRunner().enqueue(Messages.StreamFlowEditor_91,  new Operation(){ 
				public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
					try {
						SubMonitor progress = SubMonitor.convert(monitor, 2);
						// Both loads share one try, so if the incoming load throws, the outgoing
						// load is skipped, though the relayout still runs.
						flowNode.loadIncomingCollaborations(true, true, progress.newChild(1));
						flowNode.loadOutgoingCollaborations(true, true, progress.newChild(1));
					} catch (TeamRepositoryException e) {
						problems.reportProblem(StatusUtil.newStatus(this, Messages.StreamFlowEditor_92, e));
					}
					display.asyncExec(new Runnable() {
						public void run() {
							flowNode.setPrefersLocation(true);
							applyLayout();
						}
					});
				}
			});
		}
	}

	public void dispose() {
		// The diagram is null when init never reached its creation, so the check keeps dispose
		// from failing before super.dispose runs.
		FlowDiagram diagram = getDiagram();
		if (diagram != null) {
			diagram.dispose();
		}
		super.dispose();
	}
	
}
