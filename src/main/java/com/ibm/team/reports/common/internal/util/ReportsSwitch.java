/*
 * Dispatches a model object from the reports package to a type-specific callback and returns that
 * callback's result. doSwitch(EObject) takes the object's EClass: if that class belongs to the
 * reports package, its classifier ID picks a branch. Otherwise the first-supertype chain is
 * climbed until a package class is found or the chain runs out. Each branch casts the object and
 * tries case methods from its own type outward through its handle, facade and inherited item or
 * helper types, stopping at the first non-null result and otherwise ending in defaultCase. Every
 * case method here returns null, so a subclass overrides only the ones it needs.
 */
package com.ibm.team.reports.common.internal.util;

import com.ibm.team.reports.common.ICoreDescriptor;
import com.ibm.team.reports.common.ICoreDescriptorHandle;
import com.ibm.team.reports.common.IDataSet;
import com.ibm.team.reports.common.IFolderDescriptor;
import com.ibm.team.reports.common.IFolderDescriptorHandle;
import com.ibm.team.reports.common.IReportDescriptor;
import com.ibm.team.reports.common.IReportDescriptorHandle;
import com.ibm.team.reports.common.IReportQueryDescriptor;
import com.ibm.team.reports.common.IReportQueryDescriptorHandle;
import com.ibm.team.reports.common.ISharableDescriptor;
import com.ibm.team.reports.common.ISharableDescriptorHandle;
import com.ibm.team.reports.common.IStorageNode;
import com.ibm.team.reports.common.IStorageNodeHandle;
import com.ibm.team.reports.common.internal.CoreDescriptor;
import com.ibm.team.reports.common.internal.CoreDescriptorHandle;
import com.ibm.team.reports.common.internal.DataSet;
import com.ibm.team.reports.common.internal.FolderDescriptor;
import com.ibm.team.reports.common.internal.FolderDescriptorHandle;
import com.ibm.team.reports.common.internal.ReportDescriptor;
import com.ibm.team.reports.common.internal.ReportDescriptorHandle;
import com.ibm.team.reports.common.internal.ReportQueryDescriptor;
import com.ibm.team.reports.common.internal.ReportQueryDescriptorHandle;
import com.ibm.team.reports.common.internal.ReportsPackage;
import com.ibm.team.reports.common.internal.SharableDescriptor;
import com.ibm.team.reports.common.internal.SharableDescriptorHandle;
import com.ibm.team.reports.common.internal.StorageNode;
import com.ibm.team.reports.common.internal.StorageNodeHandle;
import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.ISimpleItem;
import com.ibm.team.repository.common.ISimpleItemHandle;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.ManagedItemHandle;
import com.ibm.team.repository.common.model.SimpleItem;
import com.ibm.team.repository.common.model.SimpleItemHandle;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * A null return from a case method means "not handled here" and lets the search continue, while
 * any non-null value ends it. Apart from the static package field, instances keep no state, so one
 * instance can be reused for many objects.
 */
public class ReportsSwitch
{
  /**
   * Static, so it is shared by every instance and subclass. It is only read by the identity test
   * in doSwitch(EClass, EObject), which decides whether a class is handled by ID or by climbing
   * its supertypes.
   */
  protected static ReportsPackage modelPackage;

  /**
   * Assigns the package singleton only while the field is still null, so later instances reuse the
   * stored value and a value already placed in the protected field is left as it is.
   */
  public ReportsSwitch()
  {
    if (modelPackage == null)
    {
      modelPackage = ReportsPackage.eINSTANCE;
    }
  }

  /**
   * Passes the object's own EClass into the class-based overload. The object must not be null,
   * because eClass() is called on it directly. The result is whatever the matched case method or
   * defaultCase returns, and it may be null.
   */
  public Object doSwitch(EObject theEObject)
  {
    return doSwitch(theEObject.eClass(), theEObject);
  }

