/*
 * Acts as both renderer and editor of one table column, building a new button panel on every call.
 * Rendered panels are only painted, so clicks land on the panel the editor returns. A click first
 * stops editing, then finds the report dialog that owns the table and calls its edit, print or
 * delete method with the table row captured when the panel was built.
 */
package brivomex.swingutils;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import brivomex.frames.JDialogBaseReport;

/**
 * Edit, Print and Delete buttons in a report column, for the rows that hold a record (a "No.").
 * They call the report's editRow, printRow and deleteRow with the table row.
 */
@SuppressWarnings("serial")
public class ButtonsInvoices extends AbstractCellEditor implements TableCellRenderer, TableCellEditor {

    private JTable table;

    /**
     * Installs this single instance as both the renderer and the editor of the given view column.
     */
    public ButtonsInvoices(JTable table, int column) {
        this.table = table;
        table.getColumnModel().getColumn(column).setCellRenderer(this);
        table.getColumnModel().getColumn(column).setCellEditor(this);
    }

    /**
     * row is final because the button listeners capture it; each panel acts only on the row it was
     * built for.
     */
    private JPanel createButtons(final int row, boolean isSelected) {
        JPanel panel = new JPanel(new GridLayout(1, 0));
        panel.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
        // Rows whose first column holds the empty string, such as the blank trailing row, get an
        // empty panel with no buttons.
        if (!"".equals(table.getValueAt(row, 0))) {
            panel.add(createButton("Edit", row));
            panel.add(createButton("Print", row));
            panel.add(createButton("Delete", row));
        }
        return panel;
    }

    private JButton createButton(final String name, final int row) {
        // The icon is loaded from a relative path, so it is found only when the working directory
        // holds images/buttons.
        JButton button = new JButton(new ImageIcon("./images/buttons/" + name + ".png"));
        button.setName("b" + name);
        button.setToolTipText(name + " invoice");
        button.setBorder(BorderFactory.createEmptyBorder());
        button.setContentAreaFilled(false);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Ends the edit before acting, so the table is not left holding an editor on a row
                // the action may change or remove.
                fireEditingStopped();
                // The cast requires the table to sit inside a JDialogBaseReport window. The row
                // passed on is the table's row, not a report-model row.
                JDialogBaseReport report = (JDialogBaseReport) SwingUtilities.getWindowAncestor(table);
                if (name.equals("Edit")) {
                    report.editRow(row);
                } else if (name.equals("Print")) {
                    report.printRow(row);
                } else {
                    report.deleteRow(row);
                }
            }
        });
        return button;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        return createButtons(row, isSelected);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The editor panel is always drawn with the selection background.
        return createButtons(row, true);
    }

    @Override
    public Object getCellEditorValue() {
        // The editor holds no value of its own. JTable passes this "" to setValueAt when editing
        // stops.
        return "";
    }
}
