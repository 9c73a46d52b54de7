/**
 * Short-lived effect sprites, each set up by its type with a size, pattern, phase schedule and
 * velocity. update is meant to run once per frame: it counts frameTimer down and, at zero, reloads
 * it from frameDelay, advances phase by phaseStep and decides by type whether the particle is
 * finished. It then moves the particle and bounces it off the horizontal bounds held in
 * GameCanvas; types 0 and 4 return false when they end, while types 1 and 7 only set dead.
 */
public final class Particle {

    public int x;
    public int y;
    public int dx;
    public int dy;
    
    public int width;
    public int height;
    
    public byte frameTimer;
    public byte frameDelay;
    public byte phase;
    public byte phaseStep;
    public int pattern;
    public boolean dead;

    // types 2, 3, 5 and 6 behave like type 1 once set up
    public int type;

    public Particle(int x, int y, byte type) {
        this.x = x;
        this.y = y;
        this.width = 16;
        this.height = 16;
        this.type = type;
        this.dy = 0;
        this.dx = 0;
        this.frameDelay = 3;
        // Every type starts the first step on the 3rd update unless it overrides this, including
        // type 4, whose later steps wait 5 updates.
        this.frameTimer = 3;
        this.phaseStep = 16;
        
        switch (this.type) {
            case 0:
                this.width = 16;
                this.height = 16;
                this.frameDelay = 3;
                this.phase = 0;
                this.phaseStep = 16;
                this.pattern = 0;
                break;
            case 1:
                this.width = 15;
                this.height = 8;
                // A timer of 10 means the dead flag is set on the 10th update.
                this.frameTimer = 10;
                this.phase = 0;
                this.phaseStep = 0;
                this.pattern = 16;
                this.dy = -4;
                break;
            case 2:
                this.width = 32;
                this.height = 16;
                this.frameTimer = 10;
                this.phase = 64;
                this.phaseStep = 0;
                this.pattern = 0;
                this.dy = 2;
                // The type is rewritten so that update handles it as type 1; unlike type 1, it
                // drifts down at 2 instead of rising at 4.
                this.type = 1;
                break;
            case 3:
                this.width = 32;
                this.height = 16;
                this.frameTimer = 10;
                this.phase = 64;
                this.phaseStep = 0;
                this.pattern = 16;
                this.dy = 2;
                this.type = 1;
                break;
            case 4:
                this.width = 16;
                this.height = 16;
                // phase goes 16 to 32 on update 3, 48 on update 8 and 64 on update 13, which ends
                // the particle.
                this.frameDelay = 5;
                this.phase = 16;
                this.phaseStep = 16;
                this.pattern = 16;
                this.dy = +4;
                break;
            case 5:
                this.width = 15;
                this.height = 8;
                this.frameTimer = 10;
                this.phase = 0;
                this.phaseStep = 0;
                this.pattern = 24;
                this.dy = -4;
                this.type = 1;
                break;
            case 6:
                this.width = 16;
                this.height = 8;
                this.frameTimer = 10;
                this.phase = 0;
                this.phaseStep = 0;
                this.pattern = 32;
                this.dy = -4;
                this.type = 1;
                break;
            case 7:
                this.width = 8;
                this.height = 8;
                this.frameTimer = 10;
                this.phase = 16;
                this.phaseStep = 0;
                this.pattern = 32;
                this.dy = -8;
                // y parity picks the horizontal direction: even y sends it right at 6, odd y sends
                // it left.
                if (this.y % 2 == 0) {
                    this.dx = 6;
                } else {
                    this.dx = -6;
                }
                break;
        }
        this.dead = false;
    }

    /**
     * Returns false only when type 0 or 4 expires; types 1 and 7 set dead but still move that
     * update and return true.
     */
    public final boolean update() {
        this.frameTimer--;
        if (this.frameTimer == 0) {
            this.frameTimer = this.frameDelay;
            this.phase += this.phaseStep;

            switch (this.type) {
                case 0:
                    // For type 0, phase reaches 16, 32, 48 and 64 on updates 3, 6, 9 and 12, so
                    // the 12th update returns false.
                    if (this.phase > 48) {
                        this.dead = true;
                        return false;
                    }
                    break;
                case 1:
                    this.dead = true;
                    break;
                case 4:
                    if (this.phase > 48) {
                        this.dead = true;
                        return false;
                    }
                    break;
                case 7:
                    this.dead = true;
                    break;
            }
        }
        if (this.type == 7) {
            // dy rises by one per update up to 8, and dx shrinks toward 0 whenever dy is even,
            // negative values included. Over its ten updates dy runs from -7 to 2, and the even
            // values -6, -4, -2, 0 and 2 take dx from 6 down to 1 unless a wall flips it.
            if (this.dy < 8) {
                this.dy++;
            }
            if (this.dy % 2 == 0) {
                if (this.dx > 0) {
                    this.dx -= 1;
                } else {
                    if (this.dx < 0) {
                        this.dx += 1;
                    }
                }
            }
        }

        this.x += this.dx;
        this.y += this.dy;

        // Keeps x within minX to maxX - 16 and reverses dx on contact; y has no bounds.
        if (this.x < GameCanvas.minX) {
            this.x = GameCanvas.minX;
            this.dx = -this.dx;
        }
        if (this.x > GameCanvas.maxX - 16) {
            this.x = GameCanvas.maxX - 16;
            this.dx = -this.dx;
        }

        return true;
    }
}
