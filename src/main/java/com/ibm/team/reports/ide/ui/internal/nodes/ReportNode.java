package com.ibm.team.reports.ide.ui.internal.nodes;

import com.ibm.team.reports.common.IReportDescriptor;

/**
 * A report node 
 */
public class ReportNode extends CoreNode {

    /**
     * The report's owner
     */
    private final String owner;
    
    /**
     * Creates a new report node
     * 
     * @param report the report
     * @param owner the report's owner
     */
    public ReportNode(IReportDescriptor report, String owner) {
        super(report);
        // A null owner is stored as empty, so hashCode, equals and getOwner never see null.
        this.owner = (owner != null) ? owner : ""; //$NON-NLS-1$
    }
    
    @Override
    public IReportDescriptor getDescriptor() {
        return (IReportDescriptor)super.getDescriptor();
    }
    
    @Override
    public int hashCode() {
        return super.hashCode() + this.owner.hashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        // Equal only when both nodes wrap the same item and have the same owner. The same report
        // under two owners gives two nodes.
        return super.equals(obj) && 
               ((obj instanceof ReportNode) &&
               ((ReportNode)obj).getOwner().equals(this.owner));
    }

    /**
     * @return the report's owner
     */
    public String getOwner() {
        return this.owner;
    }
    
}
