package evvavik.ui.trend;

public class KdTrend extends TrendPage {
}
