package evvavik.ui.trend;

public class KdRFCTrendWithMpa extends TrendPage {
}
