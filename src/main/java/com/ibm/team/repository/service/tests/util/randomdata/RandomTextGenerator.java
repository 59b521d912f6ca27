package com.ibm.team.repository.service.tests.util.randomdata;

import java.util.Random;

/**
 * Text of random words, up to a size (exactly that size after
 * {@link #makeExactSize()}). The words are made of the letters of the
 * alphabet, at most {@link #maxWordSize()} of them each, one space apart.
 */
public class RandomTextGenerator implements DataGeneration {

	private static final int DEFAULT_SIZE = 30;
	private static final int DEFAULT_MAX_WORD_SIZE = 10;
	private static final String DEFAULT_ALPHABET = "abcdefghijklmnopqrstuvwxyz"; //$NON-NLS-1$

	private final Random random = new Random();
	private int sizeValue;
	private int maxWordSizeValue = DEFAULT_MAX_WORD_SIZE;
	private String alphabetValue = DEFAULT_ALPHABET;
	private boolean exactSizeSwitch = false;

	public RandomTextGenerator() {
		this(DEFAULT_SIZE);
	}

	public RandomTextGenerator(int aSize) {
		super();
		size(aSize);
	}

	public int size() {
		return sizeValue;
	}

	/**
	 * @throws IllegalArgumentException if the size is below 1
	 */
	public void size(int aSize) {
		if (aSize < 1) {
			throw new IllegalArgumentException("size: " + aSize); //$NON-NLS-1$
		}
		sizeValue = aSize;
	}

	public int maxWordSize() {
		return maxWordSizeValue;
	}

	/**
	 * @throws IllegalArgumentException if the size is below 1
	 */
	public void maxWordSize(int aSize) {
		if (aSize < 1) {
			throw new IllegalArgumentException("word size: " + aSize); //$NON-NLS-1$
		}
		maxWordSizeValue = aSize;
	}

	public String alphabet() {
		return alphabetValue;
	}

	/**
	 * @throws IllegalArgumentException if the alphabet is empty
	 */
	public void alphabet(String anAlphabet) {
		if (anAlphabet == null || anAlphabet.length() == 0) {
			throw new IllegalArgumentException("empty alphabet"); //$NON-NLS-1$
		}
		alphabetValue = anAlphabet;
	}

	public void makeExactSize() {
		exactSizeSwitch = true;
	}

	public Object next() {
		int length = exactSizeSwitch ? size() : 1 + random.nextInt(size());
		StringBuffer b = new StringBuffer(length);
		while (b.length() < length) {
			if (b.length() > 0) {
				b.append(' ');
			}
			int wordSize = 1 + random.nextInt(maxWordSize());
			for (int i = 0; i < wordSize && b.length() < length; i++) {
				b.append(letter());
			}
		}
		// a word never ends the text on its separator
		if (b.charAt(b.length() - 1) == ' ') {
			b.setCharAt(b.length() - 1, letter());
		}
		return b.toString();
	}

	private char letter() {
		return alphabetValue.charAt(random.nextInt(alphabetValue.length()));
	}
}
