package com.ibm.team.rtc.cli.infrastructure.internal.parser;

/**
 * A positional option definition that tells the parse controller to halt
 * after this option has matched its argument.
 * 
 */
public class HaltingPositionalOptionDefinition extends PositionalOptionDefinition {

    public HaltingPositionalOptionDefinition(IOptionKey id, String name, int minCount, int maxCount) {
	super(id, name, minCount, maxCount);
    }

    public HaltingPositionalOptionDefinition(String name, int minCount, int maxCount) {
	super(USE_SELF_AS_ID, name, minCount, maxCount);
    }

    @Override
    public void matchArgument(IParseController controller) {
	// The argument is matched first, so it is consumed before the controller is told to halt after
	// this option.
	super.matchArgument(controller);

	controller.haltAfterOption();
    }
}
