/*
 * Holds one attribute condition of a query: an attribute id, an optional operator, literal value
 * items and variables. Three static factories build it from an AttributeExpressionDTO (values and
 * variables in separate lists), from an ExpressionDTO (variables mixed into the values list and
 * marked by item type "variable"), or from the compact data read back from serialized JSON.
 * createDTO, createExpressionDTO and _createData/serialize produce the matching output forms. The
 * constructor starts with empty values and variables, and setVariables appends, so every factory
 * constructs first and then adds its variables.
 */
package com.ibm.team.workitem.web.client.internal.query;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.workitem.web.client.dtos.query.AttributeDTO;
import com.ibm.team.workitem.web.client.dtos.query.AttributeExpressionDTO;
import com.ibm.team.workitem.web.client.dtos.query.ExpressionDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;
import com.ibm.team.workitem.web.client.dtos.query.VariableDTO;

public class AttributeExpression extends DojoObject {

	private String _attributeId;
	private Operator _operator;
	private UIItem[] _values;
	private Variable[] _variables;

	/**
	 * Returns null for a null DTO. Absent value or variable lists stay null here; the constructor
	 * turns null values into an empty array and setVariables ignores null, so both end up empty.
	 * The attribute is read as expr.attribute.id without a check, so the DTO must carry an
	 * attribute, while a missing operator simply leaves the operator null.
	 */
	public static AttributeExpression createFromDTO(AttributeExpressionDTO expr) {
		if (expr == null) {
			return null;
		}

		UIItem[] values = null;
		Variable[] variables = null;

		if (expr.values != null) {
			values = JSArrays.create();
			for (UIItemDTO curVal : expr.values) {
				JSArrays.push(values, UIItem.createFromDTO(curVal), new UIItem[0]);
			}
		}

		if (expr.variables != null) {
			variables = JSArrays.create();
			for (VariableDTO curVar : expr.variables) {
				Variable variable = Variable.createFromDTO(curVar);
				// Arguments are copied from the DTO onto the built Variable as a separate step
				// after createFromDTO.
				variable.setArguments(curVar.arguments);
				JSArrays.push(variables, variable, new Variable[0]);
			}
		}

		AttributeExpression result = new AttributeExpression(expr.attribute.id, (expr.operator != null) ? Operator.createFromDTO(expr.operator) : null,
				values);
		result.setVariables(variables);

		return result;
	}

	/**
	 * Splits the single mixed values list into two. An item whose itemType is "variable" becomes a
	 * Variable and every other item becomes a UIItem. For example, items [{itemType:"variable",
	 * id:"v1"}, {id:"x"}] give one variable and one value. Unlike createFromDTO, this reads the
	 * attribute id and the operator id and label directly, so both must be present.
	 */
	public static AttributeExpression createFromExpressionDTO(ExpressionDTO expr) {
		if (expr == null) {
			return null;
		}

		UIItem[] values = JSArrays.create();
		Variable[] variables = JSArrays.create();

		if (expr.values != null) {
			for (UIItemDTO cur : expr.values) {
				if ("variable".equals(cur.itemType)) {
					// The name is used only when the property exists on the object and is not
					// null; otherwise an unnamed variable is created from the id alone.
					String curName = (Properties.getProperty(cur, "name") != null) && (cur.name != null) ? cur.name : null;
					Variable variable;
					if (curName != null) {
						variable = Variable.createNamedVariable(cur.id, curName);
					} else {
						variable = new Variable(cur.id, null);
					}
					variable.setArguments(cur.arguments);
					variable.setLabel(cur.label);
					JSArrays.push(variables, variable, new Variable[0]);

				} else {
					JSArrays.push(values, UIItem.createFromDTO(cur), new UIItem[0]);
				}
			}
		}

		AttributeExpression result = new AttributeExpression(expr.attribute.id, new Operator(expr.operator.id, expr.operator.label), values);
		result.setVariables(variables);

		return result;
	}

	/**
	 * Rebuilds an expression from the compact data written by _createData. Each value there is
	 * only an id string, so the rebuilt UIItems carry ids and no labels. The operator is looked up
	 * again from its id.
	 */
	public static AttributeExpression _createFromData(_AttributeExpressionData data) {
		if (data == null) {
			return null;
		}

		UIItem[] values = null;
		if (data.values != null) {
			values = new UIItem[0];
			for (String curVal : data.values) {
				JSArrays.push(values, new UIItem(curVal), new UIItem[0]);
			}
		}

		Variable[] variables = null;
		if (data.variables != null) {
			variables = new Variable[0];
			for (Variable._VariableData curVar : data.variables) {
				JSArrays.push(variables, Variable._createFromData(curVar), new Variable[0]);
			}
		}

		AttributeExpression result = new AttributeExpression(data.attributeId, Operator.createFromId(data.operator), values);
		result.setVariables(variables);

		return result;
	}

	/**
	 * Values default to an empty array when null. Variables always start empty and are filled
	 * through setVariables.
	 */
	public AttributeExpression(String attributeId, Operator operator, UIItem[] values) {
		this._attributeId = attributeId;
		this._operator = operator;
		this._values = (values != null) ? values : JSArrays.<UIItem> create();
		this._variables = JSArrays.<Variable> create();
	}

	@Overload
	public String serialize() {
		// Passes JavaScript undefined as the compact flag; undefined passes the !compact test in
		// _createData, so empty value and variable lists are still written.
		return serialize(((Boolean) JSConstants.VOID).booleanValue());
	}

	public String serialize(boolean compact) {
		// Converts the data object from _createData to JSON; false turns off pretty-printing.
		return dojo.toJson(_createData(compact), false);
	}

