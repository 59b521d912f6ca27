package com.ibm.team.calm.foundation.web.calmdialogs;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.jazz.ui.Dialog;
import com.ibm.jdojo.jazz.ui.RemoteChooserContainer;
import com.ibm.jdojo.jazz.ui.StyledBox;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.JavaScriptException;
import com.ibm.jdojo.lang.reflection.Functions;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSNumbers;

/**
 * Remote picker to select items to be stored in an attribute of another item.
 * 
 */
public class RemoteItemPicker extends _Widget {

    /**
     * The various parameters which define the behavior of the RemoteItemPicker
     * widget.
     */
    public static class RemoteItemPickerParameters extends _Widget._WidgetParameters {
        public Node parentElement;
        public String dialogTitle; // MANDATORY
        public String secondaryTitle; // OPTIONAL
        public Dialog.DialogParameters pickerDialogParameters;// OPTIONAL : used as the base for the dialog
                                                              // parameters, titles, sizes and content are
                                                              // still set by the picker
        public String pickerURL; // MANDATORY
        public String width; // OPTIONAL
        public String height; // OPTIONAL
        public String namespace; // MANDATORY, "oslc" selects OSLC2 mode, "oslc_rm" also accepts the older RM result keys
        public IPickerResultCallback onOk;// MANDATORY
    }

    /**
     * A single item selected in the remote picker.
     */
    public static class PickerResult {
        public String url;
        public String label;
    }

    public interface IPickerResultCallback extends IJSFunction {
        /**
         * Called with the items selected in the remote picker.
         */
        void onResult(PickerResult[] results);
    }

    // DialogParameters
    public String dialogTitle;
    public String secondaryTitle;

    public Dialog.DialogParameters pickerDialogParameters;

    // Picker URL
    public String pickerURL;

    public String width;
    public String height;

    public String namespace;
    public IPickerResultCallback onOk;

    // Dialog
    private Dialog floatingPane;

    // Select content
    private RemoteChooserContainer dialogContent;

    private HTMLElement fContainerElement;

    /**
     * The required parameters are checked on args, so a missing one throws before the widget is
     * used. width and height are not checked.
     */
    public RemoteItemPicker(RemoteItemPickerParameters args) {
        super(args);
        if (args.dialogTitle == null) {
            throw new JavaScriptException("Missing 'dialogTitle'");
        }
        if (args.namespace == null) {
            throw new JavaScriptException("Missing 'namespace'");
        }
        if (args.pickerURL == null) {
            throw new JavaScriptException("Missing 'pickerURL'");
        }
        if (args.onOk == null) {
            throw new JavaScriptException("Missing 'onOk'");
        }
    }

    public void postCreate() {
        String frameSrc = pickerURL;

        // Create the dialog content and bind events.
        RemoteChooserContainer.RemoteChooserContainerParameters frameContainerArgs = new RemoteChooserContainer.RemoteChooserContainerParameters();
        frameContainerArgs.remoteLocation = frameSrc;
        // Only exactly "oslc" selects OSLC2. Every other namespace, "oslc_rm" included, uses
        // OSLC1.
        frameContainerArgs.mode = "oslc".equals(namespace) ? RemoteChooserContainer.Mode.OSLC2 : RemoteChooserContainer.Mode.OSLC1;
        frameContainerArgs.onData = (RemoteChooserContainer.IOnDataCallback)Functions.getFunction(this, "_onData");
        frameContainerArgs.onResize = (RemoteChooserContainer.IResizeCallback)Functions.getFunction(this, "_onResize");

        this.dialogContent = new RemoteChooserContainer(frameContainerArgs);

        // Create the dialog container
        fContainerElement = (HTMLElement)BrowserEnvironment.window.document.createElement(HTMLTags.DIV);
        fContainerElement.appendChild(this.dialogContent.domNode);
        dojo.style(fContainerElement, "width", this.width);
        dojo.style(fContainerElement, "height", this.height);

        // Calculate the correct widths and heights of the layouts
        Dialog.DialogParameters floatingPaneParams = this.pickerDialogParameters != null ? this.pickerDialogParameters : new Dialog.DialogParameters();
        floatingPaneParams.primaryTitle = this.dialogTitle;
        floatingPaneParams.secondaryTitle = this.secondaryTitle;
        // IE 7 and older get explicit dialog sizes a little larger than the content. Other
        // browsers get empty sizes, so the dialog follows its content.
        if (dojo.isIE() && dojo.isIE <= 7.0) {
            floatingPaneParams.height = add(height, 5);
            floatingPaneParams.width = add(width, 7);
        } else {
            floatingPaneParams.height = "";
            floatingPaneParams.width = "";
        }
        floatingPaneParams.contentNode = fContainerElement;

        /**
         * Focus the last node of the chooser content, except on IE.
         */
        if (!dojo.isIE()) {
            floatingPaneParams.focusNode(this.dialogContent.domNode.lastChild);
        }

        // The field is cleared before destroy(false), so destroy does not also destroy the dialog
        // that is closing.
        floatingPaneParams.onClose = new StyledBox.IStyledBoxCallback() {
            public boolean invoke() {
                floatingPane = null;
                destroy(false);
                return true;
            }
        };
        this.floatingPane = new Dialog(floatingPaneParams);
    }

