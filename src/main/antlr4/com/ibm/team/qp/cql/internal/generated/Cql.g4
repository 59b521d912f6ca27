/*
 * The work-item query language (CQL): clauses joined by AND and OR, grouped
 * in parentheses, each optionally negated by NOT. A clause is an attribute clause
 * (Attribute = value, value; the attribute's display name may be followed by its identifier in
 * parentheses), a short form (a prefix symbol glued to one value) or a full-text word, number or
 * quoted text.
 *
 * The token types are fixed by the callers and must keep this order: 1 COMMA, 2 EQ, 3 AND, 4 OR,
 * 5 NOT, 6 and 7 the parentheses, 8 to 13 the short forms of tags, owner, priority, severity,
 * type and parent. Each of these is a single literal, since callers read its text from the
 * parser's token names.
 */
grammar Cql;

@parser::members {
	/**
	 * The parentheses that open and close a scope also enclose an attribute identifier.
	 */
	public static final int L_PARENTHESIS = OPEN_SCOPE;
	public static final int R_PARENTHESIS = CLOSED_SCOPE;
}

query
	: clauses EOF
	;

clauses
	: clauses op=(AND | OR) clause
	| clause
	;

clause
	: scopedClause
	| simpleClause
	;

scopedClause
	: OPEN_SCOPE clauses CLOSED_SCOPE
	;

simpleClause
	: NOT? (attributeClause | shortClause | fullTextClause)
	;

attributeClause
	: attribute operation values
	;

attribute
	: stringValue identifier?
	;

identifier
	: OPEN_SCOPE STRING_LITERAL CLOSED_SCOPE
	;

operation
	: op=EQ
	;

values
	: value (COMMA value)*
	;

shortClause
	: shortIdentifier=(TAGS | OWNER | PRIORITY | SEVERITY | TYPE | PARENT) value
	;

fullTextClause
	: stringValue
	| numberValue
	;

value
	: stringValue
	| numberValue
	;

stringValue
	: STRING_LITERAL
	| QUOTED_STRING_LITERAL
	;

numberValue
	: NUMBER
	;

COMMA : ',' ;
EQ : '=' ;
AND : 'AND' ;
OR : 'OR' ;
NOT : 'NOT' ;
OPEN_SCOPE : '(' ;
CLOSED_SCOPE : ')' ;
TAGS : '#' ;
OWNER : '@' ;
PRIORITY : '!' ;
SEVERITY : '^' ;
TYPE : '~' ;
PARENT : '$' ;

NUMBER
	: [0-9]+
	;

// A word: it may not start with a short form's symbol, and holds no white space, quote, comma,
// parenthesis or equals sign.
STRING_LITERAL
	: ~[ \t\r\n\f"(),=#@!^~$] ~[ \t\r\n\f"(),=]*
	;

// Quoted text, in which a backslash escapes the next character (a quote or a backslash).
QUOTED_STRING_LITERAL
	: '"' ( '\\' . | ~["\\] )* '"'
	;

WS
	: [ \t\r\n\f]+ -> skip
	;
