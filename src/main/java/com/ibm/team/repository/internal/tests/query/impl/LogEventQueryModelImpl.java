/*
 * Builds the query model for the LogEvent item type. It exposes one string field, name, and three
 * references: owner, tasks and subscribers. initProperties creates name eagerly but registers only
 * the names of the references. Each reference model is created on its first accessor call, under a
 * lock on this so the instance is built once. getReference dispatches on the registered names, so
 * a name added in initProperties needs a matching branch there and an accessor.
 */
package com.ibm.team.repository.internal.tests.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.internal.querypath.StringField;
import com.ibm.team.repository.common.model.query.impl.ContributorQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.internal.tests.query.BaseLogEventQueryModel;

import java.util.List;
import java.util.Map;

public class LogEventQueryModelImpl extends SimpleItemQueryModelImpl implements BaseLogEventQueryModel.ManyLogEventQueryModel, BaseLogEventQueryModel.LogEventQueryModel
{
    private StringField name;
    private LogEventTaskQueryModelImpl tasks;
    private ContributorQueryModelImpl subscribers;
    private ContributorQueryModelImpl owner;

    public LogEventQueryModelImpl(IQueryPath anExtent, String aField)
    {
        super(anExtent, aField);
        // Tags the shared implementation with the LogEvent type name and its namespace once the
        // superclass constructor has finished.
        this._implementation.setItemType("LogEvent", "com.ibm.team.repository.tests");
    }

    /**
     * Lazily creates the single-valued owner reference. Unlike tasks and subscribers, it leaves
     * setSingleValueRef untouched.
     */
    public ContributorQueryModelImpl owner()
    {
        synchronized (this)
        {
            if (this.owner == null)
            {
                this.owner = new ContributorQueryModelImpl(this._implementation, "owner");
            }
            return this.owner;
        }
    }

    public StringField name()
    {
        return this.name;
    }

    /**
     * Creates the tasks sub-model once. Because the flag is set inside the same null check, it is
     * set only on that first creation and never again for later callers.
     */
    public LogEventTaskQueryModelImpl tasks()
    {
        synchronized (this)
        {
            if (this.tasks == null)
            {
                this.tasks = new LogEventTaskQueryModelImpl(this._implementation, "tasks");
                // Marks tasks as a many-valued reference, as is also done for subscribers. Without
                // this call the sub-model would keep whatever single-value setting it was built
                // with.
                getImplementation(this.tasks).setSingleValueRef(false);
            }
            return this.tasks;
        }
    }

    public ContributorQueryModelImpl subscribers()
    {
        synchronized (this)
        {
            if (this.subscribers == null)
            {
                this.subscribers = new ContributorQueryModelImpl(this._implementation, "subscribers");
                getImplementation(this.subscribers).setSingleValueRef(false);
            }
            return this.subscribers;
        }
    }

    @SuppressWarnings("unchecked")
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields)
    {
        // The order of the registration calls fixes the order in which names appear in each list.
        // Here owner, tasks and subscribers go into allReferenceNames, and name goes into
        // allFieldNames.
        super.initProperties(allFieldNames, allReferenceNames, allFields);
        
        allReferenceNames.add("owner");
        
        this.name = new StringField(this._implementation, "name");
        allFieldNames.add("name");
        allFields.put("name", this.name);

        allReferenceNames.add("tasks");

        allReferenceNames.add("subscribers");
    }

    /**
     * Maps each reference name registered in initProperties to its accessor, so resolving a name
     * builds the sub-model on demand. Names not listed here are passed to the superclass.
     */
    protected AbstractQueryPathModel getReference(String name)
    {
        if ("owner".equals(name))
        {
            return owner();
        }
        if ("tasks".equals(name))
        {
            return tasks();
        }
        if ("subscribers".equals(name))
        {
            return subscribers();
        }
        return super.getReference(name);
    }
}
