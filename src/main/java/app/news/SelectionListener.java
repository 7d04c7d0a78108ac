/*
 * Callback that receives the index of a selected element.
 */
package app.news;

public interface SelectionListener {
    void onSelect(int selectedIndex);

}
