/*
 * Parameterless callback with a shared no-op instance, NULL.
 */
package com.tordarix.callback;

public abstract class Function {
	public abstract void execute();

	public static final Function NULL = new Function() {
		@Override
		public void execute() {
		}
	};
}
