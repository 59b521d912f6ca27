/*
 * Shows the team of a process area working copy as a contributor table and opens wizards to
 * create, add or edit team members. The base part obtains the edited list through
 * getContributorListWorkingCopy and a TeamMemberDataFactory that turns contributors into row
 * objects and back, and that supplies a role column. A single-row selection enables the process
 * roles button; that button and a double-click both open the role editing wizard on the selection.
 * The wizards share the inherited fCachedTeamRepository and fContributorsWorkingCopy fields, so
 * edits land in the same working copy the table shows.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.process.client.workingcopies.IContributorListWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IWorkingCopy;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.IRole2;
import com.ibm.team.process.internal.client.workingcopies.TeamWorkingCopy;
import com.ibm.team.process.internal.ide.ui.wizards.ContributorCreationWizard;
import com.ibm.team.process.internal.ide.ui.wizards.ContributorEditWizard;
import com.ibm.team.repository.common.IContributor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * A UI part that shows the team of a process area.
 */
public class TeamPart extends ContributorListPart {

    /**
     * Created in createButtons and toggled by handleContributorSelectionChanged, which therefore
     * relies on createButtons having run first.
     */
    private Button fProcessRolesButton;
    
    /**
     * Converts between the contributors of the working copy and the row objects in the table, and
     * renders the team-specific column.
     */
    private class TeamMemberDataFactory implements IContributorDataFactory {

        /**
         * With a TeamWorkingCopy, each contributor is wrapped in a TeamMember bound to that copy
         * so its roles can be read, keeping the input order. With any other working copy the input
         * list itself is returned, so rows are plain IContributor objects.
         */
        public List createContributorData(List contributors, IWorkingCopy workingCopy) {
            if (workingCopy instanceof TeamWorkingCopy) {
                TeamWorkingCopy twc = (TeamWorkingCopy) workingCopy;
                List data = new ArrayList(contributors.size());
                for (Iterator e = contributors.iterator(); e.hasNext();) {
                    data.add(new TeamMember(twc, (IContributor) e.next()));
                }
                return data;
            } else {
                return contributors;
            }
        }
        
        /**
         * Accepts both row forms that createContributorData can produce; any other object yields
         * null.
         */
        public IContributor getContributor(Object contributorData) {
            if (contributorData instanceof TeamMember) {
                return ((TeamMember) contributorData).getContributor();
            }
            if (contributorData instanceof IContributor) {
                return (IContributor) contributorData;
            }
            return null;
        }
        
        /**
         * Only columns 0 and 1 have headers; any other index gets an empty string.
         */
        public String getContributorDataColumnName(int columnIndex) {
            if (columnIndex == 0) {
                return Messages.TeamPart_0;
            }
            if (columnIndex == 1) {
                return Messages.TeamPart_1;
            }
            return "";
        }

        /**
         * Only column 1 of a TeamMember row yields text; column 0 and plain contributor rows get
         * null.
         */
        public String getContributorDataColumn(Object contributorData, int columnIndex) {
            if (contributorData instanceof TeamMember) {
                TeamMember member = (TeamMember) contributorData;
                if (columnIndex == 1) {
                    IRole[] roleCast = member.getRoleCast();
                    return toString(roleCast);
                }
            }
            return null;
        }
        
        /**
         * Joins role names with ", ": roles named A and B give "A, B". A null or empty role array
         * gives an empty string.
         */
        private String toString(IRole[] roleCast) {
            if (roleCast == null || roleCast.length == 0) {
                return "";
            }
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < roleCast.length; i++) {
                IRole role = roleCast[i];
                if (i > 0) {
                    buffer.append(", "); //$NON-NLS-1$
                }
                buffer.append(getRoleName(role));
            }
            // TextProcessor.process with "," as delimiter keeps the comma-separated parts in order
            // when shown in bidirectional locales.
            return TextProcessor.process(buffer.toString(), ","); //$NON-NLS-1$
        }
        
