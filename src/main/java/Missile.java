/**
 * Holds one missile's position and its launched and exploded flags, which GameCanvas.paint moves
 * and clears.
 */
public class Missile {
    public int posX,posY;
    public boolean launched, exploded;
    public GameCanvas owner;

    public Missile(int x, int y, GameCanvas canvas){
        posX=x;
        posY=y;
        launched = true;
        exploded = false;
        owner = canvas;
    }
}
