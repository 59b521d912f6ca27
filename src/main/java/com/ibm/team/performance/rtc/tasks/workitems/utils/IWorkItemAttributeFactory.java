/*
 * Contract for producing work item field values one field at a time. Callers pass the work item
 * under construction wherever the value depends on its type, its attributes or its workflow. In
 * PlansWorkitemAttributeFactory a null result from several methods means the field is left unset,
 * or that no transition, link or approval is made. Methods that take a monitor use it for
 * repository lookups.
 */
package com.ibm.team.performance.rtc.tasks.workitems.utils;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.performance.rpp.base.utils.SysoutProgressMonitor;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *
 *  Interface declaration is used to simplify implementation of the IWorkItemAttributeFactory.  
 *  The main ingredient is to pass in the WorkItem under construction since some fields depend upon it.   
 *
 */
public interface IWorkItemAttributeFactory {
	public abstract ArrayList<String> createTags() throws Exception ;
	public abstract Timestamp createDueDate(Date endDate);
	public abstract Long createEstimate();
	/**
	 * Takes the estimate in milliseconds, as createEstimate returns it, and returns time spent in
	 * milliseconds.
	 */
	public abstract Long createTimeSpent(long durationHoursMSEC);
	public abstract Object createStoryPoints(IWorkItem workItem, IAttribute storyPointAttribute) throws Exception;
	public abstract XMLString createDescription() throws Exception ;
	public abstract XMLString createTitle();
	/**
	 * PlansWorkitemAttributeFactory uses the argument as the title text and falls back to a
	 * default when it is null.
	 */
	public abstract XMLString createTitle(String timelineName);
	public abstract ICategory createCategory(List<ICategory> findCategories);
	public abstract Identifier<ISeverity> createSeverity() throws Exception;
	public abstract Identifier<IPriority> createPritority() throws Exception;
	public abstract IContributor createOwner(SysoutProgressMonitor m_monitor) throws Exception;
	public abstract ArrayList<Identifier<IWorkflowAction>> createStateTransitions(IWorkItem workItem) throws Exception;
	/**
	 * The resolution is drawn from the resolution ids that the work item's workflow allows for the
	 * given action.
	 */
	public abstract Identifier<IResolution> createResolution(Identifier<IWorkflowAction> workItemResolution,IWorkItem workItem, SysoutProgressMonitor m_monitor) throws Exception;
	public abstract IContributor createSubscriber(SysoutProgressMonitor m_monitor) throws Exception;
	public abstract IComment createComment(IWorkItem workItem) throws Exception;
	public abstract IEndPointDescriptor createLink() throws Exception;
	public abstract IApproval createApproval(IWorkItem workItem, SysoutProgressMonitor m_monitor) throws Exception;

}
