/*
 * Search dialog page with one editable combo for quick search text and a toolbar button for
 * picking the project area. createControl loads past search texts from the search plug-in's dialog
 * settings. On first show, setVisible fills the combo with them and prefers any text selection
 * from the container. performAction moves the entered text to the front of the history and, when a
 * project area is chosen, shows the query results for it. dispose writes the first HISTORY_SIZE
 * entries back to the settings.
 */
package com.ibm.team.workitem.rcp.ui.internal.search;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.workitem.rcp.ui.QueriesUI;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;
import com.ibm.team.workitem.rcp.ui.internal.actions.ProjectAreaSelectionAction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.search.internal.ui.SearchPlugin;
import org.eclipse.search.ui.ISearchPage;
import org.eclipse.search.ui.ISearchPageContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.ui.PlatformUI;

public class WorkItemSearchPage extends DialogPage implements ISearchPage {

	/**
	 * Caps only what is written on dispose; the in-memory history can grow past it during a
	 * session.
	 */
	private static final int HISTORY_SIZE= 12;
	private static final String PAGE_NAME= "WorkItemSearchPage"; //$NON-NLS-1$
	/**
	 * Entry i is kept in its own subsection named STORE_HISTORY plus i, so "HISTORY0", "HISTORY1"
	 * and so on, with STORE_HISTORY_SIZE holding the count.
	 */
	private static final String STORE_HISTORY= "HISTORY"; //$NON-NLS-1$
	private static final String STORE_HISTORY_SIZE= "HISTORY_SIZE"; //$NON-NLS-1$
	private Composite fComposite;
	private Combo fQuickSearchControl;
	/**
	 * Most recent first; combo items mirror this order only as set on first show.
	 */
	private List fSearchHistory= new ArrayList(20);
	private IDialogSettings fDialogSettings;
	private ISearchPageContainer fContainer;
	private boolean fFirstTime= true;
	/**
	 * Enabled only when more than one project area is connected; with zero or one, the chooser
	 * button is greyed out.
	 */
	private ProjectAreaSelectionAction fProjectAreaSelectionAction = new ProjectAreaSelectionAction("query") { //$NON-NLS-1$
		public boolean isEnabled() {
			if (getConnectedProjectAreas().size() > 1) {
				return true;
			}
			return false;
		}
	};

