/*
 * Marks IProgressLabelProvider with its own script type name and holds a Factory created for this
 * interface to supply instances.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import com.ibm.team.rtc.common.scriptengine.annotation.ScriptType;
import com.ibm.team.rtc.common.scriptengine.util.Factory;

@ScriptType("com.ibm.team.apt.internal.ui.progress.StoryPointProgressLabelProvider")
public interface IComplexityLabelProvider extends IProgressLabelProvider {

	public static final Factory<IComplexityLabelProvider> FACTORY = Factory.create(IComplexityLabelProvider.class);

}
