/*
 * UI tests of the invoices report's listing: default date ranges, filters, quick search, reset,
 * delete, note editing, paging, overdue colouring, client suggestions and the help tooltip. search
 * fills the filter controls on the event thread and then presses Search. Results are checked by
 * the invoice numbers listed, and sometimes against the stored entities as well. The starting list
 * holds INV-003, INV-002 and INV-001 in that order, so row 2 is INV-001.
 */
package brivomex.frames;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.j256.ormlite.dao.DaoManager;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ToolTipManager;

import org.junit.jupiter.api.Test;

import brivomex.Common;
import brivomex.entities.InvoiceEntity;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;

class JDialogInvoicesReportTest extends ReportTestSupport {

    /**
     * paid is an index into the cbIsPaid combo box; 0 leaves that filter off.
     */
    void search(String client, String number, int paid, String quick) throws Exception {
        edt(() -> {
            named(report, SBACPanelTextField.class, "tfClientName").getSbTextField().setText(client);
            named(report, JTextField.class, "tfInvoiceNumber").setText(number);
            named(report, JComboBox.class, "cbIsPaid").setSelectedIndex(paid);
            named(report, JTextField.class, "tfQuickSearch").setText(quick);
            return null;
        });
        press("bSearch");
    }

    /**
     * The red-invoices note is looked up by the start of its text and checked for visibility.
     */
    boolean redNoteShowing() throws Exception {
        return edt(() -> find(report, JLabel.class, l -> l.getText().startsWith("*Invoices in red")).isShowing());
    }

