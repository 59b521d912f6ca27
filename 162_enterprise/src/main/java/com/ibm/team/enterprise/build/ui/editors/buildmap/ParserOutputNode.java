/*
 * Models one parser output in the build map tree as a node holding its full build path, type,
 * modification time, an optional parent and a list of children, which can be further output nodes
 * or source nodes. The tree viewer reads columns 0 to 2 through getColumnText. Parent links are
 * set by whoever builds the tree, or by clone. clone copies the subtree, giving the copy fresh
 * child lists whose entries point back at the copy, and clears the copy's own parent.
 */
package com.ibm.team.enterprise.build.ui.editors.buildmap;

import com.ibm.team.build.internal.common.helper.TimeFormatHelper;
import com.ibm.team.enterprise.build.common.buildreport.BuildReportConstants;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Parser Outputs in a Build Map.
 */
public class ParserOutputNode implements IParserOutputNode
{

    /**
     * Shown in column 0, and also used as this node's label in its children's toString.
     */
    protected String fOutputFullBuildPath = null;

    protected String fType = null;

    /**
     * Rendered in column 2; null shows as empty text rather than a date.
     */
    protected Timestamp fModifiedTime = null;

    /**
     * Cleared on a clone, and set on each cloned child to point at its new parent.
     */
    protected ParserOutputNode fParentNode = null;

    /**
     * May be null until getChildren is first called, which replaces null with an empty list.
     */
    protected List<IParserOutputNode> fChildren = null;

    
    /**
     * Type, modified time and parent stay null until their setters run; the children list is
     * stored as the same reference that was passed in.
     */
    public ParserOutputNode(String outputFullBuildPath, List<IParserOutputNode> children) {
        super();
        this.fOutputFullBuildPath = outputFullBuildPath;
        this.fChildren = children;
    }
    
    public ParserOutputNode getParentNode() {
        return fParentNode;
    }

    public void setParentNode(ParserOutputNode parentNode) {
        this.fParentNode = parentNode;
    }
    
    /**
     * Returns the 0 based string associated with the node.
     * @param columnIndex 0 based index
     * @return String text.
     */
    public String getColumnText(int columnIndex)
    {
        String result = null;
        // Columns other than 0, 1 and 2 return null, which the label provider turns into empty
        // text.
        switch (columnIndex)
        {
            case 0:
                result = this.fOutputFullBuildPath;
                break;
            case 1:
                result = this.fType;
                break;
            case 2:
                Timestamp timeStampObj = this.fModifiedTime;
                if (null != timeStampObj) {
                    // The Timestamp is turned into epoch milliseconds for the shared date
                    // formatter.
                    long time = timeStampObj.getTime();
                    result = TimeFormatHelper.getDateString(time);
                } else {
                   result = ""; //$NON-NLS-1$
                }
                break;
        }
        return result;
    }

    /**
     * @return the children nodes as a list of IParserOutputNode objects
     */
    public List<IParserOutputNode> getChildren()
    {
        // Lazy creation means callers such as the tree content provider never get null here. The
        // list returned is the live field, so changes to it change this node.
        if (null == this.fChildren)
        {
            this.fChildren = new ArrayList<IParserOutputNode>();
        }

        return this.fChildren;
    }

    public void setChildren(List<IParserOutputNode> children) {
        this.fChildren = children;
    }
    
    
    /**
     * @return Returns the output type
     */
    public String getType()
    {
        return this.fType;
    }

    /**
     * @param fType output type
     */
    public void setType(String fType)
    {
        this.fType = fType;
    }

    /**
     * @return Returns the parser output full build path
     */
    public String getOutputFullBuildPath()
    {
        return this.fOutputFullBuildPath;
    }

    /**
     * @param fOutputFullBuildPath parser output full build path to set
     */
    public void setOutputFullBuildPath(String fOutputFullBuildPath)
    {
        this.fOutputFullBuildPath = fOutputFullBuildPath;
    }
    
    /**
     * @return Returns the modified time of the parser output file
     */
    public Timestamp getModifiedTime()
    {
        return this.fModifiedTime;
    }

    /**
     * @param fModifiedTime modified time to set
     */
    public void setModifiedTime(Timestamp fModifiedTime)
    {
        this.fModifiedTime = fModifiedTime;
    }

