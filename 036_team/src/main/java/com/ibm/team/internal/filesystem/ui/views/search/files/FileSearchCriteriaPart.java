/*
 * Builds the file search form in two groups and converts it to FileSearchCriteria. The first group
 * holds where to search (repository, location and component); the second holds the search filter
 * (name or pattern, case sensitivity and maximum results). Every edit of the name or max-results
 * text, and every location or component change, re-runs validateSearchDialog. That method
 * publishes one status into fileSearchCriteriaValidation, which is registered with the base
 * class's validation status. Patterns made only of wildcards are rejected, and max results must be
 * an integer from 1 to 2048. A repository change re-adds and selects the special "one" location
 * node and the "any" component node.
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

/**
 * Prompts a user for file search criteria
 *
 */
public class FileSearchCriteriaPart extends AbstractSearchCriteriaPart {
	/**
	 * Starts at OK; because the constructor adds it to the base validation status, each setValue
	 * here feeds the part's overall validation.
	 */
	private WritableValue fileSearchCriteriaValidation = new WritableValue(Status.OK_STATUS, IStatus.class);

    /**
     * In this class it is used only as the fallback in getResult when the max-results text is not
     * an integer.
     */
    public static final int DEFAULT_MAX_RESULTS = 50;
    /**
     * Inclusive upper bound for max results, also shown in the validation message.
     */
    public static final int HIGHEST_MAX_VALUE = 2048;

    /**
     * Names made only of stars, such as "*" or "***".
     */
    public static final String ALL_STAR_PATTERN = "^\\*+$"; //$NON-NLS-1$

    /**
     * Stars, then optional dots, then any mix of stars and question marks, such as "*.*", "*." or
     * "*?".
     */
    public static final String ALL_FILE_PATTERN = "^\\*+\\.*[\\*\\?]*$"; //$NON-NLS-1$

    /**
     * Runs that each start with question marks followed by at least one star, such as "?*" or
     * "??*?"; "?" alone does not match.
     */
    public static final String STAR_QUESTIONMARK_ONLY = "^((\\?+)(\\*+)([\\?\\*]*))+$"; //$NON-NLS-1$

    private Text fullOrPartialFileName;
    private Text maxSearchResultText;
    private Button caseSensitiveCheckBox;
	/**
	 * Mirror of the check box, refreshed by its listener and once at the end of the constructor;
	 * getResult reads this field, not the widget.
	 */
	private boolean caseSensitive = false;
	/**
	 * Raw, untrimmed copy of the name text, updated by its modify listener; it is trimmed only
	 * where it is read.
	 */
	private String fileNamePattern = ""; //$NON-NLS-1$

