/*
 * Tests type 7 particle motion within a play area set to 0 to 1000 through GameCanvas's statics.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ParticleTest {

    @Before
    public void playArea() {
        GameCanvas.minX = 0;
        GameCanvas.maxX = 1000;
    }

    @Test
    public void type7SlowsSidewaysWhileItFalls() {
        // y 0 sends it right and y 1 left; over ten updates the sideways steps run 6, 5, 5, 4, 4,
        // 3, 3, 2, 2, 1 while the vertical steps rise by one from -7.
        Particle right = new Particle(500, 0, (byte) 7);
        Particle left = new Particle(500, 1, (byte) 7);
        for (int i = 0; i < 10; i++) {
            right.update();
            left.update();
        }
        assertEquals(1, right.dx);
        assertEquals(-1, left.dx);
        assertEquals(2, right.dy);
        assertEquals(500 + 6 + 5 + 5 + 4 + 4 + 3 + 3 + 2 + 2 + 1, right.x);
        assertEquals(0 - 7 - 6 - 5 - 4 - 3 - 2 - 1 + 0 + 1 + 2, right.y);
    }

    @Test
    public void xIsHeldBetweenMinXAndMaxXLess16WithDxReversed() {
        // Both overshoot by one step of 6: x is held at 0 or at 1000 - 16, and dx turns around.
        Particle left = new Particle(2, 1, (byte) 7);
        left.update();
        assertEquals(0, left.x);
        assertEquals(6, left.dx);
        Particle right = new Particle(982, 0, (byte) 7);
        right.update();
        assertEquals(984, right.x);
        assertEquals(-6, right.dx);
    }
}
