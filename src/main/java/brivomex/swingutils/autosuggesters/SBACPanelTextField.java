/*
 * Combines a text field, a button and a popup menu of suggestions drawn from an SBACData source.
 * Typing or deleting text hides the popup. When the field is showing and not empty, the field's
 * whole text is looked up again; the button looks up "" instead. Picking an item writes it into
 * the field with the picking flag set, so that write does not reopen the popup.
 */
package brivomex.swingutils.autosuggesters;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A text field that offers its data's matches while the user types; the button beside it offers
 * all of them. Picking one fills the field.
 */
@SuppressWarnings("serial")
public class SBACPanelTextField extends JPanel {

    private SBACData data;
    private JTextField sbTextField = new JTextField();
    private JButton button = new JButton("\u25be");
    private JPopupMenu suggestions = new JPopupMenu();
    /**
     * True only while a menu item writes its text, so the document events from that setText do not
     * start a new lookup.
     */
    private boolean picking;

    public SBACPanelTextField(SBACData data, boolean hideButton, boolean readOnly) {
        super(new BorderLayout());
        this.data = data;
        add(sbTextField, BorderLayout.CENTER);
        add(button, BorderLayout.EAST);
        button.setName("bSuggestions");
        button.setVisible(!hideButton);
        sbTextField.setEditable(!readOnly);
        // A non-focusable popup leaves keyboard focus in the field, so typing goes on while
        // suggestions are shown.
        suggestions.setFocusable(false);
        // setText fires a remove and then an insert, so onTextChanged can run twice for one
        // programmatic change.
        sbTextField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                onTextChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                onTextChanged();
            }

            // Attribute changes leave the text the same, so they trigger no lookup.
            public void changedUpdate(DocumentEvent e) {
            }
        });
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                showSuggestions("");
            }
        });
    }

    private void onTextChanged() {
        // Hidden first, so clearing the field never leaves a stale popup on screen.
        suggestions.setVisible(false);
        // Text set while the field is off screen, for example by a form reset, opens no popup;
        // showing the popup needs the field's position on screen.
        if (!picking && sbTextField.isShowing() && !sbTextField.getText().isEmpty()) {
            showSuggestions(sbTextField.getText());
        }
    }

    private void showSuggestions(String text) {
        List<String> matches = data.getData(text);
        // The menu is emptied and rebuilt on every lookup, so items from an earlier search never
        // remain.
        suggestions.setVisible(false);
        suggestions.removeAll();
        for (final String match : matches) {
            JMenuItem item = new JMenuItem(match);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // picking stays true only for the length of setText; see onTextChanged.
                    picking = true;
                    sbTextField.setText(match);
                    picking = false;
                }
            });
            suggestions.add(item);
        }
        // No matches means no popup.
        if (!matches.isEmpty()) {
            suggestions.show(sbTextField, 0, sbTextField.getHeight());
            // Focus goes back to the field so the user can keep typing with the popup open.
            sbTextField.requestFocusInWindow();
        }
    }

    public JTextField getSbTextField() {
        return sbTextField;
    }

    public JButton getButton() {
        return button;
    }
}
