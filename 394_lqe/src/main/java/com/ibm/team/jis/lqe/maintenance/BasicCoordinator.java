package com.ibm.team.jis.lqe.maintenance;

/**
 * Minimal IMaintainable that keeps one flag, set by prepare and cleared by done; both isPrepared
 * and isMaintenanceInProgress report that flag.
 */
final class BasicCoordinator implements IMaintainable {

  private boolean ready = false;

  @Override
  public void prepareForMaintenance(String description) {
    this.ready = true;
  }

  @Override
  public boolean isPrepared() {
    return ready;
  }

  @Override
  public void maintenanceDone() {
    this.ready = false;
  }

  @Override
  public boolean isMaintenanceInProgress() {
    return this.ready;
  }

  @Override
  public String getMaintenanceDescription() {
    return ""; //$NON-NLS-1$
  }

}
