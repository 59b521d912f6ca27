/*
 * Declares, as a @Stub, a search box widget configured through ScmSearchBoxParams. The parameters
 * hold the scopes as SearchEntry id, label and icon entries, a tooltip, default text and three
 * callbacks. ICallbackOnExecute receives the scope id and text along with locations and label
 * keys. ICallbackOnUpdate receives scope and text with success and error callbacks typed by
 * ScmPageController. ICallbackOnAdvanced takes no arguments.
 */
package com.ibm.team.scm.web.ui.internal.widgets;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.jazz.ui.SearchBox;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.scm.web.ui.internal.page.ScmPageController;

@Stub
public class ScmSearchBox extends SearchBox {
    public interface ICallbackOnExecute extends IJSFunction {
        void callbackOnExecute(String scopeId, String text, Object locations, Object labelKeys);
    }
    
    public interface ICallbackOnUpdate extends IJSFunction {
        void callbackOnUpdate(String scopeId, String text, ScmPageController.ISimpleLocksSearchActionCallback callback, ScmPageController.ISimpleLocksSearchActionErrorCallback errorCallback);
    }
    
    public interface ICallbackOnAdvanced extends IJSFunction {
        void callbackOnAdvanced();
    }
    
    public static class SearchEntry {
        public String id;
        public String label;
        public String icon;
    }

    
    public static class ScmSearchBoxParams extends _Widget._WidgetParameters {
        public ICallbackOnExecute onExecute;
        public ICallbackOnUpdate onUpdate;
        public ICallbackOnAdvanced onAdvanced;
        public SearchEntry[] scopes;
        public String tooltip;
        public String defaultText;
    };
    
    /**
     * Does nothing but pass the parameters on to SearchBox.
     */
    public ScmSearchBox(ScmSearchBoxParams args) {
        super(args);
    }

}
