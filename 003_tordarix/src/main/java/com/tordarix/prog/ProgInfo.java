package com.tordarix.prog;

public class ProgInfo {
	public static final ProgInfo INST = new ProgInfo();

	private ProgInfo() {
	}

	/**
	 * A priced build: the registration check stays in force.
	 */
	public boolean isPrice() {
		return true;
	}
}
