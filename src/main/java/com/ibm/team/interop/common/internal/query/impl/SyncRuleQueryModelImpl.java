/*
 * Builds the query-path model for items typed "SyncRule", extending the auditable query model with
 * six string fields and two item references. The string fields are created and registered eagerly
 * inside initProperties, while the externalRepository and projectArea references are built lazily
 * on first request. getReference resolves those two reference names and passes all others to the
 * superclass.
 */
package com.ibm.team.interop.common.internal.query.impl;

import com.ibm.team.interop.common.internal.query.BaseSyncRuleQueryModel;
import com.ibm.team.process.internal.common.query.impl.ProjectAreaQueryModelImpl;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.AuditableQueryModelImpl;

import java.util.List;
import java.util.Map;

public class SyncRuleQueryModelImpl extends AuditableQueryModelImpl implements BaseSyncRuleQueryModel.ManySyncRuleQueryModel, BaseSyncRuleQueryModel.SyncRuleQueryModel {

    /**
     * The six StringField members are assigned only in initProperties and have no initializers, so
     * their accessors return null until initProperties has run.
     */
    private StringField name;
    private StringField externalTypeName;
    private StringField syncItemTypeName;
    private StringField syncItemTypeNsURI;
    private StringField externalManager;
    private ExternalRepositoryConnectionQueryModelImpl externalRepository;
    private StringField itemManager;
    private ProjectAreaQueryModelImpl projectArea;

    public SyncRuleQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        _implementation.setItemType("SyncRule", "com.ibm.team.interop");
    }

    /**
     * Returns the field as initProperties left it, with no lazy creation.
     */
    public StringField name(){
        return name;
    }

    public StringField externalTypeName(){
        return externalTypeName;
    }

    public StringField syncItemTypeName(){
        return syncItemTypeName;
    }

    public StringField syncItemTypeNsURI(){
        return syncItemTypeNsURI;
    }

    public StringField externalManager(){
        return externalManager;
    }

    /**
     * Built on first call under the lock on this and reused afterwards, and it is not given the
     * setSingleValueRef call that the extension children in the sibling models receive.
     */
    public ExternalRepositoryConnectionQueryModelImpl externalRepository(){
        synchronized (this) {
            if (externalRepository == null) {
                externalRepository = new ExternalRepositoryConnectionQueryModelImpl(_implementation, "externalRepository");
            }
            return externalRepository;
        }

    }

    public StringField itemManager(){
        return itemManager;
    }

    /**
     * Same lazy, once-only creation as externalRepository(), under the name "projectArea".
     */
    public ProjectAreaQueryModelImpl projectArea(){
        synchronized (this) {
            if (projectArea == null) {
                projectArea = new ProjectAreaQueryModelImpl(_implementation, "projectArea");
            }
            return projectArea;
        }

    }

    /**
     * For each string field the StringField is created over _implementation, its name is appended
     * to allFieldNames, and the name is mapped to the object in allFields; the two references are
     * only named here and resolved later through getReference.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        name= new StringField(_implementation, "name");
        allFieldNames.add("name");
        allFields.put("name", name);
        externalTypeName= new StringField(_implementation, "externalTypeName");
        allFieldNames.add("externalTypeName");
        allFields.put("externalTypeName", externalTypeName);
        syncItemTypeName= new StringField(_implementation, "syncItemTypeName");
        allFieldNames.add("syncItemTypeName");
        allFields.put("syncItemTypeName", syncItemTypeName);
        syncItemTypeNsURI= new StringField(_implementation, "syncItemTypeNsURI");
        allFieldNames.add("syncItemTypeNsURI");
        allFields.put("syncItemTypeNsURI", syncItemTypeNsURI);
        externalManager= new StringField(_implementation, "externalManager");
        allFieldNames.add("externalManager");
        allFields.put("externalManager", externalManager);
        allReferenceNames.add("externalRepository");
        itemManager= new StringField(_implementation, "itemManager");
        allFieldNames.add("itemManager");
        allFields.put("itemManager", itemManager);
        allReferenceNames.add("projectArea");
    }

    /**
     * Only "externalRepository" and "projectArea" are handled here; for example,
     * getReference("name") is passed to the superclass, because string fields are looked up
     * through allFields rather than through this method.
     */
    protected AbstractQueryPathModel getReference(String name) {
        if ("externalRepository".equals(name)) {
            return externalRepository();
        }
        if ("projectArea".equals(name)) {
            return projectArea();
        }
        return super.getReference(name);
    }

}
