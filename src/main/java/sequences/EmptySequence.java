package sequences;

import collections.EmptyIterator;

import java.util.Iterator;

/** A {@link Sequence} that returns no elements. */
final class EmptySequence implements Sequence, DropTakeSequence {
  /** A shared instance of an empty sequence. */
  public static final EmptySequence INSTANCE = new EmptySequence();

  private EmptySequence() {}

  /**
   * Dropping any count, including zero or a negative one, returns the same shared instance.
   */
  @Override
  public EmptySequence drop(int n) {
    return INSTANCE;
  }
  @Override
  public Iterator iterator() {
    return EmptyIterator.INSTANCE;
  }
}
