/*
 * Builds and serves the problem-detection expression for each active resource. Every rebuild makes
 * a new ProblemExpressionParser seeded with rules installed at runtime, lets it report expressions
 * to an ExpressionHandler, then merges per-type default groups into named groups and indexes them
 * by resource type and name. getAdapter looks up that index, falling back to the type's default
 * group and then to a shared expiration-only group. Installing or removing a rule rebuilds
 * everything.
 */
package com.ibm.team.server.monitoring.resources.expressions;

import com.ibm.team.server.monitoring.Activator;
import com.ibm.team.server.monitoring.resources.IActiveResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class ExpressionAdapterFactory {

	/**
	 * Type to resource name to an OR of the AND groups naming that resource; cleared and refilled
	 * on each rebuild.
	 */
	private Map<String, Map<String, OrExpression>> problemExpressionTypeToNameMap = new HashMap<String, Map<String, OrExpression>>();
	private Map<String, AndExpression> defaultTypeGroupExpressionMap = null;

	public static ExpressionAdapterFactory INSTANCE = new ExpressionAdapterFactory();
	public final static String DEFAULT_GROUP = "default";

	/**
	 * Created once and kept across rebuilds; starts with only the expiration check and is the last
	 * fallback in getAdapter.
	 */
	private AndExpression defaultGroupExpression = null;
	private IExpression defaultExpirationExpression = null;

	/**
	 * Runtime rules, passed to each new parser as key=value fragments, so they take precedence
	 * over configured keys of the same name.
	 */
	private Map<String, String> nonPersistedRules = new HashMap<String, String>();
	
	private StringBuffer rawRules = new StringBuffer();
	
	private Log LOGGER = Activator.getLog(ExpressionAdapterFactory.class);

	private ExpressionAdapterFactory() {
		initialize();
	}

	public void refreshRules() {
		initialize();
	}

	public void installRule(String key, String value) {
		nonPersistedRules.put(key, value);
		initialize();
	}

	public void removeRule(String key) {
		nonPersistedRules.remove(key);
		initialize();
	}

	public Object getAdapter(Object adaptableObject, Class<?> adapterType) {
		if (adaptableObject instanceof IActiveResource
				&& adapterType.equals(IProblemDetectionExpression.class)) {
			IActiveResource ar = (IActiveResource) adaptableObject;
			// Example: a type of "Work Item" is looked up as "work_item".
			String type = ar.getType().toLowerCase().replace(' ', '_');
			String name = ar.getName();
			IExpression problemExpression = null;
			Map<String, OrExpression> nameToExpressionMap = problemExpressionTypeToNameMap
					.get(type);
			if (nameToExpressionMap != null) {
				problemExpression = nameToExpressionMap.get(name);
			}
			// No group names this resource, so the type's default group applies, then the shared
			// default.
			if (problemExpression == null) {
				problemExpression = defaultTypeGroupExpressionMap.get(type);
			}
			return problemExpression == null ? getDefaultAndExpression()
					: problemExpression;
		}

		// Any other object or adapter type gets no adapter.
		return null;
	}

	private AndExpression getDefaultAndExpression() {
		if (defaultGroupExpression == null) {
			defaultGroupExpression = new AndExpression();
			defaultGroupExpression.addExpression(getDefaultExpirationExpression());
		}
		return defaultGroupExpression;
	}

	private IExpression getDefaultExpirationExpression() {
		if (defaultExpirationExpression == null) {
			defaultExpirationExpression = new DefaultExpirationExpression();
		}

		return defaultExpirationExpression;
	}

	private IExpressionParser newParser() {
		IExpressionParser parser = new ProblemExpressionParser();

		/* add any non persisted rules */
		for (Map.Entry<String, String> entry : nonPersistedRules.entrySet()) {
			parser.addFragment(entry.getKey() + "=" + entry.getValue());
		}
		return parser;
	}

	private void initialize() {
		initialize(newParser());
	}

	/**
	 * Checks a rule with a parser that also holds the runtime rules, without changing the current
	 * index.
	 */
	public void validateRule(String rule) throws InvalidRuleException {
		IExpressionParser parser = newParser();
		parser.validateRule(rule);
	}
	
	/**
	 * Order matters: default groups are completed first so named groups copy type defaults that
	 * already contain the expiration check. Example: type work_item, group g1 with name key foo
	 * and duration GT 5000 becomes AND(duration GT 5000, work_item defaults, expiration) inside
	 * the OR for foo.
	 */
	private void initialize(IExpressionParser parser) {
		// The handler refills the raw text during this parse.
		this.rawRules = new StringBuffer("");
		ExpressionHandler handler = new ExpressionHandler();
		problemExpressionTypeToNameMap.clear();
		parser.parse(handler);

		AndExpression defaultAndExpression = getDefaultAndExpression();

		defaultTypeGroupExpressionMap = handler.getDefaultGroupExpressionMap();
		for (Map.Entry<String, AndExpression> entry : defaultTypeGroupExpressionMap
				.entrySet()) {
			AndExpression defaultGroup = entry.getValue();
			injectDefaultExpressions(defaultAndExpression, defaultGroup);
			LOGGER.debug("Adding default group: " + entry.getKey() + " Expression: " + defaultGroup.toString());
		}

		for (Map.Entry<String, Map<String, List<IExpression>>> entry : handler
				.getGroupExpressionMap().entrySet()) {
			Map<String, List<IExpression>> typeToGroup = entry.getValue();
			String type = entry.getKey();
			Map<String, OrExpression> nameToOrMap = problemExpressionTypeToNameMap
					.get(type);
			if (nameToOrMap == null) {
				nameToOrMap = new HashMap<String, OrExpression>();
				problemExpressionTypeToNameMap.put(type, nameToOrMap);
			}
			
			for (Map.Entry<String, List<IExpression>> groupToExpressionEntry : typeToGroup
					.entrySet()) {
				List<IExpression> expressionList = groupToExpressionEntry
						.getValue();
				// Expressions that carry a name key choose which resources this group covers; all
				// others become conditions of the group. A group naming no resource is not
				// indexed.
				AndExpression andEx = new AndExpression();
				List<String> nameKeys = new ArrayList<String>();
				for (IExpression expression : expressionList) {
					List<String> names = checkForNames(expression);
					if (names.size() > 0) {
						nameKeys.addAll(names);
					} else {
						andEx.addExpression(expression);
					}
				}
				if (nameKeys.size() > 0) {
					for (String nameKey : nameKeys) {
						AndExpression defaultGroup = defaultTypeGroupExpressionMap
								.get(type);
						if (defaultGroup == null) {
							defaultGroup = getDefaultAndExpression();
						}

						// Repeated for each name key, but isSame keeps the defaults from being
						// added twice to the same AND.
						injectDefaultExpressions(defaultGroup, andEx);

						OrExpression orEx = nameToOrMap.get(nameKey);
						if (orEx == null) {
							orEx = new OrExpression();
							nameToOrMap.put(nameKey, orEx);
						}
						LOGGER.debug("Adding group to type: " + type
								+ " nameKey: " + nameKey + " expression: "
								+ andEx);
						// The same AND instance is shared by the OR of every resource it names.
						orEx.addExpression(andEx);
					}
				}
			}

		}
	}

	/**
	 * Collects name keys from a ResolveAndTestExpression or, recursively, from the children of an
	 * OrExpression; other expressions yield none.
	 */
	private List<String> checkForNames(IExpression expression) {
		List<String> names = new ArrayList<String>();

		if (expression instanceof ResolveAndTestExpression) {
			String nameKey = ((ResolveAndTestExpression) expression)
					.getNameKey();
			if (nameKey != null)
				names.add(nameKey);

		} else if (expression instanceof OrExpression) {
			for (IExpression child : ((OrExpression) expression)
					.getExpressions()) {
				names.addAll(checkForNames(child));
			}
		}
		return names;
	}

	/**
	 * Appends each default expression that groupAnd does not already hold by isSame, after its own
	 * conditions.
	 */
	private void injectDefaultExpressions(AndExpression defaultGroup,
			AndExpression groupAnd) {
		for (IExpression defaultExpression : defaultGroup.getExpressions()) {
			boolean contains = false;
			for (IExpression expression : groupAnd.getExpressions()) {
				if (expression.isSame(defaultExpression)) {
					contains = true;
					break;
				}
			}
			if (!contains) {
				groupAnd.addExpression(defaultExpression);
			}
		}
	}

	/**
	 * Sorts reported expressions: those without a group join the type's default AND, grouped ones
	 * go into a list per type and group, and every raw form is appended to rawRules.
	 */
	class ExpressionHandler implements IExpressionParser.IExpressionHandler {
		Map<String, Map<String, List<IExpression>>> groupExpressionMap = new HashMap<String, Map<String, List<IExpression>>>();
		Map<String, AndExpression> defaultExpressionGroup = new HashMap<String, AndExpression>();

		public void newExpression(String type, String group,
				IExpression expression, String rawForm) {
			ExpressionAdapterFactory.this.rawRules.append(rawForm);
			ExpressionAdapterFactory.this.rawRules.append("\n");
			if (group == null) {
				AndExpression andExpression = defaultExpressionGroup.get(type);
				if (andExpression == null) {
					andExpression = new AndExpression();
					defaultExpressionGroup.put(type, andExpression);
				}
				andExpression.addExpression(expression);
			} else {
				Map<String, List<IExpression>> groupExpressions = groupExpressionMap
						.get(type);
				if (groupExpressions == null) {
					groupExpressions = new HashMap<String, List<IExpression>>();
					groupExpressionMap.put(type, groupExpressions);
				}
				List<IExpression> expressionList = groupExpressions.get(group);
				if (expressionList == null) {
					expressionList = new ArrayList<IExpression>();
					groupExpressions.put(group, expressionList);
				}
				expressionList.add(expression);
			}
		}

		public Map<String, Map<String, List<IExpression>>> getGroupExpressionMap() {
			return groupExpressionMap;
		}

		public Map<String, AndExpression> getDefaultGroupExpressionMap() {
			return defaultExpressionGroup;
		}

	}

	/**
	 * Resolves the resource's "expired" value and holds only when it equals Boolean.TRUE, through
	 * evaluateAnd over its single child.
	 */
	class DefaultExpirationExpression extends ResolveAndTestExpression {

		public DefaultExpirationExpression() {
			super("duration");
			addExpression(new EqualsExpression(Boolean.TRUE));
		}

		@Override
		public IEvaluationResult doEvaluate(IEvaluationContext context) {
			Object value = context.resolveVariable("expired");
			// The resolved value is wrapped with the current context in an EvaluationContext so
			// the Equals child tests it.
			return evaluateAnd(new EvaluationContext(context, value));
		}

	}

	/**
	 * Rule text reported during the latest rebuild, one rule per line.
	 */
	public String getRulesInRawForm() {
		return rawRules != null ? rawRules.toString() : "";
	}
}
