/*
 * Offers the attributes of a source work item that can be copied into a new work item extracted
 * from it, and records the user's choices as copy property identifiers in the extract context.
 * Each time the page is shown, setVisible calls computeAttributes. That method logs in to the
 * repository if needed, then resolves the source item and the attributes of both project areas in
 * a forked runnable. It keeps only attributes that match across the two project areas, are
 * supported and hold a non-null value. The viewer's input is either that attribute list or a
 * message string, and the check boxes, Select All and Deselect All keep the context's copy
 * properties in step with the checked rows.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards;

import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.model.Attribute;
import com.ibm.team.workitem.common.internal.model.ModelFactory;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.rcp.ui.internal.HelpContextIds;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.viewer.ItemComparer;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * The wizard page which allows end users to select
 * attributes of a known work item to copy when a work item is 
 * extracted from their work item.
 */
public class SelectWorkItemAttributesWizardPage extends WizardPage {
	/**
	 * Identifiers of the built-in attributes that may be offered; any other built-in attribute is
	 * skipped in computeAttributes even when it has a counterpart in the source project area.
	 */
	private static final Set<String> SUPPORTED_BUILT_IN_ATTRIBUTES = new HashSet<String>(Arrays.asList(new String[] {
			IWorkItem.DESCRIPTION_PROPERTY
		,	IWorkItem.DUE_DATE_PROPERTY
		,	IWorkItem.DURATION_PROPERTY
		,	IWorkItem.CATEGORY_PROPERTY
		,	IWorkItem.FOUND_IN_PROPERTY
		,	IWorkItem.OWNER_PROPERTY
		,	IWorkItem.TARGET_PROPERTY
		,	IWorkItem.SUMMARY_PROPERTY
		,	IWorkItem.TAGS_PROPERTY
		,	IWorkItem.PRIORITY_PROPERTY
		,	IWorkItem.SEVERITY_PROPERTY
		,	WorkItem.TIME_SPENT_PROPERTY
	}));
	
	private INewWorkItemWizardContext fNewContext;
	private IExtractWorkItemWizardContext fExtractContext;
	private CheckboxTableViewer fViewer;
	/**
	 * Released in dispose() before the superclass is disposed.
	 */
	ResourceManager fResourceManager = new LocalResourceManager(JFaceResources.getResources());
	
	/**
	 * Resolved with the full profile in computeAttributes; its values decide whether an attribute
	 * is offered.
	 */
	private IWorkItemHandle fSourceItem;
	/**
	 * When non-null, computeAttributes appends a parent-link pseudo-attribute that is always
	 * pre-checked.
	 */
	private IWorkItemHandle fParentWorkItem;
	/**
	 * Identifiers listed here are skipped in both the built-in and the custom attribute loops.
	 */
	private List<String> fDefaultFiltered;
	/**
	 * Both buttons start disabled and are enabled only after a non-empty attribute list is shown.
	 */
	private Button fDeselectButton;
	private Button fSelectButton;

	/**
	 * The constructor.
	 * 
	 * @param newContext
	 *            the context for the new work item
	 * @param extractContext
	 *            the context for the new work item that contains extraction
	 *            configuration settings.
	 * @param sourceItem The work item being extracted from
	 * @param parent if non-null, a parent link pseudo-attribute is offered for copying
	 * @param defaultFiltered identifiers of attributes that are not offered for copying
	 */
	public SelectWorkItemAttributesWizardPage(INewWorkItemWizardContext newContext,
			IExtractWorkItemWizardContext extractContext, IWorkItemHandle sourceItem, IWorkItemHandle parent, List<String> defaultFiltered) {
		// The same message serves as page name and title.
		super(Messages.SelectWorkItemAttributesWizardPage_WORK_ITEM_ATTRIBUTES, 
				Messages.SelectWorkItemAttributesWizardPage_WORK_ITEM_ATTRIBUTES,
				WorkItemRCPUIPlugin.getImageDescriptor("icons/wizban/workitem_wizban.gif")); //$NON-NLS-1$
		
		fNewContext = newContext;
		fExtractContext = extractContext;
		fSourceItem = sourceItem;
		fParentWorkItem = parent;
		fDefaultFiltered = defaultFiltered;
		
		setDescription(Messages.SelectWorkItemAttributesWizardPage_SELECT_ATTRIBUTES);
	}