    /**
     * Adds incr to a "px" or "em" size and keeps the unit; other units come back unchanged.
     * Example: add("400px", 7) gives "407px".
     */
    private String add(String size, int incr) {
        size = dojo.trim(size);
        if (endsWith(size, "px")) {
            int val = JSNumbers.parseInt(size.substring(0, size.length() - 2)) + incr;
            return String.valueOf(val) + "px";
        } else if (endsWith(size, "em")) {
            double val = JSNumbers.parseInt(size.substring(0, size.length() - 2)) + incr / 10;
            return String.valueOf(val) + "em";
        }
        return size;
    }

    /**
     * Caps a "px" or "em" size at max pixels, but only when max is at least min. An em is counted
     * as 10px here, so "80em" is 800 and is replaced by a px value. Any other unit is returned
     * unchanged.
     */
    private String limitToMax(String size, int max, int min) {
        size = dojo.trim(size);
        if (endsWith(size, "px")) {
            int pixels = JSNumbers.parseInt(size.substring(0, size.length() - 2));
            if (pixels > max && max >= min) {
                return String.valueOf(max) + "px";
            }
        } else if (endsWith(size, "em")) {
            int pixels = JSNumbers.parseInt(size.substring(0, size.length() - 2)) * 10;
            // don't check if we max below the min... since this scenario the local viewport is currently smaller than we
            // would like.
            if (pixels > max && max >= min) {
                return String.valueOf(max) + "px";
            }
        }
        return size;
    }

    private boolean endsWith(String str, String end) {
        if (str.indexOf(end) == str.length() - end.length()) {
            return true;
        }
        return false;
    }

    /**
     * Called by the remote chooser when its content asks for a new size. A null width or height
     * leaves that dimension as it is. The dialog is positioned again afterwards so it stays placed
     * correctly at the new size.
     */
    protected void _onResize(String width, String height) {
        dijit.ViewportDescription viewport = dijit.getViewport();

        if (width != null) {
            // ensure dialog can always be seen
            width = limitToMax(width, viewport.w - 40, 300);
            if (dojo.isIE() && dojo.isIE <= 7.0) {
                this.floatingPane.setWidth(add(width, 7));
            } else {
                dojo.style(fContainerElement, "width", width);
                // Clearing the dialog's explicit width lets it follow the container element sized
                // just above.
                this.floatingPane.setWidth((String)Undefined.VALUE());
            }
        }

        if (height != null) {
            // ensure dialog can always be seen
            height = limitToMax(height, viewport.h - 40, 300);
            if (dojo.isIE() && dojo.isIE <= 7.0) {
                this.floatingPane.setHeight(add(height, 5));
            } else {
                dojo.style(fContainerElement, "height", height);
                this.floatingPane.setHeight((String)Undefined.VALUE());
            }
        }

        this.floatingPane.updatePosition(null);
    }

    /**
     * Handles the selection data sent by the remote chooser.
     */
    protected void _onData(String data) {
        // The dialog is closed before the data is parsed, so it closes even when the data holds no
        // usable results.
        this.floatingPane.close(null);

        // Empty data means nothing was selected, and onOk is not called.
        if (data.length() != 0) {
            JSMap<String> response = (JSMap<String>)dojo.fromJson(data);

            String resourceKey = "rdf:resource";
            String labelKey = this.namespace + ":label";

            // assume it's the new oslc namespace
            Object newItemsElem = response.get(this.namespace + ":results");

            // if it's not how about the older one?
            if (!dojo.isArray(newItemsElem) && "oslc_rm".equals(this.namespace)) {
                newItemsElem = response.get("http://open-services.net/xmlns/rm/1.0/web/results");
                resourceKey = "http://www.w3.org/1999/02/22-rdf-syntax-ns#resource";
                labelKey = "http://www.w3.org/2000/01/rdf-schema#label";
            }

            // If no results array is found, onOk is not called. An empty array still calls it,
            // with no items.
            if (dojo.isArray(newItemsElem)) {
                JSMap<String>[] newItems = (JSMap<String>[])newItemsElem;

                JSArray<PickerResult> result = JSArray.create();
                if (newItems.length > 0) {
                    for (int i = 0; i < newItems.length; i++) {
                        JSMap<String> item = newItems[i];
                        PickerResult elem = new PickerResult();
                        elem.url = item.get(resourceKey);
                        elem.label = item.get(labelKey);
                        result.push(elem);
                    }
                }

                this.onOk.onResult((PickerResult[])result.toArray());
            }
        }
    }

    /**
     * By default, this widget implementation will destroy the the DOM nodes defined for
     * this widget. However, this behavior will not destroy nodes which have been placed
     * "into" this widget, such as the content of a layout widget. Instead, a concrete
     * implementation of _Widget should override this method, and invoke <tt>destroy()</tt>
     * on the child widgets of this widget. Do not manually remove nodes here.
     * 
     * See Also: The _Widget.postCreate() method for context on construction.
     */
    public void destroy(boolean preserveDom) {
        // Each field is nulled after it is destroyed, so a second call, such as one reached
        // through onClose, skips those parts.
        if (this.floatingPane != null) {
            this.floatingPane.destroy(preserveDom);
            this.floatingPane = null;
        }
        if (this.dialogContent != null) {
            this.dialogContent.destroy(preserveDom);
            this.dialogContent = null;
        }
        super.destroy(preserveDom);
    }

}
