package com.nd.handwriting.ndnotepad.Imp.write;

/**
 * The paper styles a page can have. NotePage stores the ordinal, so the order of the constants is
 * part of the page format.
 */
public class PageBackground {
    public enum BackgroundStyle {
        EMPTY, TRANSPARENT, RULED, COLLEGERULED, NARROWRULED, QUAD, MUSIC, DAYPLANNER, CORNELLNOTES
    }
}
