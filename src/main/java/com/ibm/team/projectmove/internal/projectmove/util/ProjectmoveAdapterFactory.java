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

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;
import org.eclipse.emf.ecore.EObject;

/**
 * Adapter factory for the Projectmove model. createAdapter hands the target to modelSwitch, whose
 * case methods each call one create*Adapter method. Every create method here returns null, so this
 * class produces no adapters on its own. A subclass supplies adapters by overriding the create
 * methods for the types it cares about.
 */
public class ProjectmoveAdapterFactory extends AdapterFactoryImpl {

	/**
	 * Static and shared by all instances. The first constructor call sets it to
	 * ProjectmovePackage.eINSTANCE, and the null check below keeps later instances from replacing
	 * it.
	 */
	protected static ProjectmovePackage modelPackage;


	public ProjectmoveAdapterFactory() {
		// Two threads may both see null and assign at the same time, but both write the same
		// eINSTANCE, so the result is identical.
		if (modelPackage == null) {
			modelPackage = ProjectmovePackage.eINSTANCE;
		}
	}


	@Override
	public boolean isFactoryForType(Object object) {
		// The package object itself counts as a supported type, so a caller can ask about the
		// whole package rather than one instance.
		if (object == modelPackage) {
			return true;
		}
		// An EObject matches only when its EClass belongs to exactly this package. EObjects from
		// any other package return false, even where modelSwitch has a case for their type.
		if (object instanceof EObject) {
			if (((EObject) object).eClass().getEPackage() == modelPackage) {
				return true;
			}
			return false;
		}
		// Anything that is not an EObject, including null, returns false.
		return false;
	}


