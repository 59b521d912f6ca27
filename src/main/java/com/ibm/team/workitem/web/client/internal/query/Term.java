/*
 * Represents a boolean group of query conditions: an AND or OR operator over attribute
 * expressions, similarity expressions and nested terms, which together form a tree. It converts
 * recursively to and from TermDTO, flattens into a list of ExpressionDTOs, and writes compact data
 * that serialize turns into JSON. The constructor starts all three child lists empty, and the add
 * methods append to them.
 */
package com.ibm.team.workitem.web.client.internal.query;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.workitem.web.client.dtos.query.AttributeExpressionDTO;
import com.ibm.team.workitem.web.client.dtos.query.ExpressionDTO;
import com.ibm.team.workitem.web.client.dtos.query.SimilarityExpressionDTO;
import com.ibm.team.workitem.web.client.dtos.query.TermDTO;

public class Term extends DojoObject {

	public static final String AND = "AND";
	public static final String OR = "OR";

	private AttributeExpression[] _attributeExpressions;
	private Operator _operator;
	private Term[] _termExpressions;
	private SimilarityExpression[] _similarityExpressions;

	/**
	 * Returns null for a null DTO. Operator ids other than OR's become AND. Each child list
	 * present in the DTO replaces the empty list made by the constructor, and nested terms are
	 * converted recursively.
	 */
	public static Term createFromDTO(TermDTO dto) {
		Term result = null;
		if (dto != null) {
			result = createFromOperator(dto.operator);

			if (dto.attributeExpressions != null) {
				result._attributeExpressions = JSArrays.create();
				for (AttributeExpressionDTO curExpr : dto.attributeExpressions) {
					JSArrays.push(result._attributeExpressions, AttributeExpression.createFromDTO(curExpr), new AttributeExpression[0]);
				}
			}

			if (dto.similarityExpressions != null) {
				result._similarityExpressions = JSArrays.create();
				for (SimilarityExpressionDTO curExpr : dto.similarityExpressions) {
					JSArrays.push(result._similarityExpressions, SimilarityExpression.createFromDTO(curExpr), new SimilarityExpression[0]);
				}
			}

			if (dto.termExpressions != null) {
				result._termExpressions = JSArrays.create();
				for (TermDTO curTerm : dto.termExpressions) {
					JSArrays.push(result._termExpressions, Term.createFromDTO(curTerm), new Term[0]);
				}
			}
		}
		return result;
	}

	/**
	 * Builds one AND term from a flat list and skips entries that have no attribute. The array
	 * itself must not be null, since it is iterated directly.
	 */
	public static Term createFromExpressionDTOs(ExpressionDTO[] dtos) {
		Term result = new Term(Operator.AND);
		for (ExpressionDTO cur : dtos) {
			if (cur.attribute != null) {
				result.addAttributeExpression(AttributeExpression.createFromExpressionDTO(cur));
			}
		}
		return result;
	}

	/**
	 * Only an id equal to OR's id selects OR; null and every other id fall back to AND.
	 */
	public static Term createFromOperator(String operatorId) {
		Operator termOp = Operator.OR.getId().equals(operatorId) ? Operator.OR : Operator.AND;
		return new Term(termOp);
	}

	public Term(Operator operator) {
		_attributeExpressions = JSArrays.create();
		_termExpressions = JSArrays.create();
		_similarityExpressions = JSArrays.create();
		setOperator(operator);
	}

	@Overload
	public String serialize() {
		// Passes JavaScript undefined as the compact flag, which passes the !compact test, so
		// empty child lists are still written.
		return serialize(((Boolean) JSConstants.VOID).booleanValue());
	}

	public String serialize(boolean compact) {
		return dojo.toJson(_createData(compact), false);
	}

	public void setOperator(Operator operator) {
		_operator = operator;
	}

	public Operator getOperator() {
		return _operator;
	}

	/**
	 * Appends without checking, so the same term can be added more than once.
	 */
	public void addTerm(Term term) {
		JSArrays.push(_termExpressions, term, new Term[0]);
	}

	public Term[] getTerms() {
		return _termExpressions;
	}

	public void addAttributeExpression(AttributeExpression expression) {
		JSArrays.push(_attributeExpressions, expression, new AttributeExpression[0]);
	}

	public AttributeExpression[] getAttributeExpressions() {
		return _attributeExpressions;
	}

