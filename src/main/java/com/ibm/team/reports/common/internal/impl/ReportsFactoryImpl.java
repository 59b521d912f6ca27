/*
 * Creates the objects of the reports model for EMF. init() first asks the global package registry
 * for a factory registered under "com.ibm.team.reports" and falls back to a new instance of this
 * class. create(EClass) maps a classifier ID to one of the typed create methods. Each of those
 * methods builds a new, unconfigured implementation object.
 */
package com.ibm.team.reports.common.internal.impl;

import com.ibm.team.reports.common.internal.DataSet;
import com.ibm.team.reports.common.internal.FolderDescriptor;
import com.ibm.team.reports.common.internal.FolderDescriptorHandle;
import com.ibm.team.reports.common.internal.ReportDescriptor;
import com.ibm.team.reports.common.internal.ReportDescriptorHandle;
import com.ibm.team.reports.common.internal.ReportQueryDescriptor;
import com.ibm.team.reports.common.internal.ReportQueryDescriptorHandle;
import com.ibm.team.reports.common.internal.ReportsFactory;
import com.ibm.team.reports.common.internal.ReportsPackage;
import com.ibm.team.reports.common.internal.StorageNode;
import com.ibm.team.reports.common.internal.StorageNodeHandle;

import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

public class ReportsFactoryImpl extends EFactoryImpl implements ReportsFactory {
    public static ReportsFactory init() {
        try
        {
            // The cast sits inside the try, so a registry entry of another factory type throws
            // ClassCastException, which is caught, logged and answered with a new factory.
            ReportsFactory theReportsFactory = (ReportsFactory)EPackage.Registry.INSTANCE.getEFactory("com.ibm.team.reports"); 
            if (theReportsFactory != null)
            {
                return theReportsFactory;
            }
        }
        catch (Exception exception)
        {
            EcorePlugin.INSTANCE.log(exception);
        }
        // This is reached when nothing is registered under the namespace or the lookup threw. The
        // new instance is not put into the registry here, so repeated calls in that state each
        // return a different factory.
        return new ReportsFactoryImpl();
    }

    public ReportsFactoryImpl() {
        super();
    }

    public EObject create(EClass eClass) {
        // Only the eleven IDs listed are instantiable through this method. Any other classifier
        // ID, for example an ID of 10, reaches the default branch and throws
        // IllegalArgumentException naming the class.
        switch (eClass.getClassifierID()) {
            case 8: return (EObject)createReportDescriptor();
            case 9: return (EObject)createReportDescriptorHandle();
            case 12: return (EObject)createFolderDescriptor();
            case 13: return (EObject)createFolderDescriptorHandle();
            case 16: return (EObject)createReportQueryDescriptor();
            case 17: return (EObject)createReportQueryDescriptorHandle();
            case 20: return (EObject)createStorageNode();
            case 21: return (EObject)createStorageNodeHandle();
            case 24: return (EObject)createContentEntry();
            case 25: return (EObject)createDataSet();
            case 27: return (EObject)createParameterEntry();
            default:
                throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier");
        }
    }

    public ReportDescriptor createReportDescriptor() {
        ReportDescriptorImpl reportDescriptor = new ReportDescriptorImpl();
		return reportDescriptor;
    }

    public ReportDescriptorHandle createReportDescriptorHandle() {
        ReportDescriptorHandleImpl reportDescriptorHandle = new ReportDescriptorHandleImpl();
		return reportDescriptorHandle;
    }

    public ReportQueryDescriptor createReportQueryDescriptor() {
        ReportQueryDescriptorImpl reportQueryDescriptor = new ReportQueryDescriptorImpl();
		return reportQueryDescriptor;
    }

    public ReportQueryDescriptorHandle createReportQueryDescriptorHandle() {
        ReportQueryDescriptorHandleImpl reportQueryDescriptorHandle = new ReportQueryDescriptorHandleImpl();
		return reportQueryDescriptorHandle;
    }

    public StorageNode createStorageNode() {
        StorageNodeImpl storageNode = new StorageNodeImpl();
		return storageNode;
    }

    public StorageNodeHandle createStorageNodeHandle() {
        StorageNodeHandleImpl storageNodeHandle = new StorageNodeHandleImpl();
		return storageNodeHandle;
    }

    /**
     * The content entry is returned only through the Map.Entry interface, so callers see a
     * key/value pair rather than a reports model type; the parameter entry below works the same
     * way.
     */
    public Map.Entry createContentEntry() {
        ContentEntryImpl contentEntry = new ContentEntryImpl();
		return contentEntry;
    }

    public DataSet createDataSet() {
        DataSetImpl dataSet = new DataSetImpl();
		return dataSet;
    }

    public Map.Entry createParameterEntry() {
        ParameterEntryImpl parameterEntry = new ParameterEntryImpl();
		return parameterEntry;
    }

    public FolderDescriptor createFolderDescriptor() {
        FolderDescriptorImpl folderDescriptor = new FolderDescriptorImpl();
		return folderDescriptor;
    }

    public FolderDescriptorHandle createFolderDescriptorHandle() {
        FolderDescriptorHandleImpl folderDescriptorHandle = new FolderDescriptorHandleImpl();
		return folderDescriptorHandle;
    }

    /**
     * The cast assumes the package attached to this factory is the reports package; getEPackage()
     * returning another package type would throw ClassCastException.
     */
    public ReportsPackage getReportsPackage() {
        return (ReportsPackage)getEPackage();
    }

    /**
     * Unlike getReportsPackage, this static method returns the ReportsPackage.eINSTANCE singleton
     * directly and needs no factory instance.
     */
    @Deprecated
	public static ReportsPackage getPackage() {
        return ReportsPackage.eINSTANCE;
    }
}
