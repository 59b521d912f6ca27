/*
 * Base for import operations: the constructor keeps a migration factory and the import data, and
 * each subclass implements run using them to carry out one step of an import.
 */
package com.ibm.team.scm.client.importz.internal;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.importz.IImportData;
import com.ibm.team.scm.client.importz.IMigrationFactory;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

public abstract class AbstractImportOperation {
  
    private final IMigrationFactory factory;
    private final IImportData importData;
    
    /**
     * Both arguments must be non-null, because Assert.isNotNull throws on null; getFactory and
     * getImportData therefore never return null.
     */
    public AbstractImportOperation(IMigrationFactory factory, IImportData importData) {
        
        Assert.isNotNull(factory);
        Assert.isNotNull(importData);
        
        this.factory = factory;
        this.importData = importData;
    }
    
    public IMigrationFactory getFactory() {
        return factory;
    }
    
    public IImportData getImportData() {
        return importData;
    }
    
    public abstract void run(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException;
}
