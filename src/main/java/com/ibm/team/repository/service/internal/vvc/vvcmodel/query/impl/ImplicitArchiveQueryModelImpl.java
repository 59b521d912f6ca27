/*
 * Builds the query path model for ImplicitArchive items, which carry no scalar fields of their own
 * and only two references to generic item handles. archivedItem is single-valued and
 * implicitlyArchivedItems is many-valued. Both are created on first access and can be reached by
 * name through getReference.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel.query.impl;

import com.ibm.team.repository.common.internal.querypath.AbstractQueryPathModel;
import com.ibm.team.repository.common.internal.querypath.IQueryPath;
import com.ibm.team.repository.common.model.query.impl.ItemHandleQueryModelImpl;
import com.ibm.team.repository.common.model.query.impl.SimpleItemQueryModelImpl;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseImplicitArchiveQueryModel;

import java.util.List;
import java.util.Map;

/**
 * Implementation of the query model for ImplicitArchive
 */
public class ImplicitArchiveQueryModelImpl  extends


        SimpleItemQueryModelImpl

        implements BaseImplicitArchiveQueryModel.ManyImplicitArchiveQueryModel, BaseImplicitArchiveQueryModel.ImplicitArchiveQueryModel {

    /**
     * Both references use the generic item handle model, so a path through them reaches only what
     * that model exposes. They stay null until their getters run.
     */
    private ItemHandleQueryModelImpl archivedItem;
    private ItemHandleQueryModelImpl implicitlyArchivedItems;


    /*
     * Constructors
     */


    public ImplicitArchiveQueryModelImpl(IQueryPath anExtent, String aField) {
        super(anExtent, aField);
        // Tags the model with the ImplicitArchive item type under com.ibm.team.vvc after the
        // superclass constructor.
        _implementation.setItemType("ImplicitArchive", "com.ibm.team.vvc");


    }


    /*
     * Properties
     */


    public ItemHandleQueryModelImpl archivedItem() {
        // Check and creation happen under this object's lock, so one child is built and reused on
        // later calls.
        synchronized(this) {
            if (this.archivedItem == null) {
                this.archivedItem = new ItemHandleQueryModelImpl(_implementation, "archivedItem");
            }
        }
        return this.archivedItem;
    }
    public ItemHandleQueryModelImpl implicitlyArchivedItems() {
        synchronized(this) {
            if (this.implicitlyArchivedItems == null) {
                this.implicitlyArchivedItems = new ItemHandleQueryModelImpl(_implementation, "implicitlyArchivedItems");
                // Flags the child as not single-valued, which archivedItem does not do.
                getImplementation(this.implicitlyArchivedItems).setSingleValueRef(false);
            }
        }
        return this.implicitlyArchivedItems;
    }

    /*
     * Initialization
     */


    @Override
    protected void initProperties(List allFieldNames, List allReferenceNames, Map allFields) {
        // Only reference names are added here, so allFieldNames and allFields receive nothing
        // beyond what the superclass puts in.
        super.initProperties(allFieldNames, allReferenceNames, allFields);

        allReferenceNames.add("archivedItem");
        allReferenceNames.add("implicitlyArchivedItems");

    }


    /**
     * Here name is the parameter; anything other than the two exact reference names, null
     * included, goes to the superclass.
     */
    protected AbstractQueryPathModel getReference(String name) {
        
        if ("archivedItem".equals(name)) {
            return archivedItem();
        }
        
        if ("implicitlyArchivedItems".equals(name)) {
            return implicitlyArchivedItems();
        }
        return super.getReference(name);
    }
}
