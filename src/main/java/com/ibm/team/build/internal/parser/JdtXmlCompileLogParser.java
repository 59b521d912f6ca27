package com.ibm.team.build.internal.parser;

import com.ibm.team.build.internal.parser.data.JdtParserCompileData;
import com.ibm.team.build.internal.parser.data.JdtParserProblemData;
import com.ibm.team.build.internal.parser.data.JdtParserSourceData;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * The parser for the Eclipse JDT compiler's XML build error output.
 * <p>
 * The following indicates what data is parsed from the Eclipse XML log and where it is stored:
 * <ul>
 * <li>compile time = <code>&lt;compiler&gt;&lt;stats&gt;&lt;time&gt;&lt;@value&gt;</code></li>
 * <li>number of files compiled = <code>&lt;compiler&gt;&lt;stats&gt;&lt;number_of_classfiles&gt;&lt;@value&gt;</code></li>
 * <li>number of lines compiled = <code>&lt;compiler&gt;&lt;stats&gt;&lt;number_of_lines&gt;&lt;@value&gt;</code></li>
 * <li>path to each source file (including fully qualified name) = <code>&lt;compiler&gt;&lt;source&gt;&lt;@path&gt;</code></li>
 * <li>package for each source file = <code>&lt;compiler&gt;&lt;source&gt;&lt;@package&gt;</code></li>
 * <li>line number in each source file an error occurred = <code>&lt;compiler&gt;&lt;source&gt;&lt;problems&gt;&lt;problem&gt;&lt;@line&gt;</code></li>
 * <li>char start in each source file an error occurred = <code>&lt;compiler&gt;&lt;source&gt;&lt;problems&gt;&lt;problem&gt;&lt;@charStart&gt;</code></li>
 * <li>char end in each source file an error occurred = <code>&lt;compiler&gt;&lt;source&gt;&lt;problems&gt;&lt;problem&gt;&lt;@charEnd&gt;</code></li>
 * <li>error severity for each source file = <code>&lt;compiler&gt;&lt;source&gt;&lt;problems&gt;&lt;problem&gt;&lt;@severity&gt;</code></li>
 * <li>error message for each source file = <code>&lt;compiler&gt;&lt;source&gt;&lt;problems&gt;&lt;problem&gt;&lt;message&gt;&lt;@value&gt;</code></li>
 * <li>error id for each source file = <code>&lt;compiler&gt;&lt;source&gt;&lt;problems&gt;&lt;problem&gt;&lt;@id&gt;</code></li>
 * <li>error context for each source file = <code>&lt;compiler&gt;&lt;source&gt;&lt;problems&gt;&lt;problem&gt;&lt;source_context&gt;&lt;@value&gt;</code></li>
 * </ul>
 */
public class JdtXmlCompileLogParser extends AbstractParserHandlerBase {

	// XML parser state variables
	private JdtParserCompileData fCompileData;

