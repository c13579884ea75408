/*
 * Tells folders apart from all other entries; isDirectory tests for DIRECTORY.
 */
package renroro;

public enum FileType {
    FILE,
    DIRECTORY;

    public boolean isDirectory() {
        return this == DIRECTORY;
    }
}
