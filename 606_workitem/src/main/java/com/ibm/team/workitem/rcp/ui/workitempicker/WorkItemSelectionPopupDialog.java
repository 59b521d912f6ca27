/*
 * Shows a JFace popup where the user types a filter, sees matching work items in a table, and
 * opens the chosen ones in editors. The text field in the title area, the two check-box menu
 * filters and the chosen project area all feed refreshResults, which passes them to the
 * WorkItemSelector table as search parameters. Choosing another project area rebuilds the table
 * through updateViewer. The filter check states are loaded from the plugin's dialog settings in
 * the constructor and saved back on close. create relies on super.create having already built the
 * filter field and the table.
 */
package com.ibm.team.workitem.rcp.ui.workitempicker;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.actions.ProjectAreaSelectionAction;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;

public class WorkItemSelectionPopupDialog extends PopupDialog {

	private static final String SETTINGS = "WorkItemSelectionPopupDialog"; //$NON-NLS-1$
	private static final String SETTINGS_KEY_OWNERFILTER = "ownerFilter"; //$NON-NLS-1$
	private static final String SETTINGS_KEY_STATEFILTER = "stateFilter"; //$NON-NLS-1$
	private IWorkbenchPage fPage;
	private Text fFilter;
	private FilterAction fOwnerFilter;

	/**
	 * Check-box menu action; toggling it only re-runs the current search with the new check state.
	 */
	private class FilterAction extends Action {
		@Override
		public int getStyle() {
			return IAction.AS_CHECK_BOX;
		}

		@Override
		public void run() {
			refreshResults();
		}
	}

	private FilterAction fStateFilter;
	private WorkItemSelector fViewer;
	private Label fProgressLabel;

	private Object[] fResult = new Object[0];

	/**
	 * Menu action for choosing a project area; it reports itself enabled only when more than one
	 * project area is connected.
	 */
	private ProjectAreaSelectionAction fProjectAreaSelector = new ProjectAreaSelectionAction("picker") { //$NON-NLS-1$
		@Override
		protected void projectAreaSelected(IProjectAreaHandle projectAreaHandle) {
			super.projectAreaSelected(projectAreaHandle);
			// Widget work is posted with asyncExec so it runs on the display thread, whatever
			// thread the callback comes from.
			fFilter.getDisplay().asyncExec(new Runnable() {
				public void run() {
					fFilter.setEnabled(true);
					updateViewer();
				}
			});
		}

		@Override
		public boolean isEnabled() {
			if (getConnectedProjectAreas().size() > 1) {
				return true;
			}
			return false;
		}
	};

	public WorkItemSelectionPopupDialog(Shell parent, IWorkbenchPage page) {
		// No title or info text is passed; the title area is built by createTitleControl instead.
		super(parent, SWT.NONE, true, true, true, true, true, null, null);
		fPage = page;
		fProjectAreaSelector.setText(Messages.WorkItemSelectionPopupDialog_PROJECT_AREA_SELECTION_LABEL);
		fOwnerFilter = new FilterAction();
		fOwnerFilter.setText(Messages.WorkItemSelectionPopupDialog_FILTER_MY_ASSIGNMENTS);
		fStateFilter = new FilterAction();
		fStateFilter.setText(Messages.WorkItemSelectionPopupDialog_FILTER_RESOLVED);
		// Settings are read after both filter actions exist, so their checked states are restored
		// before any search runs.
		readSettings();
	}

	@Override
	protected IDialogSettings getDialogSettings() {
		// Returns this popup's own section of the plugin settings, creating and registering it on
		// first use so reads and writes share one section.
		IDialogSettings all = WorkItemRCPUIPlugin.getDefault().getDialogSettings();
		IDialogSettings result = all.getSection(SETTINGS);
		if (result == null) {
			result = new DialogSettings(SETTINGS);
			all.addSection(result);
		}
		return result;
	}

	@Override
	public void create() {
		super.create();

		// A search starts only when a project area is chosen and its repository is logged in;
		// otherwise the field shows a not-connected message and is disabled so it cannot be
		// edited.
		if (fProjectAreaSelector.getProjectArea() != null && ((ITeamRepository) fProjectAreaSelector.getProjectArea().getOrigin()).loggedIn()) {
			fFilter.setEnabled(true);
			fFilter.setText(""); //$NON-NLS-1$
			refreshResults();
		} else {
			fFilter.setText(Messages.WorkItemSelectionPopupDialog_NOT_CONNECTED_MESSAGE);
			fFilter.setEnabled(false);
		}

	}

	@Override
	protected Control getFocusControl() {
		// Focus goes to the filter field so typing starts a search at once.
		return fFilter;
	}

