/*
 * Builds a wizard page that collects assembler compiler options, dataset names and library lists,
 * backed by an IImporterStepAsm held as the page's defaults. createControl fills the inherited
 * combo, text and table fields from those defaults and then calls super.createControl. The getters
 * read the widgets back and fall back to the first option or an empty string while a field or its
 * widget is null. updateDatasets writes widget values into the defaults, backupDefaults snapshots
 * the defaults once into datasetResetMap, and reset copies that snapshot back into the defaults
 * before refreshing the widgets between startReset and endReset.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.common.ui.IDialogItem;
import com.ibm.team.enterprise.common.ui.elements.DialogComboItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTableItem;
import com.ibm.team.enterprise.common.ui.elements.DialogTextItem;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterDataset;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterStepAsm;
import com.ibm.team.enterprise.systemdefinition.common.importer.IImporterVariables;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Composite;

/**
 * Builder language page for the HLASM Language.
 */
public class NewBuilderLanguageWizardPage01Asm extends AbstractNewBuilderLanguageWizardPage {

	public NewBuilderLanguageWizardPage01Asm(String pageName) {
		super(pageName);
	}

	/**
	 * Returns the same help context id that createControl also assigns to helpContextId, so a
	 * change to the id has to be made in both places.
	 */
	@Override
	protected String getHelpContext() {
		return "com.ibm.team.enterprise.systemdefinition.ui.wizard_zbuilder_language_asm";
	}

	/**
	 * Keys each option type by its simple class name; each value array holds the combo label, help
	 * label and help text in that order, and createDynamicComboControl splits the arrays by
	 * positions 0, 1 and 2 into three separate maps.
	 */
	private static final Map<String, String[]> comboOptionMessagesMap;
	static {
		// A HashMap gives no iteration order, so maps derived from it carry no particular order of
		// the five options.
		comboOptionMessagesMap = new HashMap<String, String[]>();
		comboOptionMessagesMap.put(IImporterVariables.HlasmAdata.class.getSimpleName(),
				new String[] { Messages.NewBuilderLanguageWizardPage01Asm_Label_CompilerOptionAdata,
						Messages.NewBuilderLanguageWizardPage01Asm_HelpLbl_CompilerOptionAdata,
						Messages.NewBuilderLanguageWizardPage01Asm_HelpTxt_CompilerOptionAdata });
		comboOptionMessagesMap.put(IImporterVariables.HlasmRent.class.getSimpleName(),
				new String[] { Messages.NewBuilderLanguageWizardPage01Asm_Label_CompilerOptionRent,
						Messages.NewBuilderLanguageWizardPage01Asm_HelpLbl_CompilerOptionRent,
						Messages.NewBuilderLanguageWizardPage01Asm_HelpTxt_CompilerOptionRent });
		comboOptionMessagesMap.put(IImporterVariables.HlasmXref.class.getSimpleName(),
				new String[] { Messages.NewBuilderLanguageWizardPage01Asm_Label_CompilerOptionXref,
						Messages.NewBuilderLanguageWizardPage01Asm_HelpLbl_CompilerOptionXref,
						Messages.NewBuilderLanguageWizardPage01Asm_HelpTxt_CompilerOptionXref });
		comboOptionMessagesMap.put(IImporterVariables.HlasmUsing.class.getSimpleName(),
				new String[] { Messages.NewBuilderLanguageWizardPage01Asm_Label_CompilerOptionUsing,
						Messages.NewBuilderLanguageWizardPage01Asm_HelpLbl_CompilerOptionUsing,
						Messages.NewBuilderLanguageWizardPage01Asm_HelpTxt_CompilerOptionUsing });
		comboOptionMessagesMap.put(IImporterVariables.HlasmTerm.class.getSimpleName(),
				new String[] { Messages.NewBuilderLanguageWizardPage01Asm_Label_CompilerOptionTerm,
						Messages.NewBuilderLanguageWizardPage01Asm_HelpLbl_CompilerOptionTerm,
						Messages.NewBuilderLanguageWizardPage01Asm_HelpTxt_CompilerOptionTerm });
	}

