/*
 * Converts a list of literals to an array of radio view elements and back by passing each item
 * through one LiteralToRadioGroupBinder, so each element maps exactly as a lone radio literal
 * would and order is kept both ways.
 */
package com.ibm.team.workitem.web.mvvm.viewmodel.binder;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.rtc.foundation.web.ui.views.values.RadioViewElement;
import com.ibm.team.workitem.api.common.ILiteral;

/**
 * Maps between ILiterals and RadioViewElements
 *
 */
public class LiteralListToCheckboxBinder extends AttributeViewModelBinder<RadioViewElement[], IList<ILiteral>> {

    /**
     * One element converter reused for every item in both directions.
     */
    private LiteralToRadioGroupBinder _binder = new LiteralToRadioGroupBinder();
    
    @Override
    public RadioViewElement[] asViewValue(IList<ILiteral> attribute) {
        
        return dojo.map(attribute.toArray(), new dojo.Mapper<ILiteral, RadioViewElement>() {

            public RadioViewElement map(ILiteral item, int index, ILiteral[] array) {
                return _binder.asViewValue(item);
            }
        });
    }

    @Override
    public IList<ILiteral> asModelValue(RadioViewElement[] value) {
        
        IList<ILiteral> result = new ArrayList<ILiteral>();
        
        // An empty array yields an empty list, not null.
        for (RadioViewElement radioViewElement : value) {
            result.add(_binder.asModelValue(radioViewElement));
        }
        
        return result;
    }

 
    
}
