package com.ibm.team.workitem.web.process.ui.internal.pleconfig;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dojox.xml.DomParser;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLOptionElement;
import com.ibm.jdojo.dom.HTMLSelectElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.process.web.ui.internal.admin.projects.ProjectAreaEditor;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.team.process.web.ui.configdata.AbstractConfigurationDataEditor;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumnList;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.AbstractGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.styles.JazzTableStyle;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.workitem.web.client.dtos.LinkTypeDTO;
import com.ibm.team.workitem.web.client.dtos.ParmsGetLinkTypes;
import com.ibm.team.workitem.web.client.dtos.query.AttributeDTO;
import com.ibm.team.workitem.web.client.internal.Attribute;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;

import java.util.ArrayList;
import java.util.List;

public class WorkItemsPLEMappingPage extends AbstractConfigurationDataEditor implements _Templated {

	//template path
	@InitializeInPrototype
	protected String templatePath = dojo.moduleUrl(
			"com.ibm.team.workitem.web.process", 
			"ui/internal/pleconfig/templates/WorkItemsPLEMappingPage.html");

	//Supports to detect dirty state of mapping table
	private static boolean isDirty = false;

	//gridviewer variables
	private GridViewer fViewer;
	private ViewModel fViewModel;
	private String fConfigData;
	private String fError ="";
	/**
	 * This is static because the static dropdown cell class reads it. Every page instance shares
	 * the most recently fetched attribute list.
	 */
	protected static Attribute[] fDeliverableAttributes;
	protected LinkTypeDTO[] fLinkTypes;
	/**
	 * This is static so the dropdown's change handler can reach the current model. It is replaced
	 * on every populateGridData call, so all instances edit the latest model.
	 */
	static LinkBindingModel fLinkBindingModel;

	//Configuration XML tags and attributes
	public static final String WORK_ITEM_PLE_LINK_MAPPING_DATA_POINT = "com.ibm.team.ple.config.workitems.linktoattributemapping";
	public static final String MAPPING_ENTRY = "pleLinkMapping";
	public static final String ATTRIBUTE_ID = "attributeId";
	public static final String LINK_TYPE_ID = "linkTypeId";
	public static final String DELIVERABLE_TYPE = "deliverable";
	public static final String CONFIG_BEGIN_TAG = "<configuration-data final=\"false\" id=\"com.ibm.team.ple.config.workitems.linktoattributemapping\">";
	public static final String CONFIG_END_TAG = "</configuration-data>";
	public static final String SPACE = " ";
	public static final String NEWLINE = "\n";

	//Template variables
	private HTMLElement _mappingTable;
	private HTMLElement _useDefault;

	/*
	 * Constructor
	 */
	public WorkItemsPLEMappingPage() {
		super();
		_configurationDataId = WORK_ITEM_PLE_LINK_MAPPING_DATA_POINT;
		// isDirty is static and shared by every instance, so creating a page clears pending-change
		// state for all of them.
		isDirty = false;
	}

	@Override
	public void postCreate() {
		super.postCreate();
		isDirty = false;
		fViewer = new GridViewer(new GridViewer.GridViewerAttrs(new OSLCLinkToAttributeMappingGadgetFactory(this), new JazzTableStyle()));
		fViewModel = new ViewModel();
		fViewModel.setViewer(fViewer);
		fViewModel.setModelTransformer(new LinkBindingTransformer());
		// Clearing the property marks the project area's mapping state as unknown, which lets
		// aboutToShowEditor load the data on first show.
		setProjectAreaEditorProperty("hasOslcDefaultLinkTypeMappings", null);
	}

	/*
	 * Fetches and populate additional details required before rendering grid viewer
	 */
	private void fetchAdditionalData() {
		Deferred<Attribute[]> deferred = new Deferred<Attribute[]>();
		fetchDeliverableAttributes(deferred);
		// The handlers are looked up by method name, so renaming _onReceivingAttributes or
		// _onReceivingError breaks the chain without a compile error.
		Promise.IDeferredHandler<Attribute[]> onSuccess = (Promise.IDeferredHandler<Attribute[]>) Functions.getFunction(this, "_onReceivingAttributes");
		Promise.IDeferredHandler<JSError> onFailure = (Promise.IDeferredHandler<JSError>)Functions.getFunction(this, "_onReceivingError");
		deferred.then(onSuccess, onFailure);
	}

