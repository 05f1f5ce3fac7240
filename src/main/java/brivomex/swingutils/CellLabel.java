/*
 * Renders table cells: dates in Common.DATE_FORMAT, BigDecimal amounts rounded half-up to two
 * places in plain notation, and anything else as the default renderer would.
 */
package brivomex.swingutils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

import brivomex.Common;

/**
 * Table cell showing dates in the program's date format and amounts with 2 places.
 */
@SuppressWarnings("serial")
public class CellLabel extends DefaultTableCellRenderer {

    @Override
    protected void setValue(Object value) {
        if (value instanceof Date) {
            setText(new SimpleDateFormat(Common.DATE_FORMAT).format((Date) value));
        } else if (value instanceof BigDecimal) {
            // Example: 10.505 becomes "10.51", and 1E+2 becomes "100.00" rather than exponent
            // notation.
            setText(((BigDecimal) value).setScale(2, RoundingMode.HALF_UP).toPlainString());
        } else {
            super.setValue(value);
        }
    }
}
