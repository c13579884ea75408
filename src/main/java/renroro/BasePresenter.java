package renroro;

/** A screen's presenter: loads what the screen shows once the screen's views are there. */
public interface BasePresenter {
    void start();
}
