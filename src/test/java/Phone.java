import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs Album in MicroEmulator with no window and works its screens as a user would: commands
 * by their labels, keys by their game actions. Events go through the phone's event queue.
 */
final class Phone {
    static Album album;

    /** Starts Album with the MIDlet manifest as its descriptor. */
    static Album start() throws Exception {
        return start("target/classes/META-INF/MANIFEST.MF");
    }

    static Album start(String descriptor) throws Exception {
        // The system class loader makes Album the same class the tests cast to.
        Headless.main(new String[] { "--usesystemclassloader", "Album", "--propertiesjad", descriptor });
        // This polls for up to 200 × 50 ms = 10 s for Album to become the current MIDlet.
        for (int i = 0; i < 200 && !(MIDletBridge.getCurrentMIDlet() instanceof Album); i++) {
            Thread.sleep(50);
        }
        album = (Album) MIDletBridge.getCurrentMIDlet();
        sync();
        return album;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(album).getDisplayAccess();
    }

    /** Waits until the phone has handled every event queued so far. */
    static void sync() throws InterruptedException {
        final Object done = new Object();
        // A one-element array lets the anonymous Runnable set the flag.
        final boolean[] ran = { false };
        album.display.callSerially(new Runnable() {
            public void run() {
                synchronized (done) {
                    ran[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            // Checking the flag under the lock first means a run that finished before the wait is
            // not missed; the wait is capped at 5 s.
            if (!ran[0]) {
                done.wait(5000);
            }
        }
        // A paint is queued apart from other events: wait for it too, as a user sees the screen
        Displayable shown = display().getCurrent();
        if (shown instanceof Canvas) {
            ((Canvas) shown).serviceRepaints();
        }
    }

    static Displayable current() throws InterruptedException {
        sync();
        return display().getCurrent();
    }

    /** The command with this label on the shown screen, or null. */
    static Command find(String label) throws Exception {
        Displayable screen = current();
        // getCommands is not public in MicroEmulator's Displayable, so it is reached by
        // reflection.
        java.lang.reflect.Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        Vector commands = (Vector) getCommands.invoke(screen);
        for (int i = 0; i < commands.size(); i++) {
            Command command = (Command) commands.elementAt(i);
            if (command.getLabel().equals(Album.getString(label))) {
                return command;
            }
        }
        return null;
    }

    /** Chooses a command of the shown screen by its ui.properties name, such as "UI-Back". */
    static void command(String label) throws Exception {
        Command command = find(label);
        assertNotNull(label + " on " + current(), command);
        // current() syncs again, so the command goes to the screen now shown.
        display().commandAction(command, current());
        sync();
    }

    /** Presses the key of a game action, such as Canvas.DOWN. */
    static void key(int gameAction) throws Exception {
        // Key codes differ between phones; getKeyCode maps the game action to this phone's code.
        press(((Canvas) current()).getKeyCode(gameAction));
    }

    static void press(int keyCode) throws Exception {
        display().keyPressed(keyCode);
        sync();
    }

    /** A private field of one of Album's screens. */
    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields of the exact class, not inherited ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