    public FileSearchCriteriaPart(IControlSite site, FileSearchCriteria input) {
        super(site, input);

        WidgetFactoryContext context = site.getContext();
        Composite parent = site.getParent();
        MnemonicGenerator mnemonics = context.getMnemonics();

        // Shared template with a width hint of 300 and a default height; each use calls copy()
        // before span, so the template itself stays unchanged.
        GridDataFactory dynamicData = GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(300, -1);

        // Search context group
        final Preferences prefs = getConfigPrefs();
        WidgetToolkit toolkit = context.getToolkit();

        Group whereToSearch = new Group(parent, SWT.NONE);
        whereToSearch.setText(Messages.ChangeSetSearchCriteriaPart_contextGroup);

        createRepoLabel(whereToSearch, context);
        // The repository combo gets a "repository" child node, while the max-results value is read
        // from the parent node.
        createRepositoryCombo(whereToSearch, prefs.node("repository"), context); //$NON-NLS-1$
         dynamicData.copy().span(2, 1).applyTo(getRepositoryCombo().getControl());

        createLocationLabel(whereToSearch, context);
        createLocationCombo(whereToSearch, context, 36);
         dynamicData.copy().span(2, 1).applyTo(getLocationCombo().getControl());

        createComponentLabel(whereToSearch, context);
        createComponentCombo(whereToSearch, context, 1);
         dynamicData.copy().span(2, 1).applyTo(getComponentCombo().getControl());

        Dialog.applyDialogFont(whereToSearch);
        // Three columns: a label, then a control that spans the other two.
        GridLayoutFactory.fillDefaults().numColumns(3).extendedMargins(LayoutConstants2.getGroupMargins()).generateLayout(whereToSearch);

        // 'Search Filter' group
        Group searchFilter = new Group(parent, SWT.NONE);
        searchFilter.setText(Messages.FileSearchCriteria_searchFilterGrp);

        toolkit.createLabel(searchFilter, mnemonics.generate(Messages.BaslineSearchCriteriaPart_nameOrPatternFieldLabel));
        fullOrPartialFileName = toolkit.createText(searchFilter, ""); //$NON-NLS-1$
         dynamicData.copy().span(2, 1).applyTo(fullOrPartialFileName);

        caseSensitiveCheckBox = toolkit.createButton(searchFilter, mnemonics.generate(Messages.FileSearchCriteriaPart_fileCaseSensitive), SWT.CHECK);
        caseSensitiveCheckBox.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                super.widgetSelected(e);
                updateCaseSensitiveCheckBox();
            }
        });
        GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(false, true).applyTo(caseSensitiveCheckBox);
        // The check box has no label of its own and spans all three columns.
        GridDataFactory.generate(caseSensitiveCheckBox, 3, 1);

        toolkit.createLabel(searchFilter, mnemonics.generate(Messages.AbstractSearchCriteriaPart_1));
        maxSearchResultText = createMaxResultText(searchFilter, prefs, context);
         dynamicData.copy().span(2, 1).applyTo(maxSearchResultText);

        Dialog.applyDialogFont(searchFilter);
        GridLayoutFactory.fillDefaults().numColumns(3).extendedMargins(LayoutConstants2.getGroupMargins()).generateLayout(searchFilter);

        Dialog.applyDialogFont(parent);
        GridLayoutFactory.fillDefaults().generateLayout(parent);

        // The owner and the last argument are null.
        initialize(input.getRepo(), input.getComponentHandle(), input.getWorkspaceHandle(), null, null);

        // Registered before the first validateSearchDialog call, so the initial status already
        // reaches the base validation.
        getValidationStatus().addStatus(fileSearchCriteriaValidation);

        // Add listeners to monitor user inputs
        fullOrPartialFileName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Stored untrimmed; an all-space entry still counts as non-empty here if
				// StringUtils.isEmpty does not trim.
				fileNamePattern = fullOrPartialFileName.getText();
				validateSearchDialog(true);
			}
		});

        maxSearchResultText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                validateSearchDialog(true);
            }
           });
        // Passing false shows the page description instead of field errors before the user has
        // typed anything.
        validateSearchDialog(false);
        updateCaseSensitiveCheckBox();

    }

    @Override
    public Label createLocationLabel(Composite parent, WidgetFactoryContext context) {
    	return context.getToolkit().createLabel(parent, context.getMnemonics().generate(Messages.FileSearchCriteriaPart_fileLocationFieldLabel));
    }

    @Override
    public Text createMaxResultText(Composite parent, Preferences maxResultsPrefs, WidgetFactoryContext context) {
		// Falls back to "100" when no value is stored, which differs from DEFAULT_MAX_RESULTS.
		String maxResults = maxResultsPrefs.get("maxResults", "100"); //$NON-NLS-1$ //$NON-NLS-2$
		return context.getToolkit().createText(parent, maxResults);
	}

    protected void updateCaseSensitiveCheckBox() {
		caseSensitive = caseSensitiveCheckBox.getSelection();
	}

    @Override
	public void componentComboSelectionChanged() {
		super.componentComboSelectionChanged();
		validateSearchDialog(true);
	}

	@Override
	public void locationComboSelectionChanged() {
		super.locationComboSelectionChanged();
		// Once a real location is selected, the special single node is removed so it cannot be
		// picked again.
		if(getLocationCombo() != null && getLocationCombo().getSelectedLocation() != null
				&& getLocationCombo().isOneNodePresent()) {
			getLocationCombo().removeSpecialNode(getLocationCombo().getSpecialNodeText());
		}
		validateSearchDialog(true);
	}

	protected IEclipsePreferences getConfigPrefs() {
        return new ConfigurationScope().getNode("com.ibm.team.filesystem.ide.ui/" + getClass().getName()); //$NON-NLS-1$
    }

	@Override
	public void updateRepository(ITeamRepository repository) {
	    super.updateRepository(repository);
	    if (getLocationCombo() != null) {
	        // After the base update, the special nodes are added back and selected, so both combos
	        // return to their default entries.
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
		// Builds the criteria from the current widgets without re-checking validation; a null
		// workspace or component handle means nothing usable was chosen in that combo.
		return new FileSearchCriteria(getRepository(),
				getWorkspaceHandleFromLocationComboSelection(),
				getComponentHndlFromComponentComboSelection(),
				getFileNamePattern(),
				isCaseSensitiveCheckBoxEnabled(),
				getMaxResults(getMaxResultsText(), DEFAULT_MAX_RESULTS));
	}

	private IWorkspaceHandle getWorkspaceHandleFromLocationComboSelection() {
    	ContextWrapper ctxWrapper = getLocationCombo().getSelectedLocation();
    	// The context handle is cast to IWorkspaceHandle, so the selected location must be a
    	// workspace.
    	return ctxWrapper != null ? (IWorkspaceHandle) ctxWrapper.getContextHandle() : null;
    }

	private IComponentHandle getComponentHndlFromComponentComboSelection() {
		ComponentWrapper componentWrapper = getComponentCombo().getComponent();
		return componentWrapper != null ? (IComponentHandle) componentWrapper.getLocator().toHandle() : null;
	}

	private String getFileNamePattern() {
		// An empty pattern becomes null; otherwise it is trimmed, so " *.java " becomes "*.java".
		return StringUtils.isEmpty(fileNamePattern) ? null : fileNamePattern.trim();
	}

	private boolean isCaseSensitiveCheckBoxEnabled() {
		return caseSensitive;
	}

	/**
	 * Non-numeric text such as "abc" is logged and gives defaultMax (50). Numeric text outside
	 * 1..2048, such as "0" or "5000", is returned as parsed, since only validateSearchDialog
	 * checks the range.
	 */
	private int getMaxResults(Text maxResultTxt, int defaultMax) {
		int maxResults = defaultMax;
		String maxResltTxt = maxResultTxt.getText().trim();
		try {
			maxResults = Integer.parseInt(maxResltTxt);
        } catch (NumberFormatException e) {
        	// Use default
			StatusUtil.log(this, e);
        }
		return maxResults;
	}

	/**
	 * The checks run in a fixed order and each failure overwrites the status, so only the last
	 * failing check is shown. For example, no repository selected plus a max of "0" reports the
	 * max-results message.
	 */
	public void validateSearchDialog(boolean showErrorIcon) {
		IStatus status = Status.OK_STATUS;
		if (showErrorIcon) {
			boolean repoSelected = getRepositoryCombo() != null && getRepositoryCombo().getRepository() != null;
			boolean locationSelected = getLocationCombo() != null && getLocationCombo().getSelectedLocation() != null;
			boolean isFileNamePatternEmpty = StringUtils.isEmpty(fileNamePattern);
			String maxResultText = maxSearchResultText.getText().trim();
			if (!repoSelected)
				status = StatusUtil.newStatus(this, IStatus.ERROR, Messages.RepositoryCombo_5);
			if (!locationSelected)
				status = StatusUtil.newStatus(this, IStatus.ERROR, Messages.AddComponentFromWorkspacePage1_description);
			// The pattern is only tested against the wildcard rules when it is non-empty.
			if (isFileNamePatternEmpty) {
				status = StatusUtil.newStatus(this, IStatus.ERROR, Messages.FileSearchCriteriaPart_fileNamePatternMissing);
			} else if (isInvalidPattern(fileNamePattern)) {
				status = StatusUtil.newStatus(this, IStatus.ERROR, Messages.FileSearchCriteriaPart_fileNamePatternInvalid);
			}
			if (isInvalidMaxResult(maxResultText)) {
				// Binds the field label and the 2048 limit into the range message.
				String error = NLS.bind(Messages.AbstractSearchCriteriaPart_0, Messages.AbstractSearchCriteriaPart_2, HIGHEST_MAX_VALUE);
				status = StatusUtil.newStatus(this, IStatus.ERROR, error);
			}
		}
		// Render page description with right kind of icon.
		if (!showErrorIcon)
			status = StatusUtil.newStatus(this, IStatus.ERROR, -1163014131, Messages.ChangeSetSearchCriteriaWizardPage_pageDescription);
		fileSearchCriteriaValidation.setValue(status);
	}

	/**
	 * Returns true when the trimmed name matches any of the three wildcard-only patterns. For
	 * example, "*", "*.*" and "?*" are invalid, while "*.java" and "a*" are valid.
	 */
	private static boolean isInvalidPattern(String fileNamePattern) {
		String name = fileNamePattern.trim();
		//Return if it does not match below patterns
		if (!name.matches(ALL_STAR_PATTERN) && !name.matches(ALL_FILE_PATTERN) && !name.matches(STAR_QUESTIONMARK_ONLY)) {
			return false;
		}
		return true;
	}

	/**
	 * Empty, non-integer and out-of-range text all count as invalid: "2048" passes, "0" and "2049"
	 * fail, and "99999999999" overflows int and fails through NumberFormatException.
	 */
	private static boolean isInvalidMaxResult(String mxResult) {
		if (StringUtils.isEmpty(mxResult))
			return true;
		try {
			int i = Integer.parseInt(mxResult);
			return !((i >= 1 && i <= HIGHEST_MAX_VALUE));
		} catch (NumberFormatException e) {
			return true;
		}
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
		// Each widget is touched only if it exists and is not disposed, since setEnabled on a
		// disposed SWT widget throws.
		if (fullOrPartialFileName != null && !fullOrPartialFileName.isDisposed())
			fullOrPartialFileName.setEnabled(isEnabled);
		if (caseSensitiveCheckBox != null && !caseSensitiveCheckBox.isDisposed())
			caseSensitiveCheckBox.setEnabled(isEnabled);
	}

}
