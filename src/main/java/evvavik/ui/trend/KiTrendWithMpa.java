package evvavik.ui.trend;

public class KiTrendWithMpa extends TrendPage {
}