	public void addSimilarityExpression(SimilarityExpression expression) {
		JSArrays.push(_similarityExpressions, expression, new SimilarityExpression[0]);
	}

	/**
	 * Exposes only the first similarity expression, or null when there are none.
	 */
	public SimilarityExpression getFirstSimilarityExpression() {
		return ((_similarityExpressions == null) || (_similarityExpressions.length == 0)) ? null : _similarityExpressions[0];
	}

	public void accept(ExpressionVisitor visitor) {
		visitor.visitTerm(this);
	}

	/**
	 * The operator must be set, since its id is read without a check. Children are converted
	 * recursively in their stored order.
	 */
	public TermDTO createDTO() {
		TermDTO result = new TermDTO();
		result.operator = _operator.getId();
		if (_attributeExpressions != null) {
			result.attributeExpressions = JSArrays.create();
			for (AttributeExpression curExpr : _attributeExpressions) {
				JSArrays.push(result.attributeExpressions, curExpr.createDTO(), new AttributeExpressionDTO[0]);
			}
		}

		if (_similarityExpressions != null) {
			result.similarityExpressions = JSArrays.create();
			for (SimilarityExpression curExpr : _similarityExpressions) {
				JSArrays.push(result.similarityExpressions, curExpr.createDTO(), new SimilarityExpressionDTO[0]);
			}
		}

		if (_termExpressions != null) {
			result.termExpressions = JSArrays.create();
			for (Term curTerm : _termExpressions) {
				JSArrays.push(result.termExpressions, curTerm.createDTO(), new TermDTO[0]);
			}
		}

		return result;
	}

	/**
	 * Flattens one level: each attribute expression becomes one ExpressionDTO, and then one entry
	 * per nested term is added from _createExpressionDTO. Similarity expressions and this term's
	 * operator are not part of the result.
	 */
	public ExpressionDTO[] createExpressionDTOs() {
		ExpressionDTO[] result = JSArrays.create();

		if (_attributeExpressions != null) {
			for (AttributeExpression curExpr : _attributeExpressions) {
				JSArrays.push(result, curExpr.createExpressionDTO(), new ExpressionDTO[0]);

			}
		}

		if (_termExpressions != null) {
			for (Term curTerm : _termExpressions) {
				JSArrays.push(result, curTerm._createExpressionDTO(), new ExpressionDTO[0]);
			}
		}

		return result;
	}

	// $JSByteCodeGen Method not supported
	private ExpressionDTO _createExpressionDTO() {
		return null;
	}

	/**
	 * With compact true, empty child lists are left out; otherwise they are written as empty
	 * arrays. Children use the same flag recursively. For example, an AND term with one attribute
	 * expression and nothing else gives, when compact, only operator and attributeExpressions.
	 */
	_TermData _createData(boolean compact) {
		_TermData data = new _TermData();
		data.operator = _operator.getId();

		if (_attributeExpressions != null && (_attributeExpressions.length > 0 || !compact)) {
			data.attributeExpressions = JSArrays.create();
			for (int idx = 0; idx < _attributeExpressions.length; idx++) {
				JSArrays.push(data.attributeExpressions, _attributeExpressions[idx]._createData(compact), new AttributeExpression._AttributeExpressionData[0]);
			}
		}

		if (_termExpressions != null && (_termExpressions.length > 0 || !compact)) {
			data.termExpressions = JSArrays.create();
			for (int idx = 0; idx < _termExpressions.length; idx++) {
				JSArrays.push(data.termExpressions, _termExpressions[idx]._createData(compact), new _TermData[0]);
			}
		}

		if (_similarityExpressions != null && (_similarityExpressions.length > 0 || !compact)) {
			data.similarityExpressions = JSArrays.create();
			for (int idx = 0; idx < _similarityExpressions.length; idx++) {
				JSArrays.push(data.similarityExpressions, _similarityExpressions[idx]._createData(compact), new SimilarityExpression._SimilarityExpressionData[0]);
			}
		}
		return data;
	}

	// $JSMETA $Transient true $Serializer com.ibm.jdojo.lang.reflection.Serializer.SERIALIZER_TO_OBJECT
	static class _TermData {
		private String operator;
		private _TermData[] termExpressions;
		private AttributeExpression._AttributeExpressionData[] attributeExpressions;
		private SimilarityExpression._SimilarityExpressionData[] similarityExpressions;

		_TermData() {
		}
	}

}
