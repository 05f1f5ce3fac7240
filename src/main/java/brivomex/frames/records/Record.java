package brivomex.frames.records;

/**
 * One row of a report: the id of what it shows and its column values in order.
 */
public class Record {

    private Integer id;
    public Object[] values;

    public Record(Integer id, Object... values) {
        this.id = id;
        this.values = values;
    }

    public Integer getId() {
        return id;
    }
}
