package brivomex.swingutils;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Tells the user the outcome of an operation in a message dialog.
 */
public class Notifier {

    private Component parent;

    public Notifier(Component parent) {
        this.parent = parent;
    }

    public void showMessage(String message) {
        JOptionPane.showMessageDialog(parent, message, "Information", JOptionPane.INFORMATION_MESSAGE);
    }

    public void showError(String message) {
        JOptionPane.showMessageDialog(parent, message, "Error", JOptionPane.ERROR_MESSAGE);
    }
}
