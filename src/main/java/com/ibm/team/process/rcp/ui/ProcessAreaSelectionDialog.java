/*
 * Shows a tree dialog for choosing a process area: team areas only, or project areas too. A
 * validator built from the constructor's teamAreasOnly flag decides which selections count as
 * valid. createDialogArea installs show-archived and team-visibility filters on the content
 * provider, and can add a checkbox that switches archived areas on and off. The two setters are
 * read only when the dialog area is built, so they must be called before the dialog opens.
 */
package com.ibm.team.process.rcp.ui;

import com.ibm.team.foundation.rcp.ui.util.ItemHandleComparer;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.rcp.ui.ProcessAreaContentProvider;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ElementTreeSelectionDialog;
import org.eclipse.ui.dialogs.ISelectionStatusValidator;
import org.eclipse.ui.progress.PendingUpdateAdapter;

public class ProcessAreaSelectionDialog extends ElementTreeSelectionDialog {

    /**
     * When true, createDialogArea adds the show-archived checkbox; the content is still unfiltered
     * for archives until the box is ticked.
     */
    private boolean fAllowArchived= false;
    /**
     * Passed to the content provider's filter each time filters are set, both initially and on
     * each checkbox toggle.
     */
    private boolean fShowTeamsWithNoDevelopmentLine= true;
	
	/**
	 * If only team areas are not requested, project areas can be selected as well
	 * @param parent
	 * @param teamAreasOnly
	 */
	public ProcessAreaSelectionDialog(Shell parent, boolean teamAreasOnly){
		// Uses the standard label provider and a ProcessAreaContentProvider, which the filter code
		// below requires.
		this(parent,teamAreasOnly, new StandardLabelProvider(new ElementRemovedNotifierImpl()), new ProcessAreaContentProvider());
	}
	
	public ProcessAreaSelectionDialog(Shell parent, final boolean teamAreasOnly, LabelProvider labelProvider, ITreeContentProvider contentProvider) {
		super(parent, labelProvider, contentProvider);
		if (teamAreasOnly){
			setTitle(Messages.ProcessAreaSelectionDialog_0);
			setMessage(Messages.ProcessAreaSelectionDialog_1);
		} else {
			setTitle(Messages.ProcessAreaSelectionDialog_2);
			setMessage(Messages.ProcessAreaSelectionDialog_3);
		}
		// Single selection is set here, yet the validator below still handles several items.
		setAllowMultiple(false);
		setComparator(new ViewerComparator());
		setValidator(getSelectionValidator(teamAreasOnly));
	}

