/*
 * Builds the file search form: a location group with repository, location and component combos,
 * and a filter group with a name pattern field, a case sensitive checkbox and a result limit
 * field. Text edits and combo selections call validateSearchDialog, which writes an IStatus into a
 * WritableValue registered with the inherited validation status. Switching repository re-adds and
 * selects special nodes in the location and component combos, and the first real location choice
 * removes the special location node again. getResult reads the combos, the cached pattern and case
 * flag, and the limit text into a new FileSearchCriteria.
 */
package com.ibm.team.internal.filesystem.ui.views.search.files;

import com.ibm.team.filesystem.common.internal.util.StringUtils;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContextWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.AbstractSearchCriteriaPart;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.LayoutConstants2;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.osgi.service.prefs.Preferences;

public class FileSearchCriteriaPart extends AbstractSearchCriteriaPart {

	/**
	 * Holds the latest status from validateSearchDialog; the constructor adds it to
	 * getValidationStatus so it takes part in the page validation.
	 */
	private WritableValue fileSearchCriteriaValidation = new WritableValue(Status.OK_STATUS, IStatus.class);
	public static final int DEFAULT_MAX_RESULTS = 50;
	public static final int HIGHEST_MAX_VALUE = 2048;
	/**
	 * Patterns that isInvalidPattern rejects, tested against the trimmed text. This one matches
	 * only stars, such as * or ***.
	 */
	public final static String ALL_STAR_PATTERN = "^\\*+$"; //$NON-NLS-1$
	/**
	 * Matches one or more stars, optional dots, then only stars or question marks, such as *.*, *.
	 * or *.?; *.java does not match because letters fall outside the final class.
	 */
	public final static String ALL_FILE_PATTERN = "^\\*+\\.*[\\*\\?]*$"; //$NON-NLS-1$
	/**
	 * Matches repeats of question marks followed by at least one star and further stars or
	 * question marks, such as ?* or ??*?; a lone ? does not match because a star is required.
	 */
	public final static String STAR_QUESTIONMARK_ONLY = "^((\\?+)(\\*+)([\\?\\*]*))+$"; //$NON-NLS-1$	
	
	private Text fullOrPartialFileName;
	private Text maxSearchResultText;
	private Button caseSensitiveCheckBox;
	/**
	 * Cached copies of the checkbox state and the name field text, updated by their listeners and
	 * read by getResult and validation.
	 */
	private boolean caseSensitive = false;
	private String fileNamePattern = ""; //$NON-NLS-1$

