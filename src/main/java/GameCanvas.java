/*
 * Runs a menu-driven shooter on one full-screen canvas, where a cannon at the bottom fires at
 * copters while dodging falling missiles. run repaints every frameDelay ms, and paint both draws
 * and advances the game by one step per frame. paint picks its screen from flags in a fixed order:
 * menuActive, aboutShown, helpShown, levelComplete, loading, then health above zero, with game
 * over last. keyPressed and keyReleased set the flags paint reads, such as menuSelection,
 * aimDirection, directionHeld and paused. Most state is static, and the per-level tables are
 * indexed by level 0 to 5. initLevel starts a fresh game at level 0, and the loading screen moves
 * play on to the next level.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

public class GameCanvas extends Canvas implements Runnable {

    public static boolean running;
    /**
     * Fixed at 176 by 204 in initLevel rather than read from the canvas.
     */
    public static int screenWidth, screenHeight;//屏幕的宽和高
    /**
     * Milliseconds run waits per pass. It also turns skill frame counts into seconds: 8 seconds is
     * 200 frames at 40 ms.
     */
    int frameDelay = 40;
    /**
     * Ranges 0 to 5 and indexes every per-level array, while level/2 picks the background and
     * missile image 0 to 2.
     */
    public static int level = 0;//当前关卡
    public static int score;//分数
    /**
     * Ranges 0 to 4, but UP and DOWN skip 3, so keys never select the sound toggle.
     */
    public static int menuSelection;
    public static boolean menuActive;
    public static boolean aboutShown;
    public static boolean helpShown;
    int helpPage = 1;
    public static boolean levelComplete;
    boolean paused;
    boolean loading;
    int levelBannerTime;
    /**
     * Starts at 40 and loses 5 per missile hit. The bar is health*2 pixels wide, so it is 80 when
     * full.
     */
    public static int health;
    public Random random;
    public static boolean alarmActive;
    /**
     * One flag per skill 0 to 4, with powerTimers counting the frames each has been active.
     */
    public static boolean skillActive[];
    public int powerTimers[];
    public static int bulletPower;
    public Font font,smallFont;
    AirAlarm midlet;
    public Graphics graphicsContext;
    /**
     * cannonX wraps between -32 and screenWidth while the cannon moves.
     */
    public static int cannonX, cannonY, cannonSpeed;
    public static boolean directionHeld;
    public static boolean ready;
    /**
     * 0 aims up, 1 left and 2 right. It also indexes gunImages.
     */
    public static byte aimDirection;
    public static int scrollOffset;
    public static Image backgroundImage;

    public static int[] missileCounts;
    /**
     * Starts at 10 and is halved when skill 3 expires.
     */
    public static int hitDamage;

    public static Image copterImage;
    public static Image bulletImage;
    public static Image[] skillIcons;
    public static Image toolImage;
    public static Image explosionImage;
    public static Image explosionSmallImage;
    public static Image[] missileImages;
    public static Image[] gunImages;
    public static Image flashImage;
    public static Image gameOverImage;
    public static Image winImage;
    public static Image cloudImage;
    public static Image menuImage;

    public static int soundOn;

    public static Timer timer;

    /**
     * Fixed slots sized by bulletCounts[level], where a null slot is free.
     */
    public static Bullet bullets[];
    public static Plane copters[];
    public static int targetSpeed;
    public static PowerUp powerUp;
    /**
     * Frames between drop checks per level. Smaller values mean more frequent drops.
     */
    public static int[] dropIntervals;
    public static int[] copterCounts;//每关吊机数目
    
    public static int[] targetSpeeds;
    public static int[] bulletPowers;
    public static Missile missiles[];
    public static int[] powerLimits;
    public static int[] bulletCounts;
    public static boolean bonusActive;
    /**
     * 0 means the next Start calls initLevel, and 1 means Start resumes the current game.
     */
    public static int gameStarted;
    /**
     * explosionPending draws the cannon explosion for exactly one frame after a hit.
     */
    public static boolean cannonHit,explosionPending;      
    /**
     * timeLeft counts down one per played frame from 6000+level*3000, totalTime scales the time
     * bar, and loadProgress counts loading-screen frames.
     */
    int timeLeft,totalTime,loadProgress;//游戏时间剩余
    /**
     * Counts played frames, wrapping from 10000 back to 1. Drops and power-up spawns use it modulo
     * their intervals.
     */
    int frameCounter;
    Command selectCommand, backCommand, nextCommand;
    /**
     * initLevel runs here, so a new canvas is already a fresh level 0 game.
     */
    public GameCanvas(AirAlarm mi)
    {
        super();
        midlet = mi;
        setFullScreenMode(true);
        initLevel();        
    }   

    /**
     * leftSoftKey is true only from the left soft key, and only that key leads back to the menu
     * from play.
     */
    public void handleAction(boolean leftSoftKey)
    {
        // In the menu every action applies to the highlighted item.
        if(menuActive)
        {
            switch(menuSelection)
            {
                case 0://开始游戏
                    // Only a game marked not started is reset, so Start from the menu during play
                    // resumes it.
                    if(gameStarted==0)
                        initLevel();
                    gameStarted=1;
                    menuActive=false;
                    paused=false;
                break;
                case 1:
                    // State 3 marks the about or help screen. keyPressed sets it back to 1 on
                    // leaving.
                    midlet.state=3;
                    aboutShown=true;
                    menuActive=false;
                break;
                case 2:
                    midlet.state=3;
                    helpShown=true;
                    menuActive=false;
                break;
                case 3:
                    soundOn=soundOn==0?1:0;
                break;
                case 4:
                    midlet.exitApp();
                    break;
            }

        }
        else if(!aboutShown&&!helpShown&&leftSoftKey)
        {            
            // After game over or after clearing level 5, going to the menu clears gameStarted, so
            // the next Start begins anew through initLevel.
            if(health==0||(levelComplete&&level==5))
                gameStarted=0;
            menuActive=true;
        }
    }

    public void clearScreen(Graphics g)
    {
        g.setColor(0);
        // Always clears 209 rows, whatever screenHeight holds.
        g.fillRect(0, 0, screenWidth, 209);
    }

    public static void loadBackground()
    {
     try {
         // level/2 maps levels 0 and 1 to bg0, 2 and 3 to bg1, and 4 and 5 to bg2. If the load
         // fails, the previous image stays.
         backgroundImage = Image.createImage("/bg" + (level / 2) + ".png");
      } catch (IOException ioe) {}
    }

    /**
     * gunImages is indexed by aimDirection 0..2 and missileImages by level/2. A failed load skips
     * every later load, so those images stay null.
     */
    public static void loadImages()
    {
        try
        {
            skillIcons = new Image[5];
            missileImages = new Image[3];
            gunImages = new Image[3];
            for(int i=0; i<5; i++)
                skillIcons[i] = Image.createImage("/skillpic"+i+".png");

            toolImage = Image.createImage("/toolpic.png");
            for(int i=0; i<3; i++)
            {
                gunImages[i] = Image.createImage("/gun"+i+".png");
                // File names count from 1 while the array counts from 0, so levels 0 and 1 draw
                // sbpic1.
                missileImages[i] = Image.createImage("/sbpic"+(i+1)+".png");
            }

            copterImage = Image.createImage("/copter.png");
            bulletImage = Image.createImage("/bomb.png");
            explosionImage = Image.createImage("/explode.png");
            explosionSmallImage = Image.createImage("/explode1.png");
            gameOverImage = Image.createImage("/Gameover.png");
            winImage = Image.createImage("/win.png");
            menuImage = Image.createImage("/menu.png");
        }
        catch(IOException e){System.err.println("ft");}

    }

    /**
     * Resets the whole game to level 0. level is zeroed before timeLeft, so timeLeft starts at
     * 6000 frames, about 240 s at 40 ms each.
     */
    void initLevel()
    {
        score = 0;
        level = 0;
        loadBackground();
        levelBannerTime = 20;
        hitDamage = 10;
        timeLeft = 6000 + level *3000;
        totalTime = timeLeft;
        screenWidth = 176;
        screenHeight = 204;
        skillActive = new boolean[5];
        for(int i=0; i<5; i++)
            skillActive[i] = false;
        powerLimits = new int[]{3,3,2,2,1,1};
        bulletPowers = new int[6];
        targetSpeeds = new int[6];
        for(int i=0; i<6; i++)
        {
            // i/2 gives bullet powers 1,1,2,2,3,3, and targetSpeeds run 3 to 8.
            bulletPowers[i] = 1 + (i/2);
            targetSpeeds[i] = 3 + i;
        }
        // initLevel can run again for each fresh game, so the commands are built only the first
        // time.
        if(selectCommand ==null)
        {
            selectCommand = new Command("选择",  Command.OK,  0);
            backCommand = new Command("返回", Command.OK,  0);
            nextCommand = new Command("下一关", Command.BACK, 0);
        }
        copterCounts = new int[]{2,2,3,3,4,4};
        missileCounts = new int[]{5,5,6,6,7,7};
        bulletCounts = new int[]{3,4,5,6,7,8};
        dropIntervals = new int[]{80, 70, 60, 50,40,30};
        powerTimers = new int[]{0,0,0,0,0};
        random = new Random();
        health = 40;
        ready = true;
        // With the fixed screen this puts the cannon at x 88, y 154.
        cannonX = screenWidth / 2;
        cannonY = screenHeight - 50;
        aimDirection = 0;
        cannonSpeed = 2;
        soundOn = 1;
        alarmActive = false;
        running = true;
        cannonHit=false;
        explosionPending=false;
        bonusActive=false;
        levelComplete=false;
        bulletPower=bulletPowers[level];
        targetSpeed=targetSpeeds[level];
        copters = new Plane[copterCounts[level]];
        for(int i=0; i<copterCounts[level]; i++)
            copters[i] = new Plane(randomInt((i+1)*30)+i*30, 20, randomInt(2), this);

        missiles = null;
        // All missile slots start empty.
        missiles = new Missile[missileCounts[level]];

        bullets=new Bullet[bulletCounts[level]];
    }

    public void hideNotify(){
     // showNotify does not clear paused, so play stays paused until the pause key is pressed.
     paused = true;
    }

 /**
  * Called when a key is pressed.
  * <p>
  * Use with key codes only
  *
  * @param    keyCode  the key code of the key that was pressed
  */
    public void keyPressed(int keyCode)
    {
        // left soft key
        if((keyCode==-21||keyCode==21)&&!menuActive)
        {
            // In play this asks handleAction to go to the menu. On the about or help screen it
            // returns to the menu and resets help to page 1.
            if(!aboutShown&&!helpShown)
                handleAction(true);
            else
            {
                aboutShown = false;
                helpShown = false;
                menuActive = true;
                midlet.state=1;
                helpPage = 1;
            }
            return;
        }
        if(keyCode==-22||keyCode==22)
        {
            // Outside the menu this key toggles pause, but only while health is above zero, so the
            // game-over screen cannot be paused. In the menu it selects.
            if(!menuActive)
            {
                if(health>0)
                    paused=!paused;
            }
            else
                handleAction(false);
            return;
        }
     // Every other key is read by its game action, so arrow keys and their mapped number keys act
     // alike.
     switch(getGameAction(keyCode)){
     case UP:
     if(menuActive)
     {
        // Moving up wraps from 0 to 4 and jumps over 3: from 4 it goes 4, 2, 1, 0, 4.
        menuSelection--;
        if(menuSelection<0)
            menuSelection=4;
        if(menuSelection==3)
            menuSelection=2;
     }
     else if(helpShown&&keyCode!=KEY_NUM2)
     {
        if(helpPage>1)helpPage--;
     }
     else
     {
        // Aiming up marks the key held, but only directions 1 and 2 move the cannon.
        directionHeld = true;
        aimDirection = 0;
     }break;
     case LEFT:
     if(!menuActive)
     {
        directionHeld = true;
        aimDirection = 1;
      }
      break;
     case RIGHT:
     if(!menuActive)
     {
        directionHeld = true;
        aimDirection = 2;
     }break;
     case DOWN:
     if(menuActive)
     {
        // Moving down wraps from 4 to 0 and jumps over 3: from 0 it goes 0, 1, 2, 4, 0.
        menuSelection++;
        if(menuSelection>4)
            menuSelection=0;
        if(menuSelection==3)
            menuSelection=4;
     }
     else if(helpShown&&keyCode!=KEY_NUM8)
     {
        if(helpPage<3)helpPage++;
     }          
     break;
     case FIRE:
     if(!menuActive)
     {
         // Fires into the first free slot only. When all bulletCounts[level] slots are in use, the
         // press is ignored.
         for(int i=0; i<bulletCounts[level]; i++)
         {
            if(bullets[i] == null)
            {                    
                // The spawn offset follows the aim: up starts at (cannonX+11, cannonY-4), left at
                // (cannonX-4, cannonY+12) and right at (cannonX+32, cannonY+12).
                switch(aimDirection)
                {
                    case 0:
                    bullets[i] = new Bullet(cannonX + 11, cannonY - 4, aimDirection,this, 0);
                    break;
                    case 1:
                    bullets[i] = new Bullet(cannonX -4, cannonY + 12, aimDirection,this, 0);
                    break;
                    case 2:
                    bullets[i] = new Bullet(cannonX +32, cannonY + 12, aimDirection,this, 0);
                }
                break;
           }
        }
     }
     else
        handleAction(false);
     break;
     }
    }

    public void keyReleased(int keyCode)
    {
        // Releasing any of the three directions stops movement, even while another direction key
        // is still down.
        if(menuActive)
            return;
        switch(getGameAction(keyCode))
        {
            case UP:
                directionHeld = false;
                break;
            case LEFT:
                directionHeld = false;
                break;
            case RIGHT:
                directionHeld = false;
                break;

        }
    }

    public void paint(Graphics g) {

        // Item 3 is never drawn. The first label changes with gameStarted, and the selected item
        // is yellow.
        if(menuActive)
        {
            clearScreen(g);
            g.drawImage(menuImage, 0, 0, 0);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            if(menuSelection==0)
                g.setColor(0xffff00);
            else
                g.setColor(0xffffff);
            if(gameStarted==0)
                g.drawString("开始游戏", screenWidth/2, 70, Graphics.TOP|Graphics.HCENTER);
            else
                g.drawString("继续游戏", screenWidth/2, 70, Graphics.TOP|Graphics.HCENTER);
            
            if(menuSelection==1)
                g.setColor(0xffff00);
            else
                g.setColor(0xffffff);
            g.drawString("关于游戏", screenWidth/2, 90, Graphics.TOP|Graphics.HCENTER);

            if(menuSelection==2)
                g.setColor(0xffff00);
            else
                g.setColor(0xffffff);                
            g.drawString("游戏帮助", screenWidth/2, 110, Graphics.TOP|Graphics.HCENTER);

            if(menuSelection==4)
                g.setColor(0xffff00);
            else
                g.setColor(0xffffff);
                
            g.drawString("退出游戏", screenWidth/2, 130, Graphics.TOP|Graphics.HCENTER);

        }
        else if(aboutShown)
        {
            clearScreen(g);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            g.setColor(0xffffff);
            g.drawString("发行商：示例发行商(Example)", 5, 30, 0);
            g.drawString("客服电话:010-00000000", 5, 50, 0);
            g.drawString("010-00000000", 5, 70, 0);
            g.drawString("客服E-MAIL:", 5, 90, 0);
            g.drawString("service@publisher.example", 5, 110, 0);
            g.drawString("内容提供：示例工作室", 5, 130, 0);
        }

        else if(helpShown)
        {
            clearScreen(g);
            g.setColor(0xffffff);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            if(helpPage==1)
            {
                g.drawString("2200年，不知名的宇宙生", 0, 30, 0);
                g.drawString("物开始疯狂进攻地球，这", 0, 50, 0);
                g.drawString("种生物会释放出无数高速", 0, 70, 0);
                g.drawString("自爆的机器人，作为地球", 0, 90, 0);
                g.drawString("守军指挥官的你手中只剩", 0, 110, 0);
                g.drawString("下一架中子炮，你能保护", 0, 130, 0);
                g.drawString("我们的家园吗", 0, 150, 0);
                g.drawString("按键说明:", 0, 170, 0);
            }
            else if(helpPage==2)
            {
                g.drawString("左软键：选择/在游戏中", 0, 30, 0);
                g.drawString("返回主菜单", 10, 50, 0);
                g.drawString("右软键：在游戏中暂停/", 0, 70, 0);
                g.drawString("继续/在帮助和关于画", 0, 90, 0);            
                g.drawString("面里返回主菜单", 0, 110, 0);
                g.drawString("中键/5键：发射子弹", 0, 130, 0);
                g.drawString("方向键上/2键：向上瞄准", 0, 150, 0);
            }
            else
            {
                g.drawString("方向键左/4键：向左瞄准", 0, 30, 0);
                g.drawString("/向左移动", 0, 50, 0);
                g.drawString("方向键右/6键：向右瞄准", 0, 70, 0);
                g.drawString("/向右移动", 10, 90, 0);
                g.drawString("游戏中还有不少道具等着", 0, 110, 0);
                g.drawString("你去发现哟", 10, 130, 0);
            }
            g.drawString("按方向键翻页", 0, 180, 0);

        }
        else if(levelComplete)
        {
            // After level 5 the win image stays up until the player leaves. Otherwise this paint
            // only switches to the loading screen and draws nothing.
            if(level==5)
            {
                g.drawImage(winImage, 0, 0, 0);
                return;
            }

            loading=true;
            levelComplete=false;

        }

        else if(loading)
        {                   
            clearScreen(g);
            // loadProgress also sets the red bar width in pixels, so the bar fills its 100-pixel
            // outline over 100 frames.
            loadProgress++;
            g.setColor(0xff0000);
            g.fillRect(screenWidth/2-50, screenHeight/2,loadProgress, 10);
            g.setColor(0xffffff);
            g.drawRect(screenWidth/2-50, screenHeight/2,100, 10);

            try{
            // The image is loaded again every frame and drawn riding the end of the bar. A failed
            // load just skips it.
            Image load = Image.createImage("/load.png");
            g.drawImage(load, screenWidth/2-50+loadProgress, screenHeight/2-20, 0);
            }
            catch(Exception e){}

            g.setColor(0xffffff);
            g.drawString("正在载入下一关", 10, screenHeight-30, 0);
            if(loadProgress==5)
            {
                // level advances at frame 5, before the reset at frame 10, so the reset reads the
                // new level's tables.
                level++;
                loadBackground();
            }
            else if(loadProgress==10)
            {            
                // reset the playfield for the next level
                timeLeft = 6000 + level *3000;
                totalTime = timeLeft;
                // A skill still running ends here: 3 and 4 are undone as on expiry, and 1 and 2
                // end with the new level's values and craft below.
                if(skillActive[3])
                    hitDamage /= 2;
                if(skillActive[4])
                    cannonSpeed -= 2;
                for(int i=0; i<5; i++)
                {
                    skillActive[i] = false;
                    powerTimers[i] = 0;
                }
                // Health is restored in full for each new level.
                health = 40;            
                levelBannerTime = 20;
                ready = true;                         
                cannonX = screenWidth/2;
                cannonY = screenHeight-50;
                aimDirection=0;
                cannonHit=false;
                explosionPending=false;
                bonusActive=false;                      
                levelComplete=false;
                bulletPower=bulletPowers[level];
                targetSpeed=targetSpeeds[level];
                copters = null;
                // Arrays are rebuilt because their sizes change with the level.
                copters = new Plane[copterCounts[level]];
                for(int i=0; i<copterCounts[level]; i++)
                    copters[i] = new Plane(randomInt((i+1)*30)+i*30, 20, randomInt(2), this);
                missiles = null;
                missiles = new Missile[missileCounts[level]];
                powerUp = null;
                bullets = null;
                bullets = new Bullet[bulletCounts[level]];
            }
            else if(loadProgress == 100)
            {
                // Play resumes on the next paint, with levelBannerTime already set to show the new
                // level's banner.
                loading = false;
                loadProgress = 0;
            }
            return;
        }

        else if(health>0)
        {
            // The pause box is drawn over the last frame without clearing it, and nothing advances
            // while paused.
            if(paused)
            {
                g.setColor(0x000000);
                g.fillRect(screenWidth/2-40, screenHeight/2-15,80, 60);
                g.setColor(0xffffff);
                g.drawString("暂停中", screenWidth/2, screenHeight/2, Graphics.TOP|Graphics.HCENTER);
                g.drawRect(screenWidth/2-40, screenHeight/2-15, 80, 60);
                return;
            }

            clearScreen(g);
            frameCounter++;
            // timeLeft and frameCounter advance only on frames that are played.
            timeLeft--;
            if(frameCounter == 10000)
                frameCounter = 1;

            g.drawImage(backgroundImage, 0, 0, 0);                    
            g.setColor(0x000000);
            g.fillRect(0, 0, screenWidth, 20);
            //timer
            g.setColor(0xffffff);
            g.fillRect(5, screenHeight-8, 80, 7);

            g.setColor(0x00ff00);
            g.fillRect(5, screenHeight-4, health*2, 3);
            g.setColor(0xffffff);
            g.drawRect(5, screenHeight-4, 80, 3);

            g.setColor(0x0000ff);
            // Multiplying before dividing keeps the width exact. For example, 3000 of 6000 frames
            // left draws 40 of 80 pixels, and even 21000*80 fits in an int.
            g.fillRect(5, screenHeight-8, timeLeft*80/totalTime, 4);
            g.setColor(0xffffff);
            g.drawRect(5, screenHeight-8, 80, 4);

            // level banner
            g.setColor(0xffffff);
            // The banner counts down from 20, so it shows for 20 played frames.
            if(levelBannerTime > 0)
            {
                levelBannerTime--;

                g.setColor(0x000000);
                g.fillRect(screenWidth/2-20, screenHeight/2-5, 40, 30);
                g.setColor(0xffffff);
                g.drawString("第"+(level+1)+"关", screenWidth/2, screenHeight/2, Graphics.TOP|Graphics.HCENTER);
                g.drawRect(screenWidth/2-20, screenHeight/2-5,40,30);
            }
            //score
            g.setColor(0xffffff);
            g.drawString("分数:"+String.valueOf(score), 0, 0, 0);

            for(int i=0; i<5; i++)
            {
                if(skillActive[i])
                {
                    powerTimers[i] += 1;
                    // For example, a skill started at frame 0 ends when powerTimers reaches 200,
                    // since 200*40/1000 is 8. Active skills draw their icons at x 70+8*i.
                    if(powerTimers[i]*frameDelay/1000 >= 8)
                    {
                        powerTimers[i] = 0;
                        skillActive[i] = false;
                        // On expiry skill 1 restores the level's bulletPower and targetSpeed,
                        // skill 2 sets canSpawn and launched back to true, skill 3 halves
                        // hitDamage, and skill 4 lowers cannonSpeed by 2. Skill 0 has no expiry
                        // action and blocks missile damage while active.
                        switch(i)
                        {
                            case 1:
                                bulletPower =bulletPowers[level];
                                targetSpeed =targetSpeeds[level];
                                break;
                            case 2:
                                for(int k=0; k<copterCounts[level]; k++)
                                {
                                    if(copters[k] != null)
                                        copters[k].canSpawn = true;
                                }
                                for(int k=0; k<missileCounts[level]; k++)
                                {
                                    if(missiles[k] != null)
                                        missiles[k].launched=true;
                                }
                                break;
                            case 3:
                                hitDamage /= 2;
                                break;
                            case 4:
                                cannonSpeed -= 2;
                                break;
                        }
                    }
                    g.drawImage(skillIcons[i], 70+8*i, 0, 0);
                }
            }
            // The level counts as complete until some copter slot is still non-null. A dead copter
            // shows its explosion for one frame before its slot is freed, so completion shows on a
            // later frame.
            levelComplete=true;
            for(int i=0; i<copterCounts[level]; i++)
            {
                if(copters[i] == null)
                    continue;
                levelComplete=false;
                if(copters[i].dead)
                {
                    g.drawImage(explosionSmallImage, copters[i].x, copters[i].y, 0);
                    copters[i] = null;
                }
                else
                {
                    // A hurt copter shows an explosion below itself for one frame and does not
                    // move on that frame.
                    if(copters[i].hurt)
                    {
                        g.drawImage(explosionImage, copters[i].x,  copters[i].y+8, 0);
                        copters[i].hurt=false;
                    }
                    else if(copters[i].canSpawn)
                    {
                        // Type 0 moves left and type 1 moves right, one pixel per frame, swapping
                        // at x 0 and screenWidth-10. While canSpawn is false the copter stays
                        // still and drops nothing.
                        if(copters[i].type==0)
                        {
                            if(copters[i].x>0)
                                copters[i].x--;
                            else
                                copters[i].type=1;
                        }
                        else
                        {
                            if(copters[i].x<screenWidth-10)
                                copters[i].x++;
                            else
                                copters[i].type=0;
                        }
                    }
                    // Every dropIntervals[level] frames each living copter has an 80 percent
                    // chance, randomInt(100) below 80, to drop. At level 0 that check comes every
                    // 80 frames.
                    if(frameCounter%dropIntervals[level]==0)
                    {
                        if(randomInt(100)<80)
                            copters[i].dropMissile();
                    }
                    g.drawImage(copterImage, copters[i].x, copters[i].y,0);
                }

            }

            // A completed level skips the rest of the frame, and the next paint takes the
            // levelComplete branch.
            if(levelComplete)
                return;

            for(int i=0; i<missileCounts[level]; i++)
            {
                if(missiles[i] == null)
                    continue;

                // An exploded missile shows a small explosion for one frame, then its slot is
                // freed.
                if(missiles[i].exploded)
                {
                    g.drawImage(explosionSmallImage, missiles[i].posX, missiles[i].posY, 0);
                    missiles[i]=null;
                    continue;
                }

                if(missiles[i].launched)
                {
                    // A hit needs the missile within one gun width either side of cannonX, at or
                    // below cannonY minus the gun height, and its bottom (posY+16) no lower than
                    // 180. Skill 0 blocks the damage, but the missile still explodes.
                    if(missiles[i].posX >= cannonX - gunImages[aimDirection].getWidth() &&
                            missiles[i].posX <= cannonX + gunImages[aimDirection].getWidth() &&
                            missiles[i].posY >= cannonY - gunImages[aimDirection].getHeight() &&
                            missiles[i].posY + 16 <= 180)
                    {
                        if(!skillActive[0])
                        {
                            health -= 5;
                            cannonHit=true;
                            explosionPending=true;                           
                        }
                            
                        missiles[i].exploded=true;
                        
                        
                    }
                    else if(missiles[i].posY + 16 < 180)
                    {
                        // The missile falls one pixel per frame until its bottom reaches 180, then
                        // slides one pixel per frame along that line toward cannonX. A missile not
                        // launched stays still but is still drawn.
                        missiles[i].posY++;
                    }
                    else
                    {
                        if(missiles[i].posX < cannonX)
                            missiles[i].posX++;
                        else
				    missiles[i].posX--;
                    }
                }
               g.drawImage(missileImages[level/2], missiles[i].posX, missiles[i].posY, 0);
            }

            //cannon
            g.drawImage(gunImages[aimDirection], cannonX, cannonY, 0);
            // A held left or right key moves the cannon cannonSpeed pixels per frame. Going past
            // -32 wraps it to screenWidth, and reaching screenWidth wraps it to -32.
            if(directionHeld)
            {
                    switch(aimDirection){
                    case 1:
                        cannonX -= cannonSpeed;
                        if(cannonX <= -32)
                            cannonX = screenWidth;
                        break;
                    case 2:
                        cannonX += cannonSpeed;
                        if(cannonX >= screenWidth)
                            cannonX = -32;
                        break;
                    }
            }
            if(explosionPending)
            {
                g.drawImage(explosionImage, cannonX, cannonY, 0);
                explosionPending=false;
            }

            //bullet
            for(int i=0; i<bulletCounts[level]; i++)
            {
                if(bullets[i] == null)
                    continue;
                // A bullet advances before its check, so a finished bullet is freed without being
                // drawn again.
                bullets[i].update();
                if(bullets[i].finished)
                {
                    bullets[i] = null;
                    continue;
                }
                g.drawImage(bulletImage, bullets[i].x, bullets[i].y, 0);
                
            }

            // When no power-up exists it may spawn every 100+level*30 frames, with a chance of
            // 60-level*3 percent. That is 60 percent every 100 frames at level 0 and 45 percent
            // every 250 at level 5.
            if(frameCounter %(100+level*30) == 0 && powerUp == null)
            {
                if(randomInt(100) < 60-level*3)
                {
                    // Its x is 0 to screenWidth-17, and its type is 0 to 4+level/2.
                    powerUp = new PowerUp(randomInt(screenWidth-16), 0, randomInt(5+ level/2));
                }
            }
            if(powerUp != null)
            {
                powerUp.update();
                if(powerUp.opened)
                {
                    powerUp = null;
                    return;
                }
                g.drawImage(toolImage, powerUp.posX, powerUp.posY, 0);

            }
        }
        else
        {
            // level drops back to 0 at game over, and pressing the left soft key then returns to
            // the menu with gameStarted cleared.
            g.drawImage(gameOverImage, 0, 0 ,0);
            if(level!=0)
                level=0;
        }            
    }

    public static void playTone(int note)
    {
        try
        {
            // Plays the note for 200 ms at volume 10. A MediaException is ignored.
            Manager.playTone (note, 200, 10);
        } catch (MediaException me) {}
    }

    public int randomInt(int max)
    {
        // nextInt()%max lies in -(max-1)..max-1, and negatives are shifted up by max. For example,
        // -7%5 is -2, which becomes 3. max must be positive, since 0 throws ArithmeticException.
        int result = random.nextInt() % max;
        if(result < 0) return result+max;
        return result;
    }

 /**
  * Runs the main game loop.
  */
    public void run()
    {
     // Each pass requests a repaint, and paint does all the game logic, timeLeft included, so
     // the game advances one step per painted frame. wait needs this object's monitor, hence the
     // synchronized block. Exceptions are swallowed, so the loop ends only when running is false.
     while (running) {
     try {
          synchronized (this) {
               repaint();
               // repaint only queues a paint, which runs on the UI thread, so wait(frameDelay)
               // sets the pace at about one frame per 40 ms.
               wait(frameDelay);
          }
          } catch (Exception e) {
          // some exception, but keep going...
          }
     }
    }

    public void showNotify() {
    }

}
