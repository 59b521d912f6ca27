/*
 * Turns a JDT compiler XML log into a JdtParserCompileData tree of sources, their class files and
 * problems, plus a few compile statistics. The base handler drives it: getContextForElement maps
 * each element name to a JdtXmlContextType, the two getValid...Context methods decide which
 * elements are kept, ignored or refused, and startChildElement and endChildElement build the data.
 * The fields fCurrentSource and fCurrentProblem carry the element being filled from its start tag
 * to its end tag, so nested elements attach to the right parent. The compiler element must start
 * first because it creates fCompileData, which every later step writes into.
 */
package com.ibm.team.build.sample.money.internal.parser;

import com.ibm.team.build.sample.money.internal.parser.data.JdtParserCompileData;
import com.ibm.team.build.sample.money.internal.parser.data.JdtParserProblemData;
import com.ibm.team.build.sample.money.internal.parser.data.JdtParserSourceData;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Class {@code JdtXmlCompileLogParser} parses the compile log for a JDT compile
 * in XML format.
 * 
 */
public class JdtXmlCompileLogParser extends AbstractParserHandlerBase {

	/**
	 * Created fresh when the compiler element starts; stays null until then, so getParsedData
	 * returns null before any compiler element is seen.
	 */
	private JdtParserCompileData fCompileData;
	/**
	 * The source being filled; class files and problems are added to it, and the whole source is
	 * added to fCompileData when its element ends.
	 */
	private JdtParserSourceData fCurrentSource;
	/**
	 * The problem being filled by its message and source_context children; it is added to
	 * fCurrentSource when the problem element ends.
	 */
	private JdtParserProblemData fCurrentProblem;
	/**
	 * Reset for each problem in handleStartProblem and checked when that problem ends, so presence
	 * is tracked per problem rather than for the whole log.
	 */
	private boolean fFoundMessage;
	private boolean fFoundSourceContext;
	
	/**
	 * Creates a {@code JdtXmlCompileLogParser} for the specified log file.
	 * @param logFile Compile results xml log file
	 */
	public JdtXmlCompileLogParser(InputStream logFile) {
		super(logFile);
	}
	
	/**
	 * Returns the data parsed by this {@code JdtXmlCompileLogParser}.
	 * @return The data in this compile log
	 */
	public JdtParserCompileData getParsedData() {
		return fCompileData;
	}
	
