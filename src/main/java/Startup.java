/*
 * MIDlet entry point: the constructor builds the GameCanvas and publishes itself as
 * GameCanvas.midlet, and the lifecycle callbacks forward to the canvas's start, pause and stop.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Startup extends MIDlet {

    public Display display;
    public GameCanvas canvas;

    public Startup() {
        try {
            canvas = new GameCanvas();
            GameCanvas.midlet = this;
        } catch (IOException e) {
            // the MIDlet cannot run without its canvas: the host reports the failed start
            throw new RuntimeException(e.toString());
        }
    }

    public final void startApp() {
        this.display = Display.getDisplay(this);
        this.display.setCurrent(canvas);
        this.canvas.start();
    }

    public final void destroyApp(boolean unconditional) {
        this.canvas.stop();
    }

    protected final void pauseApp() {
        this.canvas.pause();
    }

    /**
     * The platform does not call destroyApp after notifyDestroyed, so the canvas must be stopped
     * first.
     */
    public final void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
