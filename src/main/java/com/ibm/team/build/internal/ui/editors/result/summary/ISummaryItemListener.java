/*
 * Declares one no-argument callback, summaryItemDone, for implementers to receive.
 */
package com.ibm.team.build.internal.ui.editors.result.summary;

public interface ISummaryItemListener
{
    public void summaryItemDone();
}
