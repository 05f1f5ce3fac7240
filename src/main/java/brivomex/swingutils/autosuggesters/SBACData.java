package brivomex.swingutils.autosuggesters;

import java.util.List;

/**
 * Where an SBACPanelTextField takes its suggestions from.
 */
public interface SBACData {

    /**
     * The suggestions matching the typed text; all of them for "".
     */
    List<String> getData(String text);
}
