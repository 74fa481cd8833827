/*
 * Per-file operation; returning false drops the file from FileAction's result.
 */
package com.tordarix.fileutils;

public interface IFileAction{
	public boolean action(CLFile f);
}