  protected Object doSwitch(EClass theEClass, EObject theEObject)
  {
    // The identity test means only classes contained directly in the reports package are
    // dispatched by ID. A class from any other package, including a subclass defined elsewhere,
    // takes the else branch.
    if (theEClass.eContainer() == modelPackage)
    {
      return doSwitch(theEClass.getClassifierID(), theEObject);
    }
    else
    {
      // Only the first supertype is followed, recursing with the same object. For example, a class
      // from another package whose first supertype is the ReportDescriptor class recurses once,
      // takes the ID branch, and runs the report descriptor chain on the object. Further
      // supertypes are never examined, and a class with no supertypes ends at defaultCase.
      List eSuperTypes = theEClass.getESuperTypes();
      return
        eSuperTypes.isEmpty() ?
          defaultCase(theEObject) :
          doSwitch((EClass)eSuperTypes.get(0), theEObject);
    }
  }

  /**
   * Each branch casts the object to the Java type it expects, so the ID must match the object's
   * real type or the cast throws ClassCastException. Within a branch the first non-null case
   * result is returned and later cases are not called.
   */
  protected Object doSwitch(int classifierID, EObject theEObject)
  {
    switch (classifierID)
    {
      case 0:
      {
        // The sixteen cases run from CoreDescriptor itself through its simple-item base, its
        // handle and its facade, and then up to the item and item-handle facades. Because the
        // first non-null result wins, an override of caseCoreDescriptor takes precedence over an
        // override of caseSimpleItem for the same object.
        CoreDescriptor coreDescriptor = (CoreDescriptor)theEObject;
        Object result = caseCoreDescriptor(coreDescriptor);
        if (result == null) result = caseSimpleItem(coreDescriptor);
        if (result == null) result = caseCoreDescriptorHandle(coreDescriptor);
        if (result == null) result = caseCoreDescriptorFacade(coreDescriptor);
        if (result == null) result = caseManagedItem(coreDescriptor);
        if (result == null) result = caseSimpleItemHandle(coreDescriptor);
        if (result == null) result = caseSimpleItemFacade(coreDescriptor);
        if (result == null) result = caseCoreDescriptorHandleFacade(coreDescriptor);
        if (result == null) result = caseItem(coreDescriptor);
        if (result == null) result = caseManagedItemHandle(coreDescriptor);
        if (result == null) result = caseManagedItemFacade(coreDescriptor);
        if (result == null) result = caseSimpleItemHandleFacade(coreDescriptor);
        if (result == null) result = caseItemHandle(coreDescriptor);
        if (result == null) result = caseItemFacade(coreDescriptor);
        if (result == null) result = caseManagedItemHandleFacade(coreDescriptor);
        if (result == null) result = caseItemHandleFacade(coreDescriptor);
        if (result == null) result = defaultCase(theEObject);
        return result;
      }
      case 1:
      {
        // Handles go only through handle-side cases, eight of them before defaultCase. Neither
        // caseCoreDescriptor nor caseSimpleItem is tried, so overriding those has no effect on a
        // CoreDescriptorHandle.
        CoreDescriptorHandle coreDescriptorHandle = (CoreDescriptorHandle)theEObject;
        Object result = caseCoreDescriptorHandle(coreDescriptorHandle);
        if (result == null) result = caseSimpleItemHandle(coreDescriptorHandle);
        if (result == null) result = caseCoreDescriptorHandleFacade(coreDescriptorHandle);
        if (result == null) result = caseManagedItemHandle(coreDescriptorHandle);
        if (result == null) result = caseSimpleItemHandleFacade(coreDescriptorHandle);
        if (result == null) result = caseItemHandle(coreDescriptorHandle);
        if (result == null) result = caseManagedItemHandleFacade(coreDescriptorHandle);
        if (result == null) result = caseItemHandleFacade(coreDescriptorHandle);
        if (result == null) result = defaultCase(theEObject);
        return result;
      }
      case 4:
      {
        // Follows the same sixteen-step pattern as the core descriptor branch, with the sharable
        // types in place of the core ones.
        SharableDescriptor sharableDescriptor = (SharableDescriptor)theEObject;
        Object result = caseSharableDescriptor(sharableDescriptor);
        if (result == null) result = caseSimpleItem(sharableDescriptor);
        if (result == null) result = caseSharableDescriptorHandle(sharableDescriptor);
        if (result == null) result = caseSharableDescriptorFacade(sharableDescriptor);
        if (result == null) result = caseManagedItem(sharableDescriptor);
        if (result == null) result = caseSimpleItemHandle(sharableDescriptor);
        if (result == null) result = caseSimpleItemFacade(sharableDescriptor);
        if (result == null) result = caseSharableDescriptorHandleFacade(sharableDescriptor);
        if (result == null) result = caseItem(sharableDescriptor);
        if (result == null) result = caseManagedItemHandle(sharableDescriptor);
        if (result == null) result = caseManagedItemFacade(sharableDescriptor);
        if (result == null) result = caseSimpleItemHandleFacade(sharableDescriptor);
        if (result == null) result = caseItemHandle(sharableDescriptor);
        if (result == null) result = caseItemFacade(sharableDescriptor);
        if (result == null) result = caseManagedItemHandleFacade(sharableDescriptor);
        if (result == null) result = caseItemHandleFacade(sharableDescriptor);
        if (result == null) result = defaultCase(theEObject);
        return result;
      }
      case 5:
      {
        // Runs eight handle-side cases, as for the core descriptor handle, with the sharable
        // handle and its facade first.
        SharableDescriptorHandle sharableDescriptorHandle = (SharableDescriptorHandle)theEObject;
        Object result = caseSharableDescriptorHandle(sharableDescriptorHandle);
        if (result == null) result = caseSimpleItemHandle(sharableDescriptorHandle);
        if (result == null) result = caseSharableDescriptorHandleFacade(sharableDescriptorHandle);
        if (result == null) result = caseManagedItemHandle(sharableDescriptorHandle);
        if (result == null) result = caseSimpleItemHandleFacade(sharableDescriptorHandle);
        if (result == null) result = caseItemHandle(sharableDescriptorHandle);
        if (result == null) result = caseManagedItemHandleFacade(sharableDescriptorHandle);
        if (result == null) result = caseItemHandleFacade(sharableDescriptorHandle);
        if (result == null) result = defaultCase(theEObject);
        return result;
      }
      case 8:
      {
        // Tries its own three case methods interleaved with SharableDescriptor's, so
        // caseSharableDescriptor is the second try, ahead of caseReportDescriptorHandle. For
        // example, a subclass that overrides only caseSharableDescriptor to return "S" gets "S"
        // for every ReportDescriptor, since caseReportDescriptor returned null first. Twenty cases
        // precede defaultCase.
        ReportDescriptor reportDescriptor = (ReportDescriptor)theEObject;
        Object result = caseReportDescriptor(reportDescriptor);
        if (result == null) result = caseSharableDescriptor(reportDescriptor);
        if (result == null) result = caseReportDescriptorHandle(reportDescriptor);
        if (result == null) result = caseReportDescriptorFacade(reportDescriptor);
        if (result == null) result = caseSimpleItem(reportDescriptor);
        if (result == null) result = caseSharableDescriptorHandle(reportDescriptor);
        if (result == null) result = caseSharableDescriptorFacade(reportDescriptor);
        if (result == null) result = caseReportDescriptorHandleFacade(reportDescriptor);
        if (result == null) result = caseManagedItem(reportDescriptor);
        if (result == null) result = caseSimpleItemHandle(reportDescriptor);
        if (result == null) result = caseSimpleItemFacade(reportDescriptor);
        if (result == null) result = caseSharableDescriptorHandleFacade(reportDescriptor);
        if (result == null) result = caseItem(reportDescriptor);
        if (result == null) result = caseManagedItemHandle(reportDescriptor);
        if (result == null) result = caseManagedItemFacade(reportDescriptor);
        if (result == null) result = caseSimpleItemHandleFacade(reportDescriptor);
        if (result == null) result = caseItemHandle(reportDescriptor);
        if (result == null) result = caseItemFacade(reportDescriptor);
        if (result == null) result = caseManagedItemHandleFacade(reportDescriptor);
        if (result == null) result = caseItemHandleFacade(reportDescriptor);
        if (result == null) result = defaultCase(theEObject);
        return result;
      }
      case 9:
      {
        // Ten handle-side cases; caseSharableDescriptorHandle is the second try, so an override
        // there also answers for report descriptor handles.
        ReportDescriptorHandle reportDescriptorHandle = (ReportDescriptorHandle)theEObject;
        Object result = caseReportDescriptorHandle(reportDescriptorHandle);
        if (result == null) result = caseSharableDescriptorHandle(reportDescriptorHandle);
        if (result == null) result = caseReportDescriptorHandleFacade(reportDescriptorHandle);
        if (result == null) result = caseSimpleItemHandle(reportDescriptorHandle);
        if (result == null) result = caseSharableDescriptorHandleFacade(reportDescriptorHandle);
        if (result == null) result = caseManagedItemHandle(reportDescriptorHandle);
        if (result == null) result = caseSimpleItemHandleFacade(reportDescriptorHandle);
        if (result == null) result = caseItemHandle(reportDescriptorHandle);
        if (result == null) result = caseManagedItemHandleFacade(reportDescriptorHandle);
        if (result == null) result = caseItemHandleFacade(reportDescriptorHandle);
        if (result == null) result = defaultCase(theEObject);
        return result;
      }
      case 12:
      {
        // Mirrors the report descriptor chain with folder types. An override of
        // caseSharableDescriptor therefore catches both report and folder descriptors unless their
        // own first case returns non-null.
        FolderDescriptor folderDescriptor = (FolderDescriptor)theEObject;
        Object result = caseFolderDescriptor(folderDescriptor);
        if (result == null) result = caseSharableDescriptor(folderDescriptor);
        if (result == null) result = caseFolderDescriptorHandle(folderDescriptor);
        if (result == null) result = caseFolderDescriptorFacade(folderDescriptor);
        if (result == null) result = caseSimpleItem(folderDescriptor);
        if (result == null) result = caseSharableDescriptorHandle(folderDescriptor);
        if (result == null) result = caseSharableDescriptorFacade(folderDescriptor);
        if (result == null) result = caseFolderDescriptorHandleFacade(folderDescriptor);
        if (result == null) result = caseManagedItem(folderDescriptor);
        if (result == null) result = caseSimpleItemHandle(folderDescriptor);
        if (result == null) result = caseSimpleItemFacade(folderDescriptor);
        if (result == null) result = caseSharableDescriptorHandleFacade(folderDescriptor);
        if (result == null) result = caseItem(folderDescriptor);
        if (result == null) result = caseManagedItemHandle(folderDescriptor);
        if (result == null) result = caseManagedItemFacade(folderDescriptor);
        if (result == null) result = caseSimpleItemHandleFacade(folderDescriptor);
        if (result == null) result = caseItemHandle(folderDescriptor);
        if (result == null) result = caseItemFacade(folderDescriptor);
        if (result == null) result = caseManagedItemHandleFacade(folderDescriptor);
        if (result == null) result = caseItemHandleFacade(folderDescriptor);
        if (result == null) result = defaultCase(theEObject);
        return result;
      }
      case 13:
      {
        // Mirrors the report descriptor handle chain, reaching caseSharableDescriptorHandle
        // second.
        FolderDescriptorHandle folderDescriptorHandle = (FolderDescriptorHandle)theEObject;
        Object result = caseFolderDescriptorHandle(folderDescriptorHandle);
        if (result == null) result = caseSharableDescriptorHandle(folderDescriptorHandle);
        if (result == null) result = caseFolderDescriptorHandleFacade(folderDescriptorHandle);
        if (result == null) result = caseSimpleItemHandle(folderDescriptorHandle);
        if (result == null) result = caseSharableDescriptorHandleFacade(folderDescriptorHandle);
        if (result == null) result = caseManagedItemHandle(folderDescriptorHandle);
        if (result == null) result = caseSimpleItemHandleFacade(folderDescriptorHandle);
        if (result == null) result = caseItemHandle(folderDescriptorHandle);
        if (result == null) result = caseManagedItemHandleFacade(folderDescriptorHandle);
        if (result == null) result = caseItemHandleFacade(folderDescriptorHandle);
        if (result == null) result = defaultCase(theEObject);
        return result;
      }
      case 16:
      {
        // Climbs through the CoreDescriptor cases rather than the SharableDescriptor ones, so
        // caseCoreDescriptor is its second try and sharable overrides never see this object.
        ReportQueryDescriptor reportQueryDescriptor = (ReportQueryDescriptor)theEObject;
        Object result = caseReportQueryDescriptor(reportQueryDescriptor);
        if (result == null) result = caseCoreDescriptor(reportQueryDescriptor);
        if (result == null) result = caseReportQueryDescriptorHandle(reportQueryDescriptor);
        if (result == null) result = caseReportQueryDescriptorFacade(reportQueryDescriptor);
        if (result == null) result = caseSimpleItem(reportQueryDescriptor);
        if (result == null) result = caseCoreDescriptorHandle(reportQueryDescriptor);
        if (result == null) result = caseCoreDescriptorFacade(reportQueryDescriptor);
        if (result == null) result = caseReportQueryDescriptorHandleFacade(reportQueryDescriptor);
        if (result == null) result = caseManagedItem(reportQueryDescriptor);
        if (result == null) result = caseSimpleItemHandle(reportQueryDescriptor);
        if (result == null) result = caseSimpleItemFacade(reportQueryDescriptor);
        if (result == null) result = caseCoreDescriptorHandleFacade(reportQueryDescriptor);
        if (result == null) result = caseItem(reportQueryDescriptor);
        if (result == null) result = caseManagedItemHandle(reportQueryDescriptor);
        if (result == null) result = caseManagedItemFacade(reportQueryDescriptor);
        if (result == null) result = caseSimpleItemHandleFacade(reportQueryDescriptor);
        if (result == null) result = caseItemHandle(reportQueryDescriptor);
        if (result == null) result = caseItemFacade(reportQueryDescriptor);
        if (result == null) result = caseManagedItemHandleFacade(reportQueryDescriptor);
        if (result == null) result = caseItemHandleFacade(reportQueryDescriptor);
        if (result == null) result = defaultCase(theEObject);
        return result;
      }
      case 17:
      {
        // The handle counterpart reaches caseCoreDescriptorHandle second and never calls any
        // sharable case.
        ReportQueryDescriptorHandle reportQueryDescriptorHandle = (ReportQueryDescriptorHandle)theEObject;
        Object result = caseReportQueryDescriptorHandle(reportQueryDescriptorHandle);
        if (result == null) result = caseCoreDescriptorHandle(reportQueryDescriptorHandle);
        if (result == null) result = caseReportQueryDescriptorHandleFacade(reportQueryDescriptorHandle);
        if (result == null) result = caseSimpleItemHandle(reportQueryDescriptorHandle);
        if (result == null) result = caseCoreDescriptorHandleFacade(reportQueryDescriptorHandle);
        if (result == null) result = caseManagedItemHandle(reportQueryDescriptorHandle);
        if (result == null) result = caseSimpleItemHandleFacade(reportQueryDescriptorHandle);
        if (result == null) result = caseItemHandle(reportQueryDescriptorHandle);
        if (result == null) result = caseManagedItemHandleFacade(reportQueryDescriptorHandle);
        if (result == null) result = caseItemHandleFacade(reportQueryDescriptorHandle);
        if (result == null) result = defaultCase(theEObject);
        return result;
      }
      case 20:
      {
        // Follows the same sixteen-step pattern as the core descriptor branch with storage node
        // types, and no descriptor case is tried.
        StorageNode storageNode = (StorageNode)theEObject;
        Object result = caseStorageNode(storageNode);
        if (result == null) result = caseSimpleItem(storageNode);
        if (result == null) result = caseStorageNodeHandle(storageNode);
        if (result == null) result = caseStorageNodeFacade(storageNode);
        if (result == null) result = caseManagedItem(storageNode);
        if (result == null) result = caseSimpleItemHandle(storageNode);
        if (result == null) result = caseSimpleItemFacade(storageNode);
        if (result == null) result = caseStorageNodeHandleFacade(storageNode);
        if (result == null) result = caseItem(storageNode);
        if (result == null) result = caseManagedItemHandle(storageNode);
        if (result == null) result = caseManagedItemFacade(storageNode);
        if (result == null) result = caseSimpleItemHandleFacade(storageNode);
        if (result == null) result = caseItemHandle(storageNode);
        if (result == null) result = caseItemFacade(storageNode);
        if (result == null) result = caseManagedItemHandleFacade(storageNode);
        if (result == null) result = caseItemHandleFacade(storageNode);
        if (result == null) result = defaultCase(theEObject);
        return result;
      }
      case 21:
      {
        // Eight handle-side cases, with the storage node handle and its facade ahead of the
        // generic item handle cases.
        StorageNodeHandle storageNodeHandle = (StorageNodeHandle)theEObject;
        Object result = caseStorageNodeHandle(storageNodeHandle);
        if (result == null) result = caseSimpleItemHandle(storageNodeHandle);
        if (result == null) result = caseStorageNodeHandleFacade(storageNodeHandle);
        if (result == null) result = caseManagedItemHandle(storageNodeHandle);
        if (result == null) result = caseSimpleItemHandleFacade(storageNodeHandle);
        if (result == null) result = caseItemHandle(storageNodeHandle);
        if (result == null) result = caseManagedItemHandleFacade(storageNodeHandle);
        if (result == null) result = caseItemHandleFacade(storageNodeHandle);
        if (result == null) result = defaultCase(theEObject);
        return result;
      }
      case 24:
      {
        // The object is cast to Map.Entry, and then to Helper and IHelper for the fallback cases.
        // An object under this ID must therefore be all three types once caseContentEntry returns
        // null. Only helper cases follow; no item case is tried.
        Map.Entry contentEntry = (Map.Entry)theEObject;
        Object result = caseContentEntry(contentEntry);
        if (result == null) result = caseHelper((Helper)contentEntry);
        if (result == null) result = caseHelperFacade((IHelper)contentEntry);
        if (result == null) result = defaultCase(theEObject);
        return result;
      }
      case 25:
      {
        // Reaches caseHelper before caseDataSetFacade, so a Helper override takes precedence over
        // the DataSet facade override. Four cases precede defaultCase.
        DataSet dataSet = (DataSet)theEObject;
        Object result = caseDataSet(dataSet);
        if (result == null) result = caseHelper(dataSet);
        if (result == null) result = caseDataSetFacade(dataSet);
        if (result == null) result = caseHelperFacade(dataSet);
        if (result == null) result = defaultCase(theEObject);
        return result;
      }
      case 27:
      {
        // Same shape as the content entry branch but starts with caseParameterEntry, so an
        // override of caseContentEntry never sees these entries even though both take a Map.Entry.
        Map.Entry parameterEntry = (Map.Entry)theEObject;
        Object result = caseParameterEntry(parameterEntry);
        if (result == null) result = caseHelper((Helper)parameterEntry);
        if (result == null) result = caseHelperFacade((IHelper)parameterEntry);
        if (result == null) result = defaultCase(theEObject);
        return result;
      }
      // Any ID without a branch, meaning anything other than 0, 1, 4, 5, 8, 9, 12, 13, 16, 17, 20,
      // 21, 24, 25 or 27, skips every case method.
      default: return defaultCase(theEObject);
    }
  }

