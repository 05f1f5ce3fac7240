package brivomex;

import java.awt.Component;

import javax.swing.JOptionPane;

public class Messages {

    /**
     * Asks a Yes/No question; 0 (JOptionPane.YES_OPTION) is Yes.
     */
    public static int confirm(Component parent, String message, String title) {
        return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION);
    }
}
