/*
 * Dialog that asks the user to pick a link type from a read-only combo and a context from a
 * GlobalConfigControl. The constructor copies the supported-type map into two parallel lists,
 * sorted by label with a locale collator and by link service id when labels tie. createDialogArea
 * builds the controls and fills the combo from those lists. The OK button is enabled only while
 * the control reports a selected context, and this is checked again on each change and when the
 * shell is shown. okPressed copies the chosen combo index into the selected label and id, which
 * callers read through the getters after OK.
 */
package com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs;

import com.ibm.icu.text.Collator;
import com.ibm.team.filesystem.ui.actions.gcartifacts.GcContextReference;
import com.ibm.team.filesystem.ui.actions.gcartifacts.GlobalConfigControl;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.links.ILinkTypeInfo;
import com.ibm.team.scm.common.links.LinkTypeIdentifier;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Dialog allows selection of a link type.
 * 
 */
public class SelectLinkTypeDialog extends TitleAreaDialog {

    /**
     * Orders entries by label first. When two types share a label, it falls back to comparing
     * their link service ids as strings, which keeps the order deterministic.
     */
    @SuppressWarnings("synthetic-access")
    private static class TypeEntryComparator implements Comparator<Entry<LinkTypeIdentifier, ILinkTypeInfo>> {
        /**
         * The collator takes the default locale when the comparator is created, and each dialog
         * creates its own comparator.
         */
        private final Collator currentLocaleCollator = Collator.getInstance();

        public int compare(final Entry<LinkTypeIdentifier, ILinkTypeInfo> o1,
                           final Entry<LinkTypeIdentifier, ILinkTypeInfo> o2)
        {
            /* first compare by name */
            int compare = currentLocaleCollator.compare(o1.getValue().getLabel(), o2.getValue().getLabel());
            if (compare == 0) {
                /* if names are the same, then compare by type as a fall back. */
                compare = o1.getKey().toLinkServiceId().compareTo(o2.getKey().toLinkServiceId());
            }
            return compare;
        }
    }

    private final String fTitle;
    private final String fMessage;
    private final String desc;

    /**
     * These two lists are filled in the same sorted order, so index i in one matches index i in
     * the other. okPressed relies on this to map a combo index to a type id.
     */
    private final List<LinkTypeIdentifier> comboEntryData = NewCollection.arrayList();
    private final List<String> comboEntryLabels = NewCollection.arrayList();

    private Combo list;
    /**
     * Both selection fields stay null until okPressed runs.
     */
    private String selectedItemLabel;
    private LinkTypeIdentifier selectedItemId;
    private ITeamRepository repository;

    private GlobalConfigControl gcControl;
    
    public SelectLinkTypeDialog(final IWorkbenchPage page,
                                final String title,
                                final String message,
                                final String description,
                                Map<LinkTypeIdentifier, ILinkTypeInfo> supportedLinkTypes, ITeamRepository repo)
    {
        // Uses the page's workbench window shell as the parent.
        this(page.getWorkbenchWindow().getShell(), title, message, description, supportedLinkTypes, repo);
    }

    public SelectLinkTypeDialog(final Shell shell,
                                final String title,
                                final String message,
                                final String description,
				                final Map<LinkTypeIdentifier, ILinkTypeInfo> supportedLinkTypes,
                                ITeamRepository repo)
    {
        super(shell);

        fTitle = title;
        fMessage = message;
        desc = description;
        repository = repo;

        // Entries are built in the constructor so they exist before createDialogArea fills the
        // combo.
        initComboEntries(supportedLinkTypes);
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        final Composite dialogArea = (Composite) super.createDialogArea(parent);

        Composite composite = new Composite(dialogArea, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(1).generateLayout(composite);
        GridDataFactory.fillDefaults().applyTo(composite);

       gcControl = new GlobalConfigControl( composite, repository, null );
       addControl( composite, gcControl );
        
        // Re-checks the OK button whenever the selected context changes.
        gcControl.addGCChangedListener( 2, new Listener()
        {
            public void handleEvent( Event e )
            {
                enableDialogControls();
            }
        } );
        // JFace creates the button bar after the dialog area, so getButton is not usable yet at
        // this point. The Show event sets the initial OK state once the buttons exist.
        gcControl.getShell().addListener( SWT.Show, new Listener()
        {
            public void handleEvent( Event e )
            {
                enableDialogControls();
            }
        } );
        
        createLabelForSelect(composite);
        // READ_ONLY limits the user to the sorted labels.
        list = new Combo(composite, SWT.LEFT | SWT.READ_ONLY);
        addControl(composite, list);
        // The first, alphabetically earliest type is preselected. When there are no types,
        // select(0) is out of range and SWT ignores it.
        addItemsToSelect();
        setTitle(fTitle);
        // The title-area message shows the description, while fMessage becomes the label above the
        // combo.
        setMessage(desc);

        // Lays out the composite again with standard dialog margins, and asks for a 300 by 225
        // pixel hint with grab in both directions.
        GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).generateLayout(composite);
        GridDataFactory.fillDefaults().grab(true, true).hint(300, 225).applyTo(composite);

        return dialogArea;
    }
    
