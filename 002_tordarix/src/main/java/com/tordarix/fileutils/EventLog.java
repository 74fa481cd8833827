/*
 * Logging sink; the replaceable OUT instance prints each event to standard output.
 */
package com.tordarix.fileutils;

public abstract class EventLog {

	public static EventLog OUT = new EventLog() {
		@Override
		public void log(String event) {
			System.out.println(event);
		}
	};

	public abstract void log(String event);
}
