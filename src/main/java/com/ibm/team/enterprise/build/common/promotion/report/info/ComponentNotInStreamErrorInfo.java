/*
 * Error whose stored message is a template with two placeholders, the component name as {0} and
 * the stream name as {1}, bound again on each read.
 */
package com.ibm.team.enterprise.build.common.promotion.report.info;

import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IWorkspace;

import org.eclipse.osgi.util.NLS;

public class ComponentNotInStreamErrorInfo extends ErrorInfo {

    private final IWorkspace stream;
    private final IComponent component;

    public ComponentNotInStreamErrorInfo(String errorMessage, IComponent component , IWorkspace stream) {
        super(errorMessage);
        this.component = component;
        this.stream = stream;
    }
    
    @Override
    public String getErrorMessage() {
        // A missing component or stream becomes an empty string; for the template "{0} not in {1}"
        // with component "core" and no stream, the result is "core not in ".
        String compName="";
        String streamName="";
        if (component != null){
            compName = component.getName();
        }
        if (stream != null){
            streamName = stream.getName();
        }
        return NLS.bind(this.errorMessage, compName , streamName);
    }
}