	// variables used to build data structures while parsing
	private JdtParserSourceData fCurrentSource;
	private JdtParserProblemData fCurrentProblem;
	// variables used to check required data
	private boolean fFoundMessage;
	private boolean fFoundSourceContext;

	
	/**
	 * The XML elements and attributes the parser handles
	 */
	protected final static String TAG_COMPILER = "compiler"; //$NON-NLS-1$
	protected final static String TAG_OPTIONS = "options"; //$NON-NLS-1$
	protected final static String TAG_COMMAND_LINE = "command_line"; //$NON-NLS-1$
	protected final static String TAG_ARGUMENTS = "arguments"; //$NON-NLS-1$
	protected final static String TAG_CLASSPATHS = "classpaths"; //$NON-NLS-1$
	protected final static String TAG_CLASSFILE = "classfile"; //$NON-NLS-1$
	protected final static String TAG_ID = "id"; //$NON-NLS-1$
	protected final static String TAG_PROBLEMS = "problems"; //$NON-NLS-1$
	protected final static String TAG_PROBLEM = "problem"; //$NON-NLS-1$
	protected final static String TAG_CHAR_START = "charStart"; //$NON-NLS-1$
	protected final static String TAG_CHAR_END = "charEnd"; //$NON-NLS-1$
	protected final static String TAG_SOURCES = "sources"; //$NON-NLS-1$
	protected final static String TAG_SOURCE = "source"; //$NON-NLS-1$
	protected final static String TAG_OUTPUT = "output"; //$NON-NLS-1$
	protected final static String TAG_PACKAGE = "package"; //$NON-NLS-1$
	protected final static String TAG_PATH = "path"; //$NON-NLS-1$
	protected final static String TAG_SEVERITY = "severity"; //$NON-NLS-1$
	protected final static String TAG_MESSAGE = "message"; //$NON-NLS-1$
	protected final static String TAG_VALUE = "value"; //$NON-NLS-1$
	protected final static String TAG_LINE = "line"; //$NON-NLS-1$
	protected final static String TAG_STATS = "stats"; //$NON-NLS-1$
	protected final static String TAG_TIME = "time"; //$NON-NLS-1$
	protected final static String TAG_SOURCE_CONTEXT = "source_context"; //$NON-NLS-1$
	protected final static String TAG_NUMBER_OF_LINES = "number_of_lines"; //$NON-NLS-1$
	protected final static String TAG_PROBLEM_SUMMARY = "problem_summary"; //$NON-NLS-1$
	protected final static String TAG_NUMBER_OF_CLASSFILES = "number_of_classfiles"; //$NON-NLS-1$
	
	protected final static String TAG_SOURCE_START = "sourceStart"; //$NON-NLS-1$
	protected final static String TAG_SOURCE_END = "sourceEnd"; //$NON-NLS-1$
	
	// severities
	protected final static String ERROR = "ERROR"; //$NON-NLS-1$
	protected final static String WARNING = "WARNING"; //$NON-NLS-1$
	
	// valid values of the <severity> attribute
	protected final static String[] VALID_SEVERITY_ATTRIBUTE_VALUES = new String[] { 
		WARNING, ERROR
	};
	
	
	/**
	 * Creates a new compiler log parser for the given file.
	 * 
	 * @param anInputFile
	 *            the compiler log file
	 */
	public JdtXmlCompileLogParser(File anInputFile){
		super(anInputFile);
	}
	
	/**
	 * Get the parsed data after you've ran parse();
	 * 
	 * @return the {@link JdtParserCompileData} struct containing the parsed data.
	 */
	public JdtParserCompileData getParsedData(){
		return fCompileData;
	}
	
	/**
	 * Override AbstractParserHandlerBase.startDTD to make sure we support the version of DTD
	 * requested.
	 * 
	 * @param elementName name of element
	 * @param publicName DTD public name
	 * @param systemName DTD system name (contains the DTD version number)
	 * @throws SAXException
	 */
	public void startDTD(final String elementName, final String publicName, final String systemName) throws SAXException {
		// Without a system id the version is not checked and parsing goes on.
		if(systemName == null){
			return;
		}
		
		final String DTD_NAME_PREFIX = "compiler_";		
		// The name may sit anywhere in the system id, for example at the end of a URL. It must be
		// "compiler_", two digits, "_", three digits, ".dtd", as in "compiler_32_003.dtd".
		Pattern pattern = Pattern.compile(DTD_NAME_PREFIX + "[0-9][0-9]_[0-9][0-9][0-9]\\.dtd"); //$NON-NLS-1$
		Matcher matcher = pattern.matcher(systemName);
		// A system id with no recognizable DTD file name is accepted without a version check.
		if(!matcher.find()){
			return;
		}
		
		String dtdName = matcher.group();
		// The six characters after the prefix, for example "32_003". Major is taken from positions
		// 0-1 and minor from 3-5, which skips the underscore.
		String dtdVersion = dtdName.substring(DTD_NAME_PREFIX.length(), DTD_NAME_PREFIX.length() + 6);
		
		// get the major and minor versions
		final int major = Integer.valueOf(dtdVersion.substring(0, 2));
		// A minor of "003" parses to 3, so leading zeros do not matter.
		final int minor = Integer.valueOf(dtdVersion.substring(3, 6));
		
		// check if the version is supported
		if(major < 32
				|| (major == 32 && minor == 1)){
			// Rejects every major below 32 and exactly 32_001. 32_000, 32_002 and later, and any
			// major above 32 all pass.
			throw new SAXException(ParserMessages.JdtXmlCompileLogParser_UNSUPPORTED_COMPILER_VERSION);
		}
	}
	
