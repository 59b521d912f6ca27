/*
 * Implements a query model over a plain item with one date-time field, lastModified, which
 * initProperties creates and registers. Unlike the other models here, the constructor makes no
 * setItemType call, so the implementation keeps whatever type the ItemQueryModelImpl base leaves
 * on it.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.querypath.DateTimeField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.ItemQueryModelImpl;
import com.ibm.team.repository.internal.tests.query.BaseFichierQueryModel;

import java.util.List;
import java.util.Map;

public class FichierQueryModelImpl extends ItemQueryModelImpl implements BaseFichierQueryModel.ManyFichierQueryModel, BaseFichierQueryModel.FichierQueryModel {
    private DateTimeField lastModified;
    
    public FichierQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
    }
    
    public DateTimeField lastModified() {
        return lastModified;
    }
    
    /**
     * Registers lastModified after the inherited names, in both the list and the map.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        lastModified = new DateTimeField(_implementation, "lastModified");
        allFieldNames.add("lastModified");
        allFields.put("lastModified", lastModified);
    }
}
