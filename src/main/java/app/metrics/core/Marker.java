package app.metrics.core;

/** Marker interface with no members. */
public interface Marker {}
