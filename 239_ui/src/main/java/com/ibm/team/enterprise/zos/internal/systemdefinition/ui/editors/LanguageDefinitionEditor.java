/*
 * Edits a z/OS language definition in a multi-page form editor that works on a working copy of the
 * definition held by its input. init loads that working copy and refuses to open a definition with
 * SMP/E packaging when SMP/E is disabled. addPages builds the general page, the scanner page, each
 * required language-extension page and then the history page. When SMP/E is enabled, a header
 * context menu can add or remove the SMP/E extension page. performSave persists the working copy,
 * deletes a dropped SMP/E packaging item, refetches the definition and hands the new working copy
 * to every page. handleRefreshComplete re-syncs the id text, the page set and the dirty state
 * after a complete model fetch.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.common.ui.domain.AbstractEnterpriseExtensionsNode;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IPackagingItemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosLanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.ILanguageExtensionEditorPage;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractEditorInput;
import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor;
import com.ibm.team.enterprise.systemdefinition.ui.editors.LanguageExtensionEditorFactory;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.ZDefUIPlugin;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.domain.langdef.LanguageDefinitionsNodeEE;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.utils.Utils;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Editor for z/OS language definitions.
 */

public class LanguageDefinitionEditor extends AbstractSystemDefinitionEditorZos {
	private ScrolledForm fForm;
	/**
	 * Read from the repository in init; it gates the header context menu and the SMP/E comparison
	 * in performSave.
	 */
	private boolean smpeEnabled = false;

	/**
	 * Holds this editor so the anonymous menu actions can pass it to extension pages they
	 * initialize.
	 */
	private final AbstractSystemDefinitionEditor fEditor;

	// Editor input.
	private LanguageDefinitionEditorInput fEditorInput;

	// Editor pages.
	private GeneralLanguageDefinitionEditorPage genEd;
	private ScannerLanguageDefinitionEditorPage scannerEd;

	// Cache of translator details
	private Map<String, String> fTranslatorCache = new HashMap<String, String>();

	/**
	 * Filled in addPages from the extension factory for "zos"; definePages iterates it, so
	 * definePages may only run after addPages.
	 */
	private List<ILanguageExtensionEditorPage> languageExtensionEditorPageList;

	/**
	 * Constructor
	 */
	public LanguageDefinitionEditor() {
		super();
		fEditor = this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor#init(org.eclipse.ui.IEditorSite
	 * , org.eclipse.ui.IEditorInput)
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		setSite(site);
		setInput(input);
		fEditorInput = (LanguageDefinitionEditorInput) input;

		fTeamRepository = fEditorInput.getTeamRepository();
		fIsNewSystemDefinition = fEditorInput.isNewSystemDefinition();

		// Edits go to this working copy, while the input keeps the definition as loaded;
		// performSave compares the two to detect a removed SMP/E packaging.
		fSystemDefinition = (ISystemDefinition) fEditorInput.getSystemDefinition().getWorkingCopy();
		smpeEnabled = Utils.isSmpeEnabled(fTeamRepository);
		// A definition with SMP/E packaging can only be opened when SMP/E is enabled
		if (!smpeEnabled && fSystemDefinition instanceof IZosLanguageDefinition) {
			if (((IZosLanguageDefinition) fSystemDefinition).hasSmpePackaging()) {
				throw new PartInitException(NLS
						.bind(Messages.LanguageDefinitionEditor_SmpeEnabled_Required, fSystemDefinition.getName()));
			}
		}