	/**
	 * Rules traced case by case: one team area is OK, and one project area is OK unless
	 * teamAreasOnly; the loading placeholder and an empty selection give an error with no message.
	 * Several items give an error only when teamAreasOnly and one is a project area. Any other
	 * single element, for example one project area with teamAreasOnly true, falls through to the
	 * final error with ProcessAreaSelectionDialog_4.
	 */
	private ISelectionStatusValidator getSelectionValidator(final boolean teamAreasOnly) {
		return new ISelectionStatusValidator() {
			public IStatus validate(Object[] selection) {
				if (selection.length==1) {
					if (selection[0] instanceof ITeamArea) {
						return new Status(IStatus.OK,"com.ibm.team.process.rcp.ui",""); //$NON-NLS-1$ //$NON-NLS-2$
					} else if (selection[0] instanceof IProjectArea && !teamAreasOnly) {
						return new Status(IStatus.OK,"com.ibm.team.process.rcp.ui",""); //$NON-NLS-1$ //$NON-NLS-2$
					} else if (selection[0] instanceof PendingUpdateAdapter) {
						return new Status(IStatus.ERROR,"com.ibm.team.process.rcp.ui","");//$NON-NLS-1$ //$NON-NLS-2$
					}
				} else if (selection.length == 0) {
					return new Status(IStatus.ERROR , "com.ibm.team.process.rcp.ui",""); //$NON-NLS-1$ //$NON-NLS-2$
				}else if (selection.length > 1) {
					if (teamAreasOnly && selectionContainsProjectArea(selection)){
						return new Status(IStatus.ERROR,"com.ibm.team.process.rcp.ui",Messages.ProcessAreaSelectionDialog_6); //$NON-NLS-1$
					} else {
						return new Status(IStatus.OK,"com.ibm.team.process.rcp.ui",""); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				return new Status(IStatus.ERROR , "com.ibm.team.process.rcp.ui",Messages.ProcessAreaSelectionDialog_4); //$NON-NLS-1$
			}
		};
	}
	
	private boolean selectionContainsProjectArea(Object[] selection) {
		for (Object object : selection) {
			if (object instanceof IProjectArea) {
				return true;
			}
		}
		return false;
	}

	public IProcessArea getSelectedProcessArea(){
		// Returns null when nothing was chosen; the validator keeps the result to process areas.
		return (IProcessArea) getFirstResult();
	}
	
	public IProcessArea[] getSelectedProcessAreas() {
	    // getResult is null after cancel, so callers get null rather than an empty array in that
	    // case.
	    Object[] selected= getResult();
	    if (selected != null && selected.length > 0) {
	        IProcessArea[] processAreas= new IProcessArea[selected.length];
	        // Copies into a typed array because the dialog's result is an Object[].
	        System.arraycopy(selected, 0, processAreas, 0, selected.length);
	        return processAreas;
	    }
	    return null;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		// The superclass builds the tree viewer here; the filters below need that viewer and its
		// content provider to exist.
		Composite container = (Composite) super.createDialogArea(parent);
		if (fAllowArchived) {		    
		    final Button showArchivedButton = new Button(container, SWT.CHECK);
		    showArchivedButton.setText(Messages.ProcessAreaSelectionDialog_5);
		    showArchivedButton.addSelectionListener(new SelectionAdapter(){
		        
		        public void widgetSelected(SelectionEvent e) {
		            // Toggles only the archived filter and keeps the current team-visibility
		            // choice.
		            setFilters(showArchivedButton.getSelection(), fShowTeamsWithNoDevelopmentLine);
		        }
		        
		    });
		    showArchivedButton.setFont(parent.getFont());		    
        }
            
		// Starts with archived areas hidden, matching the unchecked box.
		setFilters(false, fShowTeamsWithNoDevelopmentLine);
        // Tree elements are matched using ItemHandleComparer rather than their own equals.
        getTreeViewer().setComparer(new ItemHandleComparer());
		return container;
	}
	
    /**
     * Replaces the superclass label so that long messages wrap and fill the dialog's width.
     */
    protected Label createMessageArea(Composite composite) {
        Label label= new Label(composite, SWT.WRAP);
        if (getMessage() != null)
            label.setText(getMessage());
        label.setFont(composite.getFont());
        GridData data= new GridData(SWT.FILL, SWT.CENTER, true, false);
        label.setLayoutData(data);
        return label;
    }
    
    private void setFilters(boolean showArchived, boolean showTeamsWithoutDevelopmentLines) {
        // The content provider must be a ProcessAreaContentProvider; a different provider passed
        // to the four-argument constructor fails this cast when the dialog area is built.
        ProcessAreaContentProvider provider= (ProcessAreaContentProvider) getTreeViewer().getContentProvider();
        provider.setFilters(showArchived, showTeamsWithoutDevelopmentLines);
    }

    /**
     * Takes effect only if set before the dialog opens, since the checkbox is created in
     * createDialogArea.
     */
    public void setAllowArchivedAreas(boolean allowArchived) {
        fAllowArchived= allowArchived;
    }
    
    public void setShowTeamsWithNoDevelopmentLine(boolean showTeamsWithNoDevelopmentLine) {
        fShowTeamsWithNoDevelopmentLine= showTeamsWithNoDevelopmentLine;
    }

}