	/**
	 * Every call records the current text in history through getSearchData, even blank text. Only
	 * non-blank text counts as performed. With no project area chosen, nothing is shown but it
	 * still returns true.
	 */
	public boolean performAction() {
		SearchData searchData = getSearchData();
		String quickSearch = searchData.quickSearchText;
		if (quickSearch != null && quickSearch.trim().length() != 0) {
			IProjectAreaHandle projectAreaHandle = fProjectAreaSelectionAction.getProjectArea();
			if (projectAreaHandle != null) {
				QueriesUI.showQueryResults(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), projectAreaHandle, quickSearch);				
			}
			return true;

		}
		return false;
	}

	public void setContainer(ISearchPageContainer container) {
		fContainer= container;
	}

	public void createControl(Composite parent) {
		// Loads history before the combo exists so that setVisible has items to put in it on first
		// show.
		readConfiguration();
		fComposite= new Composite(parent, SWT.NONE);
		GridData compositeDate = new GridData(SWT.FILL, SWT.TOP, true, false);
		fComposite.setLayoutData(compositeDate);
		// Two columns: the label spans both, then the combo fills the first column and the project
		// area toolbar sits in the second.
		fComposite.setLayout(new GridLayout(2, false));
	
		Label l = new Label(fComposite, SWT.NONE);
		l.setText(Messages.WorkItemSearchPage_CONTAINING_ID_OR_TEXT);
		l.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false, 2, 1));

		fQuickSearchControl= new Combo(fComposite, SWT.DROP_DOWN | SWT.BORDER);		
		fQuickSearchControl.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fQuickSearchControl.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleWidgetSelected();
				updateOKStatus();
			}
		});
		fQuickSearchControl.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				updateOKStatus();
			}
		});
		
		ToolBar toolBar = new ToolBar(fComposite, SWT.FLAT | SWT.HORIZONTAL);
		toolBar.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, false, false));
		fProjectAreaSelectionAction.setImageDescriptor(ImagePool.PROJECT_AREA);
		fProjectAreaSelectionAction.setText(Messages.WorkItemSearchPage_CHOOSE_PA);
		ActionContributionItem actionContributionItem = new ActionContributionItem(fProjectAreaSelectionAction);
		actionContributionItem.fill(toolBar, 0);
		toolBar.pack();
		setControl(fComposite);
	}

	private String[] getPreviousQuickSearchStrings() {
		final int size= fSearchHistory.size();
		String[] patterns= new String[size];
		for (int i= 0; i < size; i++)
			patterns[i]= ((SearchData) fSearchHistory.get(i)).quickSearchText;
		return patterns;
	}
	
	/**
	 * Enables OK only for non-blank text; needs setContainer and createControl to have run, since
	 * both fields are used here.
	 */
	final void updateOKStatus() {
		fContainer.setPerformActionEnabled(fQuickSearchControl.getText().trim().length() > 0);
	}

	/**
	 * Checks that the selected index lies inside the history and that the combo text matches that
	 * entry. It changes no state either way.
	 */
	private void handleWidgetSelected() {
		int selectionIndex= fQuickSearchControl.getSelectionIndex();
		if (selectionIndex < 0 || selectionIndex >= fSearchHistory.size())
			return;
		SearchData patternData= (SearchData) fSearchHistory.get(selectionIndex);
		if (!fQuickSearchControl.getText().equals(patternData.quickSearchText))
			return;
	}

	/**
	 * Looks up the page's section in the search plug-in settings, creating it on first use, and
	 * caches it in fDialogSettings.
	 */
	private IDialogSettings getDialogSettings(){
		IDialogSettings settings= SearchPlugin.getDefault().getDialogSettings();
		fDialogSettings= settings.getSection(PAGE_NAME);
		if (fDialogSettings == null)
			fDialogSettings= settings.addNewSection(PAGE_NAME);
		return fDialogSettings;
	}
	
	/**
	 * Read configuration.
	 */
	private void readConfiguration(){
		// With no stored count, the history stays empty. Missing entry sections are skipped, so
		// the list can be shorter than the stored count.
		IDialogSettings s= getDialogSettings();
		if (s.get(STORE_HISTORY_SIZE) == null)
			return;
		
		int historySize= s.getInt(STORE_HISTORY_SIZE);
		for (int i= 0; i < historySize; i++) {
			IDialogSettings histSettings= s.getSection(STORE_HISTORY + i);
			if (histSettings != null) {
				SearchData data= SearchData.create(histSettings);
				if (data != null)
					fSearchHistory.add(data);
			}
		}
	}

	/**
	 * Write configuration.
	 */
	private void writeConfiguration(){
		// With 15 entries in history, the count written is min(15, 12) = 12, so entries 0 to 11 go
		// to HISTORY0 to HISTORY11.
		IDialogSettings s= getDialogSettings();
		int historySize= Math.min(fSearchHistory.size(), HISTORY_SIZE);
		
		s.put(STORE_HISTORY_SIZE, historySize);
		for (int i= 0; i < historySize; i++) {
			IDialogSettings histSettings= s.addNewSection(STORE_HISTORY + i);
			SearchData data= (SearchData) fSearchHistory.get(i);
			data.store(histSettings);
		}
	}

	public void dispose() {
		// Writes history before the action is disposed and before the superclass disposes the
		// page.
		writeConfiguration();
		if (fProjectAreaSelectionAction != null) {
			fProjectAreaSelectionAction.dispose();
			fProjectAreaSelectionAction = null;
		}
		super.dispose();
	}
	
	/**
	 * One history entry; it holds only the quick search text and round-trips through a settings
	 * section under the key "quickSearchText".
	 */
	private static class SearchData {
		public final String quickSearchText;

		public SearchData(String quickSearchText) {
			this.quickSearchText= quickSearchText;
		}

		public void store(IDialogSettings settings) {
			settings.put("quickSearchText", quickSearchText); //$NON-NLS-1$
		}

		public static SearchData create(IDialogSettings settings) {
			// A section without the key yields an entry whose text is null.
			String textPattern= settings.get("quickSearchText"); //$NON-NLS-1$
			return new SearchData(textPattern);
		}
	}
	
	public void setVisible(boolean visible) {
		if (visible && fQuickSearchControl != null) {
			// The combo is filled and seeded only once; later shows just restore focus.
			if (fFirstTime) {
				fFirstTime= false;
				fQuickSearchControl.setItems(getPreviousQuickSearchStrings());
				// A non-empty text selection in the container wins; otherwise the most recent
				// history entry is selected.
				if (!initializeQuickSearchControl()) {
					fQuickSearchControl.select(0);
					handleWidgetSelected();
				}
			}
			fQuickSearchControl.setFocus();
		}
		// Runs on hide as well as show, so the OK state follows the current text.
		updateOKStatus();
		super.setVisible(visible);
	}
	
	/**
	 * Returns true only when the container holds a non-empty text selection with non-null text,
	 * which then becomes the combo text.
	 */
	private boolean initializeQuickSearchControl() {
		ISelection selection= fContainer.getSelection();
		if (selection instanceof ITextSelection && !selection.isEmpty()) {
			String text= ((ITextSelection) selection).getText();
			if (text != null) {
				fQuickSearchControl.setText(text);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Moves the text to the front of the history. For example, history ["a","b","c"] with text "b"
	 * becomes ["b","a","c"], and a new text "d" gives ["d","b","a","c"].
	 */
	private SearchData getSearchData() {
		SearchData match= findInPrevious(fQuickSearchControl.getText());
		if (match != null) {
			fSearchHistory.remove(match);
		}
		match= new SearchData(fQuickSearchControl.getText());
		fSearchHistory.add(0, match);
		return match;
	}
	
	/**
	 * Exact, case-sensitive match on the text; returns the first entry found or null.
	 */
	private SearchData findInPrevious(String pattern) {
		for (Iterator iter= fSearchHistory.iterator(); iter.hasNext();) {
			SearchData element = (SearchData) iter.next();
			if (pattern.equals(element.quickSearchText)) {
				return element;
			}
		}
		return null;
	}
}
