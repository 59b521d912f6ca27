package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.workitem.web.mvvm.viewmodel.IViewModelBinder;

/**
 * Element of binding between an AttributeViewModel and its AttributeModel.
 * Once assigned to an AttributeViewModel, the binder is the responsible of converting
 * ViewValue used externally by the UI to the AttributeModel 's M value.
 * View values are validated by the registered view validators.
 * 
 * @param <V> ViewValue type. The type may be declared as Object for flexibility,
 * but precise declaration shall come with the client of the AttributeViewModel.
 * @param <M> AttributeModel's M type.
 */
public abstract class AttributeViewModelBinder<V,M> extends DojoObject implements IViewModelBinder<V,M> {

    /**
     * A validator is a JS function that returns a status for one view value.
     */
    public interface IViewValidator<V> extends IJSFunction {
        IStatus validate(V viewValue);
    }

    /**
     * Validators run in the order they were added.
     */
    private IViewValidator<V>[] _viewValidators = (IViewValidator<V>[]) JSArrays.create();

    public void addViewValidator(final IViewValidator<V> viewValidator) {
        JSArrays.push(_viewValidators, viewValidator);
    }

    @Override
    public IStatus isViewValid(V viewValue) {
        IStatus result = Status.OK_STATUS;
        // The first non-OK status is returned and later validators are skipped. With no
        // validators, OK_STATUS is returned.
        for (IViewValidator<V> validator : _viewValidators) {
            result = validator.validate(viewValue);
            if (!result.isOK()) {
                break;
            }
        }
        return result;
    }

    @Override
    public IList<M> filterValues(IList<M> values) {
        // No filtering by default. Subclasses override this to drop entries from value-set events.
        return values;
    }

}
