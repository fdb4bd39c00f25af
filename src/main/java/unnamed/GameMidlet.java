package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet
{
    static GameMidlet instance;
    static Game screen = null;

    /**
     * Stores the running MIDlet so that the static quit() and startApp() can reach it.
     */
    public GameMidlet()
    {
        instance = this;
    }

    static void quit()
    {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    @Override
    public void destroyApp(boolean unconditional)
    {
        Game.release();
        screen = null;
    }

    @Override
    public void pauseApp()
    {
    }

    @Override
    public void startApp()
    {
        // The screen and its helper thread are created only on the first start after creation or
        // destroyApp; later calls just show the existing screen again.
        if (screen == null)
        {
            screen = new Game();
            new LightKeeper(this).start();

            try
            {
                // If the image cannot be loaded, the error is ignored and Game.background keeps
                // its previous value.
                Game.background = Image.createImage("/l.png");
            }
            catch (Throwable e)
            {
            }
        }

        Display.getDisplay(instance).setCurrent(screen);
    }
}
