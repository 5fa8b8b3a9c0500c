/**
 * Runs a falling pickup one step per update: if it overlaps the cannon, it applies its effect to
 * GameCanvas static state and adds score; otherwise it drops one pixel. opened marks it as spent,
 * both after collection and once it lands at posY 166.
 */
public class PowerUp {
    public PowerUp(int posX, int posY, int type) {
        this.posX = posX;
        this.posY = posY;
        this.type = type;
        opened = false;
    }

    public void update() {
        // Collected when it touches the cannon; otherwise it keeps falling until it reaches the ground
        if ((posX >= GameCanvas.cannonX - GameCanvas.gunImages[GameCanvas.aimDirection].getWidth()) && (posX <= GameCanvas.cannonX + GameCanvas.gunImages[GameCanvas.aimDirection].getWidth())
                && (posY >= GameCanvas.cannonY - GameCanvas.gunImages[GameCanvas.aimDirection].getHeight()) && posY + 16 <= 182) {
            switch (type) {
                case 0:
                    // Heals 5 capped at 40: health 38 becomes 40, while health of 40 or more is
                    // left as is; the 10 points are added either way.
                    if (GameCanvas.health < 40)
                        GameCanvas.health = GameCanvas.health + 5 > 40 ? 40 : GameCanvas.health + 5;
                    GameCanvas.score += 10;
                    break;
                case 1:
                    GameCanvas.skillActive[0] = true;
                    GameCanvas.score += 50;
                    break;
                case 2:
                    GameCanvas.skillActive[2] = true;
                    // Clears canSpawn on every copter so dropMissile places no new missiles, and
                    // clears launched on every existing missile.
                    for (int i = 0; i < GameCanvas.copterCounts[GameCanvas.level]; i++) {
                        if (GameCanvas.copters[i] != null)
                            GameCanvas.copters[i].canSpawn = false;
                    }
                    for (int i = 0; i < GameCanvas.missileCounts[GameCanvas.level]; i++) {
                        if (GameCanvas.missiles[i] != null)
                            GameCanvas.missiles[i].launched = false;
                    }
                    GameCanvas.score += 20;
                    break;
                case 3:
                    for (int i = 0; i < GameCanvas.missileCounts[GameCanvas.level]; i++) {
                        if (GameCanvas.missiles[i] != null)
                            GameCanvas.missiles[i].exploded = true;
                    }
                    GameCanvas.score += 100;
                    break;
                case 5:
                    GameCanvas.skillActive[4] = true;
                    GameCanvas.cannonSpeed += 2;
                    GameCanvas.score += 50;
                    break;
                case 6:
                    GameCanvas.skillActive[1] = true;
                    // Two integer halvings quarter bulletPower, rounding down at each step: 10
                    // becomes 5, then 2.
                    GameCanvas.bulletPower /= 2;
                    GameCanvas.bulletPower /= 2;
                    GameCanvas.score += 50;
                    break;
                case 7:
                    GameCanvas.skillActive[3] = true;
                    // Bullet subtracts hitDamage from a copter's hitPoints on each hit, so
                    // doubling it doubles the damage per hit.
                    GameCanvas.hitDamage *= 2;
                    GameCanvas.score += 100;
                    break;
            }
            // Types without a case, such as 4, still count as collected but change nothing.
            opened = true;
        } else {
            // One pixel per update, so a pickup at posY 100 reaches posY 166 after 66 updates and
            // is marked opened on the next one.
            if (posY + 16 < 182)
                posY++;
            else
                opened = true;
        }
    }

    public boolean opened;
    public int posX, posY;
    public int type;


}
