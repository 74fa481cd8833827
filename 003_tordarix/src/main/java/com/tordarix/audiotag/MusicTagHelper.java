package com.tordarix.audiotag;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.audio.SupportedFileFormat;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public class MusicTagHelper {
	/**
	 * Lower-case extensions of the audio files jaudiotagger reads.
	 */
	public static final Set<String> EXTS = new HashSet<>();
	// Held here: the log manager keeps loggers only weakly, and a collected one loses its level
	private static final Logger LOGGER = Logger.getLogger("org.jaudiotagger");

	static {
		for (SupportedFileFormat format : SupportedFileFormat.values()) {
			EXTS.add(format.getFilesuffix().toLowerCase());
		}
		// jaudiotagger logs every read on stdout
		LOGGER.setLevel(Level.OFF);
	}

	/**
	 * @return the tag of the file, or null when it cannot be read
	 */
	public static MusicTag read(String path) {
		try {
			AudioFile audioFile = AudioFileIO.read(new File(path));
			AudioHeader header = audioFile.getAudioHeader();
			Tag tag = audioFile.getTag();
			return new MusicTag(getField(tag, FieldKey.ARTIST), getField(tag, FieldKey.ALBUM), getField(tag, FieldKey.TITLE),
					header.getBitRate(), header.getTrackLength());
		} catch (Exception e) {
			return null;
		}
	}

	private static String getField(Tag tag, FieldKey key) {
		return tag == null ? "" : tag.getFirst(key);
	}
}
