// Stand-in for Glide's Rotate transformation: turns the loaded image by some degrees.
package renroro;

public final class Rotate {
    final int degrees;

    public Rotate(int degrees) {
        this.degrees = degrees;
    }
}