	/**
	 * Get a valid root element context if the given context is valid.
	 * 
	 * @param context A {@link ContextType} of an element context.
	 * @return The {@link ContextType} given if it represents a valid root element;
	 * otherwise, <code>null</code>.
	 */
	protected ContextType getValidRootElementContext(ContextType context) {
		// the root XML element must have context PARSING_COMPILER
		if(context != JdtXmlContextType.PARSING_COMPILER) {
			// Only a compiler element may be the root. Any other root gets null, which marks it as
			// an unexpected element.
			return null;
		}else{
			return context;
		}
	}
	
	/**
	 * Get a valid child context if the given child context is valid according the specified
	 * parent context.
	 * 
	 * @param childContext The {@link ContextType} of a child context.
	 * @param parentContext the {@link ContextType} of the parent context 
	 * @return The {@link ContextType} given if it represents a valid child context;
	 * otherwise, <code>null</code>.
	 */
	protected ContextType getValidChildElementContext(ContextType childContext, ContextType parentContext) {
		// The cast assumes every parent context is a JdtXmlContextType. Each case that finds no
		// allowed child breaks to the final null, which means the child is unexpected under that
		// parent.
		switch((JdtXmlContextType)parentContext){
		case PARSING_COMPILER:
			if(childContext == JdtXmlContextType.PARSING_COMMAND_LINE
					|| childContext == JdtXmlContextType.PARSING_OPTIONS
					|| childContext == JdtXmlContextType.PARSING_CLASSPATHS){
				// known elements whose content is not needed
				return getIgnoreContext();
			}else if(childContext == JdtXmlContextType.PARSING_SOURCES
					|| childContext == JdtXmlContextType.PARSING_STATS){
				return childContext;
			}
			break;
		case PARSING_SOURCES:
			if(childContext == JdtXmlContextType.PARSING_SOURCE){
				return childContext;
			}
			break;
		case PARSING_SOURCE:
			if(childContext == JdtXmlContextType.PARSING_PROBLEMS
					|| childContext == JdtXmlContextType.PARSING_CLASSFILE){
				return childContext;
			}
			break;
		case PARSING_PROBLEMS:
			if(childContext == JdtXmlContextType.PARSING_PROBLEM){
				return childContext;
			}
			break;
		case PARSING_PROBLEM:
			if(childContext == JdtXmlContextType.PARSING_MESSAGE
					|| childContext == JdtXmlContextType.PARSING_SOURCE_CONTEXT){
				return childContext;
			}else if(childContext == JdtXmlContextType.PARSING_ARGUMENTS){
				// Arguments inside a problem are accepted but their content is skipped.
				return getIgnoreContext();
			}
			break;
		case PARSING_STATS:
			if(childContext == JdtXmlContextType.PARSING_TIME
					|| childContext == JdtXmlContextType.PARSING_NUMBER_OF_LINES
					|| childContext == JdtXmlContextType.PARSING_NUMBER_OF_CLASSFILES
					|| childContext == JdtXmlContextType.PARSING_PROBLEM_SUMMARY){
				// A problem_summary is allowed here, but startChildElement has no case for it, so
				// nothing from it is stored.
				return childContext;
			}
			break;
		}
		return null;
	}
	