	/**
	 * Each case ignores its argument and just calls its create method. To change the adapter for
	 * one type, override that create method rather than this switch.
	 */
	protected ProjectmoveSwitch modelSwitch = new ProjectmoveSwitch(){

		/**
		 * Case URL mapping.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseURLMapping(URLMapping)
		 */
		@Override
		public Object caseURLMapping(URLMapping object) {
			return createURLMappingAdapter();
		}
		
		/**
		 * Case URL mapping handle.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseURLMappingHandle(URLMappingHandle)
		 */
		@Override
		public Object caseURLMappingHandle(URLMappingHandle object) {
			return createURLMappingHandleAdapter();
		}
		
		/**
		 * Case URL mapping handle facade.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseURLMappingHandleFacade(IURLMappingHandle)
		 */
		@Override
		public Object caseURLMappingHandleFacade(IURLMappingHandle object) {
			// The facade cases receive the public interface types, such as IURLMappingHandle,
			// rather than the model classes.
			return createURLMappingHandleFacadeAdapter();
		}
		
		/**
		 * Case URL mapping facade.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseURLMappingFacade(IURLMapping)
		 */
		@Override
		public Object caseURLMappingFacade(IURLMapping object) {
			return createURLMappingFacadeAdapter();
		}
		
		/**
		 * Case project move status.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseProjectMoveStatus(ProjectMoveStatus)
		 */
		@Override
		public Object caseProjectMoveStatus(ProjectMoveStatus object) {
			return createProjectMoveStatusAdapter();
		}
		
		/**
		 * Case project move status handle.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseProjectMoveStatusHandle(ProjectMoveStatusHandle)
		 */
		@Override
		public Object caseProjectMoveStatusHandle(ProjectMoveStatusHandle object) {
			return createProjectMoveStatusHandleAdapter();
		}
		
		/**
		 * Case project move status handle facade.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseProjectMoveStatusHandleFacade(IProjectMoveStatusHandle)
		 */
		@Override
		public Object caseProjectMoveStatusHandleFacade(IProjectMoveStatusHandle object) {
			return createProjectMoveStatusHandleFacadeAdapter();
		}
		
		/**
		 * Case project move status facade.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseProjectMoveStatusFacade(IProjectMoveStatus)
		 */
		@Override
		public Object caseProjectMoveStatusFacade(IProjectMoveStatus object) {
			return createProjectMoveStatusFacadeAdapter();
		}
		
		/**
		 * Case project info.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseProjectInfo(ProjectInfo)
		 */
		@Override
		public Object caseProjectInfo(ProjectInfo object) {
			// ProjectInfo has only this single case, with no handle or facade case in this switch.
			return createProjectInfoAdapter();
		}
		
		/**
		 * Case project move component descriptor.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseProjectMoveComponentDescriptor(ProjectMoveComponentDescriptor)
		 */
		@Override
		public Object caseProjectMoveComponentDescriptor(ProjectMoveComponentDescriptor object) {
			return createProjectMoveComponentDescriptorAdapter();
		}
		
		/**
		 * Case project move component descriptor handle.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseProjectMoveComponentDescriptorHandle(ProjectMoveComponentDescriptorHandle)
		 */
		@Override
		public Object caseProjectMoveComponentDescriptorHandle(ProjectMoveComponentDescriptorHandle object) {
			return createProjectMoveComponentDescriptorHandleAdapter();
		}
		
		/**
		 * Case project move data descriptor.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseProjectMoveDataDescriptor(ProjectMoveDataDescriptor)
		 */
		@Override
		public Object caseProjectMoveDataDescriptor(ProjectMoveDataDescriptor object) {
			return createProjectMoveDataDescriptorAdapter();
		}
		
		/**
		 * Case project move data descriptor handle.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseProjectMoveDataDescriptorHandle(ProjectMoveDataDescriptorHandle)
		 */
		@Override
		public Object caseProjectMoveDataDescriptorHandle(ProjectMoveDataDescriptorHandle object) {
			return createProjectMoveDataDescriptorHandleAdapter();
		}
		
		/**
		 * Case item states copied.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseItemStatesCopied(ItemStatesCopied)
		 */
		@Override
		public Object caseItemStatesCopied(ItemStatesCopied object) {
			return createItemStatesCopiedAdapter();
		}
		
		/**
		 * Case item states copied handle.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseItemStatesCopiedHandle(ItemStatesCopiedHandle)
		 */
		@Override
		public Object caseItemStatesCopiedHandle(ItemStatesCopiedHandle object) {
			return createItemStatesCopiedHandleAdapter();
		}
		
		/**
		 * Case item states processed count.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseItemStatesProcessedCount(ItemStatesProcessedCount)
		 */
		@Override
		public Object caseItemStatesProcessedCount(ItemStatesProcessedCount object) {
			return createItemStatesProcessedCountAdapter();
		}
		
		/**
		 * Case item states processed count handle.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseItemStatesProcessedCountHandle(ItemStatesProcessedCountHandle)
		 */
		@Override
		public Object caseItemStatesProcessedCountHandle(ItemStatesProcessedCountHandle object) {
			return createItemStatesProcessedCountHandleAdapter();
		}
		
		/**
		 * Case component analysis report.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseComponentAnalysisReport(ComponentAnalysisReport)
		 */
		@Override
		public Object caseComponentAnalysisReport(ComponentAnalysisReport object) {
			return createComponentAnalysisReportAdapter();
		}
		
		/**
		 * Case component analysis report handle.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseComponentAnalysisReportHandle(ComponentAnalysisReportHandle)
		 */
		@Override
		public Object caseComponentAnalysisReportHandle(ComponentAnalysisReportHandle object) {
			return createComponentAnalysisReportHandleAdapter();
		}
		
		/**
		 * Case component analysis report handle facade.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseComponentAnalysisReportHandleFacade(IComponentAnalysisReportHandle)
		 */
		@Override
		public Object caseComponentAnalysisReportHandleFacade(IComponentAnalysisReportHandle object) {
			return createComponentAnalysisReportHandleFacadeAdapter();
		}
		
		/**
		 * Case component analysis report facade.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseComponentAnalysisReportFacade(IComponentAnalysisReport)
		 */
		@Override
		public Object caseComponentAnalysisReportFacade(IComponentAnalysisReport object) {
			return createComponentAnalysisReportFacadeAdapter();
		}
		
		/**
		 * Case report item.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseReportItem(ReportItem)
		 */
		@Override
		public Object caseReportItem(ReportItem object) {
			return createReportItemAdapter();
		}
		
		/**
		 * Case report item handle.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseReportItemHandle(ReportItemHandle)
		 */
		@Override
		public Object caseReportItemHandle(ReportItemHandle object) {
			return createReportItemHandleAdapter();
		}
		
		/**
		 * Case report item handle facade.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseReportItemHandleFacade(IReportItemHandle)
		 */
		@Override
		public Object caseReportItemHandleFacade(IReportItemHandle object) {
			return createReportItemHandleFacadeAdapter();
		}
		
		/**
		 * Case report item facade.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseReportItemFacade(IReportItem)
		 */
		@Override
		public Object caseReportItemFacade(IReportItem object) {
			return createReportItemFacadeAdapter();
		}
		
		/**
		 * Case item resolution.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseItemResolution(ItemResolution)
		 */
		@Override
		public Object caseItemResolution(ItemResolution object) {
			// ItemResolution and StackTrace have a class case and a facade case but no handle
			// cases.
			return createItemResolutionAdapter();
		}
		
		/**
		 * Case item resolution facade.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseItemResolutionFacade(IItemResolution)
		 */
		@Override
		public Object caseItemResolutionFacade(IItemResolution object) {
			return createItemResolutionFacadeAdapter();
		}
		
		/**
		 * Case stack trace.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseStackTrace(StackTrace)
		 */
		@Override
		public Object caseStackTrace(StackTrace object) {
			return createStackTraceAdapter();
		}
		
		/**
		 * Case stack trace facade.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseStackTraceFacade(IStackTrace)
		 */
		@Override
		public Object caseStackTraceFacade(IStackTrace object) {
			return createStackTraceFacadeAdapter();
		}
		
		/**
		 * Case item handle facade.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseItemHandleFacade(IItemHandle)
		 */
		@Override
		public Object caseItemHandleFacade(IItemHandle object) {
			// The cases from here down take types from the repository model (item, managed item,
			// simple item, helper), not from the Projectmove package.
			return createItemHandleFacadeAdapter();
		}
		
		/**
		 * Case item handle.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseItemHandle(ItemHandle)
		 */
		@Override
		public Object caseItemHandle(ItemHandle object) {
			return createItemHandleAdapter();
		}
		
		/**
		 * Case item facade.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseItemFacade(IItem)
		 */
		@Override
		public Object caseItemFacade(IItem object) {
			return createItemFacadeAdapter();
		}
		
		/**
		 * Case item.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseItem(Item)
		 */
		@Override
		public Object caseItem(Item object) {
			return createItemAdapter();
		}
		
		/**
		 * Case managed item handle facade.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseManagedItemHandleFacade(IManagedItemHandle)
		 */
		@Override
		public Object caseManagedItemHandleFacade(IManagedItemHandle object) {
			return createManagedItemHandleFacadeAdapter();
		}
		
		/**
		 * Case managed item handle.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseManagedItemHandle(ManagedItemHandle)
		 */
		@Override
		public Object caseManagedItemHandle(ManagedItemHandle object) {
			return createManagedItemHandleAdapter();
		}
		
		/**
		 * Case managed item facade.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseManagedItemFacade(IManagedItem)
		 */
		@Override
		public Object caseManagedItemFacade(IManagedItem object) {
			return createManagedItemFacadeAdapter();
		}
		
		/**
		 * Case managed item.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseManagedItem(ManagedItem)
		 */
		@Override
		public Object caseManagedItem(ManagedItem object) {
			return createManagedItemAdapter();
		}
		
		/**
		 * Case simple item handle facade.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseSimpleItemHandleFacade(ISimpleItemHandle)
		 */
		@Override
		public Object caseSimpleItemHandleFacade(ISimpleItemHandle object) {
			return createSimpleItemHandleFacadeAdapter();
		}
		
		/**
		 * Case simple item handle.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseSimpleItemHandle(SimpleItemHandle)
		 */
		@Override
		public Object caseSimpleItemHandle(SimpleItemHandle object) {
			return createSimpleItemHandleAdapter();
		}
		
		/**
		 * Case simple item facade.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseSimpleItemFacade(ISimpleItem)
		 */
		@Override
		public Object caseSimpleItemFacade(ISimpleItem object) {
			return createSimpleItemFacadeAdapter();
		}
		
		/**
		 * Case simple item.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseSimpleItem(SimpleItem)
		 */
		@Override
		public Object caseSimpleItem(SimpleItem object) {
			return createSimpleItemAdapter();
		}
		
		/**
		 * Case helper facade.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseHelperFacade(IHelper)
		 */
		@Override
		public Object caseHelperFacade(IHelper object) {
			return createHelperFacadeAdapter();
		}
		
		/**
		 * Case helper.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#caseHelper(Helper)
		 */
		@Override
		public Object caseHelper(Helper object) {
			return createHelperAdapter();
		}
		
		/**
		 * Default case.
		 *
		 * @param object
		 * 		the object
		 * @return the adapter
		 * @see com.ibm.team.projectmove.internal.projectmove.util.ProjectmoveSwitch#defaultCase(EObject)
		 */
		@Override
		public Object defaultCase(EObject object) {
			// Reached for an EObject that matches no specific case. Its create method returns
			// null, so such targets get no adapter.
			return createEObjectAdapter();
		}
		
	};


