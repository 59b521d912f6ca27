package com.ibm.team.apt.internal.client.teamload;

/**
 * An item representing the sum of all team members.
 */
public class TeamLoadItem extends AbstractLoadItem {

  private long fWorkTimeLeft;
  private long fSumOfEstimates;
  private long fNumberOfOpenItems;
  private long fNumberOfClosedItems;
  private long fNumberOfEstimatedItems;

  /**
   * Constructs a new team load item representing the sum of the load items contained in the given load information.
   * 
   * @param info The load information.
   */
  public TeamLoadItem(LoadInformation info) {
    for (LoadItem item : info.getLoadItems()) {
      // The totals are plain sums of each member's values, taken once at construction. Later
      // changes to the items are not reflected.
      fWorkTimeLeft += item.getWorkTimeLeft();
      fSumOfEstimates += item.getSumOfEstimates();
      fNumberOfOpenItems += item.getNumberOfOpenItems();
      fNumberOfClosedItems += item.getNumberOfClosedItems();
      fNumberOfEstimatedItems += item.getNumberOfEstimatedItems();
    }
  }

  @Override
  public long getNumberOfOpenItems() {
    return fNumberOfOpenItems;
  }

  @Override
  public long getNumberOfClosedItems() {
    return fNumberOfClosedItems;
  }

  @Override
  public long getNumberOfEstimatedItems() {
    return fNumberOfEstimatedItems;
  }

  @Override
  public long getWorkTimeLeft() {
    return fWorkTimeLeft;
  }

  @Override
  public long getSumOfEstimates() {
    return fSumOfEstimates;
  }
}
