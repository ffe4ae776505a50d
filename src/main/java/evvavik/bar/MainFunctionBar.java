package evvavik.bar;

/** The main (product home) screen's own action. */
public interface MainFunctionBar {
    void main_function_5();
}
