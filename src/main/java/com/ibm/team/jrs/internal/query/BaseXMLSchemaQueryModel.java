/*
 * Query model for XML schema items, adding a namespace and a URI-friendly form of that namespace
 * as string fields to the simple item fields. The single variant holds the shared root from which
 * schema queries start.
 */
package com.ibm.team.jrs.internal.query;

import com.ibm.team.jrs.internal.query.impl.XMLSchemaQueryModelImpl;
import com.ibm.team.repository.common.model.query.BaseSimpleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IManyItemQueryModel;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStringField;

public interface BaseXMLSchemaQueryModel extends BaseSimpleItemQueryModel {

    public IStringField namespace();
    
    public IStringField uriFriendlyNamespace();

    /**
     * ROOT is built once, when this interface is initialised, with a null extent and a null field
     * name, and that instance is shared by all callers.
     */
    public interface XMLSchemaQueryModel extends BaseXMLSchemaQueryModel, ISingleItemQueryModel {
        
        // the single root of the XML schema extent
        public static final BaseXMLSchemaQueryModel.XMLSchemaQueryModel ROOT = new XMLSchemaQueryModelImpl(null, null);

    }

    public interface ManyXMLSchemaQueryModel extends BaseXMLSchemaQueryModel, IManyItemQueryModel {

    }

}
