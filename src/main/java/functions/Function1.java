package functions;

import base.FunctionBase;

public interface Function1 extends FunctionBase {

  /**
   * One-argument form whose argument and result are untyped Objects.
   */
  Object invoke(Object p1);
}
