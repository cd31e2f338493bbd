import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class reminder extends MIDlet implements CommandListener {
    private List main;
    private Command exitCommand1;
    private Form set;
    private TextField textField1;
    private TextField textField2;
    private TextField textField3;
    private Command okCommand1;
    private Command okCommand2;
    private Alert remind;
    private TextField textField4;
    private Alert about;
    private TextBox remstr;
    private Timer timer;    
    private Integer Th,Tm,Ts;
    private String str;
    private String rstr;
    private int timervalue;
    

    /**
     * The reminder constructor.
     */
    public reminder() {
        initialize();
    }
    
    private boolean tmrflg = false;
    private MyTimerTask timer_task;
    
    /**
     * Static nested class holding an explicit owner reference, so each reset can build a new task
     * bound to the same MIDlet.
     */
    private static class MyTimerTask extends TimerTask
    {
        private final reminder owner;
        
        public MyTimerTask( reminder app )
        {
            owner = app;
        }
        
        public void run()
        {
            // Runs on the Timer thread and only switches the screen to the shared reminder alert.
            // After its timeout the display returns to whatever screen was current before.
            owner.getDisplay().setCurrent( owner.get_remind() );
        }
    }
    
    

    /**
     * Take care of commands
     */
    public void commandAction(Command command, Displayable displayable) {
        if (displayable == main)
        {
            if (command == List.SELECT_COMMAND)
            {
                switch ( get_main().getSelectedIndex() )
                {
                    case 0:
                        set_timer();
                        break;
                    case 1:
                        getDisplay().setCurrent( get_set() );
                        break;
                    case 2:
                        getDisplay().setCurrent( get_remstr() );
                        break;
                    case 3:
                        // With a FOREVER timeout, the about alert stays until the user dismisses
                        // it, then returns to the main list.
                        getDisplay().setCurrent( get_about(), get_main() );
                        break;
                    case 4:
                        exitMIDlet();
                        break;
                }
            }
            else if (command == exitCommand1)
            {
                exitMIDlet();
            }
        }
        else if (displayable == set)
        {
            if (command == okCommand1)
            {
                // The main list is shown before the fields are read.
                getDisplay().setCurrent( get_main() );
                // The numeric fields reject letters, but they can be cleared or hold a lone sign;
                // get_value reads those as 0.
                Th = get_value( textField1 );
                Tm = get_value( textField3 );
                Ts = get_value( textField2 );
                set_timer();
            }
        }
        else if ( displayable == remstr )
        {
            if (command == okCommand2)
            {
                // Only the alert text changes. The running timer keeps its schedule and shows the
                // new text on its next firing.
                rstr = remstr.getString();
                remind.setString(rstr);
                getDisplay().setCurrent( get_main() );
            }
        }
        
        
    }
    
    /**
     * Initilizes the application.
     * It is called only once, from the constructor.
     */
    private void initialize() {
        // The defaults here match the form's initial "00", "05" and "00", so the first run waits 5
        // minutes until the user changes the interval.
        rstr = "remember yourself";
        Th = new Integer( 0 );
        Tm = new Integer( 5 );
        Ts = new Integer( 0 );
        // Display.getDisplay is called from the constructor, so the first screen and the timer are
        // set up before startApp runs.
        getDisplay().setCurrent( get_main() );
        // The alert is built here so it exists before the timer task can fire.
        get_remind();
        tmrflg = false;
        set_timer();
    }

    /**
     * Returns a display instance.
     * @return the display instance.
     */
    public Display getDisplay () {
        return Display.getDisplay(this);
    }
    
    /**
     * Exits MIDlet.
     */
    public void exitMIDlet() {
        // Clears the screen before ending. destroyApp cancels the timer.
        getDisplay().setCurrent(null);
        destroyApp(true);
        notifyDestroyed();
    }
    
    /**
     * Called when MIDlet is started.
     */
    public void startApp() {
        getDisplay().setCurrent( get_main() );
    }
    
    /**
     * Called when MIDlet is paused.
     */
    public void pauseApp() {
    }
    
    /**
     * Called to signal the MIDlet to terminate.
     * @param unconditional if true, then the MIDlet has to be unconditionally terminated.
     */
    public void destroyApp(boolean unconditional) {
        timer.cancel();
    }
    
    /**
     * Returns an initiliazed instance of main component.
     * @return the initialized component instance.
     */
    public List get_main() {
        if (main == null) {
            main = new List("=reminder=", List.IMPLICIT, new String[] {"reset timer", "set interval", "set reminder string","about", "exit" }, new Image[] {null, null, null,null, null });
            main.addCommand(get_exitCommand1());
            main.setCommandListener(this);
            // Preselects "set interval". The list is IMPLICIT, so a selection acts as a command
            // through SELECT_COMMAND.
            main.setSelectedFlags(new boolean[] {false, true,false, false,false});
        }
        return main;
    }
    
    /**
     * Returns an initiliazed instance of exitCommand1 component.
     * @return the initialized component instance.
     */
    public Command get_exitCommand1() {
        if (exitCommand1 == null) {
            exitCommand1 = new Command("exit", Command.EXIT, 1);
        }
        return exitCommand1;
    }
    
    /**
     * Returns an initiliazed instance of set component.
     * @return the initialized component instance.
     */
    public Form get_set() {
        if (set == null) {
            set = new Form(null , new Item[] {
                get_textField1(), get_textField3(), 
                get_textField2(), });
            set.addCommand(get_okCommand1());
            set.setCommandListener(this);
        }
        return set;
    }
    
    /**
     * Returns an initiliazed instance of textField1 component.
     * @return the initialized component instance.
     */
     public TextField get_textField1() {
        if (textField1 == null) {
            textField1 = new TextField("hours", "00", 2, TextField.NUMERIC);
        }
        return textField1;
    }
     
     public TextField get_textField2() {
        if (textField2 == null) {
            textField2 = new TextField("seconds", "00", 2, TextField.NUMERIC);
        }
        return textField2;
    }
     
     public TextField get_textField3() {
        if (textField3 == null) {
            textField3 = new TextField("minutes", "05", 2, TextField.NUMERIC);
        }
        return textField3;
    }
    
    /**
     * Returns an initiliazed instance of okCommand1 component.
     * @return the initialized component instance.
     */
    public Command get_okCommand1() {
        if (okCommand1 == null) {
            okCommand1 = new Command("ok", Command.OK, 1);
        }
        return okCommand1;
    }
    
    /**
     * Returns an initiliazed instance of okCommand2 component.
     * @return the initialized component instance.
     */
    public Command get_okCommand2() {
        if (okCommand2 == null) {
            okCommand2 = new Command("ok", Command.OK, 1);
        }
        return okCommand2;
    }
    
    /**
     * Returns an initiliazed instance of remind component.
     * @return the initialized component instance.
     */
    public Alert get_remind() {
        if (remind == null) {
            remind = new Alert (null, rstr,null, AlertType.ALARM);
            // 500 ms timeout: the reminder flashes briefly and then hands the screen back.
            remind.setTimeout(500);
        }
        return remind;
    }

    
    
    
    /**
     * Returns an initiliazed instance of textField4 component.
     * @return the initialized component instance.
     */
    public TextField get_textField4() {
        if (textField4 == null) {
            textField4 = new TextField("reminder string", rstr, 120, TextField.ANY);
        }
        return textField4;
    }
    /**
     * Returns an initiliazed instance of about component.
     * @return the initialized component instance.
     */
    public Alert get_about() {
        if (about == null) {
            about = new Alert ("about", "2007 (c) Sample Author\nwww.sample-site.example", null, null);
            about.setTimeout(Alert.FOREVER);
        }
        return about;
    }
    /**
     * Returns an initiliazed instance of remstr component.
     * @return the initialized component instance.
     */
    public TextBox get_remstr() {
        if (remstr == null) {
            remstr = new TextBox("set reminder string", rstr, 120, TextField.ANY);
            remstr.addCommand(get_okCommand2());
            remstr.setCommandListener(this);
        }
        return remstr;
    }
    /**
     * Returns the number in an interval field, or 0 when it holds none.
     * @param field the hours, minutes or seconds field.
     * @return the field's value.
     */
    private Integer get_value( TextField field ) {
        try {
            return Integer.valueOf( field.getString() );
        } catch ( NumberFormatException e ) {
            return new Integer( 0 );
        }
    }

    /**
     * Restarts the repeating reminder timer with the current interval
     * (at least 5 seconds).
     */
    public void set_timer() 
    {
        // A TimerTask can be scheduled only once, and a cancelled Timer accepts no more tasks, so
        // both are cancelled and a fresh pair is made on every restart.
        if ( tmrflg )
        {
            timer_task.cancel();
            timer.cancel();
            tmrflg = false;
        }
        
        // Always true at this point, since the block above clears tmrflg.
        if ( !tmrflg )
        {
            timer_task = new MyTimerTask( this );
            timer = new Timer();
        }
        
        // Interval in milliseconds from hours, minutes and seconds: 0 h, 5 min, 0 s gives
        // (0*60+5)*60*1000 = 300000. The fields hold at most two digits, so the largest value is
        // about 99 h 99 min 99 s, which still fits in an int.
        timervalue = ((Th.intValue()*60 + Tm.intValue())*60 + Ts.intValue())*1000;
        // Zero or very short intervals are raised to 5 seconds, so an all-zero entry still
        // schedules a repeating reminder instead of firing continuously.
        if ( timervalue < 5000 ) timervalue = 5000;
        // First reminder after one full interval, then repeating at that interval.
        timer.schedule( timer_task, timervalue, timervalue );
        tmrflg = true;
    }

    
    
    
    
}
