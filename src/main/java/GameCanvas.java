/*
 * Runs a fixed-step game: run() loops on its own thread, calling update() and then repaint() and
 * sleeping 50 ms, until the thread field no longer names that thread. update() moves the player by
 * the key-driven moveX and by a gravity that adds one to its speed each frame, advances each enemy
 * and particle and drops the dead ones, then counts the flash down. paint() draws that same state:
 * the background or flash colour, then the enemies, particles and player, offset while a flash
 * lasts. Both methods are synchronized on the canvas, so a frame is never drawn halfway through an
 * update.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;

/**
 * The screen and the game loop. The player, the play area, the particles and the flash are statics
 * that Enemy and Particle read and call.
 */
public class GameCanvas extends Canvas implements Runnable, CommandListener {

    static Startup midlet;

    static int playerX, playerY, playerVy;
    /**
     * Horizontal play bounds; update keeps the player between minX and maxX - 20.
     */
    static int minX, maxX;
    static Vector particles = new Vector();

    static int flashColor, flashFrames, flashDx, flashDy;

    Image enemyImage;
    Image particleImage;
    Vector enemies = new Vector();
    int floorY;
    int moveX;
    /**
     * Names the one thread that may run the loop; volatile so that run() sees a stop() or a new
     * start() made on another thread.
     */
    volatile Thread thread;

    public GameCanvas() throws IOException {
        this.enemyImage = Image.createImage("/enemies.png");
        this.particleImage = Image.createImage("/particles.png");
        this.addCommand(new Command("Exit", Command.EXIT, 1));
        this.setCommandListener(this);

        minX = 0;
        maxX = this.getWidth();
        this.floorY = this.getHeight() - 20;
        playerX = (maxX - 20) / 2;
        playerY = 0;
        playerVy = 0;
        // the patrolling types at the edges, clear of the player's start in the middle
        byte[] types = {1, 0, 2, 3};
        // x = maxX * (2 * slot + 1) / 8 - 10 puts one enemy in each quarter of the width: a width
        // of 240 gives 20, 80, 140 and 200.
        for (int slot = 0; slot < 4; slot++) {
            // An enemy is 24 tall, so at floorY - 4 its bottom meets the screen bottom, level with
            // the bottom of a resting player.
            int y = this.floorY - 4;
            if (types[slot] == 3) {
                // y % 25 >= 12 makes type 3 swing up from here, above the floor
                y -= y % 25 < 12 ? y % 25 + 1 : 0;
            }
            this.enemies.addElement(new Enemy(maxX * (2 * slot + 1) / 8 - 10, y, types[slot], 0));
        }
    }

    public void start() {
        // Only spawns a loop when none is registered, so repeated starts keep a single loop.
        if (this.thread == null) {
            this.thread = new Thread(this);
            this.thread.start();
        }
    }

    public void pause() {
        // the game stays as it is; the next start() carries on with a new loop thread
        this.stop();
    }

    public void stop() {
        // The running loop sees this at its next check, at most one sleep later, and returns; no
        // interrupt is sent.
        this.thread = null;
    }

    public void run() {
        Thread current = Thread.currentThread();
        while (this.thread == current) {
            this.update();
            this.repaint();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    synchronized void update() {
        playerX = Math.max(minX, Math.min(maxX - 20, playerX + this.moveX));
        // Speed grows before the move: from rest at y 0, two frames give y 1 and then 3.
        playerVy++;
        playerY += playerVy;
        if (playerY >= this.floorY) {
            playerY = this.floorY;
            playerVy = 0;
        }
        // Runs backwards so that removing an element does not skip the one after it; an enemy that
        // dies in its own update is gone in the same frame.
        for (int i = this.enemies.size() - 1; i >= 0; i--) {
            Enemy enemy = (Enemy) this.enemies.elementAt(i);
            enemy.update();
            if (enemy.dead) {
                this.enemies.removeElementAt(i);
            }
        }
        for (int i = particles.size() - 1; i >= 0; i--) {
            Particle particle = (Particle) particles.elementAt(i);
            if (!particle.update() || particle.dead) {
                particles.removeElementAt(i);
            }
        }
        // Counted after the frame's update, so flash(..., 2, ...) shows in the paint before the
        // first update and in the one after it, but not after the second.
        if (flashFrames > 0) {
            flashFrames--;
        }
    }

    protected synchronized void paint(Graphics g) {
        boolean flashing = flashFrames > 0;
        g.setColor(flashing ? flashColor : 0xE0F0FF);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        // Shifts only the scene, not the background fill; it is undone at the end so the Graphics
        // origin is restored.
        if (flashing) {
            g.translate(flashDx, flashDy);
        }
        for (int i = 0; i < this.enemies.size(); i++) {
            Enemy enemy = (Enemy) this.enemies.elementAt(i);
            g.drawRegion(this.enemyImage, enemy.frameOffset, enemy.type * 48 + enemy.facing, 24, 24,
                    Sprite.TRANS_NONE, enemy.x, enemy.y, Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = (Particle) particles.elementAt(i);
            g.drawRegion(this.particleImage, particle.phase, particle.pattern, particle.width,
                    particle.height, Sprite.TRANS_NONE, particle.x, particle.y,
                    Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0x2040C0);
        g.fillRect(playerX, playerY, 20, 20);
        if (flashing) {
            g.translate(-flashDx, -flashDy);
        }
    }

    protected void keyPressed(int keyCode) {
        int action = this.getGameAction(keyCode);
        if (action == LEFT) {
            this.moveX = -4;
        } else if (action == RIGHT) {
            this.moveX = 4;
        }
    }

    protected void keyReleased(int keyCode) {
        int action = this.getGameAction(keyCode);
        // Releasing either direction stops the player, even if the other direction is still held.
        if (action == LEFT || action == RIGHT) {
            this.moveX = 0;
        }
    }

    public void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.EXIT) {
            midlet.quit();
        }
    }

    static void playSound(int id) {
        try {
            Manager.createPlayer(GameCanvas.class.getResourceAsStream("/" + id + ".wav"),
                    "audio/x-wav").start();
        } catch (Exception e) {
            // no sound device or no host: nothing plays and the game goes on
        }
    }

    static void flash(int r, int g, int b, int frames, int dx, int dy) {
        flashColor = (r << 16) | (g << 8) | b;
        flashFrames = frames;
        flashDx = dx;
        flashDy = dy;
    }
}
