/*
 * Leaf of the parser outputs tree that records a source file one output was produced from: its
 * component, output and source build paths, SCM location, build map URL, item and state UUIDs, and
 * the parent output node. It fills only column 3 with text, a localized message with the source
 * build path bound in. The label provider adds the icon and a tooltip built from the SCM location
 * and component name. It has no children, and clone returns a detached copy that the parent's
 * clone reattaches.
 */
package com.ibm.team.enterprise.build.ui.editors.buildmap;

import com.ibm.team.enterprise.build.common.buildreport.BuildReportConstants;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;

import org.eclipse.osgi.util.NLS;

public class ParserOutputSourceNode implements IParserOutputNode
{

    /**
     * Read by the label provider for the tooltip and printed by toString, but left out of equals
     * and hashCode.
     */
    protected String fComponentName = null;
    
    /**
     * Held separately from the parent's own path and compared in equals; it is not shown in any
     * column.
     */
    protected String fOutputFullBuildPath = null;
    
    protected String fBuildMapURL = null;

    protected String fSourceSCMLocation = null;
    
    /**
     * Bound into the column 3 message.
     */
    protected String fSourceFullBuildPath = null;
    
    protected String fSourceFileItemUUID = null;
    
    protected String fSourceFileStateUUID = null;
    
    /**
     * Link back to the owning output node; cleared by clone and not compared in equals.
     */
    protected ParserOutputNode fParentNode = null;
    
    /**
     * Only the component name is set here; every other field stays null until its setter is
     * called.
     */
    public ParserOutputSourceNode(String componentName) {
        super();
        setComponentName(componentName);
    }

    public ParserOutputNode getParentNode() {
        return fParentNode;
    }

    public void setComponentName(String componentName) {
        this.fComponentName = componentName;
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
        // Only column 3 has text. Columns 0 to 2 belong to output node rows, so here they return
        // null and the label provider shows empty text.
        switch (columnIndex)
        {
            case 3:
                // NLS.bind puts the source path into the message's first argument placeholder.
                result = NLS.bind(Messages.BuildMapEditor_INPUTS_PARSER_OUTPUT_PRODUCE_THE_FILE, this.fSourceFullBuildPath );
                break;
        }
        return result;
    }

    /**
     * @return Returns the component name
     */
    public String getComponentName()
    {
        return this.fComponentName;
    }
    
    /**
     * @return Returns the source full build path
     */
    public String getSourceFullBuildPath()
    {
        return this.fSourceFullBuildPath;
    }

    /**
     * @param sourceFullBuildPath source full build path to set
     */
    public void setSourceFullBuildPath(String sourceFullBuildPath)
    {
        this.fSourceFullBuildPath = sourceFullBuildPath;
    }

    /**
     * @return Returns the source SCM location
     */
    public String getSourceSCMLocation()
    {
        return this.fSourceSCMLocation;
    }

    /**
     * @param sourceSCMLocation source SCM location to set
     */
    public void setSourceSCMLocation(String sourceSCMLocation)
    {
        this.fSourceSCMLocation = sourceSCMLocation;
    }

    /**
     * @return Returns the build map URL
     */
    public String getBuildMapURL()
    {
        return this.fBuildMapURL;
    }

    /**
     * @param buildMapURL build map URL to set
     */
    public void setBuildMapURL(String buildMapURL)
    {
        this.fBuildMapURL = buildMapURL;
    }
    
    /**
     * @return Returns the output full build path from the resulting build map.
     */
    public String getOutputFullBuildPath() {
        return this.fOutputFullBuildPath;
    }

    /**
     * @param outputFullBuildPath sets the output full build path from the resulting build map.
     */
    public void setOutputFullBuildPath(String outputFullBuildPath) {
        this.fOutputFullBuildPath = outputFullBuildPath;
    }
    
    /**
     * @return Returns the sourceFileItemUUID of the source file.
     */
    public String getSourceFileItemUUID() {
        return this.fSourceFileItemUUID;
    }

    /**
     * @param sourceFileItemUUID sets sourceFileItemUUID of the source file from the resulting build map.
     */
    public void setSourceFileItemUUID(String sourceFileItemUUID) {
        this.fSourceFileItemUUID = sourceFileItemUUID;
    }
    

    /**
     * @return Returns the sourceFileStateUUID of the source file.
     */
    public String getSourceFileStateUUID() {
        return this.fSourceFileStateUUID;
    }

    /**
     * @param sourceFileStateUUID sets sourceFileStateUUID of the source file from the resulting build map.
     */
    public void setSourceFileStateUUID(String sourceFileStateUUID) {
        this.fSourceFileStateUUID = sourceFileStateUUID;
    }

    public ParserOutputSourceNode clone() throws CloneNotSupportedException {
        // Every field is a String or the parent reference, so the shallow copy from super.clone
        // already holds all values. Only the parent link is cleared, so the caller can attach the
        // copy under a new parent.
        ParserOutputSourceNode tempPNode = (ParserOutputSourceNode) super.clone();
        tempPNode.setParentNode(null);
        return tempPNode;
    }
    
