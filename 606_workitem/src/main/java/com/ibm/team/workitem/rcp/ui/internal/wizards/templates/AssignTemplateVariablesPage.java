/*
 * Builds a wizard page that lets the user bind each attribute variable of the selected work item
 * template to a value and type values for its template parameters, storing each choice in the
 * parent wizard. The widgets are rebuilt each time the page becomes visible: setVisible disposes
 * the old children when the page is hidden and, when it is shown, calls createVariableWidgets and
 * createParameterWidgets on a fresh composite. createVariableWidgets first resolves each
 * variable's attribute and default value in a background operation through
 * fetchAttributeAndValues, which maps identifiers via getInternalAttributeIdentifier.
 * isPageComplete compares the number of values stored in the wizard with the template's variable
 * and parameter counts.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.templates;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.identifiers.IIdentifierMapping;
import com.ibm.team.workitem.common.internal.identifiers.IdentifierMapping;
import com.ibm.team.workitem.common.internal.model.DefaultModel;
import com.ibm.team.workitem.common.internal.template.WorkItemTemplateIdentifierRegistry;
import com.ibm.team.workitem.common.internal.util.CategoriesHelper;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.template.IAttributeVariable;
import com.ibm.team.workitem.common.template.ITemplateTypeIdentifiers;
import com.ibm.team.workitem.common.template.IWorkItemTemplateHandle;
import com.ibm.team.workitem.common.template.IWorkItemTemplateParameter;
import com.ibm.team.workitem.rcp.ui.internal.HelpContextIds;
import com.ibm.team.workitem.rcp.ui.internal.ItemSelectionDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * This page assigns values to the defined attribute variables of the selected template.
 */
public class AssignTemplateVariablesPage extends AbstractWorkItemTemplatePage {
    
    /**
     * Scrollable top-level control of the page; its body holds a three-column grid.
     */
    private ScrolledForm fScrolledForm;
    private Composite fComposite;
    /**
     * Holds the label, text and button rows for variables and parameters; it is recreated each
     * time the page is shown.
     */
    private Composite fVariableComposite;

    public AssignTemplateVariablesPage(String pageName, String title, ImageDescriptor titleImage) {
        super(pageName, title, titleImage);
        setDescription(Messages.InstantiateWorkItemTemplateWizard_VARIABLES_PAGE_DESCRIPTION);
    }

    /**
     * Sets up only the scrollable frame and the help hook; the rows are added later in setVisible
     * because they depend on the template selected in the wizard at that time.
     */
    public void createControl(Composite parent) {
        fScrolledForm= new ScrolledForm(parent, SWT.V_SCROLL | SWT.H_SCROLL);
        fScrolledForm.setExpandHorizontal(true);
        fScrolledForm.setExpandVertical(true);
        
        fComposite= fScrolledForm.getBody();
        GridLayout layout= new GridLayout(3, false);
        fComposite.setLayout(layout);
        initializeDialogUnits(fComposite);
        setControl(fScrolledForm);

        Dialog.applyDialogFont(fComposite);
        
        HelpContextIds.hookHelpListener(fComposite, "com.ibm.team.workitem.rcp.ui.instantiate_work_item_template_wizard_variables_page"); //$NON-NLS-1$
    }

    /**
     * Hiding disposes every child of the body, so showing the page again, possibly for another
     * template, builds the rows from scratch instead of appending duplicates.
     */
    public void setVisible(boolean visible) {
      super.setVisible(visible);
      
      if (!visible) {
          for (Control cur : fComposite.getChildren()) {
              cur.dispose();
          }
          return;
      }
      
      fVariableComposite= createComposite(fComposite, 3, true, false);
      fVariableComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      
      createVariableWidgets();
      createParameterWidgets();
      
      // Packing and then laying out the parent with both flags true makes the scrolled form resize
      // to the newly created rows.
      fScrolledForm.pack();
      
      Dialog.applyDialogFont(fComposite);    
      
      fScrolledForm.getParent().layout(true, true);
    }

