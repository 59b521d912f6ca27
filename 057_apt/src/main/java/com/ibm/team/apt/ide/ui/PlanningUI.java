package com.ibm.team.apt.ide.ui;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.client.IIterationPlanClient;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.plantype.IPlanType;
import com.ibm.team.apt.internal.common.process.ConfigurationElementCache;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.net.MalformedURLException;
import java.net.URI;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;

/**
 * This facade provides access to various Rational Team Concert planning UI user services.
 * 
 * @publish
 */
public class PlanningUI {
	
	/**
	 * Return the UI plug-in id.
	 * 
	 * @return String
	 */
	public static String getPluginId() {
		return PlanningUIPlugin.getDefault().getBundle().getSymbolicName();
	}

	/**
	 * Open an iteration plan editor for the iteration plan provided.
	 * 
	 * @param plan
	 * @return IEditorPart editor for the plan
	 */
	public static IEditorPart openIterationPlanEditor(IIterationPlanRecordHandle plan, IWorkbenchPage page) {
		// Same as the three-argument overload with no wiki page given.
		return PlanningUIPlugin.openIterationPlanEditor( plan, null, page);
	}

	/**
	 * Open an iteration plan editor for the iteration plan provided.
	 * 
	 * @param plan
	 * @return IEditorPart editor for the plan
	 */
	public static IEditorPart openIterationPlanEditor(IIterationPlanRecordHandle plan, IWikiPage page, IWorkbenchPage wbPage) {
		return PlanningUIPlugin.openIterationPlanEditor(plan, page, wbPage);
	}

	/**
	 * @param planType  IPlanType
	 * @return ImageDescriptor
	 */
	public static ImageDescriptor getImageDescriptor(IPlanType planType) {
		// A null type, a type without an icon URI, or a URI that cannot become a URL all yield the
		// default plan icon.
		if (planType != null) {
			URI iconURI = planType.getIconURI();
			if (iconURI != null) {
				// URI.toURL throws IllegalArgumentException for a relative URI and
				// MalformedURLException when no protocol handler fits; both are only logged.
				try {
					return WorkItemUI.getImageDescriptor(iconURI.toURL());
				} catch (MalformedURLException e) {
					PlanningClientPlugin.log(e);
				}
				catch (IllegalArgumentException e) {
					// bad url
					PlanningClientPlugin.log(e);
				}
			}
		}
		
		return ImagePool.ITERATION_PLAN_OBJ;
    }
	
	/**
	 * @param planRecord IIterationPlanRecord
	 * @return ImageDescriptor
	 */
	public static ImageDescriptor getImageDescriptor(IIterationPlanRecord planRecord) {
		// Without the plan type property there is nothing to resolve, so the default icon is used.
		if (planRecord != null && planRecord.isPropertySet(IIterationPlanRecord.PLAN_TYPE_PROPERTY)) {
			IIterationPlanClient client = PlanningClientPlugin.getIterationPlanClient(planRecord);
	        IProjectAreaHandle projectArea = null;
	        // The project of the plan record is almost certainly the handle type so no need to resolve it
	        IProcessAreaHandle owner = planRecord.getOwner();
	        if (owner instanceof IProjectAreaHandle) {
	        	projectArea = (IProjectAreaHandle) owner;
	        } else {
	        	ITeamRepository repo = PlanningClientPlugin.getTeamRepository(owner);
	        	IItemManager im = repo.itemManager();
	        	IProcessArea area = (IProcessArea) im.getSharedItemIfKnown(owner);
	        	if (area != null) {
	        		projectArea  = area.getProjectArea();
	        	}
	        }
	        if (projectArea != null) {
	        	ConfigurationElementCache cache = client.getConfigurationElementCache(projectArea);
	            final IPlanType planType = (IPlanType) cache.get(planRecord.getPlanType(), IPlanType.class);
	            // Delegating gives records the same URI fallbacks as plan types.
	            return getImageDescriptor(planType);
	        }
		}
		return ImagePool.ITERATION_PLAN_OBJ;
	}

}
