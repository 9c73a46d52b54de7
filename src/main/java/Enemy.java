/**
 * Enemy with a hit counter and a frame offset that swings from minOffset to maxOffset. It reads
 * the player position and particle list from GameCanvas statics.
 */
public final class Enemy {

    /**
     * Selects both the setup in the constructor and the branch taken in update; only values 0 to 3
     * have cases.
     */
    byte type;
    int x, y;
    int hits; // contor de loviri
    int hitRange;
    int bodyHeight;
    /**
     * Added to x and y at the end of every update; only types 1 and 3 ever change them, so types 0
     * and 2 stay where they spawn.
     */
    int dx;
    int dy;
    /**
     * The per-update change to dx and dy, flipped when dx reaches plus or minus 8 (dy at 4 for
     * type 1, at 8 for type 3); it is set only for types 1 and 3, so type 1 keeps dirY at 0 and
     * never moves vertically.
     */
    int dirX;
    int dirY;
    /**
     * Signed amount that frameOffset moves per frame step; its sign flips whenever a step reaches
     * minOffset or maxOffset.
     */
    int frameStep;
    int frameOffset;
    int minOffset;
    int maxOffset;
    /**
     * Between frame steps, update counts delayTimer down from delay, so a delay of 3 means one
     * step every 4 updates.
     */
    byte delay;
    byte delayTimer;
    /**
     * 0 while dx is negative and 24 otherwise; only types 1 and 3 set it.
     */
    int facing;
    /**
     * Set to 1 by body contact and cleared by the type branch on the next update; while it is 1
     * the contact tests are skipped.
     */
    int hitFlag;
    int param;
    boolean dead;

    /**
     * The values set before the switch are defaults that each type case may overwrite; x and y are
     * the spawn point, which types 1 and 3 shift by 32.
     */
    public Enemy(int x, int y, byte type, int param) {

        this.type = type;
        this.param = param;

        this.bodyHeight = 24;
        this.hitRange = 24;

        this.x = x;
        this.y = y;
        this.dx = 0;
        this.dy = 0;
        this.delay = 3;
        this.delayTimer = 0;
        this.hitFlag = 0;
        this.dead = false;

        switch (this.type) {
            case 0:
                this.minOffset = 0;
                this.frameStep = 24;
                this.maxOffset = 48;
                this.hitFlag = 0;
                this.hits = 12;
                this.bodyHeight = 24;
                this.hitRange = 24;
                break;
            case 1:
                this.hits = 8;
                this.minOffset = 0;
                this.frameStep = 24;
                this.maxOffset = 48;
                // The spawn row picks the direction: y = 30 gives 5, so it starts at x - 32
                // heading right, while y = 40 gives 15, so it starts at x + 32 heading left.
                if (this.y % 25 < 12) {
                    this.dirX = 1;
                    this.x -= 32;
                } else {
                    this.dirX = -1;
                    this.x += 32;
                }
                break;
            case 2:
                this.minOffset = 0;
                // With step, min and max all 0, every frame step clamps frameOffset back to 0, so
                // the 24 that a hit sets lasts only until the next step.
                this.frameStep = 0;
                this.maxOffset = 0;
                this.hits = 16;
                this.bodyHeight = 24;
                this.hitRange = 24;
                break;
            case 3:
                this.hits = 8;
                this.hitRange = 20;
                this.minOffset = 0;
                this.frameStep = 24;
                this.maxOffset = 48;
                if (this.y % 25 < 12) {
                    this.dirX = 1;
                    // Steps of 2 land exactly on 8 after four updates, which the equality test in
                    // update needs to reverse dy.
                    this.dirY = 2;
                    this.x -= 32;
                } else {
                    this.dirX = -1;
                    this.dirY = -2;
                    this.x += 32;
                }
                break;
        }

        // Starting at the lower bound means the first step moves toward maxOffset.
        this.frameOffset = this.minOffset;
    }

