/*
 * Shows a report's table model one page at a time, with trailing rows after each page's records.
 * The constructor gives the JTable a PageModel in place of the report model and re-fires the
 * report model's change events through it. The previous and next buttons move pageOffset by one
 * and call refresh. refresh pulls the offset back into range, re-reads the page and updates the
 * label, the buttons and the card shown. PageModel reads records, totals and editability from the
 * report model; getRealRow maps a page row back to a report-model row.
 */
package brivomex.frames;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import brivomex.frames.records.Record;

/**
 * Shows a report's model a page at a time, with previous/next under the table. Each page ends with
 * a blank row and the Total; when there are several pages, the page's own total stands between.
 */
@SuppressWarnings("serial")
public class PagedTable extends JPanel {

    /**
     * Public so callers can reach the page size and offset; the same PageModel instance is the
     * JTable's model for as long as this panel exists.
     */
    public PageModel pageModel;
    /**
     * The report model supplies records, their count (getRealSize) and the rows past them, which
     * the trailing rows show.
     */
    private JDialogBaseReport.ReportTableModel model;
    /**
     * Holds a "table" card and, once setNoResultsPanel is called, a "noResults" card; refresh
     * picks which one is visible.
     */
    private JPanel cards = new JPanel(new CardLayout());
    /**
     * Stays false until a no-results card has been added, so refresh never asks the CardLayout for
     * a card it does not have.
     */
    private boolean showNoResults;
    private JPanel bar = new JPanel(new GridBagLayout());
    private JButton previousButton = new JButton("<");
    private JButton nextButton = new JButton(">");
    /**
     * Stays empty until refresh runs for the first time.
     */
    private JLabel pageLabel = new JLabel();

