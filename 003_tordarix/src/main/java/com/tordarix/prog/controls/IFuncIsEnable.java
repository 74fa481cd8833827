package com.tordarix.prog.controls;

/**
 * Tells whether a menu item is enabled for the given data.
 */
public interface IFuncIsEnable {
	boolean isEnabled(Object data);
}
