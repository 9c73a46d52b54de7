/*
 * Integration tests that launch the real MIDlet in MicroEmulator's headless host and check the
 * canvas through the host's display and MIDlet access. Tests that step frames themselves first
 * pause, so the loop thread has left and only their own update() calls move the game. loops()
 * counts threads inside GameCanvas.run to check that exactly one loop runs, and pixel() renders a
 * frame offscreen to read colours. After each test the MIDlet is destroyed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/** Each test starts Startup in MicroEmulator's headless host, as the phone starts it. */
public class GameCanvasTest {

    Startup midlet;
    GameCanvas canvas;
    MIDletAccess host;
    DisplayAccess display;

    @Before
    public void startGame() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "Startup"});
        // Reads the MIDlet from GameCanvas's static, which the headless launch is expected to have
        // set.
        this.midlet = GameCanvas.midlet;
        this.canvas = this.midlet.canvas;
        this.host = MIDletBridge.getMIDletAccess(this.midlet);
        this.display = this.host.getDisplayAccess();
        Thread.sleep(200);
    }

    @After
    public void endGame() throws Exception {
        this.host.destroyApp(true);
    }

    /** Pauses the game, so that the test runs the frames itself. */
    void pause() throws InterruptedException {
        // Taken before pausing, since stopping clears the field; join waits up to a second for
        // that loop to return.
        Thread loop = this.canvas.thread;
        this.host.pauseApp();
        loop.join(1000);
    }

    static int loops() {
        int count = 0;
        // Each GameCanvas.run frame on any live thread's stack adds one, so a single running loop
        // gives 1.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("GameCanvas") && frame.getMethodName().equals("run")) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Key events reach the canvas through the host's event thread. */
    void key(int action, boolean pressed) throws InterruptedException {
        if (pressed) {
            // getKeyCode turns the game action into a key code, which the canvas maps back with
            // getGameAction; the sleep lets the host's event thread deliver it.
            this.display.keyPressed(this.canvas.getKeyCode(action));
        } else {
            this.display.keyReleased(this.canvas.getKeyCode(action));
        }
        Thread.sleep(100);
    }

    int pixel(int x, int y) {
        Image screen = Image.createImage(this.canvas.getWidth(), this.canvas.getHeight());
        // Calls paint directly on an offscreen image, so the result does not depend on when the
        // display repaints.
        this.canvas.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void startShowsTheCanvasAndRunsTheLoop() throws Exception {
        assertSame(this.canvas, this.display.getCurrent());
        int y = GameCanvas.playerY;
        Thread.sleep(200);
        // The player starts at y 0 and falls, so a larger y shows that the loop is running.
        assertTrue(GameCanvas.playerY > y);
        assertEquals(1, loops());

        pause();
        GameCanvas.particles.addElement(new Particle(0, 0, (byte) 3));
        Enemy enemy = (Enemy) this.canvas.enemies.elementAt(0);
        assertEquals(0x2040C0, pixel(GameCanvas.playerX + 10, GameCanvas.playerY + 10));
        assertEquals(0xC82828, pixel(enemy.x + 20, enemy.y + 12));
        assertEquals(0xF0A000, pixel(30, 10));
    }

    @Test
    public void pauseKeepsTheGameAndStartResumesItWithOneLoop() throws Exception {
        pause();
        int y = GameCanvas.playerY;
        Thread.sleep(200);
        // An unchanged y and no loop thread show that pausing stops the frames.
        assertEquals(y, GameCanvas.playerY);
        assertEquals(0, loops());

        // A quick start, pause, start still leaves one loop, and the four enemies show that the
        // game carries on rather than restarting.
        this.host.startApp();
        this.host.pauseApp();
        this.host.startApp();
        Thread.sleep(200);
        assertSame(this.canvas, this.display.getCurrent());
        assertTrue(GameCanvas.playerY > y);
        assertEquals(4, this.canvas.enemies.size());
        assertEquals(1, loops());
    }

    @Test
    public void exitCommandEndsTheLoopAndTheMidlet() throws Exception {
        Thread loop = this.canvas.thread;
        Command exit = ((CommandUI) this.display.getCurrentUI().getCommandsUI().elementAt(0)).getCommand();
        assertEquals(Command.EXIT, exit.getCommandType());
        // Exit goes through the display like a softkey press; the loop thread then ends and the
        // host no longer holds this MIDlet.
        this.display.commandAction(exit, this.canvas);
        loop.join(1000);
        assertFalse(loop.isAlive());
        assertNotSame(this.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void keysMoveThePlayerWithinThePlayAreaAndItFallsOntoTheFloor() throws Exception {
        pause();
        this.canvas.enemies.removeAllElements();
        int x = GameCanvas.playerX;
        key(Canvas.LEFT, true);
        this.canvas.update();
        assertTrue(GameCanvas.playerX < x);
        key(Canvas.LEFT, false);
        x = GameCanvas.playerX;
        this.canvas.update();
        assertEquals(x, GameCanvas.playerX);

        key(Canvas.RIGHT, true);
        // 100 frames at 4 pixels each push the player against the right-hand clamp.
        for (int i = 0; i < 100; i++) {
            this.canvas.update();
        }
        assertEquals(GameCanvas.maxX - 20, GameCanvas.playerX);
        key(Canvas.LEFT, true);
        for (int i = 0; i < 100; i++) {
            this.canvas.update();
        }
        assertEquals(GameCanvas.minX, GameCanvas.playerX);

        assertEquals(this.canvas.getHeight() - 20, GameCanvas.playerY);
        assertEquals(0, GameCanvas.playerVy);
        GameCanvas.playerY = 0;
        // From y 0 and at rest, gravity gives y 1 and then 3, with a speed of 2.
        this.canvas.update();
        this.canvas.update();
        assertEquals(3, GameCanvas.playerY);
        assertEquals(2, GameCanvas.playerVy);
    }

    @Test
    public void walkingIntoTheSpringBouncesThePlayerAndDeadEnemiesAreDropped() throws Exception {
        pause();
        Enemy spring = (Enemy) this.canvas.enemies.elementAt(2);
        assertEquals(2, spring.type);
        GameCanvas.playerX = spring.x;
        GameCanvas.playerY = this.canvas.getHeight() - 20;
        this.canvas.update();
        this.canvas.update();
        // The bounce lands on the second update; the third adds gravity, so y ends at floor - 13 +
        // 1.
        assertEquals(-13, GameCanvas.playerVy);
        this.canvas.update();
        assertEquals(this.canvas.getHeight() - 20 - 12, GameCanvas.playerY);

        // Setting dead from outside is enough for the next update to remove the enemy.
        spring.dead = true;
        this.canvas.update();
        assertEquals(3, this.canvas.enemies.size());
        assertFalse(this.canvas.enemies.contains(spring));
    }

    @Test
    public void particlesAreDroppedWhenUpdateReturnsFalseOrDeadIsSet() throws Exception {
        pause();
        this.canvas.enemies.removeAllElements();
        Particle smoke = new Particle(50, 50, (byte) 1);
        Particle spark = new Particle(50, 50, (byte) 0);
        Particle burst = new Particle(50, 50, (byte) 4);
        GameCanvas.particles.removeAllElements();
        GameCanvas.particles.addElement(smoke);
        GameCanvas.particles.addElement(spark);
        GameCanvas.particles.addElement(burst);
        // Particle counts after each update: all three last nine updates, then they leave one by
        // one at updates 10, 12 and 13.
        int[] left = {3, 3, 3, 3, 3, 3, 3, 3, 3, 2, 2, 1, 0};
        for (int i = 0; i < left.length; i++) {
            this.canvas.update();
            assertEquals(left[i], GameCanvas.particles.size());
        }
        assertTrue(smoke.dead && spark.dead && burst.dead);
    }

    @Test
    public void soundOnAMachineWithoutADeviceLetsTheGameGoOn() throws Exception {
        // Slot 1 holds the type 0 enemy; the player is placed on it and the loop resumed, so the
        // hit is taken inside the running loop, which must survive it.
        Enemy enemy = (Enemy) this.canvas.enemies.elementAt(1);
        GameCanvas.playSound(10);
        pause();
        this.canvas.enemies.removeAllElements();
        this.canvas.enemies.addElement(enemy);
        GameCanvas.playerX = enemy.x;
        GameCanvas.playerY = this.canvas.getHeight() - 20;
        this.host.startApp();
        Thread.sleep(300);
        assertTrue(enemy.hits < 12);
        assertTrue(this.canvas.thread.isAlive());
    }

    @Test
    public void flashColoursTheScreenForItsFramesWithTheSceneOffset() throws Exception {
        pause();
        this.canvas.enemies.removeAllElements();
        int x = GameCanvas.playerX;
        int y = GameCanvas.playerY;
        // Red for two frames with the scene shifted 30 pixels right: the player's own spot shows
        // the red background, and its colour appears 30 pixels along.
        GameCanvas.flash(255, 0, 0, 2, 30, 0);
        assertEquals(0xFF0000, pixel(2, 2));
        assertEquals(0xFF0000, pixel(x + 5, y + 5));
        assertEquals(0x2040C0, pixel(x + 35, y + 5));
        this.canvas.update();
        assertEquals(0xFF0000, pixel(2, 2));
        this.canvas.update();
        // After the second update the flash is over and the scene is drawn in its own place again.
        assertEquals(0xE0F0FF, pixel(2, 2));
        assertEquals(0x2040C0, pixel(GameCanvas.playerX + 5, GameCanvas.playerY + 5));
    }
}
