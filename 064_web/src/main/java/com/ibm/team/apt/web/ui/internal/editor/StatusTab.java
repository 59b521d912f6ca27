/*
 * A plan editor tab that shows one Status in a message box. getDescriptor packs the status into
 * the descriptor parameters under a fixed key, and the constructor reads it back. postCreate
 * builds the box and renders the status; setStatus re-renders later, and destroy tears the box
 * down before the base tab.
 */
package com.ibm.team.apt.web.ui.internal.editor;

import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.jazz.ui.MessageBox.ShowMessageParams;
import com.ibm.jdojo.jazz.ui.MessageBox.Type;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.web.ui.editor.AbstractPlanEditorTab;
import com.ibm.team.apt.web.ui.editor.PlanEditorTabParameters;

public class StatusTab extends AbstractPlanEditorTab {

    /**
     * Shared by all StatusTab descriptors: the first call gets id "0" and the next "1", so each
     * descriptor made in this runtime has a distinct id.
     */
    private static int fgIdPool = 0;
    private static final String STATUS_PARAM = "status"; //$NON-NLS-1$
    
    private Status fStatus;
    private MessageBox fMessageBox;
    
    public static TabDescriptor getDescriptor(String label, Status status) {
        TabDescriptor result = new TabDescriptor();
        result.widgetClass = Types.getName(StatusTab.class);
        result.label = label;
        result.id = String.valueOf(fgIdPool++);
        result.parameters = new JSMap();
        result.parameters.put(STATUS_PARAM, status);
        return result;
    }
    
    public StatusTab(PlanEditorTabParameters params) {
        super(params);
        this.fStatus = (Status) params.parameters.get(STATUS_PARAM);
    }
    
    public void setStatus(Status status) {
        this.fStatus = status;
        update();
    }
    
    @Override public void postCreate(){
        domNode.style.paddingTop = "1em";
        fMessageBox = new MessageBox();
        domNode.appendChild(fMessageBox.domNode);
        update();
    }
    
    private void update(){
        // Severity maps to a box type: INFO and WARNING show as Info, ERROR and FATAL_ERROR as
        // Error, and any other severity as Ok. A null status hides the box.
        if (fStatus != null) {
            ShowMessageParams params = new ShowMessageParams();
            switch(fStatus.severity) {
            case INFO:
                params.type = Type.Info;
                break;
            case WARNING:
                params.type = Type.Info;
                break;
            case ERROR:
                params.type = Type.Error;
                break;
            case FATAL_ERROR:
                params.type = Type.Error;
                break;
            default:
                params.type = Type.Ok;
                break;
            }
            params.summary = fStatus.message;
            fMessageBox.showMessage(params);
        } else {
            fMessageBox.hideMessage();
        }
    }
    
    @Override public void destroy(boolean preserveDom){
        // The message box, whose node was appended in postCreate, is destroyed before the base
        // tab.
        fMessageBox.destroy(preserveDom);
        super.destroy(preserveDom);
    }
    
}
