package renroro;

/** A picture the viewer's pages show: where it lies and how far it is turned. */
public interface MediaItem {
    String getPath();

    /** Degrees clockwise: 0, 90, 180 or 270. */
    int getOrientation();
}
