/*
 * Shows a searchable, paged report of invoices in a dialog and lets the user open, print,
 * soft-delete, annotate and export them. The constructor builds the widgets and seeds the date
 * pickers from the current date. It then copies the filter widgets into fields through
 * readFilters, creates InvoicesReportModel and InvoicesReportTable, and hands them to initTable.
 * Each load runs InvoicesReportModel.getData, which turns those fields into an ORMLite query, or a
 * separate quick-search query when that field is filled, builds one InvoiceRecord per row and
 * records the ids for export. InvoicesReportTable picks renderers and editors per cell: it paints
 * unpaid invoices that are due by now in red, bolds the trailing rows, and saves edited notes
 * straight to the database.
 */
package brivomex.frames;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import brivomex.Common;
import brivomex.Messages;
import brivomex.beans.Invoice;
import brivomex.entities.InvoiceEntity;
import brivomex.entities.InvoiceProductEntity;
import brivomex.excel.Export;
import brivomex.excel.NameType;
import brivomex.frames.autosuggesterdata.SBACClients;
import brivomex.frames.records.InvoiceRecord;
import brivomex.frames.records.Record;
import brivomex.jasper.ReportGenerator;
import brivomex.swingutils.ButtonsInvoices;
import brivomex.swingutils.CellLabel;
import brivomex.swingutils.JPanelNoResults;
import brivomex.swingutils.MultiLineCellEditor;
import brivomex.swingutils.SBDatePicker;
import brivomex.swingutils.SBJTable;
import brivomex.swingutils.YesNoCellRenderer;
import brivomex.swingutils.autosuggesters.SBACPanelTextField;
import brivomex.util.SBSwingUtils;

/**
 * Extends JDialogBaseReport and inherits model, table, pagedTable, tableHolder, notifier and
 * initTable from it. deleteRow, printRow and editRow override its row hooks. They receive view row
 * indices, which pagedTable.getRealRow maps to model rows before a record is read.
 */
public class JDialogInvoicesReport extends JDialogBaseReport {

    /**
     * Supplies suggestions to the client name field built in initComponents. As a field
     * initialiser it runs before the constructor body, so it already exists when initComponents
     * passes it to SBACPanelTextField.
     */
    SBACClients clientSuggester = new SBACClients();
    /**
     * Header texts, also passed to the model as column keys, index-aligned with columnWidths. The
     * table finds the Paid, Notes and Action columns by looking these strings up, so renaming one
     * changes which column gets the special renderer or editor. The red colouring instead reads
     * fixed indices 4 (Due Date) and 8 (Paid).
     */
    private static String[] columnNames = {"No.", "Client Name", "Invoice No.", "Issue Date", "Due Date", "Amount", "Tax", "Total", "Paid", "Notes", "Action"};
    /**
     * Preferred pixel widths, one for each entry in columnNames and in the same order; both arrays
     * hold 11 entries and must stay the same length.
     */
    private static int[] columnWidths = {25, 180, 70, 85, 85, 75, 75, 75, 25, 170, 50};
    /**
     * The four pickers are created in the constructor, not in initComponents, and placed into the
     * four date holder panels; readFilters reads them and onReset sets them.
     */
    SBDatePicker issueFromPicker;
    SBDatePicker issueToPicker;
    SBDatePicker dueFromPicker;
    SBDatePicker dueToPicker;
    /**
     * Filter values as the last readFilters call left them. getData reads only these fields, never
     * the widgets, so widget edits take effect only after readFilters runs. The three text filters
     * hold the typed text wrapped in % wildcards, and paidFilter holds the combo index as a
     * string.
     */
    String clientFilter;
    String numberFilter;
    String paidFilter;
    /**
     * Inclusive bounds for the issue and due date ranges. An empty picker becomes the epoch as the
     * lower bound or Long.MAX_VALUE milliseconds as the upper bound.
     */
    Date issueFromDate, issueToDate, dueFromDate, dueToDate;
    String quickFilter;
    /**
     * Tool tip initial delay saved while the pointer is over the help icon; 0 means no delay has
     * been saved yet.
     */
    int savedToolTipDelay = 0;

    /**
     * Ids of every invoice returned by the latest getData, in result order and across all pages,
     * not only the visible one; onExport passes this list to Export.
     */
    ArrayList<Integer> invoiceIds = new ArrayList<Integer>();