	/**
	 * This method is called in response to a start element event when the child's element name
	 * maps to a context type returned by {@link #getContextForElement(String)}.
	 */
	protected void startChildElement(Attributes attributes) throws SAXException, SkipElementException {
		switch((JdtXmlContextType)getCurrentContext()){
		case PARSING_COMPILER:
			// The result object exists only once the root element starts. Before that,
			// getParsedData returns null.
			fCompileData = new JdtParserCompileData();
			break;
		case PARSING_SOURCE:
			handleStartSource(attributes);
			break;
		case PARSING_PROBLEM:
			handleStartProblem(attributes);
			break;
		case PARSING_CLASSFILE:
			// Relies on the enclosing source element having set fCurrentSource.
			fCurrentSource.addClassfileName(getRequiredAttribute(attributes, TAG_PATH, true));
			break;
		case PARSING_MESSAGE:
				fCurrentProblem.setMessage(getRequiredAttribute(attributes, TAG_VALUE, false));
				// The flag is read when the problem ends, so a problem cannot close without its
				// message being noticed.
				fFoundMessage = true;
			break;
		case PARSING_TIME:
			fCompileData.setCompileTime(getOptionalWholeNumberAttribute(attributes, TAG_VALUE, true, true));
			break;
		case PARSING_NUMBER_OF_LINES:
			{
				// An absent value leaves the stored count untouched. intValue wraps values above
				// Integer.MAX_VALUE.
				Long value = getOptionalWholeNumberAttribute(attributes, TAG_VALUE, true, false);
				if(null != value) {
					fCompileData.setLinesCompiled(value.intValue());
				}
			}
			break;
		case PARSING_NUMBER_OF_CLASSFILES:
			{
				Long value = getOptionalWholeNumberAttribute(attributes, TAG_VALUE, true, false);
				if(null != value) {
					fCompileData.setNumberOfClassfiles(value.intValue());
				}
			}
			break;
		case PARSING_SOURCE_CONTEXT:
				handleStartSourceContext(attributes);
			break;
		}
	}
	
	private void handleStartSource(Attributes attributes) throws SkipElementException {
		String path = getRequiredAttribute(attributes, TAG_PATH, true);
		// get the simple class name and ignore the rest
		String className = path.substring(path.lastIndexOf('/') + 1);
		className = className.substring(className.lastIndexOf('\\') + 1);
		
		String packageName = getOptionalAttribute(attributes, TAG_PACKAGE, true);
		// if there is no package name and no output directory, ignore the source tag and its children.
		if(packageName == null){
			String output = getOptionalAttribute(attributes, TAG_OUTPUT, true);
			if(output == null){
				throw new SkipElementException();
			}
			packageName = ""; //$NON-NLS-1$
		}
		// remove any path separator from the package name and replace them with dots.
		packageName = packageName.replace('/', '.');
		packageName = packageName.replace('\\', '.');
		// Replaced for every source element. Problems and classfiles that follow attach to the
		// most recent one.
		fCurrentSource = new JdtParserSourceData(className, packageName, path);
	}
	
	private void handleStartProblem(Attributes attributes) throws SkipElementException {
		// The long values are narrowed to int by the cast, so values above Integer.MAX_VALUE wrap.
		int charStart = (int)getRequiredWholeNumberAttribute(attributes, TAG_CHAR_START, true, false, 0);
		int charEnd = (int)getRequiredWholeNumberAttribute(attributes, TAG_CHAR_END, true, true, 0);
		int line = (int)getRequiredWholeNumberAttribute(attributes, TAG_LINE, true, true, 0);
		String id = getRequiredAttribute(attributes, TAG_ID, true);
		// The value is limited to the two valid severities, so anything that is not ERROR here is
		// WARNING.
		String severityValue = getRequiredAttribute(attributes, TAG_SEVERITY, VALID_SEVERITY_ATTRIBUTE_VALUES, true);
		
		JdtParserProblemData.Severity severity = null;
		if(severityValue.equals(ERROR)){
			severity = JdtParserProblemData.Severity.ERROR;
		}else{
			severity = JdtParserProblemData.Severity.WARNING;
		}
		fCurrentProblem = new JdtParserProblemData(charStart, charEnd, line, id, severity);
		// Reset for each problem, so a message or context seen in an earlier problem cannot
		// satisfy this one.
		fFoundMessage = false;
		fFoundSourceContext = false;
	}
	
	private void handleStartSourceContext(Attributes attributes) throws SkipElementException {
		int sourceStart = (int)getRequiredWholeNumberAttribute(attributes, TAG_SOURCE_START, true, false, 0);
		int sourceEnd = (int)getRequiredWholeNumberAttribute(attributes, TAG_SOURCE_END, true, true, 0);
		String value = getRequiredAttribute(attributes, TAG_VALUE, true);
		// The context text and its start and end offsets all go onto the problem currently open.
		fCurrentProblem.setSource(value);
		fCurrentProblem.setSourceStart(sourceStart);
		fCurrentProblem.setSourceEnd(sourceEnd);
		fFoundSourceContext = true;
	}
	
