package renroro;

/** A file or folder of a network file system as it lists it; times are milliseconds since 1970. */
public class FileInfo {
    public String name;
    public String path;
    public boolean isFolder;
    public long size;
    public long modificationTime;
    public long creationTime;
}
