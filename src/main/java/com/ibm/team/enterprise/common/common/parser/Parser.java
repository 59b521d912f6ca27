package com.ibm.team.enterprise.common.common.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Simple Parser combinator framework<BR>
 * <UL>
 * Fundamental classes:
 * <LI>Literal - A Parser that matches an exact spelling (giving the expected (constant) result)
 * <LI>Regex - A Parser that matches based on a regular expression. The result is always an
 * ArrayList<String> that contains all of the match groups.
 * </UL>
 * <UL>
 * Composition functions:
 * <LI>sequence(...) - A way to express a sequence of Parsers (that all must match in order)
 * <LI>oneOf(...) - A way to express a group of Parsers (any one of which matching is OK)
 * <LI>optional(Parser) - A way to declare an optional (i.e. zero or one) Parser
 * <LI>zeroOrMore(Parser, (optional)Separator) - A way to express an arbitrary sequence of
 * repetitions of a Parser (with an optional separator). The result is a list of the parse results
 * collected from each repetition and a HashMap that maps the classifier to the last parse result.
 * </UL>
 * <UL>
 * Implementation classes:
 * <LI>AbstractParser - The base class of the classifier-carrying Parsers
 * <LI>SequenceParser - Implements <B>sequence</B>
 * <LI>OneOfParser - Implements <B>oneOf</B>
 * <LI>OptionalParser - Implements <B>optional</B>
 * <LI>ZeroOrMoreParser - Implements <B>zeroOrMore</B>
 * </UL>
 * <UL>
 * There is no explicit recursive definition facility, except whatever the class specification and
 * Java supports. That is, because the simplest definition of Parser&lt;T&gt; is <br>
 * T parseImpl(ParserInput in);
 * <P>
 * Recursion can take the form <br>
 * <br>
 * Parser&lt;ParseResult&gt; p = sequence(...) <br>
 * ... <br>
 * { <br>
 * ... <br>
 * p = oneOf(p, ...) [for Right(A)-like recursion] <br>
 * } <br>
 * <br>
 * or <br>
 * Parser&lt;ParseResult&gt; p = sequence(...) <br>
 * ... <br>
 * { <br>
 * ... <br>
 * p = oneOf(..., p) [for Left(A)-like recursion] <br>
 * } <br>
 * or alternatively <br>
 * sequence(..., ..., p, oneOf(..., p)) <br>
 * depending on the grammatical intent.
 * </P>
 * 
 * @see zeroOrMore
 * @see ZeroOrMoreParser
 * @see sequence
 * @see SequenceParser
 * @see oneOf
 * @see OneOfParser
 * @see optional
 * @see OptionalParser
 * @see LiteralParser
 * @see AbstractParser#classifier()
 */

public interface Parser<T> {

	public static final String WHITESPACE = "\\s*"; //$NON-NLS-1$

	public static final String KeywordClassifier = "keyword"; //$NON-NLS-1$

	public static final String KeywordsClassifier = "keywords"; //$NON-NLS-1$

	public static final String ParameterClassifier = "parameter"; //$NON-NLS-1$

	public static final String ParametersClassifier = "parameters"; //$NON-NLS-1$

	public static final String ReparserClassifier = "reparse"; //$NON-NLS-1$

	abstract class AbstractParser<T> implements Parser<T> {

		private String classifier;

		@Override
		public String classifier() {
			return classifier;
		}

		@Override
		public Parser<T> classifier(String classifier) {
			this.classifier = classifier;
			return this;
		}

	}

	class LiteralParser extends AbstractParser<String> {

		private final Pattern pattern;

		private String literal;

		public LiteralParser(String literal, boolean caseSensitive) {
			// Quoting makes every character of the literal match exactly, including regex
			// metacharacters.
			this(literal, Pattern.quote(literal), caseSensitive);
			this.literal = literal;
		}

		LiteralParser(String literal, String pattern, boolean caseSensitive) {
			this.literal = literal;
			this.pattern = Pattern.compile(pattern);
		}

