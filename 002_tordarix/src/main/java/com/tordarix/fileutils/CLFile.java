package com.tordarix.fileutils;

import java.io.File;
import java.util.Date;

public class CLFile {
	private String fullPath;
	private long size;
	private String md5 = null;
	/**
	 * -1 means no duplicate group assigned yet; assigned groups start at 1.
	 */
	private int group = -1;
	private Date lastModified;
	private boolean inResult =false;
	/**
	 * Where the file was found: 0 the disk walk, 1 an existing file list.
	 */
	private short source = 0;

	public CLFile(String fullPath,long size,Date lastModified) {
		this.fullPath =fullPath;
		this.size = size;
		this.lastModified = lastModified;
	}

	public String getPath(){
		return fullPath;
	}

	public long getSize(){
		return size;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	/**
	 * Everything before the last separator; throws if the path has no separator.
	 */
	public String getFolder() {
		return this.fullPath.substring(0, fullPath.lastIndexOf(File.separator));
	}

	/**
	 * Everything after the last separator; with no separator the whole path is returned.
	 */
	public String getFileName() {
		return fullPath.substring(fullPath.lastIndexOf(File.separator)+1);
	}

	/**
	 * Extension after the last dot of the file name, without the dot; empty when there is none.
	 */
	public String getExt() {
		String name = getFileName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public void setSource(short source) {
		this.source = source;
	}

	public int getGroup() {
		return group;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public boolean isInResult() {
		return inResult;
	}

	public void setInResult(boolean inResult) {
		this.inResult = inResult;
	}
}