    /**
     * Creates new form JDialogInvoicesReport
     */
    public JDialogInvoicesReport(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        // Must run first: it creates tablePanel, the date holder panels and the filter widgets
        // that the rest of the constructor uses.
        initComponents();
        setLocationRelativeTo(parent);
        // tablePanel exists only after initComponents, so tableHolder is assigned here, just
        // before InvoicesReportTable receives it.
        tableHolder = tablePanel;

        Calendar cal = Calendar.getInstance();
        // Default date ranges come from Invoice.getCurrentDate(Common.db), not the local clock.
        // Only the day and month fields change below, so any time of day in that date carries into
        // every bound.
        cal.setTime(Invoice.getCurrentDate(Common.db));

        cal.set(Calendar.DAY_OF_MONTH, 1);
        Date firstDateOfMonth = cal.getTime();
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date lastDateOfMonth = cal.getTime();

        // Goes back to day 1 before adding four months, then takes the last day of that month.
        // Example: a current date of 15 March gives issue dates 1 to 31 March and due dates 1
        // March to 31 July. A current date of 20 October gives due dates up to the last day of
        // February of the next year.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.add(Calendar.MONTH, 4);
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date lastDateOfMonths = cal.getTime();

        issueFromPicker = new SBDatePicker(firstDateOfMonth);
        issueToPicker = new SBDatePicker(lastDateOfMonth);
        dueFromPicker = new SBDatePicker(firstDateOfMonth);
        dueToPicker = new SBDatePicker(lastDateOfMonths);

        issueFromPicker.setHorizontalAlignment(SwingConstants.CENTER);
        issueToPicker.setHorizontalAlignment(SwingConstants.CENTER);
        dueFromPicker.setHorizontalAlignment(SwingConstants.CENTER);
        dueToPicker.setHorizontalAlignment(SwingConstants.CENTER);

        issueFromPanel.add(issueFromPicker);
        issueToPanel.add(issueToPicker);
        dueFromPanel.add(dueFromPicker);
        dueToPanel.add(dueToPicker);

        // Must come before the model is created: getData calls paidFilter.equals and reads the
        // date fields, so they have to be set before any load.
        readFilters();

        reportName = "INVOICES";
        // columnNames serves as both the header texts and the column keys.
        model = new InvoicesReportModel(columnNames, columnNames, columnWidths);
        table = new InvoicesReportTable(tableHolder);

        // Builds the paged table around model and table inside tablePanel, with noResultsPanel as
        // the view for an empty result; the code below uses pagedTable, so it must follow this
        // call.
        initTable(tablePanel, noResultsPanel, true);

        // Moves actionsPanel out of mainPanel into the paged table's own layout, aligned right.
        // Swing removes a component from its old parent when it is added to a new one.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        pagedTable.addComponent(actionsPanel, gridBagConstraints);

        // Moves the red overdue note out of tableBorderPanel in the same way, placing it on the
        // second grid row and spanning two columns.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.CENTER;
        pagedTable.addComponent(notePanel, gridBagConstraints);

        // Centres the dialog a second time now that all panels are in place; the two SBSwingUtils
        // calls are the shared window setup.
        setLocationRelativeTo(parent);
        SBSwingUtils.configureWindow(this);
        SBSwingUtils.registerWindow(this);
    }

    @Override
    public void deleteRow(int row) {
        // The view row is mapped through getRealRow and the invoice id is read before the user is
        // asked. This lookup sits outside the try, so only failures after it are caught. Declining
        // the confirmation changes nothing.
        Integer id = getRow(pagedTable.getRealRow(row)).getId();
        try {
            if (Messages.confirm(this, "Are you sure you want to delete this invoice?", "Confirmation") == JOptionPane.YES_OPTION) {
                // Soft delete: the row is flagged deleted = 'y' rather than removed, and every
                // query here skips such rows.
                Dao<InvoiceEntity, Integer> invoiceDao = DaoManager.createDao(Common.db.getConnection(), InvoiceEntity.class);
                UpdateBuilder<InvoiceEntity, Integer> updateBuilder = invoiceDao.updateBuilder();
                updateBuilder.updateColumnValue("deleted", "y");
                updateBuilder.where().eq("id", id);
                updateBuilder.update();
                notifier.showMessage("You have successfully deleted the invoice!");
                // No readFilters call comes first, unlike onSearch, so the filters stay as last
                // applied and widget edits are not picked up.
                model.refresh();
            }
        } catch (Exception ex) {
            notifier.showError("This operation could not be completed!");
        }
    }

    @Override
    public void printRow(int row) {
        // Returns without action when the view row is not below the page size, or when its model
        // row is not below model.getRealSize(). Example: with a page size of 20, view row 20 is
        // rejected at once, and a view row that maps to model row 45 is rejected when getRealSize
        // is 45.
        if (row >= pagedTable.pageModel.getPageSize() || pagedTable.getRealRow(row) >= model.getRealSize()) {
            return;
        }

        Integer id = getRow(pagedTable.getRealRow(row)).getId();

        // Loads the invoice by id, and generate builds the report from it after both ids are fixed
        // at 1.
        Invoice i = new Invoice(id);

        i.setPrintId(1);
        i.setLayoutId(1);

        ReportGenerator r = new ReportGenerator(i);
        r.generate();
        model.refresh();
    }

