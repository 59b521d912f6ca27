/*
 * Holds a root-first list of process areas and a slash-joined label of their names, which toString
 * returns and PermissionsPickerModel uses as its settings key.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.filesystem.ide.ui.internal.util.TableUtil;
import com.ibm.team.process.common.IProcessArea;

import java.util.ArrayList;
import java.util.List;

public class ProcessAreaPath {

    List<IProcessArea> path;
	String pathLabel;

    public ProcessAreaPath(List<IProcessArea> path) {
        this.path = path;
        List<String> segments = new ArrayList<String>();
        for (IProcessArea processArea : path) {
            segments.add(processArea.getName());
        }
        // The label is built once, so later changes to the list or to area names do not change it.
        this.pathLabel = TableUtil.group(segments, "/", false); //$NON-NLS-1$
    }
    
    @Override
	public String toString() {
    	return pathLabel;
    }
    
}
