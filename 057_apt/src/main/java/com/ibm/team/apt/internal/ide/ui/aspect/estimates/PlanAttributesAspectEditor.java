/*
 * Edits a plan configuration aspect in which the user chooses the work item attribute that serves
 * as the plan's complexity measure, gives it a short label, chooses an enumeration attribute for
 * ranking, and adds or removes work item attributes proxied as planning attributes. doInit reads
 * the stored configuration into fComplexityAttribute and fProcessSpecAttributes, then schedules
 * ResolveJob, which loads the contributed complexity and ranking descriptors and every attribute
 * definition in the process into fAttributes. update() pushes fAttributes into the two combos and
 * the table on the UI thread, and disables the controls while the editor is busy. Combo listeners
 * and the add, more and remove actions change this shared state and mark the editor dirty.
 * saveState writes the complexity mapping and fProcessSpecAttributes into the memento.
 */
package com.ibm.team.apt.internal.ide.ui.aspect.estimates;

import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.apt.internal.client.IIterationPlanClient;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.PlanItemAttributes;
import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.plantype.IFilterDescription;
import com.ibm.team.apt.internal.common.plantype.IGroupModeDescription;
import com.ibm.team.apt.internal.common.plantype.IParameter;
import com.ibm.team.apt.internal.common.plantype.IPlanConfigurationElement;
import com.ibm.team.apt.internal.common.plantype.ISortModeDescription;
import com.ibm.team.apt.internal.common.plantype.IViewModeDescription;
import com.ibm.team.apt.internal.common.process.ConfigurationElementFactory;
import com.ibm.team.apt.internal.common.process.INode;
import com.ibm.team.apt.internal.common.util.IFilter;
import com.ibm.team.apt.internal.common.util.SerializeHelper;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.editor.ConfigurationDescriptorLabelProvider;
import com.ibm.team.apt.internal.ide.ui.util.TeamRunnable;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.IAuditableCommonProcess;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.DurationFormat;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.Identifier;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ControlEnableState;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Configuration aspect editor for complexity attribute mapping.
 */
public class PlanAttributesAspectEditor extends AbstractPlanAspectEditor {
	
	/**
	 * Identifier of this configuration aspect.
	 */
	public static final String ASPECT_ID = "com.ibm.team.apt.configuration.attributes"; //$NON-NLS-1$

	/**
	 * {@link IAttributeDefinitionDescriptor#getId()} for the planned attribute being used
	 * for ranking (read from configuration).
	 */
	private static final String ID_ATTR_RANKING = "com.ibm.team.apt.attribute.planitem.ranking"; //$NON-NLS-1$
	
	/**
	 * {@link IAttributeDefinitionDescriptor#getId()} for the planned complexity attribute
	 * being mapped (read from configuration).
	 */
	private static final String ID_ATTR_COMPLEXITY = "com.ibm.team.apt.attribute.planitem.complexity"; //$NON-NLS-1$

	/**
	 * Parameter name for a short version of a label. Used, for example, to store the short version
	 * of the label of the complexity attribute.
	 */
	private static final String KEY_ABBR= "abbreviation"; //$NON-NLS-1$
	/**
	 * Parameter name for a longer version of a label.
	 */
	private static final String KEY_LBL= "label"; //$NON-NLS-1$
	/**
	 * Parameter name for a reference to another attribute, can, for example, be used to map a
	 * planning attribute to a proxied work item attribute.
	 */
	private static final String KEY_ATTR= "attribute"; //$NON-NLS-1$

	/**
	 * Action that removes user-proxied attributes from the attribute selection, unless they
	 * are still referenced by the complexity mapping or other configuration elements.
	 */
	private class RemoveAttributeAction extends Action {

