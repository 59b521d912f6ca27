package com.ibm.team.repository.migration.internal.blackboard.dataaccess;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.internal.marshal.Marshaller;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.migration.internal.export.ExportFactory;
import com.ibm.team.repository.migration.internal.export.ExportedAuditable;
import com.ibm.team.repository.migration.internal.export.ExportedItem;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.eclipse.emf.ecore.EObject;

/**
 * Reads a deferred item state: each row holds the current flag, the value encoding and the
 * marshalled item. The state is returned as an exported item; an auditable state as an exported
 * auditable that carries the current flag.
 */
public class DeferredItemFetcher extends BlackboardItemFetcher
{
    public DeferredItemFetcher(Marshaller marshaller, ResultSet resultSet)
    {
        super(marshaller, resultSet);
    }

    @Override
    protected void processRow() throws InternalRepositoryException, SQLException
    {
        if (getEncodedObject() != null)
            return;
        boolean isCurrent = getInt(1) == 1;
        EObject item = (EObject) readObject(2, 3);
        if (item == null)
            return;
        ExportedItem exportedItem;
        if (item instanceof Auditable)
        {
            ExportedAuditable exportedAuditable = ExportFactory.eINSTANCE.createExportedAuditable();
            exportedAuditable.setCurrent(isCurrent);
            exportedItem = exportedAuditable;
        }
        else
        {
            exportedItem = ExportFactory.eINSTANCE.createExportedItem();
        }
        exportedItem.setItem(item);
        setEncodedObject(exportedItem);
    }
}
