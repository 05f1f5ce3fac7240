package brivomex.frames;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import brivomex.frames.records.Record;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.Notifier;
import brivomex.swingutils.SBJTable;

/**
 * A report window: a paged table of records with a button column, and its model.
 */
@SuppressWarnings("serial")
public abstract class JDialogBaseReport extends JDialog {

    protected JPanel tableHolder;
    protected String reportName;
    protected ReportTableModel model;
    protected ReportTable table;
    protected PagedTable pagedTable;
    protected Notifier notifier = new Notifier(this);
    protected TableCellRenderer headerRenderer = new TableCellRenderer() {
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component header = table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            header.setFont(header.getFont().deriveFont(Font.BOLD));
            return header;
        }
    };

    public JDialogBaseReport(Frame parent, boolean modal) {
        super(parent, modal);
    }

    public Record getRow(int realRow) {
        return model.getRow(realRow);
    }

    public abstract void deleteRow(int row);

    public abstract void printRow(int row);

    public abstract void editRow(int row);

    /**
     * Puts the paged table into the holder, with the no-results panel in the table's place when a
     * search finds nothing, then loads the model again now that the table exists.
     */
    protected void initTable(JPanel holder, JPanelNoResults noResultsPanel, boolean showNoResults) {
        pagedTable = new PagedTable(model, table);
        if (showNoResults) {
            pagedTable.setNoResultsPanel(noResultsPanel);
        }
        holder.add(pagedTable);
        model.reload();
    }

    /**
     * The records of the latest getData, then the trailing rows: a blank one and the Total of
     * every amount column.
     */
    public abstract class ReportTableModel extends AbstractTableModel {

        protected ArrayList<Record> rows = new ArrayList<Record>();
        protected ArrayList<Record> extraRows;
        private String[] columnNames;
        private int[] preferredColumnWidths;
        private String totalLabel;
        private String pageTotalLabel;
        private Record totalRow;
        private int realSize;

        public ReportTableModel(String[] columnNames, String[] columns, int[] preferredColumnWidths, String totalLabel, String pageTotalLabel) {
            this.columnNames = columnNames;
            this.preferredColumnWidths = preferredColumnWidths;
            this.totalLabel = totalLabel == null ? "Total" : totalLabel;
            this.pageTotalLabel = pageTotalLabel == null ? "Page total" : pageTotalLabel;
            totalRow = getTotal(rows, this.totalLabel);
            extraRows = new ArrayList<Record>(Arrays.asList(getTotal(rows, ""), totalRow));
            load();
        }

        /**
         * Runs the search and returns its records; appends extraRows to rows.
         */
        public abstract ArrayList<Record> getData();

        private void load() {
            rows = new ArrayList<Record>();
            ArrayList<Record> results = getData();
            rows.addAll(0, results);
            realSize = results.size();
            totalRow.values = getTotal(results, totalLabel).values;
            fireTableDataChanged();
            if (pagedTable != null) {
                pagedTable.refresh();
            }
        }

        /**
         * A new search: back to the first page.
         */
        public void reload() {
            if (pagedTable != null) {
                pagedTable.pageModel.setPageOffset(0);
            }
            load();
        }

        /**
         * The same search again, on the same page.
         */
        public void refresh() {
            load();
        }

        /**
         * A row holding the label and the sums of the amount columns of the records.
         */
        public Record getTotal(List<Record> records, String label) {
            Object[] values = new Object[columnNames.length - 2];
            Arrays.fill(values, "");
            values[0] = label;
            for (Record record : records) {
                for (int i = 0; i < values.length; i++) {
                    if (record.values[i] instanceof BigDecimal) {
                        values[i] = (values[i] instanceof BigDecimal ? (BigDecimal) values[i] : BigDecimal.ZERO).add((BigDecimal) record.values[i]);
                    }
                }
            }
            return new Record(null, values);
        }

        public String getPageTotalLabel() {
            return pageTotalLabel;
        }

        public int getRealSize() {
            return realSize;
        }

        public Record getRow(int i) {
            return rows.get(i);
        }

        public int getId(int i) {
            return rows.get(i).getId();
        }

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            return columnNames.length;
        }

        @Override
        public String getColumnName(int column) {
            return columnNames[column];
        }

        @Override
        public Object getValueAt(int row, int column) {
            if (column == 0) {
                return row < realSize ? (Object) (row + 1) : "";
            }
            return getValueAt(rows.get(row), column);
        }

        /**
         * The record's value shown in the column; "" for none, for "No." and for the last column.
         */
        public Object getValueAt(Record record, int column) {
            if (column == 0 || column == getColumnCount() - 1 || record.values[column - 1] == null) {
                return "";
            }
            return record.values[column - 1];
        }
    }

    public class ReportTable extends SBJTable {

        public ReportTable(JPanel holder) {
            setName(holder.getName());
        }

        /**
         * Applies the model's preferred column widths; the table is shown as wide as they add up.
         */
        public void updateColumns() {
            int width = 0;
            for (int i = 0; i < getColumnCount(); i++) {
                getColumnModel().getColumn(i).setPreferredWidth(model.preferredColumnWidths[i]);
                width += model.preferredColumnWidths[i];
            }
            setPreferredScrollableViewportSize(new Dimension(width, getPreferredScrollableViewportSize().height));
        }
    }

    /**
     * Renders a cell's text in a text pane that has a style named "selected".
     */
    public static class BasicMultiLineCellRenderer extends JTextPane implements TableCellRenderer {

        public BasicMultiLineCellRenderer(SBJTable table) {
            setFont(table.getFont());
            addStyle("selected", getLogicalStyle());
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            setText(value == null ? "" : value.toString());
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            Style style = getStyle("selected");
            StyleConstants.setForeground(style, isSelected ? table.getSelectionForeground() : table.getForeground());
            getStyledDocument().setParagraphAttributes(0, getDocument().getLength(), style, true);
            return this;
        }

        @Override
        protected void paintComponent(Graphics g) {
            // Paints the row's background itself: Nimbus's text pane painter would cover it.
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            getUI().paint(g, this);
        }
    }
}