    @Override
    public void editRow(int row) {
        // Same bounds check as printRow. The issue dialog is modal, so setVisible blocks until it
        // closes, and the refresh that follows then shows the saved edits.
        if (row >= pagedTable.pageModel.getPageSize() || pagedTable.getRealRow(row) >= model.getRealSize()) {
            return;
        }
        Integer id = getRow(pagedTable.getRealRow(row)).getId();
        new JDialogIssueInvoice(this, true, new Invoice(id)).setVisible(true);
        model.refresh();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        mainPanel = new JPanel();
        searchContainer = new JPanel();
        searchTitlePanel = new JPanel();
        searchTitleLabel = new JLabel();
        searchPanel = new JPanel();
        searchButtonsPanel = new JPanel();
        searchButton = new JButton();
        resetButton = new JButton();
        criteriaPanel = new JPanel();
        clientNameLabel = new JLabel();
        invoiceNumberLabel = new JLabel();
        invoiceNumberField = new JTextField();
        // Receives clientSuggester for autosuggestion; readFilters, onReset and setQuickMode reach
        // its text through getSbTextField, not through the panel itself.
        clientNameField = new SBACPanelTextField(clientSuggester, false, false);
        isPaidLabel = new JLabel();
        isPaidCombo = new JComboBox<>();
        filtersPanel = new JPanel();
        dueToPanel = new JPanel();
        issueToPanel = new JPanel();
        issueFromPanel = new JPanel();
        dueAndLabel = new JLabel();
        issuedBetweenLabel = new JLabel();
        dueBetweenLabel = new JLabel();
        quickSearchPanel = new JPanel();
        quickSearchField = new JTextField();
        helpIconLabel = new JLabel();
        dueFromPanel = new JPanel();
        issuedAndLabel = new JLabel();
        quickSearchLabel = new JLabel();
        actionsPanel = new JPanel();
        newInvoiceButton = new JButton();
        exportButton = new JButton();
        resultsPanel = new JPanel();
        tableBorderPanel = new JPanel();
        tablePanel = new JPanel();
        notePanel = new JPanel();
        redNoteLabel = new JLabel();
        resultsHeaderPanel = new JPanel();
        resultsLabel = new JLabel();
        noResultsPanel = new JPanelNoResults();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Invoices Report");
        getContentPane().setLayout(new GridBagLayout());

        mainPanel.setBackground(new Color(229, 235, 242));
        mainPanel.setLayout(new GridBagLayout());

        searchContainer.setBorder(new LineBorder(new java.awt.Color(195, 210, 219), 1, true));
        searchContainer.setLayout(new GridBagLayout());

        searchTitlePanel.setBackground(new Color(253, 253, 253));
        searchTitlePanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new java.awt.Color(203, 209, 213)));
        searchTitlePanel.setLayout(new GridBagLayout());

        searchTitleLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        searchTitleLabel.setText("Search Invoices");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchTitlePanel.add(searchTitleLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        searchContainer.add(searchTitlePanel, gridBagConstraints);

        searchPanel.setBorder(BorderFactory.createLineBorder(new java.awt.Color(203, 209, 213)));
        searchPanel.setLayout(new GridBagLayout());

        searchButtonsPanel.setLayout(new GridBagLayout());

        // Icons load from paths relative to the working directory, so a missing file leaves the
        // button without an image but still usable.
        searchButton.setIcon(new ImageIcon("./images/buttons/Search.png")); // NOI18N
        searchButton.setText("Search");
        searchButton.setName("bSearch"); // NOI18N
        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onSearch(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchButtonsPanel.add(searchButton, gridBagConstraints);

        resetButton.setIcon(new ImageIcon("./images/buttons/refresh.png")); // NOI18N
        resetButton.setText("Reset");
        resetButton.setName("bReset"); // NOI18N
        resetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onReset(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        searchButtonsPanel.add(resetButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        searchPanel.add(searchButtonsPanel, gridBagConstraints);

        criteriaPanel.setLayout(new GridBagLayout());

        clientNameLabel.setText("Client Name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        criteriaPanel.add(clientNameLabel, gridBagConstraints);

        invoiceNumberLabel.setText("Invoice Number");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        criteriaPanel.add(invoiceNumberLabel, gridBagConstraints);

        invoiceNumberField.setMaximumSize(new Dimension(160, 20));
        invoiceNumberField.setMinimumSize(new Dimension(160, 20));
        invoiceNumberField.setName("tfInvoiceNumber"); // NOI18N
        invoiceNumberField.setPreferredSize(new Dimension(160, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        criteriaPanel.add(invoiceNumberField, gridBagConstraints);

        clientNameField.setMaximumSize(new Dimension(160, 20));
        clientNameField.setMinimumSize(new Dimension(160, 20));
        clientNameField.setName("tfClientName"); // NOI18N
        clientNameField.setPreferredSize(new Dimension(160, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        criteriaPanel.add(clientNameField, gridBagConstraints);

        isPaidLabel.setText("Is paid?");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        criteriaPanel.add(isPaidLabel, gridBagConstraints);

        isPaidCombo.setMaximumRowCount(3);
        // The selected index, not the text, becomes paidFilter: 0 is All, 1 is Yes (paid only) and
        // 2 is No (unpaid only). Reordering these items changes what each choice filters.
        isPaidCombo.setModel(
            new DefaultComboBoxModel<>(new String[]{"All", "Yes", "No"})
        );
        isPaidCombo.setBorder(null);
        isPaidCombo.setMinimumSize(new Dimension(40, 20));
        isPaidCombo.setName("cbIsPaid"); // NOI18N
        isPaidCombo.setPreferredSize(new Dimension(40, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        criteriaPanel.add(isPaidCombo, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        searchPanel.add(criteriaPanel, gridBagConstraints);

        filtersPanel.setLayout(new GridBagLayout());

        // The four date holder panels start empty; the constructor adds an SBDatePicker to each
        // after initComponents returns. ipadx adds 120 pixels of internal width on top of the
        // panel's own size.
        dueToPanel.setMinimumSize(new Dimension(80, 20));
        dueToPanel.setName("tfData"); // NOI18N
        dueToPanel.setPreferredSize(new Dimension(10, 20));
        dueToPanel.setLayout(new javax.swing.BoxLayout(dueToPanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        filtersPanel.add(dueToPanel, gridBagConstraints);

        issueToPanel.setMinimumSize(new Dimension(80, 20));
        issueToPanel.setName("tfData"); // NOI18N
        issueToPanel.setPreferredSize(new Dimension(10, 20));
        issueToPanel.setLayout(new javax.swing.BoxLayout(issueToPanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 10, 5, 5);
        filtersPanel.add(issueToPanel, gridBagConstraints);

        issueFromPanel.setMinimumSize(new Dimension(80, 20));
        issueFromPanel.setName("tfData"); // NOI18N
        issueFromPanel.setPreferredSize(new Dimension(10, 20));
        issueFromPanel.setLayout(new javax.swing.BoxLayout(issueFromPanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        filtersPanel.add(issueFromPanel, gridBagConstraints);

        dueAndLabel.setText("and");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(5, 10, 5, 10);
        filtersPanel.add(dueAndLabel, gridBagConstraints);

        issuedBetweenLabel.setText("Issued between");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        filtersPanel.add(issuedBetweenLabel, gridBagConstraints);

        dueBetweenLabel.setText("Due between");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        filtersPanel.add(dueBetweenLabel, gridBagConstraints);

        quickSearchPanel.setLayout(new GridBagLayout());

        quickSearchField.setMaximumSize(new Dimension(200, 20));
        quickSearchField.setMinimumSize(new Dimension(200, 20));
        quickSearchField.setName("tfQuickSearch"); // NOI18N
        quickSearchField.setPreferredSize(new Dimension(200, 20));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        quickSearchPanel.add(quickSearchField, gridBagConstraints);

        helpIconLabel.setIcon(new ImageIcon("./images/buttons/ico_help.png")); // NOI18N
        // Hovering the icon drops the shared tool tip delay to zero so this help text appears at
        // once, and leaving restores the delay. ToolTipManager is application-wide, so every tool
        // tip is affected while the pointer is on the icon.
        helpIconLabel.setToolTipText("Search invoices by product name, invoice notes and private notes");
        helpIconLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
        helpIconLabel.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                onHelpMouseEntered(evt);
            }

            public void mouseExited(MouseEvent evt) {
                onHelpMouseExited(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 2, 5, 5);
        quickSearchPanel.add(helpIconLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        filtersPanel.add(quickSearchPanel, gridBagConstraints);

        dueFromPanel.setMinimumSize(new Dimension(80, 20));
        dueFromPanel.setName("tfData"); // NOI18N
        dueFromPanel.setPreferredSize(new Dimension(10, 20));
        dueFromPanel.setLayout(new javax.swing.BoxLayout(dueFromPanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.ipadx = 120;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        filtersPanel.add(dueFromPanel, gridBagConstraints);

        issuedAndLabel.setText("and");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 10, 5, 10);
        filtersPanel.add(issuedAndLabel, gridBagConstraints);

        quickSearchLabel.setText("Quick search");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        filtersPanel.add(quickSearchLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        searchPanel.add(filtersPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        searchContainer.add(searchPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(15, 15, 15, 15);
        mainPanel.add(searchContainer, gridBagConstraints);

        actionsPanel.setLayout(new GridBagLayout());

        newInvoiceButton.setFont(new Font("Tahoma", Font.BOLD, 11));
        newInvoiceButton.setForeground(new Color(35, 130, 165));
        newInvoiceButton.setIcon(new ImageIcon("./images/buttons/Page.png")); // NOI18N
        newInvoiceButton.setText("New Invoice");
        newInvoiceButton.setName("bNewInvoice"); // NOI18N
        newInvoiceButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onNewInvoice(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        actionsPanel.add(newInvoiceButton, gridBagConstraints);

        exportButton.setIcon(new ImageIcon("./images/buttons/Page_export.png")); // NOI18N
        exportButton.setText("Export");
        exportButton.setName("bExport"); // NOI18N
        exportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onExport(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        actionsPanel.add(exportButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        // actionsPanel starts in row 4 of mainPanel, but the constructor later moves it into the
        // paged table.
        mainPanel.add(actionsPanel, gridBagConstraints);

        resultsPanel.setBorder(new LineBorder(new java.awt.Color(195, 210, 219), 1, true));
        resultsPanel.setLayout(new GridBagLayout());

        tableBorderPanel.setBorder(BorderFactory.createLineBorder(new java.awt.Color(203, 209, 213)));
        tableBorderPanel.setLayout(new GridBagLayout());

        tablePanel.setName("tableInvoices"); // NOI18N
        tablePanel.setLayout(new javax.swing.BoxLayout(tablePanel, javax.swing.BoxLayout.LINE_AXIS));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        tableBorderPanel.add(tablePanel, gridBagConstraints);

        notePanel.setForeground(new Color(255, 0, 0));
        notePanel.setLayout(new GridBagLayout());

        redNoteLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        redNoteLabel.setForeground(new Color(255, 0, 0));
        // Hidden by readFilters and at the start of each load. getData makes it visible only when
        // at least one unpaid invoice is due by the current instant.
        redNoteLabel.setText("*Invoices in red are due today or overdue");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        notePanel.add(redNoteLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        tableBorderPanel.add(notePanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        resultsPanel.add(tableBorderPanel, gridBagConstraints);

        resultsHeaderPanel.setBackground(new Color(253, 253, 253));
        resultsHeaderPanel.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, new java.awt.Color(203, 209, 213)));
        resultsHeaderPanel.setLayout(new GridBagLayout());

        resultsLabel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        resultsLabel.setText("Results");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        resultsHeaderPanel.add(resultsLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        resultsPanel.add(resultsHeaderPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(0, 15, 15, 15);
        mainPanel.add(resultsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 0.1;
        getContentPane().add(mainPanel, gridBagConstraints);

        // Takes grid cell 0,0 of the content pane, the same cell mainPanel gets as the first
        // component placed relatively; initTable receives it as the view for an empty result.
        noResultsPanel.setLabel("There are no results for your search criteria...");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        getContentPane().add(noResultsPanel, gridBagConstraints);

        pack();
    }

    private void onNewInvoice(ActionEvent evt) {
        // The issue dialog is modal, so this waits until it closes. readFilters then also applies
        // any filter edits made earlier, and reload runs the query again so a new invoice within
        // the filters shows up.
        JDialogIssueInvoice jDialogIssueInvoice = new JDialogIssueInvoice(this, true);
        jDialogIssueInvoice.setVisible(true);
        readFilters();
        model.reload();
    }

    private void onSearch(ActionEvent evt) {
        // Copies the widget values into the filter fields, then reruns the load; getData never
        // reads the filter widgets itself.
        readFilters();
        model.reload();
    }

    private void onReset(ActionEvent evt) {

        // Restores the same defaults the constructor computes, using the same steps (see the
        // example there), and clears the text fields and combo. It calls neither readFilters nor
        // reload, so the table keeps its current results until Search is pressed.
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(Invoice.getCurrentDate(Common.db));

            cal.set(Calendar.DAY_OF_MONTH, 1);
            Date firstDateOfMonth = cal.getTime();
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            Date lastDateOfMonth = cal.getTime();

            cal.set(Calendar.DAY_OF_MONTH, 1);
            cal.add(Calendar.MONTH, 4);
            cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
            Date lastDateOfMonths = cal.getTime();

            issueFromPicker.setDate(firstDateOfMonth);
            issueToPicker.setDate(lastDateOfMonth);
            dueFromPicker.setDate(firstDateOfMonth);
            dueToPicker.setDate(lastDateOfMonths);
        } catch (PropertyVetoException ex) {
            ex.printStackTrace();
        }

        quickSearchField.setText("");
        invoiceNumberField.setText("");
        clientNameField.getSbTextField().setText("");
        isPaidCombo.setSelectedIndex(0);

    }

    private void onExport(ActionEvent evt) {

        // Proposes the name Invoices.xls in the save dialog. An existing file is overwritten only
        // when the confirmation returns OK_OPTION, which JOptionPane defines as 0, the same value
        // as YES_OPTION.
        String filename = "Invoices.xls";
        File file = new File(filename);
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setSelectedFile(file);
        if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            file = fileChooser.getSelectedFile();
            if (file.exists()) {
                if (Messages.confirm(this, "The file already exists. Would you like to overwrite?", "Save file") != JOptionPane.OK_OPTION) {
                    return;
                }
            }
            try {
                // Writes every invoice of the latest load, across pages, because it gets
                // invoiceIds rather than the visible rows. Any failure, such as the file being
                // open elsewhere, shows one generic error.
                Export.exportRecords(file, NameType.INVOICES, invoiceIds);
                notifier.showMessage("Export complete!");
            } catch (Exception e) {
                notifier.showError("This operation could not be completed. If the file already exists, please check that it is closed.");
            }
        }
    }

    private void onHelpMouseEntered(MouseEvent evt) {
        // Saves the current delay only when it is positive, so entering again while the delay is
        // already 0 keeps the earlier saved value. Example: with Swing's default of 750 ms,
        // entering saves 750 and sets 0, and leaving restores 750.
        savedToolTipDelay = ToolTipManager.sharedInstance().getInitialDelay() > 0 ? ToolTipManager.sharedInstance().getInitialDelay() : savedToolTipDelay;
        ToolTipManager.sharedInstance().setInitialDelay(0);
    }

    private void onHelpMouseExited(MouseEvent evt) {
        // Nothing is restored if no positive delay was ever saved; the delay then stays as it is.
        if (savedToolTipDelay > 0) {
            ToolTipManager.sharedInstance().setInitialDelay(savedToolTipDelay);
        }
    }

    /**
     * Passing true makes the client, number, paid and date filters usable and the quick search
     * field read-only; false does the reverse.
     */
    private void setQuickMode(boolean bQuick) {
        clientNameField.getSbTextField().setEditable(bQuick);
        clientNameField.getButton().setEnabled(bQuick);
        invoiceNumberField.setEditable(bQuick);
        isPaidCombo.setEnabled(bQuick);
        issueFromPicker.setEnabled(bQuick);
        issueToPicker.setEnabled(bQuick);
        dueFromPicker.setEnabled(bQuick);
        dueToPicker.setEnabled(bQuick);

        quickSearchField.setEditable(!bQuick);
    }

    private void readFilters() {
        // Hides the red note until a later load turns it on again.
        redNoteLabel.setVisible(false);
        clientFilter = clientNameField.getSbTextField().getText();
        numberFilter = invoiceNumberField.getText();
        // Index as text: "0" is All, "1" is paid only and "2" is unpaid only; getData compares
        // exactly these strings.
        paidFilter = isPaidCombo.getSelectedIndex() + "";
        // An empty picker leaves that end of the range open: the epoch is used as the lower bound
        // and Long.MAX_VALUE milliseconds as the upper bound.
        issueFromDate = issueFromPicker.getDate() == null ? new Date(0L) : issueFromPicker.getDate();
        issueToDate = issueToPicker.getDate() == null ? new Date(Long.MAX_VALUE) : issueToPicker.getDate();
        dueFromDate = dueFromPicker.getDate() == null ? new Date(0L) : dueFromPicker.getDate();
        dueToDate = dueToPicker.getDate() == null ? new Date(Long.MAX_VALUE) : dueToPicker.getDate();
        quickFilter = quickSearchField.getText();

        // Wraps each text in % for a contains match under LIKE. Empty text becomes %%, which
        // matches any value, and getData treats a quick filter of exactly %% as no quick search.
        // Any % or _ the user types also acts as a LIKE wildcard.
        clientFilter = "%" + clientFilter + "%";
        numberFilter = "%" + numberFilter + "%";
        quickFilter = "%" + quickFilter + "%";

    }

    /**
     * Declared as an inner class so getData can read the dialog's filter fields, toggle
     * redNoteLabel and replace invoiceIds.
     */
    @SuppressWarnings("serial")
    public class InvoicesReportModel extends ReportTableModel {

        public InvoicesReportModel(String[] columnNames, String[] columns, int[] preferredColumnWidths) {
            super(columnNames, columns, preferredColumnWidths, null, null);
        }

        @Override
        public ArrayList<Record> getData() {
            ArrayList<Record> results = new ArrayList<Record>();
            // Hidden at the start of every load, refresh after Edit, Print or Delete included.
            redNoteLabel.setVisible(false);

            try {
                Dao<InvoiceEntity, Integer> invoiceDao = DaoManager.createDao(Common.db.getConnection(), InvoiceEntity.class);
                // build our statement
                SelectArg selectClient = new SelectArg();
                SelectArg selectNumber = new SelectArg();

                // Every clause below is chained onto this Where. ORMLite joins a bare and() or
                // or() with the clause before it and the one after, building from left to right.
                Where<InvoiceEntity, Integer> condition = invoiceDao.queryBuilder()
                        .orderByRaw(" issue_date DESC, number DESC ").where();
                condition.like("client_name", selectClient);

                condition.and().like("number", selectNumber);

                // between is inclusive at both ends; the dates are passed as plain values, not
                // through SelectArg.
                condition.and().between("issue_date", issueFromDate, issueToDate);
                // Uses ORMLite's grouping form and(first, second) to combine a due-date range test
                // with a null test on due_date, joined to the clauses already built.
                condition.and(condition.between("due_date", dueFromDate, dueToDate), condition.or().isNull("due_date"));
                condition.and().eq("deleted", "n");
                // paidFilter "1" keeps paid invoices, "2" keeps unpaid ones, and "0" adds no
                // clause.
                if (paidFilter.equals("1")) {
                    condition = condition.and().eq("is_paid", true);
                }
                if (paidFilter.equals("2")) {
                    condition = condition.and().eq("is_paid", false);
                }

                // Prepared before the SelectArg values are set; ORMLite reads those values only
                // when invoiceDao.query runs.
                PreparedQuery<InvoiceEntity> prepare = condition.prepare();

                selectClient.setValue(clientFilter);
                selectNumber.setValue(numberFilter);

                // quick search replaces the other filters
                if (quickFilter != null && !quickFilter.equals("%%")) {
                    // Three separate SelectArg objects, one for each LIKE, all given the same
                    // quickFilter value below.
                    SelectArg selectQuick1 = new SelectArg();
                    SelectArg selectQuick2 = new SelectArg();
                    SelectArg selectQuick3 = new SelectArg();

                    Dao<InvoiceProductEntity, Integer> invoiceProductDao = DaoManager.createDao(Common.db.getConnection(), InvoiceProductEntity.class);
                    // Subquery that selects invoice_id from the invoice product rows whose name
                    // matches. Its where clause comes from a second builder on the same DAO and is
                    // installed with setWhere, and it is used below through in("id", ...).
                    QueryBuilder<InvoiceProductEntity, Integer> queryBuilder = invoiceProductDao.queryBuilder();
                    queryBuilder = queryBuilder.selectColumns("invoice_id");
                    queryBuilder.setWhere(invoiceProductDao.queryBuilder().where().like("name", selectQuick1));

                    // This query is built from a fresh builder with the same issue_date/number
                    // ordering as the other filters.
                    condition = invoiceDao.queryBuilder()
                            .orderByRaw(" issue_date DESC, number DESC ").where()
                            .like("internal_notes", selectQuick2)
                            .or().like("invoice_notes", selectQuick3)
                            .or().in("id", queryBuilder)
                            .and().eq("deleted", "n");

                    // With ORMLite's left-to-right chaining, the query above reads
                    // ((internal_notes LIKE OR invoice_notes LIKE) OR id IN subquery) AND deleted
                    // = 'n'. Soft-deleted invoices therefore stay out however they matched, and
                    // the client, number, paid and date filters play no part.
                    selectQuick1.setValue(quickFilter);
                    selectQuick2.setValue(quickFilter);
                    selectQuick3.setValue(quickFilter);

                    // Replaces the filtered query prepared earlier, so only the quick-search query
                    // runs.
                    prepare = condition.prepare();
                }

                List<InvoiceEntity> query = invoiceDao.query(prepare);

                // Replaced on every load, never appended to, so the export always holds exactly
                // the invoices of the latest query in result order. If the query throws, the list
                // is emptied and the error is shown.
                invoiceIds = new ArrayList<Integer>();
                // Builds one record per invoice and collects its id in the same order, keeping
                // invoiceIds aligned with the returned list.
                for (InvoiceEntity invoice : query) {
                    invoiceIds.add(invoice.getId());

                    // Totals are rounded to 2 decimals, half up, for display: 12.345 becomes 12.35
                    // and 12.344 becomes 12.34.
                    BigDecimal totalNoTax = invoice.getTotalNoTax().setScale(2, RoundingMode.HALF_UP);
                    BigDecimal totalTax = invoice.getTotalTax().setScale(2, RoundingMode.HALF_UP);
                    BigDecimal totalAll = invoice.getTotalAll().setScale(2, RoundingMode.HALF_UP);
                    // Paid travels as the string "1" or "0". ColoredCellLabel and the multi-line
                    // renderer and editor compare it with "0" to detect unpaid rows.
                    InvoiceRecord ir = new InvoiceRecord(invoice.getId(),
                            invoice.getClientName(),
                            invoice.getNumber(),
                            invoice.getIssueDate(),
                            invoice.getDueDate(),
                            totalNoTax, totalTax, totalAll,
                            invoice.isPaid() ? "1" : "0",
                            invoice.getInternalNotes());

                    // Compared against the current instant, so a due date of today at midnight
                    // already counts as overdue. Only unpaid invoices turn the note on; it is
                    // hidden at the start of each load.
                    if (invoice.getDueDate() != null && invoice.getDueDate().compareTo(new Date()) <= 0 && !invoice.isPaid()) {
                        redNoteLabel.setVisible(true);
                    }

                    results.add(ir);
                }
            } catch (SQLException ex) {
                ex.printStackTrace();
                invoiceIds = new ArrayList<Integer>();
                notifier.showError("This operation could not be completed!");
            }

            // Runs after success and failure alike: extraRows is appended to rows and the table is
            // told its structure changed.
            rows.addAll(extraRows);
            // A structure change makes JTable, by default, rebuild its columns from the model and
            // drop any per-column renderers. That is why the button column and header renderers
            // are attached again below.
            fireTableStructureChanged();

            // table is created after the model in the constructor, so a load that happens before
            // then skips these steps.
            if (pagedTable != null) {
                pagedTable.refresh();
            }

            if (table != null) {
                if (table.getColumnCount() > 0) {
                    // Installs the row action buttons on the last column, Action; this has to be
                    // repeated after every structure change.
                    new ButtonsInvoices(table, table.getColumnCount() - 1);

                }
            }
            if (table != null) {
                // Gives every column except the last, Action, the header renderer.
                for (int i = 0; i < table.getColumnCount() - 1; i++) {
                    table.getColumnModel().getColumn(i).setHeaderRenderer(headerRenderer);
                }

                table.updateColumns();
            }
            return results;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the last two columns accept edits: with the current 11 columns these are Notes
            // and Action. Editing must be allowed there for their editors to run.
            if (col == getColumnCount() - 1 || col == getColumnCount() - 2) {
                return true;
            }
            return false;
        }
    }

    /**
     * Chooses an editor and a renderer for each cell. Rows at the end of the table count as
     * non-data rows: they get no editor and are drawn bold. How many such rows there are depends
     * on the paging state.
     */
    @SuppressWarnings("serial")
    public class InvoicesReportTable extends ReportTable {

        public InvoicesReportTable(JPanel p) {
            super(p);
        }

        @Override
        public TableCellEditor getCellEditor(final int row, int column) {
            // Returns null for the last 2 rows, or the last 3 when the real row count exceeds
            // rowLimit, so JTable will not start editing there. Any other row gets a new notes
            // editor with its own save listener on every call.
            int diff = pagedTable.pageModel.getRealRowCount() <= pagedTable.pageModel.rowLimit ? 2 : 3;
            if (row >= getRowCount() - diff) {
                return null;
            }

            ColoredBasicMultiLineCellEditor mle = new ColoredBasicMultiLineCellEditor(table);
            mle.addCellEditorListener(new CellEditorListener() {

                // Maps the editor's view row to the model row, reads the id and updates
                // internal_notes for that id, with the text bound through a SelectArg. The cached
                // row is then updated and a row update fired, so the cell shows the text without a
                // reload. On SQLException the update throws before the cache is touched, so the
                // cached row stays unchanged.
                public void editingStopped(ChangeEvent e) {
                    try {
                        MultiLineCellEditor mle = (MultiLineCellEditor) e.getSource();
                        int id = model.getId(pagedTable.getRealRow(mle.getRow()));

                        SelectArg selectNote = new SelectArg();
                        Dao<InvoiceEntity, Integer> invoiceDao = DaoManager.createDao(Common.db.getConnection(), InvoiceEntity.class);
                        UpdateBuilder<InvoiceEntity, Integer> updateBuilder = invoiceDao.updateBuilder();
                        updateBuilder.updateColumnValue("internal_notes", selectNote);
                        updateBuilder.where().eq("id", id);

                        // The value is set after the update statement is built but before update()
                        // runs, which is when the argument is bound.
                        selectNote.setValue(mle.getCellEditorValue().toString());

                        updateBuilder.update();

                        model.getRow(pagedTable.getRealRow(mle.getRow())).values[8] = mle.getCellEditorValue().toString();
                        model.fireTableRowsUpdated(pagedTable.getRealRow(mle.getRow()), pagedTable.getRealRow(mle.getRow()));
                    } catch (SQLException ex) {
                        ex.printStackTrace();
                        notifier.showError("This operation could not be completed!");
                    }
                }

                // Cancelling keeps the old note and writes nothing.
                public void editingCanceled(ChangeEvent e) {

                }
            });

            // Notes is found by name in columnNames (currently index 9); every other column falls
            // back to the base editor.
            if (column == Arrays.asList(columnNames).indexOf("Notes")) {
                return mle;
            }

            return super.getCellEditor(row, column);
        }

        @Override
        public TableCellRenderer getCellRenderer(int row, int column) {
            // diff is the count of trailing rows not drawn as data: 2 by default, and 3 on the
            // last page of several, after the adjustments below. On pages that are not the last,
            // one more row is subtracted when lastRow is computed.
            int diff = pagedTable.pageModel.getRowCount() == pagedTable.pageModel.rowLimit ? 2 : 3;
            if (pagedTable.pageModel.getRowCount() >= pagedTable.pageModel.rowLimit) {
                diff = 2;
            }

            if (pagedTable.pageModel.getPageCount() == 1 && pagedTable.pageModel.getRowCount() <= pagedTable.pageModel.rowLimit) {
                diff = 2;
            }
            if (pagedTable.pageModel.getPageCount() > 1 && pagedTable.pageModel.getPageOffset() == pagedTable.pageModel.getPageCount() - 1) {
                diff = 3;
            }

            // Example: on the only page, with 12 table rows and a page row count within rowLimit,
            // diff is 2 and rows 10 and 11 are bold. On page 2 of 3 (offset 1), with 22 table rows
            // and the page row count at rowLimit, diff is 2 and one more row is subtracted, so
            // lastRow is 19.
            int lastRow = getRowCount() - diff - (pagedTable.pageModel.getPageOffset() != pagedTable.pageModel.getPageCount() - 1 ? 1 : 0);

            if (row >= lastRow) {
                return new BoldCellLabel();
            }

            // Above lastRow, Paid uses YesNoCellRenderer unless the cell is blank, Notes uses the
            // coloured multi-line renderer, and other columns except Action use the coloured
            // label. Anything else falls to the base renderer.
            if (Arrays.asList(columnNames).indexOf("Paid") == column && !getValueAt(row, column).equals("")) {
                return new YesNoCellRenderer();
            } else if (Arrays.asList(columnNames).indexOf("Notes") == column) {
                return new ColoredBasicMultiLineCellRenderer(table);
            } else if (column != Arrays.asList(columnNames).indexOf("Action") && row < getRowCount() - diff) {
                return new ColoredCellLabel();
            }

            return super.getCellRenderer(row, column);
        }

        /**
         * A new label is created for each cell, because getCellRenderer returns a fresh one per
         * call, so a red colour never carries over to another row.
         */
        @SuppressWarnings("serial")
        public class ColoredCellLabel extends CellLabel {

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {
                CellLabel cl = (CellLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
                // Reads Due Date (column 4) and Paid (column 8) from pagedTable.pageModel with the
                // view row. The text turns red when the due date is not blank, is not after the
                // current instant and Paid is "0". Example: an unpaid invoice due yesterday is
                // red, and the same invoice once paid is not.
                Object dueDate = pagedTable.pageModel.getValueAt(r, 4);

                boolean unpaid = pagedTable.pageModel.getValueAt(r, 8).toString().equals("0");

                if (dueDate != null && !dueDate.equals("")) {
                    if (((Date) dueDate).compareTo(new Date()) <= 0 && unpaid) {
                        cl.setForeground(Color.RED);
                    }
                }

                return cl;
            }
        }

        @SuppressWarnings("serial")
        public class BoldCellLabel extends CellLabel {

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {
                CellLabel cl = (CellLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);

                // Bold and one point larger than the base font: for example, 11 point plain
                // becomes 12 point bold.
                cl.setFont(new Font(cl.getFont().getName(), Font.BOLD, cl.getFont().getSize() + 1));

                return cl;
            }
        }

        @SuppressWarnings("serial")
        public class ColoredBasicMultiLineCellRenderer extends BasicMultiLineCellRenderer {

            public ColoredBasicMultiLineCellRenderer(SBJTable t) {
                super(t);
            }

            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int r, int c) {
                // Applies the same red rule as ColoredCellLabel to the Notes column. It sets the
                // foreground of the text pane's "selected" style to red and applies that style to
                // the paragraph at offset 0, replacing its attributes.
                JTextPane mcr = (JTextPane) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, r, c);
                Object dueDate = pagedTable.pageModel.getValueAt(r, 4);
                boolean unpaid = pagedTable.pageModel.getValueAt(r, 8).toString().equals("0");

                if (dueDate != null && !dueDate.equals("")) {
                    if (((Date) dueDate).compareTo(new Date()) <= 0 && unpaid) {
                        Style style = mcr.getStyle("selected");
                        StyleConstants.setForeground(style, Color.RED);
                        mcr.getStyledDocument().setParagraphAttributes(0, 0, style, true);
                    }
                }

                return mcr;
            }
        }

        @SuppressWarnings("serial")
        public class ColoredBasicMultiLineCellEditor extends MultiLineCellEditor {

            public ColoredBasicMultiLineCellEditor(SBJTable t) {
                super(t);
            }

            @Override
            public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                // Applies the same red rule while a note is being edited, so an overdue note keeps
                // its colour in the editor.
                JTextPane ed = (JTextPane) super.getTableCellEditorComponent(table, value, isSelected, row, column);
                Object dueDate = pagedTable.pageModel.getValueAt(row, 4);
                boolean unpaid = pagedTable.pageModel.getValueAt(row, 8).toString().equals("0");

                if (!dueDate.equals("")) {
                    if (((Date) dueDate).compareTo(new Date()) <= 0 && unpaid) {
                        Style style = ed.getStyle("selected");
                        StyleConstants.setForeground(style, Color.RED);
                        ed.getStyledDocument().setParagraphAttributes(0, 0, style, true);
                    }
                }

                return ed;
            }
        }
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        try {
            // Switches to Nimbus when it is installed; any failure is logged and the default look
            // and feel stays.
            for (javax.swing.UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(JDialogInvoicesReport.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(JDialogInvoicesReport.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(JDialogInvoicesReport.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(JDialogInvoicesReport.class.getName()).log(Level.SEVERE, null, ex);
        }

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater(new Runnable() {

            // Runs on the event dispatch thread. A new JFrame that is never shown serves as the
            // parent, and closing the dialog exits the JVM.
            public void run() {
                JDialogInvoicesReport dialog = new JDialogInvoicesReport(new javax.swing.JFrame(), true);
                dialog.addWindowListener(new java.awt.event.WindowAdapter() {

                    @Override
                    public void windowClosing(java.awt.event.WindowEvent e) {
                        System.exit(0);
                    }
                });
                dialog.setVisible(true);
            }
        });
    }
    /**
     * Widget fields, all assigned in initComponents; the constructor and every handler rely on it
     * having run first.
     */
    private JButton newInvoiceButton;
    private JButton exportButton;
    private JButton resetButton;
    private JButton searchButton;
    private JComboBox isPaidCombo;
    private JLabel clientNameLabel;
    private JLabel dueAndLabel;
    private JLabel issuedBetweenLabel;
    private JLabel dueBetweenLabel;
    private JLabel issuedAndLabel;
    private JLabel invoiceNumberLabel;
    private JLabel quickSearchLabel;
    private JLabel searchTitleLabel;
    private JLabel isPaidLabel;
    private JLabel resultsLabel;
    private JLabel helpIconLabel;
    private JLabel redNoteLabel;
    private JPanel dueToPanel;
    private JPanel dueFromPanel;
    private JPanel issueToPanel;
    private JPanel issueFromPanel;
    private JPanel tablePanel;
    private JPanel actionsPanel;
    private JPanel mainPanel;
    private JPanel notePanel;
    private JPanel resultsPanel;
    private JPanel resultsHeaderPanel;
    private JPanelNoResults noResultsPanel;
    private JPanel quickSearchPanel;
    private JPanel tableBorderPanel;
    private JPanel searchPanel;
    private JPanel searchButtonsPanel;
    private JPanel criteriaPanel;
    private JPanel filtersPanel;
    private JPanel searchContainer;
    private JPanel searchTitlePanel;
    private JTextField invoiceNumberField;
    private JTextField quickSearchField;
    private SBACPanelTextField clientNameField;
}