		/**
		 * Creates the action.
		 */
		public RemoveAttributeAction() {
			// The constructor adds a listener to fAllAttributesViewer, so the action can only be
			// created once the table viewer exists; createAttributesSection builds it after the
			// viewer for this reason.
			setText(Messages.ComplexityAttributeAspectEditor_REMOVE_LABEL);
			
			// The action is enabled only for a non-empty selection in which every descriptor is
			// work item proxied. The loop stops once enabled turns false, so selecting one proxied
			// and one built-in attribute disables the action.
			fAllAttributesViewer.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					IStructuredSelection selection= (IStructuredSelection) event.getSelection();
					boolean enabled= !selection.isEmpty();
					for (Iterator iter= selection.iterator(); enabled && iter.hasNext();) {
						IAttributeDefinitionDescriptor attribute= (IAttributeDefinitionDescriptor) iter.next();
						enabled&= PlanItemAttributes.isWorkItemProxied(attribute);
					}
					setEnabled(enabled);
				}
			});
			
			
		}
		
		/**
		 * {@inheritDoc}
		 * @see org.eclipse.jface.action.Action#run()
		 */
		public void run() {
			// Action is enabled by default, so the button can be pressed before any selection
			// event fires; an empty selection therefore returns here without opening a dialog.
			IStructuredSelection selection= (IStructuredSelection) fAllAttributesViewer.getSelection();
			if (selection.isEmpty()) {
				return;
			}
			
			// The table's input is fAttributes, so every selected element is an attribute
			// descriptor and the unchecked list conversion holds.
			List<IAttributeDefinitionDescriptor> attributes= selection.toList();
			
			// ask for confirmation
			String message;
			// Any count other than one uses the plural message with the count, so three selected
			// attributes bind 3; a single attribute is named by its display name instead.
			if (attributes.size() != 1) {
				message= NLS.bind(Messages.ComplexityAttributeAspectEditor_REMOVE_CONFIRM_MANY, Integer.valueOf(attributes.size()));
			} else {
				message= NLS.bind(Messages.ComplexityAttributeAspectEditor_REMOVE_CONFIRM_ONE, attributes.get(0).getDisplayName());
			}
			// Cancelling the confirmation returns before anything is checked or removed.
			if (!MessageDialog.openConfirm(fParent.getShell(), Messages.ComplexityAttributeAspectEditor_REMOVE_CONFIRM_TITLE, message)) {
				return;
			}
			
			// Descriptor ids are collected so that the background check can compare them with the
			// complexity mapping's attribute id and with the string parameters of configuration
			// elements.
			final List<String> attributeIdentifiers = new ArrayList<String>();
			for (Iterator iter= selection.iterator(); iter.hasNext();) {
				IAttributeDefinitionDescriptor attribute = (IAttributeDefinitionDescriptor) iter.next();
				attributeIdentifiers.add(attribute.getId());
			}
			
			// Runs only on the UI thread and only after the check found no references. It removes
			// the same objects from fProcessSpecAttributes, so they are no longer saved, and from
			// fAttributes, so they drop out of the combos and the table, then refreshes and marks
			// the editor dirty.
			final Runnable onFinish= new Runnable() {
				public void run() {
					List removals = selection.toList();
					fProcessSpecAttributes.removeAll(removals);
					fAttributes.removeAll(removals);
					update();
					setDirty(true);
				}
			};
			
			final TeamRunnable runnable = new TeamRunnable() {
				protected void execute(IProgressMonitor monitor) throws TeamRepositoryException, InvocationTargetException, InterruptedException {
					// Progress is split into units: one for fetching the process, then one for
					// each configuration element type queried below.
					SubMonitor progress = SubMonitor.convert(monitor, 4);
					final IProjectAreaHandle projectArea = getProjectArea();
					IIterationPlanClient planClient = PlanningClientPlugin.getIterationPlanClient(projectArea);
					IAuditableCommonProcess process = PlanningClientPlugin.getAuditableClient(projectArea).getProcess(projectArea, progress.newChild(1));

					// check complexity mapping
					final MultiStatus status = new MultiStatus(PlanningClientPlugin.getPluginId(), 0, "", null); //$NON-NLS-1$
					// When no complexity attribute exists the index stays -1. Otherwise, if the
					// complexity mapping points to one of the attributes being removed, an error
					// is recorded and the removal is refused.
					int index = (fComplexityAttribute != null) ? attributeIdentifiers.indexOf(fComplexityAttribute.getAttributeId()) : -1;
					
					if (index != -1) {
						status.add(new Status(IStatus.ERROR, PlanningClientPlugin.getPluginId(), NLS.bind(Messages.ComplexityAttributeAspectEditor_REMOVE_ERR_COMPLEXITY, attributeIdentifiers.get(index)), null));
					}
					
					// check whether configuration elements reference any of the removed attributes
					List<Class<? extends IPlanConfigurationElement>> dependencies = Arrays.asList(
								IAttributeDefinitionDescriptor.class,
								IViewModeDescription.class,
								IGroupModeDescription.class,
								ISortModeDescription.class,
								IFilterDescription.class);
					
					// One unit of work is reported for each of the five element types in the list.
					progress.beginTask(Messages.ComplexityAttributeAspectEditor_REMOVE_MONITOR, dependencies.size());
					List<IPlanConfigurationElement> planConfigElements = new ArrayList<IPlanConfigurationElement>();
					// Elements of all five types are pooled into one list so that a single pass
					// can check them for references.
					for (Class<? extends IPlanConfigurationElement> type : dependencies) {
						planConfigElements.addAll(planClient.findConfigurationElements(type, process, progress.newChild(1)));
					}
					
					for (IPlanConfigurationElement element : planConfigElements) {
						// Only the first "attribute" parameter of each element is checked;
						// elements without one are skipped. A match records an error naming the
						// removed id and the element, and at most one id is reported per element.
						IParameter param= IParameter.FACTORY.findFirst(KEY_ATTR, element.getParameters());
						index = (param == null) ? -1 : attributeIdentifiers.indexOf(param.getValue());
						if (index != -1) {
							status.add(new Status(IStatus.ERROR, PlanningClientPlugin.getPluginId(), 
									NLS.bind(Messages.ComplexityAttributeAspectEditor_REMOVE_ERR_ELEMENT, 
											attributeIdentifiers.get(index), new Object[] {element.getDisplayName()}), null));
						}
					}
					
					// report status in UI thread
					UI.asyncExec(fParent, new Runnable() {
						public void run() {
							// Results are shown on the UI thread. Any error opens a dialog and
							// nothing is removed; with exactly one child the child status is shown
							// directly so the dialog shows its message rather than an empty
							// wrapper. A clean status runs onFinish.
							if (!status.isOK()) {
								IStatus displayStatus= status;
								if(status.getChildren().length == 1) {
							       displayStatus = status.getChildren()[0];
								}
								ErrorDialog.openError(fParent.getShell(), Messages.ComplexityAttributeAspectEditor_ATTR_DIALOG_TITLE, Messages.ComplexityAttributeAspectEditor_REMOVE_ERR_MSG, displayStatus);
							} else {
								onFinish.run();
							}
						}
					});
				}
			};
			
			try {
				// Runs the check forked and cancelable under the workbench progress service. A
				// failure inside the runnable is logged, and cancellation is ignored; in both
				// cases nothing is removed.
				PlatformUI.getWorkbench().getProgressService().run(true, true, runnable);
			} catch (InvocationTargetException e) {
				PlanningClientPlugin.log(e);
			} catch (InterruptedException e) {
				// nothing
			}
			
		}
		
	}
		
	/**
	 * Dialog to select a work item attribute, this is used to map an attribute defined in the process 
	 * to an attribute in the planning configuration.
	 */
	static class WorkItemAttributesDialog extends ListDialog {

		/**
		 * Hides every attribute this filter rejects in the dialog's table.
		 */
		final IFilter<IAttribute> fFilter;

		/**
		 * Loads the project area's work item attributes in a background context, then opens the
		 * dialog from inside that context. It returns the chosen attribute, or null when the
		 * dialog is cancelled or the load fails or is interrupted.
		 */
		static IAttribute openDialog(final IProjectAreaHandle projectArea, final Shell parent, final String title, final String message, final IFilter<IAttribute> filter) {
			
			// Single-element holder, because the anonymous runnables cannot assign a local
			// variable of this method.
			final IAttribute[] result= new IAttribute[1];
			TeamRunnable runnable = new TeamRunnable() {
				
				protected void execute(IProgressMonitor monitor) throws TeamRepositoryException, InvocationTargetException, InterruptedException {
					
					IWorkItemClient workItemClient= PlanningClientPlugin.getWorkItemClient(projectArea);
					List<IAttribute> attributes = workItemClient.findAttributes(projectArea, monitor);
					
					// syncExec blocks the worker until the dialog closes, so result[0] is set
					// before the progress service returns and the method reads it.
					UI.syncExec(parent, new Runnable() {
						public void run() {
							WorkItemAttributesDialog dialog = new WorkItemAttributesDialog(parent, title, message, filter);
							dialog.setInput(attributes);
							// Only the first chosen element is returned, and only when the user
							// confirms with OK.
							if (dialog.open() == OK) {
								result[0] = (IAttribute) dialog.getResult()[0];
							}
						}
					});
				}
			};
			
			try {
				PlatformUI.getWorkbench().getProgressService().run(true, true, runnable);
			} catch (InvocationTargetException e) {
				PlanningClientPlugin.log(e);
			} catch (InterruptedException e) {
				// nothing
			}
			return result[0];
		}
		
		/**
		 * Creates the dialog.
		 * 
		 * @param parent the parent shell.
		 * @param title  the dialog title.
		 * @param message the dialog message.
		 * @param filter the attribute filter.
		 */
		public WorkItemAttributesDialog(Shell parent, String title, String message, IFilter<IAttribute> filter) {
			super(parent);
			fFilter= filter;

			setTitle(title);
			setMessage(message);
			// The input is the attribute list itself, so each list element becomes one table row.
			setContentProvider(new ArrayContentProvider());
			// Attributes are shown by display name; any other element falls back to the default
			// label text.
			setLabelProvider(new LabelProvider() {
				public String getText(Object element) {
					if (element instanceof IAttribute) {
						return ((IAttribute)element).getDisplayName();
					}
					return super.getText(element);
				}
			});
		}
		
		/**
		 * {@inheritDoc}
		 * @see org.eclipse.ui.dialogs.ListDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
		 */
		protected Control createDialogArea(Composite container) {
			Control result= super.createDialogArea(container);
			// The filter can only be installed after the superclass has built the table. It hides
			// any element that is not an IAttribute and passes attributes to fFilter.
			getTableViewer().setFilters(new ViewerFilter[] { new ViewerFilter() {
				public boolean select(Viewer viewer, Object parentElement, Object element) {
					if (element instanceof IAttribute) {
						return fFilter.accept((IAttribute)element);
					}
					return false;
				}} 
			});
			// Attaches the dialog's help context so the help key opens the matching page.
			UI.hookHelpListener(result, "com.ibm.team.apt.ide.ui.dialog_attribute_selection"); //$NON-NLS-1$
			return result;
		}
	}

	/**
	 * Action to run add/edit dialogs to add work item attributes as planning attributes.
	 * The attributes are filtered by the given filter. 
	 */
	private abstract class WorkItemAttributeAction extends Action
	{
		/**
		 * Decides which work item attributes the selection dialog offers for this action.
		 */
		private final IFilter<IAttribute> fFilter;

		public WorkItemAttributeAction(String text, IFilter<IAttribute> filter) {
			setText(text);
			fFilter = filter;
		}
		
		/**
		 * Shows the {@link WorkItemAttributesDialog} to choose a single work item attribute.
		 * @param title the dialog title
		 * @param message the dialog message
		 * @return chosen work item atribute or <code>null</code>
		 */
		protected IAttribute selectAttribute(String title, String message) {
			// Uses the editor's project area and shell; the call blocks while the attributes load
			// and while the dialog is open.
			return WorkItemAttributesDialog.openDialog(getProjectArea(), fParent.getShell(), title, message, fFilter);
		}
	
		/**
		 * Creates a user-proxied version of a work item attribute
		 * 
		 * @param attribute the work item attribute
		 * @return the user proxy
		 */
		protected IAttributeDefinitionDescriptor createProxy(IAttribute attribute) {
			// The proxy's id is the fixed prefix plus the work item identifier, and its
			// "attribute" parameter holds the bare identifier. For example, an identifier
			// "estimate" gives the id "com.ibm.team.apt.attributes._estimate" with parameter value
			// "estimate". The planning type is derived from the work item attribute type.
			IAttributeDefinitionDescriptor result= ConfigurationElementFactory.emptyInstance(IAttributeDefinitionDescriptor.class);
			result.setDisplayName(attribute.getDisplayName());
			result.setId("com.ibm.team.apt.attributes._" + attribute.getIdentifier()); //$NON-NLS-1$
			result.setImplementationName("com.ibm.team.apt.client.WorkItemAttribute"); //$NON-NLS-1$
			result.setParameters(new IParameter[] {IParameter.FACTORY.create(KEY_ATTR, attribute.getIdentifier())});
			result.setType(PlanItemAttributes.getPlanningAttributeType(attribute.getAttributeType()));
			return result;
		}
		
	}

	
	/**
	 * Action to add an attribute to the attribute selection to use it as planning attribute.
	 */
	private class AddAttributeAction extends WorkItemAttributeAction {

		/**
		 * Identifier of an attribute that is excluded from the selection.
		 */
		private static final String MSP_TASK_INFO= "mspTaskInfo"; //$NON-NLS-1$

		/**
		 * Creates the action.
		 */
		public AddAttributeAction() {
			// An attribute is offered only if it is not excluded by one fixed identifier token or
			// by MSP_TASK_INFO, is not already mapped in either set, has a type SerializeHelper
			// can handle, and is not built in.
			super(Messages.ComplexityAttributeAspectEditor_ADD_LABEL, new IFilter<IAttribute>() {
				public boolean accept(IAttribute element) {
					
					// this attribute is excluded from the selection
					if (element.getIdentifier().contains("_pm7NmRYUEd6L1tNIGdz5qQ")) { //$NON-NLS-1$
						return false;
					}
					if (element.getIdentifier().equals(MSP_TASK_INFO)) {
						return false;
					}
					// Matching compares work item identifiers, so an attribute that already has a
					// proxy in either set is not offered twice.
					if (isExistingAttribute(fProcessSpecAttributes, element) || isExistingAttribute(fAttributes, element)) {
						return false;
					}
					
					// The return value is ignored; the call serves only as a test, and an
					// IllegalArgumentException marks a type that cannot be serialized, which hides
					// the attribute.
					try {
						SerializeHelper.getAttributeType(element);
					}
					catch (IllegalArgumentException e) {
						return false;
					}
					
					return !element.isBuiltIn();
				}
			});
		}

		/**
		 * {@inheritDoc}
		 * @see org.eclipse.jface.action.Action#run()
		 */
		public void run() {
			// A null result means the dialog was cancelled or the load failed, and nothing
			// changes.
			IAttribute attribute = selectAttribute(Messages.ComplexityAttributeAspectEditor_ATTR_MAPPING_TITLE, Messages.ComplexityAttributeAspectEditor_LABEL_ATTR);
			if (attribute == null) {
				return;
			}
			
			// The proxy goes into fAttributes so that it shows in the combos and the table, and
			// into fProcessSpecAttributes so that saveState writes it.
			IAttributeDefinitionDescriptor planAttribute = createProxy(attribute);
			fAttributes.add(planAttribute);
			fProcessSpecAttributes.add(planAttribute);
			update();
			setDirty(true);
		}
		
	}

	/**
	 * Action to run our selection of iteration plan attributes
	 */
	private class MoreAttributesAction extends WorkItemAttributeAction {
		
		/**
		 * Creates the action to select a new work item attribute.
		 */
		public MoreAttributesAction() {
			// Offers only non-built-in attributes whose type is an enumeration, "integer", "long"
			// or "duration"; every other type is rejected.
			super(Messages.ComplexityAttributeAspectEditor_LABEL_MORE_ACTION, new IFilter<IAttribute>() {
				public boolean accept(IAttribute element) {
					if (element.isBuiltIn()) {
						return false;
					}
					if (AttributeTypes.isEnumerationAttributeType(element.getAttributeType())) {
						return true;
					}
					if ("integer".equals(element.getAttributeType())) { //$NON-NLS-1$
						return true;
					}
					if ("long".equals(element.getAttributeType())) { //$NON-NLS-1$
						return true;
					}
					if ("duration".equals(element.getAttributeType())) { //$NON-NLS-1$
						return true;
					}
					return false;
				}
			});
		}

		/**
		 * {@inheritDoc}
		 * @see org.eclipse.jface.action.Action#run()
		 */
		public void run() {
			// This action is an entry in the complexity combo and runs when that entry is
			// selected. On success the new proxy is selected with reveal, which fires the
			// complexity listener and maps it.
			IAttribute result = selectAttribute(Messages.ComplexityAttributeAspectEditor_ATTR_DIALOG_TITLE, Messages.ComplexityAttributeAspectEditor_ATTR_DIALOG_MSG);
			if (result != null) {
				IAttributeDefinitionDescriptor planAttribute = createProxy(result);
				fAttributes.add(planAttribute);
				fProcessSpecAttributes.add(planAttribute);
				update();
				fCmbComplexity.setSelection(new StructuredSelection(planAttribute), true);
				setDirty(true);
			} else {
				// On cancel the combo still shows this action as selected, so the selection moves
				// back to the currently mapped attribute, or to the first entry when that
				// attribute is not among fAttributes. The comparator sorts the action last, so the
				// first entry is a real attribute whenever one passes the filters.
				IAttributeDefinitionDescriptor attribute = findAttributeWithId(fComplexityAttribute.getAttributeId());
				if (attribute != null) {
					// leave config as is
					fCmbComplexity.setSelection(new StructuredSelection(attribute), true);
				} else {
					fCmbComplexity.setSelection(new StructuredSelection(fCmbComplexity.getElementAt(0)), true);
				}
			}
		}
		
	}

	/**
	 * Job running in the background to resolve complexity attributes mapped as contributions
	 * and those configured in the current iteraton plan type.
	 */
	private class ResolveJob extends PlanAspectJob {
		
		/**
		 * Creates the job.
		 */
		private ResolveJob() {
			// The job's behaviour comes entirely from the inherited PlanAspectJob and from
			// runBusy.
			super();
		}

		/**
		 * {@inheritDoc}
		 * @see com.ibm.team.apt.internal.ide.ui.aspect.estimates.AbstractPlanAspectEditor.PlanAspectJob#runBusy(org.eclipse.core.runtime.IProgressMonitor)
		 */
		protected IStatus runBusy(IProgressMonitor monitor) throws Exception {
			// Five units are declared, and each of the four calls below takes one.
			SubMonitor progress= SubMonitor.convert(monitor);
			progress.beginTask(Messages.ComplexityAttributeAspectEditor_MONITOR_RESOLVING_ATTRS, 5);
			
			// The contributed complexity and ranking descriptors are looked up by their fixed ids;
			// the complexity listener and saveState later change and save fComplexityDescriptor.
			fComplexityDescriptor= findConfigurationElements(IAttributeDefinitionDescriptor.class, ID_ATTR_COMPLEXITY, progress.newChild(1));
			fRankingAttribute= findConfigurationElements(IAttributeDefinitionDescriptor.class, ID_ATTR_RANKING, progress.newChild(1));
			
			IProjectAreaHandle projectArea= getProjectArea();
			IIterationPlanClient planClient= PlanningClientPlugin.getIterationPlanClient(projectArea);
			IAuditableCommonProcess auditableProcess= PlanningClientPlugin.getAuditableClient(projectArea).getProcess(projectArea, progress.newChild(1));

			// Every attribute definition in the process is added to fAttributes. Because
			// fAttributes is a HashSet, an equal descriptor already present is kept rather than
			// duplicated.
			List<IAttributeDefinitionDescriptor> descriptors = planClient.findConfigurationElements(IAttributeDefinitionDescriptor.class, auditableProcess, progress.newChild(1));
			for (IAttributeDefinitionDescriptor descriptor : descriptors) {
				fAttributes.add(descriptor);
			}
			return Status.OK_STATUS;
		}
		
	}
	
	/**
	 * filters the available complexity attributes by a well-defined set of types. 
	 */
	private class AttributeTypeFilter extends ViewerFilter {
		
		/**
		 * Accepted planning types; an empty collection accepts everything.
		 */
		private final Collection<PlanningAttributeType> fTypes;

		/**
		 * Creates the filter with enabled types.
		 * 
		 * @param types the accepted types, an empty collection accepts all
		 */
		public AttributeTypeFilter(Collection<PlanningAttributeType> types) {
			fTypes = types;
		}
		
		/**
		 * {@inheritDoc}
		 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// An empty type set accepts all. Non-descriptor entries, such as the "more" action or
			// the pending message string, always pass so that they stay visible.
			if (fTypes.isEmpty()) {
				return true;
			}
			if (!(element instanceof IAttributeDefinitionDescriptor)) {
				return true;
			}
			IAttributeDefinitionDescriptor attribute = (IAttributeDefinitionDescriptor) element;
			// A descriptor with a null type is rejected whenever types are given. With INTEGER,
			// ENUMERATION and DURATION, a DURATION descriptor passes and a RANKING one is hidden.
			if (attribute.getType() != null &&
				fTypes.contains(attribute.getType())) {
				return true;
			}
			return false;
		}
		
	}

	/**
	 * Accepts only attributes that map to a work item attribute
	 */
	private class WorkItemAttributeFilter extends ViewerFilter {
		
		/**
		 * {@inheritDoc}
		 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// Non-descriptor entries pass. A descriptor is kept only if PlanItemAttributes can
			// resolve a work item attribute id for it.
			if (!(element instanceof IAttributeDefinitionDescriptor)) {
				return true;
			}
			IAttributeDefinitionDescriptor attribute = (IAttributeDefinitionDescriptor) element;
			if (PlanItemAttributes.getAttributeId(attribute) != null) {
				return true;
			}
			return false;
		}
		
	}

	/**
	 * Filters out attributes that share the implementation of the complexity attribute
	 * configuration element.
	 */
	private class ComplexityAttributeFilter extends ViewerFilter {
		
		/**
		 * {@inheritDoc}
		 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			// Until the contributed complexity descriptor has been resolved, nothing is filtered
			// out.
			if (fComplexityDescriptor == null) {
				return true;
			}
			if (!(element instanceof IAttributeDefinitionDescriptor)) {
				return true;
			}
			IAttributeDefinitionDescriptor attribute = (IAttributeDefinitionDescriptor) element;
			// Hides every descriptor whose implementation name equals that of the complexity
			// descriptor, so the ranking combo cannot pick the complexity attribute or one built
			// like it.
			return !attribute.getImplementationName().equals(fComplexityDescriptor.getImplementationName());
		}
		
	}

	/**
	 * Filters out explicitly listed attributes
	 */
	private class AttributeIdFilter extends ViewerFilter {

		/**
		 * Descriptor ids to hide; duplicates from the constructor's array collapse in the set.
		 */
		private final Set<String> fAttributes = new HashSet<String>();
		
		/**
		 * Creates the filter to filter out the given list of attributes.
		 * 
		 * @param attributes attribute identifiers
		 */
		public AttributeIdFilter(String[] attributes) {
			for (String attribute : attributes) {
				fAttributes.add(attribute);	
			}
		}
		
		/**
		 * {@inheritDoc}
		 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (!(element instanceof IAttributeDefinitionDescriptor)) {
				return true;
			}
			IAttributeDefinitionDescriptor attribute = (IAttributeDefinitionDescriptor) element;
			// Hides by descriptor id. The complexity combo uses this to drop the complexity
			// descriptor itself, so it cannot be mapped onto itself.
			return !fAttributes.contains(attribute.getId());
		}
		
	}	
	
	/**
	 * complexity attribute
	 */
	private IComplexityAttribute fComplexityAttribute;

	/**
	 * complexity attribute configuration element from contribution
	 */
	private IAttributeDefinitionDescriptor fComplexityDescriptor;

	/**
	 * Ranking attribute
	 */
	private IAttributeDefinitionDescriptor fRankingAttribute;

	/**
	 * attributes of current iteration type
	 */
	private final Set<IAttributeDefinitionDescriptor> fAttributes = new HashSet<IAttributeDefinitionDescriptor>();

	/**
	 * updated parameter set for currently configured attributes
	 */
	private final Set<IAttributeDefinitionDescriptor> fProcessSpecAttributes = new HashSet<IAttributeDefinitionDescriptor>();

	/**
	 * parent composite
	 */
	private Composite fParent;

	/**
	 * local resource manager to avoid conflict with global manager for local images
	 */
	private LocalResourceManager fResources;
	
	/**
	 * current enablement state of UI controls disabled while busy
	 */
	private ControlEnableState fUIState;

	/**
	 * complexity attribute combo box
	 */
	private ComboViewer fCmbComplexity;

	/**
	 * complexity short label field
	 */
	private Text fTxtComplexity;

	/**
	 * short label field decoration
	 */
	private ControlDecoration fLabelDecoration;

	/**
	 * information image of the short label field decoration
	 */
	private Image fInfoImage;

	/**
	 * ranking attribute combo box
	 */
	private ComboViewer fCmbRanking;

	/**
	 * table viewer listing currently mapped attributes
	 */
	private TableViewer fAllAttributesViewer;

	/**
	 * {@inheritDoc}
	 * @see com.ibm.team.apt.internal.ide.ui.aspect.estimates.AbstractPlanAspectEditor#doInit(com.ibm.team.process.ide.ui.ProcessAspect, boolean)
	 */
	protected void doInit(ProcessAspect aspect, boolean reverting) {
		
		// Both sets are emptied first so that a revert starts from the stored configuration alone
		// and not from earlier edits.
		fAttributes.clear();
		fProcessSpecAttributes.clear();
		
		ModelElement element = aspect.getConfigurationElement();
		if (element != null) {
			// The complexity attribute is read as a single instance, and every attribute
			// descriptor in the stored element is collected into fProcessSpecAttributes.
			INode node= INode.FACTORY.createNode(element, null);
			fComplexityAttribute = ConfigurationElementFactory.singleInstance(IComplexityAttribute.class, node);
			fProcessSpecAttributes.addAll(ConfigurationElementFactory.<IAttributeDefinitionDescriptor> allInstances(IAttributeDefinitionDescriptor.class, node));
		}
		
		// Without a stored complexity attribute an empty instance is used, so later calls such as
		// getAttributeId in saveState have an object to act on.
		if (fComplexityAttribute == null) {
			fComplexityAttribute= ConfigurationElementFactory.emptyInstance(IComplexityAttribute.class);
		}
		
		// Resolve complexity attributes and configured mappings
		new ResolveJob().schedule();
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.team.apt.internal.ide.ui.aspect.estimates.AbstractPlanAspectEditor#doCreateControl(org.eclipse.swt.widgets.Composite, org.eclipse.ui.forms.widgets.FormToolkit)
	 */
	public void doCreateControl(Composite parent, FormToolkit toolkit) {
		// fParent is assigned first; until then update() returns at once, so a refresh triggered
		// before the controls exist does nothing.
		fParent = parent;
		// Images from this manager are tied to the parent composite and are released together with
		// it.
		fResources= new LocalResourceManager(JFaceResources.getResources(), parent);
		
		GridLayoutFactory.fillDefaults().applyTo(fParent);
		
		// Complexity and ranking sections grab only horizontal space, and the attribute table
		// section below also takes the remaining vertical space.
		Composite composite= createComplexityAttrSection(fParent, toolkit);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);

		composite= createRankingSection(fParent, toolkit);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(composite);
				
		composite= createAttributesSection(fParent, toolkit);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

		UI.hookHelpListener(fParent, "com.ibm.team.apt.ide.ui.aspect_plan_attributes"); //$NON-NLS-1$
		
		// Fills the new controls at once in case the resolve job has already finished.
		update();
	}
	
	/**
	 * Creates the UI to select the complexity attribute and map it to a short label.
	 * 
	 * @param parent the parent composite.
	 * @param toolkit the toolkit.
	 * @return composite displaying the complexity mapping.
	 */
	protected Composite createComplexityAttrSection(Composite parent, FormToolkit toolkit) {
		Section section= toolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED);
		section.setText(Messages.ComplexityAttributeAspectEditor_COMPLEXITY_TITLE);
		
		Composite composite= toolkit.createComposite(section);
		GridLayoutFactory.fillDefaults().numColumns(4).equalWidth(false).applyTo(composite);
		section.setClient(composite);

		// Measures the average character width of the parent's font to size the short label field;
		// the GC is disposed in finally even if measuring fails.
		GC gc= new GC(parent);
		int width= -1;
		try {
			gc.setFont(parent.getFont());
			width= gc.getFontMetrics().getAverageCharWidth();
		} finally {
			gc.dispose();
		}
		
		// The complexity combo offers integer, enumeration and duration descriptors that map to
		// work item attributes, and excludes the complexity descriptor itself.
		fCmbComplexity= createAttributeCombo(composite, toolkit);
		fCmbComplexity.setFilters(new ViewerFilter[] {
				new AttributeTypeFilter(EnumSet.of(PlanningAttributeType.INTEGER, PlanningAttributeType.ENUMERATION, PlanningAttributeType.DURATION)),
				new WorkItemAttributeFilter(),
				new AttributeIdFilter(new String[] {ID_ATTR_COMPLEXITY})
		});
		fCmbComplexity.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent e) {
				Object element= ((IStructuredSelection)e.getSelection()).getFirstElement();
				if (element instanceof IAttributeDefinitionDescriptor) {
					IAttributeDefinitionDescriptor attribute= (IAttributeDefinitionDescriptor)element;
					
					// update in memento
					String oldIdentifier = fComplexityAttribute.setAttributeId(attribute.getId());
					fComplexityAttribute.setDisplayName(attribute.getDisplayName());
					// Duration attributes store their type and the unit Hours; any other type
					// clears both, so switching away from a duration leaves no stale unit.
					if ("DURATION".equals(attribute.getType().getIdentifier())) { //$NON-NLS-1$
						fComplexityAttribute.setType(attribute.getType().getIdentifier());
						fComplexityAttribute.setUnit(DurationFormat.Units.Hours.name());
					} else {
						fComplexityAttribute.setType(null);
						fComplexityAttribute.setUnit(null);
					}

					// update in configuration element
					// populate prefix field, if needed
					fComplexityDescriptor.setType(attribute.getType());
					fComplexityDescriptor.setParameters(
							IParameter.FACTORY.appendOrOverwrite(fComplexityDescriptor.getParameters(),
								IParameter.FACTORY.create(KEY_ATTR, attribute.getId())));
					fComplexityDescriptor.setParameters(
							IParameter.FACTORY.appendOrOverwrite(fComplexityDescriptor.getParameters(), 
								IParameter.FACTORY.create(KEY_LBL, attribute.getDisplayName())));
					
					// The short label is reset to the display name when no attribute was mapped
					// before, or when the mapping changes; for example, switching to an attribute
					// named "Effort" sets the label to "Effort" and marks the editor dirty.
					// Reselecting the same attribute, as update() does, shows the stored short
					// name without marking dirty. setText fires the modify listener, which stores
					// the text as the abbreviation.
					if (oldIdentifier == null || (!oldIdentifier.equals(attribute.getId()) && fComplexityAttribute.getDisplayName() != null)) {
						fTxtComplexity.setText(attribute.getDisplayName());
						setDirty(true);
					} else {
						fTxtComplexity.setText(fComplexityAttribute.getShortDisplayName());
					}
					// Selects the text so that typing replaces the label at once.
					fTxtComplexity.selectAll();
				}
			}
		});
		
		Label label= toolkit.createLabel(composite, Messages.ComplexityAttributeAspectEditor_LABEL_ABBR);
		GridDataFactory.swtDefaults().applyTo(label);

		// The standard information decoration image, used both for the hint and to size the indent
		// of the text field.
		fInfoImage = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage();
		
		fTxtComplexity = toolkit.createText(composite, ""); //$NON-NLS-1$
		// Hint of 15 average characters; the left indent by the image width leaves room for the
		// decoration drawn to the left of the field.
		GridDataFactory.swtDefaults().hint(width * 15, -1).indent(fInfoImage.getBounds().width, 0).applyTo(fTxtComplexity);
		// The decoration stays hidden until the label grows too long.
		fLabelDecoration = new ControlDecoration(fTxtComplexity, SWT.LEFT | SWT.CENTER);
		fLabelDecoration.setImage(fInfoImage);
		fLabelDecoration.hide();
		
		// The disable flag stops this listener from reacting to its own setText calls, which would
		// otherwise re-enter it.
		fTxtComplexity.addModifyListener(new ModifyListener() {
			private boolean disable= false;
			public void modifyText(ModifyEvent e) {
				if (disable) {
					return;
				}
				
				// update model
				String value = fTxtComplexity.getText().trim();
				String oldValue = fComplexityAttribute.setShortDisplayName(value);
				fComplexityDescriptor.setParameters(
						IParameter.FACTORY.appendOrOverwrite(fComplexityDescriptor.getParameters(), 
								IParameter.FACTORY.create(KEY_ABBR, value)));

				// An empty label falls back to the mapped attribute's display name, which is
				// stored as the abbreviation and shown as grey placeholder text. If no mapped
				// attribute is found, the empty value stays.
				if (value.length() == 0) {
					IAttributeDefinitionDescriptor attribute = findAttributeWithId(fComplexityAttribute.getAttributeId());
					if (attribute != null) {
						// temporarily disable listener
						disable= true;
						
						fComplexityAttribute.setShortDisplayName(attribute.getDisplayName());
						fComplexityDescriptor.setParameters(
								IParameter.FACTORY.appendOrOverwrite(fComplexityDescriptor.getParameters(), 
										IParameter.FACTORY.create(KEY_ABBR, attribute.getDisplayName())));

						// setText here would re-enter the listener; disable blocks that, and the
						// finally clears it even if the text update fails.
						try {
							fTxtComplexity.setForeground(PlanningUIPlugin.getDefault().getMidShadow());
							fTxtComplexity.setText(attribute.getDisplayName());
							fTxtComplexity.setSelection(0);
							// On the first key or mouse press the placeholder is removed, the
							// normal colour restored and both listeners unregistered. Clearing the
							// text with disable set leaves the stored abbreviation at the display
							// name until the user types.
							Listener listener= new Listener() {
								public void handleEvent(Event event) {
									fTxtComplexity.removeListener(SWT.KeyDown, this);
									fTxtComplexity.removeListener(SWT.MouseDown, this);
									disable= true;
									try {
										fTxtComplexity.setForeground(toolkit.getColors().getForeground());
										fTxtComplexity.setText(""); //$NON-NLS-1$
									} finally{
										disable= false;
									}
								}
							};
							fTxtComplexity.addListener(SWT.KeyDown, listener);
							fTxtComplexity.addListener(SWT.MouseDown, listener);
						} finally {
							disable= false;
						}
					}
				} else {
					// Labels longer than 8 characters show a hint: "Complexity" (10 characters)
					// shows it, and "Pts" (3 characters) hides it.
					if (value.length() > 8) {
						fLabelDecoration.setDescriptionText(Messages.ComplexityAttributeAspectEditor_MSG_HINT_SHORT_LABEL);
						fLabelDecoration.show();
					} else {
						fLabelDecoration.hide();
					}
				}
				// Passes true only when the trimmed value differs from the previous short name, or
				// none was stored; typing the same text again passes false.
				setDirty(oldValue == null || !oldValue.equals(value));
			}
		});
		
		return section;
	}

	/**
	 * Creates the UI to select the ranking attribute.
	 * 
	 * @param parent the parent composite.
	 * @param toolkit the toolkit.
	 * @return composite displaying the ranking mapping.
	 */
	protected Composite createRankingSection(Composite parent, FormToolkit toolkit) {
		// Two columns hold the label and the combo created by createAttributeCombo.
		Section section= toolkit.createSection(parent, Section.TITLE_BAR | Section.DESCRIPTION | Section.EXPANDED);
		section.setText(Messages.ComplexityAttributeAspectEditor_RANKING_TITLE);
		
		Composite composite= toolkit.createComposite(section);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
		section.setClient(composite);
		
		fCmbRanking= createAttributeCombo(composite, toolkit);
		// Ranking offers only enumeration descriptors that map to work item attributes and do not
		// share the complexity descriptor's implementation.
		fCmbRanking.setFilters(new ViewerFilter[] {
				new AttributeTypeFilter(EnumSet.of(PlanningAttributeType.ENUMERATION)),
				new WorkItemAttributeFilter(),
				new ComplexityAttributeFilter()
		});
		fCmbRanking.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection= (IStructuredSelection) event.getSelection();
				if (selection.isEmpty()) {
					return;
				}
				
				IAttributeDefinitionDescriptor attribute = (IAttributeDefinitionDescriptor) selection.getFirstElement();
				// A new ranking descriptor is built only when none exists or its "attribute"
				// parameter names a different descriptor id; reselecting the current one, as
				// update() does, changes nothing and leaves the editor clean.
				if (fRankingAttribute == null || !IParameter.FACTORY.findFirst(KEY_ATTR, fRankingAttribute.getParameters()).getValue().equals(attribute.getId())) {
					fRankingAttribute = ConfigurationElementFactory.emptyInstance(IAttributeDefinitionDescriptor.class);
					fRankingAttribute.setId(ID_ATTR_RANKING);
					fRankingAttribute.setImplementationName("com.ibm.team.apt.shared.client.RankingAttribute"); //$NON-NLS-1$
					fRankingAttribute.setType(PlanningAttributeType.RANKING);  
					
					IParameter parameter= IParameter.FACTORY.create(KEY_ATTR, attribute.getId());
					fRankingAttribute.setParameters(new IParameter[] {parameter});
					
					// reset parameter, force serialization, keeps UI in sync
					fProcessSpecAttributes.remove(fRankingAttribute);
					fProcessSpecAttributes.add(fRankingAttribute);
					setDirty(true);
				}
			}
		});
		
		return section;
	}
	
	/**
	 * Creates a combo in the attribute mapping dialog.
	 * 
	 * @param parent the parent composite.
	 * @param toolkit the toolkit.
	 * @return combo viewer displaying available referenceable attributes
	 */
	protected ComboViewer createAttributeCombo(Composite parent, FormToolkit toolkit) {
		// Each call adds two grid cells, a label and a combo; in the four-column complexity
		// section the short label and its field fill the other two.
		toolkit.createLabel(parent, Messages.ComplexityAttributeAspectEditor_LABEL_ATTR);
		
		GC gc= new GC(parent);
		int width= -1;
		try {
			gc.setFont(parent.getFont());
			width= gc.getFontMetrics().getAverageCharWidth();
		} finally {
			gc.dispose();
		}

		// Read-only drop-down, hinted to 25 average character widths.
		ComboViewer viewer= new ComboViewer(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().hint(width * 25, -1).applyTo(viewer.getControl());
		toolkit.adapt((Composite) viewer.getControl());
		
		viewer.setContentProvider(new DeferredContentProvider());
		// The "more" action entry is shown by its action text; descriptors use the inherited
		// label.
		viewer.setLabelProvider(new ConfigurationDescriptorLabelProvider() {
			public String getText(Object element) {
				if (element instanceof Action) {
					return ((Action) element).getText();
				}
				return super.getText(element);
			}
		});
		// Any Action sorts after all other entries, so the "more" entry is always at the end of
		// the list; other entries use the default comparison.
		viewer.setComparator(new ViewerComparator() {
			public int compare(Viewer viewer, Object o1, Object o2) {
				if (o1 instanceof Action) {
					return 1;
				} else if (o2 instanceof Action) {
					return -1;
				}
				return super.compare(viewer, o1, o2);
			}
		});
		// Selecting an Action entry runs it immediately, so the combo also serves as a menu.
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent e) {
				Object element= ((IStructuredSelection)e.getSelection()).getFirstElement();
				if (element instanceof Action) {
					((Action)element).run();
				}
			}
		});
		
		return viewer;
	}
	
	/**
	 * Creates the UI listing the mapped attributes.
	 * 
	 * @param parent the parent composite.
	 * @param toolkit the toolkit.
	 * @return composite displaying the attribute configuration.
	 */
	protected Composite createAttributesSection(Composite parent, FormToolkit toolkit) {
		// A twistie section created without the expanded style, so the table starts collapsed.
		Section section= toolkit.createSection(parent, Section.TITLE_BAR | Section.TWISTIE);
		section.setText(Messages.ComplexityAttributeAspectEditor_ATTR_MAPPING_TITLE);
		
		Composite composite= toolkit.createComposite(section);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
		section.setClient(composite);

		// Font height sizes the table to about 8 rows.
		GC gc= new GC(parent);
		int height= -1;
		try {
			gc.setFont(parent.getFont());
			height= gc.getFontMetrics().getHeight();
		} finally {
			gc.dispose();
		}
		
		// Multi-selection lets the remove action handle several attributes in one confirmation.
		fAllAttributesViewer= new TableViewer(composite, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		final Table table= fAllAttributesViewer.getTable();
		table.setHeaderVisible(false);
		table.setLinesVisible(false);
		
		toolkit.adapt(fAllAttributesViewer.getControl(), true, true);
		GridDataFactory.fillDefaults().hint(-1, 8 * height).applyTo(fAllAttributesViewer.getControl());
		fAllAttributesViewer.setLabelProvider(new ConfigurationDescriptorLabelProvider() {
			public String getText(Object element) {
				if (element instanceof IAttributeDefinitionDescriptor) {
					IAttributeDefinitionDescriptor attribute= (IAttributeDefinitionDescriptor)element;
					// The table's WorkItemAttributeFilter hides descriptors without a mapped id,
					// so every row shown has one and its string identifier is bound into the
					// label.
					Identifier<IAttribute> identifier= PlanItemAttributes.getAttributeId(attribute);
					return NLS.bind(Messages.ComplexityAttributeAspectEditor_ATTR_MAPPING_LABEL, super.getText(element), identifier.getStringIdentifier());
				}
				return super.getText(element);
			}
			public Image getImage(Object element) {
				if (element instanceof IAttributeDefinitionDescriptor) {
					IAttributeDefinitionDescriptor attribute= (IAttributeDefinitionDescriptor)element;
					// Proxied attributes get the custom icon and others the built-in one; images
					// come from fResources so they are released with the parent.
					return fResources.createImage(PlanItemAttributes.isWorkItemProxied(attribute) ? ImagePool.ATTR_CUSTOM : ImagePool.ATTR_BUILT_IN);
				}
				return super.getImage(element);
			}
		});
		
		fAllAttributesViewer.setContentProvider(new ArrayContentProvider());
		fAllAttributesViewer.setComparator(new ViewerComparator() {
			public int compare(Viewer viewer, Object e1, Object e2) {
				IAttributeDefinitionDescriptor attr1 = (IAttributeDefinitionDescriptor)e1;
				IAttributeDefinitionDescriptor attr2 = (IAttributeDefinitionDescriptor)e2;
				// The XOR is true only when exactly one side is proxied, and that side sorts
				// first; two proxied or two built-in attributes fall back to the default label
				// order.
				if (PlanItemAttributes.isWorkItemProxied(attr1) ^ PlanItemAttributes.isWorkItemProxied(attr2)) {
					return PlanItemAttributes.isWorkItemProxied(attr1) ? -1 : 1;
				}
				return super.compare(viewer, e1, e2);
			}
		});
		// Shows only descriptors that map to a work item attribute.
		fAllAttributesViewer.setFilters(new ViewerFilter[] {new WorkItemAttributeFilter()});
		
		Composite toolbar= toolkit.createComposite(composite);
		// The button column aligns top-right and grabs vertical space beside the table.
		GridDataFactory.fillDefaults().align(SWT.END, SWT.BEGINNING).grab(false, true).applyTo(toolbar);
		GridLayoutFactory.swtDefaults().equalWidth(true).applyTo(toolbar);

		// Both actions are created after fAllAttributesViewer is set, which the remove action's
		// constructor needs.
		Button btn= createBtn(toolbar, toolkit, new AddAttributeAction());
		GridDataFactory.fillDefaults().applyTo(btn);
		
		btn= createBtn(toolbar, toolkit, new RemoveAttributeAction());
		GridDataFactory.fillDefaults().applyTo(btn);
		
		return section;
	}

	/**
	 * Creates a button to change the set of mapped attributes
	 * 
	 * @param parent the parent composite
	 * @param toolkit the toolkit
	 * @param action the action to control the button
	 * @return button to add/remove work item attributes as planning attributes
	 */
	protected Button createBtn(Composite parent, FormToolkit toolkit, Action action) {
		// The button takes its text and enablement from the action, follows later property
		// changes, and runs the action when pressed.
		Button btn= toolkit.createButton(parent, action.getText(), SWT.PUSH);
		btn.setEnabled(action.isEnabled());
		action.addPropertyChangeListener(new IPropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent event) {
				Action action= (Action) event.getSource();
				btn.setText(action.getText());
				btn.setEnabled(action.isEnabled());
			}
		});
		btn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				action.run();
			}
		});
		return btn;
	}
	
	/**
	 * {@inheritDoc}
	 * @see com.ibm.team.apt.internal.ide.ui.aspect.estimates.AbstractPlanAspectEditor#update()
	 */
	protected void update() {
		// No controls exist before doCreateControl, so there is nothing to refresh.
		if (fParent == null) {
			return;
		}
		// Runs on the UI thread and blocks the caller, which may be a background job, until the
		// widgets are updated.
		UI.syncExec(fParent, new Runnable() {
			public void run() {
				// On entering the busy state the complexity combo shows a pending message and the
				// whole editor is disabled, with the prior state saved. The first update after
				// busy ends restores it; fUIState is non-null only while disabled, so each branch
				// runs once per busy period.
				if (isBusy() && fUIState == null) {
					fCmbComplexity.setInput(new Object[] {Messages.ComplexityAttributeAspectEditor_MONITOR_PEDNING});
					fCmbComplexity.setSelection(new StructuredSelection(fCmbComplexity.getElementAt(0)), true);
					fUIState= ControlEnableState.disable(fParent);
				} else if (fUIState != null) {
					fUIState.restore();
					fUIState= null;
				}

				// Before anything is resolved the controls keep their current content; the
				// enablement handling above still runs.
				if (fAttributes.isEmpty()) {
					return; // no data yet
				}
				
				// A copy is used so that the "more" action can be offered in the complexity combo
				// without entering fAttributes, the ranking combo or the table.
				Set<Object> attributes= new HashSet<Object>();
				attributes.addAll(fAttributes);
				
				// The action is offered only when the project area is already loaded and
				// initialized.
				if (isInitializedProjectArea(getProjectArea())) {
					attributes.add(new MoreAttributesAction());
				}
				
				fCmbComplexity.setInput(attributes);
				// Restoring the selection by id fires the complexity listener; with an unchanged
				// id it shows the stored short name and does not mark dirty.
				if (fComplexityAttribute != null) {
					IAttributeDefinitionDescriptor selected= findAttributeWithId(fComplexityAttribute.getAttributeId());
					if (selected != null) {
						fCmbComplexity.setSelection(new StructuredSelection(selected), true);
					}
				}

				fCmbRanking.setInput(fAttributes);
				if (fRankingAttribute != null) {
					// The ranking descriptor's "attribute" parameter holds the descriptor id of
					// the chosen attribute, which is matched back to a descriptor in fAttributes.
					IParameter attribute= IParameter.FACTORY.findFirst(KEY_ATTR, fRankingAttribute.getParameters());
					IAttributeDefinitionDescriptor selected= attribute != null ? findAttributeWithId(attribute.getValue()) : null;
					if (selected != null) {
						fCmbRanking.setSelection(new StructuredSelection(selected), true);
					}
				}
				
				// The table receives the shared set itself, so later changes to fAttributes show
				// after the next update.
				fAllAttributesViewer.setInput(fAttributes);
			}
		});
	}
	
	/**
	 * Linear search by descriptor id; a null or unknown id matches nothing and returns null.
	 */
	private IAttributeDefinitionDescriptor findAttributeWithId(String id) {
		for (IAttributeDefinitionDescriptor attribute : fAttributes) {
			if (attribute.getId().equals(id)) {
				return attribute;
			}
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public void dispose() {
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean needsApplyAndRevertButtons() {
		// Returning false means this editor shows no apply or revert buttons of its own.
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	protected boolean saveState(IMemento memento) {
		// The aspect's schema namespace is written first so that the serialized content can be
		// read back against it.
		memento.putString("xmlns", getAspect().getSchemaNamespaceURI()); //$NON-NLS-1$
		
		boolean update= false;
		
		// The complexity mapping is written only when both an attribute id and a display name are
		// set. Its contributed descriptor is then put into fProcessSpecAttributes, removing any
		// equal element first so that this current instance is the one saved.
		if (fComplexityAttribute.getAttributeId() != null && fComplexityAttribute.getDisplayName() != null) {
			update= true;
			
			ConfigurationElementFactory.serializeIntoRoot(fComplexityAttribute, memento);
			
			if (fProcessSpecAttributes.contains(fComplexityDescriptor)) {
				fProcessSpecAttributes.remove(fComplexityDescriptor);
			}
			fProcessSpecAttributes.add(fComplexityDescriptor);
		}

		// The result is true when a complexity mapping was written or any attribute descriptor
		// remains to save.
		update|= !fProcessSpecAttributes.isEmpty();
		
		// The descriptor set is handed to the inherited writer after the complexity descriptor has
		// been added to it.
		saveSate(memento, fProcessSpecAttributes);
		return update;
	}
	
	/**
	 * Compares each descriptor's mapped work item identifier with the attribute's identifier;
	 * descriptors without a mapping are skipped. Returns false for an empty set.
	 */
	private static boolean isExistingAttribute(Set<IAttributeDefinitionDescriptor> attributeSet, IAttribute attribute) {
		for (IAttributeDefinitionDescriptor desc : attributeSet) {
			Identifier< ? extends IAttribute> id= PlanItemAttributes.getAttributeId(desc);
			if (id != null && id.getStringIdentifier().equals(attribute.getIdentifier()))
				return true;
		}
		return false;
	}

	private boolean isInitializedProjectArea(IProjectAreaHandle projectAreaHandle) {
		IItemManager itemManager= PlanningClientPlugin.getTeamRepository(projectAreaHandle).itemManager();
		// Uses only the item manager's cached copy, so a project area not yet fetched counts as
		// not initialized, and no server request is made.
		IProjectArea projectArea= (IProjectArea) itemManager.getSharedItemIfKnown(projectAreaHandle);
		return (projectArea != null && projectArea.isInitialized());
	}

}