	/**
	 * Fills the five inherited combo slots in the order Adata, Rent, Term, Using, Xref; the
	 * getters, reset, resetDatasets and backupDefaults all depend on this same pairing of slot
	 * number to option type.
	 */
	private final void createStaticComboControl(Composite parent) {
		comboOptions00 = new DialogComboItem();
		comboOptions00_Label = Messages.NewBuilderLanguageWizardPage01Asm_Label_CompilerOptionAdata;
		comboOptions00_Items = IImporterVariables.HlasmAdata.getLabels();
		// getIndex turns the stored default value into its position among getLabels, so the combo
		// opens with the current default selected.
		comboOptions00_Select = IImporterVariables.HlasmAdata.getIndex(getOurDefaults().getOptionAdata());
		comboOptions00_HelpLbl = Messages.NewBuilderLanguageWizardPage01Asm_HelpLbl_CompilerOptionAdata;
		comboOptions00_HelpTxt = Messages.NewBuilderLanguageWizardPage01Asm_HelpTxt_CompilerOptionAdata;

		comboOptions01 = new DialogComboItem();
		comboOptions01_Label = Messages.NewBuilderLanguageWizardPage01Asm_Label_CompilerOptionRent;
		comboOptions01_Items = IImporterVariables.HlasmRent.getLabels();
		comboOptions01_Select = IImporterVariables.HlasmRent.getIndex(getOurDefaults().getOptionRent());
		comboOptions01_HelpLbl = Messages.NewBuilderLanguageWizardPage01Asm_HelpLbl_CompilerOptionRent;
		comboOptions01_HelpTxt = Messages.NewBuilderLanguageWizardPage01Asm_HelpTxt_CompilerOptionRent;

		comboOptions02 = new DialogComboItem();
		comboOptions02_Label = Messages.NewBuilderLanguageWizardPage01Asm_Label_CompilerOptionTerm;
		comboOptions02_Items = IImporterVariables.HlasmTerm.getLabels();
		comboOptions02_Select = IImporterVariables.HlasmTerm.getIndex(getOurDefaults().getOptionTerm());
		comboOptions02_HelpLbl = Messages.NewBuilderLanguageWizardPage01Asm_HelpLbl_CompilerOptionTerm;
		comboOptions02_HelpTxt = Messages.NewBuilderLanguageWizardPage01Asm_HelpTxt_CompilerOptionTerm;

		comboOptions03 = new DialogComboItem();
		comboOptions03_Label = Messages.NewBuilderLanguageWizardPage01Asm_Label_CompilerOptionUsing;
		comboOptions03_Items = IImporterVariables.HlasmUsing.getLabels();
		comboOptions03_Select = IImporterVariables.HlasmUsing.getIndex(getOurDefaults().getOptionUsing());
		comboOptions03_HelpLbl = Messages.NewBuilderLanguageWizardPage01Asm_HelpLbl_CompilerOptionUsing;
		comboOptions03_HelpTxt = Messages.NewBuilderLanguageWizardPage01Asm_HelpTxt_CompilerOptionUsing;

		comboOptions04 = new DialogComboItem();
		comboOptions04_Label = Messages.NewBuilderLanguageWizardPage01Asm_Label_CompilerOptionXref;
		comboOptions04_Items = IImporterVariables.HlasmXref.getLabels();
		comboOptions04_Select = IImporterVariables.HlasmXref.getIndex(getOurDefaults().getOptionXref());
		comboOptions04_HelpLbl = Messages.NewBuilderLanguageWizardPage01Asm_HelpLbl_CompilerOptionXref;
		comboOptions04_HelpTxt = Messages.NewBuilderLanguageWizardPage01Asm_HelpTxt_CompilerOptionXref;
	}

