package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.common.wiki.IWikiPage;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.workitem.client.IDetailedStatus;

import java.util.List;

/**
 * Holds the plan record and wiki pages that resulted from the save of a plan.
 */
public class IterationPlanSaveResult extends PlanSaveResult {

    /**
     * Null when the plan record could not be saved.
     */
    private IIterationPlanRecord fPlanRecord;
    private List<IWikiPage> fPages;
    private IItemHandle fExceptionCause;

    /**
     * Status goes to the superclass; plan record, pages and exception cause are stored as given,
     * and each may be null as the getters describe.
     */
    public IterationPlanSaveResult(IIterationPlanRecord planRecord, List<IWikiPage> pages, IItemHandle exceptionCause, IDetailedStatus status) {
        super(status);
        fPlanRecord = planRecord;
        fPages = pages;
        fExceptionCause = exceptionCause;
    }

    /**
     * @return returns the plan record that was saved or <code>null</code> if it has
     * not been possible to save the plan record.
     */
    public IIterationPlanRecord getPlanRecord() {
        return fPlanRecord;
    }

    /**
     * @return returns the pages that were saved or <code>null</code> if it hasn't been
     * possible to save pages in the same transaction.
     */
    public List<IWikiPage> getWikiPages() {
        return fPages;
    }

    /**
     * @return returns the item handle that caused an exception or <code>null</code> if no
     * exception is known.
     */
    public IItemHandle getExceptionCause() {
        return fExceptionCause;
    }
}
