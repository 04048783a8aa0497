package functions;

import base.FunctionBase;

public interface Function4 extends FunctionBase {

  /**
   * Four-argument form whose arguments and result are untyped Objects.
   */
  Object invoke(Object p1, Object p2, Object p3, Object p4);
}
