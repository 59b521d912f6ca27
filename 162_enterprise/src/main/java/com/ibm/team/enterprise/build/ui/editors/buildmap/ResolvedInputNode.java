/*
 * Leaf node that ties one IBuildFile to its ResolvedInputRootNode parent and supplies the text for
 * its four columns: path, SCM location, type and version ID. Equality and hash code depend on both
 * the build file and the parent, so two nodes for the same file under different parents stay
 * distinct.
 */
package com.ibm.team.enterprise.build.ui.editors.buildmap;

import com.ibm.team.enterprise.build.common.buildreport.BuildReportConstants;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildFile;

public class ResolvedInputNode {

    private ResolvedInputRootNode fParentNode = null;
    
    private IBuildFile fBuildFile = null;
    
    /**
     * Picks the path format in getColumnText column 0. It defaults to true but is always
     * overwritten by the constructor.
     */
    private boolean fIsZos = true;
    
    public ResolvedInputNode(ResolvedInputRootNode parentNode, IBuildFile buildFile, boolean isZos){
        fParentNode = parentNode;
        fBuildFile = buildFile;
        fIsZos = isZos;
    }
    
    /**
     * @return the parentNode
     */
    public ResolvedInputRootNode getParentNode() {
        return fParentNode;
    }

    /**
     * @param parentNode the parentNode to set
     */
    public void setParentNode(ResolvedInputRootNode parentNode) {
        this.fParentNode = parentNode;
    }
    
    /**
     * Returns null, not an empty string, when there is no build file or the column index is
     * outside 0 to 3, so callers must handle null.
     */
    public String getColumnText(final int columnIndex, final String fResourcePrefix)
    {
        String result = null;
        
        if(fBuildFile != null)
        {
            switch(columnIndex)
            {
            // With fIsZos true the path is built by generateFullPathWithoutPrefix using
            // fResourcePrefix. Otherwise the resource prefix argument is ignored.
            case 0:
                //z/OS paths are shown without the resource prefix
                result = (fIsZos)? 
                        BuildReportUtil.generateFullPathWithoutPrefix(fBuildFile.getBuildPath(), fBuildFile.getBuildFile(), fBuildFile.getOutputType(), fBuildFile.getSequential(), fResourcePrefix, fBuildFile.isHFS())
                        : BuildReportUtil.generateBuildFileFullPath(fBuildFile.getBuildPath(), fBuildFile.getBuildFile(), fBuildFile.getOutputType(), fBuildFile.getSequential(), fBuildFile.isHFS());
                break;
            case 1:
                result = fBuildFile.getSCMLocation();
                break;
            case 2:
                result = fBuildFile.getType();
                break;
            case 3:
                // A missing or empty versionID user property shows as an empty string.
                String versionID = fBuildFile.getUserPropertyValue("versionID");
                if(versionID != null && versionID.length() > 0){
                    result = versionID;
                }else{
                    result = "";
                }
                break;
            default:
            }
        }
        
        return result;
    }

    /**
     * @return the buildFile
     */
    public IBuildFile getBuildFile() {
        return fBuildFile;
    }

    /**
     * @param buildFile the buildFile to set
     */
    public void setBuildFile(IBuildFile buildFile) {
        this.fBuildFile = buildFile;
    }
    
    /**
     * Combines the same two fields that equals compares, so equal nodes get equal hash codes.
     * Calling a setter on a node stored in a hash collection changes its hash, and the collection
     * can no longer find it.
     */
    @Override
    public int hashCode(){
        int result = BuildReportConstants.HASHCODE_INITIAL;
        result = BuildReportUtil.hashCode(result, fBuildFile);
        result = BuildReportUtil.hashCode(result, fParentNode);
        
        return result;
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        
        boolean result = false;
        if(obj instanceof ResolvedInputNode)
        {
            ResolvedInputNode leafNode = (ResolvedInputNode)obj;
            // Two null build files count as equal. Otherwise the comparison goes through
            // IBuildFile.equals.
            if(((fBuildFile == null && leafNode.getBuildFile() == null) || fBuildFile != null && fBuildFile.equals(leafNode.getBuildFile())))
            {
                if((fParentNode == null && leafNode.getParentNode() == null) || 
                        (fParentNode != null && fParentNode.equals(leafNode.getParentNode())))
                {
                    result = true;
                }
            }
        }
        
        return result;
    }
    
    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        if (fBuildFile != null)
        {
            builder.append("Build File: ").append(fBuildFile);
        }
        if (fParentNode != null)
        {
            // Describes the parent by its column 0 text rather than its own toString.
            builder.append(" | Parent Node: ").append(fParentNode.getColumnText(0));
        }
        return builder.toString();
    }

}
