/*
 * Provides the base for build result editor pages that build their body lazily and can show an
 * error panel in place of their normal content. createFormContent sets the grid layout of the form
 * body and calls refreshContents. refreshContents makes a fresh container and fills it with the
 * error view when setPageError has supplied a message, or else with the subclass's
 * createPageContent; it then clears the needs-creation flag so later calls do nothing.
 * disposeContents tears the container down and resets the dirty, save and error state, so the next
 * refreshContents rebuilds from scratch. The save methods keep the dirty and save-result flags,
 * and the message methods forward to the owning editor.
 */
package com.ibm.team.build.internal.ui.editors.result;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.ui.editors.result.IBuildResultContext;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class InternalBuildResultPage extends FormPage {
	
	private BuildResultEditor fBuildResultEditor;
	private Composite fContentContainer;
	private Composite fErrorDetailsArea;
	/**
	 * Starts true so the first refreshContents builds the page; refreshContents sets it false, and
	 * disposeContents or setNeedsContentRefreshed set it back to true to force a rebuild.
	 */
	protected boolean fNeedsContentCreated = true;
	private boolean fDirty = false;
	private boolean fSaveSucceeded = false;
	
	/**
	 * A non-null message makes refreshContents show the error view instead of createPageContent;
	 * the exception supplies the stack trace for the details text.
	 */
	protected String fPageErrorMessage;
	protected Exception fPageError;
	protected Label fErrorLabel;
	protected Text fErrorDetails;
	protected Button fDetailsButton;

	private final IBuildResultContext fBuildResultContext;
	private final String[] fContributionIds;

	public InternalBuildResultPage(BuildResultEditor editor, String id, String title, String[] contributionIds, IBuildResultContext buildResultContext) {
		super(editor, id, title);
		fBuildResultEditor = editor;
		this.fContributionIds = contributionIds;
		this.fBuildResultContext = buildResultContext;
	}
	
	/**
	 * Only stores the error. It takes effect the next time contents are created, so it must be
	 * called before refreshContents, or after disposeContents on an already built page. The
	 * parameter shadows the field, which is why the assignment uses this.
	 */
	public void setPageError(String errorMessage, Exception fPageError) {
		this.fPageErrorMessage = errorMessage;
		this.fPageError = fPageError;
	}

	public IBuildResultContext getBuildResultContext() {
		return fBuildResultContext;
	}
	protected String[] getContributionIds() {
		return fContributionIds;
	}
	/**
	 * Clearing the error here means the rebuilt page shows its normal content unless setPageError
	 * is called again before the next refreshContents.
	 */
	public void disposeContents() {
		if (fContentContainer != null) {
			fContentContainer.dispose();
			fContentContainer = null;
		}
		fDirty = false;
		fSaveSucceeded = false;
		fNeedsContentCreated = true;
		fPageError = null;
		fPageErrorMessage = null;
	}

	/**
	 * Creates the page contents if they need to be created.
	 * @return whether the page's contents were created or not.
	 */
	public boolean refreshContents() {
		// The page is already built, so the current container is left untouched and false is
		// returned.
		if (!fNeedsContentCreated) {
			return false;
		}
		fContentContainer = createContentContainer();
		if (fPageErrorMessage != null) {
			createErrorContent(fContentContainer);
		} else {
			createPageContent(fContentContainer);
		}
		fNeedsContentCreated = false;
		return true;
	}

	public void setNeedsContentRefreshed(boolean needsRefreshed) {
		fNeedsContentCreated = needsRefreshed;
	}
	
	public final boolean needsContentCreated() {
		return fNeedsContentCreated;
	}

	@Override
	protected final void createFormContent(IManagedForm managedForm) {
		// Only BuildResultPage instances get 10-pixel margins; every other page keeps the SWT
		// default margins.
		if (this instanceof BuildResultPage) {
			GridLayoutFactory.swtDefaults()
			.margins(10, 10)
			.applyTo(managedForm.getForm().getBody());
		} else {
			GridLayoutFactory.swtDefaults()
			.applyTo(managedForm.getForm().getBody());
		}
		// refreshContents calls getManagedForm, so contents can be built only from here on, once
		// the form exists.
		refreshContents();
	}

	protected Composite getContentContainer() {
		return fContentContainer;
	}
	
	/**
	 * Lays out three columns: the error icon, the wrapping message and the details button. A
	 * fourth child spans all three and later holds the stack trace text.
	 */
	protected void createErrorContent(Composite parent) {
		parent.setLayout(new GridLayout(3, false));
		parent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label image = new Label(parent, SWT.NONE);
		image.setBackground(parent.getBackground());
		Image errorIcon = Display.getDefault().getSystemImage(SWT.ICON_ERROR);
		// If getSystemImage returns null, the label stays empty but still takes the first grid
		// cell, so the message and button keep their columns.
		if (errorIcon != null) {
			errorIcon.setBackground(image.getBackground());
			image.setImage(errorIcon);
			image.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_BEGINNING));
		}
		
		fErrorLabel = new Label(parent, SWT.WRAP);
		fErrorLabel.setBackground(parent.getBackground());
		// Relies on refreshContents having taken this path only when the message is non-null.
		fErrorLabel.setText(fPageErrorMessage);
		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gd.horizontalIndent = 5;
		fErrorLabel.setLayoutData(gd);
		
		fDetailsButton = new Button(parent, SWT.PUSH);
		fDetailsButton.setText(IDialogConstants.SHOW_DETAILS_LABEL);
		fDetailsButton.setBackground(parent.getBackground());
		fDetailsButton.setLayoutData(new GridData(SWT.END, SWT.BEGINNING, false, false));
		fDetailsButton.addSelectionListener(getDetailsButtonSelectionListener());
		
		//placeholder
		fErrorDetailsArea = new Composite(parent, SWT.NONE);
		gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 3;
		fErrorDetailsArea.setLayoutData(gd);
		fErrorDetailsArea.setBackground(parent.getBackground());
		fErrorDetailsArea.setLayout(new FillLayout());
	}
	
	protected SelectionListener getDetailsButtonSelectionListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateDetailsText();
			}
		};
	}
	
	/**
	 * Toggles the details. With no text shown, it creates the read-only trace text and relabels
	 * the button "hide". Otherwise it disposes the text and restores the "show" label.
	 * layout(true) is needed so the newly added Text gets sized within the area.
	 */
	private void updateDetailsText() {
		if (fErrorDetails == null) {
			fDetailsButton.setText(IDialogConstants.HIDE_DETAILS_LABEL);
			Text text = new Text(fErrorDetailsArea, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER | SWT.READ_ONLY | SWT.H_SCROLL);
			text.setText(getStackTrace(fPageError));
			text.setBackground(text.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			fErrorDetails = text;
			fErrorDetailsArea.layout(true);
		} else {
			fErrorDetails.dispose();
			fErrorDetails = null;
			fDetailsButton.setText(IDialogConstants.SHOW_DETAILS_LABEL);
		}
	}
	
	/**
	 * Prints the full trace, including causes, into an in-memory writer and returns it as one
	 * string.
	 */
	protected String getStackTrace(Throwable t) {
	    final StringWriter swriter = new StringWriter();
	    final PrintWriter pwriter = new PrintWriter(swriter);
	    t.printStackTrace(pwriter);
	    pwriter.flush();
	    pwriter.close();
	    return swriter.toString();
	}
	
	protected abstract void createPageContent(Composite container);
	
	/**
	 * The border style applies to the widgets this toolkit creates afterwards. The container grabs
	 * both directions so it fills the form body.
	 */
	private Composite createContentContainer() {
		FormToolkit toolkit = getManagedForm().getToolkit();
		toolkit.setBorderStyle(SWT.BORDER);
		
		Composite container = toolkit.createComposite(getManagedForm().getForm().getBody());
		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);
		return container;
	}

	
	/**
	 * If saveContributions throws, the flags below are not updated: the page stays dirty and
	 * checkSaveSuccessful reports false.
	 */
	protected final void save(IProgressMonitor monitor) throws TeamRepositoryException {
		saveContributions(monitor);
		fDirty = false;
		fSaveSucceeded = true;
	}
	
	/**
	 * Returns whether the previous save attempt was successful
	 * @return
	 */
	protected boolean checkSaveSuccessful() {
		// A one-shot read: a second call returns false until another save succeeds.
		boolean wasSaveSuccessful = fSaveSucceeded;
		fSaveSucceeded = false;
		return wasSaveSuccessful;
	}

	/**
	 * Save the contents of this page 
	 * 
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	protected void saveContributions(IProgressMonitor monitor) throws TeamRepositoryException {
	}
/**
	 * Performs any processing necessary after the save
	 */
	public void postSave() {
	}
	
	public boolean isDirty() {
		return fDirty;
	}

	/**
	 * Tells the editor so its dirty state in the UI updates. Only save and disposeContents clear
	 * the flag again.
	 */
	public void setDirtyFlag() {
		fDirty = true;
		fBuildResultEditor.fireDirtyPropertyChangeEvent();
		
	}

	/**
	 * The default accepts every page; subclasses override this to block saving.
	 */
	public boolean validate() {
		return true;
	}
	
	public IBuildResult getBuildResultWorkingCopy() {
		return fBuildResultContext.getBuildResultWorkingCopy();
	}

	protected void setHeaderBusy(boolean isBusy) {
		// The cast assumes the editor passed to the constructor, a BuildResultEditor, is the one
		// FormPage returns.
		BuildResultEditor editor = ((BuildResultEditor) getEditor());
		editor.setBusy(isBusy);
	}
	public void addWarningMessage(Object key, String message, Control control) {
		// Passes this page's index so the editor can tie the message to this page.
		fBuildResultEditor.addWarningMessage(key, message, control, getIndex());
	}

	public void addErrorMessage(Object key, String message, Control control) {
		fBuildResultEditor.addErrorMessage(key, message, control, getIndex());
	}

	/**
	 * Unlike the Control variant, this passes neither a control nor the page index.
	 */
	public void addErrorMessage(Object key, String message, IStatus status) {
		fBuildResultEditor.addErrorMessage(key, message, status);
	}

	/**
	 * Removal goes by key alone, so error and warning messages are removed the same way.
	 */
	public void removeErrorMessage(Object key, Control control) {
		removeMessage(key, control);
	}

	public void removeErrorMessage(Object key) {
		removeMessage(key);
	}

	public void removeMessage(Object key) {
		fBuildResultEditor.removeMessage(key);
	}

	public void removeMessage(Object key, Control control) {
		fBuildResultEditor.removeMessage(key, control);
		
	}
	
	
}
