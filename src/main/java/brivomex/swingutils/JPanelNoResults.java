package brivomex.swingutils;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Shown in place of a report's table when a search finds nothing.
 */
@SuppressWarnings("serial")
public class JPanelNoResults extends JPanel {

    private JLabel label = new JLabel();

    public JPanelNoResults() {
        add(label);
    }

    public void setLabel(String text) {
        label.setText(text);
    }
}
