/*
 * Builds an SWT form for entering a new work item's type, summary, description, category, severity
 * and found-in version, and saves the result through a work item working copy. init connects a new
 * working copy in a background job, which then starts four combo-filling jobs and loads the set of
 * required properties. createContent builds the widgets, and each combo shows a placeholder until
 * its job fills it. Every widget edit goes through one listener into the creation context, then
 * validate runs again and its status goes to the validation listener. save waits for
 * initialization, copies the context into the working copy once, validates and saves.
 */
package com.ibm.team.workitem.rcp.ui;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IDetailedStatus;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.common.internal.model.DefaultModel;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashMap;
import com.ibm.team.workitem.common.model.AttributeType;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.RequiredProperties;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;
import com.ibm.team.workitem.rcp.core.ClientModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * This class shows the creation controls for a Work Item based on a LightweightWorkItemCreationContext.
 *
 * @deprecated
 */
@Deprecated
public class LightweightWorkItemCreator {
	
	/**
	 * Label texts for the six fields; the required marker is a separate star label, so these texts
	 * stay the same whether or not a field is required.
	 */
	private static final String SUMMARY_NOTREQ = Messages.LightweightWorkItemCreator_SUMMARY; 
	private static final String DESCRIPTION_NOTREQ = Messages.LightweightWorkItemCreator_DESCRIPTION;
	private static final String CATEGORIES_NOTREQ = Messages.LightweightWorkItemCreator_CATEGORIES;
	private static final String SEVERITY_NOTREQ = Messages.LightweightWorkItemCreator_SEVERITY;
	private static final String FOUND_IN_NOTREQ = Messages.LightweightWorkItemCreator_FOUND_IN;
	private static final String WORKITEMTYPE_NOTREQ  = Messages.LightweightWorkItemCreator_TYPE;
	
	/**
	 * Context class.
	 */
	private LightweightWorkItemCreationContext fContext;
	
	/**
	 * Listener that gets notified when validation changes.
	 */
	private IValidationListener fValidationListener;
	
	/**
	 * WorkingCopy for the workitem to be created
	 */
	private WorkItemWorkingCopy fWorkingCopy;
	
	/**
	 * List of required properties
	 */
	private HashSet<String> fRequiredProperties;
	
	/**
	 * Flag indicating that the Init UI job was run before the pages were created.
	 */
	private boolean fHasInitUIJobRunBeforeCreate = false;
	
	/** Used to display a * by required property */
	private Label fSummaryStarLabel;
	/**
	 * Star labels for the other fields; createLabel assigns each one by property id, and the
	 * initializer's UI step makes it visible when that property is required.
	 */
	private Label fDescriptionStarLabel;
	private Label fCategoryStarLabel;
	private Label fSeverityStarLabel;
	private Label fVersionStarLabel;
	private Label fWorkItemTypeStarLabel;
	
	/**
	 * Input widgets; their values are copied into fContext by fListener, never read directly at
	 * save time.
	 */
	private Text fSummaryInput;
	private Text fDescriptionInput;
	private Combo fCategoriesCombo;
	private Combo fSeverityCombo;
	private Combo fFoundInCombo;
	private Combo fWorkItemTypeCombo;
	/**
	 * Set only at the end of the initializer's background step, after the working copy is
	 * connected and the required properties are loaded; validate and dispose both depend on it.
	 */
	private boolean fIsInitialized;
	/**
	 * Set by each combo's fillCombo; until then fListener ignores selections on that combo, which
	 * still holds the placeholder entry.
	 */
	private boolean fIsCategoriesInitialized;
	private boolean fIsSeveritiesInitialized;
	private boolean fIsFoundInInitialized;
	private boolean fIsWorkItemTypeInitialized;
	/**
	 * Once true, fillWorkingCopy returns at once, so later changes in the context are not copied
	 * into the working copy again.
	 */
	private boolean fIsWorkingCopyFilled;
	/**
	 * Null until createContent runs; both kinds of background job check it before touching
	 * widgets.
	 */
	private Composite fDialogArea;
	/**
	 * Cleared in the initializer's finally block, so a non-null value means its background step
	 * has not finished yet.
	 */
	private UIUpdaterJob fInitializerJob;
	/**
	 * Handle of the item connected in the background step; getCreatedWorkItem releases it only
	 * after a successful save.
	 */
	private IWorkItemHandle fCreatedWorkItem;
	private boolean fIsSuccessFullySaved;
	/**
	 * Lookup maps from the exact text shown in a combo to the model object, filled by the
	 * getValueSet methods; for categories the key is the hierarchical name.
	 */
	private Map<String, ICategory> fCategoriesMap;
	private HashMap<String, IDeliverable> fDeliverablesMap;
	private HashMap<String, ISeverity> fSeveritiesMap;
	private HashMap<String, IWorkItemType> fTypesMap;
	
	/**
	 * Simple constructor
	 * @param listener the IvalidationListener to notify
	 */
	public LightweightWorkItemCreator(IValidationListener listener) {
		// The listener is required because validation results are sent to it with no null check.
		Assert.isNotNull(listener);
		fValidationListener = listener;
		fIsInitialized = false;
		fIsCategoriesInitialized = false;
		fIsSuccessFullySaved =  false;
		fIsWorkItemTypeInitialized = false;
		fIsWorkingCopyFilled = false;
	}
	