	/**
	 * This method is called in response to an end element event the child's element name
	 * maps to a context type returned by {@link #getContextForElement(String)}.
	 */
	protected void endChildElement() throws SAXException, SkipElementException {
		switch((JdtXmlContextType)getCurrentContext()){
		case PARSING_SOURCE:
			// The source is added at its end tag, after all its problems and classfiles are
			// attached.
			fCompileData.addSource(fCurrentSource);
			break;
		case PARSING_PROBLEM:
			// Checked at the end tag because the message and context are child elements and are
			// only known after they have been seen.
			verifySubElement(TAG_MESSAGE, fFoundMessage, true);
			verifySubElement(TAG_SOURCE_CONTEXT, fFoundSourceContext, false);
			// by now, the fCurrentSource variable should be initialized because we've handled the TAG_SOURCE element
			fCurrentSource.addProblem(fCurrentProblem);
			break;
		}
	}
	
	/**
	 * Returns a context type associated with an element name.
	 */
	protected ContextType getContextForElement(String elementName) {
		// Names are compared case-sensitively. An unknown name returns null.
		if(elementName.equals(TAG_COMPILER)){
			return JdtXmlContextType.PARSING_COMPILER;
		}else if(elementName.equals(TAG_COMMAND_LINE)){
			return JdtXmlContextType.PARSING_COMMAND_LINE;
		}else if(elementName.equals(TAG_CLASSPATHS)){
			return JdtXmlContextType.PARSING_CLASSPATHS;
		}else if(elementName.equals(TAG_SOURCES)){
			return JdtXmlContextType.PARSING_SOURCES;
		}else if(elementName.equals(TAG_SOURCE)){
			return JdtXmlContextType.PARSING_SOURCE;
		}else if(elementName.equals(TAG_PROBLEMS)){
			return JdtXmlContextType.PARSING_PROBLEMS;
		}else if(elementName.equals(TAG_PROBLEM)){
			return JdtXmlContextType.PARSING_PROBLEM;
		}else if(elementName.equals(TAG_STATS)){
			return JdtXmlContextType.PARSING_STATS;
		}else if(elementName.equals(TAG_ARGUMENTS)){
			return JdtXmlContextType.PARSING_ARGUMENTS;
		}else if(elementName.equals(TAG_CLASSFILE)){
			return JdtXmlContextType.PARSING_CLASSFILE;
		}else if(elementName.equals(TAG_MESSAGE)){
			return JdtXmlContextType.PARSING_MESSAGE;
		}else if(elementName.equals(TAG_TIME)){
			return JdtXmlContextType.PARSING_TIME;
		}else if(elementName.equals(TAG_NUMBER_OF_LINES)){
			return JdtXmlContextType.PARSING_NUMBER_OF_LINES;
		}else if(elementName.equals(TAG_PROBLEM_SUMMARY)){
			return JdtXmlContextType.PARSING_PROBLEM_SUMMARY;
		}else if(elementName.equals(TAG_NUMBER_OF_CLASSFILES)){
			return JdtXmlContextType.PARSING_NUMBER_OF_CLASSFILES;
		}else if(elementName.equals(TAG_OPTIONS)){
			return JdtXmlContextType.PARSING_OPTIONS;
		}else if(elementName.equals(TAG_SOURCE_CONTEXT)){
			return JdtXmlContextType.PARSING_SOURCE_CONTEXT;
		}
		return null;
	}
	
	/**
	 * Context type enum for the parser context.
	 */
	enum JdtXmlContextType implements ContextType {
		/**
		 * Which context may nest in which is decided only by getValidChildElementContext, not by
		 * the order or indentation here.
		 */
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
					PARSING_CLASSFILE,
					PARSING_MESSAGE,
					PARSING_TIME,
					PARSING_NUMBER_OF_LINES,
					PARSING_PROBLEM_SUMMARY,
					PARSING_NUMBER_OF_CLASSFILES,
				PARSING_SOURCE_CONTEXT
	};

}
