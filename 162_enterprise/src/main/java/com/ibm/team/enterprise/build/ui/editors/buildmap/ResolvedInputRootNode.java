/*
 * Holds one top-level node of a resolved-inputs tree: a project and component pair, an optional
 * parent root node and a list of ResolvedInputNode children. The display label is built once in
 * the constructor and is the only text the node offers, in column 0. Equality compares project,
 * component, parent and children, and it recurses through the chain of parent nodes. The hash
 * mixes in project, parent and children but not the component name.
 */
package com.ibm.team.enterprise.build.ui.editors.buildmap;

import com.ibm.team.enterprise.build.common.buildreport.BuildReportConstants;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;

import java.util.List;

public class ResolvedInputRootNode {
    
    private String fProjectName = null;
    private String fComponentName = null;
    private ResolvedInputRootNode fParentNode = null;
    private List<ResolvedInputNode> fChildren = null;
    private String fName = null;
    
    public ResolvedInputRootNode(String projectName, String componentName, List<ResolvedInputNode> children){
        this.fProjectName = projectName;
        this.fComponentName = componentName;
        // The label is fixed here, and no setter exists for project or component, so it always
        // matches them. For project "app" and component "core" it reads "app(core)". A null part
        // appears as the text "null".
        this.fName = fProjectName + "(" + fComponentName + ")";
        this.fChildren = children;
    }
    
    public ResolvedInputRootNode getParentNode(){
        return fParentNode;
    }
    
    public void setParentNode(ResolvedInputRootNode parenetNode){
        this.fParentNode = parenetNode;
    }
    /**
     * Return the column text for the specified column index.
     * @param columnIndex index of the column whose text is desired, zero-based
     * @return String text the column for the specified column index, or null for any column other than 0
     */
    public String getColumnText(int columnIndex) {
        String result = null;
        // Any index other than 0 gives null, so columns after the first stay blank for a root
        // node.
        if (columnIndex == 0) {
            result = fName;
        }
        return result;
    }
    
    public String getProjectName(){
        return fProjectName;
    }
    
    public String getComponentName(){
        return fComponentName;
    }
    
    public List<ResolvedInputNode> getChildren(){
        return fChildren;
    }
    
    public void setChildren(List<ResolvedInputNode> children){
        this.fChildren = children;
    }
    
    public int hashCode() {
        int result = BuildReportConstants.HASHCODE_INITIAL;
        result = BuildReportUtil.hashCode(result, fProjectName);
        result = BuildReportUtil.hashCode(result, fParentNode);
        result = BuildReportUtil.hashCode(result, fChildren);
        return result;
    }
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        boolean result = false;
        if (obj instanceof ResolvedInputRootNode) {
            ResolvedInputRootNode leafNode = (ResolvedInputRootNode)obj;
            // Each of the four fields matches when both sides are null or when this side's value
            // equals the other's. The parent test calls equals on the parent, so the comparison
            // walks up the whole parent chain.
            if (      ((fProjectName == null && leafNode.getProjectName() == null) || (fProjectName != null && fProjectName.equals(leafNode.getProjectName())))
                   && ((fComponentName == null && leafNode.getComponentName() == null) || (fComponentName != null && fComponentName.equals(leafNode.getComponentName())))
                   && ((fParentNode == null && leafNode.getParentNode() == null) || (fParentNode != null && fParentNode.equals(leafNode.getParentNode())))
                   && ((fChildren == null && leafNode.getChildren() == null) || (fChildren != null && fChildren.equals(leafNode.getChildren())))) {
                   result = true;
               }
        }
        
        return result;
    }
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Parts are appended only when present, and an empty project name is skipped, so the
        // result may begin with " | ".
        if (fProjectName != null && fProjectName.length() > 0) {
            builder.append("Name: ").append(fProjectName);
        }
        if (fParentNode != null) {
            // Only the parent's column-0 label is printed, not its full toString, so the parent's
            // own children are not written out here.
            builder.append(" | Parent Node: ").append(fParentNode.getColumnText(0));
        }
        if (fChildren != null && fChildren.size() > 0) {
            builder.append(" | Children Nodes [");
            for (ResolvedInputNode child : fChildren) {
                builder.append("\n{");
                builder.append(child);
                builder.append("}");
            }
            builder.deleteCharAt(builder.length() - 1);
            builder.append("\n]");
        }
        return builder.toString();
    }

    
}
