/*
 * Edits the extended attribute definition configuration data as a table. postCreate parses the
 * stored XML into ExtendedAttributeDefinition objects, wraps each in an ExtendedAttrModelEntry
 * that ExtendedAttrModel keeps under a string identifier, and shows them through a ViewModel with
 * ExtendedAttrTransfomer, ExtendedAttrGadgetFactory and SortEntriesByAttrNameComparator. The add
 * button, the row edit action and the row delete action open dialogs whose callbacks change the
 * model, call setDirtyFlag and refresh the view. validate rebuilds the XML from the model into
 * configData, which getUnsavedConfigurationDataList hands back, so validate or canSave has to run
 * before that list is read for it to carry the current rows. postCreate must run before any
 * handler, since every handler reads _viewModel.
 */
package com.ibm.team.scm.web.ui.internal.process.attributedefinition;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dojox.xml.DomParser;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.team.process.web.ui.configdata.AbstractConfigurationDataEditor;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryComparator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractIdAction;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.AbstractGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ToolbarCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.styles.JazzTableStyle;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.scm.web.client.internal.nls.Messages;
import com.ibm.team.scm.web.client.utilNative;
import com.ibm.team.scm.web.ui.internal.process.ProcessImagePool;

import java.util.ArrayList;
import java.util.List;

/**
 *  Scm Extended Attribute configuration page. 
 */
public class ScmExtendedAttributePage extends AbstractConfigurationDataEditor implements _Templated {

	//Columns of the extended attribute table
	public static enum ExtendedAttrColumn implements IMappable {
		/**
		 * Each constant carries its localized header text. The constant itself is also stored as
		 * the column's property descriptor in _addColumn, and that is how newCellGadget and
		 * ExtendedAttrLabelCell recover the column. The table shows the columns in the order set
		 * by _doRefreshHeader, where DEFAULTVALUE comes before INITIALVALUE, not in this
		 * declaration order.
		 */
		NAME(utilNative.messages.Scm_extended_attribute_definition_attributename_header), TYPE(utilNative.messages.Scm_extended_attribute_definition_attributetype_header), MODIFIABLE(
				utilNative.messages.Scm_extended_attribute_definition_attributemodifiable_header), INITIALVALUE(
				utilNative.messages.Scm_extended_attribute_definition_attributeinitialvalue_header), DEFAULTVALUE(
				utilNative.messages.Scm_extended_attribute_definition_attributedefaultvalue_header), ACTIONS(utilNative.messages.Scm_extended_attribute_definition_attributeactions_header);

		private final String _label;

		private ExtendedAttrColumn(String label) {
			_label = label;
		}

		@Override
		public String getIdentifier() {
			// The constant name, for example NAME, serves as the column id passed to addColumn.
			return name();
		}

		public String getLabel() {
			return _label;
		}
	}

	/**
	 * Building blocks for readConfigDataFromTable. Each row becomes one inner element with one
	 * attribute per field, and all rows are wrapped in the outer configuration-data element, whose
	 * id matches _configurationDataId.
	 */
	private final String SPACE = " ";
	private final String NEWLINE = "\n";
	private final String CFD_BEGIN_OUTER_TAG = "<configuration-data final=\"false\" id=\"com.ibm.team.scm.service.extendedAttributeDefinition\">";
	private final String CFD_END_OUTER_TAG = "</configuration-data>";
	private final String CFD_BEGIN_INNER_TAG = "<extendedAttributeDefinition";
	private final String CFD_END_INNER_TAG = " />";
	/**
	 * Element and attribute names read by parse and written by readConfigDataFromTable. Both sides
	 * must use the same names, or saved rows are not found on the next load. The Inherit attribute
	 * carries the initial value, not a separate flag.
	 */
	private final String EXTENDEDATTRIBUTEDEFINITION = "extendedAttributeDefinition";
	private final String EXTENDEDATTRIBUTEDEFINITIONKEY = "extendedAttributeDefinitionKey";
	private final String EXTENDEDATTRIBUTEDEFINITIONTYPE = "extendedAttributeDefinitionType";
	private final String EXTENDEDATTRIBUTEDEFINITIONDEFAULT = "extendedAttributeDefinitionDefault";
	private final String EXTENDEDATTRIBUTEDEFINITIONINHERIT = "extendedAttributeDefinitionInherit";
	private final String EXTENDEDATTRIBUTEDEFINITIONMOD = "extendedAttributeDefinitionMod";

	//Attribute types logical identifier
	public final String ATTR_TYPE_STRING = "String";
	public final String ATTR_TYPE_TEXT = "Text";

	private HTMLElement tableHeading;
	private HTMLElement attributesList;
	/**
	 * Template nodes: postCreate places the add button into _addAttributeContainerNode and the
	 * grid into _tableNode.
	 */
	private HTMLElement _addAttributeContainerNode;
	private HTMLElement _tableNode;

	private GridViewer _gridViewer;
	private ViewModel _viewModel;
	private Button _addAttributeButton;
	/**
	 * Set by setDirtyFlag and reported by changesPending. Only the constructor and postCreate
	 * clear it.
	 */
	private boolean isDirty;

	/**
	 * Returned by validate when the serialized data is not blank. Only the constructor assigns it,
	 * to an empty string.
	 */
	private String _error;
	/**
	 * Last XML built by validate. It stays unset until validate runs, because postCreate reads
	 * into a local variable of the same name instead of this field.
	 */
	private String configData;

	/**
	 * Path to the template to use for this dijit
	 * 
	 * @declaredType String
	 */
	@InitializeInPrototype
	private String templatePath = dojo.moduleUrl("com.ibm.team.scm.web", "ui/internal/process/attributedefinition/templates/ScmExtendedAttributePage.html");

	/**
	 * @declaredType com.ibm.team.scm.web.client.internal.nls.Messages
	 */
	@InitializeInPrototype
	private final Messages _messages = utilNative.messages;

	/**
	 * Unique id used as the grid's aria-labelledby value in postCreate.
	 */
	private String myid = dijit.getUniqueId("ScmExtendedAttributePage");

	public ScmExtendedAttributePage() {
		_error = "";
		// The same id as the outer element written by readConfigDataFromTable; it is reported
		// again with the unsaved content.
		this._configurationDataId = "com.ibm.team.scm.service.extendedAttributeDefinition";
		isDirty = false;
	}
	
