/*
 * Edits a precondition made of a regular-expression file pattern, a required text, an optional
 * text to insert and an optional list of components named by their names, all stored as one JSON
 * string. The DOM node fields are filled from the template, postCreate then builds the hover
 * popups, the add button, the component grid and the key-up listeners, so it must run before
 * initialize, which uses the grid. initialize parses the JSON into the inputs and a fresh grid
 * model and then validates. getContent turns the current inputs and grid components back into
 * JSON. Edits go through _modelChanged, and validate sets the three flags that canSave and
 * aboutToShowEditor read.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.HTMLTextAreaElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.Text;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.process.web.ui.operationbehavior.AbstractOperationBehaviorCustomEditor;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.scm.web.dtos.ComponentDTO;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;
import com.ibm.team.scm.web.ui.internal.process.ProcessImagePool;

/**
 * A custom UI editor for required content enforcement operation behavior.
 */
public class RequiredContentEditor extends AbstractOperationBehaviorCustomEditor implements _Templated {

    /**
     * JSON shape of one component entry; only the name is carried.
     */
    public static class Component {

        public String name;

    }

    /**
     * Wrapper whose array holds the entries; getContent leaves it out when no components are
     * configured.
     */
    public static class Components {

        public Component[] component;

    }

    public static class InsertText {

        public String text;

    }

    public static class RequiredText {

        public String text;

    }

    public static class FilePattern {

        public String pattern;

    }

    /**
     * Root of the JSON read by initialize and written by getContent; when parsed, any nested
     * object may be absent.
     */
    public static class PreconditionData {

        public String id;

        public FilePattern filePattern;

        public RequiredText requiredText;

        public InsertText insertText;

        public Components components;

    }

    /**
     * The node fields below are never assigned in this class; they are set from this template when
     * the widget is built, before postCreate uses them.
     */
    @InitializeInPrototype
    protected String templatePath = dojo.moduleUrl("com.ibm.team.scm.web",
        "ui/internal/process/operationbehavior/templates/RequiredContentEditor.html"); //$NON-NLS-1$

    private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;

    private HTMLInputElement _filePatternNode;

    private HTMLInputElement _requiredTextNode;

    private HTMLTextAreaElement _textToInsertNode;

    private HTMLElement _invalidPatternIcon;

    private HTMLElement _invalidRequiredTextIcon;

    private HTMLElement _actionsNode;

    private HTMLElement _componentsTableNode;

    private HoverPopup _filePatternHoverPopup;

    private HoverPopup _requiredTextHoverPopup;

    private Button _addComponentsButton;

    private ComponentGrid _componentGrid;

    private Text _filePatternHoverTextNode;

    private Text _requiredTextHoverTextNode;

    /**
     * Set only by _modelChanged, cleared by postCreate and initialize, and reported by
     * changesPending.
     */
    private boolean _changesPending;

    /**
     * This flag and the two below are recomputed by each validate call; if any of them is true,
     * canSave returns false.
     */
    private boolean _isFilePatternEmpty;

    private boolean _isFilePatternInvalid;

    private boolean _isRequiredTextEmpty;

    private String _operationBehaviorId;

    private PreconditionData _preconditionData;

    private ComponentsGridViewer.ComponentsGridViewModel _componentsGridViewModel;

    /**
     * Key-up connections made in postCreate, released in destroy.
     */
    private ConnectHandle[] _connectHandles = (ConnectHandle[]) JSArrays.create();

    public RequiredContentEditor(AbstractOperationBehaviorCustomEditorParams params) {
        super(params);
    }