		/**
		 * Search the region from the current cursor rather than using pattern.matcher(CharSequence)
		 */
		@Override
		public String parseImpl(ParserInput in) throws ParserRejected {
			String result = null;
			final Matcher matcher = pattern.matcher(in.string);
			matcher.region(in.cursor, in.size);
			// find() does not require the match to start at the cursor. Any text between the
			// cursor and the match is passed over and consumed.
			final boolean matches = matcher.find(); // Somewhere in region
			if (matches) {
				// With a capturing group (as TokenParser adds), the result is group 1 while the
				// cursor moves past the whole match. For example, token("x") on "  x  y" returns
				// "x" and leaves the cursor at 5.
				final int i = (matcher.groupCount() == 0) ? 0 : 1;
				result = in.string.subSequence(matcher.start(i), matcher.end(i)).toString();
				in.cursor = matcher.end();
				return result;
			}
			throw new ParserRejected(this, in.cursor);
		}

		@Override
		public String errorMessage() {
			return this.literal;
		}

	}

	class OneOfParser extends AbstractParser<ParseResult> {

		private final Parser<?>[] parsers;

		OneOfParser(Parser<?>... parsers) {
			this.parsers = parsers;
		}

		@Override
		public ParseResult parseImpl(ParserInput in) throws ParserRejected {
			ParseResult result = new ParseResult(this);
			// The first alternative that accepts wins, so order matters. A rejected alternative
			// has already restored the cursor through parse().
			for (Parser<?> parser : parsers) {
				Object r;
				try {
					r = parser.parse(in);
					// An alternative that accepts with null (optional, skip) still ends the search
					// but adds nothing. The empty check below then rejects, and parse() rolls the
					// cursor back.
					if (r != null) {
						result.add(parser, r);
					}
					break;
				} catch (ParserRejected re) { // Try the next parser
					continue;
				}
			}
			if (result.results.isEmpty()) {
				throw new ParserRejected(this, in);
			}
			return result;
		}

	}

	class RegexParser extends AbstractParser<ArrayList<String>> {

		private final Pattern pattern;

		public RegexParser(String pattern, boolean caseSensitive) {
			this.pattern =
					(caseSensitive) ? Pattern.compile(pattern) : Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
		}

		/**
		 * Search the region from the current cursor rather than using pattern.matcher(CharSequence)
		 */
		@Override
		public ArrayList<String> parseImpl(ParserInput in) throws ParserRejected {
			final ArrayList<String> result = new ArrayList<>();
			final CharSequence string = in.string;
			final Matcher matcher = pattern.matcher(string);
			matcher.region(in.cursor, in.size);
			final boolean matches = matcher.find(); // Somewhere in region
			if (matches) {
				// Element 0 is the whole match, followed by each capturing group in order.
				for (int i = 0; i <= matcher.groupCount(); i++) {
					result.add(string.subSequence(matcher.start(i), matcher.end(i)).toString());
				}
				in.cursor = matcher.end();
				return result;
			}
			throw new ParserRejected(this, in);
		}

	}

	class SequenceParser extends AbstractParser<ParseResult> {

		private final Parser<?>[] parsers;

		SequenceParser(Parser<?>... parsers) {
			this.parsers = parsers;
		}

		@Override
		public ParseResult parseImpl(ParserInput in) throws ParserRejected {
			final ParseResult result = new ParseResult(this);
			// Elements run in order on the shared cursor. Null results (skip, optional) add
			// nothing. Any rejection rejects the whole sequence, and the outer parse() resets the
			// cursor to where the sequence started.
			for (Parser<?> parser : parsers) {
				Object r;
				try {
					r = parser.parse(in);
					if (r != null) {
						result.add(parser, r);
					}
				} catch (ParserRejected re) {
					throw re;
				}
			}
			return result;
		}

	}

	class ZeroOrMoreParser extends AbstractParser<ParseResult> {

		private final Parser<?> parser;

		private Parser<?> separator = null;

		ZeroOrMoreParser(Parser<?> parser) {
			this(parser, null);
		}

		ZeroOrMoreParser(Parser<?> parser, Parser<?> separator) {
			this.parser = parser;
			this.separator = separator;
		}

		@Override
		public ParseResult parseImpl(ParserInput in) throws ParserRejected {
			final ParseResult result = new ParseResult(this);
			// Stops at the first rejection of the element or the separator. No matches gives an
			// empty result, not a rejection. The element must consume input or reject; otherwise,
			// with no separator, the loop never ends.
			for (;;) {
				try {
					final Object r = this.parser.parse(in);
					if (r != null) {
						result.add(this.parser, r);
					}
				} catch (ParserRejected rejected) {
					break;
				}
				if (separator != null) {
					try {
						separator.parse(in);
					} catch (ParserRejected rejected) {
						// A separator that matched before a rejected element stays consumed. For
						// example, "a,b," ends with the cursor after the last comma.
						break;
					}
				}
			}
			return result;
		}

	}

