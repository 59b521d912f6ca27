/*
 * Orders stream rows in a viewer alphabetically by their "name" value, using the case-sensitive
 * String.compareTo. Elements that are not JSONObject instances, or that lack a name, compare as
 * equal, which leaves their relative order to the viewer.
 */
package com.ibm.team.enterprise.metadata.ui.query.wizard;

import com.ibm.team.repository.common.json.JSONObject;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class StreamViewerSorter extends ViewerSorter {
    
    @Override
        public int compare(Viewer viewer, Object e1, Object e2) {

            String element1 = null;
            String element2 = null;
            
            if (e1 instanceof JSONObject) {
                element1 = (String) ((JSONObject) e1).get("name");
            }
            if (e2 instanceof JSONObject) {
                element2 = (String) ((JSONObject) e2).get("name");
            }
            if (element1 != null && element2 != null) {
                return element1.compareTo(element2);
            }
            return 0;
          }
}
