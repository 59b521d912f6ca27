/*
 * Reverses the model's mapping from process area to categories into a map from category item ID to
 * process area, and defines it on the plan model as CATEGORY_2_PROCESS_AREA. Because
 * PROCESS_AREA_2_CATEGORIES is declared as the dependency, that mapping has to be available on the
 * model when initialize runs. Plan elements are not changed.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItemMapping;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.process.IProcessArea;
import com.ibm.team.apt.api.common.workitem.ICategory;

public class Category2ProcessAreaAttribute extends SharedPlanningAttribute<JSMap<IProcessArea /* value */>> implements IPlanningAttributeDependent {

    public Category2ProcessAreaAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext planContext) {
        super(description, planningClient, planContext);
    }

    /*
     * (non-Javadoc)
     * @see IPlanningAttributeDependent#getDependentAttributes()
     */
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        // Declaring this makes the reverse map be rebuilt when the forward mapping changes.
        return new IPlanningAttributeIdentifier[] { IPlanModel.PROCESS_AREA_2_CATEGORIES };
    }

    @Override
    public void initialize(IPlanModel planModel, final IPlanElement[] planElements, final IFuture<Void, Object> future, Flag... flags) {
        // Used without a null check, so the forward mapping must already be defined on the model.
        final IUIItemMapping<IProcessArea, ICategory> p2c = (IUIItemMapping<IProcessArea, ICategory>) planModel.getAttributeValue(IPlanModel.PROCESS_AREA_2_CATEGORIES);
        
        // maps category item IDs to their process area
        final JSMap<IProcessArea /* value */> reverseMap = new JSMap<IProcessArea /* value */>();
        
        for (IProcessArea area : (IProcessArea[]) p2c.keys()) {
            ICategory[] values = (ICategory[]) p2c.getValues(area);
            if (values != null && values.length != 0) {
                for (ICategory category : values) {
                    // If a category is listed under more than one process area, the last area
                    // visited wins. For example, category c1 listed under A and then under B maps
                    // to B.
                    reverseMap.put(category.getItemId(), area);
                }
            }            
        }
        
        // The map goes on the plan model rather than on elements, and the future completes at once
        // because nothing is fetched.
        planModel.define(IPlanModel.CATEGORY_2_PROCESS_AREA, reverseMap);

        future.callback(null);
    }

}
