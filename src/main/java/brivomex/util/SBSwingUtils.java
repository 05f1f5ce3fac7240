package brivomex.util;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

public class SBSwingUtils {

    /**
     * Sizes the window to its content and keeps it from being made smaller than that.
     */
    public static void configureWindow(Window window) {
        window.pack();
        window.setMinimumSize(window.getSize());
        window.setLocationRelativeTo(window.getOwner());
    }

    /**
     * Registers Escape to close the dialog as its close button does.
     */
    public static void registerWindow(final JDialog dialog) {
        dialog.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
        dialog.getRootPane().getActionMap().put("close", new AbstractAction() {
            public void actionPerformed(ActionEvent evt) {
                dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
            }
        });
    }
}
