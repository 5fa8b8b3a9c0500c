/*
 * Drives the AirAlarm MIDlet end to end inside a headless MicroEmulator and checks its menu, game
 * rules, pause handling and exit. A one-time setup starts the emulator and waits for the menu, and
 * then each test sends key presses through the emulated device. Helpers block until each key event
 * has reached the game, and `frames` steps the game by hand with an off-screen `Graphics`. The
 * tests change the shared static state and leave it for the next one, so they depend on running in
 * name order: the exit test ends the MIDlet, and only the display-free rules test follows it.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * The real MIDlet, started headless in MicroEmulator on the device in src/device. Keys go in
 * through the device's buttons, and the game's own thread plays. The game state is static, so the
 * tests share one MIDlet and run in name order. Blocks that change the state and step frames by
 * hand run on the event thread, where no paint of the host's comes between.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AirAlarmTest {

    /**
     * The MIDlet's canvas, captured once the menu shows; every test reuses it.
     */
    static GameCanvas game;
    /**
     * Off-screen 176x220 target for `frames`, so stepping a frame draws nowhere visible.
     */
    static Graphics g;
    /** Draws 99 every time: no copter drops and no power-up appears while frames are stepped. */
    static Random noLuck = new Random() {
        // Only `nextInt()` is overridden, so the game's draws must go through it for the 99 to
        // take effect; `t14` relies on the same hook.
        public int nextInt() {
            return 99;
        }
    };

    /**
     * `--appclassloader system` loads the MIDlet with the test's own class loader, so the static
     * fields the tests read are the ones the game writes.
     */
    @BeforeClass
    public static void startMidlet() {
        Headless.main(new String[] {"--device", "org/microemu/device/default/airalarm.xml",
                "--appclassloader", "system", "AirAlarm"});
        // The splash screen runs first, so `AirAlarm.game` can exist before it is shown; both
        // checks together mean the menu is on screen.
        await("the menu", () -> AirAlarm.game != null && AirAlarm.display.getCurrent() == AirAlarm.game);
        game = AirAlarm.game;
        g = Image.createImage(176, 220).getGraphics();
    }

    /**
     * Polls every 5 ms for up to 20 seconds, then fails with "no " plus the description;
     * interrupts are swallowed and polling goes on.
     */
    static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("no " + what);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
            }
        }
    }

    /** Runs on the display's event thread, between the host's paints and key events. */
    static void serially(Runnable block) {
        // The block runs on another thread, so its failure is carried back in this one-slot array
        // and rethrown here, where JUnit can see it.
        final Throwable[] thrown = new Throwable[1];
        final CountDownLatch done = new CountDownLatch(1);
        AirAlarm.display.callSerially(() -> {
            try {
                block.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
            done.countDown();
        });
        try {
            // Waits up to 20 seconds; if the block never runs, this assertion fails instead of the
            // test hanging.
            assertTrue(done.await(20, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
        }
        // Errors such as `AssertionError` are rethrown as they are, keeping their message; checked
        // and runtime exceptions are wrapped.
        if (thrown[0] instanceof Error)
            throw (Error) thrown[0];
        if (thrown[0] != null)
            throw new RuntimeException(thrown[0]);
    }

    static J2SEButton button(String name) {
        // Linear search of the device's buttons by name; an unknown name ends the test with an
        // `AssertionError` that carries that name.
        for (Enumeration e = DeviceFactory.getDevice().getButtons().elements(); e.hasMoreElements();) {
            J2SEButton b = (J2SEButton) e.nextElement();
            if (b.getName().equals(name))
                return b;
        }
        throw new AssertionError(name);
    }

    static J2SEInputMethod input() {
        return (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
    }

    /** Presses and releases a button of the device, and returns once the game has had both. */
    static void press(String name) {
        // The zero char means no typed character goes with the key; only its key code reaches the
        // canvas.
        input().buttonPressed(button(name), '\0');
        release(name);
    }

    /**
     * MicroEmulator sends a release 50 ms late from a timer of its own, so a later task on that
     * timer tells when the release is in the event queue.
     */
    static void release(String name) {
        // The emulator's private `keyReleasedDelayTimer` field is read by reflection because
        // nothing public reports when the delayed release has been sent.
        input().buttonReleased(button(name), '\0');
        final CountDownLatch sent = new CountDownLatch(1);
        try {
            Field timer = J2SEInputMethod.class.getDeclaredField("keyReleasedDelayTimer");
            timer.setAccessible(true);
            ((Timer) timer.get(input())).schedule(new TimerTask() {
                public void run() {
                    sent.countDown();
                }
            }, 51);
            assertTrue(sent.await(20, TimeUnit.SECONDS));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // The release now sits in the event queue; an empty serial call queued behind it returns
        // only after the canvas has handled it.
        serially(() -> {});
    }

    /**
     * Each direct `paint` call counts as one game frame, so the counts in the tests are exact
     * frame counts, free of the game thread's timing.
     */
    static void frames(int n) {
        for (int i = 0; i < n; i++)
            game.paint(g);
    }

    @Test
    public void t01_splashThenMenu() {
        // Only checks that the splash has run at least 15 frames and has released its logo image
        // before handing over to the menu.
        assertTrue(AirAlarm.loadingCanvas.frame >= 15);
        assertNull(AirAlarm.loadingCanvas.logoImage);
        assertTrue(GameCanvas.menuActive);
        assertEquals(0, GameCanvas.gameStarted);
        assertNotNull(GameCanvas.menuImage);
        assertNotNull(GameCanvas.gunImages[2]);
        assertNotNull(GameCanvas.backgroundImage);
    }

    @Test
    public void t02_menuSkipsItem3() {
        // Moving down from 0 goes 1, 2, 4, then wraps to 0, so the test expects item 3 never to be
        // selectable; moving up passes the same items in reverse.
        int[] down = {1, 2, 4, 0};
        for (int i = 0; i < down.length; i++) {
            press("DOWN");
            assertEquals(down[i], GameCanvas.menuSelection);
        }
        int[] up = {4, 2, 1, 0};
        for (int i = 0; i < up.length; i++) {
            press("UP");
            assertEquals(up[i], GameCanvas.menuSelection);
        }
    }

    @Test
    public void t03_aboutAndHelp() {
        press("DOWN");
        press("SELECT");
        // From item 1, SELECT opens the about screen and hides the menu; SOFT1 goes back.
        assertTrue(GameCanvas.aboutShown);
        assertFalse(GameCanvas.menuActive);
        press("SOFT1");
        assertFalse(GameCanvas.aboutShown);
        assertTrue(GameCanvas.menuActive);

        press("DOWN");
        // SOFT2 also opens a menu item here: on item 2 it shows help, starting at page 1.
        press("SOFT2");
        assertTrue(GameCanvas.helpShown);
        // Help pages stop at 3: the third DOWN leaves the page at 3 instead of wrapping. Leaving
        // help resets the page to 1.
        int[] pages = {2, 3, 3};
        for (int i = 0; i < pages.length; i++) {
            press("DOWN");
            assertEquals(pages[i], game.helpPage);
        }
        press("UP");
        assertEquals(2, game.helpPage);
        press("SOFT1");
        assertTrue(GameCanvas.menuActive);
        assertFalse(GameCanvas.helpShown);
        assertEquals(1, game.helpPage);
        // Two UPs from item 2 return to item 0, the position `t04` needs for SELECT to start a new
        // game.
        press("UP");
        press("UP");
        assertEquals(0, GameCanvas.menuSelection);
    }

    @Test
    public void t04_newGame() {
        press("SELECT");
        assertEquals(1, GameCanvas.gameStarted);
        assertFalse(GameCanvas.menuActive);
        assertEquals(2, GameCanvas.copters.length);
        assertEquals(5, GameCanvas.missiles.length);
        assertEquals(3, GameCanvas.bullets.length);
        assertEquals(40, GameCanvas.health);
        final Plane copter = GameCanvas.copters[0];
        final int x = copter.x;
        // Waiting for the copter's x to change shows that the game thread is playing before frames
        // are stepped by hand.
        await("copter moving", () -> copter.x != x);

        serially(() -> {
            Plane other = GameCanvas.copters[1];
            // The second copter is taken out so that only the copter under test moves during the
            // stepped frames; it is put back at the end.
            GameCanvas.copters[1] = null;
            copter.x = 1;
            copter.type = 0;
            // From x=1 facing type 0, two frames bring it to 0 and flip it to type 1. The right
            // edge is mirrored: screenWidth-11 becomes screenWidth-10, and the type goes back to
            // 0.
            frames(2);
            assertEquals(0, copter.x);
            assertEquals(1, copter.type);
            copter.x = GameCanvas.screenWidth - 11;
            frames(2);
            assertEquals(GameCanvas.screenWidth - 10, copter.x);
            assertEquals(0, copter.type);

            GameCanvas.missiles = new Missile[5];
            // Slot 0 is filled first, so the drop must go into the first free slot, 1, at the
            // copter's x and 16 below its y, and fill only that slot.
            GameCanvas.missiles[0] = new Missile(0, 0, game);
            copter.dropMissile();
            assertEquals(copter.x, GameCanvas.missiles[1].posX);
            assertEquals(copter.y + 16, GameCanvas.missiles[1].posY);
            assertNull(GameCanvas.missiles[2]);
            GameCanvas.missiles = new Missile[5];
            GameCanvas.copters[1] = other;
        });
    }

    @Test
    public void t05_aimMoveFire() {
        input().buttonPressed(button("RIGHT"), '\0');
        final int x = GameCanvas.cannonX;
        // The condition also accepts a negative x because holding RIGHT can wrap the cannon past
        // the right edge.
        await("cannon moving right", () -> GameCanvas.cannonX > x || GameCanvas.cannonX < 0);
        release("RIGHT");
        assertFalse(GameCanvas.directionHeld);
        assertEquals(2, GameCanvas.aimDirection);

        serially(() -> {
            GameCanvas.directionHeld = true;
            // Wrap-around: moving right from screenWidth-2 jumps to -32, and aiming left
            // (direction 1) from -30 jumps to screenWidth.
            GameCanvas.cannonX = GameCanvas.screenWidth - 2;
            frames(1);
            assertEquals(-32, GameCanvas.cannonX);
            GameCanvas.aimDirection = 1;
            GameCanvas.cannonX = -30;
            frames(1);
            assertEquals(GameCanvas.screenWidth, GameCanvas.cannonX);
            GameCanvas.directionHeld = false;
            GameCanvas.cannonX = 80;
            // Pausing stops the game thread from moving the bullets before their start positions
            // are read.
            game.paused = true;
        });
        press("UP");
        press("SELECT");
        press("LEFT");
        press("SELECT");
        press("RIGHT");
        press("SELECT");
        press("SELECT");
        Bullet[] bullets = GameCanvas.bullets;
        // With cannonX 80, firing up starts at (91,150) with direction 0, left at (76,166) with
        // direction 1, and right at (112,166) with direction 2. The fourth SELECT finds all three
        // slots taken.
        int[][] starts = {{91, 150, 0}, {76, 166, 1}, {112, 166, 2}};
        for (int i = 0; i < 3; i++) {
            assertEquals(starts[i][0], bullets[i].x);
            assertEquals(starts[i][1], bullets[i].y);
            assertEquals(starts[i][2], bullets[i].direction);
        }
        // The array must still be the same object after the extra shot; the next line empties it
        // for the following tests.
        assertSame(bullets, GameCanvas.bullets);
        serially(() -> GameCanvas.bullets = new Bullet[3]);
    }

    @Test
    public void t06_bullets() {
        serially(() -> {
            Plane copter = GameCanvas.copters[0];
            copter.x = 50;
            copter.y = 20;
            // At 20 hit points, one bullet of default damage takes 10. The second bullet, with
            // last argument 2, destroys the copter and also blows up the missile at (52,30),
            // bringing the score to 110.
            copter.hitPoints = 20;
            GameCanvas.score = 0;
            GameCanvas.missiles[0] = new Missile(52, 30, game);
            Bullet bullet = new Bullet(55, 30, 0, game, 0);
            bullet.update();
            assertEquals(10, copter.hitPoints);
            assertTrue(copter.hurt);
            assertTrue(bullet.finished);
            assertFalse(GameCanvas.missiles[0].exploded);
            new Bullet(55, 30, 0, game, 2).update();
            assertTrue(copter.dead);
            assertTrue(GameCanvas.missiles[0].exploded);
            assertEquals(110, GameCanvas.score);

            Missile missile = new Missile(100, 100, game);
            GameCanvas.missiles[0] = missile;
            // A sideways bullet moves 2 per update: from 92 to 90 when moving left. Against a
            // missile at (100,100), a bullet at y 100 misses and one at y 101 hits, adding 10 to
            // reach 120.
            Bullet side = new Bullet(92, 101, 1, game, 0);
            side.update();
            assertFalse(missile.exploded);
            assertEquals(90, side.x);
            new Bullet(93, 100, 2, game, 0).update();
            assertFalse(missile.exploded);
            side = new Bullet(93, 101, 2, game, 0);
            side.update();
            assertTrue(missile.exploded);
            assertTrue(side.finished);
            assertEquals(120, GameCanvas.score);

            GameCanvas.missiles[0] = null;
            // A fresh plane replaces the destroyed one, so later tests start with a live copter 0.
            GameCanvas.copters[0] = new Plane(50, 20, 0, game);
        });
    }

    @Test
    public void t07_missiles() {
        serially(() -> {
            game.paused = false;
            // With draws fixed at 99, nothing spawns to disturb the positions checked below.
            game.random = noLuck;
            GameCanvas.cannonX = 80;
            GameCanvas.aimDirection = 0;
            GameCanvas.health = 40;
            Missile missile = new Missile(20, 162, game);
            GameCanvas.missiles[0] = missile;
            frames(1);
            // The missile falls one pixel in the first frame, then stops at 164. At that height it
            // drifts right, one pixel over the next two frames.
            assertEquals(163, missile.posY);
            frames(2);
            assertEquals(164, missile.posY);
            assertEquals(21, missile.posX);
            // Moved next to the cannon at 80, the missile explodes and takes 5 health (40 to 35);
            // one frame later its slot is cleared.
            missile.posX = 48;
            frames(1);
            assertTrue(missile.exploded);
            assertEquals(35, GameCanvas.health);
            frames(1);
            assertNull(GameCanvas.missiles[0]);

            // With `skillActive[0]` set, a missile reaching the ground still explodes but costs no
            // health.
            GameCanvas.skillActive[0] = true;
            GameCanvas.missiles[0] = new Missile(100, 164, game);
            frames(1);
            assertTrue(GameCanvas.missiles[0].exploded);
            assertEquals(35, GameCanvas.health);
            GameCanvas.skillActive[0] = false;
            GameCanvas.missiles[0] = null;
            game.paused = true;
        });
    }

    @Test
    public void t08_powerUps() {
        serially(() -> {
            GameCanvas.cannonX = 80;
            GameCanvas.aimDirection = 0;
            GameCanvas.health = 38;
            GameCanvas.score = 0;
            // Each power-up is placed on the cannon at x 80, so one update collects it. Types 0 to
            // 7 each set the value asserted after them, and type 4 opens with nothing else
            // checked. Together they bring the score to 380.
            new PowerUp(80, 150, 0).update();
            assertEquals(40, GameCanvas.health);
            new PowerUp(80, 150, 1).update();
            assertTrue(GameCanvas.skillActive[0]);
            GameCanvas.missiles[0] = new Missile(30, 60, game);
            new PowerUp(80, 150, 2).update();
            assertFalse(GameCanvas.copters[0].canSpawn);
            assertFalse(GameCanvas.missiles[0].launched);
            new PowerUp(80, 150, 3).update();
            assertTrue(GameCanvas.missiles[0].exploded);
            new PowerUp(80, 150, 5).update();
            assertEquals(4, GameCanvas.cannonSpeed);
            new PowerUp(80, 150, 6).update();
            assertEquals(0, GameCanvas.bulletPower);
            new PowerUp(80, 150, 7).update();
            assertEquals(20, GameCanvas.hitDamage);
            PowerUp none = new PowerUp(80, 150, 4);
            none.update();
            assertTrue(none.opened);
            assertEquals(380, GameCanvas.score);

            // Away from the cannon, a power-up falls 164 to 165, then takes two updates for one
            // more pixel. It opens on the ground at 166 without adding any score.
            PowerUp falling = new PowerUp(10, 164, 0);
            falling.update();
            assertEquals(165, falling.posY);
            falling.update();
            falling.update();
            assertEquals(166, falling.posY);
            assertTrue(falling.opened);
            assertEquals(380, GameCanvas.score);
            GameCanvas.powerUp = new PowerUp(10, 166, 0);
            game.paused = false;
            GameCanvas.missiles[0] = null;
            GameCanvas.cannonX = 150;
            // After 199 frames the uncollected power-up is gone but the effects still hold; the
            // 200th frame ends them all at once and restores the default speed, power, damage and
            // spawning.
            frames(199);
            assertNull(GameCanvas.powerUp);
            assertTrue(GameCanvas.skillActive[4]);
            frames(1);
            for (int i = 0; i < 5; i++)
                assertFalse(GameCanvas.skillActive[i]);
            assertEquals(2, GameCanvas.cannonSpeed);
            assertEquals(1, GameCanvas.bulletPower);
            assertEquals(10, GameCanvas.hitDamage);
            assertTrue(GameCanvas.copters[0].canSpawn);
            game.paused = true;
        });
    }

    @Test
    public void t09_levelComplete() {
        serially(() -> {
            game.paused = false;
            game.random = noLuck;
            GameCanvas.score = 500;
            // With no copter left alive, the level is flagged complete on the second frame, and
            // loading begins on the third.
            GameCanvas.copters[0] = null;
            GameCanvas.copters[1].dead = true;
            frames(1);
            assertFalse(GameCanvas.levelComplete);
            frames(1);
            assertTrue(GameCanvas.levelComplete);
            frames(1);
            assertTrue(game.loading);
            // Ten frames into loading, level 1 has been set up with 2 copters, 4 bullet slots and
            // a total time of 9000. Loading lasts 100 stepped frames in all (1, 10 and 89) and
            // clears on the next; the score carries over.
            frames(10);
            assertEquals(1, GameCanvas.level);
            assertEquals(2, GameCanvas.copters.length);
            assertEquals(4, GameCanvas.bullets.length);
            assertEquals(9000, game.totalTime);
            frames(89);
            assertTrue(game.loading);
            frames(1);
            assertFalse(game.loading);
            assertEquals(500, GameCanvas.score);

            // At level 5 a cleared level is flagged complete but no loading follows.
            GameCanvas.level = 5;
            GameCanvas.copters = new Plane[4];
            frames(2);
            assertTrue(GameCanvas.levelComplete);
            assertFalse(game.loading);
        });
        // SOFT1 here returns to the menu with no game in progress, so SELECT starts again at level
        // 0.
        press("SOFT1");
        assertTrue(GameCanvas.menuActive);
        assertEquals(0, GameCanvas.gameStarted);
        press("SELECT");
        assertEquals(0, GameCanvas.level);
        assertEquals(2, GameCanvas.copters.length);
    }

    @Test
    public void t10_gameOver() {
        serially(() -> {
            GameCanvas.level = 2;
            GameCanvas.score = 70;
            // Zero health ends the game within one frame, which resets the level to 0.
            GameCanvas.health = 0;
            frames(1);
            assertEquals(0, GameCanvas.level);
        });
        // On the game-over screen SOFT2 does not pause; SOFT1 goes to the menu, and a new game
        // resets health to 40 and score to 0.
        press("SOFT2");
        assertFalse(game.paused);
        press("SOFT1");
        assertTrue(GameCanvas.menuActive);
        assertEquals(0, GameCanvas.gameStarted);
        press("SELECT");
        assertEquals(40, GameCanvas.health);
        assertEquals(0, GameCanvas.score);
        assertEquals(1, GameCanvas.gameStarted);
    }

    @Test
    public void t11_pause() {
        press("SOFT2");
        assertTrue(game.paused);
        final int frame = game.frameCounter;
        // While paused, stepped frames leave `frameCounter` unchanged; after unpausing, the game
        // thread advances it again.
        serially(() -> frames(3));
        assertEquals(frame, game.frameCounter);
        press("SOFT2");
        await("frames", () -> game.frameCounter > frame);

        // Hiding the canvas pauses the game, and showing it again keeps it paused until SOFT2 is
        // pressed.
        AirAlarm.showScreen(new Form(""));
        await("paused when hidden", () -> game.paused);
        AirAlarm.showScreen(game);
        serially(() -> {});
        assertTrue(game.paused);
        press("SOFT2");
        assertFalse(game.paused);
    }

    @Test
    public void t12_backToMenuAndContinue() {
        // The same copter object and the score of 30 must survive a trip to the menu, showing that
        // SELECT continues the game rather than starting a new one.
        final Plane copter = GameCanvas.copters[0];
        serially(() -> GameCanvas.score = 30);
        press("SOFT1");
        assertTrue(GameCanvas.menuActive);
        assertEquals(1, GameCanvas.gameStarted);
        press("SELECT");
        assertFalse(GameCanvas.menuActive);
        assertSame(copter, GameCanvas.copters[0]);
        assertEquals(30, GameCanvas.score);
    }

    @Test
    public void t13_exit() {
        final Object midlet = MIDletBridge.getCurrentMIDlet();
        press("SOFT1");
        // UP from item 0 wraps to 4, the item that ends the MIDlet.
        press("UP");
        assertEquals(4, GameCanvas.menuSelection);
        // Only a press is sent: the MIDlet ends, and `release` would then wait on an event queue
        // that may no longer be served.
        input().buttonPressed(button("SELECT"), '\0');
        await("exit", () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }

    @Test
    public void t14_rules() {
        // Runs after the MIDlet has ended and calls game methods directly, without the display or
        // event thread.
        game.random = new Random() {
            public int nextInt() {
                return -7;
            }
        };
        // A draw of -7 with bound 30 must give 23, that is -7 plus 30, which keeps the result in 0
        // to 29.
        assertEquals(23, game.randomInt(30));

        GameCanvas.level = 0;
        GameCanvas.missiles = new Missile[5];
        Plane copter = new Plane(40, 20, 0, game);
        // A plane with `canSpawn` false drops nothing, even with every slot free.
        copter.canSpawn = false;
        copter.dropMissile();
        assertNull(GameCanvas.missiles[0]);
        copter.canSpawn = true;
        for (int i = 0; i < 5; i++)
            copter.dropMissile();
        // Five drops fill all five slots; the sixth must leave every slot as it was, checked
        // element by element against a copy.
        Missile[] full = (Missile[]) GameCanvas.missiles.clone();
        copter.dropMissile();
        assertArrayEquals(full, GameCanvas.missiles);
    }
}
