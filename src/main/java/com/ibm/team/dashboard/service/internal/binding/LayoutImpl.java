package com.ibm.team.dashboard.service.internal.binding;

/**
 * Implementation of a layout for a dashboard page. Instances can be created to persist into the dashboard document.
 */
public class LayoutImpl extends Layout {
    
    /**
     * Held in memory. The inherited node stays null, so none of Layout's XPath lookups run.
     */
    private LayoutData data;
    private String type;

    /* (non-Javadoc)
     * @see com.ibm.team.dashboard.service.internal.binding.Layout#getData()
     */
    public LayoutData getData() {
        return data;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.dashboard.service.internal.binding.Layout#getType()
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the layout data.
     * 
     * @param data the layout data
     */
    public void setData(LayoutData data) {
        // Stored by reference. The data may be another LayoutData, not only one read from a
        // document.
        this.data = data;
    }

    /**
     * Sets the type of the layout. 
     * 
     * @param type the type of layout
     */
    public void setType(String type) {
        this.type = type;
    }

}