	class OptionalParser<T> extends AbstractParser<T> {

		private final Parser<T> parser;

		public OptionalParser(Parser<T> parser) {
			this.parser = parser;
		}

		@Override
		public T parseImpl(ParserInput in) throws ParserRejected {
			try {
				return parser.parse(in);
			} catch (ParserRejected pr) {
				// Rejection becomes null. The inner parse() has already restored the cursor.
				return null;
			}
		}

		@Override
		public Parser<T> getParser() {
			return parser;
		}

		@Override
		public String classifier() {
			// Falls back to the wrapped parser's classifier, so optional(p.classifier("x")) still
			// records its result under "x".
			return (super.classifier() != null) ? super.classifier() : parser.classifier();
		}

	}

	class TokenParser extends LiteralParser {

		/** Tokens are matched with optional leading and trailing white space */
		public TokenParser(final String literal, final boolean caseSensitive) {
			// The literal is inserted unquoted, so it is treated as a regex (token() relies on
			// this with "\\w+"). The group makes the result exclude the surrounding whitespace.
			super(literal, new StringBuilder().append(Parser.WHITESPACE).append("(").append(literal).append(")") //$NON-NLS-1$ //$NON-NLS-2$
					.append(Parser.WHITESPACE).toString(), caseSensitive);
		}

	}

	/**
	 * This is the primary method implemented by implementors of Parser<T>. Each Parser<T> must provide
	 * it. parse, on the other hand, is a convenience wrapper around it.
	 * 
	 * @throws ParserRejected
	 */
	T parseImpl(ParserInput in) throws ParserRejected;

	/**
	 * A wrapper around parseImpl that restores the cursor when the Parser rejects and wraps other
	 * exceptions in a ParserRejected
	 */
	default T parse(String in) throws ParserRejected {
		return parse(new ParserInput(in));
	}

	/**
	 * The cursor is saved so that a rejection leaves the input where it was, which lets oneOf and
	 * optional backtrack. Other exceptions are wrapped in a rejection without this reset.
	 */
	default T parse(ParserInput in) throws ParserRejected {
		T result = null;
		int cursor = in.cursor;
		try {
			result = parseImpl(in);
		} catch (Exception e) {
			if (e instanceof ParserRejected) {
				in.cursor = cursor;
				throw e;
			}
			throw new ParserRejected(this, in.cursor, e);
		}
		return result;
	}

	/** Return an optional message. Generated when the Parser rejected. */
	default String errorMessage() {
		return null;
	}

	/**
	 * Get the assigned Parser (rather than the default Parser for the class implementing the
	 * 'default' operation if not overridden)
	 */
	default Parser<T> getParser() {
		return this;
	}

	/** A classifier can be used to name the parse result whenever the parse succeeds. */
	default String classifier() {
		return null;
	}

	/**
	 * A convenient way to set a classifier and return the Parser.
	 * 
	 * @see AbstractParser#classifier()
	 */
	default Parser<T> classifier(String classifier) {
		// Ignores the name. Only AbstractParser subclasses store a classifier, so lambda parsers
		// (skip, optional(String), map) never carry one.
		return this;
	}

	/**
	 * A convenient equivalent to the Parser "sequence" construct: this.then(next) = sequence(this, next)
	 */
	default Parser<ParseResult> then(Parser<?> next) {
		return new SequenceParser(this, next);
	}

	/** Produce a token-oriented Parser */
	static Parser<String> token() {
		// Matches one run of word characters with optional whitespace on either side.
		return new TokenParser("\\w+", false); //$NON-NLS-1$
	}

	/**
	 * Produce essentially a token-oriented literal Parser
	 * 
	 * @see #literal
	 */
	static Parser<String> token(String literal) {
		return new TokenParser(literal, false);
	}

	/**
	 * Produce essentially a token-oriented literal Parser
	 * 
	 * @see #literal
	 */
	static Parser<String> tokenAnyCase(String literal) {
		return new TokenParser(literal, false);
	}

