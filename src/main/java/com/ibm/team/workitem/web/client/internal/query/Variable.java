/*
 * Represents a query variable with an id, optional arguments, label and name, and converts it to
 * VariableDTO or to a JSON string through serialize. Names that arrive through createFromDTO or
 * createNamedVariable, or that are generated by createNewNamedVariable, are pushed onto a static
 * array shared by every instance. The length of that array feeds the generated names.
 * _createFromData rebuilds a variable from the plain data object that _createData produces.
 */
package com.ibm.team.workitem.web.client.internal.query;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.workitem.web.client.dtos.query.VariableDTO;

public class Variable extends DojoObject {

	public static final String VARIABLE_ID = "variable";
	public static final String PARAMETER_VARIABLE_ID = "parameterVariable";
	/**
	 * Grows for as long as the class is loaded and is never cleared. A repeated name is pushed
	 * again instead of being skipped, so the length counts registrations rather than distinct
	 * names.
	 */
	private static String[] _knownVariableNames = (String[]) JSArrays.create();

	public static Variable createFromDTO(VariableDTO dto) {
		if (dto == null) {
			return null;
		}

		// The name is used only when the DTO carries a name property with a non-null value;
		// otherwise the variable stays unnamed and nothing is recorded.
		String varName = (Properties.getProperty(((Object) (dto)), "name") != null) && dto.name != null ? dto.name : null;
		if (varName != null) {
			JSArrays.push(_knownVariableNames, varName, new String[0]);
		}

		Variable result = new Variable(dto.id, dto.arguments, varName);
		// The label is not a constructor argument, so it is copied afterwards. _createData leaves
		// the label out, so serialize drops it.
		result._label = dto.label;

		return result;
	}
	
	public static Variable createNamedVariable(String id, String name) {
		if (name != null) {
			JSArrays.push(_knownVariableNames, name, new String[0]);
		}
		Variable result = new Variable(id, null, name);
	
		return result;
	}

	public static Variable createNewNamedVariable(String id, String attributeId) {
		String name = _createUniqueName(attributeId);
		Variable result = new Variable(id, null, name);
	
		return result;
	}

	public static VariableDTO[] createDTOs(Variable[] variables) {
		VariableDTO[] result = new VariableDTO[0];

		if (variables != null && variables.length > 0) {
			for (Variable cur : variables) {
				JSArrays.push(result, cur.createDTO(), new VariableDTO[0]);
			}
		}

		return result;
	}

	public static Variable _createFromData(_VariableData data) {
		if (data == null) {
			return null;
		}

		String id = (String) Properties.getProperty(((Object) (data)), "id");
		String name = (String) Properties.getProperty(((Object) (data)), "name");
		String attributeId = (String) Properties.getProperty(((Object) (data)), "attributeId");
		String arguments = (String) Properties.getProperty(((Object) (data)), "arguments");

		Variable result;
		if (name != null) {
			// The variable goes through createNamedVariable so that its name is recorded. The
			// arguments are set afterwards because that factory passes null for them.
			result = createNamedVariable(id, name);
			result.setArguments(arguments);
		} else {
			result = new Variable(id, arguments);
		}

		return result;
	}
	private final String _id;
	private final String _name;
	private String _label;
	private String _arguments;

	@Overload
	public Variable(String id, String arguments) {
		this(id, arguments, (String) JSConstants.VOID);
	}

	public Variable(String id, String arguments, String name) {
		_id = id;
		_arguments = arguments;
		// Both VOID from the two-argument overload and null end up as null.
		_name = name == JSConstants.VOID ? null : (name != null ? name : null);
	}

	public String getId() {
		return _id;
	}

	public String getName() {
		return _name;
	}

	public void setArguments(String arguments) {
		_arguments = arguments;
	}

	public String getArguments() {
		return _arguments;
	}

	public void setLabel(String label) {
		_label = label;
	}

	public String getLabel() {
		return _label;
	}

	@Overload
	public String serialize() {
		return serialize(((Boolean) JSConstants.VOID).booleanValue());
	}

	public String serialize(boolean pretty) {
		// The JSON is not pretty-printed, and it holds only the id, arguments and name that are
		// non-null.
		return dojo.toJson(_createData(pretty), false);
	}

	public void accept(ExpressionVisitor visitor) {
		visitor.visitVariable(this);
	}

	public VariableDTO createDTO() {
		VariableDTO result = new VariableDTO();

		if (_id != null) {
			result.id = _id;
		}

		if (_arguments != null) {
			result.arguments = _arguments;
		}

		if (_name != null) {
			result.name = _name;
		}

		if (_label != null) {
			result.label = _label;
		}

		return result;
	}

	_VariableData _createData(boolean pretty) {
		_VariableData data = new _VariableData();

		if (_id != null) {
			data.id = _id;
		}

		if (_arguments != null) {
			data.arguments = _arguments;
		}

		if (_name != null) {
			data.name = _name;
		}

		return data;
	}

	private static String _createUniqueName(String attributeId) {
		// Appends the current count of known names and then the digit 1 to the attribute id. For
		// example, attribute "owner" with three known names gives "owner31". Recording that name
		// raises the count to four, so the next call with "owner" gives "owner41".
		String variableName = new StringBuilder().append(attributeId).append(_knownVariableNames.length).append(1).toString();
		JSArrays.push(_knownVariableNames, variableName, new String[0]);

		return variableName;

	}

	/**
	 * Holds the plain data that serialize turns into JSON and that _createFromData reads back by
	 * property name.
	 */
	static class _VariableData {

		private String id;
		private String name;
		private String arguments;
	}
}
