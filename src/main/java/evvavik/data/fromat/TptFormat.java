package evvavik.data.fromat;

/** Temperature result holder; its callers only declare fields of this type. */
public class TptFormat {
}
