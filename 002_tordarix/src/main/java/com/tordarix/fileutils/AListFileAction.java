/*
 * Callback receiving a list of CLFile, with a shared no-op instance NULL.
 */
package com.tordarix.fileutils;

import java.util.List;

public abstract class AListFileAction {
	public abstract void action(List<CLFile> list);

	public static final AListFileAction NULL = new AListFileAction() {
		@Override
		public void action(List<CLFile> list) {
		}
	};
}