	public void postCreate() {
		super.postCreate();
		this.isDirty = false;

		//Get the Configuration Data Id Content, if it content is null then initialize the blank Configuration Data structure
		//otherwise  do nothing 
		String configData = _configurationDataContentList[0].configurationDataContent;

		// Only the first entry of _configurationDataContentList is read, so at least one must
		// exist. Null or empty content is replaced by an empty outer element, which parse turns
		// into an empty list, so the page starts with no rows.
		if (configData == null || configData.length() < 1) {
			configData = "<configuration-data final=\"false\" id=\"com.ibm.team.scm.service.extendedAttributeDefinition\"> </configuration-data>";
		}

		//create parse object and return its nodes in a list
		List<ExtendedAttributeDefinition> mylist = parse(configData);

		// The button calls _addAttributeActionHandler by its name string, so renaming that method
		// breaks the button without a compile error.
		Button.ButtonParameters params = new Button.ButtonParameters();
		params.label = this._messages.Scm_extended_attribute_definition_attribute_addattribute_button_label;
		params.onClick = Functions.<IEventHandler> getFunction(this, "_addAttributeActionHandler");
		params.imgClass = Sprites.cssClassName(ProcessImagePool.ADD);
		_addAttributeButton = new Button(params);
		_addAttributeButton.setEnabled(true);
		dojo.place(_addAttributeButton.domNode, this._addAttributeContainerNode);

		//Create the grid viewer
		_gridViewer = new GridViewer(new GridViewer.GridViewerAttrs(new ExtendedAttrGadgetFactory(this), new JazzTableStyle()));
		// The view model is wired to the viewer first, then to the transformer, then to the input.
		// The transformer receives the input through inputChanged and builds columns and rows from
		// it in refreshModel.
		_viewModel = new ViewModel();
		_viewModel.setViewer(_gridViewer);
		_viewModel.setModelTransformer(new ExtendedAttrTransfomer());
		ExtendedAttrModel initialModel = new ExtendedAttrModel(mylist);
		_viewModel.setInput(initialModel);
		// Rows are shown sorted by attribute name, whatever order the model's map returns them in.
		_viewModel.addComparator(new SortEntriesByAttrNameComparator());
		_gridViewer.setAttribute("tabindex", "0");
		_gridViewer.setAttribute("aria-labelledby", this.myid);

		dojo.place(_gridViewer.domNode, this._tableNode);
	}

	// Edit action handler for Extended Attributes
	private void _editAttributeActionHandler(ExtendedAttrModelEntry _modelEntry) {

		ScmAddEditExtendedAttributeDlg.ScmAddEditExtendedAttributeDlgParams param = new ScmAddEditExtendedAttributeDlg.ScmAddEditExtendedAttributeDlgParams();
		param.title = this._messages.Scm_extended_attribute_definition_editattribute_dlg_title;
		param.okButtonLabel = this._messages.Scm_extended_attribute_definition_editattribute_okbutton_label;
		param.cancelButtonLabel = this._messages.Scm_extended_attribute_definition_addeditattribute_cancelbutton_label;
		param.attrNameLabel = this._messages.Scm_extended_attribute_definition_attributename_label;
		param.attrTypeLabel = this._messages.Scm_extended_attribute_definition_attributetype_label;
		param.attrModifiableLabel = this._messages.Scm_extended_attribute_definition_attributemodifiable_label;
		param.attrInitialValueLabel = this._messages.Scm_extended_attribute_definition_attributeinitialvalue_label;
		param.attrDefaultValueLabel = this._messages.Scm_extended_attribute_definition_attributedefaultvalue_label;

		// The dialog gets a new definition built from the row's values, so changes made in the
		// dialog do not reach the row's own definition until editAttribute stores them.
		ExtendedAttributeDefinition newDef = new ExtendedAttributeDefinition(_modelEntry.getAttrName(), _modelEntry.getAttrType(), _modelEntry.getAttrIsModifiable(),
				_modelEntry.getAttrInitialValue(), _modelEntry.getAttrDefaultValue());

		// Carrying the row's identifier over lets editAttribute find the old entry, and lets
		// addExtendedAttr replace it instead of adding a second row.
		newDef.setIdentifier(_modelEntry.getIdentifier());

		param.entry = newDef;
		param.okCallback = new ScmAddEditExtendedAttributeDlg.IAddEditExtAttrDlgCallback() {
			public void invoke(ExtendedAttributeDefinition entry) {
				ScmExtendedAttributePage.this.editAttribute(entry);
			}
		};

		ScmAddEditExtendedAttributeDlg attrEditor = new ScmAddEditExtendedAttributeDlg(param);
		attrEditor.show();

	}

	//Helper function for checking the uniqueness of the given name.
	private boolean isAttrNameUnique(ExtendedAttrModelEntry newEntry) {
		// Compares against the cached _attrName of every current row with exact, case-sensitive
		// equality. For example, Build and build count as different names.
		boolean unique = true;
		ExtendedAttrModel model = (ExtendedAttrModel) this._viewModel.getInput();
		ExtendedAttrModelEntry[] entries = model.getRootElements();
		for (ExtendedAttrModelEntry entry : entries) {
			if (entry._attrName.equals(newEntry._attrName)) {
				unique = false;
				break;
			}
		}

		return unique;
	}

	//Helper function for editing the attribute information to the model
	private void editAttribute(ExtendedAttributeDefinition argDef) {
		//Entry list for adding to the root for updation 
		List<ExtendedAttrModelEntry> entryList = new ArrayList<ExtendedAttrModelEntry>();
		// The new entry draws a fresh identifier from the shared counter, which is then
		// overwritten with the edited row's identifier.
		final ExtendedAttrModelEntry newentry = new ExtendedAttrModelEntry(argDef);
		newentry.setIdentifier(argDef.getIdentifier());
		entryList.add(newentry);
		final ExtendedAttrModel model = (ExtendedAttrModel) this._viewModel.getInput();

		// The old entry is looked up by identifier. The rename branch below is taken only when the
		// name actually changed.
		ExtendedAttrModelEntry oldEntry = model._rootElements.get(newentry.getIdentifier());
		if (oldEntry._attrName.compareTo(newentry._attrName) != 0) {
			// The uniqueness check runs only on a rename. The old row's own name differs from the
			// new one, so the row being edited cannot conflict with itself.
			if (!isAttrNameUnique(newentry)) {
				String str = JSStrings.substitute(this._messages.Scm_extended_attribute_definition_add_alreadyexists,
						new Object[] { newentry.getAttrName() });
				BrowserEnvironment.window.alert(str);
				return;
			}
			//Show the confirmation dialog message here before actual transformation 
			String str = JSStrings.substitute(this._messages.Scm_extended_attribute_definition_edit_confirm, new Object[] { oldEntry._attrName,
					this._messages.Scm_extended_attribute_definition_attributeinitialvalue_header, this._messages.Scm_extended_attribute_definition_attribute_copyfrompreviousversion_label,
					this._messages.Scm_extended_attribute_definition_attribute_usedefaultvalue_label });

			// The confirmation message is filled with the old name, the initial value header, and
			// the labels of two of the initial value choices.
			ScmExtendedAttributeConfirmationDialog.ScmExtendedAttributeConfirmDlgParams param = new ScmExtendedAttributeConfirmationDialog.ScmExtendedAttributeConfirmDlgParams();
			param.title = this._messages.Scm_extended_attribute_definition_confirm_dialog_title;
			param.secondaryTitle = this._messages.Scm_extended_attribute_definition_confirm_dialog_subtitle_edit;
			param.message = str;
			param.okCallback = new ScmExtendedAttributeConfirmationDialog.IExtAttrConfirmDlgCallback() {
				@Override
				public void invoke() {
					//once confirmed, put the modified one into the model
					model.addExtendedAttr(entryList.toArray(new ExtendedAttrModelEntry[entryList.size()]));
					ScmExtendedAttributePage.this.setDirtyFlag();
					ScmExtendedAttributePage.this._viewModel.refresh();
				}
			};
			ScmExtendedAttributeConfirmationDialog dlg = new ScmExtendedAttributeConfirmationDialog(param);
			dlg.show();
		} else {
			//if no conflict then add the mod one to the model
			model.addExtendedAttr(entryList.toArray(new ExtendedAttrModelEntry[entryList.size()]));
			this.setDirtyFlag();
			this._viewModel.refresh();

		}

	}

