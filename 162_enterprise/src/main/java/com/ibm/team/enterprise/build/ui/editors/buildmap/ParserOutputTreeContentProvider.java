/*
 * Feeds a JFace tree viewer from an array of ParserOutputNode roots, expanding each output node
 * into its children list and treating source nodes as leaves. When new input arrives, it selects
 * the first root through the viewer given to the constructor, or clears the selection if the array
 * is empty. dispose drops that viewer reference. Parents come from each output node's stored
 * parent link.
 */
package com.ibm.team.enterprise.build.ui.editors.buildmap;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the parser outputs tree view on the buildmap view.
 *
 */
public class ParserOutputTreeContentProvider implements ITreeContentProvider
{
    private TreeViewer fTreeView = null;

    public ParserOutputTreeContentProvider(TreeViewer treeView) {
        this.fTreeView =  treeView;
    }


    public void dispose()
    {
        fTreeView = null;
    }

    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
        // Only ParserOutputNode arrays change the selection; any other input leaves the current
        // selection as it is.
        if (newInput != null
          && newInput instanceof ParserOutputNode[])
        {
          ParserOutputNode[] roots = (ParserOutputNode[])newInput;
          if (roots.length > 0)
          {
              this.fTreeView.setSelection(new StructuredSelection(roots[0]));
          }
          else
          {
              this.fTreeView.setSelection(new StructuredSelection());
          }
        }
    }


    public Object[] getElements(Object inputElement)
    {
        // The input must be an array of IParserOutputNode; any other input fails this cast at run
        // time.
        return (IParserOutputNode[]) inputElement;
    }


    public Object[] getChildren(Object parentElement)
    {   
        if (parentElement instanceof ParserOutputNode)
        {
            ParserOutputNode node = (ParserOutputNode)parentElement;
            List<IParserOutputNode> children = node.getChildren();
            // An empty list yields null rather than an empty array; the node's getChildren creates
            // its list if needed, so size can be read directly.
            if (children.size() == 0)
            {
                return null;
            }
            else
            {
                return children.toArray();
            }
        }
        else
        {
            return null;
        }
    }

    
    public Object getParent(Object element)
    {
        Object result = null;
        
        // A parent is looked up only for output nodes; any other element, including a source node,
        // gets null.
        if (element instanceof ParserOutputNode)
        {
            result = ((ParserOutputNode)element).getParentNode();
        }
        
        return result;
    }


    public boolean hasChildren(Object element)
    {
        // Starts as true, so any element type not matched below is shown as expandable.
        boolean result = true;
        
        if (element instanceof ParserOutputNode)
        {
            ParserOutputNode node = (ParserOutputNode)element;
            List<IParserOutputNode> children = node.getChildren();
            // An output node with no children is shown as a leaf.
            if (children == null || children.size() == 0)
            {
                result = false;
            }
        }
        else if (element instanceof ParserOutputSourceNode)
        {
            // Source nodes can't have children
            result = false;
        }
        
        return result;
    }

}
