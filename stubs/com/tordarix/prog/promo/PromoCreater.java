/*
 * STAND-IN: the promotion window is not part of these sources; this stand-in shows nothing.
 */
package com.tordarix.prog.promo;

public class PromoCreater {

	public static void create() {
	}
}
