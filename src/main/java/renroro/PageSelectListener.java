/*
 * Receives the position of a page when that page is selected.
 */
package renroro;

public interface PageSelectListener {
    void onPageSelect(int position);
}