    public PagedTable(JDialogBaseReport.ReportTableModel model, JTable table) {
        super(new GridBagLayout());
        this.model = model;
        pageModel = new PageModel();
        // The JTable listens only to pageModel, so report-model changes must be passed on. An
        // event whose first row is HEADER_ROW means the columns changed, and the table needs a
        // structure event to rebuild them. This listener does not move the offset or update the
        // label; refresh does that.
        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                    pageModel.fireTableStructureChanged();
                } else {
                    pageModel.fireTableDataChanged();
                }
            }
        });
        // Replaces whatever model the table had before; from here on every row index the table
        // uses is a page row.
        table.setModel(pageModel);
        cards.add(new JScrollPane(table), "table");

        // The names let code and tests find these buttons; a test presses "bNext".
        previousButton.setName("bPrevious");
        nextButton.setName("bNext");
        previousButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The offset can briefly go out of range here; refresh pulls it back to 0 or to
                // the last page.
                pageModel.setPageOffset(pageModel.getPageOffset() - 1);
                refresh();
            }
        });
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                pageModel.setPageOffset(pageModel.getPageOffset() + 1);
                refresh();
            }
        });
        JPanel navigation = new JPanel();
        navigation.add(previousButton);
        navigation.add(pageLabel);
        navigation.add(nextButton);
        // The navigation panel takes cell (0,0) of the bar's GridBagLayout, pinned to the left.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        bar.add(navigation, gridBagConstraints);

        // The card area takes all spare space in row 0, and the bar stretches across row 1 under
        // it.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 1;
        add(cards, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        add(bar, gridBagConstraints);
    }

    /**
     * Adds a component to the bar under the table, beside previous/next.
     */
    public void addComponent(Component component, GridBagConstraints constraints) {
        // The constraints apply to the bar's GridBagLayout, where cell (0,0) already holds the
        // navigation panel.
        bar.add(component, constraints);
    }

    /**
     * Shows the panel in the table's place while the model holds no records.
     */
    public void setNoResultsPanel(JPanel panel) {
        // Takes effect at the next refresh, which shows this panel while getRealSize() is 0.
        showNoResults = true;
        cards.add(panel, "noResults");
    }

    /**
     * The model row of a page row; trailing rows map past the model's records.
     */
    public int getRealRow(int pageRow) {
        // Rows below the page's records map past the end of the model's records. Example, one page
        // of 3 records: page row 1 maps to first record + 1, and page row 4 maps to 3 + 4 - 3 = 4.
        int records = pageModel.getRecordsOnPage();
        return pageRow < records ? pageModel.getFirstRecord() + pageRow : model.getRealSize() + pageRow - records;
    }

    /**
     * Shows the current page again, moved back onto the last page if it is past it.
     */
    public void refresh() {
        // Clamps the offset to 0..pageCount-1. Example: with 3 records, rowLimit 2 and offset 5,
        // min(5, 1) gives 1. With 0 records the page count is 1, so the offset becomes 0.
        pageModel.setPageOffset(Math.max(0, Math.min(pageModel.getPageOffset(), pageModel.getPageCount() - 1)));
        // Makes the JTable read its rows again for the possibly changed offset and record count.
        pageModel.fireTableDataChanged();
        // The label is 1-based, so offset 0 reads "Page 1 of N".
        pageLabel.setText("Page " + (pageModel.getPageOffset() + 1) + " of " + pageModel.getPageCount());
        previousButton.setEnabled(pageModel.getPageOffset() > 0);
        nextButton.setEnabled(pageModel.getPageOffset() < pageModel.getPageCount() - 1);
        ((CardLayout) cards.getLayout()).show(cards, showNoResults && model.getRealSize() == 0 ? "noResults" : "table");
    }

    /**
     * An inner class, so every count and value is read live from the outer report model; nothing
     * is cached between calls.
     */
    public class PageModel extends AbstractTableModel {

        /**
         * Records on a page.
         */
        public int rowLimit = 20;
        /**
         * 0-based page index. The setter does not check it; refresh keeps it in range.
         */
        private int pageOffset;

        public int getPageSize() {
            return rowLimit;
        }

        /**
         * Counts records only, without the trailing rows.
         */
        public int getRealRowCount() {
            return model.getRealSize();
        }

        /**
         * Ceiling division: 3 records with rowLimit 2 gives (3 + 1) / 2 = 2 pages, and 0 records
         * gives max(1, 0) = 1 page. rowLimit must be positive, because 0 would divide by zero.
         */
        public int getPageCount() {
            return Math.max(1, (getRealRowCount() + rowLimit - 1) / rowLimit);
        }

        public int getPageOffset() {
            return pageOffset;
        }

        public void setPageOffset(int pageOffset) {
            this.pageOffset = pageOffset;
        }

        /**
         * With rowLimit 2 and offset 1, the page starts at model record 2.
         */
        int getFirstRecord() {
            return pageOffset * rowLimit;
        }

        /**
         * Example: 3 records, rowLimit 2, offset 1 gives min(2, 3 - 2) = 1. An offset past the end
         * would give a negative number, so it is clamped to 0.
         */
        int getRecordsOnPage() {
            return Math.max(0, Math.min(rowLimit, getRealRowCount() - getFirstRecord()));
        }

        @Override
        public int getRowCount() {
            // Adds two trailing rows, or three when there are several pages so the page total fits
            // between them. Example: the last of 2 pages holds 1 record, so 1 + 3 = 4 rows.
            return getRecordsOnPage() + (getPageCount() > 1 ? 3 : 2);
        }

        @Override
        public int getColumnCount() {
            return model.getColumnCount();
        }

        @Override
        public String getColumnName(int column) {
            return model.getColumnName(column);
        }

        @Override
        public Object getValueAt(int row, int column) {
            // trailing is negative for record rows and counts 0, 1, 2 over the rows after them.
            int trailing = row - getRecordsOnPage();
            if (trailing < 0) {
                return model.getValueAt(getFirstRecord() + row, column);
            }
            // With several pages, the second trailing row is a total of this page's records only.
            // It is recomputed from a sublist of model.rows on every cell read.
            if (trailing == 1 && getPageCount() > 1) {
                Record pageTotal = model.getTotal(model.rows.subList(getFirstRecord(), getFirstRecord() + getRecordsOnPage()), model.getPageTotalLabel());
                return model.getValueAt(pageTotal, column);
            }
            // trailing 0 reads model row realSize (the blank row); any later trailing row reads
            // realSize + 1 (the Total).
            return model.getValueAt(model.getRealSize() + Math.min(trailing, 1), column);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            // Editability is decided by the report model for the row that getRealRow maps to,
            // trailing rows included.
            return model.isCellEditable(getRealRow(row), column);
        }
    }
}
