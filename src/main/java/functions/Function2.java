package functions;

import base.FunctionBase;

public interface Function2 extends FunctionBase {

  /**
   * Two-argument form whose arguments and result are untyped Objects.
   */
  Object invoke(Object p1, Object p2);
}
