/*
 * Builds the two-group SWT form that collects the baseline search settings: repository, component,
 * maximum results, name pattern, creator and a creation date range. It seeds the form from a
 * starting criteria object, and getResult turns the widgets' current state back into a
 * BaselineSearchCriteria. Each editable widget calls notifySearchCriteriaUpdated when it changes.
 * The name field, the date pickers and the combo callbacks also call validateSearchDialog, which
 * writes one status into a WritableValue registered with the inherited validation status. The
 * repository and maximum-results widgets read their defaults from a configuration-scope preference
 * node named after the runtime class.
 */
package com.ibm.team.internal.filesystem.ui.views.search.baseline;

import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.ComponentCombo;
import com.ibm.team.internal.filesystem.ui.picker.DatePickerControl;
import com.ibm.team.internal.filesystem.ui.picker.OwnerSelectionField;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryCombo;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchCriteriaPart;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;

import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.osgi.service.prefs.Preferences;

/**
 * This class is part of the user interface for defining Baseline search criteria.
 */
@SuppressWarnings("restriction")
public class BaselineSearchCriteriaPart extends AbstractSearchCriteriaPart<BaselineSearchCriteria> {
    
    /**
     * Holds the status computed by validateSearchDialog. It starts as OK, but the constructor's
     * final validateSearchDialog(false) call overwrites it before the part is usable.
     */
    private WritableValue baselineSearchCriteriaValidation = new WritableValue(Status.OK_STATUS, IStatus.class);
    /**
     * getResult uses this when the max-results text does not parse as an integer.
     */
    public static final int DEFAULT_MAX_RESULTS = 100;
    
    private RepositoryCombo repo;
    private ComponentCombo component;
    private Text fullOrPartialBaselineName;
    private OwnerSelectionField creator;
    private DatePickerControl createdAfterDate;
    private DatePickerControl createdBeforeDate;
    
