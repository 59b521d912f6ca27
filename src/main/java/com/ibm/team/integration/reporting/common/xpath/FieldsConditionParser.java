/*
 * Parses a filter condition string into a tree of XPathCondition objects by recursive descent.
 * parseAllConditions joins OR-separated operands, parseAssociativeConditions joins AND-separated
 * operands, and parseCondition reads one comparison or a parenthesised group, so AND binds tighter
 * than OR. All methods share cursorPos, and each one moves it past what it consumed. Each level
 * returns a ParsingContext holding the condition it built and the delimiter read after it, and the
 * caller uses that delimiter to decide whether to keep looping. cursorPos is never reset, so a
 * second call to parse starts where the first one stopped.
 */
package com.ibm.team.integration.reporting.common.xpath;

import com.ibm.rational.dataservices.interfaces.filter.ILogicalOperator;
import com.ibm.rational.dataservices.interfaces.filter.IRelationalOperator;

/**
 * @jazz.internal
 */
public class FieldsConditionParser {

	/**
	 * Input text; Token.getValue reads substrings of it through the inner-class link.
	 */
	private String conditionValue;
	/**
	 * Index of the next unread character; it only moves forward, as tokens are consumed.
	 */
	private int cursorPos;
	
	public FieldsConditionParser(String conditionValue) {
		this.conditionValue = conditionValue;
		this.cursorPos = 0;
	}
		
	/**
	 * The top-level expression must stop at end of input, so an unmatched ')' arrives here as
	 * RIGHT_PAREN and raises INVALID_CONDITION_VALUE.
	 */
	public XPathCondition parse() throws XPathException {
		ParsingContext context = parseAllConditions();
		
		if (context.nextTokenType != RelationalOperatorDelimeter.NONE) {
			throw new XPathException("FieldsConditionParser_INVALID_CONDITION_VALUE", conditionValue);
		}
		
		return context.contextCondition;
	}
	
	/**
	 * Lowest-precedence level. A single operand's context is returned unchanged, so no one-child
	 * OR node is built. Example: for A OR B AND C, the first call yields A with OR pending; the
	 * loop adds A; the next call yields AND(B, C) with NONE, which ends the loop.
	 */
	private ParsingContext parseAllConditions() throws XPathException {
		ParsingContext currentContext = parseAssociativeConditions();
			
		if (currentContext.nextTokenType != RelationalOperatorDelimeter.OR) { 
			return currentContext;
		}
		
		XPathLogicalOperator newOrLogicalOperator = new XPathLogicalOperator(ILogicalOperator.LogicalOperator.OR);
		do {
			newOrLogicalOperator.addCondition(currentContext.contextCondition);
			currentContext = parseAssociativeConditions();
		}
		while (currentContext.nextTokenType == RelationalOperatorDelimeter.OR);
	
		// The loop exits before adding the operand whose delimiter was not OR, so that operand is
		// added here, and its NONE or RIGHT_PAREN is passed up.
		newOrLogicalOperator.addCondition(currentContext.contextCondition);
		
		return new ParsingContext(newOrLogicalOperator, currentContext.nextTokenType);
	}
	
	/**
	 * Same shape one level down: joins operands separated by AND and hands any OR or RIGHT_PAREN
	 * back to the OR level or to an enclosing group.
	 */
	private ParsingContext parseAssociativeConditions() throws XPathException {
		ParsingContext currentContext = parseCondition();
		
		if (currentContext.nextTokenType != RelationalOperatorDelimeter.AND) { 
			return currentContext;
		}
		
		XPathLogicalOperator newAndLogicalOperator = new XPathLogicalOperator(ILogicalOperator.LogicalOperator.AND);
		do {
			newAndLogicalOperator.addCondition(currentContext.contextCondition);
			
			currentContext = parseCondition();
		}
		while (currentContext.nextTokenType == RelationalOperatorDelimeter.AND);
		
		newAndLogicalOperator.addCondition(currentContext.contextCondition);
		
		return new ParsingContext(newAndLogicalOperator, currentContext.nextTokenType);
	}
	
	/**
	 * Input that ends where an operand is expected, such as after a trailing logical word, raises
	 * INVALID_CONDITION_VALUE.
	 */
	private ParsingContext parseCondition() throws XPathException {
		int startPosition = scanToNextNonWhitespace(cursorPos);
	
		if (startPosition == conditionValue.length()){
			throw new XPathException("FieldsConditionParser_INVALID_CONDITION_VALUE", conditionValue);
		}
		
		if (conditionValue.charAt(startPosition) == '(') { 
			setCursorPos(startPosition + 1);
			return parseGroup();
		}
		
		XPathRelationalOperator relationalOperator = parseRelationalOperator();
		RelationalOperatorDelimeter nextTokenType = parseNextRelationalOperatorDelimeter();
		
		return new ParsingContext(relationalOperator, nextTokenType);
	}
	
