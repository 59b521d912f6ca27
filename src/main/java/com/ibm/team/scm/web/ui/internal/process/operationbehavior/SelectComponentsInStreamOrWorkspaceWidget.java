/*
 * Shows a stream's components in a sorted ListBox with a case-insensitive name-prefix filter, and
 * checks every selection against names that occur more than once in the stream and against
 * components that already have permissions. The constructor captures the stream, its components,
 * the repeated names and the source component id. postCreate then builds the message area, the
 * list box and the filter box, and lists every component. Each filter change calls
 * _listComponents, which rebuilds all list entries. Selection changes and double-clicks go through
 * isSelectionValid, which shows errors and reports the result to the inherited
 * _selectionChangeHandler.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.jazz.ui.FilterBox;
import com.ibm.jdojo.jazz.ui.ListBox;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.scm.web.dtos.ComponentDTO;
import com.ibm.team.scm.web.dtos.WorkspaceDTO;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;
import com.ibm.team.scm.web.ui.internal.process.ProcessImagePool;
import com.ibm.team.scm.web.ui.internal.process.ProcessUtil;

/**
 * Dojo-based widget for selecting a set of components in a stream or workspace.
 * The filter box is queryable, i.e. it will display only components which match the current text.
 */
public class SelectComponentsInStreamOrWorkspaceWidget extends AbstractComponentSelectorWidget implements _Templated {

    @InitializeInPrototype
    public String templatePath = dojo
        .moduleUrl(
            "com.ibm.team.scm.web",
            "ui/internal/process/operationbehavior/templates/SelectComponentsInStreamOrWorkspaceWidget.html"); //$NON-NLS-1$
    private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;
    /**
     * Serves both as the key in the icon map and as each list entry's type, so every entry gets
     * the component icon.
     */
    private static final String TYPE_COMPONENT = "component"; //$NON-NLS-1$
    private HTMLElement _matchingComponentsContainer;
    private HTMLElement _filterBoxContainer;
    private HTMLElement _selectComponentsMessage;
    private HTMLElement _messagesDiv;
    private ListBox _listBox;
    private FilterBox _nameFilterBox;
    private MessageDisplayWidget _messageDisplayWidget;
    /**
     * Passed to the filter box as its dwellTime.
     */
    private static final int SEARCH_FILTER_TIMEOUT = 100;
    /**
     * The filter last applied by _listComponents; it is compared so that an unchanged filter does
     * not rebuild the list.
     */
    private String _lastNameFilter;
    private boolean _isDestroyed;
    /**
     * Names that occur more than once in the stream, as computed by ProcessUtil.
     */
    private String[] _identicallyNamedComponentsInStream;
    private String _sourceComponentId;
    private ComponentDTO[] _components;
    private WorkspaceDTO _stream;
    
    public SelectComponentsInStreamOrWorkspaceWidget(ComponentSelectorWidgetParams params) {
        super(params);
        assert(params.streamOrWorkspace != null);
        _stream = params.streamOrWorkspace;
        _components = params.streamOrWorkspace.components;
        _isDestroyed = false;
        // Computed once here; later changes to the stream's components are not reflected.
        _identicallyNamedComponentsInStream = ProcessUtil.getIdenticallyNamedComponentsInStream(_stream);
        _sourceComponentId = params.sourceComponentId;
    }

    @Override
    public void postCreate() {
        _selectComponentsMessage.appendChild(dojo.doc.createTextNode(JSStrings.substitute(
            "Select the components in the \"${0}\" stream to which to apply the permissions:", _stream.workspace.name))); //$NON-NLS-1$

        this._messageDisplayWidget = new MessageDisplayWidget();
        dojo.place(this._messageDisplayWidget.domNode, this._messagesDiv);

        // The list box has to exist before _listComponents runs, because that method fills
        // _listBox.
        this._initializeListBox();
        this._initializeFilterBox();
        // A null filter lists every eligible component.
        this._listComponents(null);
    }

