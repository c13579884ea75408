package com.github.dalvavel;

/** A failure of the 7-Zip engine. */
public class SevenZipException extends Exception {
}