    @Test
    void startListsTheCurrentMonthWithDefaultRanges() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat(Common.DATE_FORMAT);
        assertEquals(Arrays.asList("INV-003", "INV-002", "INV-001"), numbers());
        assertEquals(format.format(date(MONTH_START)), report.issueFromPicker.getText());
        // The default issue range covers the current month: from MONTH_START to the day before the
        // next month starts.
        assertEquals(format.format(date(MONTH_START.plusMonths(1).minusDays(1))), report.issueToPicker.getText());
        assertEquals(format.format(date(MONTH_START)), report.dueFromPicker.getText());
        // The default due range starts on the same day and ends the day before MONTH_START plus
        // five months.
        assertEquals(format.format(date(MONTH_START.plusMonths(5).minusDays(1))), report.dueToPicker.getText());
    }

    @Test
    void searchMatchesNameAndNumberParts() throws Exception {
        search("acme", "", 0, "");
        assertEquals(Arrays.asList("INV-003", "INV-001"), numbers());
        // Name and number both match on any part of the text: "cme" and "003" pick out INV-003
        // alone.
        search("cme", "003", 0, "");
        assertEquals(Arrays.asList("INV-003"), numbers());
        search("nobody", "", 0, "");
        assertEquals(0, numbers().size());
        // With no results, the no-results panel replaces the table.
        assertTrue(edt(() -> find(report, JPanelNoResults.class, p -> true).isShowing()));
    }

    @Test
    void paidFilterClearedDatesAndDeletedInvoices() throws Exception {
        // Index 1 lists INV-003 and INV-002; index 2 lists INV-001 alone.
        search("", "", 1, "");
        assertEquals(Arrays.asList("INV-003", "INV-002"), numbers());
        search("", "", 2, "");
        assertEquals(Arrays.asList("INV-001"), numbers());
        edt(() -> {
            // Clearing one end of each range removes that bound, so INV-005 and INV-004 appear,
            // listed before and after the others.
            report.issueFromPicker.setText("");
            report.dueToPicker.setText("");
            return null;
        });
        search("", "", 0, "");
        assertEquals(Arrays.asList("INV-005", "INV-003", "INV-002", "INV-001", "INV-004"), numbers());
    }

    @Test
    void quickSearchLooksInProductsAndNotesOnly() throws Exception {
        // Gives INV-002 an invoice note and INV-003 an internal note, both containing "urgent",
        // and clears every other note.
        List<InvoiceEntity> invoices = DaoManager.createDao(Common.db.getConnection(), InvoiceEntity.class).queryForAll();
        for (InvoiceEntity invoice : invoices) {
            invoice.setInvoiceNotes(invoice.getNumber().equals("INV-002") ? "Urgent delivery" : null);
            invoice.setInternalNotes(invoice.getNumber().equals("INV-003") ? "urgent call" : null);
            DaoManager.createDao(Common.db.getConnection(), InvoiceEntity.class).update(invoice);
        }
        // Matches in both kinds of note are found whatever the letter case. The client text
        // "Gamma" does not remove INV-003, whose client is Acme Ltd.
        search("Gamma", "", 1, "urgent");
        assertEquals(Arrays.asList("INV-003", "INV-002"), numbers());
        // "line inv-004" matches the product line of INV-004, which is listed even though it falls
        // outside the default date ranges.
        search("Beta", "", 0, "line inv-004");
        assertEquals(Arrays.asList("INV-004"), numbers());
    }

    @Test
    void resetRestoresControlsAndKeepsTheList() throws Exception {
        // This search lists INV-002 alone.
        search("Beta", "2", 1, "");
        edt(() -> {
            report.issueFromPicker.setText("");
            return null;
        });
        String defaultFrom = new SimpleDateFormat(Common.DATE_FORMAT).format(date(MONTH_START));
        press("bReset");
        assertEquals("", edt(() -> named(report, SBACPanelTextField.class, "tfClientName").getSbTextField().getText()));
        assertEquals("", edt(() -> named(report, JTextField.class, "tfInvoiceNumber").getText()));
        assertEquals(0, (int) edt(() -> named(report, JComboBox.class, "cbIsPaid").getSelectedIndex()));
        assertEquals(defaultFrom, report.issueFromPicker.getText());
        // Reset restores the controls, but the list still shows the last search result until
        // Search is pressed again.
        assertEquals(Arrays.asList("INV-002"), numbers());
        press("bSearch");
        // Searching with the restored defaults lists all three starting invoices again.
        assertEquals(3, numbers().size());
    }

    @Test
    void deleteAsksThenFlagsTheInvoice() throws Exception {
        pressRowButton(2, "bDelete");
        // Declining the confirmation must leave all three invoices listed.
        answer("Confirmation", JOptionPane.NO_OPTION);
        // The wait ends as soon as the list still holds 3 rows, or once the report has closed.
        waitFor(() -> !report.isShowing() || report.model.getRealSize() == 3);
        assertEquals(3, numbers().size());
        pressRowButton(2, "bDelete");
        answer("Confirmation", JOptionPane.YES_OPTION);
        // Confirms the message that follows a confirmed delete.
        answer("Information", JOptionPane.OK_OPTION);
        assertEquals(Arrays.asList("INV-003", "INV-002"), numbers());
        // The invoice is flagged rather than removed. The count of 2 means the stored data held
        // one other flagged invoice besides INV-001.
        assertEquals(2, DaoManager.createDao(Common.db.getConnection(), InvoiceEntity.class).queryBuilder().where().eq("deleted", "y").countOf());
    }

    @Test
    void editedNoteIsStoredAndShown() throws Exception {
        edt(() -> {
            // Column 9 opens the multi-line editor, so the editor component is a JTextPane.
            report.table.editCellAt(0, 9);
            ((JTextPane) report.table.getEditorComponent()).setText("call back");
            // stopCellEditing commits the pane's text through setValueAt.
            return report.table.getCellEditor().stopCellEditing();
        });
        assertEquals("call back", report.model.getValueAt(0, 9));
        // The edited note is stored as the internal notes of INV-003, the first listed row.
        assertEquals("call back", DaoManager.createDao(Common.db.getConnection(), InvoiceEntity.class).queryForEq("number", "INV-003").get(0).getInternalNotes());
    }

    @Test
    void pagesEndWithPageTotalAndTotal() throws Exception {
        PagedTable.PageModel page = report.pagedTable.pageModel;
        // One page of 3 records plus the blank row and the Total gives 5 rows.
        assertEquals(5, page.getRowCount());
        // Row 4 is the Total, and column 7 sums the three overall totals to 330.00.
        assertEquals(new BigDecimal("330.00"), page.getValueAt(4, 7));
        // Row 3, the first trailing row, is drawn with the bold renderer.
        assertTrue(report.table.getCellRenderer(3, 1) instanceof JDialogInvoicesReport.InvoicesReportTable.BoldCellLabel);
        // The Total row's notes column has no editor.
        assertNull(report.table.getCellEditor(4, 9));

        // With 2 records a page, 3 records make (3 + 1) / 2 = 2 pages, and the first page has 2 +
        // 3 = 5 rows.
        page.rowLimit = 2;
        edt(() -> {
            // Reloading fires a model change, so the page view reads the new page size.
            report.model.reload();
            return null;
        });
        assertEquals(Arrays.asList(2, 5), Arrays.asList(page.getPageCount(), page.getRowCount()));
        // Row 3 is this page's total, without tax, over INV-003 and INV-002.
        assertEquals(new BigDecimal("200.00"), page.getValueAt(3, 5));
        // Row 4 is the Total over all three invoices.
        assertEquals(new BigDecimal("300.00"), page.getValueAt(4, 5));
        press("bNext");
        // The second page holds INV-001 alone: 1 record plus 3 trailing rows makes 4 rows.
        assertEquals(Arrays.asList("INV-001", 4), Arrays.asList(page.getValueAt(0, 2), page.getRowCount()));
        // The page total of INV-001 alone is 100.00; 300.00 overall minus 200.00 on page 1 agrees.
        assertEquals(new BigDecimal("100.00"), page.getValueAt(2, 5));
        // Row 3 is the Total, and column 6 is the tax over all invoices.
        assertEquals(new BigDecimal("30.00"), page.getValueAt(3, 6));
    }

    @Test
    void overdueRowsAreRedWhileListed() throws Exception {
        // Row 2 is INV-001, expected in red; row 1 is INV-002, which must not be.
        Color overdue = edt(() -> report.table.prepareRenderer(report.table.getCellRenderer(2, 1), 2, 1).getForeground());
        Color paid = edt(() -> report.table.prepareRenderer(report.table.getCellRenderer(1, 1), 1, 1).getForeground());
        assertEquals(Color.RED, overdue);
        assertFalse(Color.RED.equals(paid));
        assertTrue(redNoteShowing());
        pressRowButton(2, "bDelete");
        answer("Confirmation", JOptionPane.YES_OPTION);
        answer("Information", JOptionPane.OK_OPTION);
        // With no overdue invoice listed any more, the red-invoices note is hidden.
        assertFalse(redNoteShowing());
    }

    @Test
    void clientNameSuggestsStoredClients() throws Exception {
        SBACPanelTextField field = edt(() -> named(report, SBACPanelTextField.class, "tfClientName"));
        edt(() -> {
            // Typing "ga" in the field opens the suggestion popup, found as the window holding a
            // showing menu item.
            field.getSbTextField().setText("ga");
            return null;
        });
        java.awt.Window popup = waitForWindow(w -> find(w, JMenuItem.class, i -> i.isShowing()) != null);
        JMenuItem item = edt(() -> find(popup, JMenuItem.class, i -> i.isShowing()));
        assertEquals("Gamma Inc", item.getText());
        edt(() -> {
            item.doClick();
            return null;
        });
        // Clicking the suggestion writes it into the field.
        assertEquals("Gamma Inc", field.getSbTextField().getText());
    }

    @Test
    void helpIconShowsItsTooltipAtOnce() throws Exception {
        JLabel help = find(report, JLabel.class, l -> l.getToolTipText() != null && l.getToolTipText().startsWith("Search invoices"));
        // A known non-zero delay is set first, so the test can see it change to 0 and then return
        // to 750.
        ToolTipManager.sharedInstance().setInitialDelay(750);
        edt(() -> {
            help.dispatchEvent(new MouseEvent(help, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
            help.dispatchEvent(new MouseEvent(help, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false));
            return null;
        });
        // While the pointer is over the help icon, the shared tooltip delay is 0.
        assertEquals(0, ToolTipManager.sharedInstance().getInitialDelay());
        edt(() -> {
            help.dispatchEvent(new MouseEvent(help, MouseEvent.MOUSE_EXITED, 0, 0, 1, 1, 0, false));
            return null;
        });
        // Leaving the icon puts back the delay that was set before.
        assertEquals(750, ToolTipManager.sharedInstance().getInitialDelay());
    }
}
