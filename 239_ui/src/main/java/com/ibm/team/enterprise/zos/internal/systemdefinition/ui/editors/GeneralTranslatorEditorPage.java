/*
 * Builds and runs a form editor page for a z/OS translator system definition. Each widget reads
 * its first value from the working copy in fTranslatorWorkingCopy and writes edits straight back
 * to it. createContent stacks five sections (general, call method, data sets, variables, outputs)
 * with FormLayout attachments. Most creation code reads the working copy without a null check, so
 * setWorkingCopy must store it first. The selected call method radio decides which widgets are
 * enabled and which model fields are cleared; after each change, validate turns the checks into
 * error or warning messages and the page error indicator. setWorkingCopy also posts a later
 * refresh of the concatenation, DD allocation, Ant snippet and output controls.
 */
package com.ibm.team.enterprise.zos.internal.systemdefinition.ui.editors;

import com.ibm.team.enterprise.common.common.IEnterpriseConfiguration;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataDefinitionEntry;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IHFSOutput;
import com.ibm.team.enterprise.systemdefinition.common.model.IStringHelper;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IVariable;
import com.ibm.team.enterprise.systemdefinition.common.model.IZosTranslator;
import com.ibm.team.enterprise.systemdefinition.common.model.ModelFactory;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.IGenericListener;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.CreateOutputDialog;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.CreateVariableDialog;
import com.ibm.team.enterprise.systemdefinition.ui.viewers.AntSnippetAnnotationModel;
import com.ibm.team.enterprise.systemdefinition.ui.viewers.AntSnippetProblemAnnotation;
import com.ibm.team.enterprise.systemdefinition.ui.viewers.AntSnippetSourceViewerConfiguration;
import com.ibm.team.enterprise.systemdefinition.ui.viewers.AntSnippetTranslatorListener;
import com.ibm.team.enterprise.systemdefinition.ui.viewers.AntSnippetViewer;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.utils.DDConflict;
import com.ibm.team.enterprise.zos.internal.systemdefinition.ui.utils.Utils;
import com.ibm.team.enterprise.zos.systemdefinition.common.ITranslatorType;
import com.ibm.team.enterprise.zos.systemdefinition.common.TranslatorTypeRegistry;
import com.ibm.team.enterprise.zos.systemdefinition.common.mapping.api.MappingValidation;
import com.ibm.team.jface.tooltip.TooltipSupport;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.IFormColors;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * This is a page to set all the general properties of the translator.
 * 
 */
public class GeneralTranslatorEditorPage extends AbstractLanguageDefinitionItemEditorPage {

	private Button fAddOutputButton;
	private Button fRemoveOutputButton;
	private Button fEditOutputButton;
	private Button fAddVariableButton;
	private Button fBrowseButton;
	private Button fCallMethodAntScriptButton;
	private Button fCallMethodBuildfileButton;
	private Button fCallMethodCalledProgramButton;
	private Button fCallMethodISPFTSOButton;
	private Button fDownVariableButton;
	private Button fEditVariableButton;
	private Button fISPFButton;
	private Button fISPFLogCompact;
	private Button fISPFLogConsolidateAlways;
	private Button fISPFLogConsolidateInherited;
	private Button fISPFLogConsolidateNever;
	private Button fISPFLogConsolidateOnSuccess;
	private Button fISPFLogPublishAlways;
	private Button fISPFLogPublishInherited;
	private Button fISPFLogPublishNever;
	private Button fISPFLogPublishOnError;
	private Button fLinkEditCheckbox;
	private Button fNonImpactingCheckbox;
	private Button fRemoveVariableButton;
	private Button fTSOButton;
	private Button fUpVariableButton;
	private Composite buildfileOptionsComposite;
	private Composite datasetComposite;
	private Composite fParent;
	private Label buildFileLabel;
	private Label buildReturnPropsLabel;
	private Label buildTargetsLabel;
	private Label fDDListLabel;
	private Label fDefaultCompileOptsLabel;
	private Label fISPFLogConsolidateLabel;
	private Label fISPFLogPublishLabel;
	private Label fISPFTSOCommandLabel;
	private Label fTranslatorDataDefinitionLabel;
	private Section fGeneralSection;
	private Section fCallMethodSection;
	private Section fDataSetSection;
	private Section fVariablesSection;
	private Section fAntSubSection;
	private Section fOutputsSection;
	private TableViewer fOutputTableViewer;
	private TableViewer fVariableTableViewer;
	private Text buildFileSectionLabel;
	private Text buildFileText;
	private Text buildReturnPropsText;
	private Text buildTargetsText;
	/**
	 * A read-only Text used as the heading of the concatenations area; validateConcats also
	 * attaches its duplicate DD error to it, as validateDDNames does with the DD allocations
	 * heading below.
	 */
	private Text concatsLabel;
	private Text ddAllocsLabel;
	private Text fDDList;
	private Text fDefaultCompileOptsText;
	private Text fDescriptionText;
	private Text fISPFTSOCommandText;
	private Text fMaxRCText;
	private Text fTranslatorDataDefinitionText;
	private ConcatenationsControl fConcatsControl;
	private DDAllocationsControl fDDAllocationsControl;
	private FormToolkit fToolkit;
	private AntSnippetListener fSnippetListener;
	private AntSnippetViewer fAntSnippetViewer;
	/**
	 * The translator being edited. Every widget listener writes into it directly, and the creation
	 * methods read it mostly without a null check, so it must be set before createContent runs.
	 */
	private IZosTranslator fTranslatorWorkingCopy;
	private IEnterpriseConfiguration configuration;
	/**
	 * Built from the configuration in setConfiguration and passed to the concatenation and DD
	 * allocation controls when the data set section is created; those controls receive whatever
	 * this field holds at that moment.
	 */
	private MappingValidation validator;
	/**
	 * True only while createTranslatorSection builds the widgets. setDirty ignores every call
	 * while it is set, because the initial setText calls fire the same modify listeners that
	 * handle user edits.
	 */
	private boolean dontSetDirty;
	/**
	 * Call method value that was active before the latest radio click. validateBuildFile compares
	 * it with 4 to decide whether to warn that the build file method was left. It is 0 until the
	 * asynchronous working-copy refresh copies the model's value.
	 */
	private int previousCallMethod;
	/**
	 * Created only when at least one contributed translator type passes isValidType; otherwise it
	 * stays null.
	 */
	private Button contributedTypeButton;

	/**
	 * Construct the editor page
	 * 
	 * @param elementId
	 * @param title
	 */
	public GeneralTranslatorEditorPage(String elementId, String title) {
		// Passes the id and title to the base page; no widgets exist until createContent runs.
		super(elementId, title);
	}

	/**
	 * Called when the editor is created. For each property of the translator,
	 * create a section that is rendered in the editor.
	 */
	public void createContent(Composite parent, FormToolkit toolkit) {
		// The toolkit is kept for all later widget creation. The parent gets a FormLayout because
		// each section is placed with a FormAttachment to the section created before it.
		this.fToolkit = toolkit;
		fParent = parent;
		parent.setLayout(new FormLayout());
		createTranslatorSection(parent);
	}
	
	public void setConfiguration(IEnterpriseConfiguration configuration) {
		// The validator is rebuilt on each call, but controls that already exist keep the instance
		// they were given at creation.
		this.configuration = configuration;
		this.validator = new MappingValidation(this.configuration);
	}
	
