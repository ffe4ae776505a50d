package evvavik.ui.trend;

public class KdBbtTrendWithMpa extends TrendPage {
}