    @Override
    public void destroy(boolean preserveDom) {
        if (this._listBox != null) {
            _listBox.destroy(preserveDom);
            this._listBox = null;
        }

        if (this._nameFilterBox != null) {
            this._nameFilterBox.destroy(preserveDom);
            this._nameFilterBox = null;
        }

        if (this._messageDisplayWidget != null) {
            this._messageDisplayWidget.destroy(preserveDom);
            this._messageDisplayWidget = null;
        }
        // After this is set, a late filter callback returns early from _listComponents instead of
        // touching the destroyed list box.
        this._isDestroyed = true;
        super.destroy(preserveDom);
    }
    
    @Override
    public ComponentDTO[] getSelectedComponents() {
        JSArray<ComponentDTO> componentArray = JSArray.create();
        // Each entry's value is the ComponentDTO that _listComponents stored in it.
        ListBox.ListBoxEntry[] selection = this._listBox.getSelection();
        if(selection != null)
            for(ListBox.ListBoxEntry entry : selection) {
                componentArray.push((ComponentDTO) entry.value);
            }

        return (ComponentDTO[]) componentArray.toArray();
    }

    private void _initializeListBox() {
        if (this._listBox == null) {
            ListBox.ListBoxConstructorParameters listParams = new ListBox.ListBoxConstructorParameters();

            listParams.onChange = new ListBox.ISelectionChangeCallback() {

                public void invoke(final ListBox.SelectionEvent selectionEvent) {
                    ComponentDTO[] selectedComponents = getSelectedComponents();
                    // isSelectionValid has already reported false to the handler.
                    if(!isSelectionValid(selectedComponents))
                          return;
                    // After isSelectionValid has reported true, this narrows the result to whether
                    // anything is selected; for example, deselecting the last entry reports false.
                    _selectionChangeHandler.componentSelectionChanged(selectedComponents.length > 0);
                }
            };

            listParams.ondblClick = new ListBox.IDoubleclickCallback() {

                public void invoke(final ListBox.ListBoxEntry entry) {
                
                    // Only the double-clicked entry is validated, not the whole selection.
                    if(!isSelectionValid(new ComponentDTO[] {(ComponentDTO)entry.value})) {
                            return;
                    }
                    // With a double-click handler the dialog closes with this component; without
                    // one, only the selection state is updated.
                    if (_onDblClickHandler != null) {
                        _onDblClickHandler.closeWithSelection((ComponentDTO)entry.value);
                    }
                    else {
                        _selectionChangeHandler.componentSelectionChanged(getSelectedComponents().length > 0);
                    }
                }

            };

            listParams.allowMultipleSelections = this._allowMultipleSelection;
            listParams.sortOrder = ListBox.SortOrder.ASCENDING;
            listParams.sortField = "label"; //$NON-NLS-1$

            // Specify icons to be used for list items
            JSMap<String> iconMap = new JSMap<String>();
            iconMap.put(
                TYPE_COMPONENT,
                ProcessImagePool.COMPONENT.toUri());
            listParams.iconMap = iconMap;

            this._listBox = new ListBox(listParams);
        }
        // Appended again on every call, even when the list box already existed.
        this._matchingComponentsContainer.appendChild(this._listBox.domNode);
    }
    
    /**
     * Hides any earlier error and then stops at the first problem found. A name shared by several
     * components in the stream gives status 2 and makes the selection invalid. An already
     * configured component gives status 1 and shows a message, but the selection stays valid. A
     * null or empty selection is valid.
     */
    private boolean isSelectionValid(ComponentDTO[] selectedComponents) {
        this._messageDisplayWidget.hideErrorMessage();
        boolean validSelection = true;
        if(selectedComponents != null && selectedComponents.length > 0) {
            for(ComponentDTO selectedComponent : selectedComponents) {
                if(!this._allowSelectionOfComponentsWithSameName && _identicallyNamedComponentsInStream != null
                        && JSArrays.indexOf(_identicallyNamedComponentsInStream, selectedComponent.name) != -1) {
                    JSError error = new JSError();
                    validSelection = false;
                    error.status = 2;
                    error.message = JSStrings.substitute
                        (
                        "Multiple components in the \"${0}\" stream have the name \"${1}\". To edit their permissions, you must give the components unique names.", new String[] {this._stream.workspace.name, selectedComponent.name} ); //$NON-NLS-1$
                    this._messageDisplayWidget.showErrorMessage(error);
                    break;
                }
                else if (_idsOfSelectedComponents != null && JSArrays.indexOf(_idsOfSelectedComponents, selectedComponent.itemId) !=-1) {
                    JSError error = new JSError();
                    error.status = 1;
                    error.message = "Permissions are already configured for the selected component."; //$NON-NLS-1$
                    this._messageDisplayWidget.showErrorMessage(error);
                    break;
                }
            }
        }
        // The result is reported on every call, including valid ones.
        this._selectionChangeHandler.componentSelectionChanged(validSelection);
        return validSelection;
    }