	public FileSearchCriteriaPart(IControlSite controlSite, FileSearchCriteria input) {
		super(controlSite, input);
		WidgetFactoryContext widgetFactoryContext = controlSite.getContext();
		WidgetToolkit toolkit = widgetFactoryContext.getToolkit();

		Composite parent = controlSite.getParent();
		MnemonicGenerator mnemonicGenerator = widgetFactoryContext.getMnemonics();
		// Shared layout data that fills the row horizontally with a 300 pixel width hint; each use
		// copies it before setting a span, so the shared instance is not changed.
		GridDataFactory singleSpanGD = GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(300, SWT.DEFAULT);

		// Preferences come from the configuration scope node built in getConfigPrefs; the
		// repository combo is given its own child node.
		Preferences root = getConfigPrefs();
		
		// Location group
		Group group = new Group(parent, SWT.NONE);
		group.setText(Messages.ChangeSetSearchCriteriaPart_contextGroup);

		createRepoLabel(group, widgetFactoryContext);
		createRepositoryCombo(group, root.node("repository"), widgetFactoryContext); //$NON-NLS-1$
		// Each combo spans two of the three grid columns, with its label taking the first.
		singleSpanGD.copy().span(2, 1).applyTo(getRepositoryCombo().getControl());

		// Repository Location
		createLocationLabel(group, widgetFactoryContext);
		createLocationCombo(group, widgetFactoryContext, 36);
		singleSpanGD.copy().span(2, 1).applyTo(getLocationCombo().getControl());

		// component group
		createComponentLabel(group, widgetFactoryContext);
		createComponentCombo(group, widgetFactoryContext, 1);
		singleSpanGD.copy().span(2, 1).applyTo(getComponentCombo().getControl());

		Dialog.applyDialogFont(group);
		GridLayoutFactory.fillDefaults().numColumns(3).extendedMargins(LayoutConstants2.getGroupMargins()).generateLayout(
				group);

		group = new Group(parent, SWT.NONE);
		group.setText(Messages.FileSearchCriteria_searchFilterGrp);
		
	
		// full or partial file name text box
		toolkit.createLabel(group, mnemonicGenerator.generate(Messages.BaslineSearchCriteriaPart_nameOrPatternFieldLabel));
		fullOrPartialFileName = toolkit.createText(group, ""); //$NON-NLS-1$
		singleSpanGD.copy().span(2, 1).applyTo(fullOrPartialFileName);

		// case sensitive check box
		caseSensitiveCheckBox = toolkit.createButton(group, 
				mnemonicGenerator.generate(Messages.FileSearchCriteriaPart_fileCaseSensitive), SWT.CHECK);
		caseSensitiveCheckBox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				super.widgetSelected(e);
				updateCaseSensitiveCheckBox();
			}
		});		
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, true).applyTo(caseSensitiveCheckBox);
		// The checkbox spans all three columns of the filter group.
		GridDataFactory.generate(caseSensitiveCheckBox, 3, 1);

		// max search result text box
		toolkit.createLabel(group, mnemonicGenerator.generate(Messages.AbstractSearchCriteriaPart_1));
		maxSearchResultText = createMaxResultText(group, root, widgetFactoryContext);
		singleSpanGD.copy().span(2, 1).applyTo(maxSearchResultText);

		Dialog.applyDialogFont(group);
		GridLayoutFactory.fillDefaults().numColumns(3).extendedMargins(LayoutConstants2.getGroupMargins()).generateLayout(
				group);
		
		Dialog.applyDialogFont(parent);
		GridLayoutFactory.fillDefaults().generateLayout(parent);
		// Seeds the combos from the input criteria once all widgets exist.
		initialize(input.getRepo(), input.getComponentHandle(), input.getWorkspaceHandle(), null, null);

		getValidationStatus().addStatus(fileSearchCriteriaValidation);
		// The pattern listener caches the raw text before validating, because validateSearchDialog
		// reads the cached field rather than the widget.
		fullOrPartialFileName.addModifyListener(new ModifyListener() { 
			public void modifyText(ModifyEvent e) {
				fileNamePattern = fullOrPartialFileName.getText();
				validateSearchDialog(true);
			}});
		maxSearchResultText.addModifyListener(new ModifyListener() { 
			public void modifyText(ModifyEvent e) {
				validateSearchDialog(true);
			}});
		// The initial false call skips the field checks and stores an error status carrying the
		// page description, so the page starts in an error state until a listener validates with
		// true.
		validateSearchDialog(false);
		// Syncs caseSensitive with the checkbox's initial selection.
		updateCaseSensitiveCheckBox();
	}
	
	/**
	 * override the parent label text
	 */
	@Override
	public Label createLocationLabel(Composite group, WidgetFactoryContext widgetFactoryContext){

		return widgetFactoryContext.getToolkit().createLabel(
				group,
				widgetFactoryContext.getMnemonics().generate(Messages.FileSearchCriteriaPart_fileLocationFieldLabel));
	}
	
	@Override
	public Text createMaxResultText(Composite parent, Preferences root, WidgetFactoryContext widgetFactoryContext) {
		// Falls back to 100 when no maxResults preference is stored; DEFAULT_MAX_RESULTS applies
		// only later, when the text cannot be parsed.
		String maxResults = root.get("maxResults", "100"); //$NON-NLS-1$ //$NON-NLS-2$
		
		return widgetFactoryContext.getToolkit().createText(parent, maxResults);
	}
	
	protected void updateCaseSensitiveCheckBox() {
		this.caseSensitive = this.caseSensitiveCheckBox.getSelection();
	}
	
	@Override
	public void componentComboSelectionChanged() {
		super.componentComboSelectionChanged();
		validateSearchDialog(true);
	}
	
	@Override
	public void locationComboSelectionChanged() {
		super.locationComboSelectionChanged();
		// make the special location nodes disappear after the first user selection
		if (getLocationCombo() != null && getLocationCombo().getSelectedLocation() != null && getLocationCombo().isOneNodePresent()) {
			getLocationCombo().removeSpecialNode(getLocationCombo().getSpecialNodeText());
		}
		validateSearchDialog(true);
	}
	
	protected IEclipsePreferences getConfigPrefs() {
		// The node path joins the plugin id with the runtime class name, so a subclass reads its
		// own preferences.
		IEclipsePreferences defaultNode = new ConfigurationScope().getNode("com.ibm.team.filesystem.ide.ui/" + getClass().getName()); //$NON-NLS-1$
		return defaultNode;
	}
	
	@Override
	public void updateRepository(ITeamRepository repository) {
		super.updateRepository(repository);
		if (getLocationCombo() != null) {
			// Each repository change re-adds and selects the special location node and the any
			// node of the component combo, resetting both selections.
			getLocationCombo().addTheOneNode();
			getLocationCombo().selectTheOneNode();
		}
		if (getComponentCombo() != null) {
			getComponentCombo().addTheAnyNode();
			getComponentCombo().selectTheAnyNode();
		}
	}
	

	@Override
	public Text getMaxResultsText() {
		return maxSearchResultText;
	}
	

	@Override
	public FileSearchCriteria getResult() {
		
		return new FileSearchCriteria(
				getRepository(), 
				getWorkspaceHandleFromLocationComboSelection(), 
				getComponentHndlFromComponentComboSelection(), 
				getFileNamePattern(), 
				isCaseSensitiveCheckBoxEnabled(), 
				getMaxResults(getMaxResultsText(), DEFAULT_MAX_RESULTS));

	}
	   
	private IWorkspaceHandle getWorkspaceHandleFromLocationComboSelection(){
	   	ContextWrapper ctxWrapper = getLocationCombo().getSelectedLocation();
	   	// Null when nothing is selected; the cast throws ClassCastException if the context handle
	   	// is not a workspace handle.
	   	return ctxWrapper != null ?(IWorkspaceHandle)ctxWrapper.getContextHandle() : null;
	}
	
	private IComponentHandle getComponentHndlFromComponentComboSelection(){
    	ComponentWrapper componentWrapper = getComponentCombo().getComponent();
    	// Null when no component wrapper is selected, which leaves the resulting criteria without
    	// a component id.
    	return componentWrapper != null ?(IComponentHandle)componentWrapper.getLocator().toHandle() : null;
	}
	
	private String getFileNamePattern(){
		// Returns null for an empty field, which the FileSearchCriteria constructor rejects with
		// IllegalArgumentException; otherwise the text is trimmed, so " *.java " becomes "*.java".
		return StringUtils.isEmpty(fileNamePattern) ? null : this.fileNamePattern.trim();
	}
	
	private boolean isCaseSensitiveCheckBoxEnabled(){
		return caseSensitive;
	}
	
	/**
	 * Unparsable text is logged and the default is used, so "abc" yields 50 with
	 * DEFAULT_MAX_RESULTS; an out-of-range number such as 5000 is returned unchanged, since only
	 * validateSearchDialog checks the range.
	 */
	private int getMaxResults(Text maxResultTxt, int defaultMax){

		int maxResults = defaultMax;
		String maxResltTxt = maxResultTxt.getText();
		
		try {
			 maxResults = Integer.parseInt(maxResltTxt);
		} catch(NumberFormatException e) {
			StatusUtil.log(this, e);
		}
		
		return maxResults;		
	}

	/**
	 * The checks run in order and each failure overwrites status, so only the last failing check's
	 * message shows: a bad limit beats a pattern error, which beats a missing location, which
	 * beats a missing repository. Example: no repository and an empty pattern shows only the
	 * missing-pattern message.
	 */
	public void validateSearchDialog(boolean showErrorIcon) {
		IStatus status = Status.OK_STATUS;
		
		if (showErrorIcon) {
			boolean repoSelected = getRepositoryCombo() != null && getRepositoryCombo().getRepository() != null;
			boolean locationSelected = getLocationCombo() != null && getLocationCombo().getSelectedLocation() != null;
			boolean isFileNamePatternEmpty = StringUtils.isEmpty(fileNamePattern);
			// The limit is read from the widget directly, while the pattern comes from the cached
			// field.
			String maxResultText = maxSearchResultText.getText().trim();
	
			if (!repoSelected) {
				status = StatusUtil.newStatus(this,IStatus.ERROR, Messages.RepositoryCombo_5);
			} 
			if (!locationSelected) {
				status = StatusUtil.newStatus(this,IStatus.ERROR, Messages.AddComponentFromWorkspacePage1_description);
			}
			if(isFileNamePatternEmpty) {
				status = StatusUtil.newStatus(this,IStatus.ERROR, Messages.FileSearchCriteriaPart_fileNamePatternMissing);
			}
			else if (isInvalidPattern(fileNamePattern)) {
				status = StatusUtil.newStatus(this,IStatus.ERROR, Messages.FileSearchCriteriaPart_fileNamePatternInvalid);
			}
			
			if (isInvalidMaxResult(maxResultText)) {
				String error = NLS.bind(Messages.AbstractSearchCriteriaPart_0, Messages.AbstractSearchCriteriaPart_2,
						HIGHEST_MAX_VALUE);
				status = StatusUtil.newStatus(this,IStatus.ERROR, error);
			}
		}
		if (showErrorIcon == false) {
			// With false the field checks above are skipped, and this error status carries the
			// page description text instead.
			status = StatusUtil.newStatus(this,IStatus.ERROR, -1163014131,Messages.ChangeSetSearchCriteriaWizardPage_pageDescription);
		}
		fileSearchCriteriaValidation.setValue(status);
	}

	private static boolean isInvalidPattern(String fileNamePattern) {
		String name = fileNamePattern.trim();
		// Rejects patterns made only of wildcards, as listed in the three constants; because of
		// the trim, " ** " is rejected too.
		if (name.matches(ALL_STAR_PATTERN) || name.matches(ALL_FILE_PATTERN) || name.matches(STAR_QUESTIONMARK_ONLY)) {
			return true;
		}
		return false;
	}
	
	private static boolean isInvalidMaxResult(String mxResult) {
		if (StringUtils.isEmpty(mxResult)) {
			return true;
		}
		int i;
		try {
			i = Integer.parseInt(mxResult);
			// Accepts 1 through 2048, the same bound as HIGHEST_MAX_VALUE in the error text; empty
			// or non-numeric text such as 12a is invalid.
			return (i < 1 || i > 2048);
		} catch (NumberFormatException e) {
			return true;
		}
	}	
}