	/**
	 * Builds combo state keyed by parameter name rather than by fixed slot. The label and help
	 * maps come from comboOptionMessagesMap, and the items and selections come from the defaults'
	 * parameter table.
	 */
	private final void createDynamicComboControl(Composite parent) {
		comboOptions = new LinkedHashMap<String, DialogComboItem>();
		comboOptions_Items = new LinkedHashMap<String, String[]>();
		comboOptions_Select = new LinkedHashMap<String, Integer>();
		// Collectors.toMap cannot hit a duplicate key here, because the keys come from an existing
		// map.
		comboOptions_Labels = comboOptionMessagesMap.entrySet().stream()
				.collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue()[0]));
		comboOptions_HelpLbl = comboOptionMessagesMap.entrySet().stream()
				.collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue()[1]));
		comboOptions_HelpTxt = comboOptionMessagesMap.entrySet().stream()
				.collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue()[2]));

		Map<String, Function<IImporterStepAsm, IImporterVariables.VariableParam>> filteredMap;
		// Keeps only parameters whose value reports a non-null index, meaning those that can be
		// shown as a combo selection. Each function is applied to the defaults here and again in
		// the loop below. Collecting with toMap promises no order, so the loop does not follow the
		// order of getAllParameters.
		filteredMap = getOurDefaults().getAllParameters().entrySet().stream()
				.filter(e -> e.getValue().apply(getOurDefaults()).getIndex() != null)
				.collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue()));
		for (Map.Entry<String, Function<IImporterStepAsm, IImporterVariables.VariableParam>> entry : filteredMap
				.entrySet()) {
			String paramName = entry.getKey();
			IImporterVariables.VariableParam param = entry.getValue().apply(getOurDefaults());
			// Each kept parameter gets a new combo item, its labels and its current index under
			// the same name, so the three LinkedHashMaps share one key set.
			comboOptions.put(paramName, new DialogComboItem());
			comboOptions_Items.put(paramName, param.getLabels());
			comboOptions_Select.put(paramName, param.getIndex());
		}
	}

	/**
	 * Assigns every combo, text and table field from the defaults first and calls
	 * super.createControl only as the last step, so the superclass receives fully populated state.
	 */
	@Override
	public final void createControl(Composite parent) {
		createStaticComboControl(parent);
		textOptions00 = new DialogTextItem();
		textOptions00_Label = Messages.NewBuilderLanguageWizardPage01Asm_Label_CompilerOptionOther;
		// The free-form option text starts as the defaults' getOptionOther value, and
		// getCompilerOptionOther later reads it back trimmed.
		textOptions00_Text = getOurDefaults().getOptionOther();
		textOptions00_HelpLbl = Messages.NewBuilderLanguageWizardPage01Asm_HelpLbl_CompilerOptionOther;
		textOptions00_HelpTxt = Messages.NewBuilderLanguageWizardPage01Asm_HelpTxt_CompilerOptionOther;

		textDataset00 = new DialogTextItem();
		textDataset00_Label = Messages.NewBuilderLanguageWizardPage01Asm_Label_CompilerSysadata;
		textDataset00_Text = getOurDefaults().getDsNameSysadata();
		textDataset00_HelpLbl = Messages.NewBuilderLanguageWizardPage01Asm_HelpLbl_CompilerSysadata;
		textDataset00_HelpTxt = Messages.NewBuilderLanguageWizardPage01Asm_HelpTxt_CompilerSysadata;

		textDataset01 = new DialogTextItem();
		// The SYSIN, SYSLIN and SYSPRINT labels come from the shared page-01 messages with a _Req
		// suffix, while the SYSADATA label is assembler-specific; all four fields are still
		// rejected when blank by the validators below.
		textDataset01_Label = Messages.NewBuilderLanguageWizardPage01_Label_CompilerSysin_Req;
		textDataset01_Text = getOurDefaults().getDsNameSysin();
		textDataset01_HelpLbl = Messages.NewBuilderLanguageWizardPage01Asm_HelpLbl_CompilerSysin;
		textDataset01_HelpTxt = Messages.NewBuilderLanguageWizardPage01Asm_HelpTxt_CompilerSysin;

		textDataset02 = new DialogTextItem();
		textDataset02_Label = Messages.NewBuilderLanguageWizardPage01_Label_CompilerSyslin_Req;
		textDataset02_Text = getOurDefaults().getDsNameSyslin();
		textDataset02_HelpLbl = Messages.NewBuilderLanguageWizardPage01Asm_HelpLbl_CompilerSyslin;
		textDataset02_HelpTxt = Messages.NewBuilderLanguageWizardPage01Asm_HelpTxt_CompilerSyslin;

		textDataset03 = new DialogTextItem();
		textDataset03_Label = Messages.NewBuilderLanguageWizardPage01_Label_CompilerSysprint_Req;
		textDataset03_Text = getOurDefaults().getDsNameSysprint();
		textDataset03_HelpLbl = Messages.NewBuilderLanguageWizardPage01Asm_HelpLbl_CompilerSysprint;
		textDataset03_HelpTxt = Messages.NewBuilderLanguageWizardPage01Asm_HelpTxt_CompilerSysprint;

		// The library table has three column headings (name, folder, existing), whereas the task
		// library table below sets only one heading.
		tableDataset00 = new DialogTableItem();
		tableDataset00_Label = Messages.NewBuilderLanguageWizardPage01_Label_CompilerSyslib_Req;
		tableDataset00_Col00 = Messages.NewBuilderLanguageWizardPage01Asm_Table_Column_SyslibName;
		tableDataset00_Col01 = Messages.NewBuilderLanguageWizardPage01Asm_Table_Column_SyslibFolder;
		tableDataset00_Col02 = Messages.NewBuilderLanguageWizardPage01Asm_Table_Column_SyslibExisting;
		// getCompilerSyslib returns the list held in this field.
		tableDatasets00 = getOurDefaults().getResourceSyslib();

		tableDataset01 = new DialogTableItem();
		tableDataset01_Label = Messages.NewBuilderLanguageWizardPage01_Label_CompilerTasklib_Req;
		tableDataset01_Col00 = Messages.NewBuilderLanguageWizardPage01Asm_Table_Column_TasklibName;
		tableDatasets01 = getOurDefaults().getResourceTasklib();
		// Assigns the same id that getHelpContext returns.
		this.helpContextId = "com.ibm.team.enterprise.systemdefinition.ui.wizard_zbuilder_language_asm";
		super.createControl(parent);
	}

	/**
	 * Trims the combo's displayed text, maps it to a position with getLabelIndex and then to the
	 * option value with get. Until the slot or its widget exists, the method returns get(0), the
	 * first option. The other four combo getters follow the same pattern.
	 */
	public final IImporterVariables.HlasmAdata getCompilerOptionAdata() {
		return (comboOptions00 == null || comboOptions00.item == null)
				? IImporterVariables.HlasmAdata.get(0)
				: IImporterVariables.HlasmAdata.get(IImporterVariables.HlasmAdata.getLabelIndex(comboOptions00.item.getText().trim()));
	}
	/**
	 * Text getters return an empty string before the widget exists and trimmed text afterwards, so
	 * updateDatasets never stores leading or trailing spaces.
	 */
	public final String getCompilerOptionOther() {
		return (textOptions00 == null || textOptions00.item == null) ? ""
				: textOptions00.item.getText().trim();
	}
	public final IImporterVariables.HlasmRent getCompilerOptionRent() {
		return (comboOptions01 == null || comboOptions01.item == null)
				? IImporterVariables.HlasmRent.get(0)
				: IImporterVariables.HlasmRent.get(IImporterVariables.HlasmRent.getLabelIndex(comboOptions01.item.getText().trim()));
	}
	public final IImporterVariables.HlasmTerm getCompilerOptionTerm() {
		return (comboOptions02 == null || comboOptions02.item == null)
				? IImporterVariables.HlasmTerm.get(0)
				: IImporterVariables.HlasmTerm.get(IImporterVariables.HlasmTerm.getLabelIndex(comboOptions02.item.getText().trim()));
	}
	public final IImporterVariables.HlasmUsing getCompilerOptionUsing() {
		return (comboOptions03 == null || comboOptions03.item == null)
				? IImporterVariables.HlasmUsing.get(0)
				: IImporterVariables.HlasmUsing.get(IImporterVariables.HlasmUsing.getLabelIndex(comboOptions03.item.getText().trim()));
	}
	public final IImporterVariables.HlasmXref getCompilerOptionXref() {
		return (comboOptions04 == null || comboOptions04.item == null)
				? IImporterVariables.HlasmXref.get(0)
				: IImporterVariables.HlasmXref.get(IImporterVariables.HlasmXref.getLabelIndex(comboOptions04.item.getText().trim()));
	}
	public final String getCompilerSysadata() {
		return (textDataset00 == null || textDataset00.item == null) ? ""
				: textDataset00.item.getText().trim();
	}
	public final String getCompilerSysin() {
		return (textDataset01 == null || textDataset01.item == null) ? ""
				: textDataset01.item.getText().trim();
	}
	/**
	 * Returns the field itself; reset rebinds that field to the defaults' current list.
	 */
	public final List<IImporterDataset> getCompilerSyslib() {
		return tableDatasets00;
	}
	public final String getCompilerSyslin() {
		return (textDataset02 == null || textDataset02.item == null) ? ""
				: textDataset02.item.getText().trim();
	}
	public final String getCompilerSysprint() {
		return (textDataset03 == null || textDataset03.item == null) ? ""
				: textDataset03.item.getText().trim();
	}
	public final List<IImporterDataset> getCompilerTasklib() {
		return tableDatasets01;
	}

	/**
	 * Casts the inherited defaults, so a page given defaults of another step type fails here with
	 * a ClassCastException.
	 */
	@Override
	public final IImporterStepAsm getOurDefaults() {
		return (IImporterStepAsm) defaults;
	}

	/**
	 * When a snapshot exists, it is first written into the defaults, so the widget refresh that
	 * follows shows the backed-up values rather than edits made since. Widget items and viewers
	 * are dereferenced only when created is set, and every widget change happens between
	 * startReset and endReset.
	 */
	@Override
	public final void reset() {
		if (datasetResetMap != null) {
			resetDatasets();
		}
		startReset();
		if (created) {
			// Uses the same getIndex mapping as createStaticComboControl, so a reset combo shows
			// the same selection a fresh page would.
			comboOptions00.item.select(IImporterVariables.HlasmAdata.getIndex(getOurDefaults().getOptionAdata()));
			comboOptions01.item.select(IImporterVariables.HlasmRent.getIndex(getOurDefaults().getOptionRent()));
			comboOptions02.item.select(IImporterVariables.HlasmTerm.getIndex(getOurDefaults().getOptionTerm()));
			comboOptions03.item.select(IImporterVariables.HlasmUsing.getIndex(getOurDefaults().getOptionUsing()));
			comboOptions04.item.select(IImporterVariables.HlasmXref.getIndex(getOurDefaults().getOptionXref()));
			textOptions00.item.setText(getOurDefaults().getOptionOther());
			textDataset00.item.setText(getOurDefaults().getDsNameSysadata());
			textDataset01.item.setText(getOurDefaults().getDsNameSysin());
			textDataset02.item.setText(getOurDefaults().getDsNameSyslin());
			textDataset03.item.setText(getOurDefaults().getDsNameSysprint());
			// The table fields are rebound to the defaults' lists, and each viewer gets the new
			// input and a refresh so that the table and getCompilerSyslib/getCompilerTasklib
			// agree.
			tableDatasets00 = getOurDefaults().getResourceSyslib();
			tableDatasets01 = getOurDefaults().getResourceTasklib();
			tableDataset00.viewer.setInput(tableDatasets00);
			tableDataset00.viewer.refresh();
			tableDataset01.viewer.setInput(tableDatasets01);
			tableDataset01.viewer.refresh();
		}
		endReset();
	}

	/**
	 * Copies the snapshot from backupDefaults into the defaults. The snapshot maps are keyed by
	 * the dialog item objects, so lookups succeed only with the same slot objects that were used
	 * as keys when the snapshot was taken.
	 */
	private void resetDatasets() {
		// This local map of stored combo indexes shadows the inherited comboOptions field of the
		// same name.
		Map<IDialogItem,Integer> comboOptions = datasetResetMap.getCombos();
		// apply the combo options to the step
		Map<IDialogItem,List<IImporterDataset>> tableDatasets = datasetResetMap.getTables();
		Map<IDialogItem,String> datasets = datasetResetMap.getDatasets();
		// Each stored index is turned back into an option value with get; for example, an index
		// stored from getIndex(getOptionRent()) restores that same Rent value.
		getOurDefaults().setOptionAdata(IImporterVariables.HlasmAdata.get(comboOptions.get(comboOptions00)));
		getOurDefaults().setOptionRent(IImporterVariables.HlasmRent.get(comboOptions.get(comboOptions01)));
		getOurDefaults().setOptionTerm(IImporterVariables.HlasmTerm.get(comboOptions.get(comboOptions02)));
		getOurDefaults().setOptionUsing(IImporterVariables.HlasmUsing.get(comboOptions.get(comboOptions03)));
		getOurDefaults().setOptionXref(IImporterVariables.HlasmXref.get(comboOptions.get(comboOptions04)));

		// apply the dataset tables to the step:
		getOurDefaults()
			.setResourceSyslib(
						tableDatasets
							.get(tableDataset00)
							.stream()
							.map(ds -> ds.copy(ds))
							.collect(Collectors.toList())
					);
		getOurDefaults()
			.setResourceTasklib(
						tableDatasets
							.get(tableDataset01)
							.stream()
							.map(ds -> ds.copy(ds))
							.collect(Collectors.toList())
					);

		// apply the dataset options to the step:
		getOurDefaults().setOptionOther(datasets.get(textOptions00));

		// apply the dataset text to the step:
		getOurDefaults().setDsNameSysprint(datasets.get(textDataset03));
		getOurDefaults().setDsNameSyslin(datasets.get(textDataset02));
		getOurDefaults().setDsNameSysin(datasets.get(textDataset01));
		getOurDefaults().setDsNameSysadata(datasets.get(textDataset00));
	}

	/**
	 * With no field yet, this returns false without a message. A blank SYSADATA name marks the
	 * field decoration, clears the error text and shows the text as an ordinary page message
	 * instead. Otherwise the result of a superclass check is returned.
	 */
	@Override
	protected final boolean validateTextDataset00() {
		if (textDataset00 == null) {
			return false;
		}
		if (!Verification.isNonBlank(getCompilerSysadata())) {
			setItemMessage(textDataset00.deco, Messages.NewBuilderLanguageWizardPage01Asm_Error_NonEmpty_CompilerSysadata, true);
			setErrorMessage(null);
			setMessage(Messages.NewBuilderLanguageWizardPage01Asm_Error_NonEmpty_CompilerSysadata);
			return false;
		}
		return super.validateTextDataset01();
	}
	/**
	 * Same three outcomes for the SYSIN name: no field gives false, blank input gives a decoration
	 * plus a non-error page message, and anything else defers to the superclass.
	 */
	@Override
	protected final boolean validateTextDataset01() {
		if (textDataset01 == null) {
			return false;
		}
		if (!Verification.isNonBlank(getCompilerSysin())) {
			setItemMessage(textDataset01.deco, Messages.NewBuilderLanguageWizardPage01Asm_Error_NonEmpty_CompilerSysin, true);
			setErrorMessage(null);
			setMessage(Messages.NewBuilderLanguageWizardPage01Asm_Error_NonEmpty_CompilerSysin);
			return false;
		}
		return super.validateTextDataset01();
	}
	/**
	 * SYSLIN follows the same pattern, deferring to the superclass validator of the same slot.
	 */
	@Override
	protected final boolean validateTextDataset02() {
		if (textDataset02 == null) {
			return false;
		}
		if (!Verification.isNonBlank(getCompilerSyslin())) {
			setItemMessage(textDataset02.deco, Messages.NewBuilderLanguageWizardPage01Asm_Error_NonEmpty_CompilerSyslin, true);
			setErrorMessage(null);
			setMessage(Messages.NewBuilderLanguageWizardPage01Asm_Error_NonEmpty_CompilerSyslin);
			return false;
		}
		return super.validateTextDataset02();
	}
	/**
	 * SYSPRINT follows the same pattern, deferring to the superclass validator of the same slot.
	 */
	@Override
	protected final boolean validateTextDataset03() {
		if (textDataset03 == null) {
			return false;
		}
		if (!Verification.isNonBlank(getCompilerSysprint())) {
			setItemMessage(textDataset03.deco, Messages.NewBuilderLanguageWizardPage01Asm_Error_NonEmpty_CompilerSysprint, true);
			setErrorMessage(null);
			setMessage(Messages.NewBuilderLanguageWizardPage01Asm_Error_NonEmpty_CompilerSysprint);
			return false;
		}
		return super.validateTextDataset03();
	}

	/**
	 * A null list fails without a message, and an empty list gets a decoration and a plain page
	 * message. The list also needs at least one entry whose iszFolder is true. For example, two
	 * entries that both return false fail, while a list whose first entry returns true stops the
	 * loop at once and moves on to the superclass check.
	 */
	@Override
	protected final boolean validateTableDataset00() {
		if (tableDatasets00 == null) {
			return false;
		}
		if (!Verification.isNonEmpty(tableDatasets00)) {
			setItemMessage(tableDataset00.deco, Messages.NewBuilderLanguageWizardPage01Asm_Error_NonEmpty_CompilerSyslib, true);
			setErrorMessage(null);
			setMessage(Messages.NewBuilderLanguageWizardPage01Asm_Error_NonEmpty_CompilerSyslib);
			return false;
		}
		boolean zFolderFound = false;
		for (IImporterDataset dataset : tableDatasets00) {
			if (dataset.iszFolder()) {
				zFolderFound = true;
				break;
			}
		}
		//Validate zFolder is true for at least 1 dataset in List:
		if (!zFolderFound) {
			// Unlike the earlier failures, a missing zFolder entry is reported through
			// setErrorMessage with the plain message cleared, and setItemMessage is called without
			// the trailing true flag.
			setItemMessage(tableDataset00.deco, Messages.NewBuilderLanguageWizardPage01Asm_Error_NonEmpty_Syslib_zFolder);
			setErrorMessage(Messages.NewBuilderLanguageWizardPage01Asm_Error_NonEmpty_Syslib_zFolder);
			setMessage(null);
			return false;
		}
		return super.validateTableDataset00();
	}

	/**
	 * Pushes the current widget values into the defaults through the getters, which return
	 * first-option or empty values before the widgets exist. The two library lists are not written
	 * here.
	 */
	@Override
	protected void updateDatasets() {
		getOurDefaults().setOptionAdata(getCompilerOptionAdata());
		getOurDefaults().setOptionRent(getCompilerOptionRent());
		getOurDefaults().setOptionTerm(getCompilerOptionTerm());
		getOurDefaults().setOptionUsing(getCompilerOptionUsing());
		getOurDefaults().setOptionXref(getCompilerOptionXref());
		getOurDefaults().setOptionOther(getCompilerOptionOther());

		getOurDefaults().setDsNameSysprint(getCompilerSysprint());
		getOurDefaults().setDsNameSyslin(getCompilerSyslin());
		getOurDefaults().setDsNameSysin(getCompilerSysin());
		getOurDefaults().setDsNameSysadata(getCompilerSysadata());
	}

	/**
	 * Takes the snapshot only while datasetResetMap is null, so later calls keep the first
	 * captured state and every reset restores to that state.
	 */
	@Override
	protected void backupDefaults() {
		if (datasetResetMap == null) {
			datasetResetMap = new DatasetResetMap();

			// store copies of the appropriate lists:
			datasetResetMap.put(this.tableDataset00, getOurDefaults().getResourceSyslib()
					 .stream().map(ds -> ds.copy(ds)).collect(Collectors.toList()));
			datasetResetMap.put(this.tableDataset01, getOurDefaults().getResourceTasklib()
					 .stream().map(ds -> ds.copy(ds)).collect(Collectors.toList()));
			// store copies of the appropriate datasets:
			datasetResetMap.put(this.textDataset00, getOurDefaults().getDsNameSysadata());
			datasetResetMap.put(this.textDataset01, getOurDefaults().getDsNameSysin());
			datasetResetMap.put(this.textDataset02, getOurDefaults().getDsNameSyslin());
			datasetResetMap.put(this.textDataset03, getOurDefaults().getDsNameSysprint());

			// store copies of the appropriate combos
			final IImporterVariables.HlasmAdata adata = getOurDefaults().getOptionAdata();
			final IImporterVariables.HlasmRent rent = getOurDefaults().getOptionRent();
			final IImporterVariables.HlasmTerm term = getOurDefaults().getOptionTerm();
			final IImporterVariables.HlasmUsing using = getOurDefaults().getOptionUsing();
			final IImporterVariables.HlasmXref xref = getOurDefaults().getOptionXref();
			// A null option is stored as -1 rather than passed to getIndex; any other value is
			// stored as its position in that option's label list.
			datasetResetMap.put(this.comboOptions00, adata != null ? IImporterVariables.HlasmAdata.getIndex(adata) : -1);
			datasetResetMap.put(this.comboOptions01, rent != null ? IImporterVariables.HlasmRent.getIndex(rent) : -1);
			datasetResetMap.put(this.comboOptions02, term != null ? IImporterVariables.HlasmTerm.getIndex(term) : -1);
			datasetResetMap.put(this.comboOptions03, using != null ? IImporterVariables.HlasmUsing.getIndex(using): -1);
			datasetResetMap.put(this.comboOptions04, xref != null ? IImporterVariables.HlasmXref.getIndex(xref) : -1);

			// store copy of the other options text
			datasetResetMap.put(this.textOptions00, getOurDefaults().getOptionOther());
		}
	}

}
