package brivomex;

/**
 * Settings shared by the whole program.
 */
public class Common {

    /**
     * The one date format the program shows and reads dates in.
     */
    public static final String DATE_FORMAT = "dd.MM.yyyy";

    /**
     * The program's database. The system property brivomex.db.url points it at another one.
     */
    public static final Database db = new Database(System.getProperty("brivomex.db.url", "jdbc:h2:./data/brivomex;IGNORECASE=TRUE"));
}
