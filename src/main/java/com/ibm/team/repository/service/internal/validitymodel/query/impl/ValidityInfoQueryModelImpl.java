/*
 * Implements the validity info query model on the auditable base. initProperties builds five
 * string fields and one enum field, registering each in the caller's name list and field map, and
 * lists validityContext only as a reference name. That reference has no field object:
 * validityContext() builds it lazily and getReference reaches it by name, so both must use the
 * same string.
 */
package com.ibm.team.repository.service.internal.validitymodel.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.EnumField;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;
import com.ibm.team.repository.service.internal.validitymodel.query.BaseValidityInfoQueryModel;

import java.util.List;
import java.util.Map;

public class ValidityInfoQueryModelImpl extends AuditableQueryModelImpl implements BaseValidityInfoQueryModel.ManyValidityInfoQueryModel, BaseValidityInfoQueryModel.ValidityInfoQueryModel {
    public ValidityInfoQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("ValidityInfo", "com.ibm.team.validity");
    }
    private StringField linktype;
    public StringField linktype() { return linktype; }
    private StringField sourceConceptId;
    public StringField sourceConceptId() { return sourceConceptId; }
    private StringField sourceContentHash;
    public StringField sourceContentHash() { return sourceContentHash; }
    private StringField targetConceptId;
    public StringField targetConceptId() { return targetConceptId; }
    private StringField targetContentHash;
    public StringField targetContentHash() { return targetContentHash; }
    private EnumField status;
    public EnumField status() { return status; }
    /**
     * Stays null until validityContext() first runs; initProperties never sets it.
     */
    private ValidityContextQueryModelImpl validityContext;
    public ValidityContextQueryModelImpl validityContext() {
        // Locking on this makes the null check and the assignment atomic, so concurrent first
        // calls share one nested model instead of each creating its own.
        synchronized (this) {
            if (validityContext == null) {
                // Passes this model's _implementation and the reference name, so the nested model
                // is rooted at this item's validityContext step rather than at an extent of its
                // own.
                validityContext = new ValidityContextQueryModelImpl(_implementation, "validityContext");
            }
        return validityContext; }
    }
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        linktype = new StringField(_implementation, "linktype");
        allFieldNames.add("linktype");
        allFields.put("linktype", linktype);
        sourceConceptId = new StringField(_implementation, "sourceConceptId");
        allFieldNames.add("sourceConceptId");
        allFields.put("sourceConceptId", sourceConceptId);
        sourceContentHash = new StringField(_implementation, "sourceContentHash");
        allFieldNames.add("sourceContentHash");
        allFields.put("sourceContentHash", sourceContentHash);
        targetConceptId = new StringField(_implementation, "targetConceptId");
        allFieldNames.add("targetConceptId");
        allFields.put("targetConceptId", targetConceptId);
        targetContentHash = new StringField(_implementation, "targetContentHash");
        allFieldNames.add("targetContentHash");
        allFields.put("targetContentHash", targetContentHash);
        status = new EnumField(_implementation, "status");
        allFieldNames.add("status");
        allFields.put("status", status);
        // Only the name is recorded here; unlike the fields above, no object goes into allFields,
        // since the context model is created on demand.
        allReferenceNames.add("validityContext");
    }
    protected AbstractQueryPathModel getReference(String name) {
        // The name "validityContext" yields the lazily built context model, creating it if needed;
        // any other name is handed to the superclass.
        if ("validityContext".equals(name)) return this.validityContext();
        return super.getReference(name);
    }
}
