package com.tordarix.dr.helper;

import java.util.Set;

public class FileTypeHelper {
	/**
	 * Lower-case extensions of the images SWT can load.
	 */
	public static final Set<String> EXTS_IMG = Set.of("jpg", "jpeg", "png", "gif", "bmp", "ico", "tif", "tiff");

	/**
	 * A file type: its name, type and file mask.
	 */
	public static class Pair {
		public String name;
		public int type;
		public String mask;

		public Pair(String name, int type, String mask) {
			this.name = name;
			this.type = type;
			this.mask = mask;
		}
	}
}
