/*
 * Edits a list of protected files, grouped by component and shown in a two-column grid, and keeps
 * the list in step with a JSON precondition document. The model parses the saved JSON into items
 * (a component id and a file id each), an allow-matching flag and a stream hint used to resolve
 * paths. Once a stream is supplied, the model fetches component and file details from the SCM
 * service and counts the replies down before reporting that it is initialized. The viewer relays
 * model events to its container, builds the grid on the first initialization and refills it on
 * later ones. The transformer shows each component as a root row with its files as child rows, and
 * user adds and deletes pass through it to the model and precondition items before the view
 * changes.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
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
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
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
import com.ibm.team.rtc.foundation.web.ui.gridviewer.TreeLabelCell;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.ViewEntryGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.styles.JazzTableStyle;
import com.ibm.team.rtc.foundation.web.ui.model.EntryUtils;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.scm.web.client.internal.ScmClient;
import com.ibm.team.scm.web.dtos.Component;
import com.ibm.team.scm.web.dtos.ComponentDTO;
import com.ibm.team.scm.web.dtos.ComponentListDTO;
import com.ibm.team.scm.web.dtos.Versionable;
import com.ibm.team.scm.web.dtos.VersionablePlusDTO;
import com.ibm.team.scm.web.dtos.WorkspaceDTO;
import com.ibm.team.scm.web.ui.internal.process.ProcessImagePool;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("nls")
public class ProtectVersionableGridViewer extends DojoObject {

	/**
	 * Created in the constructor from the saved content and kept for the viewer's whole life.
	 */
	private ProtectVersionableModel _model;
	/**
	 * Null until the first modelInitialized call; once it is set, later initialization calls
	 * refill the grid instead of building it.
	 */
	private GridViewer _gridViewer;
	private ViewModel _viewModel;
	/**
	 * Set together with the grid, so addFileToProtect, removeProtectedFile, mergeModelEntries and
	 * changeStream need modelInitialized to have run first.
	 */
	private ProtectVersionableTransformer _transformer;
	private ProtectVersionableGridContainer _container;


	public static class ProtectVersionableModel extends DojoObject{

		/**
		 * Shape of the JSON read by dojo.fromJson and handed back by getContentToSave; saved
		 * content may lack any of the three fields, which other methods fill lazily.
		 */
		static class PreConditionData {
			ValueItem allowMatching;
			VersionableItem[] items;
			StreamInfo uiHints;
		}

		/**
		 * Holds the flag as a string, "true" when created here.
		 */
		static class ValueItem {
			String value;
		}

		/**
		 * Pairs a file's item id with the component id used to group it in the grid.
		 */
		static class VersionableItem {
			String compId;
			String versionableId;
		}

		/**
		 * Item id of the stream used to resolve file paths.
		 */
		static class StreamInfo {
			String pathResolutionLocation;
		}

		private PreConditionData _preConditionData;
		private ProtectVersionableGridViewer _editor;
		private WorkspaceDTO _streamInfo;
		/**
		 * Component DTOs keyed by component item id, built from the stream's components when data
		 * loads.
		 */
		private JSMap<ComponentDTO> _componentsMap;
		/**
		 * Component rows keyed by component item id; created lazily by getComponentEntries.
		 */
		JSMap<ComponentModelEntry> _componentEntriesMap;
		/**
		 * Number of file lookups still waiting for a reply; set in _loadVersionables and
		 * decremented once per reply.
		 */
		private int _filesCnt;

		/**
		 * One root row of the grid; its identifier is the component item id, and its files are
		 * kept in the order they were added.
		 */
		public static class ComponentModelEntry extends DojoObject implements IMappable{

			FileModelEntry[] _componentFiles;
			private String _name;
			private String _itemId;

			public ComponentModelEntry(String name, String itemId){
				_name = name;
				_itemId = itemId;
				_componentFiles = (FileModelEntry[])JSArrays.create();
			}

			public String getIdentifier() {
				return _itemId;
			}

			public String getName(){
				return _name;
			}

			public FileModelEntry[] getComponentFiles(){
				return _componentFiles;
			}

			/**
			 * Does no duplicate check, so adding the same file twice gives two rows.
			 */
			public void addFile(FileModelEntry file){
				JSArrays.push(_componentFiles,file,new FileModelEntry[0]);
			}

		}

		/**
		 * One child row; the identifier is the file item id and the path holds the folder part
		 * only.
		 */
		public static class FileModelEntry extends DojoObject implements IMappable{
			String _itemID;//file item id
			private String _name;
			private String _path;

			public FileModelEntry(String itemID, String name, String path){
				_itemID = itemID;
				_name = name;
				_path = path;
			}

			public String getIdentifier() {
				return _itemID;
			}

			public String getFileName(){
				return _name;
			}
			public String getFilePath(){
				return _path;
			}
		}

		/**
		 * Remembers which item a lookup was for, so a failed lookup still counts down and yields a
		 * placeholder row built from the item's ids.
		 */
		private static class LoadVersionableFailureHandler extends DojoObject implements ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>{

			private VersionableItem _currentItem;
			private ProtectVersionableModel _model;

			 LoadVersionableFailureHandler(VersionableItem currentItem , ProtectVersionableModel protectVersionableModel) {
				 _currentItem = currentItem;
				 _model = protectVersionableModel;
			 }

			public void invoke(TeamRepositoryExceptionData result) {
				_model.updateVersionable(null, _currentItem);
			}
		 }


		/**
		 * Set by notifyModelUpdate; nothing in this class clears it.
		 */
		private boolean _hasPendingChanges=false;

		/**
		 * Non-null content is used as parsed, with missing parts filled in later; null content
		 * starts with empty data and the flag set to "true".
		 */
		public ProtectVersionableModel(String content, ProtectVersionableGridViewer editor) {
			if(content != null) {
				_preConditionData = (PreConditionData) dojo.fromJson(content);
			}else{
				createNewPreConditionData();
			}
			_editor = editor;
		}

		/**
		 * Overwrites any earlier path hint with the new stream's item id before reloading, so
		 * loadRequiredData keeps that hint.
		 */
		public void setStreamID(WorkspaceDTO selectedStream) {
			if (_preConditionData == null) {
				createNewPreConditionData();
			}
			_preConditionData.uiHints.pathResolutionLocation  = selectedStream.itemId;
			loadRequiredData(selectedStream);
			notifyModelUpdate();

		}

		public boolean hasPendingChanges() {
			return _hasPendingChanges;
		}

		public PreConditionData getContentToSave() {
			return _preConditionData;
		}

		/**
		 * Notifies only on a real change; setting "true" when the value is already "true" marks
		 * nothing pending.
		 */
		public void setAllowMatched(String value) {
			if(_preConditionData.allowMatching == null) {
				initializeAllowMatching();
			}
			if(!_preConditionData.allowMatching.value.equals(value)) {
				_preConditionData.allowMatching.value = value;
				notifyModelUpdate();
			}
		}

		/**
		 * Lazily creates the flag with "true" but, unlike the setter, does not mark changes
		 * pending.
		 */
		public String getAllowMatching() {
			if(_preConditionData.allowMatching == null) {
				initializeAllowMatching();
			}
			return _preConditionData.allowMatching.value;
		}

		/**
		 * Null until a stream has been loaded.
		 */
		public String getStreamName() {
			String streamName = null;
			if(_streamInfo != null)
				streamName =_streamInfo.workspace.name;
			return streamName;
		}

		public WorkspaceDTO getStreamInfo() {
			return _streamInfo;
		}

		public JSMap<ComponentModelEntry> getComponentEntries(){
			if(_componentEntriesMap == null)
				_componentEntriesMap = new JSMap<ComponentModelEntry>();
			return _componentEntriesMap;
		}

		/**
		 * Removing a component returns it plus all its files and drops their precondition items
		 * only when asked. Removing a file always drops its precondition item and also removes the
		 * component once it has no files left. For example, deleting the only file of a component
		 * returns [file, component]. Both cases notify the container.
		 */
		public List<IMappable> removeModelEntry(IMappable entry, boolean updatePreconditionData){
			List<IMappable> removedEntries = new ArrayList<IMappable>();
			if(entry instanceof ComponentModelEntry){
				ComponentModelEntry componentEntry = (ComponentModelEntry) entry;
				removedEntries.add(componentEntry);
				for(int i=0; i<componentEntry.getComponentFiles().length;i++){
					FileModelEntry componentFileEntry = componentEntry.getComponentFiles()[i];
					if(updatePreconditionData)
						removeFileEntryFromPrecondition(componentFileEntry);
					removedEntries.add(componentFileEntry);
				}
				// Only the map entry goes; the component's file array is left as it was.
				_componentEntriesMap.remove(componentEntry.getIdentifier());
			}else if (entry instanceof FileModelEntry){
				FileModelEntry fileEntry = (FileModelEntry) entry;
				removeFileEntryFromPrecondition(fileEntry);
				ComponentModelEntry componentEntry = removeFileEntryFromModel(fileEntry);
				removedEntries.add(fileEntry);
				if(componentEntry != null && componentEntry._componentFiles != null && componentEntry._componentFiles.length == 0){
					removedEntries.add(componentEntry);
					_componentEntriesMap.remove(componentEntry.getIdentifier());
				}
			}
			notifyModelUpdate();
			return removedEntries;
		}

		/**
		 * Searches every component for a file with the same id and removes that one element from
		 * the owning component's array; returns the owner, or null when no component holds the
		 * file.
		 */
		private ComponentModelEntry removeFileEntryFromModel(FileModelEntry fileEntry) {
			int index = -1;
			ComponentModelEntry componentEntry = null;
			ComponentModelEntry[] components = _componentEntriesMap.values();
			for(int i=0; i< components.length; i++){
				FileModelEntry[] files = components[i].getComponentFiles();
				for(int j=0; j< files.length; j++){
					if(files[j].getIdentifier().equals(fileEntry.getIdentifier())){
						componentEntry = components[i];
						index = j;
						break;
					}
				}
			}
			if(index != -1 && componentEntry != null)
				JSArrays.splice(componentEntry._componentFiles,index,1);
			return componentEntry;
		}
		/**
		 * Removes only the first precondition item whose versionableId matches; a missing id
		 * leaves the items unchanged.
		 */
		private void removeFileEntryFromPrecondition(FileModelEntry fileModelEntry) {
			int index = -1;
			for(int i = 0; i<_preConditionData.items.length; i++){
				if(fileModelEntry.getIdentifier().equals(_preConditionData.items[i].versionableId)){
					index = i;
					break;
				}
			}
			if(index != -1)
				JSArrays.splice(_preConditionData.items,index,1);

		}

		/**
		 * Starts from data with all three parts present, so later code can dereference them
		 * directly.
		 */
		private void createNewPreConditionData() {
			_preConditionData = new PreConditionData();
			initializeAllowMatching();
			initializeItems();
			initializeUIHints();
		}

		/**
		 * Every model change passes through here, which marks changes pending and tells the
		 * viewer, which forwards to the container.
		 */
		final void notifyModelUpdate() {
			_hasPendingChanges = true;
			_editor.modelChanged();
		}


		private void initializeUIHints() {
			_preConditionData.uiHints = new StreamInfo();
		}

		private void initializeItems() {
			_preConditionData.items = (VersionableItem[]) JSArrays.create();
		}

		private void initializeAllowMatching() {
			_preConditionData.allowMatching = new ValueItem();
			_preConditionData.allowMatching.value = "true";
		}

		/**
		 * Stores the stream, fills the path hint only when none was saved, and indexes the
		 * stream's components. With no items array it creates one and reports initialization at
		 * once; an empty array also reports at once. Otherwise it fetches any components the
		 * stream lacks and continues in the deferred's handlers. For example, two saved items in a
		 * component absent from the stream lead to one fetch before anything is shown.
		 */
		void loadRequiredData(WorkspaceDTO result) {
			_streamInfo = result;
			if(_preConditionData.uiHints == null) {
				initializeUIHints();
			}
			if (_preConditionData.uiHints.pathResolutionLocation == null) {
				_preConditionData.uiHints.pathResolutionLocation  = result.workspace.itemId;
			}
			_componentsMap = new JSMap<ComponentDTO>();
			_updateComponentsMap(_streamInfo.components);
			if(_preConditionData.items == null) {
				initializeItems();
				_editor.modelInitialized();
			} else {
				if(_preConditionData.items.length == 0){
					_editor.modelInitialized();
				}
				else{
					Deferred<Void> missingComponentsDeferred = _loadMissingComponents();
					Promise.IDeferredHandler<Void> callback = new ProtectVersionableModelReloadOnResolve(this);

					// Turns the rejection into the exception data the container expects, so only
					// the message text reaches the user.
					Promise.IDeferredHandler<JSError> errback=new Promise.IDeferredHandler<JSError>() {
						public JSError handle(JSError result) {
							// The deferred is rejected with an error that carries the service message.
							TeamRepositoryExceptionData error = new TeamRepositoryExceptionData();
							error.message = result.message;
							_editor.showError(error);
							return null;
						}
					};
					missingComponentsDeferred.then(callback, errback);
				}
			}

		}

		/**
		 * Collects the component ids of items not found in the stream. An id is pushed once per
		 * item, so two items in the same missing component push it twice. The returned deferred is
		 * settled by the success and failure handlers, or resolved at once when nothing is
		 * missing.
		 */
		private Deferred<Void> _loadMissingComponents() {
			final Deferred<Void> deferred = new Deferred<Void>();
			String[] inputUUIDs = (String[]) JSArrays.create();
			for (int i = 0; i < _preConditionData.items.length; i++) {
				if(_componentsMap.get(_preConditionData.items[i].compId) == null) {
					JSArrays.push(inputUUIDs, _preConditionData.items[i].compId, new String[0]);
				}
			}
			if (inputUUIDs.length == 0) {
				deferred.resolve(null);
			}
			
			ServiceResponseHandler.IServiceResponseCallback<ComponentListDTO> onSuccess = new ProtectVersionableModelUpdateComponents(this, deferred);
			
			ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ProtectVersionableModelRejectWithError(this, deferred);
			
			ScmClient.ParmsGetComponentsById parameters = new ScmClient.ParmsGetComponentsById();
			parameters.componentItemIds = inputUUIDs;
			ScmClient.getComponentsById(new ServiceResponseHandler(onSuccess, onFailure), parameters);
			
			return deferred;
		}

		/**
		 * A null array is ignored. Entries are keyed by the nested component's id when there is
		 * one, otherwise by the DTO's own id, and entries with neither are skipped.
		 */
		final void _updateComponentsMap(ComponentDTO[] components) {
			if(components == null) return;
			for (int i = 0; i < components.length; i++) {
				// Key by the nested component's id, falling back to the DTO's own id
				if(components[i].component != null) {
					_componentsMap.put(components[i].component.itemId, components[i]);
				}else if(components[i].itemId != null){
					_componentsMap.put(components[i].itemId, components[i]);
				}
			}
		}

		/**
		 * Sets the count before sending any request, then sends one lookup per saved item in the
		 * current stream's workspace; replies can come back in any order.
		 */
		final void _loadVersionables() {
			_filesCnt = _preConditionData.items.length;
			_editor.showProgressMessage("Loading Files Information...");
			for (int i = 0; i < _preConditionData.items.length; i++) {
				final VersionableItem currentItem = _preConditionData.items[i];

				ServiceResponseHandler.IServiceResponseCallback<VersionablePlusDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<VersionablePlusDTO>() {
					public void invoke(final VersionablePlusDTO result) {
						updateVersionable(result,null);
					}
				};
				
				ServiceResponseHandler<VersionablePlusDTO> responseHandler = new ServiceResponseHandler<VersionablePlusDTO>(onSuccess, new LoadVersionableFailureHandler(currentItem,this));
				
				ScmClient.ParmsCreateVersionablePath parms = new ScmClient.ParmsCreateVersionablePath();
				parms.workspaceItemId = _streamInfo.workspace.itemId;
				parms.componentItemId = currentItem.compId;
				// Every saved item is looked up as a file item.
				parms.itemType = "com.ibm.team.filesystem.FileItem";
				parms.itemId = currentItem.versionableId; 
				parms.itemState =  null; 
				
				ScmClient.getVersionablePlus(responseHandler, ScmClient.createVersionablePath(parms));

			}
		}

		/**
		 * Success passes the result and failure passes the item, so either kind of reply adds a
		 * row. The last reply to arrive triggers initialization; for example, with three items the
		 * count goes 3, 2, 1, 0 and only the third reply calls modelInitialized.
		 */
		final void updateVersionable(VersionablePlusDTO result, VersionableItem currentItem){
			_filesCnt--;
			addVersionable(result, (result == null?null:result.versionableDTO.versionable), currentItem, false);
			if(_filesCnt == 0){
				_editor.modelInitialized();
			}
		}


		/**
		 * Returns at once when given nothing. The component id comes from the saved item when
		 * there is one, otherwise from the looked-up file's component.
		 */
		public void addVersionable(VersionablePlusDTO parent, Versionable versionable, VersionableItem versionableItem, boolean updatePreconditionData) {
			if(versionableItem == null && versionable == null && parent == null){ return;}

			String componentID = (versionableItem != null ? versionableItem.compId : (parent == null ? null : parent.versionableDTO.component.itemId));
			ComponentModelEntry componentEntry = getComponentEntries().get(componentID);

			// A component first seen here gets a new row. With a lookup result it takes the plain
			// component name. Without one, the name gets the missing-from-stream note, using the
			// fetched DTO's name when known or the raw id otherwise; for example, an unknown id X
			// in stream S gives "X  [Component Missing from Stream S]".
			if (componentEntry == null) {
				String componentNotFound =  JSStrings.substitute("  [Component Missing from Stream ${0}]", _streamInfo.workspace.name);
				if(parent == null){
					ComponentDTO component = _componentsMap.get(componentID);
					if(component == null){
						componentEntry = new ComponentModelEntry(componentID + componentNotFound, componentID);
					}else{
						componentEntry = new ComponentModelEntry(component.component.name + componentNotFound, component.component.itemId);
					}
				}else{
					Component component = parent.versionableDTO.component;
					componentEntry = new ComponentModelEntry(component.name, component.itemId);
				}
				getComponentEntries().put(componentID, componentEntry);
			}
			FileModelEntry fileEntry = createFileEntry(versionable, versionableItem, (parent == null ? null : parent.versionableDTO.path));
			componentEntry.addFile(fileEntry);
			// Only new user additions pass true; rows rebuilt from saved items pass false, so
			// those items are not appended a second time.
			if(updatePreconditionData)
				addToPreconditionData(versionable.itemId, componentID);

		}

		/**
		 * Finds the row by the component id of the parent DTO and the file's item id; returns null
		 * when either the component or the file is absent.
		 */
		public FileModelEntry getFileEntry(Versionable versionable,VersionablePlusDTO parentDTO){
			FileModelEntry fileEntry = null;
			String componentID = parentDTO.versionableDTO.component.itemId;
			ComponentModelEntry componentEntry = getComponentEntries().get(componentID);
			if(componentEntry == null){return fileEntry;}
			FileModelEntry[] componentFiles = componentEntry.getComponentFiles();
			for(int i = 0; i < componentFiles.length; i++){
				if(componentFiles[i]._itemID.equals(versionable.itemId)){
					fileEntry = componentFiles[i];
					break;
				}
			}
			return fileEntry;
		}

		/**
		 * Appends without checking for an existing item with the same ids.
		 */
		final void addToPreconditionData(String itemId, String componentID) {
			if(_preConditionData == null){
				createNewPreConditionData();
			}
			VersionableItem newItem = new VersionableItem();
			newItem.compId = componentID;
			newItem.versionableId = itemId;
			JSArrays.push(_preConditionData.items, newItem, new VersionableItem[0]);
		}

		/**
		 * When the lookup failed, the file id stands in for both name and id, and the path becomes
		 * a fixed message. A path containing the name loses the name's length from its end, so
		 * "/src/a/Foo.java" with name "Foo.java" becomes "/src/a/". The result is then
		 * URI-decoded, so "%20" becomes a space.
		 */
		private FileModelEntry createFileEntry(Versionable versionable, VersionableItem versionableItem, String path) {
			String name;
			String itemID;
			if(versionable == null && versionableItem != null){
				name = versionableItem.versionableId;
				itemID = versionableItem.versionableId;
				path = "Unable to resolve Path";
			}else{
				name = versionable.name;
				itemID = versionable.itemId;
			}
			if (path.indexOf(name) != -1){
				path =  path.substring(0, path.length()-name.length());
			}
			path = BrowserEnvironment.decodeURIComponent(path);
			FileModelEntry fileModelEntry = new FileModelEntry(itemID, name, path);
			return fileModelEntry;
		}
	}

	/**
	 * The identifier is the constant's name and serves as the column id; the label is the header
	 * text.
	 */
	private enum ProtectVersionableViewColumns implements IMappable {
		FILE("Item"),
		ACTIONS("Actions");

		private ProtectVersionableViewColumns(String label){
			_label = label;
		}

		public String getIdentifier() {
			return name();
		}
		public String getLabel() {
			return _label;
		}
		private final String _label;
	}

	/**
	 * Callbacks the viewer needs from its host; the grid is placed inside the node returned by
	 * getContainerNode.
	 */
	public static interface ProtectVersionableGridContainer {
		void modelChanged();
		void modelInitialized();
		void showProgressMessage(String message);
		void showError(TeamRepositoryExceptionData error);
		Node getContainerNode();
	}

	/**
	 * Parses the saved content right away, but nothing is fetched until initialize supplies a
	 * stream.
	 */
	public ProtectVersionableGridViewer(String content, ProtectVersionableGridContainer container) {
		_container = container;
		_model = new ProtectVersionableModel(content, this);
	}

	/**
	 * A null stream is reported as an error and no grid is built.
	 */
	public void initialize(WorkspaceDTO streamInfo) {
		if(streamInfo == null) {
			TeamRepositoryExceptionData error = new TeamRepositoryExceptionData();
			error.message = "No Stream found for the process area.";
			_container.showError(error);
			return;
		}
		_model.loadRequiredData(streamInfo);
	}


	public void modelChanged() {
		_container.modelChanged();
	}

	protected void showProgressMessage(String message) {
		_container.showProgressMessage(message);

	}

	protected void showError(TeamRepositoryExceptionData error) {
		_container.showError(error);
	}

	/**
	 * The first call builds the grid, view model and transformer, places the grid in the
	 * container's node and tells the container before setting the model as input. Later calls add
	 * every model entry through the existing view model and do nothing if it is not ready yet.
	 */
	public void modelInitialized() {
		if (_gridViewer == null) {

			_gridViewer = new GridViewer(new GridViewer.GridViewerAttrs(new ProtectVersionableViewGadgetFactory(), new JazzTableStyle()));
			_viewModel =  new ViewModel();
			_transformer = new ProtectVersionableTransformer();

			_viewModel.setViewer(_gridViewer);
			_viewModel.setModelTransformer(_transformer);

			dojo.place(_gridViewer.domNode, _container.getContainerNode());
			_container.modelInitialized();
			_viewModel.setInput(_model);
		} else {
			if (_viewModel == null || _transformer == null)
				return;
			_viewModel.updateModel(new IViewModelUpdateFunction<Void, JavaScriptException>() {
				public Void run(final IViewModelUpdater updateAccessor) throws JavaScriptException {
					_transformer.addAllEntries(updateAccessor);
					return null;
				}
			});
		}
	}

	public ProtectVersionableModel getModel() {
		return _model;
	}

	/**
	 * Does nothing if the grid was never built.
	 */
	public void destroy(boolean preserveDom) {
		if (_gridViewer != null) {
			_gridViewer.destroy(preserveDom);
		}
	}

	public void addFileToProtect(Versionable versionable, VersionablePlusDTO parentDTO){
		_transformer.addVersionable(versionable, parentDTO);
	}
	public void removeProtectedFile(Versionable versionable, VersionablePlusDTO parentDTO){
		_transformer.removeVersionable(versionable, parentDTO);
	}
	public void mergeModelEntries(ProtectVersionableModel.ComponentModelEntry[] componentModelEntries) {
		_transformer.mergeEntries(componentModelEntries);
	}

	/**
	 * Acts only when no stream is loaded yet or the workspace id differs. Rows are removed without
	 * touching precondition items, so switching streams keeps the saved file list and reloads it
	 * against the new stream.
	 */
	public void changeStream(WorkspaceDTO selectedStream) {
		if(_model.getStreamInfo() == null || !selectedStream.workspace.itemId.equals(_model.getStreamInfo().workspace.itemId)) {
			_transformer.removeAllEntries();
			_model.setStreamID(selectedStream);
		}
	}


	/**
	 * Builds the cells for each row; rows whose element is neither a component nor a file get no
	 * cell.
	 */
	private static class ProtectVersionableViewGadgetFactory extends
			AbstractGridGadgetFactory implements IGridGadgetFactory {

		GridViewer _gridViewer;

		public ProtectVersionableViewGadgetFactory() {
		}

		public CellGadget newCellGadget(IPropertyColumn column,
				IViewEntry<? extends IMappable> rowEntry) {
			IMappable element = rowEntry.getElement();
			if (element instanceof ProtectVersionableModel.FileModelEntry || element instanceof ProtectVersionableModel.ComponentModelEntry) {
			} else {
				return null;
			}
			final ProtectVersionableViewColumns propertyDescriptor = (ProtectVersionableViewColumns) column.getPropertyDescriptor();
			switch (propertyDescriptor) {
			// File rows show name and folder; component rows show a tree label with the component
			// icon.
			case FILE:
				if(element instanceof ProtectVersionableModel.FileModelEntry){
					ProtectVersionableModel.FileModelEntry modelEntry = (ProtectVersionableModel.FileModelEntry) rowEntry.getElement();
					FileLabelCell fileCell = new FileLabelCell(
							modelEntry.getFilePath(),
							modelEntry.getFileName(), column, rowEntry,
							_gridViewer);
					return fileCell;

				}else if (element instanceof ProtectVersionableModel.ComponentModelEntry){
					final ProtectVersionableModel.ComponentModelEntry modelEntry = (ProtectVersionableModel.ComponentModelEntry) rowEntry
							.getElement();
					final TreeLabelCell treeLableCell = new TreeLabelCell(
							modelEntry.getName(),
							ProcessImagePool.COMPONENT.toUri(), column,
							rowEntry, _gridViewer);
					return treeLableCell;
				}
				break;

			// Every component and file row gets a delete action in this column.
			case ACTIONS:
				ToolbarCell toolbarCell = new ToolbarCell(column, rowEntry,
						_gridViewer);
				toolbarCell.addAction(new DeleteAction(rowEntry));
				return toolbarCell;

			}
			return null;
		}

		@Override
		public void setGridViewer(GridViewer gridViewer) {
			_gridViewer = gridViewer;
		}

		public ColumnHeaderGadget newHeaderGadget(IColumn column,
				IViewEntry<? extends IMappable> viewEntry) {
			return new ColumnHeaderGadget(column, _gridViewer);
		}

		/**
		 * Every row gets the single display class "item".
		 */
		public ViewEntryGadget newEntryGadget(
				IViewEntry<? extends IMappable> rowEntry,
				IEntryColumn entryColumn, IViewModelReader readAccessor) {
			GridRow result = new GridRow(rowEntry, entryColumn, readAccessor,
					this, _gridViewer);
			String displayClass = "item";
			result.setDisplayClasses(new String[] { displayClass });
			return result;
		}
	}

	/**
	 * Renders a file icon and the name, with the folder in square brackets inside a span nested in
	 * the label span.
	 */
	private static class FileLabelCell extends CellGadget {
		private String _path;
		private String _fileName;

		public FileLabelCell(String path, String fileName,
				IPropertyColumn column,
				IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
			super(column, rowEntry, viewer);
			_path = path;
			_fileName = fileName;
		}

		protected void doCreateCellContent(HTMLElement cellContainer) {
			HTMLElement rootNode = dojo.create(HTMLTags.DIV,
					new HTMLElement.HTMLElementAttrs().className("childCell"),
					cellContainer);
			Sprites.create(ProcessImagePool.FILE, new HTMLElement.HTMLElementAttrs()
					.className("icon"), rootNode);
			HTMLElement textContainer = dojo.create(HTMLTags.SPAN, null,
					rootNode);
			dojo.addClass(textContainer, "label");
			textContainer.appendChild(dojo.doc.createTextNode(_fileName));
			HTMLElement pathContainer = dojo.create(HTMLTags.SPAN, null,
					textContainer);
			dojo.addClass(pathContainer, "folder");
			pathContainer.appendChild(dojo.doc.createTextNode("[" + _path + "]"));
		}
	}

	/**
	 * Finds the transformer through the row's view model when it is created; if that transformer
	 * is of another type, handle does nothing.
	 */
	private static class DeleteAction extends AbstractIdAction{


		private final IViewEntry<? extends IMappable> fRowEntry;
		private ProtectVersionableTransformer _modelTransformer;

		public DeleteAction(IViewEntry<? extends IMappable> rowEntry) {
			super("item.delete", 1);
			setIcon(ProcessImagePool.DELETE);
			setCanHandle(true);
			setName("Delete");
			fRowEntry = rowEntry;
			IViewModelTransformer modelTransformer = fRowEntry.getModel().getModelTransformer();
			if(modelTransformer instanceof ProtectVersionableTransformer){
				this._modelTransformer = (ProtectVersionableTransformer) modelTransformer;
			}
		}

		@Override
		public void handle() {
			if(_modelTransformer == null){return;}
			// Passes true so deleting a row also removes its precondition items, as far as
			// removeModelEntry honours the flag.
			_modelTransformer.removeEntry(fRowEntry.getElement(), true);
		}
	}

	/**
	 * Maps the model to view rows and passes user edits back to the model before changing the
	 * view.
	 */
	static class ProtectVersionableTransformer extends DojoObject implements IViewModelTransformer {

		ProtectVersionableModel _model;
		private IViewModel _viewModel;
		private ColumnTag _itemColumnInfo;

		private ProtectVersionableTransformer() {
		}

		/**
		 * Stores the view model and its input; every other method uses both.
		 */
		public void inputChanged(final IViewModel model, Object newInput) {
			_viewModel = model;
			assert(newInput == null || newInput instanceof ProtectVersionableModel);
			_model = (ProtectVersionableModel)newInput;
		}

		/**
		 * Passes false so the saved precondition items survive; each component removal notifies
		 * the container on its own.
		 */
		public void removeAllEntries() {
			ProtectVersionableModel.ComponentModelEntry[] componentEntries = _model.getComponentEntries().values();
			for(int i =0; i< componentEntries.length; i++){
				removeEntry(componentEntries[i], false);
			}
		}
		/**
		 * Adds the given component rows and their files to the view without changing the model or
		 * the precondition items; it returns early if no input is set.
		 */
		public void mergeEntries(ProtectVersionableModel.ComponentModelEntry[] componentModelEntries) {
			if(_model == null)
				return;
			_viewModel.updateModel(new IViewModelUpdateFunction<Void, JavaScriptException>() {
						public Void run(IViewModelUpdater updateAccessor) throws JavaScriptException {
							for (int i = 0; i < componentModelEntries.length; i++) {
								ProtectVersionableModel.ComponentModelEntry entry = componentModelEntries[i];
								ProtectVersionableModel.FileModelEntry[] files = entry.getComponentFiles();
								addChildren(new Object[0], entry,updateAccessor);
								for (int j = 0; j < files.length; j++) {
									addChildren(new Object[] { entry }, files[j],updateAccessor);
								}
							}
							return null;
						}
					});
		}

		/**
		 * Updates the model first with precondition writing on, so the component and file rows
		 * exist when the view update looks them up; the container is then notified once more.
		 */
		public void addVersionable(Versionable versionable, VersionablePlusDTO parentDTO) {
			_model.addVersionable(parentDTO, versionable, null, true);
			_viewModel.updateModel(new IViewModelUpdateFunction<Void, JavaScriptException>() {
				public Void run(IViewModelUpdater updateAccessor) throws JavaScriptException {
						String parentComponentID = parentDTO.versionableDTO.component.itemId;
						ProtectVersionableModel.ComponentModelEntry componentEntry = _model.getComponentEntries().get(parentComponentID);
						addChildren(new Object[0], componentEntry, updateAccessor);
						addChildren(new Object[] { componentEntry }, _model.getFileEntry(versionable, parentDTO),
								updateAccessor);
					return null;
				}
			});
			_model.notifyModelUpdate();
		}

		/**
		 * Finds the row through the model; a file that is not shown gives a null entry.
		 */
		public void removeVersionable(Versionable versionable, VersionablePlusDTO parentDTO) {
			ProtectVersionableModel.FileModelEntry fileEntry = _model.getFileEntry(versionable, parentDTO);
			removeEntry(fileEntry, true);
			_model.notifyModelUpdate();
		}
		/**
		 * The model is changed first, and the list of entries it removed drives the view update.
		 */
		public void removeEntry(IMappable element, boolean updatePreconditionData){
			if(_model == null)
				return;
			final List<IMappable> removedEntries = _model.removeModelEntry(element, updatePreconditionData);
			_viewModel.updateModel(new ProtectVersionableTransformerRemoveEntries(this, removedEntries));
	  }

	/**
	 * Builds the header before the rows, because addChildren tags each row with the column info
	 * that doRefreshHeader sets.
	 */
	public void refreshModel(final IViewModelUpdater updateAccessor) {
		doRefreshHeader(updateAccessor);
		addAllEntries(updateAccessor);
	}

		/**
		 * Puts each component at the root and each of its files under the path made of that
		 * component.
		 */
		void addAllEntries(IViewModelUpdater updateAccessor) {
			if(_model == null)
				return;
			ProtectVersionableModel.ComponentModelEntry[] entries = _model.getComponentEntries().values();
			for (int i = 0; i < entries.length; i++) {
				ProtectVersionableModel.FileModelEntry[] files = entries[i].getComponentFiles();
				addChildren(new Object[0], entries[i],updateAccessor);
				for (int j = 0; j < files.length; j++) {
					addChildren(new Object[] { entries[i] }, files[j],updateAccessor);
				}
			}
		}


		/**
		 * Sets up the two columns with relative weights 90 and 10 and tags the root content entry
		 * with the column list.
		 */
		private void doRefreshHeader(final IViewModelUpdater updateAccessor) {

			final IEntryColumn rootColumn = updateAccessor.getRootColumn();
			final IPropertyColumnList itemColumns = rootColumn.addPropertyColumnList(Types.getName(ProtectVersionableViewColumns.class), updateAccessor);
			addColumn(itemColumns, ProtectVersionableViewColumns.FILE, 90, updateAccessor);
			addColumn(itemColumns, ProtectVersionableViewColumns.ACTIONS, 10, updateAccessor);
			_itemColumnInfo = new ColumnTag(itemColumns, null);
			final ColumnTag columnTag = new ColumnTag(null, new IColumnList[]{itemColumns});
			updateAccessor.setTag(updateAccessor.getRootEntry(IViewModel.Domain.Content), columnTag);
		}
		private void addColumn(IPropertyColumnList columnList, ProtectVersionableViewColumns column,  double weight, IViewModelUpdater updateAccessor) {
			final IPropertyColumn result = columnList.addColumn(column.getIdentifier(), column.getLabel(), null, column, updateAccessor);
			result.setSize(null, null, weight, updateAccessor);
		}
		/**
		 * The path lists the row's ancestors, empty for a root row; every added row is tagged with
		 * the item column info.
		 */
		final void addChildren(final Object[] path, final IMappable element, final IViewModelUpdater updateAccessor) {
			updateAccessor.setTag(updateAccessor.addEntry(IViewModel.Domain.Content, path, element), _itemColumnInfo);
		}

		/**
		 * Only file rows are given column info; every other row gets null.
		 */
		public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
			if(EntryUtils.isType(entry, ProtectVersionableModel.FileModelEntry.class))
				return _itemColumnInfo;
			return null;
		}
		public List<IViewEntry<?>> getElementsToExpandInitially() {

			List<IViewEntry<?>> result = _viewModel.readModel(new ProtectVersionableTransformerReadRootChildren(this));
			return result;
		}
	}

}
