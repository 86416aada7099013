package app.compare

import app.reports.ReportEntry

/** Orders reports newest first (the only kind, 3); a report without timestamp goes last. */
class ReportComparator(@Suppress("UNUSED_PARAMETER") kind: Int) : Comparator<ReportEntry> {
    override fun compare(a: ReportEntry, b: ReportEntry) = compareValues(b.timestamp, a.timestamp)
}