	/** Convenience function */
	static Parser<String> literal(String literal) {
		return new LiteralParser(literal, false);
	}

	/**
	 * Convenience function to produce a literal Parser
	 * 
	 * @see #literal
	 */
	static Parser<String> literalAnyCase(String literal) {
		return new LiteralParser(literal, false);
	}

	/** Parser that doesn't fail */
	static <T> Parser<T> optional(Parser<T> parser) {
		return new OptionalParser<>(parser);
	}

	/** Consumes the literal if present; never fails and always yields null */
	static Parser<String> optional(String literal) {
		// Builds a fresh literal parser on each call. Whether or not it matches, the result is
		// null, so sequence records nothing.
		return in -> {
			try {
				literal(literal).parse(in);
				return null;
			} catch (ParserRejected pr) {
				return null;
			}
		};
	}

	/** Allow parsing to recognize (but discard) matches */
	static <T> Parser<T> skip(Parser<T> parser) {
		// A rejection still propagates. Only a successful result is discarded.
		return in -> {
			parser.parse(in);
			return null;
		};
	}

	/**
	 * Convenience method to skip a literal.
	 *
	 * @param literal The characters to match (to be skipped)
	 * @see #skip
	 */
	static Parser<String> skip(String literal) {
		return skip(literal(literal));
	}

	/**
	 * Convenience function to create a regex Parser
	 * 
	 * @param pattern The regex
	 * @see #RegexParser
	 */
	static Parser<ArrayList<String>> regex(String pattern) {
		return new RegexParser(pattern, true);
	}

	/**
	 * Convenience function to create an <B>insensitive</B> regex Parser (see
	 * Pattern.CASE_INSENSITIVE)
	 * 
	 * @param pattern The regex
	 * @see #RegexParser
	 */
	static Parser<ArrayList<String>> regexAnyCase(String pattern) {
		return new RegexParser(pattern, false);
	}

	/**
	 * Convenience function to create the sequence of Parsers.
	 * 
	 * @see #sequence()
	 */
	static Parser<ParseResult> sequence(Parser<?>... parsers) {
		return new SequenceParser(parsers);
	}

	/**
	 * Convenience function to create the <B>set</B> of possible Parsers.
	 * 
	 * @see #sequence()
	 */
	static Parser<ParseResult> oneOf(Parser<?>... parsers) {
		return new OneOfParser(parsers);
	}

	/**
	 * Convenience function to create a Parser that parses zero or more instances of another Parser.
	 * The results are accumulated into the ParseResult's results list.
	 */
	static Parser<ParseResult> zeroOrMore(Parser<?> parser) {
		return new ZeroOrMoreParser(parser);
	}

	/** @see #zeroOrMore(Parser) */
	static Parser<ParseResult> zeroOrMore(Parser<?> parser, Parser<?> separator) {
		return new ZeroOrMoreParser(parser, separator);
	}

	static Parser<ParseResult> keyword() {
		return new ParserKeywords.KeywordParser();
	}

	static Parser<ParseResult> keywords() {
		return new ParserKeywords.KeywordsParser();
	}

	static Parser<ParseResult> parameter() {
		return new ParserParameters.ParameterParser();
	}

	static Parser<ParseResult> parameters() {
		return new ParserParameters.ParametersParser();
	}

	/**
	 * Parser producing Parsers
	 * 
	 * @see ParserReparse#reparse
	 */
	static Parser<ParseResult> reparse(Parser<?> parser, Parser<?>... reparser) {
		return new ParserReparse.ReparseParser(parser, reparser);
	}

	/**
	 * Convenience method to perform a map on a Parser function (similar to the Parser actions of some
	 * tools). Specifically, x.map(r -&gt; ...) [a bit fancy, parameterizing lexically with a lambda]
	 */
	default <U> Parser<U> map(Function<T, U> f) {
		// f runs only after a successful parse and receives a null result as is. The returned
		// lambda ignores classifier(String).
		return in -> f.apply(parse(in));
	}

	static final HashMap<String, Object> EMPTY_MAP = new HashMap<>();

	default <U> Parser<Map> map() {
		return map((r) -> {
			// A result that is not a ParseResult, including null, maps to the shared EMPTY_MAP.
			return (r instanceof ParseResult) ? ((ParseResult) r).map : EMPTY_MAP;
		});
	}

}
