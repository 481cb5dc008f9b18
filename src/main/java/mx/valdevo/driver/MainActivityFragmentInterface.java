/*
 * Callbacks MainActivity sends to fragments for back presses and availability changes.
 */
package mx.valdevo.driver;

public interface MainActivityFragmentInterface {
    boolean onBackPressed();

    void onConectedServiceChange();
}
