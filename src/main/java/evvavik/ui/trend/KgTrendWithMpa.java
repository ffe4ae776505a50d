package evvavik.ui.trend;

public class KgTrendWithMpa extends TrendPage {
}