  /**
   * Returning null passes control to the next case in the chain. This case is tried first for ID 0
   * and second for ID 16, so an override also answers for report query descriptors.
   */
  public Object caseCoreDescriptor(CoreDescriptor object)
  {
    return null;
  }

  /**
   * Reached for IDs 0, 1, 16 and 17, which covers both core and report query descriptors and their
   * handles.
   */
  public Object caseCoreDescriptorHandle(CoreDescriptorHandle object)
  {
    return null;
  }

  public Object caseCoreDescriptorHandleFacade(ICoreDescriptorHandle object)
  {
    return null;
  }

  public Object caseCoreDescriptorFacade(ICoreDescriptor object)
  {
    return null;
  }

  /**
   * Reached for IDs 4, 8 and 12, which means for report and folder descriptors as well as plain
   * sharable ones.
   */
  public Object caseSharableDescriptor(SharableDescriptor object)
  {
    return null;
  }

  /**
   * Reached for IDs 4, 5, 8, 9, 12 and 13, which covers every sharable descriptor and handle
   * branch.
   */
  public Object caseSharableDescriptorHandle(SharableDescriptorHandle object)
  {
    return null;
  }

  public Object caseSharableDescriptorHandleFacade(ISharableDescriptorHandle object)
  {
    return null;
  }

