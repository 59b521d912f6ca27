/*
 * Bridges Java callers to a script-side query parser. The constructor creates one script object
 * from the query definition. Each public method then runs a call on that object inside the script
 * environment and converts the result into Java types. getExpression yields an
 * IQuickQueryExpression for filtering plan items, getContentProposals yields completion proposals
 * for a cursor position, getParseTree turns the script's parsed elements into typed Java elements,
 * and getDependantAttributes lists the planning attributes the parser depends on. All calls share
 * the same wrapped environment and target object, which the constructor sets before any method can
 * run.
 */
package com.ibm.team.apt.internal.ide.ui.quickquery;

import com.ibm.team.apt.internal.client.IPlanningAttributeDependency;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.common.JSUtils;
import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.IScriptRunnable;
import com.ibm.team.rtc.common.scriptengine.IScriptTypeConverterFactory;
import com.ibm.team.rtc.common.scriptengine.environment.WrappedScriptEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * Java parser wrapper for the JavaScript class that does the actual parsing of
 * the query. 
 *
 */
public class QuickQueryParser implements IPlanningAttributeDependency {

	/**
	 * Fully qualified name of the script class that is instantiated once for each parser.
	 */
	private static final String IMPLEMENTATION_NAME = "com.ibm.team.apt.shared.ui.internal.quickquery.QuickQueryParser";

	// script environment
	private final IScriptEnvironment fScriptEnvironment;
	// a handle for the underlying JavaScript object
	private final Scriptable fTarget;
	
	/**
	 * Creates a new parser for a set of query definitions.
	 * 
	 * @param quickQueryDefinition
	 * @param scriptEnvironment
	 */
	public QuickQueryParser(IQuickQueryDefinition quickQueryDefinition, IScriptEnvironment scriptEnvironment) {
		// The wrapped environment is kept and used both to create the target and for every later
		// call, so all script work goes through the same wrapper.
		fScriptEnvironment = new WrappedScriptEnvironment(scriptEnvironment);
		// The query definition is the only constructor argument of the script object, and the
		// handle created here is reused by every method.
		fTarget = JSUtils.create(fScriptEnvironment, IMPLEMENTATION_NAME, new Object[] { quickQueryDefinition });		
	}
	
	/**
	 * Generates an expression from user input.
	 * 
	 * @param input
	 * @return the expression
	 */
	public IQuickQueryExpression getExpression(final String input) {
		// Passes the raw input string to the script's getExpression and casts the converted return
		// value to the expression interface.
		return (IQuickQueryExpression) fScriptEnvironment.execute(new IScriptRunnable<IQuickQueryExpression, RuntimeException>() {
			public IQuickQueryExpression run(Context cx, Scriptable scope) throws RuntimeException {
				return JSUtils.callMethod(fScriptEnvironment, cx, fTarget, IQuickQueryExpression.class, "getExpression", new Object[] { input });
			}
		});
	}

	/**
	 * Generates the content proposals 
	 * 
	 * @param input
	 * @param position
	 */
	public IContentProposal[] getContentProposals(final String input, final int position) {
		return (IContentProposal[]) fScriptEnvironment.execute(new IScriptRunnable<IContentProposal[], RuntimeException>() {
			public IContentProposal[] run(Context cx, Scriptable scope) throws RuntimeException {
				// The cursor position is passed along with the input so the script can choose
				// proposals for that offset.
				return JSUtils.callMethod(fScriptEnvironment, cx, fTarget, IContentProposal[].class, "getContentProposals", new Object[] { input, position });
			}
		});
	}

	/**
	 * Parses the input into a list of parsed data elements
	 * 
	 * @param input
	 * @return parsed data elements
	 */
	public List<IParsedElement> getParseTree(final String input) {
		return (List<IParsedElement>) fScriptEnvironment.execute(new IScriptRunnable<List<IParsedElement>, RuntimeException>() {
			public List<IParsedElement> run(Context cx, Scriptable scope) throws RuntimeException {
				// The converter factory is fetched before parsing and is used below to turn each
				// script element into its Java interface.
				IScriptTypeConverterFactory converterFactory = (IScriptTypeConverterFactory)fScriptEnvironment.adapt(IScriptTypeConverterFactory.class);
				// The script's parse result is taken as an array, and its length sizes the result
				// list.
				Scriptable[] elements = JSUtils.callMethod(fScriptEnvironment, cx, fTarget, Scriptable[].class, "parse", new Object[] { input });
				List<IParsedElement> result = new ArrayList<IParsedElement>(elements.length);
				// Elements with an unrecognised kind are dropped, so the list can be shorter than
				// the script array. For example, three script elements where one has an unknown
				// type give a list of two.
				for (Scriptable element : elements) {
					Class<? extends IParsedElement> type = getParsedType(element);
					if (type != null) {
						result.add((IParsedElement) converterFactory.getConverter(type).toJava(cx, scope, element));
					}
				}
				return result;
			}
			
			// Picks the Java interface from the function name of the element's type property.
			// ParsedKeyword, ParsedAttribute and ParsedError map to their matching interfaces,
			// while a missing type, a non-function type or any other name yields null.
			private Class<? extends IParsedElement> getParsedType(Scriptable element) {
				Object value = ScriptableObject.getProperty(element, "type");
				if (value instanceof BaseFunction) {
					String name = ((BaseFunction)value).getFunctionName();
					if ("ParsedKeyword".equals(name)) {
						return IParsedKeyword.class;
					}
					if ("ParsedAttribute".equals(name)) {
						return IParsedAttribute.class;
					}
					if ("ParsedError".equals(name)) {
						return IParsedError.class;
					}
				}
				return null;
			}
		});
	}

	/*
	 * From @see IPlanningAttributeDependency.getDependantAttributes()
	 */
	public Collection<IPlanningAttributeIdentifier> getDependantAttributes() {
		return (Collection<IPlanningAttributeIdentifier>) fScriptEnvironment.execute(new IScriptRunnable<Collection<IPlanningAttributeIdentifier>, RuntimeException>() {
			public Collection<IPlanningAttributeIdentifier> run(Context cx, Scriptable scope) throws RuntimeException {
				// Calls the script method with no arguments and wraps the returned array in a
				// fixed-size list backed by that array.
				return Arrays.asList(JSUtils.callMethod(fScriptEnvironment, cx, fTarget, IPlanningAttributeIdentifier[].class, "getDependantAttributes", ScriptRuntime.emptyArgs));
			}
		});
	}
}