    public ParserOutputNode clone() throws CloneNotSupportedException {
        // super.clone makes a shallow copy, so at first the copy shares this node's children list;
        // that list is replaced below when there are children.
        ParserOutputNode tempPNode = (ParserOutputNode) super.clone();
        tempPNode.setParentNode(null);
        // With a null or empty list, the copy keeps the same list reference as this node.
        if ((this.fChildren != null)&&(this.fChildren.size() > 0))
        {
          List<IParserOutputNode> tempChildren = new ArrayList<IParserOutputNode>();
          tempPNode.setChildren(tempChildren);
          for (IParserOutputNode child: this.fChildren) {
              IParserOutputNode clonedChild = null;
              // Each child is cloned through its concrete type, and the clone's parent is then set
              // to the new node, so a cloned tree never links back into the original.
              if (child instanceof ParserOutputNode) {
                ParserOutputNode node = (ParserOutputNode) child;
                clonedChild = (ParserOutputNode) node.clone();
              }
              if (child instanceof ParserOutputSourceNode) {
                ParserOutputSourceNode node = (ParserOutputSourceNode) child;
                clonedChild = (ParserOutputSourceNode) node.clone();
              }
              clonedChild.setParentNode(tempPNode);
              tempChildren.add(clonedChild);
          }
          return tempPNode;
        }
        else
        {
          return tempPNode;
        }
    }

    
    /**
     * Combines type, path, parent and children through the shared hashing helper; the modified
     * time is not included.
     */
    public int hashCode() {
        int result = BuildReportConstants.HASHCODE_INITIAL;
        
        result = BuildReportUtil.hashCode(result, this.fType);
        result = BuildReportUtil.hashCode(result, this.fOutputFullBuildPath);
        result = BuildReportUtil.hashCode(result, this.fParentNode);
        result = BuildReportUtil.hashCode(result, this.fChildren);
       
        return result;
    }
    
    public boolean equals(Object obj)
    {       
        if (this == obj)
        {
            return true;
        }
        
        boolean result = false;
        
        // Compares path, type, modified time and children, using list equality so children are
        // compared element by element; the parent is not compared. Calling getChildren on the
        // other node turns a null list there into an empty one.
        if (obj instanceof ParserOutputNode)
        {
            ParserOutputNode leafNode = (ParserOutputNode)obj;
            
            // compare the fields of both objects
            if (((null == this.fOutputFullBuildPath && null == leafNode.getOutputFullBuildPath()) ||
                 (null != this.fOutputFullBuildPath && this.fOutputFullBuildPath.equals(leafNode.getOutputFullBuildPath()))) &&
                ((null == this.fType && null == leafNode.getType()) ||
                 (null != this.fType && this.fType.equals(leafNode.getType()))) &&
                ((null == this.fModifiedTime && null == leafNode.getModifiedTime()) ||
                 (null != this.fModifiedTime && this.fModifiedTime.equals(leafNode.getModifiedTime()))) &&
                ((null == this.fChildren && null == leafNode.getChildren()) ||
                 (null != this.fChildren && this.fChildren.equals(leafNode.getChildren()))))
            {
                result = true;
            }
        }
        
        return result;
		
	}
    
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Each present part is prefixed with " | ", and null or empty strings are skipped. For
        // example, path "a/b" with type "OBJ" gives " | Parser Output Full Name: a/b | Type: OBJ".
        if ((this.fOutputFullBuildPath != null)&&(this.fOutputFullBuildPath.length()>0)) {
            builder.append( " | Parser Output Full Name: ").append(this.fOutputFullBuildPath); //$NON-NLS-1$
        }
        if ((getType() != null)&&(getType().length() > 0)) {
            builder.append( " | Type: ").append(getType()); //$NON-NLS-1$
        }
        // A time of zero or less is treated as unset and left out.
        if ((getModifiedTime() != null)&&(getModifiedTime().getTime() > 0)) {
            builder.append( " | Last Modified Time : ").append(this.fModifiedTime); //$NON-NLS-1$
        }
        // Only the parent's path is printed, not the whole parent, so the output doesn't walk back
        // up the tree.
        if (fParentNode != null) {
            builder.append(" | Parent Node: ").append(fParentNode.getColumnText(0));
        }
        if ((fChildren != null)&&(fChildren.size() > 0)) {
            builder.append(" | Children Nodes [");
            // Children are printed recursively through their own toString, each one in braces on a
            // new line.
            for (IParserOutputNode child: fChildren) {
                builder.append("\n{");
                builder.append(child);
                builder.append("}");
            }
            builder.deleteCharAt(builder.length()-1);
            builder.append("\n]");
        }
        return builder.toString();
    }
}
