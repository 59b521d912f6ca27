/*
 * Provides the web editor for a stream components permission precondition: the user picks one
 * stream and, for components in that stream, sets who holds permission. The editor parses the
 * saved JSON into PreConditionData, builds a SelectedStreamWidget, and waits for its streamChanged
 * callback before building a ComponentsPermissionModel from the saved components that still exist
 * in that stream. A ViewModel feeds that model through ComponentsPermissionTransfomer into a
 * GridViewer whose cells come from ComponentsPermissionGadgetFactory. The add wizard and the
 * per-row edit, copy and delete actions change the model first and then mirror the change into the
 * view model. Each model change calls back into the editor to mark it dirty, and getContent
 * serializes the model back to JSON.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor;
import com.ibm.jdojo.process.web.ui.operationbehavior.ProcessInfo;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IColumn.Size;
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
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractIdAction;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.AbstractGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.CellGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ColumnHeaderGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ToolbarCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.styles.JazzTableStyle;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.scm.web.dtos.ComponentDTO;
import com.ibm.team.scm.web.dtos.WorkspaceDTO;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;
import com.ibm.team.scm.web.ui.internal.process.ProcessImagePool;
import com.ibm.team.scm.web.ui.internal.process.ProcessUtil;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.AbstractComponentSelectorWidget.ComponentSelectorWidgetParams;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.AddComponentsPermissionWizard.AddComponentsPermissionWizardParams;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.AddComponentsPermissionWizard.IAddComponentsWizardCallback;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.ComponentsSelectorDialog.ComponentSelectorDialogParams;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.ComponentsSelectorDialog.IComponentSelectorDialogCallback;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.EditComponentsPermissionDialog.EditComponentsPermissionDialogParams;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.EditComponentsPermissionDialog.IEditComponentPermissionsDialogCallback;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.EditComponentsPermissionWidget.EditComponentsPermissionWidgetParams;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.SelectedStreamWidget.SelectedStreamWidgetContainer;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.SelectedStreamWidget.SelectedStreamWidgetParams;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.StreamComponentsPreconditionRepresentation.Component;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.StreamComponentsPreconditionRepresentation.Components;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.StreamComponentsPreconditionRepresentation.PreConditionData;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.StreamComponentsPreconditionRepresentation.Stream;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.StreamComponentsPreconditionRepresentation.StreamComponentsPermissionWrapper;

import java.util.List;

@SuppressWarnings({"unchecked", "unused"})
public class StreamComponentsPermissionEditor extends AbstractOperationBehaviorCustomEditor implements _Templated, SelectedStreamWidgetContainer {
	
    /**
	 * 
	 * The ENum of the type of columns shown in the editors grid viewer
	 * 
	 */
	public static enum ComponentsPermissionColumn implements IMappable {
		/**
		 * Each constant is also the column's property descriptor (see _addColumn), which is how
		 * newCellGadget maps a column back to a cell type; the string is the header label.
		 */
		COMPONENTS("Component"), ROLES("Permissions"), ACTIONS("Actions");
		
		private final String _label;
		
		private ComponentsPermissionColumn(String label) {
			_label = label;
		}

		/**
		 * Returns the constant's name, for example "ROLES", which becomes the grid column
		 * identifier.
		 */
		public String getIdentifier() {
			return name();
		}

		public String getLabel() {
			return _label;
		}
	}

	// Resolved against the "com.ibm.team.scm.web" module path; the dijit template it names
	// supplies the attach-point nodes declared below.
	@InitializeInPrototype protected String templatePath = dojo.moduleUrl("com.ibm.team.scm.web", "ui/internal/process/operationbehavior/templates/StreamComponentsPermissionEditor.html");

	// Template DOM properties
	private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;
	// Set from the template's attach points, so each name has to match an attach point in that
	// template.
	private HTMLElement _selectedStreamContainerNode;
	private HTMLElement _addComponentsContainerNode;
	private HTMLElement _tableNode;
	private HTMLElement _messagesDiv;
	// Hidden while the stream is loading and revealed by the first streamChanged call.
	private HTMLElement _widgetContent;
	
	// Child widgets
	private Button _addComponentButton;
	// Created in initialize rather than postCreate, because it needs the stream name parsed from
	// the saved content.
	private SelectedStreamWidget _selectedStreamWidget;
	private GridViewer _gridViewer;
	private MessageDisplayWidget _messageDisplayWidget; 
	
	// Internal properties
	private boolean _changesPending;
	// Owns the grid's view state; its input is swapped from an empty model to the real one on the
	// first streamChanged.
	private ViewModel _viewModel;
	// Null until the first streamChanged, so methods that read it assume a stream has already
	// loaded.
	private ComponentsPermissionModel _inputModel;
	// The parsed saved content; only read on the first streamChanged to seed the model.
	private PreConditionData _preConditionData;
	private String _operationBehaviorId;
	// Distinguishes the first streamChanged call, which builds the model, from later ones, which
	// prune it.
	private boolean _initialized;
	private WorkspaceDTO _selectedStream;
	private ProcessInfo _processInfo;
	
	public StreamComponentsPermissionEditor(AbstractOperationBehaviorCustomEditor.AbstractOperationBehaviorCustomEditorParams params) {
		super(params);
	}

	// Builds the widgets that need no saved content: the message area, the disabled Add button and
	// the grid bound to an empty model. initialize and streamChanged depend on these fields, so
	// this must run first.
	@Override
	public void postCreate() {
		super.postCreate();
		_messageDisplayWidget = new MessageDisplayWidget();
		dojo.place(_messageDisplayWidget.domNode, _messagesDiv);
		// The content area stays hidden and a loading message shows until a stream arrives in
		// streamChanged.
		dojo.toggleClass(_widgetContent, "hidden", true);
		_messageDisplayWidget.showLoadingMessage();
		
		Button.ButtonParameters params = new Button.ButtonParameters();
		params.label = "Add...";
		// The bound function receives the button's MouseEvent, matching the signature of
		// _addComponentsPermission.
		params.onClick = (IEventHandler)Functions.getFunction(this, "_addComponentsPermission");
		params.imgClass = Sprites.cssClassName(ProcessImagePool.ADD);
		_addComponentButton = new Button(params);
		// Kept disabled until streamChanged knows whether the stream has components left to
		// configure.
		_addComponentButton.setEnabled(false);
		dojo.place(_addComponentButton.domNode, _addComponentsContainerNode);
		
		_gridViewer = new GridViewer(new GridViewer.GridViewerAttrs(new ComponentsPermissionGadgetFactory(), new JazzTableStyle()));
		_viewModel = new ViewModel();
		_viewModel.setViewer(_gridViewer);
		_viewModel.setModelTransformer(new ComponentsPermissionTransfomer());
		// A model built with null params skips the stream lookup and holds no entries, so the grid
		// can render its column header before any stream is known.
		ComponentsPermissionModel initialModel = new ComponentsPermissionModel(null);
		_viewModel.setInput(initialModel);
		// Rows are kept ordered by component name no matter which order the model returns them in.
		_viewModel.addComparator(new SortEntriesByNameComparator());
		dojo.place(_gridViewer.domNode, _tableNode);
	}
	
	// Called with the saved precondition JSON; resets the dirty and initialized flags so a fresh
	// load starts clean, then hands the saved stream name to a new SelectedStreamWidget, which
	// reports back through streamChanged or streamLoadingFailed.
	@Override
	public void initialize(String content, String operationBehaviorId) {
		super.initialize(content, operationBehaviorId);
		_initialized = false;
		_changesPending = false;
		_processInfo = getProcessInformation();
		_operationBehaviorId = operationBehaviorId;
	
		SelectedStreamWidgetParams selectedStreamWidgetParams = new SelectedStreamWidgetParams();
    	selectedStreamWidgetParams.isTeamArea = _processInfo.isTeamArea();
    	selectedStreamWidgetParams.processAreaId = _processInfo.getProcessAreaItemId();
    	selectedStreamWidgetParams.initialSelectedStreamName = getStreamName(content);
    	selectedStreamWidgetParams.processAreaName = _processInfo.getProcessAreaName();
    	// The editor registers itself as the container, which is how the widget reaches
    	// streamChanged and getStreamChangedWarningMessage.
    	selectedStreamWidgetParams.container = this;
    	_selectedStreamWidget = new SelectedStreamWidget(selectedStreamWidgetParams);
		dojo.place(_selectedStreamWidget.domNode, _selectedStreamContainerNode);
	}
	
	// Parses the content into _preConditionData as a side effect and returns the saved stream
	// name, or null when the content is null or holds no stream.
	private String getStreamName(String content) {
		String streamName = null;
		if(content != null) {
			// The JSON is cast straight to PreConditionData without any validation, so the field
			// names in the content must match that type.
			_preConditionData  = (PreConditionData) dojo.fromJson(content);
			if(_preConditionData.stream != null) {
				streamName = _preConditionData.stream.name; 
			}
		}
		return streamName;
	}

	// Destroys and clears each child widget before the base class tears down this widget, and
	// skips any that is already null.
	@Override
	public void destroy(boolean preserveDom) {
		// Destroy the child dijits
        if(_addComponentButton != null) {
        	_addComponentButton.destroy(preserveDom);
        	_addComponentButton = null;
        }
        
        if(_gridViewer != null) {
        	_gridViewer.destroy(preserveDom);
    		_gridViewer = null;
        }
        
        if(_selectedStreamWidget != null) {
        	_selectedStreamWidget.destroy(preserveDom);
    		_selectedStreamWidget = null;
        }
        
        
        super.destroy(preserveDom);
	}

	// Saving is allowed in every state; the editor never blocks it.
	@Override
	protected boolean canSave() {
		return true;
	}

	// Returns null for every content, so this editor reports no validation message of its own.
	@Override
	protected String validate() {
		return null;
	}

	@Override
	protected boolean changesPending() {
		return _changesPending;
	}
	
	// Runs as the model's IModelChangeHandler after every model mutation: it marks the editor
	// dirty, re-checks whether any stream component is still unconfigured for the Add button, and
	// tells the base class the content changed.
	private void _modelChanged() {
		_changesPending = true;
		_addComponentButton.setEnabled(_inputModel.hasUnconfiguredComponents());
		notifyContentChanged();
	}

	// Rebuilds the saved form from current state: the stream name and the model's components
	// appear only when a stream is selected, while the behavior id is always written. The result
	// has the shape {stream:{name, components:{component:[{name, permissions}]}}, id}.
	@Override
	protected String getContent() {
		PreConditionData preConditionData = new PreConditionData();
		
		if(_selectedStream != null) {
			Stream stream = new Stream();
			// The name comes from the DTO's nested workspace object, not from the DTO itself.
			stream.name = _selectedStream.workspace.name;
			preConditionData.stream = stream;
			preConditionData.stream.components = _inputModel.getPreconditionData();
		}
		
		preConditionData.id = _operationBehaviorId;
		// Passing false asks dojo.toJson for compact output without pretty-printing.
		return dojo.toJson(preConditionData, false);
	}
	
	@Override
	public void streamLoadingFailed(JSError error) {
		// Shows the load error in the message area; the content area stays hidden because only
		// streamChanged reveals it.
		_messageDisplayWidget.showErrorMessage(error);
	}

	@Override
	public void streamChanged(WorkspaceDTO selectedStream) {
		_selectedStream = selectedStream;
		
		if(!_initialized) {
			ComponentsPermissionModelParams params = new ComponentsPermissionModelParams();
			params.projectAreaId =  _processInfo.getProjectAreaId();
			
			if(_preConditionData != null && _preConditionData.stream != null) {
				// Only the saved components are passed; ComponentsPermissionModel filters them
				// against the selected stream.
				params.components = _preConditionData.stream.components;
			}
			
			// The editor's own _modelChanged is bound as a plain function and cast to the handler
			// type, so the model can notify without holding the editor.
			params.modelChangeHandler = (IModelChangeHandler)Functions.getFunction(this, "_modelChanged");
			params.selectedStream = selectedStream;
			_inputModel = new ComponentsPermissionModel(params); 
			// Replacing the input makes the transformer rebuild the grid from the new model's root
			// elements.
			_viewModel.setInput(_inputModel);
			_initialized = true;

			_messageDisplayWidget.hideProgressMessage();
			dojo.toggleClass(_widgetContent, "hidden", false);
		} else {
			//If the stream has changed by the user, then update the Model accordingly
			final ComponentsPermissionModelEntry[] entriesToRemove = _inputModel.resetModelAndUpdateSelectedStream(selectedStream);
			_viewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
				@Override
				public Void run(IViewModelUpdater updateAccessor)	throws RuntimeException {
					for(ComponentsPermissionModelEntry entry : entriesToRemove) {
						// The empty path means each entry sits at the top level of the content
						// domain, matching where the transformer added it.
						updateAccessor.removeElement(IViewModel.Domain.Content, new Object[0], entry);
					}
					return null;
				}
			});
		}
		
		// The button is enabled only when the stream has at least one component and at least one
		// of them is not yet configured. For example, a stream with components A and B where only
		// A is configured leaves it enabled.
		if(_selectedStream != null && _selectedStream.components != null && _selectedStream.components.length > 0) {
			_addComponentButton.setEnabled(_inputModel.hasUnconfiguredComponents());
			_addComponentButton.set("title", "Add Component(s) Permission");	
		} else {
			_addComponentButton.setEnabled(false);
			// With no stream selected the tooltip is left as it was; only the enabled state
			// changes.
			if(_selectedStream != null) {
				_addComponentButton.set("title", "The selected stream does not contain any components.");
			}
		}
	}

	@Override
	public String getStreamChangedWarningMessage() {
		String warningMessage = "This precondition applies to one stream only. If you select another stream, all restrictions (component permissions) will be lost for components that are not in the selected stream. Do you want to continue?";
		if(_inputModel.getIdsOfConfiguredComponents().length == 0)
			warningMessage = null;
		return warningMessage;
	}
	
	/**
	 * The Event handler for processing user clicks on the "Add..." button
	 * 
	 * Opens a wizard dialog for allow users to select components and permissions, and then add to grid view 
	 * 
	 * @param event - The mouse click event
	 */
	private void _addComponentsPermission(MouseEvent event) {
		// The wizard receives the ids of components already configured, alongside the project area
		// and the current stream.
		AddComponentsPermissionWizardParams params = new AddComponentsPermissionWizardParams();
		params.projectAreaId = _processInfo.getProjectAreaId();
		params.streamOrWorkspace = _selectedStream;
		params.idsOfSelectedComponents = _inputModel.getIdsOfConfiguredComponents(); 
		
		params.finishCallback = new IAddComponentsWizardCallback() {
			@Override
			public void invoke(ComponentDTO[] selectedComponents, final StreamComponentsPermissionWrapper permission) {
				// The model is updated first; the returned map separates new entries under "add"
				// from overwritten ones under "edit".
				final JSMap<ComponentsPermissionModelEntry[]> updatedAddedEntries = _inputModel.addComponentPermissions(selectedComponents, permission);
				_viewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
					@Override
					public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
						for(ComponentsPermissionModelEntry entry :  updatedAddedEntries.get(ComponentsPermissionModel.KEY_ADD_COMPONENTS)) {
							updateAccessor.addEntry(IViewModel.Domain.Content, new Object[0], entry);
						}
						
						// Overwritten entries already have rows, so each is removed and added
						// again, which rebuilds its cells with the new permissions.
						for(ComponentsPermissionModelEntry entry :  updatedAddedEntries.get(ComponentsPermissionModel.KEY_EDIT_COMPONENTS)) {
							updateAccessor.removeElement(IViewModel.Domain.Content, new Object[0], entry);
							updateAccessor.addEntry(IViewModel.Domain.Content, new Object[0], entry);
						}
						return null;
					}
				});
			}
		};
		
		// Only constructed here; the wizard reports back through finishCallback.
		new AddComponentsPermissionWizard(params);
	}
	
	/**
	 * Label cell gadget which shows the component icon and the component name
	 *
	 */
	public static class ComponentsLabelCell extends CellGadget {
		/**
		 * The name is captured when the cell is built, so a later rename of the entry is not
		 * reflected until the row is rebuilt.
		 */
		private final String _componentName;

		public ComponentsLabelCell(String componentName, IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
			super(column, rowEntry, viewer);
			this._componentName = componentName;
		}

		/**
		 * Renders the component icon and the name side by side inside one wrapper div. The name is
		 * added as a text node, so any markup in it is shown literally.
		 */
		@Override
		protected void doCreateCellContent(HTMLElement cellContainer) {
			HTMLElement divContainer = dojo.create(HTMLTags.DIV, null, cellContainer);

			ImageSource image = ProcessImagePool.COMPONENT;
			HTMLElement imageContainer = dojo.create(HTMLTags.DIV, null, divContainer);
			dojo.addClass(imageContainer, Sprites.cssClassName(image));
			dojo.addClass(imageContainer, "wrappedIndentedLabelIcon");

			HTMLElement textContainer = dojo.create(HTMLTags.DIV, null, divContainer);
			dojo.addClass(textContainer, "wrappedIndentedLabel");
			textContainer.appendChild(dojo.doc.createTextNode(_componentName));			

			// Top alignment keeps the name level with the first line of the permissions cell,
			// which can stack several lines.
			dojo.addClass(cellContainer, "topAlignedCell");
		}
	}
	
	/**
	 * The class is a Label Cell Gadget which displays a list of permissions which had been granted to each users(s)/Group(s)
	 *
	 */
	public static class PermissionsLabelCell extends CellGadget {
		private final String[] _permissions;

		public PermissionsLabelCell(String[] permissions, IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
			super(column, rowEntry, viewer);
			this._permissions = permissions;
		}
		
		@Override
		protected void doCreateCellContent(HTMLElement cellContainer) {
			// Renders one icon-and-text line per permission string, in array order; an empty array
			// leaves the cell blank.
			for(String permission : _permissions) {
				HTMLElement divContainer = dojo.create(HTMLTags.DIV, null, cellContainer);

				// The icon is chosen from the text alone: "Component Owner" gets the user icon,
				// any string containing "/" such as "Area/Team" gets the team area icon, and every
				// other string keeps the project area icon.
				ImageSource image = ProcessImagePool.PROJECT_AREA;
				if(permission == "Component Owner")
					image = ProcessImagePool.USER;
				else if(JSStrings.indexOf(permission, "/") != -1)
					image = ProcessImagePool.TEAM_AREA;

				HTMLElement imageContainer = dojo.create(HTMLTags.DIV, null, divContainer);
				dojo.addClass(imageContainer, Sprites.cssClassName(image));
				dojo.addClass(imageContainer, "wrappedIndentedLabelIcon");

				HTMLElement textContainer = dojo.create(HTMLTags.DIV, null, divContainer);
				dojo.addClass(textContainer, "wrappedIndentedLabel");
				// Added as a text node, so the permission label is never parsed as HTML.
				textContainer.appendChild(dojo.doc.createTextNode(permission));			
			}
		}
	}

	/**
	 * The Gadget Factory class to construct gadget's used to grid viewer user interface 
	 * 
	 */
	public static class ComponentsPermissionGadgetFactory extends AbstractGridGadgetFactory {
		/**
		 * Supplied through setGridViewer; every gadget this factory creates is bound to whichever
		 * viewer was stored last.
		 */
		private GridViewer _gridViewer;

		/**
		 * Chooses the cell type from the column's enum descriptor: a name cell, a permissions list
		 * cell or a toolbar with edit, copy and delete actions. Any other descriptor yields null.
		 */
		public CellGadget newCellGadget(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry) {
			ComponentsPermissionModelEntry modelEntry = (ComponentsPermissionModelEntry) rowEntry.getElement();
			
			switch((ComponentsPermissionColumn) column.getPropertyDescriptor()) {
				case COMPONENTS: {
					return new ComponentsLabelCell(modelEntry._componentName, column, rowEntry, _gridViewer);
				}
				
				case ROLES: {
					return new PermissionsLabelCell(modelEntry.getPermissionString(), column, rowEntry, _gridViewer);
				}
				
				case ACTIONS: {
					ToolbarCell toolbarCell = new ToolbarCell(column, rowEntry, _gridViewer);
					// Each action reads its row's entry and model when it is constructed, so
					// enablement is fixed when the row is built.
					toolbarCell.addAction(new EditComponentPermissionAction(rowEntry));
					toolbarCell.addAction(new CopyComponentPermissionAction(rowEntry));
					toolbarCell.addAction(new DeleteComponentPermissionAction(rowEntry));
					return toolbarCell;
				}
			}
			return null;
		}
		
		public void setGridViewer(GridViewer gridViewer) {
			_gridViewer = gridViewer;
		}
		
		public ColumnHeaderGadget newHeaderGadget(IColumn column, IViewEntry<? extends IMappable> viewEntry) {
			return new ColumnHeaderGadget(column, _gridViewer);
		}
		
		public ViewEntryGadget newEntryGadget(IViewEntry<? extends IMappable> rowEntry, IEntryColumn entryColumn, IViewModelReader readAccessor) {
			// Each row is given this factory, so the row's cells are built by newCellGadget above.
			GridRow result = new GridRow(rowEntry, entryColumn, readAccessor, (IGridGadgetFactory) this, _gridViewer);
			// Every row receives the single CSS class "item".
			String displayClass = "item";
			result.setDisplayClasses(new String[]{displayClass});
			return result;
		}
		
	}
	
	/**
	 *  Action class which opens a Dialog box to allow users to edit the permissions assigned for the component
	 *  
	 *
	 */
	public static class EditComponentPermissionAction extends AbstractIdAction {
		/**
		 * The row whose entry this action edits; the model is reached through the row's view model
		 * input.
		 */
		IViewEntry<? extends IMappable> _rowEntry;
		private ComponentsPermissionModelEntry _modelEntry;
		private ComponentsPermissionModel _model;
		
		public EditComponentPermissionAction(IViewEntry<? extends IMappable> item) {
			// The id "item.edit" and the value 1 are passed to AbstractIdAction unchanged.
			super("item.edit", 1); //$NON-NLS-1$
			_rowEntry = item;
			_modelEntry = (ComponentsPermissionModelEntry)_rowEntry.getElement();
			_model = (ComponentsPermissionModel)_rowEntry.getModel().getInput();
			setIcon(ProcessImagePool.EDIT);
			// Edit is disabled for components whose name occurs more than once in the selected
			// stream, because entries are keyed by name.
			boolean allowEdit = _model.allowEdit(_modelEntry);
			setCanHandle(allowEdit);
			setName("Edit permission");
		}

		/**
		 * Opens the edit dialog preloaded with the entry's current permissions and the project
		 * area; the dialog's OK result goes to _editComponentPermission.
		 */
		public void handle() {
			EditComponentsPermissionDialogParams params = new EditComponentsPermissionDialogParams();
			params.title = "Edit Permissions";
			EditComponentsPermissionWidgetParams widgetParams = new EditComponentsPermissionWidgetParams();
			widgetParams.projectAreaId = _model.getCurrentProjectAreaId();
			widgetParams.configuredPermissions = _modelEntry.getPermissions();
			params.widgetParams = widgetParams;
			params.okCallback = (IEditComponentPermissionsDialogCallback)Functions.getFunction(this, "_editComponentPermission");
			EditComponentsPermissionDialog dialog = new EditComponentsPermissionDialog(params);
			dialog.show();
		}
		
		/**
		 * Replaces the entry's permissions in the model (which notifies the editor) and then asks
		 * the view model to refresh this row's cells.
		 */
		private void _editComponentPermission(StreamComponentsPermissionWrapper permissions) {
			_model.editComponentPermissions(_modelEntry, permissions);
			_rowEntry.getModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
				@Override
				public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
					updateAccessor.update(_rowEntry, null);
					return null;
				}
			});
		}
	}
	
	/**
	 * Action which Deletes a Component's Permission(s)
	 *
	 */
	public static class DeleteComponentPermissionAction extends AbstractIdAction {
		/**
		 * Held so handle can look up the view model that owns this row.
		 */
		private IViewEntry<? extends IMappable> _rowEntry;
		ComponentsPermissionModelEntry _modelEntry;
		private ComponentsPermissionModel _model;
		
		/**
		 * Delete is enabled for every row, whatever the stream holds.
		 */
		public DeleteComponentPermissionAction(IViewEntry<? extends IMappable> item) {
			super("item.delete", 1); //$NON-NLS-1$
			_rowEntry = item;
			_modelEntry = (ComponentsPermissionModelEntry)_rowEntry.getElement();
			_model = (ComponentsPermissionModel)_rowEntry.getModel().getInput();
			setIcon(ProcessImagePool.DELETE);
		
			setCanHandle(true);
			setName("Delete permission");
		}

		/**
		 * Removes the entry from the model by component name, then removes the same entry object
		 * from the top level of the grid.
		 */
		public void handle() {
			_model.removeComponentPermissions(_modelEntry);
			_rowEntry.getModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
				public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
					updateAccessor.removeElement(IViewModel.Domain.Content, new Object[0], _modelEntry);
					return null;
				}
			});
		}
	}
	
	/**
	 * Let's the users to select the target components to which component permissions need to be copied 
	 *
	 */
	public static class CopyComponentPermissionAction extends AbstractIdAction {
		private IViewEntry<? extends IMappable> _rowEntry;
		private ComponentsPermissionModelEntry _modelEntry;
		private ComponentsPermissionModel _model;
		
		/**
		 * Copy is enabled only when the stream holds more than one component, since a copy needs a
		 * target other than the source; otherwise setCanHandle is not called here.
		 */
		public CopyComponentPermissionAction(IViewEntry<? extends IMappable> item) {
			super("item.copy", 1); //$NON-NLS-1$
			_rowEntry = item;
			_modelEntry = (ComponentsPermissionModelEntry)_rowEntry.getElement();
			_model = (ComponentsPermissionModel)_rowEntry.getModel().getInput();
			setIcon(ProcessImagePool.COPY);
			
			if(_model.getSelectedStream() != null) {
				ComponentDTO[] componentsInStream = _model.getSelectedStream().components; 
				if(componentsInStream != null && componentsInStream.length > 1)
					setCanHandle(true);
			}
			setName("Copy permission");
		}

		/**
		 * Opens a multi-select component picker on the current stream. It excludes selecting two
		 * components with the same name, marks the source component, and shows the components that
		 * are already configured.
		 */
		public void handle() {
			ComponentSelectorDialogParams params = new ComponentSelectorDialogParams();
			
			WorkspaceDTO selectedStream = _model.getSelectedStream();
			ComponentSelectorWidgetParams widgetParams = new ComponentSelectorWidgetParams();
			widgetParams.streamOrWorkspace = selectedStream;
			widgetParams.allowMultiSelection = true;
			widgetParams.allowSelectionOfComponentsWithSameName = false;
			params.title = "Select Components";
			params.okCallback = (IComponentSelectorDialogCallback)Functions.getFunction(this, "_copyComponentPermissions");
			widgetParams.idsOfSelectedComponents = _model.getIdsOfConfiguredComponents();  
			widgetParams.sourceComponentId = _modelEntry.getComponentId();
			widgetParams.showSelectedComponents = true;
			params.widgetParams = widgetParams;
			
			ComponentsSelectorDialog dialog = new ComponentsSelectorDialog(params);
			dialog.show();
		}
		
		/**
		 * Applies the source entry's permission wrapper to every chosen target. Targets that
		 * already have an entry are overwritten and get the same wrapper instance; the rest get
		 * new entries. The grid is then updated in the same add and edit split the wizard uses.
		 */
		private void _copyComponentPermissions(ComponentDTO[] targetComponents) {
			final JSMap<ComponentsPermissionModelEntry[]> updatedAddedEntries = _model.addComponentPermissions(targetComponents, _modelEntry.getPermissions());
			_rowEntry.getModel().updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
				public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
					for(ComponentsPermissionModelEntry entry :  updatedAddedEntries.get(ComponentsPermissionModel.KEY_ADD_COMPONENTS)) {
						updateAccessor.addEntry(IViewModel.Domain.Content, new Object[0], entry);
					}
					
					for(ComponentsPermissionModelEntry entry :  updatedAddedEntries.get(ComponentsPermissionModel.KEY_EDIT_COMPONENTS)) {
						updateAccessor.removeElement(IViewModel.Domain.Content, new Object[0], entry);
						updateAccessor.addEntry(IViewModel.Domain.Content, new Object[0], entry);
					}
					
					return null;
				}
			});
		}
	}
	
	/**
	 * Model transformer implementation which transforms the model data into a grid view model
	 *
	 */
	public static class ComponentsPermissionTransfomer extends DojoObject implements IViewModelTransformer {
		
		/**
		 * Stored on inputChanged so getElementsToExpandInitially can read the model.
		 */
		private IViewModel _viewModel;
		/**
		 * Built by _doRefreshHeader and attached to every row, so it must exist before any row is
		 * added.
		 */
		private ColumnTag _itemColumnInfo;
		private ComponentsPermissionModel _input;
		
		/**
		 * Captures the view model and the new input; the cast means the input must be a
		 * ComponentsPermissionModel or null.
		 */
		public void inputChanged(IViewModel model, Object newInput) {
			_viewModel = model;
			_input = (ComponentsPermissionModel) newInput;
		}

		/**
		 * Rebuilds the header first so _itemColumnInfo is set, then adds one top-level entry per
		 * model element. A null input yields a header with no rows.
		 */
		public void refreshModel(IViewModelUpdater updateAccessor) {
			_doRefreshHeader(updateAccessor);
			if (_input != null) {
				for (ComponentsPermissionModelEntry child : _input.getRootElements()) {
					_addChildren(new Object[0], child, updateAccessor);
				}
			}
		}

		public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
			return _itemColumnInfo;
		}

		/**
		 * The read function returns null, so no entry is named for initial expansion; the rows are
		 * flat in any case.
		 */
		public List<IViewEntry<?>> getElementsToExpandInitially() {
			return (List<IViewEntry<?>>)_viewModel.readModel(new IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException>() {
				public List<IViewEntry<?>> run(IViewModelReader readAccessor) throws RuntimeException {
					return null;
				}
			});
		}

		/**
		 * Declares one property column list, keyed by the entry class's type name, holding the
		 * three columns. The root entry is tagged with that list and the list is kept for the
		 * rows.
		 */
		private void _doRefreshHeader(IViewModelUpdater updateAccessor) {
			IEntryColumn rootColumn = updateAccessor.getRootColumn();
			IPropertyColumnList itemColumns = rootColumn.addPropertyColumnList(Types.getName(ComponentsPermissionModelEntry.class), updateAccessor);
			
			// Minimum widths are 70, 160 and 50 px with no maximum; the weights 1.25, 2.0 and 0.5
			// set how the three columns share width relative to each other.
			_addColumn(itemColumns, ComponentsPermissionColumn.COMPONENTS, new IColumn.Size(70D, IColumn.Unit.px), null, 1.25d, updateAccessor);
			_addColumn(itemColumns, ComponentsPermissionColumn.ROLES, new IColumn.Size(160D, IColumn.Unit.px), null, 2.0, updateAccessor);
			_addColumn(itemColumns, ComponentsPermissionColumn.ACTIONS, new IColumn.Size(50D, IColumn.Unit.px), null, 0.5 , updateAccessor);
			_itemColumnInfo = new ColumnTag(itemColumns, null);
			updateAccessor.setTag(updateAccessor.getRootEntry(IViewModel.Domain.Content), new ColumnTag(null, new IColumnList[] {itemColumns}));
		}
		
		/**
		 * Registers the column under the enum's identifier and label, passes the enum constant
		 * itself as the property descriptor, and then applies the size limits and weight.
		 */
		private void _addColumn(IPropertyColumnList columnList, ComponentsPermissionColumn column, Size min, Size max, double weight, IViewModelUpdater updateAccessor) {
			IPropertyColumn result = columnList.addColumn(column.getIdentifier(), column.getLabel(), null, column, updateAccessor);
			result.setSize(min, max, weight, updateAccessor);
		}
		
		/**
		 * Adds the element under the given path and tags it with the shared column info, so its
		 * cells use the three columns.
		 */
		private void _addChildren(Object[] path, ComponentsPermissionModelEntry element, IViewModelUpdater updateAccessor) {
			IViewEntry<ComponentsPermissionModelEntry> childEntry = updateAccessor.addEntry(IViewModel.Domain.Content, path, element);
			updateAccessor.setTag(childEntry, _itemColumnInfo);
		}
	}

	/**
	 * Custom comparator which implements comparison on component names
	 * 
	 *
	 */
	public static class SortEntriesByNameComparator extends DojoObject implements IViewEntryComparator {
		/**
		 * Returned by getPriority for every instance.
		 */
		private static int DEFAULT_PRIORITY = 100;

		public int getPriority() {
			return DEFAULT_PRIORITY;
		}
		
		public void inputChanged(IViewModel model, Object newInput) {
		}
		
		/**
		 * Reports no property as relevant to this ordering.
		 */
		public boolean isComparatorProperty(String property) {
			return false;
		}
		
		/**
		 * Orders entries by component name using locale-aware comparison. A non-entry element or
		 * an entry with a null name is compared as the empty string.
		 */
		public int compare(IViewEntry<?> e1, IViewEntry<?> e2, IViewModelReader readAccessor, boolean forceResort) {
			ComponentsPermissionModelEntry left = e1.getElement() instanceof ComponentsPermissionModelEntry ? (ComponentsPermissionModelEntry)e1.getElement() : null;
			ComponentsPermissionModelEntry right = e2.getElement() instanceof ComponentsPermissionModelEntry ? (ComponentsPermissionModelEntry)e2.getElement() : null;
			
			String leftComponentName = left != null && left.getComponentName() != null ? left.getComponentName() : "";
			String rightComponentName = right != null && right.getComponentName() != null ? right.getComponentName() : "";
			
			return JSStrings.localeCompare(leftComponentName, rightComponentName);
		}
    }
	
	/**
	 * Custom model class for holding temporary representation of stream Components permission preconditions used 
	 * for creating/populating the data for grid data
	 * 
	 */
	public static class ComponentsPermissionModel extends DojoObject {
		/**
		 * Map keys for the result of addComponentPermissions; the callers read them back to tell
		 * overwritten entries from new ones.
		 */
		private static final String KEY_EDIT_COMPONENTS = "edit";
		private static final String KEY_ADD_COMPONENTS = "add";
		/**
		 * Entries keyed by component name, so a name holds at most one entry and a second add for
		 * the same name overwrites the first.
		 */
		private JSMap<ComponentsPermissionModelEntry> _rootElements = new JSMap<ComponentsPermissionModelEntry>();
		private String _projectAreaId;
		private Components _components;
		private IModelChangeHandler _modelChangeHandler;
		private WorkspaceDTO _selectedStream;
		/**
		 * Component name to DTO for the selected stream. Two components with the same name
		 * collapse to the one listed later.
		 */
		private JSMap<ComponentDTO> _componentsInStream = new JSMap<ComponentDTO>();
		/**
		 * Names that occur more than once in the stream, as computed by ProcessUtil; allowEdit
		 * uses this list to disable editing.
		 */
		private String[] _identicallyNamedComponentsInStream;
		
		/**
		 * With null params the model stays empty, because the stream map is never filled and so
		 * _initializeRootElements matches nothing. With params it first indexes the stream, then
		 * loads only the saved components found there.
		 */
		public ComponentsPermissionModel(ComponentsPermissionModelParams params) {
			if(params != null) {
				_components = params.components;
				_projectAreaId = params.projectAreaId;
				_modelChangeHandler = params.modelChangeHandler;
				_selectedStream = params.selectedStream;
				_resetComponentsInSelectedStream();
			}
			_initializeRootElements();
		}

		/**
		 * Returns the map's current entries; the view's comparator sets the display order.
		 */
		public ComponentsPermissionModelEntry[] getRootElements() {
			return _rootElements.values();
		}

		public String getCurrentProjectAreaId() {
			return _projectAreaId;
		}
		
		public WorkspaceDTO getSelectedStream() {
			return _selectedStream;
		}

		/**
		 * Switches to a new stream and returns the removed entries so the caller can remove them
		 * from the view. An entry is removed when its component name is absent from the new
		 * stream. For example, entries A and B with a new stream holding only B and C: A is
		 * removed and returned, and B keeps its entry.
		 */
		public ComponentsPermissionModelEntry[] resetModelAndUpdateSelectedStream(WorkspaceDTO selectedStream) {
			ComponentsPermissionModelEntry[] entriesToRemove = JSArrays.create();
			_selectedStream = selectedStream;
			_resetComponentsInSelectedStream();
			
			// Matches are collected first and removed afterward, so the map is not changed while
			// its values are being read.
			for(ComponentsPermissionModelEntry entry : _rootElements.values()) {
				if(JSArrays.indexOf(_componentsInStream.keys(), entry.getComponentName()) == -1) {
					JSArrays.push(entriesToRemove, entry, new ComponentsPermissionModelEntry[0]);
				}
			}
			
			for(ComponentsPermissionModelEntry entryToRemove : entriesToRemove) {
				// Each removal notifies the change handler, and one more notification follows
				// after the loop.
				removeComponentPermissions(entryToRemove);
			}
			
			_modelChanged();
			return entriesToRemove;
		}

		/**
		 * Converts each entry back to its saved Component form, producing the components block
		 * that getContent writes.
		 */
		public Components getPreconditionData() {
			Components components = new Components();
			Component[] componentArray = JSArrays.create();
			for(ComponentsPermissionModelEntry modelEntry : _rootElements.values()) {
				JSArrays.push(componentArray, modelEntry.getPreconditionData(), new Component[0]);
			}
			components.component = componentArray;
			return components;
		}

		/**
		 * Gives every listed component the same permission. A component whose name already has an
		 * entry is overwritten and reported under "edit"; any other component gets a new entry
		 * reported under "add". Null components or a null permission return two empty arrays. The
		 * handler is notified once at the end even when nothing changed.
		 */
		public JSMap<ComponentsPermissionModelEntry[]> addComponentPermissions(ComponentDTO[] componentDTOs, StreamComponentsPermissionWrapper permission) {
			JSMap<ComponentsPermissionModelEntry[]> updatedAddedEntries= new JSMap<ComponentsPermissionModelEntry[]>();
			ComponentsPermissionModelEntry[] updatedEntries = JSArrays.create();
			ComponentsPermissionModelEntry[] addedEntries = JSArrays.create();
			
			if(componentDTOs != null && permission != null) {
				for(ComponentDTO componentDTO : componentDTOs) {
					//If a component permission is already configured, replace the existing one
					if(_rootElements.get(componentDTO.name) != null) {
						editComponentPermissions(_rootElements.get(componentDTO.name), permission);
						JSArrays.push(updatedEntries, _rootElements.get(componentDTO.name), new ComponentsPermissionModelEntry[0]);
					}else {
						Component component = new Component();
						component.name = componentDTO.name;
						if(permission != null) {
							component.permissions = permission.getPermission();
						}
						
						//Construct new model entry for adding it to grid
						ComponentsPermissionModelEntry entry = new ComponentsPermissionModelEntry(component, componentDTO);
						_rootElements.put(component.name, entry);
						JSArrays.push(addedEntries, entry, new ComponentsPermissionModelEntry[0]);
					}
				}
			}
			updatedAddedEntries.put(KEY_EDIT_COMPONENTS, updatedEntries);
			updatedAddedEntries.put(KEY_ADD_COMPONENTS, addedEntries);
			_modelChanged();
			return updatedAddedEntries;
		}
		
		/**
		 * Swaps in the given wrapper object, not a copy, and notifies the handler. Callers still
		 * have to refresh the grid row themselves.
		 */
		public void editComponentPermissions(ComponentsPermissionModelEntry entry, StreamComponentsPermissionWrapper permission) {
			//The entry is existing one, and is modified. Update the permissions only.
			entry._permissions = permission;
			_modelChanged();
		}

		/**
		 * Removes by component name and notifies the handler; an entry whose name is absent
		 * changes nothing but still notifies.
		 */
		public void removeComponentPermissions(ComponentsPermissionModelEntry entry) {
			if(_rootElements.get(entry.getComponentName()) != null) 
				_rootElements.remove(entry.getComponentName());
			_modelChanged();
		}

		/**
		 * Returns item ids of configured components in the map's value order; an empty model
		 * yields an empty array.
		 */
		public String[] getIdsOfConfiguredComponents() {
			String[] idsOfConfiguredComponents = JSArrays.create();
			for(ComponentsPermissionModelEntry entry : _rootElements.values()) {
				JSArrays.push(idsOfConfiguredComponents, entry.getComponentId(), new String[0]);
			}
			return idsOfConfiguredComponents;
		}
		
		/**
		 * True when at least one component in the selected stream has an item id that no entry
		 * uses. It is false with no stream or no components, for example when the stream has A and
		 * B and both are configured.
		 */
		public boolean hasUnconfiguredComponents() {
			boolean hasUnconfiguredComponents = false;
			String[] configuredComponents = getIdsOfConfiguredComponents();
			if (_selectedStream != null && _selectedStream.components != null) {
				for (ComponentDTO component : _selectedStream.components) {
					if (JSArrays.indexOf(configuredComponents, component.itemId) == -1) {
						hasUnconfiguredComponents = true;
						break;
					}
				}
			}
			return hasUnconfiguredComponents;
		}
		
		/**
		 * Decides edit permission from the entry's component name only, comparing against names
		 * that occur more than once in the stream.
		 */
		public boolean allowEdit(ComponentsPermissionModelEntry entry) {
			//Components whose name occurs more than once in the selected stream
			//cannot be edited
			boolean allowEdit = true;
			if(_identicallyNamedComponentsInStream != null && JSArrays.indexOf(_identicallyNamedComponentsInStream, entry.getComponentName()) != -1)
				allowEdit = false;
			return allowEdit;
		}
		
		/**
		 * Loads saved components whose name is present in the current stream and whose permissions
		 * include role assignments; others are dropped. Each entry is paired with that stream's
		 * DTO for its item id.
		 */
		private void _initializeRootElements() {
			if(_components != null && _components.component != null) {
				for(Component component : _components.component) {
					if(component != null && JSArrays.indexOf(_componentsInStream.keys(), component.name) != -1) {
			    		if(component.permissions != null && component.permissions.roleAssignment != null) {
			    			_rootElements.put(component.name, new ComponentsPermissionModelEntry(component, _componentsInStream.get(component.name)));
			    		}
			    	}
				}
			}
		}
		
		/**
		 * Rebuilds the name to DTO map and the duplicate-name list from _selectedStream, so
		 * callers must set a stream before calling it.
		 */
		private void _resetComponentsInSelectedStream() {
			_componentsInStream.clear();
			if(_selectedStream.components != null) {
				for(ComponentDTO component : _selectedStream.components) {
					_componentsInStream.put(component.name, component);
				}
			}
			_identicallyNamedComponentsInStream = ProcessUtil.getIdenticallyNamedComponentsInStream(_selectedStream);		
		}
		
		/**
		 * The handler is optional; a model built without one, such as the initial empty model,
		 * changes silently.
		 */
		private void _modelChanged() {
			if(_modelChangeHandler != null) {
				_modelChangeHandler.modelChanged();
			}
		}
	}
	
	/**
	 * Custom parameters for constructing a ComponentsPermissionModel Object
	 * 
	 *
	 */
	public static class ComponentsPermissionModelParams {
		/**
		 * The saved components block; may be null when nothing was saved.
		 */
		public Components components;
		public String projectAreaId;
		/**
		 * Called after every model change; may be null.
		 */
		public IModelChangeHandler modelChangeHandler;
		public WorkspaceDTO selectedStream;
	}
	
	/**
	 * Grid view model entry for presenting the component with the permission entered by users
	 *
	 */
	public static class ComponentsPermissionModelEntry extends DojoObject implements IMappable {
		/**
		 * Also the entry's key in the model's root map.
		 */
		private String _componentName;
		private StreamComponentsPermissionWrapper _permissions;
		// Counter used to generate a unique identifier for each entry
		private static int _id = 0; 
		private String _identifier;
		private ComponentDTO _componentDto;
		
		/**
		 * Wraps the saved permissions through StreamComponentsPermissionWrapper.getInstance and
		 * takes the next counter value as the identifier, so the first entry created gets "0", the
		 * next "1", and so on.
		 */
		public ComponentsPermissionModelEntry(Component component, ComponentDTO componentDto) {
			_componentDto = componentDto;
			_componentName = component.name;
			_permissions = StreamComponentsPermissionWrapper.getInstance(component.permissions);
			// Appending an empty string turns the counter value into the string identifier that
			// IMappable lookups use.
			_identifier = (_id++) + "";
		}
		
		public String getIdentifier() {
			return _identifier;
		}
		
		public String getComponentName() {
			return _componentName;
		}

		/**
		 * Returns the wrapper's display strings, one per line in the permissions cell.
		 */
		public String[] getPermissionString() {
			return _permissions.getDisplayString();
		}
		
		public StreamComponentsPermissionWrapper getPermissions() {
			return _permissions;
		}
		
		/**
		 * Builds a fresh Component holding the name and the wrapper's underlying permission data
		 * for serialization.
		 */
		public Component getPreconditionData() {
			Component component = new Component();
			component.name = _componentName;
			component.permissions = _permissions.getPermission();
			return component;
		}

		/**
		 * Reads the item id from the DTO paired at creation, so an entry built without a DTO
		 * cannot supply an id.
		 */
		public String getComponentId() {
			return _componentDto.itemId;
		}
	}
		
	// Extends IJSFunction so that a function bound by Functions.getFunction can be cast to it and
	// called as modelChanged.
	public static interface IModelChangeHandler extends IJSFunction{
		public void modelChanged();
	}
}