    /**
     * Creates a {@link FilterBox} and inserts it into the DOM.
     */
    private void _initializeFilterBox() {
        FilterBox.FilterBoxParameters filterBoxParameters = new FilterBox.FilterBoxParameters();
        filterBoxParameters.defaultText = "Start typing to filter by component name."; //$NON-NLS-1$
        filterBoxParameters.onChange = new FilterBox.IOnChange() {

            public void onChange(String filterValue) {
                // Skips rebuilding the list when the filter text has not changed.
                if (SelectComponentsInStreamOrWorkspaceWidget.this._lastNameFilter == filterValue) {
                    return;
                }

                SelectComponentsInStreamOrWorkspaceWidget.this._listComponents(filterValue);
            }
        };
        filterBoxParameters.dwellTime = SEARCH_FILTER_TIMEOUT;

        this._nameFilterBox = new FilterBox(filterBoxParameters);
        dojo.place(this._nameFilterBox.domNode, this._filterBoxContainer);
    }

    /**
     * Adds the list of components (based on the constraints passed in via the
     * ctor) to the internal {@link ListBox}. You can apply a filter to the list
     * of components being added. If you pass <code>null</code>, no filter will
     * be applied.
     * 
     * @param nameFilter An optional filter to apply to the list of components
     *        being added. Optional.
     */
    private void _listComponents(String nameFilter) {
        if (this._isDestroyed) {
            return;
        }

        ListBox.ListBoxEntry[] componentArray = (ListBox.ListBoxEntry[]) JSArrays.create();

        // Selection is reported as empty while the entries are replaced.
        this._selectionChangeHandler.componentSelectionChanged(false);

        ComponentDTO[] _allComponents = _components;
        // With no component list, nothing is rebuilt and the list box keeps its previous entries.
        if (_allComponents == null) {
            return;
        }

        // A repeated non-null filter returns early, but a null filter always rebuilds.
        if (nameFilter != null && nameFilter == this._lastNameFilter) {
            return;
        }

        for (ComponentDTO component : _allComponents) {
            // Both strings are lowercased so that the prefix match ignores case.
            String nameString = (component.name != null ? JSStrings.toLocaleLowerCase(component.name) : "");
            String filterString = (nameFilter != null ? JSStrings.toLocaleLowerCase(nameFilter) : "");
            // check the source component
            if (component != null
                && !((_sourceComponentId != null) && (component.itemId == _sourceComponentId)) &&
                // Skip selected components
                !(!_showSelectedComponents
                    && _idsOfSelectedComponents != null && JSArrays.indexOf(
                    _idsOfSelectedComponents,
                    component.itemId) != -1)
                // Apply the user-entered value of the filter box, if
                // present.
                && (nameFilter == null
                    || nameFilter.length() <= 0 || JSStrings.substring(nameString, 0, filterString.length()) == filterString)) {
                ListBox.ListBoxEntry entry = new ListBox.ListBoxEntry();
                entry.label = Html.escape(component.name);

                // Already-configured components stay listed but get a suffix on their label.
                if (_idsOfSelectedComponents != null
                    && JSArrays.indexOf(_idsOfSelectedComponents, component.itemId) != -1) {
                    entry.label = Html.escape(component.name)
                        + "[" + "already configured" + "]"; //$NON-NLS-1$
                }

                entry.id = component.itemId;
                entry.value = component;
                entry.type = TYPE_COMPONENT;

                JSArrays.push(componentArray, entry, new ListBox.ListBoxEntry[0]);
            }
        }

        // Replaces every entry rather than merging, so entries that no longer match disappear.
        this._listBox.removeAllEntries();

        this._listBox.addEntries(componentArray);

        // Recorded last, so a call that returned early leaves the previous filter in place.
        this._lastNameFilter = nameFilter;
    }

    
}
