/*
 * Integer codes for the export formats the file views accept, with a map from each code to a
 * wildcard file-name pattern such as *.csv.
 */
package com.tordarix.dua.filetable;

import java.util.HashMap;
import java.util.Map;

public class FileListExportType {
	public static final int TEXT = 1;
	public static final int CSV = 2;
	public static final int PNG = 3;
	// @formatter:off
	public static final Map<Integer, String> EXTENSIONS = new HashMap<>();
	// CHECKSTYLE:OFF
	static {
		EXTENSIONS.put(TEXT, "*.txt");
		EXTENSIONS.put(CSV, "*.csv");
		EXTENSIONS.put(PNG, "*.png");
	};
	// CHECKSTYLE:ON
	// @formatter:on
}
