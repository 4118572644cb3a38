package com.welvera.churchill.screens;

/**
 * Implementations decide how the subject and text of a score are sent.
 */
public interface ShareInterface {

    void shareScore(String subject, String text);

}