  public Object caseSharableDescriptorFacade(ISharableDescriptor object)
  {
    return null;
  }

  /**
   * Tried first and only for ID 8.
   */
  public Object caseReportDescriptor(ReportDescriptor object)
  {
    return null;
  }

  public Object caseReportDescriptorHandle(ReportDescriptorHandle object)
  {
    return null;
  }

  public Object caseReportDescriptorHandleFacade(IReportDescriptorHandle object)
  {
    return null;
  }

  public Object caseReportDescriptorFacade(IReportDescriptor object)
  {
    return null;
  }

  /**
   * Tried first and only for ID 16.
   */
  public Object caseReportQueryDescriptor(ReportQueryDescriptor object)
  {
    return null;
  }

  public Object caseReportQueryDescriptorHandle(ReportQueryDescriptorHandle object)
  {
    return null;
  }

  public Object caseReportQueryDescriptorHandleFacade(IReportQueryDescriptorHandle object)
  {
    return null;
  }

  public Object caseReportQueryDescriptorFacade(IReportQueryDescriptor object)
  {
    return null;
  }

  /**
   * Tried first and only for ID 20.
   */
  public Object caseStorageNode(StorageNode object)
  {
    return null;
  }

  public Object caseStorageNodeHandle(StorageNodeHandle object)
  {
    return null;
  }

