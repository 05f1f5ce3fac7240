/*
 * Test base that empties the invoice tables, seeds six invoices dated from the current month, and
 * opens the invoices report dialog before each test. Every read or action on Swing state goes
 * through edt, which runs a callable on the event thread and rethrows its exception on the test
 * thread. waitFor polls a condition there every 50 ms for up to 15 seconds, and waitForWindow and
 * answer build on it to reach dialogs the report opens. Subclass tests use press, pressRowButton,
 * answer and numbers once openReport has shown the report, and closeWindows disposes every window
 * afterwards.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Timeout;

import brivomex.Common;
import brivomex.beans.Invoice;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoiceProductEntity;

/**
 * Opens the real report on the in-memory test database and drives it as a user would, with every
 * wait bounded.
 */
@Timeout(60)
class ReportTestSupport {

    /**
     * Seed dates are offsets from this first day of the current month, so INV-004, issued one day
     * earlier, falls in the previous month.
     */
    static final LocalDate MONTH_START = LocalDate.now().withDayOfMonth(1);
    JDialogInvoicesReport report;

    @BeforeEach
    void openReport() throws Exception {
        // Both tables are emptied so each test sees only the six seeded invoices, whatever earlier
        // tests stored in the shared database.
        for (Class<?> table : new Class<?>[]{InvoiceEntity.class, InvoiceProductEntity.class}) {
            Dao<?, ?> dao = DaoManager.createDao(Common.db.getConnection(), table);
            dao.deleteBuilder().delete();
        }
        seed();
        // The dialog is modal, so setVisible blocks until it closes; it is queued with invokeLater
        // rather than run through edt, which would hang the test thread, and the test then waits
        // until it is showing.
        report = edt(() -> new JDialogInvoicesReport(new JFrame(), true));
        SwingUtilities.invokeLater(() -> report.setVisible(true));
        waitFor(() -> report.isShowing());
    }

    @AfterEach
    void closeWindows() throws Exception {
        // This also disposes the owner frames and any option pane a test left open, so later tests
        // find no stale windows.
        edt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
            return null;
        });
    }

    /**
     * Listed at start, newest issue date first: INV-003 (Acme, paid, due on the last day of the
     * due range), INV-002 (Beta, paid, no due date), INV-001 (Acme, unpaid, due today: overdue).
     * Not listed: INV-004 (issued last month), INV-005 (due past the range), INV-006 (deleted).
     */
    void seed() throws Exception {
        store("Acme Ltd", "INV-001", MONTH_START.plusDays(1), LocalDate.now(), false);
        store("Beta GmbH", "INV-002", MONTH_START.plusDays(2), null, true);
        store("Acme Ltd", "INV-003", MONTH_START.plusDays(3), MONTH_START.plusMonths(5).minusDays(1), true);
        store("Gamma Inc", "INV-004", MONTH_START.minusDays(1), MONTH_START, false);
        store("Delta", "INV-005", MONTH_START.plusDays(4), MONTH_START.plusMonths(5), false);
        store("Omega Deleted", "INV-006", MONTH_START.plusDays(5), MONTH_START, false);
        // The deleted flag is set by raw SQL after saving, marking INV-006 with 'y'.
        DaoManager.createDao(Common.db.getConnection(), InvoiceEntity.class).updateRaw("UPDATE invoices SET deleted = 'y' WHERE number = 'INV-006'");
    }

    static Date date(LocalDate day) {
        // A null day stays null, as for INV-002's due date; otherwise midnight in the system
        // default zone is used.
        return day == null ? null : Date.from(day.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    /**
     * Stores an invoice with one product line "Line " + number: 1 x 100, tax 10%.
     */
    static void store(String client, String number, LocalDate issue, LocalDate due, boolean paid) throws Exception {
        Invoice invoice = new Invoice();
        InvoiceEntity entity = invoice.getEntity();
        entity.setClientName(client);
        entity.setNumber(number);
        entity.setIssueDate(date(issue));
        entity.setDueDate(date(due));
        entity.setPaid(paid);
        List<InvoiceProductEntity> products = new ArrayList<InvoiceProductEntity>();
        products.add(new InvoiceProductEntity("Line " + number, BigDecimal.ONE, new BigDecimal("100"), BigDecimal.TEN));
        invoice.setProducts(products);
        invoice.save();
    }

    static <T> T edt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                // The exception is caught inside the runnable so it is not thrown on the event
                // thread; it is kept and rethrown to the caller unchanged.
                result.set(call.call());
            } catch (Exception ex) {
                failure.set(ex);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        // With a 15000 ms limit and 50 ms sleeps, a false condition is checked roughly 300 times
        // before the assertion fails.
        while (!edt(() -> condition.getAsBoolean())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
        }
    }

    static Window waitForWindow(Predicate<Window> which) throws Exception {
        AtomicReference<Window> found = new AtomicReference<Window>();
        waitFor(() -> {
            for (Window window : Window.getWindows()) {
                // If several windows match, the last one in the list is kept; found is never
                // reset, so once set the wait ends.
                if (window.isShowing() && which.test(window)) {
                    found.set(window);
                }
            }
            return found.get() != null;
        });
        return found.get();
    }

    /**
     * Answers the option pane of the dialog with that title; returns its message.
     */
    static Object answer(String title, int option) throws Exception {
        Window dialog = waitForWindow(w -> w instanceof Dialog && title.equals(((Dialog) w).getTitle()));
        return edt(() -> {
            // The first option pane found depth-first is taken; setting its value makes the dialog
            // JOptionPane created close itself.
            JOptionPane pane = find(dialog, JOptionPane.class, c -> true);
            pane.setValue(option);
            return pane.getMessage();
        });
    }

    /**
     * Depth-first preorder search that returns the first match or null; a child of the right type
     * that fails the predicate is still searched inside.
     */
    static <T extends Component> T find(Container root, Class<T> type, Predicate<T> which) {
        for (Component child : root.getComponents()) {
            if (type.isInstance(child) && which.test(type.cast(child))) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type, which);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    <T extends Component> T named(Container root, Class<T> type, String name) {
        return find(root, type, c -> name.equals(c.getName()));
    }

    /**
     * Presses the named button of the report, waiting until the action is done.
     */
    void press(String name) throws Exception {
        edt(() -> {
            // doClick runs the listeners synchronously on the event thread, so the action has
            // finished when edt returns unless it opens a modal dialog.
            named(report, javax.swing.JButton.class, name).doClick();
            return null;
        });
    }

    /**
     * The listed invoice numbers, page by page, and no trailing rows.
     */
    List<Object> numbers() throws Exception {
        return edt(() -> {
            List<Object> numbers = new ArrayList<Object>();
            // Only rows below getRealSize are read, and column index 2 supplies the number.
            for (int row = 0; row < report.model.getRealSize(); row++) {
                numbers.add(report.model.getValueAt(row, 2));
            }
            return numbers;
        });
    }

    /**
     * Presses Edit, Print or Delete in the Action cell of a page row; they may open dialogs.
     */
    void pressRowButton(int row, String name) throws Exception {
        javax.swing.JButton button = edt(() -> {
            // Editing the last cell installs the editor component, so its buttons exist and can be
            // found by name.
            report.table.editCellAt(row, report.table.getColumnCount() - 1);
            return named((Container) report.table.getEditorComponent(), javax.swing.JButton.class, name);
        });
        // The click is queued rather than waited for, because a modal dialog it opens would block;
        // tests then use answer or waitForWindow.
        SwingUtilities.invokeLater(button::doClick);
    }
}
