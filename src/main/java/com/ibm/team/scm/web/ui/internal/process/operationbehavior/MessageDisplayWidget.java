/*
 * Shows a progress text and error messages for the operation behavior editors: plain text goes in
 * one template node and a MessageBox sits in the other. getJSError turns server exception data
 * into a JSError tagged with TYPE_SERVER_ERROR, carrying the original data as a nested property,
 * and showErrorMessage reads both back. Showing progress hides the current error, and showing an
 * error removes the progress text.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.scm.web.ui.internal.process.OperationBehaviorMessages;

public class MessageDisplayWidget extends _Widget implements _Templated {
    @InitializeInPrototype
    protected String templateString = "<div class=\"com-ibm-team-scm-web-process-operationbehavior-editorstyles\"><div class=\"progressMessage\" dojoAttachPoint=\"_progressMessageContainer\"></div><div dojoAttachPoint=\"_messageBoxContainer\"></div></div>";

    private Class<OperationBehaviorMessages> _messages = OperationBehaviorMessages.class;

    /**
     * Status codes stored in JSError.status, which _convert maps to MessageBox types.
     */
    public static final int TYPE_INFO = 0;
    public static final int TYPE_WARNING = 1;
    public static final int TYPE_ERROR = 2;
    public static final int TYPE_SERVER_ERROR = 3;

    public static final String NESTED_EXCEPTION_PROPERTY = "nestedException";

    private HTMLElement _progressMessageContainer;
    private HTMLElement _messageBoxContainer;

    private MessageBox _messageBox;

    public MessageDisplayWidget() {
    }

    @Override
    public void postCreate() {
        super.postCreate();

        this._messageBox = new MessageBox();

        dojo.place(this._messageBox.domNode, this._messageBoxContainer);
    }

    @Override
    public void destroy(boolean preserveDom) {
        // Nulling the box lets destroy run twice without destroying the box a second time.
        if (this._messageBox != null) {
            this._messageBox.destroy(preserveDom);
            this._messageBox = null;
        }
        super.destroy(preserveDom);
    }

    public static JSError getJSError(TeamRepositoryExceptionData tre) {
        JSError error = new JSError();

        // Stored as a property so that showErrorMessage can pass it on as the error object and
        // skip the stack trace.
        Properties.setProperty(error, NESTED_EXCEPTION_PROPERTY, tre);

        error.status = MessageDisplayWidget.TYPE_SERVER_ERROR;
        error.message = tre.message;

        return error;
    }

    public void showTeamRepositoryExceptionMessage(TeamRepositoryExceptionData tre) {

        this.hideProgressMessage();

        MessageBox.ShowMessageParams params = new MessageBox.ShowMessageParams();

        params.summary = tre.message;
        params.type = MessageBox.Type.Error;
        params.errorObject = tre;

        this._messageBox.showMessage(params);
    }

    public void showErrorMessage(JSError jsError) {

        this.hideProgressMessage();

        String[] ss = null;
        MessageBox.Detail[] details = null;

        String message = jsError.message;
        // A null message becomes an empty summary.
        if (message == null) {
            message = "";
        }

        Object nestedException = Properties.getProperty(jsError, NESTED_EXCEPTION_PROPERTY);

        details = JSArrays.create();

        // if a nestedException has been supplied then we don't display a stack trace in the client
        // otherwise just display the stack trace if available in the JSError.
        if (nestedException == null && Properties.isString(jsError, "stack")) {
            String stackTrace = (String) Properties.getProperty(jsError, "stack");
            ss = JSStrings.split(stackTrace, "\n");
            for (String element : ss) {
                JSArrays.push(details, new MessageBox.Detail(element), new MessageBox.Detail[] {});
            }
        }

        MessageBox.ShowMessageParams params = new MessageBox.ShowMessageParams();

        params.summary = message;
        params.type = this._convert(jsError.status);
        // if it is a server error then we want to set the details
        if (jsError.status == MessageDisplayWidget.TYPE_SERVER_ERROR) {
            if (details.length > 0) {
                params.details = details;
            }
        }
        if (nestedException != null) {
            params.errorObject = nestedException;
        }

        this._messageBox.showMessage(params);
    }

    public void showLoadingMessage() {
        this.showProgressMessage("Loading...");
    }

    public void showProgressMessage(String message) {
        this.hideErrorMessage();
        // dojo.Position.only replaces the container's content, so this method leaves at most one
        // text node there.
        dojo.place(dojo.doc.createTextNode(message), this._progressMessageContainer, dojo.Position.only);
    }

    public void hideProgressMessage() {
        // Removing the first child clears the text, since showProgressMessage leaves a single
        // node.
        if (this._progressMessageContainer.firstChild != null) {
            this._progressMessageContainer.removeChild(this._progressMessageContainer.firstChild);
        }
    }

    public void hideErrorMessage() {
        this._messageBox.hideMessage();
    }

    /**
     * TYPE_ERROR, TYPE_SERVER_ERROR and any unknown value all fall to the default and map to
     * Error.
     */
    private MessageBox.Type _convert(int type) {
        switch (type) {
        case TYPE_INFO:
            return MessageBox.Type.Info;
        case TYPE_WARNING:
            return MessageBox.Type.Warning;
        default:
            return MessageBox.Type.Error;
        }
    }
}
