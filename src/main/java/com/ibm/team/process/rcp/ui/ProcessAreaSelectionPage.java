package com.ibm.team.process.rcp.ui;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * A wizard page for selecting process areas from a repository
 */
public class ProcessAreaSelectionPage extends WizardPage {

	/**
	 * An interface for selection validation.
	 */
	public interface IProcessAreaSelectionValidator 
	{
        /**
         * Returns an error message for the selected process area or null for no error
         */
        public String validate(IProcessArea area);
    }

    private ProcessAreaSelectionPart fPart;
    /**
     * The registry is the default input. It is read only once, in createControl, so setViewerInput
     * has effect only before that call.
     */
    private Object fViewerInput = ConnectedProjectAreaRegistry.getDefault();
    /**
     * Holds ViewerFilter instances. They are copied onto the viewer only in createControl, so
     * filters added later are never applied.
     */
    private List fFilters = new ArrayList();
    private IProcessAreaSelectionValidator fValidator;
    private boolean fAllowArchived;

    /**
     * Creates a page (title and description).
     */
	public ProcessAreaSelectionPage(String title, String description, boolean allowArchived) {
        super(title);
        setTitle(title);
        setDescription(description);
        fAllowArchived = allowArchived;
    }

	public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        fPart = new ProcessAreaSelectionPart(composite, fAllowArchived);
        fPart.setInput(fViewerInput);

        TreeViewer treeViewer = fPart.getTreeViewer();
        // setFilters replaces the viewer's whole filter set. When none were added, the viewer's
        // filters are left untouched.
        if (!fFilters.isEmpty())
            treeViewer.setFilters((ViewerFilter[])fFilters.toArray(new ViewerFilter[fFilters.size()]));
        
        treeViewer.addDoubleClickListener(new IDoubleClickListener() { 
            public void doubleClick(DoubleClickEvent event) {
                IWizardContainer container = getContainer();
                // Double-click finishing works only inside a WizardDialog. Any other container
                // ignores the double-click.
                if (container instanceof WizardDialog) {
                    WizardDialog dialog = (WizardDialog)container;
                    // Finish the wizard directly on double-click if it can finish,
                    // then close the dialog.
                    if (getWizard().canFinish()) {
                        try {
                            getWizard().performFinish();
                        }
                        finally {
                            // The dialog closes even when performFinish returns false or throws.
                            dialog.close();
                        }
                    }
                }
            }
        });
        
        fPart.getTreeViewer().addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection selection = (IStructuredSelection)event.getSelection();
                Object firstElement = selection.getFirstElement();
                // A selected node that is not an IProcessArea counts as no selection.
                boolean areaSelected = !selection.isEmpty() && (firstElement instanceof IProcessArea);
                // With a validator, the page is complete only when the message is null. Without
                // one, any selected area completes the page.
                if (fValidator != null && areaSelected) {
                    String errorMessage = fValidator.validate((IProcessArea)firstElement);
                	setErrorMessage(errorMessage);
                	setPageComplete(errorMessage == null);
                }
                else {
                	setPageComplete(areaSelected);
                }
            }
        });

        fPart.getTreeViewer().getControl().getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                e.result = Messages.ProcessAreaSelectionPage_0; 
            };
        });

        Dialog.applyDialogFont(composite);

        setControl(composite);
        // The page stays incomplete until a process area is selected.
        setPageComplete(false);
    }

	/*
	 * @see org.eclipse.jface.dialogs.IDialogPage#dispose()
	 */
	public void dispose() {
	    fPart.dispose();
	    super.dispose();
	}
	
	/**
	 * @return Returns the selected selection or null if no selection has been made
	 */
	public IProcessArea getSelectedProcessArea() {
        return fPart.getSelectedProcessArea();
    }
		
	/**
	 * @return Returns the viewer.
	 */
	public TreeViewer getViewer() {
		return fPart.getTreeViewer();
	}    
		
	/**
	 * Sets the viewer input.  Must be called before createControl(Composite).
	 *
	 * @param viewerInput
	 */
	public void setViewerInput(Object viewerInput) {
		fViewerInput = viewerInput;
	}
	
	/**
	 * Adds a viewer filter.  Must be called before createControl(Composite).
	 *
	 * @param filter
	 */
	public void addViewerFilter(ViewerFilter filter) {
		fFilters.add(filter);
	}
		
	/**
	 * Sets an area selection validator.
	 * @param validator An validator instance or null
	 */
	public void setAreaSelectionValidator(IProcessAreaSelectionValidator validator) {
		fValidator = validator;
	}

}