	@Override
	protected Control createTitleControl(Composite parent) {
		Composite titleArea = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		titleArea.setLayout(layout);
		titleArea.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Font font = parent.getFont();

		fFilter = new Text(titleArea, SWT.NONE);
		fFilter.setFont(font);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		fFilter.setLayoutData(gd);
		// Every edit re-runs the search with the current text.
		fFilter.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				refreshResults();
			}
		});
		fFilter.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {
				// ignore
			}

			public void keyPressed(KeyEvent e) {
				// Down arrow moves focus from the text field into the result table so a row can be
				// picked from the keyboard.
				if (e.keyCode == SWT.ARROW_DOWN) {
					fViewer.setFocus();
				}
			}
		});
		// Pressing Enter in the field opens the current table selection, the same as
		// double-clicking a row.
		fFilter.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				itemSelected();
			}
		});

		// The viewer later reports search progress here, right-aligned next to the filter field.
		fProgressLabel = new Label(titleArea, SWT.NONE);
		fProgressLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fProgressLabel.setAlignment(SWT.RIGHT);

		return titleArea;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Font font = parent.getFont();
		Composite result = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		result.setLayout(layout);
		result.setFont(font);

		FontMetrics fontMetrics = null;
		GC gc = null;
		// Font metrics are measured with a temporary GC that is disposed in finally, so the
		// graphics resource is released even if measuring throws.
		try {
			gc = new GC(result);
			gc.setFont(font);
			fontMetrics = gc.getFontMetrics();
		} finally {
			if (gc != null) {
				gc.dispose();
			}
		}

		// Preferred table size: 60 average characters wide and 15 lines high in the dialog font.
		int width = Dialog.convertWidthInCharsToPixels(fontMetrics, 60);
		int height = Dialog.convertHeightInCharsToPixels(fontMetrics, 15);

		createViewer(result, width, height);

		result.setLayoutData(new GridData(GridData.FILL_BOTH));
		return result;
	}

	@Override
	protected void fillDialogMenu(IMenuManager dialogMenu) {
		super.fillDialogMenu(dialogMenu);
		dialogMenu.add(fOwnerFilter);
		dialogMenu.add(fStateFilter);
		dialogMenu.add(fProjectAreaSelector);
	}

	@Override
	public boolean close() {
		// Filter states are saved on every close call, even when super.close returns false.
		writeSettings();

		boolean result = super.close();
		// The project area action is disposed only after a successful close, and nulled so a
		// repeated close does not dispose it twice.
		if (result && fProjectAreaSelector != null) {
			fProjectAreaSelector.dispose();
			fProjectAreaSelector = null;
		}
		return result;
	}

	private void createViewer(Composite result, int width, int height) {
		// The table is bound to the project area chosen when it is built, so a new choice needs a
		// new selector.
		fViewer = new WorkItemSelector(fProjectAreaSelector.getProjectArea(), result, SWT.H_SCROLL | SWT.V_SCROLL, ""); //$NON-NLS-1$
		fViewer.getTable().setBackground(result.getBackground());

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = width;
		gd.heightHint = height;
		Table table = fViewer.getTable();
		table.setLayoutData(gd);
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				itemSelected();
			}
		});
		// Relies on fProgressLabel having been created by createTitleControl.
		fViewer.setProgressLabel(fProgressLabel);
	}

	private void updateViewer() {
		// The running search is stopped before the old table is disposed; the new table takes the
		// old bounds as its size hints, and the parent is laid out again before the next search.
		fViewer.stop();
		Table table = fViewer.getTable();
		Composite parent = table.getParent();
		Rectangle rect = table.getBounds();
		table.dispose();

		createViewer(parent, rect.width, rect.height);
		parent.layout();
		refreshResults();
	}

	private void refreshResults() {
		// The third argument is inverted: with the resolved filter checked, false is passed.
		fViewer.setSearchParameters(fFilter.getText(), fOwnerFilter.isChecked(), !fStateFilter.isChecked());
	}

	private void itemSelected() {
		// The selection is read before close, because closing the shell disposes the table.
		fResult = fViewer.getSelection();
		close();
		for (int i = 0; i < fResult.length; i++) {
			WorkItemSelector.addToHistory((IWorkItemHandle)fResult[i]);
			WorkItemUI.openEditor(fPage, fResult[i]);
		}
	}

	private void readSettings() {
		IDialogSettings settings = getDialogSettings();
		// getBoolean yields false for a missing key, so both filters start unchecked the first
		// time.
		fOwnerFilter.setChecked(settings.getBoolean(SETTINGS_KEY_OWNERFILTER));
		fStateFilter.setChecked(settings.getBoolean(SETTINGS_KEY_STATEFILTER));
	}

	private void writeSettings() {
		IDialogSettings settings = getDialogSettings();
		settings.put(SETTINGS_KEY_OWNERFILTER, fOwnerFilter.isChecked());
		settings.put(SETTINGS_KEY_STATEFILTER, fStateFilter.isChecked());
	}

}
