/*
 * Unit tests that drive Enemy.update() directly, placing the player through GameCanvas's statics
 * and checking hits, frame offset, particles and the flash. Before each test the particles are
 * emptied, any flash is ended and the player is parked at (1000, 1000), clear of every enemy.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** Enemy's rules, with the player placed by hand in GameCanvas's statics. */
public class EnemyTest {

    @Before
    public void clear() {
        GameCanvas.particles.removeAllElements();
        GameCanvas.flashFrames = 0;
        GameCanvas.playerVy = 0;
        GameCanvas.playerX = 1000;
        GameCanvas.playerY = 1000;
    }

    @Test
    public void type0TakesTheHitOnTheUpdateAfterContact() {
        // The player square, from 110 to 130 down, overlaps the 24-tall enemy's body, which runs
        // from 100 to 124.
        Enemy enemy = new Enemy(100, 100, (byte) 0, 0);
        GameCanvas.playerX = 100;
        GameCanvas.playerY = 110;
        enemy.update();
        // Contact shows at once in frameOffset, but the hit and its particle come one update
        // later.
        assertEquals(72, enemy.frameOffset);
        assertEquals(12, enemy.hits);
        assertEquals(0, GameCanvas.particles.size());
        enemy.update();
        assertEquals(11, enemy.hits);
        Particle particle = (Particle) GameCanvas.particles.elementAt(0);
        assertEquals(92, particle.x);
        assertEquals(134, particle.y);
    }

    @Test
    public void type1And3SwingAroundTheirPlaceFromEitherSide() {
        // Starts at y 0 and at y 12, one on each side of the y % 25 < 12 split: type 3 swings down
        // to 32 from 0 and up to -20 from 12, while both types sweep x 32 either side of 100.
        for (int y = 0; y <= 12; y += 12) {
            Enemy patrol = new Enemy(100, y, (byte) 1, 0);
            Enemy flyer = new Enemy(100, y, (byte) 3, 0);
            int minX = patrol.x, maxX = patrol.x, minY = flyer.y, maxY = flyer.y;
            for (int i = 0; i < 64; i++) {
                patrol.update();
                flyer.update();
                assertEquals(patrol.dx < 0 ? 0 : 24, patrol.facing);
                assertEquals(patrol.x, flyer.x);
                assertEquals(y, patrol.y);
                minX = Math.min(minX, patrol.x);
                maxX = Math.max(maxX, patrol.x);
                minY = Math.min(minY, flyer.y);
                maxY = Math.max(maxY, flyer.y);
            }
            assertEquals(68, minX);
            assertEquals(132, maxX);
            assertEquals(y == 0 ? 0 : -20, minY);
            assertEquals(y == 0 ? 32 : 12, maxY);
        }
    }

    @Test
    public void topContactCostsAHitEachUpdateThenTopOrBodyContactKills() {
        Enemy enemy = new Enemy(100, 100, (byte) 0, 0);
        Enemy bodyHit = new Enemy(100, 100, (byte) 0, 0);
        GameCanvas.playerX = 100;
        // The player's bottom at 90 sits above the enemy's top at 100; the test counts this as top
        // contact, taking one hit per update from the 12 the enemy starts with.
        GameCanvas.playerY = 70;
        for (int i = 0; i < 12; i++) {
            enemy.update();
            bodyHit.update();
        }
        assertEquals(0, enemy.hits);
        assertFalse(enemy.dead);
        assertEquals(0, GameCanvas.particles.size());
        enemy.update();
        assertTrue(enemy.dead);
        assertEquals(4, ((Particle) GameCanvas.particles.elementAt(0)).type);
        assertEquals(1, ((Particle) GameCanvas.particles.elementAt(1)).type);
        assertEquals(5, GameCanvas.flashFrames);
        assertEquals(0, GameCanvas.flashColor);
        // below the top box, the body hit at no hits left kills as well
        GameCanvas.playerY = 110;
        // Two updates are needed, because the body hit lands one update after contact.
        bodyHit.update();
        bodyHit.update();
        assertTrue(bodyHit.dead);
    }
}
