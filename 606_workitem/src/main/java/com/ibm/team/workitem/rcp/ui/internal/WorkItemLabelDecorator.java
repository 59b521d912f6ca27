/*
 * Decorates work item labels with colors and a strike-through font based on ownership, activation
 * and closed state. The constructor hooks a listener into the repository service and every known
 * repository, then refreshes the active item for repositories already logged in. It also registers
 * an activation participant, allocates resources and chooses reduced colors under the
 * system-default theme. Both listeners call fireLabelProviderChanged for the affected handles so
 * that viewers call decorate again, and decorate reads fActiveWorkItemHandle, which the activation
 * participant writes. dispose undoes these registrations and releases the resource manager.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.workitem.client.WorkflowUtilities;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.rcp.core.ClientModel;
import com.ibm.team.workitem.rcp.core.activation.WorkItemActivationEvent;
import com.ibm.team.workitem.rcp.core.activation.WorkItemActivationParticipant;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ColorDescriptor;
import org.eclipse.jface.resource.DeviceResourceException;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Label decorator for work items. Colors the work items owned by the
 * logged in user, highlights the current work item and strikes through
 * (or grays out) closed work items.
 */
public class WorkItemLabelDecorator extends LabelProvider implements
		ILightweightLabelDecorator {
	
	/**
	 * Only on win32 is a strike-through font attempted; on other platforms createStrikethroughFont
	 * returns null and closed items fall back to CLOSED_COLOR.
	 */
	private static boolean fIsWin = "win32".equals(SWT.getPlatform());
	private static final ColorDescriptor NORMAL_COLOR = ColorDescriptor.createFrom(new RGB(0,0,0));
	/**
	 * Used for closed items only when no strike-through font exists and reduced colors are off.
	 */
	private static final ColorDescriptor CLOSED_COLOR = ColorDescriptor.createFrom(new RGB(160,160,160));
	private static final ColorDescriptor MY_WORKITEMS_COLOR = ColorDescriptor.createFrom(new RGB(0,0,128));
	private static final ColorDescriptor MY_CURRENT_WORKITEM_COLOR = ColorDescriptor.createFrom(new RGB(6,97,240));

	private ResourceManager fResources;
	/**
	 * Null when the strike-through font could not be built; decorate then uses CLOSED_COLOR for
	 * closed items instead.
	 */
	private final FontDescriptor fClosedFont;
	/**
	 * True under the system-default theme; decorate then sets no foreground color at all and
	 * changes fonts only.
	 */
	private boolean fUseReducedColors;
	private final TeamRepositoryLoginListener fRepositoryListener;

	/**
	 * Registers itself for the "state" property of each repository it is told about and turns
	 * state change events into label refreshes for the active work item.
	 */
	private final class TeamRepositoryLoginListener implements ITeamRepositoryService.IRepositoryServiceListener, IListener {
		
		public void addedRepository(final ITeamRepository repository) {
			Assert.isNotNull(repository);
			repository.addGenericListener("state", this); //$NON-NLS-1$
		}

		void handleLogin(final ITeamRepository repository) {
		    Assert.isNotNull(repository);
		    // Refresh the label of the active work item after login.
		    IWorkItemHandle handle = ClientModel.getWorkItemActivationManager().getActiveWorkItem();
		    if (handle != null) {
		        final IWorkItemHandle finalHandle = handle;
		        // The change event is posted to the display thread with asyncExec rather than
		        // fired on the calling thread.
		        Display.getDefault().asyncExec(new Runnable() {
		            public void run() {
		                fireLabelProviderChanged(new LabelProviderChangedEvent(WorkItemLabelDecorator.this, finalHandle));
		            }
		        });
		    }
		}

		void handleLogout(final ITeamRepository repository) {
		    Assert.isNotNull(repository);
		    // Refresh the label of the active work item if it belongs to the repository that was logged out.
		    IWorkItemHandle handle = ClientModel.getWorkItemActivationManager().getActiveWorkItem();
		    if (handle != null) {
		        Object origin = handle.getOrigin();
                // Only an active item whose origin equals the repository that logged out is
                // refreshed; an active item from another repository keeps its label.
                if (origin instanceof ITeamRepository) {
		            ITeamRepository extended = (ITeamRepository)origin;
		            if(extended.equals(repository)) {
		                try {
		                    final IWorkItemHandle finalHandle = handle;
		                    // A failing label update on logout is only logged.
		                    fireLabelProviderChanged(new LabelProviderChangedEvent(WorkItemLabelDecorator.this, finalHandle));
		                } catch (Exception e) {
                            FoundationLog.getLog("com.ibm.team.workitem.common") //$NON-NLS-1$
                                    .warn(Messages.WorkItemLabelDecorator_UPDATE_LABEL_ON_LOGOUT_FAILED, null);
                        }
		            }
		        }
		    }
		}
		
		public void removedRepository(final ITeamRepository repository) {
			Assert.isNotNull(repository);
			repository.removeGenericListener("state", this); //$NON-NLS-1$
		}

		/**
		 * Looks only at "state" property changes whose source is a repository and reads the
		 * repository's current state. State 1 leads to handleLogin, state 3 to handleLogout, and
		 * every other state or event is ignored.
		 */
		public void handleEvents(List events) {
			Assert.isNotNull(events);
			
			for (Iterator it = events.iterator(); it.hasNext();) {
				final Object event = it.next();
				if (event instanceof PropertyChangeEvent) {
					final PropertyChangeEvent extended = (PropertyChangeEvent)event;
					Object property = extended.getProperty();
					if ("state".equals(property)) { //$NON-NLS-1$
						final IEventSource source = extended.getEventSource();
						if (source instanceof ITeamRepository) {
							final ITeamRepository repository = (ITeamRepository)source;
							int state = repository.getState();
							switch (state) {
							case 1: // logged in
								handleLogin(repository);
								break;
							case 3: // logged out
								handleLogout(repository);
								break;
							default:
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Written by the activation participant and read by decorate, which compares each work item
	 * with it to choose the current work item color.
	 */
	private IWorkItemHandle fActiveWorkItemHandle = null;
	
	private WorkItemActivationParticipant fActivationListener = new WorkItemActivationParticipant() {
		public IStatus handleActivationEvent(WorkItemActivationEvent event, IProgressMonitor monitor) {
			final int type = event.getType();
			final IWorkItemHandle handle = event.getWorkItem();
			// On activation the handle is stored before the refresh so decorate sees the new
			// active item; on deactivation it is cleared first and the deactivated handle is
			// refreshed.
			if (type == 0) { // activated
				fActiveWorkItemHandle = handle;
				updateLabel(fActiveWorkItemHandle);
			}
			else if(type == 1) { // deactivated
				fActiveWorkItemHandle = null;
				updateLabel(handle);
			}
			return Status.OK_STATUS;
		}

		// Refreshes the new current item and also the previously active one when they differ:
		// switching from A to B refreshes B and A, and reporting A again refreshes only A. A null
		// workItem clears the active handle.
		public void notifyOfCurrentItem(IWorkItemHandle workItem, IProgressMonitor monitor) {
			List<IWorkItemHandle> workItemsToRefresh = new ArrayList<IWorkItemHandle>();
			if (workItem != null) {
				workItemsToRefresh.add(workItem);
			}
			if (fActiveWorkItemHandle != null && ! fActiveWorkItemHandle.sameItemId(workItem)) {
				workItemsToRefresh.add(fActiveWorkItemHandle);
			}
			
			fActiveWorkItemHandle = workItem;
			for (IWorkItemHandle wi : workItemsToRefresh) {
				updateLabel(wi);
			}
		}
		
		// Posts one change event, naming only this handle, to the display thread.
		private void updateLabel(final IWorkItemHandle workItem) {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					fireLabelProviderChanged(new LabelProviderChangedEvent(WorkItemLabelDecorator.this, workItem));
				}
			});
		}
		
	};
	
	
	public WorkItemLabelDecorator() {
		super();
		fRepositoryListener = new TeamRepositoryLoginListener();
		ITeamRepositoryService service = TeamPlatform.getTeamRepositoryService();
		service.addRepositoryServiceListener(fRepositoryListener);
		// Repositories present at construction are hooked up one by one, and any already logged in
		// gets the same refresh a login event would bring.
		ITeamRepository[] repositories = service.getTeamRepositories();
		for (ITeamRepository repository : repositories) {
			fRepositoryListener.addedRepository(repository);
			if (repository.loggedIn()) {
				fRepositoryListener.handleLogin(repository);
			}
		}

		ClientModel.getWorkItemActivationManager().addActivationParticipant(fActivationListener);
		fResources = new LocalResourceManager(JFaceResources.getResources(Display.getDefault()));
		try {
			// A failure to allocate the closed color is logged and construction continues.
			fResources.createColor(CLOSED_COLOR);
		} catch (DeviceResourceException e) {
			WorkItemRCPUIPlugin.getDefault().log(Messages.WorkItemLabelDecorator_ERROR_CREATING_COLOR, e);
		}
		// Built from the default JFace font so closed labels differ from normal ones only by the
		// strike-through.
		fClosedFont = createStrikethroughFont(JFaceResources.getFont(JFaceResources.DEFAULT_FONT).getFontData()); 
		fUseReducedColors = "org.eclipse.ui.ide.systemDefault".equals(PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getId()); //$NON-NLS-1$
	}
	
	/**
	 * Ownership means the item's owner has the same item id as the logged-in contributor of the
	 * item's origin repository. Owners get the current-item or my-items color, and everyone else
	 * gets the normal color. For both, state category 2 (closed) gets the strike-through font, or
	 * CLOSED_COLOR when no font exists. Non-owned items that are not closed get the default font.
	 */
	public void decorate(Object element, IDecoration decoration) {
		if(element instanceof IWorkItem) {
			IWorkItem workitem = (IWorkItem) element;
			int stateCategory = getStateCategory(workitem);
			boolean isOwner = false;
			if (workitem.isPropertySet(IWorkItem.OWNER_PROPERTY)) {
				IContributorHandle owner = workitem.getOwner();
				if(owner != null) {
					// The origin is cast to a repository without a check, so owned work items must
					// come from a repository.
					ITeamRepository teamRepository = (ITeamRepository) workitem.getOrigin();
					isOwner = owner.sameItemId(teamRepository.loggedInContributor());
				}
			}
			
			if(isOwner) {
				if(!fUseReducedColors) {
					if (workitem.sameItemId(fActiveWorkItemHandle)) {
						decoration.setForegroundColor(JazzResources.getColor(fResources, MY_CURRENT_WORKITEM_COLOR));
					} else {
						decoration.setForegroundColor(JazzResources.getColor(fResources, MY_WORKITEMS_COLOR));
					}
				}
				if(stateCategory == 2) { // closed states
					if(fClosedFont != null) {
						decoration.setFont(JazzResources.getFont(fResources, fClosedFont, null));
					} else if(!fUseReducedColors) {
						decoration.setForegroundColor(JazzResources.getColor(fResources, CLOSED_COLOR));
					}
				}
			} else {
				if(!fUseReducedColors) {
					decoration.setForegroundColor(JazzResources.getColor(fResources, NORMAL_COLOR));
				}
				if(stateCategory == 2) { // closed states
					if(fClosedFont != null) {
						decoration.setFont(JazzResources.getFont(fResources, fClosedFont, null));
					} else if(!fUseReducedColors) {
						decoration.setForegroundColor(JazzResources.getColor(fResources, CLOSED_COLOR));
					}
				} else {
					decoration.setFont(JFaceResources.getFont(JFaceResources.DEFAULT_FONT));
				}
			}
			
		}
	}

	/**
	 * Reverses the constructor: removes the service listener, the per-repository state listeners
	 * and the activation participant, then releases every color and font held by the resource
	 * manager.
	 */
	public void dispose() {
		final ITeamRepositoryService service = TeamPlatform.getTeamRepositoryService();
		service.removeRepositoryServiceListener(fRepositoryListener);
		ITeamRepository[] repositories = service.getTeamRepositories();
		for (ITeamRepository repository : repositories) {
			fRepositoryListener.removedRepository(repository);
		}
		ClientModel.getWorkItemActivationManager().removeActivationParticipant(fActivationListener);
		fResources.dispose();
	}

	/**
	 * Works on copies so that the data of the default font is left unchanged. Reflection reads
	 * FontData's private data object and looks for lfStrikeOut on that object's superclass, or on
	 * its own class when the superclass is Object. It then sets the field to 1 on every copy. Any
	 * reflection failure is logged and returns null.
	 */
	private static FontDescriptor createStrikethroughFont(FontData[] basedata) {
		if(fIsWin) {
			FontData[] copiedData = getCopiedFontData(basedata);
			try {
				Field dataField = FontData.class.getDeclaredField("data"); //$NON-NLS-1$
				Object dataObject = dataField.get(copiedData[0]);
				Class clazz = dataObject.getClass().getSuperclass();
				if("java.lang.Object".equals(clazz.getName())) //$NON-NLS-1$
					clazz = dataObject.getClass();
				Field strikeOutField = clazz.getDeclaredField("lfStrikeOut"); //$NON-NLS-1$
				for(int i = 0; i < copiedData.length; i++) {
					Object data = dataField.get(copiedData[i]);
					strikeOutField.setByte(data, (byte) 1);
				}
				return FontDescriptor.createFrom(copiedData);
			} catch (SecurityException e) {
				// just log and return null
				WorkItemRCPUIPlugin.getDefault().log(Messages.WorkItemLabelDecorator_ERROR_CREATING_STRIKE_THROUGH, e);
				return null;
			} catch (NoSuchFieldException e) {
				// just log and return null
				WorkItemRCPUIPlugin.getDefault().log(Messages.WorkItemLabelDecorator_ERROR_CREATING_STRIKE_THROUGH, e);
				return null;
			} catch (IllegalArgumentException e) {
				// just log and return null
				WorkItemRCPUIPlugin.getDefault().log(Messages.WorkItemLabelDecorator_ERROR_CREATING_STRIKE_THROUGH, e);
				return null;
			} catch (IllegalAccessException e) {
				// just log and return null
				WorkItemRCPUIPlugin.getDefault().log(Messages.WorkItemLabelDecorator_ERROR_CREATING_STRIKE_THROUGH, e);
				return null;
			}
		}
		// for mac/linux
		return null;
	}
	
	/**
	 * Builds new FontData from name, height and style only; the result has the same length as the
	 * input.
	 */
	private static FontData[] getCopiedFontData(FontData[] baseData) {
		FontData[] styleData = new FontData[baseData.length];
		for(int i=0; i < styleData.length; i++) {
			FontData base = baseData[i];
			styleData[i] = new FontData(base.getName(), base.getHeight(), base.getStyle());
		}
		return styleData;
	}
	
	// Get category of specified workitem; If it is in unresolved state, returned category value will be -1.
	private static int getStateCategory(IWorkItem workitem) {
		if (workitem.isPropertySet(IWorkItem.WORKFLOW_SURROGATE_PROPERTY) && workitem.isPropertySet(IWorkItem.STATE_PROPERTY)) {
			// Needs both the workflow surrogate and the state set; workflow info is looked up only
			// in the cache, so an uncached workflow also gives -1.
			IWorkflowInfo workflowInfo = WorkflowUtilities.findCachedWorkflowInfo(workitem);
			if (workflowInfo != null) {
				int stateGroup = workflowInfo.getStateGroup(workitem.getState2());
				// A state group of 0 is also treated as unresolved.
				if (stateGroup != 0) {
					return stateGroup;
				}
			}
		}
		return -1;
	}
}
