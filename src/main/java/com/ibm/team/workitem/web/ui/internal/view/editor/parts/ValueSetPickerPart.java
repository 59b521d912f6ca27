package com.ibm.team.workitem.web.ui.internal.view.editor.parts;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLInputElement;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.rtc.foundation.web.ui.widgets.StatusIndicator;
import com.ibm.team.workitem.web.client.dtos.ContentDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.internal.IAttributeListener;
import com.ibm.team.workitem.web.ui.internal.view.common.ImagePool;
import com.ibm.team.workitem.web.ui.internal.view.editor.itempicker.IPickerProvider;

/**
 * A part which will render a text with a button.
 * The button can be used to show a picker which will fetch the data from a value source.
 */
public class ValueSetPickerPart extends AbstractAttributePart implements _Templated {

    public static class ValueSetPickerParams extends AbstractAttributePart.AbstractAttributePartParams {
    }

    private static final String READ_ONLY_CLASS = "ReadOnly";
    private static final String STATIC_READ_ONLY_CLASS = "StaticReadOnly";
    private static final String ALLOW_ANY_VALUE_CLASS = "AllowAnyValue";

    private static final ImageSource EDIT_ICON = ImagePool.ROWEDIT;
    private static final ImageSource DELETE_ICON = ImagePool.DELETE;

    @InitializeInPrototype private final String templatePath = dojo.moduleUrl("com.ibm.team.workitem.web", "ui/internal/view/editor/templates/ValueSetPickerPart.html");
    private HTMLElement _status;
    private HTMLInputElement _value;
    private HTMLInputElement _readOnlyValue;
    private HTMLElement _buttons;
    private Button[] _buttonWidgets = new Button[2];
    private StatusIndicator _statusIndicator;
    private String _selectImageSrc;
    private String _clearImageSrc;
    private ConnectHandle _selectButtonHandler;
    private ConnectHandle _clearButtonHandler;

    /**
     * Construct a ValueSetPickerPart
     * @param parameters the part parameters.
     */
    public ValueSetPickerPart(ValueSetPickerParams parameters) {
        super(parameters);
    }

