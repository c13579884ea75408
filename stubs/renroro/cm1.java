// Stand-in for Glide's Rotate transformation (minified cm1): turns the loaded image by some degrees.
package renroro;

public final class cm1 {
    final int degrees;

    public cm1(int degrees) {
        this.degrees = degrees;
    }
}
