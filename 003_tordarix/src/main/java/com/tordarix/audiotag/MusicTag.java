package com.tordarix.audiotag;

/**
 * Tags and header values of a music file; texts are empty when the file has no such tag.
 */
public class MusicTag {
	private final String artist;
	private final String album;
	private final String title;
	private final String bitRate;
	private final int trackLength;

	public MusicTag(String artist, String album, String title, String bitRate, int trackLength) {
		this.artist = artist;
		this.album = album;
		this.title = title;
		this.bitRate = bitRate;
		this.trackLength = trackLength;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Bit rate in kbit/s as the file header gives it.
	 */
	public String getBitRate() {
		return bitRate;
	}

	/**
	 * Length in seconds.
	 */
	public int getTrackLength() {
		return trackLength;
	}
}
