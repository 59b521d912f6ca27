package com.ibm.team.projectmove.internal.projectmove.util;

import com.ibm.team.projectmove.analysisreport.IComponentAnalysisReport;
import com.ibm.team.projectmove.analysisreport.IComponentAnalysisReportHandle;
import com.ibm.team.projectmove.analysisreport.IItemResolution;
import com.ibm.team.projectmove.analysisreport.IReportItem;
import com.ibm.team.projectmove.analysisreport.IReportItemHandle;
import com.ibm.team.projectmove.common.IProjectMoveStatus;
import com.ibm.team.projectmove.common.IProjectMoveStatusHandle;
import com.ibm.team.projectmove.common.IStackTrace;
import com.ibm.team.projectmove.common.IURLMapping;
import com.ibm.team.projectmove.common.IURLMappingHandle;
import com.ibm.team.projectmove.internal.projectmove.ComponentAnalysisReport;
import com.ibm.team.projectmove.internal.projectmove.ComponentAnalysisReportHandle;
import com.ibm.team.projectmove.internal.projectmove.ItemResolution;
import com.ibm.team.projectmove.internal.projectmove.ItemStatesCopied;
import com.ibm.team.projectmove.internal.projectmove.ItemStatesCopiedHandle;
import com.ibm.team.projectmove.internal.projectmove.ItemStatesProcessedCount;
import com.ibm.team.projectmove.internal.projectmove.ItemStatesProcessedCountHandle;
import com.ibm.team.projectmove.internal.projectmove.ProjectInfo;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveComponentDescriptor;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveComponentDescriptorHandle;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveDataDescriptor;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveDataDescriptorHandle;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveStatus;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveStatusHandle;
import com.ibm.team.projectmove.internal.projectmove.ProjectmovePackage;
import com.ibm.team.projectmove.internal.projectmove.ReportItem;
import com.ibm.team.projectmove.internal.projectmove.ReportItemHandle;
import com.ibm.team.projectmove.internal.projectmove.StackTrace;
import com.ibm.team.projectmove.internal.projectmove.URLMapping;
import com.ibm.team.projectmove.internal.projectmove.URLMappingHandle;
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

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * The <b>Switch</b> for the model's inheritance hierarchy.
 * It supports the call {@link #doSwitch(EObject) doSwitch(object)}
 * to invoke the <code>caseXXX</code> method for each class of the model,
 * starting with the actual class of the object
 * and proceeding up the inheritance hierarchy
 * until a non-null result is returned,
 * which is the result of the switch.
 * @see com.ibm.team.projectmove.internal.projectmove.ProjectmovePackage
 */
public class ProjectmoveSwitch {
	/**
	 * The cached model package
	 */
	protected static ProjectmovePackage modelPackage;

	/**
	 * Creates an instance of the switch.
	 */
	public ProjectmoveSwitch() {
		// modelPackage is static and shared by every instance. Each constructor call that finds it
		// null stores the same ProjectmovePackage.eINSTANCE, so concurrent first constructions
		// only repeat that assignment. The package check in doSwitch compares against this field,
		// so it must hold the package singleton before any switch runs.
		if (modelPackage == null) {
			modelPackage = ProjectmovePackage.eINSTANCE;
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 */
	public Object doSwitch(EObject theEObject) {
		// Dispatch uses the object's runtime EClass, not the declared Java type of the argument. A
		// null argument throws NullPointerException here.
		return doSwitch(theEObject.eClass(), theEObject);
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 */
	protected Object doSwitch(EClass theEClass, EObject theEObject) {
		// Only the identity of the containing package is compared. A class from any other package,
		// even one that extends a class of this model, is never dispatched by its own ID here; it
		// is first walked up to a class of this package. A classifier ID is meaningful only within
		// the package that owns the class, which is why the ID switch is reached only through this
		// check.
		if (theEClass.eContainer() == modelPackage) {
			// The class belongs to this package, so the walk up the hierarchy stops. The generated
			// chain for that classifier ID takes over from here.
			return doSwitch(theEClass.getClassifierID(), theEObject);
		}
		else {
			// Only the first supertype is followed. A class from another package that links into
			// this model only through its second or later supertype never reaches a caseXXX method
			// and ends in defaultCase. When the walk does reach a class of this package, the
			// switch casts the object to that class's generated Java type, so the object must
			// really be an instance of it or a ClassCastException follows.
			List eSuperTypes = theEClass.getESuperTypes();
			// An EClass with no supertypes ends the walk, and defaultCase decides the result,
			// which is null unless a subclass overrides it. The recursion depth equals the number
			// of foreign classes crossed before a class of this package is reached.
			return
				eSuperTypes.isEmpty() ?
					defaultCase(theEObject) :
					doSwitch((EClass)eSuperTypes.get(0), theEObject);
		}
	}

	/**
	 * Calls <code>caseXXX</code> for each class of the model until one returns a non null result; it yields that result.
	 * @return the first non-null result returned by a <code>caseXXX</code> call.
	 */
	protected Object doSwitch(int classifierID, EObject theEObject) {
		// Each case number must equal the classifier ID that ProjectmovePackage assigns to the
		// class cast in that case. If the IDs are regenerated in another order, the casts fail at
		// run time, not at compile time. IDs with no case here, such as 2, 3, 6, 7, 19, 20, 23, 24
		// and 26, go straight to defaultCase without calling any caseXXX method, not even general
		// ones like caseItem.
		switch (classifierID) {
			case 0: {
				URLMapping uRLMapping = (URLMapping)theEObject;
				Object result = caseURLMapping(uRLMapping);
				// The calls run from the most specific type outward, and the first non-null result
				// wins, so this order decides which override handles the object. An override of a
				// general case such as caseItem sees a URLMapping only when every earlier case,
				// including caseURLMappingHandle and both URL mapping facade cases, has returned
				// null.
				if (result == null) result = caseSimpleItem(uRLMapping);
				// A full URLMapping also passes through the handle cases. An override of
				// caseURLMappingHandle therefore receives complete mappings as well as bare
				// handles, unless caseURLMapping or caseSimpleItem answers first.
				if (result == null) result = caseURLMappingHandle(uRLMapping);
				if (result == null) result = caseURLMappingFacade(uRLMapping);
				if (result == null) result = caseManagedItem(uRLMapping);
				if (result == null) result = caseSimpleItemHandle(uRLMapping);
				if (result == null) result = caseSimpleItemFacade(uRLMapping);
				if (result == null) result = caseURLMappingHandleFacade(uRLMapping);
				if (result == null) result = caseItem(uRLMapping);
				if (result == null) result = caseManagedItemHandle(uRLMapping);
				if (result == null) result = caseManagedItemFacade(uRLMapping);
				if (result == null) result = caseSimpleItemHandleFacade(uRLMapping);
				if (result == null) result = caseItemHandle(uRLMapping);
				if (result == null) result = caseItemFacade(uRLMapping);
				if (result == null) result = caseManagedItemHandleFacade(uRLMapping);
				if (result == null) result = caseItemHandleFacade(uRLMapping);
				// Reached only when every caseXXX above returned null. doSwitch then returns
				// whatever defaultCase gives, which is null in this class.
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 1: {
				URLMappingHandle uRLMappingHandle = (URLMappingHandle)theEObject;
				Object result = caseURLMappingHandle(uRLMappingHandle);
				// A bare handle never reaches caseSimpleItem, caseManagedItem, caseItem or their
				// facade cases, so overrides of those see only full items, never handles.
				if (result == null) result = caseSimpleItemHandle(uRLMappingHandle);
				if (result == null) result = caseURLMappingHandleFacade(uRLMappingHandle);
				if (result == null) result = caseManagedItemHandle(uRLMappingHandle);
				if (result == null) result = caseSimpleItemHandleFacade(uRLMappingHandle);
				if (result == null) result = caseItemHandle(uRLMappingHandle);
				if (result == null) result = caseManagedItemHandleFacade(uRLMappingHandle);
				if (result == null) result = caseItemHandleFacade(uRLMappingHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 4: {
				// Same pattern as URLMapping: the item case first, then its handle and facade
				// cases interleaved with the general item cases. Overrides of
				// caseProjectMoveStatusHandle and caseProjectMoveStatusHandleFacade therefore
				// receive full statuses as well as handles.
				ProjectMoveStatus projectMoveStatus = (ProjectMoveStatus)theEObject;
				Object result = caseProjectMoveStatus(projectMoveStatus);
				if (result == null) result = caseSimpleItem(projectMoveStatus);
				if (result == null) result = caseProjectMoveStatusHandle(projectMoveStatus);
				if (result == null) result = caseProjectMoveStatusFacade(projectMoveStatus);
				if (result == null) result = caseManagedItem(projectMoveStatus);
				if (result == null) result = caseSimpleItemHandle(projectMoveStatus);
				if (result == null) result = caseSimpleItemFacade(projectMoveStatus);
				if (result == null) result = caseProjectMoveStatusHandleFacade(projectMoveStatus);
				if (result == null) result = caseItem(projectMoveStatus);
				if (result == null) result = caseManagedItemHandle(projectMoveStatus);
				if (result == null) result = caseManagedItemFacade(projectMoveStatus);
				if (result == null) result = caseSimpleItemHandleFacade(projectMoveStatus);
				if (result == null) result = caseItemHandle(projectMoveStatus);
				if (result == null) result = caseItemFacade(projectMoveStatus);
				if (result == null) result = caseManagedItemHandleFacade(projectMoveStatus);
				if (result == null) result = caseItemHandleFacade(projectMoveStatus);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 5: {
				ProjectMoveStatusHandle projectMoveStatusHandle = (ProjectMoveStatusHandle)theEObject;
				// A bare status handle consults only handle-side cases. caseProjectMoveStatus and
				// caseProjectMoveStatusFacade are never called for it.
				Object result = caseProjectMoveStatusHandle(projectMoveStatusHandle);
				if (result == null) result = caseSimpleItemHandle(projectMoveStatusHandle);
				if (result == null) result = caseProjectMoveStatusHandleFacade(projectMoveStatusHandle);
				if (result == null) result = caseManagedItemHandle(projectMoveStatusHandle);
				if (result == null) result = caseSimpleItemHandleFacade(projectMoveStatusHandle);
				if (result == null) result = caseItemHandle(projectMoveStatusHandle);
				if (result == null) result = caseManagedItemHandleFacade(projectMoveStatusHandle);
				if (result == null) result = caseItemHandleFacade(projectMoveStatusHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 8: {
				ProjectInfo projectInfo = (ProjectInfo)theEObject;
				Object result = caseProjectInfo(projectInfo);
				// ProjectInfo goes from its own case straight to the helper cases. It has no
				// facade case of its own and never reaches any item or handle case.
				if (result == null) result = caseHelper(projectInfo);
				if (result == null) result = caseHelperFacade(projectInfo);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 9: {
				ProjectMoveComponentDescriptor projectMoveComponentDescriptor = (ProjectMoveComponentDescriptor)theEObject;
				Object result = caseProjectMoveComponentDescriptor(projectMoveComponentDescriptor);
				// This chain has no caseProjectMoveComponentDescriptorFacade step. After the
				// handle case it continues directly with the general managed and simple item
				// cases.
				if (result == null) result = caseSimpleItem(projectMoveComponentDescriptor);
				if (result == null) result = caseProjectMoveComponentDescriptorHandle(
					projectMoveComponentDescriptor);
				if (result == null) result = caseManagedItem(projectMoveComponentDescriptor);
				if (result == null) result = caseSimpleItemHandle(projectMoveComponentDescriptor);
				if (result == null) result = caseSimpleItemFacade(projectMoveComponentDescriptor);
				if (result == null) result = caseItem(projectMoveComponentDescriptor);
				if (result == null) result = caseManagedItemHandle(projectMoveComponentDescriptor);
				if (result == null) result = caseManagedItemFacade(projectMoveComponentDescriptor);
				if (result == null) result = caseSimpleItemHandleFacade(projectMoveComponentDescriptor);
				if (result == null) result = caseItemHandle(projectMoveComponentDescriptor);
				if (result == null) result = caseItemFacade(projectMoveComponentDescriptor);
				if (result == null) result = caseManagedItemHandleFacade(projectMoveComponentDescriptor);
				if (result == null) result = caseItemHandleFacade(projectMoveComponentDescriptor);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 10: {
				ProjectMoveComponentDescriptorHandle projectMoveComponentDescriptorHandle = (ProjectMoveComponentDescriptorHandle)theEObject;
				Object result = caseProjectMoveComponentDescriptorHandle(projectMoveComponentDescriptorHandle);
				// Like the descriptor itself, the handle chain has no type-specific facade case
				// and goes directly to the general handle cases.
				if (result == null) result = caseSimpleItemHandle(projectMoveComponentDescriptorHandle);
				if (result == null) result = caseManagedItemHandle(projectMoveComponentDescriptorHandle);
				if (result == null) result = caseSimpleItemHandleFacade(projectMoveComponentDescriptorHandle);
				if (result == null) result = caseItemHandle(projectMoveComponentDescriptorHandle);
				if (result == null) result = caseManagedItemHandleFacade(projectMoveComponentDescriptorHandle);
				if (result == null) result = caseItemHandleFacade(projectMoveComponentDescriptorHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 11: {
				ProjectMoveDataDescriptor projectMoveDataDescriptor = (ProjectMoveDataDescriptor)theEObject;
				Object result = caseProjectMoveDataDescriptor(projectMoveDataDescriptor);
				// The data descriptor chain has no type-specific facade case either. An override
				// of caseProjectMoveDataDescriptorHandle also receives full data descriptors when
				// the two earlier cases return null.
				if (result == null) result = caseSimpleItem(projectMoveDataDescriptor);
				if (result == null) result = caseProjectMoveDataDescriptorHandle(projectMoveDataDescriptor);
				if (result == null) result = caseManagedItem(projectMoveDataDescriptor);
				if (result == null) result = caseSimpleItemHandle(projectMoveDataDescriptor);
				if (result == null) result = caseSimpleItemFacade(projectMoveDataDescriptor);
				if (result == null) result = caseItem(projectMoveDataDescriptor);
				if (result == null) result = caseManagedItemHandle(projectMoveDataDescriptor);
				if (result == null) result = caseManagedItemFacade(projectMoveDataDescriptor);
				if (result == null) result = caseSimpleItemHandleFacade(projectMoveDataDescriptor);
				if (result == null) result = caseItemHandle(projectMoveDataDescriptor);
				if (result == null) result = caseItemFacade(projectMoveDataDescriptor);
				if (result == null) result = caseManagedItemHandleFacade(projectMoveDataDescriptor);
				if (result == null) result = caseItemHandleFacade(projectMoveDataDescriptor);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 12: {
				ProjectMoveDataDescriptorHandle projectMoveDataDescriptorHandle = (ProjectMoveDataDescriptorHandle)theEObject;
				Object result = caseProjectMoveDataDescriptorHandle(projectMoveDataDescriptorHandle);
				if (result == null) result = caseSimpleItemHandle(projectMoveDataDescriptorHandle);
				if (result == null) result = caseManagedItemHandle(projectMoveDataDescriptorHandle);
				if (result == null) result = caseSimpleItemHandleFacade(projectMoveDataDescriptorHandle);
				if (result == null) result = caseItemHandle(projectMoveDataDescriptorHandle);
				if (result == null) result = caseManagedItemHandleFacade(projectMoveDataDescriptorHandle);
				if (result == null) result = caseItemHandleFacade(projectMoveDataDescriptorHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 13: {
				ItemStatesCopied itemStatesCopied = (ItemStatesCopied)theEObject;
				Object result = caseItemStatesCopied(itemStatesCopied);
				// The ItemStatesCopied chain has no type-specific facade case. Full objects pass
				// through caseItemStatesCopiedHandle before the general item cases.
				if (result == null) result = caseSimpleItem(itemStatesCopied);
				if (result == null) result = caseItemStatesCopiedHandle(itemStatesCopied);
				if (result == null) result = caseManagedItem(itemStatesCopied);
				if (result == null) result = caseSimpleItemHandle(itemStatesCopied);
				if (result == null) result = caseSimpleItemFacade(itemStatesCopied);
				if (result == null) result = caseItem(itemStatesCopied);
				if (result == null) result = caseManagedItemHandle(itemStatesCopied);
				if (result == null) result = caseManagedItemFacade(itemStatesCopied);
				if (result == null) result = caseSimpleItemHandleFacade(itemStatesCopied);
				if (result == null) result = caseItemHandle(itemStatesCopied);
				if (result == null) result = caseItemFacade(itemStatesCopied);
				if (result == null) result = caseManagedItemHandleFacade(itemStatesCopied);
				if (result == null) result = caseItemHandleFacade(itemStatesCopied);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 14: {
				ItemStatesCopiedHandle itemStatesCopiedHandle = (ItemStatesCopiedHandle)theEObject;
				Object result = caseItemStatesCopiedHandle(itemStatesCopiedHandle);
				if (result == null) result = caseSimpleItemHandle(itemStatesCopiedHandle);
				if (result == null) result = caseManagedItemHandle(itemStatesCopiedHandle);
				if (result == null) result = caseSimpleItemHandleFacade(itemStatesCopiedHandle);
				if (result == null) result = caseItemHandle(itemStatesCopiedHandle);
				if (result == null) result = caseManagedItemHandleFacade(itemStatesCopiedHandle);
				if (result == null) result = caseItemHandleFacade(itemStatesCopiedHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 15: {
				ItemStatesProcessedCount itemStatesProcessedCount = (ItemStatesProcessedCount)theEObject;
				Object result = caseItemStatesProcessedCount(itemStatesProcessedCount);
				// The ItemStatesProcessedCount chain has no type-specific facade case. Full
				// objects pass through caseItemStatesProcessedCountHandle before the general item
				// cases.
				if (result == null) result = caseSimpleItem(itemStatesProcessedCount);
				if (result == null) result = caseItemStatesProcessedCountHandle(itemStatesProcessedCount);
				if (result == null) result = caseManagedItem(itemStatesProcessedCount);
				if (result == null) result = caseSimpleItemHandle(itemStatesProcessedCount);
				if (result == null) result = caseSimpleItemFacade(itemStatesProcessedCount);
				if (result == null) result = caseItem(itemStatesProcessedCount);
				if (result == null) result = caseManagedItemHandle(itemStatesProcessedCount);
				if (result == null) result = caseManagedItemFacade(itemStatesProcessedCount);
				if (result == null) result = caseSimpleItemHandleFacade(itemStatesProcessedCount);
				if (result == null) result = caseItemHandle(itemStatesProcessedCount);
				if (result == null) result = caseItemFacade(itemStatesProcessedCount);
				if (result == null) result = caseManagedItemHandleFacade(itemStatesProcessedCount);
				if (result == null) result = caseItemHandleFacade(itemStatesProcessedCount);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 16: {
				ItemStatesProcessedCountHandle itemStatesProcessedCountHandle = (ItemStatesProcessedCountHandle)theEObject;
				Object result = caseItemStatesProcessedCountHandle(itemStatesProcessedCountHandle);
				if (result == null) result = caseSimpleItemHandle(itemStatesProcessedCountHandle);
				if (result == null) result = caseManagedItemHandle(itemStatesProcessedCountHandle);
				if (result == null) result = caseSimpleItemHandleFacade(itemStatesProcessedCountHandle);
				if (result == null) result = caseItemHandle(itemStatesProcessedCountHandle);
				if (result == null) result = caseManagedItemHandleFacade(itemStatesProcessedCountHandle);
				if (result == null) result = caseItemHandleFacade(itemStatesProcessedCountHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 17: {
				ComponentAnalysisReport componentAnalysisReport = (ComponentAnalysisReport)theEObject;
				Object result = caseComponentAnalysisReport(componentAnalysisReport);
				// Same pattern as URLMapping. Overrides of caseComponentAnalysisReportHandle and
				// caseComponentAnalysisReportHandleFacade also receive full reports unless an
				// earlier case answers.
				if (result == null) result = caseSimpleItem(componentAnalysisReport);
				if (result == null) result = caseComponentAnalysisReportHandle(componentAnalysisReport);
				if (result == null) result = caseComponentAnalysisReportFacade(componentAnalysisReport);
				if (result == null) result = caseManagedItem(componentAnalysisReport);
				if (result == null) result = caseSimpleItemHandle(componentAnalysisReport);
				if (result == null) result = caseSimpleItemFacade(componentAnalysisReport);
				if (result == null) result = caseComponentAnalysisReportHandleFacade(componentAnalysisReport);
				if (result == null) result = caseItem(componentAnalysisReport);
				if (result == null) result = caseManagedItemHandle(componentAnalysisReport);
				if (result == null) result = caseManagedItemFacade(componentAnalysisReport);
				if (result == null) result = caseSimpleItemHandleFacade(componentAnalysisReport);
				if (result == null) result = caseItemHandle(componentAnalysisReport);
				if (result == null) result = caseItemFacade(componentAnalysisReport);
				if (result == null) result = caseManagedItemHandleFacade(componentAnalysisReport);
				if (result == null) result = caseItemHandleFacade(componentAnalysisReport);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 18: {
				ComponentAnalysisReportHandle componentAnalysisReportHandle = (ComponentAnalysisReportHandle)theEObject;
				Object result = caseComponentAnalysisReportHandle(componentAnalysisReportHandle);
				if (result == null) result = caseSimpleItemHandle(componentAnalysisReportHandle);
				if (result == null) result = caseComponentAnalysisReportHandleFacade(componentAnalysisReportHandle);
				if (result == null) result = caseManagedItemHandle(componentAnalysisReportHandle);
				if (result == null) result = caseSimpleItemHandleFacade(componentAnalysisReportHandle);
				if (result == null) result = caseItemHandle(componentAnalysisReportHandle);
				if (result == null) result = caseManagedItemHandleFacade(componentAnalysisReportHandle);
				if (result == null) result = caseItemHandleFacade(componentAnalysisReportHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 21: {
				ReportItem reportItem = (ReportItem)theEObject;
				Object result = caseReportItem(reportItem);
				// Same pattern as URLMapping. Overrides of caseReportItemHandle and
				// caseReportItemHandleFacade also receive full report items unless an earlier case
				// answers.
				if (result == null) result = caseSimpleItem(reportItem);
				if (result == null) result = caseReportItemHandle(reportItem);
				if (result == null) result = caseReportItemFacade(reportItem);
				if (result == null) result = caseManagedItem(reportItem);
				if (result == null) result = caseSimpleItemHandle(reportItem);
				if (result == null) result = caseSimpleItemFacade(reportItem);
				if (result == null) result = caseReportItemHandleFacade(reportItem);
				if (result == null) result = caseItem(reportItem);
				if (result == null) result = caseManagedItemHandle(reportItem);
				if (result == null) result = caseManagedItemFacade(reportItem);
				if (result == null) result = caseSimpleItemHandleFacade(reportItem);
				if (result == null) result = caseItemHandle(reportItem);
				if (result == null) result = caseItemFacade(reportItem);
				if (result == null) result = caseManagedItemHandleFacade(reportItem);
				if (result == null) result = caseItemHandleFacade(reportItem);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 22: {
				ReportItemHandle reportItemHandle = (ReportItemHandle)theEObject;
				Object result = caseReportItemHandle(reportItemHandle);
				if (result == null) result = caseSimpleItemHandle(reportItemHandle);
				if (result == null) result = caseReportItemHandleFacade(reportItemHandle);
				if (result == null) result = caseManagedItemHandle(reportItemHandle);
				if (result == null) result = caseSimpleItemHandleFacade(reportItemHandle);
				if (result == null) result = caseItemHandle(reportItemHandle);
				if (result == null) result = caseManagedItemHandleFacade(reportItemHandle);
				if (result == null) result = caseItemHandleFacade(reportItemHandle);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 25: {
				ItemResolution itemResolution = (ItemResolution)theEObject;
				Object result = caseItemResolution(itemResolution);
				// ItemResolution is dispatched as a helper, not an item. Its own facade case sits
				// between caseHelper and caseHelperFacade, and it never reaches an item or handle
				// case.
				if (result == null) result = caseHelper(itemResolution);
				if (result == null) result = caseItemResolutionFacade(itemResolution);
				if (result == null) result = caseHelperFacade(itemResolution);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			case 27: {
				StackTrace stackTrace = (StackTrace)theEObject;
				Object result = caseStackTrace(stackTrace);
				// StackTrace follows the same helper chain as ItemResolution and never reaches an
				// item or handle case.
				if (result == null) result = caseHelper(stackTrace);
				if (result == null) result = caseStackTraceFacade(stackTrace);
				if (result == null) result = caseHelperFacade(stackTrace);
				if (result == null) result = defaultCase(theEObject);
				return result;
			}
			// Any classifier ID of this package without a case above ends here directly, without
			// trying any general case.
			default: return defaultCase(theEObject);
		}
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>URL Mapping</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>URL Mapping</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseURLMapping(URLMapping object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>URL Mapping Handle</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>URL Mapping Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseURLMappingHandle(URLMappingHandle object) {
		// Also called for full URLMapping objects whenever caseURLMapping and caseSimpleItem
		// return null, so an override must not assume it receives a bare handle.
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Handle Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseURLMappingHandleFacade(IURLMappingHandle object) {
		// Called for both URLMapping and URLMappingHandle objects. For a full mapping it runs only
		// after caseURLMappingFacade and the simple item cases return null.
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseURLMappingFacade(IURLMapping object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Project Move Status</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Project Move Status</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseProjectMoveStatus(ProjectMoveStatus object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Project Move Status Handle</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Project Move Status Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseProjectMoveStatusHandle(ProjectMoveStatusHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Handle Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseProjectMoveStatusHandleFacade(IProjectMoveStatusHandle object) {
		// Called for both ProjectMoveStatus and ProjectMoveStatusHandle objects.
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseProjectMoveStatusFacade(IProjectMoveStatus object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Project Info</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Project Info</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseProjectInfo(ProjectInfo object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Project Move Component Descriptor</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Project Move Component Descriptor</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseProjectMoveComponentDescriptor(ProjectMoveComponentDescriptor object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Project Move Component Descriptor Handle</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Project Move Component Descriptor Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseProjectMoveComponentDescriptorHandle(ProjectMoveComponentDescriptorHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Project Move Data Descriptor</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Project Move Data Descriptor</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseProjectMoveDataDescriptor(ProjectMoveDataDescriptor object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Project Move Data Descriptor Handle</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Project Move Data Descriptor Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseProjectMoveDataDescriptorHandle(ProjectMoveDataDescriptorHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Item States Copied</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Item States Copied</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseItemStatesCopied(ItemStatesCopied object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Item States Copied Handle</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Item States Copied Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseItemStatesCopiedHandle(ItemStatesCopiedHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Item States Processed Count</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Item States Processed Count</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseItemStatesProcessedCount(ItemStatesProcessedCount object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Item States Processed Count Handle</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Item States Processed Count Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseItemStatesProcessedCountHandle(ItemStatesProcessedCountHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Component Analysis Report</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Component Analysis Report</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseComponentAnalysisReport(ComponentAnalysisReport object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Component Analysis Report Handle</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Component Analysis Report Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseComponentAnalysisReportHandle(ComponentAnalysisReportHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Handle Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseComponentAnalysisReportHandleFacade(IComponentAnalysisReportHandle object) {
		// Called for both ComponentAnalysisReport and ComponentAnalysisReportHandle objects.
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseComponentAnalysisReportFacade(IComponentAnalysisReport object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Report Item</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Report Item</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseReportItem(ReportItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Report Item Handle</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Report Item Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseReportItemHandle(ReportItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Handle Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseReportItemHandleFacade(IReportItemHandle object) {
		// Called for both ReportItem and ReportItemHandle objects.
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseReportItemFacade(IReportItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Item Resolution</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Item Resolution</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseItemResolution(ItemResolution object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseItemResolutionFacade(IItemResolution object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Stack Trace</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Stack Trace</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseStackTrace(StackTrace object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseStackTraceFacade(IStackTrace object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Item Handle Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Item Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseItemHandleFacade(IItemHandle object) {
		// This is the last case before defaultCase in every item and handle chain. An override
		// here catches any item or handle that no more specific case answered.
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Item Handle</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Item Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseItemHandle(ItemHandle object) {
		// Called for every item and handle chain in this switch, but never for ProjectInfo,
		// ItemResolution or StackTrace.
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Item Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Item Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseItemFacade(IItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Item</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Item</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseItem(Item object) {
		// Reached only by full items, never by bare handles. For a full item it comes after the
		// type-specific handle and facade cases.
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Managed Item Handle Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Managed Item Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Managed Item Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseManagedItemHandle(ManagedItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Managed Item Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Managed Item Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseManagedItemFacade(IManagedItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Managed Item</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Managed Item</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseManagedItem(ManagedItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Simple Item Handle Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Simple Item Handle Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseSimpleItemHandleFacade(ISimpleItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Simple Item Handle</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Simple Item Handle</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseSimpleItemHandle(SimpleItemHandle object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Simple Item Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Simple Item Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseSimpleItemFacade(ISimpleItem object) {
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Simple Item</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Simple Item</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseSimpleItem(SimpleItem object) {
		// Reached only by full items. In those chains it comes right after the type-specific case,
		// before any handle case.
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Helper Facade</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Helper Facade</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseHelperFacade(IHelper object) {
		// This is the last case before defaultCase for ProjectInfo, ItemResolution and StackTrace.
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>Helper</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>Helper</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject) doSwitch(EObject)
	 */
	public Object caseHelper(Helper object) {
		// Reached only by ProjectInfo, ItemResolution and StackTrace.
		return null;
	}

	/**
	 * Returns the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * This implementation returns null;
	 * returning a non-null result will terminate the switch, but this is the last case anyway.
	 * @param object the target of the switch.
	 * @return the result of interpreting the object as an instance of '<em>EObject</em>'.
	 * @see #doSwitch(org.eclipse.emf.ecore.EObject)
	 */
	public Object defaultCase(EObject object) {
		// Also the direct result for classifier IDs without a case, and for foreign classes whose
		// first-supertype chain ends without reaching this package.
		return null;
	}

} //ProjectmoveSwitch
