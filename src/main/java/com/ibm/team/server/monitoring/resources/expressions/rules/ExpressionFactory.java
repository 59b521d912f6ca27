package com.ibm.team.server.monitoring.resources.expressions.rules;

import com.ibm.team.server.monitoring.Activator;
import com.ibm.team.server.monitoring.resources.IActiveResource;
import com.ibm.team.server.monitoring.resources.expressions.EvaluationContext;
import com.ibm.team.server.monitoring.resources.expressions.IEvaluationContext;
import com.ibm.team.server.monitoring.resources.expressions.Result;
import com.ibm.team.server.monitoring.resources.expressions.actions.IAction;

import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.apache.commons.logging.Log;

/**
 * Factory and access to expressions rules.
 * 
 *
 */
@SuppressWarnings("restriction")
public class ExpressionFactory {
	
	/**
	 * Built when the class loads, which reads the persisted rule set once. Later changes go
	 * through installRuleSet or replaceRuleSet.
	 */
	public static final ExpressionFactory INSTANCE = new ExpressionFactory();
	
	private static final Log LOGGER = Activator.getLog(ExpressionFactory.class);

	/**
	 * Keyed by normalized resource type, then by resource name.
	 */
	private Map<String, Map<String, IssueRule>> issueTypeToNameMap = new HashMap<String, Map<String, IssueRule>>();
	private Map<String, IssueRule> defaultIssueRulesMap = new HashMap<String, IssueRule>();
	private IIssueRulePersistenceProvider persistenceProvider = null;
	
	private IssueRuleSet installedRuleSet = null;

	private ExpressionFactory() {
		initialize();
	}

	/**
	 * Also creates the persistence provider that installRuleSet and listRules use directly. A read
	 * error is logged and leaves no rules installed.
	 */
	private void initialize() {

		try {
			IssueRuleSet set = getPersistenceProvider().read();
			if (set != null) {
				replaceRuleSet(set);
			}

		} catch (JAXBException ex) {
			LOGGER.error("Error occurred reading the issue rule set", ex); //$NON-NLS-1$
		}
	}

	/**
	 * Installs the rule set, optionally persisting it first.
	 * 
	 * @param set
	 * @param persist
	 * @throws JAXBException 
	 * @throws FileNotFoundException 
	 */
	public void installRuleSet(IssueRuleSet set, boolean persist) throws JAXBException, FileNotFoundException {

		// Saving first means a failed save throws before the in-memory rules change.
		if (persist) {
			persistenceProvider.save(set);
		}

		replaceRuleSet(set);
	}

	/**
	 * Replaces the in-memory rule set.
	 * 
	 * @param set
	 */
	public void replaceRuleSet(IssueRuleSet set) {
		
		this.installedRuleSet  = set;
		
		// Cleared before the null check, so a null set removes all rules.
		issueTypeToNameMap.clear();
		defaultIssueRulesMap.clear();

		if (set == null) {
			return;
		}
		
		// Defaults are gathered first so that each named rule below can be merged with its type's
		// default.
		List<IssueRule> nonDefaultRules = populateDefaultRules(set);

		for (IssueRule rule : nonDefaultRules) {
			// Normalized the same way as in getExpression, e.g. "Web Server" becomes "web_server".
			String type = rule.getResourceType().toLowerCase().replace(' ', '_');
			String name = rule.getResourceName();
			
			Map<String, IssueRule> nameMap = issueTypeToNameMap.get(type);

			if (nameMap == null) {
				nameMap = new HashMap<String, IssueRule>();
				issueTypeToNameMap.put(type, nameMap);
			}

			// The first rule for a type and name wins; later duplicates are only logged.
			IssueRule existing = nameMap.get(name);

			if (existing == null) {
				nameMap.put(name, rule);
				/* Merge the default rules with the individually named rules so that they can take effect for the
				 * named resources that do not define their own rules for them. */
				mergeDefaultActions(type, rule);
			} else {
				LOGGER.debug(MessageFormat.format("The rule with type: {0}, and name: {1} has been redefined.  The subsequent rule is ignored.  The 2 rules should be merged.", type, name));
			}
		}
	}
	
	/**
	 * The named rule's own tests on an attribute take precedence over the default's. Types without
	 * a default rule get the built-in one.
	 */
	private void mergeDefaultActions(String type, IssueRule rule) {
		IssueRule defaultRule = this.defaultIssueRulesMap.get(type);
		if (defaultRule == null) {
			defaultRule = newDefaultRule(type);
			defaultIssueRulesMap.put(type, defaultRule);
		}
		
		rule.merge(defaultRule);
	}
	
