/*
 * Works out one default category for a plan and its elements. initialize reads the plan's category
 * hierarchy, owner process area and process-area-to-category mapping from the plan model. It picks
 * the shallowest active category, meaning one that is neither unassigned nor archived, from the
 * owner's categories, or from all categories when the owner has no entry. Failing that, it
 * searches level by level from the hierarchy roots. The result is defined on the plan model and on
 * every given element before the superclass initialization runs.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItemHierarchy;
import com.ibm.team.apt.api.common.IUIItemMapping;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.workitem.ICategory;

public class RootCategoryAttribute extends SharedPlanningAttribute<ICategory> implements IPlanningAttributeDependent {

  public RootCategoryAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient,
      IPlanContext planContext) {
    super(description, planningClient, planContext);
  }

  @Override
  public IPlanningAttributeIdentifier[] getDependentAttributes() {
    // These four identifiers are exactly the values initialize reads from the plan model.
    return new IPlanningAttributeIdentifier[] { IResolvedPlan.PLAN_CATEGORIES_HIERARCHY, IResolvedPlan.PLAN_OWNER,
        IPlanModel.PROCESS_AREA_2_CATEGORIES, IPlanModel.ALL_CATEGORIES };
  }

  @Override
  public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
    IUIItemHierarchy<ICategory> hierarchy = (IUIItemHierarchy<ICategory>) planModel
        .getAttributeValue(IResolvedPlan.PLAN_CATEGORIES_HIERARCHY);
    IProcessArea processArea = (IProcessArea) planModel.getAttributeValue(IResolvedPlan.PLAN_OWNER);
    IUIItemMapping<IProcessArea, ICategory> p2c = (IUIItemMapping<IProcessArea, ICategory>) planModel
        .getAttributeValue(IPlanModel.PROCESS_AREA_2_CATEGORIES);
    ICategory[] suitableCategories = p2c.getValues(processArea);

    ICategory category = null;

    // A null result means the mapping has no entry for the owner, so every known category is
    // searched instead; an empty array skips the search and goes straight to the fallback.
    if (suitableCategories == null) {
      ICategory[] allCategories = (ICategory[]) planModel.findAttribute(IPlanModel.ALL_CATEGORIES).getValueSet(null)
          .getAllValues();
      category = findSuitableCategory(allCategories, hierarchy);
    } else if (suitableCategories.length > 0) {
      category = findSuitableCategory(suitableCategories, hierarchy);
    }

    if (category == null) {
      category = findAnyCategory(hierarchy);
    }

    // category may still be null here when no active category exists anywhere in the hierarchy,
    // and that null is defined as is.
    planModel.define(this, category);

    for (IPlanElement planElement : planElements) {
      planElement.define(this, category);
    }

    super.initialize(planModel, planElements, future, flags);
  }

  private ICategory findSuitableCategory(ICategory[] suitableCategories, IUIItemHierarchy<ICategory> hierarchy) {
    ICategory bestSuitableCategory = null;
    int bestHeight = 0;
    for (ICategory category : suitableCategories) {
      if (category.isUnassigned() || category.isArchived()) {
        continue;
      }
      int height = findCategoryHeight(category, hierarchy);
      // The strict less-than keeps the first category seen at a given depth; for depths 2, 1, 1
      // the second category wins.
      if (bestSuitableCategory == null || height < bestHeight) {
        bestHeight = height;
        bestSuitableCategory = category;
      }
    }
    return bestSuitableCategory;
  }

  private int findCategoryHeight(ICategory category, IUIItemHierarchy<ICategory> hierarchy) {
    // Each call starts with an empty cache, so cached depths are reused only within a single
    // upward walk.
    return _findCategoryHeight(category, hierarchy, new JSMap<Integer>());
  }

  /*
   * depth of the category in the hierarchy, a root category counts as 1
   */
  private int _findCategoryHeight(ICategory category, IUIItemHierarchy<ICategory> hierarchy, JSMap<Integer> cache) {
    if (category == null) {
      return 0;
    }
    if (cache.contains(category.getItemId())) {
      return cache.get(category.getItemId());
    }
    // The parent of a root is expected to be null, giving 0; so a root has height 1 and its child
    // has height 2.
    int height = 1 + _findCategoryHeight((ICategory) hierarchy.getParent(category), hierarchy, cache);
    cache.put(category.getItemId(), height);
    return height;
  }

  private ICategory findAnyCategory(IUIItemHierarchy<ICategory> hierarchy) {
    return _findAnyCategory((ICategory[]) hierarchy.getRoots(), hierarchy);
  }

  /**
   * The search is breadth-first: a whole level is scanned in order, and only the children of
   * skipped categories are gathered for the next level.
   */
  private ICategory _findAnyCategory(ICategory[] categories, IUIItemHierarchy<ICategory> hierarchy) {
    JSArray<ICategory> children = new JSArray<ICategory>();
    for (ICategory category : categories) {
      if (!category.isUnassigned() && !category.isArchived()) {
        return category;
      }
      children.pushArray((ICategory[]) hierarchy.getChildren(category));
    }
    if (children.length > 0) {
      return _findAnyCategory((ICategory[]) children.toArray(), hierarchy);
    }
    // Reached when the roots are empty or every category reachable from them is unassigned or
    // archived.
    return null;
  }

}