	public Operator getOperator() {
		return _operator;
	}

	public String getAttributeId() {
		return _attributeId;
	}

	public UIItem[] getValues() {
		return _values;
	}

	/**
	 * Replaces the array outright, unlike setVariables, which appends.
	 */
	public void setValues(UIItem[] values) {
		_values = values;
	}

	/**
	 * With true, returns the internal array itself, so changes to it affect this expression. With
	 * false, builds a new array without the variables whose id is "parameterVariable".
	 */
	public Variable[] getVariables(boolean includeParameterVariables) {
		if (includeParameterVariables) {
			return _variables;
		}

		Variable[] result = new Variable[0];
		for (Variable variable : _variables) {
			if (!"parameterVariable".equals(variable.getId())) {
				JSArrays.push(result, variable, new Variable[0]);
			}
		}

		return result;
	}

	/**
	 * Appends to the current variables rather than replacing them, so passing the same array twice
	 * duplicates its entries. A null argument changes nothing.
	 */
	public void setVariables(Variable[] variables) {
		if (variables != null) {
			for (int idx = 0; idx < variables.length; idx++) {
				JSArrays.push(this._variables, variables[idx], new Variable[0]);
			}
		}
	}

	public void accept(ExpressionVisitor visitor) {
		visitor.visitAttributeExpression(this);
	}

	/**
	 * The operator is left out of the DTO when it is null. Values and variables go into separate
	 * lists, in the form read by createFromDTO.
	 */
	public AttributeExpressionDTO createDTO() {
		AttributeDTO attribute = new AttributeDTO();
		attribute.id = _attributeId;

		AttributeExpressionDTO result = new AttributeExpressionDTO();
		result.attribute = attribute;
		if (_operator != null) {
			result.operator = _operator.createDTO();
		}
		if (_values != null) {
			result.values = _createValueDTOs(_values);
		}
		if (_variables != null) {
			result.variables = _createVariableDTOs(_variables);
		}

		return result;
	}

	/**
	 * Produces the flat form read by createFromExpressionDTO. Each variable becomes a UIItem with
	 * its id, name and arguments and the item type "variable", appended after the literal values
	 * in the same list. The operator becomes a UIItem holding the operator's id and label.
	 */
	public ExpressionDTO createExpressionDTO() {
		ExpressionDTO result = new ExpressionDTO();
		if (_attributeId != null) {
			result.attribute = new UIItem(_attributeId).createDTO();
		}

		if (_operator != null) {
			UIItem op = new UIItem(_operator.getId());
			op.setLabel(_operator.getLabel());
			result.operator = op.createDTO();
		}

		if (_values != null) {
			result.values = JSArrays.create();
			for (UIItem curVal : _values) {
				JSArrays.push(result.values, curVal.createDTO(), new UIItemDTO[0]);
			}
		}

		if (_variables != null) {
			if (result.values == null) {
				result.values = JSArrays.create();
			}

			for (Variable curVar : _variables) {
				UIItem uiItem = new UIItem(curVar.getId(), null, curVar.getArguments());
				uiItem.setName(curVar.getName());
				uiItem.setItemType("variable");
				JSArrays.push(result.values, uiItem.createDTO(), new UIItemDTO[0]);
			}
		}
		return result;
	}

	/**
	 * With compact true, empty value and variable lists are left out; otherwise they are written
	 * as empty arrays. For example, an expression with no values and one variable gives, when
	 * compact, only attributeId, operator and variables. Each variable writes its own data with
	 * the same flag.
	 */
	public _AttributeExpressionData _createData(boolean compact) {
		_AttributeExpressionData data = new _AttributeExpressionData();
		if (_attributeId != null) {
			data.attributeId = _attributeId;
		}
		if (_operator != null) {
			data.operator = _operator.getId();
		}
		if (_values != null && (_values.length > 0 || !compact)) {
			data.values = _createValues(_values);
		}
		if (_variables != null && (_variables.length > 0 || !compact)) {
			data.variables = JSArrays.create();
			for (int idx = 0; idx < _variables.length; idx++) {
				Variable cur = _variables[idx];
				JSArrays.push(data.variables, cur._createData(compact), new Variable._VariableData[0]);
			}
		}
		return data;
	}

	/**
	 * Keeps only each item's id, which is why _createFromData can restore ids but not labels.
	 */
	private String[] _createValues(UIItem[] values) {
		String[] result = new String[0];
		for (UIItem cur : values) {
			JSArrays.push(result, cur.getId(), new String[0]);
		}
		return result;
	}

	private VariableDTO[] _createVariableDTOs(Variable[] variables) {
		// Fills a fixed-length array by index, keeping the order and length of the input.
		VariableDTO[] result = new VariableDTO[variables.length];
		for (int idx = 0; idx < variables.length; idx++) {
			result[idx] = variables[idx].createDTO();
		}
		return result;
	}

	private UIItemDTO[] _createValueDTOs(UIItem[] values) {
		UIItemDTO[] result = new UIItemDTO[0];
		for (int idx = 0; idx < values.length; idx++) {
			JSArrays.push(result, values[idx].createDTO(), new UIItemDTO[0]);
		}
		return result;
	}

	// $JSMETA $Transient true $Serializer com.ibm.jdojo.lang.reflection.Serializer.SERIALIZER_TO_OBJECT
	public static class _AttributeExpressionData {
		private String attributeId;
		private String operator;
		private String[] values;
		private Variable._VariableData[] variables;

		public _AttributeExpressionData() {
		}
	}

}
