/*
 * Adds the paged read side of a dataset viewer to the listener callbacks: callers fetch link types
 * or resources a page at a time, passing back the token from each DatasetView; in DatasetViewer a
 * null token means no further page.
 */
package com.ibm.rational.doors.rrbridge.dataset.view;

import com.ibm.rational.doors.rrbridge.dataset.IDatasetListener;
import com.ibm.rational.doors.rrbridge.xml.DataSource;

public interface IDatasetViewer 
    extends IDatasetListener {

    public DatasetView getLinkTypes(String id, int size, String token);

    public DatasetView getResources(String id, int size, boolean nolinks, boolean linksonly, String token);

    public String getErrorMessage();

    public void destroy();

    public boolean isPrimaryTextIncluded();

    public boolean isLinkTypesOnly();
    
    /**
     * One page of results: the token for the next request, or null, and the data source built from
     * that page.
     */
    class DatasetView {

        public final String token;
        public final DataSource dataSource;
        
        public DatasetView(String token, DataSource dataSource) {
            this.token = token;
            this.dataSource = dataSource;
        }
    }
}