	/**
	 * Runs with the cursor just past '('. The inner expression must stop on ')', and the delimiter
	 * after the group is then read, so the group acts as one operand to its caller.
	 */
	private ParsingContext parseGroup() throws XPathException {		
		ParsingContext context = parseAllConditions();
		
		if (context.nextTokenType != RelationalOperatorDelimeter.RIGHT_PAREN) {
			throw new XPathException("FieldsConditionParser_INVALID_CONDITION_VALUE", conditionValue);
		}
		
		RelationalOperatorDelimeter nextTokenType = parseNextRelationalOperatorDelimeter();
		
		return new ParsingContext(context.contextCondition, nextTokenType);
	}

	private void setCursorPos(int position) {
		cursorPos = position;
	}
	
	/**
	 * Example: for size>=10, the name token stops at '>' to give size. The operator scan returns
	 * >=, ending two characters later, and the value token runs from there to give 10.
	 * ParsedFieldName then splits the raw name into a field name and a generation type.
	 */
	private XPathRelationalOperator parseRelationalOperator() throws XPathException {
		Token fieldNameToken = parseValueToken();
		ComparisonOperatorToken comparisonOperatorToken = parseComparisonOperator();
		
		String fieldName = fieldNameToken.getValue();
		String operatorStr = comparisonOperatorToken.operator;
		
		Token valueToken = parseValueToken();
		String value = valueToken.getValue();
		
		IRelationalOperator.RelationalOperator operator = XPathRelationalOperator.parseString(operatorStr);
		
		ParsedFieldName parsedField = new ParsedFieldName(fieldName);
		return new XPathRelationalOperator(parsedField.fieldName, parsedField.generationType, operator, value);
	}
	
	private ComparisonOperatorToken parseComparisonOperator() throws XPathException {
		ComparisonOperatorToken token = scanComparisonOperator(cursorPos);
		
		// Moves the cursor past the operator so the value token starts after it.
		setCursorPos(token.endPosition);
		
		return token;
	}
	
	/**
	 * Takes the longest match at the first non-blank character. A '=' followed by '~' gives =~,
	 * and a '<' or '>' followed by '=' gives the two-character form; otherwise the single
	 * character is used. A lone '!' and any other character raise an exception.
	 */
	private ComparisonOperatorToken scanComparisonOperator(int comparisonStartPosition) throws XPathException {
		int operatorStartPosition = scanToNextNonWhitespace(comparisonStartPosition);
	
		switch (conditionValue.charAt(operatorStartPosition)) {
			case '=':
				if (conditionValue.charAt(operatorStartPosition + 1) == '~') {
					return new ComparisonOperatorToken("=~", operatorStartPosition); //$NON-NLS-1$
				} else {
					return new ComparisonOperatorToken("=", operatorStartPosition); //$NON-NLS-1$
				}
			case '!':
				if (conditionValue.charAt(operatorStartPosition + 1) == '=') {
					return new ComparisonOperatorToken("!=", operatorStartPosition); //$NON-NLS-1$
				} else {
					throw new XPathException("FieldsConditionParser_INVALID_COMPARISON_OPERATOR", conditionValue);
				}
			case '<':
				if (conditionValue.charAt(operatorStartPosition + 1) == '=') {
					return new ComparisonOperatorToken("<=", operatorStartPosition); //$NON-NLS-1$
				} else {
					return new ComparisonOperatorToken("<", operatorStartPosition); //$NON-NLS-1$
				}
			case '>':
				if (conditionValue.charAt(operatorStartPosition + 1) == '=') {
					return new ComparisonOperatorToken(">=", operatorStartPosition); //$NON-NLS-1$
				} else {
					return new ComparisonOperatorToken(">", operatorStartPosition); //$NON-NLS-1$
				}
		}
		throw new XPathException("FieldsConditionParser_INVALID_FILTER_CONDITION");
	}
	
