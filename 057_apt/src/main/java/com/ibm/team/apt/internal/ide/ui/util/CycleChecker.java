/*
 * Walks a plan item depth first through its children and, for iteration plan items, also their
 * dependent items. It throws CycleDetectedException carrying the first element reached a second
 * time.
 */
package com.ibm.team.apt.internal.ide.ui.util;

import com.ibm.team.apt.internal.client.IterationPlanItem;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;

import java.util.HashSet;
import java.util.Set;

public class CycleChecker {

    public void checkForCycle(PlanItem item) throws CycleDetectedException {
        // One set is shared by the whole walk and entries are never removed. So any element
        // reached twice by any route throws: with A→B, A→C, B→D, C→D, the exception reports D.
        Set/*<Object>*/ visited = new HashSet();
        internalCheckForCycle(item, visited);
    }

    private void internalCheckForCycle(PlanElement item, Set/*<Object>*/ visited) throws CycleDetectedException {
        if (visited.contains(item)) {
            throw new CycleDetectedException(item);
        }
        visited.add(item);
        PlanElement[] children = item.getChildren();
        for (int i = 0; i < children.length; i++) {
            internalCheckForCycle(children[i], visited);
        }
        if (item instanceof IterationPlanItem) {
            IterationPlanItem i = (IterationPlanItem) item;
            PlanItem[] dependentItems = i.getDependentItems();
            for (int j = 0; j < dependentItems.length; j++) {
                internalCheckForCycle(dependentItems[j], visited);
            }
        }
    }
}
