/*
 * Base for sequence builders: subclasses yield single values or whole iterators under a
 * continuation.
 */
package sequences;

import coroutines.Continuation;
import intrinsics.SuspendMarkers;
import runtime.Unit;

import java.util.Iterator;

public abstract class SequenceScope {
  public abstract Object yieldValue(Object value, Continuation continuation);
  public abstract Object yieldAllFrom(Iterator iterator, Continuation continuation);
  public final Object yieldAll(Sequence elements, Continuation continuation) {
    Object result = yieldAllFrom(elements.iterator(), continuation);
    // The suspension marker is passed up unchanged, and any other result becomes Unit.
    return result == SuspendMarkers.coroutineSuspended()? result : Unit.INSTANCE;
  }
}
