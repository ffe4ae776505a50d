/*
 * Line or bar as the style of a chart.
 */
package evvavik;

public enum TREND_TYPE {
    LINE, BAR
}