	/*
	 * Handles additional processing once all the required data is retrieved
	 */
	private void populateGridData() {
		// Only the first content entry is read, so the list is expected to hold at least one
		// element.
		String configData = _configurationDataContentList[0].configurationDataContent;

		//Check for existing configuration data else use default configuration
		if(configData==null || configData.length()==0) {
			configData = getDefaultMappingData();
			fViewer.setReadOnly(true);
			//Set default mappings
			if(!_useDefault.hasChildNodes()) {
				HTMLAnchorElement useDefaultMessage = (HTMLAnchorElement)dojo.create(HTMLTags.A, new HTMLElement.HTMLElementAttrs().innerHTML("No mappings detected. Click here to use default link mappings"));
				// The click handler is bound by the name string "_handleDefaultMappings", which
				// must match the method name exactly.
				dojo.connect(useDefaultMessage, "click", this, "_handleDefaultMappings");
				dojo.place(useDefaultMessage, _useDefault);
			}
			// The state stays unknown while no mappings are stored. Each later show refetches, and
			// the read-only default grid is shown again.
			setProjectAreaEditorProperty("hasOslcDefaultLinkTypeMappings", null);
		} else {
			// Stored mappings exist, so later calls to aboutToShowEditor skip reloading and keep
			// any unsaved edits in the grid.
			setProjectAreaEditorProperty("hasOslcDefaultLinkTypeMappings", true);
		}
		List<PLEWorkItemLinkBinding> mapping = parse(configData);

		fLinkBindingModel = new LinkBindingModel(mapping);
		fViewModel.setInput(fLinkBindingModel);
		dojo.place(fViewer.domNode, _mappingTable);
	}

	/*
	 * Handles default mapping config data when user clicks on link
	 */
	private void _handleDefaultMappings() {
		// The prompt node is removed once defaults are accepted, so it cannot be clicked again.
		dojo.destroy(_useDefault);
		// The grid becomes editable and is redrawn so the dropdowns render enabled.
		fViewer.setReadOnly(false);
		fViewer.refresh(null);
		//Mark page status as dirty
		isDirty = true;
		setDirtyFlag(this);
		// Accepting the defaults marks the state as known, so the next show does not reload the
		// grid and reset it to read-only.
		setProjectAreaEditorProperty("hasOslcDefaultLinkTypeMappings", true);
	}

	/**
	 * Sets a custom property value in the project area editor.
	 * @param propertyId The property ID.
	 * @param value The value to set for the property.
	 */
	protected void setProjectAreaEditorProperty(String propertyId, Object value) {

		// Every open editor for this project area gets the value. findProjectAreaEditor returns
		// only the first match.
		final ProjectAreaEditor[] projectAreaEditors = (ProjectAreaEditor[])dijit.registry.byClass("com.ibm.team.process.web.ui.internal.admin.projects.ProjectAreaEditor").toArray();
		for (int i = 0; i < projectAreaEditors.length; i++) {
			if (this._editorContainer.projectAreaItemId == projectAreaEditors[i].projectAreaItemId) {
				projectAreaEditors[i].set(propertyId, value);				
			}
		}
	}

