/*
 * Pairs the fetched plan record with the loaded edit data. Both fields are set once in the
 * constructor and only read through getters. computeFuture builds this object in the background,
 * and futureResolved unpacks it.
 */
package com.ibm.team.apt.internal.ide.ui.wizards;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.client.NewIterationPlanData;

/**
 * Holds the data loaded by EditIterationPlanWizardPage.
 */
public class EditIterationPlanData {

  private NewIterationPlanData fNewIterationPlanData;
  private IIterationPlanRecord fIterationPlan;

  public EditIterationPlanData(IIterationPlanRecord iterationPlan, NewIterationPlanData newIterationPlanData) {
    fIterationPlan = iterationPlan;
    fNewIterationPlanData = newIterationPlanData;
  }

  public NewIterationPlanData getNewIterationPlanData() {
    return fNewIterationPlanData;
  }

  public IIterationPlanRecord getIterationPlan() {
    return fIterationPlan;
  }

}
