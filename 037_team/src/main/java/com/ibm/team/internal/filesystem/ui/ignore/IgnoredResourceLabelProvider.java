/*
 * Extends resource labels so ignored resources show why they are ignored, in a given foreground
 * colour. `updateText` lets the superclass set the text first. It then decorates only when an
 * ignore manager is set and says the resource's shareable should be ignored. The reason is one of
 * three: inherited from an ignored ancestor, an editable rule from the default provider, or the
 * joined short descriptions of the matching rules. It is bound into a message around the original
 * text.
 */
package com.ibm.team.internal.filesystem.ui.ignore;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.client.internal.ignore.DefaultIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreManager;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IgnoredItemSet;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.labelproviders.ResourceLabelProvider;
import com.ibm.team.internal.filesystem.ui.util.ShareablesUtil;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.graphics.Color;

public class IgnoredResourceLabelProvider extends ResourceLabelProvider {

	/**
	 * Null until `setIgnoreManager` is called, and while null, labels are left as the superclass
	 * made them.
	 */
	IIgnoreManager manager;
	final IgnoredItemSet set;
	private final Color ignoredForeground;

	public IgnoredResourceLabelProvider(IgnoredItemSet ignoredItems, Color ignoredForeground) {
		super();
		this.set = ignoredItems;
		this.ignoredForeground = ignoredForeground;
	}

	public void setIgnoreManager(IIgnoreManager ignoreManager) {
		manager = ignoreManager;
	}

	private static final String TEXT_PROCESS_SEPARATORS= "()"; //$NON-NLS-1$

	@Override
	protected void updateText(ViewerLabel label, IResource resource) {
		super.updateText(label, resource);
		if (manager == null)
			return;
		IShareable shareable = ShareablesUtil.getShareableWithoutSandbox(resource);
		if (manager.shouldBeIgnored(shareable, TempHelper.MONITOR)) {
			String ignoredDescription = null;
			boolean inherited =  false;
			boolean modifiableSharingIgnoreRule = false;
			IIgnoreManager.IIgnoreReason reason = null;
			// An ignored ancestor in the set already makes this inherited, so the costlier
			// `findIgnoreReasons` lookup is skipped.
			if (set != null && set.hasIgnoredAncestor(shareable)) {
				inherited = true;
			}
			if (!inherited) {
				try {
					reason = manager.findIgnoreReasons(shareable, TempHelper.MONITOR);
				} catch (FileSystemException e) {
					// On failure the label shows the error text and keeps its normal colour.
					label.setText(NLS.bind(Messages.IgnoredResourceLabelProvider_0, label.getText(), e.getMessage()));
					return;
				}
				assert reason != null;
				if (reason.inherited()) {
					inherited = true;
				} else {
					// One default-provider rule is enough to mark the ignore as editable, so the
					// scan stops there.
					rules:
					for (IIgnoreProvider.IIgnoreRule rule : reason.getRules()) {
						if (rule.getProvider() instanceof DefaultIgnoreProvider) {
							modifiableSharingIgnoreRule = true;
							break rules;
						}
					}
				}
			}
			if (inherited) {
				assert ignoredDescription == null;
				ignoredDescription = Messages.IgnoredResourceLabelProvider_1;
			} else if (modifiableSharingIgnoreRule) {
				// With an item set, the message also gives the count of ignored descendants.
				if (set == null)
					ignoredDescription = Messages.IgnoredResourceLabelProvider_3;
				else
					ignoredDescription = NLS.bind(Messages.IgnoredResourceLabelProvider_4, set.getIgnoredDescendentCount(shareable));
			} else if (reason != null){
				String ruleDescription = null;
				// Descriptions are folded left to right: rules A, B, C give message 5 bound to
				// (message 5 bound to A and B) and C.
				for (IIgnoreProvider.IIgnoreRule rule : reason.getRules()) {
					if (ruleDescription == null) {
						ruleDescription = rule.getShortDescription();
					} else {
						ruleDescription = NLS.bind(Messages.IgnoredResourceLabelProvider_5, ruleDescription, rule.getShortDescription());
					}
				}
				ignoredDescription = NLS.bind(Messages.IgnoredResourceLabelProvider_6, ruleDescription);
			}
			// `TextProcessor` treats the parentheses as separators, so the composed label shows in
			// a sensible order in bidirectional locales.
			label.setText(TextProcessor.process(NLS.bind(Messages.IgnoredResourceLabelProvider_2, label.getText(), ignoredDescription), TEXT_PROCESS_SEPARATORS));
			label.setForeground(ignoredForeground);
		}
	}
}
