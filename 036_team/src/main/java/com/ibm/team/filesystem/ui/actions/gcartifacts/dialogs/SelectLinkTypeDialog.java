package com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs;

import com.ibm.icu.text.Collator;
import com.ibm.team.filesystem.ui.actions.gcartifacts.GcContextReference;
import com.ibm.team.filesystem.ui.actions.gcartifacts.GlobalConfigControl;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.links.ILinkTypeInfo;
import com.ibm.team.scm.common.links.LinkTypeIdentifier;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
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
 * Dialog that allows a user to choose a link type and a global configuration context.
 *
 */
public class SelectLinkTypeDialog extends TitleAreaDialog {

	/**
	 * Orders entries by label with the current locale's collation rules. Equal labels fall back to
	 * the link service id, so the combo order is the same on every run.
	 */
	private static class TypeEntryComparator implements Comparator<Map.Entry<LinkTypeIdentifier, ILinkTypeInfo>> {
        private final Collator currentLocaleCollator;
        
        TypeEntryComparator() {
            currentLocaleCollator = CollatorCache.getInstance();
        }
        
        public int compare(Map.Entry<LinkTypeIdentifier, ILinkTypeInfo> o1, Map.Entry<LinkTypeIdentifier, ILinkTypeInfo> o2) {
            int compare = currentLocaleCollator.compare(o1.getValue().getLabel(), o2.getValue().getLabel());
            //  if same label, order by the link service id to keep a stable ordering
            if (compare==0) {
            	compare = o1.getKey().toLinkServiceId().compareTo(o2.getKey().toLinkServiceId());
            }
            return compare;
        }
    }

	private final String fTitle;
	private final String fMessage;
	private final String desc;
	
	// data structures for combo list
	private final List<LinkTypeIdentifier> comboEntryData = NewCollection.arrayList();
	private final List<String> comboEntryLabels = NewCollection.arrayList();
	
	private Combo list;

	private String selectedItemLabel;
	private LinkTypeIdentifier selectedItemId;

	private ITeamRepository repository;

	private GlobalConfigControl gcControl;
	
	/**
	 * Dialog that allows a user to choose one link type from a list.
	 * 
	 * @param page The workbench page
	 * @param title The shell title for the dialog
	 * @param message The message to display
	 * @param description The description below the title area
	 * @param supportedLinkTypes The link types to add as combo list items
	 * @param repo The repository used by the global configuration control
	 */
	public SelectLinkTypeDialog(IWorkbenchPage page, String title, String message, String description, 
			Map<LinkTypeIdentifier, ILinkTypeInfo> supportedLinkTypes, ITeamRepository repo) {
	   this(page.getWorkbenchWindow().getShell(), title, message, description, supportedLinkTypes, repo);   
	}
	
	/**
	 * @param shell The shell to parent the dialog to. 
	 * @param title The shell title for the dialog
	 * @param message The message to display
	 * @param description The description below the title area
	 * @param supportedLinkTypes The link types to add as combo list items
	 * @param repo The repository used by the global configuration control
	 */
	public SelectLinkTypeDialog(Shell shell, String title, String message, String description, 
			Map<LinkTypeIdentifier, ILinkTypeInfo> supportedLinkTypes, ITeamRepository repo) {
		super(shell);
		this.fTitle = title;
		this.fMessage = message;
		desc = description;
		this.repository = repo;
		initComboEntries(supportedLinkTypes);
	}

	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createDialogArea(parent);

		Composite composite = new Composite(dialogArea, SWT.NONE);
		
		// A first layout for the new composite. It is regenerated with margins once all children
		// exist.
		GridLayoutFactory.fillDefaults().numColumns(1).generateLayout(composite);
		GridDataFactory.fillDefaults().applyTo(composite);
		
		gcControl = new GlobalConfigControl(composite, repository, null);
		addControl(composite, gcControl);
		gcControl.addGCChangedListener(2, new Listener() {
			public void handleEvent(Event e) {
				enableDialogControls();
			}
		});
		