	//Add action handler on click
	private void _addAttributeActionHandler(MouseEvent event) {
		ScmAddEditExtendedAttributeDlg.ScmAddEditExtendedAttributeDlgParams param = new ScmAddEditExtendedAttributeDlg.ScmAddEditExtendedAttributeDlgParams();
		param.title = this._messages.Scm_extended_attribute_definition_addattribute_dlg_title;
		param.okButtonLabel = this._messages.Scm_extended_attribute_definition_addattribute_okbutton_label;
		param.cancelButtonLabel = this._messages.Scm_extended_attribute_definition_addeditattribute_cancelbutton_label;
		param.attrNameLabel = this._messages.Scm_extended_attribute_definition_attributename_label;
		param.attrTypeLabel = this._messages.Scm_extended_attribute_definition_attributetype_label;
		param.attrModifiableLabel = this._messages.Scm_extended_attribute_definition_attributemodifiable_label;
		param.attrInitialValueLabel = this._messages.Scm_extended_attribute_definition_attributeinitialvalue_label;
		param.attrDefaultValueLabel = this._messages.Scm_extended_attribute_definition_attributedefaultvalue_label;

		// A blank definition with no identifier fills the dialog for a new attribute.
		ExtendedAttributeDefinition newDef = new ExtendedAttributeDefinition("", "", "", "", "");
		param.entry = newDef;
		param.okCallback = new ScmAddEditExtendedAttributeDlg.IAddEditExtAttrDlgCallback() {
			public void invoke(ExtendedAttributeDefinition entry) {
				ScmExtendedAttributePage.this.addAttribute(entry);
			}
		};

		ScmAddEditExtendedAttributeDlg addAttrDlg = new ScmAddEditExtendedAttributeDlg(param);
		addAttrDlg.show();
	}

	//add Attribute to table
	private void addAttribute(ExtendedAttributeDefinition argDef) {

		List<ExtendedAttrModelEntry> entryList = new ArrayList<ExtendedAttrModelEntry>();
		// The entry's fresh identifier is not yet in the model, so addExtendedAttr takes its add
		// branch.
		ExtendedAttrModelEntry newentry = new ExtendedAttrModelEntry(argDef);
		entryList.add(newentry);
		ExtendedAttrModel model = (ExtendedAttrModel) this._viewModel.getInput();
		String str = "";
		ExtendedAttrModelEntry[] existingList = model.getRootElements();
		// One message is appended, after a space, for each existing row with the same name, and
		// any message at all stops the add. For example, adding build while build exists alerts
		// once and leaves the model unchanged.
		for (ExtendedAttrModelEntry cur : existingList) {
			if (cur.getAttrName().compareTo(newentry.getAttrName()) == 0) {
				str += SPACE + JSStrings.substitute(this._messages.Scm_extended_attribute_definition_add_alreadyexists, new Object[] { newentry.getAttrName() });
			}
		}
		if (str.length() > 0) {
			BrowserEnvironment.window.alert(str);
			return;
		}

		//if no conflict then add the newbies to the model
		model.addExtendedAttr(entryList.toArray(new ExtendedAttrModelEntry[entryList.size()]));
		this.setDirtyFlag();
		this._viewModel.refresh();
	}

	@Override
	public boolean canSave() {
		// Saving is allowed exactly when validate returns an empty string. validate also refreshes
		// configData as a side effect.
		if (validate().length() < 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String validate() {
		String err = "";
		// Serializes the current rows, so each validation stores the latest table state for
		// getUnsavedConfigurationDataList.
		this.configData = readConfigDataFromTable();
		if (configData == null || configData.length() < 1) {
			// The status is first set to an empty string and then to the blank-data message, which
			// is also returned.
			setErrorStatus(err);
			err = _messages.Scm_extended_attribute_definition_error_blankconfigdata;
			setErrorStatus(err);
		} else
			return this._error;
		return err;
	}

	//Parse the table content and reconstruct it in the Config data form
	private String readConfigDataFromTable() {

		ExtendedAttrModel model = (ExtendedAttrModel) this._viewModel.getInput();
		ExtendedAttrModelEntry[] existingList = model.getRootElements();

		// Each row becomes one inner element on its own line.
		String data = "";
		for (ExtendedAttrModelEntry entry : existingList) {
			String strDefault = entry.getAttrDefaultValue();
			String strInherit = entry.getAttrInitialValue();
			String strKey = entry.getAttrName();
			String strModifiable = entry.getAttrIsModifiable();
			String strType = entry.getAttrType();
			String temp = CFD_BEGIN_INNER_TAG + SPACE;
			// Attributes are written in the order default, inherit, key, mod, type, and each value
			// is escaped. The Inherit attribute holds the initial value, matching how parse reads
			// it back. For example, name build and default a<b give
			// extendedAttributeDefinitionKey="build" and
			// extendedAttributeDefinitionDefault="a&lt;b".
			temp += (EXTENDEDATTRIBUTEDEFINITIONDEFAULT + "=\"" + escapeXmlAttribute(strDefault) + "\"" + " ");
			temp += (EXTENDEDATTRIBUTEDEFINITIONINHERIT + "=\"" + escapeXmlAttribute(strInherit) + "\"" + " ");
			temp += (EXTENDEDATTRIBUTEDEFINITIONKEY + "=\"" + escapeXmlAttribute(strKey) + "\"" + " ");
			temp += (EXTENDEDATTRIBUTEDEFINITIONMOD + "=\"" + escapeXmlAttribute(strModifiable) + "\"" + " ");
			temp += (EXTENDEDATTRIBUTEDEFINITIONTYPE + "=\"" + escapeXmlAttribute(strType) + "\"" + " ");
			temp += (CFD_END_INNER_TAG + NEWLINE);

			data += temp;
		}
		// Final Configuration data to be saved 
		String strConfigData = CFD_BEGIN_OUTER_TAG + NEWLINE + data + CFD_END_OUTER_TAG;
		// An empty model still yields the outer begin tag, a newline and the outer end tag, never
		// an empty string.
		return strConfigData;
	}

	//Encode the markup characters of a value written into an XML attribute
	private String escapeXmlAttribute(String value) {
		// A null value is returned as null, and the string concatenation in
		// readConfigDataFromTable then writes the text null.
		if (value == null) {
			return value;
		}
		String result = "";
		// Each input character is handled once, so nothing is escaped twice. Example: a&"b becomes
		// a&amp;&quot;b, and a literal "&lt;" becomes "&amp;lt;", which parses back to "&lt;".
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&':
					result += "&amp;";
					break;
				case '<':
					result += "&lt;";
					break;
				case '>':
					result += "&gt;";
					break;
				case '"':
					result += "&quot;";
					break;
				case '\'':
					result += "&apos;";
					break;
				default:
					// All other characters, including newlines and tabs, are copied unchanged.
					result += c;
			}
		}
		return result;
	}

