/*
 * Converts presentation DTOs to an editable internal form and back. createFromDTO turns the
 * attribute, variables and operators into their internal types element by element, while
 * properties are kept as the same array, and createDTO reverses the conversion. The bulk-operation
 * flag exists only on the internal side: it starts false and is not written to the DTO.
 */
package com.ibm.team.workitem.web.ui.internal.view.queryeditor;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.workitem.web.client.dtos.query.OperatorDTO;
import com.ibm.team.workitem.web.client.dtos.query.PresentationDTO;
import com.ibm.team.workitem.web.client.dtos.query.Property;
import com.ibm.team.workitem.web.client.dtos.query.VariableDTO;
import com.ibm.team.workitem.web.client.internal.query.Operator;
import com.ibm.team.workitem.web.client.internal.query.Variable;
import com.ibm.team.workitem.web.ui.internal.view.query.Attribute;

public class Presentation extends DojoObject {
	
	private String _widgetClass;
	private Attribute _attribute;
	private Property[] _properties;
	private Variable[] _variables;
	private Operator[] _operators;
	private boolean _bulkOperationPart;

	/**
	 * Create an internal representation of the presentation DTO
	 * 
	 * @param dto the DTO, may be <code>null</code> in which case <code>null</code> is returned
	 */
	public static Presentation createFromDTO(PresentationDTO dto) {
		if (dto == null)
			return null;

		Presentation result = new Presentation();
		result._widgetClass = dto.widgetClass;
		// The attribute conversion is delegated to Attribute, so its handling of a missing
		// attribute applies here.
		result._attribute = Attribute.createFromDTO(dto.attribute);
		result._properties = dto.properties;
		// A null variables list leaves _variables null rather than empty; for example two variable
		// DTOs and null operators give a length-2 _variables and a null _operators.
		if (dto.variables != null) {
			result._variables = new Variable[dto.variables.length];
			for (int i = 0; i < dto.variables.length; i++) {
				result._variables[i] = Variable.createFromDTO(dto.variables[i]);
			}
		}
		if (dto.operators != null) {
			result._operators = new Operator[dto.operators.length];
			for (int i = 0; i < dto.operators.length; i++) {
				result._operators[i] = Operator.createFromDTO(dto.operators[i]);
			}
		}
		// Every presentation built from a DTO starts as not part of a bulk operation; callers set
		// the flag afterwards.
		result._bulkOperationPart  = false;
		return result;
	}
	
	public Presentation() {
	}
	
	public String getWidgetClass() {
		return _widgetClass;
	}

	public void setWidgetClass(String widgetClass) {
		this._widgetClass = widgetClass;
	}

	public Attribute getAttribute() {
		return _attribute;
	}

	public void setAttribute(Attribute attribute) {
		this._attribute = attribute;
	}

	public Property[] getProperties() {
		return _properties;
	}

	public void setProperties(Property[] properties) {
		this._properties = properties;
	}

	public Variable[] getVariables() {
		return _variables;
	}

	public void setVariables(Variable[] variables) {
		this._variables = variables;
	}

	public Operator[] getOperators() {
		return _operators;
	}

	public void setOperators(Operator[] operators) {
		this._operators = operators;
	}

	public boolean isBulkOperationPart() {
		return _bulkOperationPart;
	}

	public void setBulkOperationPart(boolean bulkOperationPart) {
		this._bulkOperationPart = bulkOperationPart;
	}
	public PresentationDTO createDTO() {
		PresentationDTO result = new PresentationDTO();
		result.widgetClass = _widgetClass;
		// Requires a non-null attribute, since createDTO is called on it directly.
		result.attribute = _attribute.createDTO();
		result.properties = _properties;
		// Null variable or operator arrays are skipped, leaving those DTO fields as a new
		// PresentationDTO has them.
		if (_variables != null) {
			result.variables = new VariableDTO[_variables.length];
			for (int i = 0; i < _variables.length; i++) {
				result.variables[i] = _variables[i].createDTO();
			}
		}
		if (_operators != null) {
			result.operators = new OperatorDTO[_operators.length];
			for (int i = 0; i < _operators.length; i++) {
				result.operators[i] = _operators[i].createDTO();
			}
		}
		return result;
	}
}
