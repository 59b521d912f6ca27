/*
 * Builds the query path model for PLEEnabledProjectAreaId items, which carry only two scalar
 * fields: a project area UUID and an enablement state enum. It has no references of its own and
 * does not override getReference, so any reference lookup is left to the superclass.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl;

import com.ibm.team.repository.common.internal.querypath.EnumField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.UUIDField;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BasePLEEnabledProjectAreaIdQueryModel;
import com.ibm.team.repository.service.vvc.query.IBasePLEEnabledProjectAreaIdQueryModel;

import java.util.List;
import java.util.Map;

/**
 * Implementation of the query model for PLEEnabledProjectAreaId
 */
public class PLEEnabledProjectAreaIdQueryModelImpl  extends


        SimpleItemQueryModelImpl

        implements BasePLEEnabledProjectAreaIdQueryModel.ManyPLEEnabledProjectAreaIdQueryModel, BasePLEEnabledProjectAreaIdQueryModel.PLEEnabledProjectAreaIdQueryModel, IBasePLEEnabledProjectAreaIdQueryModel.IManyPLEEnabledProjectAreaIdQueryModel, IBasePLEEnabledProjectAreaIdQueryModel.IPLEEnabledProjectAreaIdQueryModel {

    private UUIDField projectAreaId;
    private EnumField enablementState;


    /*
     * Constructors
     */


    public PLEEnabledProjectAreaIdQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        // Tags the model with the PLEEnabledProjectAreaId item type under com.ibm.team.vvc after
        // the superclass constructor has run.
        _implementation.setItemType("PLEEnabledProjectAreaId", "com.ibm.team.vvc");


    }


    /*
     * Properties
     */


    public UUIDField projectAreaId() {
        // Returns the field initProperties assigned; before that it is null.
        return this.projectAreaId;
    }
    public EnumField enablementState() {
        return this.enablementState;
    }

    /*
     * Initialization
     */


    @Override
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        // Superclass entries are registered first and this model adds none to allReferenceNames.
        super.initProperties(allFieldNames, allReferenceNames, allFields);

        // The same string names the field, its allFieldNames entry and its allFields key.
        this.projectAreaId = new UUIDField(_implementation, "projectAreaId");
        allFieldNames.add("projectAreaId");
        allFields.put("projectAreaId", projectAreaId);

        // Registered the same way as projectAreaId, as an EnumField.
        this.enablementState = new EnumField(_implementation, "enablementState");
        allFieldNames.add("enablementState");
        allFields.put("enablementState", enablementState);

    }


}