    /**
     * postCreate
     * Create the GUI of the picker.
     */
    @Override
    public void postCreate() {
        /* Call base class post creation hook */
        super.postCreate();

        /* Initialize the rendered value */
        this.setRenderedValue((String)this.getValue());

        /* Create the select button */
        Button.ButtonParameters params = new Button.ButtonParameters();
        params.imgClass = Sprites.cssClassName(EDIT_ICON);
        params.title = "Select a value from a list"; //$NON-NLS-1$
        // Index 0 is the select button and index 1 the clear button; setReadOnly addresses them by
        // these indexes.
        this._buttonWidgets[0] = new Button(params);
        // The handle is kept so destroy can disconnect it.
        this._selectButtonHandler = this.connect(this._buttonWidgets[0], "onClick", new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                ValueSetPickerPart.this._openDialog();
            }
        });
        this._buttons.appendChild(this._buttonWidgets[0].domNode);

        /* Create a delete button / image */
        params = new Button.ButtonParameters();
        params.imgClass = Sprites.cssClassName(DELETE_ICON);
        params.title = "Clear the value";
        this._buttonWidgets[1] = new Button(params);
        this._clearButtonHandler = this.connect(this._buttonWidgets[1], "onClick", new IEventHandler<MouseEvent>() {
            public void handle(MouseEvent event) {
                ValueSetPickerPart.this._clearText();
            }
        });
        this._buttons.appendChild(this._buttonWidgets[1].domNode);

        /* Create a status indicator. */
        this._statusIndicator = new StatusIndicator();
        dojo.place(this._statusIndicator.domNode, this._status);

        // Add appropriate CSS classes as needed
        if (getBooleanProperty(PresentationProperty.ALLOW_ANY_VALUE)) {
            dojo.addClass(this.domNode, ALLOW_ANY_VALUE_CLASS);
        }

        if (getBooleanProperty(PresentationProperty.READ_ONLY)) {
            dojo.addClass(this.domNode, STATIC_READ_ONLY_CLASS);
        }
    }

    /**
     * Set the rendered value.
     * @param value The value that should be rendered.
     */
    private void setRenderedValue(String value) {
        // Writes only the input; the model is updated separately in _textChanged.
        this._value.value = value;
    }

    /**
     * destroy
     * @param preserveDOM True if the DOM should be preserved. False if not.
     */
    @Override
    public void destroy(boolean preserveDOM) {
        super.destroy(preserveDOM);

        if (this._statusIndicator != null) {
            this._statusIndicator.destroy(preserveDOM);
            this._statusIndicator = null;
        }

        if (this._selectButtonHandler != null) {
            this.disconnect(this._selectButtonHandler);
            this._selectButtonHandler = null;
        }

        if (this._clearButtonHandler != null) {
            this.disconnect(this._clearButtonHandler);
            this._clearButtonHandler = null;
        }

        /* Destroy buttons. */
        for (Button b : this._buttonWidgets) {
            // Slots are filled only in postCreate, so a part destroyed before then has null
            // entries.
            if (b != null) {
                b.destroy(preserveDOM);
            }
        }
    }

    /**
     * Handler for the dialogClose event.
     */
    private void _onDialogClosed(final String newValue) {
        // null means the dialog closed without a choice. A value equal to the shown one is
        // ignored, so clearing an already empty field writes nothing to the model.
        if ((newValue == null) || (newValue.equals(this._value.value))) {
            return;
        }

        this.setRenderedValue(newValue);
        this._textChanged();
    }

    /**
     * Open the dialog.
     */
    private void _openDialog() {
        this._value.focus();

        // Captured for use inside the close callback.
        final ValueSetPickerPart self = this;

        ValueSetPickerContent.ValueSetParam pickerParameters = new ValueSetPickerContent.ValueSetParam();
        pickerParameters.workingCopy = getWorkItemCopy();
        pickerParameters.attributeId = this._attributeId;
        pickerParameters.attributeLabel = this.getAttribtueLabel();
        pickerParameters.currentValue = this._value.value;
        pickerParameters.onCloseCallback = new IPickerProvider.IOnCloseCallback() {
            public void onClose(JSArray<IPickerProvider.ModifiedItem> value) {
                String idValue = null;
                // Only the first selected entry is used, and its itemId becomes the new value.
                if (value != null && value.get(0) != null) {
                    idValue = value.get(0).itemId;
                }
                self._onDialogClosed(idValue);
            }
        };

        new ValueSetPickerContent(pickerParameters);
    }

    /**
     * Clear the value associated with the part.
     */
    private void _clearText() {
        // Goes through the same path as a dialog choice, so an already empty value does nothing.
        this._onDialogClosed("");
    }

    /**
     * Handler for the text changed.
     */
    private void _textChanged() {
        this.setValue(this._value.value);
        // Validation uses the working copy's rule for this attribute only.
        this._statusIndicator.setStatus(this.getWorkItemCopy()._validate(this._attributeId));
    }

    /**
     * Set the read only status.
     * @param isReadOnly True if the picker is read-only. False if not.
     */
    @Override
    public void setReadOnly(boolean isReadOnly) {
        /* Update the domNode */
        if (isReadOnly) {
            dojo.addClass(this.domNode, READ_ONLY_CLASS);
        } else {
            dojo.removeClass(this.domNode, READ_ONLY_CLASS);
        }

        /* Enable/disable the buttons */
        this._buttonWidgets[0].setEnabled(!isReadOnly);
        this._buttonWidgets[1].setEnabled(!isReadOnly);

        /* Enable/disable the _value DOM node. */
        this._value.disabled = isReadOnly;
    }

    /**
     * The description of the method will be inherited form the base class.
     */
    @Override
    protected void handleAttributeValueChanged(IAttributeListener.AttributeChangeEvent event) {
        ContentDTO value = (ContentDTO)event.attributeValue;
        // An outside change is shown and, when it differs from the shown text, written back
        // through setValue and revalidated like a picked value.
        this._onDialogClosed(value.content);
    }

    /**
     * There is no dependency on any attribute.
     * The description of the method will be inherited form the base class.
     */
    @Override
    protected void handleAttributeDependencyChanged(IAttributeListener.AttributeChangeEvent event) {
        //Nothing to do
    }

    /**
     * Nothing to do here.
     * The description of the method will be inherited form the base class.
     */
    @Override
    protected void handleValueSetChanged(UIItemDTO[] uiItemDTOs) {
        //Nothing to do
    }
}
