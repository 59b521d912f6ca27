/*
 * Integer attribute cell that uses one IntegerFormat both to parse and reformat in-place edits and
 * to render the label.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.team.apt.web.ui.internal.editor.InPlaceLabelEditor;
import com.ibm.team.workitem.web.ui.internal.IntegerFormat;

@SuppressWarnings("nls")
public class IntegerGadget extends NumberGadget<Integer>
{
    private IntegerFormat _formatter = new IntegerFormat();

    public IntegerGadget(AttributeGadgetParameters args)
    {
        super(args);
    }

    @Override
    public InPlaceLabelEditor.IInPlaceInputChanged createInPlaceInputChangedHandler()
    {

        // Returns the formatted text to show, or null when the trimmed input is invalid or formats
        // to the old text; in both null cases nothing is written to the model.
        InPlaceLabelEditor.IInPlaceInputChanged handler = new InPlaceLabelEditor.IInPlaceInputChanged(){

            public String textChanged(String newVal, String oldVal)
            {
                newVal = dojo.trim(newVal);
                if (_formatter.isValid(newVal))
                {
                    Integer newValue = _formatter.parse(newVal);
                    // Reformatting normalizes the text, so input that parses to the value already
                    // shown compares equal to oldVal and causes no model write.
                    newVal = _formatter.format(newValue);
                    if (!newVal.equals(oldVal))
                    {
                        // to keep the formatted value persistent
                        _setModelValue(newValue);
                        _setGadgetValue(newValue);
                        return newVal;
                    }                    
                }
                return null;
            }
        };

        return handler;
    }

    @Override
    protected IntegerFormat getNumberFormat()
    {
        return _formatter;
    }

    @Override
    protected String getLabelTextValue(Integer value)
    {
        if (value == null)
        {
            // A null value falls back to the superclass label instead of being formatted.
            return super.getLabelTextValue(value);
        }
        return _formatter.format(value);
    }
   
}