	/**
	 * Initializes the creator with a LightweightWorkItemCreationContext
	 * @param context the LightweightWorkItemCreationContext to use
	 */
	public void init(LightweightWorkItemCreationContext context) {
		fContext = context;
		// Every fetch below uses the project area handle, so a context without one is rejected
		// before any job is started.
		Assert.isTrue(fContext.isProjectAreaSet(),Messages.LightweightWorkItemCreator_PROJECTAREA_NOTSET_IN_CONTEXT );
		// Starts the asynchronous setup, so the widgets may be created before or after the data
		// arrives.
		initBackground();
	}
	
	/**
	 * Dispose method
	 */
	public void dispose() {
		if(fIsInitialized) {
			IWorkItemClient workItemClient = (IWorkItemClient) fContext.getTeamRepository().getClientLibrary(IWorkItemClient.class);
			workItemClient.getWorkItemWorkingCopyManager().disconnect(fWorkingCopy.getWorkItem());
		}
	}
	
	/**
	 * Getter for the created WorkItemHandle
	 * @return the created WorkItemHandle
	 * @throws IllegalStateException if the work item has not been saved successfully
	 */
	public IWorkItemHandle getCreatedWorkItem() {
		if(!fIsSuccessFullySaved)
			throw new IllegalStateException(Messages.LightweightWorkItemCreator_WORKITEM_NOTYET_CREATED);
		return fCreatedWorkItem;
	}
	
