package com.ibm.team.workitem.web.ui.internal.view.editor.itempicker;

import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.api.model.Item;

/**
 * The interface for picker contributions that implement a function for launching the item picker.
 *
 * This API is NOT the picker implementation. This API is for the code that manages
 * pickers. The rich client backing the web client provides pickers to the web client
 * through this API but if a picker is implemented inside the web client the web client
 * will use this API to call that picker's launch code
 * 
 * @ibm-not-implement
 */
public interface IPickerProvider {

    /**
     * Launch the picker
     * 
     * The picker provider must call the callback when the user has finished making a selection in the widget
     * and dialog as opposed to invoking the callback if the user closes the dialog by hitting 'Close', the
     * escape button, clicking the 'X' etc.
     * 
     * @param pickerParameters       The parameters for launching the picker, most notably an id to identify the picker
     * @param onPickerClosedCallback The callback function that the picker must call when it completes
     */
    void openDialog(PickerContext pickerParameters, IJSFunction onPickerClosedCallback);

    /**
     * Takes no arguments; it only signals that the picker has finished.
     */
    public interface IOnPickerClosedCallback extends IJSFunction {
        void onPickerClosed();
    }
    
    /* Contains the necessary parameters for this provider to obtain the information
     * needed by the provided picker.
     */
    @SuppressWarnings("all")
    public static class PickerContext {
        public PickerDelegate.PickerId id;
        public String projectAreaId;
        public String attributeLabel;
        public boolean allowMultiples;
        public CallBacks.ICallback<String> allowsNew;
        public boolean useModel ;
        /**
         * Lists values the picker is to leave out.
         */
        public String[] exclusionList;
        
        public native PickerContext id(PickerDelegate.PickerId id);
        public native PickerContext projectAreaId(String projectAreaId);
        public native PickerContext attributeLabel(String attributeLabel);
        public native PickerContext allowMultiples(boolean allowMultiples);
        public native PickerContext allowsNew(CallBacks.ICallback<String> allowsNew);
        public native PickerContext useModel(boolean useModel);
        public native PickerContext exclusionList(String[] exclusionList);
        
    }
    
    /**
     * A dto that represents the item the user selected in the picker with the following fields:
     * "itemId" string item id
     * "name"   string name to be displayed for this item
     * "url"    url to the item's definition
     */
    public static class ModifiedItem {
        public String itemId;
        public String name;
        public String url;
    }
    
    /**
     * Interface calling back when the dialog is closed. Function passed as argument while
     * creating {@link AbstractFilteredListDialog} widget is called with an 
     * {@link IPickerProvider.ModifiedItem} array.
     *
     * @ibm-not-implement
     */
    public interface IOnCloseCallback extends IJSFunction {
        /**
         * On cancel, items is an empty array from AbstractFilteredListDialog and null from
         * ContributorItemPicker, so implementations must handle both.
         */
        void onClose(JSArray<IPickerProvider.ModifiedItem> items);
    }

    /**
     * Interface calling back when the dialog is closed.
     * <p>Function passed as argument while creating {@link AbstractFilteredListDialog} 
     * widget is called with array of {@link ModifiedItem}. {@link ModifiedItem} only
     * has item id. For lookup like "blocks", we also need to have the work item id to
     * create the link in the UI, so we will call this callback with Item array
     *
     * @ibm-not-implement
     */
    public interface IOnCloseCallback2 extends IJSFunction {
        /**
         * Same as IOnCloseCallback, but receives full Item objects instead of ModifiedItem.
         */
        void onClose(Item[] items);
    }

}
