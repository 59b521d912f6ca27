/*
 * Adapts process items, operation reports, advisor infos, report infos and participant reports to
 * an IActionFilter through the platform adapter mechanism. Each kind of object gets its own
 * filter, which is created on first request and then reused by this factory instance, so all
 * objects of one kind share the same filter. The instanceof checks are tried in order and the
 * first match wins, so an object matching several of these types gets the filter of the earliest
 * branch.
 */
package com.ibm.team.process.internal.ide.ui;

import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.IParticipantReport;
import com.ibm.team.process.common.advice.IReportInfo;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.IActionFilter;

public class ActionFilterAdapterFactory implements IAdapterFactory {

    /**
     * Each of these cached filters stays null until an object of its kind is first adapted.
     */
    private ProcessItemActionFilter fProcessAreaFilter = null;
    private IActionFilter fReportInfoFilter = null;
    private IActionFilter fAdvisorProblemFilter = null;
	private ParticipantReportActionFilter fParticipantReportFilter;
	private OperationReportActionFilter fOperationReportFilter;

    public ActionFilterAdapterFactory()  {
    }

    public Object getAdapter(Object adaptableObject, Class adapterType) {
        // An object that already implements the requested type is returned unchanged, whatever
        // that type is.
        if (adapterType.isInstance(adaptableObject)) {
            return adaptableObject;
        }
        else if (adapterType == IActionFilter.class) {
            if (adaptableObject instanceof IProcessItem){
                if( fProcessAreaFilter == null )
                    fProcessAreaFilter = new ProcessItemActionFilter();
                return fProcessAreaFilter;
            }
            else if (adaptableObject instanceof IOperationReport) {
            	if (fOperationReportFilter == null)
            		fOperationReportFilter = new OperationReportActionFilter();
            	return fOperationReportFilter;
            } else if( adaptableObject instanceof IAdvisorInfo){
                if( fAdvisorProblemFilter == null )
                    fAdvisorProblemFilter = new AdvisorProblemActionFilter();
                return fAdvisorProblemFilter;
            }else if( adaptableObject instanceof IReportInfo){
                if( fReportInfoFilter == null )
                    fReportInfoFilter = new ReportInfoActionFilter();
                return fReportInfoFilter;
            }
            else if (adaptableObject instanceof IParticipantReport) {
            	if (fParticipantReportFilter == null)
            		fParticipantReportFilter = new ParticipantReportActionFilter();
            	return fParticipantReportFilter;
            }
        }
        // Returned for any adapter type other than IActionFilter, and for objects that match none
        // of the five branches.
        return null;
    }

    public Class[] getAdapterList() {
        // Only IActionFilter is advertised, matching the single adapter type that getAdapter
        // builds.
        return new Class[] { IActionFilter.class };
    }

}
