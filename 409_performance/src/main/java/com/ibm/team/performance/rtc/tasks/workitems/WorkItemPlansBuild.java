/*
 * Creates an iteration plan on the server. It builds a new IIterationPlanRecord in userState with
 * a timestamped name, the project area's first team area as owner, the iteration plan type and a
 * new 14-day iteration. It then writes an XML memento holding the record's uuid and an item order,
 * stores it as plain-text content and attaches it as auxiliary data. Finally, the iteration plan
 * client creates the plan, and the returned record replaces userState.record. ItemOrderBuilder
 * forms a tree of builders: item adds a leaf, subItem opens a child builder, endSubItem returns to
 * the parent, and build writes nested planItem elements. Pair holds each builder entry.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.client.IIterationPlanClient;
import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.performance.rpp.base.utils.SysoutProgressMonitor;
import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WorkItemPlansBuild extends WorkItemUtils {

	/**
	 * Evaluated once per task instance, so each instance's plan name carries the millisecond time
	 * at which it was created.
	 */
	private final String name = "PRT test iteration plan - " + System.currentTimeMillis();
    private final String planType = "com.ibm.team.tempo.plantype.iteration"; //$NON-NLS-1$
    /**
     * Root builder with no parent, so calling endSubItem on it returns null.
     */
    protected ItemOrderBuilder itemOrderBuilder = new ItemOrderBuilder(null);

	@Override
	protected String run(final String[] args) throws Exception {
		// The item created here already has an item id, which the memento uses below before the
		// server has created the plan.
		userState.record = (IIterationPlanRecord)IIterationPlanRecord.ITEM_TYPE.createItem();
        userState.record.setName(name);
        final List teamAreas = userState.projectArea.getTeamAreas();
        // The project area must have at least one team area, or next() throws
        // NoSuchElementException.
        userState.record.setOwner((ITeamAreaHandle)teamAreas.iterator().next());
        userState.record.setPlanType(planType);
        userState.record.setIteration(this.buildIteration());

        try
        {
            final XMLMemento auxiliaryData = XMLMemento.createWriteRoot("iterationPlan"); //$NON-NLS-1$
            auxiliaryData.putString("uuid", userState.record.getItemId().getUuidValue()); //$NON-NLS-1$
            final IMemento itemOrder = auxiliaryData.createChild("itemOrder"); //$NON-NLS-1$
            // Writes one planItem per entry added with item or subItem; with no entries, the
            // itemOrder element stays empty.
            this.itemOrderBuilder.build(itemOrder);
            final StringWriter writer = new StringWriter();
            auxiliaryData.save(writer);
            final IContent content = userState.teamRepository.contentManager().storeContent("text/plain", writer.toString(), this.m_monitor);
            userState.record.setAuxiliaryData(content);
        }
        catch(final Exception e)
        {
            // Any failure while building the memento or storing the content is rethrown as a
            // TeamRepositoryException.
            throw new TeamRepositoryException(e);
        }

       // Cast to the concrete client class and kept in userState.
       userState.iterationPlanClient = (IterationPlanClient)userState.teamRepository.getClientLibrary(IIterationPlanClient.class);
      // The create call reports progress to a new SysoutProgressMonitor rather than m_monitor.
      userState.record = userState.iterationPlanClient.create(userState.record, XMLString.createFromXMLText("Example note"), new SysoutProgressMonitor()).getPlanRecord();
		return null;
	}

    /**
     * Returns an unsaved iteration that starts now and ends 1,209,600,000 ms later (14 ×
     * 86,400,000 ms per day).
     */
    public IIteration buildIteration()
    {
    	final IIteration result = (IIteration)IIteration.ITEM_TYPE.createItem();
        Date startDate = new Date(System.currentTimeMillis());
        // Iteration lasts 14 days
        Date endDate = new Date(startDate.getTime() + 1209600000L);
        result.setStartDate(startDate);
        result.setEndDate(endDate);
        // This iteration name uses a different prefix from the plan name.
        result.setName("RPE test plan - " + System.currentTimeMillis());
        return result;
    }
    
    public class ItemOrderBuilder
    {

        /**
         * Returns this builder, so calls can be chained at the same level.
         */
        public ItemOrderBuilder item(final IWorkItem workItem)
        {
            this.fOrder.add(new Pair<IWorkItem, ItemOrderBuilder>(workItem, null)); 
            return this;
        }

        /**
         * Returns the new child builder, so the calls that follow add nested items until
         * endSubItem. For example, item(a).subItem(b).item(c).endSubItem().item(d) gives planItem
         * a, planItem b containing planItem c, then planItem d.
         */
        public ItemOrderBuilder subItem(final IWorkItem workItem)
        {
        	final ItemOrderBuilder result = new ItemOrderBuilder(this);
            this.fOrder.add(new Pair<IWorkItem, ItemOrderBuilder>(workItem, result)); 
            return result;
        }

        public ItemOrderBuilder endSubItem()
        {
            return this.fParentItemOrderBuilder;
        }

        /**
         * Walks the entries in the order they were added and recurses depth-first into child
         * builders.
         */
        public void build(final IMemento itemOrderMemento)
        {
            for(final Pair<IWorkItem, ItemOrderBuilder> entry : this.fOrder)
            {
                final IMemento child = itemOrderMemento.createChild("planItem"); 
                child.putInteger("id", ((IWorkItem)entry.fLeft).getId());//$NON-NLS-1$
                child.putString("uuid", ((IWorkItem)entry.fLeft).getItemId().getUuidValue());//$NON-NLS-1$
                // Only entries added by subItem carry a child builder, so entries added by item
                // write no nested elements.
                if(entry.fRight != null)
                {
                    (entry.fRight).build(child);
                }
            }
        }

        private ItemOrderBuilder(final ItemOrderBuilder parentItemOrderBuilder)
        {
        	this.fParentItemOrderBuilder = parentItemOrderBuilder;
        }
       
        private final ItemOrderBuilder fParentItemOrderBuilder;
        private List<Pair<IWorkItem, ItemOrderBuilder>> fOrder = new ArrayList<Pair<IWorkItem, ItemOrderBuilder>>();
    }
    
    /**
     * An immutable holder; build reads its fields directly rather than through the getters.
     */
    private class Pair<L, R>
    {

        public L getLeft()
        {
            return this.fLeft;
        }

        public R getRight()
        {
            return this.fRight;
   }

        public Pair(final L left, final R right)
        {
            this.fLeft = left;
            this.fRight = right;
        }

        private final L fLeft;
        private final R fRight;
    }

}
