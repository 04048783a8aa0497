package functions;

/**
 * Marker type for function values that declare no fixed number of arguments.
 */
public interface Function extends kotlin.Function {

}