	/*
	 * Returns default mapping configuration
     */
	private String getDefaultMappingData() {

		// This holds ten entries, each with a distinct link type, so the default grid shows ten
		// rows.
		String defaultData = ("<" + MAPPING_ENTRY + SPACE + ATTRIBUTE_ID + "=\"foundIn\"" + SPACE + LINK_TYPE_ID + "=\"com.ibm.team.workitem.linktype.affectsExecutionResult\"/>\n") +
						("<" + MAPPING_ENTRY + SPACE + ATTRIBUTE_ID + "=\"foundIn\"" + SPACE + LINK_TYPE_ID + "=\"com.ibm.team.workitem.linktype.blocksTestExecutionRecord\"/>\n") +
						("<" + MAPPING_ENTRY + SPACE + ATTRIBUTE_ID + "=\"com.ibm.team.workitem.ple.derivedFromPlannedFor\"" + SPACE + LINK_TYPE_ID + "=\"com.ibm.team.workitem.linktype.testedByTestCase\"/>\n") +
						("<" + MAPPING_ENTRY + SPACE + ATTRIBUTE_ID + "=\"com.ibm.team.workitem.ple.derivedFromPlannedFor\"" + SPACE + LINK_TYPE_ID + "=\"com.ibm.team.workitem.linktype.implementsRequirement\"/>\n") +
						("<" + MAPPING_ENTRY + SPACE + ATTRIBUTE_ID + "=\"foundIn\"" + SPACE + LINK_TYPE_ID + "=\"com.ibm.team.workitem.linktype.qm.relatedTestCase\"/>\n") +
						("<" + MAPPING_ENTRY + SPACE + ATTRIBUTE_ID + "=\"foundIn\"" + SPACE + LINK_TYPE_ID + "=\"com.ibm.team.workitem.linktype.qm.relatedTestScript\"/>\n") +
						("<" + MAPPING_ENTRY + SPACE + ATTRIBUTE_ID + "=\"foundIn\"" + SPACE + LINK_TYPE_ID + "=\"com.ibm.team.workitem.linktype.qm.relatedExecutionRecord\"/>\n") +
						("<" + MAPPING_ENTRY + SPACE + ATTRIBUTE_ID + "=\"foundIn\"" + SPACE + LINK_TYPE_ID + "=\"com.ibm.team.workitem.linktype.qm.relatedTestPlan\"/>\n") +
						("<" + MAPPING_ENTRY + SPACE + ATTRIBUTE_ID + "=\"com.ibm.team.workitem.ple.derivedFromPlannedFor\"" + SPACE + LINK_TYPE_ID + "=\"com.ibm.team.workitem.linktype.rm.tracksRequirement\"/>\n") +
						("<" + MAPPING_ENTRY + SPACE + ATTRIBUTE_ID + "=\"foundIn\"" + SPACE + LINK_TYPE_ID + "=\"com.ibm.team.workitem.linktype.rm.relatedRequirement\"/>\n");
		// The default data is wrapped in the same tags as saved output, so parse handles both
		// forms the same way.
		String strConfigData = CONFIG_BEGIN_TAG + "\n" + defaultData + CONFIG_END_TAG;
		return strConfigData;
	}

	/*
	 * Fetches attributes
	 */
	private void fetchDeliverableAttributes(final Deferred<Attribute[]> deferred) {

		ServiceResponseHandler.IServiceResponseCallback<AttributeDTO[]> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<AttributeDTO[]>() {
			@Override
			public void invoke(AttributeDTO[] result) {
				onAttributeDTOFetchSuccess(result,deferred);
			}
		};

		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			@Override
			public void invoke(TeamRepositoryExceptionData result) {
				onAttributesDTOFetchFailed(result,deferred);
			}
		};

