package evvavik.ui.trend;

public class KwTrend extends TrendPage {

    /** Back key on the trend: true when it left a single-device trend for the multi-device one. */
    public boolean restoreMutiTrend() {
        return false;
    }
}
