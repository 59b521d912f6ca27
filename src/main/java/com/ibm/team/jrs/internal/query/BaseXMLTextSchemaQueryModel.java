package com.ibm.team.jrs.internal.query;

import com.ibm.team.jrs.internal.query.impl.XMLTextSchemaQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;

/**
 * A simple type to hold the extent of schemas; it has no fields of its own.
 */
public interface BaseXMLTextSchemaQueryModel extends BaseSimpleItemQueryModel {
    
    /**
     * Only the inherited simple-item fields are available. ROOT, with a null extent and a null
     * field, is where text-schema queries begin.
     */
    public interface XMLTextSchemaQueryModel extends BaseXMLTextSchemaQueryModel, ISingleItemQueryModel {
        
        // the single root of the schema extent
        public static final BaseXMLTextSchemaQueryModel.XMLTextSchemaQueryModel ROOT = new XMLTextSchemaQueryModelImpl(null, null);

    }

    public interface ManyXMLTextSchemaQueryModel extends BaseXMLTextSchemaQueryModel, IManyItemQueryModel {

    }

}