	@Override
	public UnsavedContent[] getUnsavedConfigurationDataList() {
		List<UnsavedContent> unsavedContentList = new ArrayList<UnsavedContent>();
		UnsavedContent unsavedContent = new UnsavedContent();
		// Only one content item is reported, holding whatever validate last built, under this
		// page's configuration data id.
		unsavedContent.configurationDataContent = this.configData;
		unsavedContent.configurationDataId = this._configurationDataId;
		unsavedContentList.add(unsavedContent);
		return unsavedContentList.toArray(new UnsavedContent[unsavedContentList.size()]);
	}

	//set Dirty Flag for the process area editor
	public void setDirtyFlag() {
		this.isDirty = true;
		// The page's own flag is set first. The process area editor is then given the result of
		// its own changesPending, so the editor decides its dirty state.
		this._processAreaEditor.setDirty(this._processAreaEditor.changesPending());
	}

	/**
	 * Method
	 * 
	 * @returns Indicate if there is pending changes for this editor
	 * @declaredType java.lang.boolean
	 */
	@Override
	public boolean changesPending() {
		// Stays true once any add, edit or delete has been applied, even if the rows are later
		// brought back to their original values.
		if (this.isDirty) {
			return true;
		}
		return false;
	}

	/**
	 * Gadget factory to provide extended attributes AbstractGridGadgetFactory
	 * 
	 * @declaredType AbstractGridGadgetFactory
	 */
	public static class ExtendedAttrGadgetFactory extends AbstractGridGadgetFactory {

		/**
		 * @declaredType com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer
		 */
		private GridViewer _gridViewer;
		/**
		 * The page is kept so row actions can open the edit dialog, mark the page dirty and
		 * refresh its view.
		 */
		public final ScmExtendedAttributePage _page;

		public ExtendedAttrGadgetFactory(ScmExtendedAttributePage page) {
			this._page = page;
		}

		@Override
		/*
		 * @param
		 * column:com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn, rowEntry:com.ibm.team.rtc.foundation.api.ui.model.IViewEntry<? extends com.ibm.jdojo.util.IMappable>
		 * @returns com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget
		 */
		public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {
			// The row element is always an ExtendedAttrModelEntry, since refreshModel adds only
			// those.
			ExtendedAttrModelEntry modelEntry = (ExtendedAttrModelEntry) rowEntry.getElement();
			// The property descriptor is the ExtendedAttrColumn constant that _addColumn stored
			// for this column.
			switch ((ExtendedAttrColumn) column.getPropertyDescriptor()) {
				case NAME:
					return new ExtendedAttrLabelCell(modelEntry.getAttrName(), column, rowEntry, this._gridViewer);

				case TYPE:
					return new ExtendedAttrLabelCell(modelEntry.getAttrType(), column, rowEntry, this._gridViewer);

				case MODIFIABLE:
					return new ExtendedAttrLabelCell(modelEntry.getAttrIsModifiable(), column, rowEntry, this._gridViewer);

				case INITIALVALUE:
					// This column shows the localized label for the three known initial value
					// choices, not the stored value.
					return new ExtendedAttrLabelCell(modelEntry.getAttrInitialValueLable(), column, rowEntry, this._gridViewer);

				case DEFAULTVALUE:
					return new ExtendedAttrLabelCell(modelEntry.getAttrDefaultValue(), column, rowEntry, this._gridViewer);

				case ACTIONS:
					// The actions cell holds an edit and a delete action, both bound to this row
					// and to the page.
					ToolbarCell toolbarCell = new ToolbarCell(column, (IViewEntry) rowEntry, this._gridViewer);
					toolbarCell.addAction(new EditExtendedAttrAction(rowEntry, this._page));
					toolbarCell.addAction(new DeleteExtendedAttrAction(rowEntry, this._page));
					return toolbarCell;
				default:
					return null;
			}
		}

		/**
		 * Method
		 * 
		 * @param gridViewer
		 * @declaredType com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer
		 */
		public void setGridViewer(GridViewer gridViewer) {
			this._gridViewer = gridViewer;
		}

		@Override
		/*
		 * @param column:com.ibm.team.rtc.foundation.api.ui.model.IColumn, viewEntry:com.ibm.team.rtc.foundation.api.ui.model.IViewEntry<? extends com.ibm.jdojo.util.IMappable>
		 * @returns com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget
		 */
		public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
			// Headers use the plain header gadget with the label given to addColumn.
			ColumnHeaderGadget col = new ColumnHeaderGadget(column, this._gridViewer);
			return col;
		}

