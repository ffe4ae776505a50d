package evvavik.ui.trend;

/** Trend of the thermometer with an RFC sensor type (CBT and NFC outside a CBT build) readings, as KdTrend draws them. */
public class KdRFCTrendWithMpa extends KdTrend {
}
