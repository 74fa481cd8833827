package com.tordarix.cloneremover.sample.filesearch;

/**
 * Handles one file; returning false drops it from the result list.
 */
public interface IFileAction{
	public boolean action(CLFile f);
}
