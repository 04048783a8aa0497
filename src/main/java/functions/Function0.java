package functions;

public interface Function0 extends kotlin.Function {

  /**
   * Zero-argument form whose result is an untyped Object.
   */
  Object invoke();
}
