/*
 * Shows the client access licenses assigned to the logged-in user of the repository that the
 * page's element adapts to, with a details panel for the selected license. createContents builds a
 * list of licenses and the details group, then intialize either shows a warning or starts a
 * background Job. The Job fetches the assigned license IDs and all license types, then on the UI
 * thread fills the list and selects the first entry. That selection fires
 * handleLicenseSelectionChanged, which fills the detail widgets, adds or removes the info and
 * purchase links, and records the license that getLicense returns.
 */
package com.ibm.team.process.internal.rcp.ui;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.ILicenseType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

/**
 * Property page used to show the CALs that are granted to the current user for the associated repository
 * 
 */
public class AccessLicensesPropertyPage extends AbstractLicensePropertyPage {

    /**
     * Repository from the page element's adapter; every server call and the logged-in check go
     * through it.
     */
    private ITeamRepository fTeamRepository;
    private Composite fComposite;
    private TableViewer fGroupViewer;
    private Job fJob;
    /**
     * Licenses that are both assigned to the contributor and known as license types; written by
     * the Job and read on the UI thread as the list input.
     */
    private IContributorLicenseType[] fContributorCALs;
    private Label fProductName;
    private Label fEditionName;
    private Text fDescription;
    private Link fPurchaseURLLink;
    private Link fInfoURLLink;
    private Label fStatus;
    /**
     * License now shown in the details group; null until the first selection, and used to skip
     * redrawing when the same license is selected again.
     */
    private IContributorLicenseType fContributorLicenseType;
    private Group fGroup;

