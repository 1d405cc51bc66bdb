package oracle.odi.sap.km;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window listener of the stand-alone about dialog: closing the dialog ends the program.
 */
public class CustomWindowAdapter extends WindowAdapter {

    public void windowClosing(WindowEvent e) {
        e.getWindow().dispose();
        // Exits the whole JVM once the dialog is released.
        System.exit(0);
    }
}