	/**
	 * End of input gives NONE, and ')' is consumed and gives RIGHT_PAREN. Otherwise the next
	 * whitespace-delimited word is consumed and mapped through XPathLogicalOperator.parseString to
	 * OR or AND; any other operator value gives NONE.
	 */
	private RelationalOperatorDelimeter parseNextRelationalOperatorDelimeter()  throws XPathException {
		int startPosition = scanToNextNonWhitespace(cursorPos);
		if (startPosition == conditionValue.length()) {
			return RelationalOperatorDelimeter.NONE;
		}
		
       if (conditionValue.charAt(startPosition) == ')') {
    	   setCursorPos(startPosition + 1);
    	   return RelationalOperatorDelimeter.RIGHT_PAREN; 
       }
		
		int endPosition = scanToNextWhitespace(startPosition);
		String operatorStr = conditionValue.substring(startPosition, endPosition);
		setCursorPos(endPosition);
		
		ILogicalOperator.LogicalOperator operator = XPathLogicalOperator.parseString(operatorStr);
		
		switch (operator) {
		case OR:
			return RelationalOperatorDelimeter.OR;
		case AND:
			return RelationalOperatorDelimeter.AND;
		}
		
		return RelationalOperatorDelimeter.NONE;
	}
	
	/**
	 * Only space and tab count as whitespace. The method returns the length when the rest of the
	 * input is blank, and callers test that value for end of input.
	 */
	private int scanToNextNonWhitespace(int startPosition) {
		for (int i = startPosition; i < conditionValue.length(); ++i) {
			switch (conditionValue.charAt(i)) {
				case ' ':
				case '\t':
					continue;
				default:
					return i;
			}
		}
		return conditionValue.length();
	}
	
	private int scanToNextWhitespace(int startPosition) {
		for (int i = startPosition; i < conditionValue.length(); ++i) {
			switch (conditionValue.charAt(i)) {
				case ' ':
				case '\t':
					return i;
				default:
					continue;
			}
		}
		return conditionValue.length();
	}
	
	/**
	 * An unquoted value stops before a blank, an operator character or ')', and leaves the cursor
	 * on that character. A quote starts a value that excludes the quotes, keeps those stop
	 * characters and ends at the next matching quote, with the cursor placed after it. Example:
	 * for 'a b') the token is a b and the cursor sits on ')'. With no stop character, the token
	 * runs to end of input.
	 */
	private Token parseValueToken() {
		int valueStartPosition = scanToNextNonWhitespace(cursorPos);
			
		int startQuotePosition = -1;
		for (int i = valueStartPosition; i < conditionValue.length(); ++i) {
			switch (conditionValue.charAt(i)) {
				case ' ':
				case '\t':
				case '=':
				case '!':
				case '<':
				case '>':
				case '~':
				case ')':
					if (startQuotePosition == -1) {
						setCursorPos(i);
						return new Token(valueStartPosition, i);
					}
					break;
				case '\'':
				case '"':
					if (startQuotePosition != -1 && 
							conditionValue.charAt(startQuotePosition) == conditionValue.charAt(i)) {
						setCursorPos(i + 1);
						return new Token(valueStartPosition, i);
					} else {
						startQuotePosition = i;
						valueStartPosition = i + 1;
					}
					break;
			}
		}
		
		setCursorPos(conditionValue.length());
		return new Token(valueStartPosition, conditionValue.length());
	}
	
	/**
	 * One level's result: the condition it built and the delimiter that tells the caller whether
	 * to continue an AND or OR loop, close a group or stop.
	 */
	private class ParsingContext {
		XPathCondition contextCondition;
		
		RelationalOperatorDelimeter nextTokenType;
		
		ParsingContext(XPathCondition contextCondition, RelationalOperatorDelimeter nextTokenType) {
			this.contextCondition = contextCondition;
			this.nextTokenType = nextTokenType;
		}
	}
	
	enum RelationalOperatorDelimeter {
		OR,
		AND,
		RIGHT_PAREN,
		NONE
	}
	
	/**
	 * Half-open character range [start, end) of the input.
	 */
	private class Token {
		public int startPosition;
		
		public int endPosition;
		
		public Token(int startPosition, int endPosition) {
			this.startPosition = startPosition;
			this.endPosition = endPosition;
		}
		
		public String getValue() {
			return conditionValue.substring(startPosition, endPosition);
		}
	}
	
	/**
	 * The end of its span is where scanning for the value token begins.
	 */
	private class ComparisonOperatorToken extends Token {
		public String operator;
		
		public ComparisonOperatorToken(String operator, int position) {
			super(position, position + operator.length());
			
			this.operator = operator;
		}
	}
}