	/**
	 * Creates this wizard page's controls.
	 * 
	 * @param parent the parent composite for the controls in this page
	 */
	@Override
	public void createControl(Composite parent) {
		// Needed before setButtonLayoutData, which converts dialog units using the font metrics
		// initialized here.
		initializeDialogUnits(parent);

		Composite container = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		container.setLayout(layout);
	
		Label label = new Label(container, SWT.NONE);
		label.setText(Messages.SelectWorkItemAttributesWizardPage_ATTRIBUTES);
		
		// The viewer starts with no input; computeAttributes sets either the attribute list or a
		// message string once the page becomes visible.
		fViewer = CheckboxTableViewer.newCheckList(container, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		final Control viewerControl = fViewer.getControl();
		viewerControl.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		fViewer.setContentProvider(new SimpleContentProvider());
		// Element equality inside the viewer, including checked-state lookups, goes through
		// ItemComparer instead of plain equals.
		fViewer.setComparer(new ItemComparer());
		// A plain ViewerComparator sorts rows by their label text, so attributes appear ordered by
		// display name.
		fViewer.setComparator(new ViewerComparator());
		
		Composite buttons = new Composite(container, SWT.NONE);
		buttons.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false));
		buttons.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).create());
		
		fSelectButton = new Button(buttons, SWT.NONE);
		fSelectButton.setEnabled(false);
		fSelectButton.setText(Messages.SelectWorkItemAttributesWizardPage_SELECT_ALL);
		setButtonLayoutData(fSelectButton);
		fSelectButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The input can also be a message string, so only a List input is walked. The
				// identifier is added to the copy properties explicitly because setChecked does
				// not notify check-state listeners.
				if (fViewer.getInput() instanceof List<?>) {
					for (Object element : (List<?>) fViewer.getInput()) {
						if (element instanceof IAttribute) {
							fExtractContext.addCopyProperty(((IAttribute) element).getIdentifier());
							fViewer.setChecked(element, true);		
						}
					}				
				}
			}
		});
		
		fDeselectButton = new Button(buttons, SWT.NONE);
		fDeselectButton.setEnabled(false);
		fDeselectButton.setText(Messages.SelectWorkItemAttributesWizardPage_DESELECT_ALL);
		setButtonLayoutData(fDeselectButton);
		fDeselectButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the currently checked rows are visited, and each identifier is removed from
				// the copy properties before the row is unchecked, since programmatic unchecking
				// fires no listener.
				for (Object element : fViewer.getCheckedElements()) {
					if (element instanceof IAttribute) {
						fExtractContext.removeCopyProperty(((IAttribute) element).getIdentifier());
						fViewer.setChecked(element, false);
					}
				}		
			}
		});
		
		// Choosing attributes is optional, so the page counts as complete from the start.
		setPageComplete(true);
				
		setControl(container);
		Dialog.applyDialogFont(container);
		HelpContextIds.hookHelpListener(container, 
				"com.ibm.team.workitem.rcp.ui.new_work_item_wizard_work_item_type_page"); //$NON-NLS-1$
	}		
	
	/*
	 * @see IDialogPage#setVisible(boolean)
	 */
	@Override
	public void setVisible(boolean visible) {
		// Recomputed every time the page is shown, so a project area or type changed on an earlier
		// page is picked up.
		try {
			if (visible)
				computeAttributes();
		} catch (InterruptedException x) {
			// We'll close the wizard
			FoundationUIJob j = new FoundationUIJob(Messages.SelectWorkItemAttributesWizardPage_CLOSING_WIZARD) {
				@Override
				protected IStatus runProtectedInUI(IProgressMonitor monitor) throws Exception {
					getWizard().performCancel();
					if (getContainer() instanceof WizardDialog)
						((WizardDialog) getContainer()).close();	
					return Status.OK_STATUS;
				}
			};
			j.setSystem(true);
			j.schedule();
		}
		
		// Runs on both the normal and the interrupted path.
		super.setVisible(visible);
	}
	
	private void computeAttributes() throws InterruptedException {
		try {
			// Clears any message left over from an earlier computation.
			setMessage(null, NONE);		
			
			// Without a project area or type, the message string is the input; the content
			// provider wraps it as a single row.
			if (fNewContext.getProjectArea() == null || fNewContext.getType() == null) {
				fViewer.setInput(Messages.SelectWorkItemAttributesWizardPage_PA_OR_TYPE_NOT_SELECTED);
				
			} else {
				final List<IAttribute> attributes = new ArrayList<IAttribute>();
				final List<IAttribute> defaultSelected = new ArrayList<IAttribute>();
				// The project area's origin is taken to be the repository that all attributes are
				// resolved from.
				final ITeamRepository repository = (ITeamRepository) fNewContext.getProjectArea().getOrigin();

				if (! repository.loggedIn()) {
					// Log in to the repository before the attributes can be retrieved
					
					final String waiting = Messages.SelectWorkItemAttributesWizardPage_WAITING_FOR_LOGIN;
					// The placeholder row stays visible while login runs in the container.
					fViewer.setInput(new String[] { waiting });
				
					// Runs forked and cancellable. An OperationCanceledException becomes an
					// InterruptedException only if the monitor was cancelled; otherwise it is
					// dropped, and the loggedIn check below reports the failure. Repository errors
					// are wrapped and their message is shown by the catch at the end.
					getContainer().run(true, true, new IRunnableWithProgress() {
						public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
							SubMonitor monitor = SubMonitor.convert(progress);
							try {	
								repository.login(monitor.newChild(1));	
							} catch (OperationCanceledException ex) {
								if (monitor.isCanceled())
									throw new InterruptedException();
							} catch (TeamRepositoryException ex) {
								throw new InvocationTargetException(ex, ex.getMessage());
							} finally {
								progress.done();
							}
						}
					});
				}
				
				// Checked again because a failed or swallowed login leaves the repository logged
				// out.
				if (! repository.loggedIn()) {
					fViewer.setInput(Messages.SelectWorkItemAttributesWizardPage_NOT_LOGGED_IN);
					fSelectButton.setEnabled(false);
					fDeselectButton.setEnabled(false);
					
				// Ok, we're good to retrieve the attributes
				} else {
					getContainer().run(true, true, new IRunnableWithProgress() {
						public void run(IProgressMonitor progress) throws InvocationTargetException, InterruptedException {
							SubMonitor monitor = SubMonitor.convert(progress);
							try {
								// Seven work units: one for the source item, one each for the two
								// custom attribute lists, and two each for the two built-in lists
								// (1+1+1+2+2 = 7).
								monitor.beginTask(Messages.SelectWorkItemAttributesWizardPage_COMPUTING_ATTRIBUTES, 7);
								
								IWorkItemClient workItemClient = (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
								IWorkItem oldItem = (IWorkItem) workItemClient.getAuditableCommon().resolveAuditable(fSourceItem, IWorkItem.FULL_PROFILE, monitor.newChild(1));							
								ItemHandleAwareHashSet<IAttribute> oldCustomAttributes = new ItemHandleAwareHashSet<IAttribute>(workItemClient.getAuditableCommon().resolveAuditables(oldItem.getCustomAttributes(), IAttribute.DEFAULT_PROFILE, monitor.newChild(1)));
								List<IAttribute> newCustomAttributes = workItemClient.getAuditableCommon().resolveAuditables(fNewContext.getType().getCustomAttributes(), IAttribute.DEFAULT_PROFILE, monitor.newChild(1));

								// findBuiltInAttributes is given the parent monitor directly; only
								// the resolve step consumes a child.
								List<IAttribute> oldBuiltIns = workItemClient.getAuditableCommon().resolveAuditables(workItemClient.findBuiltInAttributes(oldItem.getProjectArea(), monitor), IAttribute.DEFAULT_PROFILE, monitor.newChild(2));
								List<IAttribute> builtIns = workItemClient.getAuditableCommon().resolveAuditables(workItemClient.findBuiltInAttributes(fNewContext.getProjectArea(), monitor), IAttribute.DEFAULT_PROFILE, monitor.newChild(2));
								
								if (monitor.isCanceled())
									throw new InterruptedException();
								
								// Built-ins of the new project area are the entries offered;
								// "other" is the matching attribute of the source project area,
								// used to read the source value.
								for (IAttribute b : builtIns) {
									IAttribute other = getOtherAttribute(b, oldBuiltIns, oldCustomAttributes);
									
									// Either unsupported or it can't be copied in UI
									if (other == null || !SUPPORTED_BUILT_IN_ATTRIBUTES.contains(b.getIdentifier()) || fDefaultFiltered.contains(b.getIdentifier()))
										continue;
									
									// No value set, so do not copy
									if (isNullValue(oldItem, b, other, workItemClient, monitor))
										continue;
										
									// The new project area's attribute is listed and pre-checked
									// only if its identifier is already among the copy properties.
									attributes.add(b);
									if (fExtractContext.getCopyProperties().contains(b.getIdentifier()))
										defaultSelected.add(b);
								}
								
								// Custom attributes of the new type need a counterpart of the same
								// identifier and type, a supported type, presence on the source
								// item, and no default filtering.
								for (IAttribute n : newCustomAttributes) {
									IAttribute other = getOtherAttribute(n, oldBuiltIns, oldCustomAttributes);
									
									// Either unsupported or it can't be copied in UI
									if (other == null ||!AttributeTypes.isSupportedCustomAttributeType(n.getAttributeType()) || !oldCustomAttributes.contains(n) || fDefaultFiltered.contains(n.getIdentifier()))
										continue;
									
									// No value set, so do not copy
									if (isNullValue(oldItem, n, other, workItemClient, monitor))
										continue;
										
									attributes.add(n);
									if (fExtractContext.getCopyProperties().contains(n.getIdentifier()))
										defaultSelected.add(n);
								}
								// Add the pseudo-attribute that represents the parent link (if there is one)
								if (fParentWorkItem != null){
									IAttribute parentLinkAttribute = ModelFactory.eINSTANCE.createAttribute();
									((Attribute)parentLinkAttribute).setItemId(UUID.generate());
									((Attribute)parentLinkAttribute).setIdentifier(WorkItemEndPoints.PARENT_WORK_ITEM.getId());
									((Attribute)parentLinkAttribute).setDisplayName(WorkItemEndPoints.PARENT_WORK_ITEM.getDisplayName());
									attributes.add(parentLinkAttribute);
									defaultSelected.add(parentLinkAttribute);
								}
								
								// Remove any extract properties
								// that are not among the offered attributes
								List<String> properties = new ArrayList<String>(fExtractContext.getCopyProperties());
								for (String property : properties) {
									boolean found = false;
									for (IAttribute a : attributes) {
										if (a.getIdentifier().equals(property)) {
											found = true;
											break;
										}
									}
									
									if (!found)
										fExtractContext.removeCopyProperty(property);
								}
								
								// A cancel during the loops above is reported as an interruption
								// that closes the wizard through setVisible.
								if (monitor.isCanceled())
									throw new InterruptedException();
							} catch (OperationCanceledException ex) {
								if (monitor.isCanceled())
									throw new InterruptedException();
							} catch (TeamRepositoryException ex) {
								throw new InvocationTargetException(ex, ex.getMessage());
							} finally {
								progress.done();
							}
						}
					});
					
					// With nothing to offer, a message row replaces the list and the table and
					// both buttons are disabled.
					if (attributes.isEmpty()) {
						fViewer.setInput(Messages.SelectWorkItemAttributesWizardPage_NO_ATTRIBUTES);
						fViewer.getTable().setEnabled(false);
						fSelectButton.setEnabled(false);
						fDeselectButton.setEnabled(false);
					} else {
						if (!fViewer.getTable().isEnabled())
							fViewer.getTable().setEnabled(true);
						
						fSelectButton.setEnabled(true);
						fDeselectButton.setEnabled(true);
						
						// The label provider handles attribute rows and string message rows, and
						// returns an empty label for anything else.
						fViewer.setLabelProvider(new LabelProvider() {
							@Override
							public String getText(Object element) {
								if (element instanceof IAttribute)
									return ((IAttribute) element).getDisplayName();
								else if (element instanceof String)
									return (String) element;
								return ""; //$NON-NLS-1$
							}
						});
						fViewer.setInput(attributes);
						// Programmatic checking fires no listener, so the copy properties are not
						// changed here.
						fViewer.setCheckedElements(defaultSelected.toArray());
						// User clicks on check boxes add or remove the attribute identifier in the
						// extract context.
						fViewer.addCheckStateListener(new ICheckStateListener() {							
							public void checkStateChanged(CheckStateChangedEvent event) {
								if (! (event.getElement() instanceof IAttribute))
									return;
									
								if (event.getChecked())
									fExtractContext.addCopyProperty(((IAttribute) event.getElement()).getIdentifier());
								else
									fExtractContext.removeCopyProperty(((IAttribute) event.getElement()).getIdentifier());								
							}
						});
					}
				}
			}
		} catch (InvocationTargetException x) {
			// A wrapped repository error is shown as a single message row.
			fViewer.setInput(x.getMessage());
		}
		
		// The page stays complete whatever the outcome, since copying attributes is optional.
		setPageComplete(true);
	}
	
	/**
	 * For a built-in attribute, the first source built-in with the same identifier decides the
	 * result; for a custom attribute, the first source custom attribute with the same identifier
	 * and type decides. The match is returned if both share a project area, or if its type can
	 * cross project areas. For example, a category attribute from another project area yields
	 * null, and so does no match at all.
	 */
	private IAttribute getOtherAttribute(IAttribute attribute, Collection<IAttribute> builtIns, Collection<IAttribute> newCustomAttributes) {
		if (attribute.isBuiltIn()) {
			for (IAttribute a : builtIns)
				if (a.getIdentifier().equals(attribute.getIdentifier())) {
					// Either they match or we can support them
					if (a.getProjectArea().sameItemId(attribute.getProjectArea()) || isSupportedCrossProjectAttribute(a))
						return a;
					return null;
				}
		} else {
			for (IAttribute c : newCustomAttributes)
				if (c.getIdentifier().equals(attribute.getIdentifier()) && c.getAttributeType().equals(attribute.getAttributeType())) {
					// Either they match or we can support them
					if (c.getProjectArea().sameItemId(attribute.getProjectArea()) || isSupportedCrossProjectAttribute(c))
						return c;
					return null;
				}
		}
		
		return null;
	}
	
	/**
	 * A list type is first reduced to its contained type, so a list of enumerations is rejected
	 * just like a single enumeration.
	 */
	private boolean isSupportedCrossProjectAttribute(IAttribute attribute) {
		// Enumerations, categories, intervals and deliverables are project area specific
		
		String attributeType = attribute.getAttributeType();
		if (AttributeTypes.isListAttributeType(attributeType))
			attributeType = AttributeTypes.getContainedType(attributeType);
		
		if (AttributeTypes.isEnumerationAttributeType(attributeType) 
				|| "category".equals(attributeType)   //$NON-NLS-1$
				|| "interval".equals(attributeType)   //$NON-NLS-1$
				|| "deliverable".equals(attributeType))  //$NON-NLS-1$
			return false;
		
		return true;
	}

	/**
	 * Reads the value through the source project area's attribute and compares it to the target
	 * attribute's null value. Enumerations without a null value fall back to the default value.
	 * Both null gives true, while a null value against a non-null null value gives false. Item
	 * handles are compared by item id, and anything else by equals.
	 */
	private boolean isNullValue(IWorkItem item, IAttribute attribute, IAttribute attributeInOldProjectArea, IWorkItemCommon workItemCommon, IProgressMonitor monitor) throws TeamRepositoryException {
		Object actualValue = item.getValue(attributeInOldProjectArea);
		Object nullValue = attribute.getNullValue(workItemCommon.getAuditableCommon(), monitor);
		
		// For enumerations without a null value
		// try for the default value
		if (AttributeTypes.isEnumerationAttributeType(attribute.getAttributeType()) && nullValue == null)
			nullValue = attribute.getDefaultValue(workItemCommon.getAuditableCommon(), item, monitor);
			
		
		if (actualValue == null) {
			if (nullValue == null)
				return true;
			return false;
		}
		
		if (actualValue instanceof IItemHandle && nullValue instanceof IItemHandle)
			return ((IItemHandle) actualValue).sameItemId((IItemHandle) nullValue);
		
		return actualValue.equals(nullValue);		
	}
	
	@Override
	public void dispose() {
		// The local resource manager is released before the page's own controls.
		fResourceManager.dispose();
		super.dispose();
	}

	/**
	 * The viewer input is either a collection of attributes or a single message object.
	 */
	private static class SimpleContentProvider implements
			IStructuredContentProvider {
		/**
		 * A collection becomes its elements; any other input, including a message string, becomes
		 * a one-element array.
		 */
		public Object[] getElements(Object inputElement) {
			if (inputElement instanceof Collection<?>)
				return ((Collection<?>) inputElement).toArray();
			
			return new Object[] { inputElement };
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		
		}

		public void dispose() {
			
		}
		
	}	

}
