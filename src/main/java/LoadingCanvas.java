/*
 * Shows a splash sequence centred on a 176x208 canvas before the game starts: run advances frame
 * about every 80 ms and loads the game's images and background at frame 2, and paint picks an
 * image for the current frame. Frames below 5 show the logo, 5 to 9 the brand image and 10 to 14
 * the cover, and a paint at frame 15 or later calls dispose, which starts the game.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingCanvas extends Canvas implements Runnable {
    public LoadingCanvas(AirAlarm owner) {
        this.owner = owner;
        frame = 0;
        try {
            logoImage = Image.createImage("/Loading/com.png");
            coverImage = Image.createImage("/Loading/cover.png");
            brandImage = Image.createImage("/Loading/qdlogo.png");
        } catch (Exception e) {
        }

    }

    public void dispose() {
        owner.startGame();
        coverImage = null;
        logoImage = null;
        System.gc();
    }

    public void loadGameImages() {
        GameCanvas.loadImages();
        GameCanvas.loadBackground();
    }

    public void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, 176, 208);
        if (frame < 5) {
            g.drawImage(logoImage, 88 - logoImage.getWidth() / 2, 104 - logoImage.getHeight() / 2, 0);
        } else if (frame < 10) {
            logoImage = null;
            g.drawImage(brandImage, 88 - brandImage.getWidth() / 2, 104 - brandImage.getHeight() / 2, 0);
        } else if (frame < 15) {
            brandImage = null;
            g.drawImage(coverImage, 88 - coverImage.getWidth() / 2, 104 - coverImage.getHeight() / 2, 0);
        } else {
            dispose();
        }

    }

    public void run() {
        while (true) {
            try {
                synchronized (this) {
                    frame++;
                    if (frame > 15)
                        break;
                    if (frame == 2)
                        loadGameImages();
                    repaint();
                    // wait needs this object's monitor, hence the synchronized block; it also
                    // paces the loop, and a caught exception just lets the loop continue.
                    wait(80);
                }
            } catch (Exception e) {
            }
        }

    }

    int frame;
    AirAlarm owner;
    Image coverImage;
    Image logoImage;
    Image brandImage;

}