	private void initBackground() {
		// The job is split into runInBackground for repository calls and runInUI for widget
		// updates; fInitializerJob keeps a reference so save can wait for it.
		fInitializerJob = new UIUpdaterJob("") { //$NON-NLS-1$
			
			// Carries a repository failure from the background step to the UI step, where it
			// becomes an error status.
			TeamRepositoryException fException;
			
			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				IWorkItemClient workItemClient;			
				try{
					// Five ticks, one for each updateMonitor call below.
					monitor.beginTask(Messages.LightweightWorkItemCreator_INITIALIZING_CREATOR,5);
										
					workItemClient = (IWorkItemClient) fContext.getTeamRepository().getClientLibrary(IWorkItemClient.class);
					
					// if the context has a type set, use it, otherwise use 'defect'
					IWorkItemType workItemType;
					if(fContext.isWorkItemTypeSet()) {
						workItemType = fContext.getWorkItemType();
					} else {
						// Without a type in the context, the type with identifier "defect" in the
						// project area is used for the new item.
						workItemType = workItemClient.findWorkItemType(fContext.getProjectAreaHandle(), "defect", monitor); //$NON-NLS-1$
					}
					updateMonitor(monitor);
					IWorkItemWorkingCopyManager manager = workItemClient.getWorkItemWorkingCopyManager();
					updateMonitor(monitor);
					// Connects a new item of that type; the handle and its working copy are the
					// item that save will later write.
					fCreatedWorkItem = manager.connectNew(workItemType,monitor);
					fWorkingCopy = manager.getWorkingCopy(fCreatedWorkItem);
					((WorkItemWorkingCopyImpl) fWorkingCopy).setDirty(true);
					updateMonitor(monitor);
					/*the fetch methods are a combination of retrieving the value set and adding
					 * jobs to the UI thread that populate the combos with the possible values
					 */
					fetchType();
					fetchSeverity();
					fetchCategories();
					fetchFoundIn();
					IAuditableClient auditableClient = (IAuditableClient) fContext.getTeamRepository().getClientLibrary(IAuditableClient.class);
					// Required properties are found for this particular new item, so they can
					// depend on its type.
					String[] requiredProperties = RequiredProperties.findRequiredProperties(auditableClient, fWorkingCopy.getWorkItem(), monitor);
					updateMonitor(monitor);
					fRequiredProperties = new HashSet<String>();
					fRequiredProperties.addAll(Arrays.asList(requiredProperties));
					fIsInitialized = true;
					updateMonitor(monitor);
				} catch (TeamRepositoryException e) {fException = e;
				} catch (InterruptedException e) {
					return Status.CANCEL_STATUS;
				} finally {
					// Runs on success, failure and cancellation alike, so save never joins a job
					// whose background step is over.
					fInitializerJob = null;
				}	
				return super.runInBackground(monitor);
			}
			
			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				monitor.beginTask(Messages.LightweightWorkItemCreator_INITIALIZING_CREATOR, 1);	
				
				//If this is the case we need to delay updating the UI now.
				if(fDialogArea == null || fDialogArea.isDisposed()) {
					// Recorded so that createContent, once it has built the widgets, knows the
					// star labels were never updated.
					fHasInitUIJobRunBeforeCreate = true;
					return super.runInUI(monitor);
				}

				// On a repository failure the stars are left hidden and the error goes to the
				// listener as well as being returned as the job result.
				if(fException != null) {
					IStatus status = new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", 0, NLS.bind(Messages.LightweightWorkItemCreator_ERROR_INITIALIZING_DIALOG, new Object[] { fException.getMessage() }), fException); //$NON-NLS-1$
					fValidationListener.validationChanged(status);
					return status;
				}
				
				// Each star becomes visible only when its property is in the required set loaded
				// by the background step.
				if(isRequired(IWorkItem.TYPE_PROPERTY)) 
					fWorkItemTypeStarLabel.setVisible(true);
				if(isRequired(IWorkItem.SUMMARY_PROPERTY)) 
					fSummaryStarLabel.setVisible(true);
				if(isRequired(IWorkItem.DESCRIPTION_PROPERTY)) 
					fDescriptionStarLabel.setVisible(true);
				if(isRequired(IWorkItem.CATEGORY_PROPERTY)) 
					fCategoryStarLabel.setVisible(true);
				if(isRequired(IWorkItem.SEVERITY_PROPERTY)) 
					fSeverityStarLabel.setVisible(true);
				if(isRequired(IWorkItem.FOUND_IN_PROPERTY)) 
					fVersionStarLabel.setVisible(true);	
				return super.runInUI(monitor);
			}
		};
		fInitializerJob.schedule();
	}
	
	/**
	 * One listener handles Modify events from the two text fields and Selection events from the
	 * four combos, and writes the new value into fContext.
	 */
	Listener fListener = new Listener() {
		
		public void handleEvent(Event event) {
			// Workitem Type
			if(event.widget == fWorkItemTypeCombo) {
				// The selected display name is looked up in fTypesMap, which getValueSet keyed by
				// display name.
				String typesel = fWorkItemTypeCombo.getItem(fWorkItemTypeCombo.getSelectionIndex());
				IWorkItemType type = fTypesMap.get(typesel);
				// Selections made before fillCombo ran are ignored; a name missing from the map
				// clears the type in the context.
				if(fIsWorkItemTypeInitialized)
					if(type == null)
						fContext.setWorkItemType(null);
					else
						fContext.setWorkItemType(type);
			}
			// Summary
			if(event.widget == fSummaryInput) {
				// Text is trimmed, so input made only of blanks counts as an empty summary in
				// validate.
				fContext.setSummary(fSummaryInput.getText().trim());
				
			} 
			// Description
			else if(event.widget == fDescriptionInput) {
				fContext.setDescription(fDescriptionInput.getText().trim());
				
			} 
			// Category
			else if(event.widget == fCategoriesCombo) {
				
				// Entry 0 is the empty category that fillCombo adds, which is not a key in
				// fCategoriesMap, so choosing it stores null in the context.
				String cat = fCategoriesCombo.getItem(fCategoriesCombo.getSelectionIndex());
				ICategory category = fCategoriesMap.get(cat);
				if(fIsCategoriesInitialized)
					if(category == null)
						fContext.setCategory(null);
					else
						fContext.setCategory(category);
				
			} 
			// Severity
			else if(event.widget == fSeverityCombo) {
				
				if(fIsSeveritiesInitialized) {
					String severity = fSeverityCombo.getItem(fSeverityCombo.getSelectionIndex());
					// An empty item clears the severity; any other name is looked up in the map
					// built by fetchSeverity.
					if(severity == null || severity.length() == 0) {
						fContext.setSeverity(null);
					} else {
						ISeverity sev = fSeveritiesMap.get(severity);
						fContext.setSeverity(sev);
					}
				}
				
			}
			//Found In 
			else if(event.widget == fFoundInCombo) {
				
				 if(fIsFoundInInitialized) {
					String version = fFoundInCombo.getItem(fFoundInCombo.getSelectionIndex());
					// Same pattern as severity: an empty item clears found-in, otherwise the
					// deliverable is found by name.
					if(version == null || version.length() == 0) {
						fContext.setFoundIn(null);
					} else {
						IDeliverable ver = fDeliverablesMap.get(version);
						fContext.setFoundIn(ver);
					}
				}
			}
			/*
			 * Perform Validation
			 */

			
			IStatus status = validate();
	
			// Every handled event ends in a fresh validation, so the listener always sees the
			// status of the current context.
			fValidationListener.validationChanged(status);	
		}
	};
	
	/**
	 * Creates the content for this Dialog. 
	 * @param parent the Composite where to draw this Control
	 * @return the Composite containing our widgets.
	 */	
	public Composite createContent(Composite parent) {
		// Two-column grid: each row is a label composite from createLabel followed by its input
		// control.
		fDialogArea = new Composite(parent, SWT.NONE);
		fDialogArea.setLayout(new GridLayout(2, false));
		
		fDialogArea.setLayoutData(createLayoutData());
		
		createLabel(IWorkItem.TYPE_PROPERTY,WORKITEMTYPE_NOTREQ);
		// The combo starts disabled with a single placeholder item; fetchType later replaces its
		// items and enables it.
		fWorkItemTypeCombo = new Combo(fDialogArea,SWT.READ_ONLY);
		fWorkItemTypeCombo.add(Messages.LightweightWorkItemCreator_RESOLVING);
		fWorkItemTypeCombo.setLayoutData(createLayoutData());
		fWorkItemTypeCombo.setEnabled(false);
		
		
		createLabel(IWorkItem.SUMMARY_PROPERTY, SUMMARY_NOTREQ);
		fSummaryInput = new Text(fDialogArea, SWT.SINGLE| SWT.BORDER);
		
		GridData summarydata = new GridData(SWT.FILL,SWT.BEGINNING,true,false);
		fSummaryInput.setLayoutData(summarydata);
		// The listener is added before the text is prefilled, so setText fires a Modify event that
		// trims the summary and stores it back into the context.
		fSummaryInput.addListener(SWT.Modify, fListener);
		if(fContext.isSummarySet()) {
			fSummaryInput.setText(fContext.getSummary());
		}
		
		
		createLabel(IWorkItem.DESCRIPTION_PROPERTY, DESCRIPTION_NOTREQ);
		fDescriptionInput = new Text(fDialogArea, SWT.MULTI|SWT.WRAP| SWT.BORDER|SWT.V_SCROLL);
		GridData descrData = new GridData(SWT.FILL,SWT.BEGINNING,true,false);
		descrData.heightHint = 100;
		fDescriptionInput.setLayoutData(descrData);
		// As with the summary, prefilling the description below also runs it through the listener.
		fDescriptionInput.addListener(SWT.Modify, fListener);
		if(fContext.isDescriptionSet()) {
			fDescriptionInput.setText(fContext.getDescription());
		}
		
		
		createLabel(IWorkItem.CATEGORY_PROPERTY, CATEGORIES_NOTREQ);
		fCategoriesCombo = new Combo(fDialogArea,SWT.READ_ONLY);
		fCategoriesCombo.add(Messages.LightweightWorkItemCreator_RESOLVING); 
		fCategoriesCombo.setLayoutData(createLayoutData());
		fCategoriesCombo.setEnabled(false);
		
		createLabel(IWorkItem.SEVERITY_PROPERTY, SEVERITY_NOTREQ);
		fSeverityCombo = new Combo(fDialogArea,SWT.READ_ONLY);
		fSeverityCombo.add(Messages.LightweightWorkItemCreator_RESOLVING); 
		fSeverityCombo.setLayoutData(createLayoutData());
		fSeverityCombo.setEnabled(false);

		createLabel(IWorkItem.FOUND_IN_PROPERTY, FOUND_IN_NOTREQ);
		fFoundInCombo = new Combo(fDialogArea,SWT.READ_ONLY);
		fFoundInCombo.add(Messages.LightweightWorkItemCreator_RESOLVING); 
		fFoundInCombo.setLayoutData(createLayoutData());
		fFoundInCombo.setEnabled(false);
				
		// Before initialization finishes, validate returns an error with an empty message, so the
		// listener is told the form is not yet complete.
		IStatus status = validate();
		fValidationListener.validationChanged(status);
		
		//if the background job has run it was too early to fill the values of the UI widgets
		//but if the Pages were created now and we have the infos from the background job, run the UI Job
		//manually
		if(fHasInitUIJobRunBeforeCreate) {
			IStatus status2 = fInitializerJob.runInUI(new NullProgressMonitor());
			if (!status2.isOK()) {
				fValidationListener.validationChanged(status2);
			}
		}
		
		// Applied after all controls exist so every one of them gets the dialog font.
		Dialog.applyDialogFont(fDialogArea);
		
		return fDialogArea; 
		
	}
	
	/**
	 * Creates a composite holding a text Label and a hidden "*" Label that marks a required property
	 * @param labelId the property the label belongs to
	 * @param text the text to display
	 */
	private void createLabel(String labelId, String text) {
		// The inner composite has no margins or spacing, so the star appears directly after the
		// label text.
		Composite comp = new Composite(fDialogArea, SWT.NONE);
		GridLayout compLayout = new GridLayout(2, false);
		compLayout.marginHeight = 0;
		compLayout.marginWidth = 0;
		compLayout.horizontalSpacing = 0;
		compLayout.verticalSpacing = 0;
		comp.setLayout(compLayout);
		
		Label txtLabel = new Label(comp, SWT.NONE);
		txtLabel.setText(text);
		
		Label starLabel = new Label(comp, SWT.NONE);
		starLabel.setText("*"); //$NON-NLS-1$
		// Hidden by default; the star is shown only once the required properties are known.
		starLabel.setVisible(false);
		
		// Stores the star in the field for that property; an unknown id still creates the star,
		// but nothing can show it later.
		if(IWorkItem.SUMMARY_PROPERTY.equals(labelId))
			fSummaryStarLabel = starLabel;
		else if(IWorkItem.DESCRIPTION_PROPERTY.equals(labelId))
			fDescriptionStarLabel = starLabel;
		else if(IWorkItem.CATEGORY_PROPERTY.equals(labelId))
			fCategoryStarLabel = starLabel;
		else if(IWorkItem.SEVERITY_PROPERTY.equals(labelId))
			fSeverityStarLabel = starLabel;
		else if(IWorkItem.FOUND_IN_PROPERTY.equals(labelId))
			fVersionStarLabel = starLabel;
		else if(IWorkItem.TYPE_PROPERTY.equals(labelId))
			fWorkItemTypeStarLabel = starLabel;
	}
	
	/**
	 * Creates and returns LayoutData for a Control composition
	 * @return the GridData for this Control
	 */
	private GridData createLayoutData() {
		// A new GridData each call, because SWT layout data must not be shared between controls;
		// it fills the cell and takes extra horizontal space.
		GridData combodata = new GridData(SWT.FILL,SWT.FILL,true,false);
		return combodata;
	}
	
	private void fetchType() {
		// Fills the type combo; the match below compares type identifiers, either the context's
		// type or the attribute's default value.
		new ComboFiller(Messages.LightweightWorkItemCreator_FETCHING_TYPE,IWorkItem.TYPE_PROPERTY){
			@Override	
			protected void fillCombo() {
				fWorkItemTypeCombo.removeAll();
											
				int selectionIdx = 0;
				int counter = 0;
				//if we already set it step by uid
				Object value = null;
				if(fContext.isWorkItemTypeSet()) {
					value = fContext.getWorkItemType().getIdentifier();
				} else {
					value = fDefaultValue;
				}
				
				//real uid
				Iterator iterator = fValueSet.iterator();
				while(iterator.hasNext()) {
					IWorkItemType type = (IWorkItemType) iterator.next();
					// Example: value set [A, B, C] with a default equal to B's identifier gives
					// selectionIdx 1, and with no type in the context B is also stored there; if
					// nothing matches, entry 0 is shown and the context is left as it is.
					if(type.getIdentifier().equals(value)) {
						selectionIdx = counter;
						if(!fContext.isWorkItemTypeSet() && fHasValidDefault) {
							fContext.setWorkItemType(type);
						}
					}
					fWorkItemTypeCombo.add(type.getDisplayName());
					counter++;
				}
				fWorkItemTypeCombo.select(selectionIdx);
				// The listener is added only after the select call, so the programmatic selection
				// does not count as a user choice.
				fWorkItemTypeCombo.addListener(SWT.Selection, fListener);
				fIsWorkItemTypeInitialized = true;
				fWorkItemTypeCombo.setEnabled(true);
			}
			
			@Override
			protected List getValueSet(IProgressMonitor monitor, IWorkItemClient workItemClient) throws TeamRepositoryException {
				/**
				 * we access the owning AttributeType-Object to get the Value-Set
				 */
				IAuditableClient auditableClient = (IAuditableClient) fContext.getTeamRepository().getClientLibrary(IAuditableClient.class);
				// Allowed types come from the value set of the type attribute type for this work
				// item, as identifier strings.
				AttributeType attributeType = AttributeTypes.getAttributeType("type"); //$NON-NLS-1$
				Object[] valueSet = attributeType.getValueSet(auditableClient, fWorkingCopy.getWorkItem(), workItemClient.findAttribute(fWorkingCopy.getWorkItem().getProjectArea(), IWorkItem.TYPE_PROPERTY,monitor), monitor);
				
				fTypesMap = new HashMap<String, IWorkItemType>();
				for(int i = 0; i < valueSet.length;i++) {
					IWorkItemType severity = workItemClient.findWorkItemType(fContext.getProjectAreaHandle(),(String) valueSet[i],monitor);
					// Each identifier is resolved to its type object and keyed by display name, so
					// two types with the same display name keep only the later one.
					fTypesMap.put(severity.getDisplayName(), severity);
				}
				// The list is built from the map values, so the combo follows HashMap order and
				// not the order of the value set.
				return new ArrayList<IWorkItemType>(fTypesMap.values());
			}
			
		}.schedule();
	}
	
	
	private void fetchSeverity() {
		new ComboFiller(Messages.LightweightWorkItemCreator_FECHTING_SEVERITY,IWorkItem.SEVERITY_PROPERTY){
			@Override
			protected List getValueSet(IProgressMonitor monitor, IWorkItemClient workItemClient) throws TeamRepositoryException {
				// Severities are kept in the order returned for the project area, and
				// fSeveritiesMap maps each name back to its object for fListener.
				List severities = workItemClient.findSeverities(fContext.getProjectAreaHandle(), monitor);
				fSeveritiesMap = new HashMap<String, ISeverity>();
				for(Iterator iterator = severities.iterator(); iterator.hasNext();) {
					ISeverity severity = (ISeverity) iterator.next();
					fSeveritiesMap.put(severity.getName(), severity);
				}
				return severities;
			}
			
			@Override	
			protected void fillCombo() {
				fSeverityCombo.removeAll();
											
				int selectionIdx = 0;
				int counter = 0;
				//if we already set it step by uid
				Object value = null;
				if(fContext.isSeveritySet()) {
					// Severities are matched by getIdentifier2, against either the context's
					// severity or the attribute's default value.
					value = fContext.getSeverity().getIdentifier2();
				} else {
					value = fDefaultValue;
				}
				
				//real uid
				Iterator iterator = fValueSet.iterator();
				while(iterator.hasNext()) {
					ISeverity severity = (ISeverity) iterator.next();
					if(severity.getIdentifier2().equals(value)) {
						selectionIdx = counter;
						if(!fContext.isSeveritySet() && fHasValidDefault) {
							fContext.setSeverity(severity);
						}
					}
					fSeverityCombo.add(severity.getName());
					counter++;
				}
				fSeverityCombo.select(selectionIdx);
				fSeverityCombo.addListener(SWT.Selection, fListener);
				fIsSeveritiesInitialized = true;
				fSeverityCombo.setEnabled(true);
			}
			
		}.schedule();
	}
	
	private void fetchCategories() {
		
		new ComboFiller(Messages.LightweightWorkItemCreator_FETCHING_CATEGORIES,IWorkItem.CATEGORY_PROPERTY){
			
			// Maps each category to the hierarchical name resolved in the background step, so
			// fillCombo can show it without repository calls on the UI thread.
			private ItemHandleAwareHashMap fHierarchicalNames = new ItemHandleAwareHashMap();
			
			@Override
			protected void fillCombo() {
				fCategoriesCombo.removeAll();
				
				int selectionIdx = 0;
				// the first combo entry is the empty category, so the categories start at index 1
				int counter = 1;
				//if we already set it step by uid
				Object value = null;
				// Unlike the other combos, categories are matched by object equality, not by an
				// identifier.
				if(fContext.isCategorySet()) {
					value = fContext.getCategory();
				} else {
					value = fDefaultValue;
				}
				//TODO reconsider not to the the static way
				if(fNullValue instanceof ICategory) {
					fCategoriesCombo.add(DefaultModel.NULL_CATEGORY_NAME);
				} else {
					fCategoriesCombo.add(""); //$NON-NLS-1$
				}
				//real uid
				Iterator iterator = fValueSet.iterator();
				while(iterator.hasNext()) {
					ICategory category = (ICategory) iterator.next();
					// Example: categories [X, Y] with a default equal to Y give items [null entry,
					// X, Y] and selectionIdx 2, because counter starts at 1.
					if(category.equals(value)) {
						selectionIdx = counter;
						if(!fContext.isCategorySet() && fHasValidDefault) {
							fContext.setCategory(category);
						}
					}
					fCategoriesCombo.add((String) fHierarchicalNames.get(category));
					counter++;
				}
				fCategoriesCombo.select(selectionIdx);
				fCategoriesCombo.addListener(SWT.Selection, fListener);
				fIsCategoriesInitialized = true;
				fCategoriesCombo.setEnabled(true);
			}

			
			
			@Override
			protected List getValueSet(IProgressMonitor monitor, IWorkItemClient workItemClient) throws TeamRepositoryException {
				// Categories are loaded with the full profile, and each is then given its
				// hierarchical name, used both as the combo text and as the map key.
				List categories = workItemClient.findCategories(fContext.getProjectAreaHandle(), ICategory.FULL_PROFILE,monitor);
				fCategoriesMap  = new HashMap<String, ICategory>();
				for(Iterator iterator = categories.iterator(); iterator.hasNext();) {
					ICategory cat = (ICategory) iterator.next();
					String hierarchicalName = workItemClient.resolveHierarchicalName(cat, monitor);
					fCategoriesMap.put(hierarchicalName, cat);
					fHierarchicalNames.put(cat, hierarchicalName);
				}
				return categories;
			}
			
		}.schedule();
	}
	
	private void fetchFoundIn() {
		new ComboFiller(Messages.LightweightWorkItemCreator_FETCHING_FOUND_IN,IWorkItem.FOUND_IN_PROPERTY){
			@Override	
			protected void fillCombo() {
				fFoundInCombo.removeAll();
											
				int selectionIdx = 0;
				int counter = 0;
				//if we already set it step by uid
				Object value = null;
				if(fContext.isFoundInSet()) {
					// Found-in values are matched by deliverable name, against the context's value
					// or the attribute's default value.
					value = fContext.getFoundIn().getName();
				} else {
					value = fDefaultValue;
				}
				
				//real uid
				Iterator iterator = fValueSet.iterator();
				while(iterator.hasNext()) {
					IDeliverable foundin = (IDeliverable) iterator.next();
					if(foundin.getName().equals(value)) {
						selectionIdx = counter;
						if(!fContext.isFoundInSet() && fHasValidDefault) {
							fContext.setFoundIn(foundin);
						}
					}
					fFoundInCombo.add(foundin.getName());
					counter++;
				}
				fFoundInCombo.select(selectionIdx);
				fFoundInCombo.addListener(SWT.Selection, fListener);
				fIsFoundInInitialized = true;
				fFoundInCombo.setEnabled(true);
			}
			
			@Override
			protected List getValueSet(IProgressMonitor monitor, IWorkItemClient workItemClient) throws TeamRepositoryException {
				// A full profile is requested for the deliverables of the project area;
				// fDeliverablesMap keys each one by name.
				ItemProfile<IDeliverable> profile = ItemProfile.createFullProfile(IDeliverable.ITEM_TYPE);
				List<IDeliverable> deliverables = workItemClient.findDeliverablesByProjectArea(fContext.getProjectAreaHandle(),false,profile,monitor);						
				fDeliverablesMap = new HashMap<String, IDeliverable>();
				for(IDeliverable deliverable : deliverables) {
					fDeliverablesMap.put(deliverable.getName(), deliverable);
				}
				return deliverables;
			}
			
		}.schedule();
	}
	
	/**
	 * Base for the four combo jobs: the background step loads the attribute's default and null
	 * values and then calls getValueSet, and the UI step calls fillCombo unless the dialog is gone
	 * or loading failed.
	 */
	private abstract class ComboFiller extends UIUpdaterJob {
		String fAttributeName;
		List fValueSet;
		Exception fException;
		Object fDefaultValue;
		/**
		 * The attribute's null value, used to tell a real default apart from an empty one.
		 */
		Object fNullValue;
		
		public ComboFiller(String name, String attributeName) {
			super(name);
			fAttributeName = attributeName;
		}
		
		/**
		 * True only when the default value is non-null and differs from the null value; only then
		 * may fillCombo write the default into the context.
		 */
		boolean fHasValidDefault = false;
		
		@Override
		public IStatus runInBackground(IProgressMonitor monitor) {
			
			try {
				IWorkItemClient workItemClient = (IWorkItemClient) fContext.getTeamRepository().getClientLibrary(IWorkItemClient.class);
				IAuditableClient auditableClient = (IAuditableClient) fContext.getTeamRepository().getClientLibrary(IAuditableClient.class);
				// The attribute is looked up by the id passed to the constructor, in the project
				// area of the working copy, which must already be connected.
				IAttribute attribute = workItemClient.findAttribute(fWorkingCopy.getWorkItem().getProjectArea(), fAttributeName,monitor);
				fDefaultValue = attribute.getDefaultValue(auditableClient, fWorkingCopy.getWorkItem(), monitor);
				fNullValue = attribute.getNullValue(auditableClient, monitor);
				if(fDefaultValue != null && !fDefaultValue.equals(fNullValue)) {
					fHasValidDefault = true;
				}
				// Any TeamRepositoryException, whether from the attribute lookup or from
				// getValueSet, is kept for the UI step instead of failing the job.
				fValueSet = getValueSet(monitor, workItemClient);
			} catch (TeamRepositoryException e) {
				fException = e;
			}
			return super.runInBackground(monitor);
		}
		
		@Override
		public IStatus runInUI(IProgressMonitor monitor) {
			if(fDialogArea.isDisposed()) {
				return super.runInUI(monitor);
			}
			// On failure the combo keeps its disabled placeholder; the listener gets an INFO
			// status while the job itself returns ERROR.
			if(fException != null) {
				Status retstatus = new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", 0, Messages.LightweightWorkItemCreator_ERROR_RESOLVING_SEVERITIES, fException); //$NON-NLS-1$
				Status infostatus = new Status(IStatus.INFO, "com.ibm.team.workitem.rcp.ui", 0, Messages.LightweightWorkItemCreator_ERROR_RESOLVING_SEVERITIES, fException); //$NON-NLS-1$
				fValidationListener.validationChanged(infostatus);
				return retstatus;
			}
			// Runs only when loading succeeded, so fillCombo can rely on fValueSet and the lookup
			// maps being filled.
			fillCombo();
			return super.runInUI(monitor);
		}
		
		protected abstract List getValueSet(IProgressMonitor monitor, IWorkItemClient workItemClient) throws TeamRepositoryException;
		protected abstract void fillCombo();
	}
	
	/**
	 * Validates the content of this Page
	 * @return the IStatus representing a overall one
	 */
	public IStatus validate() {
		// Before initialization the required set is unknown, so a non-OK status with an empty
		// message is returned.
		if(!fIsInitialized) return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", 0, "", null); //this status is not showing anything //$NON-NLS-1$ //$NON-NLS-2$
			//these checks are done if and only if they are required
		if(isRequired(IWorkItem.TYPE_PROPERTY) && fContext.getWorkItemType() == null) {
			return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", 0, Messages.LightweightWorkItemCreator_NO_TYPE, null); //$NON-NLS-1$
		}
		if(isRequired(IWorkItem.SUMMARY_PROPERTY) && (fContext.getSummary() == null || fContext.getSummary().length() == 0)) {
			return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", 0, Messages.LightweightWorkItemCreator_NO_SUMMARY, null); //$NON-NLS-1$
		}
		if(isRequired(IWorkItem.DESCRIPTION_PROPERTY) && (fContext.getDescription() == null || fContext.getDescription().length() == 0)) {
			return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", 0, Messages.LightweightWorkItemCreator_NO_DESCRIPTION, null); //$NON-NLS-1$
		}
		if(isRequired(IWorkItem.CATEGORY_PROPERTY) && fContext.getCategory() == null) {
			return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", 0, Messages.LightweightWorkItemCreator_NO_CATEGORY, null); //$NON-NLS-1$
		}
		if(isRequired(IWorkItem.SEVERITY_PROPERTY) && fContext.getSeverity() == null) {
			return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", 0, Messages.LightweightWorkItemCreator_NO_SEVERITY, null); //$NON-NLS-1$
		}
		if(isRequired(IWorkItem.FOUND_IN_PROPERTY) && fContext.getFoundIn() == null) {
			return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", 0, Messages.LightweightWorkItemCreator_NO_VERSION, null); //$NON-NLS-1$
		}
		
		return Status.OK_STATUS;
	}
	
	/**
	 * Saves this WorkItem
	 * @param monitor the IProgressMonitor for progress reporting
	 * @return the IStatus of the operation
	 * @throws InterruptedException
	 */
	public IStatus save(IProgressMonitor monitor) throws InterruptedException {
		// Six ticks: four from updateMonitor and two from the worked calls after a successful
		// save.
		monitor.beginTask(Messages.LightweightWorkItemCreator_SAVING, 6);

		//wait for the initialization to finish
		if(!fIsInitialized && fInitializerJob != null) {
			// Waits only while the initializer's background step is still running, since its
			// finally block clears this reference when that step ends.
			fInitializerJob.join();
		}
		updateMonitor(monitor);
		
		WorkItemWorkingCopy workingcopy;
		try {
			// Copies the context into the working copy before validating; a repository failure
			// while doing so is returned as an error status.
			workingcopy = getWorkingCopy(monitor);
		} catch (TeamRepositoryException e) {
			return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", Messages.LightweightWorkItemCreator_ERROR_CREATING_WORKINCOPY, e); //$NON-NLS-1$
		}
		updateMonitor(monitor);
		
		final IStatus validate = validate();
		if(!validate.isOK()) {
			
			// The listener is called on the display thread through syncExec, because save takes a
			// progress monitor and can run off that thread.
			Display.getDefault().syncExec(new Runnable() {
			
				public void run() {
					fValidationListener.validationChanged(validate);
				}
			});
			return validate;
		}
		updateMonitor(monitor);
		
		updateMonitor(monitor);
		
		// On success the work item goes into the client history manager, and the flag lets
		// getCreatedWorkItem return the handle.
		IDetailedStatus savestatus = workingcopy.save(monitor);
		
		if(savestatus.getSeverity() == IStatus.OK) {
			monitor.worked(1);

			//add the text to the history manager
			ClientModel.getHistoryManager().addToHistory(workingcopy.getWorkItem(), WorkItemTextUtilities.getWorkItemText(workingcopy.getWorkItem()));
			monitor.worked(1);
			fIsSuccessFullySaved = true;
			return Status.OK_STATUS;
		} else {
			// A failed save is reported to the listener and returned as is, so the caller sees the
			// detailed status.
			fValidationListener.validationChanged(savestatus);
		}
		return savestatus;
	}
	
	/**
	 * Getter for the WorkingCopy
	 * @param monitor
	 * @return the working copy filled with the values of the context
	 * @throws InterruptedException
	 * @throws TeamRepositoryException
	 */
	public WorkItemWorkingCopy getWorkingCopy(IProgressMonitor monitor) throws InterruptedException, TeamRepositoryException {

		// The fill happens only on the first call that completes, so later calls return the same
		// working copy without copying the context again.
		fillWorkingCopy(monitor);
		
		return fWorkingCopy;	
	}
	
	private boolean isRequired(String propertyName) {
		// Valid only after the initializer's background step has set fRequiredProperties.
		return fRequiredProperties.contains(propertyName);
	}
	private void fillWorkingCopy(IProgressMonitor monitor) throws InterruptedException, TeamRepositoryException {
		if(fIsWorkingCopyFilled)	//If already filled, directly return the workingcopy.
			return;
		
		// Seven ticks, one per step; a cancel before any step throws InterruptedException, leaves
		// fIsWorkingCopyFilled false, and so makes the next call start again from the beginning.
		SubMonitor subMonitor = SubMonitor.convert(monitor, 7);
		if(subMonitor.isCanceled()) {
			throw new InterruptedException();
		}
		subMonitor.newChild(1);
		
		//WorkItemType
		if(fContext.isWorkItemTypeSet() && fContext.getWorkItemType() != null) {
			// The type is stored by identifier, and only when the context holds a non-null type.
			fWorkingCopy.getWorkItem().setWorkItemType(fContext.getWorkItemType().getIdentifier());
		}		
		if(subMonitor.isCanceled()) {
			throw new InterruptedException();
		}
		subMonitor.newChild(1);		
		
		//summary
		if(fContext.isSummarySet()) {
			// The plain text from the context is wrapped as an XMLString, because the work item
			// keeps its summary and description in that form.
			XMLString summary = XMLString.createFromPlainText(fContext.getSummary());
			fWorkingCopy.getWorkItem().setHTMLSummary(summary);
		}
		if(subMonitor.isCanceled()) {
			throw new InterruptedException();
		}
		subMonitor.newChild(1);
		
		//Description
		if(fContext.isDescriptionSet()) {
			XMLString description = XMLString.createFromPlainText(fContext.getDescription());
			fWorkingCopy.getWorkItem().setHTMLDescription(description);
		}
		if(subMonitor.isCanceled()) {
			throw new InterruptedException();
		}
		subMonitor.newChild(1);		
		
		//Category
		if(fContext.isCategorySet() && fContext.getCategory() != null) {
			// The category is set through its item handle.
			fWorkingCopy.getWorkItem().setCategory((ICategoryHandle) fContext.getCategory().getItemHandle());
		}
		if(subMonitor.isCanceled()) {
			throw new InterruptedException();
		}
		subMonitor.newChild(1);		
		
		//Severity
		if(fContext.isSeveritySet() && fContext.getSeverity() != null) {
			// Severity is stored by its getIdentifier2 value, the same key fillCombo matches on.
			fWorkingCopy.getWorkItem().setSeverity(fContext.getSeverity().getIdentifier2());
		}
		if(subMonitor.isCanceled()) {
			throw new InterruptedException();
		}
		
		IWorkItemClient workItemClient = (IWorkItemClient) fContext.getTeamRepository().getClientLibrary(IWorkItemClient.class);
		// The found-in attribute has to be looked up in the repository, and that lookup uses one
		// of the seven ticks.
		IAttribute foundInAttribute = workItemClient.findAttribute(fContext.getProjectAreaHandle(), IWorkItem.FOUND_IN_PROPERTY, subMonitor.newChild(1));
		if(subMonitor.isCanceled()) {
			throw new InterruptedException();
		}
		subMonitor.newChild(1);		
		
		//FoundIn
		if(fContext.isFoundInSet() && fContext.getFoundIn() != null) {
			// Found-in is set through the generic attribute setter with the deliverable object
			// from the context.
			fWorkingCopy.getWorkItem().setValue(foundInAttribute, fContext.getFoundIn());
		}
		
		
		//Mark the working copy as filled, so later calls reuse it as is.
		fIsWorkingCopyFilled = true;
		
	}
	
	/**
	 * Interface for listeners to this dialog
	 */
	public interface IValidationListener {
		
		/**
		 * Called when validation changes
		 * @param validate the IStatus of the validation
		 */
		void validationChanged(IStatus validate);
	}
	
	private boolean updateMonitor(IProgressMonitor monitor) throws InterruptedException {
		// Cancellation is turned into InterruptedException, which the initializer job turns into a
		// cancel status and which save passes on to its caller.
		if(monitor.isCanceled()) {
			throw new InterruptedException();
		}
		monitor.worked(1);
		return true;
	}
}
