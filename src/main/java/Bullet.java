/**
 * Advances one shot per update call and tests it against the static copter and missile arrays in
 * GameCanvas, damaging or destroying what it touches and adding to the static score. Direction 0
 * flies up and can hit copters and missiles; directions 1 and 2 fly left and right and hit
 * missiles only.
 */
public class Bullet {
    public Bullet(int x, int y, int direction, GameCanvas world, int level) {
        this.x = x;
        this.y = y;
        this.direction = direction;
        this.world = world;
        this.level = level;
    }

    /**
     * Collisions are tested before moving, so a shot that hits is not moved in that update; any
     * direction other than 0, 1 or 2 neither moves nor finishes the shot.
     */
    public void update() {
        switch (direction) {
            case 0:
                for (int i = 0; i < GameCanvas.copterCounts[GameCanvas.level]; i++) {
                    if ((GameCanvas.copters[i] != null))
                        if ((x >= GameCanvas.copters[i].x - 8) && (x <= GameCanvas.copters[i].x + 24)) {
                            // The window above the copter grows with the bullet's own level: level
                            // 0 reaches up to copter.y-8, level 1 up to copter.y-16.
                            if ((y >= GameCanvas.copters[i].y - (level + 1) * 8) && (y <= GameCanvas.copters[i].y + 24)) {
                                // A copter has 50 hit points at game level 0, so with
                                // hitDamage 10 it takes five hits.
                                GameCanvas.copters[i].hitPoints -= GameCanvas.hitDamage;
                                // Above level 0 the shot keeps going, so it can hit further
                                // copters and, while it still overlaps, damage the same copter
                                // again on the next update.
                                if (GameCanvas.copters[i].hitPoints <= 0) {
                                    // Scales with the game level, not the bullet's level: 100 at
                                    // game level 0, 300 at level 2.
                                    GameCanvas.score += 100 * (GameCanvas.level + 1);
                                    GameCanvas.copters[i].dead = true;
                                } else {
                                    GameCanvas.copters[i].hurt = true;
                                }
                                // Only level-0 bullets stop at the first hit
                                if (level == 0)
                                    finished = true;
                            }

                        }
                }
                // A level-0 shot that already hit a copter skips the missile checks, so it cannot
                // also destroy a missile in that update.
                if (!finished) {
                    for (int i = 0; i < GameCanvas.missileCounts[GameCanvas.level]; i++) {
                        if (GameCanvas.missiles[i] != null) {
                            if ((x >= GameCanvas.missiles[i].posX - 16) && (x <= GameCanvas.missiles[i].posX + 16)) {
                                if ((y >= GameCanvas.missiles[i].posY - 16) && (y <= GameCanvas.missiles[i].posY + 16)) {
                                    GameCanvas.missiles[i].exploded = true;
                                    if (level == 0)
                                        finished = true;
                                    GameCanvas.score += 10 * (GameCanvas.level + 1);
                                }
                            }
                        }
                    }
                }
                // A shot fired upward from y 30 finishes on its sixth move, at y 18.
                if (!finished) {
                    y -= 2;
                    if (y < 20)
                        finished = true;
                }
                break;
            case 1:
                for (int i = 0; i < GameCanvas.missileCounts[GameCanvas.level]; i++) {
                    if (GameCanvas.missiles[i] != null) {
                        // Bounds are strict and widen only leftward with the bullet level: at
                        // level 0, x must lie between posX-8 and posX+16 and y between posY and
                        // posY+16, with the ends excluded.
                        if ((x > GameCanvas.missiles[i].posX - 8 * (level + 1)) && (x < (GameCanvas.missiles[i].posX + 16))) {
                            if ((y > GameCanvas.missiles[i].posY) && (y < (GameCanvas.missiles[i].posY + 16))) {
                                GameCanvas.missiles[i].exploded = true;
                                if (level == 0)
                                    finished = true;
                                GameCanvas.score += 10 * (GameCanvas.level + 1);
                            }
                        }
                    }
                }
                if (!finished) {
                    x -= 2;
                    if (x < 0)
                        finished = true;
                }
                break;
            case 2:
                for (int i = 0; i < GameCanvas.missileCounts[GameCanvas.level]; i++) {
                    if (GameCanvas.missiles[i] != null) {
                        if ((x > GameCanvas.missiles[i].posX - 8 * (level + 1)) && (x < (GameCanvas.missiles[i].posX + 16))) {
                            if ((y > GameCanvas.missiles[i].posY) && (y < (GameCanvas.missiles[i].posY + 16))) {
                                GameCanvas.missiles[i].exploded = true;
                                if (level == 0)
                                    finished = true;
                                GameCanvas.score += 10 * (GameCanvas.level + 1);
                            }
                        }
                    }
                }
                if (!finished) {
                    x += 2;
                    if (x > GameCanvas.screenWidth)
                        finished = true;
                }
                break;

        }
    }

    public boolean finished;
    public int x, y;
    public int direction;
    /**
     * Bullet level, separate from the game's GameCanvas.level; it widens hit windows and keeps
     * shots above level 0 going after a hit.
     */
    public int level;
    public GameCanvas world;
}
