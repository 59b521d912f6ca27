/*
 * Implements the deploy info query model for both its single and many-valued forms. Each reference
 * model is created on first access under the instance lock and then cached, so repeated calls
 * return the same object. The package location field is instead created and registered in
 * initProperties. getReference maps the reference names registered there back to their accessors,
 * so generic query-path code can resolve them by name.
 */
package com.ibm.team.enterprise.deployment.common.model.query.impl;

import com.ibm.team.build.internal.common.model.query.impl.BuildDefinitionQueryModelImpl;
import com.ibm.team.build.internal.common.model.query.impl.BuildResultQueryModelImpl;
import com.ibm.team.enterprise.deployment.common.model.query.BaseDeployInfoQueryModel;
import com.ibm.team.enterprise.packaging.common.model.query.impl.ContainerQueryModelImpl;
import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.HelperQueryModelImpl;
import com.ibm.team.workitem.common.internal.model.query.impl.WorkItemQueryModelImpl;

import java.util.List;
import java.util.Map;

public class DeployInfoQueryModelImpl extends HelperQueryModelImpl implements BaseDeployInfoQueryModel.ManyDeployInfoQueryModel, BaseDeployInfoQueryModel.DeployInfoQueryModel
{
    private WorkItemQueryModelImpl summaryWorkItem;
    private BuildDefinitionQueryModelImpl packageDefinition;
    private StringField packageLocation;
    private BuildResultQueryModelImpl buildResult;
    private BuildResultQueryModelImpl packageResult;
    private ContainerQueryModelImpl containers;

    /**
     * The extent and field name locate this model within its parent query path.
     */
    public DeployInfoQueryModelImpl(IQueryPath anExtent, String aField)
    {
        super(anExtent, aField);
    }

    @Override
    public WorkItemQueryModelImpl summaryWorkItem()
    {
        // Locking on this ensures that concurrent first calls build only one cached model; without
        // the lock, two threads could each create and return a different instance.
        synchronized (this) 
        {
            if (summaryWorkItem == null) {
                // The field name passed here must match the name registered in initProperties and
                // checked in getReference, or resolving by name would not reach this model.
                summaryWorkItem = new WorkItemQueryModelImpl(_implementation, "summaryWorkItem"); //$NON-NLS-1$
            }
            return summaryWorkItem;
        }
    }
    public BuildDefinitionQueryModelImpl packageDefinition()
    {
        synchronized (this) 
        {
            if (packageDefinition == null) {
                packageDefinition = new BuildDefinitionQueryModelImpl(_implementation, "packageDefinition"); //$NON-NLS-1$
            }
            return packageDefinition;
        }
    }
    /**
     * Not lazy: this field is assigned only in initProperties, so it returns null until that
     * method has run.
     */
    public StringField packageLocation()
    {
        return packageLocation;
    }
    public BuildResultQueryModelImpl buildResult()
    {
        synchronized (this) 
        {
            if (buildResult == null) {
                buildResult = new BuildResultQueryModelImpl(_implementation, "buildResult"); //$NON-NLS-1$
            }
            return buildResult;
        }
    }
    public BuildResultQueryModelImpl packageResult()
    {
        synchronized (this) 
        {
            if (packageResult == null) {
                packageResult = new BuildResultQueryModelImpl(_implementation, "packageResult"); //$NON-NLS-1$
            }
            return packageResult;
        }
    }
    public ContainerQueryModelImpl containers()
    {
        synchronized (this) 
        {
            if (containers == null) {
                containers = new ContainerQueryModelImpl(_implementation, "containers"); //$NON-NLS-1$
                // Marks the container reference as many-valued to match its
                // ManyContainerQueryModel type; the other references keep the default setting.
                getImplementation(containers).setSingleValueRef(false);
            }
            return containers;
        }
    }
    /**
     * Superclass properties are registered first. The package location is added both as a field
     * name and as a map entry, while references are registered by name only and built on demand.
     */
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        allReferenceNames.add("summaryWorkItem");
        allReferenceNames.add("packageDefinition");
        {
            packageLocation = new StringField(_implementation, "packageLocation");
            allFieldNames.add("packageLocation");
            allFields.put("packageLocation", packageLocation);
        }
        allReferenceNames.add("buildResult");
        allReferenceNames.add("packageResult");
        allReferenceNames.add("containers");
    }
    /**
     * Names not handled here fall through to the superclass, which resolves references it declares
     * itself.
     */
    protected AbstractQueryPathModel getReference(String name)
    {
        if ("summaryWorkItem".equals(name)) return summaryWorkItem();
        if ("packageDefinition".equals(name)) return packageDefinition();
        if ("buildResult".equals(name)) return buildResult();
        if ("packageResult".equals(name)) return packageResult();
        if ("containers".equals(name)) return containers();
        return super.getReference(name);
    }
}
