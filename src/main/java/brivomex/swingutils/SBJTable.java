package brivomex.swingutils;

import javax.swing.JTable;

/**
 * The program's table. Columns keep their places, because renderers pick columns by index.
 */
@SuppressWarnings("serial")
public class SBJTable extends JTable {

    public SBJTable() {
        getTableHeader().setReorderingAllowed(false);
        setRowHeight(22);
    }
}
