package com.ibm.team.workitem.web.client.internal.query;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.workitem.web.client.dtos.query.ParameterVariableContextDTO;

/**
 * Maps parameter variable names to the attribute expressions that hold their values. In serialized
 * form, each name becomes a property.
 */
public class ParameterVariableContext extends DojoObject {
    /**
     * Create parameter variable context from JavaBean object.
     *
     * @param dto
     *            the parameter variable context JavaBean
     * @return the parameter variable context
     */
    public static ParameterVariableContext createFromDTO(ParameterVariableContextDTO dto) {
        ParameterVariableContext result = new ParameterVariableContext();
        // The result is built before this check, but a null DTO still returns null.
        if(dto == null){
            return null;
        }
        // Every property of the DTO is read as compact expression data and becomes a variable
        // under its name.
        for(String curName : Properties.getPropertyNames(dto)) {
            AttributeExpression._AttributeExpressionData curData = (AttributeExpression._AttributeExpressionData) Properties.getProperty(dto, curName);
            result.addVariableValue(curName, AttributeExpression._createFromData(curData));
        }
        return result;
    }

    /**
     * Generates a data transfer object for serialization that represents this
     * parameter variable context.
     *
     * @return a DTO that represents the parameter variable context
     */
    @Overload
    public ParameterVariableContextDTO createDTO() {
        // Passes undefined for compact, which acts as false, so empty arrays are kept.
        return createDTO(((Boolean) JSConstants.VOID).booleanValue());
    }

    public ParameterVariableContextDTO createDTO(boolean compact) {
        ParameterVariableContextDTO result = new ParameterVariableContextDTO();

        for (/* string */String curName : _data.keys()) {
            AttributeExpression curExpr = _data.get(curName);
            // A null expression is written as a null property, not left out.
            AttributeExpression._AttributeExpressionData curValue = curExpr != null ? curExpr._createData(compact) : null;
            Properties.setProperty(result, curName, curValue);
        }

        return result;
    }

    private JSMap<AttributeExpression> _data = new JSMap();

    public String[] getVariableNames() {
        return _data.keys();
    }

    public AttributeExpression getVariableValue(/* string */String name) {
        return _data.get(name);
    }

    /**
     * Adds a variable with the given name and the given value to this parameter
     * variable context.
     *
     * @param name
     *            the name of the variable
     * @param value
     *            the value of the variable
     */
    public void addVariableValue(/* string */String name, AttributeExpression value) {
        // Adding an existing name replaces its value.
        _data.put(name, value);
    }

    /**
     * Tells whether this context has a variable with the given name.
     * @param name
     *          the name of the parameter variable
     * @return <code>true</code> if the parameter variable context contains a variable with the given name.
     */
    public boolean hasVariableValue(/* string */String name) {
        return _data.contains(name);
    }

    /**
     * Serializes this parameter variable context as JSON object.
     *
     * @return a JSON representation of this parameter variable context
     */
    @Overload
    public /* string */String serialize() {
        return serialize(((Boolean) JSConstants.VOID).booleanValue());
    }

    public /* string */String serialize(boolean compact) {
        ParameterVariableContextDTO dto = createDTO(compact);
        return dojo.toJson(dto, false);
    }

    /**
     * Parses a parameter variable context from the given JSON string.
     *
     * @param json
     *            the JSON string of the parameter variable context to deserialize
     * @return the parameter variable context from the given JSON string
     */
    public static ParameterVariableContext deserialize(/* string */String json){
        // The text is quoted with dojo.toJson so eval only runs JSON.parse on a string literal.
        // Malformed JSON makes JSON.parse throw.
        ParameterVariableContextDTO dto = (ParameterVariableContextDTO) BrowserEnvironment.eval("JSON.parse(" + dojo.toJson(json, false) + ")");
        return createFromDTO(dto);
    }
}