    @Override
    public void postCreate() {
        super.postCreate();

        _changesPending = false;

        // Starts empty; validate later writes the error message into its data, and the popup
        // returns this same node, so new text shows without rebuilding the popup.
        _filePatternHoverTextNode = BrowserEnvironment.window.document.createTextNode(""); //$NON-NLS-1$
        HoverPopup.HoverPopupConstructorParameters filePatternHoverParams = new HoverPopup.HoverPopupConstructorParameters();
        filePatternHoverParams.around = new Node[] { _invalidPatternIcon };
        filePatternHoverParams.orientation = HoverPopup.Orientation.BOTTOM;
        filePatternHoverParams.createContents = new HoverPopup.ICreateContentsCallback() {
            public Node invoke(HoverPopup hoverPopup) {
                return _filePatternHoverTextNode;
            }
        };
        _filePatternHoverPopup = new HoverPopup(filePatternHoverParams);

        // Unlike the file pattern node, this message never changes, because an empty value is the
        // only required-text error.
        _requiredTextHoverTextNode = BrowserEnvironment.window.document.createTextNode("You must specify the required text."); //$NON-NLS-1$
        HoverPopup.HoverPopupConstructorParameters requiredTextHoverParams = new HoverPopup.HoverPopupConstructorParameters();
        requiredTextHoverParams.around = new Node[] { _invalidRequiredTextIcon };
        requiredTextHoverParams.orientation = HoverPopup.Orientation.BOTTOM;
        requiredTextHoverParams.createContents = new HoverPopup.ICreateContentsCallback() {
            public Node invoke(HoverPopup hoverPopup) {
                return _requiredTextHoverTextNode;
            }
        };
        _requiredTextHoverPopup = new HoverPopup(requiredTextHoverParams);

        Button.ButtonParameters addConditionsButtonParams = new Button.ButtonParameters();
        addConditionsButtonParams.title = "Add Components"; //$NON-NLS-1$
        addConditionsButtonParams.label = "Add..."; //$NON-NLS-1$
        addConditionsButtonParams.onClick = new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                _componentGrid.addComponents();
            }
        };
        addConditionsButtonParams.imgClass = Sprites.cssClassName(ProcessImagePool.ADD);
        _addComponentsButton = new Button(addConditionsButtonParams);
        dojo.place(_addComponentsButton.domNode, _actionsNode);

        // The grid must exist before initialize runs, since initialize calls showGridViewer on it.
        _componentGrid = new ComponentGrid();
        dojo.place(_componentGrid.getGridViewerNode().domNode, _componentsTableNode);

        // Only the file pattern and required text inputs are wired here; the insert-text area gets
        // no listener.
        JSArrays.push(
            _connectHandles,
            dojo.connect(_filePatternNode, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {
                public void handle(KeyboardEvent eventObj) {
                    _modelChanged();
                }
            }),
            dojo.connect(_requiredTextNode, KeyboardEventType.KEY_UP, new IEventHandler<KeyboardEvent>() {
                public void handle(KeyboardEvent eventObj) {
                    _modelChanged();
                }
            }));
    }

    @Override
    public void initialize(String content, String operationBehaviorId) {
        _changesPending = false;
        _operationBehaviorId = operationBehaviorId;
        // If content lacks one of the parts, the matching input keeps whatever value it already
        // had.
        _preconditionData = (PreconditionData) dojo.fromJson(content);

        ComponentDTO[] components = (ComponentDTO[]) JSArrays.create();
        if (_preconditionData != null) {
            if (_preconditionData.filePattern != null) {
                // _normalize strips only leading whitespace before the value is shown.
                _filePatternNode.value = _normalize(_preconditionData.filePattern.pattern);
            }
            if (_preconditionData.requiredText != null) {
                _requiredTextNode.value = _normalize(_preconditionData.requiredText.text);
            }
            if (_preconditionData.insertText != null) {
                _textToInsertNode.value = _normalize(_preconditionData.insertText.text);
            }
            // Entries that are null or have no name are skipped.
            if (_preconditionData.components != null && _preconditionData.components.component != null) {
                for (Component namedComponent : _preconditionData.components.component) {
                    if (namedComponent != null && namedComponent.name != null) {
                        ComponentDTO modeledComponent = new ComponentDTO();
                        modeledComponent.component = new com.ibm.team.scm.web.dtos.Component();
                        modeledComponent.component.name = namedComponent.name;
                        // The name also serves as itemId because the model is told that components
                        // are identified by name; for example, {"name":"Core"} becomes a DTO whose
                        // name and itemId are both "Core".
                        modeledComponent.component.itemId = namedComponent.name;

                        JSArrays.push(components, modeledComponent, new ComponentDTO[0]);
                    }
                }
            }
        }

        ComponentsGridViewer.ComponentsGridViewModel.ComponentsGridViewModelParams params = new ComponentsGridViewer.ComponentsGridViewModel.ComponentsGridViewModelParams();
        params.componentsList = components;
        // Binds this instance's _modelChanged as the grid's change handler, so grid edits mark
        // changes pending just as key-ups do.
        params.modelChangehandler = (ComponentsGridViewer.ComponentsGridViewModel.ComponentModelChangeHandler) Functions.getFunction(this, "_modelChanged"); //$NON-NLS-1$
        params.isComponentIdentifiedByName = true;

        _componentsGridViewModel = new ComponentsGridViewer.ComponentsGridViewModel(params);
        _componentGrid.showGridViewer(_componentsGridViewModel);

        // Sets the flags and icons from the loaded content before aboutToShowEditor reads them.
        validate();
    }

    @Override
    protected void aboutToShowEditor() {
        super.aboutToShowEditor();
        // When the loaded content is already invalid, this reports a content change on showing,
        // even though the user has made no edits.
        if (_isFilePatternEmpty || _isRequiredTextEmpty || _isFilePatternInvalid) {
            notifyContentChanged();
        }
    }

    @Override
    public void destroy(boolean preserveDom) {
        if (_addComponentsButton != null) {
            _addComponentsButton.destroy(preserveDom);
            _addComponentsButton = null;
        }

        // Only the grid's viewer widget is destroyed, and the _componentGrid reference is kept.
        if (_componentGrid != null) {
            _componentGrid.getGridViewerNode().destroy(preserveDom);
        }
        if (_filePatternHoverPopup != null) {
            _filePatternHoverPopup.destroy(preserveDom);
            _filePatternHoverPopup = null;
        }
        if (_requiredTextHoverPopup != null) {
            _requiredTextHoverPopup.destroy(preserveDom);
            _requiredTextHoverPopup = null;
        }
        // Removes the key-up listeners so they no longer call _modelChanged after teardown.
        for (ConnectHandle connectHandle : _connectHandles) {
            dojo.disconnect(connectHandle);
        }

        // The base class is torn down last, after the parts built in postCreate.
        super.destroy(preserveDom);
    }

    protected boolean changesPending() {
        return _changesPending;
    }

    protected String getContent() {
        PreconditionData data = new PreconditionData();
        data.id = _operationBehaviorId;
        data.filePattern = new FilePattern();
        data.filePattern.pattern = _filePatternNode.value;
        data.requiredText = new RequiredText();
        data.requiredText.text = _requiredTextNode.value;

        if (_textToInsertNode.value != null) {
            data.insertText = new InsertText();
            data.insertText.text = _textToInsertNode.value;
        }

        Component[] components = (Component[]) JSArrays.create();
        // Only the name of each configured component is written, which matches how initialize
        // rebuilds DTOs from names.
        for (ComponentDTO configuredComponent : _componentGrid.getComponentsGridViewModel()
            .getConfiguredComponents()) {

            Component component = new Component();
            component.name = configuredComponent.component.name;
            JSArrays.push(components, component, new Component[0]);
        }

        if (components.length > 0) {
            data.components = new Components();
            data.components.component = components;
        }

        // The false argument turns off pretty-printing, so the JSON comes out compact.
        return dojo.toJson(data, false);
    }

    /**
     * Uses the flags from the last validate call, not the current input values.
     */
    protected boolean canSave() {
        return !_isFilePatternEmpty && !_isRequiredTextEmpty && !_isFilePatternInvalid;
    }

    /**
     * Always returns null; the result is kept in the three flags and the hover text. For example,
     * the pattern "  [a-" becomes "[a-", the JSRegExp constructor throws, _isFilePatternInvalid
     * becomes true and the icon is shown.
     */
    protected String validate() {
        _isFilePatternEmpty = false;
        _isRequiredTextEmpty = false;
        _isFilePatternInvalid = false;

        String filePattern = _normalize(_filePatternNode.value);
        // Once normalized, a whitespace-only pattern is empty and counts as missing.
        if (filePattern == null || filePattern.length() == 0) {
            _isFilePatternEmpty = true;
            _filePatternHoverTextNode.data = "You must specify a file pattern.";
        } else {
            try {
                new JSRegExp(filePattern);
            } catch (Exception e) {
                _isFilePatternInvalid = true;
                _filePatternHoverTextNode.data = "The specified file pattern is not a valid regular expression.";
            }
        }

        String requiredText = _normalize(_requiredTextNode.value);
        if (requiredText == null || requiredText.length() == 0) {
            _isRequiredTextEmpty = true;
        }

        // A true third argument adds "hidden", so the icon is hidden only when the pattern is
        // neither empty nor invalid.
        dojo.toggleClass(_invalidPatternIcon, "hidden", !_isFilePatternEmpty && !_isFilePatternInvalid);
        dojo.toggleClass(_invalidRequiredTextIcon, "hidden", !_isRequiredTextEmpty);
        return null;
    }

    /**
     * Removes leading whitespace only, so " abc " becomes "abc " and a whitespace-only string
     * becomes empty; null is returned as is.
     */
    private String _normalize(String value) {

        if (value != null) {
            return JSStrings.replace(value, new JSRegExp("^\\s+"), "");
        }
        return value;
    }

    /**
     * Shared path for key-ups and grid model changes; it does not revalidate.
     */
    private void _modelChanged() {
        _changesPending = true;
        notifyContentChanged();
    }

}
