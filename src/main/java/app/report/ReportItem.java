package app.report;

/**
 * Base of the report layout items; ReportCell copies itself through it.
 */
public class ReportItem {
    public ReportItem() {
    }

    public ReportItem(ReportItem other) {
    }
}
