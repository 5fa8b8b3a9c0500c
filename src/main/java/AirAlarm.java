/*
 * Sets up a Java ME game app, starting with a loading screen and then a game canvas, both running
 * on their own threads. The first startApp gets the Display, builds a LoadingCanvas, runs it on
 * loadingThread and shows it. startGame builds a GameCanvas with its menu showing, shows it and
 * starts gameThread. The static state field is set to 0 and 1 here and to 3 by GameCanvas.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

public class AirAlarm extends MIDlet implements CommandListener {

    static Form form;
    static Display  display;
    
    public static Command exitCommand;
    public static Command okCommand;
    public static GameCanvas game;

    static int state;
    public static TextBox textBox=null;
    public static Thread loadingThread;

    public static LoadingCanvas loadingCanvas;

    public static Thread gameThread;

    public AirAlarm()
    {
        // Both commands get empty labels. Only okCommand is checked in commandAction.
        exitCommand = new Command("", Command.SCREEN, 1);
        okCommand = new Command("", Command.OK, 1);
        state = 0;
    }

    public void commandAction(Command command,Displayable displayable)
    {
        // This only switches back to the existing game, so startGame must already have set game.
        if(command==okCommand)
        {
            showScreen(game);
            state=1;
        }
    }

    public void destroyApp(boolean unconditional){
    }

    public void exitApp(){
        // destroyApp does nothing here, so notifyDestroyed alone ends the app.
        destroyApp(true);
        notifyDestroyed();
    }

    public void pauseApp(){
    }

    public static void showScreen(Displayable displayable) {
        // display is null until the first startApp, so any call before that fails.
        display.setCurrent(displayable);
    }

    public void onMenuExit()
    {
    }

    public void onGameOver()
    {
    }

    public void startGame()
    {
        game = new GameCanvas(this);
        game.menuActive  = true;
        showScreen(game);
        gameThread = new Thread(game);
        gameThread.start();
        state=1;
    }

    public void startApp() {

        // The null check builds the loading screen only once, so a startApp after pauseApp leaves
        // the current screen as it is.
        if (display == null) {
            display = Display.getDisplay(this);
            loadingCanvas=new LoadingCanvas(this);
            state=0;
            loadingThread=new Thread(loadingCanvas);
            loadingThread.start();
            showScreen(loadingCanvas);
        }

    }
}
