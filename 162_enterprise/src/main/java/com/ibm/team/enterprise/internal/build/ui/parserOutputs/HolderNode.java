/*
 * A leaf tree node that holds one build file and identifies it by the full path BuildReportUtil
 * builds from that file. toString prints the path in brackets, and equals compares two nodes only
 * by their paths, so two nodes whose build files give the same path are equal.
 */
package com.ibm.team.enterprise.internal.build.ui.parserOutputs;

import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildFile;

/**
 * Tree node which maintains a build file as its data object.
 *
 */
public class HolderNode extends LeafNode {
	
	public HolderNode(IBuildFile data) { super(data); }
	
	public HolderNode(IBuildFile data, TreeNode parent) {
        super(data, parent);
    }
    
    @Override
    public IBuildFile getData() { return (IBuildFile)super.getData(); }
    
    @Override
    public String toString() { 
    	final IBuildFile data = getData();
    	return new StringBuilder("BuildFile = [") //$NON-NLS-1$
    	    .append(BuildReportUtil.generateBuildFileFullPath(data))
    	    .append("]") //$NON-NLS-1$
    	    .toString();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) { return true; }
        if (obj == null) { return false; }
        // The exact class must match, so a subclass instance never equals a plain HolderNode.
        if (getClass() != obj.getClass()) { return false; }
        HolderNode other = (HolderNode)obj;
        
        final String otherFullPath = BuildReportUtil.generateBuildFileFullPath(other.getData());
        final String thisFullPath = BuildReportUtil.generateBuildFileFullPath(getData());
        // Two null paths count as equal; a null path never equals a non-null one.
        if (otherFullPath == null) {
            if (thisFullPath != null) { return false; }
        } else if (!otherFullPath.equals(thisFullPath)) { 
            return false;
        } 
    	return true;
    }
}