		@Override
		/*
		 * @param rowEntry:com.ibm.team.rtc.foundation.api.ui.model.IViewEntry<? extends com.ibm.jdojo.util.IMappable>, entryColumn:com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn, readAccessor:com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader
		 * @returns com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget
		 */
		public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn, IViewModelReader readAccessor) {
			// Every row gets the display class item.
			GridRow result = new GridRow((IViewEntry) rowEntry, entryColumn, readAccessor, this, this._gridViewer);
			String displayClass = "item";
			result.setDisplayClasses(new String[] { displayClass });
			return result;
		}
	}

	/**
	 * Action to delete a Extended attributes from model
	 * 
	 * @declaredType com.ibm.team.rtc.foundation.web.ui.actions.AbstractIdAction
	 */
	public static class DeleteExtendedAttrAction extends AbstractIdAction {
		IViewEntry<? extends IMappable> _rowEntry;
		ExtendedAttrModelEntry _modelEntry;
		/**
		 * @declaredType com.ibm.team.scm.web.ui.internal.process.attributedefinition.ScmExtendedAttributePage.ExtendedAttrModel
		 */
		ExtendedAttrModel _model;
		final ScmExtendedAttributePage _page;

		/**
		 * Constructor.
		 * 
		 * @param item
		 */
		public DeleteExtendedAttrAction(IViewEntry<? extends IMappable> item, ScmExtendedAttributePage page) {
			super("item.delete", 1);
			this._page = page;
			this._rowEntry = item;
			// The entry and model are captured from the row when the cell is built, and handle
			// uses them later.
			this._modelEntry = (ExtendedAttrModelEntry) this._rowEntry.getElement();
			this._model = (ExtendedAttrModel) this._rowEntry.getModel().getInput();
			this.setIcon(ProcessImagePool.DELETE);
			// Delete is enabled for every row.
			this.setCanHandle(true);
			this.setName(utilNative.messages.Scm_extended_attribute_definition_deletedescription);

		}

		@Override
		public void handle() {
			// Deletion waits for confirmation. The message names the attribute being removed.
			String str = JSStrings.substitute(utilNative.messages.Scm_extended_attribute_definition_delete_confirm, new Object[] { this._modelEntry.getAttrName() });
			ScmExtendedAttributeConfirmationDialog.ScmExtendedAttributeConfirmDlgParams param = new ScmExtendedAttributeConfirmationDialog.ScmExtendedAttributeConfirmDlgParams();
			param.title = utilNative.messages.Scm_extended_attribute_definition_confirm_dialog_title;
			param.secondaryTitle = utilNative.messages.Scm_extended_attribute_definition_confirm_dialog_subtitle_delete;
			param.message = str;
			param.okCallback = new ScmExtendedAttributeConfirmationDialog.IExtAttrConfirmDlgCallback() {
				@Override
				public void invoke() {
					//once confirmed, remove the entry from the model
					DeleteExtendedAttrAction.this._model.removeAttribute(DeleteExtendedAttrAction.this._modelEntry);
					DeleteExtendedAttrAction.this._page.setDirtyFlag();
					DeleteExtendedAttrAction.this._page._viewModel.refresh();
				}
			};

			ScmExtendedAttributeConfirmationDialog dlg = new ScmExtendedAttributeConfirmationDialog(param);
			dlg.show();
		}

	}

	/**
	 * Action to edit a Extended attributes
	 * 
	 * @declaredType com.ibm.team.rtc.foundation.web.ui.actions.AbstractIdAction
	 */
	public static class EditExtendedAttrAction extends AbstractIdAction {
		private IViewEntry<? extends IMappable> _rowEntry;
		private final ExtendedAttrModelEntry _modelEntry;
		/**
		 * @declaredType com.ibm.team.scm.web.ui.internal.process.attributedefinition.ScmExtendedAttributePage.ExtendedAttrModel
		 */
		private ExtendedAttrModel _model;
		private final ScmExtendedAttributePage _page;

		/**
		 * Constructor.
		 * 
		 * @param item
		 * @param page
		 */
		public EditExtendedAttrAction(IViewEntry<? extends IMappable> item, ScmExtendedAttributePage page) {
			super("item.edit", 1);
			this._page = page;
			this._rowEntry = item;
			this._modelEntry = (ExtendedAttrModelEntry) this._rowEntry.getElement();
			this._model = (ExtendedAttrModel) this._rowEntry.getModel().getInput();
			this.setIcon(ProcessImagePool.EDIT);
			// allowEdit returns true for every entry, so the edit action is always enabled.
			boolean allowEdit = this._model.allowEdit(this._modelEntry);
			this.setCanHandle(allowEdit);
			this.setName(utilNative.messages.Scm_extended_attribute_definition_editdescription);
		}

		@Override
		public void handle() {
			// Delegates to the page, which opens the dialog with a copy of this row's values.
			this._page._editAttributeActionHandler(this._modelEntry);
		}
	}

	/**
	 * attribute object containing attr name, type,default and initial values
	 * 
	 * @declaredType com.ibm.jdojo.base.DojoObject
	 */
	public static class ExtendedAttrModelEntry extends DojoObject implements IMappable {

		/**
		 * Name cached at construction. The uniqueness checks read this field, while getAttrName
		 * reads the definition.
		 */
		private String _attrName;

		private ExtendedAttributeDefinition _extAttrDef;

		/**
		 * Counter shared by all entries in every model. Each constructed entry takes the next
		 * value as a string, for example 0, 1, 2, so identifiers differ unless setIdentifier
		 * reuses one.
		 */
		private static int _id = 0;
		private String _identifier;

		/**
		 * Constructor
		 * 
		 * @param extAttrDef
		 */
		public ExtendedAttrModelEntry(ExtendedAttributeDefinition extAttrDef) {
			// With a null definition nothing is assigned and the counter does not advance.
			if (extAttrDef != null) {
				this._attrName = extAttrDef._name;
				this._extAttrDef = extAttrDef;
				this._identifier = "" + _id++;
			}
		}

		public void setIdentifier(String id) {
			this._identifier = id;
		}

		@Override
		public String getIdentifier() {
			return this._identifier;
		}

		/**
		 * Method
		 * 
		 * @returns name of the attribute
		 * @declaredType java.lang.String
		 */
		public String getAttrName() {
			// Reads through to the wrapped definition, so it reflects that definition's current
			// _name.
			return this._extAttrDef._name;
		}

		/**
		 * Method
		 * 
		 * @returns type of the attribute
		 * @declaredType java.lang.String
		 */
		public String getAttrType() {
			return this._extAttrDef._type;
		}

		/**
		 * Method
		 * 
		 * @returns if attribute is Modifiable or not
		 * @declaredType java.lang.String
		 */
		public String getAttrIsModifiable() {
			return this._extAttrDef._isModifiable;
		}

		/**
		 * Method
		 * 
		 * @returns initial value of attribute
		 * @declaredType java.lang.String
		 */
		public String getAttrInitialValue() {
			return this._extAttrDef._initialValue;
		}

		/**
		 * Method
		 * 
		 * @returns initial value lable of the attribute
		 * @declaredType java.lang.String
		 */
		public String getAttrInitialValueLable() {
			// Compares the stored value with the three ExtendedAttrConstants choices and returns
			// the matching localized label. Any other value is shown as stored.
			if (this._extAttrDef._initialValue.compareTo(ScmAddEditExtendedAttributeDlg.ExtendedAttrConstants.DO_NOT_CREATE) == 0) {
				return utilNative.messages.Scm_extended_attribute_definition_attribute_donotcreate_label;
			} else if (this._extAttrDef._initialValue.compareTo(ScmAddEditExtendedAttributeDlg.ExtendedAttrConstants.COPY_FROM_PREVIOUS_VERSION) == 0) {
				return utilNative.messages.Scm_extended_attribute_definition_attribute_copyfrompreviousversion_label;
			} else if (this._extAttrDef._initialValue.compareTo(ScmAddEditExtendedAttributeDlg.ExtendedAttrConstants.USE_DEFAULT_VALUE) == 0) {
				return utilNative.messages.Scm_extended_attribute_definition_attribute_usedefaultvalue_label;
			} else {
				return this._extAttrDef._initialValue;
			}
		}

		/**
		 * Method
		 * 
		 * @returns default value of the attribute
		 * @declaredType java.lang.String
		 */
		public String getAttrDefaultValue() {
			return this._extAttrDef._defValue;
		}
	}

	/**
	 * Label cell for an extended attribute column
	 * 
	 * @declaredType com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget
	 */
	public static class ExtendedAttrLabelCell extends CellGadget {

		/**
		 * Holds the text shown in the cell, not a column name. newCellGadget passes the row's
		 * value for that column here.
		 */
		private final String _columnName;
		IPropertyColumn _column;

		/**
		 * Constructor
		 * 
		 * @param columnName
		 * @param column
		 * @param rowEntry
		 * @param viewer
		 */
		public ExtendedAttrLabelCell(String columnName, IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
			super(column, (IViewEntry) rowEntry, viewer);
			this._columnName = columnName;
			this._column = column;
		}

		@Override
		/*
		 * @param cellContainer:com.ibm.jdojo.dom.HTMLElement
		 * @returns void
		 */
		protected void doCreateCellContent(HTMLElement cellContainer) {
			HTMLElement divContainer = (HTMLElement) dojo.create(HTMLTags.DIV, null, cellContainer);
			ImageSource image = ProcessImagePool.EXT_ATTR_EDITABLE;
			HTMLElement imageContainer = (HTMLElement) dojo.create(HTMLTags.DIV, null, divContainer);
			// Only the NAME column gets the sprite icon class. Every cell still gets the icon
			// container with the wrappedIndentedLabelIcon class.
			if ((ExtendedAttrColumn) (this._column.getPropertyDescriptor()) == ExtendedAttrColumn.NAME)
				// Add icon for first column only
				dojo.addClass(imageContainer, Sprites.cssClassName(image));
			dojo.addClass(imageContainer, "wrappedIndentedLabelIcon");

			HTMLElement textContainer = (HTMLElement) dojo.create(HTMLTags.DIV, null, divContainer);
			dojo.addClass(textContainer, "wrappedIndentedLabel");
			// The value is inserted as a text node, so markup characters in it show literally and
			// are not parsed as HTML.
			textContainer.appendChild(dojo.doc.createTextNode(this._columnName));

			dojo.addClass(cellContainer, "topAlignedCell");

		}
	}

	/**
	 * ViewModel transformer for Converting AD object into tabular form
	 * 
	 * @declaredType com.ibm.jdojo.base.DojoObject
	 */
	public static class ExtendedAttrTransfomer extends DojoObject implements IViewModelTransformer {

		/**
		 * @declaredType com.ibm.team.rtc.foundation.api.ui.model.IViewModel
		 */
		private IViewModel _viewModel;

		/**
		 * @declaredType com.ibm.team.rtc.foundation.api.ui.model.ColumnTag
		 */
		private ColumnTag _itemColumnInfo;

		/**
		 * @declaredType com.ibm.team.scm.web.ui.internal.process.attributedefinition.ScmExtendedAttributePage.ExtendedAttrModel
		 */
		private ExtendedAttrModel _input;

		@Override
		/*
		 * @param model:com.ibm.team.rtc.foundation.api.ui.model.IViewModel, newInput:object
		 * @returns void
		 */
		public void inputChanged(IViewModel model, Object newInput) {
			// Called when the view model's input is set. It keeps the model and input for
			// refreshModel and getElementsToExpandInitially.
			this._viewModel = model;
			this._input = (ExtendedAttrModel) newInput;
		}

		@Override
		/*
		 * @param updateAccessor:com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater
		 * @returns void
		 */
		public void refreshModel(IViewModelUpdater updateAccessor) {
			// Columns are rebuilt first because _doRefreshHeader sets _itemColumnInfo, which
			// _addChildren then attaches to each row.
			this._doRefreshHeader(updateAccessor);
			if (this._input != null) {
				ExtendedAttrModelEntry[] children = this._input.getRootElements();
				for (ExtendedAttrModelEntry child : children) {
					// Each entry is added at the empty path, so the table is a flat list with no
					// nesting.
					this._addChildren(new Object[] {}, child, updateAccessor);
				}
			}
		}

		@Override
		/*
		 * @param entry:com.ibm.team.rtc.foundation.api.ui.model.IViewEntry<?>, readAccessor:com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader
		 * @returns com.ibm.team.rtc.foundation.api.ui.model.ColumnTag
		 */
		public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
			// Every entry gets the same item column set.
			return this._itemColumnInfo;
		}

		@Override
		/*
		 * @returns java.util.List<com.ibm.team.rtc.foundation.api.ui.model.IViewEntry<?>>
		 */
		@SuppressWarnings("unchecked")
		public List<IViewEntry<?>> getElementsToExpandInitially() {
			// Returns an empty list, so no entry is expanded initially; the list is flat anyway.
			return (List) this._viewModel.readModel(new IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException>() {
				@Override
				public List<IViewEntry<?>> run(IViewModelReader readAccessor) {
					return new ArrayList<IViewEntry<?>>();
				}
			});
		}

		private void _doRefreshHeader(IViewModelUpdater updateAccessor) {
			IEntryColumn rootColumn = updateAccessor.getRootColumn();
			IPropertyColumnList itemColumns = rootColumn.addPropertyColumnList(Types.getName(ExtendedAttrModelEntry.class), updateAccessor);
			// Display order is fixed here: name, type, modifiable, default, initial value,
			// actions. Each column has a 10px minimum and no maximum, with weight 1.25, except
			// actions at 0.5.
			this._addColumn(itemColumns, ExtendedAttrColumn.NAME, new IColumn.Size(10, IColumn.Unit.px), null, 1.25, updateAccessor);
			this._addColumn(itemColumns, ExtendedAttrColumn.TYPE, new IColumn.Size(10, IColumn.Unit.px), null, 1.25, updateAccessor);
			this._addColumn(itemColumns, ExtendedAttrColumn.MODIFIABLE, new IColumn.Size(10, IColumn.Unit.px), null, 1.25, updateAccessor);
			this._addColumn(itemColumns, ExtendedAttrColumn.DEFAULTVALUE, new IColumn.Size(10, IColumn.Unit.px), null, 1.25, updateAccessor);
			this._addColumn(itemColumns, ExtendedAttrColumn.INITIALVALUE, new IColumn.Size(10, IColumn.Unit.px), null, 1.25, updateAccessor);
			this._addColumn(itemColumns, ExtendedAttrColumn.ACTIONS, new IColumn.Size(10, IColumn.Unit.px), null, 0.5, updateAccessor);
			this._itemColumnInfo = new ColumnTag(itemColumns, null);
			// The root content entry is tagged with a ColumnTag listing the item columns, while
			// _itemColumnInfo is kept to tag the rows.
			updateAccessor.setTag(updateAccessor.getRootEntry(IViewModel.Domain.Content), new ColumnTag(null, new IColumnList[] { itemColumns }));
		}

		private void _addColumn(IPropertyColumnList columnList, ExtendedAttrColumn column, IColumn.Size min, IColumn.Size max, double weight, IViewModelUpdater updateAccessor) {
			// The enum constant is passed as the property descriptor, which newCellGadget and
			// ExtendedAttrLabelCell cast back.
			IPropertyColumn result = columnList.addColumn(column.getIdentifier(), column.getLabel(), null, column, updateAccessor);
			result.setSize(min, max, weight, updateAccessor);
		}

		private void _addChildren(Object[] path, ExtendedAttrModelEntry element, IViewModelUpdater updateAccessor) {
			updateAccessor.setTag(updateAccessor.addEntry(IViewModel.Domain.Content, path, element), this._itemColumnInfo);
		}
	}

	/**
	 * Compare two entries in sorted order basis of Attribute name
	 * 
	 * @declaredType com.ibm.jdojo.base.DojoObject
	 */
	public static class SortEntriesByAttrNameComparator extends DojoObject implements IViewEntryComparator {

		/**
		 * Fixed priority reported to the view model for this comparator.
		 */
		private static int DEFAULT_PRIORITY = 100;

		@Override
		public int getPriority() {
			return DEFAULT_PRIORITY;
		}

		@Override
		/*
		 * @param model:com.ibm.team.rtc.foundation.api.ui.model.IViewModel, newInput:object
		 * @returns void
		 */
		public void inputChanged(IViewModel model, Object newInput) {
			// do nothing
		}

		@Override
		/*
		 * @param property:java.lang.String
		 * @returns boolean
		 */
		public boolean isComparatorProperty(String property) {
			// No property counts as a sort property for this comparator.
			return false;
		}

		@Override
		/*
		 * @param e1:com.ibm.team.rtc.foundation.api.ui.model.IViewEntry<?>, e2:com.ibm.team.rtc.foundation.api.ui.model.IViewEntry<?>, readAccessor:com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader, forceResort:boolean
		 * @returns int
		 */
		public int compare(IViewEntry<?> e1, IViewEntry<?> e2, IViewModelReader readAccessor, boolean forceResort) {
			// Non-entries and null names compare as the empty string, so they sort before any
			// named row. Names are compared with locale-aware ordering.
			ExtendedAttrModelEntry left = e1.getElement() instanceof ExtendedAttrModelEntry ? (ExtendedAttrModelEntry) e1.getElement() : null;
			ExtendedAttrModelEntry right = e2.getElement() instanceof ExtendedAttrModelEntry ? (ExtendedAttrModelEntry) e2.getElement() : null;
			String leftComponentName = (left != null && left.getAttrName() != null) ? left.getAttrName() : "";
			String rightComponentName = (right != null && right.getAttrName() != null) ? right.getAttrName() : "";

			return JSStrings.localeCompare(leftComponentName, rightComponentName);
		}

	}

	/**
	 * Extended Attribute model object
	 * 
	 * @declaredType com.ibm.jdojo.base.DojoObject
	 */
	public static class ExtendedAttrModel extends DojoObject {

		/**
		 * Keys of the map that addExtendedAttr returns.
		 */
		private static final String KEY_EDIT_ATTRIBUTES = "edit";

		private static final String KEY_ADD_ATTRIBUTES = "add";

		/**
		 * @declaredType com.ibm.jdojo.util.JSMap
		 */
		private JSMap<ExtendedAttrModelEntry> _rootElements = new JSMap();

		/**
		 * @declaredType java.util.List
		 */
		private List<ExtendedAttributeDefinition> _attrList = null;

		/**
		 * @declaredType com.ibm.team.scm.web.ui.internal.process.attributedefinition.ScmExtendedAttributePage.IModelChangeHandler
		 */
		private IModelChangeHandler _modelChangeHandler;

		/**
		 * Constructor
		 * 
		 * @param attrList
		 */
		public ExtendedAttrModel(List<ExtendedAttributeDefinition> attrList) {
			// A null list leaves _attrList null, and the model starts empty.
			if (attrList != null) {
				this._attrList = attrList;
			}
			this._initializeRootElements();
		}

		/**
		 * Method
		 * 
		 * @returns list of all current attributes
		 * @declaredType com.ibm.team.scm.web.ui.internal.process.attributedefinition.ScmExtendedAttributePage.ExtendedAttrModelEntry
		 */
		public ExtendedAttrModelEntry[] getRootElements() {

			// Values come out in the map's order. The view's comparator sets the display order.
			return this._rootElements.values();
		}

		/**
		 * Method
		 * 
		 * @param remAttr
		 * @returns list of removed attributes after resetting model
		 * @declaredType com.ibm.team.scm.web.ui.internal.process.attributedefinition.ScmExtendedAttributePage.ExtendedAttrModelEntry
		 */
		public ExtendedAttrModelEntry[] resetModel(ExtendedAttrModelEntry remAttr) {
			ExtendedAttrModelEntry[] entriesToRemove = JSArrays.create();
			ExtendedAttrModelEntry[] allEntries = this._rootElements.values();
			for (ExtendedAttrModelEntry entry : allEntries) {
				// Matches by identifier. Map keys are unique, so at most one entry matches.
				// removeAttribute notifies the handler for each removal, and one more notification
				// follows.
				if (entry.getIdentifier() == remAttr.getIdentifier()) {
					JSArrays.push(entriesToRemove, entry);
				}
			}
			for (ExtendedAttrModelEntry entryToRemove : entriesToRemove) {
				removeAttribute(entryToRemove);
			}

			this._modelChanged();
			return entriesToRemove;
		}

		/**
		 * Method
		 * 
		 * @param extendedAttrs
		 * @returns map of filtered list of ADD/UPDATE on ADD/EDIT attribute call
		 * @declaredType com.ibm.jdojo.util.JSMap
		 */
		public JSMap<ExtendedAttrModelEntry[]> addExtendedAttr(ExtendedAttrModelEntry[] extendedAttrs) {
			JSMap<ExtendedAttrModelEntry[]> updatedAddedEntries = new JSMap();
			ExtendedAttrModelEntry[] updatedEntries = JSArrays.create();
			ExtendedAttrModelEntry[] addedEntries = JSArrays.create();
			for (ExtendedAttrModelEntry entry : extendedAttrs) {
				// Entries are kept in a map keyed by identifier. Both branches store the entry
				// under its identifier: an identifier already present counts as an edit and
				// replaces the old row, and a new one counts as an add. For example, an edited row
				// keeps its identifier and lands in the edit list, while a freshly created entry
				// lands in the add list.
				if (this._rootElements.get(entry.getIdentifier()) != null) {
					this._rootElements.put(entry.getIdentifier(), entry);
					JSArrays.push(updatedEntries, this._rootElements.get(entry.getIdentifier()));
				} else {
					this._rootElements.put(entry.getIdentifier(), entry);
					JSArrays.push(addedEntries, entry);
				}
			}
			// Callers on this page ignore the returned map.
			updatedAddedEntries.put(KEY_EDIT_ATTRIBUTES, updatedEntries);
			updatedAddedEntries.put(KEY_ADD_ATTRIBUTES, addedEntries);
			this._modelChanged();
			return updatedAddedEntries;
		}

		/**
		 * Method
		 * 
		 * @param entry
		 * @returns Nothing
		 * @declaredType void
		 */
		public void removeAttribute(ExtendedAttrModelEntry entry) {
			// Unknown identifiers are ignored, but the change handler is still notified.
			if (this._rootElements.get(entry.getIdentifier()) != null) {
				this._rootElements.remove(entry.getIdentifier());
			}
			this._modelChanged();
		}

		/**
		 * Method
		 * 
		 * @param entry
		 * @returns True if Edit is allowed an extended attribute or false
		 * @declaredType java.lang.boolean
		 */
		@SuppressWarnings("unused")
		public boolean allowEdit(ExtendedAttrModelEntry entry) {
			boolean allowEdit = true;
			return allowEdit;
		}

		private void _initializeRootElements() {
			if (this._attrList != null) {
				for (ExtendedAttributeDefinition attr : this._attrList) {
					// Each parsed definition gets a fresh identifier from the shared counter.
					ExtendedAttrModelEntry entry = new ExtendedAttrModelEntry(attr);
					this._rootElements.put(entry.getIdentifier(), entry);
				}
			}
		}

		private void _modelChanged() {
			// Notifies only when a handler has been set.
			if (this._modelChangeHandler != null) {
				this._modelChangeHandler.modelChanged();
			}
		}

	}

	/**
	 * Definition object attributes
	 * 
	 * @declaredType com.ibm.jdojo.base.DojoObject
	 */
	public static class ExtendedAttributeDefinition extends DojoObject {
		private String _identifier;

		/**
		 * All values are kept as strings, just as they are read from or written to the XML,
		 * including the modifiable flag.
		 */
		public String _name, _type, _isModifiable, _initialValue, _defValue;

		/**
		 * @param _name
		 * @param _type
		 * @param _isModifiable
		 * @param _defValue
		 * @param _initialValue
		 */
		public ExtendedAttributeDefinition(String _name, String _type, String _isModifiable, String _initialValue, String _defValue) {
			this._name = _name;
			this._type = _type;
			this._isModifiable = _isModifiable;
			this._initialValue = _initialValue;
			this._defValue = _defValue;
		}

		/**
		 * Method
		 * 
		 * @param identifier
		 * @returns nothing
		 * @declaredType void
		 */
		public void setIdentifier(String identifier) {
			this._identifier = identifier;
		}

		/**
		 * Method
		 * 
		 * @returns Identifier of the node
		 * @declaredType java.lang.String
		 */
		public String getIdentifier() {
			return this._identifier;
		}
	}

	/**
	 * Method
	 * 
	 * @param _name
	 * @param _type
	 * @param _isModifiable
	 * @param _isInherited
	 * @param _defValue
	 * @returns Extended Attribute object with all necessary argumetns
	 * @declaredType com.ibm.team.scm.web.ui.internal.process.attributedefinition.ScmExtendedAttributePage.ExtendedAttributeDefinition
	 */
	public ExtendedAttributeDefinition createExtendedAttribute(String _name, String _type, String _isModifiable, String _isInherited, String _defValue) {

		// The fourth argument goes into the initial value slot, and parse passes the Inherit
		// attribute there.
		ExtendedAttributeDefinition attrDef = new ExtendedAttributeDefinition(_name, _type, _isModifiable, _isInherited, _defValue);
		return attrDef;
	}

	/**
	 * Parse method to get the extended attribute from configuration Data XML
	 * 
	 * @param configData
	 * @returns List of extened attributes 
	 * @declaredType java.util.List<com.ibm.team.scm.web.ui.internal.process.attributedefinition.ScmExtendedAttributePage.ExtendedAttributeDefinition>
	 */

	public List<ExtendedAttributeDefinition> parse(String configData) {
		List<ExtendedAttributeDefinition> extList = new ArrayList<ExtendedAttributeDefinition>();
		// Input of length 0 or 1 yields an empty list without parsing.
		if (configData != null && (configData.length() > 1)) {
			DomParser.DomParserNode dom = DomParser.parse(configData);
			// Finds every definition element, wherever it sits under the root.
			DomParser.DomParserNode[] nodes = dom.getElementsByTagName(EXTENDEDATTRIBUTEDEFINITION);
			for (int i = 0; i < nodes.length; i++) {
				// Each XML attribute maps to one field: key to name, type to type, mod to
				// modifiable, inherit to initial value, and default to default value.
				String _name = nodes[i].getAttribute(EXTENDEDATTRIBUTEDEFINITIONKEY);
				String _type = nodes[i].getAttribute(EXTENDEDATTRIBUTEDEFINITIONTYPE);
				String _default = nodes[i].getAttribute(EXTENDEDATTRIBUTEDEFINITIONDEFAULT);
				String _inherit = nodes[i].getAttribute(EXTENDEDATTRIBUTEDEFINITIONINHERIT);
				String _mod = nodes[i].getAttribute(EXTENDEDATTRIBUTEDEFINITIONMOD);

				ExtendedAttributeDefinition myattr = createExtendedAttribute(_name, _type, _mod, _inherit, _default);
				extList.add(myattr);
			}
			return extList;
		} else {
			return extList;
		}
	}

	/**
	 * Callback on change of any items on the ui
	 * 
	 */
	public static interface IModelChangeHandler extends IJSFunction {
		/**
		 * Method
		 * 
		 * @returns Nothing
		 * @declaredType void
		 */
		public void modelChanged();
	}
}