    protected Control createContents(Composite parent) {
        IAdaptable element = getElement();
        fTeamRepository = (ITeamRepository) element.getAdapter(ITeamRepository.class);
        fComposite = new Composite(parent, SWT.NONE);
        fComposite.setLayout(new GridLayout(1, false));
        fComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        // Replaces the one-column layout set just above with zero margins and 5-pixel row spacing.
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginTop = 0;
        layout.marginWidth = 0;
        layout.marginBottom = 0;
        layout.verticalSpacing = 5;
        fComposite.setLayout(layout);
        Label label = new Label(fComposite, SWT.WRAP);
        label.setText(Messages.AccessLicensesPropertyPage_10);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.widthHint = convertWidthInCharsToPixels(60);
        label.setLayoutData(gridData);
        label = new Label(fComposite, SWT.WRAP);
        label.setText(Messages.AccessLicensesPropertyPage_18);
        Table table = new Table(fComposite, SWT.BORDER);
        gridData = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
        // Makes the list four rows tall.
        gridData.heightHint = table.getItemHeight() * 4;
        table.setLayoutData(gridData);
        fGroupViewer = new TableViewer(table);
        fGroupViewer.setSorter(new ViewerSorter());
        fGroupViewer.setLabelProvider(new LabelProvider() {

            @Override
            public String getText(Object element) {
                if (element instanceof IContributorLicenseType) {
                    IContributorLicenseType license = (IContributorLicenseType) element;
                    // Shows each license as its product name bound with its own name.
                    return NLS.bind(Messages.AccessLicensesPropertyPage_19, license.getProductName(), license.getName());
                }
                // Any non-license element, such as the placeholder string, falls back to its
                // toString text.
                return super.getText(element);
            }

        });
        fGroupViewer.setContentProvider(new IStructuredContentProvider() {
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            }

            public void dispose() {
            }

            public Object[] getElements(Object inputElement) {
                // The input must already be an Object[]; it is used as the element list with no
                // copying.
                return (Object[]) inputElement;
            }

        });
        fGroupViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                handleLicenseSelectionChanged(event.getSelection());
            }

        });
        // Placeholder row shown while licenses are still loading; the Job later replaces this
        // input.
        fGroupViewer.setInput(new String[] { Messages.AccessLicensesPropertyPage_0 });
        // Details widgets must exist before intialize, because the first selection made after
        // loading writes into them.
        createDetailsGroup(fComposite);
        intialize();
        applyDialogFont(fComposite);
        return fComposite;
    }

    private void createDetailsGroup(Composite parent) {
        fGroup = new Group(parent, SWT.NONE);
        fGroup.setText(Messages.AccessLicensesPropertyPage_1);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        fGroup.setLayout(layout);
        fGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        // CAL description
        Label label = new Label(fGroup, SWT.NONE);
        label.setText(Messages.AccessLicensesPropertyPage_16);
        label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        fProductName = new Label(fGroup, SWT.WRAP);
        fProductName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        label = new Label(fGroup, SWT.NONE);
        label.setText(Messages.AccessLicensesPropertyPage_17);
        label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        fEditionName = new Label(fGroup, SWT.WRAP);
        fEditionName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        label = new Label(fGroup, SWT.NONE);
        label.setText(Messages.AccessLicensesPropertyPage_2);
        label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, true));
        fDescription = new Text(fGroup, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Integer division: a 1080-pixel display with a 9-point font gives 120 rows, and 120 / 15
        // = 8, so the description box is 8 text lines high; fewer than 15 rows gives a height hint
        // of 0.
        int availableRows = getAvailableRows(fGroup);
        // determine the appropriate number of lines for the CAL
        // description
        data.heightHint = fDescription.getLineHeight() * (availableRows / 15);
        fDescription.setLayoutData(data);

        // license status
        label = new Label(fGroup, SWT.NONE);
        label.setText(Messages.AccessLicensesPropertyPage_4);
        label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        fStatus = new Label(fGroup, SWT.WRAP);
        fStatus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        fInfoURLLink = createInfoURL(fGroup);
        fPurchaseURLLink = createPurchaseURL(fGroup);

    }

    private int getAvailableRows(Composite group) {
        // Height of the first font entry, in points, used as a rough row height.
        int fontHeight = group.getFont().getFontData()[0].getHeight();
        int displayHeight = group.getDisplay().getClientArea().height;
        return displayHeight / fontHeight;
    }

    private void intialize() {
        // Without a session, or while the repository reports an error state, no fetch is
        // attempted; the list is emptied and a warning is shown.
        if (!fTeamRepository.loggedIn() || fTeamRepository.getErrorState() != 0) {
            setStatus(new Status(IStatus.WARNING, "com.ibm.team.process.rcp.ui", Messages.ServerLicensePropertyPage_14));
            fGroupViewer.setInput(new Object[0]);
            return;
        }
        fJob = new Job(Messages.AccessLicensesPropertyPage_5) {

            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {

                    // Runs the server calls off the UI thread; widgets are touched only inside
                    // asyncExec.
                    fetchAvailableLicenses(fTeamRepository, monitor);
                    DisplayHelper.asyncExec(fGroupViewer.getControl(), new Runnable() {
                        public void run() {
                            fGroupViewer.setInput(fContributorCALs);
                            // Selecting the first license fires the selection listener, so the
                            // details group fills without user action.
                            if (fContributorCALs.length > 0)
                                fGroupViewer.setSelection(new StructuredSelection(fContributorCALs[0]));
                        }
                    });
                } catch (TeamRepositoryException e) {
                    DisplayHelper.asyncExec(fGroupViewer.getControl(), new Runnable() {
                        public void run() {
                            // On failure the list is cleared and the exception goes into the
                            // page's error status.
                            fGroupViewer.setInput(new Object[0]);
                            setStatus(new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", Messages.AccessLicensesPropertyPage_6, e));
                        }
                    });
                }
                fJob = null;
                // Returns OK even after a failure because the error has already been shown on the
                // page.
                return Status.OK_STATUS;
            }

        };
        fJob.schedule();
    }

    /**
     * Matches the contributor's assigned license IDs against every license type on the server. For
     * example, assigned IDs {A, B} and types {A, C} give [A]: IDs with no matching type are
     * dropped. When no contributor is logged in, fContributorCALs keeps its earlier value.
     */
    private void fetchAvailableLicenses(ITeamRepository teamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
        LicenseAdminLibrary adminLibrary = new LicenseAdminLibrary(teamRepository);
        IContributor contributor = teamRepository.loggedInContributor();
        if (contributor != null) {
            String[] assignedLicenseIDs = adminLibrary.getAssignedLicenses(contributor, monitor);
            List cals = new ArrayList(assignedLicenseIDs.length);
            IContributorLicenseType[] licenseTypes = adminLibrary.getLicenseTypes(monitor);
            for (int i = 0; i < assignedLicenseIDs.length; i++) {
                String licenseId = assignedLicenseIDs[i];
                IContributorLicenseType contributorCAL = findMatch(licenseTypes, licenseId);
                if (contributorCAL != null)
                    cals.add(contributorCAL);
            }
            fContributorCALs = (IContributorLicenseType[]) cals.toArray(new IContributorLicenseType[cals.size()]);
        }
    }

    /**
     * Linear search that returns the first license whose ID equals licenseId, or null; licenseId
     * must not be null because equals is called on it.
     */
    private IContributorLicenseType findMatch(IContributorLicenseType[] licenses, String licenseId) {
        for (int j = 0; j < licenses.length; j++) {
            if (licenseId.equals(licenses[j].getId()))
                return licenses[j];
        }
        return null;
    }

    protected void handleLicenseSelectionChanged(ISelection selection) {
        IContributorLicenseType contributorLicenseType = (IContributorLicenseType) ((IStructuredSelection) selection).getFirstElement();
        // Selecting a license with the same ID as the one shown leaves the widgets as they are.
        if (fContributorLicenseType != null && fContributorLicenseType.getId().equals(contributorLicenseType.getId()))
            return;
        fContributorLicenseType = contributorLicenseType;
        fProductName.setText(fContributorLicenseType.getProductName());
        String variantName = fContributorLicenseType.getVariantName();
        // Shows the edition alone, or the edition bound with the variant when a variant exists.
        if (variantName == null)
            fEditionName.setText(fContributorLicenseType.getEditionName());
        else
            fEditionName.setText(NLS.bind(Messages.AccessLicensesPropertyPage_20, fContributorLicenseType.getEditionName(), variantName));
        fDescription.setText(fContributorLicenseType.getDescription());

        String infoURL = fContributorLicenseType.getInfoURL();
        String buyURL= fContributorLicenseType.getBuyURL();
        // A license without an info URL has its link widget disposed and the stored URL cleared; a
        // later license with a URL recreates the link.
        if (infoURL == null) {
            if (fInfoURLLink != null) {
                fInfoURLLink.dispose();
                fInfoURLLink = null;
                fInfoURL=null;
            }
        } else {
            if (fInfoURLLink == null)
                fInfoURLLink = createInfoURL(fGroup);
            String linkText = NLS.bind(Messages.AccessLicensesPropertyPage_21, fContributorLicenseType.getProductName());
            // The anchor tags make the whole text one clickable link in the SWT Link widget.
            fInfoURLLink.setText("<a>" + linkText + "</a>"); //$NON-NLS-2$
            fInfoURL = infoURL;
        }
        if (buyURL == null) {
            if (fPurchaseURLLink != null) {
                fPurchaseURLLink.dispose();
                fPurchaseURLLink = null;
                fPurchaseURL=null;
            }
        } else {
            if (fPurchaseURLLink == null)
                fPurchaseURLLink = createInfoURL(fGroup);
            String linkText = NLS.bind(Messages.AccessLicensesPropertyPage_22, fContributorLicenseType.getProductName(), fContributorLicenseType.getName());
            fPurchaseURLLink.setText(NLS.bind("<a>{0}</a>", linkText)); //$NON-NLS-2$
            fPurchaseURL = buyURL;
        }
        
        // A disabled reason turns the status into a message that includes that reason; otherwise
        // the status shows Messages.AccessLicensesPropertyPage_8.
        if (fContributorLicenseType.getDisabledReason() != null)
            fStatus.setText(NLS.bind(Messages.AccessLicensesPropertyPage_9, fContributorLicenseType.getDisabledReason()));
        else
            fStatus.setText(Messages.AccessLicensesPropertyPage_8);
        // Links may have been added or disposed and text lengths changed, so the page and its
        // parent are laid out again.
        fComposite.pack(true);
        fComposite.getParent().layout(true);
    }

    @Override
    protected ILicenseType getLicense() {
        // Null until a license has been selected.
        return fContributorLicenseType;
    }
}
