package com.tordarix.lang;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/** The program's texts by key, from texts.properties next to this class. */
public class LangText {

    private static final LangText INST = new LangText();

    private final Properties texts = new Properties();

    private LangText() {
        try (InputStream in = LangText.class.getResourceAsStream("texts.properties")) {
            texts.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static LangText getInst() {
        return INST;
    }

    /** The text of key, or the key itself when it has none. */
    public String get(String key) {
        return texts.getProperty(key, key);
    }
}
