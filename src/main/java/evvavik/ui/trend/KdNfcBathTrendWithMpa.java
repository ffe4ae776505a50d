package evvavik.ui.trend;

public class KdNfcBathTrendWithMpa extends TrendPage {
}
