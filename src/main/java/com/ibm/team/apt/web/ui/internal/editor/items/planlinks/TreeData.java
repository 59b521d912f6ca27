package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

/**
 * Plain data for one tree node: a label and its child nodes.
 */
public class TreeData
{
    /** The name of the node */
    public String label;


    public native TreeData children(TreeData[] children);
    
    public TreeData(String label)
    {
    }
    

    /** Array of children */
    public TreeData[] children;

}
