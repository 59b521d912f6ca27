/*
 * Shows a contributor's licenses as a checkable table and records each check or uncheck in the
 * shared ContributorWizardContext. The label and colour providers work out the total from the
 * server license: in trial mode they use the maximum instead of the total, then show how many
 * slots remain. The check listener records each change in the context's modified-license map and
 * reports a dirty status to the IStatusHandler. setContext must run before any rows appear,
 * because the providers read fContext.
 */
package com.ibm.team.process.internal.ide.ui.editors.contributor;

import com.ibm.team.process.internal.ide.ui.wizards.ContributorWizardContext;
import com.ibm.team.process.rcp.ui.IStatusHandler;
import com.ibm.team.repository.common.IContributorLicenseType;
import com.ibm.team.repository.common.IServerLicenseType;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;

public class ContributorLicenseBlock {

    /**
     * A single shared status instance. ContributorLicensePart compares by identity against this
     * exact object to decide whether to mark its editor dirty.
     */
    public static final IStatus DIRTY_INDICATOR = new Status(IStatus.INFO,
            "com.ibm.team.process.ide.ui", ""); //$NON-NLS-1$ //$NON-NLS-2$

    private CheckboxTableViewer fCheckboxTableViewer;
    private IStatusHandler fSite;
    private ContributorWizardContext fContext;

    /**
     * The handler's composite must already exist, because the table is built into it here.
     */
    public ContributorLicenseBlock(IStatusHandler editorPart) {
        this.fSite = editorPart;
        createLicenseTable(editorPart.getComposite());
    }
    
    private void createLicenseTable(Composite parent) {
        Table table = new Table(parent, SWT.CHECK | SWT.BORDER);
        GridData tableGridData = new GridData(GridData.FILL_BOTH);
        // Sizes the table to show about five rows before it needs to scroll.
        tableGridData.heightHint = table.getItemHeight() * 5;
        table.setLayoutData(tableGridData);

        fCheckboxTableViewer = new CheckboxTableViewer(table);

        fCheckboxTableViewer.setLabelProvider(new ColorLabelProvider()
                {

                    @Override
                    public String getText(Object element) {
                        // Other element types fall through to the plain LabelProvider text.
                        if (element instanceof IContributorLicenseType) {
                            
                            // evaluate whether this server is currently in a trial license mode or not
                            IServerLicenseType type = fContext.fServerLicenseType;
                            // A non-null expiration time on the server license is what marks trial
                            // mode here.
                            boolean isTrial = type.getExpirationTime() != null;
                            
                            IContributorLicenseType license = (IContributorLicenseType) element;
                            boolean isFunctional = license.isFunctional();
                            String variantName = license.getVariantName();
                            boolean hasVariant = (variantName != null && variantName.trim().length() > 0); 
                            int total = license.getTotal();

                            // In trial mode the maximum replaces the total. For example, with
                            // total 3 and max 10 on a trial server, 10 is used.
                            if (isTrial) {
                                total = license.getMax();
                            } 
                            
                            // A total of -1 picks the message forms that show no counts.
                            if (total == -1) {
                                if (isFunctional) {
                                    if (hasVariant) {
                                        return NLS.bind(
                                                Messages.ContributorLicenseBlock_0,
                                                new Object[] { license.getProductName(),
                                                license.getName(), license.getVariantName() });
                                    } else {
                                        return NLS.bind(
                                                Messages.ContributorLicenseBlock_0_No_Variant,
                                                new Object[] { license.getProductName(),
                                                        license.getName()});
                                    }
                                } else {
                                    if (hasVariant) {
                                        return NLS.bind(
                                                Messages.ContributorLicensePart_0,
                                                new Object[] { license.getProductName(),
                                                license.getName(), license.getVariantName() });
                                    } else {
                                        return NLS.bind(
                                                Messages.ContributorLicensePart_0_No_Variant,
                                                new Object[] { license.getProductName(),
                                                        license.getName()});
                                    }
                                }
                            } else {
                                // Remaining is only clamped to zero for display. For example,
                                // total 5 and used 7 gives -2, shown as 0 of 5.
                                int remaining = total - license.getUsed();
                                
                                // perhaps we can have too many participants for this license?
                                if (remaining < 0) {
                                    remaining = 0;
                                }
                                
                                // Each of the four count messages takes product, name, optional
                                // variant, remaining and total, in that order. Variant is left out
                                // when it is null or blank.
                                if (isFunctional) {
                                    if (hasVariant) {
                                        return NLS.bind(
                                            Messages.ContributorLicenseBlock_1,
                                            new Object[] { license.getProductName(),
                                            license.getName(), license.getVariantName(),
                                            Integer.valueOf(remaining),
                                                Integer.valueOf( total) });
                                    } else {
                                        return NLS.bind(
                                                Messages.ContributorLicenseBlock_1_No_Variant,
                                                new Object[] { license.getProductName(),
                                                        license.getName(),
                                                        Integer.valueOf(remaining),
                                                            Integer.valueOf( total)});
                                    }
                                } else {
                                    if (hasVariant) {
                                        return NLS.bind(
                                                Messages.ContributorLicensePart_2,
                                                new Object[] { license.getProductName(),
                                                license.getName(), license.getVariantName(),
                                                Integer.valueOf(remaining),
                                                    Integer.valueOf( total) });
                                    } else {
                                        return NLS.bind(
                                                Messages.ContributorLicensePart_2_No_Variant,
                                                new Object[] { license.getProductName(),
                                                        license.getName(),
                                                        Integer.valueOf(remaining),
                                                            Integer.valueOf( total)});
                                    }
                                }
                            }
                        }
                        return super.getText(element);
                    }
                });
        
        fCheckboxTableViewer.setContentProvider(new IStructuredContentProvider()
                {

                    public Object[] getElements(Object inputElement) {
                        if (inputElement instanceof ContributorWizardContext) {
                            // The context's available license types are the table rows. A null
                            // array or any other input gives an empty table.
                            IContributorLicenseType[] avail = ((ContributorWizardContext) inputElement).fAvailableLicenseTypes;

                            if (avail != null) {
                                return avail;
                            }
                        }
                        return new Object[0];
                    }

                    public void dispose() {
                    }

                    public void inputChanged(Viewer viewer, Object oldInput,
                            Object newInput) {
                    }
                });
        fCheckboxTableViewer.addCheckStateListener(new ICheckStateListener()
                {

                    public void checkStateChanged(CheckStateChangedEvent event) {

                        Object element = event.getElement();

                        if (element instanceof IContributorLicenseType) {
                            IContributorLicenseType licenseType = (IContributorLicenseType) element;
                            // modifyLicense already fires a dirty notification, so the change is
                            // recorded and reported before the slot check below.
                            modifyLicense(licenseType, event.getChecked());
                            fireDirtyNotification();

                            // if there are no more available we must set the selection to false
                            if (getRemainingLicenses(licenseType) == 0)
                            {
                              fCheckboxTableViewer.setChecked(licenseType, false);
                            } 
                        }
                    }
                });

        // A placeholder input makes the content provider return no rows. The label and colour
        // providers, which read fContext, are therefore not called until setContext supplies the
        // real input.
        fCheckboxTableViewer.setInput(new Object());
        
        fCheckboxTableViewer.setComparator(new ViewerComparator() {
            public int category(Object element) {
                if (element instanceof IContributorLicenseType) {
                    IContributorLicenseType type = (IContributorLicenseType) element;
                    // Category 0 sorts before 1, so non-functional licenses are listed ahead of
                    // functional ones.
                    return type.isFunctional() ? 1 : 0;
                }
                return super.category(element);
            }
        });
        
        fCheckboxTableViewer.getControl().getAccessible().addAccessibleListener(new AccessibleAdapter(){
        	public void getName(AccessibleEvent e) {
				// Names only the table itself for screen readers, not its individual rows.
				if (e.childID == ACC.CHILDID_SELF){
					e.result = Messages.ContributorLicenseBlock_2;
				}
        	}
        });
    }