    public BaselineSearchCriteriaPart(final IControlSite container, BaselineSearchCriteria startValue) {
        super(container, startValue);
        WidgetFactoryContext factoryContext = container.getContext();
        Composite parent = container.getParent();
        MnemonicGenerator mnemonics = factoryContext.getMnemonics();
        // Shared layout template that fills horizontally, grabs extra width and asks for 300
        // pixels. Each use calls copy() first, because span() changes the factory it is called on,
        // so a span set for one widget cannot carry over to the next.
        final GridDataFactory dynamicData = GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(300, SWT.DEFAULT);
        Preferences prefs = getConfigPrefs();
        WidgetToolkit toolkit = factoryContext.getToolkit();      
 
        // create group with: (where to search / what to search for)
        Group whereToSearch = new Group(parent, SWT.NULL);
        whereToSearch.setText(Messages.ChangeSetSearchCriteriaPart_contextGroup);
        
        // create label widgets for group.       
        createRepoLabel(whereToSearch, factoryContext);        
        // The repository combo keeps its state under a child "repository" node of this part's
        // preference node.
        repo = createRepositoryCombo(whereToSearch, prefs.node("repository"), factoryContext); //$NON-NLS-1$
        // Each group has three columns: a label in the first and the input spanning the other two.
        dynamicData.copy().span(2, 1).applyTo(repo.getControl());      
        createComponentLabel(whereToSearch, factoryContext);
        component = createComponentCombo(whereToSearch, factoryContext, 2);
        dynamicData.copy().span(2, 1).applyTo(component.getControl());      
        component.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent e) {
            	notifySearchCriteriaUpdated();
            }
        });
        // create max result widget and handle associated event
        createMaxResultLabel(whereToSearch, factoryContext);  
        // The text's starting value comes from the preference node. getResult later parses the
        // inherited max-results text.
        Text maxResultText = createMaxResultText(whereToSearch, prefs, factoryContext); 
        dynamicData.copy().span(2, 1).applyTo(maxResultText);       
        // create baseline name text box
        toolkit.createLabel(whereToSearch, mnemonics.generate(Messages.BaslineSearchCriteriaPart_nameOrPatternFieldLabel));
        // Seeded with the starting criteria's full-text value.
        fullOrPartialBaselineName = toolkit.createText(whereToSearch, startValue.getFullText());
        GridDataFactory.generate(fullOrPartialBaselineName, 2, 1);      
        // This listener only announces the change. The listener that validates the same field is
        // added near the end of the constructor.
        fullOrPartialBaselineName.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    notifySearchCriteriaUpdated();
                }
            });

        Dialog.applyDialogFont(whereToSearch);
        GridLayoutFactory.fillDefaults().numColumns(3).extendedMargins(LayoutConstants2.getGroupMargins()).generateLayout(whereToSearch);
        
        // END group (where to search / what to search for)
       
        // begin group (property groups)
        Group propertyGroup = new Group(parent, SWT.NULL);
        propertyGroup.setText(Messages.ChangeSetSearchCriteriaPart_propertyGroup);

        // create label widgets and owner combo for group.         
        createOwnerLabel(propertyGroup, factoryContext, Messages.ChangeSetSearchCriteriaPart_creatorComboLabel);
        creator = createOwnerCombo(propertyGroup, factoryContext, 5);
        dynamicData.copy().span(2, 1).applyTo(creator.getControl());
        creator.getSelectionProvider().addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent e) {
            	notifySearchCriteriaUpdated();
            }
        });
               
        toolkit.createLabel(propertyGroup, mnemonics.generate(Messages.ChangeSetSearchCriteriaPart_afterDateLabel));
        // Dates use the locale's medium date format. A null start date leaves the picker with no
        // selection, which getResult turns into a null bound.
        createdAfterDate = new DatePickerControl(propertyGroup, factoryContext, DateFormat.getDateInstance(DateFormat.MEDIUM));
        // The created-after picker is seeded from the criteria's modified-after date, and the
        // created-before picker below from its modified-before date.
        Date createdAfterDateValue = startValue.getModifiedAfter();
        if (createdAfterDateValue != null) {
        	createdAfterDate.setSelection(new StructuredSelection(createdAfterDateValue));
        }
        createdAfterDate.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent e) {
                notifySearchCriteriaUpdated();
            }
        });
        dynamicData.copy().span(2, 1).applyTo(createdAfterDate.getControl());
        
        toolkit.createLabel(propertyGroup, mnemonics.generate(Messages.ChangeSetSearchCriteriaPart_beforeDateLabel));              
        createdBeforeDate = new DatePickerControl(propertyGroup, factoryContext, DateFormat.getDateInstance(DateFormat.MEDIUM));
        Date createdBeforeDateValue = startValue.getModifiedBefore();
        if (createdBeforeDateValue != null) {
        	createdBeforeDate.setSelection(new StructuredSelection(createdBeforeDateValue));
        }
        createdBeforeDate.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent e) {
                notifySearchCriteriaUpdated();
            }
        });
        dynamicData.copy().span(2, 1).applyTo(createdBeforeDate.getControl());      
        Dialog.applyDialogFont(propertyGroup);
        GridLayoutFactory.fillDefaults().numColumns(3).extendedMargins(LayoutConstants2.getGroupMargins()).generateLayout(propertyGroup);
        // END group (property group)
                       
        Dialog.applyDialogFont(parent);
        GridLayoutFactory.fillDefaults().generateLayout(parent);
        // Pushes the starting repository, component and creator into the inherited combos once all
        // widgets exist.
        initialize(startValue.getRepo(), startValue.getComponentHandle(), null,startValue.getCreatedBy(), null); 
        
        // register edits for validation but only repo and components are required
        getValidationStatus().addStatus(baselineSearchCriteriaValidation);
        
        // These second listeners revalidate with errors shown. They run in addition to the update
        // notifications added earlier on the same widgets.
        fullOrPartialBaselineName.addModifyListener(new ModifyListener() {
        	public void modifyText(ModifyEvent e) {
        		validateSearchDialog(true);
        	}
        });
        
        createdBeforeDate.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent selChgEvt) {
				validateSearchDialog(true);				
			}        	
        });
        
        createdAfterDate.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent selChgEvt) {
				validateSearchDialog(true);				
			}        	
        });
        
        // The initial check passes false, so the part opens with the page-description status
        // rather than a missing-field error.
        validateSearchDialog(false);
    }
    
    /**
     * Replaces the inherited label text with the baseline-specific component label.
     */
    @Override
    public Label createComponentLabel(Composite parent, WidgetFactoryContext factoryContext) {
    	return factoryContext.getToolkit().createLabel(parent, factoryContext.getMnemonics().generate(Messages.BaslineSearchCriteriaPart_componentComboLabel));    	
    }
    
    /**
     * Builds a fresh criteria object from the widgets on each call. Empty name text becomes null,
     * as does no creator or a non-contributor owner, and an unparsable max-results value falls
     * back to DEFAULT_MAX_RESULTS.
     */
    @Override
    public BaselineSearchCriteria getResult() {
        return BaselineSearchCriteria.create(getRepository(), getComponentHndlFromComponentComboSelection(),
           getFullOrPartialBaselineName(), getContributorHandleFromCreatorComboSelection(),
           getCreatedBeforeOrAfterDate(createdBeforeDate), getCreatedBeforeOrAfterDate(createdAfterDate),
           getMaxResults(getMaxResultsText(), DEFAULT_MAX_RESULTS));
    }
   
    /**
     * Returns null when the combo holds no component wrapper.
     */
    private IComponentHandle getComponentHndlFromComponentComboSelection() {
    	   ComponentWrapper componentWrapper = getComponentCombo().getComponent();
    	   return componentWrapper != null ? componentWrapper.getComponent() : null;	
    }
    
    /**
     * An empty field maps to null, so the name is left out of the criteria.
     */
    private String getFullOrPartialBaselineName () {
    	String baselineNameText = fullOrPartialBaselineName.getText();
    	return (baselineNameText == null || baselineNameText.isEmpty()) ? null : baselineNameText;	
    }

    /**
     * Parses the text as an int, logging and returning defaultMax on failure. For example, "abc"
     * gives 100, while "0" or "-5" parse and are returned unchanged.
     */
    private int getMaxResults (Text maxResultTxt, int defaultMax) {
    	int maxResults = defaultMax;
    	String maxResltTxt = maxResultTxt.getText(); 	
    	try {
    		maxResults = Integer.parseInt(maxResltTxt);
    	} catch (NumberFormatException e) {
    		StatusUtil.log(this, e);
    	}
    	return maxResults;
    }
    
    /**
     * Returns a handle only when the owner combo's selection converts to a contributor handle. No
     * selection, or any other handle type, gives null.
     */
    private IContributorHandle getContributorHandleFromCreatorComboSelection() {
    	ItemId<? extends IAuditable> selectedOwner = getOwnerCombo().getSelection();
    	if (selectedOwner == null) {
    		return null;
    	}
    	IAuditableHandle result = (IAuditableHandle) selectedOwner.toHandle();
    	if (result instanceof IContributorHandle) {
    		return (IContributorHandle) result;
    	}
    	return null;	
    }
    
    /**
     * Reads the picker's first selected element and converts it only when it is a Timestamp,
     * copying its milliseconds into a plain Date. A null or non-structured selection, an empty
     * selection or any other element type yields null.
     */
    private Date getCreatedBeforeOrAfterDate (DatePickerControl beforeOrAfter) {
    	Date beforeOrAfterDate = null;
    	final ISelection selection = beforeOrAfter.getSelection();
    	IStructuredSelection structuredSel = null;
    	Object timeStmpObj = null;
    	if (selection == null) {
    		return null;
    	}
		if (selection instanceof IStructuredSelection) {
			structuredSel = (IStructuredSelection) selection;
			timeStmpObj = structuredSel.getFirstElement();
			if (timeStmpObj == null) {
				return beforeOrAfterDate;
			}
			if (! (timeStmpObj instanceof Timestamp)) {
				return beforeOrAfterDate;
			}
	        beforeOrAfterDate = new Date(((Timestamp) timeStmpObj).getTime());
		}
    	return beforeOrAfterDate;    
    }
    
    /**
     * Because the node name comes from getClass(), a subclass stores its settings under its own
     * node.
     */
    protected IEclipsePreferences getConfigPrefs() {
        return new ConfigurationScope().getNode("com.ibm.team.filesystem.ide.ui/" + getClass().getName()); //$NON-NLS-1$
    }
    
    /**
     * After the inherited repository update, the component combo adds and selects its one node and
     * the creator combo selects its any node. The form is then revalidated with errors shown. The
     * null checks skip widgets the constructor has not assigned yet.
     */
    @Override
    public void updateRepository(ITeamRepository repository) {
        super.updateRepository(repository);
        if (component != null) {
            component.addTheOneNode();
            component.selectTheOneNode();
        }
        if (creator != null) {
        	creator.selectTheAnyNode();
        }
        validateSearchDialog(true);
    }
    
    /**
     * Announces the change and revalidates, since a component is required.
     */
    @Override
    public void componentComboSelectionChanged() {
    	notifySearchCriteriaUpdated();
    	validateSearchDialog(true);
    }
    
	@Override
	public void ownerComboSelectionChanged() {
		super.ownerComboSelectionChanged();	
    	validateSearchDialog(true);  // revalidate after the owner changes
	}
    
	/**
	 * Make sure repo/component are both set before enabling the ok button.
	 */
    public void validateSearchDialog(boolean showErrorIcon) {
        // With showErrorIcon true, the status is an error when the repository or the component is
        // missing. If both are missing, the component message wins because it is assigned last; if
        // both are present, the status stays OK.
        boolean repoSelected = ((repo != null) && (repo.getRepository() != null));
        boolean componentSelected = ((component != null) && (component.getComponent() != null));  
        IStatus status = Status.OK_STATUS;
        if (showErrorIcon) {
			if (!repoSelected)
				status = StatusUtil.newStatus(this, IStatus.ERROR, Messages.RepositoryCombo_5);
			if (!componentSelected)
				status = StatusUtil.newStatus(this, IStatus.ERROR, -1163014131, Messages.BaslineSearchCriteriaPart_baselineComponentMissing); 
        }
        
        // With showErrorIcon false, the status is always an error carrying the page description,
        // whatever is selected.
        if (!showErrorIcon) {
        	status = StatusUtil.newStatus(this, IStatus.ERROR, -1163014131, Messages.ChangeSetSearchCriteriaWizardPage_pageDescription);	
        }
        
        baselineSearchCriteriaValidation.setValue(status);
       
    }
    
	/**
	 * Extends the inherited enabling to the name field and both date pickers, skipping any that
	 * are unassigned or already disposed.
	 */
	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);	
		if (fullOrPartialBaselineName != null && !fullOrPartialBaselineName.isDisposed()) {
			fullOrPartialBaselineName.setEnabled(isEnabled);
		}
		if (createdAfterDate != null && !createdAfterDate.getControl().isDisposed()) {
			createdAfterDate.getControl().setEnabled(isEnabled);
		}
		if (createdBeforeDate != null  && !createdBeforeDate.getControl().isDisposed()) {
			createdBeforeDate.getControl().setEnabled(isEnabled);
		}
		
	}
}