    /**
     * The player position is read once on entry, and contact is tested against the enemy's
     * position before this update's move.
     */
    public final void update() {
        final int playerY = GameCanvas.playerY;
        final int playerX = GameCanvas.playerX;
        // The frame steps on the first update and then every 4th. With step 24 it visits 0, 24, 48,
        // 24, 0.
        if (this.delayTimer > 0) {
            this.delayTimer--;
        } else {
            this.delayTimer = this.delay;
            this.frameOffset += this.frameStep;
            // For example 24 + 24 = 48 reaches maxOffset, so the offset stays at 48 and the step
            // becomes -24.
            if (this.frameOffset >= this.maxOffset) {
                this.frameStep = -this.frameStep;
                this.frameOffset = this.maxOffset;
            } else if (this.frameOffset <= this.minOffset) {
                this.frameStep = -this.frameStep;
                this.frameOffset = this.minOffset;
            }
        }

        switch (this.type) {
            case 0:
                if (this.hitFlag == 1) {
                    this.hitFlag = 0;
                    // The flag raised the offset to 72, and a step can only clamp it to 48, so
                    // this holds on the update after contact.
                    if (this.frameOffset >= 48) {
                        GameCanvas.playSound(10);
                        GameCanvas.particles.add(new Particle(playerX - 8, playerY + 24, (byte) 2));
                        this.hits--;
                        if (this.hits <= 0) {
                            this.dead = true;
                        }
                    }
                }
                break;
            case 1:
                // dx rises by 1 per update to 8, then falls to -8 and back, giving a speed that
                // swings side to side.
                if (this.dx == 8 || this.dx == -8) {
                    this.dirX = -this.dirX;
                }
                this.dx += this.dirX;
                if (this.dy == 4 || this.dy == -4) {
                    this.dirY = -this.dirY;
                }
                this.dy += this.dirY;
                if (this.dx < 0) {
                    this.facing = 0;
                } else {
                    this.facing = 24;
                }
                // Clearing the flag here lets the contact test below set it again in the same
                // update, so sustained contact costs one hit per update.
                if (this.hitFlag == 1) {
                    this.hitFlag = 0;
                    GameCanvas.particles.add(new Particle(playerX - 8, playerY - 8, (byte) 2));
                    GameCanvas.playSound(10);
                    this.hits--;
                    if (this.hits <= 0) {
                        this.dead = true;
                    }
                }
                break;
            case 2:
                if (this.hitFlag == 1) {
                    this.hitFlag = 0;
                    this.hits--;
                    if (this.hits <= 0) {
                        this.dead = true;
                    }
                    // Type 2 adds no particle or sound; it only sets the player's vertical speed
                    // to -13 on each counted hit.
                    GameCanvas.playerVy = -13;
                    this.frameOffset = this.maxOffset + 24;
                    this.hitFlag = 0;
                }
                break;
            case 3:
                if (this.dx == 8 || this.dx == -8) {
                    this.dirX = -this.dirX;
                }
                this.dx += this.dirX;
                if (this.dy == 8 || this.dy == -8) {
                    this.dirY = -this.dirY;
                }
                this.dy += this.dirY;
                if (this.dx < 0) {
                    this.facing = 0;
                } else {
                    this.facing = 24;
                }
                if (this.hitFlag == 1) {
                    this.hitFlag = 0;
                    GameCanvas.particles.add(new Particle(playerX - 8, playerY - 8, (byte) 2));
                    GameCanvas.playSound(10);
                    this.hits--;
                    if (this.hits <= 0) {
                        this.dead = true;
                    }
                }
                break;
        }

        // Only checked while no hit is pending. Both boxes are tested in one pass, so contact with
        // playerY from y - 20 to y + 4 costs a hit here and another on the next update.
        if (this.hitFlag == 0) {
            // player overlaps the body: the hit is handled on the next update
            if (playerY + 20 >= this.y && playerY <= this.y + 20
                    && playerX + 20 >= this.x && playerX <= this.x + 20) {
                this.hitFlag = 1;
                this.frameOffset = this.maxOffset + 24;
            }
            // player touches the top: take a hit or die
            if (playerY + 20 >= this.y - 20 && playerY <= this.y + 4
                    && playerX + 20 >= this.x && playerX <= this.x + 20) {
                // Deaths in the type branches set dead without effects; only this path, reached
                // with hits already at 0, adds the burst particles and the flash.
                if (this.hits > 0) {
                    this.hits--;
                    this.frameOffset = this.maxOffset + 24;
                } else {
                    this.dead = true;
                    GameCanvas.particles.add(new Particle(this.x + 4,
                            this.y + 4, (byte) 4));
                    GameCanvas.particles.add(new Particle(this.x + 16,
                            this.y, (byte) 1));
                    GameCanvas.flash(0, 0, 0, 5, 0, 0);
                }
            }
        }

        // Movement comes after the contact tests, so the next update tests against this new
        // position.
        this.x += this.dx;
        this.y += this.dy;
    }
}
