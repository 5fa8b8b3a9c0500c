/**
 * Holds an enemy plane's position, type, hit points and hurt/dead flags, with hit points scaled by
 * the static game level at construction. dropMissile puts a new Missile in the first empty slot of
 * the shared missile array while canSpawn is set; if every slot is taken, nothing is dropped.
 */
public class Plane {
    public Plane(int x, int y, int type, GameCanvas world) {
        this.x = x;
        this.y = y;
        // Hit points, for example 50 at level 0 and 100 at level 1.
        hitPoints = 50 * (GameCanvas.level + 1);
        this.type = type;
        canSpawn = true;
        dead = false;
        hurt = false;
        this.world = world;
    }

    public int x, y;
    public int type;
    public int hitPoints;
    public boolean canSpawn;
    public boolean dead;
    public boolean hurt;
    public GameCanvas world;

    public void dropMissile() {
        if (canSpawn) {
            // Drop a missile into the first free slot
            for (int i = 0; i < GameCanvas.missileCounts[GameCanvas.level]; i++) {
                if (GameCanvas.missiles[i] != null)
                    continue;
                else {
                    // The missile starts 16 pixels below the plane's position.
                    GameCanvas.missiles[i] = new Missile(x, y + 16, world);
                    break;
                }
            }
        }
    }
}
