/*
 * Sets up a MicroEmulator device and a MIDlet so tests can load pictures with Image.createImage.
 * loadGameArt runs start first and then loads the game's art into static canvas state. That state
 * stays set for any later test in the same JVM.
 */
package unnamed;

import java.io.InputStream;
import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** A MicroEmulator device and a MIDlet for the calling thread, so that Image.createImage finds the jar's pictures. */
final class TestDevice {
    static void start() throws Exception {
        // The context serves the J2SE display, input method and font manager, and reads resources
        // from the test class path.
        EmulatorContext context = new EmulatorContext() {
            DeviceDisplay display = new J2SEDeviceDisplay(this);
            InputMethod input = new J2SEInputMethod();
            FontManager fonts = new J2SEFontManager();
            // No display component and a refused platformRequest are enough here, since nothing is
            // shown on screen and no URL is opened.
            public DisplayComponent getDisplayComponent() { return null; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return TestDevice.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        // The device must be installed before the MIDlet is constructed, so that the MIDlet is
        // made on a ready device.
        DeviceFactory.setDevice(DeviceImpl.create(context, TestDevice.class.getClassLoader(), DeviceImpl.DEFAULT_LOCATION, J2SEDevice.class));
        // The MIDlet is made only for the side effect of its construction and is never started, so
        // its lifecycle methods are empty.
        new MIDlet() {
            protected void startApp() {}
            protected void pauseApp() {}
            protected void destroyApp(boolean unconditional) {}
        };
    }

    /** As start, then the game's pictures and sprites (group 0/3) for a 240 x 320 canvas. */
    static void loadGameArt() throws Exception {
        start();
        // The guard keeps a screen that an earlier call already set, so repeated calls make no
        // second canvas.
        if (MainMidlet.screen == null) {
            // group 0/3 repaints the canvas after each picture; a canvas that is not shown ignores it
            Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafe.setAccessible(true);
            Object u = unsafe.get(null);
            // allocateInstance creates the MainCanvas without running any constructor or field
            // initialiser.
            MainMidlet.screen = (MainCanvas) u.getClass().getMethod("allocateInstance", Class.class).invoke(u, MainCanvas.class);
        }
        // These static sizes are set before Resources.load reads them and stay set for later
        // tests.
        MainCanvas.canvasWidth = 240;
        MainCanvas.canvasHeight = 320;
        Resources.load(0, 3);
    }
}
