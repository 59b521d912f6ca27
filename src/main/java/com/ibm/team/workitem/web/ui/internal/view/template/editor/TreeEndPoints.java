/*
 * Holds the three link endpoint ids (children, dependsOn and related) and tells whether a given id
 * is one of them by looking it up in an array.
 */
package com.ibm.team.workitem.web.ui.internal.view.template.editor;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;

public class TreeEndPoints extends DojoObject {
    
    static final String CHILDREN_ENDPOINT_ID = "children"; //$NON-NLS-1$
    static final String DEPENDSON_ENDPOINT_ID = "dependsOn"; //$NON-NLS-1$
    static final String RELATED_ENDPOINT_ID = "related"; //$NON-NLS-1$

    private static final String[] endPointIds = {CHILDREN_ENDPOINT_ID, DEPENDSON_ENDPOINT_ID, RELATED_ENDPOINT_ID };
    /**
     * Any id outside the three constants gives false.
     */
    public static boolean isTreeEndpointId(String endPointId){
        if(JSArrays.indexOf(endPointIds, endPointId) != -1) {
            return true;
        }
        return false;
    }
}
