package functions;

import base.FunctionBase;

public interface Function0 extends FunctionBase {

  /**
   * Zero-argument form whose result is an untyped Object.
   */
  Object invoke();
}
