/*
 * Coroutine context with no elements, kept as a single instance. fold returns the initial value
 * without calling the operation, get returns null for any key, plus returns the other context
 * unchanged, and minusKey returns itself. hashCode is fixed at 0.
 */
package app.coroutine;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.CoroutineContext;

import java.io.Serializable;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
   public static final EmptyCoroutineContext INSTANCE;

   @Override
   public Object fold(Object initial, Function2 operation) {
      Intrinsics.checkNotNullParameter(operation, "operation");
      return initial;
   }

   @Override
   public CoroutineContext.Element get(CoroutineContext.Key key) {
      Intrinsics.checkNotNullParameter(key, "key");
      return null;
   }

   @Override
   public CoroutineContext plus(CoroutineContext context) {
      Intrinsics.checkNotNullParameter(context, "context");
      return context;
   }

   @Override
   public CoroutineContext minusKey(CoroutineContext.Key key) {
      Intrinsics.checkNotNullParameter(key, "key");
      return this;
   }

   @Override
   public int hashCode() {
      return 0;
   }

   @Override
   public String toString() {
      return "EmptyCoroutineContext";
   }

   /**
    * Deserialization hands back INSTANCE, so a read copy never becomes a second empty context.
    */
   private final Object readResolve() {
      return INSTANCE;
   }

   private EmptyCoroutineContext() {
   }

   static {
      // The only instance is built here in the static initializer, since the constructor is
      // private.
      EmptyCoroutineContext instance = new EmptyCoroutineContext();
      INSTANCE = instance;
   }
}