	/**
	 * This method handles checking the compiler version in the logs. The startDTD
	 * will be called before any of the other methods in this class.
	 * {@inheritDoc}
	 */
	@Override
	public void startDTD(String name, String publicId, String systemId) throws SAXException {
		// A log with no system id, or one whose id does not match the pattern below, passes
		// without any version check.
		if(systemId == null) return;
		String compilerPrefix = "compiler_";
		Pattern dtdNamePattern = Pattern.compile("compiler_[0-9][0-9]_[0-9][0-9][0-9]\\.dtd");
		Matcher dtdNameMatcher = dtdNamePattern.matcher(systemId);
		if(!dtdNameMatcher.find()) return;
		String dtdName = dtdNameMatcher.group();
		
		// Retrieve the major and minor version from the dtd name
		String dtdVersion = dtdName.substring(compilerPrefix.length(), compilerPrefix.length() + 6);
		// The six characters after the prefix hold the two numbers around an underscore; for
		// "compiler_32_004.dtd", dtdVersion is "32_004", giving major 32 and minor 4.
		int majorVersion = Integer.valueOf(dtdVersion.substring(0,2));
		int minorVersion = Integer.valueOf(dtdVersion.substring(3,6));
		// Major above 32 is accepted, and major 32 is accepted for any minor but 1; so 32_004 and
		// 33_000 return, while 32_001 and 31_999 fall through and throw.
		if(majorVersion > 32 || (majorVersion == 32 && minorVersion != 1)) {
			return;
		}	
		throw new SAXException(
			"Unsupported Eclipse Compiler version. XML log publishing is only supported " +
			"for compiler version 3.3.4 or later. " +
			"Use the simple log format or download the latest version of the compiler from the " +
			"eclipse website."
		);
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ContextType getValidRootElementContext(ContextType rootContext) {
		// Only the compiler element may be the root; any other root yields null, the same value
		// used to refuse children below.
		if(rootContext != JdtXmlContextType.PARSING_COMPILER)
			return null;
		return rootContext;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ContextType getValidChildElementContext(ContextType childContext, ContextType parentContext) {
		// Each case lists the children allowed under one parent. A matching child keeps its own
		// context, the ignore context drops the whole subtree, and null refuses the child. Parents
		// without a case of their own, such as classpaths or the stats leaves, reach the default.
		switch((JdtXmlContextType)parentContext) {
			case PARSING_COMPILER:
				if(childContext == JdtXmlContextType.PARSING_COMMAND_LINE ||
				   childContext == JdtXmlContextType.PARSING_OPTIONS ||
				   childContext == JdtXmlContextType.PARSING_CLASSPATHS) // Ignore command_line, options, and classpaths
					return getIgnoreContext();
				else if(childContext == JdtXmlContextType.PARSING_SOURCES ||
				        childContext == JdtXmlContextType.PARSING_STATS)
					return childContext;
				else // Dissallow unknown contexts, this includes 'arguments'
					return null;
				
			case PARSING_SOURCES:
				if(childContext == JdtXmlContextType.PARSING_SOURCE)
					return childContext;
				else // Dissallow unknown contexts
					return null;
			case PARSING_SOURCE:
				if(childContext == JdtXmlContextType.PARSING_PROBLEMS ||
				   childContext == JdtXmlContextType.PARSING_CLASSFILE)
					return childContext;
				else // Dissallow unknown contexts
					return null;
			case PARSING_PROBLEMS:
				if(childContext == JdtXmlContextType.PARSING_PROBLEM)
					return childContext;
				else // Dissallow unknown contexts
					return null;
			case PARSING_PROBLEM:
				if(childContext == JdtXmlContextType.PARSING_MESSAGE ||
				   childContext == JdtXmlContextType.PARSING_SOURCE_CONTEXT)
					return childContext;
				else if(childContext == JdtXmlContextType.PARSING_ARGUMENTS)
					return getIgnoreContext(); // Ignore arguments
				else // Dissallow unknown contexts
					return null;
			// Only these four statistics are accepted; problem_summary is allowed here but
			// startChildElement has no case for it, so it adds no data.
			case PARSING_STATS:
				// Add stats that we care about
				if(childContext == JdtXmlContextType.PARSING_TIME ||
				   childContext == JdtXmlContextType.PARSING_NUMBER_OF_LINES ||
				   childContext == JdtXmlContextType.PARSING_NUMBER_OF_CLASSFILES ||
				   childContext == JdtXmlContextType.PARSING_PROBLEM_SUMMARY)
					return childContext;
				else // Dissallow unknown contexts
					return null;
				
			case PARSING_COMMAND_LINE:
			case PARSING_OPTIONS:
			case PARSING_ARGUMENTS:
			case PARSING_MESSAGE:
			case PARSING_SOURCE_CONTEXT:
			case PARSING_CLASSFILE:
				// Disallow all child data from these tags
				return null;
				
			// Default should never happen, but dissallow all data
			default: return null;
		}
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.team.build.sample.money.internal.parser.AbstractParserHandlerBase#startChildElement(org.xml.sax.Attributes)
	 */
	@Override
	protected void startChildElement(Attributes attributes) throws SAXException, SkipElementException {
		// The current context is that of the element just opened, so each case handles the start
		// tag of that element.
		switch((JdtXmlContextType)getCurrentContext()) {
			case PARSING_COMPILER:
				// Each compiler element replaces any data gathered before, so the last compiler
				// element in a log wins.
				fCompileData = new JdtParserCompileData();
				break;
			case PARSING_SOURCE:
				this.handleStartSource(attributes);
				break;
			case PARSING_PROBLEM:
				this.handleStartProblem(attributes);
				break;
			case PARSING_CLASSFILE:	
				// The class file path is added to the enclosing source, which the nesting rules
				// guarantee has been started.
				fCurrentSource.addClassfileName(
					getRequiredAttribute(attributes, TAG_PATH, true)
				);
				break;
			case PARSING_MESSAGE:
				fCurrentProblem.setMessage(
					getRequiredAttribute(attributes, TAG_VALUE, false)
				);
				fFoundMessage = true;
				break;
			case PARSING_TIME:
				fCompileData.setCompileTime(
					getOptionalWholeNumberAttribute(attributes, TAG_VALUE, true, true)
				);
				break;
			case PARSING_NUMBER_OF_LINES:
				// The value arrives as a Long and is narrowed with intValue, so numbers beyond the
				// int range wrap; a missing value leaves the data's default untouched.
				final Long linesCompiled =
					getOptionalWholeNumberAttribute(attributes, TAG_VALUE, true, false); 
				if (linesCompiled != null) {
					fCompileData.setLinesCompiled(linesCompiled.intValue());
				}
				break;
			case PARSING_NUMBER_OF_CLASSFILES:
				final Long classFiles =
					getOptionalWholeNumberAttribute(attributes, TAG_VALUE, true, false); 
				if (classFiles != null) {
					fCompileData.setNumberOfClassfiles(classFiles.intValue());
				}
				break;
			case PARSING_SOURCE_CONTEXT:
				this.handleStartSourceContext(attributes);
				break;
		}
	}
	
	/**
	 * Common code for handling translating the 'source' element attributes to a 
	 * {@code JdtParserSourceData} instance.
	 * @param attributes The 'source' xml element attributes
	 * 
	 */
	private void handleStartSource(Attributes attributes) throws SkipElementException {
		String path = getRequiredAttribute(attributes, TAG_PATH, true);
		// Strips both slash styles in turn: "C:\src\Foo.java" has no '/', so the first substring
		// keeps it whole, and the second yields "Foo.java". The extension is kept.
		String className = path.substring(path.lastIndexOf('/')+1);
		className = className.substring(className.lastIndexOf('\\')+1);
		
		String packageName = getOptionalAttribute(attributes, TAG_PACKAGE, true);
		// A source without a package is kept only if it has an output attribute; otherwise
		// SkipElementException drops it, and a kept one gets an empty package name.
		if(packageName == null) {
			// Without a package, only sources with an output attribute are kept
			String output = getOptionalAttribute(attributes, TAG_OUTPUT, true);
			if(output == null)
				throw new SkipElementException();
			packageName = "";
		}
		
		// Convert file separators to dot seperators
		packageName = packageName.replace('/', '.');
		packageName = packageName.replace('\\', '.');
		fCurrentSource = new JdtParserSourceData(className, packageName, path);
	}
	
	/**
	 * Common code for handling translating the 'problem' element attributes to
	 * a {@code JdtParserProblemData} instance.
	 * @param attributes The 'problem' xml element attributes
	 * 
	 */
	private void handleStartProblem(Attributes attributes) throws SkipElementException {
		// Whole-number attributes are read as long and cast to int; the cast keeps only the low 32
		// bits of larger values.
		int charStart = (int)getRequiredWholeNumberAttribute(attributes, TAG_CHAR_START, true, false, 0);
		int charEnd = (int)getRequiredWholeNumberAttribute(attributes, TAG_CHAR_END, true, true, 0);
		int lineNumber = (int)getRequiredWholeNumberAttribute(attributes, TAG_LINE, true, true, 0);
		String id = getRequiredAttribute(attributes, TAG_ID, true);
		// Severity is read against VALID_SEVERITY_ATTRIBUTE_VALUES; any value other than ERROR
		// maps to WARNING.
		String severityValue = getRequiredAttribute(attributes, TAG_SEVERITY, VALID_SEVERITY_ATTRIBUTE_VALUES, true);
		JdtParserProblemData.Severity severity;
		if(severityValue.equals(ERROR))
			severity = JdtParserProblemData.Severity.ERROR;
		else
			severity = JdtParserProblemData.Severity.WARNING;
		
		fCurrentProblem = new JdtParserProblemData(charStart, charEnd, lineNumber, id, severity);
		// Clears the child flags set by an earlier problem, so the checks at this problem's end
		// only see its own message and source_context.
		fFoundMessage = false;
		fFoundSourceContext = false;
	}

	/**
	 * Common code for handling translating the 'source_context' element attributes to
	 * a {@code JdtParserProblemData} instance.
	 * @param attributes The 'source_context' xml element attributes
	 * 
	 */
	private void handleStartSourceContext(Attributes attributes) throws SkipElementException {
		// The start, end and text of the source excerpt are stored on the problem opened by the
		// enclosing problem element.
		int sourceStart = (int)getRequiredWholeNumberAttribute(attributes, TAG_SOURCE_START, true, false, 0);
		int sourceEnd = (int)getRequiredWholeNumberAttribute(attributes, TAG_SOURCE_END, true, true, 0);
		String value = getRequiredAttribute(attributes, TAG_VALUE, true);
		fCurrentProblem.setSource(value);
		fCurrentProblem.setSourceStart(sourceStart);
		fCurrentProblem.setSourceEnd(sourceEnd);
		fFoundSourceContext = true;
	}

	/**
	 * {@inheritDoc}
	 * @see com.ibm.team.build.sample.money.internal.parser.AbstractParserHandlerBase#endChildElement()
	 */
	@Override
	protected void endChildElement() throws SAXException, SkipElementException {
		switch((JdtXmlContextType)getCurrentContext()) {
		// A source is added only at its end tag, after all its class files and problems are
		// attached.
		case PARSING_SOURCE:
			fCompileData.addSource(fCurrentSource);
			break;
		case PARSING_PROBLEM:
			// Checks the flags reset in handleStartProblem before the problem is handed to its
			// source; a message and a source context are checked with different final arguments.
			verifySubElement(TAG_MESSAGE, fFoundMessage, true);
			verifySubElement(TAG_SOURCE_CONTEXT, fFoundSourceContext, false);
			fCurrentSource.addProblem(fCurrentProblem);
			break;
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected ContextType getContextForElement(String elementName) {
		// Names that match no entry, including any name not listed here, yield null.
		if(elementName.equals(TAG_COMPILER)) 
			return JdtXmlContextType.PARSING_COMPILER;
		else if(elementName.equals(TAG_COMMAND_LINE))
			return JdtXmlContextType.PARSING_COMMAND_LINE;
		else if(elementName.equals(TAG_CLASSPATHS))
			return JdtXmlContextType.PARSING_CLASSPATHS;
		else if(elementName.equals(TAG_SOURCES))
			return JdtXmlContextType.PARSING_SOURCES;
		else if(elementName.equals(TAG_SOURCE))
			return JdtXmlContextType.PARSING_SOURCE;
		else if(elementName.equals(TAG_PROBLEMS))
			return JdtXmlContextType.PARSING_PROBLEMS;
		else if(elementName.equals(TAG_PROBLEM))
			return JdtXmlContextType.PARSING_PROBLEM;
		else if(elementName.equals(TAG_STATS))
			return JdtXmlContextType.PARSING_STATS;
		else if(elementName.equals(TAG_ARGUMENTS))
			return JdtXmlContextType.PARSING_ARGUMENTS;
		else if(elementName.equals(TAG_CLASSFILE))
			return JdtXmlContextType.PARSING_CLASSFILE;
		else if(elementName.equals(TAG_MESSAGE))
			return JdtXmlContextType.PARSING_MESSAGE;
		else if(elementName.equals(TAG_TIME))
			return JdtXmlContextType.PARSING_TIME;
		else if(elementName.equals(TAG_NUMBER_OF_LINES))
			return JdtXmlContextType.PARSING_NUMBER_OF_LINES;
		else if(elementName.equals(TAG_PROBLEM_SUMMARY))
			return JdtXmlContextType.PARSING_PROBLEM_SUMMARY;
		else if(elementName.equals(TAG_NUMBER_OF_CLASSFILES))
			return JdtXmlContextType.PARSING_NUMBER_OF_CLASSFILES;
		else if(elementName.equals(TAG_OPTIONS))
			return JdtXmlContextType.PARSING_OPTIONS;
		else if(elementName.equals(TAG_SOURCE_CONTEXT))
			return JdtXmlContextType.PARSING_SOURCE_CONTEXT;
		return null;
	}
	
	/**
	 * Element names recognized by getContextForElement.
	 */
	protected static final String TAG_COMPILER = "compiler";
	protected static final String TAG_OPTIONS = "options";
	protected static final String TAG_COMMAND_LINE = "command_line";
	protected static final String TAG_ARGUMENTS = "arguments";
	protected static final String TAG_CLASSPATHS = "classpaths";
	protected static final String TAG_CLASSFILE = "classfile";

	/**
	 * Attribute names read from problem, source and value-bearing elements, mixed with further
	 * element names.
	 */
	protected static final String TAG_ID = "id";
	protected static final String TAG_PROBLEMS = "problems";
	protected static final String TAG_PROBLEM = "problem";
	protected static final String TAG_CHAR_START = "charStart";
	protected static final String TAG_CHAR_END = "charEnd";
	protected static final String TAG_SOURCES = "sources";
	protected static final String TAG_SOURCE = "source";
	protected static final String TAG_OUTPUT = "output";
	protected static final String TAG_PACKAGE = "package";
	protected static final String TAG_PATH = "path";
	protected static final String TAG_SEVERITY = "severity";
	protected static final String TAG_MESSAGE = "message";
	protected static final String TAG_VALUE = "value";
	protected static final String TAG_LINE = "line";
	protected static final String TAG_STATS = "stats";
	
	protected static final String TAG_TIME = "time";
	protected static final String TAG_SOURCE_CONTEXT = "source_context";
	protected static final String TAG_NUMBER_OF_LINES = "number_of_lines";
	protected static final String TAG_PROBLEM_SUMMARY = "problem_summary";
	protected static final String TAG_NUMBER_OF_CLASSFILES = "number_of_classfiles";
	
	protected static final String TAG_SOURCE_START = "sourceStart";
	protected static final String TAG_SOURCE_END = "sourceEnd";
	/**
	 * Severity values accepted on a problem; only ERROR is compared directly, and everything else
	 * is treated as a warning.
	 */
	protected static final String ERROR = "ERROR";
	protected static final String WARNING = "WARNING";

	/**
	 * Passed to getRequiredAttribute as the allowed set for the severity attribute.
	 */
	protected static final String[] VALID_SEVERITY_ATTRIBUTE_VALUES = {
		WARNING, ERROR
	};

	/**
	 * One constant per parsing context; the base handler keeps the current one, and the switches
	 * above use it to choose the allowed children and the actions.
	 */
	enum JdtXmlContextType implements ContextType {
		PARSING_COMPILER, 
		PARSING_COMMAND_LINE,

		PARSING_OPTIONS,
		PARSING_OPTION,
		
		PARSING_CLASSPATHS,
		PARSING_CLASSPATH, 
		
		PARSING_SOURCES, 
		PARSING_SOURCE, 
		
		PARSING_PROBLEMS, 
		PARSING_PROBLEM,
		
		PARSING_STATS, 
		PARSING_ARGUMENTS, 
		PARSING_ARGUMENT,
		
		// Misc Sub elements
		PARSING_CLASSFILE,
		
		
		PARSING_MESSAGE,
		PARSING_TIME,
		PARSING_NUMBER_OF_LINES,
		PARSING_PROBLEM_SUMMARY, 
		PARSING_NUMBER_OF_CLASSFILES,
		PARSING_SOURCE_CONTEXT
	}
}
