/*
 * Callback that receives MetadataQueryChangeEvent objects describing edits to a query.
 */
package com.ibm.team.enterprise.metadata.query.common;

public interface IMetadataQueryChangeListener {

    public void queryChanged(MetadataQueryChangeEvent event);

}
