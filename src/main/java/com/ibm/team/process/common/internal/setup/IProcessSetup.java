package com.ibm.team.process.common.internal.setup;

import com.ibm.team.process.common.internal.setup.builders.DevelopmentLineBuilder;
import com.ibm.team.process.common.internal.setup.builders.IterationBuilder;
import com.ibm.team.process.common.internal.setup.builders.ProjectAreaBuilder;
import com.ibm.team.process.common.internal.setup.builders.TeamAreaBuilder;
import com.ibm.team.rtc.common.internal.setup.builders.ContributorBuilder;

/**
 * The single entrypoint into the process sandbox building environment.
 *
 */
public interface IProcessSetup {

    /**
     * Begins building a new canned project area
     *
     * @return a project area builder
     */
    public ProjectAreaBuilder projectArea();

    /**
     * Begins building a new canned project area.  It will be registered in the test
     * setup under the given name
     *
     * @param name the name of the item
     * @return a project area builder
     */
    public ProjectAreaBuilder projectArea(String name);


    /**
     * Registers the builder with the setup.  The item indentified by the name will be
     * different depending on the boolean value.  If the value is false, then the item
     * identified will be a builder (unsaved).  If true, then a saved project area
     * will be put into the registry
     *
     * @param name the name of the item
     * @param save if set to true, the project area provided will also be saved
     * @return a project area builder
     */
    public ProjectAreaBuilder projectArea(String name, boolean save);

    /**
     * Begins building a new canned contributor
     *
     * @return a contributor builder
     */
    public ContributorBuilder contributor();

    /**
     * Begins building a new canned contributor.  It will be registered in the test
     * setup under the given name
     *
     * @param name the name of the item
     * @return a contributor builder
     */
    public ContributorBuilder contributor(String name);

    /**
     * Begins building a new canned development line.
     *
     * WARNING:  If it is added to the setup registry it should not be used as the
     * member of a project area, as it will not be accessable inside of the nested
     * project area builders because it is not yet constructed. Instead call it
     * inside of the project area builder
     *
     * @return a development line builder
     */
    public DevelopmentLineBuilder developmentLine();

    /**
     * Begins building a new canned development line.  It will be registered in the test
     * setup under the given name
     *
     * WARNING:  If it is added to the setup registry it should not be used as the
     * member of a project area, as it will not be accessable inside of the nested
     * project area builders because it is not yet constructed. Instead call it
     * inside of the project area builder
     *
     * @param name the name of the item
     * @return a development line builder
     */
    public DevelopmentLineBuilder developmentLine(String name);

    /**
     * Begins building a new canned team area.
     *
     * WARNING:  If it is added to the setup registry it should not be used as the
     * member of a project area, as it will not be accessable inside of the nested
     * project area builders because it is not yet constructed. Instead call it
     * inside of the project area builder
     *
     * @return a team area builder
     */
    public TeamAreaBuilder teamArea();

    /**
     * Begins building a new canned team area.  It will be registered in the test
     * setup under the given name
     *
     * WARNING:  If it is added to the setup registry it should not be used as the
     * member of a project area, as it will not be accessable inside of the nested
     * project area builders because it is not yet constructed. Instead call it
     * inside of the project area builder
     *
     * @param name the name of the item
     * @return a team area builder
     */
    public TeamAreaBuilder teamArea(String name);


    /**
     * Begins building a new canned iteration.
     *
     * WARNING:  If it is added to the setup registry it should not be used as the
     * member of a project area, as it will not be accessable inside of the nested
     * project area builders because it is not yet constructed. Instead call it
     * inside of the project area builder
     *
     * @return an iteration builder
     */
    public IterationBuilder iteration();

    /**
     * Begins building a new canned iteration.  It will be registered in the test
     * setup under the given name
     *
     * WARNING:  If it is added to the setup registry it should not be used as the
     * member of a project area, as it will not be accessable inside of the nested
     * project area builders because it is not yet constructed. Instead call it
     * inside of the project area builder
     *
     * @param name the name of the item
     * @return an iteration builder
     */
    public IterationBuilder iteration(String name);
}
