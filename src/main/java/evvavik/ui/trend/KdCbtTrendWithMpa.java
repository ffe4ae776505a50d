package evvavik.ui.trend;

/** Trend of the CBT thermometer (in a CBT build, and for DTT) readings, as KdTrend draws them. */
public class KdCbtTrendWithMpa extends KdTrend {
}
