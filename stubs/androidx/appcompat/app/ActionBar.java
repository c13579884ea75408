// Stand-in for androidx.appcompat's ActionBar: hands the calls to the window's framework action bar.
package androidx.appcompat.app;

public class ActionBar {
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public float getElevation() {
        return bar.getElevation();
    }

    public void setElevation(float elevation) {
        bar.setElevation(elevation);
    }
}