        /**
         * Prefers the display label that IRole2 offers and falls back to the role id for plain
         * IRole.
         */
        private String getRoleName(IRole role) {
            if (role instanceof IRole2) {
                return ((IRole2) role).getRoleLabel();
            }
            return role.getId();
        }
    }
    
    /**
     * Constructor.
     * @param partId the id of this part
     * @param visibleEntries the visible entries to use in the table viewer
     */
    public TeamPart(String partId, int visibleEntries) {
        super(partId, visibleEntries, "useTeamThumbnailViewer"); //$NON-NLS-1$
    }

    protected IContributorDataFactory createContributorDataFactory() {
        return new TeamMemberDataFactory();
    }
    
    protected IContributorListWorkingCopy getContributorListWorkingCopy(IProcessAreaWorkingCopy workingCopy) {
        // The list this part edits is the team of the given process area working copy.
        return workingCopy.getTeam();
    }
    
    protected Button[] createButtons(FormToolkit toolkit, Composite toolbar) {
        fProcessRolesButton = toolkit.createButton(toolbar, Messages.TeamPart_5, SWT.FLAT);
        fProcessRolesButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        fProcessRolesButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                handleProcessRoleAssignment();
            }
        });
        // Starts disabled because nothing is selected yet.
        fProcessRolesButton.setEnabled(false);
        return new Button[] { fProcessRolesButton };
    }
    
    protected void handleContributorSelectionChanged(ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            // Exactly one selected row enables role assignment; zero or several rows disable it.
            fProcessRolesButton.setEnabled(ss.size() == 1);
        }
        else {
            fProcessRolesButton.setEnabled(false);
        }
    }
    
    private void handleProcessRoleAssignment() {
        IStructuredSelection selection = getSelectedContributors();
        // An empty selection opens nothing, so a double-click without a selected row has no
        // effect.
        if (!selection.isEmpty()) {
            IWorkbenchPage page = getSite().getWorkbenchPage();
            ContributorEditWizard wizard = new ContributorEditWizard(fCachedTeamRepository, fContributorsWorkingCopy, true, "com.ibm.team.process.ide.ui.csh_process_roles"); //$NON-NLS-1$
            wizard.init(page.getWorkbenchWindow().getWorkbench(), selection);
            WizardDialog dialog = new WizardDialog(page.getWorkbenchWindow().getShell(), wizard);
            // create() builds the dialog shell, so it must come before getShell and the size
            // computation below.
            dialog.create();
            Shell shell = dialog.getShell();
            Point preferred = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
            // Width is at least 500 pixels and height is recomputed for that width: a preferred
            // width of 420 becomes 500, while 640 stays 640.
            shell.setSize(shell.computeSize(Math.max(500, preferred.x), SWT.DEFAULT));
            dialog.open();
        }
    }

    protected void handleDoubleClick() {
        handleProcessRoleAssignment();
    }

    protected void handleCreate() {
        IWorkbenchPage page = getSite().getWorkbenchPage();
        ContributorCreationWizard wizard = new ContributorCreationWizard(fCachedTeamRepository, fContributorsWorkingCopy, true, "com.ibm.team.process.ide.ui.csh_create_member"); //$NON-NLS-1$
        // A new member has no existing selection, so the wizard starts from an empty one.
        wizard.init(page.getWorkbenchWindow().getWorkbench(), StructuredSelection.EMPTY);
        WizardDialog dialog = new WizardDialog(page.getWorkbenchWindow().getShell(), wizard);
        dialog.create();

        // pack() sizes the shell to its content first, so the next line can read its natural
        // width.
        dialog.getShell().pack();
        // Width is raised to at least 500 pixels and height is fixed at 500, unlike the other
        // wizards whose height follows their content.
        dialog.getShell().setSize(Math.max(500, dialog.getShell().getSize().x), 500);
        dialog.open();		
    }

    protected void handleAdd() {
        IWorkbenchPage page = getSite().getWorkbenchPage();
        ContributorEditWizard wizard = new ContributorEditWizard(fCachedTeamRepository, fContributorsWorkingCopy, true, "com.ibm.team.process.ide.ui.csh_add_member"); //$NON-NLS-1$
        // Only this wizard gets an explicit window title, which sets the add dialog apart from the
        // role editing dialog built from the same wizard class.
        wizard.setWindowTitle(Messages.TeamPart_6);
        wizard.init(page.getWorkbenchWindow().getWorkbench(), StructuredSelection.EMPTY);
        WizardDialog dialog = new WizardDialog(page.getWorkbenchWindow().getShell(), wizard);
        dialog.create();

        Shell shell = dialog.getShell();
        Point preferred = shell.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        shell.setSize(shell.computeSize(Math.max(500, preferred.x), SWT.DEFAULT));
        dialog.open();		
    }
    
    protected String getAccessibleName() {
        return Messages.TeamPart_2;
    }
    
    /**
     * Supplies team-specific labels for the add, create and remove buttons; the style chosen by
     * the caller is passed through unchanged.
     */
    protected IButtonFactory createButtonFactory(){
        return new IButtonFactory() {
        
            public Button createAddButton(FormToolkit toolkit, Composite toolbar, int style) {
                return toolkit.createButton(toolbar, Messages.TeamPart_3, style);
            }
        
            public Button createCreateButton(FormToolkit toolkit, Composite toolbar, int style) {
                return toolkit.createButton(toolbar, Messages.TeamPart_4, style);
            }
        
            public Button createRemoveButton(FormToolkit toolkit, Composite toolbar, int style) {
                return toolkit.createButton(toolbar, Messages.TeamPart_7, style);
            }
        };
    }
}