  public Object caseStorageNodeHandleFacade(IStorageNodeHandle object)
  {
    return null;
  }

  public Object caseStorageNodeFacade(IStorageNode object)
  {
    return null;
  }

  /**
   * Reached only under ID 24. The parameter is typed as a plain Map.Entry, so an override sees
   * only the entry methods unless it casts.
   */
  public Object caseContentEntry(Map.Entry object)
  {
    return null;
  }

  /**
   * Tried first and only for ID 25.
   */
  public Object caseDataSet(DataSet object)
  {
    return null;
  }

  public Object caseDataSetFacade(IDataSet object)
  {
    return null;
  }

  /**
   * Reached only under ID 27 and, like caseContentEntry, receives the object as a Map.Entry.
   */
  public Object caseParameterEntry(Map.Entry object)
  {
    return null;
  }

  /**
   * Tried first and only for ID 12.
   */
  public Object caseFolderDescriptor(FolderDescriptor object)
  {
    return null;
  }

  public Object caseFolderDescriptorHandle(FolderDescriptorHandle object)
  {
    return null;
  }

  public Object caseFolderDescriptorHandleFacade(IFolderDescriptorHandle object)
  {
    return null;
  }

  public Object caseFolderDescriptorFacade(IFolderDescriptor object)
  {
    return null;
  }

