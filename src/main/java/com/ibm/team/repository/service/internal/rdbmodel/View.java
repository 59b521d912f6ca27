package com.ibm.team.repository.service.internal.rdbmodel;

import com.ibm.team.repository.service.db.provider.IView;

/**
 * A view of a schema, with the select statement that defines it.
 *
 * @see com.ibm.team.repository.service.internal.rdbmodel.RdbPackage#getView()
 */
public interface View extends DbElement, IView {

    String getDbSelect();

    void setDbSelect(String value);

    Schema getSchema();

    void setSchema(Schema value);

} // View
