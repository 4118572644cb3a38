package com.welvera.churchill.screens;

/**
 * Implementations decide how the score image at path and its text are sent.
 */
public interface ShareInterface {

    void shareScore(String path, String text);

}