    /**
     * Also called again from ContributorLicensePart each time the context changes. It resets the
     * input and re-applies the check state.
     */
    public void setContext(ContributorWizardContext context) {
        this.fContext = context;
        fCheckboxTableViewer.setInput(context);

        String[] assignedLics = context.fAssignedLicenses;
        IContributorLicenseType[] allLics = context.fAvailableLicenseTypes;
        // A contributor counts as new if there is none yet or it has not been saved.
        boolean isNewContributor = fContext.fContributor == null
                || fContext.fContributor.isNewItem();

        if (allLics != null) {
            for (int j = 0; j < allLics.length; j++) {
                IContributorLicenseType lic = allLics[j];
                // Only sets checks to true; it never unchecks anything.
                if (isAssigned(lic, assignedLics)) {
                    fCheckboxTableViewer.setChecked(lic, true);
                    // If this is a new contributor then we need to update the
                    // context with the default licensing assignment information
                    if (isNewContributor) {
                        // For a new contributor, each default assignment is recorded as a change,
                        // so saving will apply it.
                        fContext.fModifiedLicenses.put(lic, Boolean.TRUE);
                    }
                }
            }
        }
    }

    /**
     * Works as a toggle on the context map. If a change is already recorded for this license, it
     * is replaced by null, which cancels it. Otherwise the new checked state is stored.
     */
    protected void modifyLicense(IContributorLicenseType licenseType,
            boolean checkedState) {

        if (fContext.fModifiedLicenses.get(licenseType) != null) {
            fContext.fModifiedLicenses.put(licenseType, null);
        } else {
            fContext.fModifiedLicenses.put(licenseType, checkedState);
        }
        fireDirtyNotification();
    }

    /**
     * Linear search by id; assignedIds must not be null. Duplicate ids in the array make no
     * difference.
     */
    private boolean isAssigned(IContributorLicenseType lic,
            String[] assignedIds) {

        String id = lic.getId();

        for (int j = 0; j < assignedIds.length; j++) {
            String assignedId = assignedIds[j];
            if (id.equals(assignedId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds colour to the text labels: rows with no slots left are drawn in dark grey.
     */
    private class ColorLabelProvider extends LabelProvider implements IColorProvider
    {

        public Color getForeground(Object element) {
            
            // Assumes every row is an IContributorLicenseType. Only exactly 0 remaining is greyed.
            if (getRemainingLicenses((IContributorLicenseType) element) == 0)
            {
              // System colours belong to the Display, so they are returned without being disposed.
              Color grey = Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
              return grey;
            }
            return null;
        }

        public Color getBackground(Object element) {
            return null;
        }
        
    }

    /**
     * Goes through the handler, which turns this particular status into an editor dirty-state
     * change.
     */
    private void fireDirtyNotification() {
        fSite.setStatus(DIRTY_INDICATOR);
    }
    
    /**
     * Return the number of remaining licensed
     * copies of this type.
     * @param type
     * @return number of slots.
     */
    private int getRemainingLicenses(IContributorLicenseType type)
    {
      // evaluate whether this server is currently in a trial license mode or not
      IServerLicenseType licType = fContext.fServerLicenseType;
      boolean isTrial = licType.getExpirationTime() != null;
      
      int total = type.getTotal();
      if (isTrial) {
          total = type.getMax();
      } 
      // Not clamped, so the result can be negative. An unlimited total of -1 gives -1 minus the
      // used count.
      return total - type.getUsed();
    }
}