		// Only attributes of the deliverable type for this project area are requested.
		WorkItemClient.ParmsGetAttributes parameters = new WorkItemClient.ParmsGetAttributes();
		parameters.projectAreaItemId = _editorContainer.projectAreaItemId;
		parameters.attributeType = DELIVERABLE_TYPE;
		// This fetches from the server on every load instead of reusing earlier results.
		parameters.forceFetch = true;
		ServiceResponseHandler<AttributeDTO[]> responseHandler = new ServiceResponseHandler<AttributeDTO[]>(onSuccess, onFailure);
		WorkItemClient.getAttributes(responseHandler, parameters);
	}

	private void onAttributeDTOFetchSuccess(AttributeDTO[] result, Deferred<Attribute[]> deferred) {
		JSArray<Attribute> attributes = JSArray.create();
		if (result!=null){
			for (int i = 0; i < result.length; i++) {
				attributes.push(new Attribute(result[i]));
			}
		}

		//Add Planned For to attributes
		addPlannedForAttributeToDeliverables(attributes);
		fDeliverableAttributes = (Attribute[])attributes.toArray();
		deferred.resolve((Attribute[])attributes.toArray(),true);
	}

	private void addPlannedForAttributeToDeliverables(JSArray<Attribute> deliverables){
		AttributeDTO plannedForPlaceholder = new AttributeDTO();
		// This id is the one the default mappings use for derivedFromPlannedFor, so those rows
		// preselect this option.
		plannedForPlaceholder.id("com.ibm.team.workitem.ple.derivedFromPlannedFor");
		plannedForPlaceholder.label("Derived From Planned For");
		Attribute plannedForAttribute = new Attribute(plannedForPlaceholder);
		deliverables.push(plannedForAttribute);
		return;
	}

	private void onAttributesDTOFetchFailed(TeamRepositoryExceptionData result, Deferred<Attribute[]> deferred) {
		// The rejection carries the server's exception data wrapped as a JSError.
		deferred.reject(new JSError(result), true);
	}

    //function to be called on promise callback from attribute dto's rest service
	private Attribute[] _onReceivingAttributes(Attribute[] attributes) {
	
		Deferred<Void> deferred = new Deferred<Void>();
		// Link types are fetched only after the attributes arrive, and populateGridData runs only
		// after both. parse needs fLinkTypes to build bindings, and the dropdown cells read
		// fDeliverableAttributes.
		fetchLinkTypes(deferred);
	
		deferred.then(new Promise.IDeferredHandler<Void>() {
				@Override
				public Void handle(Void object) {
					populateGridData();
					return null;
				}
			}, 
			new Promise.IDeferredHandler<JSError>() {
				@Override
				public JSError handle(JSError error) {
					// A rejected link-type deferred is ignored here.
					return null;
				}
			});
	
		return null;
	}

	//function to be called on receiving error from Attribute DTO's promise
	private JSError _onReceivingError(JSError error) {
		// A failed attribute fetch is only logged. Link types are not fetched and the grid is not
		// built.
		Console.error(error);
		return error;
	}

	private void fetchLinkTypes(final Deferred<Void> deferred) {
        ServiceResponseHandler.IServiceResponseCallback<LinkTypeDTO[]> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<LinkTypeDTO[]>() {
                @Override
                public void invoke(LinkTypeDTO[] result) {                
                    fLinkTypes = result;
                    // Resolving with null continues the chain to populateGridData.
                    deferred.resolve(null);
                }
        };
     
        // On failure the deferred is neither resolved nor rejected, so populateGridData never runs
        // and the grid stays empty.
        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
                @Override
                public void invoke(TeamRepositoryExceptionData result) {
                        BrowserEnvironment.window.alert(JSStrings.substitute("Error loading available link types. Adding links is disabled. Contact your project administrator.", new String[]{result.message}));
                }
        };

		ParmsGetLinkTypes parms = new ParmsGetLinkTypes();
		parms.projectAreaItemId = _editorContainer.projectAreaItemId;
		
		ServiceResponseHandler<LinkTypeDTO[]> responseHandler = new ServiceResponseHandler<LinkTypeDTO[]>(onSuccess, onFailure);	
		WorkItemClient.getLinkTypes(responseHandler, parms);
     }

	/*
	 * Parses DOM node values and maps to respective objects
	 */
	public List<PLEWorkItemLinkBinding> parse(String configData) {
		List<PLEWorkItemLinkBinding> linkMappingList = new ArrayList<PLEWorkItemLinkBinding>();
		// A string of length 0 or 1 yields an empty list without parsing.
		if(configData!=null && configData.length()>1)
		{
			DomParser.DomParserNode dom = DomParser.parse(configData);
			// Entries are matched by tag and read by attribute name, so attribute order does not
			// matter. The defaults write attributeId first, and the saved form writes linkTypeId
			// first.
			DomParser.DomParserNode[] nodes = dom.getElementsByTagName(MAPPING_ENTRY);
			for (int i = 0; i< nodes.length; i++) {
				String _linkTypeId = nodes[i].getAttribute(LINK_TYPE_ID);
				String _attributeId = nodes[i].getAttribute(ATTRIBUTE_ID);
				// The label is resolved at parse time from the link types fetched earlier.
				PLEWorkItemLinkBinding binding = new PLEWorkItemLinkBinding(_linkTypeId,fLinkTypes, _attributeId);
				linkMappingList.add(binding);
			}
			return linkMappingList;
		}
		return linkMappingList;
	}

	/**
	 * Validate method to validate mapping data
	 */
	public String validate() {
		String err = "";
		fConfigData = constructConfigXMLString();
		if(fConfigData != null && fConfigData.length()>=1) {
			return fError;
		}
		this.setErrorStatus(err);
		err = "Mapping configuration data is null - configuration cannot be saved";
		this.setErrorStatus(err);
		// The error is both set as status and returned to the caller.
		return err;
	}

	/*
	 * Constructs configuration XML string
	 */
	private String constructConfigXMLString() {

		//Get current grid status and perform changes
		LinkBindingModel model = (LinkBindingModel)fViewModel.getInput();
		List<PLEWorkItemLinkBinding> bindings = model._linkBindingList;
		String mappingContent = "";
		for (PLEWorkItemLinkBinding binding : bindings) {
			//Append the mapping entry of this binding
			String linkTypeID = binding._linkTypeId;
			String attributeId = binding._attributeId;
			mappingContent += ("<" + MAPPING_ENTRY + " " + LINK_TYPE_ID +"=\""+linkTypeID+"\""+ SPACE + ATTRIBUTE_ID+"=\""+attributeId+"\"/>") + NEWLINE;
		}
		// The result always contains at least the begin and end tags, even when there are no
		// bindings.
		String strConfigData = CONFIG_BEGIN_TAG + "\n" + mappingContent + CONFIG_END_TAG;
		return strConfigData;
	}

	public UnsavedContent[] getUnsavedConfigurationDataList() {
		List<UnsavedContent> unsavedContentList = new ArrayList<UnsavedContent>();
		UnsavedContent unsavedContent = new UnsavedContent();
		// The XML is rebuilt from the live model each time, so it reflects dropdown changes made
		// since the last save.
		fConfigData = constructConfigXMLString();
		unsavedContent.configurationDataContent = fConfigData;
		unsavedContent.configurationDataId = _configurationDataId;
		unsavedContentList.add(unsavedContent);
		return unsavedContentList.toArray(new UnsavedContent[unsavedContentList.size()]);
	}

	public void aboutToShowEditor(Object contextArguments) {
		//Load the data only while the mapping state of the project area is unknown
		if (getEditorProperty(_editorContainer.projectAreaItemId, "hasOslcDefaultLinkTypeMappings") == null) {
			// The fetch is asynchronous. This refresh runs before the new data arrives, and
			// populateGridData fills the grid later.
			fetchAdditionalData();
			fViewer.refresh(null);
		}
	}

	/**
	 * Gets a custom property value from the project area editor.
	 * @param projectAreaItemId The item ID of the project area.
	 * @param propertyId The property ID.
	 * @return The value of the property, or null if no editor is found.
	 */
	protected Object getEditorProperty(String projectAreaItemId, String propertyId) {
		ProjectAreaEditor editor = findProjectAreaEditor(projectAreaItemId);
		if (editor != null) {
			return editor.get(propertyId);
		}
		// With no matching editor, aboutToShowEditor sees null and reloads on every show.
		return null;
	}

	/**
	 * Finds the project area editor of the given project area.
	 * @param projectAreaItemId The item ID of the project area.
	 * @return The editor, or null if none is found.
	 */
	protected ProjectAreaEditor findProjectAreaEditor(String projectAreaItemId) {
		ProjectAreaEditor[] projectAreaEditors = (ProjectAreaEditor[])dijit.registry.byClass("com.ibm.team.process.web.ui.internal.admin.projects.ProjectAreaEditor").toArray();
		for (int i = 0; i < projectAreaEditors.length; i++) {
			if (projectAreaItemId == projectAreaEditors[i].projectAreaItemId) {
				return projectAreaEditors[i];
			}
		}
		// A null return means no open editor shows this project area.
		return null;
	}

	//sub class for gadget factory
	public static class OSLCLinkToAttributeMappingGadgetFactory extends AbstractGridGadgetFactory
	{
		private GridViewer _gridViewer;
		public final WorkItemsPLEMappingPage _page;

		public OSLCLinkToAttributeMappingGadgetFactory(WorkItemsPLEMappingPage workItemsPLEMappingPage) {
			_page = workItemsPLEMappingPage;
		}

		public void setGridViewer(GridViewer gridViewer) {
			this._gridViewer = gridViewer;

		}
		public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
			ColumnHeaderGadget col = new ColumnHeaderGadget(column, this._gridViewer);
			return col;
		}

		public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn, IViewModelReader readAccessor)
		{
			GridRow result = new GridRow(rowEntry, entryColumn, readAccessor, this, this._gridViewer);
			result.setDisplayClasses(new String[]{"item"});
			// Each row gets the "item" display class for table styling.
			return result;
		}

		public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry)
		{
			LinkMappingModelEntry modelEntry = (LinkMappingModelEntry)rowEntry.getElement();
			// The descriptor is the enum value that _addColumn passes when it creates the column.
			switch ((PLEMappingPageColumns)column.getPropertyDescriptor()) {
			case LINK_TYPE:
				return new LinkMappingLabelCell(modelEntry._linkTypeLabel, column, rowEntry ,this._gridViewer);
			case ATTRIBUTE_ID:
				return new LinkMappingDeliverableDropdownCell(modelEntry._attributeId, modelEntry._linkTypeId, column, modelEntry._attributeId, rowEntry ,this._gridViewer, this._page);
			default:
				return null;
			}
		}
	}

	//sub classes for cell gadgets
	public static class LinkMappingDeliverableDropdownCell extends CellGadget implements IKeyboardHandler {

		IPropertyColumn _column;
		private String _selectedValue;
		String _linkTypeId;
		WorkItemsPLEMappingPage _page;

		public LinkMappingDeliverableDropdownCell(String columnName, String linkTypeId, IPropertyColumn column, String selectedAttributeId, IViewEntry<? extends IMappable> rowEntry,GridViewer viewer, WorkItemsPLEMappingPage page) {
			super(column, rowEntry, viewer);
			_linkTypeId = linkTypeId;
			_selectedValue = selectedAttributeId;
			_column = column;
			_page = page;
		}

		protected void doCreateCellContent(HTMLElement cellContainer) {
			HTMLElement divContainer = (HTMLElement)dojo.create(HTMLTags.DIV, null, cellContainer);
			HTMLElement dropdownContainer = (HTMLElement)dojo.create(HTMLTags.DIV, null, divContainer);
			// fDeliverableAttributes is set before populateGridData runs, so it is filled by the
			// time cells render.
			dropdownContainer.appendChild(this.createDeliverableAttributeDropdown(fDeliverableAttributes));
			//Add top allign from cell class
			dojo.addClass(cellContainer, "topAlignedCell");
		}

		protected HTMLSelectElement createDeliverableAttributeDropdown(Attribute[] deliverableAttributes) {

			final HTMLSelectElement result = (HTMLSelectElement)(Object)dojo.doc.createElement("select");
			int count = deliverableAttributes.length;
			for (int i = 0; i < count; ++i) {
				result.appendChild(createComboBoxOption(deliverableAttributes[i].getIdentifier(),
						deliverableAttributes[i].getLabel(),
						false));
			}
			dojo.connect(result, "onchange", new Functions.Thunk<Void>() {
				@Override
				public Void invoke() {
					//Store the selected attribute on the binding of this row and mark the page dirty
					HTMLOptionElement option = (HTMLOptionElement)result.options.item(result.selectedIndex);
					String value = option.value;
					// Every binding with this link type id gets the new attribute, not just the
					// one behind this row. Rows are keyed by link type id, so duplicate entries
					// share one dropdown but are all rewritten.
					for (PLEWorkItemLinkBinding binding : fLinkBindingModel._linkBindingList) {
						if (_linkTypeId.equals(binding._linkTypeId)) {
							binding.setAttributeId(value);
						}
					}
					setDirtyFlag(_page);
					return null;
				}
			});
			result.disabled = fViewer.isReadOnly();
			return result;
		}

		/**
		 * isDefault is not read. Selection depends only on _selectedValue.
		 */
		private HTMLOptionElement createComboBoxOption(String value, String label, boolean isDefault) {
			HTMLOptionElement option = (HTMLOptionElement)(Object)dojo.doc.createElement("option");
			option.appendChild(dojo.doc.createTextNode(label));
			option.value = value;
			// If no option matches the stored attribute id, the browser shows the first option.
			// The binding keeps its old value until the user changes the selection.
			if (value.equals(_selectedValue)) {
				option.selected = true;
			}
			return option; 
		}

		/**
		 * Returning true stops the grid's default key handling inside the dropdown cell.
		 */
		public boolean onKeyDown(KeyboardEvent event) {
			//Overriding default key down behavior
			return true;
		}
	}

	public static class LinkMappingLabelCell extends CellGadget {

		private final String _columnName;
		IPropertyColumn _column;

		public LinkMappingLabelCell(String columnName, IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry,GridViewer viewer) {
			super(column, rowEntry, viewer);
			_columnName = columnName;
			_column = column;
		}

		protected void doCreateCellContent(HTMLElement cellContainer) {
			//create container for label
			HTMLElement divContainer = (HTMLElement)dojo.create(HTMLTags.DIV, null, cellContainer);
			//place the link id label container in the parent
			HTMLElement textContainer = (HTMLElement)dojo.create(HTMLTags.DIV, null, divContainer);
			// The "label" class styles the link type text, and "cell" is applied to the container
			// below.
			dojo.addClass(textContainer, "label");
			//set the link id as the textnode
			textContainer.appendChild(dojo.doc.createTextNode(_columnName));
			//Add grid cell class
			dojo.addClass(cellContainer, "cell");

		}
	}

	//Model Classes

	/**
	 * The root model object of the link mapping table.
	 * 
	 */
	public static class LinkBindingModel extends DojoObject {

		/**
		 * Keys are entry identifiers, which are link type ids.
		 */
		private JSMap<LinkMappingModelEntry> _rootElements = new JSMap<LinkMappingModelEntry>();
		List<PLEWorkItemLinkBinding> _linkBindingList = null;
		public Attribute[] deliverableAttributes;
		public LinkTypeDTO[] linkTypes;

		/**
		 * Creates a new LinkBindingModel.
		 */
		public LinkBindingModel(List<PLEWorkItemLinkBinding> linkBindings) {
			super();
			// A null list leaves _linkBindingList null. parse never returns null, so pages always
			// pass a list.
			if(linkBindings!=null) {
				_linkBindingList = linkBindings;
			}
			_initializeRootElements();
		}


		/**
		 * Returns an array with the root entries of this model.
		 * 
		 * @return an array with the root entries of this model.
		 */
		public LinkMappingModelEntry[] getRootElements() {
			return _rootElements.values();
		}

		/**
		 * Creates the elements for the top level in the model.
		 */
		private void _initializeRootElements() {
			if(_linkBindingList!=null) {
				for(PLEWorkItemLinkBinding binding : _linkBindingList) {
					LinkMappingModelEntry entry = new LinkMappingModelEntry(binding);
					// Root entries are keyed by link type id, so a repeated link type in the
					// configuration keeps only the last row. _linkBindingList still holds every
					// binding, and each one is written back on save.
					_rootElements.put(entry.getIdentifier(), entry);
				}

			}
		}
	}

	//PLEWorkItemLinkBinding object
	public static class PLEWorkItemLinkBinding extends DojoObject {

		public String _linkTypeLabel;
		public String _linkTypeId;
		public String _attributeId;
		private String _identifier;

		public PLEWorkItemLinkBinding(String linkTypeId, LinkTypeDTO[] linkTypes, String attributeId) {
			super();
			this._linkTypeId = linkTypeId;
			// linkTypes must be non-null here. If no link type matches, the label stays unset. If
			// several match, the last one wins.
			for(LinkTypeDTO linkType : linkTypes) {
				// A null linkTypeId fails on this call.
				if(linkTypeId.equals(linkType.id)) {
					this._linkTypeLabel = linkType.displayName;
				}
			}
			this._attributeId = attributeId;
		}

		public void setIdentifier(String identifier) {
			this._identifier = identifier;
		}

		public String getIdentifier() {
			return this._identifier;
		}

		public void setAttributeId(String attributeId) {
			this._attributeId = attributeId;

		}
	}

	/**
	 * An entry in the LinkBindingModel.
	 * 
	 */
	public static class LinkMappingModelEntry extends DojoObject implements IMappable {

		private String _linkTypeLabel;
		private String _linkTypeId;
		private String _attributeId;
		private String _identifier;

		/**
		 * Initializes a new LinkMappingModelEntry.
		 * 
		 * @param linkBinding The binding to take the link type and attribute from.
		 * 
		 */
		public LinkMappingModelEntry(PLEWorkItemLinkBinding linkBinding) {
			super();
			if (linkBinding != null) {
				this._linkTypeLabel = linkBinding._linkTypeLabel;
				this._linkTypeId = linkBinding._linkTypeId;
				this._attributeId = linkBinding._attributeId;
				// The link type id doubles as the row key in LinkBindingModel.
				this._identifier = this._linkTypeId;
			}
		}

		/**
		 * Sets the ID of the LinkMappingModelEntry object.
		 * 
		 * @param id The ID of the Entry object.
		 */
		public void setIdentifier(String id) {
			this._identifier = id;
		}

		/**
		 * Retrieves the ID of the LinkMappingModelEntry object.
		 */
		public String getIdentifier() {
			return this._identifier;
		}

	}

	public static class LinkBindingTransformer extends DojoObject implements IViewModelTransformer {

		private IViewModel _viewModel;
		
		/** The column data object, which will be provided to every entry in the view model. */
		private ColumnTag _itemColumnInfo;
		
		/** The input for this view model transformer. */
		private LinkBindingModel _input;

		/**
		 * Creates a new {@link LinkBindingTransformer LinkBindingTransformer}
		 */
		public LinkBindingTransformer(){
		}
		
		/* 
		 * (non-Javadoc)
		 * @see com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer#inputChanged(com.ibm.team.rtc.foundation.api.ui.model.IViewModel, java.lang.Object)
		 */
		public void inputChanged(IViewModel model, Object newInput) {
			_viewModel = model;
			_input = (LinkBindingModel)newInput;
		}
		
		/* 
		 * (non-Javadoc)
		 * @see com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer#refreshModel(com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater)
		 */
		public void refreshModel(IViewModelUpdater updater){
			_doRefreshHeader(updater);
			if (_input != null) {
				for (LinkMappingModelEntry child : _input.getRootElements()) {
					// Each entry is added at the root path, so the table is a flat list.
					_addChildren(new Object[0], child, updater);
				}
			}
		}
		
		/**
		 * Adds an entry for the given child to the model.
		 * @param path - The path to the parent entry of the child.
		 * @param child - The model entry to add.
		 * @param updater - The view model updater to use to add the entries to the view model.
		 */
		private void _addChildren(Object[] path, LinkMappingModelEntry child, IViewModelUpdater updater) {
			updater.setTag(updater.addEntry(IViewModel.Domain.Content, path, child), _itemColumnInfo);
		}
		
		/**
		 * Creates the column header information for the view model.
		 * @param updater - The view model updater to use to create the column headers.
		 */
		private void _doRefreshHeader(IViewModelUpdater updater) {
			IEntryColumn rootColumn = updater.getRootColumn();
			IPropertyColumnList itemColumns = rootColumn.addPropertyColumnList(Types.getName(LinkMappingModelEntry.class), updater);
			// Both columns have a 50px minimum, no maximum and a stretch weight of 0.
			_addColumn(itemColumns, PLEMappingPageColumns.LINK_TYPE, new IColumn.Size(50.0d, IColumn.Unit.px), null, 0.0d, updater);
			_addColumn(itemColumns, PLEMappingPageColumns.ATTRIBUTE_ID, new IColumn.Size(50.0d, IColumn.Unit.px), null, 0.0d, updater);
			// Every content entry shares this tag, and provideColumnInfo returns the same one.
			_itemColumnInfo = new ColumnTag(itemColumns, null);
			updater.setTag(updater.getRootEntry(IViewModel.Domain.Content),
					new ColumnTag(null, new IColumnList[] { itemColumns }));
		}

		/**
		 * Adds a column to a column list.
		 * @param itemColumns - The column list to add the column to.
		 * @param column - The column.
		 * @param min - The minimum size of the column.
		 * @param max - The maximum size of the column.
		 * @param weight - The stretch weight of the column.
		 * @param updater - The view model updater to use to add the column to the model.
		 */
		private void _addColumn(IPropertyColumnList itemColumns, PLEMappingPageColumns column, IColumn.Size min, IColumn.Size max, double weight, IViewModelUpdater updater) {
			IPropertyColumn result = itemColumns.addColumn(column
					.getIdentifier(), column.getLabel(), null, column, updater);
			result.setSize(min, max, weight, updater);
		}
		
		/* 
		 * (non-Javadoc)
		 * @see com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer#provideColumnInfo(com.ibm.team.rtc.foundation.api.ui.model.IViewEntry, com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader)
		 */
		public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
			return this._itemColumnInfo;
		}

		/**
		 * Get the elements to expand initially.
		 */
		public List<IViewEntry<?>> getElementsToExpandInitially() {
			return _viewModel.readModel(new RootChildrenReadFunction(this));
		}
	}

	//Enumerator class
	public enum PLEMappingPageColumns implements IMappable {
			
		LINK_TYPE("Link Type"),
		ATTRIBUTE_ID("Attribute");
		
		private final String fLabel;
		
		PLEMappingPageColumns(final String label){
			fLabel = label;
		}
		
		/**  {@inheritDoc} */
		public String getIdentifier() {
			// The identifier is the constant name, so it is "LINK_TYPE" or "ATTRIBUTE_ID".
			return this.name();
		}
		
		/**
		 * Gets the label to show in the header
		 *
		 * @return The label to show in the header
		 */
		public String getLabel() {
			return fLabel;
		}
		
	}

	/**
	 * Marks the page as dirty if link mapping data is changed and not yet saved
	 * @param page The page to mark as dirty.
	 */
	public static void setDirtyFlag(WorkItemsPLEMappingPage page) {
		// The flag is set before changesPending is read, so the editor is always told the page is
		// dirty.
		isDirty = true;
		// The project area editor's dirty state drives whether it offers to save this page.
		page._processAreaEditor.setDirty(page.changesPending());
	}

	/**
	 * This reads the static flag, so a change on any instance counts for all of them.
	 */
	public boolean changesPending() {
		if (isDirty) {
			return true;
		}
		return false;
	}
}
