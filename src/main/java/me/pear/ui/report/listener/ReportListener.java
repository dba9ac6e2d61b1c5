package me.pear.ui.report.listener;

import me.pear.ui.dialogs.DialogUtils;
import me.pear.ui.report.model.ReportReason;

/**
 * Receives the choice made in the report and unmatch dialogs.
 */
public interface ReportListener {

    /**
     * An unmatch comes with NO_REASON, INAPPROPRIATE or SPAM; a report comes only with
     * INAPPROPRIATE or SPAM.
     */
    void report(DialogUtils.ReportAction action, ReportReason reason);

}