		// Must follow the assignment above, because handleSaveRequired casts fSystemDefinition to
		// IZosLanguageDefinition.
		handleSaveRequired();
	}

	/**
	 * @param form
	 */
	protected void createContextMenu(Form form) {
		IMenuManager mgr = form.getMenuManager();
		mgr.add(new Separator("additions"));//$NON-NLS-1$
		// With remove-all-when-shown, the menu is emptied each time it opens, so the listener
		// re-adds both SMP/E actions on every showing.
		mgr.setRemoveAllWhenShown(true);
		mgr.addMenuListener(getMenuListener());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor#createHeaderContents(org.eclipse.ui.forms.IManagedForm)
	 */
	@Override
	protected void createHeaderContents(IManagedForm headerForm) {
		// The SMP/E add and remove menu is attached only when SMP/E is enabled for the repository.
		if (smpeEnabled) {
			createContextMenu(headerForm.getForm().getForm());
		}
		super.createHeaderContents(headerForm);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor#getHeaderTitleImage()
	 */
	protected Image getHeaderTitleImage() {
		// Archived definitions get a separate icon from active ones.
		if (fSystemDefinition.isArchived()) {
			return ZDefUIPlugin.getImage("icons/obj16/langdef_arch_obj.gif");
		}
		return ZDefUIPlugin.getImage("icons/obj16/langdef_obj.gif"); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor#getHeaderTitleText()
	 */
	protected String getHeaderTitleText() {
		return Messages.LanguageDefinitionEditor_LANGUAGE_DEFINITION_EDITOR_TITLE;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor#getHelpId()
	 */
	protected String getHelpId() {
		// Index 1 is the scanner page because addPages adds the general page first and the scanner
		// page second; every other index, including extension and history pages, gets the general
		// help id.
		int pageNo = getCurrentPage();
		return pageNo == 1 ? "com.ibm.team.build.ui.editor_languagedefinitionscanners" //$NON-NLS-1$
				: "com.ibm.team.build.ui.editor_languagedefinitiongeneral";//$NON-NLS-1$
	}

	protected IAction getMenuActionAddSmpeExtension() {
		return new Action(Messages.LanguageDefinitionEditor_Action_Add_SmpeExtension) {
			public void runWithEvent(Event event) {
				ILanguageExtensionEditorPage extensionEditorPage;
				// The lookup by page id keeps a repeated choice of the action from adding a second
				// SMP/E page.
				if (findPage("languageExtensionSmpe") == null) {
					extensionEditorPage = ((ILanguageExtensionEditorPage) LanguageExtensionEditorFactory.getInstance()
							.getLanguageExtensionEditor("languageExtensionSmpe", "zos"));
					if (extensionEditorPage != null && extensionEditorPage.isVisible(fTeamRepository)) {
						try {
							extensionEditorPage.initialize(fEditor);
							extensionEditorPage.setWorkingCopy(fSystemDefinition);
							// addPage returns the new tab's index, which is used directly to make
							// that tab active.
							setActivePage(addPage(extensionEditorPage));
						} catch (PartInitException exception) {
							ZDefUIPlugin.log(exception);
						}
					}
					fDirty = true;
					fireDirtyPropertyChangeEvent();
				}
			}

			// Menu and programmatic invocation share one path through runWithEvent with no event.
			public void run() {
				runWithEvent(null);
			}
		};
	}

	protected IAction getMenuActionRemoveSmpeExtention() {
		return new Action(Messages.LanguageDefinitionEditor_Action_Remove_SmpeExtention) {
			public void runWithEvent(Event event) {
				// When no SMP/E page is open, the action does nothing and leaves the dirty state
				// as it was.
				ILanguageExtensionEditorPage extensionEditorPage = (ILanguageExtensionEditorPage) findPage("languageExtensionSmpe");
				if (extensionEditorPage != null) {
					// The page is asked to drop its extension before its tab is removed;
					// removePage takes an index, so the page's position in pages is looked up
					// first.
					extensionEditorPage.removeExtension();
					removePage(pages.indexOf(extensionEditorPage));
					fDirty = true;
					fireDirtyPropertyChangeEvent();
				}
			}

			public void run() {
				runWithEvent(null);
			}
		};
	}

	protected IMenuListener getMenuListener() {
		IMenuListener menuListener = new IMenuListener() {
			// Both actions are offered on every showing; each one checks for itself whether the
			// SMP/E page exists.
			public void menuAboutToShow(final IMenuManager manager) {
				manager.add(getMenuActionAddSmpeExtension());
				manager.add(getMenuActionRemoveSmpeExtention());
			}
		};
		return menuListener;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor#handleRefreshComplete()
	 */
	protected void handleRefreshComplete() {
		// The modify listener is detached while the name is written, so the programmatic update is
		// not handled as a user edit of the id.
		fSystemDefinitionIdText.removeModifyListener(fIdModifiedListener);
		fSystemDefinitionIdText.setText(fSystemDefinition.getName());
		fSystemDefinitionIdText.addModifyListener(fIdModifiedListener);

		// Update the working copy since complete model was just fetched.
		updatePageWorkingCopies((ILanguageDefinition) fSystemDefinition);

		// Update page visibility
		definePages((ILanguageDefinition) fSystemDefinition);
		// definePages adds extension pages that have become required, and removePages drops those
		// that are no longer visible or required.
		removePages((ILanguageDefinition) fSystemDefinition);

		handleArchived();
		// Refresh each page as necessary
		for (Object p : pages) {
			// The cast means every page in the editor, including the history adapter, must extend
			// AbstractLanguageDefinitionItemEditorPage.
			AbstractLanguageDefinitionItemEditorPage page = (AbstractLanguageDefinitionItemEditorPage) p;
			page.refresh();
			IManagedForm mf = page.getManagedForm();
			if (mf != null) {
				mf.reflow(true);
			}
		}
		if (fForm != null) {
			fForm.reflow(true);
		}

		setPartName();
		// The freshly fetched model matches the server, so the editor is marked clean before
		// listeners are told.
		fDirty = false;
		// Complete refresh
		fireDirtyPropertyChangeEvent();

	}

	/**
	 * Check if the LangDef has been flagged as having changed and if so, mark it as dirty.
	 * 
	 * @return boolean
	 */
	protected boolean handleSaveRequired() {
		IZosLanguageDefinition langDef = (IZosLanguageDefinition) fSystemDefinition;
		// The flag is cleared right after the editor is marked dirty, so one request produces a
		// single dirty marking.
		if (langDef.isSaveRequired()) {
			setDirty(true);
			langDef.setSaveRequired(false);
			return true;
		}
		return false;
	}

	/**
	 * Updates the editor after the contents of this part were saved.
	 */
	protected void postSave(boolean success) {
		if (success) {
			setPartName();

			// After a successful save the part name may have changed, and the scanner and general
			// viewers are refreshed against the new working copy.
			setDirty(false);

			// Refresh the viewers of the pages
			scannerEd.refreshViewerInput();
			genEd.refreshViewerInput();

		}
	}

	protected void performSave(final IProgressMonitor pProgressMonitor) throws TeamRepositoryException {

		final IProgressMonitor monitor = pProgressMonitor;

		// Three units of work are declared: one for the save and one for the optional delete; the
		// final fetch reports on the monitor itself.
		monitor.beginTask(Messages.LanguageDefinitionEditor_SAVING_MESSAGE, 3);

		try {
			// Persist the language definition
			final ISystemDefinitionModelClient builderClient = ClientFactory
					.getSystemDefinitionModelClient(getTeamRepository());

			boolean removedSmpe = false;
			// The input's definition is the state as loaded and fSystemDefinition is the edited
			// copy; for example, if the original has SMP/E packaging and the copy no longer does,
			// removedSmpe becomes true and the original's packaging handle is kept for deletion.
			final boolean isOrigEnabledForSmpe = (smpeEnabled && fEditorInput.getSystemDefinition() instanceof IZosLanguageDefinition
					&& ((IZosLanguageDefinition) fEditorInput.getSystemDefinition()).hasSmpePackaging());
			final boolean isWorkingCopyEnabledForSmpe = (smpeEnabled && fSystemDefinition instanceof IZosLanguageDefinition
					&& ((IZosLanguageDefinition) fSystemDefinition).hasSmpePackaging());
			IPackagingItemDefinitionHandle delHandle = null;
			if (isOrigEnabledForSmpe && !isWorkingCopyEnabledForSmpe) {
				removedSmpe = true;
				delHandle = ((IZosLanguageDefinition) fEditorInput.getSystemDefinition()).getSmpePackaging();
			}

			// The definition is saved before the packaging item is deleted, so the saved
			// definition no longer carries the packaging when that item goes.
			final ISystemDefinitionHandle langDefServerHandle = builderClient.saveSystemDefinition(fSystemDefinition,
					new SubProgressMonitor(monitor, 1));
			if (removedSmpe) {
				// If SMPE extension was removed, need to physically delete that packaging item.
				builderClient.deleteSystemDefinition((ISystemDefinitionHandle) delHandle, new SubProgressMonitor(
						monitor, 1));
			}
			// Synchronize editor with new definition
			final ISystemDefinition systemDefinition = builderClient.fetchSystemDefinitionComplete(
					langDefServerHandle, true, monitor);
			// The complete fetched definition replaces the edited copy, and the input is
			// reinitialized so the next save compares against what was just saved.
			fSystemDefinition = (ISystemDefinition) systemDefinition.getWorkingCopy();
			fEditorInput.initializeEditorInput(fSystemDefinition);

			updatePageWorkingCopies((ILanguageDefinition) fSystemDefinition);

			// An existing definition with an unchanged name refreshes its own navigator node; a
			// new or renamed one refreshes the input's node through refreshSystemDefinitionNode.
			if (!fIsNewSystemDefinition && !fNameChanged) {
				final AbstractEnterpriseExtensionsNode node = ((AbstractEditorInput) getEditorInput()).getNode();
				if (node instanceof LanguageDefinitionsNodeEE) {
					LanguageDefinitionsNodeEE langNode = (LanguageDefinitionsNodeEE) node;
					langNode.refreshNode(systemDefinition);
				}
			} else {

				final AbstractEnterpriseExtensionsNode node = ((AbstractEditorInput) getEditorInput()).getNode();
				refreshSystemDefinitionNode(node);

			}

			// Both flags are reset so the next save is handled as an update of an existing,
			// unrenamed definition.
			fNameChanged = false;
			fIsNewSystemDefinition = false;
		} finally {
			// The monitor is completed in finally, so it is also closed when the save or fetch
			// throws.
			monitor.done();
		}

	}

	public void refreshSystemDefinitionItem(IProgressMonitor monitor) {
		// A new definition has nothing on the server yet, so nothing is fetched for it.
		if (!fIsNewSystemDefinition) {
			// Starting from the input's definition discards any unsaved edits held in the working
			// copy.
			fSystemDefinition = fEditorInput.getSystemDefinition();
			try {
				ISystemDefinitionModelClient builderClient = ClientFactory
						.getSystemDefinitionModelClient(getTeamRepository());
				ISystemDefinition systemDefinition;

				systemDefinition = builderClient
						.fetchSystemDefinitionComplete(fSystemDefinition, true, monitor);
				fSystemDefinition = (ISystemDefinition) systemDefinition.getWorkingCopy();
				// this causes the page controls to update with the fetched definition
				updatePageWorkingCopies((ILanguageDefinition) fSystemDefinition);

				// Update the working copy in any History page in case need to
				// update the page content on activation.
				setWorkingCopyForHistory();

			} catch (TeamRepositoryException e) {
				// On failure, the error is only printed and fSystemDefinition is left as the
				// input's definition.
				e.printStackTrace();
			}

		}

	}

	protected void definePages(ILanguageDefinition languageDefinition) {
		for (ILanguageExtensionEditorPage languageExtensionEditorPage : languageExtensionEditorPageList) {
			// Pages already in the editor are skipped, and initialize runs before visibility and
			// requirement are checked.
			if (languageExtensionEditorPage != null && !pages.contains(languageExtensionEditorPage)) {
				languageExtensionEditorPage.initialize(this);
				if (languageExtensionEditorPage.isVisible()
						&& languageExtensionEditorPage.isRequired(fSystemDefinition)) {
					try {
						languageExtensionEditorPage.setWorkingCopy(fSystemDefinition);
						// Inserting at pages.size() - 1 puts the new page before the last page,
						// which is the history page that addPages adds at the end.
						addPage(pages.size() - 1, languageExtensionEditorPage);
					} catch (PartInitException exception) {
						ZDefUIPlugin.log(exception);
					}
				}
			}
		}

	}

	protected void removePages(ILanguageDefinition langDef) {
		// The loop walks a copy of pages because removePage changes the list during iteration.
		for (Object page : new Vector<Object>(pages)) {
			if (page instanceof ILanguageExtensionEditorPage) {
				ILanguageExtensionEditorPage languageExtensionEditorPage = (ILanguageExtensionEditorPage) page;
				if (languageExtensionEditorPage.isVisible()
						&& languageExtensionEditorPage.isRequired(fSystemDefinition)) {
					continue;
				}
				// Reached when an extension page is either not visible or not required by the
				// current definition.
				removePage(pages.indexOf(page));
			}

		}
	}

	protected void updatePageWorkingCopies(ILanguageDefinition langDef) {
		if (genEd != null) {
			genEd.setWorkingCopy(langDef);
		}
		if (scannerEd != null) {
			scannerEd.setWorkingCopy(langDef);
		}

		for (Object page : pages) {
			if (page instanceof ILanguageExtensionEditorPage) {
				ILanguageExtensionEditorPage languageExtensionEditorPage = (ILanguageExtensionEditorPage) page;
				// The second cast means extension pages must also extend
				// AbstractLanguageDefinitionItemEditorPage.
				AbstractLanguageDefinitionItemEditorPage aPage = (AbstractLanguageDefinitionItemEditorPage) page;
				if (languageExtensionEditorPage.isVisible()
						&& languageExtensionEditorPage.isRequired(fSystemDefinition)) {
					aPage.setWorkingCopy(langDef);
				}
			}

		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor#addPages()
	 */
	protected void addPages() {
		try {

			// The general page sits at index 0 and the scanner page at index 1; getHelpId and
			// pageChange depend on this order.
			genEd = new GeneralLanguageDefinitionEditorPage("general", Messages.LanguageDefinitionEditor_GENERAL_TAB); //$NON-NLS-1$
			genEd.initialize(this);
			genEd.setWorkingCopy(fSystemDefinition);
			addPage(genEd);

			scannerEd = new ScannerLanguageDefinitionEditorPage("scanners", Messages.LanguageDefinitionEditor_SCANNERS_TAB); //$NON-NLS-1$
			scannerEd.initialize(this);
			scannerEd.setWorkingCopy(fSystemDefinition);
			addPage(scannerEd);

			languageExtensionEditorPageList = LanguageExtensionEditorFactory.getInstance()
					.getLanguageExtensionEditors("zos");
			// Only non-null pages that are visible for this repository and required by the
			// definition are added, after the scanner page.
			for (ILanguageExtensionEditorPage languageExtensionEditorPage : languageExtensionEditorPageList) {
				if (languageExtensionEditorPage != null && languageExtensionEditorPage.isVisible(fTeamRepository)
						&& languageExtensionEditorPage.isRequired(fSystemDefinition)) {
					languageExtensionEditorPage.initialize(this);
					languageExtensionEditorPage.setWorkingCopy(fSystemDefinition);
					addPage(languageExtensionEditorPage);
				}
			}
		} catch (PartInitException exception) {
			// A PartInitException stops the remaining extension pages from being added, but the
			// history page is still added below.
			ZDefUIPlugin.log(exception);
		}
		addHistoryPage();
	}

	@Override
	protected void pageChange(int newPageIndex) {
		// The scanner page refreshes its dependency-types control each time it becomes the active
		// page, before the base class switches pages.
		if (newPageIndex == 1) { // Scanners page
			scannerEd.refreshDependencyTypesControl();
		}

		super.pageChange(newPageIndex);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor#validate( )
	 */
	protected boolean validate() {
		// store the validation results in this hierarchy
		boolean isValid = true;

		// Check name/id.
		if (fSystemDefinitionIdText.getText().trim().equals("")) { //$NON-NLS-1$
			addErrorMessage(fSystemDefinitionIdText, Messages.LanguageDefinitionEditor_ID_MUST_NOT_BE_EMPTY,
					fSystemDefinitionIdText);
			isValid = false;
		} else {
			removeErrorMessage(fSystemDefinitionIdText, fSystemDefinitionIdText);
		}
		// validate each page
		for (Object p : pages) {
			AbstractLanguageDefinitionItemEditorPage page = (AbstractLanguageDefinitionItemEditorPage) p;
			if (!page.validate()) {
				isValid = false;
			}
		}

		return isValid;
	}

	/**
	 * Returns the live map rather than a copy, and the setter replaces the reference rather than
	 * copying entries.
	 */
	public Map<String, String> getTranslatorCache() {
		return fTranslatorCache;
	}

	public void setTranslatorCache(Map<String, String> fTranslatorCache) {
		this.fTranslatorCache = fTranslatorCache;
	}
}
