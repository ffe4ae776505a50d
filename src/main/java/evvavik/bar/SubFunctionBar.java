package evvavik.bar;

/** The five function-bar slots of a product screen (function_5 is the back key). */
public interface SubFunctionBar {
    void function_0();
    void function_1();
    void function_2();
    void function_3();
    void function_4();
    void function_5();
}
