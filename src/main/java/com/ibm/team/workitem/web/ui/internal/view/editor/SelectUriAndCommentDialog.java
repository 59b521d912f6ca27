/*
 * Declares the interface of a dialog that asks for a URI and a comment. Callers pass OK and cancel
 * callbacks in its parameters, and OK delivers a DialogResult holding both values. The class is
 * marked @Stub and its constructor has no body.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class SelectUriAndCommentDialog extends _Widget
{
    public interface IOnOkCallback extends IJSFunction
    {
        void onOk(DialogResult info);
    }
    
    public interface IOnCancelCallback extends IJSFunction
    {
        void onCancel();
    }
    
    public static class SelectUriAndCommentDialogParameters extends _WidgetParameters
    {
        public IOnOkCallback onOk;
        public IOnCancelCallback onCancel;
    }

    /**
     * Value passed to the OK callback.
     */
    public static class DialogResult
    {
        public String uri;
        public String comment;
    }
    
    public SelectUriAndCommentDialog(SelectUriAndCommentDialogParameters params)
    {
        
    }
}
