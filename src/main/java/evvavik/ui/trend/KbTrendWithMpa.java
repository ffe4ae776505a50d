package evvavik.ui.trend;

public class KbTrendWithMpa extends TrendPage {
}