		// The OK button is created after the dialog area. Refreshing its state when the shell is
		// shown ensures getButton returns the button rather than an unset slot.
		gcControl.getShell().addListener(SWT.Show, new Listener() {
			public void handleEvent(Event e) {
				enableDialogControls();
			}
		});
		
		createLabelForSelect(composite);
		list = new Combo(composite, SWT.READ_ONLY | SWT.LEFT);
		addControl(composite, list);
		addItemsToSelect();
		
		setTitle(fTitle);
		setMessage(desc);
		// Regenerated now that the control, label and combo exist, so the layout covers all of
		// them.
		GridLayoutFactory.fillDefaults().margins(LayoutConstants.getMargins()).generateLayout(composite);
		GridDataFactory.fillDefaults().grab(true, true).hint(300, 225).applyTo(composite);
		return dialogArea;
	}
	
	/**
	 * OK is enabled only while a global configuration context is selected.
	 */
	private void enableDialogControls() {
		GcContextReference ref = gcControl.getSelectedGCContext();
		if (ref != null)
			getButton(Dialog.OK).setEnabled(true);
		else
			getButton(Dialog.OK).setEnabled(false);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(getDialogTitle());
	}
	
	protected String getDialogTitle() {
		return fTitle;
	}
	
	private Label createLabelForSelect(Composite parent) {
		Label label = new Label(parent, SWT.WRAP | SWT.LEFT);
		label.setText(fMessage);
		GridData data = createGridDataForControl();
		label.setLayoutData(data);
		label.setFont(parent.getFont());
		return label;
	}
	
	private void addControl(Composite parent, Composite control) {
		GridData data = createGridDataForControl();
		control.setLayoutData(data);
		control.setFont(parent.getFont());
	}
	
	private void addItemsToSelect() {
		String[] items = comboEntryLabels.toArray(new String[comboEntryLabels.size()]);
		list.setItems(items);
		// Preselects the first entry, which is the first label in sorted order, so OK yields a
		// link type without user input.
		list.select(0);
	}
	
	private void initComboEntries(Map<LinkTypeIdentifier, ILinkTypeInfo> supportedLinkTypes) {
        // Sorting must happen before both lists are filled so labels and identifiers stay
        // index-aligned.
        List<Map.Entry<LinkTypeIdentifier, ILinkTypeInfo>> sortedTypes = NewCollection.arrayList(supportedLinkTypes.entrySet());
        Collections.sort(sortedTypes, new TypeEntryComparator());
        for(Map.Entry<LinkTypeIdentifier, ILinkTypeInfo> entry : sortedTypes) {
        	comboEntryLabels.add(entry.getValue().getLabel());
        	comboEntryData.add(entry.getKey());
        }
	}

	
	private GridData createGridDataForControl() {
		GridData data = new GridData();
		data.horizontalSpan = 1;
		data.horizontalAlignment = GridData.FILL;
		data.grabExcessHorizontalSpace = true;
		// 300 horizontal dialog units, converted with the dialog font's metrics, so the width
		// scales with the font.
		data.widthHint = convertHorizontalDLUsToPixels(300);
		return data;
	}

	/**
	 * Fixed initial size of 550 by 450 pixels, replacing the computed preferred size. The dialog
	 * stays resizable.
	 */
	protected Point getInitialSize() {
		Point pt = super.getInitialSize();
		pt.x = 550;
		pt.y = 450;
		return pt;
	}
	
	protected boolean isResizable() {
		return true;
	}

	/**
	 * Null until OK has been pressed.
	 */
	public LinkTypeIdentifier getSelectedItemData() {
		return selectedItemId;
	}
	
	public String getSelectedItemLabel() {
		return selectedItemLabel;
	}

	public GcContextReference getSelectedGlobalContext() {
		return gcControl.getSelectedGCContext();
	}
	
	/**
	 * Reads the combo before close(), because the widgets are disposed once the dialog closes. The
	 * same index is used for the label and the identifier.
	 */
	protected void okPressed() {
		int selectionIndex = list.getSelectionIndex();
		selectedItemLabel =list.getItem(selectionIndex);
		selectedItemId = comboEntryData.get(selectionIndex);
		setReturnCode(OK);
		close();
	}
}
