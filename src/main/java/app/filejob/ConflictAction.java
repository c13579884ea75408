/*
 * Outcomes of a file-name conflict. The conflict dialog's buttons produce the first four.
 */
package app.filejob;

public enum ConflictAction {
    MERGE_OR_REPLACE,
    RENAME,
    SKIP,
    CANCEL,
    CANCELED
}
