package evvavik.ui.trend;

public class KpTrendWithMpa extends TrendPage {
}