	/**
	 * Built-in default: one "problem" action holding the expired test.
	 */
	private IssueRule newDefaultRule(String type) {
		IssueRule rule = new IssueRule("", type, null);
		Action defaultAction = new Action("problem");
		rule.getActions().add(defaultAction);
		Test expiredTest = new DefaultExpiredTest();
		defaultAction.getTests().add(expiredTest);

		return rule;
	}
	
	/**
	 * Parses through the input rules and populates the "default" rules, that is, the rules that don't define a name value.
	 * A map is kept with only 1 default rule for each type of resource.  If more than 1 rule of the same type exists, those
	 * rules will be merged.
	 * 
	 * The non-default rules in the ruleset are returned separately in a list.
	 * @param set
	 * @return -- the list of non-default rules found.
	 */
	private List<IssueRule> populateDefaultRules(IssueRuleSet set) {
		
		List<IssueRule> nonDefaultRules = new ArrayList<IssueRule>();
		
		for (IssueRule rule : set.getRules()) {
			String type = rule.getResourceType().toLowerCase().replace(' ', '_');
			String name = rule.getResourceName();
			// A null resource name marks a default rule. Later defaults of the same type merge
			// into the first, which keeps its own tests where attributes overlap.
			if (name == null) {
				IssueRule existingRule = defaultIssueRulesMap.get(type);
				if (existingRule == null) {
					defaultIssueRulesMap.put(type, rule);
				} else {
					existingRule.merge(rule);
				}
			} else {
				nonDefaultRules.add(rule);
			}
		}
		
		return nonDefaultRules;
	}

	/**
	 * Adapts a resource with an expression reading rules for that resource.
	 * 
	 * @param adaptableObject
	 * @param adapterType
	 * 
	 * @return expression
	 */
	public Object getExpression(Object adaptableObject, Class<?> adapterType) {
		// Returns null for other adapter types and for objects that are not active resources.
		if (adapterType.equals(IssueRuleExpression.class) && adaptableObject instanceof IActiveResource) {
			IActiveResource resource =  (IActiveResource) adaptableObject;

			IssueRule rule = null;
			String type = resource.getType().toLowerCase().replace(' ', '_');
			String name = resource.getName();
			if (type != null && name != null) {
				Map<String, IssueRule> nameMap = issueTypeToNameMap.get(type);

				if (nameMap != null) {
					rule = nameMap.get(name);
				} 
			}
			
			// Falls back to the type's default rule, creating and caching the built-in one when
			// the type has none.
			if (rule == null) {
				rule = defaultIssueRulesMap.get(type);
				if (rule == null) {
					rule = newDefaultRule(type);
					defaultIssueRulesMap.put(type, rule);
				}
			}

			return new RuleBasedExpression(rule);
		}

		return null;
	}

	class RuleBasedExpression implements IssueRuleExpression {

		private IssueRule rule = null;

		public RuleBasedExpression(IssueRule rule) {
			this.rule = rule;
		}

		/**
		 * Every action is evaluated. Each TRUE action with a registered actionable adds it to the
		 * result, in rule order.
		 */
		public IssueEvaluationResult evaluate(IEvaluationContext context) {
			IssueRuleEvaluationResult evalResult = new IssueRuleEvaluationResult();

			for (Action action : rule.getActions()) {
				Result result = action.evaluate(context);
				if (result == Result.TRUE) {
					IAction actionable = action.getActionableItem();
					if (actionable != null) {
						evalResult.getActions().add(actionable);
					}
				}
			}

			return evalResult;
		}
	}
	
	class IssueRuleEvaluationResult implements IssueEvaluationResult {
		
		private List<IAction> actions = new ArrayList<IAction>();
		
		public List<IAction> getActions() {
			return actions;
		}
	}
	
	/**
	 * merge compares tests by the attribute path "duration", so a rule's own duration test
	 * replaces this default.
	 */
	class DefaultExpiredTest extends EqualsTest {

		public DefaultExpiredTest() {
			super("duration", Boolean.TRUE.toString());
		}
		
		/**
		 * Evaluates against a context built from the "expired" variable instead of the given one.
		 */
		public Result evaluate(IEvaluationContext context) {
			Object value = context.resolveVariable("expired");
			return super.evaluate(new EvaluationContext(context, value));
		}
	}

	/**
	 * Empty string when no rule set is installed.
	 */
	public String listRules() throws JAXBException {
		
		if (installedRuleSet != null) {
			return persistenceProvider.serialize(installedRuleSet);
		} 
		
		return "";
	}
	
	private IIssueRulePersistenceProvider getPersistenceProvider() {
		if (persistenceProvider == null) {
			persistenceProvider = new FileBasedPersistenceProvider();
		}
		
		return persistenceProvider;
	}
}
