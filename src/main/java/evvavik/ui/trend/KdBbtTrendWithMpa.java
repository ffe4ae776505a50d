package evvavik.ui.trend;

/** Trend of the basal thermometer (BBT) readings, as KdTrend draws them. */
public class KdBbtTrendWithMpa extends KdTrend {
}
