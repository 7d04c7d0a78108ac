/*
 * Keeps the display lit: an endless loop sets light 0 to level 100, then sleeps five seconds.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

final class BacklightKeeper extends Thread {

    BacklightKeeper(MainMidlet m) {
    }

    public final void run() {
        while (true) {
            DeviceControl.setLights(0, 100);

            try {
                Thread.sleep(5000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

}
