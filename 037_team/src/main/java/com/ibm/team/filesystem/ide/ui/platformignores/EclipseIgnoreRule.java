/*
 * Wraps one compiled platform pattern as a rule that the provider reports as an ignore reason.
 * matcherMatches applies the same per-pattern test as the provider: a path pattern is tried on the
 * full relative path, and any pattern on the last segment. shouldBeIgnored on a resource instead
 * defers to the platform's Team.isIgnoredHint and does not consult this rule's pattern.
 */
package com.ibm.team.filesystem.ide.ui.platformignores;

import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreProvider;
import com.ibm.team.filesystem.rcp.core.internal.resources.AbstractEclipseIgnoreRule;
import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.core.resources.IResource;
import org.eclipse.osgi.util.NLS;
import org.eclipse.team.core.Team;

public class EclipseIgnoreRule extends AbstractEclipseIgnoreRule {

    private final StringMatcher matcher;
    
    EclipseIgnoreRule(IIgnoreProvider provider, StringMatcher matcher) {
    	super(provider);
        this.matcher = matcher;
    }

    public boolean shouldBeIgnored(IResource resource) {
        return Team.isIgnoredHint(resource);
    }
    
    @Override
	public String toString() {
        return new StringBuilder("Platform ignores (").append(getPattern()).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public String getPattern() {
        // Raw pattern text held by the matcher, which is used for both toString and the short
        // description.
        return matcher.fPattern;
    }

    public String getShortDescription() {
        return NLS.bind(Messages.SourceControlPropertyPage_55, getPattern());
    }

    public boolean matcherMatches(IRelativeLocation path) {
        if (matcher.isPathPattern()) {
            if (matcher.match(path.toString()))
                return true;
        }
        if (matcher.match(path.getName()))
            return true;
        return false;
    }
}
