import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the reminder MIDlet in MicroEmulator's window-less host and drives it as a user does:
 * commands go through the host's display, screens are read from it.
 */
public class reminderTest {
    private reminder app;

    /**
     * Starts the MIDlet as the phone does.
     */
    @Before
    public void start() {
        // The system class loader lets the test and the MIDlet share one reminder class; otherwise
        // the cast below would throw ClassCastException.
        Headless.main(new String[] {"--usesystemclassloader", "--quiet", "reminder"});
        app = (reminder) MIDletBridge.getCurrentMIDlet();
        // Lets the host's event thread show the screens that start set.
        AtomicBoolean shown = new AtomicBoolean();
        app.getDisplay().callSerially(() -> shown.set(true));
        waitFor(shown::get, 5000);
    }

    /**
     * Ends the MIDlet if a test left it running.
     */
    @After
    public void exit() {
        // The exit test ends the MIDlet itself, and its restart reassigns app, so this only exits
        // one that is still running.
        if (MIDletBridge.getCurrentMIDlet() == app) {
            app.exitMIDlet();
        }
    }

    private Displayable current() {
        return app.getDisplay().getCurrent();
    }

    /** Sends a command to the current screen, as the phone's soft key does. */
    private void send(Command command) {
        MIDletBridge.getMIDletAccess(app).getDisplayAccess().commandAction(command, current());
    }

    private void select(int index) {
        // SELECT_COMMAND goes to the current screen, so callers must have the main list showing
        // first.
        app.get_main().setSelectedIndex(index, true);
        send(List.SELECT_COMMAND);
    }

    /** Enters an interval in the form and sends ok; returns when ok was sent. */
    private long setInterval(String hours, String minutes, String seconds) {
        select(1);
        waitFor(() -> current() instanceof Form, 5000);
        Form form = (Form) current();
        ((TextField) form.get(0)).setString(hours);
        ((TextField) form.get(1)).setString(minutes);
        ((TextField) form.get(2)).setString(seconds);
        // Taken before ok is sent, so the measured delay also covers the handling of ok.
        long sent = System.currentTimeMillis();
        send(app.get_okCommand1());
        waitFor(() -> current() == app.get_main(), 5000);
        return sent;
    }

    /** Waits for the reminder alert and returns the milliseconds since {@code since}. */
    private long awaitReminder(long since) {
        waitFor(() -> current() == app.get_remind(), 20000);
        return System.currentTimeMillis() - since;
    }

    private static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // Checked only after the condition failed, so a condition met just at the deadline
            // still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(50);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Wrapped so the helpers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * The main list shows with "set interval" preselected, and the timer is at 5 minutes.
     */
    @Test
    public void startShowsListAndDefaultTimer() throws Exception {
        assertSame(app.get_main(), current());
        List list = app.get_main();
        assertEquals("=reminder=", list.getTitle());
        String[] entries = {"reset timer", "set interval", "set reminder string", "about", "exit"};
        assertEquals(entries.length, list.size());
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i], list.getString(i));
        }
        assertEquals(1, list.getSelectedIndex());
        Field timervalue = reminder.class.getDeclaredField("timervalue");
        timervalue.setAccessible(true);
        // 5 × 60 × 1000 = 300000 ms.
        assertEquals(5 * 60 * 1000, timervalue.getInt(app));
    }

    /**
     * The reminder alert shows its text, then the screen that was current comes back.
     */
    @Test
    public void reminderShowsTextThenReturnsToScreen() {
        // All zero floors to 5 s, well inside awaitReminder's 20 s timeout.
        setInterval("00", "00", "00");
        select(2);
        waitFor(() -> current() == app.get_remstr(), 5000);
        // The alert fires while the text box is current, so that is the screen it must return to.
        awaitReminder(System.currentTimeMillis());
        Alert alert = (Alert) current();
        assertEquals("remember yourself", alert.getString());
        assertSame(AlertType.ALARM, alert.getType());
        waitFor(() -> current() == app.get_remstr(), 5000);
    }

    /**
     * After "reset timer" the next reminder comes a full interval later.
     */
    @Test
    public void resetTimerWaitsFullInterval() {
        setInterval("00", "00", "00");
        // This is 3 s into the 5 s interval.
        sleep(3000);
        long reset = System.currentTimeMillis();
        select(0);
        // The old schedule would fire about 2 s after the reset; the new one 5 s after it.
        assertTrue(awaitReminder(reset) >= 4500);
    }

    /**
     * The form's ok returns to the list; all zero gives 5 s, 7 seconds with the hours cleared
     * gives 7 s.
     */
    @Test
    public void setIntervalReadsFieldsWithFiveSecondFloor() {
        select(1);
        waitFor(() -> current() instanceof Form, 5000);
        Form form = (Form) current();
        assertEquals("hours", form.get(0).getLabel());
        assertEquals("minutes", form.get(1).getLabel());
        assertEquals("seconds", form.get(2).getLabel());
        send(app.get_okCommand1());
        waitFor(() -> current() == app.get_main(), 5000);

        // The 4500 bound is the 5 s floor less 500 ms of slack for timing.
        assertTrue(awaitReminder(setInterval("00", "00", "00")) >= 4500);
        // select acts on the main list, so wait for the alert to return to it first.
        waitFor(() -> current() == app.get_main(), 5000);
        // An empty hours field counts as zero; 6500 is 7 s less 500 ms of slack.
        assertTrue(awaitReminder(setInterval("", "00", "07")) >= 6500);
    }

    /**
     * The text box's ok returns to the list, and the next reminder shows the new text.
     */
    @Test
    public void setReminderStringChangesAlertText() {
        setInterval("00", "00", "00");
        select(2);
        waitFor(() -> current() == app.get_remstr(), 5000);
        ((TextBox) current()).setString("drink water");
        send(app.get_okCommand2());
        waitFor(() -> current() == app.get_main(), 5000);
        awaitReminder(System.currentTimeMillis());
        assertEquals("drink water", ((Alert) current()).getString());
    }

    /**
     * The about alert stays until dismissed, then the list comes back.
     */
    @Test
    public void aboutStaysUntilDismissed() {
        select(3);
        waitFor(() -> current() == app.get_about(), 5000);
        assertEquals("about", current().getTitle());
        // It is still current after 1.5 s, so only the dismiss command removes it.
        sleep(1500);
        assertSame(app.get_about(), current());
        send(Alert.DISMISS_COMMAND);
        waitFor(() -> current() == app.get_main(), 5000);
    }

    /**
     * The exit entry and the exit command each end the MIDlet.
     */
    @Test
    public void exitEntryAndCommandEndMidlet() {
        select(4);
        // Checked with no wait, so the exit entry must end the MIDlet before send returns.
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());

        // This starts a fresh MIDlet and reassigns app, so the exit command is tested on a running
        // instance.
        start();
        send(app.get_exitCommand1());
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    }
}
