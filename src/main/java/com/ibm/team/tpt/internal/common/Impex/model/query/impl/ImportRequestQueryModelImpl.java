/*
 * Implements both import-request query interfaces in one class, so one object serves both the
 * single-item and many-item forms. The constructor sets the item type on the inherited
 * implementation, and the importRequestID field is created later in initProperties, which also
 * registers it by name.
 */
package com.ibm.team.tpt.internal.common.Impex.model.query.impl;

import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.tpt.internal.common.Impex.model.query.BaseImportRequestQueryModel;

import java.util.List;
import java.util.Map;

/**
 * <!-- begin-user-doc --> An implementation of the query model object '<em><b>Import Request</b></em>'. <!-- end-user-doc -->
 */
public class ImportRequestQueryModelImpl extends SimpleItemQueryModelImpl
    implements BaseImportRequestQueryModel.ManyImportRequestQueryModel, BaseImportRequestQueryModel.ImportRequestQueryModel {

    /**
     * The '{@link com.ibm.team.tpt.internal.common.Impex.model.query.BaseImportRequestQueryModel#importRequestID() <em>Import Request ID</em>}' query attribute. <!-- begin-user-doc --> <!--
     * end-user-doc -->
     */
    private StringField importRequestID;

    public ImportRequestQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        // Sets the item type on the inherited implementation object from the type name and a
        // second qualifying string.
        _implementation.setItemType("ImportRequest", "com.ibm.team.tpt.Impex"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Override
    public StringField importRequestID() {
        // Returns the value assigned in initProperties, so it is null before that method has run.
        return importRequestID;
    }

    @Override
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        // The superclass registers its own fields first, so this field is appended after them in
        // allFieldNames.
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        // initialize the attributes
        importRequestID = new StringField(_implementation, "importRequestID"); //$NON-NLS-1$
        // The same name goes to the StringField, to allFieldNames and to allFields, so a lookup by
        // name finds this field object.
        allFieldNames.add("importRequestID"); //$NON-NLS-1$
        allFields.put("importRequestID", importRequestID); //$NON-NLS-1$
    }

}
