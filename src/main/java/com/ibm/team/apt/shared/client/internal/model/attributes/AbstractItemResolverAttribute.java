/*
 * Fills an attribute on plan elements with items resolved from handles that a subclass supplies
 * for each element. initialize asks handlesForPlanElements for a map from element ID to handle. It
 * turns that map into two parallel arrays, one of elements and one of handles, and sends the
 * handles to the planning client's item store. When the store answers, the callback from
 * successCallback passes the resolved items to defineValues, which pairs them with the elements by
 * index, and then completes the caller's future. Store errors go straight to the caller's error
 * callback.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.shared.client.internal.util.Future;

/**
 * An attribute whose values are the items resolved from handles provided for the plan elements.
 * 
 */
public abstract class AbstractItemResolverAttribute<T extends IUIItem> extends SharedPlanningAttribute<T> {

    public AbstractItemResolverAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext planContext) {
        super(description, planningClient, planContext);
    }

    /**
     * Return a map of plan element ID to UIItemHandle for the resolvedItem object corresponding to the plan element
     */
    protected abstract TypedJSMap<IPlanElement, IUIItemHandle<T>> handlesForPlanElements(IPlanModel planModel, IPlanElement[] planElements);

    @Override
    public void initialize(final IPlanModel planModel, final IPlanElement[] planElements, final IFuture<Void, Object> future, Flag... flags) {
        final IPlanElement[] selectedPlanElements = JSArrays.<IPlanElement> create();
        final IUIItemHandle<?>[] selectedHandles = JSArrays.<IUIItemHandle<?>> create();
        // Only elements the subclass puts in the map are resolved, and any element left out gets
        // no value here. The map keys are plan element IDs, which the loop turns back into
        // elements through planModel.getPlanElement.
        final JSMap<IUIItemHandle<T>> map = this.handlesForPlanElements(planModel, planElements);
        // Each iteration pushes to both arrays, so index i of selectedPlanElements always belongs
        // with index i of selectedHandles, and defineValues depends on that pairing.
        for (String key : map.keys()) {
            JSArrays.push(selectedPlanElements, planModel.getPlanElement(key));
            JSArrays.push(selectedHandles, map.get(key));
        }
        Future<T[], Object> onItems = new Future<T[], Object>();
        onItems.setErrCallback(future.getErrCallback());
        onItems.setCallback(successCallback(selectedPlanElements, future));
        // Of the caller's flags, only Refresh is passed on to the store; without it the store
        // receives Flag.None.
        this.fPlanningClient.getItemStore().withItems((IUIItemHandle[]) selectedHandles, onItems, new Flag[] { Flag.contains(flags, Flag.Refresh) ? Flag.Refresh : Flag.None });
    }

    /**
     * The future completes only after every value has been defined, so anyone waiting on it sees
     * the attribute already filled.
     */
    protected IFuture.IResultCallback<T[]> successCallback(final IPlanElement[] planElements, final IFuture<Void, Object> future) {
        return new IFuture.IResultCallback<T[]>() {
            public void call(T[] result) {
                defineValues(planElements, result);
                future.callback(null);
            }

        };
    }

    /**
     * Elements and values are matched by position, and the assert checks only that the lengths
     * agree. The items must therefore come back in the same order as the handles sent to
     * withItems.
     */
    protected void defineValues(IPlanElement[] planElements, T[] values) {
        assert planElements.length == values.length;
        for (int i = 0; i < values.length; i++) {
            planElements[i].define(this, values[i]);
        }
    }
}
