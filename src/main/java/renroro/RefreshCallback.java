package renroro;

/** Told by a network file system while it lists a folder. */
public interface RefreshCallback {
}
