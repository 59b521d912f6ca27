/*
 * Pairs a part's input with the result sink it reports to, forwarding setResult calls unchanged to
 * the wrapped IPartResult.
 */
package com.ibm.team.filesystem.ui.views;

import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;

public final class SimplePartInput<InputType,OutputType> implements IPartResult<OutputType> {
	private InputType input;
	private IPartResult<OutputType> output;
	public SimplePartInput(InputType input, IPartResult<OutputType> result) {
		this.input = input;
		this.output = result;
	}
	public void setResult(OutputType result) {
		output.setResult(result);
	}
	public InputType getInput() {
		return input;
	}
	
	/**
	 * Infers both type parameters from the arguments.
	 */
	public static <I,O> SimplePartInput<I,O> forInput(I input, IPartResult<O> output) {
		return new SimplePartInput<I,O>(input, output);
	}
	
}