	@Override
	public Adapter createAdapter(Notifier target) {
		// The cast throws ClassCastException for a Notifier that is not an EObject. A null from
		// the switch casts to a null Adapter, which is what every create method returns by
		// default.
		return (Adapter) modelSwitch.doSwitch((EObject) target);
	}


	/**
	 * Returning null means no adapter. Override this to adapt URLMapping targets.
	 */
	public Adapter createURLMappingAdapter() {
		return null;
	}


	/**
	 * Used for URLMappingHandle targets. Returns null unless overridden.
	 */
	public Adapter createURLMappingHandleAdapter() {
		return null;
	}


	/**
	 * Used for IURLMappingHandle targets. Returns null unless overridden.
	 */
	public Adapter createURLMappingHandleFacadeAdapter() {
		return null;
	}


	public Adapter createURLMappingFacadeAdapter() {
		return null;
	}


	/**
	 * The four ProjectMoveStatus methods follow the same pattern as URLMapping: class, handle,
	 * handle facade and facade, each returning null.
	 */
	public Adapter createProjectMoveStatusAdapter() {
		return null;
	}


	public Adapter createProjectMoveStatusHandleAdapter() {
		return null;
	}


	public Adapter createProjectMoveStatusHandleFacadeAdapter() {
		return null;
	}


