/*
 * Batches changes to generated CSS rules and writes them to the native style sheet in one pass. A
 * caller opens a batch with beginUpdate, records selector and declaration pairs on the returned
 * IRuleUpdater, and closes it with endUpdate. Nested begin and end pairs share one RuleUpdater,
 * and only the outermost endUpdate applies the collected changes. Changed rules are rewritten in
 * place, new ones are inserted through NativeStyleSheetManager, and both are recorded in fRules as
 * the baseline for the next batch.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.dom.CSSStyleRule;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSSet;
import com.ibm.team.rtc.foundation.web.ui.util.NativeStyleSheetManager;

public class DynamicStyleManager extends DojoObject {

	private JSMap<String> fRules = new JSMap<String>();
	private int fUpdateCount = 0;
	/**
	 * Non-null exactly while fUpdateCount is above zero, as the assertions in beginUpdate and
	 * endUpdate check.
	 */
	private RuleUpdater fRuleUpdater;

	public interface IRuleUpdater {
		void setRule(String selector, String declarations);

		void allowUpdatedOnly();
	}
	
	private static class RuleUpdater extends DojoObject implements IRuleUpdater {
		private JSSet fObsoleteRules;
		private JSMap<String> fNewRules;
		private JSMap<String> fUpdateRules;
		private final JSMap<String> fPreviousRules;
		private boolean fCanOnlyUpdate;

		private RuleUpdater(JSMap<String> rules) {
			this.fObsoleteRules = new JSSet();
			this.fNewRules = new JSMap<String>();
			this.fUpdateRules = new JSMap<String>();
			this.fPreviousRules = rules;
			for (String key : rules.keys()) {
				this.fObsoleteRules.add(key);
			}
		}

		/**
		 * Must be called before any setRule, as the assertions require; from then on setRule
		 * asserts that no selector outside the previous rules is added.
		 */
		public void allowUpdatedOnly() {
			assert this.fObsoleteRules.keys().length == this.fPreviousRules.keys().length;
			assert this.fNewRules.keys().length == 0;
			this.fObsoleteRules = new JSSet();
			fCanOnlyUpdate = true;
		}

		public void setRule(String selector, String declarations) {
			if (this.fPreviousRules.contains(selector)) {
				this.fObsoleteRules.remove(selector);
				// A known selector with unchanged declarations is dropped. For example, with
				// previous ".a" set to "color:red", setRule(".a", "color:blue") goes to
				// fUpdateRules, while setRule(".a", "color:red") records nothing.
				if (this.fPreviousRules.get(selector) != declarations)
					this.fUpdateRules.put(selector, declarations);
			} else {
				assert !this.fCanOnlyUpdate;
				this.fNewRules.put(selector, declarations);
			}
		}
	}

	public IRuleUpdater beginUpdate() {
		assert this.fUpdateCount >= 0;
		assert this.fUpdateCount == 0 ? this.fRuleUpdater == null : this.fRuleUpdater != null;
		this.fUpdateCount++;
		RuleUpdater result = this.fRuleUpdater;
		if (result == null)
			result = this.fRuleUpdater = new RuleUpdater(this.fRules);
		return result;
	}

	public void endUpdate() {
		assert this.fUpdateCount > 0 && this.fRuleUpdater != null;
		this.fUpdateCount--;
		if (this.fUpdateCount == 0) {
			RuleUpdater ruleUpdater = this.fRuleUpdater;
			this.fRuleUpdater = null;

			if (ruleUpdater != null) {
				JSMap<String> newRules = ruleUpdater.fNewRules;
				JSMap<String> updateRules = ruleUpdater.fUpdateRules;
				JSSet obsoleteRules = ruleUpdater.fObsoleteRules;

				CSSStyleRule[] rules = NativeStyleSheetManager.getRules();
				// Walking backwards and removing each applied selector means that when the sheet
				// holds several rules with one selector, only the last of them is rewritten.
				for (int i = rules.length - 1; i >= 0; i--) {
					String selector = rules[i].selectorText;
					if (updateRules.contains(selector)) {
						rules[i].style.cssText = updateRules.get(selector);
						this.fRules.put(selector, updateRules.get(selector));
						updateRules.remove(selector);
					}
				}
				for (String key : newRules.keys()) {
					NativeStyleSheetManager.insertRule(key, newRules.get(key));
					this.fRules.put(key, newRules.get(key));
				}
			}
		}
	}
}