  /**
   * Last case tried before defaultCase in every item branch (IDs 0 through 21), so an override
   * here catches any item or handle that no earlier case claimed.
   */
  public Object caseItemHandleFacade(IItemHandle object)
  {
    return null;
  }

  /**
   * Reached in every item branch, including the non-handle ones, where it comes after the
   * item-level cases.
   */
  public Object caseItemHandle(ItemHandle object)
  {
    return null;
  }

  public Object caseItemFacade(IItem object)
  {
    return null;
  }

  /**
   * Reached only for non-handle objects (IDs 0, 4, 8, 12, 16 and 20) and never for a handle.
   */
  public Object caseItem(Item object)
  {
    return null;
  }

  public Object caseManagedItemHandleFacade(IManagedItemHandle object)
  {
    return null;
  }

  public Object caseManagedItemHandle(ManagedItemHandle object)
  {
    return null;
  }

  public Object caseManagedItemFacade(IManagedItem object)
  {
    return null;
  }

  /**
   * Reached for the same non-handle IDs as caseItem, but earlier in each chain.
   */
  public Object caseManagedItem(ManagedItem object)
  {
    return null;
  }

  public Object caseSimpleItemHandleFacade(ISimpleItemHandle object)
  {
    return null;
  }

  public Object caseSimpleItemHandle(SimpleItemHandle object)
  {
    return null;
  }

  public Object caseSimpleItemFacade(ISimpleItem object)
  {
    return null;
  }

  /**
   * Second or fifth try in the non-handle chains: second where the type extends SimpleItem
   * directly, fifth where a sharable or core descriptor sits in between.
   */
  public Object caseSimpleItem(SimpleItem object)
  {
    return null;
  }

  /**
   * Last case tried before defaultCase for IDs 24, 25 and 27.
   */
  public Object caseHelperFacade(IHelper object)
  {
    return null;
  }

  /**
   * Reached for IDs 24, 25 and 27. In the two entry branches the object is cast to Helper just
   * before this call.
   */
  public Object caseHelper(Helper object)
  {
    return null;
  }

  /**
   * Reached when every case returned null, when the ID has no branch, or when the supertype chain
   * runs out. It receives the original object uncast, and its null becomes doSwitch's result
   * unless a subclass overrides it.
   */
  public Object defaultCase(EObject object)
  {
    return null;
  }
}