	@Override
    public void setWorkingCopy(ISystemDefinition item) {
        // The cast throws ClassCastException for any definition that is not an IZosTranslator. The
        // controls are not refreshed here; the refresh is posted to the display queue.
        this.fTranslatorWorkingCopy = (IZosTranslator) item;
        
        // Refresh the controls later, once the page content exists
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                handleSetWorkingCopyAsync();
            }
        });
        
    }
	
    /**
     * Pushes the working copy's lists into controls that were built with null input, then records
     * the call method as the baseline for validateBuildFile. Each block is skipped when its
     * control was never created or its composite is already disposed.
     */
    private void handleSetWorkingCopyAsync() {
        
        /**
         * Update the concatenation control
         * because it did not have the model object defined
         * at creation time, due to how the composite are
         * created. The concat control must be refreshed with
         * the proper concatenation list.
         */
        if (fConcatsControl != null && !datasetComposite.isDisposed()) {
            fConcatsControl.setConcatenations(fTranslatorWorkingCopy.getConcatenations());
            fConcatsControl.setDDAllocations(fTranslatorWorkingCopy.getDDAllocations());
        }

        /*
         * DDAllocationsControl does not have a model
         * object at creation time but one is provided later. We need to
         * refresh the UI.
         */

        if (fDDAllocationsControl != null && !datasetComposite.isDisposed()) {
            fDDAllocationsControl.setDDAllocations(fTranslatorWorkingCopy.getDDAllocations());
            fDDAllocationsControl.setConcatenations(fTranslatorWorkingCopy.getConcatenations());
        }

        if (fAntSnippetViewer != null) {
            // The snippet viewer takes the whole translator as input. Until this runs,
            // validateCallMethod sees a null input and skips its empty-snippet check.
            fAntSnippetViewer.setInput(fTranslatorWorkingCopy);
        }
        // Do the same for the outputs section that is done for the datasets section
        if (fOutputTableViewer != null && !fOutputTableViewer.getControl().isDisposed()) {
            // Replacing the input makes OutputContentProvider.inputChanged copy the outputs list
            // into its own list, which the add and remove handlers then edit.
            fOutputTableViewer.setInput(fTranslatorWorkingCopy.getHFSOutputs());
        }

        // Captured here so that a later switch away from the build file method (value 4) is seen
        // by validateBuildFile.
        previousCallMethod = fTranslatorWorkingCopy.getCallMethod();
    }
    
    @Override
    public boolean validate() {
        // Every check runs even after one fails, so all areas refresh their messages in one pass.
        // Each helper also sets the page error indicator from its own result; the final call
        // overrides that with the combined result. validateDefaultOptions only adds warnings and
        // always reports valid.
        boolean isValid = true;
        
        if (!validateMaxRC()) isValid = false;
        if (!validateCallMethod()) isValid = false;
        if (!validateDefaultOptions()) isValid = false;
        if (!validateBuildFile()) isValid = false;
        if (!validateConcats()) isValid = false;
        if (!validateDDNames()) isValid = false;
        setPageErrorIndicator(!isValid);
        return isValid;
    }
	
    private boolean validateMaxRC() {
        // The maximum return code must be string representing a whole number
        
        boolean isValid = true;
        
        // Valid only when the trimmed text parses as an int from 0 to Integer.MAX_VALUE. For
        // example "8" passes, "-1" and "abc" fail, and "3000000000" fails because parseInt
        // overflows. The null guard covers calls made before the field exists.
        if( fMaxRCText != null && (fMaxRCText.getText().trim().isEmpty() || !isInteger(fMaxRCText.getText().trim())) ) {
            // The message is bound with the accepted bounds 0 and Integer.MAX_VALUE.
            addErrorMessage(fMaxRCText, NLS.bind(Messages.GeneralTranslatorEditorPage_ERROR_MUST_BE_INTEGER, Integer.valueOf(0), Integer.valueOf(Integer.MAX_VALUE)), fMaxRCText);
            isValid = false;
        }
        else {
            removeErrorMessage(fMaxRCText, fMaxRCText);
        }
        
        setPageErrorIndicator(!isValid);
        return isValid;
    }
    
    private boolean validateCallMethod() {
        boolean isValid = true;
        
        // All three messages are cleared first, so changing the call method leaves no old error on
        // a widget that is now disabled; only the branch for the selected method can add one back.
        // The build file method is checked separately by validateBuildFile. The snippet viewer is
        // used without a null check, so this runs only after the widgets exist.
        removeErrorMessage(fTranslatorDataDefinitionText, fTranslatorDataDefinitionText);
        removeErrorMessage(fISPFTSOCommandText, fISPFTSOCommandText);
        removeErrorMessage(fAntSnippetViewer, fAntSnippetViewer.getControl());
        if( fCallMethodCalledProgramButton.getSelection() ) {
            // The data set definition text is read-only and filled by updateDataDefinitionText. It
            // stays empty until a definition is loaded from the model or picked with Browse; the
            // pending placeholder already counts as non-empty.
            if( fTranslatorDataDefinitionText.getText().trim().isEmpty() ) {
                addErrorMessage(fTranslatorDataDefinitionText, Messages.GeneralTranslatorEditorPage_DATA_SET_DEF_REQUIRED, fTranslatorDataDefinitionText);
                isValid = false;
            }
        }
        else if( fCallMethodISPFTSOButton.getSelection() ) {
            if( fISPFTSOCommandText.getText().trim().isEmpty() ) {
                addErrorMessage(fISPFTSOCommandText, Messages.GeneralTranslatorEditorPage_ISPF_TSO_COMMAND_REQUIRED, fISPFTSOCommandText);
                isValid = false;
            }
        }
        else if( fCallMethodAntScriptButton.getSelection() ) {
            // With an input set and an empty editor, the empty-snippet error is shown. In every
            // other case, including a viewer with no input yet, the result comes from
            // validateAntSnippet.
            if( ( fAntSnippetViewer.getInput() != null) && fAntSnippetViewer.getTextWidget().getText().isEmpty() ) {
                // the ant snippet is present but does not have any snippet content.
                addErrorMessage(fAntSnippetViewer, Messages.GeneralTranslatorEditorPage_AntSnippetMissingError, fAntSnippetViewer.getControl());
                isValid = false;
            }
            else {
                isValid = validateAntSnippet();
            }
        }
           
        setPageErrorIndicator(!isValid);
        return isValid;
    }

    private boolean validateDefaultOptions() {
        
        // Warnings only: the method always returns true, so the SSI hint never blocks the page.
        // The old warning is cleared first, so it goes away once the option is added or link edit
        // is unchecked.
        removeErrorMessage(fDefaultCompileOptsText, fDefaultCompileOptsText);
        
        if( fLinkEditCheckbox.getSelection() ) {
            
            // Example: with link edit checked, "LIST,SSI(@{ssi_info})" raises no warning, but
            // "LIST, SSI(@{ssi_info})" does, because hasDefaultOption needs a comma right before
            // the option.
            if( !hasDefaultOption("SSI(@{ssi_info})", fDefaultCompileOptsText.getText()) ) {
                addWarningMessage(fDefaultCompileOptsText, Messages.GeneralTranslatorEditorPage_SSI_MISSING_WARNING, fDefaultCompileOptsText);
            }
            
        }
        
        return true;
    }
    
    private boolean validateBuildFile() {

        boolean isOK = true;
        // Both messages are cleared on every call, so the warning about leaving the build file
        // method lasts only until the next validate after previousCallMethod is updated.
        removeErrorMessage(fCallMethodSection, fCallMethodSection);
        removeErrorMessage(buildFileText, buildFileText);

        // Example: the model holds 4 and the user clicks the Ant radio. The call method listener
        // stores 3 and calls validate while previousCallMethod is still 4, so the warning appears.
        // The listener then records 3, and the next validate clears the warning.
        if (fCallMethodBuildfileButton.getSelection()) {
            if (buildFileText.getText().trim().isEmpty()) {
                addErrorMessage(buildFileText, Messages.GeneralTranslatorEditorPage_BUILDFILE_MISSING_ERROR, buildFileText);
                isOK = false;
            }
        } else if (previousCallMethod == 4) {
            // The call method was changed away from the build file; warn the user about it
            addWarningMessage(fCallMethodSection, Messages.GeneralTranslatorEditorPage_CHANGED_HFS_CALLMETHOD_WARNING, fCallMethodSection);
        }
        
        return isOK;
    }

    private boolean validateAntSnippet() {
        // Called from validateCallMethod and from AntSnippetListener each time the script changes.
        // The problem texts come from the annotation model that the shared document provider keeps
        // for the working copy, which is the same provider the viewer was built with.
        removeErrorMessage(fAntSnippetViewer, fAntSnippetViewer.getControl());
        
        if( fAntSnippetViewer != null && fCallMethodAntScriptButton.getSelection() ) {
            
            if( !fAntSnippetViewer.isScriptValid() ) {

                // The annotation model is looked up with the working copy as its key, matching the
                // viewer input set in handleSetWorkingCopyAsync.
                IAnnotationModel model = Activator.getDefault().getDocumentProvider().getAnnotationModel(fTranslatorWorkingCopy);

                if( model instanceof AntSnippetAnnotationModel ) {
                    AntSnippetAnnotationModel antModel = (AntSnippetAnnotationModel)model;
                    List<AntSnippetProblemAnnotation> problems = antModel.getSnippetAnnotations();

                    if( problems != null && !problems.isEmpty() ) {
                        StringBuilder errorMessage = null;
                        
                        // Example: two problems give the plural header bound with the count 2,
                        // followed by two lines, one per annotation text, joined by the platform
                        // line separator. A single problem uses the singular header.
                        if( problems.size() > 1 ) { 
                            errorMessage = new StringBuilder(NLS.bind(Messages.GeneralTranslatorEditorPage_AntSnippetErrorsMessage, Integer.valueOf(problems.size()))) ;
                        }
                        else {
                            errorMessage = new StringBuilder(Messages.GeneralTranslatorEditorPage_AntSnippetErrorMessage);
                        }

                        if( errorMessage != null ) {
                            for(AntSnippetProblemAnnotation problem : problems) {
                                errorMessage.append(System.lineSeparator()).append(problem.getText());
                            }
                            
                            addErrorMessage(fAntSnippetViewer, errorMessage.toString(), fAntSnippetViewer.getControl());
                        }
                        // The page indicator is set here directly because this method can be
                        // reached from the snippet listener without a full validate.
                        setPageErrorIndicator(true);
                        return false;
                    }
                }
            }
            
            // Reached when the script is valid, or when it is invalid and no annotation problems
            // are available; in that second case false is returned and no message is added.
            return fAntSnippetViewer.isScriptValid();
        }

        // When the Ant method is not selected, the snippet is not checked at all.
        return true;
    }

    /***
     * Validate concats - the DD names must be unique.
     * @return true if valid concats are specified
     */
    private boolean validateConcats() {
        boolean isValid = true;
        // Utils.validateConcats decides whether the DD names are unique. When it reports a
        // conflict, the DD name it returns is bound into the message shown on the concatenations
        // heading.
        DDConflict ddc = Utils.validateConcats(fTranslatorWorkingCopy.getConcatenations());
        if (!ddc.isValid()) {
            addErrorMessage(concatsLabel, NLS.bind(Messages.GeneralTranslatorEditorPage_ERROR_DUPLICATE_DD, ddc.getDdName()), concatsLabel);
            isValid = false;
        }
        else {
            removeErrorMessage(concatsLabel, concatsLabel);
        }
        setPageErrorIndicator(!isValid);
        return isValid;
    }
    
    /***
     * Validate DD names - the DD names must be unique.
     * @return true if valid DD names are specified
     */
    private boolean validateDDNames() {
        boolean isValid = true;
        // Same check for the DD allocations list. The message is attached to that list's own
        // heading, so both conflicts can be shown at once.
        DDConflict ddc = Utils.validateDDNames(fTranslatorWorkingCopy.getDDAllocations());
        if (!ddc.isValid()) {
            addErrorMessage(ddAllocsLabel, NLS.bind(Messages.GeneralTranslatorEditorPage_ERROR_DUPLICATE_DD, ddc.getDdName()), ddAllocsLabel);
            isValid = false;
        }
        else {
            removeErrorMessage(ddAllocsLabel, ddAllocsLabel);
        }
        setPageErrorIndicator(!isValid);
        return isValid;
    }
    
	private boolean hasDefaultOption(String option, String options) {
        // The match ignores case and leading or trailing whitespace of both strings. Only the
        // first occurrence of the option in the options string is examined.
        String tempOption = option.toLowerCase().trim();
        String tempOptions = options.toLowerCase().trim();
        int index = tempOptions.indexOf(tempOption);
        
        if( index == -1 ) {
            return false;
        }
        // For a match that is not at the start, only the character just before it is checked:
        // "list,ssi(@{ssi_info})" returns true, while "list;ssi(@{ssi_info})" and "list,
        // ssi(@{ssi_info})" return false.
        if( index != 0 ) {
            // determine if the character before is a comma or something else
           if( tempOptions.charAt(index - 1) == ',' ) {
               return true;
           }
           return false;
        }
        else 
        {
            // check if option is the whole string
            if( (index + tempOption.length()) < tempOptions.length() ) {
                // it isn't, so make sure it is followed by a comma
                if( tempOptions.charAt(index + tempOption.length()) == ',') {
                    // At the start of the string, the option must be followed by a comma or end
                    // the string: "ssi(@{ssi_info}),list" and "ssi(@{ssi_info})" alone return
                    // true, while "ssi(@{ssi_info})x" returns false.
                    return true;
                }
                return false;
            }
            else {
                // the option is the whole string
                return true;
            }
        }
    }

    private boolean isInteger(String number) {
        // parseInt throws for empty text, non-digits and values outside the int range, and each of
        // these returns false. A parsed negative value also fails, so "007" (7) passes and "-5"
        // does not.
        try {
            int i = Integer.parseInt(number);
            if( i < 0 ) return false;
            return true;
        }
        catch(NumberFormatException exception) {
            return false;
        }
    }
    
    protected void createTranslatorSection(Composite parent) {
		// The flag covers the whole build, because filling the texts fires modify listeners that
		// would otherwise mark a newly opened editor dirty. The model writes inside those
		// listeners still happen.
		dontSetDirty = true;
		// The order matters. Each section attaches below the previous one through FormAttachment,
		// and the data set and outputs sections read the call method radios made by
		// createCallMethodSection.
		createGeneralSection(parent);
		createCallMethodSection(parent);
		createDataSetSection(parent);
		createVariablesSection(parent);
		createOutputsSection(parent);
		// Runs last because it touches widgets in every section, clears model fields that belong
		// to the methods not selected, and registers the Ant snippet listener when that method is
		// active.
		handleCallMethodUpdate();
		dontSetDirty = false;
	}

	/**
	 * Creates the general section for the properties of the translator. This
	 * includes all the properties that are not related to the type of call
	 * method.
	 * 
	 * @param parent
	 */
	private void createGeneralSection(Composite parent) {
		fGeneralSection = fToolkit.createSection(parent, Section.TITLE_BAR);

		// An archived translator gets a disabled section, so none of its widgets can be edited;
		// every section repeats this check.
		if(fTranslatorWorkingCopy != null ) {
			if( fTranslatorWorkingCopy.isArchived() ) {
				fGeneralSection.setEnabled(false);
			}
		}

		// Define the layout and position

		FormData data = new FormData();
		// The section sits 10 pixels from the parent's top and left edges and stretches to the
		// parent's right edge.
		data.top = new FormAttachment(0, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100);
		this.fGeneralSection.setLayoutData(data);

		// Define the section's properties

		this.fGeneralSection.setLayout(new GridLayout());
		this.fGeneralSection.setText(Messages.GeneralTranslatorEditorPage_GENERAL_HEADER);

		Composite composite = this.fToolkit.createComposite(this.fGeneralSection);
		GridData gridDataComposite = new GridData(SWT.FILL, SWT.FILL);
		composite.setLayoutData(gridDataComposite);
		// Three columns: the description label takes one and its text spans two, while the
		// non-impacting checkbox spans all three.
		GridLayout layout = new GridLayout(3, false);
		layout.horizontalSpacing = 10;
		composite.setLayout(layout);

		this.fGeneralSection.setClient(composite);

		// Define the widgets that will be used for the properties of the
		// translator, and layout them

		Label label = this.fToolkit.createLabel(composite,
				Messages.GeneralTranslatorEditorPage_DESCRIPTION_LABEL);
		addTooltipWithWrapping(label, Messages.GeneralTranslatorEditorPage_DESCRIPTION_TOOLTIP, false);
		GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.BEGINNING).applyTo(label);
		// The first read of the working copy during page creation, with no null check.
		this.fDescriptionText = this.fToolkit.createText(composite,
				this.fTranslatorWorkingCopy.getDescription(), SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		// A fixed 60-pixel height hint keeps the multi-line description box from growing with its
		// content; longer text scrolls vertically.
		GridDataFactory.fillDefaults().span(2, SWT.DEFAULT).hint(SWT.DEFAULT, 60).grab(true, false)
				.applyTo(this.fDescriptionText);
		this.fDescriptionText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// The description is stored trimmed, so leading and trailing blanks never reach
				// the model even though the widget keeps them.
				fTranslatorWorkingCopy.setDescription(fDescriptionText
						.getText().trim());
				setDirty(true);
			}
		});

		fNonImpactingCheckbox = this.fToolkit.createButton(composite,
				Messages.SystemDefinitionEditorPage_NON_IMPACT_LABEL, SWT.CHECK);
		addTooltipWithWrapping(fNonImpactingCheckbox,
				Messages.SystemDefinitionEditorPage_NON_IMPACT_DESCRIPTION, false);
		GridDataFactory.fillDefaults().span(3, 1).grab(true, false).applyTo(fNonImpactingCheckbox);
		fNonImpactingCheckbox.setSelection(fTranslatorWorkingCopy
				.isNonImpacting());
		fNonImpactingCheckbox.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fTranslatorWorkingCopy
						.setNonImpacting(fNonImpactingCheckbox.getSelection());
				setDirty(true);
			}
		});
	}

	/**
	 * Creates the section for the "call method" aspect of the translator. This
	 * contains the general call method option group (Called Program,
	 * ISPF/TSO/Gateway, Ant Script, or Buildfile)
	 * section contains all of the sub-contents for each call method.
	 * 
	 * Called Program Method - creates the options for done for the "Called Program" call
	 * method.
	 * This contains:
	 *      Data Set Definition - this is required. This is the data sets where
	 *              the program will run.
	 *      Link Edit - checkbox for linkediting. Default false.
	 *      Default Compile Options
	 *      DD Name List 
	 * 
	 * ISPF/TSO/Gateway Method - creates the options for done for the "ISPF/TSO/Gateway"
	 * call method. This includes:
	 * ISPF/TSO Command Member
	 * ISPF Log Publish Type
	 * ISPF Log Consolidate
	 * ISPF Log Compact
	 * 
	 * Ant Script Method - creates the options for done for the "Ant Script"
	 * call method.
	 * Creates the viewer for ant snippet (gotten from 
	 * createAntScriptSubSection()).
	 * 
	 * Buildfile Method - creates the options for done for the "Buildfile" 
	 * call method.
	 * Buildfile includes:
	 * BuildFile - Name of the build script member in the translator's hfs work directory (build script member)
	 * Build Targets - the targets to build (maps to DDNList)
	 * Return Properties - the properties that will be returned from the build (maps to DefaulCompileOptions) 
	 * 
	 * @param parent
	 */
	private void createCallMethodSection(Composite parent) {

		// Create the section for the "call method". Every widget except the
		// group for the call method options will be done here.

		int style = Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED;
		this.fCallMethodSection = fToolkit.createSection(parent, style);

		if(fTranslatorWorkingCopy != null ) {
			if( fTranslatorWorkingCopy.isArchived() ) {
				fCallMethodSection.setEnabled(false);
			}
		}


		// Define the layout and position

		FormData formData = new FormData();
		// Attached 10 pixels below the general section.
		formData.top = new FormAttachment(this.fGeneralSection, 10);
		formData.left = new FormAttachment(0, 10);
		formData.right = new FormAttachment(100);
		this.fCallMethodSection.setLayoutData(formData);
		this.fCallMethodSection.setLayout(new GridLayout(1, false));
		this.fCallMethodSection.setText(Messages.GeneralTranslatorEditorPage_CALL_METHOD_GROUP_LABEL);

		// The four call method radios share this composite, so SWT keeps at most one of them
		// selected at a time.
		Composite composite = fToolkit.createComposite(fCallMethodSection);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

		// Two columns: the radios span both, except the Ant radio, which shares its row with the
		// Ant subsection.
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
		
		this.fCallMethodSection.setClient(composite);

		// Check if a Called Program is selected

		// -- A button will be displayed to select if the called program option
		// is selected or not.

		fCallMethodCalledProgramButton = createCallMethodButton(composite,
				Messages.GeneralTranslatorEditorPage_CALLED_PROGRAM_LABEL, SWT.RADIO);
		GridDataFactory.fillDefaults().span(2, -1).indent(3, -1).applyTo(fCallMethodCalledProgramButton);

		// Value 0 selects Called Program; values 1 or 2 select ISPF/TSO, 3 selects Ant and 4
		// selects Build File further down. Each widget group fills its texts only when its own
		// method is active, because the model uses the command member, DD name list and default
		// options fields for more than one method.
		if( fTranslatorWorkingCopy.getCallMethod() == 0 ) {
			fCallMethodCalledProgramButton.setSelection(true);
		}

		// If the called program is selected, show the options for called
		// program
		// - in this case:
		// Translator Data Definition
		// Default Compile Options
		// Link Edit

		programOptionsComposite = fToolkit.createComposite(composite);
		GridDataFactory.fillDefaults().grab(true, false).span(2, -1).applyTo(programOptionsComposite);
		GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).applyTo(programOptionsComposite);

		// Translatory Data Definition

		this.fTranslatorDataDefinitionLabel = this.fToolkit.createLabel(programOptionsComposite,
				Messages.GeneralTranslatorEditorPage_TRANSLATOR_DATADEF_LABEL);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(20, -1)
				.applyTo(this.fTranslatorDataDefinitionLabel);
		addTooltipWithWrapping(this.fTranslatorDataDefinitionLabel, Messages.GeneralTranslatorEditorPage_TRANSLATOR_DATADEF_TOOLTIP, false);

		this.fTranslatorDataDefinitionText = this.fToolkit.createText(programOptionsComposite, "");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(this.fTranslatorDataDefinitionText);
		// Not editable: the value is chosen through the Browse dialog and shown as the
		// definition's label.
		this.fTranslatorDataDefinitionText.setEditable(false);
		addTooltipWithWrapping(this.fTranslatorDataDefinitionText, Messages.GeneralTranslatorEditorPage_TRANSLATOR_DATADEF_TOOLTIP, false);

		// When the model already holds a definition, this shows a pending placeholder and starts a
		// background label lookup; otherwise the text stays empty.
		updateDataDefinitionText();

		// Browse Button

		this.fBrowseButton = fToolkit.createButton(programOptionsComposite,
				Messages.GeneralTranslatorEditorPage_BROWSE_BUTTON_WITH_ELLIPSIS, SWT.PUSH);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(this.fBrowseButton);
		this.fBrowseButton.addSelectionListener(getBrowseButtonSelectionListener());
		
		// Default Compile Options
		
		this.fDefaultCompileOptsLabel = this.fToolkit.createLabel(programOptionsComposite,
				Messages.GeneralTranslatorEditorPage_DEFAULT_COMPILE_OPTS_LABEL);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(20, -1)
				.applyTo(this.fDefaultCompileOptsLabel);
		addTooltipWithWrapping(this.fDefaultCompileOptsLabel, Messages.GeneralTranslatorEditorPage_DEFAULT_COMPILE_OPTS_TOOLTIP, false);
		this.fDefaultCompileOptsText = this.fToolkit.createText(programOptionsComposite, null);
		GridDataFactory.fillDefaults().grab(true, false).span(2, -1).applyTo(this.fDefaultCompileOptsText);
		addTooltipWithWrapping(this.fDefaultCompileOptsText, Messages.GeneralTranslatorEditorPage_DEFAULT_COMPILE_OPTS_TOOLTIP, false);

		// Loaded only for method 0, because under method 4 the same model field holds the build
		// file return properties, which the build file widgets show instead.
		if( fTranslatorWorkingCopy.getCallMethod() == 0 ) {
			this.fDefaultCompileOptsText.setText(fTranslatorWorkingCopy.getDefaultOptions());
		}
		
		this.fDefaultCompileOptsText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				fTranslatorWorkingCopy.setDefaultOptions(fDefaultCompileOptsText.getText().trim());
				setDirty(true);
				// Rechecked on every keystroke so the SSI warning follows the text.
				validateDefaultOptions();
			}

		});

		// DD Name List
		this.fDDListLabel = this.fToolkit.createLabel(programOptionsComposite,
				Messages.GeneralTranslatorEditorPage_DD_NAMES_LIST_LABEL);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(20, -1)
				.applyTo(this.fDDListLabel);
		addTooltipWithWrapping(this.fDDListLabel, Messages.GeneralTranslatorEditorPage_DD_NAMES_LIST_TOOLTIP, false);
		this.fDDList = this.fToolkit.createText(programOptionsComposite, null);
		GridDataFactory.fillDefaults().grab(true, false).span(2, -1).applyTo(this.fDDList);
		addTooltipWithWrapping(this.fDDList, Messages.GeneralTranslatorEditorPage_DD_NAMES_LIST_TOOLTIP, false);

		// Same sharing rule: under method 4 the DD name list holds the build targets.
		if( fTranslatorWorkingCopy.getCallMethod() == 0 ) {
			this.fDDList.setText(fTranslatorWorkingCopy.getDdNameList());
		}
		
		this.fDDList.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				fTranslatorWorkingCopy.setDdNameList(fDDList.getText().trim());
				setDirty(true);
			}

		});
		
		// Linkedit checkbox
		this.fLinkEditCheckbox = this.fToolkit.createButton(programOptionsComposite,
				Messages.GeneralTranslatorEditorPage_LINKEDIT_LABEL, SWT.CHECK | SWT.FLAT);
		GridDataFactory.fillDefaults().span(2, -1).grab(true, false).indent(20, -1).applyTo(this.fLinkEditCheckbox);
		addTooltipWithWrapping(this.fLinkEditCheckbox,
				Messages.GeneralTranslatorEditorPage_LINKEDIT_TOOLTIP, false);
		// Loaded for every method; handleCallMethodUpdate unchecks it and clears the model flag
		// whenever Called Program is not selected.
		this.fLinkEditCheckbox.setSelection(fTranslatorWorkingCopy.isLinkEdit());
		
		this.fLinkEditCheckbox.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				fTranslatorWorkingCopy.setLinkEdit(fLinkEditCheckbox.getSelection());
				setDirty(true);
				// Link edit decides whether the SSI option is expected, so the warning is
				// recomputed.
				validateDefaultOptions();
			}

		});
		
		// Check if a ISPF/TSO/Gateway is selected

		// -- A button will be displayed to select if the ISPF/TSO/Gateway option
		// is selected or not.

		fCallMethodISPFTSOButton = createCallMethodButton(composite,
				Messages.GeneralTranslatorEditorPage_ISPF_TSO_LABEL, SWT.RADIO);
		GridDataFactory.fillDefaults().span(2, -1).indent(3, -1).applyTo(fCallMethodISPFTSOButton);

		// Both 1 and 2 select the ISPF/TSO radio; the sub-radios below tell them apart.
		if( fTranslatorWorkingCopy.getCallMethod() == 1 ||
			fTranslatorWorkingCopy.getCallMethod() == 2 ) {
			fCallMethodISPFTSOButton.setSelection(true);
		}

		// If the ISPF/TSO/Gateway is selected, show the options for it
		// - in this case:
		// ISPF/TSO Command Member
		// ISPF Log Publish Type
		// ISPF Log Consolidate
		// ISPF Log Compact

		compositeISPFTSO = fToolkit.createComposite(composite);
		GridDataFactory.fillDefaults().span(2, -1).applyTo(compositeISPFTSO);

		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(compositeISPFTSO);

		// ISPF / TSO choice
		
		Composite compositeISPFTSORadio = fToolkit.createComposite(compositeISPFTSO);
		// The ISPF and TSO radios sit in their own composite, so SWT groups them apart from the
		// call method radios.
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(20, 0).grab(true, false).span(2, 1).applyTo(compositeISPFTSORadio);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(compositeISPFTSORadio);
		
		this.fISPFButton = createISPFTSOButton(compositeISPFTSORadio, Messages.GeneralTranslatorEditorPage_ISPF_LABEL, SWT.RADIO);
		GridDataFactory.fillDefaults().applyTo(this.fISPFButton);

		this.fTSOButton = createISPFTSOButton(compositeISPFTSORadio, Messages.GeneralTranslatorEditorPage_TSO_LABEL, SWT.RADIO);
		GridDataFactory.fillDefaults().applyTo(this.fTSOButton);

		// Only 2 selects TSO. Every other value, including methods that are not ISPF/TSO, leaves
		// ISPF selected as the default.
		if( fTranslatorWorkingCopy.getCallMethod() == 2 ) {
			this.fTSOButton.setSelection(true);
		}
		else {
			this.fISPFButton.setSelection(true);
		}

		// ISPF/TSO Command Member

		this.fISPFTSOCommandLabel = this.fToolkit.createLabel(compositeISPFTSO, Messages.GeneralTranslatorEditorPage_ISPF_TSO_COMMAND_MEMBER_LABEL);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(20, -1).applyTo(this.fISPFTSOCommandLabel);
		addTooltipWithWrapping(this.fISPFTSOCommandLabel, Messages.GeneralTranslatorEditorPage_ISPF_TSO_COMMAND_MEMBER_TOOLTIP, false);

		// The command member is shown only for 1 and 2; under method 4 it holds the build file
		// path.
		String ispfTSOCommandText = "";
		if( fTranslatorWorkingCopy.getCallMethod() == 1 ||
		    fTranslatorWorkingCopy.getCallMethod() == 2 ) {
			ispfTSOCommandText = fTranslatorWorkingCopy.getCommandMember();
		}
		this.fISPFTSOCommandText = this.fToolkit.createText(compositeISPFTSO, ispfTSOCommandText, SWT.H_SCROLL);
		// The widget caps entry at 250 characters.
		this.fISPFTSOCommandText.setTextLimit(250);
		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = false;
		gridData.horizontalAlignment = SWT.FILL;
		gridData.grabExcessVerticalSpace = false;
		gridData.verticalAlignment = SWT.FILL;
		// A 100-pixel width hint and no horizontal grab keep the field narrow; longer text scrolls
		// horizontally.
		gridData.widthHint = 100;
		this.fISPFTSOCommandText.setLayoutData(gridData);
		addTooltipWithWrapping(this.fISPFTSOCommandText, Messages.GeneralTranslatorEditorPage_ISPF_TSO_COMMAND_MEMBER_TOOLTIP, false);
		this.fISPFTSOCommandText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				fTranslatorWorkingCopy.setCommandMember(fISPFTSOCommandText.getText().trim());
				setDirty(true);
				// A full validate runs, because validateCallMethod needs a non-empty command when
				// ISPF/TSO is chosen.
				validate();
			}

		});

		// ISPF Log Publish Type
		
		this.fISPFLogPublishLabel = this.fToolkit.createLabel(compositeISPFTSO, Messages.GeneralTranslatorEditorPage_ISPF_LOG_PUBLISH_TYPE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(20, -1).applyTo(this.fISPFLogPublishLabel);
		
		Composite ispfPublishTypeComposite = fToolkit.createComposite(compositeISPFTSO);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(ispfPublishTypeComposite);
		// Four columns put the four publish-type radios on one row; the consolidate row below uses
		// the same layout.
		GridLayoutFactory.fillDefaults().numColumns(4).applyTo(ispfPublishTypeComposite);

		this.fISPFLogPublishInherited = createISPFPublishTypeButton(ispfPublishTypeComposite, 
		        Messages.DDAllocationDialog_PUBLISH_INHERIT_LABEL, Messages.GeneralTranslatorEditorPage_ISPF_LOG_PUBLISH_INHERIT_TOOLTIP, SWT.RADIO | SWT.LEFT );
		GridDataFactory.fillDefaults().applyTo(this.fISPFLogPublishInherited);

		this.fISPFLogPublishNever = createISPFPublishTypeButton(ispfPublishTypeComposite, 
		        Messages.DDAllocationDialog_PUBLISH_NEVER_LABEL, Messages.GeneralTranslatorEditorPage_ISPF_LOG_PUBLISH_NEVER_TOOLTIP, SWT.RADIO | SWT.LEFT );
		GridDataFactory.fillDefaults().applyTo(this.fISPFLogPublishNever);

		this.fISPFLogPublishAlways = createISPFPublishTypeButton(ispfPublishTypeComposite, 
		        Messages.DDAllocationDialog_PUBLISH_ALWAYS_LABEL, Messages.GeneralTranslatorEditorPage_ISPF_LOG_PUBLISH_ALWAYS_TOOLTIP, SWT.RADIO | SWT.LEFT );
		GridDataFactory.fillDefaults().applyTo(this.fISPFLogPublishAlways);

		this.fISPFLogPublishOnError = createISPFPublishTypeButton(ispfPublishTypeComposite, 
		        Messages.DDAllocationDialog_PUBLISH_ON_ERROR_LABEL, Messages.GeneralTranslatorEditorPage_ISPF_LOG_PUBLISH_ON_ERROR_TOOLTIP, SWT.RADIO | SWT.LEFT );
		GridDataFactory.fillDefaults().applyTo(this.fISPFLogPublishOnError);
		
		// ISPF Log Consolidate
		
		this.fISPFLogConsolidateLabel = this.fToolkit.createLabel(compositeISPFTSO, Messages.GeneralTranslatorEditorPage_ISPF_LOG_CONSOLIDATE);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(20, -1).applyTo(this.fISPFLogConsolidateLabel);
		
		Composite ispfConsolidateComposite = fToolkit.createComposite(compositeISPFTSO);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(ispfConsolidateComposite);
		GridLayoutFactory.fillDefaults().numColumns(4).applyTo(ispfConsolidateComposite);

		this.fISPFLogConsolidateInherited = createISPFConsolidateButton(ispfConsolidateComposite, 
		        Messages.DDAllocationDialog_CONSOLIDATE_INHERIT_LABEL, Messages.GeneralTranslatorEditorPage_ISPF_LOG_CONSOLIDATE_INHERIT_TOOLTIP, SWT.RADIO | SWT.LEFT );
		GridDataFactory.fillDefaults().applyTo(this.fISPFLogConsolidateInherited);

		this.fISPFLogConsolidateNever = createISPFConsolidateButton(ispfConsolidateComposite, 
		        Messages.DDAllocationDialog_CONSOLIDATE_NEVER_LABEL, Messages.GeneralTranslatorEditorPage_ISPF_LOG_CONSOLIDATE_NEVER_TOOLTIP, SWT.RADIO | SWT.LEFT );
		GridDataFactory.fillDefaults().applyTo(this.fISPFLogConsolidateNever);

		this.fISPFLogConsolidateAlways = createISPFConsolidateButton(ispfConsolidateComposite, 
		        Messages.DDAllocationDialog_CONSOLIDATE_ALWAYS_LABEL, Messages.GeneralTranslatorEditorPage_ISPF_LOG_CONSOLIDATE_ALWAYS_TOOLTIP, SWT.RADIO | SWT.LEFT );
		GridDataFactory.fillDefaults().applyTo(this.fISPFLogConsolidateAlways);

		this.fISPFLogConsolidateOnSuccess = createISPFConsolidateButton(ispfConsolidateComposite, 
		        Messages.DDAllocationDialog_CONSOLIDATE_ON_SUCCESS_LABEL, Messages.GeneralTranslatorEditorPage_ISPF_LOG_CONSOLIDATE_ON_SUCCESS_TOOLTIP, SWT.RADIO | SWT.LEFT );
		GridDataFactory.fillDefaults().applyTo(this.fISPFLogConsolidateOnSuccess);
		
		// ISPF Log Compact
		
		this.fISPFLogCompact = this.fToolkit.createButton(compositeISPFTSO,
				Messages.GeneralTranslatorEditorPage_ISPF_LOG_COMPACT, SWT.CHECK);
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.CENTER).indent(20, -1).span(2, 1).applyTo(this.fISPFLogCompact);
		addTooltipWithWrapping(this.fISPFLogCompact,
				Messages.GeneralTranslatorEditorPage_ISPF_LOG_COMPACT_TOOLTIP, false);
		/*
		 * We need to use a select listener (Modify listener does not fire)
		 */
		this.fISPFLogCompact.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Stores the checkbox state directly; whether the box can be clicked is set by
				// updateISPFGatewayLogEnablement.
				fTranslatorWorkingCopy.setISPFLogCompact(fISPFLogCompact
						.getSelection());
				setDirty(true);
			}
		});
		
		// Initialize these on the ISPF log portion to reflect
		// current states
		switch(fTranslatorWorkingCopy.getISPFLogPublishType()) {
			case 0 : {
			    fISPFLogPublishNever.setSelection(true);
			    break;
			}
			case 2 : {
                fISPFLogPublishAlways.setSelection(true);
                break;
            }
			case 3 : {
                fISPFLogPublishOnError.setSelection(true);
                break;
            }
			
			default : {
			    fISPFLogPublishInherited.setSelection(true);
			    break;
			}
		}
		// Consolidate values map as 1 Never, 2 Always and 3 On Success; any other value selects
		// Inherited, and createISPFConsolidateButton writes 0 for Inherited.
		switch(fTranslatorWorkingCopy.getISPFLogConsolidate()) {
            case 1 : {
                fISPFLogConsolidateNever.setSelection(true);
                break;
            }
            case 2 : {
                fISPFLogConsolidateAlways.setSelection(true);
                break;
            }
			case 3 : {
			    fISPFLogConsolidateOnSuccess.setSelection(true);
			    break;
			}
			default : {
                fISPFLogConsolidateInherited.setSelection(true);
                break;
            }
		}
		fISPFLogCompact.setSelection(fTranslatorWorkingCopy.isISPFLogCompact());
		
		// Called after the radios are set up, because it reads the Never publish radio to decide
		// whether consolidate and compact can be used.
		updateISPFGatewayLogEnablement();
		
		// Check if a Ant Script is selected

		// -- A button will be displayed to select if the Ant Script option
		// is selected or not.
		fCallMethodAntScriptButton = createCallMethodButton(composite,
				Messages.GeneralTranslatorEditorPage_ANT_LABEL, SWT.RADIO);
		// Spans one column so the Ant subsection created next fills the second column of the same
		// row.
		GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BEGINNING).span(1, -1).indent(3, -1).applyTo(fCallMethodAntScriptButton);

		if( fTranslatorWorkingCopy.getCallMethod() == 3 ) {
			fCallMethodAntScriptButton.setSelection(true);
		}

		// If the Ant script is selected, show the options for it
		// - in this case:
		// subsection for Ant script

		createAntScriptSubSection(composite);
		
		// Check if Buildfile is selected
		
		createBuildFileSubSection(composite);

		Label maxLabel = this.fToolkit.createLabel(composite, Messages.GeneralTranslatorEditorPage_MAX_RC_LABEL);
		GridDataFactory.fillDefaults().indent(3, -1).applyTo(maxLabel);
		addTooltipWithWrapping(maxLabel, Messages.GeneralTranslatorEditorPage_MAX_RC_TOOLTIP, false);
		// Shows the model's int; edits reach the model only when they pass validateMaxRC.
		this.fMaxRCText = this.fToolkit.createText(composite, Integer.toString((fTranslatorWorkingCopy.getMaxRC())));
		GridDataFactory.fillDefaults().grab(true, false).indent(3, -1).applyTo(this.fMaxRCText);
		addTooltipWithWrapping(this.fMaxRCText, Messages.GeneralTranslatorEditorPage_MAX_RC_TOOLTIP, false);
		this.fMaxRCText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
			    
			    // Invalid text such as "-3" keeps the previous model value and shows an error, but
			    // the page is still marked dirty. Valid text has already passed parseInt, so the
			    // Integer constructor gets a parsable string.
			    if( validateMaxRC() ) {
			        fTranslatorWorkingCopy.setMaxRC(new Integer(fMaxRCText.getText().trim()));
			    }
				setDirty(true);
			}
		});
	}

	private void createBuildFileSubSection(Composite parent) {
		// Created after the Ant subsection so the Build File radio appears below it. It shares the
		// call method composite, so it is part of the same radio group.
		this.fCallMethodBuildfileButton = createCallMethodButton(parent,
				Messages.GeneralTranslatorEditorPage_CALLED_BUILDFILE_LABEL, SWT.RADIO);
		GridDataFactory.fillDefaults().span(2, -1).indent(3, -1).applyTo(this.fCallMethodBuildfileButton);

		if( fTranslatorWorkingCopy.getCallMethod() == 4 ) {
			fCallMethodBuildfileButton.setSelection(true);
		}

		this.buildfileOptionsComposite = this.fToolkit.createComposite(parent);
		// Indented 15 pixels under the radio, with two columns for the label and text pairs.
		GridDataFactory.fillDefaults().grab(true, false).span(2, -1).indent(15, -1).applyTo(this.buildfileOptionsComposite);
		GridLayoutFactory.fillDefaults().numColumns(2).equalWidth(false).applyTo(this.buildfileOptionsComposite);
		
		// A read-only Text serves as the prompt heading, colored with the editor toolkit's title
		// color.
		buildFileSectionLabel = new Text(this.buildfileOptionsComposite, SWT.READ_ONLY);
		buildFileSectionLabel.setText(Messages.GeneralTranslatorEditorPage_CALLED_BUILDFILE_PROMPT);
		buildFileSectionLabel.setForeground(getEditor().getToolkit().getColors().getColor(IFormColors.TITLE));
		GridDataFactory.fillDefaults().span(2, -1).indent(0, -1).grab(true, false).applyTo(buildFileSectionLabel);
		
		// The build file row comes first, then the targets and return properties rows.
		createBuildFileWidgets(this.buildfileOptionsComposite);
		
		createBuildTargetWidgets(this.buildfileOptionsComposite);
	}

	/**
	 * Create the Label/Text Field Pairs shown on the buildfile options
	 * 
	 * @param parent composite to add the widgets to
	 */
	protected void createBuildFileWidgets(Composite parent) {
		// Label and text fill the two columns of the build file options composite.
		this.buildFileLabel = this.fToolkit.createLabel(parent,
				Messages.GeneralTranslatorEditorPage_BUILD_FILE_LABEL);

		/*
		 * If the current call method is buildfile, then the command member
		 * of the translator holds the build file path as (hfs work directory relative path)
		 */
		String defaultText = fTranslatorWorkingCopy.getCallMethod() == 4 ? fTranslatorWorkingCopy
				.getCommandMember() : "";
		buildFileText = this.fToolkit.createText(parent, defaultText);
		GridDataFactory.fillDefaults().span(1, -1).indent(3, -1).applyTo(buildFileText);
		addTooltipWithWrapping(buildFileText,
				Messages.GeneralTranslatorEditorPage_BUILD_FILE_TOOLTIP, true);
		buildFileText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				// The build file path goes into the command member, the same field ISPF/TSO uses
				// for its command, so handleCallMethodUpdate resets it whenever Build File is not
				// selected.
				fTranslatorWorkingCopy.setCommandMember(buildFileText.getText().trim());
				setDirty(true);
				// A full validate runs so the empty build file error follows the text.
				validate();
			}
		});

	}

	/**
	 * Create the Label/Text Field Pairs shown on the buildfile options
	 * 
	 * @param parent composite to add the widgets to
	 */
	protected void createBuildTargetWidgets(Composite parent) {
		this.buildTargetsLabel = this.fToolkit.createLabel(parent,
				Messages.GeneralTranslatorEditorPage_BUILD_FILE_TARGETS_LABEL);

		/*
		 * If the current call method is buildfile, then the DD Name List
		 * of the translator holds the build targets
		 */
		String defaultTargetText = fTranslatorWorkingCopy.getCallMethod() == 4 ? fTranslatorWorkingCopy
				.getDdNameList() : "";
		buildTargetsText = this.fToolkit.createText(parent, defaultTargetText);
		GridDataFactory.fillDefaults().span(1, -1).indent(3, -1).applyTo(buildTargetsText);
		addTooltipWithWrapping(buildTargetsText,
				Messages.GeneralTranslatorEditorPage_BUILD_FILE_TARGETS_TOOLTIP, true);
		buildTargetsText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				// Targets are stored in the DD name list, which Called Program also uses.
				fTranslatorWorkingCopy.setDdNameList(buildTargetsText.getText().trim());
				setDirty(true);
			}
		});
		
		this.buildReturnPropsLabel = this.fToolkit.createLabel(parent,
				Messages.GeneralTranslatorEditorPage_BUILD_FILE_RETURN_LABEL);
		
		if (fTranslatorWorkingCopy.getCallMethod() == 4) {
			// Setting the text again to the value it was created with fires the modify listener
			// added just above, which writes the trimmed targets back into the DD name list.
			this.buildTargetsText.setText(fTranslatorWorkingCopy.getDdNameList());
		}
		/*
		 * If the current call method is buildfile, then the Default Compile Options
		 * of the translator holds the return properties
		 */
		String defaultReturnText = fTranslatorWorkingCopy.getCallMethod() == 4 ? fTranslatorWorkingCopy
				.getDefaultOptions() : "";
		buildReturnPropsText = this.fToolkit.createText(parent, defaultReturnText);
		GridDataFactory.fillDefaults().span(1, -1).indent(3, -1).applyTo(buildReturnPropsText);
		addTooltipWithWrapping(buildReturnPropsText,
				Messages.GeneralTranslatorEditorPage_BUILD_FILE_RETURN_TOOLTIP, true);
		buildReturnPropsText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				// Return properties are stored in default options, which Called Program also uses
				// for its compile options.
				fTranslatorWorkingCopy.setDefaultOptions(buildReturnPropsText.getText().trim());
				setDirty(true);
			}
		});
	}

	/**
	 * Defines a tooltip with wrapped text that is displayed on a control.
	 * 
	 * @param control
	 * @param tooltip
	 * @param isFocusable
	 */
	public static void addTooltipWithWrapping(Control control, final String tooltip, boolean isFocusable) {
		// Subclasses TooltipSupport so that the markup for any element is the fixed tooltip string
		// passed in.
		new TooltipSupport(control, isFocusable, false, true)
		{
			protected String getMarkup(Object element, boolean b)
			{
				return tooltip;
			}
			
			@Override
			public Object getElement(Control control, int x, int y) {
			    // When the base lookup finds no element at that position, the control itself is
			    // used, so the tooltip appears over any part of the control.
			    Object o = super.getElement(control, x, y);
			    if( o == null ) {
			        // fall back to the control itself so the tooltip is still shown
			        o = control;
			    }
			    return o;
			}
		};
	}

	/**
	 * Creates the section for the "Ant Script" aspect of the translator. In this section, there is just a snippet viewer.
	 * 
	 * @param parent
	 */
	private void createAntScriptSubSection(Composite parent) {

		// Create the collapsible section holding the ant snippet viewer

		int style = Section.TITLE_BAR | Section.TWISTIE;
		// Not expanded at creation; handleCallMethodUpdate enables and expands it only when the
		// Ant method is selected.
		this.fAntSubSection = fToolkit.createSection(parent, style);

		if(fTranslatorWorkingCopy != null ) {
			if( fTranslatorWorkingCopy.isArchived() ) {
				fAntSubSection.setEnabled(false);
			}
		}


		// Define the layout and position

		GridDataFactory.fillDefaults().grab(true, true).applyTo(this.fAntSubSection);

		GridLayoutFactory.fillDefaults().numColumns(1).spacing(10, -1).applyTo(this.fAntSubSection);
		this.fAntSubSection.setText(Messages.GeneralTranslatorEditorPage_ANT_LABEL_STAR);

		Composite container = fToolkit.createComposite(fAntSubSection);

		GridDataFactory.fillDefaults().grab(true, true).applyTo(container);

		GridLayoutFactory.fillDefaults().numColumns(1).spacing(10, -1).applyTo(container);
		this.fAntSubSection.setClient(container);

		// create the ant snippet editor
		this.fAntSnippetViewer = new AntSnippetViewer(container, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION, Activator.getDefault().getDocumentProvider());
		this.fAntSnippetViewer.configure(new AntSnippetSourceViewerConfiguration(this.fAntSnippetViewer));
		Control control= fAntSnippetViewer.getControl();
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Height hint of ten text lines.
		data.heightHint= fAntSnippetViewer.getTextWidget().getLineHeight() * 10;
		control.setLayoutData(data);
	}

	/**
	 * Creates the Section for the Data Set properties of the translator. This
	 * sections contains the concatenation fields as well as the dd allocations
	 * fields of the translator.
	 * 
	 * @param parent
	 */
	private void createDataSetSection(Composite parent) {
		// Create the section

		int style = Section.TITLE_BAR | Section.TWISTIE | Section.EXPANDED;
		this.fDataSetSection = this.fToolkit.createSection(parent, style);

		if(fTranslatorWorkingCopy != null ) {
			if( fTranslatorWorkingCopy.isArchived() ) {
				fDataSetSection.setEnabled(false);
			}
		}


		// Define the layout and position

		FormData formData = new FormData();
		// Attached 10 pixels below the call method section.
		formData.top = new FormAttachment(this.fCallMethodSection, 10);
		formData.left = new FormAttachment(0, 10);
		formData.right = new FormAttachment(100);
		this.fDataSetSection.setLayoutData(formData);
		this.fDataSetSection.setLayout(new GridLayout(1, false));
		this.fDataSetSection.setText(Messages.GeneralTranslatorEditorPage_DatasetProperties);

		// Kept in a field because handleSetWorkingCopyAsync checks whether it is disposed before
		// refreshing the controls inside it.
		datasetComposite = this.fToolkit.createComposite(this.fDataSetSection);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(datasetComposite);

		GridLayoutFactory.fillDefaults().numColumns(3).spacing(10, -1).applyTo(datasetComposite);
		this.fDataSetSection.setClient(datasetComposite);

		// Put the concatenations section

		Composite composite = this.fToolkit.createComposite(datasetComposite);
		// A width hint of 1 stops the content from setting the composite's preferred width, so its
		// width comes from grabbing the space available.
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).hint(1, -1).applyTo(composite);
		GridLayoutFactory.fillDefaults().numColumns(3).equalWidth(false).applyTo(composite);
		
		this.concatsLabel = new Text(composite, SWT.WRAP | SWT.READ_ONLY);
		this.concatsLabel.setText(Messages.GeneralTranslatorEditorPage_CONCATS_LABEL);
		GridDataFactory.fillDefaults().span(3, -1).indent(3, 5).applyTo(this.concatsLabel);
		addTooltipWithWrapping(this.concatsLabel, Messages.GeneralTranslatorEditorPage_CONCATS_TOOLTIP, false);
		
		
		// Created with a null model list; handleSetWorkingCopyAsync supplies the concatenations
		// and DD allocations later. The validator is passed as it stands now, so setConfiguration
		// must have run first for the control to receive one.
		this.fConcatsControl = new ConcatenationsControl(composite, fToolkit, null,
		        getTeamRepository(), isEditable(), getSystemDefinitionCache(), validator);
		// This listener, like the one for DD allocations, only marks the page dirty when the
		// control's contents change.
		this.fConcatsControl.addListener(fConcatsListener);

		// Put the DD Allocation section

		this.ddAllocsLabel = new Text(composite, SWT.WRAP | SWT.READ_ONLY);
		this.ddAllocsLabel.setText(Messages.GeneralTranslatorEditorPage_DD_ALLOCATIONS_LABEL);
		GridDataFactory.fillDefaults().span(3, -1).indent(3, 5).applyTo(this.ddAllocsLabel);
		addTooltipWithWrapping(this.ddAllocsLabel, Messages.GeneralTranslatorEditorPage_DD_ALLOCATIONS_TOOLTIP, false);

		// Also created with null allocations, but it gets the translator's variables list now.
		this.fDDAllocationsControl = new DDAllocationsControl(composite, fToolkit, null, fTranslatorWorkingCopy.getVariables(),
		        getTeamRepository(), isEditable(), getSystemDefinitionCache(), validator);
		this.fDDAllocationsControl.addListener(fDatasetDefsListener);

		// Determine how the buttons should be initialize at first

		boolean enabled = true;
		// Disabled and collapsed when Build File or Ant is selected. handleCallMethodUpdate later
		// recomputes the same state as Called Program or ISPF/TSO being selected.
		if (this.fCallMethodAntScriptButton != null
				&& this.fCallMethodBuildfileButton != null) {
			enabled = !this.fCallMethodBuildfileButton.getSelection()
					&& !this.fCallMethodAntScriptButton.getSelection();
		}
		
		fDataSetSection.setEnabled(enabled);
		fDataSetSection.setExpanded(enabled);
		
		// The contributed type checkbox, if any, goes at the end of the concatenations composite.
		createContributedTranslatorTypesWidget(composite);
	}

	/**
	 * Creates the section for the Variables properties.
	 * 
	 * @param parent
	 */
	private void createVariablesSection(Composite parent) {
		// Create the section

		int style = Section.TITLE_BAR | Section.DESCRIPTION | Section.TWISTIE | Section.EXPANDED;
		this.fVariablesSection = this.fToolkit.createSection(parent, style);

		if(fTranslatorWorkingCopy != null ) {
			if( fTranslatorWorkingCopy.isArchived() ) {
				fVariablesSection.setEnabled(false);
			}
		}

		// Define the layout and position

		FormData data = new FormData();
		// Attached 10 pixels below the data set section.
		data.top = new FormAttachment(this.fDataSetSection, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100);
		this.fVariablesSection.setLayoutData(data);
		this.fVariablesSection.setLayout(new GridLayout(1, false));
		this.fVariablesSection.setText(Messages.GeneralTranslatorEditorPage_Variables);
		this.fVariablesSection
				.setDescription(Messages.GeneralTranslatorEditorPage_VariablesTableTooltip);

		Composite composite = this.fToolkit.createComposite(this.fVariablesSection);
		GridData gridDataComposite = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridDataComposite);
		// Four columns hold the table composite and the button bar beside it.
		GridLayout layout = new GridLayout(4, false);
		composite.setLayout(layout);
		this.fVariablesSection.setClient(composite);
		
		// Creates the table and its buttons (same buttons for add, edit, remove
		// regardless of call method)

		createVariableTable(composite);
	}

	/**
	 * Creates the section for the Outputs properties.
	 * 
	 * @param parent
	 */
	private void createOutputsSection(Composite parent) {
		// Create the section

		int style = Section.TITLE_BAR | Section.DESCRIPTION | Section.TWISTIE | Section.EXPANDED;
		this.fOutputsSection = this.fToolkit.createSection(parent, style);
		
		if(fTranslatorWorkingCopy != null ) {
			if( fTranslatorWorkingCopy.isArchived() ) {
				fOutputsSection.setEnabled(false);
			}
		}

		// Define the layout and position

		FormData data = new FormData();
		// Attached 10 pixels below the variables section.
		data.top = new FormAttachment(this.fVariablesSection, 10);
		data.left = new FormAttachment(0, 10);
		data.right = new FormAttachment(100);
		this.fOutputsSection.setLayoutData(data);
		this.fOutputsSection.setLayout(new GridLayout(1, false));
		this.fOutputsSection.setText(Messages.GeneralTranslatorEditorPage_Outputs);
		this.fOutputsSection
				.setDescription(Messages.GeneralTranslatorEditorPage_OutputsTableTooltip);

		Composite composite = this.fToolkit.createComposite(this.fOutputsSection);
		GridData gridDataComposite = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gridDataComposite);
		GridLayout layout = new GridLayout(4, false);
		composite.setLayout(layout);
		this.fOutputsSection.setClient(composite);

		// Create the Outputs Table

		createOutputTable(composite);
		
		// Determine the sections enable status and editor state

		boolean enabled = true;
		// Enabled only for Ant or Build File; handleCallMethodUpdate recomputes this once all
		// sections exist.
		if (this.fCallMethodCalledProgramButton != null
				&& this.fCallMethodISPFTSOButton != null) {
			enabled = !this.fCallMethodCalledProgramButton.getSelection()
					&& !this.fCallMethodISPFTSOButton.getSelection();
		}
		this.fOutputsSection.setEnabled(enabled);
		this.fOutputsSection.setExpanded(enabled);
	}

    private Button createISPFPublishTypeButton(Composite parent, String text, String tooltip, int style) {
        
        Button radioButton = new Button(parent, style);
        radioButton.setText(text);
        radioButton.addSelectionListener(new SelectionAdapter() {
            // SWT sends selection events to the radio being deselected as well as the one being
            // selected. Reading the whole group makes the stored value depend only on which radio
            // is selected: Always 2, Never 0, On Error 3, otherwise Inherited 1.
            public void widgetSelected(SelectionEvent e) {
                
                int value;
                if (fISPFLogPublishAlways.getSelection()) {
                    value = 2;
                }
                else if (fISPFLogPublishNever.getSelection()) {
                    value = 0;
                }
                else if (fISPFLogPublishOnError.getSelection()) {
                    value = 3;
                }
                else {
                    value = 1;
                }

                fTranslatorWorkingCopy.setISPFLogPublishType(value);
                setDirty(true);
                // Choosing Never disables the consolidate and compact controls, so their
                // enablement is refreshed.
                updateISPFGatewayLogEnablement();
            }
        });
        addTooltipWithWrapping(radioButton, tooltip, false);
        return radioButton;
    }

    private void updateISPFGatewayLogEnablement() {

        // The publish radios and label can be used only under the ISPF/TSO call method.
        boolean isISPForTSO = fCallMethodISPFTSOButton.getSelection();
        boolean isNeverPublish = fISPFLogPublishNever.getSelection();

        fISPFLogPublishLabel.setEnabled(isISPForTSO);
        fISPFLogPublishAlways.setEnabled(isISPForTSO);
        fISPFLogPublishNever.setEnabled(isISPForTSO);
        fISPFLogPublishInherited.setEnabled(isISPForTSO);
        fISPFLogPublishOnError.setEnabled(isISPForTSO);
        
        // Consolidate and compact also need a publish type other than Never. When they are
        // disabled, their selections and model values are left unchanged.
        fISPFLogConsolidateAlways.setEnabled(isISPForTSO && !isNeverPublish);
        fISPFLogConsolidateInherited.setEnabled(isISPForTSO && !isNeverPublish);
        fISPFLogConsolidateLabel.setEnabled(isISPForTSO && !isNeverPublish);
        fISPFLogConsolidateNever.setEnabled(isISPForTSO && !isNeverPublish);
        fISPFLogConsolidateOnSuccess.setEnabled(isISPForTSO && !isNeverPublish);
        
        fISPFLogCompact.setEnabled(isISPForTSO && !isNeverPublish);
    }

    private Button createISPFConsolidateButton(Composite parent, String text, String tooltip, int style) {

        Button radioButton = new Button(parent, style);
        radioButton.setText(text);
        radioButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                
                // Starts at 0, which is stored when Inherited is selected; Always gives 2, Never 1
                // and On Success 3.
                int value = 0;
                if (fISPFLogConsolidateAlways.getSelection()) {
                    value = 2;
                }
                else if (fISPFLogConsolidateNever.getSelection()) {
                    value = 1;
                }
                else if (fISPFLogConsolidateOnSuccess.getSelection()) {
                    value = 3;
                }

                fTranslatorWorkingCopy.setISPFLogConsolidate(value);
                setDirty(true);
            }
        });
        addTooltipWithWrapping(radioButton, tooltip, false);
        return radioButton;
    }

    /**
	 * Creates the Button for a Call Method option
	 * 
	 * @param parent
	 * @param text
	 * @param style
	 * @return the created button
	 */
	private Button createCallMethodButton(Composite parent, String text, int style) {
		// Every call method radio gets this same listener.
		Button button = this.fToolkit.createButton(parent, text, style);
		button.addSelectionListener(new SelectionAdapter() {
			// The stored value comes from the whole radio group: Called Program 0, ISPF/TSO 1 or 2
			// depending on the TSO sub-radio, Ant 3, and 4 when none of the first three is
			// selected.
			public void widgetSelected(SelectionEvent e) {
			    // sync the callMethod to the UI
			    if( fCallMethodCalledProgramButton.getSelection() ) {
			        fTranslatorWorkingCopy.setCallMethod(0);
			    }
			    else if( fCallMethodISPFTSOButton.getSelection() ) {
			        if( fTSOButton.getSelection() ) {
			            fTranslatorWorkingCopy.setCallMethod(2);
			        }
			        else {
			            fTranslatorWorkingCopy.setCallMethod(1);
			        }
			    }
                else if( fCallMethodAntScriptButton.getSelection() ) {
                    fTranslatorWorkingCopy.setCallMethod(3);
                }
			    else {
			        fTranslatorWorkingCopy.setCallMethod(4);
			    }

				// handleCallMethodUpdate runs before validate, so the cleared fields and
				// enablement are in place when the checks run.
				handleCallMethodUpdate();
				setDirty(true);
				validate();
				
				// Updated only after validate, so validateBuildFile sees the method that was
				// active before this click.
				previousCallMethod = fTranslatorWorkingCopy.getCallMethod();
			}
		});
		return button;
	}
	
    private Button createISPFTSOButton(Composite parent, String text, int style) {
        // Switches only between 1 and 2 and does not run handleCallMethodUpdate, since both belong
        // to the same call method; handleCallMethodUpdate disables these radios unless ISPF/TSO is
        // selected.
        Button button = this.fToolkit.createButton(parent, text, style);
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // sync the callMethod to the UI
                if( fTSOButton.getSelection() ) {
                    fTranslatorWorkingCopy.setCallMethod(2);
                }
                else if( fISPFButton.getSelection() ){
                    fTranslatorWorkingCopy.setCallMethod(1);
                }
                
                setDirty(true);
                validate();
            }
        });
        return button;
    }

	/**
	 * Updates the enable/disable state of the different buttons and options of
	 * the properties of the translator depending on which call method is
	 * selected
	 */
	private void handleCallMethodUpdate() {

		// Update the Called Program fields

	    boolean programSelected = fCallMethodCalledProgramButton.getSelection();
	    
		// -- Reset fields in model if this call method is not chosen
	    if (!programSelected) {
            // Clearing each text fires its modify listener, which stores a trimmed empty string;
            // the explicit null writes below then set those model fields to null.
            fTranslatorDataDefinitionText.setText("");
            fDefaultCompileOptsText.setText("");
            fDDList.setText("");
            fLinkEditCheckbox.setSelection(false);
	        
	        // The DD name list and default options are shared with Build File. When Build File is
	        // the active method, the re-set step at the end writes its values back after these
	        // nulls.
	        fTranslatorWorkingCopy.setDataSetDefinition(null);
	        fTranslatorWorkingCopy.setDefaultOptions(null);
	        fTranslatorWorkingCopy.setDdNameList(null);
	        fTranslatorWorkingCopy.setLinkEdit(false);
	    }
		
		// Set enabled status
	    fTranslatorDataDefinitionLabel.setEnabled(programSelected);
	    fTranslatorDataDefinitionText.setEnabled(programSelected);
	    fLinkEditCheckbox.setEnabled(programSelected);
	    fBrowseButton.setEnabled(programSelected);
	    fDefaultCompileOptsText.setEnabled(programSelected);
	    fDefaultCompileOptsLabel.setEnabled(programSelected);
	    fDDList.setEnabled(programSelected);
	    fDDListLabel.setEnabled(programSelected);
	    
        // Update the ISPF/TSO Command Member

        boolean ispfTSOSelected = fCallMethodISPFTSOButton.getSelection();

        // -- Set default values for fields
	    if (!ispfTSOSelected) {
	        // The ISPF/TSO model fields are reset: command member null, publish type 1,
	        // consolidate 1 and compact off.
	        fTranslatorWorkingCopy.setCommandMember(null);
	        fTranslatorWorkingCopy.setISPFLogPublishType(1);
            fTranslatorWorkingCopy.setISPFLogConsolidate(1);
	        fTranslatorWorkingCopy.setISPFLogCompact(false);
	        
	        // setSelection does not fire selection events, so the ISPF sub-radio and log radios
	        // change without their listeners writing to the model.
	        fISPFButton.setSelection(true);
            // Clearing the command text fires its listener, which stores an empty command member
            // and runs a full validate.
            fISPFTSOCommandText.setText("");
	        
	        fISPFLogPublishInherited.setSelection(true);
	        fISPFLogPublishAlways.setSelection(false);
	        fISPFLogPublishNever.setSelection(false);
	        fISPFLogPublishOnError.setSelection(false);
	        
	        fISPFLogConsolidateInherited.setSelection(true);
	        fISPFLogConsolidateAlways.setSelection(false);
	        fISPFLogConsolidateNever.setSelection(false);
	        fISPFLogConsolidateOnSuccess.setSelection(false);
	        
	        fISPFLogCompact.setSelection(false);
	    }
        fISPFTSOCommandText.setEnabled(ispfTSOSelected);
        fISPFTSOCommandLabel.setEnabled(ispfTSOSelected);
        
        // -- ISPF/TSO (Gateway)
        fISPFButton.setEnabled(ispfTSOSelected);
        fTSOButton.setEnabled(ispfTSOSelected);
       
        // -- ISPF Gateway Log
        updateISPFGatewayLogEnablement();

		// Update the Ant Script subsection

	    boolean antSnippetSelected = fCallMethodAntScriptButton.getSelection();

	    // -- clear the translator model if this isn't the call method
	    if (!antSnippetSelected) {
            // The snippet is set to an empty string, not null.
            fTranslatorWorkingCopy.setAntSnippet("");
	    }
	    
	    // -- enable/disable UI
		fAntSubSection.setEnabled(antSnippetSelected);
		// Enabled and expanded follow the same flag, so the Ant editor is collapsed whenever
		// another method is active.
		fAntSubSection.setExpanded(antSnippetSelected);

		// Update the Build File subsection

		boolean buildFileSelected = fCallMethodBuildfileButton.getSelection();

		// -- Set empty values to non-visible fields
        if (!buildFileSelected) {
            // The build file fields are the command member, DD name list and default options. They
            // are nulled here, and then the cleared texts' listeners write empty strings into
            // those same fields.
            fTranslatorWorkingCopy.setCommandMember(null);
            fTranslatorWorkingCopy.setDdNameList(null);
            fTranslatorWorkingCopy.setDefaultOptions(null);
            
            buildFileText.setText("");
            buildTargetsText.setText("");
            buildReturnPropsText.setText("");
        }
        
        // -- enable/disable UI.
		buildFileSectionLabel.setEnabled(buildFileSelected);
		buildFileText.setEnabled(buildFileSelected);
		buildFileLabel.setEnabled(buildFileSelected);
		buildTargetsText.setEnabled(buildFileSelected);
		buildTargetsLabel.setEnabled(buildFileSelected);
		buildReturnPropsText.setEnabled(buildFileSelected);
		buildReturnPropsLabel.setEnabled(buildFileSelected);

		// Set the Data Set Section state

		if (fDataSetSection != null) {
			// The data set section serves Called Program and ISPF/TSO; the outputs section below
			// serves Ant and Build File.
			boolean enabled = programSelected || ispfTSOSelected;
			fDataSetSection.setEnabled(enabled);
			fDataSetSection.setExpanded(enabled);
		}
		
		// Set the Outputs Section state

		if (fOutputsSection != null) {
			boolean enabled = antSnippetSelected || buildFileSelected;
			fOutputsSection.setEnabled(enabled);
			fOutputsSection.setExpanded(enabled);
		}

		
		// If the ant editor is not required, then remove the listeners.
		if( !antSnippetSelected ) {
			// Both registrations are removed, so snippet edits stop writing into the model and
			// stop triggering validation while another method is active.
			if( fSnippetListener != null ) {
				fAntSnippetViewer.removeScriptChangeListener(fSnippetListener);
				fAntSnippetViewer.getTextWidget().removeModifyListener(fSnippetListener); 
			}
		}
		else {
			if( fSnippetListener == null ) {
				fSnippetListener = new AntSnippetListener();
				
			}
			// The same instance is registered both as the script change listener and as the text
			// modify listener.
			fAntSnippetViewer.addScriptChangeListener(fSnippetListener);
			fAntSnippetViewer.getTextWidget().addModifyListener(fSnippetListener);
		}

		// -- Re-set the texts so that their modify listeners run again

		if (buildFileSelected) {
			// Earlier blocks write nulls or empty strings into fields that the active method
			// shares with others. Re-setting the active method's texts fires their listeners last,
			// so the shared fields end up holding what the visible widgets show. Example: after a
			// switch from Build File to Called Program, the build file block leaves the DD name
			// list empty, and this step restores it from the DD list text.
			this.buildFileText.setText(this.buildFileText.getText());
			this.buildTargetsText.setText(this.buildTargetsText.getText());
			this.buildReturnPropsText.setText(this.buildReturnPropsText.getText());
		}
		else if (antSnippetSelected) {
			if( fAntSnippetViewer.getInput() != null ) {
				// Only when the viewer has input; the listener registered just above then copies
				// the snippet text into the model.
				fAntSnippetViewer.getTextWidget().setText(fAntSnippetViewer.getTextWidget().getText());
			}
		}
		else if( ispfTSOSelected ) {
		    fISPFTSOCommandText.setText(fISPFTSOCommandText.getText());
		}
		else if( programSelected ) {
		    fDefaultCompileOptsText.setText(fDefaultCompileOptsText.getText());
		    fDDList.setText(fDDList.getText());
		}
	}

	
	@Override
	public void setActive(boolean active) {
		// Reflows the form after activation so the sections are laid out for their current
		// expanded state.
		super.setActive(active);
		getManagedForm().reflow(true);
	}
	
	private void createContributedTranslatorTypesWidget(Composite composite) {
		// Only the first valid contributed type gets a checkbox; any further types are not shown.
		List<ITranslatorType> types = getTranslatorTypes();
		if(types.size() != 0) {
			final ITranslatorType t = types.get(0);
			this.contributedTypeButton = this.fToolkit.createButton(composite, t.getLabel(), SWT.CHECK);
			addTooltipWithWrapping(this.contributedTypeButton, t.getTooltip(), false);
			// The box starts checked when any special type value equals this type's id.
			List<IStringHelper> setTypes = this.fTranslatorWorkingCopy.getSpecialTypes();
			for (IStringHelper s : setTypes) {
				if (s.getValue().equals(t.getId())) {
					this.contributedTypeButton.setSelection(true);
					break;
				}
			}
			
			GridData data = new GridData();
			data.horizontalSpan = 3;
			this.contributedTypeButton.setLayoutData(data);
			
			this.contributedTypeButton.addSelectionListener(new SelectionAdapter(){
			   public void widgetSelected(SelectionEvent e) {
					// Toggling clears the whole special types list and, when checked, adds back
					// only this type's id, so any other values stored there are dropped.
					List<IStringHelper> setTypes = GeneralTranslatorEditorPage.this.fTranslatorWorkingCopy.getSpecialTypes();
					setTypes.clear();
				   if(GeneralTranslatorEditorPage.this.contributedTypeButton.getSelection() ) {
					   IStringHelper helper = ModelFactory.eINSTANCE.createStringHelper();
					   helper.setValue(t.getId());
					   setTypes.add(helper);
				   }
				   GeneralTranslatorEditorPage.this.setDirty(true);
			   }
			});
		}
	}
	
	private SelectionListener getBrowseButtonSelectionListener() {
		return new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				editDataDefinition();
			}
		};
	}
	
	/**
	 * Prevent super.setDirty(true) from being called when setting up the page because there is too much UI
	 * activity and it ends up being called.
	 */
	public void setDirty(boolean isDirty) {
		// While dontSetDirty is set, both true and false calls are ignored.
		if (!dontSetDirty) {
			super.setDirty(isDirty);
		}
	}

	/**
	 * Separate listener instances for the concatenations and DD allocations controls. They are
	 * built as field initializers during construction, so they exist before createDataSetSection
	 * registers them.
	 */
	private final IGenericListener fConcatsListener = getConcatenationsListener();
	private final IGenericListener fDatasetDefsListener = getConcatenationsListener();
	private Composite compositeISPFTSO;
	private Composite programOptionsComposite;

	/**
	 * This listener marks the page dirty when the contents of a control change.
	 */
	protected IGenericListener getConcatenationsListener() {
		return new IGenericListener() {
			public void contentsModified() {
				setDirty(true);
			}};
	}
	
	/**
	 * Searches for data set definitions, and sets the working copy and data definition text based on 
	 * the results.  Will set dirty if selection was made.
	 */
	private void editDataDefinition() {
		// A TeamRepositoryException from building or opening the dialog is caught and ignored, so
		// the model and the text stay as they were.
		try {
			// The dialog lists system definitions narrowed by getDataSetDefFilter.
			DataSetDefinitionSelectionDialog dialog = new DataSetDefinitionSelectionDialog(
					this.fParent.getShell(), getTeamRepository(), null,
					getDataSetDefFilter(),
					Messages.GeneralTranslatorEditorPage_TRANSLATOR_DSDEF_HELP,
					true, getSystemDefinitionCache());

			if (dialog.open() == Window.OK) {
				ISystemDefinition dsdef = dialog.getSelectedSystemDefinition();
				// Only an IDataSetDefinition selection is stored. The text then shows the pending
				// placeholder until its label arrives.
				if (dsdef instanceof IDataSetDefinition) {
					this.fTranslatorWorkingCopy
							.setDataSetDefinition((IDataSetDefinition) dsdef);
					updateDataDefinitionText();
					setDirty(true);
				}
			}
		} catch (TeamRepositoryException e) {
		}
	}
	
	/**
	 * If a translator is being edited, only translator data set definitions that specify a member are selectable.
	 */
	private ViewerFilter getDataSetDefFilter() {
		return new ViewerFilter() {
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				// Elements that are not data set definitions always pass.
				if (!(element instanceof IDataSetDefinition)) {
					return true;
				}
				// A definition passes only with usage type 3 and a non-null, non-empty member;
				// with usage type 3 and member "" it is rejected.
				IDataSetDefinition dsd = (IDataSetDefinition)element;
				/*
				 * first filter out non-translators
				 */
				if (dsd.getUsageType() != 3) {
					return false;
				}
				/*
				 * Then keep only definitions with a member
				 */
				if (dsd.getDsMember() != null && !dsd.getDsMember().isEmpty()) {
					return true;
				}
				return false;
			}
		};
	} 
	
	/**
	 * Updates the data definition text to reflect the changes in the model; may need to start asynchronous
	 * retrieval of the data definition entry label.
	 */
	private void updateDataDefinitionText() {
		// With no definition, the text keeps its current content, so a newly created text stays
		// empty.
		if (this.fTranslatorWorkingCopy.getDataSetDefinition() != null) {
			// Shown until the background lookup calls labelAvailable on the helper.
			this.fTranslatorDataDefinitionText.setText(Messages.GeneralTranslatorEditorPage_PENDING);
			DataDefinitionEntryLabelHelper labelHelper = getLabelHelper();
			// Builds an entry with a fixed kind and the definition's UUID value, wraps it in a
			// context, and hands it to the helper, which finds its label in the background.
			IDataDefinitionEntry dde = ModelFactory.eINSTANCE.createDataDefinitionEntry();
			dde.setKind("com.ibm.teamz.langdef.entry.data_definition");
			dde.setValue(fTranslatorWorkingCopy.getDataSetDefinition().getItemId().getUuidValue());
			IModeledDataDefinitionEntryContext context = getDataDefinitionEntryContext(dde);
			labelHelper.getDataDefinitionEntryValueLabelInBackground(context);
		}

	}

	/**
	 * Creates, but does not load, a data definition entry label helper.  Response to label becoming available is 
	 * to put label in data definition entry text box.
	 * 
	 * @return the label helper
	 */
	protected DataDefinitionEntryLabelHelper getLabelHelper() {
		return new DataDefinitionEntryLabelHelper(getSystemDefinitionCache()) {
			public void labelAvailable(String label,
					IDataDefinitionEntry dataDefEntry) {
				// The label can arrive after the editor is closed, so the text is updated only if
				// it is not disposed. validate then refreshes the call method errors now that the
				// text holds a label.
				if (!fTranslatorDataDefinitionText.isDisposed()) {
					fTranslatorDataDefinitionText.setText(label);
					validate();
				}
			}
		};
	}

	/**
	 * Gets the context for the data definition entry.
	 * 
	 * @param entry
	 * @return the context wrapping the entry
	 */
	protected IModeledDataDefinitionEntryContext getDataDefinitionEntryContext(
			final IDataDefinitionEntry entry) {
		// The context returns the given entry and the page's repository; its deprecated accessor
		// returns null.
		IModeledDataDefinitionEntryContext context = new IModeledDataDefinitionEntryContext() {
			public IDataDefinitionEntry getModeledEntry() {
				return entry;
			}

			public ITeamRepository getTeamRepository() {
				return GeneralTranslatorEditorPage.this.getTeamRepository();
			}

			@Deprecated
			public com.ibm.team.enterprise.zos.systemdefinition.common.IDataDefinitionEntry getEntry() {
				return null;
			}
		};
		return context;
	}
	
	/**
	 * Create variable table.  This is where the synchronization of variable list contents with the page contents
	 * takes place.
	 * 
	 * @param parent
	 */
	private void createVariableTable(Composite parent) {
		// Create the widget group and set its layout

		Composite composite = this.fToolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).hint(1, -1).applyTo(composite);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		Composite tableComposite = this.fToolkit.createComposite(composite);
		// Spans two columns, indented 5 by 3 pixels.
		GridDataFactory.fillDefaults().span(2, -1).grab(true, false).indent(5, 3).applyTo(tableComposite);

		// Create the table

		Table table = this.fToolkit.createTable(tableComposite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// Set the layout and column sizes

		String[] columnHeaders = new String[] { Messages.GeneralTranslatorEditorPage_NameCol, Messages.GeneralTranslatorEditorPage_ValueCol };
		// Name and value columns share the width equally.
		int[] columnWeights = new int[] { 50, 50 };
		TableColumnLayout tcl = new TableColumnLayout();
		for (int i = 0; i < columnHeaders.length; i++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(columnHeaders[i]);
			tcl.setColumnData(column, new ColumnWeightData(columnWeights[i]));
		}
		
		((GridData) tableComposite.getLayoutData()).heightHint = table.getItemHeight() * 10;
		tableComposite.setLayout(tcl);

		// Create the viewer

		this.fVariableTableViewer = new TableViewer(table);
		// The content provider keeps its own copy of the variables list, so each model change
		// below is followed by a manual inputChanged call to refresh that copy.
		this.fVariableTableViewer.setContentProvider(new VariableContentProvider());
		this.fVariableTableViewer.setLabelProvider(new VariableLabelProvider());

		// Set the input to the table

		this.fVariableTableViewer.setInput(this.fTranslatorWorkingCopy.getVariables());
		
		// Add listeners

		if (isEditable()) {

			// Change listener

			this.fVariableTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
				// Selection and double-click handling are registered only when the page is
				// editable; the buttons are created either way.
				public void selectionChanged(SelectionChangedEvent event) {
					updateVariableButtonEnablement();
				}
			});

			// Double Click listener

			this.fVariableTableViewer.addDoubleClickListener(new IDoubleClickListener() {
				public void doubleClick(DoubleClickEvent event) {
					ISelection selection = event.getSelection();
					if (!(selection instanceof IStructuredSelection)) {
						return;
					}
					Object element = ((IStructuredSelection) selection)
							.getFirstElement();
					// Only a variable element opens the edit dialog; any other selection is
					// ignored.
					if (element instanceof IVariable) {
						IVariable variable = (IVariable) element;
						editVariable(variable);
					}
				}
			});
		}

		// Create the buttons composite to the right
		
		Composite buttonBar = this.fToolkit.createComposite(parent);
		GridDataFactory.fillDefaults().applyTo(buttonBar);
		GridLayoutFactory.fillDefaults().applyTo(buttonBar);

		// Create the buttons

		this.fAddVariableButton = fToolkit.createButton(buttonBar,
				Messages.ADD_BUTTON_LABEL_WITH_ELLIPSIS, SWT.PUSH);
		this.fAddVariableButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {}

			public void widgetSelected(SelectionEvent event) {
				// The dialog gets the current variables list together with the create title and
				// description.
				CreateVariableDialog dialog = new CreateVariableDialog(
						getSite().getShell(), null,
						GeneralTranslatorEditorPage.this.fTranslatorWorkingCopy.getVariables(),
						Messages.GeneralTranslatorEditorPage_CreateVariableTitle,
						Messages.GeneralTranslatorEditorPage_CreateVariableDescription);
				if (dialog.open() == Dialog.OK) {
					IVariable newVariable = dialog.getVariable();
					// The new variable is appended to the model list and the provider's copy is
					// refreshed. The new row is then selected so the button states follow it.
					GeneralTranslatorEditorPage.this.fTranslatorWorkingCopy.getVariables().add(newVariable);
					fVariableTableViewer.getContentProvider().inputChanged(
							fVariableTableViewer, null,
							fTranslatorWorkingCopy.getVariables());
					fVariableTableViewer.refresh();
					fVariableTableViewer.setSelection(new StructuredSelection(newVariable));
					updateVariableButtonEnablement();
					setDirty(true);
				}
			}
		});

		this.fEditVariableButton = fToolkit.createButton(buttonBar,
				Messages.EDIT_BUTTON_LABEL_WITH_ELLIPSIS, SWT.PUSH);
		this.fEditVariableButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {}

			public void widgetSelected(SelectionEvent event) {
				IStructuredSelection selection = (IStructuredSelection)GeneralTranslatorEditorPage.this.fVariableTableViewer
						.getSelection();
				IVariable variable = (IVariable) selection
						.getFirstElement();
				if (variable != null) {
					editVariable(variable);
				}
			}
		});

		this.fRemoveVariableButton = fToolkit.createButton(buttonBar,
				Messages.REMOVE_BUTTON_LABEL, SWT.PUSH);
		this.fRemoveVariableButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {}

			public void widgetSelected(SelectionEvent event) {
				ISelection selection = GeneralTranslatorEditorPage.this.fVariableTableViewer
						.getSelection();
				// Each selected element is removed from the model list and from the viewer, then
				// the copy is refreshed from the model. The cast relies on TableViewer returning a
				// structured selection.
				Iterator<?> it = ((IStructuredSelection) selection).iterator();
				while (it.hasNext()) {
					Object remove = it.next();
					GeneralTranslatorEditorPage.this.fTranslatorWorkingCopy.getVariables().remove(remove);
					fVariableTableViewer.remove(remove);
				}
				
				// Refresh the table

				fVariableTableViewer.getContentProvider().inputChanged(
						fVariableTableViewer, null,
						fTranslatorWorkingCopy.getVariables());
				fVariableTableViewer.refresh();
				updateVariableButtonEnablement();
				setDirty(true);
			}
		});

		this.fUpVariableButton = fToolkit.createButton(buttonBar, Messages.UP_BUTTON_LABEL,
				SWT.PUSH);
		this.fUpVariableButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				IStructuredSelection selection = (IStructuredSelection)GeneralTranslatorEditorPage.this.fVariableTableViewer
						.getSelection();
				IVariable variable = (IVariable) selection.getFirstElement();
				// Relies on updateVariableButtonEnablement disabling Up for the first row.
				// Example: in [A, B, C] with C selected, index 2; removing C gives [A, B], and
				// inserting at 1 gives [A, C, B].
				int index = GeneralTranslatorEditorPage.this.fTranslatorWorkingCopy.getVariables().indexOf(variable);
				GeneralTranslatorEditorPage.this.fTranslatorWorkingCopy.getVariables().remove(variable);
				GeneralTranslatorEditorPage.this.fTranslatorWorkingCopy.getVariables().add(index - 1, variable);
				fVariableTableViewer.getContentProvider().inputChanged(
						fVariableTableViewer, null,
						fTranslatorWorkingCopy.getVariables());
				fVariableTableViewer.refresh();
				updateVariableButtonEnablement();
				setDirty(true);
			}
		});

		this.fDownVariableButton = fToolkit.createButton(buttonBar,
				Messages.DOWN_BUTTON_LABEL, SWT.PUSH);
		this.fDownVariableButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selection = (IStructuredSelection)GeneralTranslatorEditorPage.this.fVariableTableViewer
						.getSelection();
				IVariable variable = (IVariable) selection.getFirstElement();
				// Example: in [A, B, C] with A selected, index 0; removing A gives [B, C], and
				// inserting at 1 gives [B, A, C]. Down is disabled for the last row.
				int index = GeneralTranslatorEditorPage.this.fTranslatorWorkingCopy.getVariables().indexOf(
						variable);
				GeneralTranslatorEditorPage.this.fTranslatorWorkingCopy.getVariables().remove(variable);
				GeneralTranslatorEditorPage.this.fTranslatorWorkingCopy.getVariables().add(index + 1, variable);
				fVariableTableViewer.getContentProvider().inputChanged(
						fVariableTableViewer, null,
						fTranslatorWorkingCopy.getVariables());
				fVariableTableViewer.refresh();
				updateVariableButtonEnablement();
				setDirty(true);
			}
		});

		// At creation nothing is selected, so only Add is enabled.
		updateVariableButtonEnablement();

		GridDataFactory.fillDefaults().grab(true, false).applyTo(
				this.fAddVariableButton);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(
				this.fEditVariableButton);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(
				this.fRemoveVariableButton);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(
				this.fUpVariableButton);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(
				this.fDownVariableButton);
	}
	
	/**
	 * Create output table.  This is where the synchronization of output list contents with the page contents
	 * takes place.
	 * 
	 * @param parent
	 */
	private void createOutputTable(Composite parent) {
		// Create the widget group and set its layout

		Composite composite = this.fToolkit.createComposite(parent);
		GridDataFactory.fillDefaults().grab(true, true).hint(1, -1).applyTo(composite);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		Composite tableComposite = this.fToolkit.createComposite(composite);
		GridDataFactory.fillDefaults().span(2, -1).grab(true, false).indent(5, 3).applyTo(tableComposite);

		// Create the table

		Table table = this.fToolkit.createTable(tableComposite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// Set the layout and column sizes

		String[] columnHeaders = new String[] { Messages.GeneralTranslatorEditorPage_OutputsCol, Messages.GeneralTranslatorEditorPage_Outputs_Condition_Col, Messages.GeneralTranslatorEditorPage_Outputs_DeployType_Col };
		// The path column gets half the width; condition and deploy type get a quarter each.
		int[] columnWeights = new int[] { 50, 25, 25 };
		TableColumnLayout tcl = new TableColumnLayout();
		for (int i = 0; i < columnHeaders.length; i++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(columnHeaders[i]);
			tcl.setColumnData(column, new ColumnWeightData(columnWeights[i]));
		}
		
		((GridData) tableComposite.getLayoutData()).heightHint = table.getItemHeight() * 5;
		tableComposite.setLayout(tcl);

		// Create the viewer

		this.fOutputTableViewer = new TableViewer(table);
		// Like the variables table, this provider copies the list it is given, so the add and
		// remove handlers change both the copy and the model.
		this.fOutputTableViewer.setContentProvider(new OutputContentProvider());
		this.fOutputTableViewer.setLabelProvider(new OutputLabelProvider());

		// Set the input to the table

		this.fOutputTableViewer.setInput(this.fTranslatorWorkingCopy.getHFSOutputs());
		
		// Add listeners

		if (isEditable()) {

			// Change listener

			this.fOutputTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
					updateOutputButtonEnablement();
				}
			});

			// Double Click listener

			this.fOutputTableViewer.addDoubleClickListener(new IDoubleClickListener() {
				public void doubleClick(DoubleClickEvent event) {
					ISelection selection = event.getSelection();
					if (!(selection instanceof IStructuredSelection)) {
						return;
					}
					Object element = ((IStructuredSelection) selection)
							.getFirstElement();
					if (element instanceof IHFSOutput) {
						IHFSOutput output = (IHFSOutput) element;
						editOutput(output);
					}
				}
			});
		}

		// Create the buttons composite to the right
		
		Composite buttonBar = this.fToolkit.createComposite(parent);
		GridDataFactory.fillDefaults().applyTo(buttonBar);
		GridLayoutFactory.fillDefaults().applyTo(buttonBar);

		// Create the buttons

		this.fAddOutputButton = fToolkit.createButton(buttonBar,
				Messages.ADD_BUTTON_LABEL_WITH_ELLIPSIS, SWT.PUSH);
		this.fAddOutputButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {}

			public void widgetSelected(SelectionEvent event) {
				CreateOutputDialog dialog = new CreateOutputDialog(
						getSite().getShell(), null, GeneralTranslatorEditorPage.this.fTranslatorWorkingCopy.getHFSOutputs(),
						Messages.GeneralTranslatorEditorPage_CreateOutputTitle,
						Messages.GeneralTranslatorEditorPage_CreateOutputDescription);
				if (dialog.open() == Dialog.OK) {
					IHFSOutput newOutput = dialog.getOutput();
					// The new output is added to both the provider's copy and the model list. If
					// the provider has no list because its input was never a list, neither
					// changes, though the table still refreshes and the page is marked dirty.
					List<IHFSOutput> currentList = ((OutputContentProvider) fOutputTableViewer
							.getContentProvider()).getOutputList();
					if( currentList != null ) {
						currentList.add(newOutput);
						GeneralTranslatorEditorPage.this.fTranslatorWorkingCopy.getHFSOutputs().add(newOutput);
					}
					
					fOutputTableViewer.refresh();
					setDirty(true);
				}
			}
		});

		this.fEditOutputButton = fToolkit.createButton(buttonBar,
				Messages.EDIT_BUTTON_LABEL_WITH_ELLIPSIS, SWT.PUSH);
		this.fEditOutputButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {}

			public void widgetSelected(SelectionEvent event) {
				IHFSOutput initialVariable = null;
				// The cast relies on TableViewer returning a StructuredSelection.
				Object tableSelection = ((StructuredSelection) GeneralTranslatorEditorPage.this.fOutputTableViewer
						.getSelection()).getFirstElement();
				if (tableSelection instanceof IHFSOutput) {
					initialVariable = (IHFSOutput) tableSelection;
				}
				if (initialVariable != null) {
					editOutput(initialVariable);
				}
			}
		});

		this.fRemoveOutputButton = fToolkit.createButton(buttonBar,
				Messages.REMOVE_BUTTON_LABEL, SWT.PUSH);
		this.fRemoveOutputButton.addSelectionListener(new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) {}

			public void widgetSelected(SelectionEvent event) {
				ISelection selection = GeneralTranslatorEditorPage.this.fOutputTableViewer
						.getSelection();
				// Only IHFSOutput elements in the selection are collected.
				List<IHFSOutput> toRemove = new ArrayList<IHFSOutput>(((IStructuredSelection) selection).size());
				for (Iterator it = ((IStructuredSelection) selection).iterator(); it.hasNext();) {
					Object o = it.next();
					if (o instanceof IHFSOutput) {
						toRemove.add((IHFSOutput)o);
					}
				}
				
				if (!toRemove.isEmpty()) {
					List<IHFSOutput> outputList = ((OutputContentProvider) fOutputTableViewer
							.getContentProvider()).getOutputList();
					// The model list is changed only when the removal changed the provider's copy.
					if( outputList.removeAll(toRemove) ) {
						GeneralTranslatorEditorPage.this.fTranslatorWorkingCopy.getHFSOutputs().removeAll(toRemove);
						
						// Refresh the table
						fOutputTableViewer.refresh();
						updateOutputButtonEnablement();
						setDirty(true);
					}
				}
			}
		});

		updateOutputButtonEnablement();

		GridDataFactory.fillDefaults().grab(true, false).applyTo(
				this.fAddOutputButton);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(
				this.fEditOutputButton);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(
				this.fRemoveOutputButton);
	}

	/**
	 * Updates the enable state for the Add, Remove, Edit and order buttons for
	 * the Variables Table
	 */
	private void updateVariableButtonEnablement() {
		// Returns early when called before the buttons exist.
		if (this.fEditVariableButton == null) {
			return;
		}

		IStructuredSelection selection = (IStructuredSelection) fVariableTableViewer.getSelection();
		// Edit needs data and exactly one selected row; Remove needs data and at least one.
		boolean haveData = !this.fTranslatorWorkingCopy.getVariables().isEmpty();

		this.fAddVariableButton.setEnabled(true);
		this.fEditVariableButton.setEnabled(haveData && selection.size() == 1);
		this.fRemoveVariableButton.setEnabled(haveData && !selection.isEmpty());
		
		// Example: with three variables and the last one selected, size 3 and index 2 enable Up
		// and disable Down. With several rows selected, both are disabled.
		if (!selection.isEmpty() && selection.size() == 1) {
			Object first = selection.getFirstElement();
			int size = this.fTranslatorWorkingCopy.getVariables().size();
			int index = this.fTranslatorWorkingCopy.getVariables().indexOf(first);
			if (size == 0 || index == 0) {
				this.fUpVariableButton.setEnabled(false);
			}
			else {
				this.fUpVariableButton.setEnabled(true);
			}
			if (size == 0 || index == size - 1) {
				this.fDownVariableButton.setEnabled(false);
			}
			else {
				this.fDownVariableButton.setEnabled(true);
			}
		} 
		else {
			this.fUpVariableButton.setEnabled(false);
			this.fDownVariableButton.setEnabled(false);
		}
	}

	/**
	 * Opens the variable dialog for editing the current table variable. Sets
	 * dirty if the variable value was changed and the user pressed the OK
	 * button.
	 * 
	 * @param variable the variable (name and value) to edit
	 */
	private void editVariable(IVariable variable) {
		// The dialog is opened with the variable and the full list, under the edit title.
		CreateVariableDialog dialog = new CreateVariableDialog(getSite().getShell(), variable,
				this.fTranslatorWorkingCopy.getVariables(), Messages.GeneralTranslatorEditorPage_EditVariableTitle,
				Messages.GeneralTranslatorEditorPage_EditVariableDescription);
		if (dialog.open() == Window.OK) {
			variable = dialog.getVariable();
			// The provider's copy holds the same element references as the model list, so a
			// refresh shows changes made to the edited object without copying the list again.
			this.fVariableTableViewer.refresh();
			updateVariableButtonEnablement();
			setDirty(true);
		}
	}

	/**
	 * This is the implementation of IStructuredContentProvider. It returns the
	 * list of variables as an array of variable objects.
	 */
	class VariableContentProvider implements IStructuredContentProvider {
		/**
		 * The provider's private copy; null until the first list input.
		 */
		List<IVariable> variableList = null;

		public Object[] getElements(Object inputElement) {
			// Rows come from the copy; the inputElement argument is not used.
			if (this.variableList != null) {
				return variableList.toArray();
			}
			return new Object[0];
		}

		public void dispose() {
			// Clears only the copy, leaving the model's list intact.
			if (this.variableList != null && !this.variableList.isEmpty()) {
				this.variableList.clear();
			}
		}

		@SuppressWarnings("unchecked")
		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
			// A non-list input leaves the previous copy unchanged. A list input replaces the
			// copy's contents with every element of the new list, in order.
			if (newInput instanceof List) {
				if (variableList == null) {
					variableList = new ArrayList<IVariable>();
				}
				if (!variableList.isEmpty()) {
					variableList.clear();
				}

				variableList.addAll((List<IVariable>) newInput);
			}
		}

		public List<IVariable> getVariableList() {
			return variableList;
		}
	}

	/**
	 * This is the implementation of ITableLabelProvider. It returns the
	 * variable name for the first column and the value for the others.
	 * 
	 */
	class VariableLabelProvider implements ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			// Column 0 shows the name and every other column the value; an element that is not a
			// variable shows the error text.
			if (element instanceof IVariable) {
				if (columnIndex == 0) {
					return ((IVariable) element).getName();
				} else {
					return ((IVariable) element).getValue();
				}
			}

			return Messages.GeneralTranslatorEditorPage_ERROR;
		}

		public void addListener(ILabelProviderListener listener) {}

		public void dispose() {}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {}
	}

	@Override
	protected String getContextHelpId() {
		// Fixed help context ID for this page.
		return "com.ibm.team.build.ui.editor_translator";
	}
	
	/**
	 * Updates the enable state for the Add, Remove and Edit buttons for
	 * the Outputs Table
	 */
	private void updateOutputButtonEnablement() {
		// Returns early before the buttons exist. Add is always enabled, Edit needs exactly one
		// selected row, and Remove needs at least one.
		if (this.fEditOutputButton == null) {
			return;
		}

		IStructuredSelection selection = (IStructuredSelection) fOutputTableViewer.getSelection();
		
		this.fAddOutputButton.setEnabled(true);
		this.fEditOutputButton.setEnabled(selection.size() == 1);
		this.fRemoveOutputButton.setEnabled(!selection.isEmpty());
	}

	/**
	 * Opens the output dialog for editing the current table output.
	 * Sets dirty if the output value was changed and the user
	 * pressed the OK button.
	 */
	private void editOutput(IHFSOutput output) {
		// The dialog gets the output and the full output list. On OK, a refresh is enough because
		// the provider's copy holds the same output references.
		CreateOutputDialog dialog = new CreateOutputDialog(getSite().getShell(), output,
		        this.fTranslatorWorkingCopy.getHFSOutputs(),
				Messages.GeneralTranslatorEditorPage_EditOutputTitle,
				Messages.GeneralTranslatorEditorPage_EditOutputDescription);
		if (dialog.open() == Window.OK) {
			output = dialog.getOutput();
			this.fOutputTableViewer.refresh();
			setDirty(true);
		}
	}
	
	/* ---------------------------------------------------------------- */
	/* ----------------- OUTPUTS CONTENT AND LABEL PROVIDERS ------------ */
	/* ---------------------------------------------------------------- */

	/**
	 * This is the implementation of IStructuredContentProvider. It returns the list of outputs
	 * represented as displayed in the outputs table.
	 */
	class OutputContentProvider implements IStructuredContentProvider {
		/**
		 * The provider's private copy of the outputs; null until the first list input, and the add
		 * and remove handlers edit it directly.
		 */
		List<IHFSOutput> outputList = null;

		public Object[] getElements(Object inputElement) {
			// Rows come from the copy; the inputElement argument is not used.
			if (this.outputList != null) {
				return outputList.toArray();
			}
			return new Object[0];
		}

		public void dispose() {
			// Clears only the copy, not the working copy's outputs.
			if (this.outputList != null && !this.outputList.isEmpty()) {
				this.outputList.clear();
			}
		}

		@SuppressWarnings("unchecked")
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// A list input replaces the copy's contents with every element of the new list, in
			// order; any other input leaves the copy unchanged.
			if (newInput instanceof List) {
				if (outputList == null) {
					outputList = new ArrayList<IHFSOutput>();
				}
				if (!outputList.isEmpty()) {
					outputList.clear();
				}
				outputList.addAll((List<IHFSOutput>) newInput);
			}
		}

		public List<IHFSOutput> getOutputList() {
			return outputList;
		}
	}

	/**
	 * This is the implementation of ITableLabelProvider. It returns the label
	 * for a output.
	 * 
	 */
	class OutputLabelProvider implements ITableLabelProvider {
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		public String getColumnText(Object element, int columnIndex) {
			// Columns 0, 1 and 2 show the path, condition and deploy type; any other column, or an
			// element that is not an output, shows the error text.
			if (element instanceof IHFSOutput) {
				if (columnIndex == 0) {
					return ((IHFSOutput) element).getPath();
				} else if (columnIndex == 1) {
					return ((IHFSOutput) element).getCondition();
				} else if (columnIndex == 2) {
					return ((IHFSOutput) element).getDeployType();
				} 
			}

			return Messages.GeneralTranslatorEditorPage_ERROR;
		}

		public void addListener(ILabelProviderListener listener) {}

		public void dispose() {}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {}
	}

	/**
	 * Registered by handleCallMethodUpdate only while the Ant method is selected.
	 */
	private class AntSnippetListener implements AntSnippetTranslatorListener, ModifyListener {
		
		public void antSnippetChanged() {
			// Each script change triggers snippet validation.
			GeneralTranslatorEditorPage.this.validateAntSnippet();
		}
		
		public void modifyText(ModifyEvent e) {
		    // Each text change stores the trimmed snippet and marks the page dirty.
		    fTranslatorWorkingCopy.setAntSnippet(fAntSnippetViewer.getTextWidget().getText().trim());
			GeneralTranslatorEditorPage.this.setDirty(true);
		}
	}
	
	private List<ITranslatorType> getTranslatorTypes()
	{
		// Keeps, in registry order, the entries whose id, label and tooltip are all non-null and
		// non-empty.
		List<ITranslatorType> validTranslatorTypes = new ArrayList<ITranslatorType>();
		ITranslatorType[] types = TranslatorTypeRegistry.getInstance().getTranslatorTypes();
		for(ITranslatorType type : types)
		{
			if (isValidType(type)){
				validTranslatorTypes.add(type);
			}
		}
		return validTranslatorTypes;
	}

	private boolean isValidType(ITranslatorType type) {
		// A null or empty id, label or tooltip rejects the type.
		if (type.getId() == null || type.getId().isEmpty()){
			return false;
		}
		if (type.getLabel() == null || type.getLabel().isEmpty()){
			return false;
		}
		if (type.getTooltip() == null || type.getTooltip().isEmpty()){
			return false;
		}
		return true;
	}
	
	@Override
	public void dispose() {
		// Disposes the custom controls and the snippet viewer that this page created, then lets
		// the base page dispose.
		if (fConcatsControl != null) {
			fConcatsControl.dispose();
		}
		if (fDDAllocationsControl != null) {
			fDDAllocationsControl.dispose();
		}
		if (fAntSnippetViewer != null) {
			fAntSnippetViewer.dispose();
		}
		super.dispose();
	}
}