	public Adapter createProjectMoveStatusFacadeAdapter() {
		return null;
	}


	/**
	 * Used for ProjectInfo targets. Returns null unless overridden.
	 */
	public Adapter createProjectInfoAdapter() {
		return null;
	}


	public Adapter createProjectMoveComponentDescriptorAdapter() {
		return null;
	}


	public Adapter createProjectMoveComponentDescriptorHandleAdapter() {
		return null;
	}


	public Adapter createProjectMoveDataDescriptorAdapter() {
		return null;
	}


	public Adapter createProjectMoveDataDescriptorHandleAdapter() {
		return null;
	}


	/**
	 * The ItemStatesCopied and ItemStatesProcessedCount methods cover only the class and handle
	 * forms.
	 */
	public Adapter createItemStatesCopiedAdapter() {
		return null;
	}


	public Adapter createItemStatesCopiedHandleAdapter() {
		return null;
	}


	public Adapter createItemStatesProcessedCountAdapter() {
		return null;
	}


	public Adapter createItemStatesProcessedCountHandleAdapter() {
		return null;
	}


	/**
	 * The four ComponentAnalysisReport methods follow the same pattern as ReportItem: class,
	 * handle, handle facade and facade, each returning null.
	 */
	public Adapter createComponentAnalysisReportAdapter() {
		return null;
	}


	public Adapter createComponentAnalysisReportHandleAdapter() {
		return null;
	}


	public Adapter createComponentAnalysisReportHandleFacadeAdapter() {
		return null;
	}


	public Adapter createComponentAnalysisReportFacadeAdapter() {
		return null;
	}


	public Adapter createReportItemAdapter() {
		return null;
	}


	public Adapter createReportItemHandleAdapter() {
		return null;
	}


	public Adapter createReportItemHandleFacadeAdapter() {
		return null;
	}


	public Adapter createReportItemFacadeAdapter() {
		return null;
	}


	/**
	 * ItemResolution has only class and facade forms, matching the two cases in modelSwitch.
	 */
	public Adapter createItemResolutionAdapter() {
		return null;
	}


	public Adapter createItemResolutionFacadeAdapter() {
		return null;
	}


	public Adapter createStackTraceAdapter() {
		return null;
	}


	public Adapter createStackTraceFacadeAdapter() {
		return null;
	}


	/**
	 * The methods from here to createHelperAdapter cover repository model types, so overriding
	 * them affects every Projectmove object whose case falls through to them.
	 */
	public Adapter createItemHandleFacadeAdapter() {
		return null;
	}


	public Adapter createItemHandleAdapter() {
		return null;
	}


	public Adapter createItemFacadeAdapter() {
		return null;
	}


	public Adapter createItemAdapter() {
		return null;
	}


	public Adapter createManagedItemHandleFacadeAdapter() {
		return null;
	}


	public Adapter createManagedItemHandleAdapter() {
		return null;
	}


	public Adapter createManagedItemFacadeAdapter() {
		return null;
	}


	public Adapter createManagedItemAdapter() {
		return null;
	}


	public Adapter createSimpleItemHandleFacadeAdapter() {
		return null;
	}


	public Adapter createSimpleItemHandleAdapter() {
		return null;
	}


	public Adapter createSimpleItemFacadeAdapter() {
		return null;
	}


	public Adapter createSimpleItemAdapter() {
		return null;
	}


	public Adapter createHelperFacadeAdapter() {
		return null;
	}


	public Adapter createHelperAdapter() {
		return null;
	}


	/**
	 * Used by defaultCase. Returns null unless overridden, and it is the last method reached for a
	 * target no other case matches.
	 */
	public Adapter createEObjectAdapter() {
		return null;
	}

}
