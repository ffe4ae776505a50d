package evvavik.ui.trend;

public class KdCbtTrendWithMpa extends TrendPage {
}