    /**
     * Does nothing when no template is selected or the template has no variables, and adds no row
     * for a variable whose attribute could not be resolved.
     */
    private void createVariableWidgets() {
        IWorkItemTemplateHandle template= getParentWizard().getSelectedTemplate();
        
        List<IAttributeVariable> variables= null;
        
        if (template == null || !template.hasVariables())
            return;
        
        variables= template.getVariables();
        
        Map<IAttributeVariable, Object[]> attrValueMap= fetchAttributeAndValues(variables);
        
        for (final IAttributeVariable curVar : variables) {
            // A missing pair means fetchAttributeAndValues did not resolve this variable, for
            // example after an error stopped its loop early, so no row is created for it.
            Object[] curPair= attrValueMap.get(curVar);
            
            if (curPair != null) {
                IAttribute curAttr= (IAttribute)curPair[0];
                Object curAttrDefaultValue= curPair[1];
                Label varLabel= new Label(fVariableComposite, SWT.NONE);

                varLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING));
                varLabel.setText(NLS.bind(Messages.AssignTemplateVariablesPage_VARIABLE_LABEL, curAttr.getDisplayName()));

                final Text varValue= new Text(fVariableComposite, SWT.BORDER | SWT.READ_ONLY);
                varValue.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                
                // Attribute type "category" or "interval" picks a provider that also accepts raw
                // strings and null; any other type falls back to the standard label provider.
                final ILabelProvider labelProvider= curAttr.getAttributeType().equals("category") ? new SimpleCategoryLabelProvider() : //$NON-NLS-1$
                    curAttr.getAttributeType().equals("interval") ? new SimpleIterationLabelProvider() : new StandardLabelProvider(new ElementRemovedNotifierImpl()); //$NON-NLS-1$
                
                // A value already stored in the wizard wins over the attribute default, so
                // returning to the page keeps the user's earlier choice.
                Object curVarValue= getParentWizard().getAttributeVariableValues().get(curVar);
                
                if (curVarValue == null)
                    curVarValue= curAttrDefaultValue;
                
                varValue.setText(labelProvider.getText(curVarValue));
                    
                Button varBtn= new Button(fVariableComposite, SWT.NONE);
                varBtn.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
                varBtn.setText(Messages.AssignTemplateVariablesPage_SELECT_BUTTON_LABEL);
                varBtn.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent evt) {
                        try {
                            Object value= null;
                            
                            // Only category and iteration variables open a picker, and the dialogs
                            // start with no preselection because value is still null here; for any
                            // other type value stays null and the binding error is shown.
                            // Cancelling a dialog is swallowed and keeps the previous value.
                            if (curVar.getType().equals(ITemplateTypeIdentifiers.CATEGORY)) 
                                value= ItemSelectionDialog.getCategory(getShell(), getParentWizard().getProjectArea(), null, (ICategory)value, false);
                            else if (curVar.getType().equals(ITemplateTypeIdentifiers.ITERATION)) 
                                value= ItemSelectionDialog.getIteration(getShell(), getParentWizard().getProjectArea(), null, (IIteration) value, null, null);
                               
                            if (value != null) {
                                varValue.setText(labelProvider.getText(value));
                                getParentWizard().setAttributeVariableValue(curVar, value);
                            }
                            else
                                setErrorMessage(NLS.bind(Messages.AssignTemplateVariablesPage_ERROR_REASON_BINDING_VARIABLE, curVar.getDeclaration()));
                        }
                        catch (OperationCanceledException e) {
                        }
                    }
                });
                
                // Records the shown value at once, so even without a button press the wizard holds
                // an entry for each resolved variable for isPageComplete to count.
                getParentWizard().setAttributeVariableValue(curVar, curVarValue);
            }
        }
    }

    /**
     * Each parameter gets a label and an editable text spanning two columns, filling one
     * three-column row. The default is stored in the wizard immediately, and every edit overwrites
     * the stored value under the parameter id.
     */
    private void createParameterWidgets() {
        final IWorkItemTemplateParameter[] parameters= getParentWizard().getSelectedTemplate().getTemplateParameters();
        for (final IWorkItemTemplateParameter parameter : parameters) {
           final Label parameterName= new Label(fVariableComposite, SWT.NONE);
           final String id= parameter.getId();
           parameterName.setText(NLS.bind(Messages.AssignTemplateVariablesPage_PARAMETER_LABEL, parameter.getName()));
           
           final Text parameterValue= new Text(fVariableComposite, SWT.BORDER);
           
           parameterValue.setText(parameter.getDefaultValue());
           final GridData parameterData= new GridData(SWT.FILL, SWT.FILL, true, false);
           parameterData.horizontalSpan=2;
           parameterValue.setLayoutData(parameterData);
           getParentWizard().setParameterValue(id, parameter.getDefaultValue());
           
           parameterValue.addModifyListener(new ModifyListener() {
               public void modifyText(ModifyEvent e) {
                   getParentWizard().setParameterValue(id, parameterValue.getText());
            }
        });
        }
    }

    /**
     * Complete only when the wizard holds a value for each template parameter and each variable
     * and the page's message type is NONE. For example, a template with two variables of which one
     * failed to resolve leaves one stored value, so 1 == 2 fails and the page stays incomplete.
     */
    public boolean isPageComplete() {
        final IWorkItemTemplateHandle template= getParentWizard().getSelectedTemplate();
        if (template.hasTemplateParameters()) {
            if (getParentWizard().getParameterValues().size() != template.getTemplateParameters().length) {
                return false;
            }
         }
        Map<IAttributeVariable, Object> values= getParentWizard().getAttributeVariableValues();
        boolean result= template != null && values != null && values.size() == template.getVariables().size() && getMessageType() == WizardPage.NONE;
        
        return result;
    }
    
    /**
     * Runs as a forked, cancellable operation in the wizard container and returns after it ends;
     * progress has one unit per variable, each split into two for finding the attribute and
     * reading its default. A repository or identifier error stops the loop, leaving only the pairs
     * resolved so far in the returned map, and is shown as the page error message.
     */
    private Map<IAttributeVariable, Object[]> fetchAttributeAndValues(final List<IAttributeVariable> variables) {
        final Map<IAttributeVariable, Object[]> result= new HashMap<IAttributeVariable, Object[]>();
        
        if (variables != null) {
            try {
                final int additionalItems= 2;
                getContainer().run(true, true, new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        SubMonitor progress= SubMonitor.convert(monitor);
                        progress.beginTask(Messages.AssignTemplateVariablesPage_TASK_INIT, variables.size());
                        IProjectAreaHandle projectArea= getParentWizard().getProjectArea();
                        // The origin of the project area handle is cast to the repository from
                        // which both client libraries are obtained.
                        ITeamRepository repository= (ITeamRepository)projectArea.getOrigin();
                        try {
                            IWorkItemCommon itemCommon= (IWorkItemCommon)repository.getClientLibrary(IWorkItemCommon.class);
                            IAuditableClient auditClient= (IAuditableClient)repository.getClientLibrary(IAuditableClient.class);
                            
                            for (IAttributeVariable curVar : variables) {
                                SubMonitor sub= progress.newChild(1);
                                sub.beginTask(Messages.AssignTemplateVariablesPage_TASK_RESOLVE_VARIABLE, additionalItems);
                                
                                String curAttrID= getInternalAttributeIdentifier(curVar).getStringIdentifier();
    
                                if (curAttrID != null) {
                                    IAttribute curAttr= itemCommon.findAttribute(projectArea, curAttrID, sub.newChild(1));
                                    Object curDefaultValue= curAttr.getDefaultValue(auditClient, null, sub.newChild(1));
                                    
                                    result.put(curVar, new Object[] {curAttr, curDefaultValue});
                                }
                                sub.done();
                            }
                        } catch (TeamRepositoryException ex) {
                            // Wrapping lets the checked repository error leave run, carrying the
                            // cause's message as its own.
                            throw new InvocationTargetException(ex, ex.getLocalizedMessage());
                        }
                        catch (IllegalArgumentException ex) {
                            // Raised by getInternalAttributeIdentifier for an unmapped variable;
                            // wrapped like the repository error.
                            throw new InvocationTargetException(ex, ex.getLocalizedMessage());
                        }
                        finally {
                            monitor.done();
                        }
                    }
                });
            }
            catch (Exception ex) {
                // Cancellation propagates as the unchecked OperationCanceledException instead of
                // becoming an error message.
                if (ex instanceof InterruptedException) {
                    throw new OperationCanceledException(ex.getLocalizedMessage());
                }
                // Without a localized reason only the generic text is shown; otherwise the generic
                // text and the reason are bound into one message.
                String reason= ex.getLocalizedMessage();
                
                if (reason == null) 
                    setErrorMessage(Messages.InstantiateWorkItemTemplateWizard_ERROR_ON_FETCHING_ATTRIBUTE_VALUES);
                else 
                    setErrorMessage(NLS.bind(Messages.InstantiateWorkItemTemplateWizard_ERROR_REASON_FETCHING_ATTRIBUTE_VALUES, Messages.InstantiateWorkItemTemplateWizard_ERROR_ON_FETCHING_ATTRIBUTE_VALUES, reason));
            }
        }
        return result;
    }
    
    /**
     * Maps the variable's identifier to the internal attribute identifier registered in
     * WorkItemTemplateIdentifierRegistry; an unmapped identifier raises IllegalArgumentException
     * naming the variable's declaration, which fetchAttributeAndValues turns into the page error.
     */
    private Identifier<IItem> getInternalAttributeIdentifier(IAttributeVariable variable) throws IllegalArgumentException
    {
        final IIdentifierMapping mapping = IdentifierMapping.create(WorkItemTemplateIdentifierRegistry.class);
        Identifier<IItem> result = mapping.getInternalIdentifier(variable.getIdentifier());

        if (result == null) 
            throw new IllegalArgumentException(NLS.bind(Messages.AssignTemplateVariablesPage_ERROR_REASON_BINDING_VARIABLE, variable.getDeclaration()));
        
        return result;
    }
    
    /**
     * The cast requires the page to be hosted by NewWorkItemsFromTemplateWizard.
     */
    private NewWorkItemsFromTemplateWizard getParentWizard() {
        return (NewWorkItemsFromTemplateWizard)getWizard();
    }
    

    /**
     * Null and any unknown type show the unassigned-target name; strings pass through unchanged
     * and iterations show their label.
     */
    private final class SimpleIterationLabelProvider extends LabelProvider {
        public String getText(Object element) {
            if (element == null) {
                return IWorkItem.UNASSIGNED_TARGET_NAME;
            } else if (element instanceof String) {
                return (String) element;
            } else if (element instanceof IIteration) {
                IIteration interval = (IIteration) element;
                return interval.getLabel();
            }
            return IWorkItem.UNASSIGNED_TARGET_NAME;
        }
    }

    /**
     * Null shows the null-category name, strings pass through, and category ids show their
     * hierarchical name. Anything else is cast to ICategory, and when its hierarchical name is
     * empty the plain category name is used instead.
     */
    private final class SimpleCategoryLabelProvider extends LabelProvider {
            public String getText(Object element) {
                if (element == null) {
                    return DefaultModel.NULL_CATEGORY_NAME;
                } else if (element instanceof String) {
                    return (String) element;
                } else if (element instanceof CategoryId) {
                    return CategoriesHelper.getHierarchicalName((CategoryId) element);
                } else {
                    ICategory category = (ICategory) element;
                    String name = CategoriesHelper.getHierarchicalName(category.getCategoryId());
                    if (name.equals("")) //$NON-NLS-1$
                        return category.getName();
                    else
                        return name;
                }
            }
        }
}