    private void enableDialogControls()
    {
        // OK is enabled exactly when a context is selected, whatever the combo holds.
        GcContextReference ref = gcControl.getSelectedGCContext();
        if( ref != null ) {
            getButton( IDialogConstants.OK_ID ).setEnabled( true );
        }
        else {
            getButton( IDialogConstants.OK_ID ).setEnabled( false );
        }
    }

    @Override
    protected void configureShell(final Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(getDialogTitle());
    }

    /**
     * Subclasses can override this to change the shell text.
     */
    protected String getDialogTitle() {
        return fTitle;
    }

    private Label createLabelForSelect(final Composite parent) {
        Label label = new Label(parent, SWT.LEFT | SWT.WRAP);
        label.setText(fMessage);
        GridData data = createGridDataForControl();
        label.setLayoutData(data);
        label.setFont(parent.getFont());
        return label;
    }

    private void addControl(final Composite parent, final Composite control) {
        GridData data = createGridDataForControl();
        control.setLayoutData(data);
        control.setFont(parent.getFont());
    }

    private void addItemsToSelect() {
        final String[] items = comboEntryLabels.toArray(new String[comboEntryLabels.size()]);
        list.setItems(items);
        list.select(0);
    }

    private void initComboEntries(Map<LinkTypeIdentifier, ILinkTypeInfo> supportedLinkTypes) {
        // Sorting works on a copy of the entries, so the caller's map is left unchanged.
        final List<Entry<LinkTypeIdentifier, ILinkTypeInfo>> sortedTypes = NewCollection.arrayList(supportedLinkTypes.entrySet());
        Collections.sort(sortedTypes, new TypeEntryComparator());
        for (final Entry<LinkTypeIdentifier, ILinkTypeInfo> entry : sortedTypes) {
            comboEntryLabels.add(entry.getValue().getLabel());
            comboEntryData.add(entry.getKey());
        }
    }

    private GridData createGridDataForControl() {
        final GridData data = new GridData();
        data.horizontalSpan = 1;
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        // The minimum message width is given in dialog units and converted to pixels using the
        // dialog font.
        data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);
        return data;
    }

    @Override
    protected Point getInitialSize() {
        Point pt = super.getInitialSize();
        // The computed size is replaced with a fixed 550 by 450, and the user can still resize
        // since isResizable returns true.
        pt.x = 550;
        pt.y = 450;
        return pt;
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    /**
     * 
     * @return the selected link type
     */
    public LinkTypeIdentifier getSelectedItemData() {
        return(this.selectedItemId);
    }

    /**
     * 
     * @return the user friendly name of the select link type, as it appears in the dialog.
     */
    public String getSelectedItemLabel() {
        return(this.selectedItemLabel);
    }
    
    public GcContextReference getSelectedGlobalContext()
    {
        // This reads the control's current selection rather than a value saved in okPressed.
        return gcControl.getSelectedGCContext();
    }

    @Override
    protected void okPressed() {
        // The combo index is used both to read the label and to look up the id in comboEntryData.
        final int n = list.getSelectionIndex();
        selectedItemLabel = list.getItem(n);
        selectedItemId = comboEntryData.get(n);
        // The return code is set before close, so open() returns OK.
        setReturnCode(Window.OK);
        close();
    }
}
