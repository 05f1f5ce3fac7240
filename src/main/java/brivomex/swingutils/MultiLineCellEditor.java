/*
 * Edits a cell's text in one shared JTextPane, gives back the pane's text as the new value, and
 * remembers the row of the latest edit.
 */
package brivomex.swingutils;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.TableCellEditor;

/**
 * Edits a cell's text in a text pane that has a style named "selected".
 */
@SuppressWarnings("serial")
public class MultiLineCellEditor extends AbstractCellEditor implements TableCellEditor {

    private JTextPane textPane = new JTextPane();
    private int row;

    public MultiLineCellEditor(SBJTable table) {
        textPane.setFont(table.getFont());
        // Adds a style named "selected" with no attributes of its own, inheriting the pane's
        // logical style.
        textPane.addStyle("selected", textPane.getLogicalStyle());
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The view row JTable passes in, kept for getRow after the edit.
        this.row = row;
        // A null value opens the pane empty instead of showing "null".
        textPane.setText(value == null ? "" : value.toString());
        return textPane;
    }

    @Override
    public Object getCellEditorValue() {
        return textPane.getText();
    }

    /**
     * The table row being edited.
     */
    public int getRow() {
        return row;
    }
}
