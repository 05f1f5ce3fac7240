package brivomex.swingutils;

import java.beans.PropertyVetoException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTextField;

import brivomex.Common;

/**
 * A date field in the program's date format.
 */
@SuppressWarnings("serial")
public class SBDatePicker extends JTextField {

    private SimpleDateFormat format = new SimpleDateFormat(Common.DATE_FORMAT);

    public SBDatePicker(Date date) {
        format.setLenient(false);
        setText(date == null ? "" : format.format(date));
    }

    /**
     * The date in the field, or null when it is cleared or holds no date.
     */
    public Date getDate() {
        try {
            return format.parse(getText().trim());
        } catch (ParseException ex) {
            return null;
        }
    }

    /**
     * Sets the date, null to clear; a vetoable change of the "date" property.
     */
    public void setDate(Date date) throws PropertyVetoException {
        fireVetoableChange("date", getDate(), date);
        setText(date == null ? "" : format.format(date));
    }
}
