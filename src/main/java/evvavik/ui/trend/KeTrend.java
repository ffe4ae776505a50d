package evvavik.ui.trend;

public class KeTrend extends TrendPage {
}
