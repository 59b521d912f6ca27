/*
 * Edits the grouping modes, sort modes and filters of a plan process configuration. doInit
 * collects the elements defined directly in the aspect's own configuration element into
 * fProcessSpecElements and schedules ResolveJob, which fills the three per-kind sets from the full
 * configuration. doCreateControl builds one section per kind, each with a table viewer and a
 * toolbar of edit, optional add, and remove actions, and update() pushes the live sets into the
 * viewers on the UI thread. Add and edit open PlanElementDialog, then put the result into both the
 * per-kind set and fProcessSpecElements and mark the editor dirty. Remove first checks that no
 * plan mode references the element, and saveState writes only fProcessSpecElements.
 */
package com.ibm.team.apt.internal.ide.ui.aspect;

import com.ibm.icu.text.Collator;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.PlanItemAttributes;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.plantype.IFilterDescription;
import com.ibm.team.apt.internal.common.plantype.IGroupModeDescription;
import com.ibm.team.apt.internal.common.plantype.IParameter;
import com.ibm.team.apt.internal.common.plantype.IPlanConfigurationElement;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.plantype.ISchedulerDescription;
import com.ibm.team.apt.internal.common.plantype.ISortModeDescription;
import com.ibm.team.apt.internal.common.plantype.IViewModeDescription;
import com.ibm.team.apt.internal.common.process.ConfigurationElementFactory;
import com.ibm.team.apt.internal.common.process.ConfigurationElements;
import com.ibm.team.apt.internal.common.process.INode;
import com.ibm.team.apt.internal.common.process.StaticConfigurationDataRegistry;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.aspect.estimates.AbstractPlanAspectEditor;
import com.ibm.team.apt.internal.ide.ui.editor.ConfigurationDescriptorLabelProvider;
import com.ibm.team.apt.internal.ide.ui.util.TeamRunnable;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.client.util.FoundationJobContext;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.ide.ui.ProcessAspect;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.internal.util.PublicAttributeHelper;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.Identifier;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.ControlEnableState;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class PlanConfigurationElementAspectEditor extends AbstractPlanAspectEditor {
		
	/**
	 * Implementation name given to sort modes created by the add action; the dialog's attribute
	 * loader also uses it to keep decimal and smallString attributes, which it otherwise drops as
	 * non-enumerations.
	 */
	protected static final String SORT_PROVIDER_IMPLEMENTATION = "com.ibm.team.apt.shared.ui.internal.sortmode.GenericPlanItemSorter"; //$NON-NLS-1$  		
	/**
	 * Implementation name given to group modes created by the add action; dialogs opened with it
	 * offer only enumeration attributes.
	 */
	private static final String GROUP_PROVIDER_IMPLEMENTATION = "com.ibm.team.apt.shared.ui.internal.structure.EnumerationGroupProvider"; //$NON-NLS-1$
	
	/**
	 * Dialog that edits one plan configuration element directly: fResult is the element passed in,
	 * and the name and attribute parameter are written into it as the user types or selects, so
	 * getResult returns that same object. fEdits decides which of the name text and the attribute
	 * combo can be changed.
	 */
	protected class PlanElementDialog<T extends IPlanConfigurationElement> extends StatusDialog {
		
		private T fResult;
		private EnumSet<Edits> fEdits;
		/**
		 * Attributes accepted by the loader; it is also the combo's input, so the combo stays
		 * empty until the loader has run and updateBusy refreshes it.
		 */
		private Set<IAttributeDefinitionDescriptor> fEnumAttributes = new HashSet<IAttributeDefinitionDescriptor>();
		/**
		 * Number of background loads in progress; while it is non-zero, updateStatus has the
		 * dialog area disabled.
		 */
		private AtomicInteger fBusyCount = new AtomicInteger();
		private String dialogImplementation;

		/**
		 * Carries the loader's final status to the UI thread, where it becomes the dialog status
		 * and the fields are revalidated without showing error text, so the buttons reflect both
		 * the load result and the current input.
		 */
		private class JobContext extends FoundationJobContext {

			@Override
			public void handleStatus(Job job, final IStatus status) {
				UI.asyncExec(fParent, new Runnable() {
					
					public void run() {
						updateStatus(status);
						validateFields(false);
					}
				});
			}
		}

		private class AttributeLoader extends FoundationJob {
			
			public AttributeLoader() {
				super(Messages.PlanConfigurationElementAspectEditor_MONITOR_RESOLVE_ATTR, new JobContext());
			}

			/**
			 * Filters the descriptor list in place. An entry is dropped when it has no attribute
			 * id, when the work item client cannot find it, when it is not public, or when it is
			 * not an enumeration type. The exception is decimal and smallString attributes in a
			 * sort-mode dialog, which are kept. For example, a decimal attribute survives when
			 * dialogImplementation equals SORT_PROVIDER_IMPLEMENTATION but is removed in a
			 * grouping dialog.
			 */
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				SubMonitor progress = SubMonitor.convert(monitor, 3); 
				// The count is raised before any lookup and lowered in finally, so it returns to
				// zero even when a lookup throws; the status update that follows then re-enables
				// the dialog.
				setBusy(true);
				try {
					IProjectAreaHandle projectArea = getProjectArea();
					List<IAttributeDefinitionDescriptor> attributes = 
						findConfigurationElements(IAttributeDefinitionDescriptor.class, progress.newChild(1));
					progress.beginTask(Messages.PlanConfigurationElementAspectEditor_MONITOR_CHECKING_ATTR, attributes.size());
					IWorkItemClient workItemClient = PlanningClientPlugin.getWorkItemClient(projectArea);
					
					for (Iterator<IAttributeDefinitionDescriptor> iter = attributes.iterator(); iter.hasNext();) {
						IAttributeDefinitionDescriptor attribute = iter.next();
						Identifier<IAttribute> identifier = PlanItemAttributes.getAttributeId(attribute);
						if (identifier == null) {
							iter.remove();
							continue;
						}
						IAttribute resolvedAttribute = workItemClient.findAttribute(projectArea, identifier.getStringIdentifier(), progress.newChild(1));
						if (resolvedAttribute == null) {
							iter.remove();
						} else if(!PublicAttributeHelper.isPublic(resolvedAttribute)) {
							iter.remove();
						} else if (!AttributeTypes.isEnumerationAttributeType(resolvedAttribute.getAttributeType())) {
							if (("decimal".equals(resolvedAttribute.getAttributeType()) && SORT_PROVIDER_IMPLEMENTATION.equals(dialogImplementation))) { //$NON-NLS-1$
								//do not remove from the attributes when decimal type
							} else if (("smallString".equals(resolvedAttribute.getAttributeType()) && SORT_PROVIDER_IMPLEMENTATION.equals(dialogImplementation))) { //$NON-NLS-1$
								//do not remove from the attributes when smallString type
							} else {
								iter.remove();								
							}
						}
					}
					// Only the surviving descriptors are published to the set the combo displays;
					// this runs off the UI thread, and the combo picks them up when updateBusy
					// refreshes it.
					fEnumAttributes.addAll(attributes);
					return Status.OK_STATUS;
				} finally {
					setBusy(false);
				}
			}
		}
		/**
		 * Null until createDialogArea runs; updateBusy does nothing while it is null.
		 */
		private Composite fParent;
		private Text fTxtName;
		private Text fTxtImplentation;
		private ComboViewer fCmbAttributes;
		/**
		 * Saved enable state while the area is disabled; non-null means the area is currently
		 * disabled.
		 */
		private ControlEnableState fUiState;
		/**
		 * Makes sure the fields are filled from fResult only once, at the first non-busy status
		 * update.
		 */
		private boolean fPrePopulated;
		
		public PlanElementDialog(Shell parent, T element, EnumSet<Edits> edits, String implementation) {
			super(parent);
			fEdits = edits;
			fResult = element;
			dialogImplementation = implementation;
			// The loader starts as soon as the dialog is constructed, possibly before its area
			// exists; its result reaches the UI through JobContext.
			new AttributeLoader().schedule();
		}

		public IPlanConfigurationElement getResult() {
			return fResult;
		}
		
		/**
		 * Returns the live set, which fills in only after the loader finishes.
		 */
		protected Set<IAttributeDefinitionDescriptor> getSortingAttributes() {		
			return fEnumAttributes;
		}

		@Override
		protected Control createDialogArea(Composite composite) {
			initializeDialogUnits(composite);
			fParent = new Composite(composite, SWT.NONE);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(fParent);
			GridLayoutFactory.swtDefaults().numColumns(2).applyTo(fParent);
			
			Label label = new Label(fParent, SWT.NONE);
			label.setText(Messages.PlanConfigurationElementAspectEditor_LBL_NAME);
			fTxtName = new Text(fParent, SWT.SINGLE | SWT.BORDER);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(fTxtName);
			// Each edit revalidates with error text shown; a valid name is copied into fResult's
			// display name by checkNameField.
			fTxtName.addModifyListener(new ModifyListener() {
				
				public void modifyText(ModifyEvent e) {
					validateFields(true);
				}
			});
			
			label = new Label(fParent, SWT.NONE);
			label.setText(Messages.PlanConfigurationElementAspectEditor_LBL_IMPLEMENTATION);
			fTxtImplentation = new Text(fParent, SWT.SINGLE | SWT.BORDER);
			// The implementation name is displayed only; nothing in the dialog changes it.
			fTxtImplentation.setEnabled(false);
			GridDataFactory.fillDefaults().grab(true, false).hint(convertWidthInCharsToPixels(45), -1).applyTo(fTxtImplentation);
			
			label = new Label(fParent, SWT.NONE);
			label.setText(Messages.PlanConfigurationElementAspectEditor_LBL_ATTR);
			fCmbAttributes = new ComboViewer(fParent, SWT.DROP_DOWN | SWT.READ_ONLY);
			GridDataFactory.fillDefaults().grab(true, false).applyTo(fCmbAttributes.getControl());
			fCmbAttributes.setLabelProvider(new ConfigurationDescriptorLabelProvider());
			fCmbAttributes.setContentProvider(new ArrayContentProvider());
			fCmbAttributes.addSelectionChangedListener(new ISelectionChangedListener() {
				
				// Stores the chosen descriptor's id as the value of fResult's "attribute"
				// parameter, creating and appending that parameter when it is absent; a null
				// parameter array is treated as empty. For example, with no parameters the element
				// ends with one parameter, "attribute" set to the id; with an existing one, only
				// its value changes.
				public void selectionChanged(SelectionChangedEvent event) {
					validateFields(true);
					IStructuredSelection selection = (IStructuredSelection) event.getSelection();
					if (selection.isEmpty()) {
						return;
					}
					IAttributeDefinitionDescriptor attribute = (IAttributeDefinitionDescriptor) selection.getFirstElement();
					
					IParameter[] parameters = fResult.getParameters();
					parameters = parameters == null ? new IParameter[0] : parameters;
					IParameter param = IParameter.FACTORY.findFirst("attribute", parameters); //$NON-NLS-1$
					if (param == null) {
						param = IParameter.FACTORY.create("attribute", null); //$NON-NLS-1$
						parameters = IParameter.FACTORY.append(parameters, param, new IParameter[0]);
					}
					param.setValue(attribute.getId());
					fResult.setParameters(parameters);
				}
			});
			
			// The combo shares the live set, so entries the loader adds appear only after a
			// refresh.
			fCmbAttributes.setInput(fEnumAttributes);
			applyDialogFont(fParent);
			UI.hookHelpListener(fParent, "com.ibm.team.apt.ide.ui.dialog_planmode_element"); //$NON-NLS-1$
			return fParent;
		}

		/**
		 * The name is checked first, and the attribute only while the status is still OK, so at
		 * most one error shows and a name error takes precedence. With showErrorText false, only
		 * the button state changes and the message area is left alone.
		 */
		private void validateFields(boolean showErrorText) {
			checkNameField(showErrorText);
			if (getStatus().isOK()) {
				checkAttributeField(showErrorText);				
			}			
		}
		
		private void checkNameField(boolean showErrorText) {
			String value = fTxtName.getText().trim();
			// The text is trimmed, so a name made only of spaces counts as empty.
			if (value.length() == 0) {
				Status status = new Status(IStatus.ERROR, PlanningClientPlugin.getPluginId(), 
						Messages.PlanConfigurationElementAspectEditor_MSG_NAME_MUST_BE);
				if (showErrorText) {
					updateStatus(status);
				} else {
					updateButtonsEnableState(status);				
				}
			} else {
				fResult.setDisplayName(value);
				updateStatus(Status.OK_STATUS);
			}
		}
		
		private void checkAttributeField(boolean showErrorText) {
			// When the attribute cannot be edited, no selection is required; for example, editing
			// a filter needs only a name.
			if (!fEdits.contains(Edits.Attribute)) {
				return;
			}
			// A selection index of -1 means no attribute has been chosen.
			if (fCmbAttributes.getCombo().getSelectionIndex() == -1) {
				Status status = new Status(IStatus.ERROR, PlanningClientPlugin.getPluginId(), 
						Messages.PlanConfigurationElementAspectEditor_MSG_ATTRIBUTE_MUST_BE);
				if (showErrorText) {
					updateStatus(status);
				} else {
					updateButtonsEnableState(status);
				}
			} else {
				updateStatus(Status.OK_STATUS);
			}			
		}
		
		@Override
		protected void updateStatus(IStatus status) {
			updateBusy(fBusyCount.get() != 0);
			super.updateStatus(status);
		}
		
		/**
		 * Runs on the UI thread. While busy, it disables the whole area. Once no longer busy, it
		 * restores the saved state and refreshes the combo. On the first such call it also fills
		 * the name, implementation and attribute selection from fResult, then applies fEdits to
		 * the name text and the combo.
		 */
		protected void updateBusy(final boolean busy) {
			if (fParent == null) {
				return;
			}
			UI.asyncExec(fParent, new Runnable() {
				public void run() {
					if (busy) {
						// An existing saved state is kept, because disabling again would record
						// the already-disabled controls and restore would then leave them
						// disabled.
						fUiState = fUiState == null ? ControlEnableState.disable(fParent) : fUiState;
					} else {
						if (fUiState != null) {
							fUiState.restore();
							fUiState = null;
						}
						fCmbAttributes.refresh();
						if (!fPrePopulated) {
							fPrePopulated = true;
							if (fResult.getDisplayName() != null) {
								// Setting the text fires the modify listener, so prefilling also
								// validates the name.
								fTxtName.setText(fResult.getDisplayName());
							}
							if (fResult.getImplementationName() != null) {
								fTxtImplentation.setText(fResult.getImplementationName());
							}
							fCmbAttributes.refresh();
							IParameter parameter = IParameter.FACTORY.findFirst("attribute", fResult.getParameters()); //$NON-NLS-1$
							if (parameter != null) {
								for (IAttributeDefinitionDescriptor attribute : fEnumAttributes) {
									// Matches by descriptor id against the stored parameter value;
									// if that attribute was filtered out, the combo stays empty
									// and the attribute check reports a missing attribute.
									if (attribute.getId().equals(parameter.getValue())) {
										fCmbAttributes.setSelection(new StructuredSelection(attribute));
										break;
									}
								}
							}
							fTxtName.setEditable(fEdits.contains(Edits.Name));
							fCmbAttributes.getControl().setEnabled(fEdits.contains(Edits.Attribute));
						}
					}
				}
			});
		}

		/**
		 * A counter rather than a flag, so overlapping loads nest and the dialog is busy until the
		 * last one ends.
		 */
		protected void setBusy(boolean busy) {
			if (busy) {
				fBusyCount.incrementAndGet();
			} else {
				fBusyCount.decrementAndGet();
			}
		}
		
	}
	
	/**
	 * Creates an empty element of fType with a freshly generated UUID id and the section's
	 * implementation name, and opens the dialog with every field editable. On OK it adds the
	 * element to the per-kind set and to fProcessSpecElements, so the element is shown as custom
	 * and is saved.
	 */
	private class AddPlanElementAction<T extends IPlanConfigurationElement> extends Action {
		
		private Class<T> fType;
		private Set<T> fTarget;
		private String fDialogTitle;
		private String fImplementation;
		
		public AddPlanElementAction(Class<T> type,  Set<T> target, String implementation, String dialogTitle) {
			fType = type;
			fTarget = target;
			setText(Messages.PlanConfigurationElementAspectEditor_ADD_LABEL);
			setImageDescriptor(ImagePool.ADD_COLUMN);
			fImplementation = implementation;
			fDialogTitle = dialogTitle;
		}

		@Override
		public void run() {
			T element = ConfigurationElementFactory.emptyInstance(fType);
			element.setId(UUID.generate().getUuidValue());
			element.setImplementationName(fImplementation);
			PlanElementDialog<T> dialog = new PlanElementDialog<T>(fParent.getShell(), element, EnumSet.allOf(Edits.class), fImplementation);
			dialog.setTitle(fDialogTitle);
			if (dialog.open() == Window.OK) {
				T result = fType.cast(dialog.getResult());
				fTarget.add(result);
				fProcessSpecElements.add(result);
				setDirty(true);
			}
			// Viewers are reloaded whether or not the dialog was confirmed.
			update();
		}
		
	}
	
	/**
	 * Fields a dialog may let the user change; the add action grants all of them, while the edit
	 * action grants Name, plus Attribute when implementations match.
	 */
	private enum Edits {
		Name, Implementation, Attribute, Parameters
	}
	
	/**
	 * Enabled when the viewer's first selected element is an instance of fType. Running it edits
	 * that element in the dialog and writes the result back into both the per-kind set and
	 * fProcessSpecElements.
	 */
	private class EditPlanElementAction<T extends IPlanConfigurationElement> extends Action {
		
		protected final Class<T> fType;
		protected final Set<T> fTarget;
		protected final ISelectionProvider fProvider;
		private final String fImplementation;
		
		public EditPlanElementAction(Class<T> type, Set<T> target, String implementation, ISelectionProvider provider) {
			fType = type;
			fTarget = target;
			fImplementation = implementation;
			fProvider = provider;
			setText(Messages.PlanConfigurationElementAspectEditor_EDIT_LABEL);
			setImageDescriptor(ImagePool.EDIT_ENABLED);
			setDisabledImageDescriptor(ImagePool.EDIT_DISABLED);
		}

		@Override
		public boolean isEnabled() {
			if (fProvider == null) {
				return false;
			}
			IStructuredSelection selection = (IStructuredSelection) fProvider.getSelection();
			if (selection != null 
				&& !selection.isEmpty() 
				&& fType.isInstance(selection.getFirstElement())) {
					return true;
			}
			return false;
		}

		@Override
		public void run() {
			IStructuredSelection selection = (IStructuredSelection) fProvider.getSelection();
			T element = (T) selection.getFirstElement();
			// The attribute can be changed only when the element's implementation equals the
			// section's one; for example, in the filters section fImplementation is null, so only
			// the name is editable.
			EnumSet<Edits> edits = fImplementation != null && fImplementation.equals(element.getImplementationName()) 
							 ? EnumSet.of(Edits.Name, Edits.Attribute)
							 : EnumSet.of(Edits.Name);
							 
			PlanElementDialog<T> dialog = new PlanElementDialog<T>(fParent.getShell(), element, edits, fImplementation);
			dialog.setTitle(getText());
			if (dialog.open() == Window.OK) {
				T result = fType.cast(dialog.getResult());
				replace(fTarget, result);
				replace(fProcessSpecElements, result);
				setDirty(true);
			}
			update();
		}
		
		/**
		 * Removes an equal entry first so the set ends up holding the given instance, and adds it
		 * even when no equal entry existed. For example, editing an inherited element puts it into
		 * fProcessSpecElements, after which it is shown as custom and saved.
		 */
		private <E extends IPlanConfigurationElement> boolean replace(Set<E> set, E element) {
			if (set.contains(element)) {
				set.remove(element);
			}
			return set.add(element);
		}
		
	}
	
	/**
	 * Built on the edit action with a null implementation and a different label and icon. It is
	 * enabled only for elements held in fProcessSpecElements, so inherited elements cannot be
	 * removed.
	 */
	private class RemovePlanElementAction<T extends IPlanConfigurationElement> extends EditPlanElementAction<T> {

		public RemovePlanElementAction(Class<T> type, Set<T> target, ISelectionProvider provider) {
			super(type, target, null, provider);
			setText(Messages.PlanConfigurationElementAspectEditor_DEL_LABEL);
			setImageDescriptor(ImagePool.REMOVE);
			setDisabledImageDescriptor(null);
		}
		
		@Override
		public boolean isEnabled() {
			if (!super.isEnabled()) {
				return false;
			}
			IStructuredSelection selection = (IStructuredSelection) fProvider.getSelection();
			IPlanConfigurationElement element = (IPlanConfigurationElement) selection.getFirstElement();
			return fProcessSpecElements.contains(element);
		}
		
		@Override
		public void run() {
			IStructuredSelection selection = (IStructuredSelection) fProvider.getSelection();
			final IPlanConfigurationElement element = (IPlanConfigurationElement) selection.getFirstElement();
			if (MessageDialog.openConfirm(fParent.getShell(), 
										  getText(), 
										  NLS.bind(Messages.PlanConfigurationElementAspectEditor_DEL_CONFIRMATION, 
												   element.getDisplayName())))
			{
				TeamRunnable runnable = new TeamRunnable() {
					
					@Override
					protected void execute(IProgressMonitor m) throws TeamRepositoryException, InvocationTargetException, InterruptedException {
						// Runs inside the workbench progress service, off the UI thread: one unit
						// of work loads the plan modes, then each plan mode that references the
						// element adds an error to the multi-status.
						SubMonitor monitor = SubMonitor.convert(m, 4); 
						final MultiStatus status =  new MultiStatus(PlanningUIPlugin.getPluginId(), 0, Messages.PlanConfigurationElementAspectEditor_DEL_FAIL_SHORT, null);
						// check all plan mode elements, links from a plan mode element to something else 
						// in our hosting mode are some kind of dependency.
						Collection<IPlanModeDescription> elements = new ArrayList<IPlanModeDescription>();
						elements.addAll(findConfigurationElements(IPlanModeDescription.class, monitor.newChild(1)));
						monitor.beginTask(Messages.PlanConfigurationElementAspectEditor_DEL_MONITOR_DEP_CHECK, elements.size());

						for (Iterator<IPlanModeDescription> iter = elements.iterator(); iter.hasNext();) {
							IPlanModeDescription planMode = iter.next();
							if (ConfigurationElements.references(planMode, element)) {
								status.add(new Status(IStatus.ERROR, PlanningClientPlugin.getPluginId(), 
											   NLS.bind(Messages.PlanConfigurationElementAspectEditor_DEL_FAIL_MSG_DETAIL, planMode.getDisplayName(), element.getDisplayName())));
							}							
						}
						// Static registry instances of this kind; if the removed element equals
						// one of them, that instance is put back into the per-kind set, so
						// deleting an override shows the inherited element again.
						final List<T> unmodifiableInherited = StaticConfigurationDataRegistry.getInstance().getInstances(fType);
						// The set changes and the error dialog run on the UI thread after the
						// check finishes.
						UI.asyncExec(fParent, new Runnable() {

							public void run() {
								if (status.isOK()) {
									fTarget.remove(element);
									fProcessSpecElements.remove(element);
									// inherited element?
									int index = unmodifiableInherited.indexOf(element);
									if (index != -1) {
										T inheritedElement = unmodifiableInherited.get(index);
										fTarget.add(inheritedElement);
									}
									update();
									setDirty(true);
								} else {
									// A status that is not OK here has at least one child; a
									// single problem is shown directly rather than inside the
									// wrapper.
									IStatus displayStatus = status.getChildren().length > 1 ? status : status.getChildren()[0];
									ErrorDialog.openError(fParent.getShell(), getText(),  Messages.PlanConfigurationElementAspectEditor_DEL_FAIL_MSG, displayStatus);
								}
							}
						});
					}

				};
				try {
					// Forked and cancellable; a cancellation surfaces as InterruptedException and
					// is ignored, while failures are logged.
					PlatformUI.getWorkbench().getProgressService().run(true, true, runnable);
				} catch (InvocationTargetException e) {
					PlanningClientPlugin.log(e);
				} catch (InterruptedException e) {
					// nothing to do
				}
			}
		}
		
	}
	
	/**
	 * On every selection change, each toolbar item updates and so reflects its action's current
	 * enablement.
	 */
	private class ToolbarUpdater implements ISelectionChangedListener {
		
		private ToolBarManager fToolbar;
		
		public ToolbarUpdater(ToolBarManager toolbar) {
			fToolbar = toolbar;
		}
		
		public void selectionChanged(SelectionChangedEvent event) {
			for (IContributionItem item : fToolbar.getItems()) {
				item.update();
			}
		}
		
	}
	
	/**
	 * Uses the custom icon for elements defined in this configuration and the built-in icon for
	 * the rest; images come from fResources, which is tied to the editor's parent.
	 */
	private class PlanConfigurationElementLabelProvider extends ConfigurationDescriptorLabelProvider {

		@Override
		public Image getImage(Object element) {
			return fProcessSpecElements.contains(element)
				 ? fResources.createImage(ImagePool.ATTR_CUSTOM)
				 : fResources.createImage(ImagePool.ATTR_BUILT_IN);
		}
		
	}

	private class PlanConfigurationComparator extends ViewerComparator {

		Collator collator = CollatorCache.getInstance();
		
		@Override
		public int compare(Viewer viewer, Object e1, Object e2) {
			// Elements of this configuration sort first, and within each group the order follows
			// the collator on display name or, failing that, id. For example, a custom "Zeta"
			// sorts before a built-in "Alpha".
			if (fProcessSpecElements.contains(e1) ^ fProcessSpecElements.contains(e2)) {
				// only one of the elements is editable, so it is on the top
				return fProcessSpecElements.contains(e1) ? -1 : 1;
			} else {
				return collator.compare(getLabel((IPlanConfigurationElement) e1), getLabel((IPlanConfigurationElement) e2));
			}
		}

		private String getLabel(IPlanConfigurationElement element) {
			String result = element.getDisplayName();
			if (result == null) {
				result = element.getId();
			}
			return result;
		}
		
	}
	
	/**
	 * Reloads the three per-kind sets from the full configuration, with busy raised around the
	 * work. It is scheduled only while the editor is enabled.
	 */
	private class ResolveJob extends FoundationJob {
		
		public ResolveJob() {
			super(Messages.PlanConfigurationElementAspectEditor_MONITOR_LOAD_ELEMENTS);
		}
		
		@Override
		public boolean shouldSchedule() {
			return isEnabled();
		}

		protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
			SubMonitor progress = SubMonitor.convert(monitor, 3); 
			busy(true);
			try {
				fGroupModes.clear();
				fSortModes.clear();
				fFilters.clear();
				fGroupModes.addAll(findConfigurationElements(IGroupModeDescription.class, progress.newChild(1)));
				fSortModes.addAll(findConfigurationElements(ISortModeDescription.class, progress.newChild(1)));
				fFilters.addAll(findConfigurationElements(IFilterDescription.class, progress.newChild(1)));
				return Status.OK_STATUS;
			} finally {
				busy(false);
			}
		}
		
	}
	
	private Set<IGroupModeDescription> fGroupModes = new HashSet<IGroupModeDescription>(); 
	private Set<ISortModeDescription> fSortModes = new HashSet<ISortModeDescription>();
	private Set<IFilterDescription> fFilters = new HashSet<IFilterDescription>();
	/**
	 * Elements of all five kinds defined in the aspect's own configuration element; it decides
	 * icons, ordering, which elements can be removed, and what saveState writes.
	 */
	private Set<IPlanConfigurationElement> fProcessSpecElements = new HashSet<IPlanConfigurationElement>();
	private LocalResourceManager fResources;
	private Composite fParent;
	private TableViewer fGroupModesViewer;
	private TableViewer fSortModesViewer;
	private TableViewer fFiltersViewer;

	public void dispose() {
	}

	@Override
	protected void doInit(ProcessAspect aspect, boolean isReverted) {
		fProcessSpecElements.clear();
		new ResolveJob().schedule();

		ModelElement element = aspect.getConfigurationElement();
		if (element != null) {
			INode node = INode.FACTORY.createNode(element, null);
			fProcessSpecElements.addAll(ConfigurationElementFactory.allInstances(IViewModeDescription.class, node));
			fProcessSpecElements.addAll(ConfigurationElementFactory.allInstances(ISchedulerDescription.class, node));
			fProcessSpecElements.addAll(ConfigurationElementFactory.allInstances(IGroupModeDescription.class, node));
			fProcessSpecElements.addAll(ConfigurationElementFactory.allInstances(ISortModeDescription.class, node));
			fProcessSpecElements.addAll(ConfigurationElementFactory.allInstances(IFilterDescription.class, node));
		}
	}

	public void doCreateControl(Composite parent, FormToolkit toolkit) {
		// Images created through this manager are released together with the parent control.
		fResources = new LocalResourceManager(JFaceResources.getResources(), parent);
		fParent = parent;
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
		
		Section section = toolkit.createSection(parent, Section.TITLE_BAR | Section.EXPANDED | Section.FOCUS_TITLE);
		section.setText(Messages.PlanConfigurationElementAspectEditor_TITLE_GROUPINGS);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(section);
		fGroupModesViewer = createViewer(section);
		section.setClient(fGroupModesViewer.getControl());
		// The grouping section gets an add action with the group provider implementation; the
		// filters section below passes null, which means no add button and name-only editing.
		section.setTextClient(createTextClient(section, IGroupModeDescription.class, fGroupModes, GROUP_PROVIDER_IMPLEMENTATION, fGroupModesViewer, Messages.PlanConfigurationElementAspectEditor_ADD_GROUPING));

		section = toolkit.createSection(parent, Section.TITLE_BAR | Section.EXPANDED | Section.FOCUS_TITLE);
		section.setText(Messages.PlanConfigurationElementAspectEditor_TITLE_SORTINGS);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(section);
		fSortModesViewer = createViewer(section);
		section.setClient(fSortModesViewer.getControl());
		section.setTextClient(createTextClient(section, ISortModeDescription.class, fSortModes, SORT_PROVIDER_IMPLEMENTATION, fSortModesViewer, Messages.PlanConfigurationElementAspectEditor_ADD_SORTING_CRITERION));
		
		section = toolkit.createSection(parent, Section.TITLE_BAR | Section.EXPANDED | Section.FOCUS_TITLE);
		section.setText(Messages.PlanConfigurationElementAspectEditor_TITLE_FILTERS);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(section);
		fFiltersViewer = createViewer(section);
		section.setClient(fFiltersViewer.getControl());
		section.setTextClient(createTextClient(section, IFilterDescription.class, fFilters, null, fFiltersViewer, null));
		
		UI.hookHelpListener(fParent, "com.ibm.team.apt.ide.ui.aspect_plan_mode_elements"); //$NON-NLS-1$
		update();
	}

	/**
	 * The parent must be a Section, whose title becomes the accessible name of the table.
	 */
	private TableViewer createViewer(Composite parent) {
		TableViewer viewer = new TableViewer(parent);
		viewer.setContentProvider(new DeferredContentProvider());
		viewer.setLabelProvider(new PlanConfigurationElementLabelProvider());
		viewer.setComparator(new PlanConfigurationComparator());
		viewer.addFilter(new DeprecatedConfigurationElementFilter());
		
		String accessibleLabel = ((Section) parent).getText();
		viewer.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
			
			public void getName(AccessibleEvent e) {
				if (e.childID == ACC.CHILDID_SELF) {
					e.result = accessibleLabel;
				}
			}
		});
		return viewer;
	}
	

	/**
	 * Builds the toolbar for one section: edit, then add only when an implementation is given,
	 * then remove. Opening an entry in the viewer runs edit when it is enabled.
	 */
	private <T extends IPlanConfigurationElement> Control createTextClient(Composite parent, Class<T> type, Set<T> target, String implementation, TableViewer viewer, String dialogTitle) {
		
		final EditPlanElementAction<T> editAction = new EditPlanElementAction<T>(type, target, implementation, viewer);
		viewer.addOpenListener(new IOpenListener() {
			
			public void open(OpenEvent event) {
				if (editAction.isEnabled()) {
					editAction.run();
				}
			}
		});
		
		ToolBarManager mgr = new ToolBarManager(SWT.FLAT);
		viewer.addSelectionChangedListener(new ToolbarUpdater(mgr));
		mgr.add(editAction);
		
		// check if we provide an implementation for this plan configuration element type
		if (implementation != null) {
			mgr.add(new AddPlanElementAction<T>(type, target, implementation, dialogTitle));
		}
		mgr.add(new RemovePlanElementAction<T>(type, target, viewer));
		return mgr.createControl(parent);
	}
	
	@Override
	protected void update() {
		if (fParent == null) {
			return;
		}
		UI.asyncExec(fParent, new Runnable() {
			
			public void run() {
				fGroupModesViewer.setInput(fGroupModes);
				fSortModesViewer.setInput(fSortModes);
				fFiltersViewer.setInput(fFilters);
			}
		});
	}

	public boolean needsApplyAndRevertButtons() {
		return false;
	}

	/**
	 * Saves only the elements defined in this configuration, not inherited ones.
	 */
	protected boolean saveState(IMemento memento) {
		return saveSate(memento, (Collection) fProcessSpecElements);
	}

}