    /**
     * Hashes the build map URL, both paths, the SCM location, both UUIDs and the parent; the
     * component name is left out, as it is in equals.
     */
    public int hashCode() {
        int result = BuildReportConstants.HASHCODE_INITIAL;
        
        result = BuildReportUtil.hashCode(result, this.fBuildMapURL);
        result = BuildReportUtil.hashCode(result, this.fSourceFullBuildPath);
        result = BuildReportUtil.hashCode(result, this.fSourceSCMLocation);
        result = BuildReportUtil.hashCode(result, this.fOutputFullBuildPath);
        result = BuildReportUtil.hashCode(result, this.fSourceFileItemUUID);
        result = BuildReportUtil.hashCode(result, this.fSourceFileStateUUID);
        result = BuildReportUtil.hashCode(result, this.fParentNode);
       
        return result;
    }
    
    public boolean equals(Object obj)
    {       
        if (this == obj)
        {
            return true;
        }
        
        boolean result = false;
        
        // Two nodes are equal when output path, build map URL, source path, SCM location and both
        // UUIDs match, with null matching only null. Component name and parent don't count, so two
        // nodes from different components with identical paths and UUIDs are equal.
        if (obj instanceof ParserOutputSourceNode)
        {
            ParserOutputSourceNode leafNode = (ParserOutputSourceNode)obj;
            
            // compare the fields of both objects
            if (((null == this.fOutputFullBuildPath && null == leafNode.getOutputFullBuildPath()) ||
                 (null != this.fOutputFullBuildPath && this.fOutputFullBuildPath.equals(leafNode.getOutputFullBuildPath()))) &&
                ((null == this.fBuildMapURL && null == leafNode.getBuildMapURL()) ||
                 (null != this.fBuildMapURL && this.fBuildMapURL.equals(leafNode.getBuildMapURL()))) &&
                ((null == this.fSourceFullBuildPath && null == leafNode.getSourceFullBuildPath()) ||
                 (null != this.fSourceFullBuildPath && this.fSourceFullBuildPath.equals(leafNode.getSourceFullBuildPath()))) &&
                ((null == this.fSourceSCMLocation && null == leafNode.getSourceSCMLocation()) ||
                 (null != this.fSourceSCMLocation && this.fSourceSCMLocation.equals(leafNode.getSourceSCMLocation()))) &&
                 ((this.fSourceFileItemUUID == null && leafNode.getSourceFileItemUUID() == null) ||
                          (this.fSourceFileItemUUID != null && this.fSourceFileItemUUID.equals(leafNode.getSourceFileItemUUID()))) &&
                          ((this.fSourceFileStateUUID == null && leafNode.getSourceFileStateUUID() == null) ||
                                   (this.fSourceFileStateUUID != null && this.fSourceFileStateUUID.equals(leafNode.getSourceFileStateUUID())))
                )
            {
                result = true;
            }
        }
        
        return result;
		
	}
    
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Parts are joined with " | ", and null or empty fields are left out. Unlike the output
        // node, the first part has no leading separator, e.g. "Parser Output Full Name: x |
        // Component Name: c".
        if ((this.fOutputFullBuildPath != null)&&(this.fOutputFullBuildPath.length()>0)) {
            builder.append("Parser Output Full Name: ").append(this.fOutputFullBuildPath); //$NON-NLS-1$
        }
        if ((fSourceFullBuildPath != null)&&(fSourceFullBuildPath.length() > 0)) {
            builder.append( " | Source Full Build Path:  ").append(this.fSourceFullBuildPath); //$NON-NLS-1$
        }
        if ((fSourceSCMLocation != null)&&(fSourceSCMLocation.length() > 0)) {
            builder.append( " | Source SCM Location Path:  ").append(this.fSourceSCMLocation); //$NON-NLS-1$
        }
        if ((this.fSourceFileItemUUID != null)&&(this.fSourceFileItemUUID.length()>0)) {
            builder.append( " | Source File Item UUID:  ").append(this.fSourceFileItemUUID); //$NON-NLS-1$
        }
        if ((this.fSourceFileStateUUID != null)&&(this.fSourceFileStateUUID.length()>0)) {
            builder.append( " | Source File State UUID:  ").append(this.fSourceFileStateUUID); //$NON-NLS-1$
        }
        if ((this.getComponentName() != null)&&(this.getComponentName().length() > 0)) {
            builder.append(" | Component Name: ").append(this.getComponentName()); //$NON-NLS-1$
        }
        if ((this.fBuildMapURL != null)&&(this.fBuildMapURL.length() > 0)) {
            builder.append(" | Source Build Map URL: ").append(this.fBuildMapURL); //$NON-NLS-1$
        }
        // Only the parent's column 0 text, its output build path, is printed, so the output
        // doesn't walk the tree.
        if (fParentNode != null) {
            builder.append(" | Parent Node: ").append(fParentNode.getColumnText(0));
        }
        return builder.toString();
    }
    
}
