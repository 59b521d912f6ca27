/*
 * Filters the build report tree by a text pattern. It keeps nodes whose text in any search column
 * matches. For the other tree nodes it builds new nodes that hold only their matching descendants.
 * The public filter handles the top-level array, and the private overload recurses through child
 * lists. The prefix and failed flags go to each node when it renders column text for matching, so
 * they must be set before filter is called to affect the result.
 */
package com.ibm.team.enterprise.build.ui.editors.result;

import com.ibm.team.enterprise.build.ui.editors.result.internal.BuildReportTreeNode;
import com.ibm.team.enterprise.build.ui.editors.result.internal.IBuildReportNode;
import com.ibm.team.enterprise.common.common.utils.StringMatcher;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BuildReportContentFilter {
    private String pattern;
    private StringMatcher matcher;
    private ArrayList<Integer> searchColumn;
    private String fResourcePrefix = null;
    private boolean fRemovePrefix = false;
    private boolean fIsFailed = false;
    
    public BuildReportContentFilter(String pattern, ArrayList<Integer> columns, String resourcePrefix){
        this.pattern = pattern;
        // The pattern is wrapped in "*" on both sides, so "abc" becomes "*abc*". setPattern
        // repeats the same wrapping.
        matcher = new StringMatcher("*" + pattern + "*", true, false); //$NON-NLS-1$ //$NON-NLS-2$
        setSearchColumn(columns);
        this.fResourcePrefix = resourcePrefix;
    }
    public String getPattern() {
        return pattern;
    }
    public void setPattern(String pattern) {
        this.pattern = pattern;
        matcher = new StringMatcher("*" + pattern + "*", true, false); //$NON-NLS-1$ //$NON-NLS-2$
    }
    /**
     * Keeps the nodes that match the pattern, plus copies of the other nodes
     * holding only their matching descendants.
     * 
     * @param inputNodes
     * @return
     */
    public BuildReportTreeNode[] filter(BuildReportTreeNode[] inputNodes) {
        LinkedList<BuildReportTreeNode> output = new LinkedList<BuildReportTreeNode>();
        
        for(BuildReportTreeNode node : inputNodes){
            // A matching top-level node is kept as the same object with all its children, while
            // deeper matches are cloned.
            if(selected(node)){
                output.add(node);
                
            }else{
                // A non-matching node survives only through its matching descendants. If none
                // match, it is dropped.
                List<IBuildReportNode> children = filter(node.getChildren());                
                if(children.size() > 0){
                    for(IBuildReportNode child:children){
                        // Each kept child is pointed at the source node before being placed under
                        // the new node built below.
                        child.setParentNode(node);
                    }
                    // The rebuilt node gets a null first argument and copies only the project and
                    // component name from the source.
                    BuildReportTreeNode filteredNode = new BuildReportTreeNode(null, 
                                                                               node.getProjectName(),
                                                                               node.getComponentName(),
                                                                               children);
                    output.add(filteredNode);
                }                
            }
        }
        return output.toArray(new BuildReportTreeNode[output.size()]);
    }
    private List<IBuildReportNode> filter(List<IBuildReportNode> inputNodes){
        List<IBuildReportNode> output = new LinkedList<IBuildReportNode>();
        for(IBuildReportNode node : inputNodes){
            if(selected(node)){
                try {
                    // A node whose clone fails is logged and left out of the output.
                    output.add(node.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }else{
                // Only tree nodes are searched further. A non-matching node of any other kind is
                // dropped.
                if(node instanceof BuildReportTreeNode){
                    List<IBuildReportNode> children = filter(node.getChildren());                
                    if(children.size() > 0){
                        for(IBuildReportNode child:children){
                            child.setParentNode(node);
                        }
                        BuildReportTreeNode filteredNode = new BuildReportTreeNode(null, 
                                                                                   ((BuildReportTreeNode)node).getProjectName(),
                                                                                   ((BuildReportTreeNode)node).getComponentName(),                                                                                   
                                                                                   children);
                        output.add(filteredNode);
                    }
                }
            }
        }
        return output;
    }
    
    protected boolean selected(IBuildReportNode node){
        boolean isMatch = false;
        // Columns are tried in list order and the loop stops at the first match. An empty list
        // selects nothing.
        for (Integer columnIndex : searchColumn) {
            isMatch = CompareOperator.matches(this.matcher, node.getColumnText(columnIndex, fRemovePrefix, fResourcePrefix, fIsFailed));
            if (isMatch) {
                break;
            }
        }
        
        return isMatch;
    }
    public ArrayList<Integer> getSearchColumn() {
        return searchColumn;
    }
    public void setSearchColumn(ArrayList<Integer> searchColumn) {        
        this.searchColumn = searchColumn;
    }
    public void setRemovePrefix(boolean removePrefix) {
        this.fRemovePrefix = removePrefix;
    }
    
    public void setFailed(boolean isFailed) {
        this.fIsFailed = isFailed;
    }
    /**
     * Matches non-empty content against the pattern.
     */
    public static class CompareOperator {
        public static boolean matches(StringMatcher pattern, String content) {
            // Null or empty text never matches, whatever the pattern.
            if (pattern == null || content == null || content.length() <= 0) {
                return false;
            }
            return pattern.match(content);
        }
    }
}
