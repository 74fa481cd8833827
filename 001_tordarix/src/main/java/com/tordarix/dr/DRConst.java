package com.tordarix.dr;

//Klasa stalych

public class DRConst {
	/**
	 * Name and version are joined with a space for the window title and the About tab.
	 */
	public static final String PROG_NAME = "Duplicate Remover Free";
	public static final String PROG_VERSION = "1.0";
	public static final String URL_SITE = "http://www.file-cleaner.example";
}
