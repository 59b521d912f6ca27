/*
 * Builds the query model for a resource: string fields and one numeric field are created and
 * registered by name in initProperties, while three references to work item, build definition and
 * build result query models are created lazily on first access under the instance lock.
 * getReference maps a reference name to its lazy accessor and hands any other name to the
 * superclass. Until initProperties has run, the field accessors return null.
 */
package com.ibm.team.enterprise.packaging.common.model.query.impl;

import com.ibm.team.build.internal.common.model.query.impl.BuildDefinitionQueryModelImpl;
import com.ibm.team.build.internal.common.model.query.impl.BuildResultQueryModelImpl;
import com.ibm.team.enterprise.packaging.common.model.query.BaseResourceQueryModel;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.NumericField;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.workitem.common.internal.model.query.impl.WorkItemQueryModelImpl;

import java.util.List;
import java.util.Map;

/**
 * One class implements both the many-valued and single-valued resource query interfaces, so the
 * same object serves either role.
 */
public class ResourceQueryModelImpl extends HelperQueryModelImpl implements BaseResourceQueryModel.ManyResourceQueryModel, BaseResourceQueryModel.ResourceQueryModel {
    private StringField name;
    private StringField type;
    private StringField creationTimestamp;
    private StringField lastModifiedTimestamp;
    private StringField ibmiType;
    private StringField ibmiAttribute;
    /**
     * Only field typed as numeric rather than string, so it alone supports numeric comparisons.
     */
    private NumericField size;
    private StringField tag;
    private StringField packageName;
    private StringField missing;
    private StringField deployType;
    private StringField versionId;
    /**
     * The three reference models below stay null until their accessor is first called;
     * initProperties only registers their names.
     */
    private WorkItemQueryModelImpl workitem;
    private BuildDefinitionQueryModelImpl packageDefinition;
    private BuildResultQueryModelImpl packageResult;
    
    /**
     * Only forwards the extent and field name; the query fields are assigned later by
     * initProperties, not here.
     */
    public ResourceQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
    }
    
    @Override
    public StringField name() {
        return this.name;
    }
    
    @Override
    public StringField type() {
        return this.type;
    }
    
    @Override
    public StringField creationTimestamp() {
        return this.creationTimestamp;
    }
    
    @Override
    public StringField lastModifiedTimestamp() {
        return this.lastModifiedTimestamp;
    }
    
    @Override
    public StringField ibmiType() {
        return this.ibmiType;
    }
    
    @Override
    public StringField ibmiAttribute() {
        return this.ibmiAttribute;
    }
    
    @Override
    public NumericField size() {
        return this.size;
    }
    
    @Override
    public StringField tag() {
        return this.tag;
    }
    
    @Override
    public StringField packageName() {
        return this.packageName;
    }
    
    @Override
    public StringField missing() {
        return this.missing;
    }
    
    @Override
    public StringField deployType() {
        return this.deployType;
    }
    
    @Override
    public StringField versionId() {
        return this.versionId;
    }
    
    @Override
    public WorkItemQueryModelImpl workitem() {
        // Locking on this makes the null check and creation atomic, so concurrent callers share
        // one model instead of each building its own; the model is rooted at this._implementation
        // under the reference name "workitem".
        synchronized (this) {
            if (this.workitem == null)
                this.workitem = new WorkItemQueryModelImpl(this._implementation, "workitem");
            
            return this.workitem;
        }
    }
    
    @Override
    public BuildDefinitionQueryModelImpl packageDefinition() {
        // Same lazy, locked pattern as workitem(), keyed by "packageDefinition".
        synchronized (this) {
            if (this.packageDefinition == null)
                this.packageDefinition = new BuildDefinitionQueryModelImpl(this._implementation,
                        "packageDefinition");
            
            return this.packageDefinition;
        }
    }
    
    @Override
    public BuildResultQueryModelImpl packageResult() {
        // Same lazy, locked pattern as workitem(), keyed by "packageResult".
        synchronized (this) {
            if (this.packageResult == null)
                this.packageResult = new BuildResultQueryModelImpl(this._implementation,
                        "packageResult");
            
            return this.packageResult;
        }
    }
    
    @Override
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        // The superclass registers its own properties first. Each field here is then both appended
        // to allFieldNames and put in allFields under the same string it was constructed with, so
        // a rename must change all three strings together.
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        this.name = new StringField(this._implementation, "name");
        allFieldNames.add("name");
        allFields.put("name", this.name);
        this.type = new StringField(this._implementation, "type");
        allFieldNames.add("type");
        allFields.put("type", this.type);
        this.creationTimestamp = new StringField(this._implementation, "creationTimestamp");
        allFieldNames.add("creationTimestamp");
        allFields.put("creationTimestamp", this.creationTimestamp);
        this.lastModifiedTimestamp = new StringField(this._implementation, "lastModifiedTimestamp");
        allFieldNames.add("lastModifiedTimestamp");
        allFields.put("lastModifiedTimestamp", this.lastModifiedTimestamp);
        this.ibmiType = new StringField(this._implementation, "ibmiType");
        allFieldNames.add("ibmiType");
        allFields.put("ibmiType", this.ibmiType);
        this.ibmiAttribute = new StringField(this._implementation, "ibmiAttribute");
        allFieldNames.add("ibmiAttribute");
        allFields.put("ibmiAttribute", this.ibmiAttribute);
        // The Integer class name sets the value type of this numeric field.
        this.size = new NumericField(this._implementation, "size", Integer.class.getName());
        allFieldNames.add("size");
        allFields.put("size", this.size);
        this.tag = new StringField(this._implementation, "tag");
        allFieldNames.add("tag");
        allFields.put("tag", this.tag);
        this.packageName = new StringField(this._implementation, "packageName");
        allFieldNames.add("packageName");
        allFields.put("packageName", this.packageName);
        this.missing = new StringField(this._implementation, "missing");
        allFieldNames.add("missing");
        allFields.put("missing", this.missing);
        this.deployType = new StringField(this._implementation, "deployType");
        allFieldNames.add("deployType");
        allFields.put("deployType", this.deployType);
        this.versionId = new StringField(this._implementation, "versionId");
        allFieldNames.add("versionId");
        allFields.put("versionId", this.versionId);
        // Reference names are only recorded here; the models themselves are built on demand by the
        // accessors, which getReference calls.
        allReferenceNames.add("workitem");
        allReferenceNames.add("packageDefinition");
        allReferenceNames.add("packageResult");
    }
    
    @Override
    protected AbstractQueryPathModel getReference(String name) {
        // Names must match the strings registered in initProperties. For example, "packageResult"
        // returns packageResult(), creating its model on the first call and reusing it afterwards.
        if ("workitem".equals(name)) {
            return workitem();
        } else if ("packageDefinition".equals(name)) {
            return packageDefinition();
        } else if ("packageResult".equals(name)) {
            return packageResult();
        }
        // Any name not handled above, including ones unknown here, is resolved by the superclass.
        return super.getReference(name);
    }
    
}
