package com.ibm.es.nuvo.crawler.adapter;

/**
 * Authorization domain object.<br />
 */
public final class AclDomain {
    
    /**
     * Separates the items that comprise the authorization domain string.
     */
    private static final String SEPARATOR = "!!";
    
    /**
     * label (cellname)
     */
    private String label;
    
    /**
     * datasource (repository)
     */
    private String datasource;
    
    /**
     * protocol
     */
    private String protocol;
    
    /**
     * Creates an instance of the {@code AclDomain} class.
     * 
     * @param lLabel         label <b>notnull</b>
     * @param lDatasource    data source <b>notnull</b>
     * @param lProtocol      protocol <b>notnull</b>
     * @exception NullPointerException a variable is {@code null}
     */
    public AclDomain(String lLabel, String lDatasource, String lProtocol) {
        // Arguments are checked in order, and the first null throws. None of the three may be
        // null.
        if (null != lLabel) {
            this.label = lLabel;
        } else {
            throw new NullPointerException();
        }
        if (null != lDatasource) {
            this.datasource = lDatasource;
        } else {
            throw new NullPointerException();
        }
        if (null != lProtocol) {
            this.protocol = lProtocol;
        } else {
            throw new NullPointerException();
        }
    }
    
    /**
     * Returns the authorization domain string comprised of 3 items:
     * {@code label}, {@code datasource}, and {@code protocol}.
     * 
     * @return the authorization domain string
     */
    public String getDomainId() {
        // For example, label "c", datasource "r" and protocol "p" give "c!!r!!p". A part that
        // contains "!!" makes the id ambiguous to split.
        StringBuilder buf = new StringBuilder();
        buf.append(this.label);
        buf.append(SEPARATOR);
        buf.append(this.datasource);
        buf.append(SEPARATOR);
        buf.append(this.protocol);
        
        return buf.toString();
    }
}
